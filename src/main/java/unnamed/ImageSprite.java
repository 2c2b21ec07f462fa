/*
 * Sprite subclass whose constructors take an Image directly or load one by resource path through
 * GameUtil.loadImage; one of them also stores the given depth, and elementId is an extra public
 * field.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
    public int elementId;

    public ImageSprite(String name, Image image) {
        super(name, image);
    }

    public ImageSprite(String name, String imagePath, int depth) {
        super(name, GameUtil.loadImage(imagePath));
        this.depth = depth;
    }

    public ImageSprite(String name, String imagePath) {
        super(name, GameUtil.loadImage(imagePath));
    }

    public ImageSprite(Image image, int width, int height) {
        super(image, width, height);
    }
}
