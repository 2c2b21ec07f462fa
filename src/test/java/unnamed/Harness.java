package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless, in the test's JVM, presses keys as a player
 * would (through the emulated display, so held keys reach GameCanvas.getKeyStates too) and reads
 * the game's state. The game's classes are the ones MicroEmulator's MIDlet class loader loaded,
 * so they are reached by name: get("MainCanvas.screen"), get("Game.sharedCache"), ...
 */
public class Harness {

    /** Game keys (MainCanvas.mapKey) and the device key codes that produce them. */
    public static final int LEFT_SOFT = 17, RIGHT_SOFT = 18, UP = 13, DOWN = 14, LEFT = 15, RIGHT = 16,
            FIRE = 19, POUND = 11;

    private static Harness current;

    private final ClassLoader loader;

    private Harness(ClassLoader loader) {
        this.loader = loader;
    }

    /** Starts a fresh MIDlet (new class loader, so new statics) and stops the one before. */
    public static Harness start() throws Exception {
        if (current != null) {
            // The old MIDlet's loop is stopped first, since the new one runs in the same JVM.
            current.set("MainCanvas.running", Boolean.FALSE);
        }
        Object before = MIDletBridge.getCurrentMIDlet();
        // The game's classes come from the game.classes system property, or target/classes when it
        // is unset.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath",
                System.getProperty("game.classes", "target/classes"), "com.MainMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        // Waits for a MIDlet other than the one before, so the old instance is never mistaken for
        // the new one.
        while (MIDletBridge.getCurrentMIDlet() == before || MIDletBridge.getCurrentMIDlet() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        // Game classes are resolved through this MIDlet's loader; each start gives new statics.
        current = new Harness(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        return current;
    }

    /**
     * Maps game keys to the device codes of the soft, arrow and fire keys; any other key throws.
     */
    private static int deviceKey(int key) {
        switch (key) {
            case LEFT_SOFT: return -6;
            case RIGHT_SOFT: return -7;
            case UP: return -1;
            case DOWN: return -2;
            case LEFT: return -3;
            case RIGHT: return -4;
            case FIRE: return -5;
            case POUND: return '#';
            default: throw new IllegalArgumentException("no device key for " + key);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a game key, then lets a few frames pass. */
    public void press(int key) throws InterruptedException {
        display().keyPressed(deviceKey(key));
        // The key stays down for 80 ms so the game's frame loop sees it held, then 200 ms let the
        // result show.
        Thread.sleep(80);
        display().keyReleased(deviceKey(key));
        Thread.sleep(200);
    }

    /** Holds a game key down for the given time. */
    public void hold(int key, long millis) throws InterruptedException {
        display().keyPressed(deviceKey(key));
        Thread.sleep(millis);
        display().keyReleased(deviceKey(key));
        Thread.sleep(150);
    }

    /** Hides and shows the game, as a phone does for a call. */
    public void hideAndShow() throws Exception {
        Object canvas = get("com.MainMIDlet.midlet.game");
        method(canvas.getClass(), "hideNotify").invoke(canvas);
        Thread.sleep(200);
        method(canvas.getClass(), "showNotify").invoke(canvas);
        Thread.sleep(200);
    }

    public Class type(String name) throws ClassNotFoundException {
        // A name without a dot is taken from the package unnamed; a dotted name is used as given.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    /**
     * Reads a static field and then fields of its value: "WorldScreen.mapId",
     * "MainCanvas.gameState.party", "com.MainMIDlet.midlet.game".
     */
    public Object get(String path) throws Exception {
        String[] parts = path.split("\\.");
        int i = parts.length - 1;
        Class type = null;
        // The shortest prefix that loads as a class names it: for "com.MainMIDlet.midlet.game",
        // "com" fails and "com.MainMIDlet" loads.
        for (int n = 1; n <= parts.length && type == null; n++) {
            String name = String.join(".", java.util.Arrays.copyOfRange(parts, 0, n));
            try {
                type = type(name);
                i = n;
            } catch (ClassNotFoundException e) {
                // a longer prefix names the class
            }
        }
        // The part right after the class name is a static field.
        Object value = field(type, parts[i]).get(null);
        for (i++; i < parts.length; i++) {
            // Each further part is looked up on the runtime class of the value; a null value
            // throws NullPointerException, which waitFor and until read as "not there yet".
            value = field(value.getClass(), parts[i]).get(value);
        }
        return value;
    }

    public int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    /** Writes a static field (the last part of the path) or a field of the value before it. */
    public void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        String owner = path.substring(0, dot);
        Object target = null;
        Class type;
        try {
            // A class owner means a static field with a null target; otherwise the owner is a path
            // whose value holds the field.
            type = type(owner);
        } catch (ClassNotFoundException e) {
            target = get(owner);
            type = target.getClass();
        }
        field(type, path.substring(dot + 1)).set(target, value);
    }

    /** Reads a field of an object of the game, or a path of fields: "player.posX". */
    public static Object read(Object target, String path) throws Exception {
        for (String name : path.split("\\.")) {
            target = field(target.getClass(), name).get(target);
        }
        return target;
    }

    /**
     * Starts a new game from the title (the sound prompt answered with soundKey) and closes film
     * 1's tip and talk with 19 until the hero walks on map 23 and film 1 has bound the next film.
     */
    public static Harness newGame(int soundKey) throws Exception {
        Harness h = start();
        // GameScreen.state 8 is the sound prompt and 1 the title menu.
        h.waitFor("GameScreen.state", 8, 10000);
        h.press(soundKey);
        h.waitFor("GameScreen.state", 1, 15000);
        h.press(FIRE);
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("film 1 did not hand back to walking");
            }
            Object world = h.get("MainCanvas.gameState");
            world = world == null ? null : read(world, "scene");
            if (world != null) {
                // An open talk or chat box is confirmed and checked again at once, without
                // sleeping.
                boolean open = (Boolean) read(world, "showTalk") || (Boolean) read(world, "showChatbox");
                if (open) {
                    h.press(FIRE);
                    continue;
                }
                // Walking, with no action playing and film 2 bound, means film 1 has finished.
                if ((Integer) read(world, "state") == 1 && read(world, "action") == null
                        && h.getInt("NpcMover.currentFilm.filmId") == 2) {
                    return h;
                }
            }
            Thread.sleep(100);
        }
    }

    /** Writes an int field of an object of the game. */
    public static void setField(Object target, String name, int value) throws Exception {
        field(target.getClass(), name).setInt(target, value);
    }

    /**
     * Walks the hero to (x, y) on map 23, x first, along its free rows: y = 170 (between the NPC
     * row and the chest at (152,216)) and, below the wall of row 15 (x 192-336), up and down
     * through x = 112, left of the chest.
     */
    public void walkTo(int x, int y) throws Exception {
        if (Math.abs(hero("posX") - x) > 6 || Math.abs(hero("posY") - y) > 6) {
            // Below y 256 the hero first goes to x 112, the way through below the wall.
            if (hero("posY") > 256) {
                step(112, hero("posY"));
            }
            step(hero("posX"), 170);
            if (y > 256) {
                step(112, 170);
                step(112, y);
            }
        }
        step(x, y);
    }

    private void step(int x, int y) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (Math.abs(hero("posX") - x) > 6 || Math.abs(hero("posY") - y) > 6) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("could not walk to " + x + "," + y + " from " + hero("posX") + "," + hero("posY"));
            }
            int dx = x - hero("posX");
            int dy = y - hero("posY");
            // Moves along x until within 6 pixels, then y; held 8 ms per pixel, at most 600: 50
            // pixels away means 400 ms.
            int d = Math.abs(dx) > 6 ? dx : dy;
            int key = Math.abs(dx) > 6 ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP);
            hold(key, Math.min(600, 8 * Math.abs(d)));
        }
    }

    private int hero(String field) throws Exception {
        return (Integer) read(get("MainCanvas.gameState.scene"), "player." + field);
    }

    /** Calls a method of the game by name (the first with that name and argument count). */
    public Object call(Object targetOrClass, String name, Object... args) throws Exception {
        Class type = targetOrClass instanceof Class ? (Class) targetOrClass
                : targetOrClass instanceof String ? type((String) targetOrClass) : targetOrClass.getClass();
        Object target = targetOrClass instanceof Class || targetOrClass instanceof String ? null : targetOrClass;
        for (Class c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only name and argument count are matched, so among overloads with the same count
                // the first declared wins, and subclass methods come before superclass ones.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /** Waits until the path reads the expected value; fails with what it read last. */
    public void waitFor(String path, Object expected, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Object value = null;
        while (System.currentTimeMillis() < end) {
            try {
                value = get(path);
            } catch (NullPointerException e) {
                value = null;
            }
            if (expected.equals(value)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + " stayed " + value + ", expected " + expected);
    }

    private static Field field(Class type, String name) throws NoSuchFieldException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                // Declared fields include private ones; the superclasses are searched in turn for
                // inherited fields.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static Method method(Class type, String name) throws NoSuchMethodException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only methods without parameters match.
                if (m.getName().equals(name) && m.getParameterTypes().length == 0) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
