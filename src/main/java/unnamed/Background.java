/*
 * Draws the game's framed UI boxes, labels, menus, text boxes, item lists and full-screen dark
 * masks from images loaded in the constructor. Most draw methods choose a fill colour or tile, a
 * corner strip and four edge images and pass them to drawFrameCore. drawFrameCore clips to the
 * box, paints the interior, lays the edges over it, stamps the corners last and resets the clip to
 * the 240 by 320 screen. Text helpers size their box from GameUtil font metrics, draw it and then
 * draw text on top. The texture and mask images are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {
    /**
     * Shared by every drawCornerFrame call, which moves it and sets frameX before each paint, so
     * its position and frame stay at the last corner drawn.
     */
    private FrameAnimation cornerSprite = new FrameAnimation(GameUtil.loadImage("/res/ui/frame/conner.png"), 4, 1, 0);

    /**
     * Holds B_conter.png and is used only by drawBorderPanel. frameBCenter holds A_conter.png and
     * supplies the corners for drawPanel, drawFrame, drawFrameWithImage, drawFrameFlags and
     * drawLabel.
     */
    private Image frameACenter;
    private Image frameBCenter;
    private Image frameCCenter;

    /**
     * These two replace the top and bottom edges in drawPanel and drawFrame, and drawLineFrame
     * tiles them on their own.
     */
    private Image lineBottom;
    private Image lineTop;

    /**
     * Each edge array is indexed up, down, left, right, matching drawFrameCore's topEdge,
     * bottomEdge, leftEdge and rightEdge parameters. frameBEdges fills only slots 0 and 1, so its
     * side slots stay null and drawBorderPanel gets no left or right edges.
     */
    private Image[] frameAEdges;
    private Image[] frameBEdges;
    private Image[] frameCEdges;

    private Image itemIcon;

    /**
     * Static and reassigned by every constructor call, so all instances share the most recently
     * loaded copies.
     */
    private static Image texture1;
    private static Image texture2;
    private static Image texture3;

    /**
     * drawMaskBackgroundOffset and drawMaskFrame load this themselves if it is still null.
     * drawMaskBackground uses it as it stands, so a Background must have been constructed, or one
     * of those two called, before it.
     */
    private static Image blackMask;

    public Background() {
        this.frameACenter = GameUtil.loadImage("/res/ui/frame/B_conter.png");
        this.frameBEdges = new Image[4];
        this.frameBEdges[0] = GameUtil.loadImage("/res/ui/frame/B_up.png");
        this.frameBEdges[1] = GameUtil.loadImage("/res/ui/frame/B_down.png");

        this.frameAEdges = new Image[4];
        this.frameBCenter = GameUtil.loadImage("/res/ui/frame/A_conter.png");
        this.frameAEdges[0] = GameUtil.loadImage("/res/ui/frame/A_up.png");
        this.frameAEdges[1] = GameUtil.loadImage("/res/ui/frame/A_down.png");
        this.frameAEdges[2] = GameUtil.loadImage("/res/ui/frame/A_left.png");
        this.frameAEdges[3] = GameUtil.loadImage("/res/ui/frame/A_right.png");

        this.frameCEdges = new Image[4];
        this.frameCCenter = GameUtil.loadImage("/res/ui/frame/C_conter.png");
        this.frameCEdges[0] = GameUtil.loadImage("/res/ui/frame/C_up.png");
        this.frameCEdges[1] = GameUtil.loadImage("/res/ui/frame/C_down.png");
        this.frameCEdges[2] = GameUtil.loadImage("/res/ui/frame/C_left.png");
        this.frameCEdges[3] = GameUtil.loadImage("/res/ui/frame/C_right.png");

        blackMask = GameUtil.loadImage("/res/ui/frame/black_mask.png");

        texture3 = GameUtil.loadImage("/res/ui/frame/texture03.png");
        texture1 = GameUtil.loadImage("/res/ui/frame/texture01.png");
        texture2 = GameUtil.loadImage("/res/ui/frame/texture02.png");

        this.lineBottom = GameUtil.loadImage("/res/ui/frame/line1.png");
        this.lineTop = GameUtil.loadImage("/res/ui/frame/line.png");

        this.itemIcon = GameUtil.loadImage("/res/ui/item.png");
    }

    /**
     * The 0 colour is never used, because drawFrameCore fills with a colour only when no tile is
     * given and texture1 is passed here.
     */
    public final void drawBackground(Graphics g, int x, int y, int w, int h) {
        this.drawFrameCore(g, x, y, w, h, 0, texture1, this.frameCCenter, true, true, true, true,
                this.frameCEdges[0], this.frameCEdges[1], this.frameCEdges[2], this.frameCEdges[3]);
    }

    /**
     * Interior tiled with texture3. With frameBEdges' null side slots, only the top and bottom
     * edges appear, plus frameACenter's four corners.
     */
    public final void drawBorderPanel(Graphics g, int x, int y, int w, int h) {
        this.drawFrameCore(g, x, y, w, h, 0, texture3, this.frameACenter, true, true, true, true,
                this.frameBEdges[0], this.frameBEdges[1], this.frameBEdges[2], this.frameBEdges[3]);
    }

    /**
     * Same edges and corners as drawFrame, but texture2 is tiled over the interior, so the 793449
     * colour is not painted.
     */
    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        this.drawFrameCore(g, x, y, w, h, 793449, texture2, this.frameBCenter, true, true, true, true,
                this.lineTop, this.lineBottom, this.frameAEdges[2], this.frameAEdges[3]);
    }

    /**
     * color is painted only when background is null; drawMaskFrame passes the black mask as the
     * tile.
     */
    public final void drawFrameWithImage(Graphics g, int x, int y, int w, int h, int color, Image background) {
        this.drawFrameCore(g, x, y, w, h, color, background, this.frameBCenter, true, true, true, true,
                this.frameAEdges[0], this.frameAEdges[1], this.frameAEdges[2], this.frameAEdges[3]);
    }

    /**
     * Solid 793449 fill with frame A's four edges; the flags choose which frameBCenter corners are
     * stamped.
     */
    public final void drawFrameFlags(Graphics g, int x, int y, int w, int h, boolean drawTL, boolean drawTR,
            boolean drawBL, boolean drawBR) {
        this.drawFrameCore(g, x, y, w, h, 793449, null, this.frameBCenter, drawTL, drawTR, drawBL, drawBR,
                this.frameAEdges[0], this.frameAEdges[1], this.frameAEdges[2], this.frameAEdges[3]);
    }

    /**
     * Default box for most helpers here: a solid 793449 fill, lineTop and lineBottom as the top
     * and bottom borders, frame A's side edges and all four frameBCenter corners.
     */
    public final void drawFrame(Graphics g, int x, int y, int w, int h) {
        this.drawFrameCore(g, x, y, w, h, 793449, null, this.frameBCenter, true, true, true, true,
                this.lineTop, this.lineBottom, this.frameAEdges[2], this.frameAEdges[3]);
    }

    public final void drawLabel(Graphics g, String text, int x, int y, int textColor) {
        // The box is the text width plus 10 px each side and the font height plus 4 px above and
        // below. For example, a 50 px string in a 12 px font gets a 70 by 20 box with the text at
        // (x+10, y+4). Only the top-left and bottom-right corners are drawn.
        int textWidth = GameUtil.font.stringWidth(text);
        this.drawFrameCore(g, x, y, textWidth + 20, GameUtil.fontHeight + 8, 793449, null, this.frameBCenter, true, false, false,
                true, this.frameAEdges[0], this.frameAEdges[1], this.frameAEdges[2], this.frameAEdges[3]);
        int textX = x + 10;
        int textY = y + 4;
        g.setColor(textColor);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text's top-left corner sits at (textX,
        // textY).
        g.drawString(text, textX, textY, 20);
    }

    /**
     * Exactly one of backgroundTile or bgColor paints the interior, and a non-null tile wins. Null
     * edge images are skipped, except that a null bottom or right edge falls back to the top or
     * left image. A null centerPiece draws no corners.
     */
    private final void drawFrameCore(Graphics g, int x, int y, int w, int h, int bgColor, Image backgroundTile,
            Image centerPiece, boolean drawTopLeft, boolean drawTopRight, boolean drawBottomLeft, boolean drawBottomRight,
            Image topEdge, Image bottomEdge, Image leftEdge, Image rightEdge) {
        int tileCols = 0;
        int tileRows = 0;
        // Everything below is clipped to the box, which lets every tile loop overshoot the right
        // and bottom sides.
        g.setClip(x, y, w, h);
        int col;
        int row;

        if (backgroundTile != null) {
            // One extra column and row cover the remainder. With w = 100 and a 32 px tile, 100 /
            // 32 + 1 = 4 columns span 128 px, and the clip trims the last 28.
            tileCols = w / backgroundTile.getWidth() + 1;
            tileRows = h / backgroundTile.getHeight() + 1;

            for (col = 0; col < tileCols; col++) {
                for (row = 0; row < tileRows; row++) {
                    g.drawImage(backgroundTile, x + col * backgroundTile.getWidth(),
                            y + row * backgroundTile.getHeight(), 0);
                }
            }
        } else {
            g.setColor(bgColor);
            g.fillRect(x, y, w, h);
        }

        if (topEdge != null) {
            // An edge at least as wide as the box is drawn once and centred. A 120 px image on a
            // 100 px box starts at x - 10, so 10 px are clipped off each side.
            if (topEdge.getWidth() >= w) {
                int imgX = x - (topEdge.getWidth() - w) / 2;
                g.drawImage(topEdge, imgX, y, 0);
            } else {
                tileCols = w / topEdge.getWidth() + 1;

                for (col = 0; col < tileCols; col++) {
                    g.drawImage(topEdge, x + col * topEdge.getWidth(), y, 0);
                }
            }
        }

        if (bottomEdge != null) {
            if (bottomEdge.getWidth() >= w) {
                int imgX = x - (bottomEdge.getWidth() - w) / 2;
                g.drawImage(bottomEdge, imgX, y + h - bottomEdge.getHeight() + 1, 0);
            } else {
                tileCols = w / bottomEdge.getWidth() + 1;

                for (col = 0; col < tileCols; col++) {
                    g.drawImage(bottomEdge, x + col * bottomEdge.getWidth(), y + h - bottomEdge.getHeight(), 0);
                }
            }
        } else if (topEdge != null) {
            // Without a bottom edge image the top edge is reused at the bottom.
            if (topEdge.getWidth() >= w) {
                int imgX = x - (topEdge.getWidth() - w) / 2;
                g.drawImage(topEdge, imgX, y + h - topEdge.getHeight() + 1, 0);
            } else {
                tileCols = w / topEdge.getWidth() + 1;

                for (col = 0; col < tileCols; col++) {
                    g.drawImage(topEdge, x + col * topEdge.getWidth(), y + h - topEdge.getHeight(), 0);
                }
            }
        }

        int segCount;
        if (leftEdge != null) {
            // Side edges tile downward from y, h / height + 1 copies each. The right edge is
            // placed at x + w minus its width so it ends flush with the box's right side.
            segCount = h / leftEdge.getHeight() + 1;

            for (row = 0; row < segCount; row++) {
                g.drawImage(leftEdge, x, y + row * leftEdge.getHeight(), 0);
            }
        }

        if (rightEdge != null) {
            segCount = h / rightEdge.getHeight() + 1;

            for (row = 0; row < segCount; row++) {
                g.drawImage(rightEdge, x - rightEdge.getWidth() + w, y + row * rightEdge.getHeight(), 0);
            }
        } else if (leftEdge != null) {
            // With no right image, the left image is repeated down the right side in the same way.
            segCount = h / leftEdge.getHeight() + 1;

            for (row = 0; row < segCount; row++) {
                g.drawImage(leftEdge, x - leftEdge.getWidth() + w, y + row * leftEdge.getHeight(), 0);
            }
        }

        // Corners are stamped last so they cover the ends of the edges drawn above.
        if (centerPiece != null) {
            // The corner image holds four cells side by side.
            segCount = centerPiece.getWidth() >> 2;
            int segHeight = centerPiece.getHeight();
            if (drawTopLeft) {
                // Cells are chosen by index: 1 for top-left, 0 for top-right, 3 for bottom-left
                // and 2 for bottom-right. Each cell is a quarter of the image width and its full
                // height, e.g. 16 px wide for a 64 px strip.
                GameUtil.drawImageRegion(g, centerPiece, x, y, segCount, segHeight, 1, 1);
            }

            if (drawBottomLeft) {
                GameUtil.drawImageRegion(g, centerPiece, x, y + h - segHeight, segCount, segHeight, 3, 1);
            }

            if (drawTopRight) {
                GameUtil.drawImageRegion(g, centerPiece, x + w - segCount, y, segCount, segHeight, 0, 1);
            }

            if (drawBottomRight) {
                GameUtil.drawImageRegion(g, centerPiece, x + w - segCount, y + h - segHeight, segCount, segHeight, 2, 1);
            }
        }

        // The clip goes back to the whole screen, not to whatever clip the caller had set before.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * A 16 by 20 grid of blackMask tiles anchored top-left, its first column starting one tile
     * left of x = 0.
     */
    public static final void drawMaskBackground(Graphics g) {
        for (int y = 0; y < 20; y++) {
            for (int x = -1; x < 15; x++) {
                g.drawImage(blackMask, x * blackMask.getWidth(), y * blackMask.getHeight(), 20);
            }
        }
    }

    /**
     * Same grid shifted by WorldScreen.camX and camY, so the pattern follows those values.
     */
    public static final void drawMaskBackgroundOffset(Graphics g) {
        if (blackMask == null) {
            blackMask = GameUtil.loadImage("/res/ui/frame/black_mask.png");
        }

        for (int y = 0; y < 20; y++) {
            for (int x = -1; x < 15; x++) {
                g.drawImage(blackMask, x * blackMask.getWidth() + WorldScreen.camX,
                        y * blackMask.getHeight() + WorldScreen.camY, 20);
            }
        }
    }

    /**
     * Frame A's edges and frameBCenter corners are drawn over the black mask tiled as the
     * interior.
     */
    public final void drawMaskFrame(Graphics g, int x, int y, int w, int h) {
        if (blackMask == null) {
            blackMask = GameUtil.loadImage("/res/ui/frame/black_mask.png");
        }

        this.drawFrameWithImage(g, x, y, w, h, 0, blackMask);
    }

    /**
     * Draws only top and bottom lines over a 793449 fill, with no side edges or corners. It uses
     * one copy when lineTop is at least as wide as the box, else w / width + 1 copies for the clip
     * to trim. Boxes 2 px tall or less skip the fill.
     */
    public final void drawLineFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        int tileCount = 1;
        if (this.lineTop.getWidth() < w) {
            tileCount = w / this.lineTop.getWidth() + 1;
        }

        if (h > 2) {
            g.setColor(793449);
            g.fillRect(x, y, w, h);
        }

        for (int i = 0; i < tileCount; i++) {
            g.drawImage(this.lineTop, x + this.lineTop.getWidth() * i, y, 0);
            g.drawImage(this.lineBottom, x + this.lineBottom.getWidth() * i, y + h, 0);
        }

        g.setClip(0, 0, 240, 320);
    }

    public final void drawFrameAlt(Graphics g, int x, int y, int w, int h, int bgColor) {
        this.drawFrame(g, x, y, w, h);
    }

    /**
     * Draws FrameAnimation frames 0 to 3 at the four corners. The two fills form a cross covering the
     * interior between the corners, and the lines then trace the straight borders.
     */
    public final void drawCornerFrame(Graphics g, int x, int y, int w, int h) {
        this.cornerSprite.frameX = 0;
        this.cornerSprite.setPosition(x, y);
        this.cornerSprite.paint(g);

        this.cornerSprite.frameX = 1;
        this.cornerSprite.setPosition(x + w - this.cornerSprite.getFrameWidth(), y);
        this.cornerSprite.paint(g);

        this.cornerSprite.frameX = 2;
        this.cornerSprite.setPosition(x, y + h - this.cornerSprite.getFrameHeight());
        this.cornerSprite.paint(g);

        this.cornerSprite.frameX = 3;
        this.cornerSprite.setPosition(x + w - this.cornerSprite.getFrameWidth(), y + h - this.cornerSprite.getFrameHeight());
        this.cornerSprite.paint(g);

        // Both fills are inset by one pixel, and the lines drawn after them cover those border
        // rows and columns between the corners. With 8 px corner cells on a 100 by 60 box, the
        // bands are 84 by 58 and 98 by 45.
        g.setColor(3134);
        g.fillRect(x + this.cornerSprite.getFrameWidth(), y + 1, w - this.cornerSprite.getFrameWidth() * 2, h - 2);
        g.fillRect(x + 1, y + this.cornerSprite.getFrameHeight(), w - 2, h - this.cornerSprite.getFrameHeight() * 2 + 1);

        g.setColor(11955721);
        g.drawLine(x + this.cornerSprite.getFrameWidth(), y, x + w - this.cornerSprite.getFrameWidth(), y);
        g.drawLine(x + this.cornerSprite.getFrameWidth(), y + h - 1, x + w - this.cornerSprite.getFrameWidth(), y + h - 1);
        g.drawLine(x, y + this.cornerSprite.getFrameHeight(), x, y + h - this.cornerSprite.getFrameHeight());
        g.drawLine(x + w - 1, y + this.cornerSprite.getFrameHeight(), x + w - 1, y + h - this.cornerSprite.getFrameHeight());
    }

    public final void drawMenu(Graphics g, String title, String[] items, int x, int y, int textColor, int selectedIndex) {
        int lineHeight = GameUtil.fontHeight + 12;
        // widths is a scratch copy used only to find the widest entry; items keeps its order. An
        // empty items array makes the later widths[0] read throw.
        int[] widths = new int[items.length];

        for (int i = 0; i < items.length; i++) {
            widths[i] = GameUtil.font.stringWidth(items[i]) + 14;
        }

        // Sort widths in descending order so widths[0] is the widest item.
        int j;
        for (int i = 0; i < widths.length; i++) {
            for (j = widths.length - 1; j > i; j--) {
                if (widths[j] > widths[i]) {
                    int tmp = widths[i];
                    widths[i] = widths[j];
                    widths[j] = tmp;
                }
            }
        }

        // j becomes the content width: the widest item plus 10. For example, a widest item of 60
        // px gives widths[0] = 74, j = 84 and frameWidth = 96.
        j = widths[0] + 10;
        int frameHeight = items.length * lineHeight + 12;
        int frameWidth = j + 12;
        // The box is centred horizontally on x + 10 and vertically on y.
        int frameX = x + 10 - (frameWidth >> 1);
        int frameY = y - (frameHeight >> 1);
        int textX = frameX + 5;
        int textY = frameY + 5;

        this.drawFrame(g, frameX, frameY, frameWidth, frameHeight);

        if (title != null) {
            // The title gets its own box, one lineHeight tall, directly above the main box. It is
            // centred there using the Graphics' current font rather than GameUtil.font.
            this.drawFrame(g, frameX, frameY - lineHeight, frameWidth, lineHeight);
            g.setColor(textColor);
            g.drawString(title, frameX + (frameWidth - g.getFont().stringWidth(title)) / 2,
                    frameY - lineHeight + (lineHeight - g.getFont().getHeight()) / 2, 20);
        }

        // The cursor marks row selectedIndex, drawn from a half-width region of itemIcon at index
        // 1 and centred vertically on that row's text.
        GameUtil.drawImageRegion(g, this.itemIcon, textX,
                textY + 5 + selectedIndex * lineHeight + (GameUtil.fontHeight - this.itemIcon.getHeight()) / 2,
                this.itemIcon.getWidth() >> 1, this.itemIcon.getHeight(), 1, 1);
        g.setColor(textColor);

        for (int i = 0; i < widths.length; i++) {
            // Each item is centred in the j-wide area that starts at textX + 10. With j = 84, a 40
            // px item starts (84 - 40) >> 1 = 22 px in.
            int textLeft = textX + 10 + (j - GameUtil.font.stringWidth(items[i]) >> 1);
            g.drawString(items[i], textLeft, textY + 5 + i * lineHeight, 20);
        }

    }

    public final void drawCenteredLabel(Graphics g, String text, int x, int y, int width, int height, int textColor) {
        // The shift applies after the subtraction, giving half the free space: width 100 and text
        // 60 give an offset of 20.
        int textX = width - GameUtil.font.stringWidth(text) >> 1;
        int textY = height - GameUtil.font.getHeight() >> 1;
        this.drawFrame(g, x, y, width, height);
        g.setColor(textColor);
        g.drawString(text, x + textX, y + textY, 20);
    }

    /**
     * The box is centred on (x, y) and wraps at width - 11 px per line. A single line is centred
     * horizontally; several lines start 10 px in from the box's left side.
     */
    public final void drawTextBox(Graphics g, String text, int x, int y, int width, int textColor) {
        int maxLineWidth = width - 16;
        int lineCount = GameUtil.countLines(text, maxLineWidth + 5);
        int boxX = x - (width >> 1);
        // One fontHeight per line plus 6 px, e.g. 3 lines of 12 px give a 42 px box.
        int boxHeight = lineCount * GameUtil.fontHeight + 6;
        int boxY = y - (boxHeight >> 1);
        int textX;
        if (lineCount == 1) {
            textX = boxX + (width - GameUtil.font.stringWidth(text) >> 1);
        } else {
            textX = boxX + 10;
        }

        int textY = boxY + 3;
        this.drawFrame(g, boxX, boxY, width, boxHeight);
        GameUtil.drawWrappedText(g, text, textX, textY, maxLineWidth + 5, boxHeight, textColor, 0);
    }

    /**
     * maxLines is a pixel height, not a line count. Returns GameUtil.ceilDiv of the wrapped line count
     * by the number of lines that fit.
     */
    public final int drawWrappedText(Graphics g, String text, int x, int y, int width, int height, int textColor, int scrollOffset) {
        // Text is inset 8 px left and 5 px top; the width loses 16 and the height 10 for the
        // margins.
        int maxLineWidth = width - 16;
        int maxLines = height - 10;
        int textX = x + 8;
        int textY = y + 5;
        this.drawFrame(g, x, y, width, height);
        int lineCount = GameUtil.countMarkedLines(text, maxLineWidth, GameUtil.cellWidth);
        int visibleLines = GameUtil.ceilDiv(maxLines, GameUtil.lineHeight);
        int totalLines = GameUtil.ceilDiv(lineCount, visibleLines);
        // scrollOffset and visibleLines go unchanged to GameUtil.drawMarkedText, which draws the
        // text inside the frame.
        GameUtil.drawMarkedText(g, text, textX, textY, maxLineWidth, maxLines, textColor, visibleLines, scrollOffset);
        return totalLines;
    }

    /**
     * Shows three items per page; padding is the page index and startIndex the cursor row. Returns
     * the last page's index and the number of items on this page.
     */
    public final int[] drawItemList(Graphics g, String[] items, int x, int y, int width, int height, int bgColor,
            int padding, int startIndex, Image cursorImage) {
        int itemCount = items.length;
        int fullPages = (itemCount - 1) / 3;
        // remainder is the item count on a partial last page. It is 0 when the count is a multiple
        // of 3, so every page is full.
        int remainder = itemCount % 3;
        int itemsOnPage;

        int lineHeight = GameUtil.fontHeight + 3;
        this.drawFrame(g, x, y, width, height);
        g.setColor(16777215);
        // The list is inset 5 px from the left and 8 px from the top of the frame.
        y += 8;
        x += 5;

        // Rows are drawn until items runs out, and strings drawn before the exception stay on
        // screen. With 7 items and padding 2, items[6] is drawn, items[7] throws and itemsOnPage
        // becomes 7 % 3 = 1.
        try {
            for (int i = 0; i < 3; i++) {
                // Text starts after the cursor image's width plus 5 px, or 5 px in when there is
                // no cursor image.
                int xOffset = 5 + x + (cursorImage != null ? cursorImage.getWidth() : 0);
                int yOffset = y + i * lineHeight;
                g.drawString(items[i + padding * 3], xOffset, yOffset, 20);
            }
            itemsOnPage = 3;
        } catch (ArrayIndexOutOfBoundsException e) {
            // A page past the last full one holds only the remaining items.
            itemsOnPage = remainder;
        }

        if (cursorImage != null) {
            // The cursor sits 4 px right of the inset edge, top-aligned with row startIndex of the
            // current page.
            g.drawImage(cursorImage, x + 4, y + startIndex * lineHeight, 20);
        }

        // fullPages is the last page's index: 2 for 7 items, 0 for 3.
        return new int[] {
            fullPages, itemsOnPage
        };
    }
}
