package unnamed;

/**
 * Screen controller interface covering update, state change, rendering and setting options.
 */
public interface Controller {
   void update2();

   void setState(int state);

   void render();

   void setOptions(String[] options, byte state);
}
