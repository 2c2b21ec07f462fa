/*
 * Polls a Stage on each update: once all six readiness checks pass, it starts the stage and sets
 * state 3. If an exit was requested, it switches MainCanvas to mode 2, screen 1 instead.
 */
package unnamed;

public final class StageChecker
{
    public Stage stage;
    private boolean exitRequested;

    /**
     * The argument is unused; stage must be set before update is called.
     */
    public StageChecker(WorldScreen stateController)
    {
    }

    private boolean isReady()
    {
        if (stage.isMapReady() && stage.isTilesReady() && stage.isNpcsReady()
                && stage.isEventsReady() && stage.isPlayerReady() && stage.isScriptReady())
            return true;
        return false;
    }

    public final void update()
    {
        if (exitRequested)
        {
            MainCanvas.gameMode = 2;
            MainCanvas.setScreen(1);
        }
        else if (isReady())
        {
            stage.start();
            stage.setState(3, -1);
        }
    }
}
