/*
 * A panel that shows one entry per frame of an image strip held in a FrameAnimation. setItems
 * sizes and centres that animation and works out the arrow positions beside it. paint draws a
 * list, a row or a single entry according to layoutMode and viewMode. handleKey moves selected
 * with GameUtil.wrapIndex, and getCount sets how many frames count as entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 一个用于显示物品列表的面板，支持滚动箭头和多种布局与视图模式
 */
public final class TabPanel extends Widget {
    // 布局模式：0 = 按视图模式绘制，1 = 仅显示当前项，2 = 当前项加左右箭头
    public int layoutMode;
    // 视图模式：1 = 纵向列表，上下选；2 = 横向列表，左右选；3 = 单项加闪烁箭头，左右选
    public int viewMode;

    private boolean keyEnabled = true;          // 是否允许键盘操作
    private Image arrowImage;                   // 箭头动画所用的图像
    private int blinkTimer;                     // 滚动动画偏移量
    private FrameAnimation itemView;            // 单个物品显示动画
    private FrameAnimation arrowIcon;           // 左右滚动箭头图标
    private int leftIconX;                      // 左箭头 X 坐标
    private int rightIconX;                     // 右箭头 X 坐标
    private int iconY;                          // 箭头 Y 坐标
    /**
     * When cols is 0 the entry index selects frameY, otherwise frameX.
     */
    public int rows;                            // 行数（为 0 时以 cols 作为数量）
    private int cols;                           // 列数

    /**
     * 清除当前显示的物品与箭头
     */
    public final void dispose() {
        itemView = null;
        arrowIcon = null;
    }

    /**
     * 设置物品图像与布局
     *
     * @param image      显示的物品图像
     * @param cols       列数
     * @param rows       行数
     * @param layoutMode 布局模式：0~2
     */
    public final void setItems(Image image, int cols, int rows, int layoutMode) {
        this.rows = rows;
        this.cols = cols;

        // 创建/更新物品显示动画
        if (itemView == null) {
            // The animation is built once; later calls swap its image and grid.
            itemView = new FrameAnimation(image, cols, rows, 0);
        } else {
            itemView.setImage(image, cols, rows);
        }

        // 居中放置图像
        int startX = posX + ((width - itemView.getFrameWidth()) >> 1);
        int startY = posY + ((height - itemView.getFrameHeight()) >> 1);
        this.layoutMode = layoutMode;
        itemView.setPosition(startX, startY);

        // 如果不是仅显示当前项的模式并且未创建箭头，则初始化左右箭头
        if (layoutMode != 1 && arrowIcon == null) {
            // The arrow strip is loaded once and only when layoutMode is not 1, so mode 1 draws
            // without arrows. Frame 0 is drawn on the left and frame 1 on the right.
            arrowIcon = new FrameAnimation(GameUtil.loadImage("/res/ui/item.png"), 2, 0, 0);
        }
        if (arrowIcon != null) {
            // Arrows sit 5 pixels outside the item and are centred on it vertically. With a
            // 40-wide frame and 8-wide arrows, left = startX - 13 and right = startX + 45.
            iconY = startY + ((itemView.getFrameHeight() - arrowIcon.getFrameHeight()) >> 1);
            leftIconX = startX - 5 - arrowIcon.getFrameWidth();
            rightIconX = startX + 5 + itemView.getFrameWidth();
        }
    }

    /**
     * 绘制物品图像与箭头（根据模式渲染）
     */
    public final void paint(Graphics g) {
        // 绘制面板背景
        Game.sharedCache.drawBorderPanel(g, posX, posY, width, height);

        switch (layoutMode) {
            case 0:
                switch (viewMode) {
                    case 1: // 列表高亮显示
                        // Rows step by frame height plus the animation's delay field: with height
                        // 16 and delay 4, entry 2 is drawn at posY + 60. This path uses arrowIcon,
                        // which exists only if setItems was once called with a layout other than
                        // 1.
                        for (int i = 0; i < getCount(); i++) {
                            if (cols == 0) itemView.frameY = i;
                            else itemView.frameX = i;
                            itemView.setPosition(posX + arrowIcon.getFrameWidth() + 5, posY + i * (itemView.getFrameHeight() + itemView.delay) + 20);
                            itemView.paint(g);
                            if (selected == i) {
                                arrowIcon.frameX = 1;
                                arrowIcon.setPosition(posX + 5, posY + 20 + i * (itemView.getFrameHeight() + itemView.delay) + (itemView.getFrameHeight() - arrowIcon.getFrameHeight()) / 2);
                                arrowIcon.paint(g);
                            }
                        }
                        return;

                    case 2: // 横向高亮显示
                        for (int i = 0; i < getCount(); i++) {
                            if (cols == 0) itemView.frameY = i;
                            else itemView.frameX = i;
                            itemView.setPosition(posX + arrowIcon.getFrameWidth() + 5 + i * (itemView.getFrameWidth() + itemView.delay), posY);
                            itemView.paint(g);
                            if (selected == i) {
                                arrowIcon.frameX = 1;
                                arrowIcon.setPosition(posX + 5, posY + (itemView.getFrameHeight() - arrowIcon.getFrameHeight()) / 2);
                                arrowIcon.paint(g);
                            }
                        }
                        // 不中断，继续绘制下方的箭头与当前项
                    case 3: // 闪烁箭头与当前项
                        // The arrow image is loaded lazily on the first blinking draw. The
                        // returned timer is stored so the blink phase carries over between frames.
                        if (arrowImage == null) {
                            arrowImage = GameUtil.loadImage("/res/ui/item.png");
                        }
                        blinkTimer = MenuScreen.drawBlinkingArrows(g, leftIconX, rightIconX, iconY, arrowImage, blinkTimer);
                        if (cols == 0) itemView.frameY = selected;
                        else itemView.frameX = selected;
                        // back to the centred spot that the row of mode 2 moved it from
                        itemView.setPosition(posX + ((width - itemView.getFrameWidth()) >> 1), posY + ((height - itemView.getFrameHeight()) >> 1));
                        itemView.paint(g);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
            case 2:
                // These layouts always pick the entry by frameY, whatever cols holds, and draw at
                // the position that setItems last set.
                itemView.frameY = selected;
                itemView.paint(g);
                if (arrowIcon != null && layoutMode != 1) {
                    arrowIcon.frameX = 0;
                    arrowIcon.setPosition(leftIconX, iconY);
                    arrowIcon.paint(g);
                    arrowIcon.frameX = 1;
                    arrowIcon.setPosition(rightIconX, iconY);
                    arrowIcon.paint(g);
                }
                break;
        }
    }

    /**
     * 响应键盘事件，控制左右/上下移动
     */
    public final int handleKey(int key) {
        // Returns 1 when the selection changed and 0 otherwise. Up and left pass direction 0 to
        // wrapIndex, down and right pass 1; which keys apply depends on viewMode.
        if (layoutMode == 1 || !keyEnabled) return 0;

        switch (key) {
            case 13: // 上
                if (viewMode == 1) {
                    selected = GameUtil.wrapIndex(selected, getCount(), 0);
                    return 1;
                }
                return 0;
            case 14: // 下
                if (viewMode == 1) {
                    selected = GameUtil.wrapIndex(selected, getCount(), 1);
                    return 1;
                }
                return 0;
            case 16: // 右
                if (viewMode == 2 || viewMode == 3) {
                    selected = GameUtil.wrapIndex(selected, getCount(), 1);
                    return 1;
                }
                return 0;
            case 15: // 左
                if (viewMode == 2 || viewMode == 3) {
                    selected = GameUtil.wrapIndex(selected, getCount(), 0);
                    return 1;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * 获取当前总物品数（根据 rows/cols 判断是横向还是纵向）
     */
    public final int getCount() {
        // With rows 0 and cols 4 the count is 4; with rows 3 the count is 3, whatever cols holds.
        return rows == 0 ? cols : rows;
    }
}
