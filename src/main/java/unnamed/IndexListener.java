/*
 * Callback that receives an index; ScriptPlayer passes it a reached dialog's id.
 */
package unnamed;

public interface IndexListener {
   void onIndex(int index);
}
