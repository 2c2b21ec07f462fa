/*
 * Plays the in-game menu and the shops on one shared emulated game with key presses, then checks
 * the bag, hero and shop fields the game reports back. Every key press is followed by a poll
 * through until, or its wrappers page, menu, state and notice, because the MIDlet handles keys on
 * its own thread and an assert made straight after a press would race it. The Harness is built
 * once in the @BeforeClass method, and the @Before method puts the game back to walking with reset
 * gold and counters, so each test must end in a state that method can recover from. The rule tests
 * at the end call game methods directly through Harness.call instead of pressing keys.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Harness.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In-game menu jobs M1-M12 played with the keys on map 23 (17 opens the menu, NPC talks open the
 * shops), and the rules they rest on: trade answers, equip checks, medicine effects, crafting
 * recipes and their cost, the SMS shop's limits and its unpaid answer. One new game serves every
 * test; each test starts from walking.
 */
public class MenuTest {

    private static Harness h;

    @BeforeClass
    public static void newGame() throws Exception {
        // RIGHT_SOFT answers the title's sound prompt; Harness.newGame returns only once film 1 is
        // over and the hero walks on map 23.
        h = Harness.newGame(RIGHT_SOFT);
    }

    /** Back to walking on map 23, the hero unhurt, the bag's gold at 0, the billing unpaid. */
    @Before
    public void walking() throws Exception {
        // An open talk box would take the keys meant for the menu, so it is closed before the
        // state is checked.
        if ((Boolean) read(world(), "showTalk")) {
            h.call(world(), "talkFinished");
        }
        // State 1 is walking; a shop page or the menu leaves another state, which
        // resumeFromSubState leaves, and state(1) then waits up to 10 seconds for it.
        if (state() != 1) {
            h.call(world(), "resumeFromSubState");
        }
        state(1);
        // Tests such as m4 hurt the hero or drain MP, so vitals are refilled before each test.
        h.call(hero(), "refillVitals");
        // The bag's score is the money every shop and craft reads; the Game and SmsBilling fields
        // below feed the SMS shop and rewards tests, which expect 0 gold, no purchases and no
        // requests.
        h.set("MainCanvas.gameState.itemManager.score", 0);
        h.call("SmsBilling", "setPaid", false);
        h.set("SmsBilling.requests", 0);
        h.set("Game.gold", 0);
        h.set("Game.shop0Purchases", 0);
        // A fresh int[5] each time, so a reward recorded by one test cannot make a later test's
        // first bonus id nonzero.
        h.set("Game.bonusIds", new int[5]);
    }

    // ---- the jobs, driven by keys ----

    @Test
    public void m1RingMenuRotatesPicksAndCloses() throws Exception {
        // LEFT_SOFT (17) opens the menu: state 2 is the menu shown, page 0 its ring.
        h.press(LEFT_SOFT);
        state(2);
        page(0);
        // Two RIGHTs turn the ring from entry 0 to 2, and one LEFT turns it back to 1.
        keys(RIGHT, RIGHT);
        menu("mapMenu.selected", 2);
        h.press(LEFT);
        menu("mapMenu.selected", 1);
        h.press(FIRE);
        page("entry 1 is the equipment page", 4);
        h.press(RIGHT_SOFT);
        page(0);
        h.press(RIGHT_SOFT);
        state("18 on the ring closes the menu", 1);
    }

    @Test
    public void m2FreePointsGoIntoAnAttribute() throws Exception {
        Object hero = hero();
        // Two free points: FIRE opens the page, three RIGHTs reach the attribute, FIRE spends
        // them, so getStat(1, 0) must gain exactly 2.
        h.call(hero, "setFreePoints", 2);
        int con = (Integer) h.call(hero, "getStat", 1, 0);
        int maxHp = (Integer) h.call(hero, "getMaxHp");
        ring(0);
        page(3);
        keys(FIRE, RIGHT, RIGHT, RIGHT, FIRE);
        notice("加点成功!");
        h.press(FIRE);
        assertEquals(con + 2, h.call(hero, "getStat", 1, 0));
        assertEquals(0, h.call(hero, "getFreePoints"));
        // Two points at 11 HP each: a max HP of 100 must read 122.
        assertEquals("constitution gives 11 HP a point", maxHp + 22, h.call(hero, "getMaxHp"));
    }

    @Test
    public void m3EquipAWeaponAndAFabao() throws Exception {
        Object hero = hero();
        Object[] slots = (Object[]) read(hero, "equipment");
        // Slot 2 holds the weapon; taking off any worn one leaves it empty, which is what makes
        // page 20 list the weapons held.
        if (slots[2] != null) {
            h.call(bag(), "equipFromSlot", 2, 2, hero);
        }
        // Puts weapon 10 (kind 2) in the bag so the weapon list has a row to pick.
        h.call(bag(), "addEquipment", 10, 2, 0, -1, 0, 0);
        // the first chest opened, the one at (152,216), gives the fabao 玉佩 (b.txt)
        h.walkTo(200, 200);
        // Standing at (200,200), holding LEFT for 600 ms walks to and faces the chest before FIRE
        // opens it.
        h.hold(LEFT, 600);
        h.press(FIRE);
        until("the chest's rewards", "获得金钱100", () -> talk());
        h.waitFor("MainCanvas.gameState.scene.showTalk", false, 10000);
        int attack = (Integer) h.call(hero, "getAttack");
        ring(1);
        page(4);
        keys(DOWN, DOWN, FIRE);
        page("an empty weapon slot lists the weapons held", 20);
        select(10);
        h.press(FIRE);
        page(4);
        assertEquals(10, read(slots[2], "id"));
        assertEquals("青锋剑 adds 5 attack at level 1", attack + 5, h.call(hero, "getAttack"));
        keys(DOWN, DOWN, DOWN, FIRE);
        page("a fabao slot opens the carousel", 22);
        // Turns the carousel at most 6 times until the selected id is 80; if it never shows, the
        // final id assertion fails.
        for (int i = 0; i < 6 && ((int[]) read(menu(), "menuList.itemIds"))[(Integer) read(menu(), "menuList.selected")] != 80; i++) {
            h.press(RIGHT);
        }
        h.press(FIRE);
        notice("装备成功");
        h.press(FIRE);
        page(4);
        assertEquals(80, read(((Object[]) read(hero, "accessories"))[0], "id"));
    }

    @Test
    public void m4BagUsesRefinesAndDiscards() throws Exception {
        Object hero = hero();
        // HP is driven down hard and read back rather than computed, as the game decides where it
        // stops.
        h.call(hero, "adjustHp", -1000);
        int hp = (Integer) h.call(hero, "getHp");
        int potions = count(0, 0);
        give(0, 0, 2);
        ring(2);
        page(1);
        select(0);
        keys(FIRE, FIRE);
        page("使用 opens the use page", 23);
        keys(FIRE, FIRE);
        notice("使用成功");
        h.press(FIRE);
        // The medicine heals 30% of max HP: with a max of 100 and 20 HP left it must read 50.
        assertEquals(hp + (Integer) h.call(hero, "getMaxHp") * 30 / 100, h.call(hero, "getHp"));
        // Two were given and one used, so the stack ends one above its start.
        assertEquals(potions + 1, count(0, 0));

        // tab 1: equipment with a refine value turns into the badge stone of that value; the map
        // enemy, met below (380,196) and beaten with attacks, leaves 布衣 of refine value 1 (hort.txt)
        keys(RIGHT_SOFT, RIGHT_SOFT);
        // Full vitals let the hero live through the map battle below.
        h.call(hero, "refillVitals");
        h.walkTo(380, 196);
        // The battle replaces the scene object, so the loop below compares identities to tell a
        // new field from the old one.
        Object before = world();
        // One 60 second deadline covers meeting the enemy, the fight and walking back.
        long end = System.currentTimeMillis() + 60000;
        while (h.getInt("MainCanvas.screen") != 3) {
            assertTrue("the map enemy was never met", System.currentTimeMillis() < end);
            h.hold(DOWN, 150);
        }
        // the battle hands back to a new field once it is won
        while (world() == before || state() != 1) {
            assertTrue("the map enemy was not beaten", System.currentTimeMillis() < end);
            // Repeated FIRE both picks the battle's first command and closes its result boxes.
            h.press(FIRE);
        }
        // Steps back up to the free row at y 170 so later walking starts from a known row.
        while (hero("posY") > 200) {
            assertTrue("back up to the free row", System.currentTimeMillis() < end);
            h.hold(UP, 150);
        }
        // counted after the battle: its random drop may be a stone too
        int stones = count(3, 11);
        ring(2);
        h.press(RIGHT);
        menu("panel.selected", 1);
        // Picks 布衣 with refine value 1, the piece the battle dropped.
        select(32, 1);
        h.press(FIRE);
        // The item dialog offers 3 options here; DOWN then FIRE takes the second, refining.
        menu("dialog.optionCount", 3);
        keys(DOWN, FIRE);
        notice("炼化成功！获得：一星石");
        h.press(FIRE);
        assertEquals(stones + 1, count(3, 11));
        // The refined piece is gone: no 布衣 with those refine fields is left.
        assertEquals(0, h.call(bag(), "countEquipment", 32, 1, 0, 1, 1, 0));

        // tab 2: mission goods stay; tab 3: combo goods go
        int letters = count(2, 0);
        // A mission good is added so tab 2 has a row, and the refusal below must leave it held.
        give(2, 0, 1);
        h.press(RIGHT);
        menu("panel.selected", 2);
        select(0);
        keys(FIRE, FIRE);
        notice("不能丢弃！");
        keys(FIRE, RIGHT);
        menu("panel.selected", 3);
        select(11);
        keys(FIRE, FIRE);
        notice("丢弃成功！");
        // The stone gained by refining was the combo good discarded, so the count is back where it
        // was.
        assertEquals(stones, count(3, 11));
        assertEquals(letters + 1, count(2, 0));
    }

    @Test
    public void m5LearnASkill() throws Exception {
        Object hero = hero();
        ring(3);
        page(14);
        // The skill page's first cell gives the skill id; it must be unlearned and its
        // requirements met, or FIRE would prove nothing.
        final int skill = ((int[][]) read(menu(), "menuList.layout"))[0][0];
        assertEquals("skill " + skill + " is not learned yet", 0, h.call(hero, "getSkillLevel", skill));
        assertTrue((Boolean) h.call(hero, "meetsRequirements", skill));
        keys(FIRE, FIRE);
        // Polls a fresh hero() each time, since learning is applied on the MIDlet's thread.
        until("learned", true, () -> (Integer) h.call(hero(), "getSkillLevel", skill) > 0);
    }

    @Test
    public void m6MissionLogHasTwoTabs() throws Exception {
        ring(4);
        page(5);
        // Two RIGHTs go from tab 0 to 1 and back to 0, so the log has two tabs that wrap.
        h.press(RIGHT);
        menu("panel.selected", 1);
        h.press(RIGHT);
        menu("panel.selected", 0);
        h.press(RIGHT_SOFT);
        page(0);
    }

    @Test
    public void m7SystemSavesTogglesAndLoads() throws Exception {
        ring(5);
        page(15);
        // From row 0, two DOWNs reach row 2, saving, on page 16.
        keys(DOWN, DOWN, FIRE);
        page("row 2 is saving", 16);
        h.press(FIRE);
        notice("保存成功");
        keys(FIRE, RIGHT_SOFT);
        page(15);
        // The toggles are read first so each until can wait for its flip, whichever way it starts.
        boolean music = (Boolean) h.get("Game.musicEnabled");
        boolean weather = (Boolean) h.get("Game.weatherEnabled");
        keys(DOWN, DOWN, FIRE);
        until("music", !music, () -> h.get("Game.musicEnabled"));
        keys(DOWN, FIRE);
        until("weather", !weather, () -> h.get("Game.weatherEnabled"));
        keys(FIRE, DOWN, FIRE);
        page("row 6 asks before the title", 31);
        h.press(RIGHT_SOFT);
        page(15);
        // Three UPs go from row 6 back to row 3, loading.
        repeat(UP, 3);
        h.press(FIRE);
        page("row 3 is loading", 16);
        Object before = world();
        h.press(FIRE);
        long end = System.currentTimeMillis() + 20000;
        // Loading replaces the scene object; the wait ends once a new one is walking.
        while (world() == before || state() != 1) {
            assertTrue("the saved game did not load", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals(23, h.getInt("WorldScreen.mapId"));
    }

    @Test
    public void m8ShopsBuyAndSellMedicineAndGear() throws Exception {
        // 220 gold: four medicines at 50 cost 200 and leave 20.
        h.set("MainCanvas.gameState.itemManager.score", 220);
        int potions = count(0, 0);
        // 14 past the last of the three options turns back to the first, not to an empty page
        shop(38, 3);
        page("药童's first option buys medicine", 7);
        select(0);
        h.press(FIRE);
        repeat(RIGHT, 6);
        // The amount picker must read 4 before FIRE confirms.
        menu("amount", 4);
        h.press(FIRE);
        notice("成功购买 止血散X4");
        assertEquals("50 each", 20, gold());
        assertEquals(potions + 4, count(0, 0));
        keys(FIRE, FIRE, RIGHT_SOFT);
        state(1);
        shop(38, 1);
        page(6);
        select(0);
        keys(FIRE, RIGHT, RIGHT, FIRE);
        notice("成功卖出 止血散X2");
        // Two sold at half of 50, 25 each: 20 + 50 = 70.
        assertEquals("selling pays half", 70, gold());
        assertEquals(potions + 2, count(0, 0));
        keys(FIRE, FIRE, RIGHT_SOFT);
        state(1);

        h.call(bag(), "addEquipment", 76, 2, 0, -1, 0, 0);
        int swords = (Integer) h.call(bag(), "countEquipment", 76, 2, 0, -1, 0, 0);
        shop(26, 1);
        page("王三金's second option sells weapons", 8);
        select(76);
        keys(FIRE, RIGHT, FIRE);
        notice("成功卖出 碧玉笛X1");
        // Selling one 碧玉笛 raised the gold from 70 to 97.
        assertEquals(97, gold());
        assertEquals(swords - 1, h.call(bag(), "countEquipment", 76, 2, 0, -1, 0, 0));
    }

    @Test
    public void m9ShopHubOpensItsPages() throws Exception {
        // The 唐鑫掌柜 NPC's only option opens the hub on page 27.
        shop(35, 0);
        page("唐鑫掌柜's option opens the hub", 27);
        // Hub entry 3 is not open yet and only answers with a notice.
        keys(DOWN, DOWN, DOWN, FIRE);
        notice("尚未开通，到一定剧情会开通");
        // Closing the notice, two UPs move from entry 3 to entry 1, the mystery shop on page 28.
        keys(FIRE, UP, UP, FIRE);
        page("hub entry 1 is the mystery shop", 28);
        select(1);
        h.press(RIGHT_SOFT);
        page(27);
    }

    @Test
    public void m10SynthesisAndForgingCost500() throws Exception {
        // 1000 gold covers one synthesis and one forging of 500 each.
        h.set("MainCanvas.gameState.itemManager.score", 1000);
        give(3, 1, 4);
        give(3, 3, 1);
        int iron = count(3, 1);
        int refined = count(3, 4);
        shop(53, 0);
        page("王高's first option is synthesis", 12);
        // Each of the three slots takes one id 1 good from page 1; a placed good leaves the bag,
        // so iron drops by 3.
        for (int slot = 0; slot < 3; slot++) {
            h.press(FIRE);
            page("a slot picks from the bag's combo goods", 1);
            select(1);
            h.press(FIRE);
            page(12);
            h.press(DOWN);
        }
        assertEquals(iron - 3, count(3, 1));
        // LEFT_SOFT starts the synthesis and takes its 500.
        h.press(LEFT_SOFT);
        notice("合成成功!失去金钱500！");
        assertEquals(500, gold());
        keys(FIRE, RIGHT_SOFT);
        assertEquals("leaving puts the product back in the bag", refined + 1, count(3, 4));
        state(1);

        // Weapon 65 with refine value 0 is added as the gear to forge.
        h.call(bag(), "addEquipment", 65, 2, 0, 0, 1, 0);
        shop(53, 1);
        page("the second option is forging", 13);
        h.press(FIRE);
        page("slot 0 takes gear", 24);
        keys(RIGHT, RIGHT);
        menu("panel.selected", 2);
        select(65, 1);
        h.press(FIRE);
        page(13);
        // Slots 1 and 2 take goods 1 and 3.
        int[] goods = { 1, 3 };
        for (int slot = 1; slot < 3; slot++) {
            keys(DOWN, FIRE);
            page(1);
            select(goods[slot - 1]);
            h.press(FIRE);
            page(13);
        }
        h.press(LEFT_SOFT);
        notice("锻造成功!失去金钱500！");
        // The second 500 leaves the bag empty.
        assertEquals(0, gold());
        keys(FIRE, RIGHT_SOFT);
        assertEquals("forge level 1, bonus (4 + 4) / 2", 1, h.call(bag(), "countEquipment", 65, 2, 1, 0, 1, 4));
    }

    @Test
    public void m11SmsShopAnswersUnpaid() throws Exception {
        // Hub entry 0 opens the SMS shop on page 26; FIRE buys its first entry while billing is
        // unpaid.
        smsShop();
        h.press(FIRE);
        notice("短信未付费，购买没有完成。");
        assertEquals("the purchase went to the billing stand-in", 1, h.getInt("SmsBilling.requests"));
        // An unpaid answer grants nothing: gold and the purchase count stay at 0.
        assertEquals(0, h.getInt("Game.gold"));
        assertEquals(0, h.getInt("Game.shop0Purchases"));
    }

    @Test
    public void m12RewardsNeedSpending() throws Exception {
        // Hub entry 2 opens the rewards page 29; with Game.gold reset to 0 each of the five tiers
        // refuses.
        hub();
        keys(DOWN, DOWN, FIRE);
        page(29);
        for (int tier = 0; tier < 5; tier++) {
            h.press(FIRE);
            until("tier " + tier, "消费未达到。", () -> talk());
            keys(FIRE, DOWN);
        }
        // No reward piece reached the bag and no bonus id was recorded.
        assertEquals(0, h.call(bag(), "countEquipment", 10, 2, 5, 6, 10, 75));
        assertEquals(0, ((int[]) h.get("Game.bonusIds"))[0]);
    }

    // ---- the rules ----

    @Test
    public void tradeAnswersGoldAndBagFull() throws Exception {
        // buy passes add 0 and percent 100, so the unit price is the item's own price.
        Object bag = bag();
        Object potion = h.call("ItemManager", "getItem", 0, 0);
        h.set("MainCanvas.gameState.itemManager.score", 120);
        // Three potions at 50 cost 150, above 120; Trade.buy checks money before space, so the
        // answer is 2.
        assertEquals("too poor", (byte) 2, buy(potion, 3));
        h.set("MainCanvas.gameState.itemManager.score", 10000);
        // Tops the stack up to 98 whatever count earlier tests left.
        give(0, 0, 98 - count(0, 0));
        assertEquals("98 + 2 passes 99", (byte) 1, buy(potion, 2));
        // One more makes 99, still allowed, so the answer is 0.
        assertEquals((byte) 0, buy(potion, 1));
        // An equipment item with refine -1, category 1, which Trade.buy adds one record at a time.
        Object cap = h.call(h.call("ItemManager", "getItem", 1, 21), "withLevel", 0, -1, 0, 0);
        int caps = (Integer) h.call(bag, "countEquipment", 21, 0, 0, -1, 0, 0);
        assertEquals((byte) 0, buy(cap, 2));
        assertEquals("one record per piece", caps + 2, h.call(bag, "countEquipment", 21, 0, 0, -1, 0, 0));
    }

    @Test
    public void equipRefusedForTheWrongRoleOrLevel() throws Exception {
        Object hero = hero();
        // equipWeapon answers 0 for the wrong role, 1 for too low a level, 2 when it swaps out a
        // worn piece.
        assertEquals("降魔杖 is 了凡's", 0, h.call(bag(), "equipWeapon", gear(65, 2), hero));
        assertEquals("精钢剑 needs level 5", 1, h.call(bag(), "equipWeapon", gear(11, 2), hero));
        // Wearing one pair first makes the second equip a swap.
        h.call(bag(), "equipWeapon", gear(54, 4), hero);
        assertEquals(2, h.call(bag(), "equipWeapon", gear(54, 4), hero));
        assertEquals("the old pair is back in the bag", 1, h.call(bag(), "countEquipment", 54, 4, 0, -1, 0, 0));
    }

    @Test
    public void medicineEffects() throws Exception {
        Object hero = hero();
        Object bag = bag();
        give(0, 1, 1);
        give(0, 2, 1);
        give(0, 3, 1);
        // Medicine 3 is refused at full HP; the test then takes 10 HP off and expects the heal to
        // stop at max.
        assertEquals("血已满，使用失败", h.call(bag, "useItem", hero, bagItem(0, 3)));
        int max = (Integer) h.call(hero, "getMaxHp");
        h.call(hero, "adjustHp", -10);
        assertEquals("使用成功", h.call(bag, "useItem", hero, bagItem(0, 3)));
        assertEquals("no more than is missing", max, h.call(hero, "getHp"));
        // MP is driven to the bottom, so medicine 1's 30% of max MP is the whole value read back.
        h.call(hero, "adjustMp", -1000);
        h.call(bag, "useItem", hero, bagItem(0, 1));
        assertEquals((Integer) h.call(hero, "getMaxMp") * 30 / 100, h.call(hero, "getMp"));
        // Raises the stat to 13 so the reset medicine has something to undo.
        h.call(hero, "setStat", 1, 0, 13);
        assertEquals("使用成功 属性点已重置", h.call(bag, "useItem", hero, bagItem(0, 2)));
        assertEquals("role.txt gives 李晓峰 10", 10, h.call(hero, "getStat", 1, 0));
        assertEquals(0, count(0, 2));
    }

    @Test
    public void craftingRecipesAndTheirCost() throws Exception {
        Object bag = bag();
        // A fresh RuleEngine from the game's class loader; the crafts take money from the bag
        // passed in.
        Object rules = h.type("RuleEngine").newInstance();
        h.set("MainCanvas.gameState.itemManager.score", 1500);
        Object iron = h.call("ItemManager", "getItem", 3, 1);
        Object sand = h.call("ItemManager", "getItem", 3, 3);
        // Three different goods make nothing and must not touch the 1500 gold.
        assertNull("three different goods", h.call(rules, "mergeTriple", iron, iron, sand, bag));
        assertEquals(1500, h.getInt("MainCanvas.gameState.itemManager.score"));
        Object[] shards = array(h.call("ItemManager", "getItem", 3, 10), 3);
        int relics = count(2, 1);
        h.call(rules, "tryCreateRelic", shards, bag);
        assertEquals("three shards make the relic", relics + 1, count(2, 1));
        Object stone = h.call("ItemManager", "getItem", 3, 11);
        // Three stones of id 11 combine into id 12.
        assertEquals(12, read(h.call(rules, "tryCombineThree", array(stone, 3), bag), "id"));
        Object sword = h.call(h.call("ItemManager", "getItem", 1, 10), "withLevel", 0, 0, 1, 0);
        Object raised = h.call(rules, "tryEvolve", sword, stone, stone, bag);
        assertEquals("two stones of its value raise the value", 2, read(raised, "value"));
        // After the successful crafts the score is 0, and isEnough then reports false.
        assertEquals(0, h.getInt("MainCanvas.gameState.itemManager.score"));
        assertFalse((Boolean) h.call("RuleEngine", "isEnough", bag));
    }

    @Test
    public void smsShopLimitAndAPaidAnswer() throws Exception {
        // Paid billing makes every SMS purchase succeed until the limit.
        h.call("SmsBilling", "setPaid", true);
        smsShop();
        // Three purchases succeed; the fourth FIRE below meets the limit.
        for (int i = 0; i < 3; i++) {
            h.press(FIRE);
            notice("购买成功：短信商品一");
            h.press(FIRE);
        }
        h.press(FIRE);
        notice("已达到上限");
        assertEquals("a refused entry asks no billing", 3, h.getInt("SmsBilling.requests"));
        // Each purchase gives 2 gold, 3 of them 6, enough for tier 0, which needs 5.
        assertEquals("3 purchases of 2", 6, h.getInt("Game.gold"));
        keys(FIRE, RIGHT_SOFT);
        page(27);
        keys(DOWN, DOWN, FIRE);
        page(29);
        h.press(FIRE);
        until("tier 0 needs 5", "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。", () -> talk());
        h.press(FIRE);
        assertEquals(1, h.call(bag(), "countEquipment", 10, 2, 5, 6, 10, 75));
        h.press(FIRE);
        // Claiming the same tier again is refused.
        until("tier 0 once", "已领取。", () -> talk());
        h.press(FIRE);
    }

    // ---- helpers ----

    private static Object world() throws Exception {
        return h.get("MainCanvas.gameState.scene");
    }

    /**
     * Reads -1 when the scene or its chain is null, as during loading, so waits keep polling.
     */
    private static int state() throws Exception {
        try {
            return (Integer) read(world(), "state");
        } catch (NullPointerException e) {
            return -1;
        }
    }

    private Object menu() throws Exception {
        return read(world(), "sceneItemMenu");
    }

    private int page() throws Exception {
        return (Integer) read(menu(), "startIndex");
    }

    private void page(int n) throws Exception {
        page("", n);
    }

    /** Waits for the menu to show page n (keys are handled on the MIDlet's own thread). */
    private void page(String why, int n) throws Exception {
        until(why, n, () -> page());
    }

    /** Waits for a field of the menu to read value. */
    private void menu(final String path, int value) throws Exception {
        until(path, value, () -> read(menu(), path));
    }

    private void state(int n) throws Exception {
        state("", n);
    }

    private void state(String why, int n) throws Exception {
        until(why, n, () -> state());
    }

    /** Waits for the menu's notice (the first line of its open dialog) to read text. */
    private void notice(String text) throws Exception {
        // Reads null while no dialog is shown, so until keeps waiting.
        until("notice", text, () -> (Boolean) read(menu(), "dialogShown") ? ((String[]) read(menu(), "dialog.taskData.texts"))[0] : null);
    }

    private interface Probe {
        Object value() throws Exception;
    }

    /**
     * Polls for up to 10 seconds, treating a NullPointerException from a half-built screen as
     * null; on timeout assertEquals fails with the last value read.
     */
    private static void until(String why, Object expected, Probe probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Object value = null;
        while (System.currentTimeMillis() < end) {
            try {
                value = probe.value();
            } catch (NullPointerException e) {
                value = null;
            }
            // Uses equals, so an int expected value is boxed and compared with the boxed field
            // value.
            if (expected.equals(value)) {
                return;
            }
            Thread.sleep(50);
        }
        assertEquals(why, expected, value);
    }

    private Object bag() throws Exception {
        return h.get("MainCanvas.gameState.itemManager");
    }

    private Object hero() throws Exception {
        return h.call(h.get("MainCanvas.gameState.party"), "findEntry", 10);
    }

    private int gold() throws Exception {
        return h.getInt("MainCanvas.gameState.itemManager.score");
    }

    /** The first line of the world's talk box (where the rewards page answers), or null. */
    private String talk() throws Exception {
        // Reads null unless the talk box is shown.
        return (Boolean) read(world(), "showTalk") ? ((String[]) read(world(), "talk.taskData.texts"))[0] : null;
    }

    /** Walks under the NPC of that role on map 23, talks and takes the choice's option. */
    private void shop(int role, int option) throws Exception {
        // If several NPCs have that role, the last one listed is used.
        Object npc = null;
        for (Object o : (Object[]) read(world(), "dialogAvatars")) {
            if ((Integer) h.call(o, "getType") == role) {
                npc = o;
            }
        }
        assertNotNull("no NPC " + role + " on map 23", npc);
        // Stands 24 pixels below the NPC; holding UP then faces it so inRange holds.
        h.walkTo((Integer) read(npc, "posX"), (Integer) read(npc, "posY") + 24);
        h.hold(UP, 200);
        assertTrue("in talk range of NPC " + role, (Boolean) read(npc, "inRange"));
        // The first FIRE starts the talk, the second reaches the choice; DOWNs then move to the
        // option.
        keys(FIRE, FIRE);
        for (int i = 0; i < option; i++) {
            h.press(DOWN);
        }
        h.press(FIRE);
        // Taking an option opens a menu page, state 2.
        state(2);
    }

    private void hub() throws Exception {
        shop(35, 0);
        page(27);
    }

    private void smsShop() throws Exception {
        hub();
        h.press(FIRE);
        page("hub entry 0 is the SMS shop", 26);
    }

    private int hero(String field) throws Exception {
        return (Integer) read(world(), "player." + field);
    }

    /** Opens the menu with 17, turns the ring to entry n and picks it. */
    private void ring(int n) throws Exception {
        h.press(LEFT_SOFT);
        page(0);
        // each turn of the ring holds the keys back until its animation ends
        for (int i = 0; i < n; i++) {
            // Each turn waits for keysEnabled, or a press during the ring's animation would be
            // lost.
            h.waitFor("MainCanvas.keysEnabled", Boolean.TRUE, 5000);
            h.press(RIGHT);
        }
        h.waitFor("MainCanvas.keysEnabled", Boolean.TRUE, 5000);
        h.press(FIRE);
    }

    /** Moves the open list down to the row holding item id. */
    private void select(int id) throws Exception {
        select(id, -2);
    }

    /** Moves the open list down to the row holding item id (and, unless -2, that refine value). */
    private void select(int id, int value) throws Exception {
        // Gives the list time to be built before its items are read.
        Thread.sleep(200);
        Object[] items = (Object[]) read(menu(), "menuList.items");
        assertNotNull("the list is empty", items);
        // At most one press per row; a list that stops moving fails in until, an id never seen
        // fails after the loop.
        for (int i = 0; i < items.length; i++) {
            final int row = (Integer) read(menu(), "menuList.selected");
            Object item = ((Object[]) read(menu(), "menuList.items"))[row];
            if ((Integer) read(item, "id") == id && (value == -2 || (Integer) read(item, "value") == value)) {
                return;
            }
            h.press(DOWN);
            until("the list moves", true, () -> (Integer) read(menu(), "menuList.selected") != row);
        }
        fail("item " + id + " is not listed");
    }

    private static void keys(int... codes) throws Exception {
        for (int code : codes) {
            h.press(code);
        }
    }

    private static void repeat(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            h.press(code);
        }
    }

    private void give(int category, int id, int n) throws Exception {
        h.call(bag(), "addItemOfType", id, category, n);
    }

    private int count(int category, int id) throws Exception {
        return (Integer) h.call(bag(), "getItemCount", category, id);
    }

    /** The bag's copy of a held stack. */
    private Object bagItem(int category, int id) throws Exception {
        return h.call(bag(), "findItem", category, id);
    }

    /** A fresh piece put in the bag, as the bag lists it. */
    private Object gear(int id, int kind) throws Exception {
        // Adds a piece with refine value -1 and returns the bag's own record of it, the object
        // equipWeapon expects.
        h.call(bag(), "addEquipment", id, kind, 0, -1, 0, 0);
        return h.call(bag(), "findEquipment", kind, id, 0, -1, 0, 0);
    }

    private byte buy(Object item, int n) throws Exception {
        // add 0 and percent 100 keep the unit price at the item's price.
        return (Byte) h.call("Trade", "buy", item, n, bag(), 0, 100);
    }

    private Object[] array(Object item, int n) throws Exception {
        // The array's element type is the game's Item from the MIDlet class loader, so reflection
        // accepts it as the crafting methods' parameter.
        Object[] a = (Object[]) java.lang.reflect.Array.newInstance(h.type("Item"), n);
        java.util.Arrays.fill(a, item);
        return a;
    }
}
