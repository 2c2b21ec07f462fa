package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the bound film on the field screen: owns the SceneDirector that runs the film's script,
 * passes it the frame updates, the painting and the keys, and hands control back to the world
 * (WorldScreen.closeActionClip) once the script has run out.
 */
public final class FilmManager {
	public SceneDirector actionClip;
	private WorldScreen world;

	public FilmManager(WorldScreen world, Film film) {
		this.world = world;
		this.actionClip = new SceneDirector(world, film.scriptId);
	}

	/**
	 * Runs one frame of the script. The world's paint ticks six of the director's effects by the
	 * letters effectA..effectF, so they are refreshed from the director's own fields afterwards.
	 */
	public final void update() {
		try {
			this.actionClip.runScript();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.actionClip.effectA = this.actionClip.heroSprite;
		this.actionClip.effectB = this.actionClip.qilingSprite;
		this.actionClip.effectC = this.actionClip.quanEffect;
		this.actionClip.effectD = this.actionClip.fangEffect;
		this.actionClip.effectE = this.actionClip.fangEffect2;
		this.actionClip.effectF = this.actionClip.zEffect;
		// ready becomes 1 once the script has run out, and control then goes back to the world.
		if (this.actionClip.ready == 1) {
			this.world.closeActionClip();
		}
	}

	public final void paint(Graphics g) {
		this.actionClip.render(g);
	}

	public final void handleKeyPressed(int keyCode) {
		this.actionClip.onKey(keyCode);
	}

	/**
	 * Hides the director's sprites and takes them and its actors off the map.
	 */
	public final void release() {
		this.actionClip.hideAllSprites();
		for (int i = 0; i < this.actionClip.sprites.size(); i++) {
			// Every entry in sprites is cast to Npc, so any other type here throws
			// ClassCastException.
			this.world.world.remove((Npc) this.actionClip.sprites.elementAt(i));
		}
		this.actionClip.sprites.removeAllElements();
		for (int i = 0; i < this.actionClip.actors.length; i++) {
			if (this.actionClip.actors[i] != null) {
				this.world.world.remove(this.actionClip.actors[i]);
				this.actionClip.actors[i] = null;
			}
		}
		// After release there is no director left, so update, paint and handleKeyPressed would
		// throw NullPointerException.
		this.actionClip = null;
	}
}
