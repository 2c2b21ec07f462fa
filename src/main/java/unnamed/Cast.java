/*
 * Keeps the party: an array of movers read as leader-first, a list of Role records, the current
 * member ids and up to three slot ids. addMember and removeMember change the movers, slots and id
 * snapshot together. releaseAll drops the movers but keeps ids and roles so reload can rebuild
 * them. write and read store roles, ids, slots, leader position and leaderId in one shared order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Cast {

	/**
	 * Null when the party is empty; getLeader and write take the leader from index 0.
	 */
	private NpcMover[] members;
	/**
	 * Role records; unlike members, releaseAll keeps them so reload can find stats by id.
	 */
	private Vector entries;
	/**
	 * slotIds holds at most three ids, filled by addSlot; memberIds is the id snapshot that reload
	 * and write use.
	 */
	public int[] slotIds, memberIds;
	public int leaderId;
	
	/**
	 * Creates a mover with id 10 and a fresh role for id 10, then adds it as an ordinary member;
	 * init uses this for the starting party.
	 */
	public final void addNewMember(WorldScreen field){
		
		NpcMover user = new NpcMover(field, 10);
		
		user.loadSprites();
		
		user.stats = Role.createRole(10);
		
		addMember(user);
	}
	
	public final NpcMover getLeader(){
		if(members != null){
			return members[0];
		}
		return null;
	}
	
	/**
	 * The first member sets leaderId before addSlot, so compactSlots can place it. Later members
	 * are appended only when no current member shares their id, so adding a duplicate id leaves
	 * the party as it was.
	 */
	public final void addMember(NpcMover member){
		
		if(members == null){
			
			members = new NpcMover[1];
			
			leaderId = member.getStat();
			
			members[0] = member;
			
			if(entries == null){
				entries = new Vector(1, 1);
				entries.addElement(member.stats);
			}
			else{
				addEntry(member.stats);
			}
			
			addSlot(leaderId);
		}
		else{
		
			int memberIndex = -1;
			
			if((memberIndex = indexOfMember(member)) < 0){
				
				NpcMover[] buffer = members;
				
				members = new NpcMover[members.length+1];
				
				System.arraycopy(buffer, 0, members, 0, buffer.length);
			
				members[members.length-1] = member;
				
				addEntry(member.stats);
				
				addSlot(member.getStat());
			}
		}
		
		// memberIds is refreshed here and in removeMember, so write saves the current party.
		memberIds = collectIds();
	}
	
	/**
	 * Appends the role unless Vector.indexOf already finds an equal one, so repeated calls through
	 * refreshEntries add no duplicates.
	 */
	public final void addEntry(Role role){
		
		int index = -1;
		
		if((index = entries.indexOf(role)) == -1){
			
			entries.addElement(role);
		}
		else{
			entries.elementAt(index);
		}
	}
	
	public final void refreshEntries(){
		for(int i = 0; i<members.length; i++){
			addEntry(members[i].stats);
		}
	}
	
	/**
	 * This and the two searches below return the last matching index, or -1 when nothing matches.
	 */
	private final int indexOfMember(NpcMover member){
		
		int index = -1;
		
		for(int i = 0; i<members.length; i++){
			
			if(members[i].getStat() == member.getStat()){
				index = i;
			}
		}
		
		return index;
	}
	
	private final int indexOfId(int id){
		int index = -1;
		for(int i = 0; i<members.length; i++){
			if(members[i].getStat() == id){
				index = i;
			}
		}
		return index;
	}
	
	private final int indexOfSlot(int id){
		
		int index = -1;
		
		for(int i = 0; i<slotIds.length; i++){
			
			if(slotIds[i] == id){
				index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * Linear search by roleId; gives null when entries was never built or no role has the id.
	 */
	public final Role findEntry(int id){
		
		if(entries == null) return null;
		
		Role role = null;
		
		for(int i = 0; i<entries.size(); i++){
			
			role = (Role)entries.elementAt(i);
			
			if(role.roleId == id)
				return role;
		}
		
		return null;
	}
	
	/**
	 * Needs a non-empty party: members is null after releaseAll, clear or removing the last
	 * member.
	 */
	public final int size(){
		return members.length;
	}
	
	/**
	 * Frees the slot, nulls the member's cell, lets reorderLeader push the gap to the end, then
	 * copies all but the last cell. Example: ids [5,7,9] with leader 5, remove 5: cell 0 becomes
	 * null, 7 and 9 shift down, leaderId becomes 7, result [7,9].
	 */
	public final void removeMember(int memberId){
		
		if(members == null) return;
		
		int index = -1;
		
		if((index = indexOfId(memberId)) < 0) return;
		
		removeSlot(memberId);
		
		// Removing the only member leaves members null and memberIds as it was.
		if(members.length == 1){
			members = null;
			return;
		}
		
		members[index] = null;
		
		reorderLeader();
		
		NpcMover[] buffer = members;
		
		members = new NpcMover[members.length-1];
		
		System.arraycopy(buffer, 0, members, 0, buffer.length-1);
		
		memberIds = collectIds();
	}
	
	/**
	 * One pass: swaps the leader's mover to index 0 and moves a null cell one step toward the end
	 * at each index. leaderId is then taken from index 0, so removing the leader makes the next
	 * member leader.
	 */
	private final void reorderLeader(){
		for(int i = 0; i<members.length; i++){
			if(members[i] != null && leaderId == members[i].getStat()){
				if(i != 0){
					NpcMover buffer = members[0];
					members[0] = members[i];
					members[i] = buffer;
				}
			}
			
			if(members[i] == null){
				if(i != members.length - 1){
					members[i] = members[i+1];
					members[i+1] = null;
				}
			}
		}
		
		leaderId = members[0].getStat();
	}
	
	/**
	 * Ignores the call once three slots exist and skips ids already present; each change ends with
	 * compactSlots.
	 */
	public final void addSlot(int memberId){
		
		if(slotIds != null && slotIds.length == 3)
			return;
		
		if(slotIds == null){
			slotIds = new int[1];
			slotIds[0] = memberId;
		}
		else{
			int slotIndex = -1;
			if((slotIndex = indexOfSlot(memberId)) < 0){
				slotIds = GameUtil.resizeArray(slotIds, 1);
				slotIds[slotIds.length-1] = memberId;
			}
		}
		
		compactSlots();
	}
	
	public final void removeSlot(int memberId){
		
		// Clears the list when the only slot left is memberId's.
		if(slotIds.length == 1 && slotIds[0] == memberId){
			slotIds = null;
			return;
		}
		
		int index = -1;
		
		if((index = indexOfSlot(memberId)) < 0) return;
		
		// The -1 marker is moved to the last index by compactSlots before resizeArray is called
		// with -1.
		slotIds[index] = -1;
		
		compactSlots();
		
		slotIds = GameUtil.resizeArray(slotIds, -1);
	}
	
	/**
	 * Moves -1 markers one step toward the end at each index; for example the first loop turns
	 * [4,-1,6] into [4,6,-1].
	 */
	private final void compactSlots(){
		
		for(int i = 0; i<slotIds.length; i++){
			if(slotIds[i] == -1 && i != slotIds.length-1){
				
				slotIds[i] = slotIds[i+1];
				slotIds[i+1] = -1;
			}
			
		}
		
		if(slotIds.length < 3) return;
		
		// with a full party the leader goes into the middle slot
		for(int i = 0; i<slotIds.length; i++){
			if(slotIds[i] == leaderId){
				
				int tmp = slotIds[i];
				slotIds[i] = slotIds[1];
				slotIds[1] = tmp;
				
				break;
			}
		}
	}
	
	/**
	 * Snapshots the ids and re-adds each member's role before dropping the movers, so reload can
	 * rebuild them.
	 */
	public final void releaseAll(){
		memberIds = collectIds();
		refreshEntries();
		members = null;
	}
	
	/**
	 * Builds one mover per saved id and attaches its role through findEntry; only the leader loads
	 * sprites. memberIds must be non-empty.
	 */
	public final void reload(WorldScreen field){
		members = new NpcMover[memberIds.length];
		NpcMover member;
		for(int i = 0; i<memberIds.length; i++){
			member = new NpcMover(field, memberIds[i]);
			member.stats = findEntry(memberIds[i]);
			members[i] = member;
		}
		
		members[0].loadSprites();
	}
	
	/**
	 * Needs members to be non-null.
	 */
	private final int[] collectIds(){
		int[] array = new int[members.length];
		for(int i = 0; i<members.length; i++){
			array[i] = members[i].getStat();
		}
		return array;
	}
	
	/**
	 * Field order here must match read: entries, memberIds, slotIds, leader x, y, direction, then
	 * leaderId.
	 */
	public static final void write(DataOutputStream out, Cast cast){
		
		try{
			// The role count is written as a single byte.
			out.writeByte(cast.entries.size());
			for(int i = 0; i<cast.entries.size(); i++){
				Role.writeRole(out, (Role)cast.entries.elementAt(i));
			}
			
			DataCodec.writeIntArray(out, cast.memberIds);
			
			DataCodec.writeIntArray(out, cast.slotIds);
			
			// The leader's position and direction are written, so the party must not be empty.
			out.writeShort(cast.getLeader().posX);
			out.writeShort(cast.getLeader().posY);
			
			out.writeByte(cast.getLeader().direction);
			
			out.writeInt(cast.leaderId);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries and memberIds must be read before reload, because reload finds roles by id. The
	 * leader position goes into WorldScreen's saved fields, not onto the rebuilt mover. On
	 * IOException the trace is printed and fields read so far keep their new values.
	 */
	public static final void read(WorldScreen field, DataInputStream in, Cast cast){
		
		try{
			
			int count = 0;
			
			count = in.readByte();
			
			cast.entries = new Vector();
			
			for(int i = 0; i<count; i++){
				Role role = new Role();
				Role.readRole(in, role);
				cast.entries.addElement(role);
			}
			
			cast.memberIds = DataCodec.readIntArray(in);
			
			cast.reload(field);
			
			cast.slotIds = null;
			
			cast.slotIds = DataCodec.readIntArray(in);
			
			WorldScreen.savedX = in.readShort();
			WorldScreen.savedY = in.readShort();
			WorldScreen.savedDirection = in.readByte();
			
			cast.leaderId = in.readInt();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops movers, roles and slots; memberIds and leaderId keep their values.
	 */
	public final void clear(){
		members = null;
		if(entries != null){
			entries.removeAllElements();
		}
		entries = null;
		slotIds = null;
	}
}
