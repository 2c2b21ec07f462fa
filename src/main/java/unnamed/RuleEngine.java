/*
 * Item crafting rules paid for with a score. isEnough compares ItemManager.score with a threshold
 * of 500. Every recipe except tryRefine adds its product through ItemManager and deducts that
 * threshold, and none of them calls isEnough itself. Each recipe returns the created item, or null
 * when its inputs do not match. Only tryRefine removes an input item.
 */
package unnamed;

public final class RuleEngine {
    /**
     * Both the score cost of each recipe and the minimum score isEnough accepts; nothing shown
     * here changes it.
     */
    private static int threshold = 500;

    public static final boolean isEnough(ItemManager items) {
        // A score equal to the threshold counts as enough: 500 passes and 499 fails.
        if (items.score < threshold) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Three category-3 items of the same kind (0, 1 or 2) and the same id below 7 yield category-3
     * item id+3. For example, three id-2 items give id 5, so results range up to id 9.
     */
    public final Item mergeTriple(Item item1, Item item2, Item item3, ItemManager items) {
        if (item1 != null && item2 != null && item3 != null) {
            int kind;
            int id;
            if (item1.category == 3
                    && item2.category == 3
                    && item3.category == 3
                    && ((kind = item1.kind) == 2 || kind == 0 || kind == 1)
                    && kind == item2.kind
                    && kind == item3.kind
                    && (id = ((StackableItem)item1).id) < 7
                    && id == ((StackableItem)item2).id
                    && id == ((StackableItem)item3).id) {
                StackableItem result = (StackableItem)ItemManager.getItem(3, id + 3);
                items.addItem(result, 1);
                items.addScore(-RuleEngine.threshold);
                return result;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Two kind-4 materials whose badge equals the weapon's value raise that value by one, e.g.
     * value 3 with badges 3 and 3 gives 4. At value 10 the weapon instead needs forgeLevel 5 and
     * gets effectId+7. Any other pair goes to tryAdvance, swapped so that a kind-2 first material
     * is passed second.
     */
    public final Item tryEvolve(Item weapon, Item mat1, Item mat2, ItemManager items) {
        if (weapon != null && mat1 != null && mat2 != null && weapon.category == 1 && mat1.category == 3 && mat2.category == 3) {
            EquipItem w = (EquipItem)weapon;
            StackableItem s1 = (StackableItem)mat1;
            StackableItem s2 = (StackableItem)mat2;
            if (s1.kind == 4 && s2.kind == 4) {
                if (w.value > 0 && w.effectId < 6) {
                    if (w.value == s1.badge && s2.badge == s1.badge) {
                        EquipItem result;
                        if (w.value == 10) {
                            if (w.forgeLevel == 5) {
                                result = w.withLevel(w.forgeLevel, w.effectId + 7, w.value, w.bonusPercent);
                                items.addItem(result, 0);
                                items.addScore(-RuleEngine.threshold);
                                return result;
                            } else {
                                return null;
                            }
                        } else {
                            result = w.withLevel(w.forgeLevel, w.effectId, w.value + 1, w.bonusPercent);
                            items.addScore(-RuleEngine.threshold);
                            items.addItem(result, 0);
                            return result;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (s1.kind == 2) {
                return this.tryAdvance(w, s2, s1, items);
            } else {
                return this.tryAdvance(w, s1, s2, items);
            }
        } else {
            return null;
        }
    }

    /**
     * Below forgeLevel 5, a kind-2 weapon needs a kind-0 then a kind-2 material, and other weapons
     * need a kind-1 then a kind-2. The level rises by one, and bonusPercent rises by the badge
     * average rounded down by the shift, e.g. badges 3 and 6 add 4.
     */
    private final Item tryAdvance(EquipItem weapon, StackableItem mat1, StackableItem mat2, ItemManager items) {
        if (weapon.forgeLevel < 5 && weapon.effectId < 6) {
            EquipItem w;
            if (weapon.kind == 2 && mat1.kind == 0 && mat2.kind == 2) {
                w = weapon.withLevel(weapon.forgeLevel + 1, weapon.effectId, weapon.value, weapon.bonusPercent + (mat1.badge + mat2.badge >> 1));
                items.addItem(w, 0);
                items.addScore(-RuleEngine.threshold);
                return w;
            } else if (weapon.kind != 2 && mat1.kind == 1 && mat2.kind == 2) {
                w = weapon.withLevel(weapon.forgeLevel + 1, weapon.effectId, weapon.value, weapon.bonusPercent + (mat1.badge + mat2.badge >> 1));
                items.addItem(w, 0);
                items.addScore(-RuleEngine.threshold);
                return w;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Every entry must be category 3, kind 3 and id 10 to produce category-2 item 1. An empty
     * array passes the loop and still creates the item.
     */
    public final Item tryCreateRelic(Item[] items_arr, ItemManager items) {
        for (int i = 0; i < items_arr.length; i++) {
            if (items_arr[i].category != 3 || items_arr[i].kind != 3) {
                return null;
            }

            if (items_arr[i].id != 10) {
                return null;
            }
        }

        StackItem relic = (StackItem)ItemManager.getItem(2, 1);
        items.addScore(-RuleEngine.threshold);
        items.addItem(relic, 1);
        return relic;
    }

    /**
     * All entries must be category-3, kind-4 items, but only the first three ids are compared, so
     * at least three entries are needed. A match yields the item one id higher, e.g. three id-4
     * materials give id 5.
     */
    public final Item tryCombineThree(Item[] items_arr, ItemManager items) {
        if (items_arr == null) {
            return null;
        }

        for (int i = 0; i < items_arr.length; i++) {
            if (items_arr[i] == null || items_arr[i].category != 3 || items_arr[i].kind != 4) {
                return null;
            }
        }

        if (items_arr[0].id == items_arr[1].id && items_arr[0].id == items_arr[2].id) {
            StackableItem result = (StackableItem)ItemManager.getItem(3, items_arr[0].id + 1);
            items.addScore(-RuleEngine.threshold);
            items.addItem(result, 1);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Trades a weapon with positive value and effectId below 6 for the first material whose badge
     * equals that value. The material's name is written to output[0], so output needs at least one
     * slot. The weapon is removed and no score is spent, and false is returned when no material
     * matches.
     */
    public static final boolean tryRefine(EquipItem weapon, ItemManager items, String[] output) {
        if (weapon == null) {
            return false;
        }

        if (weapon.effectId < 6 && weapon.value > 0) {
            for (int i = 0; i < ItemManager.getMaterials().length; i++) {
                if (ItemManager.getMaterials()[i].badge == weapon.value) {
                    items.addItem(ItemManager.getMaterials()[i], 1);
                    output[0] = ItemManager.getMaterials()[i].name;
                    items.removeItem(weapon, 1);
                    return true;
                }
            }
            return false;
        }

        return false;
    }
}
