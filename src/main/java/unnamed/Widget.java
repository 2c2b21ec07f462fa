package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UI组件的抽象父类，封装了通用属性如位置、大小、可见性等
 */
public abstract class Widget {
    public int posX;
    public int posY;
    public int width;
    public int height;
    /**
     * There is no range check here; callers keep the index within the item count.
     */
    public int selected = 0;
    public boolean visible = true;
    public boolean focusable = true;

    public final void setBounds(int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
    }

    public void setSelected(int index) {
        this.selected = index;
    }

    /** Draws the widget. */
    public abstract void paint(Graphics g);

    /** Handles a key press; each subclass defines its return value. */
    public abstract int handleKey(int keyCode);

    /** Drops the images, sprites and lists the widget holds. */
    public abstract void dispose();
}
