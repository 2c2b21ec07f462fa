/*
 * Runs the field view of one map: step loads it in three stages, update advances the lead or
 * mount, NPCs, scene points, chests and enemies, and paint draws the sprite layer with overlays,
 * menus, dialog and film effects. The state field picks the mode: 1 is walking, 2 shows a
 * MenuScreen, 3 drives the FilmManager in action. A TaskScene (showTalk) or DialogController
 * (showChatbox) is layered on top and takes key input before state does. The static camX and camY
 * are kept inside the map by the three camera methods and read by paintWorld. Static fields (map
 * id, saved position, mount, weather) outlive an instance: reset writes the position and step
 * reads it back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldScreen implements GameScene, Tickable, Controller, Stage, DialogView {
	/**
	 * Mode switch read by input, update and paint: 1 walking, 2 menu (sceneItemMenu), 3 film
	 * (action). Every other value does nothing in those switches.
	 */
	public int state = 1;
	public boolean showChatbox;
	public boolean showTalk;
	/**
	 * Static flag that paintWorld checks before drawing the map name label.
	 */
	public static boolean showHud = true;
	public MapLoader world;
	public Game game;
	private Enemy[] enemies;
	public TreasureChest[] chests;
	public NpcMover player;
	/**
	 * Top-left corner of the 240x320 view in map pixels. It is static, so the last value survives
	 * a map change until reset or updateCamera sets it again.
	 */
	public static int camX;
	public static int camY;
	public Npc[] dialogAvatars;
	public SpriteLayer sprites;
	private DialogController showSubMenu;
	/**
	 * Map loaded by step. It selects the NPC, point, chest, enemy and mapinfo data, and it is
	 * compared with a film's mapId.
	 */
	public static int mapId = 5;
	/**
	 * Written by reset and applied by restoreSavedMapPosition; a zero savedX means nothing is
	 * saved.
	 */
	public static int savedX;
	public static int savedY;
	public static int savedDirection;
	public SwitchPoint[] sceneItems;
	private FilmManager action;
	private StageChecker stageChecker;
	private Image buttonImage;
	public SceneManager weather;

	/**
	 * Indexed by the mapinfo "f" value. Entry 0 is never read, because an index of 0 returns
	 * early.
	 */
	private String[] battleBackdrops = { "", "caodi.bin", "chengzhen.bin", "midao.bin", "xueshan.bin" };
	/**
	 * Frame counter that wraps from 500 to 0. NPCs and film sprites tick only when it is a
	 * multiple of 3.
	 */
	private int aniFrame;
	/**
	 * Chosen at random in step stage 2; selects which reveal pattern drawTransition draws (cases 0
	 * to 2).
	 */
	private int mapInfoLoadState;
	/**
	 * True while a reveal runs. update raises interactionTimer by one per frame during that time,
	 * and drawTransition ends the reveal at timer 8.
	 */
	private boolean interactionCooldown = true;
	private int interactionTimer;
	private MenuScreen sceneItemMenu;
	/**
	 * Static, so a mount active when one map closes is rebuilt by step on the next one.
	 */
	public static boolean mounted;
	public static BattleCursor mount;
	/**
	 * Static weather type. applyMapSettings uses it as the previous value when it picks a new
	 * type, and setWeather(-1) restores it.
	 */
	public static int weatherType;
	public static int weatherLevel;
	/**
	 * Receives weatherType whenever applyMapSettings picks a weather that also hides creatures.
	 */
	public static int sceneIdA;
	/**
	 * Set to 3 when a menu opens from a film dialog, so resumeFromSubState returns to state 3; it
	 * is then set back to -1.
	 */
	public static int saveSceneId;
	public TaskScene talk;
	/**
	 * Counts drawTransition calls. The first 9 calls are painted black, and the chatbox is only
	 * drawn after 16.
	 */
	public int mapTick;

	public WorldScreen(Game game) {
		this.game = game;
	}

	/**
	 * Runs in step stage 0, right after the leader is fetched and before the map exists, so only
	 * position, facing and action state are set here; the camera follows in stage 1.
	 */
	public final void restoreSavedMapPosition() {
		// A zero savedX means no position was saved (reset zeroes it), so the spawn from the map
		// is kept.
		if (savedX != 0) {
			player.setPosition(savedX, savedY);
			player.startAnim(savedDirection);
			player.setActionState((byte) 4);
		}

	}

	public final void updateCamera(NpcMover mover) {
		// An inactive mover leaves the camera where it is.
		if (!mover.active) {
			return;
		} else {
			// Centres the view on the mover before clamping, e.g. posX 100 gives camX -20 on a
			// wide map.
			camX = mover.posX - 120;
			camY = mover.posY - 160;
			if (mover.posX + mover.getWidth() > camX + 240) {
				camX = mover.posX - 120;
			}

			if (mover.posY + mover.getHeight() > camY + 320) {
				camY = mover.posY - 160;
			}

			// A map narrower than the screen is centred, so camX goes negative: pixelWidth 200
			// gives (-240 + 200) >> 1 = -20.
			if (240 > world.pixelWidth) {
				camX = -240 + world.pixelWidth >> 1;
			} else {
				// Otherwise camX is clamped to 0..pixelWidth-240. On a 480 px map, posX 100 gives
				// -20, clamped to 0; posX 400 gives 280, clamped to 240.
				if (camX < 0) {
					camX = 0;
				}

				if (camX + 240 > world.pixelWidth) {
					camX = world.pixelWidth - 240;
				}
			}

			if (320 > world.pixelHeight) {
				camY = -320 + world.pixelHeight >> 1;
			} else {
				if (camY < 0) {
					camY = 0;
				}

				if (camY + 320 > world.pixelHeight) {
					camY = world.pixelHeight - 320;
				}
			}

			if (mover.posX + mover.getWidth() > camX + 240) {
				camX = mover.posX - 120;
			}

			if (mover.posY + mover.getHeight() > camY + 320) {
				camY = mover.posY - 160;
			}

			if (240 > world.pixelWidth) {
				camX = -240 + world.pixelWidth >> 1;
			} else {
				if (camX < 0) {
					camX = 0;
				}

				if (camX + 240 > world.pixelWidth) {
					camX = world.pixelWidth - 240;
				}
			}

			if (320 > world.pixelHeight) {
				camY = -320 + world.pixelHeight >> 1;
			} else {
				if (camY < 0) {
					camY = 0;
				}

				if (camY + 320 > world.pixelHeight) {
					camY = world.pixelHeight - 320;
				}
			}

		}
	}

	/**
	 * Clamps an axis only when the map is larger than the screen on that axis. On a smaller map
	 * the value is kept as given, with no centring. Example: pixelWidth 400 and x 300 give camX
	 * 160.
	 */
	public final void setCameraPosition(int x, int y) {
		camX = x;
		if (x < 0 && world.pixelWidth - 240 > 0) {
			camX = 0;
		}

		if (x > world.pixelWidth - 240 && world.pixelWidth - 240 > 0) {
			camX = world.pixelWidth - 240;
		}

		camY = y;
		if (y < 0 && world.pixelHeight - 320 > 0) {
			camY = 0;
		}

		if (y > world.pixelHeight - 320 && world.pixelHeight - 320 > 0) {
			camY = world.pixelHeight - 320;
		}

	}

	/**
	 * A step is added only while the camera is short of the far edge, or when it moves back.
	 * Example: pixelWidth 400 and camX 160: dx 8 is ignored, and dx -8 gives 152.
	 * setCameraPosition then clamps the result.
	 */
	public final void moveCamera(int dx, int dy) {
		if (camX < world.pixelWidth - 240 || dx < 0) {
			camX += dx;
			if (camX < 0) {
				camX = 0;
			}
		}

		if (camY < world.pixelHeight - 320 || dy < 0) {
			camY += dy;
			if (camY < 0) {
				camY = 0;
			}
		}

		setCameraPosition(camX, camY);
	}

	// Loads the scene one step at a time; returns true once loading is complete.
	public final boolean step(int stage) {
		switch (stage) {
			case 0 :
				// Clearing loadPending means only the first load after it was set takes the
				// game.load path; later map loads call game.init.
				if (Game.loadPending) {
					this.game.load(this);
					Game.initialized = true;
					Game.loadPending = false;
				} else {
					this.game.init(this);
				}

				// The leader must be fetched before restoreSavedMapPosition here and before
				// loadChests in stage 1, which gives each chest this player as its hero.
				this.player = this.game.party.getLeader();
				this.restoreSavedMapPosition();
				this.dialogAvatars = Npc.loadNpcs(this, mapId);
				this.stageChecker = new StageChecker(this);
				this.stageChecker.stage = this;
				// Maps 37 and 36 load their points without the shared point.png image; every other
				// map uses it.
				if (mapId != 37 && mapId != 36) {
					this.sceneItems = SwitchPoint.loadSwitchPoints(this, GameUtil.loadImage("/res/map/misc/point.png"), mapId);
				} else {
					this.sceneItems = SwitchPoint.loadMapSwitchPoints(this, mapId);
				}

				for (int i = 0; i < this.sceneItems.length; ++i) {
					this.sceneItems[i].menu = this;
				}

				return false;
			// Stage 1 builds the map. applyMapSettings must run before the Weather setup because
			// it picks weatherType. The camera needs both player and world loaded.
			case 1 :
				// A new layer is built for every load; reset sets it to null.
				this.sprites = new SpriteLayer();
				this.world = MapLoader.loadMap(mapId, this.sprites);
				this.applyMapSettings();
				if (Game.weatherEnabled) {
					this.weather = new SceneManager();
					this.weather.setType(weatherType);
					Game.log(("weatherState:" + weatherType));
				}

				// Runs after applyMapSettings, so the chests are created after the weather pick
				// has hidden map creatures.
				this.loadChests(mapId);
				// Needs both player and world, so the first camera placement can only happen here.
				this.updateCamera(this.player);
				if (mounted) {
					this.mountUp();
				}

				return false;
			case 2 :
				// Stage 2 puts the lead, NPCs, chests and points into the tile map, which draws their
				// bodies; paintWorld draws only their overlays.
				this.world.tileMap.addSprite(this.player);
				int i;
				if (this.dialogAvatars != null) {
					for (i = 0; i < this.dialogAvatars.length; ++i) {
						this.world.tileMap.addSprite(this.dialogAvatars[i]);
					}
				}

				if (this.chests != null) {
					for (i = 0; i < this.chests.length; ++i) {
						this.world.tileMap.addSprite(this.chests[i]);
					}
				}

				if (this.sceneItems != null) {
					for (i = 0; i < this.sceneItems.length; ++i) {
						this.world.tileMap.addSprite(this.sceneItems[i]);
					}
				}

				// The tile map goes into the layer only after the lead, NPCs, chests and points
				// have been added to it.
				this.sprites.add(this.world.tileMap);
				System.currentTimeMillis();
				this.enemies = Enemy.loadEnemies(this, mapId);
				if (this.enemies != null) {
					for (i = 0; i < this.enemies.length; ++i) {
						// An enemy whose defeatedEnemies entry is 1 starts disabled. update checks
						// the same rule again every frame.
						if (this.game.defeatedEnemies[this.enemies[i].index] == 1) {
							this.enemies[i].setEnabled(false);
						}

						// Enemies go straight into the sprite layer with addPending, like the
						// mount, rather than into the tile map.
						this.sprites.addPending(this.enemies[i]);
					}
				}

				this.buttonImage = GameUtil.loadImage("/res/btn.png");
				this.mapInfoLoadState = GameUtil.random(3);
				if (Game.musicEnabled) {
					MainCanvas.playMusic("/res/map.mid");
				}

				// Returning true tells the caller that loading is finished; stages above 2 also
				// return true.
				return true;
			default :
				return true;
		}
	}

	/**
	 * Map id selects /res/data/<id>.txt. Ids with no case (9, 11, 13 and others, and any above 34)
	 * leave lines null and chests unchanged. Each line must hold at least three comma-separated
	 * fields, passed as ints to TreasureChest, and all chests share one box image.
	 */
	private void loadChests(int mapNum) {
		String[] lines = null;
		switch (mapNum) {
			case 1 :
				lines = GameDataLoader.loadLines("/res/data/1.txt");
				break;
			case 2 :
				lines = GameDataLoader.loadLines("/res/data/2.txt");
				break;
			case 3 :
				lines = GameDataLoader.loadLines("/res/data/3.txt");
				break;
			case 4 :
				lines = GameDataLoader.loadLines("/res/data/4.txt");
				break;
			case 5 :
				lines = GameDataLoader.loadLines("/res/data/5.txt");
				break;
			case 6 :
				lines = GameDataLoader.loadLines("/res/data/6.txt");
				break;
			case 7 :
				lines = GameDataLoader.loadLines("/res/data/7.txt");
				break;
			case 8 :
				lines = GameDataLoader.loadLines("/res/data/8.txt");
				break;
			case 9 :
			case 11 :
			case 13 :
			case 14 :
			case 17 :
			case 24 :
			case 25 :
			case 27 :
			case 28 :
			case 29 :
			case 32 :
			case 35 :
			default :
				break;
			case 10 :
				lines = GameDataLoader.loadLines("/res/data/10.txt");
				break;
			case 12 :
				lines = GameDataLoader.loadLines("/res/data/12.txt");
				break;
			case 15 :
				lines = GameDataLoader.loadLines("/res/data/15.txt");
				break;
			case 16 :
				lines = GameDataLoader.loadLines("/res/data/16.txt");
				break;
			case 18 :
				lines = GameDataLoader.loadLines("/res/data/18.txt");
				break;
			case 19 :
				lines = GameDataLoader.loadLines("/res/data/19.txt");
				break;
			case 20 :
				lines = GameDataLoader.loadLines("/res/data/20.txt");
				break;
			case 21 :
				lines = GameDataLoader.loadLines("/res/data/21.txt");
				break;
			case 22 :
				lines = GameDataLoader.loadLines("/res/data/22.txt");
				break;
			case 23 :
				lines = GameDataLoader.loadLines("/res/data/23.txt");
				break;
			case 26 :
				lines = GameDataLoader.loadLines("/res/data/26.txt");
				break;
			case 30 :
				lines = GameDataLoader.loadLines("/res/data/30.txt");
				break;
			case 31 :
				lines = GameDataLoader.loadLines("/res/data/31.txt");
				break;
			case 33 :
				lines = GameDataLoader.loadLines("/res/data/33.txt");
				break;
			case 34 :
				lines = GameDataLoader.loadLines("/res/data/34.txt");
		}

		if (lines == null) {
			return;
		} else {
			// The array length equals the line count, so every line in the file becomes one chest.
			this.chests = new TreasureChest[lines.length];
			Image boxImage = GameUtil.loadImage("/res/map/misc/box.png");

			for (int i = 0; i < this.chests.length; ++i) {
				String[] fields = GameUtil.split(lines[i], ",");
				this.chests[i] = new TreasureChest(this, boxImage, GameUtil.parseInt(fields[0]), GameUtil.parseInt(fields[1]),
						GameUtil.parseInt(fields[2]));
				this.chests[i].hero = this.player;
			}

		}
	}

	/**
	 * Places the mount at the lead and adds it to the layer. While mounted is set, input,
	 * updates and coordinate checks use the mount in place of player.
	 */
	public final void mountUp() {
		// Does not set mounted: the key handler sets it first, and step calls this only when it is
		// already set.
		mount = new BattleCursor(this, this.player);
		this.sprites.addPending(mount);
	}

	/**
	 * The mount is removed from the layer before it is released, so the layer never paints a
	 * released object.
	 */
	public final void dismount() {
		if (mounted) {
			this.sprites.remove(mount);
			mount.release();
			mount = null;
			mounted = false;
			// Runs only after the mount is removed, released and its reference dropped.
			System.gc();
		}
	}

	/**
	 * An open talk gets the key first, then an open chatbox menu; only then does state decide.
	 * True is returned only when a chest, NPC or scene point takes the key.
	 */
	public final boolean handleKeyReleased(int keyCode) {
		if (this.showTalk) {
			return this.talk.handleKeyReleased(keyCode);
		} else if (this.showChatbox && this.showSubMenu != null) {
			return this.showSubMenu.handleKeyReleased(keyCode);
		} else {
			switch (this.state) {
				case 1 :
					switch (keyCode) {
						// Key 11 toggles the mount when mounts are enabled. If the hero may not get
						// off at (1, 3), the key is swallowed and the mount stays.
						case 11 :
							if (Game.enableMounts) {
								if (mounted) {
									if (mount.blocksDismount(this.getWorld(), 1, 3)) {
										return false;
									}

									this.dismount();
								} else {
									mounted = true;
									this.mountUp();
								}
							}

							return false;
						// Turns all input back on, then falls through to the break.
						case 12 :
							MainCanvas.setAllEnabled(true);
						case 13 :
						case 14 :
						case 15 :
						case 16 :
						case 18 :
						default :
							break;
						case 17 :
							// Opens menu 0 (state 2), then leaves the switch, so the same key is
							// still offered to the lead, chests, NPCs and points below.
							this.setState(2, 0);
					}

					int i;
					// When mounted, the mount gets the key and chests are skipped; NPCs and points
					// are still checked. A key taken by the lead or mount returns false, not true.
					if (mounted) {
						if (mount.handleKeyReleased(keyCode)) {
							return false;
						}
					} else {
						if (this.player.handleKeyReleased(keyCode)) {
							Game.log(("state" + this.state));
							return false;
						}

						if (this.chests != null) {
							for (i = 0; i < this.chests.length; ++i) {
								if (this.chests[i].handleKey(keyCode)) {
									return true;
								}
							}
						}
					}

					if (this.dialogAvatars != null) {
						for (i = 0; i < this.dialogAvatars.length; ++i) {
							if (this.dialogAvatars[i] != null && this.dialogAvatars[i].active
									&& this.dialogAvatars[i].handleKeyReleased(keyCode)) {
								return true;
							}
						}
					}

					if (this.sceneItems != null) {
						for (i = 0; i < this.sceneItems.length; ++i) {
							if (this.sceneItems[i] != null && this.sceneItems[i].active) {
								if (mounted) {
									// Points test the key against whichever body is moving: the
									// mount when mounted, else the lead.
									if (this.sceneItems[i].handleKey(keyCode, mount)) {
										return true;
									}
								} else if (this.sceneItems[i].handleKey(keyCode, this.player)) {
									return true;
								}
							}
						}
					}
					break;
				case 2 :
					// In a film the release is passed to the film's handleKeyPressed.
					this.sceneItemMenu.handleKeyReleased(keyCode);
					break;
				case 3 :
					this.action.handleKeyPressed(keyCode);
			}

			return false;
		}
	}

	/**
	 * Always returns false. It only forwards held keys: to the mount or lead in state 1 and to the
	 * menu in state 2; case 2 falls into the empty case 3.
	 */
	public final boolean isKeyHeld(int keyCode) {
		switch (this.state) {
			case 1 :
				if (mounted) {
					if (mount.isKeyHeld(keyCode)) {
						return false;
					}
				} else if (this.player.isKeyHeld(keyCode)) {
					return false;
				}
				break;
			case 2 :
				if (this.sceneItemMenu != null) {
					this.sceneItemMenu.isKeyHeld(keyCode);
				}
			case 3 :
		}

		return false;
	}

	/**
	 * Pointer input is never consumed.
	 */
	public final boolean handlePointer(int x, int y) {
		return false;
	}

	public final void update() {
		// aniFrame runs 0..500 and back to 0, so ticks at 498 and 0 are three frames apart, like
		// all others.
		if (this.aniFrame >= 500) {
			this.aniFrame = 0;
		} else {
			++this.aniFrame;
		}

		int i;
		if (this.dialogAvatars != null) {
			for (i = 0; i < this.dialogAvatars.length; ++i) {
				if (this.aniFrame % 3 == 0) {
					this.dialogAvatars[i].tick();
				}
			}
		}

		// Only one of mount and lead is updated each frame.
		if (mounted) {
			if (mount != null) {
				mount.update();
			}
		} else if (this.player != null) {
			this.player.update();
		}

		if (this.dialogAvatars != null) {
			for (i = 0; i < this.dialogAvatars.length; ++i) {
				if (this.dialogAvatars[i] != null && this.dialogAvatars[i].active) {
					this.dialogAvatars[i].update();
				}
			}
		}

		if (this.showTalk) {
			this.talk.update();
		}

		switch (this.state) {
			case 1 :
				// The stage checker runs only while a film is pending. A NullPointerException from
				// it is caught and dropped, so the rest of the frame still runs.
				try {
					if (NpcMover.currentFilm != null) {
						this.stageChecker.update();
					}
				} catch (NullPointerException e) {
				}

				if (this.interactionCooldown) {
					++this.interactionTimer;
				}

				// A point whose update returns true ends the frame at once, so chests and enemies
				// skip that frame.
				for (i = 0; i < this.sceneItems.length; ++i) {
					if (mounted) {
						if (this.sceneItems[i].update(mount)) {
							return;
						}
					} else if (this.sceneItems[i].update(this.player)) {
						return;
					}
				}

				if (this.chests != null) {
					for (i = 0; i < this.chests.length; ++i) {
						this.chests[i].onUpdate(this.player);
					}
				}

				// Enemies freeze while a talk or chatbox is open. The defeated flag is read again
				// each frame, so an enemy marked 1 elsewhere is switched off on the next frame.
				if (this.enemies != null && !this.showTalk && !this.showChatbox) {
					for (i = 0; i < this.enemies.length; ++i) {
						if (this.game.defeatedEnemies[this.enemies[i].index] == 1) {
							this.enemies[i].setEnabled(false);
						} else {
							this.enemies[i].setEnabled(true);
							this.enemies[i].update();
						}
					}
				}
				break;
			case 3 :
				// In a film, points only tick, every enemy is disabled, and the film advances. The
				// case then falls into the empty case 2, so a menu updates nothing past the shared
				// part above.
				for (i = 0; i < this.sceneItems.length; ++i) {
					this.sceneItems[i].tick();
				}

				if (this.enemies != null) {
					for (i = 0; i < this.enemies.length; ++i) {
						this.enemies[i].setEnabled(false);
					}
				}

				if (this.interactionCooldown) {
					++this.interactionTimer;
				}

				this.action.update();
			case 2 :
		}

	}

	public final TileMap getWorld() {
		return this.world.tileMap;
	}

	public final void paint(Graphics g) {
		// The screen is cleared each frame. Only states 1 and 3 call drawTransition, so mapTick
		// advances only in those states.
		GameUtil.fillScreen(g, 0);
		switch (this.state) {
			case 1 :
				this.paintWorld(g);
				this.drawTransition(g);
				break;
			case 2 :
				this.paintWorld(g);
				if (this.sceneItemMenu != null) {
					this.sceneItemMenu.paint(g);
				}
				break;
			case 3 :
				this.paintWorld(g);
				this.drawTransition(g);
				if (this.action != null) {
					this.action.paint(g);
				}
		}

		if (this.showTalk) {
			this.talk.paint(g);
			// While a talk is open paintFilm is skipped, so the effects of a kind 2 film are
			// ticked here instead.
			if (this.action != null && NpcMover.currentFilm.kind == 2) {
				if (this.action.actionClip.effectC != null) {
					this.action.actionClip.effectC.tick();
				}

				if (this.action.actionClip.effectD != null) {
					this.action.actionClip.effectD.tick();
				}

				if (this.action.actionClip.effectE != null) {
					this.action.actionClip.effectE.tick();
				}
			}
		} else if (this.showChatbox && this.mapTick > 16) {
			this.paintFilm(g);
			if (this.showSubMenu != null) {
				this.showSubMenu.paint(g);
			}
		}

	}

	private void paintWorld(Graphics g) {
		// The layer is moved to the camera before painting; the points and NPCs drawn below paint
		// only their overlays.
		this.sprites.setPosition(camX, camY);
		this.sprites.paint(g);
		if (this.sceneItems != null) {
			for (int i = 0; i < this.sceneItems.length; ++i) {
				if (this.sceneItems[i] != null && this.sceneItems[i].active) {
					this.sceneItems[i].paint(g);
				}
			}
		}

		if (this.dialogAvatars != null) {
			for (int i = 0; i < this.dialogAvatars.length; ++i) {
				if (this.dialogAvatars[i] != null && this.dialogAvatars[i].active) {
					this.dialogAvatars[i].paint(g);
				}
			}
		}

		// The button strip is shown only when no film, chatbox or talk is on screen.
		if (this.state != 3 && !this.showChatbox && !this.showTalk) {
			GameUtil.drawImageRegion(g, this.buttonImage, 0, 320 - this.buttonImage.getHeight() / 2, 40, 21, 0, 0);
		}

		// The lead is painted again after the layer, followed by weather and then the white map
		// name label, which stay on top.
		this.player.paint(g);
		if (this.weather != null) {
			this.weather.paint(g);
		}

		if (showHud) {
			Game.sharedCache.drawLabel(g, this.world.getMapName(), 0, 0, 16777215);
		}

	}

	public final void paintFilm(Graphics g) {
		int i;
		int roleId;
		// Film sprites tick every third aniFrame. Those whose type is 7, 8, 19, 22, 28, 29, 32 or
		// 33 are ticked but never painted here.
		if (this.action != null && !this.action.actionClip.sprites.isEmpty()) {
			for (i = 0; i < this.action.actionClip.sprites.size(); ++i) {
				if (this.aniFrame % 3 == 0) {
					((Npc) this.action.actionClip.sprites.elementAt(i)).tick();
				}

				if ((roleId = ((Npc) this.action.actionClip.sprites.elementAt(i)).getType()) != 7 && roleId != 8
						&& roleId != 19 && roleId != 22 && roleId != 28 && roleId != 29 && roleId != 32 && roleId != 33) {
					((Npc) this.action.actionClip.sprites.elementAt(i)).paint(g);
				}
			}
		}

		if (this.action != null) {
			for (i = 0; i < this.action.actionClip.actors.length; ++i) {
				if (this.action.actionClip.actors[i] != null) {
					this.action.actionClip.actors[i].paint(g);
				}
			}
		}

		// Effects tick by film kind: kind 1 runs A, B and F; kind 15 runs F, A and B; kind 2 runs
		// C, D and E. Each check reads NpcMover.currentFilm whenever action exists.
		if (this.action != null && NpcMover.currentFilm.kind == 1) {
			if (this.action.actionClip.effectA != null) {
				this.action.actionClip.effectA.tick();
			}

			if (this.action.actionClip.effectB != null) {
				this.action.actionClip.effectB.tick();
			}
		}

		if (this.action != null && (NpcMover.currentFilm.kind == 15 || NpcMover.currentFilm.kind == 1)
				&& this.action.actionClip.effectF != null) {
			this.action.actionClip.effectF.tick();
		}

		if (this.action != null && NpcMover.currentFilm.kind == 2) {
			if (this.action.actionClip.effectC != null) {
				this.action.actionClip.effectC.tick();
			}

			if (this.action.actionClip.effectD != null) {
				this.action.actionClip.effectD.tick();
			}

			if (this.action.actionClip.effectE != null) {
				this.action.actionClip.effectE.tick();
			}
		}

		if (this.action != null && NpcMover.currentFilm.kind == 15) {
			if (this.action.actionClip.effectA != null) {
				this.action.actionClip.effectA.tick();
			}

			if (this.action.actionClip.effectB != null) {
				this.action.actionClip.effectB.tick();
			}
		}

	}

	public final int getMapWidth() {
		return this.world.pixelWidth;
	}

	public final int getMapHeight() {
		return this.world.pixelHeight;
	}

	/**
	 * Before the game is initialised, the saved position and camera are zeroed, so
	 * restoreSavedMapPosition keeps the map spawn. Afterwards the lead's position and direction
	 * are saved, except in gameMode 3. Music, party and layer are then released.
	 */
	public final void reset() {
		if (!Game.initialized) {
			savedY = 0;
			savedX = 0;
			savedDirection = 0;
			camY = 0;
			camX = 0;
		} else if (MainCanvas.gameMode != 3) {
			savedX = this.player.posX;
			savedY = this.player.posY;
			savedDirection = this.player.direction;
		}

		MainCanvas.stopMusic();
		this.game.party.releaseAll();
		this.sprites = null;
		System.gc();
	}

	public final void tick() {
		// Hands control back to the game to enter a map.
		this.game.enterMap();
	}

	public final void startDialog(Message script) {
		// A second call while a talk is open is ignored, but input is still turned off;
		// talkFinished turns it back on.
		if (this.talk == null) {
			this.talk = new TaskScene();
			this.talk.load(script);
			this.talk.panel = this;
			this.showTalk = true;
		}

		MainCanvas.setInputEnabled(false);
	}

	public final void startDialogLines(String[] lines) {
		Message message;
		(message = new Message()).texts = lines;
		this.startDialog(message);
	}

	public final void messageDone() {
		this.talkFinished();
	}

	/**
	 * Id 1000, or an id equal to the lead's stat, shows the lead's face. Types 0 to 2 search only
	 * the map NPCs and stop at the first active match. Types 3 and 4 set every matching film
	 * sprite and actor, then the first matching NPC; they need action to be non-null. Any other
	 * type does nothing.
	 */
	public final void showLine(int npcId, int faceId, int type) {
		Vector filmSprites;
		NpcMover[] actors;
		int i;
		switch (type) {
			case 0 :
			case 1 :
			case 2 :
				if (npcId == 1000) {
					this.player.setFace(true, faceId);
				} else if (this.player.getStat() == npcId) {
					this.player.setFace(true, faceId);
				} else if (this.dialogAvatars != null) {
					for (i = 0; i < this.dialogAvatars.length; ++i) {
						if (this.dialogAvatars[i] != null && this.dialogAvatars[i].active
								&& this.dialogAvatars[i].getType() == npcId) {
							this.dialogAvatars[i].setFace(true, faceId);
							break;
						}
					}
				}
				break;
			case 3 :
			case 4 :
				if (npcId == 1000) {
					this.player.setFace(true, faceId);
				} else if (this.player.getStat() == npcId) {
					this.player.setFace(true, faceId);
				} else {
					filmSprites = this.action.actionClip.sprites;
					actors = this.action.actionClip.actors;
					for (i = 0; i < filmSprites.size(); ++i) {
						if (((Npc) filmSprites.elementAt(i)).getType() == npcId) {
							((Npc) filmSprites.elementAt(i)).setFace(true, faceId);
						}
					}

					for (i = 0; i < actors.length; ++i) {
						if (actors[i] != null && actors[i].getStat() == npcId) {
							actors[i].setFace(true, faceId);
						}
					}

					if (this.dialogAvatars != null) {
						for (i = 0; i < this.dialogAvatars.length; ++i) {
							if (this.dialogAvatars[i] != null && this.dialogAvatars[i].active
									&& this.dialogAvatars[i].getType() == npcId) {
								this.dialogAvatars[i].setFace(true, faceId);
								break;
							}
						}
					}
				}
		}

	}

	/**
	 * Mirrors showLine for hiding, except that a matching map NPC returns at once. When the lead
	 * matches a non-1000 id, film sprites and actors with that id are hidden as well.
	 */
	public final void hideLine(int npcId) {
		Game.log("npcID" + npcId + "faceType");
		if (npcId == 1000) {
			this.player.setFace(false, 0);
			return;
		}

		if (this.player.getStat() == npcId) {
			this.player.setFace(false, 0);
		} else if (this.dialogAvatars != null) {
			for (int i = 0; i < this.dialogAvatars.length; ++i) {
				if (this.dialogAvatars[i] != null && this.dialogAvatars[i].active
						&& this.dialogAvatars[i].getType() == npcId) {
					this.dialogAvatars[i].setFace(false, 0);
					return;
				}
			}
		}

		if (this.action != null) {
			Vector filmSprites = this.action.actionClip.sprites;
			NpcMover[] actors = this.action.actionClip.actors;

			int i;
			for (i = 0; i < filmSprites.size(); ++i) {
				if (((Npc) filmSprites.elementAt(i)).getType() == npcId) {
					((Npc) filmSprites.elementAt(i)).setFace(false, 0);
				}
			}

			for (i = 0; i < actors.length; ++i) {
				if (actors[i] != null && actors[i].getStat() == npcId) {
					actors[i].setFace(false, 0);
				}
			}

		}
	}

	/**
	 * True when the pending film is for this map, or its mapId is 0 (any map); false when no film
	 * is pending.
	 */
	public final boolean isMapReady() {
		if (NpcMover.currentFilm != null && mapId == NpcMover.currentFilm.mapId) {
			return true;
		} else {
			return NpcMover.currentFilm != null && NpcMover.currentFilm.mapId == 0;
		}
	}

	/**
	 * Bounds are read as left, top, right, bottom with strict limits. Example: {100, 50, 200, 150}
	 * accepts (120, 60) but rejects (100, 60). The mount's position is used when mounted, and
	 * there is no film or no bounds the result is true.
	 */
	public final boolean isPlayerReady() {
		if (NpcMover.currentFilm != null) {
			if (NpcMover.currentFilm.bounds == null) {
				return true;
			} else if (!mounted) {
				return this.player.posX > NpcMover.currentFilm.bounds[0]
						& this.player.posX < NpcMover.currentFilm.bounds[2]
						& this.player.posY > NpcMover.currentFilm.bounds[1]
						& this.player.posY < NpcMover.currentFilm.bounds[3];
			} else {
				return mount.posX > NpcMover.currentFilm.bounds[0]
						& mount.posX < NpcMover.currentFilm.bounds[2]
						& mount.posY > NpcMover.currentFilm.bounds[1]
						& mount.posY < NpcMover.currentFilm.bounds[3];
			}
		} else {
			return true;
		}
	}

	/**
	 * Despite the name, this compares the lead's level with the film's minLevel; a minLevel of 0
	 * or no film passes.
	 */
	public final boolean isNpcsReady() {
		if (NpcMover.currentFilm != null) {
			if (NpcMover.currentFilm.minLevel == 0) {
				return true;
			} else {
				return this.player.stats.getLevel() >= NpcMover.currentFilm.minLevel;
			}
		} else {
			return true;
		}
	}

	public final boolean isEventsReady() {
		// Passes when the main mission id equals the film's requiredId, or requiredId is 0. With
		// no film it returns false, unlike the other checks.
		if (NpcMover.currentFilm != null && NpcMover.mainMissionId == NpcMover.currentFilm.requiredId) {
			return true;
		} else {
			return NpcMover.currentFilm != null && NpcMover.currentFilm.requiredId == 0;
		}
	}

	public final boolean isTilesReady() {
		return true;
	}

	/**
	 * Drops the menu, then returns to the film (state 3) when saveSceneId or TransitionTable.type
	 * is 3, else to walking, and turns all input back on.
	 */
	public final void resumeFromSubState() {
		if (this.sceneItemMenu != null) {
			this.sceneItemMenu.reset();
			this.sceneItemMenu = null;
		}

		if (saveSceneId == 3) {
			this.state = 3;
			Game.log("return to flash");
			saveSceneId = -1;
		} else if (TransitionTable.type == 3) {
			this.state = 3;
		} else {
			this.state = 1;
		}

		MainCanvas.setAllEnabled(true);
		MainCanvas.setKeysEnabled(true);
		MainCanvas.setInputEnabled(true);
		Runtime.getRuntime().gc();
	}

	public final boolean isScriptReady() {
		return true;
	}

	/**
	 * Only state 2 needs setup: a MenuScreen is built and opened at menuArg while input is off.
	 * Any other value is just stored.
	 */
	public final void setState(int newState, int menuArg) {
		switch (newState) {
			case 2 :
				MainCanvas.setAllEnabled(false);
				this.sceneItemMenu = new MenuScreen(this);
				this.sceneItemMenu.menuArg = menuArg;
				this.sceneItemMenu.openSubMenu(menuArg);
				MainCanvas.setAllEnabled(true);
		}

		this.state = newState;
	}

	/**
	 * Loads /res/data/talk/talk<talkId>.txt into a new chatbox and passes the current state as the
	 * state to return to. Any open TaskScene is closed first, and input stays off until
	 * selectOption.
	 */
	public final void setState(int talkId) {
		this.showSubMenu = new DialogController(this.game);
		this.showSubMenu.view = this;
		this.showSubMenu.enter(TransitionTable.load(("/res/data/talk/talk" + talkId + ".txt")), this.state, talkId);
		this.showChatbox = true;
		if (this.showTalk) {
			this.showTalk = false;
			if (this.talk != null) {
				this.talk.reset();
				this.talk = null;
			}
		}

		MainCanvas.setInputEnabled(false);
	}

	/**
	 * Examples: return 1 with choice 2 opens menu 2; return 3 with -1 goes back to the film;
	 * return 3 with 2 sets saveSceneId 3 and opens menu 2, so closing it resumes the film; return
	 * 2 with -1 stays in the menu. Every other pair, such as return 3 with 0, goes to walking.
	 */
	public final void selectOption(int returnState, int choice) {
		if (choice >= 0 && returnState == 1) {
			this.setState(2, choice);
		} else if (returnState == 3 && choice < 0) {
			Game.log("return flash");
			this.setState(3, choice);
		} else if (returnState == 3 && choice > 0) {
			saveSceneId = 3;
			this.setState(2, choice);
		} else if (returnState == 2 && choice < 0) {
			this.state = 2;
		} else {
			this.setState(1, choice);
		}

		// In every branch the lead's face is hidden, the chatbox is closed and input is turned
		// back on.
		this.player.setFace(false, 0);
		this.closeSubMenu();
		MainCanvas.setInputEnabled(true);
	}

	public final void closeSubMenu() {
		if (this.showSubMenu != null) {
			this.showSubMenu.reset();
			this.showSubMenu = null;
		}

		this.showChatbox = false;
	}

	public final void start() {
		// Wraps the pending film; state is not changed here.
		this.action = new FilmManager(this, NpcMover.currentFilm);
	}

	public final void closeActionClip() {
		Game.log("destoryFilmManager");
		// Leaves film mode before releasing the manager, so update and paint stop using action.
		this.setState(1, -1);
		this.action.release();
		this.action = null;
		System.gc();
	}

	/**
	 * Returns the first map NPC of that type, or null when there is none or no NPC list.
	 */
	public final Npc findNpc(int roleId) {
		if (this.dialogAvatars == null) {
			return null;
		} else {
			for (int i = 0; i < this.dialogAvatars.length; ++i) {
				if (this.dialogAvatars[i].getType() == roleId) {
					return this.dialogAvatars[i];
				}
			}

			return null;
		}
	}

	public final void talkFinished() {
		this.showTalk = false;
		// Requires an open talk; calling this with talk null throws.
		this.talk.reset();
		this.talk = null;
		Runtime.getRuntime().gc();
		MainCanvas.setInputEnabled(true);
	}

	public final void setOptions(String[] options, byte state) {
	}

	/**
	 * mapTick rises on each call. Calls with mapTick below 10 are covered in black. Setting the
	 * flag at 10 to 12 starts the reveal again if it ended during the black frames.
	 */
	public final void drawTransition(Graphics g) {
		++this.mapTick;
		int oldColor = g.getColor();
		if (this.mapTick >= 10) {
			if (this.mapTick < 13) {
				this.interactionCooldown = true;
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(oldColor);
		}

		g.setColor(0);
		switch (this.mapInfoLoadState) {
			case 0 :
				if (this.interactionCooldown) {
					// A 16x21 grid of 16 px cells covers the 240x320 screen. Each cell shrinks by
					// 2 px per timer step, and update advances the timer. At timer 8 the cell
					// width is 16 - 16 = 0, so the reveal ends.
					for (int row = 20; row >= 0; --row) {
						for (int col = 15; col >= 0; --col) {
							g.fillRect(col * 16 + this.interactionTimer, row * 16 + this.interactionTimer,
									16 - (this.interactionTimer << 1), 16 - (this.interactionTimer << 1));
						}
					}

					if (this.interactionTimer << 1 >= 16) {
						this.interactionTimer = 0;
						this.interactionCooldown = false;
						return;
					}
				}
				break;
			case 1 :
				if (this.interactionCooldown) {
					for (int row = 20; row >= 0; --row) {
						for (int col = 15; col >= 0; --col) {
							// Vertical strips: each column narrows by 2 px per timer step and
							// keeps full height, ending at timer 8.
							g.fillRect(col * 16 + this.interactionTimer, row * 16, 16 - (this.interactionTimer << 1), 320);
						}
					}

					if (this.interactionTimer << 1 >= 16) {
						this.interactionTimer = 0;
						this.interactionCooldown = false;
						return;
					}
				}
				break;
			case 2 :
				if (this.interactionCooldown) {
					for (int row = 20; row >= 0; --row) {
						for (int col = 15; col >= 0; --col) {
							// Horizontal bands: each row thins by 2 px per step across the full
							// width, ending at timer 8.
							g.fillRect(col * 16, row * 16 + this.interactionTimer, 240, 16 - (this.interactionTimer << 1));
						}
					}

					if (this.interactionTimer << 1 >= 16) {
						this.interactionTimer = 0;
						this.interactionCooldown = false;
						return;
					}
				}
		}

	}

	// -1 restores the last weather state.
	public final void setWeather(int type) {
		// Turns weather on globally, and creates the manager on first use so that paint draws it.
		Game.weatherEnabled = true;
		if (this.weather == null) {
			this.weather = new SceneManager();
		}

		// Any id other than -1 also becomes the remembered weatherType.
		if (type == -1) {
			this.weather.setType(weatherType);
		} else {
			this.weather.setType(type);
			weatherType = type;
		}

	}

	public final void hideCreatures() {
		// Walks the map's own sprites from MapLoader, not the enemies array; it is called when a
		// weather pick hides creatures.
		for (int i = 0; i < this.world.sprites.length; ++i) {
			if (this.world.sprites[i] != null) {
				// Elements 0, 6 and 9 to 12 are hidden. The remaining cases do nothing.
				switch (this.world.sprites[i].elementId) {
					case 0 :
					case 6 :
					case 9 :
					case 10 :
					case 11 :
					case 12 :
						this.world.sprites[i].setEnabled(false);
					case 1 :
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 7 :
					case 8 :
				}
			}
		}

	}

	public final void clearWeather() {
		// Turns weather off and drops the manager, so paintWorld skips weather drawing.
		Game.weatherEnabled = false;
		this.weather = null;
		System.gc();
	}

	public final void applyMapSettings() {
		// The "w" index picks a weather family: 0 gives 1000 always, while 1 and 2 depend on
		// weatherLevel. At level 2 the previous static weatherType decides: map index 1 with a
		// previous 1001 gives 1002, with 1000 gives 1001. Any pick other than 1000 also sets
		// sceneIdA and hides creatures.
		rollWeatherLevel();
		ResourceLoader mapInfo = ResourceLoader.open("/res/data/mapinfo.txt");
		int index = mapInfo.readInt("w" + mapId);
		switch (index) {
			case 0 :
				weatherType = 1000;
				break;
			case 1 :
				switch (weatherLevel) {
					case 0 :
						weatherType = 1000;
						break;
					case 1 :
						weatherType = 1001;
						sceneIdA = weatherType;
						this.hideCreatures();
						break;
					case 2 :
						if (weatherType == 1000) {
							weatherType = 1001;
						} else {
							weatherType = 1002;
						}
						sceneIdA = weatherType;
						this.hideCreatures();
						break;
					default :
						break;
				}
				break;
			case 2 :
				switch (weatherLevel) {
					case 0 :
						weatherType = 1000;
						break;
					case 1 :
						weatherType = 1004;
						sceneIdA = weatherType;
						this.hideCreatures();
						break;
					case 2 :
						if (weatherType == 1000) {
							weatherType = 1004;
						} else {
							weatherType = 1005;
						}
						sceneIdA = weatherType;
						this.hideCreatures();
						break;
					default :
						break;
				}
				break;
			default :
				break;
		}
		// An "f" index of 0 sets no battle backdrop. Any other index selects the backdrop file in
		// battleBackdrops, so it must lie in 1 to 4.
		if ((index = mapInfo.readInt("f" + mapId)) == 0) {
			return;
		} else {
			BattleHost.setBackdrop(this.battleBackdrops[index]);
		}
	}

	private void rollWeatherLevel() {
		// A new level is drawn only when randomRange(0, 100) yields 20 or less; otherwise the
		// static level from the previous map carries over.
		if (GameUtil.randomRange(0, 100) <= 20) {
			weatherLevel = GameUtil.randomRange(0, 2);
		}

	}

	// Field keys arrive through handleKeyReleased, so a press is never consumed here.
	public final boolean handleKeyPressed(int keyCode) {
		return false;
	}

	// The right soft key cancels a list box: it closes like a finished talk.
	public final void closeMessage() {
		this.talkFinished();
	}

	// A choice of a type-4 talk opens the talk it names once the current one has closed.
	public final void openTalk(int talkId) {
		this.setState(talkId);
	}
}
