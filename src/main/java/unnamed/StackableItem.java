/*
 * An item type that carries a count and extra integer attributes, marked with category 3.
 */
package unnamed;

/**
 * 堆叠型道具
 */
public final class StackableItem extends Item {

    public int badge;
    public int level;
    public int rarity;
    public int flag;

    public StackableItem() {
        super();
        // Category 3 marks the stackable type.
        this.category = 3;
    }

    /**
     * 获取道具名称+数量，例如 "名称X2"
     */
    public final String describe() {
        // A count of 0 or less shows the name alone.
        return name + (count > 0 ? "X" + count : "");
    }

    /**
     * 复制当前堆叠道具并设置新的数量
     * @param amount 要复制的数量
     * @return 一个新的 StackableItem 对象
     */
    public final Item copyWithCount(int amount) {
        // Every field is copied except count, which takes the given amount, and color, which is
        // always reset to white.
        StackableItem copy = new StackableItem();
        copy.id = this.id;
        copy.kind = this.kind;
        copy.count = amount;
        copy.name = this.name;
        copy.icon = this.icon;
        copy.price = this.price;
        copy.level = this.level;
        copy.rarity = this.rarity;
        copy.color = 0xFFFFFF; // 默认白色字体
        copy.flag = this.flag;
        copy.badge = this.badge;
        copy.text = this.text;
        copy.weight = this.weight;
        return copy;
    }
}
