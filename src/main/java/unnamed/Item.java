package unnamed;

/**
 * Base of every catalogue entry (items, missions, skills, buffs); color defaults to white, 0xFFFFFF.
 */
public abstract class Item
{
  public int price;
  public int kind;
  public int color = 16777215;
  public String name;
  public String text;
  public int count;
  // Catalogue id, category (0 medicine, 1 equipment, 2 mission goods, 3 combo goods) and the
  // frame in the category's icon sheet.
  public int id;
  public int category;
  public int icon;
  public int target;
  public int group;
  public int maxStack;
  public int tag;
  public int flags;
  public int weight;
  public int x;
  public int extra;

  /**
   * Returns a copy holding count units; an entry without a count of its own is its own copy.
   */
  public Item copyWithCount(int count)
  {
    // This returns this, so changing count on the result changes the original entry.
    return this;
  }

  /**
   * The label shown in lists: the name, unless a subclass adds more.
   */
  public String describe()
  {
    return name;
  }

  /**
   * Whether the entry may be thrown away; mission goods may not.
   */
  public boolean canDiscard()
  {
    // Only category 2 blocks discarding, and every other category, medicine included, may be
    // thrown away.
    return category != 2;
  }
}
