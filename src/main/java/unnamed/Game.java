/*
 * Runs the game session. init starts a new game or rebuilds the party. save and load write and
 * read one save record in a field order that both must keep, and saveSettings stores the static
 * options in record 1. handleKeyPressed(0) creates the stores and party; init, load and reset need
 * them. reset tears down scenes, the item manager and the party, and clears initialized so the
 * next init starts over.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds game-wide state in static fields and forwards update, paint and key events to the world or
 * battle scene, chosen by MainCanvas.screen.
 */
public final class Game implements GameScene {

	public static boolean musicEnabled = false;
	public static boolean initialized = false;
	public static boolean loadPending = false;
	public static boolean enableMounts = false;
	public static boolean weatherEnabled = true;
	/**
	 * Zeroed by init and written by saveSettings.
	 */
	public static byte savedHours = 0;
	public static byte savedMinutes = 0;
	public static byte volume = 70;
	public static int startClass = 1;
	public static int difficulty = 3;
	public static int startLevel = 1;
	public static int startStage = 2;
	public static int levelBypassCharges = 0;
	/**
	 * saveSettings writes mode through chance in the order they are declared here.
	 */
	public static byte mode = 0;
	public static byte speed = 0;
	public static byte winCount = 0;
	public static byte loseCount = 0;
	public static byte rank = 0;
	public static byte mood = 0;
	public static byte tempo = 0;
	public static byte lives = 0;
	public static byte quota = 0;
	public static byte luck = 0;
	public static byte kills = 0;
	public static byte missions = 0;
	public static byte bonus = 0;
	public static byte hint = 0;
	public static byte energy = 0;
	public static byte power = 0;
	public static byte score = 0;
	public static byte combo = 0;
	public static byte rounds = 0;
	public static byte chance = 0;
	/**
	 * bonusType and turn are also written by saveSettings.
	 */
	public static byte bonusType;
	
	public static byte turn;
	
	/**
	 * The record that load reads; save takes its record index as an argument instead.
	 */
	public static int saveIndex;
	
	/**
	 * Kept by handleKeyPressed(0), which creates it only when missing, and untouched by reset.
	 */
	public static Background sharedCache;
	
	public WorldScreen scene;
	public BattleHost battle;
	public ItemStore items;
	
	public ItemManager itemManager;
	public Cast party;	
	/**
	 * Fifteen entries until load replaces it with whatever array the save holds.
	 */
	public int[] defeatedEnemies = new int[15];
	
	/**
	 * bonusIds goes into the save record; equipIds goes into the settings record.
	 */
	public static int[] bonusIds = {0,0,0,0,0};
	public static int[] equipIds = {0,0,0};
	
	/**
	 * Purchase state. Every value starts unpaid; only a paid SMS purchase (MenuScreen.buySms)
	 * raises it: levelCap is the level limit (70 once bought; 28 lets the "+3 levels" offer run
	 * up to level 25, as 67 does for 70), gold counts purchase units for the reward tiers (gold *
	 * GameConfig.multiplier), and the shop* values are the per-offer purchase counts and unlocks.
	 * storyProgress would open the portable synthesis and forging; nothing raises it.
	 */
	public static int levelCap = 28;
	public static int gold = 0;
	public static int shop0Purchases = 0;
	public static int shop2Level = 0;
	public static int shop5Level = 0;
	public static int shop6Purchases = 0;
	public static boolean shop7Unlocked = false;
	public static int storyProgress = 0;
	/** Extra realm points given at each level-up. */
	public static int levelRealmBonus = 0;
	/** Switch-point conditions sp1 and sp2: 1 once met, after which they always pass. */
	public static int fabaoUnlocked = 0;
	public static int equipUnlocked = 0;
	
	/**
	 * The first call sets the spawn point, camera, map 23, film 1, forty-four chest flags and a
	 * zero clock, then adds the starting member. Later calls only rebuild the party from
	 * memberIds, so releaseAll or Cast.read must have filled it.
	 */
	public final void init(WorldScreen field){
		
		if(!initialized){
			
			WorldScreen.savedX = -20;
			WorldScreen.savedY = 0;
			WorldScreen.camY = 100;
			WorldScreen.camX = 100;
			initialized = true;
			NpcMover.currentFilm = Film.load(1);
			NpcMover.mainMissionId = 0;
			
			WorldScreen.mapId = 23;
			
			TreasureChest.flags = new int[44];
			
			savedHours = 0;
			savedMinutes = 0;
			
			party.addNewMember(field);
		}
		else{
			party.reload(field);
		}
	}
	
	/**
	 * Replaces the party and item store with new objects filled from record saveIndex, reading in
	 * exactly the order save writes. itemManager must already exist; its counts are cleared before
	 * ItemManager.load fills them. On IOException the trace is printed and whatever was already
	 * read keeps its new value.
	 */
	public final void load(WorldScreen field){
		
		try{
			
			byte[] bytes = RecordStorage.loadGame(saveIndex);
			
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			
			DataInputStream in = new DataInputStream(bais);
			
			if(party != null){
				party.clear();
				party = null;
			}
			
			log("resIndex"+saveIndex);
			
			party = new Cast();
			
			itemManager.clearCounts();
			
			ItemManager.load(in, itemManager);
			
			Cast.read(field, in, party);
			
			NpcMover.currentFilm = Film.load(in.readInt());
			
			WorldScreen.mapId = in.readShort();
			
			enableMounts = in.readBoolean();
			
			System.out.println("GameMain.enableMounts:"+enableMounts);
			
			WorldScreen.mounted = in.readBoolean();
			
			if(items != null){
				items.release();
				items = null;
			}
			
			items = new ItemStore(this);
			
			ItemStore.load(in, items);
			
			TreasureChest.loadFlags(in);
			
			defeatedEnemies = DataCodec.readIntArray(in);
			
			NpcMover.mainMissionId = in.readInt();
			
			bonusIds = DataCodec.readIntArray(in);
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static final void log(String str){
		System.out.println(str);
	}
	
	/**
	 * The write order here is the format load reads; a new field needs its matching read at the
	 * same position in load.
	 */
	public final void save(int recordIndex){
		
		try{
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			DataOutputStream out = new DataOutputStream(baos);
			
			ItemManager.save(out, itemManager);
			
			// Needs a non-empty party and a current film, since Cast.write reads the leader's
			// position and filmId is written next.
			Cast.write(out, party);
			
			out.writeInt(NpcMover.currentFilm.filmId);
			
			out.writeShort(WorldScreen.mapId);
			
			out.writeBoolean(enableMounts);
			
			out.writeBoolean(WorldScreen.mounted);
			
			ItemStore.save(out, items);
			
			TreasureChest.saveFlags(out);
			
			DataCodec.writeIntArray(out, defeatedEnemies);
			
			out.writeInt(NpcMover.mainMissionId);
			
			DataCodec.writeIntArray(out, bonusIds);
			
			RecordStorage.saveGame(baos.toByteArray(), recordIndex);
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Int options are cast to byte, keeping their low eight bits, so a startLevel of 200 is stored
	 * as -56. The bytes go to record 1.
	 */
	public static final void saveSettings(){
		
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(baos);
				
			stream.writeByte((byte)startClass);
			stream.writeByte((byte)startLevel);
			stream.writeByte((byte)difficulty);
			stream.writeByte((byte)startStage);
			stream.writeBoolean(enableMounts);
			stream.writeByte(volume);
			stream.writeByte((byte)levelBypassCharges);
			
			stream.writeByte(savedHours);
			stream.writeByte(savedMinutes);
			
			stream.writeByte(mode);
			stream.writeByte(speed);
			stream.writeByte(winCount);
			stream.writeByte(loseCount);
			
			stream.writeByte(rank);
			stream.writeByte(mood);
			stream.writeByte(tempo);
			stream.writeByte(lives);
			stream.writeByte(quota);
			stream.writeByte(luck);
			stream.writeByte(kills);
			stream.writeByte(missions);
			
			stream.writeByte(bonus);
			stream.writeByte(hint);
			stream.writeByte(energy);
			stream.writeByte(power);
			
			stream.writeByte(score);
			stream.writeByte(combo);
			stream.writeByte(rounds);
			stream.writeByte(chance);
			
			stream.writeByte(turn);
			
			DataCodec.writeIntArray(stream, equipIds);
			
			stream.writeByte(bonusType);
			
			RecordStorage.saveData(baos.toByteArray(), 1);
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Key code 1 returns true; every other code except 0 does nothing and returns false.
	 */
	public final boolean handleKeyPressed(int keyCode){
		
		switch(keyCode){
			// Key code 0 builds fresh stores and an empty party but keeps any existing
			// sharedCache.
			case 0:{
				items = new ItemStore(this);
				itemManager = new ItemManager(this);
				if(sharedCache == null){
					sharedCache = new Background();
				}
				party = new Cast();
			}
			break;
			
			case 1:
				return true;
		}
		
		return false;
	}
	
	/**
	 * Forwards to the world scene on screen 2 or the battle on screen 3; the result is always
	 * false.
	 */
	public final boolean handleKeyReleased(int keyCode){
		
		switch(MainCanvas.screen){
			case 2:{
				scene.handleKeyReleased(keyCode);
				break;
			}
			case 3:{
				battle.handleKeyReleased(keyCode);
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * Only the world scene reports held keys; every other screen gives false.
	 */
	public final boolean isKeyHeld(int keyCode){
		
		switch(MainCanvas.screen){
			case 2:{
				return scene.isKeyHeld(keyCode);
			}
		}
		
		return false;
	}
	
	public final boolean handlePointer(int x, int y){
		return false;
	}
	
	/**
	 * enterMap and openField both show screen 2 but set game modes 3 and 5; startBattle sets mode
	 * 4 and screen 3.
	 */
	public final void enterMap(){
		MainCanvas.gameMode = 3;
		MainCanvas.setScreen(2);
	}
	
	public final void startBattle(){
		MainCanvas.gameMode = 4;
		MainCanvas.setScreen(3);
	}
	
	public final void openField(){
		MainCanvas.gameMode = 5;
		MainCanvas.setScreen(2);
	}
	
	/**
	 * Files the scene by the current screen, so setScreen must come first. A scene of the wrong
	 * type for that screen throws ClassCastException, and other screens ignore the call.
	 */
	public final void setScene(GameScene scene){
		
		switch(MainCanvas.screen){
			case 2:{
				this.scene = (WorldScreen)scene;
				break;
			}
			case 3:{
				battle = (BattleHost)scene;
				break;
			}
		}
	}
	
	/**
	 * Gives the world scene for 2, the battle for 3 and null for any other type.
	 */
	public final GameScene getScene(int sceneType){
		
		switch(sceneType){
			case 2:{
				return scene == null ? null : scene;
			}
			case 3:{
				return battle;
			}
		}
		
		return null;
	}
	
	/**
	 * Skips the frame while the scene for the current screen is still null; paint does the same.
	 */
	public final void update(){
		
		switch(MainCanvas.screen){
			case 2:{
				if(scene != null){
					scene.update();
				}
				break;
			}
			case 3:{
				if(battle != null){
					battle.update();
				}
				break;
			}
		}
	}
	
	public final void paint(Graphics g){
		
		switch(MainCanvas.screen){
			case 2:{
				if(scene != null){
					scene.paint(g);
				}
				break;
			}
			case 3:{
				
				if(battle != null){
					battle.paint(g);
				}
				break;
			}
		}
	}
	
	/**
	 * itemManager and party must be non-null here. The map returns to 23 as in init and weather is
	 * switched back on; sharedCache and the static options stay.
	 */
	public final void reset(){
		initialized = false;
		
		if(scene != null){
			scene.reset();
		}
		scene = null;
		
		if(battle != null){
			battle.reset();
		}
		battle = null;
		
		WorldScreen.mapId = 23;
		
		NpcMover.currentFilm = null;
		itemManager.release();
		weatherEnabled = true;
		itemManager = null;
		party.clear();
		party = null;
	}
	
	/**
	 * The loading step called by the loading screen: step 0 builds the stores, step 1 reports
	 * loading done.
	 */
	public final boolean step(int stage){
		return handleKeyPressed(stage);
	}
}
