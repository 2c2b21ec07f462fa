/*
 * Runs a scripted cutscene one line at a time, moving the world's player, the party movers, NPCs
 * added by the script, the camera and one-off effect sprites. runScript is the per-frame update.
 * In phase 0 it reads the next line, and dispatchCommand maps the command name to a step. In phase
 * 1 it advances the tick, runs the movement or timeline chosen by action, then runs the step's
 * command body. In phase 2 it only advances the tick and a few overlays. render must be called
 * every frame as well, because the phase-2 states (flashes, subtitles, short scenes) draw there
 * and end there by setting phase back to 0. When the script runs out, ready becomes 1.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tick restarts before each command, so every timeline below counts its ticks from the start
 * of its own command. Effect sprites sit in fields that several commands share, so many do_sp
 * commands only work after an earlier do_sp command has created the sprites they use.
 */
public final class SceneDirector {

	/**
	 * Up to three movers added by add_fellow, looked up by getStat(); removeHero packs them toward
	 * the front so actorCount can point at the first free slot.
	 */
	public NpcMover[] actors;

	/**
	 * Index of the next free slot in actors; spawnHero writes there and removeHero recomputes it.
	 */
	private int actorCount;
	/**
	 * 0 reads the next script line, 1 runs the current step and action every frame, 2 leaves the
	 * work to runStep2 and render.
	 */
	private int phase = 0;
	/**
	 * Chooses what render draws while phase is 2: 1 a flash, 2 a subtitle, 3 the cast with a stop
	 * check, 4 the xiepusa shake, 7 the repeated cross, 8 a single cross; 5 and 6 draw nothing.
	 */
	private int subPhase = 0;
	/**
	 * Command body that runScript runs while phase is 1; 0 runs no body, which is how a command
	 * hands over to an action without repeating its setup.
	 */
	private int step = 0;
	/**
	 * Static flag set to 1 by black_screen and by several scenes, and cleared to 0 at the end of
	 * some timelines and of the do_sp_16 cross.
	 */
	public static int busy;
	private WorldScreen game;
	private ScriptReader script;
	public Vector sprites;
	/**
	 * Frames since the current command began, counted by advanceTick and kept within 0..500.
	 */
	private int tick;
	/**
	 * Becomes 1 once the script has no more lines.
	 */
	public int ready = 0;
	/**
	 * Selects the per-frame movement or timeline that runActionStep runs in phase 1 and runStep2
	 * runs in phase 2; phase 0 does not reset it, so each timeline clears it itself when it ends.
	 */
	public int action = 0;
	/**
	 * The NPCs walked by npc_walk (slot 0 only) and npcs_walk (both slots).
	 */
	private Npc[] targets;
	/**
	 * Start position saved by initTargets or selectHeroAndStart for the axis walks in walkToPoint
	 * and moveHero.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Rows of {x, y} handed to moveAlongPath; waypoints2 is the second path, used only by
	 * npcs_walk.
	 */
	private int[][] waypoints;
	private int[][] waypoints2;

	/**
	 * Subtitle box built by showSubtitle and reset when the subtitle closes.
	 */
	private TextBox dialog;

	/**
	 * Mover picked by selectHero, selectHeroAndStart or moveSprite; the last match wins, and the
	 * field keeps its earlier value when no actor has the stat.
	 */
	private NpcMover currentActor;
	/**
	 * Scene figure created by do_sp_1 or do_sp_17, then moved or re-animated by the shield,
	 * qiling, monk, jisi and taiji timelines.
	 */
	public Npc heroSprite;
	/**
	 * Cloud effect shared by do_sp_1, which draws it in phase 2, and do_sp_30.
	 */
	private Sprite cloudEffect;

	/**
	 * Disables every NPC this director added, without removing any from the list or the world; a
	 * null list is ignored.
	 */
	public void hideAllSprites() {
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.size(); i++) {
				((Npc) this.sprites.elementAt(i)).setEnabled(false);
			}
		}
	}

	/**
	 * Created by do_sp_2 or do_sp_17; updateEffects advances its animation only while pauseFlag is
	 * 0.
	 */
	public Npc qilingSprite;
	private Sprite waterEffect;
	private Sprite shieldEffect;
	private Sprite smokeEffect;
	/**
	 * Movement-effect sprites. do_sp_6 makes three of them, while do_sp_14, do_sp_18 and do_sp_20
	 * replace the array with a single one, so do_sp_8, which uses slots 1 and 2, needs the
	 * three-element array from do_sp_6.
	 */
	private Sprite[] bodyEffects;
	private Npc monkSprite;
	private Sprite jisiEffect;
	private Sprite buddhaEffect;
	/**
	 * Two daoshi NPCs from do_sp_8 or do_sp_17; they are also put in sprites so lookups by type
	 * reach them.
	 */
	private Npc[] monks;
	private Sprite taijiEffect;
	public Sprite quanEffect;
	private Npc bbSprite;
	public Sprite fangEffect;
	public Sprite guangzhuEffect;
	private Sprite fang1Effect;
	public Sprite fangEffect2;
	public Sprite zEffect;
	// The world ticks these while a talk box covers the film (FilmManager.update copies them from
	// heroSprite, qilingSprite, quanEffect, fangEffect, fangEffect2 and zEffect).
	public Sprite effectA, effectB, effectC, effectD, effectE, effectF;

	/**
	 * Set to 1 by the shield timeline while it pushes the qiling sprite by hand, which stops
	 * updateEffects from advancing that sprite's animation.
	 */
	private int pauseFlag;
	/**
	 * When 1, updateEffects and runTaijiTimeline call tick() instead of update() on the shield and
	 * taiji effects.
	 */
	private int shakeFlag;
	/**
	 * Slows the qiling updates in updateEffects; nothing here changes it from 1, so the modulo
	 * test passes on every tick.
	 */
	private int frameDivisor = 1;
	/**
	 * Counts finished cross sweeps in drawFlashLoop, which stops sweeping at four.
	 */
	private int repeatCount;

	/**
	 * Opens the script by id and sizes the cast arrays: three actor slots and two walk targets.
	 */
	public SceneDirector(WorldScreen game, int scriptId) {
		this.game = game;
		this.script = new ScriptReader(scriptId);
		this.sprites = new Vector();
		this.actors = new NpcMover[3];
		this.targets = new Npc[2];
	}

	/**
	 * Per-frame driver; nothing advances while the world shows a chat box or talk box, so the tick
	 * and all timelines freeze until the box closes.
	 */
	public void runScript() throws IOException {
		if ((this.game.showChatbox) || (this.game.showTalk)) {
			return;
		}
		switch (this.phase) {
		case 0:
			// Clearing the tick here means the next command sees tick 1 on its first frame after
			// dispatch, since both phase 1 and phase 2 advance it before doing anything else.
			resetTick();
			if (this.script.hasMore()) {
				this.script.readLine();
				// An unknown command name leaves phase at 0, so that line is skipped and the next
				// call reads the following line.
				dispatchCommand(this.script.name);
			} else {
				// End of script: ready reports that the film has finished.
				this.ready = 1;
				this.script.close();
			}
			break;
		case 1:
			// The action runs before the step body, so a step that sets a new action starts moving
			// on the following frame.
			runActionStep();
			// Steps that finish at once set phase to 0; steps 5, 6, 7 and 48 leave phase and step
			// as they are and run again each frame until their own end test passes.
			switch (this.step) {
			case 1:
				// Each arg is an "x|y" point; the walk itself then runs as action 1.
				setWaypoints();
				break;
			case 2:
				// args: kind, id, map number, x, y, resource name, then two more position values,
				// passed on in this order.
				addSprite(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]),
						Integer.parseInt(this.script.args[3]),
						Integer.parseInt(this.script.args[4]),
						this.script.args[5],
						Integer.parseInt(this.script.args[6]),
						Integer.parseInt(this.script.args[7]));
				break;
			case 3:
				// args: kind (0 for the player or a mover, 1 for a script NPC) and id.
				stopById(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]));
				break;
			case 4:
				// Every arg becomes one line of the tip.
				showTip(this.script.args);
				break;
			case 5:
				// args: end x, end y, speed per frame, direction 1 to 8.
				moveCamera(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]),
						Integer.parseInt(this.script.args[3]));
				break;
			case 6:
				// args: period, half amplitude, number of periods.
				panCamera(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]));
				break;
			case 7:
				// args: id and type; only type 0 ever ends the command.
				handleTimeEvent(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]));
				break;
			case 8:
				// args: id, type (0 for the player or a mover, 1 for an NPC) and direction.
				setMoveWith(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]));
				break;
			case 9:
				initTargets();
				break;
			case 10:
				loadBackground(Integer.parseInt(this.script.args[0]));
				break;
			case 11:
				spawnHero(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]),
						Integer.parseInt(this.script.args[3]));
				break;
			case 12:
				removeHero(Integer.parseInt(this.script.args[0]));
				break;
			case 13:
				// The stat 21 is fixed here rather than read from the script; the same holds for
				// the next step.
				selectHero(21);
				break;
			case 14:
				selectHeroAndStart(21);
				break;
			case 15:
				moveSprite(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]));
				// After starting the walk, control moves to render's subPhase 3, which paints the
				// cast and halts walkers flagged pendingStop once the tick passes 10.
				this.step = 0;
				this.phase = 2;
				this.action = 17;
				this.subPhase = 3;
				break;
			case 19:
				// There is no break, so release_film runs on into case 16: it also needs args[0]
				// and ends with scrollTo.
				unloadBackground();
			case 16:
				scrollTo(Integer.parseInt(this.script.args[0]));
				break;
			case 17:
				setStage(Integer.parseInt(this.script.args[0]));
				break;
			case 18:
				this.game.game.startBattle();
				this.phase = 0;
				break;
			case 20:
				// A single piece is shown as written; several pieces are joined with a newline
				// after each, so "a|b" becomes a, newline, b, newline.
				String s = "";
				String[] arr = GameUtil.split(this.script.args[0].trim(),
						"|");
				if (arr.length == 1) {
					showSubtitle(arr[0]);
				} else {
					for (int j = 0; j < arr.length; j++) {
						s = s + arr[j] + "\n";
					}
					showSubtitle(s);
				}
				break;
			case 21:
				addSpritesByGroup(Integer.parseInt(this.script.args[0]));
				break;
			case 22:
				this.game.game.items.setMissionState(
						Integer.parseInt(this.script.args[0]), 0);
				this.phase = 0;
				break;
			case 23:
				setTargetSprite(Integer.parseInt(this.script.args[0]));
				break;
			case 24:
				startXiepusaScene();
				break;
			case 25:
				startQilingScene();
				break;
			case 26:
				startShieldScene();
				break;
			case 27:
				startBossFight();
				break;
			case 28:
				startSmokeScene();
				break;
			case 29:
				startYidongScene();
				break;
			case 30:
				startJisiScene();
				break;
			case 31:
				// showHud is static on WorldScreen, so this change outlasts the director.
				WorldScreen.showHud = false;
				this.phase = 0;
				break;
			case 32:
				WorldScreen.showHud = true;
				this.phase = 0;
				break;
			case 33:
				startMonkScene();
				break;
			case 34:
				startTaijiScene();
				break;
			case 35:
				setSpriteVisible(Integer.parseInt(this.script.args[0]));
				break;
			case 36:
				// Places the camera straight at args 0 and 1, with no easing.
				WorldScreen.camX = Integer.parseInt(this.script.args[0]);
				WorldScreen.camY = Integer.parseInt(this.script.args[1]);
				this.phase = 0;
				break;
			case 37:
				startQuanScene();
				break;
			case 38:
				// black_screen only raises busy here.
				busy = 1;
				this.phase = 0;
				break;
			case 39:
				startFangScene();
				break;
			case 40:
				// Every arg is an id, and all are parsed before any sprite is hidden, so a bad
				// number throws before anything changes.
				int[] ints = new int[this.script.args.length];

				for (int i = 0; i < ints.length; i++) {
					ints[i] = Integer.parseInt(this.script.args[i]);
				}
				setSpritesVisible(ints);
				break;
			case 41:
				startGuangzhuScene();
				break;
			case 42:
				// Each arg is "id|type|direction"; a row holds exactly three values, so a fourth
				// piece would throw.
				int[][] i2 = new int[this.script.args.length][3];
				for (int i = 0; i < this.script.args.length; i++) {
					String[] arr2 = GameUtil.split(this.script.args[i],
							"|");
					for (int j = 0; j < arr2.length; j++) {
						i2[i][j] = Integer.parseInt(arr2[j]);
					}
				}

				moveSprites(i2);
				this.step = 0;
				this.phase = 2;
				this.action = 17;
				this.subPhase = 3;
				break;
			case 43:
				startFang1Scene();
				break;
			case 44:
				startYidongScene2();
				break;
			case 45:
				resetScene();
				break;
			case 47:
				this.game.player.setPosition(
						Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]));
				this.phase = 0;
				break;
			case 48:
				// Waits until the tick passes args[0]; the tick wraps after 500, so a value of 500
				// or more never ends the wait.
				if (this.tick > Integer.parseInt(this.script.args[0]))
					this.phase = 0;
				break;
			case 49:
				this.game.game.items.finishMission(Integer
						.parseInt(this.script.args[0]));
				this.phase = 0;
				break;
			case 50:
				parseWaypoints();
				break;
			case 51:
				// Each arg is an "id|type|direction" triple handed to setMoveWith.
				String[] s2 = this.script.args;
				for (int i = 0; i < s2.length; i++) {
					String[] arr3 = GameUtil.split(s2[i], "|");
					setMoveWith(Integer.parseInt(arr3[0]),
							Integer.parseInt(arr3[1]),
							Integer.parseInt(arr3[2]));
				}
				this.phase = 0;
				break;
			case 52:
				WorldScreen.mounted = true;
				this.game.mountUp();
				this.phase = 0;
				break;
			case 53:
				this.game.mapTick = 0;
				this.phase = 0;
				break;
			case 54:
				repositionSprites();
				break;
			case 55:
				enableSprites();
				break;
			case 56:
			case 59:
				// set_player_pos_ex and go_to_ui take no action here; they end at once.
				this.phase = 0;
				break;
			case 57:
				// k equals the array length only when no actor matched, which is what the test
				// after the loop checks.
				int k;
				for (k = 0; k < this.actors.length; k++) {
					if ((this.actors[k] != null)
							&& (this.actors[k].getStat() == Integer
									.parseInt(this.script.args[0]))) {
						this.game.game.party.addMember(this.actors[k]);
						break;
					}
				}
				if (k >= this.actors.length) {
					// No existing mover has that stat, so a new one is built with no equipment.
					addNewMember(Integer.parseInt(this.script.args[0]), null);
				}

				this.phase = 0;
				break;
			case 58:
				this.game.dismount();
				this.phase = 0;
				break;
			case 60:
				this.game.player.stats.setFreePoints(Integer
						.parseInt(this.script.args[0]));
				this.phase = 0;
				break;
			case 61:
				dispatchHeroAction(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]),
						Integer.parseInt(this.script.args[3]),
						Integer.parseInt(this.script.args[4]),
						Integer.parseInt(this.script.args[5]),
						Integer.parseInt(this.script.args[6]));
				this.phase = 0;
				break;
			case 62:
				setHeroAction(Integer.parseInt(this.script.args[0]),
						Integer.parseInt(this.script.args[1]),
						Integer.parseInt(this.script.args[2]));
				this.phase = 0;
				break;
			case 63:
				loadBossScript(this.script.args[0]);
				this.phase = 0;
				break;
			case 64:
				this.game.clearWeather();
				this.phase = 0;
				break;
			case 65:
				Game.weatherEnabled = true;
				this.phase = 0;
				break;
			case 66:
				this.game.setWeather(Integer.parseInt(this.script.args[0]));
				this.phase = 0;
				break;
			case 67:
				setupDaoshiScene();
				break;
			case 68:
				setupYidongScene();
				break;
			case 69:
				// args[0] is the member id, args[1] a "|"-separated list of equipment ids.
				String[] sp = GameUtil.split(this.script.args[1], "|");
				int[] sp2 = new int[sp.length];
				for (int i = 0; i < sp2.length; i++) {
					sp2[i] = Integer.parseInt(sp[i]);
				}

				addNewMember(Integer.parseInt(this.script.args[0]), sp2);
				break;
			case 70:
				addSpriteToTeam(Integer.parseInt(this.script.args[0]));
				break;
			case 71:
				this.game.game.party.removeMember(Integer
						.parseInt(this.script.args[0]));
				this.phase = 0;
				break;
			case 72:
				this.game.game.party.addSlot(Integer
						.parseInt(this.script.args[0]));
				this.phase = 0;
				break;
			case 73:
				startHeshangScene();
				break;
			case 74:
				startGuangzhuScene2();
				break;
			case 75:
				startWaitScene();
				break;
			case 76:
				Game.enableMounts = true;
				this.phase = 0;
				break;
			case 77:
				MainCanvas.gameMode = 2;
				MainCanvas.setScreen(1);
				this.phase = 0;
				break;
			case 78:
				this.game.game.itemManager.addScore(Integer
						.parseInt(this.script.args[0]));
				this.phase = 0;
				break;
			case 79:
				startYunshiScene();
				break;
			case 80:
				startGuangzhuScene3();
			}
			break;
		// Phase 2 only advances the tick and the overlays here; render decides when the state
		// ends.
		case 2:
			runStep2();

			break;
		default:

			break;
		}
	}

	/**
	 * Draws the phase-2 states and also ends them, by checking the tick that runScript advances;
	 * if render is not called, these states never finish.
	 */
	public void render(Graphics g) {
		switch (this.subPhase) {
		case 1:
			// Reads the flash settings straight from the current line: first colour, second
			// colour, interval.
			String[] args = this.script.args;
			flashScreen(g, GameUtil.parseInt(args[0]), GameUtil.parseInt(args[1]),
					GameUtil.parseInt(args[2]));
			// Ends after the tenth tick of flashing.
			if (this.tick == 10) {
				this.phase = 0;
			}
			break;
		case 2:
			boolean isTypingDone = drawFlash(g);
			// The tick equals 500 on only one frame in each 501-frame cycle, so the subtitle
			// closes there only if typing has finished by then; otherwise it waits another cycle
			// unless onKey closes it.
			if ((this.tick >= 500) && (isTypingDone)) {
				this.dialog.reset();
				this.phase = 0;
			}
			break;
		// Paints the cast while set_face or set_all_face walks run; drawScene ends those commands.
		case 3:
			drawScene(g);
			break;
		// The do_sp_1 cloud shake.
		case 4:
			drawXiepusa(g);
			break;
		case 5:
			break;
		case 6:
			break;
		// The four cross sweeps of do_sp_15.
		case 7:
			drawFlashLoop(g);
			break;
		case 8:
			// Needs the quan effect from do_sp_10. The cross moves right two pixels per tick,
			// starting from x 52, and the effect ends when the tick reaches 25.
			if (2 * this.tick < 50)
				drawCross(g, 50 + 2 * this.tick, 120);
			else {
				this.quanEffect.setEnabled(false);
				this.quanEffect = null;
				busy = 0;
				this.phase = 0;
				this.step = 0;
				this.action = 0;
				this.subPhase = 0;
				return;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Maps a command name to the state that runScript and render run next. Nearly every command
	 * goes to phase 1 with a step number; draw_flash_screen and do_sp_16 go straight to phase 2
	 * with a subPhase. Step numbers do not follow the order of the names (go_to_fight is 18), so
	 * this table and the switch in runScript must be changed together.
	 */
	private void dispatchCommand(String cmd) {
		if (cmd.equals("draw_flash_screen")) {// 闪屏
			this.subPhase = 1;
			this.phase = 2;
			this.step = 0;
		} else if (cmd.equals("set_interluder")) {// 设置插曲
			this.subPhase = 0;
			this.phase = 1;
			this.step = 20;
		} else if (cmd.equals("player_walk_to")) {// 人物走向指定点
			this.subPhase = 0;
			this.phase = 1;
			this.step = 1;
		} else if (cmd.equals("add_npc")) {// 添加非玩家
			this.subPhase = 0;
			this.phase = 1;
			this.step = 2;
		} else if (cmd.equals("role_stop")) {// 停止移动
			this.subPhase = 0;
			this.phase = 1;
			this.step = 3;
		} else if (cmd.equals("tip")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 4;
		} else if (cmd.equals("move_window")) {// 移动场景
			this.subPhase = 0;
			this.phase = 1;
			this.step = 5;
		} else if (cmd.equals("shake_window")) {// 抖动场景
			this.subPhase = 0;
			this.phase = 1;
			this.step = 6;
		} else if (cmd.equals("see_around")) {// 看四周
			this.subPhase = 0;
			this.phase = 1;
			this.step = 7;
		} else if (cmd.equals("role_turn")) {// 转向
			this.subPhase = 0;
			this.phase = 1;
			this.step = 8;
		} else if (cmd.equals("player_walk_to_dest")) {// 人物走向目标
			this.subPhase = 0;
			this.phase = 1;
			this.step = 9;
		} else if (cmd.equals("bind_film")) {// 设置背景动画
			this.subPhase = 0;
			this.phase = 1;
			this.step = 10;
		} else if (cmd.equals("add_fellow")) {// 添加同伴
			this.subPhase = 0;
			this.phase = 1;
			this.step = 11;
		} else if (cmd.equals("remove_fellow")) {// 删除同伴
			this.subPhase = 0;
			this.phase = 1;
			this.step = 12;
		} else if (cmd.equals("who_player_walk")) {// 同伴移动，指定目标
			this.subPhase = 0;
			this.phase = 1;
			this.step = 13;
		} else if (cmd.equals("who_player_walk_dest")) {// 同伴走到目标
			this.subPhase = 0;
			this.phase = 1;
			this.step = 14;
		} else if (cmd.equals("set_face")) {// 设置朝向
			this.subPhase = 0;
			this.phase = 1;
			this.step = 15;
		} else if (cmd.equals("set_talk")) {// 设置对话
			this.subPhase = 0;
			this.phase = 1;
			this.step = 16;
		} else if (cmd.equals("go_to_sence")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 17;
		} else if (cmd.equals("release_film")) {// 关闭背景动画
			this.subPhase = 0;
			this.phase = 1;
			this.step = 19;
		} else if (cmd.equals("add_all_npc")) {// 添加所有非玩家
			this.subPhase = 0;
			this.phase = 1;
			this.step = 21;
		} else if (cmd.equals("accept_main_mission")) {// 开始任务
			this.subPhase = 0;
			this.phase = 1;
			this.step = 22;
		} else if (cmd.equals("npc_walk")) {// 设置对象移动目标
			this.subPhase = 0;
			this.phase = 1;
			this.step = 23;
		} else if (cmd.equals("do_sp_1")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 24;
		} else if (cmd.equals("do_sp_2")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 25;
		} else if (cmd.equals("do_sp_3")) {// 防护罩
			this.subPhase = 0;
			this.phase = 1;
			this.step = 26;
		} else if (cmd.equals("do_sp_4")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 27;
		} else if (cmd.equals("do_sp_5")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 28;
		} else if (cmd.equals("do_sp_6")) {// 移动术
			this.subPhase = 0;
			this.phase = 1;
			this.step = 29;
		} else if (cmd.equals("do_sp_7")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 30;
		} else if (cmd.equals("close_map_name")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 31;
		} else if (cmd.equals("open_map_name")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 32;
		} else if (cmd.equals("do_sp_8")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 33;
		} else if (cmd.equals("do_sp_9")) {// 太极图
			this.subPhase = 0;
			this.phase = 1;
			this.step = 34;
		} else if (cmd.equals("hide_role")) {// 隐藏
			this.subPhase = 0;
			this.phase = 1;
			this.step = 35;
		} else if (cmd.equals("set_window")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 36;
		} else if (cmd.equals("do_sp_10")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 37;
		} else if (cmd.equals("black_screen")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 38;
		} else if (cmd.equals("do_sp_11")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 39;
		} else if (cmd.equals("hide_all_role")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 40;
		} else if (cmd.equals("do_sp_12")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 41;
		} else if (cmd.equals("set_all_face")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 42;
		} else if (cmd.equals("do_sp_13")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 43;
		} else if (cmd.equals("do_sp_14")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 44;
		} else if (cmd.equals("do_sp_15")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 45;
		} else if (cmd.equals("do_sp_16")) {
			this.subPhase = 8;
			this.phase = 2;
			this.step = 0;
		} else if (cmd.equals("set_player_pos")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 47;
		} else if (cmd.equals("delay")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 48;
		} else if (cmd.equals("over_mission")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 49;
		} else if (cmd.equals("npcs_walk")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 50;
		} else if (cmd.equals("roles_turn")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 51;
		} else if (cmd.equals("load_pet")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 52;
		} else if (cmd.equals("repaint_black")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 53;
		} else if (cmd.equals("set_npcs_pos")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 54;
		} else if (cmd.equals("show_npcs")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 55;
		} else if (cmd.equals("set_player_pos_ex")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 56;
		} else if (cmd.equals("in_team")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 57;
		} else if (cmd.equals("release_pet")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 58;
		} else if (cmd.equals("go_to_fight")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 18;
		} else if (cmd.equals("go_to_ui")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 59;
		} else if (cmd.equals("set_point")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 60;
		} else if (cmd.equals("add_eq")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 61;
		} else if (cmd.equals("add_things")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 62;
		} else if (cmd.equals("fight_boss")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 63;
		} else if (cmd.equals("close_weather")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 64;
		} else if (cmd.equals("open_weather")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 65;
		} else if (cmd.equals("set_weather")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 66;
		} else if (cmd.equals("do_sp_17")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 67;
		} else if (cmd.equals("do_sp_18")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 68;
		} else if (cmd.equals("in_fight_team_sp")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 69;
		} else if (cmd.equals("out_fight_team")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 70;
		} else if (cmd.equals("out_team")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 71;
		} else if (cmd.equals("in_fight_team")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 72;
		} else if (cmd.equals("do_sp_20")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 73;
		} else if (cmd.equals("do_sp_21")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 74;
		} else if (cmd.equals("do_sp_22")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 75;
		} else if (cmd.equals("open_pet")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 76;
		} else if (cmd.equals("back_menu")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 77;
		} else if (cmd.equals("add_money")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 78;
		} else if (cmd.equals("do_sp_30")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 79;
		} else if (cmd.equals("do_sp_31")) {
			this.subPhase = 0;
			this.phase = 1;
			this.step = 80;
		}
	}

	/**
	 * Keeps the tick within 0..500: the value after 500 is 0.
	 */
	private void advanceTick() {
		this.tick += 1;
		if (this.tick > 500)
			this.tick = 0;
	}

	private void resetTick() {
		this.tick = 0;
	}

	/**
	 * Runs the effect updates on every phase-1 frame, then the movement or timeline chosen by
	 * action; actions with no case here, such as 6, 7 and 17, add nothing in phase 1.
	 */
	private void runActionStep() {
		updateEffects();
		switch (this.action) {
		case 1:
			walkToTarget();
			break;
		case 2:
			walkToPoint();
			break;
		case 3:
			walkHeroTo();
			break;
		case 4:
			moveHero();
			break;
		case 5:
			walkSpriteTo();
			break;
		// Action 8, from do_sp_3, slides the camera and the hero every frame; on tick 8 the hero
		// takes one last step and the command ends.
		case 8:
			this.game.moveCamera(12, 1);
			this.heroSprite.moveBy(13, 3);
			if (this.tick == 8) {
				this.heroSprite.moveBy(6, 20);
				this.phase = 0;
			}
			break;
		case 9:
			runQilingTimeline();
			break;
		case 10:
			runShieldTimeline();
			break;
		case 11:
			runMonkTimeline();
			break;
		case 12:
			runJisiTimeline();
			break;
		case 13:
			runYidongTimeline();
			break;
		case 14:
			runTaijiTimeline();
			break;
		case 15:
			runQuanTimeline();
			break;
		case 16:
			runGuangzhuTimeline();
			break;
		case 18:
			runFang1Timeline();
			break;
		case 19:
			runYidongTimeline2();
			break;
		case 20:
			runWaypointMove();
			break;
		case 21:
			runHeshangTimeline2();
			break;
		case 22:
			runHeshangTimeline();
			break;
		case 24:
			runGuangzhuTimeline2();
			break;
		case 25:
			runYunshiTimeline();
			break;
		case 26:
			runGuangzhuTimeline3();
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the tick first, so every timeline sees the new value, then updates the movers and
	 * each effect sprite that exists.
	 */
	private void updateEffects() {
		advanceTick();
		updateHeroes();
		if (this.zEffect != null) {
			this.zEffect.update();
		}
		if ((this.qilingSprite != null) && (this.pauseFlag == 0)
				&& (this.tick % this.frameDivisor == 0)) {
			this.qilingSprite.update();
		}
		if (this.heroSprite != null) {
			this.heroSprite.update();
		}
		if (this.waterEffect != null) {
			this.waterEffect.update();
		}
		// While shakeFlag is set the shield uses tick() instead of update(). Timelines set the
		// flag near their end and clear it afterwards.
		if (this.shakeFlag == 0) {
			if (this.shieldEffect != null) {
				this.shieldEffect.update();
			}
		} else if (this.shieldEffect != null) {
			this.shieldEffect.tick();
		}

		if (this.smokeEffect != null) {
			this.smokeEffect.update();
		}
		if (this.fangEffect != null) {
			this.fangEffect.update();
		}
		if (this.quanEffect != null) {
			this.quanEffect.update();
		}
		if (this.fangEffect2 != null)
			this.fangEffect2.update();
	}

	/**
	 * Phase-2 updates: action 6 steps the cloud on every other tick and returns; action 17 also
	 * updates the fang and quan effects, then falls into the empty cases.
	 */
	private void runStep2() {
		updateOverlays();
		switch (this.action) {
		case 6:
			if (this.tick % 2 == 0) {
				this.cloudEffect.update();
			}
			return;
		case 17:
			if (this.fangEffect != null) {
				this.fangEffect.update();
			}
			if (this.quanEffect != null) {
				this.quanEffect.update();
			}
		case 7:
		default:
			break;
		}
	}

	/**
	 * Advances the tick for phase 2, which the end tests in render depend on.
	 */
	private void updateOverlays() {
		advanceTick();
		if (this.fangEffect2 != null) {
			this.fangEffect2.update();
		}
		if (this.quanEffect != null) {
			this.quanEffect.update();
		}
	}

	/**
	 * Updates each mover present in the three slots; empty slots are skipped.
	 */
	private void updateHeroes() {
		for (int i = 0; i < this.actors.length; i++)
			if (this.actors[i] != null)
				this.actors[i].update();
	}

	/**
	 * Moves the player along waypoints one frame at a time; the command ends when moveAlongPath
	 * reports the last point reached.
	 */
	private void walkToTarget() {
		this.game.player.update();
		this.game.player.setActionState((byte) 5);
		if (this.game.player.moveAlongPath(this.waypoints)) {
			this.phase = 0;
			this.action = 0;
		}
	}

	/**
	 * Walks the player from the start saved by initTargets toward args 0 and 1, which are read
	 * again each frame from the line still current. isHorizontalDominant chooses mode 0 or 1 for
	 * updateTarget, and the command ends when updateTarget returns true.
	 */
	private void walkToPoint() {
		int x2 = Integer.parseInt(this.script.args[0]);
		int y2 = Integer.parseInt(this.script.args[1]);
		this.game.player.update();
		this.game.player.setActionState((byte) 5);
		if (this.game.player
				.isHorizontalDominant(this.targetX, this.targetY, x2, y2)) {
			if (this.game.player.updateTarget(this.targetX, this.targetY, x2,
					y2, 0)) {
				this.phase = 0;
				this.action = 0;
			}
		} else if (this.game.player.updateTarget(this.targetX, this.targetY, x2,
				y2, 1)) {
			this.phase = 0;
			this.action = 0;
		}
	}

	/**
	 * Paints the player, then the script NPCs, then the movers, in that order on every frame.
	 */
	private void drawScene(Graphics g) {
		this.game.player.paint(g);
		for (int i = 0; i < this.sprites.size(); i++)
			((Npc) this.sprites.elementAt(i)).paint(g);
		for (int i = 0; i < this.actors.length; i++) {
			if (this.actors[i] != null) {
				this.actors[i].paint(g);
			}
		}

		// After ten ticks, every walker flagged pendingStop is halted and all four state fields
		// are cleared, which ends the command; walkers without the flag are left as they are.
		if (this.tick > 10) {
			if (this.game.player.pendingStop) {
				this.game.player.setMoving(false, -1);
			}
			for (int i = 0; i < this.actors.length; i++) {
				if ((this.actors[i] != null) && (this.actors[i].pendingStop)) {
					this.actors[i].setMoving(false, -1);
				}
			}

			for (int i = 0; i < this.sprites.size(); i++) {
				if (((Npc) this.sprites.elementAt(i)).pendingStop) {
					((Npc) this.sprites.elementAt(i)).setMoving(false, -1);
				}
			}
			this.step = 0;
			this.phase = 0;
			this.subPhase = 0;
			this.action = 0;
		}
	}

	/**
	 * Only the subtitle state reacts to keys; key code 19 closes it at once.
	 */
	public void onKey(int key) {
		switch (this.phase) {
		case 2:
			switch (this.subPhase) {
			case 2:
				if (key == 19) {
					this.dialog.reset();
					this.phase = 0;
				}
				break;
			}
		}
	}

	/**
	 * Builds an NPC in one of three ways, chosen by actionType. 0 loads an image from /res/npc/
	 * plus the name; 1 and 2 split the name on "|" into two resource names, and 2 also uses the
	 * extra constructor argument and starts animation 0. The NPC goes into the world and into
	 * sprites, the list that later commands search by type.
	 */
	private void addSprite(int actionType, int id, int mapNum, int x, int y,
			String resName, int posX, int posY) {
		Npc e = null;
		switch (actionType) {
		case 0:
			e = new Npc(this.game, id, mapNum, x, y, 0,
					GameUtil.loadImage("/res/npc/" + resName), posX, posY, null,
					null, 0, 0, null);
			break;
		case 1:
			String[] names = GameUtil.split(resName, "|");
			e = new Npc(this.game, id, mapNum, x, y, 0, names[0], names[1],
					null, null, 0, 0, null);
			break;
		case 2:
			String[] str = GameUtil.split(resName, "|");
			e = new Npc(this.game, id, mapNum, x, y, 0, str[0], str[1],
					null, null, 0, 0, null, 0);
			e.setAnimation(0);
		}

		this.game.world.add(e);
		this.sprites.addElement(e);
		this.phase = 0;
	}

	/**
	 * Puts the player, every mover and the script NPCs into action state 4; NPCs of the eight
	 * listed types keep their current state.
	 */
	private void stopAll() {
		if (this.game.player != null)
			this.game.player.setActionState((byte) 4);
		for (int i = 0; i < this.actors.length; i++) {
			if (this.actors[i] != null)
				this.actors[i].setActionState((byte) 4);
		}
		for (int i = 0; i < this.sprites.size(); i++) {
			if (this.sprites.elementAt(i) == null)
				continue;
			// Null entries are skipped before the type is read.
			int animType = ((Npc) this.sprites.elementAt(i)).getType();

			if ((animType == 7) || (animType == 8) || (animType == 19)
					|| (animType == 22) || (animType == 28) || (animType == 29)
					|| (animType == 32) || (animType == 33))
				continue;
			((Npc) this.sprites.elementAt(i)).setActionState((byte) 4);
		}
	}

	/**
	 * kind 0 targets the player when id is 10, otherwise every mover with that stat; kind 1
	 * targets every script NPC of that type. Any other kind changes nothing but still ends the
	 * command.
	 */
	private void stopById(int kind, int id) {
		switch (kind) {
		case 0:
			if (id == 10)
				this.game.player.setActionState((byte) 4);
			else {
				for (int i = 0; i < this.actors.length; i++) {
					if ((this.actors[i] != null)
							&& (this.actors[i].getStat() == id))
						this.actors[i].setActionState((byte) 4);
				}
			}
			break;
		case 1:
			for (int i = 0; i < this.sprites.size(); i++)
				if (((Npc) this.sprites.elementAt(i)).getType() == id)
					((Npc) this.sprites.elementAt(i)).setActionState((byte) 4);
			break;
		}
		this.phase = 0;
	}

	/**
	 * Hands the lines to the world's dialog as a message of type 2 with start mode 1, and ends at
	 * once.
	 */
	private void showTip(String[] texts) {
		Message msg = new Message();
		msg.texts = texts;
		msg.startMode = 1;
		msg.type = 2;
		this.game.startDialog(msg);
		this.phase = 0;
	}

	/**
	 * Each "x|y" arg becomes one row; clearing step stops this parse from running again, and
	 * action 1 then walks the player.
	 */
	private void setWaypoints() {
		int[][] points = new int[this.script.args.length][];
		for (int i = 0; i < this.script.args.length; i++) {
			points[i] = GameUtil.splitToInts(this.script.args[i], "|");
		}
		this.waypoints = points;
		this.action = 1;
		this.step = 0;
	}

	/**
	 * Paints the shared background over the full 240 by 320 screen, then the next typing frame in
	 * white; the result tells render whether the text is fully typed.
	 */
	private boolean drawFlash(Graphics g) {
		Game.sharedCache.drawBackground(g, 0, 0, 240, 320);

		return this.dialog.drawTyping(g, 16777215);
	}

	/**
	 * Fills the screen with color on ticks divisible by interval and with color2 on the others,
	 * then restores the previous colour. With interval 3 the first colour shows on ticks 3, 6 and
	 * 9; interval must not be zero.
	 */
	private void flashScreen(Graphics g, int color, int color2, int interval) {
		int oldColor = g.getColor();
		if (this.tick % interval == 0) {
			g.setColor(color);
			g.fillRect(0, 0, 240, 320);
			g.setColor(oldColor);
		} else {
			g.setColor(color2);
			g.fillRect(0, 0, 240, 320);
			g.setColor(oldColor);
		}
	}

	/**
	 * Each call moves the camera once toward the end point in one of eight directions (1 +x, 2 +y,
	 * 3 −x, 4 −y, 5 to 8 the diagonals). The end test comes before the move, so the command ends
	 * on the frame after the camera is no longer short of the end point.
	 */
	private void moveCamera(int endX, int endY, int v, int dir) {
		switch (dir) {
		case 1:
			if (WorldScreen.camX < endX) {
				this.game.moveCamera(v, 0);
				// Directions 1 and 2 also stop at the map edge, which keeps a 240 by 320 view
				// inside the map.
				if (WorldScreen.camX < this.game.getMapWidth() - 240)
					break;
				this.phase = 0;
				return;
			}
			this.phase = 0;
			return;
		case 2:
			if (WorldScreen.camY < endY) {
				this.game.moveCamera(0, v);
				if (WorldScreen.camY < this.game.getMapHeight() - 320)
					break;
				this.phase = 0;
				return;
			}
			this.phase = 0;
			return;
		case 3:
			if (WorldScreen.camX > endX) {
				this.game.moveCamera(-v, 0);
				break;
			}
			this.phase = 0;
			return;
		case 4:
			if (WorldScreen.camY > endY) {
				this.game.moveCamera(0, -v);
				break;
			}
			this.phase = 0;
			return;
		case 5:
			if ((WorldScreen.camX < endX) && (WorldScreen.camY < endY)) {
				this.game.moveCamera(v, v);
				break;
			}
			this.phase = 0;
			return;
		case 6:
			if ((WorldScreen.camX < endX) && (WorldScreen.camY > endY)) {
				this.game.moveCamera(v, -v);
				break;
			}
			this.phase = 0;
			return;
		case 7:
			if ((WorldScreen.camX > endX) && (WorldScreen.camY < endY)) {
				this.game.moveCamera(-v, v);
				break;
			}
			this.phase = 0;
			return;
		case 8:
			if ((WorldScreen.camX > endX) && (WorldScreen.camY > endY)) {
				this.game.moveCamera(-v, -v);
				break;
			}
			this.phase = 0;
			return;
		}
	}

	/**
	 * Shakes the camera sideways: on ticks divisible by v it moves by 2t, on the others by −2t,
	 * and it ends on tick n*v. For v 2, t 3 and n 4 the moves alternate −6 and +6 and end on tick
	 * 8; n*v must lie within 1..500, or the tick never equals it.
	 */
	private void panCamera(int v, int t, int n) {
		if (this.tick % v == 0)
			this.game.moveCamera(2 * t, 0);
		else {
			this.game.moveCamera(-2 * t, 0);
		}
		if (this.tick == n * v)
			this.phase = 0;
	}

	/**
	 * For the player (id 10) with type 0, turns to directions 3, 1, 2 and 0 on ticks 10, 20, 30
	 * and 40 and ends from tick 41; other ids just wait the same 41 ticks.
	 */
	private void handleTimeEvent(int index, int type) {
		switch (type) {
		case 0:
			if (index == 10) {
				switch (this.tick) {
				case 10:
					this.game.player.startAnim(3);
					break;
				case 20:
					this.game.player.startAnim(1);
					break;
				case 30:
					this.game.player.startAnim(2);
					break;
				case 40:
					this.game.player.startAnim(0);
				}
			}
			if (this.tick >= 41)
				this.phase = 0;
			break;
		}
	}

	/**
	 * Calls startAnim(dir) on the target. Type 0 means the player for id 10, or movers by stat.
	 * Type 1 means the world NPC returned by findNpc, or every script NPC of that type when
	 * findNpc finds none.
	 */
	private void setMoveWith(int index, int type, int dir) {
		switch (type) {
		case 0:
			if (index == 10)
				this.game.player.startAnim(dir);
			else {
				for (int i = 0; i < this.actors.length; i++)
					if ((this.actors[i] != null)
							&& (this.actors[i].getStat() == index)) {
						this.actors[i].startAnim(dir);
					}
			}
			break;
		case 1:
			if (this.game.findNpc(index) != null)
				this.game.findNpc(index).startAnim(dir);
			else {
				for (int i = 0; i < this.sprites.size(); i++) {
					if (((Npc) this.sprites.elementAt(i)).getType() != index)
						continue;
					((Npc) this.sprites.elementAt(i)).startAnim(dir);
				}
			}
			break;
		}
		this.phase = 0;
	}

	/**
	 * Saves the player's current position as the start for walkToPoint and hands over to action 2.
	 */
	private void initTargets() {
		this.targetX = this.game.player.getX();
		this.targetY = this.game.player.getY();
		this.action = 2;
		this.step = 0;
	}

	/**
	 * Replaces the film held in NpcMover's static field and asks the VM to collect garbage so the
	 * old film can be freed.
	 */
	private void loadBackground(int idx) {
		NpcMover.currentFilm = Film.load(idx);
		this.phase = 0;
		System.gc();
	}

	/**
	 * Builds a mover with its sprites and role, places and turns it, and stores it in the next
	 * free slot; when all three slots are full, the store throws.
	 */
	private void spawnHero(int nameIdx, int nx, int ny, int dir) {
		NpcMover e = new NpcMover(this.game, nameIdx);
		e.loadSprites();
		e.stats = Role.createRole(nameIdx);
		e.setPosition(nx, ny);
		e.startAnim(dir);
		this.actors[this.actorCount] = e;
		this.actorCount += 1;
		this.game.world.add(e);

		this.phase = 0;
	}

	private void removeHero(int stat) {
		NpcMover npc = null;

		// If several movers share the stat, all their slots are cleared but only the last one is
		// released and removed.
		for (int i = 0; i < this.actors.length; i++) {
			if ((this.actors[i] != null) && (this.actors[i].getStat() == stat)) {
				npc = this.actors[i];
				this.actors[i] = null;
			}
		}

		npc.release();
		this.game.world.remove(npc);

		// Each pass swaps every non-null slot with the one before it. Three passes move the empty
		// slots to the end but can reorder the rest: [A, null, B] ends as [B, A, null].
		for (int i = this.actors.length - 1; i >= 0; i--) {
			for (int j = this.actors.length - 1; j > 0; j--) {
				if (this.actors[j] != null) {
					NpcMover actor = this.actors[j];
					this.actors[j] = this.actors[(j - 1)];
					this.actors[(j - 1)] = actor;
				}
			}
		}

		// actorCount becomes the index of the first empty slot, and stays unchanged when no slot
		// is empty.
		for (int i = 0; i < this.actors.length; i++)
			if (this.actors[i] == null)
				{ this.actorCount = i; break; }
		this.phase = 0;
	}

	/**
	 * Picks the mover with the stat and hands over to action 3.
	 */
	private void selectHero(int stat) {
		for (int i = 0; i < this.actors.length; i++) {
			if ((this.actors[i] != null) && (this.actors[i].getStat() == stat)) {
				this.currentActor = this.actors[i];
			}
		}
		this.action = 3;
		this.step = 0;
	}

	/**
	 * Walks the selected mover along a fixed two-point path and ends when moveAlongPath reports it
	 * done.
	 */
	private void walkHeroTo() {
		this.currentActor.update();
		this.currentActor.setActionState((byte) 5);
		int[][] step = { { 130, 100 }, { 200, 100 } };
		if (this.currentActor.moveAlongPath(step)) {
			this.action = 0;
			this.phase = 0;
		}
	}

	/**
	 * Like selectHero, but also saves the mover's position as the start for moveHero; with no
	 * match, the previous currentActor is used.
	 */
	private void selectHeroAndStart(int stat) {
		for (int i = 0; i < this.actors.length; i++) {
			if ((this.actors[i] != null) && (this.actors[i].getStat() == stat)) {
				this.currentActor = this.actors[i];
			}
		}
		this.targetX = this.currentActor.getX();
		this.targetY = this.currentActor.getY();
		this.action = 4;
		this.step = 0;
	}

	/**
	 * Walks the selected mover with updateTarget, with mode 0 or 1 chosen by isHorizontalDominant;
	 * mode 0 aims at 10,10 and mode 1 at 15,10.
	 */
	private void moveHero() {
		this.currentActor.update();
		this.currentActor.setActionState((byte) 5);
		int x2 = 10;
		int y2 = 10;
		if (this.currentActor.isHorizontalDominant(this.targetX, this.targetY,
				x2, y2)) {
			if (this.currentActor
					.updateTarget(this.targetX, this.targetY, x2, y2, 0)) {
				this.phase = 0;
				this.action = 0;
			}
		} else if (this.currentActor.updateTarget(this.targetX, this.targetY,
				15, 10, 1)) {
			this.phase = 0;
			this.action = 0;
		}
	}

	/**
	 * Starts the target moving with setMoving(true, dir): the player for id 10, the last mover
	 * with that stat, or every script NPC of that type. Nothing stops them here; drawScene later
	 * halts those flagged pendingStop.
	 */
	private void moveSprite(int index, int type, int dir) {
		switch (type) {
		case 0:
			if (index == 10)
				this.game.player.setMoving(true, dir);
			else {
				for (int i = 0; i < this.actors.length; i++)
					if ((this.actors[i] != null)
							&& (this.actors[i].getStat() == index)) {
						this.currentActor = this.actors[i];
					}
				this.currentActor.setMoving(true, dir);
			}
			break;
		case 1:
			for (int i = 0; i < this.sprites.size(); i++)
				if (((Npc) this.sprites.elementAt(i)).getType() == index) {
					((Npc) this.sprites.elementAt(i)).setMoving(true, dir);

					Game.log("jj:"
							+ ((Npc) this.sprites.elementAt(i)).getType());
				}
		}
	}

	/**
	 * Applies moveSprite to each {id, type, dir} row in order.
	 */
	private void moveSprites(int[][] args) {
		for (int i = 0; i < args.length; i++)
			moveSprite(args[i][0], args[i][1], args[i][2]);
	}

	/**
	 * Halts every walker first, so no walk is still running when the world changes state.
	 */
	private void scrollTo(int idx) {
		stopAll();

		this.game.setState(idx);
		this.phase = 0;
	}

	/**
	 * The map id must be set before the battle opens, since enterMap follows it directly.
	 */
	private void setStage(int mapId) {
		WorldScreen.mapId = mapId;
		this.game.game.enterMap();
		this.game.setState(1, -1);
		this.phase = 0;
	}

	/**
	 * Drops the film held in NpcMover's static field and asks for garbage collection.
	 */
	private void unloadBackground() {
		NpcMover.currentFilm = null;
		this.phase = 0;
		System.gc();
	}

	private void showSubtitle(String text) {
		this.dialog = new TextBox();
		// The box is 160 pixels wide, offered five lines of height, and placed 40 pixels from the
		// left with its middle just above y = 160. A first pass counts the lines for that centring.
		this.dialog.setText(text, GameUtil.font, 40, 0, 160, 5 * GameUtil.lineHeight);
		// With 3 lines and a line height of 20, the top is 160 − 30 − 30 = 100.
		this.dialog.setText(text, GameUtil.font, 40,
				160 - this.dialog.lineCount * GameUtil.lineHeight / 2 - 30,
				160, 5 * GameUtil.lineHeight);
		// The subtitle then stays in phase 2 until render or onKey closes it.
		this.phase = 2;
		this.subPhase = 2;
		this.step = 0;
	}

	/**
	 * Loads a whole NPC group and adds each NPC to both the world and sprites.
	 */
	private void addSpritesByGroup(int groupId) {
		Npc[] sprites = Npc.loadGroup(this.game, groupId);
		for (int i = 0; i < sprites.length; i++) {
			this.sprites.addElement(sprites[i]);
			this.game.world.add(sprites[i]);
		}

		this.phase = 0;
	}

	/**
	 * args[0] is the sprite type. The following arguments are "x|y" waypoints, stored from row 0
	 * on.
	 */
	private void setTargetSprite(int name) {
		// The last NPC of that type wins; if none matches, targets[0] keeps whatever NPC it held
		// before.
		for (int i = 0; i < this.sprites.size(); i++)
			if (((Npc) this.sprites.elementAt(i)).getType() == name) {
				this.targets[0] = (Npc) this.sprites.elementAt(i);
			}
		// Each "x|y" arg fills one two-value row; a third piece would throw.
		int[][] step = new int[this.script.args.length - 1][2];
		for (int i = 1; i < this.script.args.length; i++) {
			String[] arr = GameUtil.split(this.script.args[i], "|");
			for (int k = 0; k < arr.length; k++) {
				step[i - 1][k] = Integer.parseInt(arr[k]);
			}
		}
		this.waypoints = step;
		this.action = 5;
		this.step = 0;
	}

	/**
	 * On each frame, stops the NPC's own movement, sets state 5 and steps it along the path; the
	 * command ends when the path is done.
	 */
	private void walkSpriteTo() {
		this.targets[0].stop();
		this.targets[0].setActionState((byte) 5);
		if (this.targets[0].moveAlongPath(this.waypoints)) {
			this.action = 0;
			this.phase = 0;
		}
	}

	/**
	 * Hides rather than shows: id 10 hides the player, and any other id hides matching dialog
	 * avatars, movers by stat and script NPCs by type.
	 */
	private void setSpriteVisible(int id) {
		if (id == 10) {
			this.game.player.setEnabled(false);
		} else {
			if (this.game.dialogAvatars != null) {
				for (int j = 0; j < this.game.dialogAvatars.length; j++)
					if (this.game.dialogAvatars[j].getType() == id) {
						this.game.dialogAvatars[j].setEnabled(false);
					}
			}
			for (int j = 0; j < this.actors.length; j++) {
				if ((this.actors[j] != null)
						&& (this.actors[j].getStat() == id)) {
					this.actors[j].setEnabled(false);
				}
			}
			for (int i = 0; i < this.sprites.size(); i++) {
				if (((Npc) this.sprites.elementAt(i)).getType() == id) {
					((Npc) this.sprites.elementAt(i)).setEnabled(false);
				}
			}
		}
		this.phase = 0;
	}

	/**
	 * Also hides: every dialog avatar and script NPC whose type is in ids. Movers are not searched
	 * here.
	 */
	private void setSpritesVisible(int[] ids) {
		if (this.game.dialogAvatars != null)
			for (int i = 0; i < ids.length; i++) {
				for (int j = 0; j < this.game.dialogAvatars.length; j++) {
					if (this.game.dialogAvatars[j].getType() == ids[i]) {
						this.game.dialogAvatars[j].setEnabled(false);
					}
				}
			}
		if (this.sprites.size() != 0) {
			for (int i = 0; i < ids.length; i++) {
				for (int j = 0; j < this.sprites.size(); j++) {
					if (((Npc) this.sprites.elementAt(j)).getType() == ids[i]) {
						((Npc) this.sprites.elementAt(j)).setEnabled(false);
					}
				}
			}
		}
		this.phase = 0;
	}

	/**
	 * Creates the cloud, hero figure, bb NPC and z effect. bb and z go into the world hidden, and
	 * drawXiepusa shows them at tick 13. The cloud is drawn by drawXiepusa, and do_sp_3 adds the
	 * hero to the world.
	 */
	private void startXiepusaScene() {
		this.cloudEffect = new Sprite("/res/fight/skill/yunshi.a",
				"/res/fight/skill/yunshi.png");

		this.heroSprite = new Npc(this.game,
				"/res/flash/xiepusa.a",
				"/res/fight/hero/121.png", 8);
		this.cloudEffect.setEnabled(true);
		this.cloudEffect.setPosition(150, 180);
		this.bbSprite = new Npc(this.game, 100, 215, 330, 0, 0,
				GameUtil.loadImage("/res/npc/bb.png"), 1, 1, null,
				null, 0, 0, null);
		this.bbSprite.setEnabled(false);
		this.bbSprite.setPosition(160, 180);
		this.zEffect = new Sprite("/res/flash/z.a", "/res/flash/z.png");
		this.zEffect.setPosition(167, 180);
		this.zEffect.setEnabled(false);
		this.game.world.add(this.bbSprite);
		this.game.world.add(this.zEffect);
		this.subPhase = 4;
		this.phase = 2;
		this.step = 0;
		this.action = 6;
	}

	/**
	 * Draws the masked background and the cloud. From tick 5 the camera jolts by 4 on each frame,
	 * with the sign set by tick parity; at tick 13 bb and z appear, the cloud is dropped and the
	 * command ends.
	 */
	private void drawXiepusa(Graphics g) {
		Background.drawMaskBackground(g);
		this.cloudEffect.draw(g);

		if (this.tick >= 5) {
			if (this.tick % 2 == 0)
				this.game.moveCamera(4, 0);
			else {
				this.game.moveCamera(-4, 0);
			}
		}
		if (this.tick == 13) {
			this.zEffect.setEnabled(true);
			this.bbSprite.setEnabled(true);
			this.phase = 0;
			this.step = 0;
			this.subPhase = 0;
			this.action = 0;
			this.cloudEffect = null;
		}
	}

	/**
	 * Creates the qiling figure and the water effect without adding them to the world, which
	 * do_sp_3 does; the command ends at once and leaves action 7, which adds nothing per frame.
	 */
	private void startQilingScene() {
		this.qilingSprite = new Npc(this.game,
				"/res/flash/qiling.a",
				"/res/fight/hero/119.png", 7);
		this.qilingSprite.setEnabled(true);
		this.qilingSprite.setPosition(330, 150);
		this.waterEffect = new Sprite("/res/flash/shui.a", "/res/flash/shui.png");
		this.subPhase = 5;
		this.phase = 0;
		this.step = 0;
		this.action = 7;
	}

	/**
	 * Needs do_sp_1 and do_sp_2 to have run, because it adds their hero, qiling and water sprites
	 * to the world together with a new hidden shield; action 8 then slides the hero and the
	 * camera.
	 */
	private void startShieldScene() {
		this.heroSprite.setEnabled(true);
		this.heroSprite.setPosition(0, 100);

		this.shieldEffect = new Sprite("/res/flash/dun.a", "/res/flash/dun.png");
		this.shieldEffect.setEnabled(false);
		this.waterEffect.setEnabled(false);
		this.game.world.add(this.heroSprite);
		this.game.world.add(this.shieldEffect);
		this.game.world.add(this.waterEffect);
		this.game.world.add(this.qilingSprite);
		this.shieldEffect.setPosition(190, 140);
		this.waterEffect.setPosition(310, 110);
		this.step = 0;
		this.action = 8;
	}

	/**
	 * Starts the qiling timeline as action 9 and raises busy, which that timeline clears at tick
	 * 25.
	 */
	private void startBossFight() {
		this.step = 0;
		this.action = 9;
		busy = 1;
	}

	/**
	 * Adds the hidden smoke effect that the shield timeline, action 10, shows on tick 21.
	 */
	private void startSmokeScene() {
		this.smokeEffect = new Sprite("/res/flash/zua.a", "/res/flash/zua.png");
		this.smokeEffect.setEnabled(false);
		this.smokeEffect.setPosition(190, 140);
		this.game.world.add(this.smokeEffect);
		this.step = 0;
		this.action = 10;
	}

	/**
	 * Builds three movement effects (slot 0 plays first, slots 1 and 2 are kept for do_sp_8) and
	 * the monk NPC, then runs the monk timeline as action 11.
	 */
	private void startYidongScene() {
		this.bodyEffects = new Sprite[3];
		for (int i = 0; i < this.bodyEffects.length; i++) {
			this.bodyEffects[i] = new Sprite("/res/flash/yidong.a","/res/fight/skill/yidong.png");
		}
		this.bodyEffects[0].setEnabled(false);
		this.bodyEffects[0].setPosition(20, 185);
		this.bodyEffects[1] = new Sprite("/res/flash/yidong.a","/res/fight/skill/yidong.png");
		this.bodyEffects[2] = new Sprite("/res/flash/yidong.a","/res/fight/skill/yidong.png");
		this.bodyEffects[1].setEnabled(false);
		this.bodyEffects[2].setEnabled(false);

		this.monkSprite = new Npc(this.game, 9, 30, 155, 0, 0,
				GameUtil.loadImage("/res/flash/hesang.png"), 2, 1, null,
				null, 0, 0, null);
		this.monkSprite.setEnabled(true);
		this.monkSprite.setPosition(30, 155);

		this.game.world.add(this.bodyEffects[0]);
		this.game.world.add(this.bodyEffects[1]);
		this.game.world.add(this.bodyEffects[2]);
		this.game.world.add(this.monkSprite);
		this.step = 0;
		this.action = 11;
	}

	/**
	 * Adds the jisi and buddha effects hidden and resets the water effect, which do_sp_2 must
	 * already have created, then runs action 12.
	 */
	private void startJisiScene() {
		this.jisiEffect = new Sprite("/res/flash/jisi.a","/res/fight/skill/jisi.png");
		this.buddhaEffect = new Sprite("/res/fight/skill/fotou.a",
				"/res/fight/skill/fotou.png");
		this.jisiEffect.setPosition(120, 70);
		this.jisiEffect.setEnabled(false);
		this.jisiEffect.setAnimation(0);
		this.buddhaEffect.setPosition(130, 200);
		this.buddhaEffect.setEnabled(false);
		this.waterEffect.setPosition(250, 140);
		this.waterEffect.setEnabled(false);
		this.waterEffect.setAnimation(0);
		this.game.world.add(this.jisiEffect);
		this.game.world.add(this.buddhaEffect);
		this.step = 0;
		this.action = 12;
	}

	/**
	 * Needs the three-element bodyEffects from do_sp_6. Adds two hidden daoshi NPCs, which action
	 * 13 reveals on tick 8.
	 */
	private void startMonkScene() {
		this.monks = new Npc[2];
		this.monks[0] = new Npc(this.game,
				"/res/npc/daoshi.a",
				"/res/npc/daoshi.png", 1);
		this.monks[1] = new Npc(this.game,
				"/res/npc/daoshi.a",
				"/res/npc/daoshi.png", 3);
		this.monks[0].setEnabled(false);
		this.monks[1].setEnabled(false);

		this.bodyEffects[1].setPosition(-10, 180);
		this.bodyEffects[2].setPosition(40, 160);
		this.monks[0].setAnimation(7);
		this.monks[1].setAnimation(7);
		this.monks[0].setPosition(100, 160);
		this.monks[1].setPosition(150, 140);
		this.game.world.add(this.monks[0]);
		this.game.world.add(this.monks[1]);
		this.sprites.addElement(this.monks[0]);
		this.sprites.addElement(this.monks[1]);
		this.step = 0;
		this.action = 13;
	}

	/**
	 * Adds the taiji effect, visible at once, and runs action 14.
	 */
	private void startTaijiScene() {
		this.taijiEffect = new Sprite("/res/flash/taiji.a","/res/flash/taiji.png");
		this.taijiEffect.setEnabled(true);
		this.taijiEffect.setAnimation(0);
		this.taijiEffect.setPosition(120, 155);
		this.game.world.add(this.taijiEffect);
		this.step = 0;
		this.action = 14;
	}

	/**
	 * Qiling animations 1 and 2 start on ticks 2 and 5. Water, shield and hero react on tick 7 and
	 * switch animation on tick 8; water plays animation 2 on tick 21 and hides from tick 24, while
	 * the shield returns to animation 0 in shake mode. Tick 25 resets everyone, clears busy and
	 * ends the command. A window such as tick > 6 and < 8 selects a single tick.
	 */
	private void runQilingTimeline() {
		if ((this.tick >= 2) && (this.tick < 3))
			this.qilingSprite.setAnimation(1);
		if ((this.tick >= 5) && (this.tick < 6)) {
			this.subPhase = 6;
			this.qilingSprite.setAnimation(2);
		}
		if ((this.tick > 6) && (this.tick < 8)) {
			this.waterEffect.setEnabled(true);
			this.shieldEffect.setEnabled(true);
			this.heroSprite.setAnimation(1);
		}
		if ((this.tick >= 8) && (this.tick < 9)) {
			this.waterEffect.setAnimation(1);
			this.shieldEffect.setAnimation(1);
			this.heroSprite.setAnimation(2);
		}
		if ((this.tick > 20) && (this.tick < 22))
			this.waterEffect.setAnimation(2);
		if (this.tick > 23)
			this.waterEffect.setEnabled(false);
		if ((this.tick > 23) && (this.tick < 25)) {
			this.shieldEffect.setAnimation(0);
			this.shakeFlag = 1;
		}
		if (this.tick >= 25) {
			this.shieldEffect.setEnabled(false);
			this.qilingSprite.setAnimation(0);
			this.heroSprite.setAnimation(0);
			busy = 0;
			this.shakeFlag = 0;
			this.phase = 0;
		}
	}

	/**
	 * Ticks 1–7 set the qiling's attack animations and raise busy. Ticks 8–15 freeze its animation
	 * while pushing it, and 17–19 show the shield and the hero's reaction. Tick 21 shows the
	 * smoke, 23–26 push the qiling back, and 27–28 settle it and put the shield into shake mode.
	 * After tick 35 shakeFlag is cleared and the command ends.
	 */
	private void runShieldTimeline() {
		if ((this.tick >= 1) && (this.tick < 5))
			this.qilingSprite.setAnimation(2);
		if ((this.tick >= 6) && (this.tick < 8)) {
			busy = 1;
			this.qilingSprite.setAnimation(3);
		}
		if ((this.tick >= 8) && (this.tick < 16)) {
			// Eight steps of (−8, −2) here move the qiling by (−64, −16) in total.
			this.pauseFlag = 1;
			this.qilingSprite.moveBy(-8, -2);
		}

		if ((this.tick > 16) && (this.tick < 18)) {
			this.shieldEffect.setEnabled(true);
			this.heroSprite.setAnimation(1);
		}

		if ((this.tick >= 17) && (this.tick < 20)) {
			this.shieldEffect.setAnimation(1);
			this.heroSprite.setAnimation(2);
			this.pauseFlag = 0;
		}

		if ((this.tick >= 21) && (this.tick < 22)) {
			this.qilingSprite.setAnimation(4);
			this.smokeEffect.setEnabled(true);
			this.smokeEffect.setFrame(0);
			this.pauseFlag = 1;
		}
		if ((this.tick >= 23) && (this.tick < 27)) {
			// Four steps of (12, 2) here and two of (3, 2) next give back (54, 12) of that push.
			this.qilingSprite.moveBy(12, 2);
			this.smokeEffect.setEnabled(false);
		}
		if ((this.tick >= 27) && (this.tick < 29)) {
			this.pauseFlag = 0;
			this.qilingSprite.setAnimation(0);
			this.qilingSprite.moveBy(3, 2);

			this.shakeFlag = 1;
			this.shieldEffect.setAnimation(0);
		}
		if (this.tick >= 28)
			this.shieldEffect.setEnabled(false);
		if ((this.tick >= 29) && (this.tick < 31)) {
			this.qilingSprite.setAnimation(0);
			this.heroSprite.setAnimation(0);
		}
		if (this.tick > 35) {
			this.shakeFlag = 0;
			this.phase = 0;
			this.action = 0;
		}
	}

	/**
	 * Ticks 3–5 pan the camera by −45 each. Ticks 10–18 hide the monk, move it to 120,155 and play
	 * the first movement effect at half rate. Ticks 13–15 pan back by +30 each, and 16–18 show the
	 * monk again. Ticks 19–22 pan by −5 and shift the hero and qiling left. The command ends after
	 * tick 23.
	 */
	private void runMonkTimeline() {
		if ((this.tick >= 3) && (this.tick < 6))
			this.game.moveCamera(-45, 0);
		if ((this.tick >= 10) && (this.tick < 19)) {
			this.monkSprite.setEnabled(false);
			this.monkSprite.setPosition(120, 155);
			this.bodyEffects[0].setEnabled(true);
			if (this.tick % 2 == 0)
				this.bodyEffects[0].update();
		}
		if ((this.tick >= 13) && (this.tick < 16)) {
			this.game.moveCamera(30, 0);
		}
		if ((this.tick >= 16) && (this.tick < 19)) {
			this.monkSprite.setEnabled(true);
			this.bodyEffects[0].setEnabled(false);
		}
		if ((this.tick >= 19) && (this.tick < 23)) {
			this.game.moveCamera(-5, 0);
			this.heroSprite.moveBy(-5, -10);
			this.qilingSprite.moveBy(-10, 0);
		}

		if (this.tick > 23) {
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Effects advance on every other tick. The hero casts over ticks 1–16 while the qiling drifts
	 * (−1, 4) per tick for ticks 1–9, (−9, 36) in all. Ticks 15–16 bring in the buddha effect and
	 * 16–17 the water hit; 23–24 clear the water, and 24–26 hide the buddha and set the monk to
	 * frame 1. The command ends after tick 27, and monkSprite must exist.
	 */
	private void runJisiTimeline() {
		if (this.tick % 2 == 0) {
			this.jisiEffect.update();
			this.buddhaEffect.update();
		}
		if ((this.tick >= 1) && (this.tick < 15)) {
			this.jisiEffect.setEnabled(true);
			this.heroSprite.setAnimation(3);
		}

		if ((this.tick >= 1) && (this.tick < 10))
			this.qilingSprite.moveBy(-1, 4);
		if ((this.tick >= 8) && (this.tick < 15))
			this.jisiEffect.setAnimation(1);
		if ((this.tick > 14) && (this.tick < 16))
			this.qilingSprite.setAnimation(1);
		if ((this.tick >= 16) && (this.tick < 17)) {
			this.qilingSprite.setAnimation(2);
			this.waterEffect.setEnabled(true);
		}
		if ((this.tick >= 15) && (this.tick < 17)) {
			this.buddhaEffect.setEnabled(true);
			this.jisiEffect.setAnimation(2);
			this.heroSprite.setAnimation(4);
		}
		if ((this.tick >= 17) && (this.tick < 18))
			this.waterEffect.setAnimation(1);
		if ((this.tick > 17) && (this.tick < 19)) {
			this.jisiEffect.setEnabled(false);
			this.heroSprite.setAnimation(0);
		}
		if ((this.tick >= 23) && (this.tick < 25)) {
			this.waterEffect.setAnimation(2);
			this.waterEffect.setEnabled(false);
			this.qilingSprite.setAnimation(0);
		}
		if ((this.tick > 23) && (this.tick < 27)) {
			this.buddhaEffect.setEnabled(false);
			this.monkSprite.setFrame(1);
		}

		if (this.tick > 27) {
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * The two movement effects advance on every other tick and show on ticks 3–4; on tick 8 they
	 * give way to the two daoshi NPCs, and the command ends after tick 9.
	 */
	private void runYidongTimeline() {
		if (this.tick % 2 == 0) {
			this.bodyEffects[1].update();
			this.bodyEffects[2].update();
		}
		if ((this.tick >= 3) && (this.tick < 5)) {
			this.bodyEffects[1].setEnabled(true);
			this.bodyEffects[2].setEnabled(true);
		}
		if ((this.tick > 7) && (this.tick < 9)) {
			this.bodyEffects[1].setEnabled(false);
			this.bodyEffects[2].setEnabled(false);
			this.monks[0].setEnabled(true);
			this.monks[1].setEnabled(true);
		}
		if (this.tick > 9) {
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Ticks 10–29 move the hero by (−15, −20) and the qiling by (10, 0) per tick, twenty steps in
	 * all, which is (−300, −400) and (200, 0). The effect switches to tick() from tick 29, returns
	 * to animation 0 on tick 30 and hides after that, with the monk set to frame 0. After tick 33,
	 * shakeFlag is cleared, showHud is set again and the command ends.
	 */
	private void runTaijiTimeline() {
		if (this.shakeFlag == 0)
			this.taijiEffect.update();
		else {
			this.taijiEffect.tick();
		}

		if ((this.tick > 2) && (this.tick < 9))
			this.taijiEffect.setAnimation(1);
		if ((this.tick > 9) && (this.tick < 30)) {
			this.heroSprite.moveBy(-15, -20);
			this.qilingSprite.moveBy(10, 0);
		}
		if ((this.tick >= 29) && (this.tick < 30))
			this.shakeFlag = 1;
		if ((this.tick >= 30) && (this.tick < 31))
			this.taijiEffect.setAnimation(0);
		if (this.tick > 30) {
			this.taijiEffect.setEnabled(false);
			this.monkSprite.setFrame(0);
		}

		if (this.tick > 33) {
			WorldScreen.showHud = true;
			this.shakeFlag = 0;
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Creates the hidden quan effect and a visible bb NPC, which joins sprites; the command ends
	 * at once, and do_sp_11 and do_sp_16 use the quan effect later.
	 */
	private void startQuanScene() {
		this.quanEffect = new Sprite("/res/fight/skill/quan.a","/res/fight/skill/quan.png");
		this.bbSprite = new Npc(this.game, 100, 215, 330, 0, 0,
				GameUtil.loadImage("/res/npc/bb.png"), 1, 1, null,
				null, 0, 0, null);
		this.bbSprite.setEnabled(true);

		this.quanEffect.setEnabled(false);
		this.quanEffect.setPosition(225, 340);
		this.sprites.addElement(this.bbSprite);
		this.game.world.add(this.quanEffect);
		this.game.world.add(this.bbSprite);

		this.phase = 0;
	}

	/**
	 * Adds the hidden fang effect and runs action 15; do_sp_10 must run first, since
	 * runQuanTimeline shows the quan effect.
	 */
	private void startFangScene() {
		this.fangEffect = new Sprite("/res/fight/skill/fang.a","/res/fight/skill/huixue.png");
		this.fangEffect.setEnabled(false);
		this.fangEffect.setPosition(225, 340);
		this.game.world.add(this.fangEffect);
		this.step = 0;
		this.action = 15;
	}

	/**
	 * Shows the quan effect from tick 3 with animation 1 from tick 4, shows the fang effect on
	 * tick 10, and ends after tick 30.
	 */
	private void runQuanTimeline() {
		if ((this.tick >= 3) && (this.tick < 6))
			this.quanEffect.setEnabled(true);
		if ((this.tick >= 4) && (this.tick < 7))
			this.quanEffect.setAnimation(1);
		if ((this.tick > 9) && (this.tick < 11))
			this.fangEffect.setEnabled(true);
		if (this.tick > 30) {
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Removes the fang effect, which do_sp_11 must have created, and adds the guangzhu effect in
	 * animation 2 for action 16.
	 */
	private void startGuangzhuScene() {
		this.fangEffect.setEnabled(false);
		this.game.world.remove(this.fangEffect);
		this.fangEffect = null;

		this.guangzhuEffect = new Sprite("/res/flash/guangzhu.a","/res/flash/guangzhu.png");
		this.guangzhuEffect.setEnabled(true);
		this.guangzhuEffect.setPosition(213, 290);
		this.guangzhuEffect.setAnimation(2);
		this.game.world.add(this.guangzhuEffect);
		this.step = 0;
		this.action = 16;
	}

	/**
	 * Switches to animation 3 on ticks 3–4; after tick 20 removes the effect from the world and
	 * ends.
	 */
	private void runGuangzhuTimeline() {
		this.guangzhuEffect.update();
		if ((this.tick >= 3) && (this.tick < 5)) {
			this.guangzhuEffect.setAnimation(3);
		}

		if (this.tick > 20) {
			this.guangzhuEffect.setEnabled(false);
			this.game.world.remove(this.guangzhuEffect);
			this.guangzhuEffect = null;
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Adds a visible fang1 effect and a hidden second fang effect; action 18 swaps them, and
	 * do_sp_15 later hides the second one.
	 */
	private void startFang1Scene() {
		this.fang1Effect = new Sprite("/res/fight/skill/fang1.a","/res/fight/skill/fang1.png");
		this.fangEffect2 = new Sprite("/res/fight/skill/fang.a","/res/fight/skill/fang.png");
		this.fang1Effect.setEnabled(true);
		this.fangEffect2.setEnabled(false);
		this.fang1Effect.setPosition(225, 340);
		this.fangEffect2.setPosition(225, 340);
		this.game.world.add(this.fang1Effect);
		this.game.world.add(this.fangEffect2);
		this.step = 0;
		this.action = 18;
	}

	/**
	 * fang1 plays until tick 34, when it is hidden and dropped; the null check covers the frames
	 * after that. After tick 35 the second fang effect appears and the command ends.
	 */
	private void runFang1Timeline() {
		if (this.fang1Effect != null) {
			this.fang1Effect.update();
		}
		if ((this.tick > 33) && (this.tick < 35)) {
			this.fang1Effect.setEnabled(false);
			this.fang1Effect = null;
		}
		if (this.tick > 35) {
			this.fangEffect2.setEnabled(true);
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Replaces bodyEffects with one hidden effect in animation 1 at 370,330, for action 19.
	 */
	private void startYidongScene2() {
		this.bodyEffects = new Sprite[1];
		this.bodyEffects[0] = new Sprite("/res/fight/skill/yidong.a","/res/fight/skill/yidong.png");
		this.bodyEffects[0].setEnabled(false);
		this.bodyEffects[0].setAnimation(1);
		this.bodyEffects[0].setPosition(370, 330);
		this.game.world.add(this.bodyEffects[0]);

		this.step = 0;
		this.action = 19;
	}

	/**
	 * On tick 8, as the effect hides, every script NPC of type 2 jumps to 270,310 and turns to
	 * direction 2; the command ends after tick 10.
	 */
	private void runYidongTimeline2() {
		if (this.tick % 2 == 0)
			this.bodyEffects[0].update();
		if ((this.tick >= 3) && (this.tick < 5))
			this.bodyEffects[0].setEnabled(true);
		if ((this.tick > 7) && (this.tick < 9)) {
			this.bodyEffects[0].setEnabled(false);

			for (int i = 0; i < this.sprites.size(); i++)
				if (((Npc) this.sprites.elementAt(i)).getType() == 2) {
					((Npc) this.sprites.elementAt(i)).setPosition(270, 310);
					((Npc) this.sprites.elementAt(i)).startAnim(2);
				}
		}
		if (this.tick > 10) {
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Hands do_sp_15 to render's repeated-cross state, subPhase 7, which needs the second fang
	 * effect from do_sp_13.
	 */
	private void resetScene() {
		this.step = 0;
		this.phase = 2;
		this.subPhase = 7;
	}

	/**
	 * Builds the whole cast in one command (two daoshi NPCs, the monk, hero, qiling, z effect and
	 * bb), adds them all to the world and ends at once. Unlike do_sp_8, the daoshi are visible
	 * immediately.
	 */
	private void setupDaoshiScene() {
		this.monks = new Npc[2];
		this.monks[0] = new Npc(this.game, 1, 100, 160, 3,
				0, "daoshi.png", "daoshi.a", null, null, 0, 0, null);
		this.monks[1] = new Npc(this.game, 3, 100, 160, 3,
				0, "daoshi.png", "daoshi.a", null, null, 0, 0, null);
		this.monks[0].setEnabled(true);
		this.monks[1].setEnabled(true);
		this.monks[0].setAnimation(7);
		this.monks[1].setAnimation(7);
		this.monks[0].setPosition(100, 160);
		this.monks[1].setPosition(150, 140);
		this.game.world.add(this.monks[0]);
		this.game.world.add(this.monks[1]);
		this.monkSprite = new Npc(this.game, 9, 30, 155, 0, 0,
				GameUtil.loadImage("/res/flash/hesang.png"), 2, 1, null,
				null, 0, 0, null);
		this.monkSprite.setEnabled(true);
		this.monkSprite.setPosition(120, 155);
		this.game.world.add(this.monkSprite);

		this.sprites.addElement(this.monks[0]);
		this.sprites.addElement(this.monks[1]);
		this.heroSprite = new Npc(this.game,
				"/res/flash/xiepusa.a",
				"/res/fight/hero/121.png", 8);

		this.qilingSprite = new Npc(this.game, "/res/flash/qiling.a","/res/fight/hero/119.png", 7);
		this.heroSprite.setPosition(50, 120);
		this.qilingSprite.setPosition(230, 170);
		this.zEffect = new Sprite("/res/flash/z.a", "/res/flash/z.png");
		this.zEffect.setPosition(167, 180);
		this.bbSprite = new Npc(this.game, 100, 160, 180, 0, 0,
				GameUtil.loadImage("/res/npc/bb.png"), 1, 1, null,
				null, 0, 0, null);
		this.game.world.add(this.bbSprite);

		this.game.world.add(this.zEffect);
		this.game.world.add(this.qilingSprite);
		this.game.world.add(this.heroSprite);
		this.phase = 0;
	}

	/**
	 * Shows one movement effect at 170,180 and runs action 21; that timeline also needs the monk
	 * and the z effect, as built by do_sp_17.
	 */
	private void setupYidongScene() {
		this.bodyEffects = new Sprite[1];
		this.bodyEffects[0] = new Sprite("/res/flash/yidong.a","/res/fight/skill/yidong.png");
		this.bodyEffects[0].setAnimation(0);
		this.bodyEffects[0].setPosition(170, 180);
		this.bodyEffects[0].setEnabled(true);
		this.game.world.add(this.bodyEffects[0]);

		this.step = 0;
		this.action = 21;
	}

	/**
	 * Adds a hidden heshang NPC and one movement effect, raises busy, and runs action 22, which
	 * reveals the NPC after tick 9.
	 */
	private void startHeshangScene() {
		this.monkSprite = new Npc(this.game, "/res/npc/heshang.a","/res/npc/heshang.png", 9);

		this.bodyEffects = new Sprite[1];
		this.bodyEffects[0] = new Sprite("/res/flash/yidong.a","/res/fight/skill/yidong.png");
		this.monkSprite.setPosition(160, 305);
		this.monkSprite.startAnim(3);
		this.monkSprite.setEnabled(false);
		this.bodyEffects[0].setPosition(50, 330);
		this.game.world.add(this.monkSprite);
		this.game.world.add(this.bodyEffects[0]);
		this.sprites.addElement(this.monkSprite);
		busy = 1;
		this.step = 0;
		this.action = 22;
	}

	/**
	 * The effect advances on every third tick; after tick 9 it hides, the monk appears, busy
	 * clears and the command ends.
	 */
	private void runHeshangTimeline() {
		if (this.tick % 3 == 0)
			this.bodyEffects[0].update();
		if (this.tick > 9) {
			this.bodyEffects[0].setEnabled(false);
			this.monkSprite.setEnabled(true);
			busy = 0;
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Adds the guangzhu effect in animation 5 at 112,68 and ends at once; do_sp_22 then animates
	 * it.
	 */
	private void startGuangzhuScene2() {
		this.guangzhuEffect = new Sprite("/res/flash/guangzhu.a","/res/flash/guangzhu.png");
		this.guangzhuEffect.setAnimation(5);
		this.guangzhuEffect.setPosition(112, 68);
		this.game.world.add(this.guangzhuEffect);
		this.step = 0;
		this.phase = 0;
	}

	/**
	 * Runs action 24, which needs the effect from do_sp_21.
	 */
	private void startWaitScene() {
		this.step = 0;
		this.action = 24;
	}

	/**
	 * Animations 4, 6 and 7 start on ticks 8, 16 and 20; the command ends after tick 30 and leaves
	 * the effect in the world.
	 */
	private void runGuangzhuTimeline2() {
		this.guangzhuEffect.update();

		if ((this.tick > 7) && (this.tick < 9)) {
			this.guangzhuEffect.setAnimation(4);
		}

		if ((this.tick > 15) && (this.tick < 17)) {
			this.guangzhuEffect.setAnimation(6);
		}

		if ((this.tick > 19) && (this.tick < 21)) {
			this.guangzhuEffect.setAnimation(7);
		}

		if (this.tick > 30) {
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	// Creates a party member with its role, optionally equipping the given item ids.
	private void addNewMember(int id, int[] equipIds) {
		NpcMover member = new NpcMover(this.game, id);
		member.stats = Role.createRole(id);
		if (equipIds != null) {
			for (int i = 0; i < equipIds.length; i++) {
				// Each id makes a new item copied with count 0; the item is equipped into the slot
				// of its own kind, applied to the stats and marked as in use.
				EquipItem item = (EquipItem) EquipItem.create(equipIds[i]).copyWithCount(0);
				member.stats.equip(item, item.kind);
				member.stats.applyEquipment(item);
				item.inUse = true;
			}
		}
		member.loadSprites();
		this.game.game.party.addMember(member);
		this.phase = 0;
	}

	/**
	 * Only removes the party slot for that stat.
	 */
	private void addSpriteToTeam(int stat) {
		this.game.game.party.removeSlot(stat);
		this.phase = 0;
	}

	// Draws the blinking cross four times, then hides the shield effect.
	private void drawFlashLoop(Graphics g) {
		// Each sweep draws on ticks 1–24 (x from 52 to 98); on tick 25 the tick is reset and one
		// sweep is counted, so the effect hides after four sweeps.
		if (this.repeatCount < 4) {
			if (2 * this.tick < 50) {
				drawCross(g, 50 + 2 * this.tick, 120);
				return;
			}
			resetTick();
			this.repeatCount += 1;
			return;
		}
		this.fangEffect2.setEnabled(false);
		this.fangEffect2 = null;
		this.phase = 0;
		this.step = 0;
		this.action = 0;
		this.subPhase = 0;
	}

	/**
	 * Adds the visible cloud at 186,150 and moves the player and the NPCs of types 23 and 20 to
	 * fixed places before action 25.
	 */
	private void startYunshiScene() {
		this.cloudEffect = new Sprite("/res/fight/skill/yunshi.a",
				"/res/fight/skill/yunshi.png");

		this.cloudEffect.setEnabled(true);
		this.cloudEffect.setPosition(186, 150);
		this.game.world.add(this.cloudEffect);
		this.game.player.setPosition(96, 110);
		for (int i = 0; i < this.sprites.size(); i++) {
			if (((Npc) this.sprites.elementAt(i)).getType() == 23) {
				((Npc) this.sprites.elementAt(i)).setPosition(124, 120);
			}
			if (((Npc) this.sprites.elementAt(i)).getType() == 20) {
				((Npc) this.sprites.elementAt(i)).setPosition(94, 120);
			}
		}
		this.action = 25;
		this.step = 0;
	}

	/**
	 * The cloud plays for ticks 1–4; on tick 5 it hides, busy clears and the command ends.
	 */
	private void runYunshiTimeline() {
		if (this.tick < 5) {
			this.cloudEffect.update();
			return;
		}

		this.cloudEffect.setEnabled(false);
		busy = 0;
		this.phase = 0;
		this.step = 0;
		this.action = 0;
	}

	/**
	 * Hides the monk on every frame and advances the effect on every third tick; after tick 9 the
	 * z effect and the movement effect hide, busy clears and the command ends.
	 */
	private void runHeshangTimeline2() {
		if (this.tick % 3 == 0)
			this.bodyEffects[0].update();
		this.monkSprite.setEnabled(false);
		if (this.tick > 9) {
			this.zEffect.setEnabled(false);
			this.bodyEffects[0].setEnabled(false);
			busy = 0;
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	// Small twinkling cross; the outer strokes only show every third tick.
	private void drawCross(Graphics g, int x, int y) {
		// On the other ticks, the centre is drawn in the base colour rather than in white.
		int oldColor = g.getColor();
		g.setColor(6861817);
		if (this.tick % 3 == 0) {
			g.drawLine(x, y, x + 6, y + 6);
			g.drawLine(x, y + 1, x + 6, y + 6 + 1);
			g.drawLine(x + 6, y, x, y + 6);
			g.drawLine(x + 6, y + 1, x + 1, y + 6);
			g.setColor(16777215);
			g.drawLine(x + 2, y + 2, x + 3, y + 3);
			g.drawLine(x + 2, y + 3, x + 3, y + 3);
		} else {
			g.drawLine(x + 2, y + 2, x + 3, y + 3);
			g.drawLine(x + 2, y + 3, x + 3, y + 3);
		}
		g.setColor(oldColor);
	}

	/**
	 * Reuses zEffect for a guangzhu sprite at 83,70, replacing any earlier z effect, and runs
	 * action 26.
	 */
	private void startGuangzhuScene3() {
		this.zEffect = new Sprite("/res/flash/guangzhu.a", "/res/flash/guangzhu.png");
		this.zEffect.setPosition(83, 70);
		this.zEffect.setEnabled(true);
		this.game.world.add(this.zEffect);
		this.action = 26;
		this.step = 0;
	}

	/**
	 * Animation 1 is set on tick 6, and that frame returns before the end test; after tick 45 the
	 * effect hides and the command ends.
	 */
	private void runGuangzhuTimeline3() {
		this.zEffect.update();
		if ((this.tick > 5) && (this.tick < 7)) {
			this.zEffect.setAnimation(1);
			return;
		}
		if (this.tick > 45) {
			this.zEffect.setEnabled(false);
			this.phase = 0;
			this.step = 0;
			this.action = 0;
		}
	}

	/**
	 * Both NPCs stop their own movement and step along their own paths on every frame.
	 */
	private void runWaypointMove() {
		this.targets[0].stop();
		this.targets[1].stop();
		this.targets[0].setActionState((byte) 5);
		this.targets[1].setActionState((byte) 5);
		// The non-short-circuit & runs both moveAlongPath calls every frame, so the second NPC
		// keeps walking after the first arrives; both pathDone flags are then cleared for the next
		// walk.
		if (this.targets[0].moveAlongPath(this.waypoints)
				& this.targets[1].moveAlongPath(this.waypoints2)) {
			this.targets[0].pathDone = false;
			this.targets[1].pathDone = false;
			this.action = 0;
			this.phase = 0;
		}
	}

	/**
	 * Each of the first two args reads "id#x|y#x|y…": the id picks a script NPC by type and the
	 * rest becomes its path. For example, "5#10|20#30|40" targets type 5 with the path {{10, 20},
	 * {30, 40}}.
	 */
	private void parseWaypoints() {
		String a1 = this.script.args[0];
		String a2 = this.script.args[1];
		String tid1 = null;
		String tid2 = null;
		String[] arr1 = GameUtil.split(a1, "#");
		String[] arr2 = GameUtil.split(a2, "#");
		tid1 = arr1[0];
		tid2 = arr2[0];
		int target1 = Integer.parseInt(tid1);
		int target2 = Integer.parseInt(tid2);
		int[][] step1 = new int[arr1.length - 1][2];
		int[][] step2 = new int[arr2.length - 1][2];
		for (int i = 1; i < arr1.length; i++) {
			String[] str = GameUtil.split(arr1[i], "|");
			int x1 = Integer.parseInt(str[0]);
			int y1 = Integer.parseInt(str[1]);
			step1[(i - 1)][0] = x1;
			step1[(i - 1)][1] = y1;
		}
		for (int i = 1; i < arr2.length; i++) {
			String[] str2 = GameUtil.split(arr2[i], "|");
			int x2 = Integer.parseInt(str2[0]);
			int y2 = Integer.parseInt(str2[1]);
			step2[(i - 1)][0] = x2;
			step2[(i - 1)][1] = y2;
		}
		// An NPC that matches the first id is never taken for the second, so the two ids must
		// differ; the last match for each slot wins, and an unmatched slot keeps its earlier NPC.
		for (int i = 0; i < this.sprites.size(); i++) {
			if (((Npc) this.sprites.elementAt(i)).getType() == target1) {
				this.targets[0] = (Npc) this.sprites.elementAt(i);
			} else {
				if (((Npc) this.sprites.elementAt(i)).getType() != target2)
					continue;
				this.targets[1] = (Npc) this.sprites.elementAt(i);
			}
		}

		this.waypoints = step1;
		this.waypoints2 = step2;
		this.action = 20;
		this.step = 0;
	}

	/**
	 * Each arg "type|x|y" moves every script NPC of that type to x,y.
	 */
	private void repositionSprites() {
		String[] arg = this.script.args;
		for (int k = 0; k < arg.length; k++) {
			String[] arr = GameUtil.split(arg[k], "|");
			for (int i = 0; i < this.sprites.size(); i++) {
				if (((Npc) this.sprites.elementAt(i)).getType() == Integer
						.parseInt(arr[0])) {
					((Npc) this.sprites.elementAt(i)).setPosition(
							Integer.parseInt(arr[1]),
							Integer.parseInt(arr[2]));
				}
			}
		}
		this.phase = 0;
	}

	/**
	 * Each arg is a type; matching script NPCs and dialog avatars are shown again, undoing
	 * hide_role and hide_all_role.
	 */
	private void enableSprites() {
		String[] arg = this.script.args;
		for (int j = 0; j < arg.length; j++) {
			for (int i = 0; i < this.sprites.size(); i++) {
				if (((Npc) this.sprites.elementAt(i)).getType() == Integer
						.parseInt(arg[j])) {
					((Npc) this.sprites.elementAt(i)).setEnabled(true);
				}
			}
			for (int k = 0; this.game.dialogAvatars != null && k < this.game.dialogAvatars.length; k++) {
				if (this.game.dialogAvatars[k].getType() == Integer
						.parseInt(arg[j])) {
					this.game.dialogAvatars[k].setEnabled(true);
				}
			}
		}
		this.phase = 0;
	}

	/**
	 * kind 0 adds equipment built from all six remaining values; kind 1 adds one item of itemType
	 * and itemId; any other kind adds nothing.
	 */
	private void dispatchHeroAction(int kind, int itemType, int itemId, int p3,
			int p4, int p5, int p6) {
		switch (kind) {
		case 0:
			this.game.game.itemManager.addEquipment(itemType, itemId, p3, p4, p5, p6);
			return;
		case 1:
			this.game.game.itemManager.addItemOfType(itemType, itemId, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * The three script values go to addItemOfType in order.
	 */
	private void setHeroAction(int type, int id, int dir) {
		this.game.game.itemManager.addItemOfType(type, id, dir);
	}

	/**
	 * Builds the path from the name, so "3" gives /res/boss3.txt, loads that script and starts the
	 * battle.
	 */
	private void loadBossScript(String name) {
		BattleHost.loadScript("/res/boss" + name + ".txt");
		this.game.game.startBattle();
	}
}
