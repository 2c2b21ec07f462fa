package unnamed;

/**
 * The screen a DialogController talks through: it shows the speaker's face bubble for a line,
 * hides it again, takes the result of a finished talk and opens a follow-up talk.
 */
public interface DialogView {
    void showLine(int npcId, int faceId, int type);

    void hideLine(int npcId);

    /**
     * This receives the result of a finished talk: the state to return to and the choice made.
     */
    void selectOption(int returnState, int choice);

    void openTalk(int talkId);
}
