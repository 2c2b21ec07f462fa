package unnamed;

/**
 * Shop pricing and the buy and sell steps of the shops (the menu's shop screens and the battle
 * shop). Money is the bag's score. A unit costs price * percent / 100 plus add; selling pays
 * half of that. Buying answers 0 when done, 1 when the bag cannot take the items (a stack would
 * pass 99, or the equipment list is full) and 2 when the money does not cover the total.
 */
public final class Trade {

	public static final int unitPrice(int price, boolean sell, int add, int percent) {
		// Integer division truncates. Example: price 150, percent 80 and add 5 cost 125 to buy.
		// Selling uses 100 percent, so it pays 155 / 2 = 77.
		int unit = price * percent / 100 + add;
		return sell ? unit / 2 : unit;
	}

	public static final int total(int unit, int count) {
		return unit * count;
	}

	/**
	 * @return 0 bought, 1 bag full, 2 not enough money
	 */
	public static final byte buy(Item item, int count, ItemManager bag, int add, int percent) {
		int cost = total(unitPrice(item.price, false, add, percent), count);
		// Money is checked first, so when both money and space fall short the answer is 2.
		if (bag.score < cost) {
			return 2;
		}
		if (bag.isFull(item, count)) {
			return 1;
		}
		if (item.category == 1) {
			// The bag keeps one record per piece of equipment.
			for (int i = 0; i < count; i++) {
				bag.addItem(item, 1);
			}
		} else {
			bag.addItem(item, count);
		}
		// Money is taken only after the items are in the bag.
		bag.addScore(-cost);
		return 0;
	}

	/**
	 * @return 0 sold, 1 when the bag refuses to give the items up
	 */
	public static final int sell(Item item, int count, ItemManager bag, int add) {
		if (!bag.removeItem(item, count)) {
			return 1;
		}
		bag.addScore(total(unitPrice(item.price, true, add, 100), count));
		return 0;
	}
}
