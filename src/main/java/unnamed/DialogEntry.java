package unnamed;

/**
 * One event of a ScriptPlayer: when the player is at step `step` and every "&"-joined part of
 * `condition` holds, the player's listener is told `dialogId` (IndexListener.onIndex).
 */
public final class DialogEntry {
   public String condition;
   public int step;
   /**
    * This is the value handed to IndexListener.onIndex when the entry fires.
    */
   public int dialogId;
}
