package unnamed;

/**
 * The way from a running game back to the title screen. The caller first asks MainCanvas for the
 * title (gameMode 2, setScreen(1)); the loading screen then resets the old Game, which stops
 * the field music, and builds a new GameScreen. This makes that screen open on its menu rather than
 * on the splash and sound prompt, with the first entry selected.
 */
public final class GameFlow {

	public static final void returnToTitle() {
		// This is static, so it holds for the GameScreen that the loading screen builds next.
		GameScreen.state = 1;
	}
}
