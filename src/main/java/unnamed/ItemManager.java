/*
 * Tracks the player's inventory. Four catalogue arrays are loaded by GameDataLoader into static
 * fields, and the count field of each consumable, stackable and material entry holds how many the
 * player owns. Equipment is kept apart as per-kind Vectors of five-int records: id, forgeLevel,
 * effectId and value, then bonusPercent. addItem and removeItem route by category: categories 0, 2
 * and 3 change counts through adjustCount, and category 1 appends or removes a record. The listing
 * methods rebuild EquipItem objects from the catalogue with withLevel. Every positive count change
 * runs checkTaskCompletion against game.items. save and load write and read the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemManager {
	/**
	 * Six slots indexed by equipment kind, each null until the first record of that kind arrives;
	 * elements are int[5] records, and identical records may repeat as separate entries.
	 */
	private Vector[] itemKeys;
	
	/**
	 * Static, so every ItemManager instance shares these catalogues and the holdings stored in
	 * their count fields.
	 */
	public static EquipItem[] equipment;
	public static PlayerUnit[] consumables;
	public static Skill[] skills;
	public static StackItem[] stackables;
	public static StackableItem[] materials;
	
	public static final StackableItem[] getMaterials() {
		return ItemManager.materials;
	}
	
	/**
	 * Raised by addScore and carried through save and load.
	 */
	public int score;
	public Game game;
	public ItemManager() {
		initArrays();
	}
	
	public ItemManager(Game game) {
		this.game = game;
		initArrays();
	}
	
	/**
	 * Replaces the static catalogues, so building a second manager discards the counts the first
	 * one held; the six record slots start empty.
	 */
	private final void initArrays() {
		ItemManager.skills = GameDataLoader.loadTicks();
		ItemManager.stackables = GameDataLoader.loadMissionGoods("/res/data/missiongoods.txt");
		ItemManager.consumables = GameDataLoader.loadMedicines();
		materials = GameDataLoader.loadComboGoods();
		ItemManager.equipment = GameDataLoader.loadEquipment();
		this.itemKeys = new Vector[6];
	}

	public final boolean addItem(Item item, int count) {
		// A full bag or stack rejects the whole add and changes nothing.
		if ( isFull(item, count) ) return false;
		switch ( item.category ) {
			case 0 :
				adjustCount(consumables, item.id, count);
				break;
			case 1 :
				EquipItem equip;
				// The five fields are copied as ints, so the record keeps these values even if the
				// EquipItem object changes later.
				int []eqData = new int[5];
				equip = (EquipItem) item;
				eqData[0] = equip.id;
				eqData[1] = equip.forgeLevel;
				eqData[2] = equip.effectId;
				eqData[3] = equip.value;
				eqData[4] = equip.bonusPercent;
				// The list for a kind is created lazily with capacity 1 and growth 1.
				if ( itemKeys[equip.kind] == null) {
					itemKeys[equip.kind] = new Vector(1, 1);
					itemKeys[equip.kind].addElement(eqData);
				}
				else {
					itemKeys[equip.kind].addElement(eqData);
				}
				break;
			case 2 :
				adjustCount(stackables, item.id, count);
				break;
			case 3 :
				adjustCount(getMaterials(), item.id, count);
				break;
			default :
				break;
		}
		return true;
	}
	
	public final boolean addItemOfType(int itemId, int category, int count) {
		return addItem(getItem(category, itemId), count);
	}
	
	public final boolean addEquipment(int itemId, int itemType, int forgeLevel, int effectId, int value, int bonusPercent) {
		return addItem(EquipItem.create(itemId, itemType, forgeLevel, effectId, value, bonusPercent), 1);
	}
	
	/**
	 * Returns the first record equal on all five fields, or -1; the list for item.kind must
	 * already exist.
	 */
	public final int indexOfEquipment(EquipItem item) {
		int []entry;
		for ( int i = 0; i < itemKeys[item.kind].size(); i++ ) {
			entry = (int[])itemKeys[item.kind].elementAt(i);
			if ( entry[0] == item.id && 
					entry[1] == item.forgeLevel && 
					entry[2] == item.effectId && 
					entry[3] == item.value && 
					entry[4] == item.bonusPercent ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Scans the catalogue, not the held records: one pass counts matches, a second fills an
	 * exactly sized array, and null comes back when the kind has no entries.
	 */
	public final int[] getEquipmentIdsByType(int slotType) {
		int count = 0;
		for ( int i = 0; i < equipment.length; i++ ) {
			if ( equipment[i].kind == slotType ) count++;
		}
		if ( count > 0 ) {
			int []retainer = new int[count];
			int index = 0;
			for ( int i = 0; i < equipment.length; i++ ) {
				if ( equipment[i].kind == slotType ) {
					retainer[index++] = equipment[i].id;
				}
			}
			return retainer;
		}
		return null;
	}
	
	public final boolean removeItem(Item item, int count) {
		// Categories with counts refuse removal when nothing is held; equipment records carry no
		// count, so category 1 skips this check.
		if ( item.count <= 0 && item.category != 1) return false;
		switch ( item.category ) {
			case 0:
				adjustCount(consumables, item.id, -count);
				return true;
			case 1:
				EquipItem equip;
				equip = (EquipItem) item;
				// When the list for this kind holds only this record, the whole list is cleared.
				if ( itemKeys[equip.kind].size() == 1 && indexOfEquipment(equip) == 0 ) {
					itemKeys[equip.kind] = null;
				}
				else {
					int index;
					// Removes only the first matching record; when none matches it logs and still
					// returns true.
					if ((index = indexOfEquipment(equip)) >= 0) {
						itemKeys[equip.kind].removeElementAt(index);
					}
					else {
						Game.log("移除装备出错！！！！！");
					}
				}
				return true;
			case 2:
				adjustCount(stackables, item.id, -count);
				return true;
			case 3:
				adjustCount(getMaterials(), item.id, -count);
				return true;
			default:
				return false;
		}
	}
	
	public final boolean removeItemOfType(int itemId, int category, int count) {
		return removeItem(getItem(category, itemId), count);
	}
	
	/**
	 * Adds delta to every entry with this id, and runs the mission check once for each matching
	 * entry when delta is positive.
	 */
	private final void adjustCount(Item []array, int itemId, int delta) {
		for ( int i = 0; i < array.length; i++ ) {
			if ( array[i].id == itemId ) {
				array[i].count += delta;
				if ( delta > 0 ) checkTaskCompletion();
			}
		}
	}
	
	/**
	 * Counts identical records of one kind, giving 0 when that kind has no list yet.
	 */
	public final int countEquipment(int itemId, int itemType, int forgeLevel, int effectId, int value, int bonusPercent) {
		Vector slot;
		if ( (slot = itemKeys[itemType]) == null ) return 0;
		int count = 0;
		for ( int i = 0; i < slot.size(); i++ ) {
			int []entry;
			entry = (int[]) slot.elementAt(i);
			if ( entry[0] == itemId && 
					entry[1] == forgeLevel && 
					entry[2] == effectId && 
					entry[3] == value && 
					entry[4] == bonusPercent ) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Needs a matching record first, then builds the item from the first catalogue entry with that
	 * id via withLevel; null when either lookup fails.
	 */
	private final EquipItem findEquipmentIn(Vector entries, int itemId, int forgeLevel, int effectId, int value, int bonusPercent) {
		for ( int i = 0; i < entries.size(); i++ ) {
			int[] entry = (int[]) entries.elementAt(i);
			if ( entry[0] == itemId && 
					entry[1] == forgeLevel && 
					entry[2] == effectId && 
					entry[3] == value && 
					entry[4] == bonusPercent ) {
				for ( int j = 0; j < equipment.length; j++ ) {
					if ( equipment[j].id == itemId ) {
						return equipment[j].withLevel(forgeLevel, effectId, value, bonusPercent);
					}
				}
			}
		}
		return null;
	}
	
	public final EquipItem findEquipment(int itemType, int itemId, int forgeLevel, int effectId, int value, int bonusPercent) {
		// itemKeys[itemType] must hold a list, since findEquipmentIn calls size on it.
		return findEquipmentIn(itemKeys[itemType], itemId, forgeLevel, effectId, value, bonusPercent);
	}
	
	public final void addScore(int value) {
		score += value;
	}
	
	/**
	 * choice is cast to PlayerUnit. Kind 0 heals HP and kind 1 restores MP by a percent of the
	 * maximum. Kind 3 at level 4 resets skills, and at level 5 reloads the role. Each success
	 * consumes one item; every other case returns a refusal string.
	 */
	public final String useItem(Role role, Item choice) {
		if ( choice == null ) return "使用发生错误";
		PlayerUnit p = (PlayerUnit)choice;
		if ( p.mode == 1 ) {
			return "只能在战斗场景中使用！";
		}
		switch ( p.kind ) {
			case 0:
				// The restore happens only below the maximum, so a full bar refuses and keeps the
				// item. Example: maxHp 500 and percent 30 give 500*30/100 = 150 HP.
				if ( role.getHp() < role.getMaxHp() ) {
					role.adjustHp(role.getMaxHp() * p.percent / 100);
					removeItem(choice, 1);
					return "使用成功";
				}
				else {
					return "血已满，使用失败";
				}
			case 1:
				if ( role.getMp() < role.getMaxMp() ) {
					role.adjustMp(role.getMaxMp() * p.percent / 100);
					removeItem(choice, 1);
					return "使用成功";
				}
				else {
					return "灵力已满，使用失败";
				}
			case 3:
				switch ( p.level ) {
					case 3:
						return "不能使用！";
					case 4:
						role.resetSkillLevels();
						removeItem(choice, 1);
						return "使用成功 技能点已重置";
					case 5:
						Role.reloadRole(role);
						removeItem(choice, 1);
						return "使用成功 属性点已重置";
					default:
						return "不能使用！";
				}
			default:
				break;
		}
		return "不能使用！";
	}
	
	/**
	 * Returns 0 when ownerRoleId restricts the item to another role, 1 when the level is too high and no
	 * bypass charge remains, and 2 after equipping. A level-too-high equip uses one levelBypassCharges
	 * charge and saves settings.
	 */
	public final int tryEquip(EquipItem equip, int index, int slotIndex, Role role) {
		if (equip.level>role.getLevel()) {
			if (Game.levelBypassCharges>0) {
				// Even with charges left, an item bound to another role is refused and no charge
				// is spent.
				if (equip.ownerRoleId<=0||equip.ownerRoleId==role.roleId) {
					Game.levelBypassCharges--;
					Game.saveSettings();
					String []lines = new String[1];
					lines[0]="已使用1次消除装备等级限定，还剩"+Game.levelBypassCharges+"次";
					showMessages(lines);
				} else {
					return 0;
				}
			} else {
				return 1;
			}
		}
		else if ( equip.ownerRoleId > 0 ) {
			if ( equip.ownerRoleId != role.roleId ) {
				return 0;
			}
		}
		EquipItem old = null;
		// Kind 5 pieces go through the accessory slots; every other kind goes through equip at
		// slotIndex.
		if (equip.kind==5) {
			old = role.equipAccessory(equip, slotIndex);
		} else {
			old = role.equip(equip, slotIndex);
		}
		
		// A null old means the slot was empty, so only the new piece's effect is applied.
		if ( old == null ) {
			equip.inUse = true;
			role.applyEquipment(equip);
			// Accessories stay in their record list while worn and are only flagged inUse; other
			// kinds leave the bag.
			if ( equip.kind != 5 ) removeItem(equip, 0);
		}
		else {
			role.removeEquipment(old);
			role.applyEquipment(equip);
			equip.inUse = true;
			old.inUse = false;
			if ( equip.kind != 5 ) {
				removeItem(equip, 0);
				// index is passed as the count; for equipment that value only enters the isFull
				// capacity sum, and old is appended as a new record.
				addItem(old, index);
			}
		}
		return 2;
	}
	
	public final int equipTreasure(EquipItem item, Role role, int slotIndex) {
		// The record index found here reaches tryEquip only as the count passed to addItem.
		return tryEquip(item, indexOfEquipment(item), slotIndex, role);
	}
	
	public final int equipWeapon(EquipItem item, Role role) {
		// The item's kind doubles as the slot index.
		return tryEquip(item, indexOfEquipment(item), item.kind, role);
	}
	
	/**
	 * Equipping null empties the slot and yields its previous piece, whose effect is removed; the
	 * slot must be occupied. A non-accessory then returns to the bag as a new record.
	 */
	public final boolean equipFromSlot(int slotType, int slotIndex, Role role) {
		EquipItem old = null;
		if (slotType==5) {
			old = role.equipAccessory(null, slotIndex);
		} else {
			old = role.equip(null, slotIndex);
		}
		role.removeEquipment(old);
		old.inUse = false;
		if ( old.kind != 5 ) addItem(old, 0);
		return true;
	}
	
	public final boolean unequipTreasure(int itemId, Role role) {
		// Unequips the first accessory slot holding itemId; false when no slot matches.
		for ( int i = 0; i < role.accessories.length; i++ ) {
			if ( role.accessories[i] != null ) {
				if ( role.accessories[i].id == itemId ) {
					return equipFromSlot(5, i, role);
				}
			}
		}
		return false;
	}

	/**
	 * Records with no catalogue id are skipped. Kind 5 entries are the catalogue objects
	 * themselves, so the inUse flag set on them persists and is what save writes. Other kinds get
	 * withLevel copies. Returns null for a null list or no matches.
	 */
	private final EquipItem[] toEquipmentArray(Vector entries) {
		Vector list = new Vector(5, 2);
		if ( entries == null ) return null;
		int []entry;
		for ( int i = 0; i < entries.size(); i++ ) {
			entry = (int[]) entries.elementAt(i);
			for ( int j = 0; j < ItemManager.equipment.length; j++ ) {
				if ( entry[0] == ItemManager.equipment[j].id ) {
					if (equipment[j].kind==5) {
						list.addElement(equipment[j]);
					} else {
						list.addElement(equipment[j].withLevel(entry[1], entry[2], entry[3], entry[4]));
					}
					break;
				}
			}
		}
		if ( list.size() == 0 ) return null;
		EquipItem []array = new EquipItem[list.size()];
		for ( int i = 0; i < list.size(); i++ ) {
			array[i] = (EquipItem) list.elementAt(i);
		}
		return array;
	}
	
	public final EquipItem[] getItemsByType(int itemType) {
		return toEquipmentArray(itemKeys[itemType]);
	}
	
	private final void collectStacks(Vector out, Item []items) {
		// Only entries with a positive count are listed, each as the result of copyWithCount.
		for ( int i = 0; i < items.length; i++ ) {
			if ( items[i].count > 0 ) {
				out.addElement(items[i].copyWithCount(items[i].count));
			}
		}
	}
	
	/**
	 * Keeps held consumables whose mode is neither 0 nor 3. Unlike listItems, this returns an
	 * empty array rather than null when none remain.
	 */
	public final PlayerUnit[] getConsumables() {
		Item []items;
		// Nothing held in category 0 gives null here, before filtering.
		if ( (items = listItems(0)) == null ) return null;
		Vector list = new Vector(5, 1);
		for ( int i = 0; i < items.length; i++ ) {
			if ( ((PlayerUnit) items[i]).mode != 0 && ((PlayerUnit) items[i]).mode != 3 ) {
				list.addElement(items[i]);
			}
		}
		PlayerUnit []array = new PlayerUnit[list.size()];
		for ( int i = 0; i < array.length; i++ ) {
			array[i] = (PlayerUnit) list.elementAt(i);
		}
		return array;
	}

	/**
	 * Type 1 delegates to getAllEquipment. Types 0, 2 and 3 gather held entries. An unknown type
	 * or nothing held yields null.
	 */
	private final Item[] listItems(int type) {
		Vector list = new Vector(5, 2);
		switch ( type ) {
			case 0:
				collectStacks(list, consumables);
				break;
			case 1:
				return getAllEquipment();
			case 2:
				collectStacks(list, stackables);
				break;
			case 3:
				collectStacks(list, getMaterials());
				break;
		}
		if ( list.size() == 0 ) return null;
		Item []retainer = new Item[list.size()];
		for ( int j = 0; j < retainer.length; j++ ) {
			retainer[j] = (Item) list.elementAt(j);
		}
		return retainer;
	}
	
	public final Item[] getItems(int type) {
		return listItems(type);
	}
	
	/**
	 * Linear scan returning the first entry with this id.
	 */
	private final static Item findItemById(Item []array, int id) {
		for ( int i = 0; i < array.length; i++ ) {
			if ( array[i].id == id ) return array[i];
		}
		return null;
	}
	
	/**
	 * Returns the catalogue entry itself, so its count is the live holding; unknown types give
	 * null.
	 */
	public final static Item getItem(int itemType, int itemId) {
		switch ( itemType ) {
			case 0:
				return findItemById(consumables, itemId);
			case 1:
				return findItemById(equipment, itemId);
			case 2:
				return findItemById(stackables, itemId);
			case 3:
				return findItemById(getMaterials(), itemId);
		}
		return null;
	}
	
	public final boolean discardItem(Item item, int count) {
		// Returns true whenever the item allows discarding; the result of removeItem is not
		// checked.
		if (item.canDiscard()) {
			removeItem( item, count );
			return true;
		}
		return false;
	}
	
	/**
	 * Searches the listed copies, so the match reflects holdings at the time of the call. For
	 * category 1 it is the first held piece with that id.
	 */
	public final Item findItem(int category, int itemId) {
		Item []array;
		if ( (array = listItems(category)) == null ) return null;
		for ( int j = 0; j < array.length; j++ ) {
			if ( array[j].id == itemId ) {
				return array[j];
			}
		}
		return null;
	}

	/**
	 * The buffer has five rows, so only kinds 0 to 4 are merged and kind 5 records stay out.
	 * Example: kind 0 holds 2 and kind 3 holds 1, so total is 3 and the write offsets are 0 then
	 * 2.
	 */
	private final EquipItem[] getAllEquipment() {
		EquipItem[][] buffer = new EquipItem[5][];
		int total = 0; // 先计算总数量
		for ( int i = 0; i < buffer.length; i++ ) {
			buffer[i] = toEquipmentArray(itemKeys[i]);
			if ( buffer[i] != null ) total += buffer[i].length;
		}
		if ( total == 0 ) return null;
		EquipItem[] retainer = new EquipItem[total];
		int write = 0; // 记录写入位置总数量
		for ( int i = 0; i < buffer.length; i++ ) {
			if ( buffer[i] != null ) {
				for ( int j = 0; j < buffer[i].length; j++ ) {
					retainer[write+j] = buffer[i][j];
				}
				write += buffer[i].length;
			}
		}
		return retainer;
	}
	
	/**
	 * Same two-pass merge as getAllEquipment, over the kinds in filters in their given order;
	 * concatItems with a null second array returns the merged array unchanged.
	 */
	public final Item[] getBagItemsByTypes(int []filters) {
		EquipItem[][] buffer = new EquipItem[filters.length][];
		int total = 0; // 先计算总数量
		for ( int i = 0; i < buffer.length; i++ ) {
			buffer[i] = toEquipmentArray(itemKeys[filters[i]]);
			if ( buffer[i] != null ) total += buffer[i].length;
		}
		if ( total == 0 ) return null;
		EquipItem[] retainer = new EquipItem[total];
		int write = 0; // 记录写入位置总数量
		for ( int i = 0; i < buffer.length; i++ ) {
			if ( buffer[i] != null ) {
				for ( int j = 0; j < buffer[i].length; j++ ) {
					retainer[write+j] = buffer[i][j];
				}
				write += buffer[i].length;
			}
		}
		return concatItems(retainer, null);
	}
	
	public final Item[] getShopItemsByTypes(int []filters) {
		Vector list = new Vector(5, 2);
		for ( int i = 0; i < equipment.length; i++ ) {
			for ( int j = 0; j < filters.length; j++ ) {
				// The break adds each catalogue entry at most once, even when filters repeats a
				// kind.
				if ( equipment[i].kind == filters[j] && equipment[i].isSoldInShops() ) {
					list.addElement(equipment[i].withLevel(0, -1, 0, 0));// 以无强化状态加入结果
					break;
				}
			}
		}
		if ( list.size() == 0 ) return null;
		EquipItem []tmp = new EquipItem[list.size()];
		for ( int i = 0; i < list.size(); i++ ) {
			tmp[i] = (EquipItem) list.elementAt(i);
		}
		return concatItems(tmp, null);
	}
	
	/**
	 * Joins arr1 then arr2; a null side returns the other array as is, and two nulls give null.
	 */
	private final Item[] concatItems(Item []arr1, Item []arr2) {
		if ( arr1 == null && arr2 == null ) return null;
		if ( arr1 == null ) return arr2;
		if ( arr2 == null ) return arr1;
		Item []retainer = new Item[arr1.length+arr2.length];
		for ( int i = 0; i < retainer.length; i++ ) {
			if ( i <= arr1.length-1 ) {
				retainer[i] = arr1[i];
			}
			else {
				retainer[i] = arr2[i-arr1.length];
			}
		}
		return retainer;
	}
	
	/**
	 * Lists catalogue entries as zero-count copies regardless of holdings; unknown categories give
	 * null.
	 */
	public final Item[] getItemsOfCategory(int category) {
		switch ( category ) {
			case 0:
				return concatItems(filterTradable(consumables), null);
			case 1:
				return filterTradable(equipment);
			case 2:
				return filterTradable(stackables);
			case 3:
				return filterTradable(getMaterials());
		}
		return null;
	}
	
	/**
	 * Keeps kinds 0 to 3 as zero-count copies; returns null when none match.
	 */
	private final Item[] filterTradable(Item []array) {
		Vector list = new Vector(6, 1);
		for ( int i = 0; i < array.length; i++ ) {
			switch ( array[i].kind ) {
				case 0:
				case 1:
				case 2 :
				case 3 :
					list.addElement(array[i].copyWithCount(0));
					break;
			}
		}
		if ( list.size() == 0 ) return null;
		Item []retainer = new Item[list.size()];
		for ( int i = 0; i < retainer.length; i++ ) {
			retainer[i] = (Item) list.elementAt(i);
		}
		return retainer;
	}
	
	public final static Skill findSkill(int id) {
		for ( int i = 0; i < skills.length; i++ ) {
			if ( skills[i].id == id ) return skills[i];
		}
		return null;
	}
	
	public final void clearCounts() {
		// Drops all equipment records and zeroes counts in all four catalogues; the catalogue
		// arrays themselves are kept.
		itemKeys = null;
		itemKeys = new Vector[6];
		resetCounts(getMaterials());
		resetCounts(ItemManager.equipment);
		resetCounts(ItemManager.consumables);
		resetCounts(stackables);
	}
	
	private final static void resetCounts(Item []array) {
		for ( int i = 0; i < array.length; i++ ) {
			array[i].count = 0;
		}
	}
	
	/**
	 * Nulls the shared static catalogues, so every instance loses them until initArrays runs again
	 * in a new manager.
	 */
	public final void release() {
		materials = null;
		ItemManager.equipment = null;
		ItemManager.consumables = null;
		stackables = null;
		ItemManager.skills = null;
		for ( int i = 0; i < itemKeys.length; i++ ) {
			if ( itemKeys[i] != null ) {
				itemKeys[i].removeAllElements();
				itemKeys[i] = null;
			}
		}
		itemKeys = null;
		System.gc();
	}
	
	/**
	 * Categories 0, 2 and 3 are full when the held count plus count exceeds 99: holding 95 and
	 * adding 5 gives 100, which is full, while adding 4 is not. Equipment is full once total
	 * records across all six kinds plus count reach 1270. Other categories are never full.
	 */
	public final boolean isFull(Item item, int count) {
        switch (item.category) {
            case 0:
            case 2:
            case 3:
                if ( getItem(item.category, item.id).count + count > 99 ) {
                    return true;
                }
                else {
                    return false;
                }
            case 1:
                int countEquip = 0;
                for ( int i = 0; i < itemKeys.length; i++ ) {
                	if ( itemKeys[i] != null ) countEquip += itemKeys[i].size();
                }
                if ( countEquip + count < 1270 ) {
                	return false;
                }
                else {
                	return true;
                }
            default:
                return false;
        }
    }
	
	/**
	 * The returned rows are the same int[] objects held in the Vector.
	 */
	private final static int[][] toIntArrays(Vector vector) {
    	if ( vector == null ) return null;
    	int[][] retainer = new int[vector.size()][];
    	for ( int i = 0; i < vector.size(); i++ ) {
    		retainer[i] = (int[]) vector.elementAt(i);
    	}
    	return retainer;
    }
    
    private final static Vector toVector(int[][] arr2) {
    	if ( arr2 == null ) return null;
    	Vector vector = new Vector(5, 1);
    	for ( int i = 0; i < arr2.length; i++ ) {
    		vector.addElement(arr2[i]);
    	}
    	return vector;
    }

    /**
     * Reads in the exact order save writes. The accessory count is a signed byte, and each flag
     * sets inUse on the catalogue entry. An IOException is printed and leaves whatever was read so
     * far in place.
     */
    public final static void load(DataInputStream rm, ItemManager m) {
    	try {
			for ( int i = 0; i < m.itemKeys.length; i++ ) {
				m.itemKeys[i] = toVector(DataCodec.readIntMatrix(rm));
			}
			int count = rm.readByte();
			// 解码可以佩带的饰品
			for ( int i = 0; i < count; i++ ) {
				EquipItem ei = (EquipItem)getItem(1, rm.readShort());
				ei.inUse = rm.readBoolean();
			}
			DataCodec.readAndApply(rm, 0, m);
			DataCodec.readAndApply(rm, 3, m);
			DataCodec.readAndApply(rm, 2, m);
			m.score = rm.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Writes six record matrices, then every catalogue kind 5 id with its inUse flag, then counts
     * for categories 0, 3 and 2, then score. The catalogue must contain a kind 5 entry, since its
     * length is written directly.
     */
    public final static void save(DataOutputStream dos, ItemManager m) {
    	try {
			// 序列化物品列表
			for ( int i = 0; i < m.itemKeys.length; i++ ) {
				DataCodec.writeIntMatrix(dos, toIntArrays(m.itemKeys[i]));
			}
			// 序列化有标记的饰品id
			int[] flagIds = m.getEquipmentIdsByType(5);
			dos.writeByte(flagIds.length);
			for ( int i = 0; i < flagIds.length; i++ ) {
				EquipItem ei = ((EquipItem)getItem(1, flagIds[i]));
				dos.writeShort(ei.id);
				dos.writeBoolean(ei.inUse);
				System.out.println("id:"+ei.id+"isUse:"+ei.inUse);
			}
			DataCodec.writePickups(dos, m.getItems(0));
			DataCodec.writePickups(dos, m.getItems(3));
			DataCodec.writePickups(dos, m.getItems(2));
			dos.writeInt(m.score);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the count of the first listed match, or 0 when nothing of that id is held.
     */
    public final int getItemCount(int type, int id) {
    	Item it;
    	if ( (it = findItem(type, id)) == null ) {
    		return 0;
    	}
    	return it.count;
    }
    
    /**
     * Runs after every positive count change. Category 0 missions neither done nor ready whose
     * needed goods are all held are passed to finishMission. Category 1 missions that qualify are
     * passed to markReady and each adds one toast line.
     */
    public final void checkTaskCompletion() {
		Mission[] normalMission = game.items.getMissions(0);
		Vector toastMessages = new Vector();
		int toastCount = 0;
		// 计算对应的完成状态
		if (normalMission != null)
			for (int i = 0; i < normalMission.length; i++) {
				if (!game.items.isDone(normalMission[i].id) && !game.items.isReady(normalMission[i].id)) { // 没完成并且没有接受
					if (normalMission[i].needGoods == null) continue;
					// Each needGoods row is read as category, id, amount; j reaches the row count
					// only when every row is met. Example: a single row for category 2, id 7,
					// amount 3 with 3 held leaves j at 1, so the mission is finished.
					int j = 0;
					for (; j < normalMission[i].needGoods.length; j++) {
						if (getItemCount(normalMission[i].needGoods[j][0], normalMission[i].needGoods[j][1]) 
								>= normalMission[i].needGoods[j][2]) {
							// 相同id道具数量大于等于所需的数量
						} else {
							break;
						}
					}
					if (j >= normalMission[i].needGoods.length) {
						// 任务可以接到
						game.items.finishMission(normalMission[i].id);
					}
				}
			}
		// Category 1 skips missions already ready before checking done, and needs the same full
		// match of every row.
		Mission[] slaveMission = game.items.getMissions(1);
		if (slaveMission != null)
			for (int i = 0; i < slaveMission.length; i++) {
				if (game.items.isReady(slaveMission[i].id)) {
					continue;
				}
				if (slaveMission[i].needGoods == null) continue;
				if (!game.items.isDone(slaveMission[i].id)) {
					int j = 0;
					for (j = 0; j < slaveMission[i].needGoods.length; j++) {
						if (getItemCount(slaveMission[i].needGoods[j][0], slaveMission[i].needGoods[j][1]) 
								>= slaveMission[i].needGoods[j][2]) {
							// 相同id道具数量大于等于所需的数量
						} else {
							break;
						}
					}
					if (j >= slaveMission[i].needGoods.length) {
						toastMessages.addElement("恭喜可以完成任务："+slaveMission[i].name);
						game.items.markReady(slaveMission[i].id);
						toastCount++;
					}
				}
			}
		if (toastCount>0) {
			String[] toastsPass = new String[toastCount];
			for (int i = 0; i < toastsPass.length; i++) {
				toastsPass[i] = (String)toastMessages.elementAt(i);
			}
			// Toasts show only when MainCanvas.screen is 2 and a scene exists, though markReady
			// has already run either way.
			switch (MainCanvas.screen) {
			case 2:
				if (game.scene!=null) {
					game.scene.startDialogLines(toastsPass);
				}
				break;
			}
		}
	}

	/**
	 * Wraps the lines in a Message with startMode 1 and type 2 and starts it on the current scene.
	 */
	private final void showMessages(String[] lines) {
		Message message = new Message();
		message.texts = lines;
		message.startMode = 1;
		message.type = 2;
		game.scene.startDialog(message);
	}
}
