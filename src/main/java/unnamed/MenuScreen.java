/*
 * Runs the in-game menu. One object switches among numbered screens kept in startIndex: bag, stat
 * points, equipment, skills, missions, shops, fusion, forging, system menu, saves, help and the
 * exit prompt. enter(index, initial) disposes the previous tab bar and item list and builds the
 * widgets for the new screen. handleKeyReleased and isKeyHeld route keys by that number, and paint
 * draws by it too. Notices and choices appear in a TaskScene built by setOptions, which turns
 * canvas input off until closeMessage; messageDone then acts on the chosen option. The three
 * fusion/forge slots, selectedIndex2 and the attribute table are shared between screens, so the
 * order of enter, pushState and popState calls matters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements onIndex for top-level menu choices and the Controller callbacks. startIndex,
 * selectedIndex, world and game are used here but not declared here, so they come from GameState.
 */
public final class MenuScreen extends GameState implements IndexListener, Controller {

	/**
	 * Item list of the current screen. enter disposes it and sets it to null before building the
	 * next screen, so screens 0, 3, 12, 13, 15, 16 and 17 leave it null.
	 */
	private ItemPanel menuList;
	/**
	 * Tab bar at the top, always placed at (5, 5, 230, 30). List bounds are computed from its
	 * posX, posY and height, so each case in enter builds it before calling menuList.setBounds.
	 */
	private TabPanel panel;
	/**
	 * World screen that opened the menu. It is used to leave the menu, to toggle weather, to look
	 * up party members for the SMS limits, and as the shop list's uiRoot.
	 */
	private WorldScreen gameCanvas;
	/**
	 * Map-style top menu, present only on screen 0. enter drops it and turns input back on when
	 * another screen opens.
	 */
	private MapMenuScreen mapMenu;
	/**
	 * Loaded on the first entry to screen 15 and kept afterwards. The picture is split into nine
	 * equal rows, each getHeight() / 9 tall.
	 */
	private Image systemMenuImage;
	/**
	 * Row of the point panel under the cursor, 0 to 4; Up and Down wrap around at both ends.
	 */
	private int attributeIndex;
	/**
	 * Picture of the five attribute labels stacked vertically; each row is getHeight() / 5 tall.
	 * initPointPanel reloads it every time.
	 */
	public Image addPointImage;

	/**
	 * Sets the scrolling hint bar that paint draws near the bottom of the screen. A null text
	 * hides the bar. The width is measured once here so drawScrollText knows when the text has
	 * fully left the view. Resetting the offset makes the text enter again from the right edge.
	 */
	private final void setMessage(String msg) {
		this.message = msg;
		if (this.message == null) {
			this.hasMessage = false;
			return;
		}
		// 滚动
		this.hasMessage = true;
		this.messageWidth = GameUtil.font.stringWidth(this.message);
		this.scrollOffset = 0;
	}

	/** 画带边框的填充矩形 */
	private final void drawFilledBorderRect(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor, int borderWidth) {
		// Fills the box, then draws only the top and bottom border bands, each borderWidth lines
		// thick; the left and right sides get no border. width - 1 makes the lines end on the last
		// filled column.
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);

		g.setColor(borderColor);
		drawTopBottomLines(g, x, y, width - 1, height, borderWidth, borderColor);
	}

	/**
	 * 滚动绘制字符串
	 * 
	 * @param g
	 * @param hwith
	 *            显示区域宽度
	 * @param hx
	 *            显示区域左上角x坐标
	 * @param hy
	 *            显示区域左上角y坐标
	 */
	private final void drawScrollText(Graphics g, int hwith, int hx, int hy) {
		// Draws the message at hx + hwith - scrollOffset, so offset 0 puts it just past the right
		// edge; each call then moves it 3 px left. Once the offset reaches hwith + messageWidth
		// the text has fully passed the left edge and restarts. Example: a 230 px area and a 400
		// px text restart after 630 px, that is 210 frames. Anchor 20 is TOP | LEFT.
		g.setColor(0xff00);
		g.setFont(GameUtil.font);
		if (scrollOffset >= hwith + messageWidth) {
			scrollOffset = 0;
		}
		// The clip keeps the sliding text inside the bar, one font height tall.
		g.setClip(hx, hy, hwith, GameUtil.font.getHeight());
		g.drawString(message, hx + hwith - scrollOffset, hy, 20);
		// Restores the full 240 x 320 clip so the dialog drawn afterwards is not cut off.
		g.setClip(0, 0, 240, 320);
		scrollOffset += 3;
	}

	/**
	 * Passes the game and the save flag to GameState, remembers the world screen, then calls
	 * pushState with the world's state before any menu screen is entered.
	 */
	public MenuScreen(WorldScreen screen, byte existingSave) {
		super(screen.game, existingSave);
		this.gameCanvas = screen;
		pushState(screen.state, existingSave);
	}

	/**
	 * Same as the two-argument constructor with save flag 0.
	 */
	public MenuScreen(WorldScreen screen) {
		this(screen, (byte) 0);
	}

	public final void messageDone() {
		// Result 1 means a one-line notice was closed. afterNotice decides where to go next. Any other
		// result is handled as a choice from the option dialog shown for the current screen.
		if (this.dialog.mode == 1) {
			afterNotice();
			return;
		}
		done: {
			// Cases 1 and 24 reach the shared slot/discard block below whenever no branch has
			// returned, through the plain breaks and break dialogSwitch. Every other case jumps
			// past it with break done.
			dialogSwitch: switch (this.startIndex) {
			case 1:
				// On the bag, the tab decides the meaning of the options. Tab 0 offers use,
				// discard and cancel, so option 0 opens the use screen for the item.
				switch (this.panel.selected) {
				case 0:
					switch (this.dialog.selectedOption) {
					case 0:
						// Screen 23 gets the item id and looks the item up again with
						// world.findItem(0, id).
						enter(23, this.menuList.items[this.menuList.selected].id);
						break;
					case 1:
						// Discards one unit. On success the bag is rebuilt on the same tab so the
						// list shows the change. The notice stays on top, because enter does not
						// touch the dialog.
						if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
							setOptions(new String[] { "丢弃成功！" }, (byte) 1);
							enter(1, this.panel.selected);
							return;
						}
						setOptions(new String[] { "不能丢弃！" }, (byte) 1);
						return;
					default:
						break;
					}
					break;
				case 1:
					// Tab 1 holds equipment. Three options means cancel, refine and discard were
					// offered; two means cancel and discard.
					if (this.dialog.optionCount == 3) {
						switch (this.dialog.selectedOption) {
						case 1: {
							String[] ss = new String[1];
							// ss is a one-element array that tryRefine fills with the name of what
							// the refine produced, for the success notice.
							if (RuleEngine.tryRefine((EquipItem) this.menuList.items[this.menuList.selected], this.world, ss)) {
								setOptions(new String[] { "炼化成功！获得：" + ss[0] }, (byte) 1);
								// Rebuilds the current screen on the same tab so the refined piece
								// disappears from or updates in the list.
								refreshCurrentMenu();
								return;
							}
							setOptions(new String[] { "炼化失败！" }, (byte) 1);
							return;
						}
						case 2:
							if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
								setOptions(new String[] { "丢弃成功！" }, (byte) 1);
								enter(1, this.panel.selected);
								return;
							}
							setOptions(new String[] { "丢弃失败！" }, (byte) 1);
							return;
						default:
							break dialogSwitch;
						}
					}
					if (this.dialog.optionCount == 2) {
						switch (this.dialog.selectedOption) {
						case 0:
							closeMessage();
							return;
						case 1:
							if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
								setOptions(new String[] { "丢弃成功！" }, (byte) 1);
								enter(1, this.panel.selected);
								return;
							}
							setOptions(new String[] { "丢弃失败！" }, (byte) 1);
							return;
						default:
							break;
						}
					}
					break;
				// Tab 3 normally offers discard and cancel. The three-option form adds placing the
				// item into the fusion/forge slot picked earlier.
				case 3:
					if (this.dialog.optionCount == 3) {
						switch (this.dialog.selectedOption) {
						case 0: {
							// Placing is allowed only when the bag was opened from fusion (12) or
							// forging (13). Otherwise break leaves the inner switch and the
							// discard code below runs. Option 1 reaches that discard code
							// directly.
							if (this.selectedIndex != 12 && this.selectedIndex != 13) {
								break;
							}
							// The item already in the slot goes back to the world before the new
							// one is taken out, so overwriting a slot loses nothing.
							if (this.slots[this.selectedIndex2] != null) {
								this.world.addItem(this.slots[this.selectedIndex2], 1);
							}
							this.slots[this.selectedIndex2] = this.menuList.items[this.menuList.selected];
							this.world.removeItem(this.menuList.items[this.menuList.selected], 1);
							closeMessage();
							// After the slot is filled, the bag is closed with popState; the slot
							// index is still in selectedIndex2.
							popState();
							return;
						}
						case 1:
							break;
						default:
							break dialogSwitch;
						}
						if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
							setOptions(new String[] { "丢弃成功！" }, (byte) 1);
							enter(1, this.panel.selected);
							return;
						}
						setOptions(new String[] { "不能丢弃！" }, (byte) 1);
						return;
					}
					if (this.dialog.optionCount == 2) {
						switch (this.dialog.selectedOption) {
						case 0:
							if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
								setOptions(new String[] { "丢弃成功！" }, (byte) 1);
								enter(1, this.panel.selected);
								return;
							}
							setOptions(new String[] { "不能丢弃！" }, (byte) 1);
							return;
						default:
							break;
						}
					}
					break;
				// Other tabs offer discard and cancel, so only option 0 does anything here.
				default:
					switch (this.dialog.selectedOption) {
					case 0:
						if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
							setOptions(new String[] { "丢弃成功！" }, (byte) 1);
							enter(1, this.panel.selected);
							return;
						}
						setOptions(new String[] { "不能丢弃！" }, (byte) 1);
						return;
					default:
						break dialogSwitch;
					}
				}
				break;
			// Equipment screen. The dialog with equip, unequip and cancel is shown only for rows
			// below 5, which are the weapon slots.
			case 4:
				if (this.dialog.mode == 2) {
					switch (this.dialog.selectedOption) {
					case 0:
						// Rows 0 to 4 open weapon list 20; rows from 5 open treasure list 22.
						enter(this.menuList.selected < 5 ? 20 : 22, this.menuList.selected);
						break;
					case 1:
						// Rows 0 to 4 map to equipFromSlot(row, row, character); rows from 5 map
						// to (5, row - 5). Example: row 7 gives equipFromSlot(5, 2, character).
						if (this.world.equipFromSlot(this.menuList.selected >= 5 ? 5 : this.menuList.selected,
								this.menuList.selected >= 5 ? this.menuList.selected - 5 : this.menuList.selected, this.character)) {
							setOptions(new String[] { "卸载成功" }, (byte) 1);
							return;
						}
						setOptions(new String[] { "卸载失败" }, (byte) 1);
						return;
					default:
						break;
					}
				}
				break done;
			case 22:
				// Mode 1 notices already went to afterNotice above, so this branch sees only modes
				// other than 1. A mode-2 choice just closes.
				if (this.dialog.mode == 2) {
					break done;
				}
				// After a treasure was equipped, go back to the equipment screen with the cursor
				// on its treasure row; otherwise rebuild the treasure list.
				if (this.itemUsed) {
					enter(4, this.menuList.slotIndex + 5);
					this.itemUsed = false;
					break done;
				}
				enter(22, this.menuList.slotIndex + 5);
				break done;
			// System goods (24) has no screen-specific options and goes straight to the shared
			// block below.
			case 24:
				break;
			default:
				break done;
			}
			// 背包和系统物品界面：放入合成/锻造格子或丢弃
			if (this.dialog.optionCount == 3) {
				// When picking for fusion or forging, option 0 moves the chosen item into
				// slots[selectedIndex2] and returns the old one to the world first, as in the
				// tab-3 branch.
				if (this.selectedIndex == 12 || this.selectedIndex == 13) {
					switch (this.dialog.selectedOption) {
					case 0: {
						if (this.slots[this.selectedIndex2] != null) {
							this.world.addItem(this.slots[this.selectedIndex2], 1);
						}
						this.slots[this.selectedIndex2] = this.menuList.items[this.menuList.selected];
						this.world.removeItem(this.menuList.items[this.menuList.selected], 1);
						closeMessage();
						popState();
						return;
					}
					case 1:
						if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
							setOptions(new String[] { "丢弃成功！" }, (byte) 1);
							enter(1, this.panel.selected);
							// layoutMode 1 is set on the freshly built bag panel, as
							// handleSynthKey does when it opens the bag for slot picking.
							this.panel.layoutMode = 1;
							return;
						}
						setOptions(new String[] { "不能丢弃！" }, (byte) 1);
						return;
					default:
						break;
					}
				}
			} else if (this.dialog.optionCount == 2) {
				// A two-option dialog here is discard and cancel, so option 0 discards.
				switch (this.dialog.selectedOption) {
				case 0:
					if (this.world.discardItem(this.menuList.items[this.menuList.selected], 1)) {
						setOptions(new String[] { "丢弃成功！" }, (byte) 1);
						enter(1, this.panel.selected);
						this.panel.layoutMode = 1;
						return;
					}
					setOptions(new String[] { "不能丢弃！" }, (byte) 1);
					return;
				default:
					break;
				}
			}
		}
		// Every path that did not return, such as Cancel or an unhandled option, just closes the
		// dialog.
		closeMessage();
	}

	/**
	 * Left and Right cycle selectedIndex2 through partyIds and wrap at both ends; with three
	 * members, Left from 0 goes to 2. They return 1 so callers refresh the views for the new
	 * character. Select and Center leave character view and focus the list. Back calls popState.
	 * Both of those return 0.
	 */
	public final int handleCharacterKey(int key) {
		switch (key) {
		case 15: // Left
			selectedIndex2--;
			if (selectedIndex2 < 0) {
				selectedIndex2 = partyIds.length - 1;
			}
			this.character = this.game.party.findEntry(partyIds[selectedIndex2]);
			return 1;
		case 16: // Right
			selectedIndex2++;
			if (selectedIndex2 >= partyIds.length) {
				selectedIndex2 = 0;
			}
			this.character = this.game.party.findEntry(partyIds[selectedIndex2]);
			return 1;
		case 17: // Left soft key (select)
		case 19: // Center/Enter key
			this.inCharacterView = false;
			if (this.menuList != null)
				this.menuList.setFocus(true);
			return 0;
		case 18: // Back
			popState();
			break;
		}
		return 0;
	}

	/**
	 * attributes has one row per stat (row r is stat type r + 1). Column 0 holds the raw points
	 * and column 1 the derived value; row 4 also keeps crit in column 2. delta moves points
	 * between remainingPoints and pendingPoints. Dodge and crit read rows 0 to 4, so they are
	 * recomputed for every type. Attack (row 2) also reads rows 3 and 4, so types 3 and 4
	 * recompute it too. Example: adjustAttribute(3, 1) adds a point to row 3 and recomputes
	 * attack, defense, dodge and crit.
	 */
	private final void adjustAttribute(int type, int delta) {
		attributes[type][0] += delta;
		this.remainingPoints -= delta;
		this.pendingPoints += delta;
		switch (type + 1) {
		case 1:
			attributes[type][1] = Role.calcHpBase(attributes[type][0]);
			attributes[4][1] = Role.calcDodge(attributes[4][0], attributes[3][0], attributes[0][0]);
			attributes[4][2] = Role.calcCrit(attributes[4][0], attributes[2][0], attributes[3][0], attributes[1][0]);
			break;
		case 2:
			attributes[type][1] = Role.calcMpBase(attributes[type][0]);
			attributes[4][1] = Role.calcDodge(attributes[4][0], attributes[3][0], attributes[0][0]);
			attributes[4][2] = Role.calcCrit(attributes[4][0], attributes[2][0], attributes[3][0], attributes[1][0]);
			break;
		case 3:
			attributes[type][1] = Role.calcAttackBase(attributes[type][0], attributes[3][0], attributes[4][0]);
			attributes[4][1] = Role.calcDodge(attributes[4][0], attributes[3][0], attributes[0][0]);
			attributes[4][2] = Role.calcCrit(attributes[4][0], attributes[2][0], attributes[3][0], attributes[1][0]);
			break;
		case 4:
			attributes[2][1] = Role.calcAttackBase(attributes[2][0], attributes[3][0], attributes[4][0]);
			attributes[type][1] = Role.calcDefenseBase(attributes[type][0]);
			attributes[4][1] = Role.calcDodge(attributes[4][0], attributes[3][0], attributes[0][0]);
			attributes[4][2] = Role.calcCrit(attributes[4][0], attributes[2][0], attributes[3][0], attributes[1][0]);
			break;
		case 5:
			attributes[2][1] = Role.calcAttackBase(attributes[2][0], attributes[3][0], attributes[4][0]);
			attributes[type][1] = Role.calcDodge(attributes[4][0], attributes[3][0], attributes[0][0]);
			attributes[type][2] = Role.calcCrit(attributes[4][0], attributes[2][0], attributes[3][0], attributes[1][0]);
		}
	}

	/**
	 * Writes only when something is pending. The role's free points become remainingPoints, and
	 * each stat's column 0 is stored with setStat(type + 1, 0, value). initPointPanel then reloads
	 * the table from the role, so the display matches what was saved.
	 */
	private final void confirmPoints() {

		int type;
		if (this.pendingPoints > 0) {
			this.character.setFreePoints(this.remainingPoints);
			for (type = 0; type < attributes.length; type++) {
				this.character.setStat(type + 1, 0, attributes[type][0]);
			}
			this.pendingPoints = 0;
			initPointPanel();
			setOptions(new String[] { "加点成功!" }, (byte) 1);
		}
		return;
	}

	/**
	 * Ignored in character view, when no points remain, or once pendingPoints has reached the
	 * role's free points. Example: with 5 free points at most 5 increases go through before a
	 * confirm.
	 */
	private final void increasePoint() {
		if (this.inCharacterView || this.remainingPoints == 0 || this.pendingPoints >= this.character.getFreePoints()) {
			return;
		}
		this.adjustAttribute(this.attributeIndex, 1);
	}

	/**
	 * A stat can never go below the value stored on the role, so only points added since the last
	 * confirm or reload can be taken back.
	 */
	private final void decreasePoint() {
		if (this.inCharacterView || attributes[this.attributeIndex][0] <= this.character.getStat(this.attributeIndex + 1, 0)) {
			return;
		}
		if (this.remainingPoints == 0 && this.pendingPoints <= 0) {
			return;
		}
		this.adjustAttribute(this.attributeIndex, -1);
	}

	/**
	 * Return codes: 1 means the cursor moved, 2 a value change, 3 a confirm, and 0 means cancel or
	 * an unhandled key. Back drops the pending changes by reloading from the role and returns to
	 * character selection.
	 */
	public final int handleAttributeKey(int key) {
		switch (key) {
		case 13: // Up
			attributeIndex--;
			if (attributeIndex < 0) {
				attributeIndex = 4;
			}
			return 1;
		case 14: // Down
			attributeIndex++;
			if (attributeIndex > 4) {
				attributeIndex = 0;
			}
			return 1;
		case 15: // Left
			decreasePoint();
			return 2;
		case 16: // Right
			increasePoint();
			return 2;
		case 17: // Left soft key (confirm)
		case 19: // Center/Enter key (confirm)
			confirmPoints();
			return 3;
		case 18: // Back (cancel)
			this.inCharacterView = true;
			this.attributeIndex = 0;
			// initPointPanel reloads remainingPoints from the role right after, so zeroing both
			// here only clears the pending count.
			this.remainingPoints = this.pendingPoints = 0;
			initPointPanel();
			return 0;
		}
		return 0;
	}

	/**
	 * world.useItem returns the text to show, or null on failure. A text starting with the success
	 * prefix sets itemUsed; afterNotice then reopens screen 23 or leaves it once the notice
	 * closes.
	 */
	private final void handleItemUseKey(int key) {
		String resultMsg;
		switch (key) {
		case 17: // Left soft key (use item)
		case 19: // Center/Enter key (use item)
			resultMsg = this.world.useItem(this.character, this.menuList.items[this.menuList.selected]);
			if (resultMsg == null) {
				setOptions(new String[] { "使用失败！" }, (byte) 1);
			} else {
				if (resultMsg.startsWith("使用成功")) {
					this.itemUsed = true;
				}
				setOptions(new String[] { resultMsg }, (byte) 1);
			}
			break;
		case 18: // Back (back to character selection)
			this.inCharacterView = true;
			if (this.menuList != null) {
				this.menuList.setFocus(false);
			}
			this.attributeIndex = 0;
			break;
		}
	}

	/**
	 * Back from weapon list 20 returns to equipment screen 4 on the same slot row.
	 */
	private final void returnToMenu(int key) {
		switch (key) {
		case 18: // Back (return to equipment menu)
			enter(4, this.menuList.slotIndex);
			break;
		}
	}

	/**
	 * Treasure rows come after the five weapon rows on screen 4, so slotIndex + 5 puts the cursor
	 * back on the treasure row that opened list 22.
	 */
	private final void returnToPackMenu(int key) {
		switch (key) {
		case 18: // Back (return to equipment menu)
			enter(4, this.menuList.slotIndex + 5);
			break;
		}
	}

	/**
	 * A positive result from the save screen means it is finished. It is released and the system
	 * menu is rebuilt with the cursor on selectedIndex2.
	 */
	public final void handleSaveSlotKey(int key) {
		if (this.saveSlots.handleKey(key) > 0) {
			this.saveSlots.release();
			enter(15, this.selectedIndex2);
		}
	}

	/**
	 * Money is checked before anything else. Only exactly three filled slots are acted on. If slot
	 * 0 has kind 3 the relic rule runs, and on success every slot is emptied. If slot 0 has kind 4
	 * the three-item combination runs, and its result goes to slot 0. Otherwise three category-3
	 * items are merged. When the merge fails or the categories differ, control falls into the
	 * default case and the "cannot synthesize" notice is shown.
	 */
	private final void synthesize() {
		// 进行合成
		if (this.slots != null) {
			if (!RuleEngine.isEnough(this.world)) {
				setOptions(new String[] { "余额不足！" }, (byte) 1);
				return;
			}
			RuleEngine ruleEngine = new RuleEngine();
			int filledCount = 0;
			Item newItem = null;

			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i] != null) {
					filledCount++;
				}
			}
			switch (filledCount) { // 检查被当成原材料的物品数量
			case 3: // 需要3个原材料才能合成
				if (this.slots[0].kind == 3) {
					if ((newItem = ruleEngine.tryCreateRelic(this.slots, this.world)) != null) {
						setSlot(0, null);
						setOptions(new String[] { "合成成功!失去金钱500！" }, (byte) 1);
					} else {
						setOptions(new String[] { "合成失败!" }, (byte) 1);
					}
					return;
				}
				if (this.slots[0].kind == 4) {
					if ((newItem = ruleEngine.tryCombineThree(this.slots, this.world)) != null) {
						setSlot(0, newItem);
						setOptions(new String[] { "合成成功!失去金钱500！" }, (byte) 1);
					} else {
						setOptions(new String[] { "合成失败!" }, (byte) 1);
					}
					return;
				}
				if (this.slots[0].category == 3 && this.slots[1].category == 3 && this.slots[2].category == 3 && (newItem = ruleEngine.mergeTriple(this.slots[0], this.slots[1], this.slots[2], this.world)) != null) {
					setSlot(0, newItem);
					setOptions(new String[] { "合成成功!失去金钱500！" }, (byte) 1);
					return;
				}
			default:
				setOptions(new String[] { "不能合成!" }, (byte) 1);
				break;
			}
		} else {
			setOptions(new String[] { "不能合成!" }, (byte) 1);
		}
	}

	/**
	 * Allocates the three slots on first use; otherwise it empties all of them without giving
	 * their items back (clearSlots returns them before calling this). With a non-null item, the
	 * item goes into slots[index], the cursor moves there, and one unit is removed from the world.
	 * So setSlot(0, product) leaves only the product in slot 0.
	 */
	private final void setSlot(int index, Item object) {
		if (this.slots == null)
			this.slots = new Item[3];
		else
			for (int i = 0; i < this.slots.length; i++)
				this.slots[i] = null;
		this.selectedIndex2 = 0;
		if (object != null) {
			this.selectedIndex2 = index;
			this.slots[index] = object;
			this.world.removeItem(object, 1);
		}
	}

	/**
	 * The three slots are passed to tryEvolve in order. A result replaces all slots with that item
	 * in slot 0. With no slot array, or no result, the "cannot forge" notice is shown.
	 */
	private final void forge() {
		if (this.slots != null) {
			if (!RuleEngine.isEnough(this.world)) {
				setOptions(new String[] { "余额不足！" }, (byte) 1);
				return;
			}
			Item item;
			RuleEngine ruleEngine = new RuleEngine();
			if ((item = ruleEngine.tryEvolve(this.slots[0], this.slots[1], this.slots[2], this.world)) != null) {
				setSlot(0, item);
				setOptions(new String[] { "锻造成功!失去金钱500！" }, (byte) 1);
				return;
			}

		}
		setOptions(new String[] { "不能锻造!" }, (byte) 1);
	}

	/**
	 * Back from fusion or forging: every occupied slot's item is returned to the world, then the
	 * slots are emptied. selectedIndex becomes -1 so the next resetMode treats the screen as
	 * fresh. Then popState.
	 */
	private final void clearSlots() {
		this.hasMessage = false;
		this.message = null;

		for (int i = 0; i < this.slots.length; i++) {
			if (this.slots[i] != null) {
				this.world.addItem(this.slots[i], 1);
			}
		}
		setSlot(0, null);
		selectedIndex = -1;
		popState();
	}

	/**
	 * Up wraps through 3 before subtracting, so 0 goes to 2 instead of -1; Down is (i + 1) % 3.
	 * Center records the current screen in selectedIndex, which tells the bag and system-goods
	 * screens to fill a slot. It then opens the picker while selectedIndex2 keeps the slot number.
	 */
	public final void handleSynthKey(int key) {
		switch (key) {
		case 13: // Up
			if (this.selectedIndex2 == 0) {
				this.selectedIndex2 = 3;
			}
			this.selectedIndex2 = (this.selectedIndex2 - 1) % 3;
			break;
		case 14: // Down
			this.selectedIndex2 = (this.selectedIndex2 + 1) % 3;
			break;
		case 15: // Left
			break;
		case 16: // Right
			break;
		case 17: // Left soft key (start synthesis)
			if (this.startIndex == 12) {
				synthesize();
				break;
			} else {
				forge();
			}
			break;
		case 18: // Back (cancel/return)
			clearSlots();
			break;
		case 19: // Center/Enter key (select item)
			this.selectedIndex = this.startIndex;
			pushState(this.startIndex, this.selectedIndex2);
			// Forging slot 0 picks from system goods (24); every other slot picks from bag tab 3.
			if (this.startIndex == 13 && this.selectedIndex2 == 0) { // 锻造
				openSubMenu(24);// 进去系统物品
			} else {
				enter(1, 3);
				if (this.panel != null) {
					this.panel.layoutMode = 1;
				}
			}
			this.hasMessage = false;
			this.message = null;
		}
	}

	/**
	 * Seven rows; Up from row 0 goes to row 6 through the same add-then-modulo trick as
	 * handleSynthKey.
	 */
	public final void handleMainMenuKey(int key) {
		switch (key) {
		case 13: // Up
			if (this.selectedIndex2 == 0) {
				this.selectedIndex2 = 7;
			}
			this.selectedIndex2 = (this.selectedIndex2 - 1) % 7;
			break;
		case 14: // Down
			this.selectedIndex2 = (this.selectedIndex2 + 1) % 7;
			break;
		case 15: // Left
			break;
		case 16: // Right
			break;
		case 18: // Back
			popState();
			break;
		case 19: // Center/Enter key (select)
			switch (this.selectedIndex2) {
			case 0: // 返回游戏
				exit();
				return;
			case 1: // 帮助
				openSubMenu(17);
				return;
			case 2: // 存档
				enter(16, 0);
				return;
			case 3: // 读档
				enter(16, 1);
				return;
			case 4: // 音乐开关
				Game.musicEnabled = !Game.musicEnabled;
				if (Game.musicEnabled) {
					// Turning music on starts the map tune again; turning it off pauses playback.
					MainCanvas.playMusic("/res/map.mid");
				} else {
					MainCanvas.pauseMusic();
				}
				return;
			case 5: // 音效开关
				// Row 5 flips Game.weatherEnabled and sets or clears the world screen's weather to
				// match.
				Game.weatherEnabled = !Game.weatherEnabled;
				if (Game.weatherEnabled) {
					this.gameCanvas.setWeather(-1);
				} else {
					this.gameCanvas.clearWeather();
				}
				return;
			case 6: // 返回主菜单确认
				// Switches straight to the exit prompt without enter, so the system-menu layout
				// stays as built and Back from screen 31 can return to 15 directly.
				this.startIndex = 31;
				return;
			}
			break;
		}
	}

	/**
	 * Counts calls while a key stays down; handleKeyReleased sets the count back to 0. The first
	 * nine calls do nothing, and every call from the tenth on repeats the action. The point screen
	 * repeats Left and Right point changes. Shop screens change the amount with isHolding set,
	 * which ignores confirm and Back.
	 */
	public final boolean isKeyHeld(int key) {
		this.keyRepeat++;
		if (this.keyRepeat < 10) {
			return false;
		}
		switch (this.startIndex) {
		case 3: // Point allocation
			switch (key) {
			case 15: // Left
				decreasePoint();
				return true;
			case 16: // Right
				increasePoint();
				return true;
			default:
				return false;
			}
		case 6: // 卖出
		case 8:
		case 10:
			if (this.inSelection) {
				handlePointAction(key, true, true);
			}
			return false;
		case 7: // 购买
		case 9:
		case 11:
			if (this.inSelection) {
				handlePointAction(key, false, true);
			}
			return false;
		default:
			break;
		}
		return false;
	}

	/**
	 * The menu takes no pointer input.
	 */
	public final boolean handlePointer(int x, int y) {
		return false;
	}

	/** The menu has nothing to load in stages. */
	public final boolean step(int stage) {
		return true;
	}

	/** 画存读档界面 */
	private final void drawSaveSlots(Graphics g) {
		// Does nothing until enter(16) has created the save screen.
		if (saveSlots != null)
			saveSlots.paint(g);
	}

	/**
	 * Column in the three-column portrait and name strips. Role 20 uses column 1, role 23 column
	 * 2, and any other role column 0.
	 */
	public static final int portraitFrame(int roleId) {
		int slotIndex = 0;
		if (roleId == 20) {
			slotIndex = 1;
		} else if (roleId == 23) {
			slotIndex = 2;
		}
		return slotIndex;
	}

	/**
	 * remainingPoints starts at the role's free points with nothing pending, so remaining plus
	 * pending always equals the free points until a confirm. Rows 0 and 1 take derived stat column
	 * 3, rows 2 and 3 column 2, and row 4 columns 4 and 2, matching the layout adjustAttribute
	 * writes.
	 */
	private final void initPointPanel() {

		this.addPointImage = GameUtil.loadImage("/res/ui/" + "addPoint.png");
		this.remainingPoints = this.character.getFreePoints();
		this.pendingPoints = 0;

		Role role = this.character;

		attributes = new int[][] { { role.getStat(1, 0), role.getStat(1, 3) }, { role.getStat(2, 0), role.getStat(2, 3) }, { role.getStat(3, 0), role.getStat(3, 2) }, { role.getStat(4, 0), role.getStat(4, 2) }, { role.getStat(5, 0), role.getStat(5, 4), role.getStat(5, 2) } };

		MainCanvas.setInputEnabled(true);
	}

	/**
	 * Keeps selectedIndex2 inside the party size, enters character view, and loads the
	 * character-card pictures. Slot 7 holds the counter icon for the current screen: points (3),
	 * skills (14) or the currency picture (23). Other screens leave it null. images is shared with
	 * the fusion, forge and cost-panel screens, which replace it, so each screen loads its own
	 * set.
	 */
	private final void loadCharacterImages() {
		this.partyIds = this.game.party.memberIds;
		Game.log(this.partyIds + "plistplist");
		if (selectedIndex2 >= this.partyIds.length) {
			selectedIndex2 = 0;
		}
		this.inCharacterView = true;
		this.character = this.game.party.findEntry(partyIds[selectedIndex2]);

		this.images = new Image[15];
		this.images[0] = GameUtil.loadImage("/res/ui/" + "pSel.png");
		this.images[1] = GameUtil.loadImage("/res/ui/" + "name.png");
		this.images[2] = GameUtil.loadImage("/res/ui/" + "blood.png");
		this.images[3] = GameUtil.loadImage("/res/ui/" + "num4.png");
		this.images[4] = GameUtil.loadImage("/res/ui/" + "item.png");
		this.images[5] = GameUtil.loadImage("/res/ui/" + "attrib.png");
		this.images[6] = GameUtil.loadImage("/res/ui/" + "exp.png");
		this.images[8] = GameUtil.loadImage("/res/ui/" + "grade.png");
		this.images[9] = GameUtil.loadImage("/res/ui/" + "blood_blue.png");
		this.images[10] = GameUtil.loadImage("/res/ui/" + "blood_red.png");
		this.images[11] = GameUtil.loadImage("/res/ui/" + "blood_frame.png");
		this.images[12] = GameUtil.loadImage("/res/ui/" + "blood_green_d.png");
		this.images[13] = GameUtil.loadImage("/res/ui/" + "blood_green.png");
		this.images[14] = GameUtil.loadImage("/res/ui/" + "blood_greenF.png");
		switch (this.startIndex) {
		case 3:
			this.images[7] = GameUtil.loadImage("/res/ui/" + "ptd.png");
			break;
		case 14:
			this.images[7] = GameUtil.loadImage("/res/ui/" + "jinengdian.png");
			break;
		case 23:
			this.images[7] = GameUtil.loadImage("/res/ui/" + "yuanbao.png");
			break;
		}
	}

	/**
	 * The frame runs from top down to 80 px above the screen bottom. The header shows the
	 * free-point counter. The five attributes are laid out in two columns at x = 30 and x = 130,
	 * each row being label height / 5 + 5 px tall. The cursor appears only outside character view.
	 * Under a separator, the six derived values come from the six-row attrib picture, two per row.
	 */
	private final void drawPointPanel(Graphics g, int top) {

		int y2, x3, i3, itemHeigt;
		Game.sharedCache.drawFrame(g, 5, top, 230, 320 - top - 80);
		y2 = top += 10;
		x3 = 20;
		g.drawImage(this.images[7], x3, y2, 0);
		// The digit strip is split into 11 equal frames, the same division drawGoldCount uses for
		// its width.
		GameUtil.drawNumber(g, this.images[3], this.remainingPoints, x3 + this.images[7].getWidth(), y2 + 2, 11);

		y2 += 5 + this.images[7].getHeight();
		x3 = 30;
		i3 = 120;
		// One label row of addPointImage; the cursor is centred vertically on this height.
		itemHeigt = this.addPointImage.getHeight() / 5;
		if (this.attributeIndex == 0 && !this.inCharacterView) {
			GameUtil.drawImageRegion(g, this.images[4], x3 - (this.images[4].getWidth() >> 1), y2 + (itemHeigt - this.images[4].getHeight()) / 2, this.images[4].getWidth() >> 1, this.images[4].getHeight(), 1, 1);
		}
		GameUtil.drawImageRegion(g, this.addPointImage, x3, y2, this.addPointImage.getWidth(), itemHeigt, 0, 0);
		x3 += this.addPointImage.getWidth() + 5;
		GameUtil.drawNumber(g, this.images[3], this.attributes[0][0], x3, y2 + 2, 11);

		x3 = i3 + 10;
		if (this.attributeIndex == 1 && !this.inCharacterView) {
			GameUtil.drawImageRegion(g, this.images[4], x3 - (this.images[4].getWidth() >> 1), y2 + (itemHeigt - this.images[4].getHeight()) / 2, this.images[4].getWidth() >> 1, this.images[4].getHeight(), 1, 1);
		}
		GameUtil.drawImageRegion(g, this.addPointImage, x3, y2, this.addPointImage.getWidth(), itemHeigt, 1, 0);
		x3 += this.addPointImage.getWidth() + 5;
		GameUtil.drawNumber(g, this.images[3], this.attributes[1][0], x3, y2 + 2, 11);

		y2 += this.addPointImage.getHeight() / 5 + 5;
		x3 = 30;
		if (this.attributeIndex == 2 && !this.inCharacterView) {
			GameUtil.drawImageRegion(g, this.images[4], x3 - (this.images[4].getWidth() >> 1), y2 + (itemHeigt - this.images[4].getHeight()) / 2, this.images[4].getWidth() >> 1, this.images[4].getHeight(), 1, 1);
		}
		GameUtil.drawImageRegion(g, this.addPointImage, x3, y2, this.addPointImage.getWidth(), itemHeigt, 2, 0);
		x3 += this.addPointImage.getWidth() + 5;
		GameUtil.drawNumber(g, this.images[3], this.attributes[2][0], x3, y2 + 2, 11);

		x3 = i3 + 10;
		if (this.attributeIndex == 3 && !this.inCharacterView) {
			GameUtil.drawImageRegion(g, this.images[4], x3 - (this.images[4].getWidth() >> 1), y2 + (itemHeigt - this.images[4].getHeight()) / 2, this.images[4].getWidth() >> 1, this.images[4].getHeight(), 1, 1);
		}
		GameUtil.drawImageRegion(g, this.addPointImage, x3, y2, this.addPointImage.getWidth(), itemHeigt, 3, 0);
		x3 += this.addPointImage.getWidth() + 5;
		GameUtil.drawNumber(g, this.images[3], this.attributes[3][0], x3, y2 + 2, 11);

		y2 += this.addPointImage.getHeight() / 5 + 5;
		x3 = 30;
		if (this.attributeIndex == 4 && !this.inCharacterView) {
			GameUtil.drawImageRegion(g, this.images[4], x3 - (this.images[4].getWidth() >> 1), y2 + (itemHeigt - this.images[4].getHeight()) / 2, this.images[4].getWidth() >> 1, this.images[4].getHeight(), 1, 1);
		}
		GameUtil.drawImageRegion(g, this.addPointImage, x3, y2, this.addPointImage.getWidth(), itemHeigt, 4, 0);
		x3 += this.addPointImage.getWidth() + 5;
		GameUtil.drawNumber(g, this.images[3], this.attributes[4][0], x3, y2 + 2, 11);

		Game.sharedCache.drawLineFrame(g, 10, y2 + 5 + itemHeigt, 220, 1);
		y2 += 10 + itemHeigt;

		// attrib.png holds six labels stacked vertically, so each is getHeight() / 6 tall.
		itemHeigt = this.images[5].getHeight() / 6;
		x3 = 30;
		GameUtil.drawImageRegion(g, this.images[5], x3, y2, this.images[5].getWidth(), itemHeigt, 0, 0);
		x3 += this.images[5].getWidth();
		GameUtil.drawNumber(g, this.images[3], this.attributes[0][1], x3, y2 + 3, 11);
		GameUtil.drawImageRegion(g, this.images[5], x3 = 130, y2, this.images[5].getWidth(), itemHeigt, 1, 0);
		x3 += this.images[5].getWidth();
		GameUtil.drawNumber(g, this.images[3], this.attributes[1][1], x3, y2 + 3, 11);

		y2 += 5 + itemHeigt;
		x3 = 30;
		GameUtil.drawImageRegion(g, this.images[5], x3, y2, this.images[5].getWidth(), itemHeigt, 2, 0);
		x3 += this.images[5].getWidth();
		GameUtil.drawNumber(g, this.images[3], this.attributes[2][1], x3, y2 + 3, 11);
		GameUtil.drawImageRegion(g, this.images[5], x3 = 130, y2, this.images[5].getWidth(), itemHeigt, 3, 0);
		x3 += this.images[5].getWidth();
		GameUtil.drawNumber(g, this.images[3], this.attributes[3][1], x3, y2 + 3, 11);

		y2 += 5 + itemHeigt;
		x3 = 30;
		GameUtil.drawImageRegion(g, this.images[5], x3, y2, this.images[5].getWidth(), itemHeigt, 4, 0);
		x3 += this.images[5].getWidth();
		GameUtil.drawNumber(g, this.images[3], this.attributes[4][1], x3, y2 + 3, 11);
		GameUtil.drawImageRegion(g, this.images[5], x3 = 130, y2, this.images[5].getWidth(), itemHeigt, 5, 0);
		x3 += this.images[5].getWidth();
		GameUtil.drawNumber(g, this.images[3], this.attributes[4][2], x3, y2 + 3, 11);
	}

	/**
	 * Advances and returns the caller's timer. In each cycle of 12 ticks, the arrows sit at their
	 * base spots for 6 ticks and 5 px further out for the other 6. The caller must store the
	 * returned value. drawCharacterCard keeps it in scrollOffset, the same counter drawScrollText
	 * advances.
	 */
	public static final int drawBlinkingArrows(Graphics g, int leftX, int rightX, int y, Image arrowImage, int timer) {
		timer++;
		if (timer % 12 < 6) {
			GameUtil.drawImageRegion(g, arrowImage, leftX, y, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 0, 1);
			GameUtil.drawImageRegion(g, arrowImage, rightX, y, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 1, 1);
		} else {
			GameUtil.drawImageRegion(g, arrowImage, leftX - 5, y, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 0, 1);
			GameUtil.drawImageRegion(g, arrowImage, rightX + 5, y, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 1, 1);
		}
		return timer;
	}

	/**
	 * 绘制角色信息卡：头像、名称、血条和灵力条；isType4 为 true 时另画边框、等级和经验条。
	 *
	 * @param g
	 * @param y2
	 *            卡片顶部的y坐标
	 * @param isType4
	 *            是否绘制边框、等级和经验条
	 * @return 卡片下方的y坐标
	 */
	private final int drawCharacterCard(Graphics g, int y2, boolean isType4) {
		// The card is a fixed 90 px tall and the next element starts 5 px below it. The portrait
		// and name strips each have three columns picked by portraitFrame. The name's x offset (W0
		// - W1) / 6 equals half the difference of one portrait column and one name column, which
		// centres the name. The HP and MP bars stretch to 10 px from the right screen edge.
		int y3 = y2 + 10;
		if (isType4) {
			Game.sharedCache.drawCornerFrame(g, 10, y2, 10 + this.images[0].getWidth() / 3 + (10 + this.images[4].getWidth()), 90);
		}
		if (this.inCharacterView) {
			this.scrollOffset = drawBlinkingArrows(g, 20, 10 + this.images[0].getWidth() / 3 + (10 + this.images[4].getWidth() / 2), y3 + (this.images[0].getHeight() - this.images[4].getHeight()) / 2, this.images[4], this.scrollOffset);
		}
		int x3 = 10 + (10 + this.images[4].getWidth() / 2);
		GameUtil.drawImageRegion(g, this.images[0], x3, y3, this.images[0].getWidth() / 3, this.images[0].getHeight(), portraitFrame(this.partyIds[this.selectedIndex2]), 1);
		GameUtil.drawImageRegion(g, this.images[1], x3 + (this.images[0].getWidth() - this.images[1].getWidth()) / 6, y3 + 5 + this.images[0].getHeight(), this.images[1].getWidth() / 3, this.images[1].getHeight(), portraitFrame(this.partyIds[this.selectedIndex2]), 1);
		if (isType4) {
			g.drawImage(this.images[8], x3, y3 + 5 + this.images[0].getHeight() + 5 + this.images[1].getHeight(), 0);
			GameUtil.drawNumber(g, this.images[3], this.character.getLevel(), x3 + this.images[8].getWidth() + 5, y3 + 5 + this.images[0].getHeight() + 5 + this.images[1].getHeight() + 2, 11);
		}

		int x4 = x3 + (10 + this.images[0].getWidth() / 3) + this.images[4].getWidth() / 2;
		x4 += 20;
		GameUtil.drawImageRegion(g, this.images[5], x4, y3, this.images[5].getWidth(), this.images[5].getHeight() / 6, 0, 0);
		GameUtil.drawBar(g, this.images[2], this.images[10], this.images[11], this.images[3], x4 + 40, y3 - 3, 240 - (x4 + 40) - 10, this.character.getHp(), this.character.getMaxHp());
		y3 += this.images[5].getHeight() / 6 + 5;
		y3 += 10;
		GameUtil.drawImageRegion(g, this.images[5], x4, y3, this.images[5].getWidth(), this.images[5].getHeight() / 6, 1, 0);
		GameUtil.drawBar(g, this.images[2], this.images[9], this.images[11], this.images[3], x4 + 40, y3 - 3, 240 - (x4 + 40) - 10, this.character.getMp(), this.character.getMaxMp());
		if (isType4) {
			y3 += this.images[5].getHeight() / 6 + 5;
			y3 += 10;
			x4 -= 10;
			g.drawImage(this.images[6], x4, y3 - 5, 0);
			GameUtil.drawBar(g, this.images[12], this.images[13], this.images[14], this.images[3], x4, y3, 240 - x4 - 10, this.character.getCurrentExp(), this.character.getExp());
		}

		return y2 + 90 + 5;
	}

	/**
	 * Black full screen, the question centred at y = 160, yes in the bottom left and no in the
	 * bottom right, each framed by a box two glyphs wide. The previous colour is restored at the
	 * end.
	 */
	private final void drawExitConfirm(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.drawString("是否返回主菜单", (240 - GameUtil.font.stringWidth("是否返回主菜单")) / 2 + 3, 160, 0);
		g.drawString("是", 6, 320 - GameUtil.fontHeight, 0);
		g.drawString("否", 240 - GameUtil.font.stringWidth("否") - 3 - 3, 320 - GameUtil.fontHeight, 0);
		g.drawRect(0, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 1, GameUtil.fontHeight + 1);
		g.drawRect(240 - GameUtil.font.stringWidth("否否") - 3, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 1, GameUtil.fontHeight + 1);
		g.setColor(oldColor);

	}

	/**
	 * Draws the current screen, then the scrolling hint bar, then the dialog, so a dialog always
	 * covers the other two.
	 */
	public final void paint(Graphics g) {
		int j;
		switch (this.startIndex) {
		// 地图菜单
		case 0:
			GameUtil.fillScreen(g, 0);
			this.mapMenu.paint(g);
			return;
		// 在背包
		case 1:
		case 5:
		case 20:
		case 24:
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;

		case 3:
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			j = drawCharacterCard(g, 10, true);
			drawPointPanel(g, j);
			drawButtons(g, true, true);
			break;

		case 4:
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;

		case 6:
		case 8:
		case 10:
		case 21:
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			if (this.inSelection) {
				drawCostPanel(g, true);
			}
			drawButtons(g, true, true);
			break;

		case 7:
		case 9:
		case 11:
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			if (this.inSelection) {
				drawCostPanel(g, false);
			}
			drawButtons(g, true, true);
			break;

		case 12: // 合成
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			drawFusionSlots(g);
			drawButtons(g, true, true);
			break;
		case 13: // Forge
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			drawForgeSlots(g);
			drawButtons(g, true, true);
			break;
		case 14: // Skill learning
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			drawCharacterCard(g, this.panel.posY + this.panel.height + 5, false);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;
		case 15: // system menu
			GameUtil.fillScreen(g, 0);
			// Maps each of the seven visible rows to a frame of the nine-row strip. With music
			// off, row 4 shows frame 4 instead of 5; with weather off, row 5 shows frame 6 instead
			// of 7.
			int[] arr = { 0, 1, 2, 3, 5, 7, 8 };
			Game.sharedCache.drawFrame(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight + 20);
			for (int i = 0; i < arr.length; i++) {
				if (i == 4) {
					if (!Game.musicEnabled) {
						GameUtil.drawImageRegion(g, this.systemMenuImage, this.menuX + 10 + this.cursorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 9) * i, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 9, 4, 0);
					} else {
						GameUtil.drawImageRegion(g, this.systemMenuImage, this.menuX + 10 + this.cursorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 9) * i, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 9, arr[i], 0);
					}
				} else if (i == 5) {
					if (!Game.weatherEnabled) {
						GameUtil.drawImageRegion(g, this.systemMenuImage, this.menuX + 10 + this.cursorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 9) * i, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 9, 6, 0);
					} else {
						GameUtil.drawImageRegion(g, this.systemMenuImage, this.menuX + 10 + this.cursorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 9) * i, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 9, arr[i], 0);
					}
				} else
					GameUtil.drawImageRegion(g, this.systemMenuImage, this.menuX + 10 + this.cursorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 9) * i, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 9, arr[i], 0);
				if (this.selectedIndex2 == i) {
					GameUtil.drawImageRegion(g, this.cursorImage, this.menuX + 10, this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 9) * i, this.cursorImage.getWidth() / 2, this.cursorImage.getHeight(), 1, 1);
				}
			}
			break;
		case 16: // 存读档
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			drawSaveSlots(g);
			drawButtons(g, true, true);
			break;

		case 17: // 帮助
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.helpView.paint(g);
			break;

		case 22:
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;

		case 23:
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			drawCharacterCard(g, 10, true);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;

		case 26:
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;
		// 商城
		case 27:
			Game.sharedCache.drawMenu(g, "商城", new String[] { "短信商城", "神秘商店", "领取奖励", "随身合成", "随身锻造" }, 120, 160, 0xFFFFFF, this.menuIndex);
			break;
		case 28: // 神秘商店
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			if (this.inSelection) {
				drawCostPanel(g, false);
			}
			drawButtons(g, true, true);
			break;

		case 29:
			// 清屏
			Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
			this.panel.paint(g);
			this.menuList.paint(g);
			drawButtons(g, true, true);
			break;
		case 31:
			drawExitConfirm(g);
			break;
		}

		if (this.hasMessage) {
			// The hint bar sits 10 px above y = 290 and is one font height plus 10 px tall; the
			// text is inset 5 px.
			j = 290 - GameUtil.fontHeight - 10;
			drawFilledBorderRect(g, 3, j, 234, GameUtil.fontHeight + 10, 793449, 5651509, 5);
			drawScrollText(g, 230, 5, j + 5);

		}

		if (dialogShown) {
			this.dialog.paint(g);
		}
	}

	/**
	 * Three slot boxes, each 35 px tall, with a 55 px step between their tops; the cursor marks
	 * selectedIndex2. Equipment (category 1) is drawn with a lazily made 25 x 25 equipment sprite
	 * and describe(). Other items use comboIcon, which resetMode creates in enter(12/13), and
	 * their name.
	 */
	public final void drawFusionSlots(Graphics g) {
		int i;

		g.drawImage(this.images[0], this.panel.posX + 10, this.panel.posY + this.panel.height + 18, 0);

		int originY = this.panel.posY + this.panel.height + 30 + this.images[0].getHeight();
		for (i = 0; i < 3; i++) {
			Game.sharedCache.drawMaskFrame(g, this.panel.posX + 10, originY + i * 55, this.panel.width - 20, 35);
			if (i == this.selectedIndex2) {
				GameUtil.drawImageRegion(g, this.cursorImage, this.panel.posX + 20, originY + i * 55 + (35 - this.cursorImage.getHeight()) / 2, this.cursorImage.getWidth() / 2, this.cursorImage.getHeight(), 1, 1);
			}

			if (this.slots[i] != null) {
				g.setColor(this.slots[i].color);
				if (this.slots[i].category == 1) {
					if (this.equipmentIcon == null)
						this.equipmentIcon = new Sprite(GameUtil.loadImage("/res/ui/" + "equipmentIcon.png"), 25, 25);
					this.equipmentIcon.setFrame(ItemPanel.iconIndexOf((EquipItem) this.slots[i]));
					this.equipmentIcon.setPosition(this.panel.posX + 30, originY + i * 55 + 5);
					this.equipmentIcon.paint(g);
				} else {
					this.comboIcon.setFrame(this.slots[i].icon);
					this.comboIcon.setPosition(this.panel.posX + 30, originY + i * 55 + 5);
					this.comboIcon.paint(g);
				}
				g.drawString(this.slots[i].category == 1 ? this.slots[i].describe() : this.slots[i].name, this.panel.posX + 30 + 30, originY + i * 55 + (35 - g.getFont().getHeight()) / 2, 0);
			}
		}
	}

	/**
	 * Each slot has a label row from the three-row forge picture above its box; slot 2 reuses
	 * label row 1. Slots are gap + 35 px apart, and the boxes and icons follow the same rules as
	 * drawFusionSlots.
	 */
	public final void drawForgeSlots(Graphics g) {

		int i;
		int gap = 10 + this.images[0].getHeight() / 3;
		int originY = (this.panel.posY + this.panel.height + 10 + 10) + this.images[0].getHeight() / 3;
		for (i = 0; i < 3; i++) {
			GameUtil.drawImageRegion(g, this.images[0], this.panel.posX + 10 + 10, originY + i * (gap + 35), this.images[0].getWidth(), this.images[0].getHeight() / 3, i > 1 ? 1 : i, 0);
			Game.sharedCache.drawMaskFrame(g, this.panel.posX + 10, originY + i * (gap + 35) + this.images[0].getHeight() / 3 + 5, this.panel.width - 20, 35);
			if (i == this.selectedIndex2) {
				GameUtil.drawImageRegion(g, this.cursorImage, this.panel.posX + 20, originY + i * (gap + 35) + this.images[0].getHeight() / 3 + 5 + (35 - this.cursorImage.getHeight()) / 2, this.cursorImage.getWidth() / 2, this.cursorImage.getHeight(), 1, 1);
			}

			if (this.slots[i] != null) {
				g.setColor(this.slots[i].color);
				if (this.slots[i].category == 1) {
					if (this.equipmentIcon == null)
						this.equipmentIcon = new Sprite(GameUtil.loadImage("/res/ui/" + "equipmentIcon.png"), 25, 25);
					this.equipmentIcon.setFrame(ItemPanel.iconIndexOf((EquipItem) this.slots[i]));
					this.equipmentIcon.setPosition(this.panel.posX + 20 + 10, originY + i * (gap + 35) + this.images[0].getHeight() / 3 + 5 + 5);
					this.equipmentIcon.paint(g);
				} else {
					this.comboIcon.setFrame(this.slots[i].icon);
					this.comboIcon.setPosition(this.panel.posX + 30, originY + i * (gap + 35) + this.images[0].getHeight() / 3 + 5 + 5);
					this.comboIcon.paint(g);
				}
				g.drawString(this.slots[i].category == 1 ? this.slots[i].describe() : this.slots[i].name, this.panel.posX + 30 + 30, originY + i * (gap + 35) + this.images[0].getHeight() / 3 + 5 + (35 - g.getFont().getHeight()) / 2, 0);

			}
		}
	}

	/**
	 * Disposes the tab bar and item list, drops the map menu and hides the hint. startIndex and
	 * any open dialog are left as they are.
	 */
	public final void reset() {
		if (this.panel != null) {
			this.panel.dispose();
			this.panel = null;
		}
		if (this.menuList != null) {
			this.menuList.dispose();
			this.menuList = null;
		}
		if (this.mapMenu != null) {
			this.mapMenu = null;
		}
		this.hasMessage = false;
		this.message = null;

	}

	/**
	 * Rebuilds the current screen on the same tab, or on tab 0 when it has no tab bar.
	 */
	private final void refreshCurrentMenu() {
		enter(this.startIndex, this.panel != null ? this.panel.selected : 0);
	}

	/**
	 * Every entry clears the hint and disposes the previous widgets first, so each case starts
	 * from nothing. A screen that builds no list leaves menuList null. Dropping the map menu also
	 * turns canvas input back on.
	 */
	public final void enter(int index, int initialIndex) {
		this.startIndex = index;
		this.hasMessage = false;
		this.message = null;
		if (this.panel != null) {
			this.panel.dispose();
			this.panel = null;
		}
		if (this.menuList != null) {
			this.menuList.dispose();
			this.menuList = null;
		}
		if (this.mapMenu != null) {
			this.mapMenu = null;
			MainCanvas.setInputEnabled(true);
		}
		switch (index) {
		case 0:
			this.mapMenu = new MapMenuScreen(this, GameUtil.loadImage("/res/ui/mapMenuIcon.png"), GameUtil.loadImage("/res/ui/mapMenuStr.png"));
			this.mapMenu.setSelected(initialIndex);
			break;

		case 1:
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "packTitle.png"), 0, 4, 0);
			this.panel.setSelected(initialIndex);
			this.panel.viewMode = 3;
			// The list starts 8 px below the tab bar, as wide as the bar and 144 px tall; most
			// list screens use this placement.
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItems(initialIndex), initialIndex, 1, 0);
			break;

		case 3: // 加点
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(4);
			loadCharacterImages();
			initPointPanel();
			setMessage("左右选择人物，确定或中键选择进入加点。按返回键返回上一层菜单；上下选择加点的项，左右进行加点操作（按住不动快速加点），只有按中键或确认键才成功确定加点。按返回键选择人物。");
			break;

		case 20:
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "packTitle.png"), 0, 4, 1);
			this.panel.setSelected(1);
			this.panel.viewMode = 3;
			this.menuList = new ItemPanel();
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItemsByType(initialIndex), 1, 20, initialIndex);
			break;
		case 21:
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(2);
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItems(0), 0, 21, 0);
			break;
		case 22:
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "title.png"), 0, 5, 1);
			this.panel.setSelected(3);
			this.panel.viewMode = 3;

			this.menuList = new ItemPanel();
			// The treasure list is 224 px tall, and showTreasures receives the row minus 5 because
			// treasure rows on screen 4 start at 5.
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 224);
			this.menuList.setItems(this.world.getItemsByType(5), -1, 22, 0);
			this.menuList.showTreasures(this.character, this.world.getEquipmentIdsByType(5), initialIndex - 5);
			this.menuList.setFocus(true);
			break;
		case 23:
			// selectedIndex2 above 2 is reset to 0; loadCharacterImages then checks it against the
			// real party size.
			if (this.selectedIndex2 > 2) {
				this.selectedIndex2 = 0;
			}
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(4);
			loadCharacterImages();
			this.menuList.setBounds(5, 120, 230, 64);
			Item[] useItems = new Item[1];
			// A one-row list for the chosen item. The preview text comes from getUseHint. The list
			// starts unfocused so keys first pick the character.
			useItems[0] = this.world.findItem(0, initialIndex);
			this.menuList.detailText = getUseHint(this.character, useItems[0]);
			this.menuList.setItems(useItems, 0, 23, 0);
			if (this.menuList != null) {
				this.menuList.setFocus(false);
			}
			setMessage("左右选择人物，确定或中键选择使用药品。按返回键返回主菜单；只有按中键或确认键才确定使用当前药品。按返回键选择人物。");
			break;
		case 24:
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "sysGoods.png"), 0, 6, 0);
			this.panel.setSelected(initialIndex);
			this.panel.rows = 5;
			this.panel.viewMode = 3;
			this.menuList = new ItemPanel();
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItemsByType(initialIndex), 1, 24, initialIndex);
			break;

		case 4: {
			// 装备
			this.menuList = new ItemPanel();
			// The equipment screen has no tab bar; its list fills most of the screen and
			// refreshParty fills it for the current member.
			this.menuList.setBounds(10, 20, 220, 290);
			this.menuList.setItems(null, 1, 4, initialIndex);
			this.menuList.setSelected(initialIndex);
			this.refreshParty();
			break;
		}
		case 5: {
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/missType.png"), 0, 2, 0);
			this.panel.viewMode = 3;
			this.panel.setSelected(0);
			this.menuList.scrollIndex = 0;
			this.menuList.setSelected(0);
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.game.items.getMissions(initialIndex), -1, 5, 0);
			this.menuList.setFocus(true);
			break;
		}
		case 6: // 卖出
			this.amount = 0;
			this.inSelection = false;
			this.menuList = new ItemPanel();

			// 面板
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(3);

			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItems(0), 0, 6, 0);
			break;
		case 7:// 买入
			this.amount = 0;
			this.inSelection = false;
			this.menuList = new ItemPanel();
			// 面板
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(3);

			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItemsOfCategory(0), 0, 7, 0);
			break;
		case 8:
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(1);
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getBagItemsByTypes(new int[] { 2 }), 1, 9, 0);
			break;

		case 9:
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(1);
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getShopItemsByTypes(new int[] { 2 }), 1, 8, 0);
			break;

		case 10: {
			this.amount = 0;
			this.inSelection = false;
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(9);

			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getBagItemsByTypes(new int[] { 0, 1, 3, 4 }), 1, 11, 0);
			break;
		}
		case 11:
			this.amount = 0;
			this.inSelection = false;
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(9);

			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getShopItemsByTypes(new int[] { 0, 1, 3, 4 }), 1, 11, 0);
			break;

		case 12: // 合成
			// resetMode keeps the slots when coming back from picking an item and empties them
			// otherwise. An initial index above 2 starts the cursor on slot 0.
			resetMode();
			this.images = new Image[1];
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			selectedIndex2 = initialIndex > 2 ? 0 : initialIndex;
			this.panel.setSelected(7);
			this.images[0] = GameUtil.loadImage("/res/ui/" + "systhCL.png");
			if (this.cursorImage == null)
				this.cursorImage = GameUtil.loadImage("/res/ui/" + "item.png");
			setMessage("上下键选择合成的位置，中键确定进入物品界面选择合成物品。当三个格子都放满同样物品时，按确定键进行合成。");
			break;

		case 13: // 锻造
			resetMode();
			this.images = new Image[1];
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			// The cursor is first set to 0 and then replaced by the clamped initial index, as on
			// screen 12.
			selectedIndex2 = 0;
			this.panel.setSelected(6);
			selectedIndex2 = initialIndex > 2 ? 0 : initialIndex;

			this.images[0] = GameUtil.loadImage("/res/ui/" + "wrouCle.png");
			if (this.cursorImage == null)
				this.cursorImage = GameUtil.loadImage("/res/ui/" + "item.png");
			setMessage("上下键选择锻造的位置，中键确定进入物品界面选择物品。当三个格子都放满物品时，按确定键进行锻造。");
			break;

		case 14:// 技能学习
			loadCharacterImages();
			this.menuList = new ItemPanel();

			// 人物信息面板
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "titleText.png"), 0, 10, 1);
			this.panel.setSelected(5);

			this.panel.viewMode = 3;

			// The skill list sits 70 px lower than usual to leave room for the character card
			// paint draws above it.
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8 + 70, this.panel.width, 64);
			this.menuList.setItems(null, 100, 14, 0);
			this.menuList.showSkills(this.character, selectedIndex2);
			this.menuList.setFocus(false);
			break;

		case 15:
			if (this.systemMenuImage == null) {
				this.systemMenuImage = GameUtil.loadImage("/res/ui/" + "systemMenu.png");
			}
			if (this.cursorImage == null) {
				this.cursorImage = GameUtil.loadImage("/res/ui/" + "item.png");
			}
			// The box is as wide as the cursor plus the labels plus 40 and is centred
			// horizontally. Its height counts six label rows plus margins, and it is centred
			// vertically, then raised 10 px. An initial index above 5 starts on row 0.
			this.menuWidth = this.cursorImage.getWidth() + this.systemMenuImage.getWidth() + 40;
			this.menuX = (240 - this.menuWidth) / 2;
			this.menuHeight = this.systemMenuImage.getHeight() / 9 * 6 + 50 + 20;
			this.menuY = (320 - this.menuHeight) / 2 - 10;
			selectedIndex2 = initialIndex > 5 ? 0 : initialIndex;
			break;

		case 16: // 0 -- 存档, 1 -- 读档
			this.saveSlots = new SaveSlotScreen(this.game, this);
			this.saveSlots.init(initialIndex);
			break;

		case 17:
			this.helpView = new HelpView(this.gameCanvas.game);
			this.helpView.loadChapter(1);
			break;

		case 26: // 短信商城
		case 29: // 领取奖励
			this.menuList = new ItemPanel();
			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "shop.png"), 0, 3, 1);
			this.panel.setSelected(index == 26 ? 0 : 2);
			this.menuList.uiRoot = this.gameCanvas;
			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			// the shop and reward rows have the columns of the mission goods
			this.menuList.setItems(GameDataLoader.loadMissionGoods(index == 26 ? "/res/data/smsshop.txt" : "/res/data/reward.txt"), -1, index, 0);
			break;
		case 28: // 神秘商店
			amount = 0;
			inSelection = false;

			this.menuList = new ItemPanel();

			this.panel = new TabPanel();
			this.panel.setBounds(5, 5, 230, 30);
			this.panel.setItems(GameUtil.loadImage("/res/ui/" + "shop.png"), 0, 3, 1);
			this.panel.setSelected(1);

			this.menuList.setBounds(this.panel.posX, this.panel.posY + this.panel.height + 8, this.panel.width, 144);
			this.menuList.setItems(this.world.getItemsOfCategory(3), 3, 28, 0);
			break;
		}
	}

	/**
	 * Creates the combo icon sprite once. If selectedIndex still marks a pick from fusion or
	 * forging, only the mark is cleared and the slots are kept. Otherwise the slots are emptied
	 * through setSlot, which gives nothing back to the world.
	 */
	private final void resetMode() {
		if (this.comboIcon == null)
			this.comboIcon = new Sprite(GameUtil.loadImage("/res/ui/" + "comboIcon.png"), 25, 25);

		if (selectedIndex == 12 || selectedIndex == 13) {
			selectedIndex = -1;
		} else {
			setSlot(0, null);
		}
	}

	/**
	 * Use this instead of enter when the new screen should start on its first row rather than
	 * inherit selectedIndex2 from the previous screen.
	 */
	public final void openSubMenu(int initialIndex) {
		this.selectedIndex2 = 0;
		enter(initialIndex, 0);
	}

	/**
	 * Left and Right change party member and rebuild the equipment list; Back calls popState. It
	 * returns 1 when the key was used and 0 when the item list should handle it.
	 */
	private final int handlePartyKey(int key) {
		switch (key) {
		case 15: // Left
			selectedIndex2--;
			if (selectedIndex2 < 0) {
				selectedIndex2 = partyIds.length - 1;
			}
			refreshParty();
			return 1;
		case 16: // Right
			selectedIndex2++;
			if (selectedIndex2 >= partyIds.length) {
				selectedIndex2 = 0;
			}
			refreshParty();
			return 1;
		case 18: // Back
			popState();
			return 1;
		}
		return 0;
	}

	/**
	 * Needs menuList to exist, as enter(4) creates it first. The member index wraps to 0 if the
	 * party has shrunk.
	 */
	private final void refreshParty() {
		this.partyIds = this.game.party.memberIds;
		if (selectedIndex2 >= this.partyIds.length) {
			selectedIndex2 = 0;
		}
		// 是否是角色界面
		this.inCharacterView = true;

		this.character = this.game.party.findEntry(partyIds[selectedIndex2]);

		this.menuList.showEquipment(this.character, portraitFrame(partyIds[selectedIndex2]));
	}

	private Image goldIcon;
	private Image numberImage;

	/**
	 * Shift binds weaker than minus, so x is (240 - digits * digitWidth - iconWidth) >> 1.
	 * Example: score 1234, a 110 px digit strip (10 px per digit) and a 20 px icon give (240 - 60)
	 * >> 1 = 90. The 5 px gap after the icon is not counted in the centring.
	 */
	private final void drawGoldCount(Graphics g, int y) {
		if (this.goldIcon == null) {
			this.goldIcon = GameUtil.loadImage("/res/ui/" + "yuanbao.png");
		}
		if (this.numberImage == null) {
			this.numberImage = GameUtil.loadImage("/res/ui/" + "num4.png");
		}
		int x3 = 240 - (Integer.toString(this.world.score).length() * this.numberImage.getWidth() / 11 + this.goldIcon.getWidth()) >> 1;
		g.drawImage(this.goldIcon, x3, y, 0);
		GameUtil.drawNumber(g, this.numberImage, this.world.score, x3 + this.goldIcon.getWidth() + 5, y + (this.goldIcon.getHeight() - this.numberImage.getHeight()) / 2, 11);
	}

	/**
	 * 画左右按钮，部分界面同时绘制金币数量;
	 * 
	 * @param g
	 * @param left
	 * @param right
	 */
	private final void drawButtons(Graphics g, boolean left, boolean right) {
		// Loads the button picture once. Half of it is used per button, for the bottom-left and
		// bottom-right corners.
		if (buttonImage == null) {
			buttonImage = GameUtil.loadImage("/res/ui/" + "button.png");
		}
		if (left) {
			GameUtil.drawFrame(g, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 0, 36);
		}
		if (right) {
			GameUtil.drawFrame(g, buttonImage, 235, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, 40);
		}

		// Bag, shop, fusion and forge screens also show the money total at y = 300.
		if (this.startIndex == 1 || this.startIndex == 9 || this.startIndex == 8 || this.startIndex == 11 || this.startIndex == 10 || this.startIndex == 11 || this.startIndex == 10 || this.startIndex == 7
				|| this.startIndex == 6 || this.startIndex == 12 || this.startIndex == 13) {
			drawGoldCount(g, 300);
		}
	}

	public final void onIndex(int index) {
		// The top menu and the chosen row are pushed before opening the sub-screen.
		pushState(0, index);
		switch (index) {
		case 0: // 加点
			openSubMenu(3);
			return;
		case 1: // 装备
			openSubMenu(4);
			return;
		case 2: // 背包
			// The bag is opened with enter, not openSubMenu, so selectedIndex2 is kept.
			enter(1, 0);
			return;
		case 3: // 技能学习
			openSubMenu(14);
			return;
		case 4: // 任务
			openSubMenu(5);
			return;
		case 5: // 系统
			openSubMenu(15);
		}
	}

	public Image[] images;

	public final void exit() {
		// Hands control back to the world screen.
		this.gameCanvas.resumeFromSubState();
	}

	/**
	 * Open notice or choice dialog, or null; dialogShown decides whether paint draws it and
	 * whether keys go to it first.
	 */
	private TaskScene dialog;
	private boolean dialogShown;
	/**
	 * The three fusion/forge slots; null until the first setSlot. Items placed here have already
	 * been removed from the world.
	 */
	private Item[] slots;
	private HelpView helpView;
	private SaveSlotScreen saveSlots;

	private Image buttonImage;
	private Sprite equipmentIcon;
	private int menuIndex;
	public Item[] ownedItems;
	/**
	 * amounts holds unit price, amount and total for the cost panel and is refilled each time the
	 * panel is drawn.
	 */
	private int amount;// 交易的数量
	private int[] amounts;
	public int keyRepeat;

	/**
	 * Points still free to spend and points added since the last load; their sum stays equal to
	 * the role's free points.
	 */
	private int remainingPoints;
	private int pendingPoints;
	private int[][] attributes;
	public int[] partyIds;
	public Role character;
	public boolean inCharacterView;
	public boolean inSelection;
	/** Screen number the world opened the menu with (WorldScreen sets it; nothing reads it). */
	public int menuArg;

	/**
	 * Closes any dialog already open before building the new one, links it back to this menu and
	 * turns off canvas input.
	 */
	public final void showDialog(Message g) {
		closeMessage();
		this.dialog = new TaskScene();
		this.dialog.load(g);
		this.dialog.panel = this;

		this.dialogShown = true;
		MainCanvas.setInputEnabled(false);
	}

	/**
	 * Works when no dialog is open as well. It always turns canvas input back on.
	 */
	public final void closeMessage() {
		if (this.dialog != null) {
			this.dialog.reset();
			this.dialog = null;
		}
		this.dialogShown = false;
		MainCanvas.setInputEnabled(true);
	}

	/**
	 * 显示对话选项；
	 * @param s 选项字符串数组；
	 * @param i 对话框样式；
	 */
	public final void setOptions(String[] s, byte i) {
		// Mode 1 is a one-line notice, which messageDone passes to afterNotice when it closes.
		// Mode 2 is a choice list, handled by optionCount and selectedOption.
		Message g = new Message();
		g.texts = s;
		g.startMode = i;
		this.showDialog(g);
	}

	private Image cursorImage;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;

	private int selectedIndex2;
	private Sprite comboIcon;

	public boolean itemUsed;

	private boolean hasMessage;
	private String message;
	private int messageWidth;
	private int scrollOffset;

	/**
	 * Left lowers the amount but not below 0. Right raises it while canChangePoint allows. Confirm
	 * and Back do nothing while the key is held. Confirm with amount 0 does nothing, and with a
	 * positive amount it trades and leaves selection mode. Back leaves selection without trading.
	 */
	private final void handlePointAction(int key, boolean isSell, boolean isHolding) {
		switch (key) {
		case 15: // Left (decrease amount)
			if (this.amount > 0) {
				this.amount--;
				return;
			}
			break;
		case 16: // Right (increase amount)
			if (canChangePoint(isSell, this.amount)) {
				this.amount++;
				return;
			}
			break;
		case 17: // Left soft key (confirm)
		case 19: // Center/Enter key (confirm)
			if (isHolding) {
				return;
			}
			if (this.amount > 0) {
				if (isSell) {
					// Trade.sell returns 0 on success. A sale rebuilds the list because counts
					// change; a purchase does not.
					if (Trade.sell(this.menuList.items[this.menuList.selected], this.amount, this.world, 0) == 0) {
						setOptions(new String[] { "成功卖出 " + this.menuList.items[this.menuList.selected].name + "X" + this.amount, "获得金钱：" + Trade.total(Trade.unitPrice(this.menuList.items[this.menuList.selected].price, true, 0, 100), this.amount) }, (byte) 1);
						refreshCurrentMenu();
					} else {
						setOptions(new String[] { "操作失败！" }, (byte) 1);
					}
				} else {
					// Result codes: 0 means bought, 2 not enough money, 1 bag full; the notice
					// reports each case.
					byte result = Trade.buy(this.menuList.items[this.menuList.selected], this.amount, this.world, 0, 100);
					if (result == 0) {
						setOptions(new String[] { "成功购买 " + this.menuList.items[this.menuList.selected].name + "X" + this.amount, "失去金钱：" + Trade.total(Trade.unitPrice(this.menuList.items[this.menuList.selected].price, false, 0, 100), this.amount) }, (byte) 1);
					} else if (result == 2) {
						setOptions(new String[] { "操作失败！金额不足！" }, (byte) 1);
					} else if (result == 1) {
						setOptions(new String[] { "操作失败！背包已满！" }, (byte) 1);
					}
				}
				this.inSelection = false;
				this.amount = 0;
				this.menuList.setFocus(true);
				return;
			}
			break;
		case 18: // Back (cancel)
			if (isHolding) {
				return;
			}
			this.inSelection = false;
			this.amount = 0;
			this.menuList.setFocus(true);
			break;
		}
	}

	/**
	 * 功能开启判定
	 * @return
	 */
	private final boolean checkFeatureLimit() {
		// Returns true, with a notice already shown, when the selected SMS entry must not be
		// bought. Entries 0, 2, 5, 6, 7 and 8 are capped by the counters buySms raises. Entry 3 is
		// refused once item 85 is owned or active. Entry 4 is refused when any member is above
		// level 25 before the level cap reaches 70, or above level 67 at any time. Example: a
		// level-26 member with the cap below 70 blocks it.
		switch (this.menuList.selected) {
		case 0:
			if (Game.shop0Purchases >= 3) {//设置上限
				setOptions(new String[] { "已达到上限" }, (byte) 1);
				return true;
			}
			break;
		case 2:
			if (Game.shop2Level == 2) {
				setOptions(new String[] { "已达到上限" }, (byte) 1);
				return true;
			}
			break;
		case 3:
			// Both helpers below scan ownedItems, so it must be filled before they are called.
			this.ownedItems = this.world.getItemsByType(5);
			if (!this.hasItemWithId(85) && !this.isItemActive(85)) {
				break;
			}
			setOptions(new String[] { "此功能已开通" }, (byte) 1);
			return true;
		case 4: {
			int[] partyIds = this.gameCanvas.game.party.memberIds;
			for (int i = 0; i < partyIds.length; ++i) {
				if (this.gameCanvas.game.party.findEntry(partyIds[i]).getLevel() > 25 && Game.levelCap != 70) {
					this.setOptions(new String[] { "队伍中有人已达到等级上限，因尚未开通等级上限，无法连升3级" }, (byte) 1);
					return true;
				}
				if (this.gameCanvas.game.party.findEntry(partyIds[i]).getLevel() > 67) {
					this.setOptions(new String[] { "队伍中有人已接近最高等级，无法连升3级" }, (byte) 1);
					return true;
				}
			}
			break;
		}
		case 5:
			if (Game.shop5Level >= 2) {
				setOptions(new String[] { "此功能已开通" }, (byte) 1);
				return true;
			}
			break;
		case 6:
			if (Game.shop6Purchases > 0) {
				setOptions(new String[] { "此功能已开通" }, (byte) 1);
				return true;
			}
			break;
		case 7:
			if (Game.shop7Unlocked) {
				setOptions(new String[] { "此功能已开通" }, (byte) 1);
				return true;
			}
			break;
		case 8:
			if (Game.levelCap == 70) {
				setOptions(new String[] { "此功能已开通" }, (byte) 1);
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * A confirmed SMS shop entry goes to the operator's billing (SmsBilling). Unpaid, nothing is
	 * granted and the player is told; paid, the units count as spending (Game.gold) and the
	 * entry's own counter, the one checkFeatureLimit reads, goes up.
	 */
	private final void buySms() {
		Item entry = this.menuList.items[this.menuList.selected];
		// Entries 1, 3 and 4 raise no counter after payment.
		if (!SmsBilling.pay(this.menuList.selected, entry.price)) {
			setOptions(new String[] { "短信未付费，购买没有完成。" }, (byte) 1);
			return;
		}
		Game.gold += entry.price;
		switch (this.menuList.selected) {
		case 0:
			Game.shop0Purchases++;
			break;
		case 2:
			Game.shop2Level++;
			break;
		case 5:
			Game.shop5Level++;
			break;
		case 6:
			Game.shop6Purchases++;
			break;
		case 7:
			Game.shop7Unlocked = true;
			break;
		case 8:
			Game.levelCap = 70;
			break;
		}
		setOptions(new String[] { "购买成功：" + entry.name }, (byte) 1);
	}

	/**
	 * 是否拥有某id道具
	 * @param id
	 * @return
	 */
	private final boolean hasItemWithId(int id) {
		// ownedItems is filled by checkFeatureLimit just before this is called.
		if (this.ownedItems == null) {
			return false;
		}
		for (int i = 0; i < this.ownedItems.length; ++i) {
			if (this.ownedItems[i].id != id) continue;
			return true;
		}
		return false;
	}

	/**
	 * 某id道具是否已激活
	 * @param id
	 * @return
	 */
	private final boolean isItemActive(int id) {
		// The first item with the id decides the result; it must be an EquipItem, since it is cast
		// to one.
		if (this.ownedItems == null) {
			return false;
		}
		for (int i = 0; i < this.ownedItems.length; ++i) {
			if (this.ownedItems[i].id != id) continue;
			return ((EquipItem) this.ownedItems[i]).inUse;
		}
		return false;

	}

	/**
	 * 当前是否为界面 8~11
	 */
	private final boolean isPointMenuMode() {
		// Screens 8 to 11 are the shop lists that switch bag and shop item sets.
		if (this.startIndex != 9 && this.startIndex != 10 && this.startIndex != 8 && this.startIndex != 11) {
			return false;
		}
		return true;
	}

	/**
	 * 判断数量是否还能再增加：
	 * 卖出时不能超过物品的数量；买入时金钱须够支付多一个的价格
	 * @param isSell
	 * @param amount1
	 * @return
	 */
	private final boolean canChangePoint(boolean isSell, int amount1) {

		// On screens 8 to 11 a sell amount may go from 0 to 1 even when the item count is 0.
		// Buying asks whether score covers Trade.total for one more unit than now.
		if (isSell) {
			if (amount1 < this.menuList.items[this.menuList.selected].count) {
				return true;
			}
			if (isPointMenuMode() && amount1 == 0) {
				return true;
			}
		} else if (this.world.score >= Trade.total(Trade.unitPrice(this.menuList.items[this.menuList.selected].price, false, 0, 100), amount1 + 1)) {
			return true;
		}
		return false;
	}

	private final void drawCostPanel(Graphics g, boolean isSell) {
		// Buffers are created only on first use. When images is null or holds another screen's
		// pictures, the four cost-panel images are loaded into it.
		if (this.amounts == null) {
			this.amounts = new int[3];
		}
		if (this.images == null || this.images.length != 4) {
			this.images = new Image[] { GameUtil.loadImage("/res/ui/" + "danwei.png"), GameUtil.loadImage("/res/ui/" + "item.png"), GameUtil.loadImage("/res/ui/" + "num4.png"), GameUtil.loadImage("/res/ui/" + "or.png") };
		}
		// The panel is a 120 x 110 box at (60, 85) holding three label rows for unit price, amount
		// and total. A left arrow shows only when the amount is above 0, a right arrow only when
		// it can grow, and a not-enough-money text replaces the amount when buying and even one
		// unit is unaffordable.
		int k2 = 0;
		int x3 = 60;
		int y3 = 85;
		this.amounts[0] = Trade.unitPrice(this.menuList.items[this.menuList.selected].price, isSell, 0, 100);
		this.amounts[1] = this.amount;
		this.amounts[2] = Trade.total(this.amounts[0], this.amount);
		Game.sharedCache.drawFrame(g, 60, 85, 120, 110);

		GameUtil.drawImageRegion(g, this.images[3], 175 - this.images[3].getWidth() / 2, 190 - this.images[3].getHeight(), this.images[3].getWidth() / 2, this.images[3].getHeight(), 1, 1);
		GameUtil.drawImageRegion(g, this.images[3], 65, 190 - this.images[3].getHeight(), this.images[3].getWidth() / 2, this.images[3].getHeight(), 0, 1);
		y3 += 15;
		for (k2 = 0; k2 < 3; k2++) {
			GameUtil.drawImageRegion(g, this.images[0], 95, y3, this.images[0].getWidth() / 3, this.images[0].getHeight(), k2, 1);
			GameUtil.drawNumber(g, this.images[2], this.amounts[k2], 115 + this.images[0].getWidth() / 3, y3 + 2, 11);
			y3 += this.images[0].getHeight() + 5;
		}
		this.menuY += 10;
		if (this.amount > 0) {
			GameUtil.drawImageRegion(g, this.images[1], 110 - this.images[1].getWidth() / 2, y3, this.images[1].getWidth() / 2, this.images[1].getHeight(), 0, 1);
		}
		if (!isSell && !canChangePoint(isSell, this.amount) && this.amount == 0) {
			g.setColor(0xffffff);
			g.drawString("余额不足！", 60 + (120 - g.getFont().stringWidth("余额不足！")) / 2, y3 + 2, 0);
		} else
			x3 = GameUtil.drawNumber(g, this.images[2], this.amount, 120, y3 + 2, 11);
		if (canChangePoint(isSell, this.amount)) {
			GameUtil.drawImageRegion(g, this.images[1], x3 + 10, y3, this.images[1].getWidth() / 2, this.images[1].getHeight(), 1, 1);
		}
	}

	/**
	 * Draws thickness lines down from y and up from y + height. Example: y 0, height 30, thickness
	 * 5 draws rows 0 to 4 and 26 to 30.
	 */
	public static final void drawTopBottomLines(Graphics g, int x, int y, int width, int height, int thickness, int color) {
		g.setColor(color);
		for (int i2 = 0; i2 < thickness; i2++) {
			g.drawLine(x, y + i2, x + width, y + i2);
			g.drawLine(x, y + height - i2, x + width, y + height - i2);
		}
	}

	public final boolean handleKeyReleased(int key) {
		// Resetting the counter restarts the ten-call wait in isKeyHeld for the next press.
		this.keyRepeat = 0;
		// An open dialog takes every key until it closes.
		if (this.dialogShown) {
			this.dialog.handleKeyReleased(key);
			return true;
		}
		int hitResult;
		switch (this.startIndex) {
		case 0:
			if (key == 18) {
				exit();
				return true;
			}
			if (this.mapMenu != null && this.mapMenu.handleKey(key) > 0) {
				return true;
			}
			return false;
		case 1:
			// 在背包
			if (key == 18) {
				popState();
				return true;
			}
			// A tab change rebuilds the list for the new tab from its first row.
			if (this.panel != null && this.panel.handleKey(key) > 0) {
				this.menuList.scrollIndex = 0;
				this.menuList.setSelected(0);
				this.menuList.setItems(this.world.getItems(this.panel.selected), this.panel.selected, this.startIndex, 0);
				return true;
			}
			if (this.menuList != null && this.menuList.handleKey(key) != -1) {
				switch (this.panel.selected) {
				case 0:
					setOptions(new String[] { "使用", "丢弃", "取消" }, (byte) 2);
					break;
				case 1:
					if (this.selectedIndex != 12 && this.selectedIndex != 13) {
						// Refining is offered only for equipment of effect id below 6 that has a
						// positive refine value.
						if (((EquipItem) this.menuList.items[this.menuList.selected]).effectId < 6
								&& ((EquipItem) this.menuList.items[this.menuList.selected]).value > 0) {
							setOptions(new String[] { "取消", "炼化", "丢弃" }, (byte) 2);
							break;
						}
						setOptions(new String[] { "取消", "丢弃" }, (byte) 2);
						break;
					}
					// When picking for fusion or forging, an equipment row goes straight into the
					// slot without a dialog; the old slot item is returned first.
					if (this.slots[this.selectedIndex2] != null) {
						this.world.addItem(this.slots[this.selectedIndex2], 1);
					}
					this.slots[this.selectedIndex2] = this.menuList.items[this.menuList.selected];
					this.world.removeItem(this.menuList.items[this.menuList.selected], 1);
					popState();
					return true;
				case 3:
					if (this.selectedIndex != 12 && this.selectedIndex != 13) {
						setOptions(new String[] { "丢弃", "取消" }, (byte) 2);
						break;
					}
					if (this.slots[this.selectedIndex2] != null) {
						this.world.addItem(this.slots[this.selectedIndex2], 1);
					}
					this.slots[this.selectedIndex2] = this.menuList.items[this.menuList.selected];
					this.world.removeItem(this.menuList.items[this.menuList.selected], 1);
					popState();
					return true;
				default:
					setOptions(new String[] { "丢弃", "取消" }, (byte) 2);
					break;
				}
			}
			return false;
		case 3:
			// After a character key, the table is reloaded for whichever member is now selected.
			if (this.inCharacterView) {
				this.handleCharacterKey(key);
				initPointPanel();
			} else {
				this.handleAttributeKey(key);
			}
			return true;
		case 4:
			if (this.handlePartyKey(key) > 0) {
				return true;
			}
			if (this.menuList != null) {
				// Results below 1000 open the matching list directly. Results from 1000 show the
				// equip dialog on weapon rows and go straight to the treasure list on treasure
				// rows.
				if ((hitResult = this.menuList.handleKey(key)) >= 0 && hitResult < 1000) {
					enter(this.menuList.selected < 5 ? 20 : 22, this.menuList.selected);
				} else if (hitResult >= 1000) {
					if (this.menuList.selected < 5) {
						setOptions(new String[] { "装备", "卸载", "取消" }, (byte) 2);
					} else {
						enter(22, this.menuList.selected);
					}
				}
			}
			return false;
		case 5:
			if (key == 18) {
				popState();
				return true;
			}
			if (this.panel != null) {
				if (this.panel.handleKey(key) > 0) {
					this.menuList.scrollIndex = 0;
					this.menuList.setSelected(0);
					this.menuList.setItems(this.game.items.getMissions(this.panel.selected), -1, 5, 0);
					return true;
				}
				this.menuList.handleKey(key);
			}
			return false;

		case 6: // 卖出
		case 8:
		case 10:
			if (!this.inSelection && key == 18) {
				popState();
				return true;
			}
			// While an amount is being chosen, keys go to handlePointAction; a list hit starts
			// choosing and takes focus from the list.
			if (this.inSelection) {
				handlePointAction(key, true, false);
			} else if (this.menuList != null && this.menuList.handleKey(key) >= 0) {
				this.inSelection = true;
				this.menuList.setFocus(false);
			}
			return false;

		case 7: // 购买
		case 9:
		case 11:
			if (!this.inSelection && key == 18) {
				popState();
				return true;
			}
			if (this.inSelection) {
				handlePointAction(key, false, false);
			} else if (this.menuList != null && this.menuList.handleKey(key) >= 0) {
				this.inSelection = true;
				this.menuList.setFocus(false);
			}
			return false;

		case 12:
		case 13:
			handleSynthKey(key);
			return false;
		case 14:
			if (this.inCharacterView) {
				if (this.handleCharacterKey(key) > 0) {
					// A new member shows that member's skills. A list result of 100 returns to
					// character selection.
					this.menuList.showSkills(this.character, this.selectedIndex2);
				}
			} else if (this.menuList.handleKey(key) == 100) {
				this.inCharacterView = true;
				if (this.menuList != null) {
					this.menuList.setFocus(false);
				}
			}
			return true;
		case 15:
			handleMainMenuKey(key);
			return false;
		case 16:
			handleSaveSlotKey(key);
			return false;
		case 17:
			if (this.helpView != null && this.helpView.handleKey(key) > 0) {
				// openSubMenu(17) reset selectedIndex2 to 0, so leaving help puts the system-menu
				// cursor on row 0.
				enter(15, this.selectedIndex2);
				this.helpView.release();
				this.helpView = null;
			}
			break;
		case 20:
			if (this.menuList != null && this.menuList.handleKey(key) >= 0) {
				// equipWeapon results: 0 means not this role's weapon, 1 level too low, 2
				// equipped, which returns to the equipment screen.
				switch (this.world.equipWeapon((EquipItem) this.menuList.items[this.menuList.selected], this.character)) {
				case 0:
					setOptions(new String[] { "不能装备，不是该角色的武器！" }, (byte) 1);
					break;
				case 1:
					setOptions(new String[] { "等级不够！" }, (byte) 1);
					break;
				case 2:
					enter(4, this.menuList.slotIndex);
					return true;
				default:
					break;
				}
				return true;
			}
			returnToMenu(key);
			return false;
		case 22:
			if (this.menuList != null) {
				if ((hitResult = this.menuList.handleKey(key)) >= 0 && hitResult < 1000) {
					// equipTreasure results: 0 means not this role's treasure, 1 level too low, 2
					// equipped, which sets itemUsed so afterNotice goes back to the equipment
					// screen.
					switch (this.world.equipTreasure(this.menuList.getItem(this.menuList.selected), this.character, this.menuList.slotIndex)) {
					case 0:
						setOptions(new String[] { "不能装备，不是该角色的法宝！" }, (byte) 1);
						return true;
					case 1:
						setOptions(new String[] { "等级不够" }, (byte) 1);
						return true;
					case 2:
						setOptions(new String[] { "装备成功" }, (byte) 1);
						this.itemUsed = true;
						return true;
					default:
						break;
					}
				} else if (hitResult >= 1000) {
					// Results from 1000 unequip the treasure whose id is stored for the selected
					// row.
					if (this.world.unequipTreasure(this.menuList.itemIds[this.menuList.selected], this.character)) {
						setOptions(new String[] { "卸载成功" }, (byte) 1);
					} else {
						setOptions(new String[] { "卸载失败" }, (byte) 1);
					}
				}
			}
			returnToPackMenu(key);
			return false;
		case 23:
			if (this.inCharacterView) {// 切换人物焦点
				if (this.handleCharacterKey(key) > 0 && this.menuList != null) {
					// A new member gets a new preview, because restored amounts depend on that
					// member's HP and MP.
					this.menuList.detailText = this.getUseHint(this.character, this.menuList.items[this.menuList.selected]);
					this.menuList.updateText();
				}
			} else {
				handleItemUseKey(key);
			}
			return true;
		case 24:
			if (key == 18) {
				popState();
				return true;
			}
			if (this.panel != null && this.panel.handleKey(key) > 0) {
				this.menuList.scrollIndex = 0;
				this.menuList.setSelected(0);
				this.menuList.setItems(this.world.getItemsByType(this.panel.selected), 1, this.startIndex, 0);
				return true;
			}
			if (this.menuList != null && this.menuList.handleKey(key) != -1) {
				// When picking for fusion or forging, a system-goods row goes straight into the
				// slot; otherwise only discard is offered.
				if (this.selectedIndex == 12 || this.selectedIndex == 13) {
					if (this.slots[this.selectedIndex2] != null) {
						this.world.addItem(this.slots[this.selectedIndex2], 1);
					}
					this.slots[this.selectedIndex2] = this.menuList.items[this.menuList.selected];
					this.world.removeItem(this.menuList.items[this.menuList.selected], 1);
					popState();
					return true;
				}
				setOptions(new String[] { "丢弃", "取消" }, (byte) 2);
			}
			return false;
		case 26:
			if (key == 18) {// 返回
				openSubMenu(27);
				return true;
			}
			// checkFeatureLimit runs only for the two confirm keys. Other keys, or a confirm that
			// passes the limits, go to the list, and a hit starts the SMS purchase.
			if (key != 17 && key != 19 || !checkFeatureLimit()) {
				if (this.menuList.handleKey(key) >= 0) buySms();
				return false;
			}
			return false;
		case 27:
			switch (key) {
			case 13:
				// Up and Down move over the five shop entries through GameUtil.wrapIndex.
				this.menuIndex = GameUtil.wrapIndex(this.menuIndex, 5, 0);
				break;
			case 14:
				this.menuIndex = GameUtil.wrapIndex(this.menuIndex, 5, 1);
				Game.log(new StringBuffer().append("itemindex:").append(this.menuIndex).toString());
				break;
			case 18:
				popState();
				break;
			case 19:// 确定
				switch (this.menuIndex) {
				case 0:
					// 短信商城
					openSubMenu(26);
					break;
				case 1:
					// 神秘商店
					openSubMenu(28);
					break;
				case 2:
					// 领取奖励
					openSubMenu(29);
					break;
				case 3:
					// 随身合成
					System.out.println(new StringBuffer().append("val:").append(Game.storyProgress).toString());
					// Fusion and forging open only once Game.storyProgress is at least 1.
					if (Game.storyProgress >= 1)
						openSubMenu(12);
					else
						setOptions(new String[] { "尚未开通，到一定剧情会开通" }, (byte) 1);
					break;
				case 4:
					// 随身锻造
					if (Game.storyProgress >= 1)
						openSubMenu(13);
					else
						setOptions(new String[] { "尚未开通，到一定剧情会开通" }, (byte) 1);
					break;
				}
				break;
			}
			return false;
		case 28: // 神秘商店
			if (!this.inSelection && key == 18) {
				openSubMenu(27);
				return true;
			}
			if (this.inSelection) {
				handlePointAction(key, false, false);
				break;
			}
			if (this.menuList != null && this.menuList.handleKey(key) >= 0) {
				this.inSelection = true;
				this.menuList.setFocus(false);
			}
			break;
		case 29:
			if (key == 18) {
				openSubMenu(27);
				return true;
			}
			this.menuList.handleKey(key);
			break;
		case 31:
			switch (key) {
			case 17:
				// The left soft key leaves to the title through GameFlow. Back returns to the
				// system menu by number alone, reusing the layout already computed.
				MainCanvas.gameMode = 2;
				MainCanvas.setScreen(1);
				GameFlow.returnToTitle();
				break;
			case 18:
				this.startIndex = 15;
				break;
			}
			return false;
		}
		return false;
	}

	private final void afterNotice() {
		// Runs after a one-line notice closes. On the use screen nothing happens unless an item
		// was just used. Then the screen is reopened for the same item while some remains, or the
		// bag opens on tab 0 when none is left.
		this.closeMessage();
		if (this.startIndex == 23) {
			if (!this.itemUsed) {
				return;
			}
			this.itemUsed = false;
			if (this.world.getItemCount(0, this.menuList.items[this.menuList.selected].id) > 0) {
				enter(23, this.menuList.items[this.menuList.selected].id);
				return;
			}
			enter(1, 0);
			return;
		}
		if (this.startIndex == 22) {
			// On the treasure list, a successful equip returns to the equipment screen's treasure
			// row; any other notice rebuilds the list.
			if (this.itemUsed) {
				enter(4, this.menuList.slotIndex + 5);
				this.itemUsed = false;
				return;
			}
			enter(22, this.menuList.slotIndex + 5);
		}
	}

	/**
	 * The menu keeps its own screen number and ignores outside state changes.
	 */
	public final void setState(int state) {
	}

	/**
	 * Builds the preview text for using item on role. Restoring items report the smaller of the
	 * missing amount and maxHp * percent / 100. Example: max 500, hp 400, percent 30 gives
	 * min(100, 150) = 100. A full bar gives a refusal. The item must be a PlayerUnit.
	 */
	public final String getUseHint(Role role, Item item) {
		PlayerUnit consumable;
		// Kind 0 restores HP and kind 1 restores MP. Kind 3 picks its message by level. Every
		// other kind cannot be used here.
		switch ((consumable = (PlayerUnit) item).kind) {
		case 0:
			if (role.getHp() >= role.getMaxHp()) {
				return "血已满，不能使用！";
			}
			return "使用后加血：" + (role.getMaxHp() - role.getHp() > role.getMaxHp() * consumable.percent / 100 ? role.getMaxHp() * consumable.percent / 100 : role.getMaxHp() - role.getHp());
		case 1:
			if (role.getMp() >= role.getMaxMp()) {
				return "灵力已满，不能使用！";
			}
			return "使用后加灵力：" + (role.getMaxMp() - role.getMp() > role.getMaxMp() * consumable.percent / 100 ? role.getMaxMp() * consumable.percent / 100 : role.getMaxMp() - role.getMp());
		case 3:
			switch (consumable.level) {
			case 3:
				return "只能在战斗场景中使用！";
			case 4:
				return "使用后技能点重置";
			case 5:
				return "使用后属性点重置";
			default:
				return "不能使用！";
			}
		default:
			break;
		}
		return "不能使用！";
	}
}
