/*
 * Sprite base that also carries an id and is positioned when constructed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class PlacedSprite extends Sprite {
   public int id;

   public PlacedSprite(Image image, int w, int h, int x, int y, int id) {
      super(image, w, h);
      this.id = id;
      this.setPosition(x, y);
   }

}
