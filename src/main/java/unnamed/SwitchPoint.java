/*
 * A map transition point: a sprite placed on the current map that sends the player to targetMap at
 * (spawnX, spawnY). It comes in two kinds. Plain points (effectType 0, 32×32) trigger on contact
 * in update. Labelled points (effectType 1, image-sized) draw a floating label in paint and
 * trigger on key 19 in handleKey. canEnter runs optional entry checks loaded from a state file. On
 * the first failing check it shows a dialog and pushes the player back. On success, setSpawn
 * writes the destination into WorldScreen statics and menu.tick() is called. Labelled points only
 * paint after loadMapSwitchPoints has loaded the shared static images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地圖切換點
 *
 */
public final class SwitchPoint extends Sprite {
	/**
	 * Copied into WorldScreen.savedX/savedY when the point is entered.
	 */
	public int spawnX;
	public int spawnY;
	/**
	 * Position on the current map; paint subtracts the camera offset from it.
	 */
	public int mapX;
	public int mapY;
	public int targetMap;

	/**
	 * Each condition left null passes its check; only loadState fills them.
	 */
	public int[] completeMissions;
	public int[] getMissions;
	public int[] filmRange;
	/**
	 * Rows of three, passed as (a, b) to getItemCount with a minimum count in the third slot.
	 * equipmentRequired rows hold seven ints: six arguments for countEquipment, then a minimum.
	 */
	public int[][] goodsRequired;
	public int[][] equipmentRequired;
	/**
	 * Flat pairs of (role id, value). Iteration uses length>>1, so a trailing odd element is
	 * ignored.
	 */
	public int[] taoRequired;
	public int[] fabaoUsed;
	public int[] gradeRequired;
	public int[] mainTasks;
	
	public int sp1Flag; // 需要装备法宝
	public int sp2Flag; // 需要穿好所有装备
	
	/**
	 * Set by the mission checks just before they fail, then read by canEnter for its dialog text.
	 */
	private String blockMessage;
	/**
	 * Ticked after a successful entry. It is never assigned in this class, so it must be set
	 * before a point can be entered.
	 */
	public Tickable menu;
	private WorldScreen game;

	/**
	 * 0 for the 32×32 constructor and 1 for the labelled one.
	 */
	public int effectType;
	/**
	 * Shared by all points and replaced on each loadMapSwitchPoints call.
	 */
	private static Image frameImage;
	private static Image wordsImage;
	private static Image wordsImage2;
	private int animTick;
	/**
	 * Row of the eight-row words images; loadMapSwitchPoints passes the point's position in its
	 * file.
	 */
	private int wordIndex;
	public boolean touching;

	public final void loadState(int stateId) {
		// A missing state file leaves every condition unset. A key whose value is "f" is skipped,
		// so its field keeps null or 0.
		ResourceLoader loader = ResourceLoader.open("/res/data/switchPoint/state" + stateId + ".txt");
		if (loader == null) {
			return;
		}
		if (!loader.getString("completeMission").equals("f")) {
			completeMissions = loader.getIntArray("completeMission");
		}
		if (!loader.getString("getMission").equals("f")) {
			getMissions = loader.getIntArray("getMission");
		}
		if (!loader.getString("film").equals("f")) {
			filmRange = loader.getIntArray("film");
		}
		if (!loader.getString("goods").equals("f")) {
			goodsRequired = (int[][]) GameUtil.parseIntTable(loader.getString("goods"));
		}
		if (!loader.getString("equipment").equals("f")) {
			equipmentRequired = (int[][]) GameUtil.parseIntTable(loader.getString("equipment"));
		}
		if (!loader.getString("tao").equals("f")) {
			taoRequired = loader.getIntArray("tao");
		}
		if (!loader.getString("usefabao").equals("f")) {
			fabaoUsed = loader.getIntArray("usefabao");
		}
		if (!loader.getString("grade").equals("f")) {
			gradeRequired = loader.getIntArray("grade");
		}
		if (!loader.getString("maintask").equals("f")) {
			mainTasks = loader.getIntArray("maintask");
		}
		if (!loader.getString("sp1").equals("f")) {
			sp1Flag = loader.readInt("sp1");
		}
		if (!loader.getString("sp2").equals("f")) {
			sp2Flag = loader.readInt("sp2");
		}		
	}

	public SwitchPoint(WorldScreen game, Image touchImage, int localX,
			int localY, int targetMap, int targetX, int targetY, int state) {
		// 普通切换点范围固定为32x32
		super(touchImage, 32, 32);
		this.game = game;
		mapX = localX;
		mapY = localY;
		this.targetMap = targetMap;
		spawnX = targetX;
		spawnY = targetY;
		setPosition(localX, localY);
		setVisible(true);
		// A negative state means the point has no entry conditions.
		if (state >= 0) {
			loadState(state);
		}
	}

	public SwitchPoint(WorldScreen game, Image touchImage, int localX,
			int localY, int targetMap, int targetX, int targetY, int wordId,
			int state) {
		// 使用图片本身大小
		super(touchImage, touchImage.getWidth(), touchImage.getHeight());
		this.game = game;
		mapX = localX;
		mapY = localY;
		this.targetMap = targetMap;
		spawnX = targetX;
		spawnY = targetY;
		setPosition(localX, localY);
		setVisible(true);
		wordIndex = wordId;
		effectType = 1;
		if (state >= 0) {
			loadState(state);
		}
	}

	@Override
	public final void paint(Graphics g) {
		if (effectType == 1) {
			animTick++;
			// Centres the frame over the point. For example, a 48-px point with a 32-px frame
			// gives an offset of 8.
			int frmw = getWidth()
					- (SwitchPoint.frameImage.getWidth());
			frmw >>= 1;
			// 提示框上下浮动
			int frm = animTick % 40;
			int yOffset = 0;
			// Over each 40-tick cycle the label sits 5 px higher for ticks 0–20. It is then raised
			// by the frame height less 10 px.
			yOffset = frm > 20 ? 0 : -5;
			yOffset = 10 - (SwitchPoint.frameImage.getHeight()) + yOffset;
			Image useImage = wordsImage2;
			if (touching) {
				// 触摸时换用另一张文字图
				useImage = wordsImage;
			}
			g.drawImage(SwitchPoint.frameImage, mapX + frmw - WorldScreen.camX, mapY + yOffset - WorldScreen.camY,
					0);
			// The offsets come from wordsImage even when wordsImage2 is drawn. fh centres one row
			// (height/8) inside a 16-px band.
			int fw = (SwitchPoint.frameImage.getWidth() - wordsImage.getWidth()) / 2;
			int fh = (16 - wordsImage.getHeight() / 8) / 2;
			int cx = mapX + frmw + fw - WorldScreen.camX;
			int cy = mapY + yOffset + fh - WorldScreen.camY;
			// Clips to one row, then shifts the image up by wordIndex rows so only that row shows.
			// Restoring the 240×320 clip afterwards keeps later drawing unclipped.
			g.setClip(cx, cy, useImage.getWidth(),
					useImage.getHeight() >> 3);
			g.drawImage(useImage, cx, cy - ((useImage.getHeight() >> 3) * wordIndex),
					0);
			g.setClip(0, 0, 240, 320);
			if (animTick > 100) {
				animTick = 0;
			}
		}
	}

	public final boolean handleKey(int keyCode, MapObject mapObject) {
		// Returns true whenever a labelled point is touched on key 19, even if entry is refused,
		// so the key counts as consumed.
		if (keyCode == 19 && effectType == 1) {
			if (mapObject.collidesWith(this)) {
				if (this.canEnter(mapObject)) {
					MainCanvas.setAllEnabled(false);
					setSpawn(mapObject);
					menu.tick();
				}
				return true;
			}
		}
		return false;
	}

	public final boolean update(MapObject mapObject) {
		// touching only turns on for labelled points, but it is cleared for any point the object
		// leaves.
		if (mapObject.collidesWith(this)) {
			if (effectType == 1) {
				touching = true;
			}
		} else {
			touching = false;
		}
		// Plain points fire on contact and also release held keys. Every other case, including a
		// labelled point being touched, falls through to reset().
		if (mapObject.collidesWith(this)) {
			if (effectType == 0) {
				if (this.canEnter(mapObject)) {
					MainCanvas.setAllEnabled(false);
					setSpawn(mapObject);
					mapObject.releaseKeys();
					menu.tick();
				}
				return true;
			}
		}
		reset();
		return false;
	}

	// 以下方法判断是否可进入
	private final boolean hasCompletedMissions() {
		if (completeMissions == null) {
			return true;
		}
		for (int mi = 0; mi < completeMissions.length; mi++) {
			if (!this.game.game.items.isDone(completeMissions[mi])) {
				blockMessage = "未完成任务："
						+ this.game.game.items.getMission(completeMissions[mi]).name;
				return false;
			}
		}
		return true;
	}

	private final boolean hasGotMissions() {
		if (getMissions == null) {
			return true;
		}
		for (int mi = 0; mi < getMissions.length; mi++) {
			if (!this.game.game.items.hasMission(getMissions[mi])) {
				blockMessage = "未获得任务："
						+ this.game.game.items.getMission(getMissions[mi]).name;
				return false;
			}
		}
		return true;
	}

	private final boolean checkFabao() {
		if (fabaoUsed == null) {
			return true;
		}
		for (int i = 0; i < (fabaoUsed.length >> 1); i++) {
			Role role = this.game.game.party.findEntry(fabaoUsed[i << 1]);
			// 第一个已装备的法宝记下配置值，没有装备法宝则不通过
			EquipItem[] accs = role.accessories;
			boolean hasUsed = false;
			for (int j = 0; j < accs.length; j++) {
				if (accs[j] != null) {
					accs[j].inUse = fabaoUsed[(i << 1) + 1] != 0;
					hasUsed = true;
					break;
				}
			}
			if (!hasUsed) {
				return false;
			}
		}
		return true;
	}

	private final boolean checkFilm() {
		if (filmRange == null) {
			return true;
		}
		// One value means the point is blocked only while filmId equals it. Two values {3,7}
		// pass when 3 ≤ filmId ≤ 7. An empty array fails.
		if (filmRange.length == 1) {
			if (NpcMover.currentFilm.filmId == filmRange[0]) {
				return false;
			}
			return true;
		}
		for (int i = 0; i < filmRange.length; i++) {
			if ((NpcMover.currentFilm.filmId <= filmRange[1])
					&& (NpcMover.currentFilm.filmId >= filmRange[0])) {
				return true;
			}
		}
		return false;
	}

	private final boolean checkGrade() {
		if (gradeRequired == null) {
			return true;
		}
		for (int i = 0; i < (gradeRequired.length >> 1); i++) {
			Role role = this.game.game.party.findEntry(gradeRequired[i << 1]);
			// For example, the pair {1,10} fails while role 1 is below level 10.
			if (role.getLevel() < gradeRequired[(i << 1) + 1]) {
				return false;
			}
		}
		return true;
	}

	private final boolean checkTao() {
		if (taoRequired == null) {
			return true;
		}
		for (int i = 0; i < (taoRequired.length >> 1); i++) {
			Role role = this.game.game.party.findEntry(taoRequired[i << 1]);
			// The suit index must equal the listed value exactly; a higher value fails too.
			if (role.suitIndex != taoRequired[(i << 1) + 1]) {
				return false;
			}
		}
		return true;
	}

	private final boolean checkMainTask() {
		if (mainTasks == null) {
			return true;
		}
		// Passes only when NpcMover.mainMissionId is one of the listed ids. An empty list fails.
		for (int i = 0; i < mainTasks.length; i++) {
			if (NpcMover.mainMissionId == mainTasks[i]) {
				return true;
			}
		}
		return false;
	}

	private final boolean checkGoods() {
		if (goodsRequired == null) {
			return true;
		}
		ItemManager itemMgr = this.game.game.itemManager;
		for (int i = 0; i < goodsRequired.length; i++) {
			int count = itemMgr.getItemCount(goodsRequired[i][0],
					goodsRequired[i][1]);
			// Each row must hold at least its third value; rows are checked in order and the first
			// shortfall fails.
			if (count < goodsRequired[i][2]) {
				return false;
			}
		}
		return true;
	}
	
	private final boolean checkChuanfabao() {
		// 条件满足一次后保存，以后永久通过
		System.out.println("sp_chuanfabao:" + Game.fabaoUnlocked);
		// After it passes once, Game stores the unlock and saves it. Later points with sp1
		// then pass without checking item (1,83).
		if((sp1Flag == 1) && (Game.fabaoUnlocked == 0)) {
			EquipItem equip = (EquipItem) ItemManager.getItem(1, 83);
			
			if((equip != null) && equip.inUse) {
				Game.fabaoUnlocked = 1;
				Game.saveSettings();
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private final boolean checkSp2() {
		// 所有装备栏都有装备才通过，满足一次后保存
		if((sp2Flag == 1) && (Game.equipUnlocked == 0)) {
			boolean noEquip = false;
			
			EquipItem[] equips = this.game.player.stats.equipment;
			for(int i=0; i<equips.length; i++) {
				if(equips[i] == null) {
					noEquip = true;
					break;
				}
			}
			
			if(noEquip == true) {
				return false;
			} else {
				Game.equipUnlocked = 1;
				Game.saveSettings();
				return true;
			}
		} else {
			return true;
		}
	}
			
	private final boolean checkEquipment() {
		if (equipmentRequired == null) {
			return true;
		}
		ItemManager itemMgr = this.game.game.itemManager;
		for (int i = 0; i < equipmentRequired.length; i++) {
			int count = itemMgr.countEquipment(equipmentRequired[i][0],
					equipmentRequired[i][1], equipmentRequired[i][2],
					equipmentRequired[i][3], equipmentRequired[i][4],
					equipmentRequired[i][5]);
			// The seventh value of each row is the minimum number of matching equipment pieces.
			if (count < equipmentRequired[i][6]) {
				return false;
			}
		}
		return true;
	}

	private final void setSpawn(MapObject mapObject) {
		WorldScreen.savedX = spawnX;
		WorldScreen.savedY = spawnY;
		// The player keeps its current facing on the target map.
		WorldScreen.savedDirection = mapObject.direction;
		WorldScreen.mapId = targetMap;
	}

	private final boolean canEnter(MapObject mapObject) {

		// The checks run in this order and the first failure decides the message. Because
		// checkChuanfabao and checkSp2 run last, their saved unlocks only happen after every other
		// check passes. On map 37 a refused player is not pushed back.
		if (!checkMainTask()) {
			this.game.startDialogLines(new String[] { "请先完成任务："
					+ this.game.game.items.getMission(NpcMover.mainMissionId).name });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkGrade()) {
			this.game.startDialogLines(new String[] { "等级不够，不能进入" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!hasGotMissions()) {
			this.game.startDialogLines(new String[] { blockMessage + "，不能进入" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!hasCompletedMissions()) {
			this.game.startDialogLines(new String[] { blockMessage + "，不能进入" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkFilm()) {
			this.game.startDialogLines(new String[] { "暂时不能进入!" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkEquipment()) {
			this.game.startDialogLines(new String[] { "不能进入!" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkFabao()) {
			this.game.startDialogLines(new String[] { "不能进入!" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkGoods()) {
			this.game.startDialogLines(new String[] { "不能进入!" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkTao()) {
			this.game.startDialogLines(new String[] { "不能进入!" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkChuanfabao()) {
			this.game.startDialogLines(new String[] { "请装备好法宝再出去！打开“菜单”，选择“装备”，把选框移动到“法宝”一栏，按5键进入“法宝选择”界面，找到“已获得”的法宝按5键就可以装备了" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		if (!checkSp2()) {
			this.game.startDialogLines(new String[] { "请穿好所有装备再下山！打开“菜单”，选择“装备”，穿上所有装备。" });
			if (WorldScreen.mapId != 37) {
				pushBack(mapObject);
			}
			return false;
		}
		
		return true;
	}

	public static final SwitchPoint[] loadSwitchPoints(WorldScreen game,
			Image touchImage, int targetMap) {
		ResourceLoader loader = ResourceLoader
				.open("/res/data/switchPoint/"
						+ targetMap + ".txt");
		SwitchPoint[] result = null;
		int[] data = null;
		// The file holds "count" and keys "0".."count-1". Each key is an int array x, y,
		// targetMap, spawnX, spawnY, with an optional sixth state value that defaults to -1.
		int SwitchPointCount = loader.readInt("count");
		result = new SwitchPoint[SwitchPointCount];
		for (int i = 0; i < SwitchPointCount; i++) {
			data = loader.getIntArray(i + "");
			result[i] = new SwitchPoint(game, touchImage, data[0], data[1],
					data[2], data[3], data[4],
					data.length > 5 ? data[5] : -1);
		}
		loader.release();
		return result;
	}

	// 带图片和文字提示的切换点
	public static final SwitchPoint[] loadMapSwitchPoints(WorldScreen game,
			int targetMap) {
		ResourceLoader loader = ResourceLoader
				.open("/res/data/switchPoint/"
						+ targetMap + ".txt");
		SwitchPoint[] result = null;
		int SwitchPointCount = loader.readInt("count");
		result = new SwitchPoint[SwitchPointCount];
		// These statics must be loaded before any labelled point paints.
		SwitchPoint.frameImage = GameUtil.loadImage("/res/map/frame.png");
		SwitchPoint.wordsImage = GameUtil.loadImage("/res/map/words.png");
		SwitchPoint.wordsImage2 = GameUtil.loadImage("/res/map/words1.png");
		String[] dataStr = null;
		for (int i = 0; i < SwitchPointCount; i++) {
			// Each list holds an image name under /res/map/, five ints in the same order as
			// loadSwitchPoints, and an optional state. The entry index becomes the word row.
			dataStr = loader.getList(i + "");
			result[i] = new SwitchPoint(game, GameUtil.loadImage("/res/map/"
					+ dataStr[0]), Integer.parseInt(dataStr[1]), Integer
					.parseInt(dataStr[2]), Integer.parseInt(dataStr[3]),
					Integer.parseInt(dataStr[4]), Integer.parseInt(dataStr[5]),
					i, dataStr.length > 6 ? Integer.parseInt(dataStr[6]) : -1);
		}
		loader.release();
		return result;
	}

	private final void pushBack(MapObject mapObject) {
		// Moves the object 10 px along one axis chosen by direction: 0 → y−10, 1 → y+10, 2 → x+10,
		// 3 → x−10. The camera moves by the same amount, and any other direction leaves the object
		// in place.
		switch (mapObject.direction) {
		case 0:
			mapObject.setActionState((byte) 4);
			mapObject.moveBy(0, -10);
			mapObject.setActionState((byte) 4);
			this.game.moveCamera(0, -10);
			break;
		case 1:
			mapObject.setActionState((byte) 4);
			mapObject.moveBy(0, 10);
			mapObject.onMoved(4);
			this.game.moveCamera(0, 10);
			break;
		case 2:
			mapObject.setActionState((byte) 4);
			mapObject.moveBy(10, 0);
			mapObject.setActionState((byte) 4);
			this.game.moveCamera(10, 0);
			break;
		case 3:
			mapObject.setActionState((byte) 4);
			mapObject.moveBy(-10, 0);
			mapObject.setActionState((byte) 4);
			this.game.moveCamera(-10, 0);
			break;
		}
	}
}
