/*
 * Keeps the combatants of one battle, builds them from the party and from monster table rows, and
 * runs the battle loop on a host object. Each round starts with startNextRound, which puts the
 * command cursor on the first side 1 fighter not in status 4. nextSelectable then steps through
 * side 1 until commanding ends, gives side 2 its actions through the battle script or
 * attackRandom, and rebuilds turnOrder by agility. update is called repeatedly: it walks turnOrder
 * through turnIndex and ends the battle through finishBattle or the defeat message once either
 * side has no fighter left outside status 4. Side lists are cached in playerCache and enemyCache
 * on first use, and clear drops all state together with the host.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the combatants of a battle and drives turn order, targeting and
 * battle results.
 */
public final class FighterRoster {
    /**
     * All combatants in the order they were added; addFighters appends each new group at the end,
     * and getFighters and loadMonster fill and read it by index.
     */
    public Combatant[] fighters;
    public int stage; // script stage, passed to the script as "jieduan"
    public int turnIndex; // position in turnOrder of the acting fighter
    public int[][] turnOrder; // [side, agility, slot, acted]
    private Hashtable extras; // extra script variables
    public BattleHost host;
    /**
     * Passed to finishBattle as its victory flag when side 2 is wiped out, so it decides whether
     * the result script and drops run.
     */
    public boolean enabled = true;
    private Combatant[] playerCache; // side 1 fighters
    private Combatant[] enemyCache; // side 2 fighters
    public boolean bossFight; // a lost boss fight ends with result code 3
    /**
     * Starts at 1 and rises once in startNextRound and once on a shown defeat.
     */
    private int round = 1; // passed to the script as "count"

    public FighterRoster (BattleHost host) {
        this.host = host;
    }

    /**
     * Type 1 adds party members, any other type adds monsters.
     */
    public final void addFighters (byte type, int[][] data) {
        // offset is where the new group starts: 0 for the first group, otherwise the old length,
        // after the existing fighters are copied into a larger array. For example 3 party members
        // followed by 2 monsters gives length 5, with the monsters at 3 and 4.
        int offset = 0;
        if (this.fighters == null) {
            this.fighters = new Combatant[data[0].length];
        } else {
            Combatant[] temp = new Combatant[this.fighters.length
                    + data[0].length];
            offset = this.fighters.length;
            System.arraycopy(this.fighters, 0, temp, 0, this.fighters.length );
            this.fighters = temp;
        }
        // For party members data[0] holds ids only; each role is looked up in the party, the
        // battle state is reset and initialised, and every member starts at the first column x.
        if (type == 1) {
            for (int i = 0; i < data[0].length; i++) {
                this.fighters[i + offset] = new Combatant(this.host, data[0][i]);
                this.fighters[i + offset].role = this.host.world.party
                        .findEntry(data[0][i]);
                this.fighters[i + offset].reset();
                this.fighters[i + offset].initBattle();
                this.fighters[i + offset].setPosition(BattleHost.columnX[0], 0);
            }
        } else {
            // For monsters data[0] holds monster ids and data[1] their levels, matched by index,
            // and they start at the second column x.
            for (int i = 0; i < data[0].length; i++) {
                this.fighters[i + offset] = loadMonster(data[0][i],
                        data[1][i]);
                this.fighters[i + offset].setPosition(BattleHost.columnX[1], 0);
            }
        }
        // Vertical layout by group size: a single fighter goes to the middle row rowY[1]; two or
        // three fill rows 0 onward and get slot equal to their row; larger groups keep y 0 and get
        // no slot here.
        switch (data[0].length) {
            case 1 : {
                this.fighters[0 + offset].setPosition(
                        this.fighters[0 + offset].getX(),
                        BattleHost.rowY[1]);
            }
            break;
            case 2 :
            case 3 : {
                for (int i = 0; i < data[0].length; i++) {
                    // All fighters in the group stand at the x of the first fighter of that group,
                    // one row each.
                    this.fighters[i + offset].setPosition(
                            this.fighters[0 + offset].getX(),
                            BattleHost.rowY[i]);
                    // findFighter and selectTargets look fighters up by this slot within a side,
                    // returning the first match.
                    this.fighters[i + offset].slot = i;
                }
            }
            break;
        }
    }

    /**
     * Orders the turns by agility, highest first.
     */
    public final void sortTurnOrder() {
        // Rows are [side, agility bonus, slot, acted]; the array is allocated on the first call
        // with one row per fighter, and later calls refill the same rows from fighters before
        // sorting again.
        if (this.turnOrder == null) {
            int[] temp = null;
            this.turnOrder = new int[this.fighters.length][];
            for (int i = 0; i < this.fighters.length; i++) {
                this.turnOrder[i] = new int[] { this.fighters[i].side,
                        this.fighters[i].role.getAgilityBonus(),
                        this.fighters[i].slot,
                        this.fighters[i].acted ? 1 : 0 };
            }
            // Exchange sort, descending by agility bonus: position i ends up with the largest
            // value among the rows from i onward. For agility 3, 7, 5 the order becomes 7, 5, 3.
            for (int i = 0; i < this.turnOrder.length; i++) {
                for (int j = this.turnOrder.length - 1; j > i; j--) {
                    if (this.turnOrder[i][1] < this.turnOrder[j][1]) {
                        temp = this.turnOrder[i];
                        this.turnOrder[i] = this.turnOrder[j];
                        this.turnOrder[j] = temp;
                    }
                }
            }
        } else {
            for (int i = 0; i < this.fighters.length; i++) {
                this.turnOrder[i] = new int[] { this.fighters[i].side,
                        this.fighters[i].role.getAgilityBonus(),
                        this.fighters[i].slot,
                        this.fighters[i].acted ? 1 : 0 };
            }
        }
        // Same descending sort; two rows with equal agility are never swapped with each other
        // directly.
        for (int i = 0; i < this.turnOrder.length; i++) {
            for (int j2 = this.turnOrder.length - 1; j2 > i; j2--) {
                if (this.turnOrder[i][1] < this.turnOrder[j2][1]) {
                    int[] temp = this.turnOrder[i];
                    this.turnOrder[i] = this.turnOrder[j2];
                    this.turnOrder[j2] = temp;
                }
            }
        }
    }

    /**
     * Hands the battle script, a command handler and the script variables
     * (stage, round and extras) to the script engine.
     */
    private final void runScript() {
        // Variables go into a fresh table: stage and round as IntBox values, plus every extra with
        // its key lowercased, so putExtra("HP", v) reaches the script as hp. An extra whose
        // lowercased key is jieduan or count replaces the built-in value, since extras are put
        // afterwards.
        ArgQueue engine = new ArgQueue();
        Hashtable data = new Hashtable();
        data.put("jieduan", new IntBox(this.stage));
        data.put("count", new IntBox(this.round));
        if (this.extras != null && this.extras.size() != 0) {
            Enumeration k1 = this.extras.keys();
            while (k1.hasMoreElements()) {
                Object obj = k1.nextElement();
                Object value = this.extras.get(obj);
                data.put(((String) obj).toLowerCase(), value);
            }
        }
        // The engine receives the script data, a CommandDispatcher bound to this roster and the
        // variable table, in that order.
        engine.add(BattleHost.scriptData);
        engine.add(new CommandDispatcher(this));
        engine.add(data);
        data.clear();
    }

    /**
     * Creates the table on first use; keys are kept as given and only lowercased when runScript
     * passes them on.
     */
    public final void putExtra (String key, Object value) {
        if (this.extras == null) {
            this.extras = new Hashtable();
        }
        this.extras.put(key, value);
    }

    /**
     * Replaces the value of an existing extra variable; unknown keys are ignored.
     */
    public final void updateExtra (String key, Object value) {
        if (this.extras == null) {
            return;
        }
        Object obj = null;
        if ((obj = this.extras.get(key)) != null) {
            this.extras.remove(key);
            this.extras.put(key, value);
        }
    }

    /**
     * Type 2 loads the opposing side: with a battle script present it runs the script at stage 0
     * and adds no fighters itself; otherwise it adds BattleHost.pendingFighters and clears that
     * field so it is used once. Any other type adds the party, wrapping slotIds as the single id
     * row that addFighters reads for type 1.
     */
    public final void loadSide(byte type) {
        if (type == 2) {
            if (BattleHost.scriptData != null) {
                this.stage = 0;
                runScript();
                return;
            }
            addFighters(type, BattleHost.pendingFighters);
            BattleHost.pendingFighters = null;
        } else {
            addFighters(type, new int[][] { this.host.world.party.slotIds});
        }
    }

    /**
     * Returns the fighters of the given side; sides 1 and 2 are cached.
     */
    public final Combatant[] getFighters (int side) {
        // Collects indices of fighters on that side in array order, then copies those fighters
        // out. For sides 1 and 2 the first result is stored and returned on every later call until
        // clear, so fighters added afterwards or a changed side value are not reflected; other
        // side values are rebuilt on each call.
        int[] order = null;
        if (this.playerCache != null && side == 1) {
            return this.playerCache;
        }
        if (this.enemyCache != null && side == 2) {
            return this.enemyCache;
        }
        for (int i = 0; i < this.fighters.length; i++) {
            if (this.fighters[i].side == side) {
                if (order == null) {
                    order = new int[] { i };
                } else {
                    order = GameUtil.resizeArray(order, 1);
                    order[order.length - 1] = i;
                }
            }
        }
        Combatant[] fighter = new Combatant[order.length];
        for (int i = 0; i < order.length; i++) {
            fighter[i] = this.fighters[order[i]];
        }
        if (this.playerCache == null && side == 1) {
            this.playerCache = fighter;
        }
        if (this.enemyCache == null && side == 2) {
            this.enemyCache = fighter;
        }
        return fighter;
    }

    /**
     * Type 2 selects the attacker's own side, any other type the opposing side.
     */
    public final Combatant[] fightersOfType(int side_of_attacker, int target_type) {
        // Any side other than 1 is treated as side 2.
        if (target_type == 2) {
            if (side_of_attacker == 1) {
                return getFighters(1);
            }
            return getFighters(2);
        }
        if (side_of_attacker == 1) {
            return getFighters(2);
        }
        return getFighters(1);
    }

    /**
     * Indices of fighters whose status is not 4, or null if there are none.
     */
    private final int[] aliveIndices (Combatant[] fighter) {
        int[] ii = null;
        for (int i = 0; i < fighter.length; i++) {
            if (fighter[i].status != 4) {
                if (ii == null) {
                    ii = new int[] { i };
                } else {
                    ii = GameUtil.resizeArray(ii, 1);
                    ii[ii.length - 1] = i;
                }
            }
        }
        return ii;
    }

    /**
     * Returns null rather than an empty array when every fighter is in status 4; update uses that
     * null to detect the end of the battle.
     */
    public final Combatant[] aliveFighters (Combatant[] fighter) {
        int[] ii = null;
        Combatant[] aliveFighter = null;
        if ((ii = aliveIndices(fighter)) != null) {
            aliveFighter = new Combatant[ii.length];
            for (int i = 0; i < aliveFighter.length; i++) {
                aliveFighter[i] = fighter[ii[i]];
            }
        }
        return aliveFighter;
    }

    /**
     * Called with side 1, type 2 gives the living side 1 fighters and type 1 the living side 2
     * fighters; update uses exactly these two calls.
     */
    public final Combatant[] aliveFightersOfType(int side, int type) {
        return aliveFighters(fightersOfType(side, type));
    }

    /**
     * Type 2 keeps the given side; the first fighter with the matching slot is returned even if it
     * is in status 4, or null if none matches.
     */
    public final Combatant findFighter(int side, int slot) {
        Combatant[] fighter = fightersOfType(side, 2);
        for (int i = 0; i < fighter.length; i++) {
            if (fighter[i].slot == slot) {
                return fighter[i];
            }
        }
        return null;
    }

    /**
     * Only fighters of the chosen side that are not in status 4 are candidates for selectTargets.
     */
    public final Combatant[] pickFighters (int side, int type, int slot, int target) {
        return selectTargets( aliveFightersOfType(side, type) , slot , target);
    }

    /**
     * Target 1 picks one fighter, 2 picks two, 3 picks all.
     */
    private final Combatant[] selectTargets (Combatant[] fighter, int slot, int target) {
        switch (target) {
            case 1 : {
                // Prefers the candidate whose slot matches; if that fighter is not among the
                // candidates, a random candidate is taken instead.
                Combatant[] fighter_ = new Combatant[1];
                for (int i = 0; i < fighter.length; i++) {
                    if (fighter[i].slot == slot) {
                        fighter_[0] = fighter[i];
                    }
                }
                if (fighter_[0] != null) {
                    return fighter_ ;
                }
                fighter_[0] = fighter[GameUtil.randomRange(0,  fighter.length - 1)];
                return fighter_;
            }
            case 2 : {
                // With more than two candidates, slot is used as an array index for the first
                // target and the second is a random index from 0 to 2 other than slot; for slot 1
                // the loop redraws until it gets 0 or 2. With two or fewer, all candidates are
                // returned.
                if (fighter.length > 2) {
                    Combatant[] fighter_ = new Combatant[2];
                    fighter_[0] = fighter[slot];
                    int s = 0;
                    while ((s = GameUtil.randomRange(0, 2)) == slot)
                        ;
                    fighter_[1] = fighter[s];
                    return fighter_;
                }
                return fighter;
            }
            case 3 : {
                return fighter;
            }
        }
        // Any other target value gives null.
        return null;
    }

    /**
     * Runs one step of the turn loop while host.turnPaused is false. The end check comes first:
     * the battle is over as soon as either living list is null, and the outcome is applied only
     * while no message box is open.
     */
    public final void update () {
        if (!this.host.turnPaused) {
            Combatant[] player = aliveFightersOfType(1, 2);
            Combatant[] enemy = aliveFightersOfType(1, 1);
            if (player == null || enemy == null) {
                if (this.host.messageBox == null) {
                    // No living side 2 fighter: result code 3, finishBattle with enabled as the
                    // victory flag, and the stored return position if there is one.
                    if (enemy == null) {
                        this.host.resultCode = 3;
                        finishBattle(this.enabled);
                        if (BattleHost.returnPos != null) {
                            WorldScreen.mapId = BattleHost.returnPos[0];
                            WorldScreen.savedX = BattleHost.returnPos[1];
                            WorldScreen.savedY = BattleHost.returnPos[2];
                        }
                    } else {
                        // Defeat: result code 2, or 3 in a boss fight, the defeat message and the
                        // stored defeat position if there is one.
                        this.round++ ;
                        this.host.resultCode = (!this.bossFight) ? 2 : 3;
                        this.host.showMessages(new String[] { "\u6218\u6597\u5931\u8d25\uff01" });
                        if (BattleHost.defeatPos != null) {
                            WorldScreen.mapId = BattleHost.defeatPos[0];
                            WorldScreen.savedX = BattleHost.defeatPos[1];
                            WorldScreen.savedY = BattleHost.defeatPos[2];
                        }
                    }
                }
            } else if (this.turnIndex >= this.turnOrder.length) {
                    if (this.host.messageBox == null) {
                        startNextRound();
                    }
                } else {
                    // The acting fighter is found by the side and slot copied into its turn row.
                    Combatant combatant = findFighter(this.turnOrder[this.turnIndex][0] , this.turnOrder[this.turnIndex][2]);
                    // A fighter in status 4 loses its turn and update recurses at once, so several
                    // such fighters in a row are skipped within a single call.
                    if (combatant.status == 4) {
                        this.turnIndex++ ;
                        this.host.turnPaused = false;
                        update();
                    } else if (combatant.isDone()) {
                        this.turnIndex++ ;
                        // Setting turnPaused here pauses the turn loop until it is cleared
                        // somewhere else.
                        if (combatant.chosenAction[1] == -1) {
                            this.host.turnPaused = false;
                        } else {
                            this.host.turnPaused = true;
                        }
                    }
                }
        }
    }

    /**
     * Returns the fighters' items and shows the victory message; with
     * victory set it also runs the result script and rolls drops.
     */
    private final void finishBattle(boolean victory) {
        // Every fighter's held item goes back to the inventory, one each, whatever the outcome.
        for (int i = 0; i < this.fighters.length; i++) {
            if ( this.fighters[i].heldItem != null) {
                this.host.world.itemManager.addItem( this.fighters[i].heldItem , 1);
                this.fighters[i].heldItem = null;
            }
        }
        // With victory false only the message is shown and the loop paused; no script runs and no
        // drops are rolled.
        if (!victory) {
            this.host.showMessages(new String[] { "\u6218\u6597\u80dc\u5229" });
            this.host.turnPaused = true;
        } else {
            Vector message = new Vector(4, 1);
            message.addElement("\u6218\u6597\u80dc\u5229\uff01");
            ArgQueue engine = new ArgQueue();
            Combatant[] player = this.getFighters(2);
            int k1 = 0;
            // Over side 2, mt becomes the highest speed and mg starts as the level of the fastest
            // so far; once a fighter other than the first has been fastest, mg rises to any higher
            // level met later. Speeds 5, 8, 3 with levels 10, 4, 7 give mt 8 and mg 7, and mn is
            // the count, 3.
            int minSpeed = player[0].role.getLevel();
            int maxSpeed = player[0].speed;
            for (int i = 0; i < player.length - 1; i++) {
                if (maxSpeed < player[i + 1].speed) {
                    k1 = i + 1;
                    maxSpeed = player[i + 1].speed;
                    minSpeed = player[i + 1].role.getLevel();
                }
                if (k1 != 0 && minSpeed < player[i + 1].role
                        .getLevel()) {
                    minSpeed = player[i + 1].role.getLevel();
                }
            }
            Hashtable data = new Hashtable();
            data.put("mg", new IntBox(minSpeed));
            data.put("mt", new IntBox(maxSpeed));
            data.put("mn", new IntBox(player.length));
            // The remaining four variables are taken from Game static fields under the script's
            // names.
            data.put("exptime", new IntBox(Game.startClass));
            data.put("equtime", new IntBox(Game.difficulty));
            data.put("moneytime", new IntBox(Game.startLevel));
            data.put("fmtime", new IntBox(Game.startStage));
            // The result script gets a ResultHandler holding the same message vector that receives
            // the drop lines below.
            engine.add("/res/hort.txt");
            engine.add(new ResultHandler(this, message));
            engine.add(data);
            data.clear();
            // Drops are rolled from the role ids in enemyCache, which the getFighters(2) call
            // above has filled; each drop is added once and gets its own message line.
            int[] mk = new int[this.enemyCache.length];
            for (int i = 0; i < mk.length; i++) {
                mk[i] = this.enemyCache[i].role.roleId;
            }
            Item[] am;
            if ((am = this.host.rollDrops(mk, 50)) != null) {
                for (int i = 0; i < am.length; i++) {
                    this.host.world.itemManager.addItem(am[i], 1);
                    message.addElement("\u83B7\u5F97" + am[i].name + "X"
                            + 1);
                }
            }
            // The vector is copied into a String array for showMessages, and the loop stays paused
            // behind the message.
            String[] text = new String[message.size()];
            for (int i = 0; i < text.length; i++) {
                text[i] = (String) message.elementAt(i);
            }
            this.host.showMessages(text);
            this.host.turnPaused = true;
        }
    }

    /**
     * Resets the turn index, returns side 1 items and selects the first
     * side 1 fighter for the new round.
     */
    public final void startNextRound () {
        // Needs playerCache, so getFighters(1) must have run before. Side 1 held items are
        // returned and selectable cleared, then every fighter's effects and stats are refreshed.
        this.turnIndex = 0;
        this.round++ ;
        for (int i = 0; i < this.playerCache.length; i++) {
            if (this.playerCache[i].heldItem != null) {
                this.host.world.itemManager.addItem( this.playerCache[i].heldItem , 1);
            }
            this.playerCache[i].heldItem = null;
            this.playerCache[i].selectable = false;
        }
        for (int i = 0; i < this.fighters.length; i++) {
            this.fighters[i].clearEffects();
            this.fighters[i].refreshStats();
        }
        this.host.setPhase(10, 0);
        // Starting from -1 makes nextSelectable begin at index 0.
        this.host.battleUi.cursor = nextSelectable(this.playerCache, -1);
        // The UI page is entry 1 of that fighter's first pending action, or 0 when it has none.
        int j2 = 0;
        if (this.playerCache[this.host.battleUi.cursor].pendingActions != null) {
            j2 = ((int[]) this.playerCache[this.host.battleUi.cursor].pendingActions
                    .elementAt(0))[1];
        }
        this.host.battleUi.setPage(j2);
        // Clears turnPending and enables keys so the player can give commands.
        this.host.turnPending = false;
        MainCanvas.setKeysEnabled(true);
    }

    /**
     * Returns the next fighter to command, or -1 once commanding is over;
     * in that case side 2 gets its actions and the turn order is rebuilt.
     */
    public final int nextSelectable(Combatant[] fighter, int current) {
        // Advances past current and skips status 4 fighters with wraparound; past the end it stays
        // on the last index. For 3 fighters, current -1 gives 0 and current 2 gives 2.
        int i = ++current < fighter.length ? skipDead(fighter, current)
                : fighter.length - 1;
        // Commanding ends when the fighter reached already holds a chosenAction whose entry 3 is
        // above 0.
        if ((fighter[i].chosenAction != null && fighter[i].chosenAction[3] > 0)
                || i >= fighter.length) {
            this.host.battleUi.reset();
            this.host.actionType = 0;
            this.host.turnPending = true;
            i = -1;
            // Side 2 then gets its actions, from the script when scriptData is set, otherwise a
            // random attack or skill for each enemyCache fighter, and the turn order is rebuilt so
            // update can run the round.
            if (BattleHost.scriptData != null) {
                runScript();
            } else {
                for (int j2 = 0; j2 < this.enemyCache.length; j2++) {
                    attackRandom(this.enemyCache[j2]);
                }
            }
            sortTurnOrder();
        }
        return i;
    }

    /**
     * Moves forward over status 4 fighters, wrapping to 0 through the modulo, and returns the
     * first index found that is not in status 4.
     */
    public final int skipDead(Combatant[] fighter, int current) {
        while (current < fighter.length && fighter[current].status == 4) {
            current = (current + 1) % fighter.length;
        }
        return current;
    }

    /**
     * Steps in the given direction through wrapIndex and keeps stepping while it lands on a
     * fighter in status 4.
     */
    public final int moveCursor (Combatant[] fighter, int current, int direction) {
        int i = GameUtil.wrapIndex(current, fighter.length, direction);
        if (fighter[i].status == 4) {
            i = moveCursor(fighter, i, direction);
        }
        return i;
    }

    /**
     * Any skill, with a 50 percent chance of using one.
     */
    public final void attackRandom (Combatant combatant) {
        attack(combatant, null, 50);
    }

    /**
     * With the given chance the combatant uses a skill (a random one, or
     * one of skillIds), otherwise a plain attack on a random target.
     */
    public final void attack(Combatant combatant, int[] skillIds, int skillUseChance) {
        // The default target is a random index into the side 1 list; attackType is only reused for
        // the drawn skill index or id.
        int attackType = 1;
        int target = GameUtil.randomRange(0, fightersOfType(2, 1).length - 1);
        if (combatant.role.skills != null
                && GameUtil.rollChance(skillUseChance)) {
            Skill skill = null;
            if (skillIds == null) {
                attackType = GameUtil.randomRange(0, combatant.role.skills.length - 1);
                skill = combatant.role.skills[attackType];
            } else {
                attackType = GameUtil.randomElement(skillIds);
                skill = combatant.role.findSkill(attackType);
            }
            // Skills of kind 2 take a random index into the side 2 list instead.
            if (skill.kind == 2) {
                target = GameUtil.randomRange(0, getFighters(2).length - 1);
            }
            // setAction receives the target index, the skill kind and the skill id; a plain attack
            // uses kind 0 and id 0.
            combatant.setAction(target, skill.kind, skill.id);
            return;
        }
        combatant.setAction(target, 0, 0);
    }

    /**
     * Builds the monster with the given id from the monster table, its
     * stats evaluated for the given level.
     */
    private final Combatant loadMonster (int id, int level) {
        // Opens the monster table on each call and scans rows 0 to count-1, keyed by their index
        // as a string, for the first whose column 0 equals id; null is returned if none matches.
        Catalog table = ResourceLoader
                .open("/res/fight/monster.txt");
        Combatant monster = null;
        int count = table.readInt("count");
        for (int i = 0; i < count; i++) {
            String[] data = null;
            data = table.getList(Integer.toString(i));
            if (Integer.parseInt(data[0]) == id) {
                monster = new Combatant(this.host, data[2], data[1], (Integer
                        .parseInt(data[3]) == 1));
                // Column 12 is speed and column 5 the gold reward; columns 4 and 6 go into the
                // custom role built for the given level.
                monster.speed = Integer.parseInt(data[12]);
                monster.role = Role.createCustomRole(id,
                        data[4], level, (int[])
                                GameUtil.parseIntTable(data[6]));
                monster.goldReward = Integer
                        .parseInt(data[5]);
                try {
                    // Columns 7 to 11 are formulas evaluated with g set to the level, giving stats
                    // 1, 2, 5, 3 and 4 in that order, and vitals are then refilled. A failing
                    // formula leaves the later stats unset and skips the refill, but the monster
                    // is still returned.
                    ArgQueue engine = new ArgQueue();
                    Hashtable data_ = new Hashtable();
                    data_.put("g", new IntBox(level));
                    monster.role.setStat(1, 0, ((IntBox) engine
                            .evaluate(data[7], data_)).value);
                    monster.role.setStat(2, 0, ((IntBox) engine
                            .evaluate(data[8], data_)).value);
                    monster.role.setStat(5, 0, ((IntBox) engine
                            .evaluate(data[9], data_)).value);
                    monster.role.setStat(3, 0, ((IntBox) engine
                            .evaluate(data[10], data_)).value);
                    monster.role.setStat(4, 0, ((IntBox) engine
                            .evaluate(data[11], data_)).value);
                    monster.role.refillVitals();
                    data_.clear();
                } catch (Exception _ex) {
                }
                break;
            }
        }
        return monster;
    }

    /**
     * Prepares side 1 for a new battle and replaces each skill by its next
     * skill where there is one.
     */
    public final void reset() {
        // Needs playerCache to be filled.
        for (int i = 0; i < this.playerCache.length; i++) {
            // A side 1 fighter whose HP is 0 is given 1 HP so it can take part in the
            // next battle.
            if (this.playerCache[i].role.getHp() == 0) {
                this.playerCache[i].role.adjustHp(1);
            }
        }
        Skill[] role = null;
        Combatant[] fighter = getFighters(1);
        // Each side 1 fighter is prepared and its bonuses reset before its skills are checked.
        for (int i = 0; i < fighter.length; i++) {
            fighter[i].prepare();
            fighter[i].role.resetBonuses();
            role = fighter[i].role.skills;
            if (role != null) {
                for (int j = 0; j < role.length; j++) {
                    Skill skill = null;
                    // A skill with a next skill is replaced in the skill array, and every skill
                    // slot holding the old id gets the new id, so the slots keep naming a skill
                    // the role has. Only one step is taken per call.
                    if ((skill = role[j].getNextSkill()) != null) {
                        for (int k = 0; k < fighter[i].role.slotSkillIds.length; k++) {
                            if (fighter[i].role.slotSkillIds[k] == role[j].id) {
                                fighter[i].role.slotSkillIds[k] = skill.id;
                            }
                        }
                        role[j] = null;
                        role[j] = skill;
                    }
                }
            }
        }
    }

    /**
     * Releases the fighters, caches, turn order and host; the side caches are rebuilt on the next
     * getFighters call.
     */
    public final void clear() {
        this.fighters = null;
        this.playerCache = null;
        this.enemyCache = null;
        this.turnOrder = null;
        this.host = null;
        System.gc();
    }
}
