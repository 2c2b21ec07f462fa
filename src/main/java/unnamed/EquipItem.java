/*
 * Models equipment: a catalogue template holds base stats, and withLevel builds a rolled instance
 * from it with a forge level, an effect, an effect amount and a bonus percent. In that instance
 * the primary stats are scaled from the template by kind, and the secondary stats come from the
 * effect amount. withLevel then calls buildDescription. It writes the display text as
 * newline-separated lines and fills lines and colors in parallel, one color for each line it
 * writes. Static getters derive base stats, price and bonus tier from kind and level alone.
 */
package unnamed;

import java.util.Vector;

public final class EquipItem extends Item {

    /**
     * Primary stats: withLevel fills attack, defense, innerPower, life, critical and speed from
     * the template's own values through scale, choosing which ones by kind.
     */
    public int attack;
    public int defense;
    public int life;
    public int innerPower;
    /**
     * Secondary stats: withLevel sets them from the effect amount. Effects 0 to 4 and 6 to 10
     * double the amount into two of them, and effect 11 subtracts it from all five.
     */
    public int bone;
    public int spirit;
    public int arm;
    public int talent;
    public int dodge;
    public int critical;
    public int agility;
    public int speed;
    /**
     * Also indexes rarityColors in withLevel and is the flat extra that scale adds once a bonus
     * percent is present.
     */
    public int forgeLevel;
    /**
     * Percent used by scale; zero leaves every scaled stat at the template's base value, with no
     * forge extra.
     */
    public int bonusPercent;
    /**
     * In a withLevel result, the effect amount the secondary stats were derived from.
     */
    public int value;
    /**
     * -1 means no effect and matches no case in withLevel or buildDescription. 6 to 11 also add a
     * special-effect label from row 2 of attributeLabels.
     */
    public int effectId = -1;
    public String description;
    /**
     * Only effects 6 to 10 set cooldown and duration; for every other effect they keep these
     * defaults.
     */
    public int cooldown = -1;
    public int duration = 0;
    public int level;
    /**
     * Set by withLevel to effectId - 6 for effects 6 to 11; otherwise -1.
     */
    public byte effectType = -1;
    public int ownerRoleId = 0;
    public int index = 0;
    /**
     * Filled by buildDescription alongside lines, one entry for each line it appends.
     */
    public int[] colors;
    public String[] lines;
    public boolean inUse;
    public int sold;
    // 4 for level 50 and above (getBonusTier); such pieces are not sold in shops.
    public int bonusTier;
    /**
     * Indexed by forge level, so withLevel needs a forge level from 0 to 6 when the effect is
     * below 6; any effect 6 or above takes the last entry.
     */
    private static final int[] rarityColors = new int[] {
        16777215, 65280, 3368703, 16711935, 16737792, 16711680, 32768
    };
    /**
     * Row is the effect id for effects 0 to 5 (column 0) or effect - 6 for effects 6 to 11 (column
     * 1); see formatEffect.
     */
    private static final String[][] pathNames = new String[][] {
        {
            "\u4e13\u6ce8", "\u5929\u547d"
        }, {
            "\u86ee\u6a2a", "\u6212\u5f8b"
        }, {
            "\u51a5\u60f3", "\u6148\u60b2"
        }, {
            "\u7075\u52a8", "\u8d2a\u72fc"
        }, {
            "\u8654\u8bda", "\u684e\u688f"
        }, {
            "", "\u8c1c\u56e2"
        }
    };
    /**
     * Row 0 holds the forge-level label and primary-stat labels, row 1 the secondary stats plus
     * speed at index 5, and row 2 one label per effect 6 to 11.
     */
    private static final String[][] attributeLabels = new String[][] {
        {
            "\u953b\u9020\u7b49\u7ea7", "+\u653b\u51fb", "+\u9632\u5fa1", "+\u5185\u529b",
            "+\u751f\u547d"
        }, {
            "+\u6839\u9aa8", "+\u7075\u529b", "+\u81c2\u529b", "+\u8d44\u8d28", "+\u8eab\u6cd5", "+\u901f\u5ea6"
        }, {
            "\u9644\u52a0\u7981\u9b54\u6548\u679c", "\u9644\u52a0\u4f24\u5bb3\u53cd\u5f39\u6548\u679c", "\u9644\u52a0\u56de\u84dd\u6548\u679c",
            "\u9644\u52a0\u5438\u8840\u6548\u679c", "\u9644\u52a0\u5b9a\u8eab\u6548\u679c", "\u5982\u5176\u540d\uff0c\u8ff7\u4e00\u6837"
        },
        {
            "\u9700\u8981\u7b49\u7ea7"
        }
    };
    
    public EquipItem() {
        // Category 1 is the category create(int) asks ItemManager for.
        category = 1;
        extra = 0;
    }

    /**
     * Adds percent of base plus the flat extra, with integer division: scale(40, 25, 3) = 40 + 10
     * + 3 = 53, while scale(40, 0, 3) = 40 because the extra is skipped without a percent.
     */
    private final int scale(int base, int percent, int extra) {
        if (percent > 0) {
            return base + base * percent / 100 + extra;
        }
        return base;
    }

    /**
     * Effects 0 to 5 show the column-0 label, the name and the amount, so effect 2 with amount 5
     * gives "(" + pathNames[2][0] + ")" + name + "+5". Effects 6 and up show the column-1 label of
     * row effect - 6 and no amount.
     */
    public final String formatEffect(int effect, int amount) {
        if (effect == -1) {
            return name;
        }
        if (effect >= 6) {
            return new StringBuffer().append("(").append(pathNames[effect - 6][1]).append(")").append(name).toString();
        }
        return new StringBuffer().append("(").append(pathNames[effect][0]).append(")").append(name).append("+").append(amount).toString();
    }
    /**
     * Sets only the listed fields; name, level, text and all stats stay at their defaults, so the
     * result is a bare template.
     */
    public static final EquipItem create(int id, int kind, int forgeLevel, int effectId, int value, int bonusPercent) {
        EquipItem item = new EquipItem();
        item.id = id;
        item.kind = kind;
        item.forgeLevel = forgeLevel;
        item.effectId = effectId;
        item.value = value;
        item.bonusPercent = bonusPercent;
        return item;
    }

    // Copies this item with the given forge level, effect, effect amount and bonus percent applied
    public final EquipItem withLevel(int newForgeLevel, int effect, int amount, int newBonus) {
        // A fresh item rather than a clone: any stat not copied here stays 0 unless one of the
        // switches below sets it.
        EquipItem item = new EquipItem();
        item.id = id;
        item.forgeLevel = newForgeLevel;
        item.x = x;
        item.color = rarityColors[effect >= 6 ? rarityColors.length - 1 : newForgeLevel];
        item.value = amount;
        item.description = formatEffect(effect, amount);
        item.name = name;
        item.level = level;
        item.bonusPercent = newBonus;
        item.text = text;
        item.price = price;
        item.ownerRoleId = ownerRoleId;
        item.icon = icon;
        item.sold = sold;
        item.inUse = inUse;
        item.kind = kind;
        // Effect ids fit in a byte, and -1 stays -1 and matches no case, so secondary stats stay
        // 0.
        item.effectId = (byte) effect;
        // Each positive case doubles the amount, e.g. effect 0 with amount 5 gives arm 10 and
        // agility 10. Effects 6 to 10 repeat the pattern of 0 to 4 and add cooldown, duration and
        // effectType.
        switch (item.effectId) {
            case 0:
                item.arm = item.value << 1;
                item.agility = item.value << 1;
                break;

            case 1:
                item.arm = item.value << 1;
                item.bone = item.value << 1;
                break;

            case 2:
                item.bone = item.value << 1;
                item.spirit = item.value << 1;
                break;

            case 3:
                item.agility = item.value << 1;
                item.talent = item.value << 1;
                break;

            case 4:
                item.spirit = item.value << 1;
                item.talent = item.value << 1;
                break;

            case 6:
                item.arm = item.value << 1;
                item.agility = item.value << 1;
                item.cooldown = 20;
                item.duration = 5;
                item.effectType = 0;
                break;

            case 7:
                item.arm = item.value << 1;
                item.bone = item.value << 1;
                item.cooldown = 13;
                item.duration = 10;
                item.effectType = 1;
                break;

            case 8:
                item.bone = item.value << 1;
                item.spirit = item.value << 1;
                item.cooldown = 4;
                item.duration = 3;
                item.effectType = 2;
                break;

            case 9:
                item.agility = item.value << 1;
                item.talent = item.value << 1;
                item.cooldown = 12;
                item.duration = 10;
                item.effectType = 3;
                break;

            case 10:
                item.talent = item.value << 1;
                item.spirit = item.value << 1;
                item.cooldown = 2;
                item.duration = 3;
                item.effectType = 4;
                break;

            case 11:
                // Effect 11 lowers all five stats by the plain amount: amount 5 sets each to -5.
                item.spirit = -item.value;
                item.bone = -item.value;
                item.arm = -item.value;
                item.talent = -item.value;
                item.agility = -item.value;
                item.effectType = 5;
                break;
        }
        // Uses the template's stat values as base, so kind 2 with template attack 40, bonus 25 and
        // forge level 3 gets attack 53. Kind 5 and unknown kinds get no primary stats.
        switch (kind) {
            case 0:
            case 1:
                item.defense = scale(defense, newBonus, newForgeLevel);
                item.innerPower = scale(innerPower, newBonus, newForgeLevel);
                item.life = scale(life, newBonus, newForgeLevel);
                break;

            case 2:
                item.attack = scale(attack, newBonus, newForgeLevel);
                item.critical = scale(critical, newBonus, newForgeLevel);
                break;

            case 3:
                item.defense = scale(defense, newBonus, newForgeLevel);
                item.innerPower = scale(innerPower, newBonus, newForgeLevel);
                break;

            case 4:
                item.defense = scale(defense, newBonus, newForgeLevel);
                item.life = scale(life, newBonus, newForgeLevel);
                item.speed = scale(speed, newBonus, newForgeLevel);
                break;
        }
        // Must run last: it reads the finished stats, the formatted description and the template
        // text already copied into item.text.
        buildDescription(item);
        return item;
    }

    /**
     * Kind 1 at level 10 gives 3 * 10 + 12 = 42; kinds 2, 3, 5 and any other kind give 0.
     */
    public static final int getLife(EquipItem item) {
        switch (item.kind) {
            case 0:
                return item.level * 2 + 10;

            case 1:
                return item.level * 3 + 12;

            case 2:
                return 0;

            case 4:
                return item.level * 3;
        }
        return 0;
    }

    public static final int getBonusTier(EquipItem item) {
        if (item.level > 49) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Kind 1 at level 10 gives 2 * 10 + 3 = 23; only kinds 0, 1 and 3 give a nonzero value.
     */
    public static final int getDefense(EquipItem item) {
        switch (item.kind) {
            case 0:
                return item.level * 1 + 2;

            case 1:
                return item.level * 2 + 3;

            case 2:
                return 0;

            case 3:
                return item.level * 2;

            case 4:
                return 0;
        }
        return 0;
    }

    public static final int getSpare(EquipItem item) {
        return 0;
    }

    /**
     * Integer division: a kind 2 item at level 20 gives 2, and at level 6 gives 0.
     */
    public static final int getDodge(EquipItem item) {
        switch (item.kind) {
            case 2:
                return item.level / 7;
        }
        return 0;
    }

    public static final int getPrice(EquipItem item) {
        // Level 10 costs 50 + 10 * 10 * 5 = 550; level 0 costs the floor of 50.
        return 50 + item.level * item.level * 5;
    }

    public static final int getEvade(EquipItem item) {
        // Kind 2 at level 10 gives 50; all other kinds give 0.
        switch (item.kind) {
            case 2:
                return item.level * 5;
        }
        return 0;
    }

    /**
     * Uses FixedMath so fractional multipliers stay exact before truncating: kind 0 at level 10
     * gives 23 + 5 = 28.
     */
    public static final int getAgility(EquipItem item) {
        switch (item.kind) {
            case 0:
                return FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(item.level), FixedMath.parse("2.3"))) + 5;

            case 1:
                return FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(item.level), FixedMath.parse("3.4"))) + 8;

            case 3:
                return FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(item.level), FixedMath.parse("1.3"))) + 4;

            case 4:
                return FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(item.level), FixedMath.parse("1.5"))) + 3;
        }
        // Kinds 2, 5 and any other kind give 0.
        return 0;
    }

    public static final int getTalentBonus(EquipItem item) {
        // Integer division after multiplying: kind 4 at level 10 gives 20 / 7 = 2, and kind 3 at
        // level 10 gives 1.
        switch (item.kind) {
            case 3:
                return item.level * 1 / 7;

            case 4:
                return item.level * 2 / 7;
        }
        return 0;
    }
    /**
     * Writes each line into buffer and pushes its color at the same time. Lines go in this order:
     * name line, forge level, kind stats, secondary stats, effect label, critical, dodge, speed,
     * level requirement, then the template text.
     */
    private static final void buildDescription(EquipItem item) {
        StringBuffer buffer = new StringBuffer();
        // Holds one-element int arrays, one per appended line, which are flattened into colors at
        // the end.
        Vector vector = new Vector();
        vector.addElement(new int[] {
            16514970
        });
        // For a withLevel result this is the formatEffect string; otherwise the plain name.
        buffer.append(new StringBuffer().append(item.describe()).append("\n").toString());
        // Forge level 0 adds no line.
        if (item.forgeLevel > 0) {
            buffer.append(new StringBuffer().append(attributeLabels[0][0]).append(item.forgeLevel).append("\n").toString());
            vector.addElement(new int[] {
                7974203
            });
        }
        // Kind 5 lists the secondary stats here, so the effect switch below skips them for kind 5.
        switch (item.kind) {
            case 5:
                if (item.spirit > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][1]).append(item.spirit).append("\n").toString());
                    vector.addElement(new int[] {
                        2340560
                    });
                }
                if (item.talent > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][3]).append(item.talent).append("\n").toString());
                    vector.addElement(new int[] {
                        13416754
                    });
                }
                if (item.arm > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][2]).append(item.arm).append("\n").toString());
                    vector.addElement(new int[] {
                        2340560
                    });
                }
                if (item.bone > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][0]).append(item.bone).append("\n").toString());
                    vector.addElement(new int[] {
                        13416754
                    });
                }
                if (item.agility > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][4]).append(item.agility).append("\n").toString());
                    vector.addElement(new int[] {
                        2340560
                    });
                }
                break;

            case 0:
                buffer.append(new StringBuffer().append(attributeLabels[0][2]).append(item.defense).append("\n").toString());
                buffer.append(new StringBuffer().append(attributeLabels[0][3]).append(item.innerPower).append("\n").toString());
                vector.addElement(new int[] {
                    16676352
                });
                vector.addElement(new int[] {
                    16676352
                });
                break;

            case 1:
                buffer.append(new StringBuffer().append(attributeLabels[0][2]).append(item.defense).append("\n").toString());
                buffer.append(new StringBuffer().append(attributeLabels[0][3]).append(item.innerPower).append("\n").toString());
                buffer.append(new StringBuffer().append(attributeLabels[0][4]).append(item.life).append("\n").toString());
                vector.addElement(new int[] {
                    16676352
                });
                vector.addElement(new int[] {
                    16676352
                });
                vector.addElement(new int[] {
                    16676352
                });
                break;

            case 2:
                buffer.append(new StringBuffer().append(attributeLabels[0][1]).append(item.attack).append("\n").toString());
                vector.addElement(new int[] {
                    16676352
                });
                break;

            case 3:
                buffer.append(new StringBuffer().append(attributeLabels[0][2]).append(item.defense).append("\n").toString());
                buffer.append(new StringBuffer().append(attributeLabels[0][3]).append(item.innerPower).append("\n").toString());
                vector.addElement(new int[] {
                    16676352
                });
                vector.addElement(new int[] {
                    16676352
                });
                break;

            case 4:
                buffer.append(new StringBuffer().append(attributeLabels[0][2]).append(item.defense).append("\n").toString());
                buffer.append(new StringBuffer().append(attributeLabels[0][4]).append(item.life).append("\n").toString());
                vector.addElement(new int[] {
                    16676352
                });
                vector.addElement(new int[] {
                    16676352
                });
                break;
        }
        // For effects 0..10, only positive secondary stats are listed. Effect 11, which lowers all
        // five, states that all stats are reduced.
        switch (item.effectId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (item.kind == 5) break;
                if (item.bone > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][0]).append(item.bone).append("\n").toString());
                    vector.addElement(new int[] {
                        13416754
                    });
                }
                if (item.spirit > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][1]).append(item.spirit).append("\n").toString());
                    vector.addElement(new int[] {
                        2340560
                    });
                }
                if (item.arm > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][2]).append(item.arm).append("\n").toString());
                    vector.addElement(new int[] {
                        2340560
                    });
                }
                if (item.talent > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][3]).append(item.talent).append("\n").toString());
                    vector.addElement(new int[] {
                        13416754
                    });
                }
                if (item.agility > 0) {
                    buffer.append(new StringBuffer().append(attributeLabels[1][4]).append(item.agility).append("\n").toString());
                    vector.addElement(new int[] {
                        2340560
                    });
                }
                break;

            case 11:
                buffer.append("\u6240\u6709\u5c5e\u6027\u6709\u6240\u51cf\u5c11\uff01\n");
                vector.addElement(new int[] {
                    11760092
                });
                break;
        }
        // Effects 6 to 11 map to row 2 indices 0 to 5, so effect 8 adds attributeLabels[2][2]. A
        // value of -1 or 0 to 5 adds nothing.
        if (item.effectId > 5) {
            buffer.append(new StringBuffer().append(attributeLabels[2][item.effectId - 6]).append("\n").toString());
            vector.addElement(new int[] {
                11760092
            });
        }
        // Only positive values get a line, so a zero critical, dodge or speed is left out of the
        // text.
        if (item.critical > 0) {
            buffer.append(new StringBuffer().append("+\u66b4\u51fb").append(item.critical).append("\n").toString());
            vector.addElement(new int[] {
                16646151
            });
        }
        if (item.dodge > 0) {
            buffer.append(new StringBuffer().append("+\u95ea\u907f").append(item.dodge).append("\n").toString());
            vector.addElement(new int[] {
                16646151
            });
        }
        if (item.speed > 0) {
            buffer.append(new StringBuffer().append(attributeLabels[1][5]).append(item.speed).append("\n").toString());
            vector.addElement(new int[] {
                3669865
            });
        }
        // Level 0 skips the level requirement line.
        if (item.level > 0) {
            vector.addElement(new int[] {
                6383564
            });
            buffer.append(new StringBuffer().append("\u9700\u8981\u7b49\u7ea7").append(item.level).append("\n").toString());
        }
        // item.text must still hold the plain template text here, because it is appended as the
        // last line before being replaced by the full description.
        buffer.append(new StringBuffer().append(item.text).append("\n").toString());
        vector.addElement(new int[] {
            13421772
        });
        // Flattens the per-line colors so that colors[i] pairs with the i-th line written above.
        int[] colorArray = new int[vector.size()];
        for (int idx = 0; idx < vector.size(); idx++) {
            colorArray[idx] = ((int[]) vector.elementAt(idx))[0];
        }
        vector.removeAllElements();
        // text, lines and colors are replaced together, so they stay consistent after this call.
        item.text = buffer.toString();
        item.lines = GameUtil.split(item.text, "\n");
        item.colors = colorArray;
    }
    /**
     * Returns the formatEffect string once withLevel has set description, and the name otherwise.
     */
    public final String describe() {
        if (description == null) {
            return name;
        } else {
            return description;
        }
    }
    public final Item copyWithCount(int sub) {
        // Produces a withLevel copy with forge level 0, the first rarity color and bonus 0, so
        // scale keeps the template's base stats. Effect 0 with amount 0 leaves arm and agility at
        // 0.
        return withLevel(0, 0, 0, 0);
    }

    /**
     * The catalogue template with this id (null when none), as script rewards name gear by id alone.
     */
    public static final EquipItem create(int id) {
        return (EquipItem) ItemManager.getItem(1, id);
    }

    /**
     * Whether shops offer this catalogue piece: only pieces below level 50 (bonus tier 0).
     */
    public final boolean isSoldInShops() {
        return bonusTier == 0;
    }
}
