package unnamed;

import java.util.Vector;

/**
 * A set of commands a script can call. The script engine (ArgQueue) looks a called name up in
 * commandNames and passes its position to dispatch together with the evaluated arguments, which
 * the command takes one by one with ArgQueue.next.
 */
public abstract class CommandBase {
    public String[] commandNames;

    /**
     * index is the position of the called name in commandNames, and args holds the already
     * evaluated arguments.
     */
    public abstract Value dispatch(Vector args, int index);
}
