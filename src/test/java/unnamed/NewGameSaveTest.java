package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * New game, continue and saving (jobs T3, T4 and Saving), played with the keys: the title menu,
 * the loading screen, map 23 with film 1, and the save-slot screen of the in-game system page.
 */
public class NewGameSaveTest {

    /**
     * The name loadNames reports for a slot that holds no save; slot 0 is never written here, so
     * it must read this.
     */
    private static final String EMPTY = "\u6ca1\u6709\u5b58\u6863";

    /** Waits until the loading screen has handed over to the field; returns the WorldScreen. */
    static Object enterWorld(Harness h) throws Exception {
        // Polls every 50 ms for up to 20 seconds and fails rather than hanging when the field
        // never arrives.
        long end = System.currentTimeMillis() + 20000;
        // The field counts as entered only when all three hold: a game state exists, it is the
        // current screen, and it has a scene. Any one alone can hold while loading is still
        // running.
        while (h.get("MainCanvas.gameState") == null || h.get("MainCanvas.currentScreen") != h.get("MainCanvas.gameState")
                || h.get("MainCanvas.gameState.scene") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the field did not load");
            }
            Thread.sleep(50);
        }
        return h.get("MainCanvas.gameState.scene");
    }

    /**
     * New game from the title: the loading screen runs its mount animation, then map 23; waits for
     * film 1 to start and presses 19 until it hands back to walking.
     */
    static void newGameAfterFilm1(Harness h) throws Exception {
        h.press(Harness.FIRE);
        Object loading = h.get("MainCanvas.currentScreen");
        assertSame(h.get("MainCanvas.loadingScreen"), loading);
        Object mount = Harness.read(loading, "mountMap");
        // The phase is read before waiting, so the loop proves the animation advanced rather than
        // merely that the loading screen exists.
        int phase = (Integer) Harness.read(mount, "phase");
        long end = System.currentTimeMillis() + 5000;
        while ((Integer) Harness.read(mount, "phase") <= phase) {
            assertTrue("mount animation runs", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        enterWorld(h);
        assertEquals(23, h.getInt("WorldScreen.mapId"));
        // State 3 must be reached before filmId is read; otherwise the film may not have started
        // yet.
        h.waitFor("MainCanvas.gameState.scene.state", 3, 5000);
        assertEquals(1, h.getInt("NpcMover.currentFilm.filmId"));
        // At most 30 presses, stopping as soon as walking (1) returns; the assert below catches a
        // film that needs more.
        for (int i = 0; i < 30 && h.getInt("MainCanvas.gameState.scene.state") != 1; i++) {
            h.press(Harness.FIRE);
        }
        assertEquals("walking after film 1", 1, h.getInt("MainCanvas.gameState.scene.state"));
    }

    /** From walking: 17 opens the ring menu, its last entry the system page, its row 2 the save slots. */
    static void openSaveSlots(Harness h) throws Exception {
        h.press(Harness.LEFT_SOFT);
        // Each step waits for keysEnabled too, because a press sent while the menu animates would
        // be lost.
        settle(h, "startIndex", 0);
        h.press(Harness.LEFT);
        // Index 5 is the ring menu's last entry, the system page.
        settle(h, "mapMenu.selected", 5);
        h.press(Harness.FIRE);
        settle(h, "startIndex", 15);
        // Two moves down reach row 2, the save slots.
        h.press(Harness.DOWN);
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        settle(h, "startIndex", 16);
    }

    /** Waits for a field of the in-game menu to read value and for its animation to hand the keys back. */
    private static void settle(Harness h, String field, int value) throws Exception {
        h.waitFor("MainCanvas.gameState.scene.sceneItemMenu." + field, Integer.valueOf(value), 5000);
        h.waitFor("MainCanvas.keysEnabled", Boolean.TRUE, 5000);
    }

    private static Object player(Harness h) throws Exception {
        return h.get("MainCanvas.gameState.scene.player");
    }

    private static byte[] record(Harness h, int slot) throws Exception {
        return (byte[]) h.call("RecordStorage", "loadGame", Integer.valueOf(slot));
    }

    @Test
    public void t3NewGameLoadsMap23WithTheHeroAndPlaysFilm1() throws Exception {
        Harness h = TitleTest.title(Harness.RIGHT_SOFT);
        // as a game before it in this run leaves it, with main mission 1 taken
        h.set("NpcMover.mainMissionId", Integer.valueOf(1));
        newGameAfterFilm1(h);
        assertEquals("no main mission in a new game", 0, h.getInt("NpcMover.mainMissionId"));
        Object hero = player(h);
        assertEquals(10, h.call(hero, "getStat"));
        assertSame(hero, h.call(h.get("MainCanvas.gameState.party"), "getLeader"));
        int x = h.getInt("MainCanvas.gameState.scene.player.posX");
        h.hold(Harness.LEFT, 300);
        assertTrue("the hero walks", h.getInt("MainCanvas.gameState.scene.player.posX") < x);
    }

    /** What a save must keep: map, hero, film, mounts, money, goods, party, chests, beaten enemies, missions. */
    private static String snapshot(Harness h) throws Exception {
        Object game = h.get("MainCanvas.gameState");
        Object hero = h.get("MainCanvas.gameState.scene.player");
        Object goods = Harness.read(game, "itemManager");
        Object party = Harness.read(game, "party");
        Object weapons = ((Object[]) Harness.read(goods, "itemKeys"))[0];
        // deepToString lets arrays compare by content, so one string equality covers the whole
        // saved state.
        return Arrays.deepToString(new Object[] {h.get("WorldScreen.mapId"), Harness.read(hero, "posX"),
            Harness.read(hero, "posY"), Harness.read(hero, "direction"), h.get("NpcMover.currentFilm.filmId"),
            h.get("Game.enableMounts"), Harness.read(goods, "score"), h.call(goods, "getItemCount", 0, 3),
            h.call(goods, "getItemCount", 3, 2), h.call("ItemManager", "toIntArrays", weapons),
            Harness.read(h.call(party, "findEntry", 10), "stats"), Harness.read(party, "memberIds"),
            Harness.read(party, "leaderId"), h.get("TreasureChest.flags"), Harness.read(game, "defeatedEnemies"),
            Harness.read(Harness.read(game, "items"), "members"), h.get("NpcMover.mainMissionId"), h.get("Game.bonusIds")});
    }

    @Test
    public void savedGameContinuesFromTheTitleWhereItWasSaved() throws Exception {
        Harness h = TitleTest.title(Harness.RIGHT_SOFT);
        newGameAfterFilm1(h);
        // walk left into chest 0 and open it (money and a chest flag)
        h.hold(Harness.LEFT, 1500);
        h.press(Harness.FIRE);
        // Chest 0's flag turns to 1 once it is opened.
        assertEquals("chest opened", 1, ((int[]) h.get("TreasureChest.flags"))[0]);
        // Further keys are sent only after the chest's message box has closed.
        h.waitFor("MainCanvas.gameState.scene.showTalk", Boolean.FALSE, 10000);
        // starting point: goods of three kinds and a beaten map enemy
        Object goods = h.get("MainCanvas.gameState.itemManager");
        h.call(goods, "addItemOfType", 3, 0, 2);
        h.call(goods, "addItemOfType", 2, 3, 3);
        h.call(goods, "addItemOfType", 21, 1, 1);
        ((int[]) h.get("MainCanvas.gameState.defeatedEnemies"))[0] = 1;
        String before = snapshot(h);

        openSaveSlots(h);
        // One step down moves from slot 0 to slot 1.
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertNotNull("slot 1 written", record(h, 1));
        String[] names = (String[]) h.call("RecordStorage", "loadNames");
        // Three slots: slot 0 stays empty, and slot 1 is named with the current time text.
        assertEquals(3, names.length);
        assertEquals(EMPTY, names[0]);
        assertEquals(h.call("GameUtil", "currentTimeText"), names[1]);

        // back to the title: close the notice and the slots, then the system page's last row and its confirm
        h.press(Harness.FIRE);
        h.press(Harness.RIGHT_SOFT);
        // Four steps down reach the system page's last row.
        for (int i = 0; i < 4; i++) {
            h.press(Harness.DOWN);
        }
        h.press(Harness.FIRE);
        h.press(Harness.LEFT_SOFT);
        long end = System.currentTimeMillis() + 10000;
        // The title is recognised by its class name, polled for up to 10 seconds.
        while (!h.get("MainCanvas.currentScreen").getClass().getName().equals("unnamed.GameScreen")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no title");
            }
            Thread.sleep(50);
        }
        assertEquals(1, h.getInt("GameScreen.state"));
        // as after a relaunch, the statics the save restores start from their first values
        h.set("TreasureChest.flags", new int[44]);
        h.set("Game.enableMounts", Boolean.FALSE);
        h.set("Game.bonusIds", new int[5]);
        h.set("NpcMover.mainMissionId", Integer.valueOf(0));

        // continue: the empty slot 0 does nothing, slot 1 loads the saved game
        TitleTest.choose(h, 1);
        // Fire on the empty slot 0 must leave the slot screen (state 6) open.
        h.press(Harness.FIRE);
        assertEquals(6, h.getInt("GameScreen.state"));
        // Down to slot 1, the one written above.
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        enterWorld(h);
        assertEquals(before, snapshot(h));
    }
}
