/*
 * Settings for one TaskScene box: texts, option item ids, timing and mode.
 */
package unnamed;

public final class Message
{
  public String[] texts;
  public int[] itemIds;
  public byte type = 2;
  public int interval = 1000;
  public byte startMode = 1;
}
