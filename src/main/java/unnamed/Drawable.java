package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a SpriteLayer draws: it paints itself in layer coordinates, says when it is finished
 * (the layer then drops it) and gives its layer number (1 is the map).
 */
public interface Drawable
{
    void paint(Graphics g);

    /**
     * Once this returns true, the SpriteLayer drops the drawable and stops painting it.
     */
    boolean isFinished();

    int getLayer();
}
