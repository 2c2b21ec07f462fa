/*
 * Turns numbered script commands into changes on a running battle. dispatch maps each index of
 * commandNames to one handler, and nearly every handler pulls its arguments off the shared Vector
 * through ArgQueue.next in a fixed order, so scripts must pass them in exactly that order and
 * count. Most handlers turn a script-level unit id into a Combatant through findUnit, then write
 * role stats, buffs, dialogue or a chosen action on it. The rest set flags and variables on the
 * FighterRoster or trigger its attacks. The cached units array is shared by every lookup and is
 * refreshed by addHero after the roster grows.
 */
package unnamed;

import java.util.Vector;

/**
 * Implements in-battle script commands.
 */
public final class CommandDispatcher extends CommandBase {
    /**
     * Searched in array order by findUnit, which matches entries by their side and slot fields.
     */
    private Combatant[] units;
    /**
     * Roster that owns the fighters and the battle-wide flags, variables and attack logic the
     * handlers write to.
     */
    private FighterRoster battle;

    public CommandDispatcher(FighterRoster battle) {
        // The position in this array is the number dispatch switches on: "setcontor" at index 9
        // reaches setUnitTarget, and "getBuff" at 0 reaches hasBuff. Reordering names without
        // moving the matching cases rebinds every later command.
        commandNames = new String[]{"getBuff", "setmp", "sethp", "setact", "setdefan", "setspeed", "setcrit",
                "setdodge", "gethp", "setcontor", "addBuff", "addHero", "setJD", "setTalk", "randomContor",
                "randomAllContor", "removeBuff", "setVisble", "setHortation", "setIsFail", "addPath", "reLife",
                "setPath", "setelf", "setsf", "setPos"};

        // Keeps a direct reference to the fighters array. Code that rebuilds the roster must
        // refresh it, as addHero does.
        this.units = battle.fighters;
        this.battle = battle;
    }

    /**
     * Returns the handler's result; only getBuff and gethp produce a value, every other handler
     * returns null, and an index outside 0..25 also gives null.
     */
    public final Value dispatch(Vector args, int command) {
        switch (command) {
            case 0:
                return this.hasBuff(args);
            case 1:
                return this.setMp(args);
            case 2:
                return this.setHp(args);
            case 3:
                return this.setAttack(args);
            case 4:
                return this.setDefense(args);
            case 5:
                return this.setUnitSpeed(args);
            case 6:
                return this.setCrit(args);
            case 7:
                return this.setDodge(args);
            case 8:
                return this.getHp(args);
            case 9:
                return this.setUnitTarget(args);
            case 10:
                return this.addBuffEntry(args);
            case 11:
                return this.addHero(args);
            case 12:
                return this.setStage(args);
            case 13:
                return this.setTalk(args);
            case 14:
                return this.randomAttack(args);
            case 15:
                return this.randomAttackAll();
            case 16:
                return this.removeBuff(args);
            case 17:
                return this.setUnitVisible(args);
            case 18:
                return this.setBossFight(args);
            case 19:
                return this.setAutoFlag(args);
            case 20:
                return this.addVar(args);
            case 21:
                return this.revive(args);
            case 22:
                return this.setVar(args);
            case 23:
                return this.setSpirit(args);
            case 24:
                return this.setAgility(args);
            case 25:
                return this.setPos(args);
            default:
                return null;
        }
    }

    /**
     * Mode 0 sets defeatPos (map, x, y after a lost fight) only when the player holds at least one
     * item (2, itemId). Any other mode sets returnPos (after a won fight). All five arguments are
     * always consumed.
     */
    public final Value setPos(Vector args) {
        int mode = ((IntBox)ArgQueue.next(args)).value;
        int itemId = ((IntBox)ArgQueue.next(args)).value;
        int a1 = ((IntBox)ArgQueue.next(args)).value;
        int a2 = ((IntBox)ArgQueue.next(args)).value;
        int a3 = ((IntBox)ArgQueue.next(args)).value;

        switch (mode) {
            case 0:
                if (this.battle.host.world.itemManager.getItemCount(2, itemId) > 0) {
                    System.out.println("fsdlfldskfjsldfjlksdfjlksdfjlksdjflksdjflksdjf");
                    // A new array is assigned each time, so code holding the previous defeatPos
                    // array keeps the old position.
                    BattleHost.defeatPos = new int[]{a1, a2, a3};
                }
                break;
            default:
                BattleHost.returnPos = new int[]{a1, a2, a3};
        }
        return null;
    }

    public final Value setVar(Vector args) {
        String key = ((TextNode)ArgQueue.next(args)).text;
        // The raw next argument of any value type is stored under the key; addVar differs only in
        // calling putExtra instead of updateExtra.
        this.battle.updateExtra(key, ArgQueue.next(args));
        return null;
    }

    public final Value addVar(Vector args) {
        String key = ((TextNode)ArgQueue.next(args)).text;
        this.battle.putExtra(key, ArgQueue.next(args));
        return null;
    }

    /**
     * Script "reLife": the unit id comes first, then the frame value passed straight to
     * Combatant.revive.
     */
    public final Value revive(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int frame = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.revive(frame);
        return null;
    }

    public final Value setUnitVisible(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        boolean val = ((BoolValue)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.setVisible(val);
        return null;
    }

    /**
     * Script "setHortation" writes the roster's bossFight flag directly.
     */
    public final Value setBossFight(Vector args) {
        boolean val = ((BoolValue)ArgQueue.next(args)).value;
        this.battle.bossFight = val;
        return null;
    }

    /**
     * Script "setIsFail" writes the roster's enabled flag directly.
     */
    public final Value setAutoFlag(Vector args) {
        boolean val = ((BoolValue)ArgQueue.next(args)).value;
        this.battle.enabled = val;
        return null;
    }

    /**
     * Script "setJD" stores the number as the roster's stage with no range check.
     */
    public final Value setStage(Vector args) {
        int num = ((IntBox)ArgQueue.next(args)).value;
        this.battle.stage = num;
        return null;
    }

    public final Value removeBuff(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int slot = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        // findBuff is called twice with the same slot, and removal happens only when the first
        // call finds something, so an empty slot is a no-op.
        if (unit.findBuff(slot) != null) {
            unit.removeBuff(unit.findBuff(slot));
        }
        return null;
    }

    /**
     * Script "setelf" writes index 0 of stat group 2, the group setMp also writes.
     */
    public final Value setSpirit(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int value = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(2, 0, value);
        return null;
    }

    /**
     * Writes indices 3 and 2 of group 2 to the same target and clears index 4, in that order. For
     * example, target 50 leaves 3 and 2 at 50 and 4 at 0. setHp repeats this for group 1.
     */
    public final Value setMp(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int target = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(2, 3, target);
        unit.role.setStat(2, 4, 0);
        unit.role.setStat(2, 2, target);
        return null;
    }

    /**
     * Reads one list of int lists and copies it into a jagged array with one row per inner list,
     * e.g. [[1,2],[3]] becomes {{1,2},{3}}. It then adds those fighters to side 2.
     */
    public final Value addHero(Vector args) {
        ListBox outer = (ListBox)ArgQueue.next(args);
        int[][] paths = new int[outer.items.length][];
        for (int i = 0; i < paths.length; i++) {
            ListBox inner = (ListBox)outer.items[i];
            paths[i] = new int[inner.items.length];
            for (int j = 0; j < paths[i].length; j++) {
                paths[i][j] = ((IntBox)inner.items[j]).value;
            }
        }
        this.battle.addFighters((byte)2, paths);
        // After this, ids of 4 and above can reach the newly added side-2 fighters through
        // findUnit.
        this.units = this.battle.fighters;
        return null;
    }

    /**
     * Bound to "sethp", mirroring setMp for hp with attribute group 1.
     */
    public final Value setHp(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int target = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(1, 3, target);
        unit.role.setStat(1, 4, 0);
        unit.role.setStat(1, 2, target);
        return null;
    }

    public final Value setTalk(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        ListBox list = (ListBox)ArgQueue.next(args);
        String[] lines = new String[list.items.length];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ((TextNode)list.items[i]).text;
        }
        Combatant unit = this.findUnit(id);
        // a single page with one line per string, placed above the unit
        TransitionTable dialogue = new TransitionTable();
        dialogue.current = 0;
        dialogue.pageCount = 1;
        dialogue.positions = new int[1][];
        dialogue.styles = new int[1][];
        dialogue.delays = new int[1][];
        dialogue.portraits = new int[1][];
        dialogue.texts = new String[1][];
        dialogue.options = null;
        for (int i = 0; i < 1; i++) {
            int length = lines.length;
            dialogue.positions[i] = new int[length];
            dialogue.styles[i] = new int[length];
            dialogue.delays[i] = new int[length];
            dialogue.portraits[i] = new int[length];
            dialogue.texts[i] = new String[length];
            for (int j = 0; j < length; j++) {
                // Every line is placed 40 above the unit's posY, e.g. posY 120 gives 80. Style 1,
                // zero delay and portrait -1 are the same on every line, and only the text varies.
                dialogue.positions[i][j] = unit.posY - 40;
                dialogue.styles[i][j] = 1;
                dialogue.delays[i][j] = 0;
                dialogue.portraits[i][j] = -1;
                dialogue.texts[i][j] = lines[j];
            }
        }
        unit.setDialogue(dialogue);
        return null;
    }

    /**
     * Every side-2 fighter attacks with null targets and 60, the same call randomAttack makes for
     * one unit when it gets no list.
     */
    public final Value randomAttackAll() {
        Combatant[] team = this.battle.getFighters(2);
        for (int i = 0; i < team.length; i++) {
            this.battle.attack(team[i], null, 60);
        }
        return null;
    }

    /**
     * Script "addBuff" and the only handler that returns early when the id matches no unit. The
     * buff is built by the template for statId through create(elemIdx, value) before it is
     * attached.
     */
    public final Value addBuffEntry(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int statId = ((IntBox)ArgQueue.next(args)).value;
        int elemIdx = ((IntBox)ArgQueue.next(args)).value;
        int value = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        if (unit == null) {
            return null;
        }

        unit.addBuff(BattleHost.getBuff(statId).create(elemIdx, value));
        return null;
    }

    /**
     * Maps script ids to side and slot. Ids up to 3 mean side 1, slot id-1, and ids of 4 and above
     * mean side 2, slot id-4. For example, id 2 finds side-1 slot 1 and id 5 finds side-2 slot 1.
     * The first match in array order wins, and null is returned when none matches.
     */
    private final Combatant findUnit(int id) {
        for (int i = 0; i < this.units.length; i++) {
            if (id > 3) {
                if (this.units[i].side == 2 && this.units[i].slot == id - 4) {
                    return this.units[i];
                }
            } else if (this.units[i].side == 1 && this.units[i].slot == id - 1) {
                return this.units[i];
            }
        }
        return null;
    }

    /**
     * Script "setcontor". When target is 1, an extra skill id argument is read and the skill's
     * category replaces target. A skillId of -1 then picks a random fighter: side 1 for category
     * 1, side 2 for category 2, only for side-2 units.
     */
    public final Value setUnitTarget(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int skillId = ((IntBox)ArgQueue.next(args)).value;
        int target = ((IntBox)ArgQueue.next(args)).value;
        // Stays 0 unless mode 1 reads a skill index.
        int statValue = 0;
        Combatant unit = this.findUnit(id);
        // For example, args 5, -1, 1, 7 look up skill 7 of the side-2 unit in slot 1. If that
        // skill's category is 2, skillId becomes the slot of a fighter picked at index
        // GameUtil.randomRange(0, count - 1) from side 2.
        if (target == 1) {
            statValue = ((IntBox)ArgQueue.next(args)).value;
            target = unit.role.findSkill(statValue).category;
            if (skillId == -1) {
                if (target == 1) {
                    if (unit.side == 2) {
                        skillId = this.battle.getFighters(1)[GameUtil.randomRange(0, this.battle.getFighters(1).length - 1)].slot;
                    }
                } else if (target == 2 && unit.side == 2) {
                    skillId = this.battle.getFighters(2)[GameUtil.randomRange(0, this.battle.getFighters(2).length - 1)].slot;
                }
            }
        }

        // Also reached when mode 1 looked up a category-0 skill, because target is now 0. In
        // either case a -1 skillId becomes a random side-1 slot whichever side the unit is on.
        if (target == 0 && skillId == -1) {
            skillId = this.battle.getFighters(1)[GameUtil.randomRange(0, this.battle.getFighters(1).length - 1)].slot;
        }

        // The flags array is reused when present. Its layout is skill/target id, target mode,
        // skill index, and a slot reset to 0.
        if (unit.chosenAction == null) {
            unit.chosenAction = new int[]{skillId, target, statValue, 0};
        } else {
            unit.chosenAction[0] = skillId;
            unit.chosenAction[1] = target;
            unit.chosenAction[2] = statValue;
            unit.chosenAction[3] = 0;
        }
        return null;
    }

    /**
     * Script "gethp": wraps the role's current hp in an IntBox for the script.
     */
    public final IntBox getHp(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        return new IntBox(unit.role.getHp());
    }

    /**
     * Script "setdodge" writes index 4 of group 5. That group is shared with setsf (index 0),
     * setcrit (index 2) and setspeed (index 6).
     */
    public final IntBox setDodge(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int level = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(5, 4, level);
        return null;
    }

    /**
     * Script "setact" writes index 2 of group 3; "setdefan" below does the same on group 4.
     */
    public final Value setAttack(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int value = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(3, 2, value);
        return null;
    }

    public final IntBox setDefense(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int level = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(4, 2, level);
        return null;
    }

    public final IntBox setAgility(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int level = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(5, 0, level);
        return null;
    }

    public final IntBox setUnitSpeed(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int speed = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(5, 6, speed);
        return null;
    }

    public final IntBox setCrit(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int range = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        unit.role.setStat(5, 2, range);
        return null;
    }

    /**
     * With a list of ids, attack is called with that list and 100. Without one, it behaves like
     * randomAllContor with 60.
     */
    public final Value randomAttack(Vector args) {
        // A null second argument selects the no-list path. Otherwise every list element must be an
        // IntBox.
        int id = ((IntBox)ArgQueue.next(args)).value;
        Object targets = ArgQueue.next(args);
        if (targets != null) {
            ListBox list = (ListBox)targets;
            int[] ids = new int[list.items.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((IntBox)list.items[i]).value;
            }
            this.battle.attack(this.findUnit(id), ids, 100);
        } else {
            this.battle.attack(this.findUnit(id), null, 60);
        }
        return null;
    }

    /**
     * Script "getBuff" reports only whether findBuff finds a buff in the slot, not the buff
     * itself.
     */
    public final BoolValue hasBuff(Vector args) {
        int id = ((IntBox)ArgQueue.next(args)).value;
        int slot = ((IntBox)ArgQueue.next(args)).value;
        Combatant unit = this.findUnit(id);
        return unit.findBuff(slot) == null ? new BoolValue(false) : new BoolValue(true);
    }
}
