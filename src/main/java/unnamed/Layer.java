package unnamed;

/**
 * Small drawable base with a position, a size and a visible flag. FrameAnimation keeps the size of
 * one frame in width and height; SpriteLayer uses x and y as its scroll offset.
 */
public abstract class Layer
{
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;

    public int getFrameWidth()
    {
        // With FrameAnimation this is the size of one frame, not of the whole sheet.
        return width;
    }

    public int getFrameHeight()
    {
        return height;
    }

    /**
     * A disabled item is not drawn.
     */
    public void setEnabled(boolean enabled)
    {
        // Only visibility changes, and position and size stay as they are.
        visible = enabled;
    }
}
