package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Procedurally generates and draws three random-walk vertical lines.
 */
public final class TerrainMap {
    public int width = 240;
    public int height = 320;
    public int offsetX, offsetY;
    public int[] lineA, lineB, lineC;

    public TerrainMap() {
        allocate();
    }

    public final void reset() {
        allocate();
    }

    /**
     * Builds a main line that drifts one pixel left or right per row, and two
     * branches that split off it at random rows and end part way down.
     */
    public final void generate() {
        int i;

        lineA[0] = GameUtil.random(width);
        lineB[0] = lineA[0];
        lineC[0] = lineA[0];

        // The branch start rows fall in 2..height-1, so the n-2 lookback in the branch loops stays
        // inside the array.
        i = GameUtil.random(height - 2) + 2;
        int j = GameUtil.random(height - 2) + 2;
        // Each branch is cleared from up to a quarter of the height below its start row; with i =
        // 100 and a roll of 60 it runs to row 115.
        int k = i + (GameUtil.random(height) >> 2);
        int l = j + (GameUtil.random(height) >> 2);

        for (int m = 1; m < height; m++) {
            // The main line can drift past either edge; drawLines skips rows that fall outside
            // 2..width-3.
            lineA[m] = lineA[m - 1] + (GameUtil.random(10) > 5 ? 1 : -1);
            // -1 marks rows with no branch; it fails the draw bounds check.
            lineB[m] = -1;
            lineC[m] = -1;
        }

        lineB[i] = lineA[i];
        for (int n = i + 1; n < height; n++) {
            // The branch keeps drifting in the direction of its last step or holds still, never
            // reversing in one row.
            if (lineB[n - 2] > lineB[n - 1]) {
                lineB[n] = lineB[n - 1] + (GameUtil.random(10) > 5 ? -1 : 0);
            } else {
                lineB[n] = lineB[n - 1] + (GameUtil.random(10) > 5 ? 0 : 1);
            }
        }

        lineC[j] = lineA[j];
        for (int n = j + 1; n < height; n++) {
            if (lineC[n - 2] > lineC[n - 1]) {
                lineC[n] = lineC[n - 1] + (GameUtil.random(10) > 5 ? -1 : 0);
            } else {
                lineC[n] = lineC[n - 1] + (GameUtil.random(10) > 5 ? 0 : 1);
            }
        }

        for (int n = k; n < height; n++) {
            lineB[n] = -1;
        }
        for (int n = l; n < height; n++) {
            lineC[n] = -1;

        }
    }

    /**
     * Draws the three generated lines with a white core and blue edges.
     */
    public final void drawLines(Graphics g) {
        for (int i = 1; i < height; i++) {
            // Rows within 2 px of either edge are skipped so the 5-px-wide stroke stays on screen.
            if (lineA[i] >= 2 && lineA[i] < width - 2) {
                g.setColor(0xFF000080);
                g.drawLine(lineA[i] - 2, i, lineA[i] - 2, i);
                g.drawLine(lineA[i] + 2, i, lineA[i] + 2, i);
                g.setColor(0xFF0000F0);
                g.drawLine(lineA[i] - 1, i, lineA[i] - 1, i);
                g.drawLine(lineA[i] + 1, i, lineA[i] + 1, i);
                g.setColor(0xFFFFFFFF);
                g.drawLine(lineA[i], i, lineA[i], i);
            }
            if (lineB[i] >= 2 && lineB[i] < width - 2) {
                g.setColor(0xFF000080);
                g.drawLine(lineB[i] - 2, i, lineB[i] - 2, i);
                g.drawLine(lineB[i] + 2, i, lineB[i] + 2, i);
                g.setColor(0xFF0000F0);
                g.drawLine(lineB[i] - 1, i, lineB[i] - 1, i);
                g.drawLine(lineB[i] + 1, i, lineB[i] + 1, i);
                g.setColor(0xFFFFFFFF);
                g.drawLine(lineB[i], i, lineB[i], i);
            }
            if (lineC[i] >= 2 && lineC[i] < width - 2) {
                g.setColor(0xFF000080);
                g.drawLine(lineC[i] - 2, i, lineC[i] - 2, i);
                g.drawLine(lineC[i] + 2, i, lineC[i] + 2, i);
                g.setColor(0xFF0000F0);
                g.drawLine(lineC[i] - 1, i, lineC[i] - 1, i);
                g.drawLine(lineC[i] + 1, i, lineC[i] + 1, i);
                g.setColor(0xFFFFFFFF);
                g.drawLine(lineC[i], i, lineC[i], i);
            }
        }
    }

    /**
     * Allocates the line buffers, one entry per row.
     */
    public final void allocate() {
        lineA = new int[height];
        lineB = new int[height];
        lineC = new int[height];
    }

    /**
     * Occasionally flashes the screen and draws a freshly generated set of lines.
     */
    public final void render(Graphics g) {
        int rand;

        // One roll drives both the flash and the redraw, so they happen together, on about 4 of
        // every 100 frames (0, 27, 54, 81).
        if ((rand = GameUtil.random(100)) % 27 == 0) {
            int shade = GameUtil.random(64) + 192;
            g.setColor(shade, shade, shade);
            g.fillRect(0, 0, width, height);
        } else if (offsetX < width || offsetY < height) {
            g.setColor(0, 64, 127);
        }

        if (rand % 27 == 0) {
            generate();
            drawLines(g);
        }
    }

    public final void draw(Graphics g) {
        render(g);
    }
}
