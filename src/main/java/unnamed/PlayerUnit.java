/*
 * An Item of category 0 that adds skill, level, percent, mode and quality fields; describe labels
 * it for display and copyWithCount clones it with a new stack count.
 */
package unnamed;

public final class PlayerUnit extends Item {

    public int skillId;
    public int level;
    public int percent;
    public int mode = 0;
    public int quality;

    static {
        String[] labels = {"恢复玩家", "生命值", "内力值", "%"};
    }

    public PlayerUnit() {
        this.category = 0;
    }

    /**
     * Appends X and the count only when count is positive, so name Herb with count 3 gives HerbX3,
     * and count 0 gives just Herb.
     */
    public final String describe() {
        return this.name + (this.count > 0 ? "X" + this.count : "");
    }

    /**
     * Builds a fresh instance, sets count to i and copies the listed fields from this one; fields
     * not assigned here keep their defaults.
     */
    @Override    public final Item copyWithCount(int i) {
        PlayerUnit playerUnit = new PlayerUnit();
        playerUnit.id = this.id;
        playerUnit.count = i;
        playerUnit.name = this.name;
        playerUnit.mode = this.mode;
        playerUnit.price = this.price;
        playerUnit.text = this.text;
        playerUnit.icon = this.icon;
        playerUnit.kind = this.kind;
        playerUnit.color = this.color;
        playerUnit.maxStack = this.maxStack;
        playerUnit.level = this.level;
        playerUnit.flags = this.flags;
        playerUnit.weight = this.weight;
        playerUnit.percent = this.percent;
        playerUnit.x = this.x;
        playerUnit.skillId = this.skillId;
        return playerUnit;
    }
}
