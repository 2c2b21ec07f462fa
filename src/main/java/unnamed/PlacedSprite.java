package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite that carries a z order and is placed at x,y when it is built.
 */
public abstract class PlacedSprite extends Sprite {
   public int zOrder;

   public PlacedSprite(Image image, int w, int h, int x, int y, int zOrder) {
      super(image, w, h);
      this.zOrder = zOrder;
      this.setPosition(x, y);
   }

}
