/*
 * Plays a sprite-sheet animation by cutting the image into a grid of equal cells and drawing only
 * the current cell at the layer position. The constructor or setImage sets the cell size, and
 * start() or a non-zero loop mode arms playback. Each paint call advances the frame once delay
 * milliseconds have passed, then draws. Loop mode -1 repeats forever; any other non-zero mode
 * plays once, then stops and returns to cell 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends Layer
{
    private Image image;
    public int frameX;
    public int frameY;
    private int rows;
    private int cols;
    public int delay;
    private int rowIndex;

    private int colIndex;
    private long lastTime;
    private int[] frames;

    private int loopMode;
    private boolean playing;
    private boolean active;

    /**
     * rows divides the width and cols the height, so a 96x32 image with rows 3 and cols 0 gives
     * 32x32 cells. A zero count keeps the full dimension. A null image is refused here, while
     * setImage ignores it.
     */
    public FrameAnimation(Image image, int rows, int cols, int loopMode)
    {
        if (image != null)
        {
            this.image = image;
            if (rows != 0)
                width = image.getWidth() / rows;
            else
                width = image.getWidth();
            if (cols != 0)
                height = image.getHeight() / cols;
            else
                height = image.getHeight();
            this.loopMode = loopMode;
            if (this.loopMode != 0)
                active = playing = true;
            this.rows = rows;
            this.cols = cols;
        }
        else
            throw new NullPointerException("图片不存在！");
    }

    public FrameAnimation()
    {
    }

    public final void setImage(Image image, int rows, int cols)
    {
        if (image != null)
        {
            this.image = image;
            if (rows != 0)
                width = image.getWidth() / rows;
            else
                width = image.getWidth();
            if (cols != 0)
                height = image.getHeight() / cols;
            else
                height = image.getHeight();
        }
    }

    /**
     * Steps at most once per call, and only after more than delay ms since the previous step. With
     * a frames list the horizontal and vertical indices each walk through it; otherwise
     * advanceByCount walks the grid.
     */
    private void advanceByTime()
    {
        if (System.currentTimeMillis() - lastTime > delay)
        {
            lastTime = System.currentTimeMillis();
            if (frames != null)
            {
                if (rows != 0 && colIndex < frames.length)
                {
                    frameX = frames[colIndex];
                    colIndex++;
                }
                if (cols != 0 && rowIndex < frames.length)
                {
                    frameY = frames[rowIndex];
                    rowIndex++;
                }
                if (rowIndex == frames.length)
                {
                    if (loopMode == -1)
                        rowIndex = 0;
                    else
                    {
                        active = false;
                        playing = false;
                        frameY = 0;
                        rowIndex = 0;
                    }
                }
                if (colIndex == frames.length)
                {
                    if (loopMode == -1)
                        colIndex = 0;
                    else
                    {
                        active = false;
                        playing = false;
                        frameX = 0;
                        colIndex = 0;
                    }
                }
            }
            else
                advanceByCount();
        }
    }

    /**
     * With cols set, it steps frameY through 0..cols-1 in column frameX = rowIndex. Without cols,
     * it steps frameX through 0..rows-1, reusing colIndex as the counter. For rows 3 and cols 0
     * the frames are 0, 1, 2. colIndex then reaches 3 and either wraps to 0 or stops playback with
     * frameX reset.
     */
    private void advanceByCount()
    {
        if (cols != 0)
        {
            if (colIndex < cols)
            {
                frameY = colIndex;
                colIndex++;

                if (rowIndex < rows)
                {
                    frameX = rowIndex;
                    frameY = colIndex - 1;
                }
            }

            if (colIndex == cols)
            {
                if (loopMode == -1)
                    colIndex = 0;
                else
                {
                    active = false;
                    playing = false;
                    frameY = 0;
                    colIndex = 0;
                }
            }
        }
        else
        {
            if (colIndex < rows)
            {
                frameX = colIndex;
                colIndex++;
            }

            if (colIndex == rows)
            {
                if (loopMode == -1)
                    colIndex = 0;
                else
                {
                    active = false;
                    playing = false;
                    frameX = 0;
                    colIndex = 0;
                }
            }
        }
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Clips to one cell at (x,y) and offsets the whole sheet so cell (frameX, frameY) lands in it;
     * for example, frameX 2 with 32-pixel cells draws the sheet at x-64. The clip is then reset to
     * the 240x320 screen.
     */
    private void drawFrame(Graphics g)
    {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frameX * width, y - frameY * height,
                Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 240, 320);
    }

    public final void paint(Graphics g)
    {
        if (!visible || image == null)
            return;
        if (active && playing)
            advanceByTime();
        drawFrame(g);
    }

    public final void start()
    {
        active = true;
        playing = true;
    }
}
