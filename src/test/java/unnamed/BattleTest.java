package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Battle jobs B1-B6 played with the keys from map 23 of a new game, and the rules they rest on:
 * damage, critical hits and dodging, turn order, targets, a buff running out, level-ups and the
 * level cap.
 */
public class BattleTest {

    private Harness h;

    /** A new game, walking on map 23 once the opening film is over. */
    private void newGame() throws Exception {
        h = Harness.newGame(Harness.RIGHT_SOFT);
    }

    /** Walks the hero at the map enemy until the battle has loaded and waits for commands. */
    private Object meetEnemy() throws Exception {
        Object world = h.get("MainCanvas.gameState.scene");
        Object hero = Harness.read(world, "player");
        Object enemy = ((Object[]) Harness.read(world, "enemies"))[0];
        long end = System.currentTimeMillis() + 20000;
        while (h.getInt("MainCanvas.screen") != 3) {
            assertTrue("the enemy was never met", System.currentTimeMillis() < end);
            // The target is 24 pixels left of the enemy; once within 8 pixels on x the hero turns
            // to move on y only.
            int dx = (Integer) Harness.read(enemy, "posX") - 24 - (Integer) Harness.read(hero, "posX");
            int dy = (Integer) Harness.read(enemy, "posY") - (Integer) Harness.read(hero, "posY");
            // along the row to the left of the enemy first (the wall of row 15 and the exit to
            // map 8 lie on either side), then down to it
            h.hold(Math.abs(dx) > 8 ? (dx > 0 ? Harness.RIGHT : Harness.LEFT) : (dy > 0 ? Harness.DOWN : Harness.UP), 150);
        }
        return commandPhase();
    }

    /** Waits until the battle asks for a command and answers the battle scene. */
    private Object commandPhase() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            assertTrue("no command phase", System.currentTimeMillis() < end);
            Object host = h.getInt("MainCanvas.screen") == 3 ? h.get("MainCanvas.gameState.battle") : null;
            // A command is only taken once the UI exists, no round is playing out, no box is open
            // and the ring (mode 10) has focus; keys pressed earlier would go elsewhere.
            if (host != null && Harness.read(host, "battleUi") != null && !(Boolean) Harness.read(host, "turnPending")
                    && Harness.read(host, "messageBox") == null && mode() == 10) {
                return host;
            }
            Thread.sleep(100);
        }
    }

    private int mode() throws Exception {
        return h.getInt("MainCanvas.gameState.battle.battleUi.mode");
    }

    /** Turns the command ring to entry n (0 attack, 1 skill, 2 item, 3 flee, 4 shop, 5 defend) and picks it. */
    private void command(int n) throws Exception {
        Object ring = h.get("MainCanvas.gameState.battle.battleUi.figMenu");
        // The ring turns only one way, so reaching entry n takes at most five presses; each press
        // waits for the turn to finish so the next one is not swallowed.
        while ((Integer) Harness.read(ring, "selected") != n) {
            h.press(Harness.RIGHT);
            while ((Boolean) Harness.read(ring, "moving")) {
                Thread.sleep(50);
            }
        }
        h.press(Harness.FIRE);
    }

    /** Presses 19 on the grid cell under the cursor once the grid has been drawn. */
    private void pickCell() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // A nonzero first cell flag marks the grid as drawn; a press before that would not reach
        // the grid.
        while (((int[][]) h.get("MainCanvas.gameState.battle.battleUi.cellFlags"))[0][0] == 0) {
            assertTrue("the grid was not drawn", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        h.press(Harness.FIRE);
    }

    /** Waits for the actions of the round to be played out (or for a result box). */
    private void waitRound(Object host) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // A result box also ends the wait, since the last round of a battle opens one instead of
        // handing back a command phase.
        while ((Boolean) Harness.read(host, "turnPending") && Harness.read(host, "messageBox") == null) {
            assertTrue("the round did not end", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Closes message boxes until the battle has been left for the given screen (2 map, 1 title). */
    private void leaveBattle(int screen) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The screen number can already read the target while the loading screen is still current,
        // so both must have changed.
        while (h.getInt("MainCanvas.screen") != screen || h.get("MainCanvas.currentScreen") == h.get("MainCanvas.loadingScreen")) {
            assertTrue("the battle was not left", System.currentTimeMillis() < end);
            // Only boxes on the battle screen are confirmed; elsewhere the loop just waits.
            Object host = h.getInt("MainCanvas.screen") == 3 ? h.get("MainCanvas.gameState.battle") : null;
            if (host != null && Harness.read(host, "messageBox") != null) {
                h.press(Harness.FIRE);
            } else {
                Thread.sleep(100);
            }
        }
    }

    private static Object[] fighters(Object host) throws Exception {
        return (Object[]) Harness.read(Harness.read(host, "battleHelper"), "fighters");
    }

    private int stat(Object fighter, String getter) throws Exception {
        return (Integer) h.call(Harness.read(fighter, "role"), getter);
    }

    private int medicines(int id) throws Exception {
        Object item = h.call(h.get("MainCanvas.gameState.itemManager"), "findItem", 0, id);
        return item == null ? 0 : (Integer) Harness.read(item, "count");
    }

    /** B1, B3, B4, B5: the map enemy starts a battle, the hand picks it, attacks win, hort.txt pays, back on the map. */
    @Test
    public void meetTheMapEnemyAndWinWithAttacks() throws Exception {
        newGame();
        Object host = meetEnemy();
        Object[] all = fighters(host);
        assertEquals("the party's hero", 10, (int) (Integer) Harness.read(Harness.read(all[0], "role"), "roleId"));
        assertEquals("one hero meets one monster", 2, all.length);
        int level = stat(all[1], "getLevel");
        int gold = h.getInt("MainCanvas.gameState.itemManager.score");
        for (int round = 0; Harness.read(host, "messageBox") == null; round++) {
            assertTrue("the hero did not win", round < 10);
            command(0);
            assertEquals("the hand cursor", 11, mode());
            h.press(Harness.FIRE);
            waitRound(host);
            // After the winning round the result box is open and no further command phase comes.
            if (Harness.read(host, "messageBox") == null) {
                commandPhase();
            }
        }
        // 3 is the code this battle ends with on a win.
        assertEquals(3, (int) (Integer) Harness.read(host, "resultCode"));
        leaveBattle(2);
        // A level 1 monster gives 20 experience; the gold rises by 10 from whatever it was before.
        assertEquals("hort.txt: mg * 20 experience", 20 * level, stat(all[0], "getCurrentExp"));
        assertEquals("hort.txt: mn * 10 gold", gold + 10, h.getInt("MainCanvas.gameState.itemManager.score"));
        assertEquals("hort.txt: 布衣 of the monster's level, refine value 1", 1,
                h.call(h.get("MainCanvas.gameState.itemManager"), "countEquipment", 32, 1, 0, 1, 1, 0));
        // The first defeated-enemy flag is set to 1 so the enemy does not return to the map.
        assertEquals("the beaten enemy stays gone", 1, ((int[]) h.get("MainCanvas.gameState.defeatedEnemies"))[0]);
        assertNull(h.get("BattleHost.pendingFighters"));
    }

    /** B2: skill (refused without MP), item, buying medicine with gold, defend, and 18 undoing. */
    @Test
    public void commandRing() throws Exception {
        newGame();
        Object role = h.call(h.get("MainCanvas.gameState.party"), "findEntry", 10);
        // Skill 1 learned, 50 HP lost so healing shows, 200 gold for the shop and two of item 1 in
        // category 0 in the bag.
        h.call(role, "setSkill", 1, 0);
        h.call(role, "adjustHp", -50);
        h.set("MainCanvas.gameState.itemManager.score", 200);
        h.call(h.get("MainCanvas.gameState.itemManager"), "addItemOfType", 1, 0, 2);
        Object host = meetEnemy();
        Object hero = fighters(host)[0];

        command(1);
        assertEquals("the skill grid", 1, mode());
        h.press(Harness.RIGHT_SOFT);
        assertEquals("18 undoes", 10, mode());

        command(4);
        pickCell();
        h.press(Harness.RIGHT);
        h.press(Harness.FIRE);
        // 200 gold less one medicine at 50 leaves 150.
        assertEquals("bought for 50 gold", 150, h.getInt("MainCanvas.gameState.itemManager.score"));
        assertEquals(1, medicines(0));
        h.press(Harness.FIRE);
        h.press(Harness.RIGHT_SOFT);
        assertEquals(10, mode());

        int hp = stat(hero, "getHp");
        command(2);
        h.press(Harness.RIGHT);
        h.press(Harness.FIRE);
        h.press(Harness.RIGHT_SOFT);
        // Column 1 is the cell picked with the RIGHT press before.
        assertEquals("18 at the hand goes back to the chosen cell", 1, h.getInt("MainCanvas.gameState.battle.battleUi.col"));
        h.press(Harness.LEFT);
        pickCell();
        assertEquals("the hand picks the one to heal", 11, mode());
        h.press(Harness.FIRE);
        // the hero is quicker than the monster, so the healing shows before any hit
        int best = hp;
        // Polled without sleeping and keeping the highest HP seen, because a monster hit later in
        // the same round can lower it again before the round ends.
        while ((Boolean) Harness.read(host, "turnPending")) {
            best = Math.max(best, stat(hero, "getHp"));
        }
        assertEquals("the medicine is used up", 0, medicines(0));
        // 30% of maximum HP in integer steps: with a maximum of 120 the hero gets back 36.
        assertEquals("and heals 30%", hp + stat(hero, "getMaxHp") * 3 / 10, best);

        commandPhase();
        int mp = stat(hero, "getMp");
        // MP drained to 0 so the skill is refused, then given back after the box closes.
        h.call(Harness.read(hero, "role"), "adjustMp", -mp);
        command(1);
        pickCell();
        assertNotNull("refused without MP", Harness.read(host, "messageBox"));
        h.press(Harness.FIRE);
        h.call(Harness.read(hero, "role"), "adjustMp", mp);
        // After the refusal box closes the skill grid is shown again.
        pickCell();
        h.press(Harness.FIRE);
        waitRound(host);
        assertEquals("the skill costs 5 MP", mp - 5, stat(hero, "getMp"));

        commandPhase();
        int defence = stat(hero, "getDefense");
        command(5);
        // The buff is on at once when defend is picked, before the round plays out.
        assertNotNull("defend puts buff 33 on", h.call(hero, "findBuff", 33));
        assertEquals("which doubles the defence", 2 * defence, stat(hero, "getDefense"));
        waitRound(host);
    }

    /** B6: a flight gets back to the map; no flight from a boss; a lost boss fight ends at the title. */
    @Test
    public void fleeThenLoseABossFight() throws Exception {
        newGame();
        Object host = meetEnemy();
        Object heroRole = Harness.read(fighters(host)[0], "role");
        while (h.getInt("MainCanvas.screen") == 3) {
            // a flight fails 60 times in 100: the hero must live through the monster's turns
            h.call(heroRole, "refillVitals");
            command(3);
            h.press(Harness.FIRE);
            // resultCode 3 marks a successful flight; the battle screen is left after it.
            if ((Integer) Harness.read(host, "resultCode") != 3) {
                commandPhase();
            }
        }
        assertEquals("no rewards for a flight", 0, stat(fighters(host)[0], "getCurrentExp"));
        // Scene state 1 means walking again, which the next battle needs to start from.
        h.waitFor("MainCanvas.gameState.scene.state", 1, 15000);

        h.call("BattleHost", "loadScript", "/res/boss1.txt");
        h.call(h.get("MainCanvas.gameState"), "startBattle");
        host = commandPhase();
        command(3);
        assertNotNull("no flight from a boss", Harness.read(host, "messageBox"));
        h.press(Harness.FIRE);
        Object hero = fighters(host)[0];
        // HP set to exactly 1 by adding 1 minus the current HP; defending round after round then
        // ends at resultCode 2.
        h.call(Harness.read(hero, "role"), "adjustHp", 1 - stat(hero, "getHp"));
        while ((Integer) Harness.read(host, "resultCode") != 2) {
            commandPhase();
            command(5);
            waitRound(host);
        }
        leaveBattle(1);
        assertEquals("the title menu", "GameScreen", h.get("MainCanvas.currentScreen").getClass().getSimpleName());
        assertEquals(1, h.getInt("GameScreen.state"));
        assertNull("the boss is forgotten", h.get("BattleHost.scriptData"));
    }

    /** The rules under B3-B5, in a battle against three monsters. */
    @Test
    public void rulesOfTheFight() throws Exception {
        newGame();
        // startBattle takes its monsters from pendingFighters.
        h.set("BattleHost.pendingFighters", new int[][] {{1, 2, 1}, {1, 1, 1}});
        h.call(h.get("MainCanvas.gameState"), "startBattle");
        Object host = commandPhase();
        Object roster = Harness.read(host, "battleHelper");
        Object[] f = fighters(host);
        Object hero = f[0];
        Object heroRole = Harness.read(hero, "role");

        // turns go by agility: the hero (10) before the wolves (6) and the snake (4)
        h.call(roster, "sortTurnOrder");
        int[][] order = (int[][]) Harness.read(roster, "turnOrder");
        assertEquals(1, order[0][0]);
        assertTrue(order[1][1] >= order[2][1] && order[2][1] >= order[3][1]);

        // a hit is the attack less half the defence, plus up to a tenth of the attack
        int attack = stat(hero, "getAttack");
        // -100 rules out both a critical hit and a dodge, so the loss must fall in the plain
        // range; with attack 30 and defence 10 that is 25 to 28.
        Harness.setField(heroRole, "critBonus", -100);
        Harness.setField(Harness.read(f[1], "role"), "dodgeBonus", -100);
        int hp = stat(f[1], "getHp");
        h.call(hero, "hit", f[1]);
        int lost = hp - stat(f[1], "getHp");
        int base = attack - stat(f[1], "getDefense") / 2;
        assertTrue("hit " + lost, lost >= base && lost <= base + attack / 10);
        // a critical hit doubles it
        Harness.setField(heroRole, "critBonus", 100);
        Harness.setField(Harness.read(f[2], "role"), "dodgeBonus", -100);
        hp = stat(f[2], "getHp");
        h.call(hero, "hit", f[2]);
        lost = hp - stat(f[2], "getHp");
        base = attack - stat(f[2], "getDefense") / 2;
        assertTrue("critical " + lost, lost >= 2 * base && lost <= 2 * (base + attack / 10));
        // a dodge takes nothing
        Harness.setField(Harness.read(f[3], "role"), "dodgeBonus", 100);
        hp = stat(f[3], "getHp");
        h.call(hero, "hit", f[3]);
        assertEquals("dodged", hp, stat(f[3], "getHp"));

        // one, two and all targets; a fighter that is down is never picked
        Object[] one = (Object[]) h.call(roster, "pickFighters", 1, 1, 1, 1);
        assertArrayEquals(new Object[] {f[2]}, one);
        Object[] two = (Object[]) h.call(roster, "pickFighters", 1, 1, 2, 2);
        assertEquals(f[3], two[0]);
        assertNotSame(two[0], two[1]);
        assertEquals(3, ((Object[]) h.call(roster, "pickFighters", 1, 1, 0, 3)).length);
        // Status 4 marks the fighter as down; picking all targets then returns only the two
        // others.
        Harness.setField(f[3], "status", 4);
        assertEquals(2, ((Object[]) h.call(roster, "pickFighters", 1, 1, 0, 3)).length);
        assertNotSame(f[3], ((Object[]) h.call(roster, "pickFighters", 1, 1, 2, 1))[0]);

        // a buff counts its rounds down, shows its icon, and undoes itself when it runs out
        int defence = stat(hero, "getDefense");
        Object template = h.call("BattleHost", "getBuff", 34);
        // A buff of 2 rounds and 20 defence: each clearEffects counts down one round, and the
        // second one removes it.
        h.call(hero, "addBuff", h.call(template, "create", 2, 20));
        assertEquals(defence + 20, stat(hero, "getDefense"));
        assertEquals(1, (int) (Integer) Harness.read(h.call(hero, "findBuff", 34), "icon"));
        h.call(hero, "clearEffects");
        assertEquals("one round left", defence + 20, stat(hero, "getDefense"));
        h.call(hero, "clearEffects");
        assertEquals("run out", defence, stat(hero, "getDefense"));
        assertNull(h.call(hero, "findBuff", 34));
    }

    /** Level-ups carry the rest over and stop at the unpaid level cap. */
    @Test
    public void levelUpAndLevelCap() throws Exception {
        // No new game: the role is created directly, away from any scene.
        h = Harness.start();
        Object role = h.call("Role", "createRole", 10);
        // 79 experience is short of a level; 81 more makes 160, level 2 with 80 carried over.
        assertFalse((Boolean) h.call(role, "addExp", 79));
        assertTrue((Boolean) h.call(role, "addExp", 81));
        assertEquals(2, (int) (Integer) h.call(role, "getLevel"));
        assertEquals("the rest carries over", 80, (int) (Integer) h.call(role, "getCurrentExp"));
        assertEquals("4 points a level", 4, (int) (Integer) h.call(role, "getFreePoints"));
        h.call(role, "addExp", 1000000);
        // Without payment the level stops at 28; at the cap addExp returns false and the current
        // experience stays at the level's total.
        assertEquals("unpaid, the level stops at 28", 28, (int) (Integer) h.call(role, "getLevel"));
        assertFalse((Boolean) h.call(role, "addExp", 1000000));
        assertEquals(28, (int) (Integer) h.call(role, "getLevel"));
        assertEquals((Integer) h.call(role, "getExp"), h.call(role, "getCurrentExp"));
    }
}
