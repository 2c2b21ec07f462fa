package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player of SpriteX animations (the *.a files ObjectPool.loadSprite reads): modules are rectangles
 * of the image, a frame places modules and carries collision rectangles and reference points, and
 * an action lists the frames it shows with the ticks each one lasts. A sprite built from an image
 * and a cell size gets the same data: one module and one frame per cell, and action 0 running over
 * all cells. It is the base of the map actors, chests, switch points, enemies and fighters. posX
 * and posY are the sprite's origin in the coordinates it is drawn in; module offsets, frame boxes
 * and collision rectangles are relative to it (a grid cell's top-left is the origin).
 */
public class Sprite implements Drawable
{
    public int moduleCount;
    public int[][] modules;
    public int frameCount;
    public int[][] frames;
    public int actionCount;
    public int[][] actions;
    public Image image;
    public boolean loaded;
    public boolean released;

    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean active = true;
    public boolean visible = true;
    public int depth;
    public int currentAction;
    // step index inside the current action
    public int frame;
    // ticks played since the action was selected
    public int phase;

    // cell size of a grid sprite, 0 for SpriteX data
    private int cellWidth;
    private int cellHeight;
    // top-left of the current frame box, relative to posX/posY
    private int boxLeft;
    private int boxTop;
    private int offsetX;
    private int offsetY;
    private int transform;
    private int stepTicks;
    // collision rectangle set by setCollisionBox; it replaces rect 0 of every frame
    private int[] box;

    public Sprite()
    {
    }

    public Sprite(Image image, int frameWidth, int frameHeight)
    {
        cellWidth = frameWidth;
        cellHeight = frameHeight;
        setImage(image);
    }

    public Sprite(String animPath, Image image)
    {
        ObjectPool.loadSprite(this, animPath, image);
    }

    public Sprite(String animPath, String imagePath)
    {
        this(animPath, GameUtil.loadImage(imagePath));
    }

    /**
     * A grid sprite keeps its cell size and is cut again from the new image. Either kind then
     * shows step 0 of action 0.
     */
    public void setImage(Image image)
    {
        this.image = image;
        if (cellWidth > 0)
        {
            // Pixels past the last whole cell are not cut. Example: a 64x32 image with 16x16 cells
            // gives 4 columns and 8 cells, with cell 5 at (16,16).
            int cols = image.getWidth() / cellWidth;
            int count = cols * (image.getHeight() / cellHeight);
            moduleCount = count;
            frameCount = count;
            actionCount = 1;
            modules = new int[count][];
            frames = new int[count][];
            // Action layout: [0] entry count, [1] step count, [2] 1 when each step stores its own
            // ticks, [3] common ticks, then from [4] the frame of each step. Ticks 0 here means
            // every update advances a step.
            actions = new int[1][4 + count];
            actions[0][0] = 4 + count;
            actions[0][1] = count;
            for (int i = 0; i < count; i++)
            {
                modules[i] = new int[] { i % cols * cellWidth, i / cols * cellHeight, cellWidth, cellHeight };
                // Frame layout: [1] module count, [2] rectangle count, [3] point count, [4..7]
                // frame box. Then come 4 ints per module (id, dx, dy, transform), 4 per collision
                // rectangle and 2 per reference point. Here that is one untransformed module and
                // one rectangle covering the cell.
                frames[i] = new int[] { 16, 1, 1, 0, 0, 0, cellWidth, cellHeight, i, 0, 0, 0, 0, 0, cellWidth, cellHeight };
                actions[0][4 + i] = i;
            }
            loaded = true;
            released = false;
        }
        // A SpriteX sprite with no action data yet only takes the image.
        if (actions != null)
        {
            currentAction = 0;
            restart();
        }
    }

    private boolean ready()
    {
        return loaded && !released;
    }

    private int[] currentFrame()
    {
        int[] action = actions[currentAction];
        // With per-step ticks each step is a pair of frame id and ticks, so the stride is 2.
        return frames[action[4 + frame * (action[2] == 1 ? 2 : 1)]];
    }

    private void refresh()
    {
        int[] f = currentFrame();
        boxLeft = f[4];
        boxTop = f[5];
        width = f[6];
        height = f[7];
    }

    private void restart()
    {
        frame = 0;
        stepTicks = 0;
        phase = 0;
        refresh();
    }

    /**
     * Ticks a step lasts: its own count when the action stores one per step, otherwise the
     * action's common count; at least 1.
     */
    private int stepLength(int step)
    {
        int[] action = actions[currentAction];
        int ticks = action[2] == 1 ? action[5 + step * 2] : action[3];
        return ticks > 1 ? ticks : 1;
    }

    private void forward()
    {
        int count = actions[currentAction][1];
        frame = (frame + 1) % count;
        refresh();
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public void moveBy(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    /**
     * Shifts only the drawing, not the position or the collision boxes.
     */
    public void setOffset(int dx, int dy)
    {
        offsetX = dx;
        offsetY = dy;
    }

    public int getX()
    {
        return posX;
    }

    public int getY()
    {
        return posY;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getRightX()
    {
        return posX + boxLeft + width;
    }

    public int getBottomY()
    {
        return posY + boxTop + height;
    }

    /**
     * Y of reference point `point` of frame `frameId`, relative to posY; a frame without that
     * point gives its bottom edge.
     */
    public int getAnchorY(int frameId, int point)
    {
        int[] f = frames[frameId];
        if (point >= f[3])
            return f[5] + f[7];
        // Points follow the modules and the rectangles, each stored as x,y. The +1 picks y.
        return f[8 + f[1] * 4 + f[2] * 4 + point * 2 + 1];
    }

    public void setEnabled(boolean enabled)
    {
        active = enabled;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Selecting the action already shown leaves it playing where it is.
     */
    public void setAnimation(int action)
    {
        if (!ready() || action == currentAction)
            return;
        currentAction = action;
        restart();
    }

    /**
     * The step is taken modulo the step count, so -1 is the last step.
     */
    public void setFrame(int step)
    {
        if (!ready())
            return;
        int count = actions[currentAction][1];
        // Java's % keeps the sign, so the extra + count is needed: -1 with 4 steps gives (-1 + 4)
        // % 4 = 3.
        frame = (step % count + count) % count;
        stepTicks = 0;
        refresh();
    }

    public int getFrameCount()
    {
        return ready() ? actions[currentAction][1] : 0;
    }

    /**
     * Moves to the next step once the current one has lasted its ticks; loops.
     */
    public void update()
    {
        if (!ready() || !active)
            return;
        phase++;
        // phase counts every tick, while stepTicks counts only those of the current step.
        if (++stepTicks >= stepLength(frame))
        {
            stepTicks = 0;
            forward();
        }
    }

    /**
     * Moves to the next step now; loops.
     */
    public void tick()
    {
        if (!ready() || !active)
            return;
        phase++;
        stepTicks = 0;
        forward();
    }

    public void stepBack()
    {
        if (!ready())
            return;
        int count = actions[currentAction][1];
        frame = (frame + count - 1) % count;
        stepTicks = 0;
        refresh();
    }

    /**
     * Stops on the last step and returns true once it is there.
     */
    public boolean stepForward(int steps)
    {
        // A sprite that is not loaded reports the end at once.
        if (!ready())
            return true;
        int last = actions[currentAction][1] - 1;
        // Example: step 2 of a 4-step action moved by 5 steps stops on step 3.
        frame = frame + steps >= last ? last : frame + steps;
        refresh();
        return frame == last;
    }

    /**
     * Stops on step 0 and returns true once it is there.
     */
    public boolean stepBackward(int steps)
    {
        if (!ready())
            return true;
        frame = frame - steps <= 0 ? 0 : frame - steps;
        refresh();
        return frame == 0;
    }

    public void reset()
    {
        if (ready())
            restart();
    }

    /**
     * Number of steps of `action`; 0 when the sprite is not loaded or has no such action.
     */
    public int getStepCount(int action)
    {
        return ready() && action < actionCount ? actions[action][1] : 0;
    }

    /**
     * Length of the current action in ticks.
     */
    public int getTime()
    {
        if (!ready())
            return 0;
        int time = 0;
        for (int i = 0; i < actions[currentAction][1]; i++)
            time += stepLength(i);
        return time;
    }

    /**
     * 2 (TRANS_MIRROR) mirrors the sprite left to right inside its frame box, 1 turns it upside
     * down, 3 does both.
     */
    public void setTransform(int transform)
    {
        this.transform = transform;
    }

    public void paint(Graphics g)
    {
        draw(g);
    }

    /**
     * Draws the modules of the current frame at posX/posY plus the draw offset.
     */
    public void draw(Graphics g)
    {
        if (!active || !visible || !ready() || image == null)
            return;
        int[] f = currentFrame();
        int p = 8;
        for (int i = 0; i < f[1]; i++, p += 4)
        {
            int[] m = modules[f[p]];
            int t = f[p + 3];
            int dx = f[p + 1];
            int dy = f[p + 2];
            // transforms 4..7 swap the module's width and height
            int w = (t & 4) != 0 ? m[3] : m[2];
            int h = (t & 4) != 0 ? m[2] : m[3];
            if ((transform & 2) != 0)
            {
                // Mirrors the module inside the frame box. Example: box left 0 and width 32, with
                // a module at dx 4 that is 8 wide, gives dx 20, again 4 px from the edge.
                dx = 2 * f[4] + f[6] - dx - w;
                // With bit 4 set the module's axes are swapped, so a left-right flip on screen
                // toggles bit 1 instead of bit 2.
                t ^= (t & 4) != 0 ? 1 : 2;
            }
            if ((transform & 1) != 0)
            {
                dy = 2 * f[5] + f[7] - dy - h;
                t ^= (t & 4) != 0 ? 2 : 1;
            }
            // The source region keeps its stored size. Only the placement uses the swapped w and
            // h.
            g.drawRegion(image, m[0], m[1], m[2], m[3], t, posX + offsetX + dx, posY + offsetY + dy,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean isFinished()
    {
        return released;
    }

    public int getLayer()
    {
        return depth;
    }

    /**
     * Collision rectangle i of the current frame relative to posX/posY, mirrored with the sprite;
     * a frame without rectangle i gives its frame box.
     */
    private int[] rect(int i)
    {
        int[] f = currentFrame();
        int[] r;
        // Each branch builds a new array, so the mirroring below never changes the box or the
        // frame data.
        if (i == 0 && box != null)
            r = new int[] { box[0], box[1], box[2], box[3] };
        else if (i < f[2])
        {
            int p = 8 + f[1] * 4 + i * 4;
            r = new int[] { f[p], f[p + 1], f[p + 2], f[p + 3] };
        }
        else
            r = new int[] { f[4], f[5], f[6], f[7] };
        if ((transform & 2) != 0)
            r[0] = 2 * f[4] + f[6] - r[0] - r[2];
        if ((transform & 1) != 0)
            r[1] = 2 * f[5] + f[7] - r[1] - r[3];
        return r;
    }

    public int getCollisionX(int i)
    {
        return posX + rect(i)[0];
    }

    public int getCollisionY(int i)
    {
        return posY + rect(i)[1];
    }

    public int getCollisionWidth(int i)
    {
        return rect(i)[2];
    }

    public int getCollisionHeight(int i)
    {
        return rect(i)[3];
    }

    public void setCollisionBox(int x, int y, int w, int h)
    {
        box = new int[] { x, y, w, h };
    }

    public boolean collidesWith(Sprite other)
    {
        return collidesWith(other, 0, 0, 0);
    }

    /**
     * Rectangle `index` of this sprite, grown by growX/growY on every side, against rectangle
     * `index` of the other.
     */
    public boolean collidesWith(Sprite other, int index, int growX, int growY)
    {
        int[] a = rect(index);
        int[] b = other.rect(index);
        int ax = posX + a[0] - growX;
        int ay = posY + a[1] - growY;
        int bx = other.posX + b[0];
        int by = other.posY + b[1];
        // The comparisons are strict, so rectangles that only share an edge do not collide.
        // Growing widens this sprite's rectangle by 2 * grow in each direction.
        return ax < bx + b[2] && bx < ax + a[2] + 2 * growX && ay < by + b[3] && by < ay + a[3] + 2 * growY;
    }

    /**
     * True while the other sprite's box is within one tile (16 px) of this one's.
     */
    public boolean isNear(Sprite other)
    {
        return collidesWith(other, 0, 16, 16);
    }

    /**
     * Pixel rectangle {x, y, 16, 16} of the first tile under collision rectangle 0 whose value on
     * `slot` is non-zero (tiles outside the map count), or null when there is none.
     */
    public int[] findCollision(TileMap map, int slot)
    {
        int[] r = rect(0);
        int left = posX + r[0] - map.originX;
        int top = posY + r[1] - map.originY;
        // >> 4 floors, also for negative offsets left of or above the origin. The last row is the
        // one holding the rectangle's bottom pixel. Example: top 20 and height 16 cover rows 1 and
        // 2.
        for (int row = top >> 4; row <= (top + r[3] - 1) >> 4; row++)
            for (int col = left >> 4; col <= (left + r[2] - 1) >> 4; col++)
                if (map.cellAt(col, row, slot) != 0)
                    return new int[] { map.originX + (col << 4), map.originY + (row << 4), 16, 16 };
        return null;
    }
}
