/*
 * Models one game character: its stats live in a 6 by 8 int matrix, alongside lists of skills,
 * equipment, accessories, suit counts and status effects. Base values come in through loadFromRow
 * from rows of role.txt. Equipment adds its deltas through applyEquipment and takes them back
 * through removeEquipment. Experience drives levelUp, and most changes pass through setStat so
 * that the derived attack, defense, HP, MP, crit and dodge values are recomputed. The stats matrix
 * must exist, from loadFromRow, createCustomRole or readRole, before any stat method is called.
 * writeRole and readRole stream the same fields in the same order, so a change to one must be
 * mirrored in the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Role {
    public int roleId;
    public String name;
    /**
     * Id of the suit whose count has reached 5, or -1 when none is active; updateSuitCount sets
     * it, and writeRole stores it offset by 10.
     */
    public byte suitIndex = -1;
    /**
     * Pieces worn per suit id, indexed directly by an item's effectType, so suit ids must lie in 0
     * to 5; updateSuitCount resets a count above 5 to 5 and one below 0 to 0.
     */
    public int[] suitCounts = new int[6];
    public Vector statusEffects;       // 状态效果：{effectId, param, stackCount}
    public Vector passiveSkills;
    /**
     * Rows by category. Row 0 holds level, current exp, exp needed to level, free points, then
     * values at 4 to 6 used by the point reset, levelUp and resetSkillLevels. Rows 1 and 2 hold HP
     * and MP as base attribute, equipment attribute, current value, base max and equipment max.
     * Rows 3 and 4 hold physical power and quality as base, equipment bonus, base attack or
     * defense, and equipment attack or defense. Row 5 holds agility base and equipment bonus, crit
     * and dodge from base and from equipment, a copy of base agility and an equipment speed total.
     */
    private int[][] stats;
    public Skill[] skills;             // 可用技能列表
    public int[] slotSkillIds = new int[5]; // 快捷技能槽
    public EquipItem[] equipment = new EquipItem[5];     // 装备槽
    public EquipItem[] accessories = new EquipItem[2];   // 饰品槽
    /**
     * Temporary bonuses added on top of the matrix by getAttack, getDefense, getDodge and getCrit;
     * writeRole does not store them, and resetBonuses zeroes them.
     */
    public int attackBonus;
    public int defenseBonus;
    public int dodgeBonus;
    public int critBonus;

    public final void resetBonuses() {
        this.critBonus = 0;
        this.dodgeBonus = 0;
        this.defenseBonus = 0;
        this.attackBonus = 0;
    }

    /**
     * Passing the full maximum as a delta lifts any current value from 0 up to at least the
     * maximum, and the clamp in adjustHp and adjustMp then sets it to exactly the maximum.
     */
    public final void refillVitals() {
        adjustHp(getMaxHp());
        adjustMp(getMaxMp());
    }
    /**
     * Returns {prerequisite skill ids, {minimum level}} for a skill, or null when it has none; for
     * example, skill 5 needs skills 33 and 34 learned and level 50. Each call allocates a new
     * array.
     */
    public static final int[][] requirementsFor(int skillId) {
        switch (skillId) {
            case 2: return new int[][]{{}, {10}};
            case 3: return new int[][]{{31, 32}, {30}};
            case 4: return new int[][]{{}, {20}};
            case 5: return new int[][]{{33, 34}, {50}};
            case 6: return new int[][]{{36}, {30}};
            case 7: return new int[][]{{37}, {10}};
            case 9: return new int[][]{{36}, {20}};
            case 10: return new int[][]{{35, 38}, {50}};
            case 12: return new int[][]{{39}, {20}};
            case 13: return new int[][]{{}, {10}};
            case 14: return new int[][]{{41}, {30}};
            case 15: return new int[][]{{40, 42}, {50}};
            default: return null;
        }
    }

    /**
     * No entry means no requirement. Row 0 needs every listed skill at a level above 0, and
     * getSkillLevel gives 0 for an unknown id. Row 1 needs getLevel to be at least the listed
     * value. Skill 2 has an empty row 0, so only level 10 is checked.
     */
    public final boolean meetsRequirements(int skillId) {
        int[][] reqs;
        if ((reqs = requirementsFor(skillId)) == null) {
            return true;
        }
        for (int i = 0; i < reqs.length; i++) {
            for (int i2 = 0; i2 < reqs[i].length; i2++) {
                if (i == 0) {
                    if (getSkillLevel(reqs[0][i2]) <= 0) {
                        return false;
                    }
                } else if (getLevel() < reqs[1][i2]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sums dodge over the five equipment slots; accessories and empty slots add nothing.
     * totalEquipCritical below does the same for critical.
     */
    public final int totalEquipDodge() {
        int total = 0;
        if (this.equipment != null) {
            for (int i = 0; i < this.equipment.length; i++) {
                if (this.equipment[i] != null) {
                    total += this.equipment[i].dodge;
                }
            }
        }
        return total;
    }

    public final int totalEquipCritical() {
        int total = 0;
        if (this.equipment != null) {
            for (int i = 0; i < this.equipment.length; i++) {
                if (this.equipment[i] != null) {
                    total += this.equipment[i].critical;
                }
            }
        }
        return total;
    }

    /**
     * Clamps current HP (stats[1][2]) to 0..getMaxHp after the change: HP 90 of 100 plus 30 gives
     * 100, and 20 minus 50 gives 0. adjustMp does the same for MP with getMaxMp.
     */
    public final void adjustHp(int amount) {
        this.stats[1][2] += amount;
        if (this.stats[1][2] > getMaxHp()) {
            this.stats[1][2] = getMaxHp();
        }
        if (this.stats[1][2] < 0) {
            this.stats[1][2] = 0;
        }
    }

    public final void adjustMp(int amount) {
        this.stats[2][2] += amount;
        if (this.stats[2][2] > getMaxMp()) {
            this.stats[2][2] = getMaxMp();
        }
        if (this.stats[2][2] < 0) {
            this.stats[2][2] = 0;
        }
    }

    /**
     * Raw access with no check; indices outside 6 by 8 throw ArrayIndexOutOfBoundsException.
     */
    public final int getStat(int category, int row) {
        return this.stats[category][row];
    }

    /**
     * Category 0 is assigned for any row. In categories 1 to 5, row 0 is assigned and triggers
     * recomputation of derived values. Equipment rows take deltas and are added: rows 1 and 4 for
     * HP and MP, rows 1 and 3 for attack and defense, and rows 1, 3, 5 and 7 for agility. Current
     * and base rows are assigned without recomputation. Unknown categories and rows are ignored.
     */
    public final void setStat(int category, int row, int value) {
        switch (category) {
            case 0:
                this.stats[category][row] = value;
                return;
            case 1:
                switch (row) {
                    case 0:
                        // A zero base constitution is ignored, so it keeps the previous value. The
                        // base max becomes value * 11, so 10 gives 110.
                        if (value != 0) {
                            this.stats[category][row] = value;
                            this.stats[category][row + 3] = calcHpBase(this.stats[category][row]);
                            recomputeDerived();
                            return;
                        }
                        return;
                    case 1:
                    // These rows take deltas, which lets applyEquipment and removeEquipment add
                    // and subtract the same item values.
                    case 4:
                        this.stats[category][row] += value;
                        return;
                    case 2:
                    case 3:
                        this.stats[category][row] = value;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (row) {
                    case 0:
                        // Same rule as HP, with the base max MP at value * 13, so 10 gives 130.
                        if (value != 0) {
                            this.stats[category][row] = value;
                            this.stats[category][row + 3] = calcMpBase(this.stats[category][row]);
                            recomputeDerived();
                            return;
                        }
                        return;
                    case 1:
                    case 4:
                        this.stats[category][row] += value;
                        return;
                    case 2:
                    case 3:
                        this.stats[category][row] = value;
                        return;
                    default:
                        return;
                }
            case 3:
                switch (row) {
                    case 0:
                        this.stats[category][row] = value;
                        // The attack base is physical * 4 + stats[4][0]. The third argument is
                        // ignored by calcAttackBase; for example, physical 10 and quality 5 give
                        // 45.
                        this.stats[category][row + 2] = calcAttackBase(this.stats[category][row], this.stats[4][0], this.stats[5][1]);
                        recomputeDerived();
                        return;
                    case 1:
                    case 3:
                        this.stats[category][row] += value;
                        return;
                    case 2:
                        this.stats[category][row] = value;
                        return;
                    default:
                        return;
                }
            case 4:
                switch (row) {
                    case 0:
                        this.stats[category][row] = value;
                        // The defense base is quality * 4, so 5 gives 20.
                        this.stats[category][row + 2] = calcDefenseBase(this.stats[category][row]);
                        // Changing quality also changes the attack base, because calcAttackBase
                        // adds stats[4][0]. So stats[3][2] is recomputed here too.
                        this.stats[3][row + 2] = calcAttackBase(this.stats[3][row], this.stats[category][row], this.stats[5][0]);
                        recomputeDerived();
                        return;
                    case 1:
                    case 3:
                        this.stats[category][row] += value;
                        return;
                    case 2:
                        this.stats[category][row] = value;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (row) {
                    case 0:
                        this.stats[category][row] = value;
                        // Row 6 mirrors base agility so that getAgilityBonus can add it to the
                        // equipment total in row 7.
                        this.stats[category][6] = value;
                        recomputeDerived();
                        return;
                    case 1:
                        this.stats[category][row] += value;
                        // Equipment agility also goes into row 7, which setStat(5, 7) grows by
                        // item speed as well. The secondary crit and dodge are then recomputed
                        // from the equipment rows.
                        this.stats[category][7] += value;
                        recomputeDerivedSecondary();
                        return;
                    // Rows 2 and 4 hold the derived crit and dodge that recomputeDerived writes,
                    // so writes through setStat are dropped.
                    case 2:
                    case 4:
                        return;
                    case 3:
                    case 5:
                    case 7:
                        this.stats[category][row] += value;
                        return;
                    case 6:
                        this.stats[category][row] = value;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    // 主属性变化后重新计算闪避率与暴击率
    private final void recomputeDerived() {
        // Crit from base values is (agility * 2 + physical + spirit) / 20 with integer division,
        // because calcCrit ignores quality; agility 10, physical 20 and spirit 20 give 3.
        this.stats[5][2] = calcCrit(this.stats[5][0], this.stats[3][0], this.stats[4][0], this.stats[2][0]);
        // Dodge from base uses agility alone: 20 gives 20 * 3 / 20 = 3.
        this.stats[5][4] = calcDodge(this.stats[5][0], this.stats[4][0], this.stats[1][0]);
        this.stats[5][6] = this.stats[5][0];
    }

    // 次属性变化后重新计算闪避率与暴击率
    private final void recomputeDerivedSecondary() {
        // Reads the equipment rows, so it must run after the other equipment bonuses are added;
        // applyEquipment sets agility after them.
        this.stats[5][3] = calcCrit(this.stats[5][1], this.stats[3][1], this.stats[4][1], this.stats[2][1]);
        this.stats[5][5] = calcDodge(this.stats[5][1], this.stats[4][1], this.stats[1][1]);
    }

    /**
     * Columns of a role.txt row: 1 is level, 2 the initial exp needed, 3 the name, 4 constitution,
     * 5 spirit, 6 physical power, 7 quality and 8 agility. A null row skips the updates but still
     * logs.
     */
    public final void loadFromRow(String[] data) {
        if (data != null) {
            // The first load allocates the matrix and takes level, exp target and name from the
            // row; a later load keeps them and only rebuilds the base attributes.
            if (this.stats == null) {
                this.stats = new int[6][8];
                setStat(0, 0, Integer.parseInt(data[1]));
                setStat(0, 2, Integer.parseInt(data[2]));
                this.name = data[3];
            } else {
                // On a reload (attribute reset), the free points (stats[0][3]) become (level - 1) * 4
                // plus stats[0][4], so every point comes back. For example, at level 6 with
                // stats[0][4] = 0, this gives 20.
                setStat(0, 3, ((getStat(0, 0) - 1) * 4) + getStat(0, 4));
            }
            // Quality is set after physical power so that the attack base, which reads
            // stats[4][0], is recomputed with the new quality. The last setStat also reruns
            // recomputeDerived with every new base value.
            setStat(1, 0, Integer.parseInt(data[4]));
            setStat(2, 0, Integer.parseInt(data[5]));
            setStat(5, 0, Integer.parseInt(data[8]));
            setStat(3, 0, Integer.parseInt(data[6]));
            setStat(4, 0, Integer.parseInt(data[7]));
        }
        // Writes the resulting values to the game log, one labeled line each.
        Game.log(new StringBuffer().append("等级:").append(getLevel()).toString());
        Game.log(new StringBuffer().append("名字：").append(this.name).toString());
        Game.log(new StringBuffer().append("EXP:").append(getExp()).toString());
        Game.log(new StringBuffer().append("根骨:").append(getConstitution()).toString());
        Game.log(new StringBuffer().append("HP:").append(getMaxHp()).toString());
        Game.log(new StringBuffer().append("灵力:").append(getSpirit()).toString());
        Game.log(new StringBuffer().append("MP:").append(getMaxMp()).toString());
        Game.log(new StringBuffer().append("外功:").append(getPhysicalPower()).toString());
        Game.log(new StringBuffer().append("攻击:").append(getAttack()).toString());
        Game.log(new StringBuffer().append("资质:").append(getQuality()).toString());
        Game.log(new StringBuffer().append("防御:").append(getDefense()).toString());
        Game.log(new StringBuffer().append("敏捷:").append(getAgility()).toString());
        Game.log(new StringBuffer().append("暴击:").append(getCrit()).toString());
        Game.log(new StringBuffer().append("闪避:").append(getDodge()).toString());
    }

    /**
     * Returns stats[0][2], the amount current exp must reach to level up, not the current exp;
     * getCurrentExp returns that.
     */
    public final int getExp() {
        return this.stats[0][2];
    }

    /**
     * The base agility copy plus the equipment agility and speed total in row 7.
     */
    public final int getAgilityBonus() {
        return this.stats[5][6] + this.stats[5][7];
    }

    public final int getCurrentExp() {
        return this.stats[0][1];
    }

    /**
     * Base plus equipment bonus; getSpirit, getPhysicalPower, getQuality and getAgility follow the
     * same pattern for their rows.
     */
    public final int getConstitution() {
        return this.stats[1][0] + this.stats[1][1];
    }

    public final int getSpirit() {
        return this.stats[2][0] + this.stats[2][1];
    }

    public final int getPhysicalPower() {
        return this.stats[3][0] + this.stats[3][1];
    }

    public final int getQuality() {
        return this.stats[4][0] + this.stats[4][1];
    }

    public final int getAgility() {
        return this.stats[5][0] + this.stats[5][1];
    }

    /**
     * Returns true when at least one level was gained; at the level cap, exp stops at the target
     * and no level is gained. Example: at level 1 with a target of 80, adding 300 gives level 2
     * with 220 left and target 140. The recursion then gives level 3 with 80 left and target 240,
     * and the call returns true.
     */
    public final boolean addExp(int amount) {
        if (this.stats[0][0] == Game.levelCap) {
            this.stats[0][1] += amount;
            if (this.stats[0][1] >= this.stats[0][2]) {
                this.stats[0][1] = this.stats[0][2];
                return false;
            }
        } else {
            this.stats[0][1] += amount;
            if (this.stats[0][1] >= this.stats[0][2]) {
                levelUp();
                return true;
            }
        }
        return false;
    }

    /**
     * Carries the excess exp into the new level, takes the next target from expForLevel of the new
     * level, grants points and refills HP and MP.
     */
    private final void levelUp() {
        this.stats[0][0]++;
        this.stats[0][1] -= this.stats[0][2];
        int newLevel = this.stats[0][0];
        this.stats[0][2] = expForLevel(newLevel);
        // Each level grants 4 realm points plus Game.levelRealmBonus. stats[0][5] is
        // incremented by one per level.
        this.stats[0][3] += 4 + Game.levelRealmBonus;
        this.stats[0][5]++;
        refillVitals();
        // Checks the carried exp again, so one large gain can chain several levels, and it stops
        // at the cap because addExp clamps there.
        addExp(0);
    }

    public final int getFreePoints() {
        return this.stats[0][3];
    }

    public final void setFreePoints(int value) {
        this.stats[0][3] = value;
    }

    /**
     * Sets every skill back to level 1 and restores stats[0][5] to the level plus stats[0][6]; a
     * null skill list returns early and changes nothing.
     */
    public final void resetSkillLevels() {
        if (this.skills == null) {
            return;
        }
        for (int i = 0; i < this.skills.length; i++) {
            this.skills[i].level = 1;
        }
        this.stats[0][5] = getStat(0, 0) + this.stats[0][6];
    }

    public final int getLevel() {
        return this.stats[0][0];
    }

    public final int getHp() {
        return this.stats[1][2];
    }

    /**
     * The base max from constitution * 11 plus the equipment max in row 4; getMaxMp combines the
     * same two rows for spirit.
     */
    public final int getMaxHp() {
        return this.stats[1][3] + this.stats[1][4];
    }

    public final int getMaxMp() {
        return this.stats[2][3] + this.stats[2][4];
    }

    public final int getMp() {
        return this.stats[2][2];
    }

    /**
     * Attack base plus equipment attack plus the temporary bonus; getDefense, getDodge and getCrit
     * combine their rows the same way.
     */
    public final int getAttack() {
        return this.stats[3][2] + this.stats[3][3] + this.attackBonus;
    }

    public final int getDefense() {
        return this.stats[4][2] + this.stats[4][3] + this.defenseBonus;
    }

    public final int getDodge() {
        return this.stats[5][4] + this.stats[5][5] + this.dodgeBonus;
    }

    // 定点数计算：x = (灵力*2+资质)/3 * 0.01，结果为 x / (x + 3) * 100
    public final int calcAttackPower() {
        // Example: spirit 10 and quality 15 give (20 + 15) / 3 = 11 with integer division. Then x
        // = 0.11, and 0.11 / 3.11 * 100 is about 3.5 before FixedMath.toInt.
        return FixedMath.toInt(FixedMath.mul(FixedMath.div(FixedMath.mul(FixedMath.toFixed(((getSpirit() * 2) + getQuality()) / 3), FixedMath.parse("0.01")), FixedMath.mul(FixedMath.toFixed(((getSpirit() * 2) + getQuality()) / 3), FixedMath.parse("0.01")) + FixedMath.toFixed(3)), FixedMath.toFixed(100)));
    }

    public final int getCrit() {
        return this.stats[5][2] + this.stats[5][3] + this.critBonus;
    }

    /**
     * Puts the item in the slot and returns what was there, or null for an empty slot. It applies
     * no stats; applyEquipment does that separately. equipAccessory below does the same for the
     * two accessory slots.
     */
    public final EquipItem equip(EquipItem item, int slot) {
        if (this.equipment[slot] == null) {
            this.equipment[slot] = item;
            return null;
        }
        EquipItem old = this.equipment[slot];
        this.equipment[slot] = item;
        return old;
    }

    public final EquipItem equipAccessory(EquipItem item, int slot) {
        if (this.accessories[slot] == null) {
            this.accessories[slot] = item;
            return null;
        }
        EquipItem old = this.accessories[slot];
        this.accessories[slot] = item;
        return old;
    }

    /**
     * Grows the array by one and appends, so duplicates are kept; a null skill is ignored.
     */
    public final void addSkill(Skill skill) {
        if (skill == null) {
            return;
        }
        if (this.skills == null) {
            this.skills = new Skill[1];
            this.skills[0] = skill;
            return;
        }
        Skill[] old = this.skills;
        this.skills = new Skill[old.length + 1];
        System.arraycopy(old, 0, this.skills, 0, old.length);
        this.skills[this.skills.length - 1] = skill;
    }

    /**
     * Removes only the first matching id. The matched slot is set to null, one pass shifts that
     * null to the end, and the array is shortened by one: [A, B, C] minus B becomes [A, null, C],
     * then [A, C, null], then [A, C]. Removing the last skill leaves an empty array, not null.
     */
    public final void removeSkill(int skillId) {
        if (this.skills == null) {
            return;
        }
        for (int i = 0; i < this.skills.length; i++) {
            if (this.skills[i].id == skillId) {
                this.skills[i] = null;
                for (int i2 = 0; i2 < this.skills.length - 1; i2++) {
                    if (this.skills[i2] == null) {
                        this.skills[i2] = this.skills[i2 + 1];
                        this.skills[i2 + 1] = null;
                    }
                }
                Skill[] old = this.skills;
                this.skills = new Skill[old.length - 1];
                System.arraycopy(old, 0, this.skills, 0, old.length - 1);
                return;
            }
        }
    }

    /**
     * An empty slot (id 0) appends a fresh copy of the skill with proficiency 0. A filled slot
     * instead replaces each learned skill with this id by a fresh copy of the skill at its
     * nextSkillIndex. In both cases the slot then records skillId.
     */
    public final void setSkill(int skillId, int slot) {
        Skill skill;
        if ((skill = ItemManager.findSkill(skillId).copyWithProficiency(0)) != null) {
            if (this.slotSkillIds[slot] == 0) {
                addSkill(skill);
            } else {
                Skill newSkill = ItemManager.findSkill(skill.nextSkillIndex).copyWithProficiency(0);
                for (int i = 0; i < this.skills.length; i++) {
                    if (skillId == this.skills[i].id) {
                        this.skills[i] = null;
                        this.skills[i] = newSkill;
                    }
                }
            }
            this.slotSkillIds[slot] = skillId;
        }
    }

    /**
     * Returns the first matching skill's level, or 0 when the list is null or the id is absent.
     */
    public final int getSkillLevel(int skillId) {
        if (this.skills != null) {
            for (int i = 0; i < this.skills.length; i++) {
                if (this.skills[i].id == skillId) {
                    return this.skills[i].level;
                }
            }
        }
        return 0;
    }

    public final Skill getSkillAt(int index) {
        if (this.skills == null) {
            return null;
        }
        if (index < this.skills.length) {
            return this.skills[index];
        }
        // A null skill list returns null, while an index past the end throws.
        throw new ArrayIndexOutOfBoundsException(index);
    }

    public final Skill findSkill(int skillId) {
        if (this.skills == null) {
            return null;
        }
        for (int i = 0; i < this.skills.length; i++) {
            if (this.skills[i].id == skillId) {
                return this.skills[i];
            }
        }
        return null;
    }

    /**
     * Adds every item value as a delta. Equipment attack includes arm * 4 plus item speed, defense
     * adds talent * 4, max HP adds bone * 11 and max MP adds spirit * 13. removeEquipment
     * subtracts the same terms, so both methods must change together.
     */
    public final void applyEquipment(EquipItem item) {
        // The suit count is updated first, so updateStatusEffect below already sees a full suit
        // when this item completes it.
        updateSuitCount(true, item.effectType);
        setStat(1, 1, item.bone);
        setStat(2, 1, item.spirit);
        setStat(3, 1, item.arm);
        setStat(4, 1, item.talent);
        setStat(4, 3, item.defense + calcDefenseBase(item.talent));
        setStat(3, 3, item.attack + calcAttackBase(item.arm, item.speed, item.talent));
        setStat(1, 4, item.life + calcHpBase(item.bone));
        setStat(2, 4, item.innerPower + calcMpBase(item.spirit));
        // Agility comes after the other equipment rows because it triggers
        // recomputeDerivedSecondary, which reads them.
        setStat(5, 1, item.agility);
        setStat(5, 7, item.speed);
        // Items of kind 5 grant skills instead of a status effect: price 0 stores item.cooldown as
        // a passive skill id, and any other price learns that skill. Other kinds pass cooldown and
        // duration to updateStatusEffect.
        if (item.kind != 5) {
            updateStatusEffect(item.cooldown, item.duration, item.effectType);
            return;
        }
        if (item.price == 0) {
            if (this.passiveSkills == null) {
                this.passiveSkills = new Vector<>(1, 1);
            }
            this.passiveSkills.addElement(new int[]{item.cooldown});
            return;
        }
        addSkill(ItemManager.findSkill(item.cooldown).copyWithProficiency(0));
    }

    /**
     * A negative id means no suit. Unequipping clears the active suit and, for suit 5, removes its
     * skill. Reaching 5 sets the count to 5, marks the suit active and grants its bonus.
     */
    private final void updateSuitCount(boolean equip, byte suitId) {
        if (suitId >= 0) {
            if (equip) {
                this.suitCounts[suitId] = this.suitCounts[suitId] + 1;
            } else {
                this.suitCounts[suitId] = this.suitCounts[suitId] - 1;
                onSuitDeactivated(suitId);
                this.suitIndex = -1;
            }
            if (this.suitCounts[suitId] >= 5) {
                this.suitCounts[suitId] = 5;
                this.suitIndex = suitId;
                System.out.println(new StringBuffer().append("suitindex:").append(suitId).toString());
                onSuitActivated(suitId);
            }
            if (this.suitCounts[suitId] < 0) {
                this.suitCounts[suitId] = 0;
            }
        }
    }

    /**
     * effectId 0 or below does nothing. The first entry with the same id is updated in place;
     * otherwise a new entry with stack 1 is appended.
     */
    private final void updateStatusEffect(int effectId, int param, byte suitId) {
        if (effectId > 0) {
            if (this.statusEffects == null) {
                this.statusEffects = new Vector<>(1, 1);
                int[] newEffect = {effectId, param, 1};
                this.statusEffects.addElement(newEffect);
                return;
            }
            int applied = 0;
            for (int i = 0; i < this.statusEffects.size(); i++) {
                int[] eff = (int[]) this.statusEffects.elementAt(i);
                if (effectId == eff[0]) {
                    // Once an entry has stacked 5 or more times, its param is halved before the
                    // new one is added: {7, 10, 5} plus 4 gives 5 + 4 = 9 and stack 6, or 18 if
                    // the item's suit is complete.
                    if (eff[2] >= 5) {
                        eff[1] /= 2;
                    }
                    eff[1] = eff[1] + param;
                    if (param > 0) {
                        eff[2] = eff[2] + 1;
                        if (suitId >= 0 && this.suitCounts[suitId] >= 5) {
                            eff[1] = eff[1] * 2;
                        }
                    } else {
                        // A zero or negative param, as removeEquipment sends, lowers the stack and
                        // drops the entry at stack 0.
                        eff[2] = eff[2] - 1;
                        if (eff[2] <= 0) {
                            this.statusEffects.removeElement(eff);
                        }
                    }
                    applied++;
                    break;
                }
            }
            // No entry had this id, so a new one starts at stack 1.
            if (applied <= 0) {
                int[] newEffect2 = {effectId, param, 1};
                this.statusEffects.addElement(newEffect2);
            }
        }
    }

    /**
     * Mirrors applyEquipment with every delta negated, in the same order, so the secondary crit
     * and dodge read the already lowered equipment rows.
     */
    public final void removeEquipment(EquipItem item) {
        updateSuitCount(false, item.effectType);
        setStat(1, 1, -item.bone);
        setStat(2, 1, -item.spirit);
        setStat(3, 1, -item.arm);
        setStat(4, 1, -item.talent);
        setStat(4, 3, -(item.defense + calcDefenseBase(item.talent)));
        setStat(3, 3, -(item.attack + calcAttackBase(item.arm, item.speed, item.talent)));
        setStat(1, 4, -(item.life + calcHpBase(item.bone)));
        setStat(2, 4, -(item.innerPower + calcMpBase(item.spirit)));
        setStat(5, 1, -item.agility);
        setStat(5, 7, -item.speed);
        if (item.kind != 5) {
            updateStatusEffect(item.cooldown, -item.duration, item.effectType);
            return;
        }
        if (item.price == 0) {
            if (this.passiveSkills == null) {
                return;
            }
            // A single passive entry is cleared without comparing ids; otherwise the first entry
            // with the item's id is removed.
            if (this.passiveSkills.size() == 1) {
                this.passiveSkills.removeAllElements();
                return;
            }
            for (int i = 0; i < this.passiveSkills.size(); i++) {
                int[] skill = (int[]) this.passiveSkills.elementAt(i);
                if (item.cooldown == skill[0]) {
                    this.passiveSkills.removeElement(skill);
                    return;
                }
            }
            return;
        }
        removeSkill(item.cooldown);
    }

    /**
     * Uses only the first argument: 20 gives 3.
     */
    public static final int calcDodge(int curSpeed, int baseSpeed, int newSpeed) {
        return (curSpeed * 3) / 20;
    }

    /**
     * Ignores quality: arguments 10, 20, any and 20 give (20 + 20 + 20) / 20 = 3.
     */
    public static final int calcCrit(int spiritVal, int agility, int quality, int constitution) {
        return ((spiritVal * 2) + agility + constitution) / 20;
    }

    public static final int calcHpBase(int bone) {
        return bone * 11;
    }

    public static final int calcMpBase(int spirit) {
        return spirit * 13;
    }

    /**
     * Ignores talent: arm 10 and speed 5 give 45.
     */
    public static final int calcAttackBase(int arm, int speed, int talent) {
        return (arm * 4) + speed;
    }

    public static final int calcDefenseBase(int talent) {
        return talent * 4;
    }

    /**
     * The exp needed at a level: level 5 needs 25 * 20 + 60 = 560.
     */
    public static final int expForLevel(int level) {
        return (level * level * 20) + 60;
    }

    /**
     * Returns null when role.txt has no row for the id; otherwise returns a role loaded from that
     * row with 0 free points and full HP and MP.
     */
    public static final Role createRole(int roleId) {
        Role role = null;
        String[] data;
        if ((data = loadRoleRow(roleId)) != null) {
            role = new Role();
            role.loadFromRow(data);
            role.roleId = roleId;
            role.setFreePoints(0);
            role.refillVitals();
        }
        return role;
    }

    // 在 role.txt catalog 里查指定 roleId 的行数据
    private static final String[] loadRoleRow(int roleId) {
        Catalog cat;
        int count = (cat = ResourceLoader.open("/res/data/role.txt")).readInt("count");
        String[] data = null;
        for (int i = 0; i < count; i++) {
            if (Integer.parseInt((data = cat.getList(Integer.toString(i)))[0]) == roleId) {
                return data;
            }
        }
        cat.release();
        Runtime.getRuntime().gc();
        return null;
    }

    /**
     * Builds a role without role.txt: only id, name, level and skills are set, so every other stat
     * stays 0, including the HP and MP maxima. Skills are stored as ItemManager.findSkill returns
     * them, without copyWithProficiency.
     */
    public static final Role createCustomRole(int roleId, String name, int level, int[] skillIds) {
        Role role;
        (role = new Role()).stats = new int[6][8];
        role.roleId = roleId;
        role.name = name;
        role.setStat(0, 0, level);
        if (skillIds != null) {
            role.skills = new Skill[skillIds.length];
            for (int i = 0; i < skillIds.length; i++) {
                role.skills[i] = ItemManager.findSkill(skillIds[i]);
            }
        }
        return role;
    }

    /**
     * Applies the role's row again to an existing role, which takes the reload branch of
     * loadFromRow; a missing row leaves the role unchanged.
     */
    public static final void reloadRole(Role role) {
        String[] data;
        if ((data = loadRoleRow(role.roleId)) != null) {
            role.loadFromRow(data);
        }
    }

    /**
     * Puts the vector's own int[] entries into an array for writeRole, or returns null when there
     * is no list.
     */
    private final int[][] getStatusEffects() {
        if (this.statusEffects == null) {
            return null;
        }
        int[][] arr = new int[this.statusEffects.size()][];
        for (int i = 0; i < this.statusEffects.size(); i++) {
            arr[i] = (int[]) this.statusEffects.elementAt(i);
        }
        return arr;
    }

    /**
     * Replaces the list with a new vector holding the given entries. Null input leaves an empty
     * vector rather than null, so later effects take the search path in updateStatusEffect.
     */
    private final void setStatusEffects(int[][] data) {
        if (this.statusEffects != null) {
            this.statusEffects.removeAllElements();
        }
        this.statusEffects = null;
        this.statusEffects = new Vector<>(1, 1);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                this.statusEffects.addElement(data[i]);
            }
        }
    }

    // 从存档流反序列化整个 Role，含技能、装备、套装
    public static final void readRole(DataInputStream dis, Role role) {
        // Reads the fields in writeRole's order. The matrix is taken as stored, bypassing setStat,
        // so derived values come from the stream. Any exception is printed and swallowed, which
        // can leave the role partly filled.
        try {
            role.roleId = dis.readShort();
            role.name = dis.readUTF();
            role.stats = DataCodec.readIntMatrix(dis);
            role.setStatusEffects(DataCodec.readIntMatrix(dis));
            short count;
            // A count of 0 leaves any existing skills array unchanged.
            if ((count = dis.readShort()) > 0) {
                role.skills = new Skill[count];
                for (int i = 0; i < count; i++) {
                    // Each skill entry holds a short ID followed by the proficiency that writeRole
                    // wrote.
                    role.skills[i] = ItemManager.findSkill(dis.readShort()).copyWithProficiency(dis.readInt());
                }
            }
            role.slotSkillIds = DataCodec.readIntArray(dis);
            // Each slot is either a null array for an empty slot or {item id, forgeLevel,
            // effectId, value, bonusPercent}, rebuilt through withLevel; accessories store only
            // the id.
            for (int i = 0; i < role.equipment.length; i++) {
                int[] equipData;
                if ((equipData = DataCodec.readIntArray(dis)) != null) {
                    EquipItem item = (EquipItem) ItemManager.getItem(1, equipData[0]);
                    role.equipment[i] = item.withLevel(equipData[1], equipData[2], equipData[3], equipData[4]);
                }
            }
            for (int i = 0; i < role.accessories.length; i++) {
                int[] accData;
                if ((accData = DataCodec.readIntArray(dis)) != null) {
                    role.accessories[i] = (EquipItem) ItemManager.getItem(1, accData[0]);
                }
            }
            role.suitCounts = DataCodec.readIntArray(dis);
            // Undoes the +10 offset that writeRole adds, so -1 (stored as 9) comes back as -1.
            role.suitIndex = (byte)(dis.readByte() - 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void writeRole(DataOutputStream dos, Role role) {
        try {
            dos.writeShort(role.roleId);
            dos.writeUTF(role.name);
            DataCodec.writeIntMatrix(dos, role.stats);
            DataCodec.writeIntMatrix(dos, role.getStatusEffects());
            if (role.skills != null) {
                // Counts and ids are written as shorts, which keep only their low 16 bits; roleId
                // above is written the same way.
                dos.writeShort(role.skills.length);
                for (int i = 0; i < role.skills.length; i++) {
                    dos.writeShort(role.skills[i].id);
                    dos.writeInt(role.skills[i].proficiency);
                }
            } else {
                dos.writeShort(0);
            }
            DataCodec.writeIntArray(dos, role.slotSkillIds);
            for (int i = 0; i < role.equipment.length; i++) {
                EquipItem item;
                if ((item = role.equipment[i]) != null) {
                    DataCodec.writeIntArray(dos, new int[]{item.id, item.forgeLevel, item.effectId, item.value, item.bonusPercent});
                } else {
                    DataCodec.writeIntArray(dos, null);
                }
            }
            for (int i = 0; i < role.accessories.length; i++) {
                EquipItem item;
                if ((item = role.accessories[i]) != null) {
                    DataCodec.writeIntArray(dos, new int[]{item.id});
                } else {
                    DataCodec.writeIntArray(dos, null);
                }
            }
            DataCodec.writeIntArray(dos, role.suitCounts);
            dos.writeByte(role.suitIndex + 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completing suit 5 grants skill 17 if it is missing. A role that already has it only makes a
     * copy that is discarded, and an ArrayIndexOutOfBoundsException is ignored.
     */
    private final void onSuitActivated(int suitId) {
        if (suitId == 5) {
            try {
                // A role without skill 17 (findSkill gives null, so the call throws a
                // NullPointerException) is granted it at level 2.
                findSkill(17).copyWithProficiency(2);
            } catch (NullPointerException e) {
                addSkill(ItemManager.findSkill(17).copyWithProficiency(2));
            } catch (ArrayIndexOutOfBoundsException e2) {
            }
        }
    }

    /**
     * Losing a suit-5 piece removes the first learned skill with id 17.
     */
    private final void onSuitDeactivated(int suitId) {
        if (suitId == 5) {
            removeSkill(17);
        }
    }
}
