package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The mission log (Game.items): the state of every mission by id (0 untaken, 1 refused,
 * 2 just accepted, 3 in progress, 4 ready to hand in, 5 done), the accepted missions of the main
 * story (list 0) and the side missions (list 1) in the order they were taken, and the main-story
 * progress. Finishing a mission pays its exp, money and prize goods to the party and the bag.
 */
public final class ItemStore {
	private Game game;
	
	/** members[missionId] = state of that mission. */
	public int[] members = new int[256];
	
	/** mainProgress[0] = the highest finished main mission id (main-story progress). */
	public int[] mainProgress = new int[1];
	
	/**
	 * Index 0 is main and 1 is side. Only the mission ids of these lists are saved.
	 */
	private Vector[] logs = { new Vector(), new Vector() };
	/**
	 * This is keyed by Integer id and keeps every loaded mission until release.
	 */
	private Hashtable cache = new Hashtable();
	
	public ItemStore(Game game) {
		this.game = game;
	}
	
	/** Loads task<id>.txt once and keeps it. */
	public final Mission getMission(int id) {
		Mission m = (Mission) cache.get(new Integer(id));
		if (m == null) {
			m = Mission.load(id);
			cache.put(new Integer(id), m);
		}
		return m;
	}
	
	/** The missions of list 0 (main) or 1 (side) that are in the log and not done; null if none. */
	public final Mission[] getMissions(int list) {
		Vector v = new Vector();
		for (int i = 0; i < logs[list].size(); i++) {
			Mission m = (Mission) logs[list].elementAt(i);
			// Only states 2 to 4 are returned, so refused or done missions stay listed but hidden.
			if (members[m.id] >= 2 && members[m.id] <= 4) {
				v.addElement(m);
			}
		}
		if (v.size() == 0) {
			return null;
		}
		Mission[] missions = new Mission[v.size()];
		v.copyInto(missions);
		return missions;
	}
	
	public final int getState(int id) {
		// id must be below members.length, which is 256 unless a load read another size.
		return members[id];
	}
	
	public final void setEntryState(int[] table, int id, int state) {
		table[id] = state;
	}
	
	/** Puts mission id straight into log list `list` as in progress; list 0 makes it the current main mission. */
	public final void setMissionState(int id, int list) {
		Mission m = getMission(id);
		// Taking a listed mission again keeps its place but resets its state to 3.
		if (!logs[list].contains(m)) {
			logs[list].addElement(m);
		}
		members[id] = 3;
		if (list == 0) {
			NpcMover.mainMissionId = id;
		}
	}
	
	/** Accepts mission id into its own list (main or side). */
	public final void acceptMission(int id) {
		// Category 0 goes to the main list, and any other category goes to the side list.
		setMissionState(id, getMission(id).category == 0 ? 0 : 1);
	}
	
	public final void markReady(int id) {
		members[id] = 4;
	}
	
	/** Marks mission id done and pays its exp to every battle-slot member, its money and its prize goods. */
	public final void finishMission(int id) {
		Mission m = getMission(id);
		members[id] = 5;
		// Only a higher id advances progress, so finishing main missions out of order never lowers
		// it.
		if (m.category == 0 && id > mainProgress[0]) {
			mainProgress[0] = id;
		}
		if (m.exp > 0 && game.party.slotIds != null) {
			for (int i = 0; i < game.party.slotIds.length; i++) {
				// Slot ids with no matching role are skipped.
				Role role = game.party.findEntry(game.party.slotIds[i]);
				if (role != null) {
					role.addExp(m.exp);
				}
			}
		}
		// The money is paid even when it is 0.
		game.itemManager.addScore(m.money);
		if (m.prizeGoods != null) {
			for (int i = 0; i < m.prizeGoods.length; i++) {
				// Each prizeGoods row is passed as (row[1], row[0], row[2]), not in row order.
				game.itemManager.addItemOfType(m.prizeGoods[i][1], m.prizeGoods[i][0], m.prizeGoods[i][2]);
			}
		}
	}
	
	public final boolean isDone(int id) {
		return members[id] == 5;
	}
	
	public final boolean isDone(int id, int list) {
		return members[id] == 5 && (getMission(id).category == 0 ? 0 : 1) == list;
	}
	
	public final boolean isReady(int id) {
		return members[id] == 4;
	}
	
	public final boolean hasMission(int id) {
		// Every state from 2 on counts, done missions included.
		return members[id] >= 2;
	}
	
	public final void release() {
		logs[0].removeAllElements();
		logs[1].removeAllElements();
		cache.clear();
		// After release every state lookup throws, so the store is only replaced, never reused.
		members = null;
	}
	
	/** Writes the state table, the main-story progress, then the ids of list 0 and list 1. */
	public static final void save(DataOutputStream out, ItemStore store) {
		DataCodec.writeIntArray(out, store.members);
		DataCodec.writeIntArray(out, store.mainProgress);
		for (int k = 0; k < 2; k++) {
			int[] ids = new int[store.logs[k].size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ((Mission) store.logs[k].elementAt(i)).id;
			}
			DataCodec.writeIntArray(out, ids);
		}
	}
	
	/** Reads what save wrote, in the same order, and reloads the missions of both lists. */
	public static final void load(DataInputStream in, ItemStore store) {
		// The lists are appended to, so load expects a fresh store, as Game.load gives it.
		store.members = DataCodec.readIntArray(in);
		store.mainProgress = DataCodec.readIntArray(in);
		for (int k = 0; k < 2; k++) {
			int[] ids = DataCodec.readIntArray(in);
			// A null array from readIntArray leaves that list empty.
			for (int i = 0; ids != null && i < ids.length; i++) {
				store.logs[k].addElement(store.getMission(ids[i]));
			}
		}
	}
}
