package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Story jobs S1-S3 played with the keys on map 23, where a new game starts: the NPCs of the map
 * (role 1 main mission 1, 24 side mission 2, 9 shop choice, 8 boss challenge, 30 plain talk with
 * a choice, all at y=136), film 2 (talks 8 and 9, fight_boss:1) and film 3 (the letter that ends
 * mission 1); and the rules they rest on: the states a type-2 talk moves a mission through, a
 * finished mission paying once, the boss script's commands in the fight.
 */
public class StoryTest {

    /**
     * A new Harness is made for each test in newGame.
     */
    private Harness h;

    /** A new game, film 1 closed with 5; the hero walks on map 23 just below the NPC row. */
    private void newGame() throws Exception {
        h = Harness.newGame(Harness.RIGHT_SOFT);
        // x=232 is role 1; y=150 keeps the hero just below the NPC row at y=136.
        h.walkTo(232, 150);
    }

    private Object world() throws Exception {
        return h.get("MainCanvas.gameState.scene");
    }

    private Object state() throws Exception {
        Object w = world();
        // Null when no scene is shown, for example during a fight.
        return w == null ? null : Harness.read(w, "state");
    }

    /** A message box or a dialog is open. */
    private boolean open() throws Exception {
        Object w = world();
        return w != null && ((Boolean) Harness.read(w, "showTalk") || (Boolean) Harness.read(w, "showChatbox"));
    }

    private Object dialog() throws Exception {
        return Harness.read(world(), "showSubMenu");
    }

    private int dialogInt(String field) throws Exception {
        return (Integer) Harness.read(dialog(), field);
    }

    private int mission(int id) throws Exception {
        return ((int[]) h.get("MainCanvas.gameState.items.members"))[id];
    }

    private int gold() throws Exception {
        return h.getInt("MainCanvas.gameState.itemManager.score");
    }

    private int heroExp() throws Exception {
        // Row 0, column 1 of the hero's stats is read as experience.
        return ((int[][]) Harness.read(Harness.read(Harness.read(world(), "player"), "stats"), "stats"))[0][1];
    }

    /** Count of a catalogue entry (ItemManager.consumables / stackables) by id. */
    private int count(String list, int id) throws Exception {
        for (Object item : (Object[]) h.get("ItemManager." + list)) {
            if ((Integer) Harness.read(item, "id") == id) {
                return (Integer) Harness.read(item, "count");
            }
        }
        // -1 for an id not in the list, so a count check fails instead of matching 0.
        return -1;
    }

    /** What one hit of fighter a takes off fighter b, given back to b at once. */
    private int hit(Object a, Object b) throws Exception {
        Object role = Harness.read(b, "role");
        int hp = (Integer) h.call(role, "getHp");
        h.call(a, "hit", b);
        int lost = hp - (Integer) h.call(role, "getHp");
        // The lost HP is given back, so measuring a hit neither shortens the fight nor changes
        // later hits.
        h.call(role, "adjustHp", lost);
        return lost;
    }

    /** 5 until no box or dialog is open any more. */
    private void closeAll() throws Exception {
        // At most 20 presses; the assert below fails if a box is still open.
        for (int i = 0; i < 20 && open(); i++) {
            h.press(Harness.FIRE);
        }
        assertFalse(open());
    }

    /** Walks under the NPC at x and asks for its mission list (mode 4), then picks the first entry. */
    private void takeMissionTalk(int x) throws Exception {
        h.walkTo(x, 150);
        // The pause lets the walk settle before Fire, so the talk is opened with the NPC in front.
        Thread.sleep(300);
        h.press(Harness.FIRE);
        h.waitFor("MainCanvas.gameState.scene.talk.mode", 4, 2000);
        h.press(Harness.FIRE);
        assertNotNull("the chosen mission opens its talk", dialog());
    }

    @Test
    public void s1DialogsOfEveryType() throws Exception {
        newGame();
        // role 30: a plain talk whose choice jumps; option 1 skips to line 3
        h.walkTo(328, 150);
        h.press(Harness.FIRE);
        assertEquals(1, dialogInt("mode"));
        assertEquals("小孩", Harness.read(dialog(), "speakerName"));
        h.press(Harness.FIRE);
        assertEquals(3, dialogInt("mode"));
        h.press(Harness.DOWN);
        // Down moves the choice to option 1.
        assertEquals(1, dialogInt("timer"));
        h.press(Harness.FIRE);
        assertEquals(3, dialogInt("cursor"));
        h.press(Harness.FIRE);
        assertFalse(open());
        assertEquals(1, state());

        // role 9: the first option opens menu page 7 (buy), 18 closes it
        h.walkTo(280, 150);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        assertEquals(2, state());
        assertEquals("the medicine shop", 7, Harness.read(world(), "sceneItemMenu.startIndex"));
        assertEquals("止血散", Harness.read(((Object[]) Harness.read(world(), "sceneItemMenu.menuList.items"))[0], "name"));
        assertFalse(open());
        // At most 5 presses, stopping as soon as the menu state 2 is left.
        for (int i = 0; i < 5 && Integer.valueOf(2).equals(state()); i++) {
            h.press(Harness.RIGHT_SOFT);
        }
        assertEquals(1, state());

        // role 8: the boss challenge (one option); 18 on the choice backs out of it
        h.walkTo(136, 150);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        assertEquals(3, dialogInt("mode"));
        h.press(Harness.RIGHT_SOFT);
        assertFalse(open());
        assertEquals(1, state());
        // No script and screen 2 show that backing out started no fight.
        assertNull(h.get("BattleHost.scriptData"));
        assertEquals(2, h.getInt("MainCanvas.screen"));
    }

    @Test
    public void s2SideMissionOfferedRefusedTakenAndPaidOnce() throws Exception {
        newGame();
        // Baselines taken before any payout, so rewards are checked as differences.
        int gold = gold();
        int medicine = count("consumables", 0);
        int exp = heroExp();
        // refused: state 1 while its branch plays, back to 0 (offered again) at the end
        takeMissionTalk(184);
        h.press(Harness.FIRE);
        // Down picks the second choice, refusing.
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(1, dialogInt("branch"));
        assertEquals(1, mission(2));
        h.press(Harness.FIRE);
        assertFalse(open());
        assertEquals(0, mission(2));

        // accepted: state 2 while its branch plays, then in the side list of the log (3)
        takeMissionTalk(184);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        assertEquals(2, dialogInt("branch"));
        h.press(Harness.FIRE);
        assertEquals(3, mission(2));
        // A side mission leaves the main mission id at 0.
        assertEquals(0, h.getInt("NpcMover.mainMissionId"));
        Object[] log = (Object[]) h.call(h.get("MainCanvas.gameState.items"), "getMissions", 1);
        assertEquals("the mission log lists it", "带话", Harness.read(log[0], "name"));
        // still in progress: talking to the giver changes nothing
        takeMissionTalk(184);
        assertEquals(3, dialogInt("branch"));
        closeAll();
        assertEquals(3, mission(2));

        // talking to role 9 (the goal) makes it ready, with a notice
        h.walkTo(280, 150);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        // Down picks role 9's second option; the first opens the shop.
        h.press(Harness.DOWN);
        h.press(Harness.FIRE);
        assertEquals(4, mission(2));
        assertTrue("the notice shows", (Boolean) Harness.read(world(), "showTalk"));
        assertEquals(1, state());
        closeAll();

        // handed in: done, paid exp, money and goods once
        takeMissionTalk(184);
        assertEquals(4, dialogInt("branch"));
        closeAll();
        assertEquals(5, mission(2));
        // Handing in pays 50 gold, 3 of consumable 0 and 30 exp.
        assertEquals(gold + 50, gold());
        assertEquals(medicine + 3, count("consumables", 0));
        assertEquals(exp + 30, heroExp());
        // no more offer: the NPC's talk plays the done branch and pays nothing more
        h.press(Harness.FIRE);
        assertEquals(5, dialogInt("branch"));
        closeAll();
        assertEquals(gold + 50, gold());
        assertEquals(medicine + 3, count("consumables", 0));
    }

    @Test
    public void s3BossFromFilmAndFromDialog() throws Exception {
        newGame();
        int gold = gold();
        // main mission 1 accepted at role 1; film 2 fires at once
        takeMissionTalk(232);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        assertEquals(3, mission(1));
        assertEquals(1, h.getInt("NpcMover.mainMissionId"));
        h.waitFor("MainCanvas.gameState.scene.showTalk", true, 3000);
        h.press(Harness.FIRE); // tip
        assertEquals(4, h.getInt("TransitionTable.type"));
        h.press(Harness.FIRE);
        h.press(Harness.FIRE); // talk 8 ends and chains into talk 9 (type 3)
        assertNotNull(dialog());
        assertEquals(3, h.getInt("TransitionTable.type"));
        h.press(Harness.FIRE);
        h.press(Harness.FIRE); // fight_boss:1
        h.waitFor("MainCanvas.screen", 3, 5000);
        assertEquals("/res/boss1.txt", h.get("BattleHost.scriptData"));
        assertEquals(3, h.getInt("NpcMover.currentFilm.filmId"));

        // the script builds the wolf with 90 HP; below 70 it talks, hits harder and moves to stage 2
        Object roster = null;
        long end = System.currentTimeMillis() + 20000;
        // Polls up to 20 seconds until the battle helper exists and has built its fighters.
        while (roster == null || Harness.read(roster, "fighters") == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
            Object host = h.get("MainCanvas.gameState.battle");
            roster = host == null ? null : Harness.read(host, "battleHelper");
        }
        Object boss = null, hero = null;
        for (Object c : (Object[]) Harness.read(roster, "fighters")) {
            // Side 2 is the boss; the other fighter is taken as the hero.
            if ((Integer) Harness.read(c, "side") == 2) {
                boss = c;
            } else {
                hero = c;
            }
        }
        int[][] stats = (int[][]) Harness.read(Harness.read(boss, "role"), "stats");
        // stats[1][3] holds the 90 HP the script gives the wolf.
        assertEquals(90, stats[1][3]);
        assertEquals(1, Harness.read(roster, "stage"));
        // the boss's plain hit on the hero (no critical hit, no dodge) in stage 1 and in stage 2
        Harness.setField(Harness.read(boss, "role"), "critBonus", -100);
        Harness.setField(Harness.read(hero, "role"), "dodgeBonus", -100);
        // hit[1] is the stage-1 hit and hit[2] the stage-2 hit; 0 means not yet measured.
        int[] hit = {0, hit(boss, hero), 0};
        end = System.currentTimeMillis() + 40000;
        while (h.getInt("MainCanvas.screen") == 3) {
            assertTrue("the boss fight did not end", System.currentTimeMillis() < end);
            // Measured once, on the first loop seen in stage 2.
            if ((Integer) Harness.read(roster, "stage") == 2 && hit[2] == 0) {
                hit[2] = hit(boss, hero);
            }
            // Fire drives the fight until the screen leaves 3, for up to 40 seconds.
            h.press(Harness.FIRE);
        }
        assertTrue("below 70 HP the script moved to stage 2", hit[2] > 0);
        assertTrue("once hurt it hits harder: " + hit[1] + " then " + hit[2], hit[2] > hit[1]);
        assertNull(h.get("BattleHost.scriptData"));

        // back on the map film 3 gives the letter: mission 1 is done and paid
        h.waitFor("MainCanvas.gameState.scene.showTalk", true, 10000);
        // Read before the boxes close, because film 3 pays as they close.
        int medicine = count("consumables", 3);
        closeAll();
        assertEquals(1, count("stackables", 0));
        assertEquals(5, mission(1));
        assertEquals(4, h.getInt("NpcMover.currentFilm.filmId"));
        int paid = gold();
        // At least 100 more, since the fight may pay gold too.
        assertTrue(paid >= gold + 100);
        assertEquals(medicine + 2, count("consumables", 3));

        // role 8's challenge: the first option starts the same boss script from the dialog
        h.walkTo(136, 150);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        h.press(Harness.FIRE);
        h.waitFor("MainCanvas.screen", 3, 5000);
        assertEquals("/res/boss1.txt", h.get("BattleHost.scriptData"));
        // Gold is unchanged: starting the challenge pays nothing.
        assertEquals(paid, gold());
    }
}
