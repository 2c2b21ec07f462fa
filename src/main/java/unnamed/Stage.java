package unnamed;

/**
 * The six checks a film needs before it may start, the start itself and the state change after it.
 */
public abstract interface Stage
{
  public abstract boolean isMapReady();

  public abstract boolean isTilesReady();

  public abstract boolean isNpcsReady();

  public abstract boolean isEventsReady();

  public abstract boolean isPlayerReady();

  public abstract boolean isScriptReady();

  public abstract void start();

  public abstract void setState(int state, int menuArg);
}
