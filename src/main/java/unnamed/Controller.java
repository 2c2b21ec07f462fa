package unnamed;

/**
 * Host of a message box (TaskScene): told when the message is done, which entry was chosen and
 * when it is closed, and asked to show options.
 */
public interface Controller {
   void messageDone();

   void setState(int state);

   void closeMessage();

   void setOptions(String[] options, byte state);
}
