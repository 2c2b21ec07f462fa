/*
 * Drives the game from a fresh start with key presses through a Harness and checks the title flow
 * by reading its fields by dotted path: the sound prompt, the seven-entry menu, the more-games
 * confirm, the help and about pages, the options toggles, the two-step exit, and pause on hide. A
 * listener installed once before any test records every message text the emulator reports into the
 * shared requests list. title() clears that list at each start, and assertExitsRequesting() polls
 * it for the portal request. Each test builds its own Harness, most through title(), and then uses
 * choose() to step the menu down from entry 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Start, title menu, help, options, about, exit and pause (jobs T1, T2, T5 to T10), played with
 * the keys from a fresh start of the MIDlet.
 */
public class TitleTest {

    /** Pages the game asked the phone to open (MicroEmulator headless reports them as messages). */
    private static final List<String> requests = new ArrayList<String>();

    /**
     * Runs once for the class, so the one listener serves every test, and requests is cleared per
     * test instead of a new listener being added.
     */
    @BeforeClass
    public static void listen() {
        Message.addListener(new MessageListener() {
            // Records only the text, whatever the level or title; the lock on requests is shared
            // with the clear and the polling loop because messages may come from a thread other
            // than the test's.
            public void showMessage(int level, String title, String text, Throwable throwable) {
                synchronized (requests) {
                    requests.add(text);
                }
            }
        });
    }

    /** Starts the game and answers the sound prompt with the given key; waits for the title menu. */
    static Harness title(int soundKey) throws Exception {
        // Clearing first keeps a portal request left by an earlier test from satisfying
        // assertExitsRequesting in this one.
        synchronized (requests) {
            requests.clear();
        }
        Harness h = Harness.start();
        // Waits up to 10 s for state 8, the state in which the sound prompt is answered, before
        // pressing.
        h.waitFor("GameScreen.state", 8, 10000);
        // LEFT_SOFT answers with sound on and RIGHT_SOFT with sound off, as t1 and t2 show through
        // Game.musicEnabled.
        h.press(soundKey);
        // State 1 is the title menu; the later tests return to it with RIGHT_SOFT.
        h.waitFor("GameScreen.state", 1, 10000);
        return h;
    }

    /** Moves the title menu from entry 0 to the entry and selects it. */
    static void choose(Harness h, int entry) throws Exception {
        // The menu is on entry 0 right after title(), so entry presses of DOWN reach it; for
        // example, entry 6 is six DOWNs and then FIRE.
        for (int i = 0; i < entry; i++) {
            h.press(Harness.DOWN);
        }
        h.press(Harness.FIRE);
    }

    private static Object screen(Harness h) throws Exception {
        // The object is whatever the canvas currently shows, so which fields can be read from it
        // depends on the game state.
        return h.get("MainCanvas.currentScreen");
    }

    private static void assertExitsRequesting(Harness h, String url) throws Exception {
        // runState 2 is the first sign of exiting; it is passed as a Byte so it matches the byte
        // field's boxed value.
        h.waitFor("MainCanvas.runState", Byte.valueOf((byte) 2), 3000);
        // The request may be reported after runState changes, so the list is polled every 50 ms
        // for up to 3 s more.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            synchronized (requests) {
                for (int i = 0; i < requests.size(); i++) {
                    // endsWith matches even when the reported text has something before the URL.
                    if (requests.get(i).endsWith(url)) {
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request for " + url + " in " + requests);
    }

    @Test
    public void t1StartReadsConfigShowsPromptAndSoundOnLeadsToTitleWithMusic() throws Exception {
        // Starts directly rather than through title() so the prompt can be checked before it is
        // answered.
        Harness h = Harness.start();
        h.waitFor("GameScreen.state", 8, 10000);
        // Config read at start: multiplier 1, and an about text that begins with the same string
        // t8 finds on the about page.
        assertEquals(1, h.getInt("GameConfig.multiplier"));
        assertTrue(((String) h.get("GameConfig.aboutText")).startsWith("\u5173\u4e8e\u6211\u4eec"));
        // The splash is kept so its flags can still be read after the screen changes.
        Object splash = Harness.read(screen(h), "splash");
        // FIRE does not answer the prompt; the logo is still showing afterwards.
        h.press(Harness.FIRE);
        assertEquals(Boolean.TRUE, Harness.read(splash, "showingLogo"));
        // LEFT_SOFT turns music on and starts the splash animation before the menu appears.
        h.press(Harness.LEFT_SOFT);
        assertEquals(Boolean.TRUE, h.get("Game.musicEnabled"));
        assertEquals(Boolean.TRUE, Harness.read(splash, "animating"));
        h.waitFor("GameScreen.state", 1, 10000);
        assertNotNull("menu music", h.get("MainCanvas.music"));
    }

    @Test
    public void t2TitleMenuWrapsOverSevenEntriesBothWays() throws Exception {
        Harness h = title(Harness.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, h.get("Game.musicEnabled"));
        assertNull("no music with sound off", h.get("MainCanvas.music"));
        Object menu = screen(h);
        // Trace: UP from 0 wraps to 6 and RIGHT from 6 wraps to 0, so there are seven entries and
        // RIGHT steps like DOWN; then DOWN, DOWN, RIGHT, LEFT goes 1, 2, 3, 2.
        h.press(Harness.UP);
        assertEquals(6, Harness.read(menu, "selectedIndex"));
        h.press(Harness.RIGHT);
        assertEquals(0, Harness.read(menu, "selectedIndex"));
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        h.press(Harness.RIGHT);
        h.press(Harness.LEFT);
        assertEquals(2, Harness.read(menu, "selectedIndex"));
    }

    @Test
    public void t5MoreGamesConfirmsThenExitsToThePortal() throws Exception {
        Harness h = title(Harness.RIGHT_SOFT);
        // Entry 2 asks for confirmation in state 12. RIGHT_SOFT cancels back to the menu, still on
        // entry 2, so FIRE reopens the question and LEFT_SOFT confirms.
        choose(h, 2);
        assertEquals(12, h.getInt("GameScreen.state"));
        h.press(Harness.RIGHT_SOFT);
        assertEquals(1, h.getInt("GameScreen.state"));
        h.press(Harness.FIRE);
        h.press(Harness.LEFT_SOFT);
        assertExitsRequesting(h, "http://portal.example/cms/go/page");
    }

    @Test
    public void t6HelpHasSixPagesThatScrollAndTurn() throws Exception {
        Harness h = title(Harness.RIGHT_SOFT);
        choose(h, 3);
        assertEquals(4, h.getInt("GameScreen.state"));
        Object help = Harness.read(screen(h), "helpView");
        assertEquals(6, Harness.read(help, "totalPages"));
        // Pages wrap: RIGHT gives 1, then LEFT twice gives 0 and then 5, the last of six.
        h.press(Harness.RIGHT);
        assertEquals(1, Harness.read(help, "pageIndex"));
        h.press(Harness.LEFT);
        h.press(Harness.LEFT);
        assertEquals(5, Harness.read(help, "pageIndex"));
        // DOWN, DOWN, UP leaves the cursor at 1 with the text scrolled by one line, so
        // scrollOffset equals minus lineHeight.
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        h.press(Harness.UP);
        assertEquals(1, Harness.read(help, "cursor"));
        assertEquals(-(Integer) Harness.read(help, "lineHeight"), Harness.read(help, "scrollOffset"));
        h.press(Harness.RIGHT_SOFT);
        assertEquals(1, h.getInt("GameScreen.state"));
    }

    @Test
    public void t7OptionsToggleMusicAndWeather() throws Exception {
        Harness h = title(Harness.RIGHT_SOFT);
        // Options open in state 5 with sound off from title(). RIGHT on the first row turns music
        // on and starts menu music at once. Weather on the second row starts on, and LEFT turns
        // each option off.
        choose(h, 4);
        assertEquals(5, h.getInt("GameScreen.state"));
        h.press(Harness.RIGHT);
        assertEquals(Boolean.TRUE, h.get("Game.musicEnabled"));
        assertNotNull("menu music on", h.get("MainCanvas.music"));
        h.press(Harness.DOWN);
        assertEquals(Boolean.TRUE, h.get("Game.weatherEnabled"));
        h.press(Harness.LEFT);
        assertEquals(Boolean.FALSE, h.get("Game.weatherEnabled"));
        h.press(Harness.UP);
        h.press(Harness.LEFT);
        assertEquals(Boolean.FALSE, h.get("Game.musicEnabled"));
        h.press(Harness.RIGHT_SOFT);
        assertEquals(1, h.getInt("GameScreen.state"));
    }

    @Test
    public void t8AboutShowsTheTextOfSmsTxt() throws Exception {
        Harness h = title(Harness.RIGHT_SOFT);
        // About opens in state 3 through the same helpView as help; its text forms a single page
        // with an empty first line.
        choose(h, 5);
        assertEquals(3, h.getInt("GameScreen.state"));
        String[][] pages = (String[][]) Harness.read(Harness.read(screen(h), "helpView"), "pages");
        assertEquals(1, pages.length);
        assertEquals("", pages[0][0]);
        assertEquals("\u5173\u4e8e\u6211\u4eec", pages[0][1]);
        h.press(Harness.RIGHT_SOFT);
        assertEquals(1, h.getInt("GameScreen.state"));
    }

    @Test
    public void t9ExitAsksTwiceThenExitsToThePortal() throws Exception {
        Harness h = title(Harness.RIGHT_SOFT);
        // In state 10, LEFT_SOFT goes back to the menu while RIGHT_SOFT goes on to a second
        // question in state 11, whose LEFT_SOFT leaves with the portal request.
        choose(h, 6);
        assertEquals(10, h.getInt("GameScreen.state"));
        h.press(Harness.LEFT_SOFT);
        assertEquals(1, h.getInt("GameScreen.state"));
        h.press(Harness.FIRE);
        h.press(Harness.RIGHT_SOFT);
        assertEquals(11, h.getInt("GameScreen.state"));
        h.press(Harness.LEFT_SOFT);
        assertExitsRequesting(h, "http://portal.example/cms/go/page");
    }

    @Test
    public void t10HidingPausesUntilLeftSoftKeyResumesWithMusic() throws Exception {
        // Sound on, so a music player exists whose pause and resume can be checked.
        Harness h = title(Harness.LEFT_SOFT);
        // Kept before hiding so the same player instance is checked after the resume.
        Object player = Harness.read(h.get("MainCanvas.music"), "player");
        h.hideAndShow();
        assertEquals(Boolean.TRUE, h.get("MainCanvas.paused"));
        assertFalse(playing(h, player));
        // While paused, DOWN and FIRE are ignored: the selection stays 0 and the game stays
        // paused.
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(Boolean.TRUE, h.get("MainCanvas.paused"));
        assertEquals(0, Harness.read(screen(h), "selectedIndex"));
        // Only LEFT_SOFT resumes; it restarts the player, and DOWN then moves the menu to 1.
        h.press(Harness.LEFT_SOFT);
        assertEquals(Boolean.FALSE, h.get("MainCanvas.paused"));
        assertTrue(playing(h, player));
        h.press(Harness.DOWN);
        assertEquals(1, Harness.read(screen(h), "selectedIndex"));
    }

    /** Whether the media player is started (Player.STARTED). */
    private static boolean playing(Harness h, Object player) throws Exception {
        // getState is called through the harness because the player is only held as an Object
        // here.
        return ((Integer) h.call(player, "getState")).intValue() == 400;
    }
}
