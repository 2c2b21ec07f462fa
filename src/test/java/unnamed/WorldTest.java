/*
 * Plays the world from a new game with key presses through Harness. It checks walking into walls,
 * the camera, talks, a chest, exits between maps 23 and 8, an enemy starting a battle, a film
 * script, snow, mounting, map names and the scene menu. Two rules are also checked by direct
 * calls: tile lookup with collision, and exit conditions. Each test starts its own game with
 * newGame(), which stores the harness in h for all the helpers. world() is read again after each
 * map change because walking through an exit replaces the scene object. walkThroughExit() and
 * closeBoxes() press keys until the scene reaches the wanted state, failing on a timeout or an
 * attempt limit.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Harness.read;

import org.junit.Test;

/**
 * World jobs W1-W10 played with the keys on the shipped maps 23 (where a new game starts) and 8
 * (昆仑脚底, snow), and the rules they rest on (tile collision, exit conditions).
 */
public class WorldTest {

    /**
     * Set by newGame; every helper goes through it, so each test must call newGame first.
     */
    private Harness h;

    /** A new game: film 1 runs (its tip and talk closed with 5) and the hero walks on map 23. */
    private Object newGame(int soundKey) throws Exception {
        // The sound key answers the start prompt; the returned scene is the one current once the
        // new game is walking.
        h = Harness.newGame(soundKey);
        return world();
    }

    private Object newGame() throws Exception {
        // Sound off unless a test needs music.
        return newGame(Harness.RIGHT_SOFT);
    }

    private Object world() throws Exception {
        // Read afresh each time because the object changes when another map is entered.
        return h.get("MainCanvas.gameState.scene");
    }

    private Object state() throws Exception {
        try {
            // Returns null while the path can't be read, such as during a map change;
            // walkThroughExit treats null as not yet walking.
            return read(world(), "state");
        } catch (NullPointerException e) {
            return null;
        }
    }

    private int hero(String field) throws Exception {
        // Unboxes the field, so it serves int fields of the hero such as posX, posY and
        // currentAction.
        return (Integer) read(world(), "player." + field);
    }

    /** Holds a direction until the map changes to mapId and the new map is walking. */
    private Object walkThroughExit(int key, int mapId) throws Exception {
        Object before = world();
        long end = System.currentTimeMillis() + 20000;
        // Loops until the map id is mapId, the scene object is new, and that scene's state is 1.
        // Keys are held only while still on the old scene and map; once either changes, it just
        // waits so the hero is not pushed further.
        while (h.getInt("WorldScreen.mapId") != mapId || world() == before || !Integer.valueOf(1).equals(state())) {
            assertTrue("map " + mapId + " was not reached", System.currentTimeMillis() < end);
            if (world() == before && h.getInt("WorldScreen.mapId") != mapId) {
                h.hold(key, 200);
            } else {
                Thread.sleep(100);
            }
        }
        // Gives the new scene 300 ms more before the caller reads it.
        Thread.sleep(300);
        return world();
    }

    private String message() throws Exception {
        // First text of the task data behind the current talk box, used to read one-line messages.
        return ((String[]) read(world(), "talk.taskData.texts"))[0];
    }

    /** Presses 5 until the talk or message box is closed. */
    private void closeBoxes() throws Exception {
        // At most 12 FIRE presses, stopping as soon as neither box shows; a box still open after
        // that fails the assertion below.
        for (int i = 0; i < 12 && ((Boolean) read(world(), "showTalk") || (Boolean) read(world(), "showChatbox")); i++) {
            h.press(Harness.FIRE);
        }
        assertFalse((Boolean) read(world(), "showTalk") || (Boolean) read(world(), "showChatbox"));
    }

    @Test
    public void w1WalkStopsAtWallsAndTheCameraFollows() throws Exception {
        newGame();
        int camY = h.getInt("WorldScreen.camY");
        // An array so the watcher thread can write a value the test reads after join: -1 means it
        // was never read and -2 means the read failed.
        final int[] walkAction = {-1};
        // Samples the action 300 ms into the 900 ms hold, while the hero is still walking.
        Thread watch = new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                    walkAction[0] = hero("currentAction");
                } catch (Exception e) {
                    walkAction[0] = -2;
                }
            }
        };
        watch.start();
        h.hold(Harness.DOWN, 900);
        watch.join();
        // Action 1 while walking down, 0 once the key is released.
        assertEquals("down-walk action while held", 1, walkAction[0]);
        assertEquals("standing again", 0, hero("currentAction"));
        // the wall on row 15 (y 240) stops the feet box (bottom = posY + 32)
        assertEquals(208, hero("posY"));
        assertTrue(h.getInt("WorldScreen.camY") > camY);
        h.hold(Harness.LEFT, 2800);
        // the wall of column 0 stops the feet box (left = posX + 4) at x 16
        assertEquals(12, hero("posX"));
        // camX 0 means the camera is at the left edge of the map.
        assertEquals(0, h.getInt("WorldScreen.camX"));
        // After walking left the resting action is 4, not the 0 seen after walking down.
        assertEquals(4, hero("currentAction"));
    }

    @Test
    public void w2TalkToAnNpc() throws Exception {
        Object w = newGame();
        // At (328,150) FIRE opens a chat box that has a submenu script.
        h.walkTo(328, 150);
        h.press(Harness.FIRE);
        assertTrue((Boolean) read(w, "showChatbox"));
        assertNotNull(read(w, "showSubMenu.script"));
        closeBoxes();
        assertEquals(1, read(w, "state"));
    }

    @Test
    public void w3OpenAChestTwice() throws Exception {
        Object w = newGame();
        // Gold is the item manager's score, compared before and after.
        int gold = (Integer) h.get("MainCanvas.gameState.itemManager.score");
        h.hold(Harness.LEFT, 1000);
        // the chest at (152,216) blocks the feet box
        assertEquals(164, hero("posX"));
        // FIRE next to the chest sets its first flag to 1. After a short wait the talk box shows
        // and 100 has been added.
        h.press(Harness.FIRE);
        assertEquals(1, ((int[]) h.get("TreasureChest.flags"))[0]);
        Thread.sleep(200);
        assertTrue((Boolean) read(w, "showTalk"));
        assertEquals(gold + 100, h.getInt("MainCanvas.gameState.itemManager.score"));
        closeBoxes();
        // A short step left faces the chest again. A second FIRE only shows a message, and the
        // score stays at gold + 100.
        h.hold(Harness.LEFT, 200);
        h.press(Harness.FIRE);
        assertEquals("此宝箱已打开", message());
        closeBoxes();
        assertEquals(gold + 100, h.getInt("MainCanvas.gameState.itemManager.score"));
    }

    @Test
    public void w4ExitsLeadToTheOtherMapAndBackAndALockedOneRefuses() throws Exception {
        newGame();
        // Below a locked exit, holding UP shows the refusal message instead of changing map, and
        // the hero stays with posY + 22 at 48 or more.
        h.walkTo(232, 60);
        h.hold(Harness.UP, 600);
        assertTrue((Boolean) read(world(), "showTalk"));
        assertEquals("等级不够，不能进入", message());
        assertEquals(23, h.getInt("WorldScreen.mapId"));
        assertTrue("pushed back below the exit", hero("posY") + 22 >= 48);
        closeBoxes();
        // Walking right from (380,196) reaches map 8 near x 80 at y 192. Walking left from there
        // returns to map 23 near x 392 at y 200, each x within 12.
        h.walkTo(380, 196);
        walkThroughExit(Harness.RIGHT, 8);
        assertTrue(Math.abs(hero("posX") - 80) <= 12 && hero("posY") == 192);
        walkThroughExit(Harness.LEFT, 23);
        assertTrue(Math.abs(hero("posX") - 392) <= 12 && hero("posY") == 200);
    }

    @Test
    public void w5TheEnemySeesTheHeroAndRunsAtHim() throws Exception {
        Object w = newGame();
        // First enemy of the scene.
        Object enemy = ((Object[]) read(w, "enemies"))[0];
        // a step at a time towards the enemy at (400,330) until it sees him, then he stands still
        h.walkTo(380, 250);
        long end = System.currentTimeMillis() + 10000;
        // State 0 means the enemy hasn't seen the hero. DOWN is held 60 ms at a time so the hero
        // stops soon after the state changes.
        while ((Integer) read(enemy, "state") == 0) {
            assertTrue("the enemy never saw the hero", System.currentTimeMillis() < end);
            h.hold(Harness.DOWN, 60);
        }
        // Screen 3 is awaited, then a battle object for up to 100 polls of 100 ms.
        h.waitFor("MainCanvas.screen", 3, 10000);
        for (int i = 0; i < 100 && h.get("MainCanvas.gameState.battle") == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("a BattleHost runs the battle", h.get("MainCanvas.gameState.battle"));
    }

    @Test
    public void w6FilmOneRunsToItsEndAndDoesNotFireAgain() throws Exception {
        Object w = newGame();
        // After film 1, mounts are on, the HUD shows, and the hero is at x 232 with y within 6 of
        // 200. A second later the scene is still in state 1, so the film has not started again.
        assertTrue((Boolean) h.get("Game.enableMounts"));
        assertTrue((Boolean) h.get("WorldScreen.showHud"));
        assertEquals(232, hero("posX"));
        assertTrue(Math.abs(hero("posY") - 200) <= 6);
        Thread.sleep(1000);
        assertEquals(1, read(w, "state"));
    }

    /** W6: commands with nothing to do, a member who joins and leaves, a long subtitle; the film ends. */
    @Test
    public void w6FilmCommandsRunToTheirEnd() throws Exception {
        Object w = newGame();
        // Feeds a script through the clip's stream and runs it with setState(3, -1). Commands are
        // split by carriage returns, and the last one's argument is 1 to 20 joined by '|' as a
        // long subtitle.
        h.call(w, "start");
        StringBuilder script = new StringBuilder("set_player_pos_ex\rgo_to_ui\rin_team:20\rout_team:20\rset_interluder:1");
        for (int i = 2; i <= 20; i++) {
            script.append('|').append(i);
        }
        h.set("MainCanvas.gameState.scene.action.actionClip.script.stream",
                new java.io.ByteArrayInputStream(script.toString().getBytes("UTF-8")));
        h.call(w, "setState", 3, -1);
        // FIRE is pressed only once subPhase reaches 2; state 1 afterwards shows the film ended.
        h.waitFor("MainCanvas.gameState.scene.action.actionClip.subPhase", 2, 10000);
        h.press(Harness.FIRE);
        h.waitFor("MainCanvas.gameState.scene.state", 1, 10000);
        // Member 20 joined and left, so the party holds only member 10.
        assertArrayEquals("the member who left is not saved", new int[] {10},
                (int[]) h.get("MainCanvas.gameState.party.memberIds"));
    }

    @Test
    public void w7SnowOnTheMapThatHasIt() throws Exception {
        Object w = newGame();
        assertEquals(1000, h.getInt("WorldScreen.weatherType"));
        // Up to three trips from map 23 to 8, each setting weatherLevel 1 first and walking back
        // first if already on map 8; stops once weatherType is no longer 1000.
        for (int i = 0; i < 3 && h.getInt("WorldScreen.weatherType") == 1000; i++) {
            if (h.getInt("WorldScreen.mapId") == 8) {
                w = walkThroughExit(Harness.LEFT, 23);
            }
            h.set("WorldScreen.weatherLevel", 1);
            h.walkTo(380, 196);
            w = walkThroughExit(Harness.RIGHT, 8);
        }
        // Snow is mode 1004 or 1005 and has a snow effect object.
        int mode = (Integer) read(w, "weather.mode");
        assertTrue("snow mode " + mode, mode == 1004 || mode == 1005);
        assertNotNull(read(w, "weather.snowEffect"));
    }

    @Test
    public void w8MountAndDismount() throws Exception {
        Object w = newGame();
        // With mounts disabled, POUND does nothing. Once enabled, it mounts, hides the hero, and
        // moves the mount in the hero's place.
        h.set("Game.enableMounts", false);
        h.press(Harness.POUND);
        assertFalse("no mount before a film unlocks it", (Boolean) h.get("WorldScreen.mounted"));
        h.set("Game.enableMounts", true);
        int x = hero("posX");
        h.press(Harness.POUND);
        assertTrue((Boolean) h.get("WorldScreen.mounted"));
        Object mount = h.get("WorldScreen.mount");
        assertFalse((Boolean) read(w, "player.visible"));
        h.hold(Harness.LEFT, 1500);
        // 1.5 s to the left moves the mount more than 30 pixels.
        assertTrue((Integer) read(mount, "posX") < x - 30);
        h.press(Harness.POUND);
        assertFalse((Boolean) h.get("WorldScreen.mounted"));
        assertTrue((Boolean) read(w, "player.visible"));
        assertTrue("the chest at (152,216) stops the mount as it stops the hero", hero("posX") >= 164);
    }

    @Test
    public void w9MapNameAndMusicOnEachMap() throws Exception {
        // Sound on so the map music can be checked after the change.
        Object w = newGame(Harness.LEFT_SOFT);
        assertEquals("卧虎城", h.call(read(w, "world"), "getMapName"));
        h.walkTo(380, 196);
        w = walkThroughExit(Harness.RIGHT, 8);
        assertEquals("昆仑脚底", h.call(read(w, "world"), "getMapName"));
        assertNotNull("map music started again", h.get("MainCanvas.music"));
    }

    @Test
    public void w10MenuOpensAndCloses() throws Exception {
        Object w = newGame();
        // LEFT_SOFT opens the scene menu in state 2; RIGHT_SOFT must return to state 1 within 3 s.
        h.press(Harness.LEFT_SOFT);
        assertEquals(2, read(w, "state"));
        assertNotNull(read(w, "sceneItemMenu"));
        h.press(Harness.RIGHT_SOFT);
        h.waitFor("MainCanvas.gameState.scene.state", 1, 3000);
    }

    @Test
    public void tilesOutsideTheMapAndOnLayerThreeBlock() throws Exception {
        Object w = newGame();
        Object tiles = h.call(w, "getWorld");
        // cellAt takes a column, a row and the layer. Columns -1 and 30 lie outside and give -1;
        // column 12 gives 2 at row 15 and 0 at row 14.
        assertEquals(-1, h.call(tiles, "cellAt", -1, 5, 3));
        assertEquals(-1, h.call(tiles, "cellAt", 30, 5, 3));
        assertEquals(2, h.call(tiles, "cellAt", 12, 15, 3));
        assertEquals(0, h.call(tiles, "cellAt", 12, 14, 3));
        Object hero = read(w, "player");
        // No collision where the hero starts. At (200,220) the feet box reaches below 240 and
        // meets tile column 12, row 15, returned as {192, 240, 16, 16}, that is 12×16 and 15×16
        // with the tile size.
        assertNull(h.call(hero, "findCollision", tiles, 3));
        h.call(hero, "setPosition", 200, 220);
        assertArrayEquals(new int[] {192, 240, 16, 16}, (int[]) h.call(hero, "findCollision", tiles, 3));
    }

    @Test
    public void exitConditions() throws Exception {
        Object w = newGame();
        // The second scene item is the locked exit. canEnter shows its refusal message itself, so
        // each false result is followed by closeBoxes.
        Object locked = ((Object[]) read(w, "sceneItems"))[1];
        Object hero = read(w, "player");
        assertEquals(false, h.call(locked, "canEnter", hero));
        assertEquals("等级不够，不能进入", message());
        closeBoxes();
        ((int[][]) read(hero, "stats.stats"))[0][0] = 5;
        // Raising stats[0][0] to 5 makes the exit open.
        assertEquals(true, h.call(locked, "canEnter", hero));
        // one film id: closed while that film is bound; two: open inside the range
        java.lang.reflect.Field film = locked.getClass().getField("filmRange");
        film.set(locked, new int[] {2});
        assertEquals(false, h.call(locked, "canEnter", hero));
        closeBoxes();
        // {1, 3} contains film 1, the one a new game runs, so the exit opens; {3, 4} does not, so
        // it stays closed.
        film.set(locked, new int[] {1, 3});
        assertEquals(true, h.call(locked, "canEnter", hero));
        film.set(locked, new int[] {3, 4});
        assertEquals(false, h.call(locked, "canEnter", hero));
        closeBoxes();
    }
}
