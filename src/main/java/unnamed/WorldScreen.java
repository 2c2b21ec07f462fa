package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldScreen implements GameScene, Tickable, Controller, Stage, DialogView {
	public int state = 1;
	public boolean showChatbox;
	public boolean showTalk;
	public static boolean showHud = true;
	public MapLoader world;
	public Game game;
	private Enemy[] enemies;
	public TreasureChest[] chests;
	public NpcMover player;
	public static int camX;
	public static int camY;
	public Npc[] dialogAvatars;
	public SpriteLayer sprites;
	private DialogController showSubMenu;
	public static int mapId = 5;
	public static int savedX;
	public static int savedY;
	public static int savedDirection;
	public SwitchPoint[] sceneItems;
	private FilmManager action;
	private StageChecker stageChecker;
	private Image encounterImage;
	public SceneManager weather;

	private String[] mapBgmTable = { "", "caodi.bin", "chengzhen.bin", "midao.bin", "xueshan.bin" };
	private int aniFrame;
	private int mapInfoLoadState;
	private boolean interactionCooldown = true;
	private int interactionTimer;
	private MenuScreen sceneItemMenu;
	public static boolean mounted;
	public static BattleCursor mount;
	public static int weatherType;
	public static int weatherLevel;
	public static int sceneIdA;
	public static int saveSceneId;
	public TaskScene talk;
	public int mapTick;

	public WorldScreen(Game var1) {
		this.game = var1;
	}

	public final void restoreSavedMapPosition() {
		// A zero savedX means no position was saved (reset zeroes it), so the spawn from the map
		// is kept.
		if (savedX != 0) {
			player.setPosition(savedX, savedY);
			player.startAnim(savedDirection);
			player.setActionState((byte) 4);
		}

	}

	public final void updateCamera(NpcMover var1) {
		if (!var1.active) {
			return;
		} else {
			// Centres the view on the mover. The view is 240x320, so the mover's position minus
			// half of each size puts it in the middle of the screen.
			camX = var1.posX - 120;
			camY = var1.posY - 160;
			if (var1.posX + var1.getWidth() > camX + 240) {
				camX = var1.posX - 120;
			}

			if (var1.posY + var1.getHeight() > camY + 320) {
				camY = var1.posY - 160;
			}

			// If the map is narrower than the screen, the camera is centred instead and goes
			// negative. For example, a width of 160 gives (-240 + 160) >> 1 = -40, so the map
			// draws 40 px in from the left. The shift binds looser than the addition.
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

			// The follow and clamp pass runs a second time. The clamp can move the camera off the
			// mover, and this pass pulls the mover back into view before clamping again.
			if (var1.posX + var1.getWidth() > camX + 240) {
				camX = var1.posX - 120;
			}

			if (var1.posY + var1.getHeight() > camY + 320) {
				camY = var1.posY - 160;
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
	 * Clamps only on axes where the map is larger than the screen. On a smaller map the requested
	 * value is kept as given, so it can be negative.
	 */
	public final void setCameraPosition(int var1, int var2) {
		camX = var1;
		if (var1 < 0 && world.pixelWidth - 240 > 0) {
			camX = 0;
		}

		if (var1 > world.pixelWidth - 240 && world.pixelWidth - 240 > 0) {
			camX = world.pixelWidth - 240;
		}

		camY = var2;
		if (var2 < 0 && world.pixelHeight - 320 > 0) {
			camY = 0;
		}

		if (var2 > world.pixelHeight - 320 && world.pixelHeight - 320 > 0) {
			camY = world.pixelHeight - 320;
		}

	}

	public final void moveCamera(int var1, int var2) {
		// Scrolling further right or down is allowed only while the far edge has not been reached.
		// Moving back is always allowed. The final setCameraPosition call settles any overshoot.
		if (camX < world.pixelWidth - 240 || var1 < 0) {
			camX += var1;
			if (camX < 0) {
				camX = 0;
			}
		}

		if (camY < world.pixelHeight - 320 || var2 < 0) {
			camY += var2;
			if (camY < 0) {
				camY = 0;
			}
		}

		setCameraPosition(camX, camY);
	}

	// Loads the scene one step at a time; returns true once loading is complete.
	public final boolean step(int var1) {
		switch (var1) {
			case 0 :
				// Stage 0 resolves the lead and the point objects. On a pending mission the cached
				// state is restored, and the flags are cleared so this happens only once.
				if (Game.loadPending) {
					this.game.load(this);
					Game.initialized = true;
					Game.loadPending = false;
				} else {
					this.game.init(this);
				}

				this.player = this.game.party.getLeader();
				this.restoreSavedMapPosition();
				this.dialogAvatars = Npc.loadNpcs(this, mapId);
				this.stageChecker = new StageChecker(this);
				this.stageChecker.stage = this;
				// Maps 36 and 37 load their points without the marker image.
				if (mapId != 37 && mapId != 36) {
					this.sceneItems = SwitchPoint.loadSwitchPoints(this, GameUtil.loadImage("/res/map/misc/point.png"), mapId);
				} else {
					this.sceneItems = SwitchPoint.loadMapSwitchPoints(this, mapId);
				}

				for (int var2 = 0; var2 < this.sceneItems.length; ++var2) {
					this.sceneItems[var2].menu = this;
				}

				return false;
			// Stage 1 builds the map. applyMapSettings must run before the Weather setup because
			// it picks weatherType. The camera needs both player and world loaded.
			case 1 :
				this.sprites = new SpriteLayer();
				this.world = MapLoader.loadMap(mapId, this.sprites);
				this.applyMapSettings();
				if (Game.weatherEnabled) {
					this.weather = new SceneManager();
					this.weather.setType(weatherType);
					Game.log(("weatherState:" + weatherType));
				}

				this.loadMapEnemies(mapId);
				this.updateCamera(this.player);
				if (mounted) {
					this.mountUp();
				}

				return false;
			case 2 :
				// Stage 2 puts the lead, NPCs, chests and points into the tile map, which draws their
				// bodies; paintWorld draws only their overlays.
				this.world.tileMap.addSprite(this.player);
				int var2;
				if (this.dialogAvatars != null) {
					for (var2 = 0; var2 < this.dialogAvatars.length; ++var2) {
						this.world.tileMap.addSprite(this.dialogAvatars[var2]);
					}
				}

				if (this.chests != null) {
					for (var2 = 0; var2 < this.chests.length; ++var2) {
						this.world.tileMap.addSprite(this.chests[var2]);
					}
				}

				if (this.sceneItems != null) {
					for (var2 = 0; var2 < this.sceneItems.length; ++var2) {
						this.world.tileMap.addSprite(this.sceneItems[var2]);
					}
				}

				this.sprites.add(this.world.tileMap);
				System.currentTimeMillis();
				this.enemies = Enemy.loadEnemies(this, mapId);
				if (this.enemies != null) {
					for (var2 = 0; var2 < this.enemies.length; ++var2) {
						// An enemy whose defeatedEnemies entry is 1 starts disabled. update checks
						// the same rule again every frame.
						if (this.game.defeatedEnemies[this.enemies[var2].index] == 1) {
							this.enemies[var2].setEnabled(false);
						}

						this.sprites.addPending(this.enemies[var2]);
					}
				}

				this.encounterImage = GameUtil.loadImage("/res/btn.png");
				// Picks one of the three transition patterns (0 to 2) that drawTransition uses.
				this.mapInfoLoadState = GameUtil.random(3);
				if (Game.musicEnabled) {
					MainCanvas.playMusic("/res/map.mid");
				}

				return true;
			default :
				return true;
		}
	}

	/**
	 * Builds chests from the per-map data file. Each line holds three comma-separated integers.
	 * Maps with no file return early and leave chests as it was.
	 */
	private void loadMapEnemies(int var1) {
		String[] var2 = null;
		switch (var1) {
			case 1 :
				var2 = GameDataLoader.loadLines("/res/data/1.txt");
				break;
			case 2 :
				var2 = GameDataLoader.loadLines("/res/data/2.txt");
				break;
			case 3 :
				var2 = GameDataLoader.loadLines("/res/data/3.txt");
				break;
			case 4 :
				var2 = GameDataLoader.loadLines("/res/data/4.txt");
				break;
			case 5 :
				var2 = GameDataLoader.loadLines("/res/data/5.txt");
				break;
			case 6 :
				var2 = GameDataLoader.loadLines("/res/data/6.txt");
				break;
			case 7 :
				var2 = GameDataLoader.loadLines("/res/data/7.txt");
				break;
			case 8 :
				var2 = GameDataLoader.loadLines("/res/data/8.txt");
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
				var2 = GameDataLoader.loadLines("/res/data/10.txt");
				break;
			case 12 :
				var2 = GameDataLoader.loadLines("/res/data/12.txt");
				break;
			case 15 :
				var2 = GameDataLoader.loadLines("/res/data/15.txt");
				break;
			case 16 :
				var2 = GameDataLoader.loadLines("/res/data/16.txt");
				break;
			case 18 :
				var2 = GameDataLoader.loadLines("/res/data/18.txt");
				break;
			case 19 :
				var2 = GameDataLoader.loadLines("/res/data/19.txt");
				break;
			case 20 :
				var2 = GameDataLoader.loadLines("/res/data/20.txt");
				break;
			case 21 :
				var2 = GameDataLoader.loadLines("/res/data/21.txt");
				break;
			case 22 :
				var2 = GameDataLoader.loadLines("/res/data/22.txt");
				break;
			case 23 :
				var2 = GameDataLoader.loadLines("/res/data/23.txt");
				break;
			case 26 :
				var2 = GameDataLoader.loadLines("/res/data/26.txt");
				break;
			case 30 :
				var2 = GameDataLoader.loadLines("/res/data/30.txt");
				break;
			case 31 :
				var2 = GameDataLoader.loadLines("/res/data/31.txt");
				break;
			case 33 :
				var2 = GameDataLoader.loadLines("/res/data/33.txt");
				break;
			case 34 :
				var2 = GameDataLoader.loadLines("/res/data/34.txt");
		}

		if (var2 == null) {
			return;
		} else {
			this.chests = new TreasureChest[var2.length];
			Object var3 = null;
			Image var4 = GameUtil.loadImage("/res/map/misc/box.png");

			for (int var5 = 0; var5 < this.chests.length; ++var5) {
				String[] var6 = GameUtil.split(var2[var5], ",");
				this.chests[var5] = new TreasureChest(this, var4, GameUtil.parseInt(var6[0]), GameUtil.parseInt(var6[1]),
						GameUtil.parseInt(var6[2]));
				// The lead is given to each chest so that its key and update handling can refer to
				// the player.
				this.chests[var5].hero = this.player;
			}

		}
	}

	/**
	 * Places the mount at the lead and adds it to the layer. While mounted is set, input,
	 * updates and coordinate checks use the mount in place of player.
	 */
	public final void mountUp() {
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
			System.gc();
		}
	}

	/**
	 * Input priority is the talk box, then the chat sub-menu, then the current state. Once a
	 * handler consumes a key, no later handler sees it.
	 */
	public final boolean handleKeyReleased(int var1) {
		if (this.showTalk) {
			return this.talk.handleKeyReleased(var1);
		} else if (this.showChatbox && this.showSubMenu != null) {
			return this.showSubMenu.handleKeyReleased(var1);
		} else {
			switch (this.state) {
				case 1 :
					switch (var1) {
						// Key 11 toggles the cursor mode when mounts are enabled. If the cursor
						// can still move at (1, 3), the key is swallowed and the mode stays on.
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
						// Key 12 re-enables input and then falls through to the shared break, so
						// it still reaches the object handlers below.
						case 12 :
							MainCanvas.setAllEnabled(true);
						case 13 :
						case 14 :
						case 15 :
						case 16 :
						case 18 :
						default :
							break;
						// Key 17 opens the item menu (state 2), but the same key is still passed
						// on to the handlers below.
						case 17 :
							this.setState(2, 0);
					}

					int var2;
					if (mounted) {
						if (mount.handleKeyReleased(var1)) {
							return false;
						}
					} else {
						// If the lead consumes the key, false is returned. Chests, NPCs and points
						// then do not see the key.
						if (this.player.handleKeyReleased(var1)) {
							Game.log(("state" + this.state));
							return false;
						}

						if (this.chests != null) {
							for (var2 = 0; var2 < this.chests.length; ++var2) {
								if (this.chests[var2].handleKey(var1)) {
									return true;
								}
							}
						}
					}

					if (this.dialogAvatars != null) {
						for (var2 = 0; var2 < this.dialogAvatars.length; ++var2) {
							if (this.dialogAvatars[var2] != null && this.dialogAvatars[var2].active
									&& this.dialogAvatars[var2].handleKeyReleased(var1)) {
								return true;
							}
						}
					}

					if (this.sceneItems != null) {
						for (var2 = 0; var2 < this.sceneItems.length; ++var2) {
							if (this.sceneItems[var2] != null && this.sceneItems[var2].active) {
								if (mounted) {
									if (this.sceneItems[var2].handleKey(var1, mount)) {
										return true;
									}
								} else if (this.sceneItems[var2].handleKey(var1, this.player)) {
									return true;
								}
							}
						}
					}
					break;
				case 2 :
					this.sceneItemMenu.handleKeyReleased(var1);
					break;
				case 3 :
					this.action.handleKeyPressed(var1);
			}

			return false;
		}
	}

	public final boolean isKeyHeld(int var1) {
		switch (this.state) {
			case 1 :
				if (mounted) {
					if (mount.isKeyHeld(var1)) {
						return false;
					}
				} else if (this.player.isKeyHeld(var1)) {
					return false;
				}
				break;
			case 2 :
				if (this.sceneItemMenu != null) {
					this.sceneItemMenu.isKeyHeld(var1);
				}
			// State 2 falls through into the empty state 3 case, so both end at the shared return.
			case 3 :
		}

		return false;
	}

	public final boolean handlePointer(int var1, int var2) {
		return false;
	}

	public final void update() {
		// aniFrame cycles from 0 to 500. Avatar and clip animations advance only on every third
		// frame.
		if (this.aniFrame >= 500) {
			this.aniFrame = 0;
		} else {
			++this.aniFrame;
		}

		int var1;
		if (this.dialogAvatars != null) {
			for (var1 = 0; var1 < this.dialogAvatars.length; ++var1) {
				if (this.aniFrame % 3 == 0) {
					this.dialogAvatars[var1].tick();
				}
			}
		}

		if (mounted) {
			if (mount != null) {
				mount.update();
			}
		} else if (this.player != null) {
			this.player.update();
		}

		if (this.dialogAvatars != null) {
			for (var1 = 0; var1 < this.dialogAvatars.length; ++var1) {
				if (this.dialogAvatars[var1] != null && this.dialogAvatars[var1].active) {
					this.dialogAvatars[var1].update();
				}
			}
		}

		if (this.showTalk) {
			this.talk.update();
		}

		switch (this.state) {
			case 1 :
				// The checker is run only while a battle screen exists. A NullPointerException
				// raised inside it is swallowed so the frame continues.
				try {
					if (NpcMover.currentFilm != null) {
						this.stageChecker.update();
					}
				} catch (NullPointerException e) {
				}

				if (this.interactionCooldown) {
					++this.interactionTimer;
				}

				// When a point reports true, for example because it started an event, the frame
				// stops there. Chests and enemies are then not updated on that frame.
				for (var1 = 0; var1 < this.sceneItems.length; ++var1) {
					if (mounted) {
						if (this.sceneItems[var1].update(mount)) {
							return;
						}
					} else if (this.sceneItems[var1].update(this.player)) {
						return;
					}
				}

				if (this.chests != null) {
					for (var1 = 0; var1 < this.chests.length; ++var1) {
						this.chests[var1].onUpdate(this.player);
					}
				}

				// Enemies freeze while any talk or chat box is open.
				if (this.enemies != null && !this.showTalk && !this.showChatbox) {
					for (var1 = 0; var1 < this.enemies.length; ++var1) {
						if (this.game.defeatedEnemies[this.enemies[var1].index] == 1) {
							this.enemies[var1].setEnabled(false);
						} else {
							this.enemies[var1].setEnabled(true);
							this.enemies[var1].update();
						}
					}
				}
				break;
			// State 3 (clip playback) disables every enemy, then falls through to the empty state
			// 2 case.
			case 3 :
				for (var1 = 0; var1 < this.sceneItems.length; ++var1) {
					this.sceneItems[var1].tick();
				}

				if (this.enemies != null) {
					for (var1 = 0; var1 < this.enemies.length; ++var1) {
						this.enemies[var1].setEnabled(false);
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

	public final void paint(Graphics var1) {
		GameUtil.fillScreen(var1, 0);
		switch (this.state) {
			case 1 :
				this.paintWorld(var1);
				this.drawTransition(var1);
				break;
			case 2 :
				this.paintWorld(var1);
				if (this.sceneItemMenu != null) {
					this.sceneItemMenu.paint(var1);
				}
				break;
			case 3 :
				this.paintWorld(var1);
				this.drawTransition(var1);
				if (this.action != null) {
					this.action.paint(var1);
				}
		}

		if (this.showTalk) {
			this.talk.paint(var1);
			// Effects C to E keep advancing behind the talk box during a kind 2 clip, because
			// paintFilm is skipped while talk is shown.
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
			this.paintFilm(var1);
			if (this.showSubMenu != null) {
				this.showSubMenu.paint(var1);
			}
		}

	}

	private void paintWorld(Graphics var1) {
		this.sprites.setPosition(camX, camY);
		this.sprites.paint(var1);
		if (this.sceneItems != null) {
			for (int var2 = 0; var2 < this.sceneItems.length; ++var2) {
				if (this.sceneItems[var2] != null && this.sceneItems[var2].active) {
					this.sceneItems[var2].paint(var1);
				}
			}
		}

		if (this.dialogAvatars != null) {
			for (int var4 = 0; var4 < this.dialogAvatars.length; ++var4) {
				if (this.dialogAvatars[var4] != null && this.dialogAvatars[var4].active) {
					this.dialogAvatars[var4].paint(var1);
				}
			}
		}

		// The button image is hidden during clip playback and while any dialog is open.
		if (this.state != 3 && !this.showChatbox && !this.showTalk) {
			GameUtil.drawImageRegion(var1, this.encounterImage, 0, 320 - this.encounterImage.getHeight() / 2, 40, 21, 0, 0);
		}

		this.player.paint(var1);
		if (this.weather != null) {
			this.weather.paint(var1);
		}

		if (showHud) {
			Game.sharedCache.drawLabel(var1, this.world.getMapName(), 0, 0, 16777215);
		}

	}

	public final void paintFilm(Graphics var1) {
		int var2;
		int var3;
		if (this.action != null && !this.action.actionClip.sprites.isEmpty()) {
			for (var2 = 0; var2 < this.action.actionClip.sprites.size(); ++var2) {
				if (this.aniFrame % 3 == 0) {
					((Npc) this.action.actionClip.sprites.elementAt(var2)).tick();
				}

				// Sprites in the listed stat states are still ticked but are not drawn.
				if ((var3 = ((Npc) this.action.actionClip.sprites.elementAt(var2)).getType()) != 7 && var3 != 8
						&& var3 != 19 && var3 != 22 && var3 != 28 && var3 != 29 && var3 != 32 && var3 != 33) {
					((Npc) this.action.actionClip.sprites.elementAt(var2)).paint(var1);
				}
			}
		}

		if (this.action != null) {
			for (var2 = 0; var2 < this.action.actionClip.actors.length; ++var2) {
				if (this.action.actionClip.actors[var2] != null) {
					this.action.actionClip.actors[var2].paint(var1);
				}
			}
		}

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
	 * Saves the lead's position and facing so that restoreSavedMapPosition can use them on the
	 * next load. Mode 3 skips the save. When the engine is offline, everything is zeroed instead.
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
		this.game.enterMap();
	}

	/**
	 * Only one talk box can exist. A second call keeps the current box but still blocks input.
	 */
	public final void startDialog(Message script) {
		if (this.talk == null) {
			this.talk = new TaskScene();
			this.talk.load(script);
			this.talk.panel = this;
			this.showTalk = true;
		}

		MainCanvas.setInputEnabled(false);
	}

	public final void startDialogLines(String[] var1) {
		Message var2;
		(var2 = new Message()).texts = var1;
		this.startDialog(var2);
	}

	public final void messageDone() {
		this.talkFinished();
	}

	public final void showLine(int var1, int var2, int var3) {
		Vector var4;
		NpcMover[] var5;
		int var6;
		switch (var3) {
			case 0 :
			case 1 :
			case 2 :
				// Id 1000 always means the lead. Other ids are matched by getStat against the
				// lead, then against active NPCs, and for kinds 3 and 4 against every clip sprite
				// and actor. The NPC search stops at the first match, while the clip search
				// applies the choice to every match.
				if (var1 == 1000) {
					this.player.setFace(true, var2);
				} else if (this.player.getStat() == var1) {
					this.player.setFace(true, var2);
				} else if (this.dialogAvatars != null) {
					for (int var7 = 0; var7 < this.dialogAvatars.length; ++var7) {
						if (this.dialogAvatars[var7] != null && this.dialogAvatars[var7].active
								&& this.dialogAvatars[var7].getType() == var1) {
							this.dialogAvatars[var7].setFace(true, var2);
							break;
						}
					}
				}
				break;
			case 3 :
			case 4 :
				if (var1 == 1000) {
					this.player.setFace(true, var2);
				} else if (this.player.getStat() == var1) {
					this.player.setFace(true, var2);
				} else {
					var4 = this.action.actionClip.sprites;
					var5 = this.action.actionClip.actors;
					for (var6 = 0; var6 < var4.size(); ++var6) {
						if (((Npc) var4.elementAt(var6)).getType() == var1) {
							((Npc) var4.elementAt(var6)).setFace(true, var2);
						}
					}

					for (var6 = 0; var6 < var5.length; ++var6) {
						if (var5[var6] != null && var5[var6].getStat() == var1) {
							var5[var6].setFace(true, var2);
						}
					}

					if (this.dialogAvatars != null) {
						for (var6 = 0; var6 < this.dialogAvatars.length; ++var6) {
							if (this.dialogAvatars[var6] != null && this.dialogAvatars[var6].active
									&& this.dialogAvatars[var6].getType() == var1) {
								this.dialogAvatars[var6].setFace(true, var2);
								break;
							}
						}
					}
				}
		}

	}

	public final void hideLine(int var1) {
		Game.log("npcID" + var1 + "faceType");
		if (var1 == 1000) {
			this.player.setFace(false, 0);
			return;
		}

		if (this.player.getStat() == var1) {
			this.player.setFace(false, 0);
		} else if (this.dialogAvatars != null) {
			for (int var3 = 0; var3 < this.dialogAvatars.length; ++var3) {
				if (this.dialogAvatars[var3] != null && this.dialogAvatars[var3].active
						&& this.dialogAvatars[var3].getType() == var1) {
					this.dialogAvatars[var3].setFace(false, 0);
					return;
				}
			}
		}

		if (this.action != null) {
			Vector var4 = this.action.actionClip.sprites;
			NpcMover[] var5 = this.action.actionClip.actors;

			int var2;
			for (var2 = 0; var2 < var4.size(); ++var2) {
				if (((Npc) var4.elementAt(var2)).getType() == var1) {
					((Npc) var4.elementAt(var2)).setFace(false, 0);
				}
			}

			for (var2 = 0; var2 < var5.length; ++var2) {
				if (var5[var2] != null && var5[var2].getStat() == var1) {
					var5[var2].setFace(false, 0);
				}
			}

		}
	}

	public final boolean isMapReady() {
		if (NpcMover.currentFilm != null && mapId == NpcMover.currentFilm.mapId) {
			return true;
		} else {
			return NpcMover.currentFilm != null && NpcMover.currentFilm.mapId == 0;
		}
	}

	public final boolean isPlayerReady() {
		if (NpcMover.currentFilm != null) {
			if (NpcMover.currentFilm.bounds == null) {
				return true;
			} else if (!mounted) {
				// The bounds are exclusive and ordered {minX, minY, maxX, maxY}. A null array
				// means any position passes.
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
		// A requiredId of 0 acts as a wildcard.
		if (NpcMover.currentFilm != null && NpcMover.mainMissionId == NpcMover.currentFilm.requiredId) {
			return true;
		} else {
			return NpcMover.currentFilm != null && NpcMover.currentFilm.requiredId == 0;
		}
	}

	public final boolean isTilesReady() {
		return true;
	}

	public final void resumeFromSubState() {
		if (this.sceneItemMenu != null) {
			this.sceneItemMenu.reset();
			this.sceneItemMenu = null;
		}

		// saveSceneId 3 is set when a menu opened from a clip. The flag is used once here and then
		// reset to -1, so control returns to clip playback (state 3).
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

	public final void setState(int var1, int var2) {
		switch (var1) {
			case 2 :
				MainCanvas.setAllEnabled(false);
				this.sceneItemMenu = new MenuScreen(this);
				this.sceneItemMenu.menuArg = var2;
				this.sceneItemMenu.openSubMenu(var2);
				MainCanvas.setAllEnabled(true);
		}

		this.state = var1;
	}

	public final void setState(int var1) {
		this.showSubMenu = new DialogController(this.game);
		this.showSubMenu.view = this;
		this.showSubMenu.enter(TransitionTable.load(("/res/data/talk/talk" + var1 + ".txt")), this.state, var1);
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

	public final void selectOption(int var1, int var2) {
		// Kind 1 with an argument of 0 or more opens the menu. Kind 3 with a negative argument
		// returns to the clip. Kind 3 with a positive argument opens the menu and returns to the
		// clip afterwards. Kind 2 with a negative argument shows the menu without rebuilding it.
		// Anything else goes back to walking.
		if (var2 >= 0 && var1 == 1) {
			this.setState(2, var2);
		} else if (var1 == 3 && var2 < 0) {
			Game.log("return flash");
			this.setState(3, var2);
		} else if (var1 == 3 && var2 > 0) {
			saveSceneId = 3;
			this.setState(2, var2);
		} else if (var1 == 2 && var2 < 0) {
			this.state = 2;
		} else {
			this.setState(1, var2);
		}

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
		this.action = new FilmManager(this, NpcMover.currentFilm);
	}

	public final void closeActionClip() {
		Game.log("destoryFilmManager");
		// The state is reset before the manager is released, so the next frame does not update a
		// released clip.
		this.setState(1, -1);
		this.action.release();
		this.action = null;
		System.gc();
	}

	public final Npc findNpc(int var1) {
		if (this.dialogAvatars == null) {
			return null;
		} else {
			for (int var2 = 0; var2 < this.dialogAvatars.length; ++var2) {
				// Unlike the other lookups, this loop does not skip null entries.
				if (this.dialogAvatars[var2].getType() == var1) {
					return this.dialogAvatars[var2];
				}
			}

			return null;
		}
	}

	public final void talkFinished() {
		this.showTalk = false;
		this.talk.reset();
		this.talk = null;
		Runtime.getRuntime().gc();
		MainCanvas.setInputEnabled(true);
	}

	public final void setOptions(String[] var1, byte var2) {
	}

	public final void drawTransition(Graphics var1) {
		++this.mapTick;
		int var2 = var1.getColor();
		// For the first 10 ticks the whole screen is filled black. Ticks 10 to 12 arm the reveal
		// pattern.
		if (this.mapTick >= 10) {
			if (this.mapTick < 13) {
				this.interactionCooldown = true;
			}
		} else {
			var1.setColor(0);
			var1.fillRect(0, 0, 240, 320);
			var1.setColor(var2);
		}

		var1.setColor(0);
		switch (this.mapInfoLoadState) {
			case 0 :
				if (this.interactionCooldown) {
					// A 16x21 grid of 16 px cells covers the 240x320 screen. Each cell shrinks by
					// 2 px per timer step, and onUpdate advances the timer. At timer 8 the cell
					// width is 16 - 16 = 0, so the reveal ends.
					for (int var4 = 20; var4 >= 0; --var4) {
						for (int var5 = 15; var5 >= 0; --var5) {
							var1.fillRect(var5 * 16 + this.interactionTimer, var4 * 16 + this.interactionTimer,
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
					for (int var3 = 20; var3 >= 0; --var3) {
						for (int var6 = 15; var6 >= 0; --var6) {
							var1.fillRect(var6 * 16 + this.interactionTimer, var3 * 16, 16 - (this.interactionTimer << 1), 320);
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
					for (int var7 = 20; var7 >= 0; --var7) {
						for (int var8 = 15; var8 >= 0; --var8) {
							var1.fillRect(var8 * 16, var7 * 16 + this.interactionTimer, 240, 16 - (this.interactionTimer << 1));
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
	public final void setWeather(int var1) {
		Game.weatherEnabled = true;
		if (this.weather == null) {
			this.weather = new SceneManager();
		}

		// Any id other than -1 also becomes the remembered weatherType.
		if (var1 == -1) {
			this.weather.setType(weatherType);
		} else {
			this.weather.setType(var1);
			weatherType = var1;
		}

	}

	public final void switchMapLinks() {
		for (int var1 = 0; var1 < this.world.sprites.length; ++var1) {
			if (this.world.sprites[var1] != null) {
				// Layers 0, 6 and 9 to 12 are hidden. The remaining cases do nothing.
				switch (this.world.sprites[var1].elementId) {
					case 0 :
					case 6 :
					case 9 :
					case 10 :
					case 11 :
					case 12 :
						this.world.sprites[var1].setEnabled(false);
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
		Game.weatherEnabled = false;
		this.weather = null;
		System.gc();
	}

	public final void applyMapSettings() {
		// The random roll runs before the lookup, so weatherLevel may change on any map load.
		randomizeMapFlag();
		ResourceLoader var1 = ResourceLoader.open("/res/data/mapinfo.txt");
		int var2 = var1.readInt("w" + mapId);
		int var3;
		// A "w" index of 1 selects the 1001 and 1002 ids, and 2 selects 1004 and 1005. At level 2,
		// a map that was at 1000 moves up one step and any other map goes to the higher id.
		switch (var2) {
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
						this.switchMapLinks();
						break;
					case 2 :
						if (weatherType == 1000) {
							weatherType = 1001;
						} else {
							weatherType = 1002;
						}
						sceneIdA = weatherType;
						this.switchMapLinks();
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
						this.switchMapLinks();
						break;
					case 2 :
						if (weatherType == 1000) {
							weatherType = 1004;
						} else {
							weatherType = 1005;
						}
						sceneIdA = weatherType;
						this.switchMapLinks();
						break;
					default :
						break;
				}
				break;
			default :
				break;
		}
		// An "f" index of 0 sets no battle backdrop. Any other index selects the backdrop file in
		// mapBgmTable, so it must lie in 1 to 4.
		if ((var2 = var1.readInt("f" + mapId)) == 0) {
			return;
		} else {
			var3 = var2;
			BattleHost.setBackdrop(this.mapBgmTable[var3]);
		}
	}

	private void randomizeMapFlag() {
		int var1;
		// weatherLevel changes only when the roll is 20 or less. Otherwise the previous level
		// carries over.
		if ((var1 = GameUtil.randomRange(0, 100)) <= 20) {
			weatherLevel = GameUtil.randomRange(0, 2);
		}

	}

	// Field keys arrive through handleKeyReleased, so a press is never consumed here.
	public final boolean handleKeyPressed(int var1) {
		return false;
	}

	// The right soft key cancels a list box: it closes like a finished talk.
	public final void closeMessage() {
		this.talkFinished();
	}

	// A choice of a type-4 talk opens the talk it names once the current one has closed.
	public final void openTalk(int var1) {
		this.setState(var1);
	}
}
