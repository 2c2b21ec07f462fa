/*
 * Script commands that turn battle results into rewards. dispatch maps a command index to one of
 * five handlers. Each handler pops IntBox arguments in a fixed order with ArgQueue.next, then
 * changes the party through the roster or the inventory through ItemManager. Reward commands
 * append their text lines to the shared messages Vector and return null, while getEquiID and
 * getGrade return an IntBox.
 */
package unnamed;

import java.util.Vector;

/**
 * Script command set: the position of each name in commandNames is the index that dispatch switches on.
 */
public final class ResultHandler extends CommandBase {

    private Vector messages;
    private ItemManager itemManager;
    private FighterRoster context;

    public ResultHandler(FighterRoster roster, Vector messages) {
        // Order must match the cases in dispatch, from getEquiID at 0 to getGrade at 4.
        this.commandNames = new String[]{"getEquiID", "addGoods", "addJB", "addExp", "getGrade"};
        this.messages = messages;
        // The ItemManager is looked up once, through roster.host.world, and reused by every
        // command.
        this.itemManager = roster.host.world.itemManager;
        this.context = roster;
    }

    public final Value dispatch(Vector args, int index) {
        switch (index) {
            case 0:
                return this.randomEquipId(args);
            case 1:
                return this.giveItem(args);
            case 2:
                return this.addGold(args);
            case 3:
                return this.reportLevelUp(args);
            case 4:
                return this.averageLevel(args);
            default:
                return null;
        }
    }

    /**
     * Integer average level of getFighters(1); levels 10, 11 and 13 give 34 / 3 = 11, and a null
     * roster gives 0.
     */
    public final IntBox averageLevel(Vector args) {
        Combatant[] fighters;
        int total = 0;
        if ((fighters = this.context.getFighters(1)) == null) {
            return new IntBox(0);
        } else {
            for(int i = 0; i < fighters.length; ++i) {
                total += fighters[i].role.getLevel();
            }

            return new IntBox(total / fighters.length);
        }
    }

    /**
     * Splits the experience by integer division, so 100 shared by 3 fighters gives 33 each and the
     * remainder is dropped. The first line has one wording for a single fighter and another for
     * several. A cap notice is added when a level is at or above Game.levelCap, except when the
     * cap is 70, and a level-up line is added when addExp returns true.
     */
    public final Value reportLevelUp(Vector args) {
        int exp = ((IntBox)ArgQueue.next(args)).value;
        Combatant[] fighters;
        if ((fighters = this.context.getFighters(1)).length < 2) {
            this.messages.addElement("\u83b7\u5f97" + exp / fighters.length + "\u7ecf\u9a8c");
        } else {
            this.messages.addElement("\u6bcf\u4eba\u83b7\u5f97" + exp / fighters.length + "\u7ecf\u9a8c");
        }

        for(int i = 0; i < fighters.length; ++i) {
            if (fighters[i].role.getLevel() >= Game.levelCap && Game.levelCap != 70) {
                this.messages.addElement("\u63d0\u793a\uff1a" + fighters[i].role.name + "\u5df2\u7ecf\u5230\u8fbe\u7b49\u7ea7\u6781\u9650\u3002");
            }

            if (fighters[i].role.addExp(exp / fighters.length)) {
                this.messages.addElement(fighters[i].role.name + "\u5347\u5230\u4e86" + fighters[i].role.getLevel() + "\u7ea7");
            }
        }

        return null;
    }

    public final Value addGold(Vector args) {
        int gold = ((IntBox)ArgQueue.next(args)).value;
        this.messages.addElement("\u83b7\u5f97" + gold + "\u91d1\u5e01");
        this.itemManager.addScore(gold);
        return null;
    }

    /**
     * Pops level, then kind, and returns the id of a randomly chosen equipment entry matching
     * both; the result is 0 when nothing matches.
     */
    public final Value randomEquipId(Vector args) {
        int level = ((IntBox)ArgQueue.next(args)).value;
        int kind = ((IntBox)ArgQueue.next(args)).value;
        Vector matches = new Vector(5, 1);

        for(int i = 0; i < ItemManager.equipment.length; ++i) {
            if (ItemManager.equipment[i].level == level && ItemManager.equipment[i].kind == kind) {
                matches.addElement(ItemManager.equipment[i]);
            }
        }

        int id = 0;
        if (matches.size() > 0) {
            id = ((EquipItem) matches.elementAt(GameUtil.random(matches.size()))).id;
        }

        return new IntBox(id);
    }

    /**
     * Pops itemId, type and count, plus a fourth attribute argument only when type is 1. Equipment
     * is added first and then looked up with the same values to build the message from its
     * description; any other type is added by count and reported as name X count.
     */
    public final Value giveItem(Vector args) {
        int itemId = ((IntBox)ArgQueue.next(args)).value;
        int type = ((IntBox)ArgQueue.next(args)).value;
        int count = ((IntBox)ArgQueue.next(args)).value;
        if (type == 1) {
            int attribute;
            int kind = ItemManager.getItem(type, itemId).kind;
            attribute = ((IntBox)ArgQueue.next(args)).value;
            this.itemManager.addEquipment(itemId, kind, 0, count, attribute, 0);
            EquipItem equip = this.itemManager.findEquipment(kind, itemId, 0, count, attribute, 0);
            this.messages.addElement("\u83b7\u5f97" + equip.description);
        } else {
            this.itemManager.addItemOfType(itemId, type, count);
            this.messages.addElement("\u83b7\u5f97" + ItemManager.getItem(type, itemId).name + "X" + count);
        }

        return null;
    }
}
