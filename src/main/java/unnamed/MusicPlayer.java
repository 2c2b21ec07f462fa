package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One piece of music or sound from a resource, played through a MIDP media Player: the title and
 * field music (MainCanvas, looped) and the splash jingle (SplashScreen, once). A resource that is
 * missing or cannot be played leaves a silent player; every failure is swallowed, since the
 * callers build it before their images and must not be stopped by sound.
 */
public final class MusicPlayer {

	private Player player;

	/**
	 * @param resource
	 *            resource path, e.g. "/res/menu.mid"
	 * @param mimeType
	 *            e.g. "audio/midi", "audio/mpeg"
	 * @param loopCount
	 *            times to play; -1 repeats forever
	 */
	public MusicPlayer(String resource, String mimeType, int loopCount) {
		try {
			InputStream is = getClass().getResourceAsStream(resource);
			if (is != null) {
				player = Manager.createPlayer(is, mimeType);
				// Realizing and prefetching here moves the loading cost out of play(), so the
				// first start is quicker.
				player.realize();
				player.prefetch();
				// MMAPI rejects a loop count of 0 with an exception, so 0 leaves the player's
				// default of a single play.
				if (loopCount != 0) {
					player.setLoopCount(loopCount);
				}
			}
		} catch (Throwable e) {
			Game.log("music " + resource + ": " + e);
			// A half-built player is dropped, so play, pause and stop all do nothing for this
			// sound.
			player = null;
		}
	}

	/**
	 * Starts the music, or resumes it where pause left it.
	 */
	public final void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Throwable e) {
			Game.log("music play: " + e);
		}
	}

	/**
	 * Stops the music and keeps its position.
	 */
	public final void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {
			Game.log("music pause: " + e);
		}
	}

	/**
	 * Stops the music for good and frees the player.
	 */
	public final void stop() {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
		} catch (Throwable e) {
			Game.log("music stop: " + e);
		}
		// Cleared even when stop or close throws, so later calls do nothing and never reach a
		// closed player.
		player = null;
	}
}
