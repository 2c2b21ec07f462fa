/*
 * Reads text resources through ResourceLoader and turns them into line arrays or arrays of game
 * records. loadLine and loadLines split the trimmed resource text with the separator "\r\n". The
 * table loaders first read the "count" key, then fetch rows stored under the keys "0" to count-1
 * and parse each row's columns by position into a new record. Most loaders release the catalog
 * once parsing ends and then ask the runtime for a garbage collection, because the parsed text is
 * no longer needed.
 */
package unnamed;

public final class GameDataLoader {
	public static final String loadLine(String path, int index) {
		ResourceLoader catalog = null;
		// The result of open is used without a null check here, unlike loadLines. The catalog is
		// released before the line is picked, so an out-of-range index throws only after the
		// release.
		String[] lines = GameUtil.split((catalog = ResourceLoader.open(path)).text.toString().trim(), "\r\n");
		catalog.release();
		String string = lines[index];
		// This only asks the JVM to collect the discarded split text; the returned string stays
		// reachable.
		System.gc();
		return string;
	}

	public static final String[] loadLines(String path) {
		ResourceLoader catalog;
		// A resource that cannot be opened gives null rather than an empty array, so callers must
		// test for null.
		if ((catalog = ResourceLoader.open(path)) == null) {
			return null;
		} else {
			String[] lines = GameUtil.split(catalog.text.toString().trim(), "\r\n");
			catalog.release();
			return lines;
		}
	}

	public static final Effect[] loadBuffs() {
		Catalog catalog = ResourceLoader.open("/res/fight/buff.txt");
		// The count sets both the array size and the loop bound. A row missing for any key from
		// "0" to count-1 would make getList fail.
		int count = catalog.readInt("count");
		Effect[] effects = new Effect[count];

		for (int i = 0; i < count; ++i) {
			String[] fields = catalog.getList(Integer.toString(i));
			Effect effect;
			(effect = new Effect()).id = Integer.parseInt(fields[0]);
			effect.name = fields[1];
			effect.category = Integer.parseInt(fields[2]);
			effect.target = Byte.parseByte(fields[3]);
			effect.extra = Integer.parseInt(fields[4]);
			effect.duration = Integer.parseInt(fields[5]);
			effect.stack = Integer.parseInt(fields[6]);
			effect.effectId = Integer.parseInt(fields[7]);
			// Any nonzero number counts as true, so "2" and "1" both set scaled.
			effect.scaled = Integer.parseInt(fields[8]) != 0;
			effect.level = Integer.parseInt(fields[9]);

			// the eleventh column is optional
			try {
				// A short row throws ArrayIndexOutOfBoundsException and a non-numeric value throws
				// NumberFormatException. Both are ignored, and chainedBuffId keeps whatever value
				// a new Effect starts with.
				effect.chainedBuffId = Integer.parseInt(fields[10]);
			} catch (Exception e) {
			}

			effects[i] = effect;
		}

		return effects;
	}

	public static final PlayerUnit[] loadMedicines() {
		Catalog catalog = ResourceLoader.open("/res/data/medicine.txt");
		int count = catalog.readInt("count");
		PlayerUnit[] medicines = new PlayerUnit[count];

		for (int i = 0; i < count; ++i) {
			String[] fields = catalog.getList(Integer.toString(i));
			PlayerUnit medicine;
			(medicine = new PlayerUnit()).id = Integer.parseInt(fields[0]);
			medicine.name = fields[1];
			medicine.text = fields[2];
			medicine.percent = Integer.parseInt(fields[3]);
			medicine.level = Integer.parseInt(fields[4]);
			medicine.price = Integer.parseInt(fields[5]);
			// The category is fixed by the source file: 0 for medicines, 1 for equipment, 2 for
			// mission goods and 3 for combo goods.
			medicine.category = 0;
			medicine.kind = Integer.parseInt(fields[6]);
			medicine.mode = Integer.parseInt(fields[7]);
			medicine.icon = Byte.parseByte(fields[8]);
			medicine.quality = Byte.parseByte(fields[9]);
			medicine.skillId = Integer.parseInt(fields[10]);
			medicines[i] = medicine;
		}

		catalog.release();
		Runtime.getRuntime().gc();
		return medicines;
	}

	public static final StackableItem[] loadComboGoods() {
		Catalog catalog = null;
		catalog = ResourceLoader.open("/res/data/combogoods.txt");
		int count = catalog.readInt("count");
		StackableItem[] goods = new StackableItem[count];

		for (int i = 0; i < count; ++i) {
			String[] fields = catalog.getList(Integer.toString(i));
			StackableItem item;
			(item = new StackableItem()).category = 3;
			item.id = Integer.parseInt(fields[0]);
			item.name = fields[1];
			item.text = fields[2];
			item.kind = Integer.parseInt(fields[3]);
			// Kind 3 rows are shorter and have no badge or weight column. A row
			// 7,name,text,3,120,4 gives price 120 and icon 4. Any other kind reads price from
			// column 5 and icon from column 6.
			if (item.kind == 3) {
				item.price = Integer.parseInt(fields[4]);
				item.icon = Byte.parseByte(fields[5]);
			} else {
				item.badge = Integer.parseInt(fields[4]);
				item.price = Integer.parseInt(fields[5]);
				item.icon = Byte.parseByte(fields[6]);
				item.weight = Integer.parseInt(fields[7]);
			}

			goods[i] = item;
		}

		catalog.release();
		Runtime.getRuntime().gc();
		return goods;
	}

	/**
	 * Unlike the other table loaders, this one takes the resource path from the caller, and each
	 * row has exactly five columns.
	 */
	public static final StackItem[] loadMissionGoods(String path) {
		Catalog catalog = null;
		catalog = ResourceLoader.open(path);
		int count = catalog.readInt("count");
		StackItem[] goods = new StackItem[count];

		for (int i = 0; i < count; ++i) {
			String[] fields = catalog.getList(Integer.toString(i));
			StackItem item;
			(item = new StackItem()).category = 2;
			item.id = Integer.parseInt(fields[0]);
			item.name = fields[1];
			item.text = fields[2];
			item.price = Integer.parseInt(fields[3]);
			item.icon = Byte.parseByte(fields[4]);
			goods[i] = item;
		}

		catalog.release();
		Runtime.getRuntime().gc();
		return goods;
	}

	public static final EquipItem[] loadEquipment() {
		Catalog catalog = null;
		catalog = ResourceLoader.open("/res/data/equipment.txt");
		int count = catalog.readInt("count");
		EquipItem[] equipment = new EquipItem[count];

		for (int i = 0; i < count; ++i) {
			String[] fields = catalog.getList(Integer.toString(i));
			EquipItem item;
			(item = new EquipItem()).category = 1;
			item.id = Integer.parseInt(fields[0]);
			item.name = fields[1];
			item.text = fields[2];
			item.ownerRoleId = Integer.parseInt(fields[3]);
			item.kind = Integer.parseInt(fields[4]);
			// Only kind 5 rows list their stats directly, in columns 5 to 13. Rows of other kinds
			// supply just a level in column 5.
			if (item.kind == 5) {
				item.price = Integer.parseInt(fields[5]);
				item.spirit = Integer.parseInt(fields[6]);
				item.talent = Integer.parseInt(fields[7]);
				item.arm = Integer.parseInt(fields[8]);
				item.bone = Integer.parseInt(fields[9]);
				item.speed = Integer.parseInt(fields[10]);
				item.agility = Integer.parseInt(fields[11]);
				item.cooldown = Integer.parseInt(fields[12]);
				item.index = Integer.parseInt(fields[13]);
			} else {
				// other kinds derive their stats from the level
				item.level = Integer.parseInt(fields[5]);
				item.bonusTier = EquipItem.getBonusTier(item);
				item.life = EquipItem.getLife(item);
				item.innerPower = EquipItem.getDefense(item);
				item.attack = EquipItem.getEvade(item);
				item.defense = EquipItem.getAgility(item);
				item.speed = EquipItem.getTalentBonus(item);
				item.price = EquipItem.getPrice(item);
				item.critical = EquipItem.getDodge(item);
				item.dodge = EquipItem.getSpare(item);
			}

			equipment[i] = item;
		}

		catalog.release();
		Runtime.getRuntime().gc();
		return equipment;
	}

	public static final Skill[] loadTicks() {
		Catalog catalog = null;
		int count = (catalog = ResourceLoader.open("/res/data/tick.txt")).readInt("count");
		Skill[] ticks = new Skill[count];

		for (int i = 0; i < ticks.length; ++i) {
			Skill tick = new Skill();
			String[] line = catalog.getList(Integer.toString(i));
			tick.id = Integer.parseInt(line[0]);
			tick.name = line[1];
			tick.text = line[2];
			tick.icon = Integer.parseInt(line[3]);
			// The same byte value is stored in both kind and category.
			tick.kind = tick.category = Byte.parseByte(line[4]);
			tick.range = Integer.parseInt(line[5]);
			tick.proficiencyGain = Integer.parseInt(line[6]);
			tick.elementType = Integer.parseInt(line[7]);
			tick.power = Integer.parseInt(line[8]);
			tick.maxProficiency = Integer.parseInt(line[9]);
			tick.nextSkillIndex = Integer.parseInt(line[10]);
			tick.level = Integer.parseInt(line[11]);
			tick.baseValue = Integer.parseInt(line[12]);
			tick.nextSkillId = Integer.parseInt(line[13]);
			// Rows with only 14 columns leave effects as a new Skill sets it.
			if (line.length > 14) {
				// the optional column holds either a single int array or an array of them
				Object parsed;
				if ((parsed = GameUtil.parseIntTable(line[14])) == null) {
					tick.effects = null;
				} else if (parsed.getClass().getName().equals("[[I")) {
					tick.effects = (int[][]) parsed;
				} else {
					tick.effects = new int[1][];
					tick.effects[0] = (int[]) parsed;
				}
			}

			ticks[i] = tick;
		}

		catalog.release();
		Runtime.getRuntime().gc();
		return ticks;
	}

}
