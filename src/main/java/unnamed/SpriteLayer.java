package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLayer extends Layer
{
    private Vector children;
    private Vector pending;
    // cloud image drawn over the children, and how far it has drifted
    private Image overlay;
    private int overlayShift;

    public SpriteLayer()
    {
        // Children are painted in list order, so later entries draw on top.
        children = new Vector(5, 1);
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void add(Drawable drawable)
    {
        if (children == null)
            children = new Vector(1, 1);
        children.addElement(drawable);
    }

    /**
     * Items queued here join children only at the start of the next paint, so adding during a
     * paint pass never changes the list being iterated.
     */
    public final void addPending(Drawable drawable)
    {
        if (pending == null)
            pending = new Vector(1, 1);
        pending.addElement(drawable);
    }

    public final int indexOf(Drawable drawable)
    {
        return children.indexOf(drawable);
    }

    public final void remove(Drawable drawable)
    {
        children.removeElement(drawable);
    }

    public final void insertAt(Drawable drawable, int index)
    {
        children.insertElementAt(drawable, index);
    }

    public final void paint(Graphics g)
    {
        if (!visible)
            return;
        if (pending != null)
        {
            for (int i = 0; i < pending.size(); i++)
                children.addElement(pending.elementAt(i));
            pending = null;
        }
        // Children are drawn in layer coordinates, shifted by -x,-y; the translation is undone
        // after the loop.
        g.translate(-x, -y);
        for (int i = 0; i < children.size(); i++)
        {
            Drawable drawable;
            if ((drawable = (Drawable) children.elementAt(i)) != null)
            {
                // finished children are dropped while iterating
                if (drawable.isFinished())
                {
                    // Removing shifts later items down by one, so i is stepped back to avoid
                    // skipping the next child.
                    children.removeElement(drawable);
                    i--;
                }
                else if (drawable.getLayer() == 1 && SceneDirector.busy == 1)
                {
                    drawable.paint(g);
                    Background.drawMaskBackgroundOffset(g);
                }
                else
                    drawable.paint(g);
            }
        }
        g.translate(x, y);
        if (overlay != null)
        {
            // The clouds scroll with the layer and drift one pixel to the left per paint.
            int w = overlay.getWidth();
            int h = overlay.getHeight();
            overlayShift++;
            for (int oy = -((y % h + h) % h); oy < g.getClipY() + g.getClipHeight(); oy += h)
                for (int ox = -(((x + overlayShift) % w + w) % w); ox < g.getClipX() + g.getClipWidth(); ox += w)
                    g.drawImage(overlay, ox, oy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * data is an image file (the cloud layer of a map); it is drawn tiled over the whole view
     * after the children.
     */
    public final void loadOverlay(byte[] data)
    {
        overlay = Image.createImage(data, 0, data.length);
    }
}
