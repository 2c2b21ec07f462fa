package unnamed;

/**
 * Input queries and placement every stage implementation must supply.
 */
public abstract interface Stage
{
  public abstract boolean isFirePressed();

  public abstract boolean isUpPressed();

  public abstract boolean isDownPressed();

  public abstract boolean isRightPressed();

  public abstract boolean isActionPressed();

  public abstract boolean isBackPressed();

  public abstract void setPosition(int paramInt1, int paramInt2);

  public abstract void reset();
}
