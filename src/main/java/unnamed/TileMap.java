package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile layers of a map and the sprites standing on it. Tiles are 16 pixels square; a tile
 * value v above 0 draws cell v-1 of the tileset (cut row by row into 16-pixel cells) and 0 draws
 * nothing. Slot 1 is the ground, slot 2 an optional middle layer and slot 3 the top layer, whose
 * non-zero tiles block movement. The sprites are drawn after the tiles, lowest foot last.
 */
public final class TileMap implements Drawable
{
    public int cols;
    public int rows;
    public Image tileset;
    // layers[slot][row][col] for slots 1 to 3
    public short[][][] layers = new short[4][][];
    // where tile (0,0) is drawn
    public int originX;
    public int originY;
    public Vector sprites = new Vector(8, 4);
    private Vector animated = new Vector(4, 4);

    public TileMap(int cols, int rows, Image tileset)
    {
        this.cols = cols;
        this.rows = rows;
        this.tileset = tileset;
    }

    /**
     * A map of one layer, used as the ground.
     */
    public TileMap(int cols, int rows, Image tileset, short[][] layer)
    {
        this(cols, rows, tileset);
        layers[1] = layer;
    }

    public void setLayer(short[][] tiles, int slot)
    {
        layers[slot] = tiles;
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    public void addSprite(Sprite sprite)
    {
        sprites.addElement(sprite);
    }

    /**
     * An animated sprite is advanced by its update() on every paint.
     */
    public void addSprite(Sprite sprite, boolean animate)
    {
        sprites.addElement(sprite);
        // An animated sprite is in both lists, and remove takes it out of both.
        if (animate)
            animated.addElement(sprite);
    }

    public void remove(Sprite sprite)
    {
        sprites.removeElement(sprite);
        animated.removeElement(sprite);
    }

    /**
     * Tile value at col,row on a slot; -1 outside the map, so the edge blocks like a wall.
     */
    public int cellAt(int col, int row, int slot)
    {
        if (col < 0 || row < 0 || col >= cols || row >= rows)
            return -1;
        // A slot without a layer reads as 0, which findCollision treats as open.
        return layers[slot] == null ? 0 : layers[slot][row][col];
    }

    /**
     * Draws only the tiles inside the clip, then the sprites sorted by the bottom of their frame.
     */
    public void paint(Graphics g)
    {
        int left = g.getClipX() - originX;
        int top = g.getClipY() - originY;
        // Only tiles under the clip are drawn. Example: origin 0 with clip x 40 and width 100
        // gives columns 2 to 8. >> 4 floors, and the max and min keep the range inside the map.
        int firstCol = Math.max(0, left >> 4);
        int firstRow = Math.max(0, top >> 4);
        int lastCol = Math.min(cols - 1, (left + g.getClipWidth() - 1) >> 4);
        int lastRow = Math.min(rows - 1, (top + g.getClipHeight() - 1) >> 4);
        // Example: with an 8-column tileset, tile value 21 is cell 20, drawn from (64, 32).
        int tileCols = tileset.getWidth() >> 4;
        for (int slot = 1; slot <= 3; slot++)
        {
            short[][] tiles = layers[slot];
            if (tiles == null)
                continue;
            for (int row = firstRow; row <= lastRow; row++)
                for (int col = firstCol; col <= lastCol; col++)
                {
                    // Value 0 gives -1 and is skipped, and so are negative values.
                    int cell = tiles[row][col] - 1;
                    if (cell >= 0)
                        g.drawRegion(tileset, cell % tileCols << 4, cell / tileCols << 4, 16, 16, 0,
                                originX + (col << 4), originY + (row << 4), Graphics.TOP | Graphics.LEFT);
                }
        }
        // Sprites are updated before sorting, so the order uses this tick's frame heights.
        for (int i = 0; i < animated.size(); i++)
            ((Sprite) animated.elementAt(i)).update();
        // Insertion sort keeps the list in foot order between paints, so it is nearly sorted.
        for (int i = 1; i < sprites.size(); i++)
        {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            int j = i;
            // The strict > leaves sprites with equal feet in their current order, so the later one
            // is drawn on top.
            for (; j > 0 && ((Sprite) sprites.elementAt(j - 1)).getBottomY() > sprite.getBottomY(); j--)
                sprites.setElementAt(sprites.elementAt(j - 1), j);
            sprites.setElementAt(sprite, j);
        }
        for (int i = 0; i < sprites.size(); i++)
            ((Sprite) sprites.elementAt(i)).draw(g);
    }

    public boolean isFinished()
    {
        return false;
    }

    public int getLayer()
    {
        return 1;
    }
}
