package unnamed;

/**
 * Plain data holder; highlightColor defaults to white, 0xFFFFFF.
 */
public abstract class Item
{
  public int cost;
  public byte kind;
  public int highlightColor = 16777215;
  public int priority;
  public String title;
  public String hint;
  public int stock;
}
