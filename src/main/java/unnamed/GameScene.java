package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene {
    /**
     * Returns true when the scene consumed the key.
     */
    boolean handleKeyPressed(int keyCode);

    boolean handleKeyReleased(int keyCode);

    boolean isKeyHeld(int keyCode);

    boolean handlePointer(int x, int y);

    /**
     * Called once per frame, before paint.
     */
    void update();

    void paint(Graphics g);

    void reset();

    /**
     * Loads the scene one step at a time; returns true once loading is complete.
     */
    boolean step(int stage);
}
