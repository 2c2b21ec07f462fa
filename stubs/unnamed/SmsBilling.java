package unnamed;

/**
 * Stand-in for the phone operator's SMS billing, which the game does not ship: on a phone a
 * purchase in the SMS shop sends a premium-rate message and the operator's answer says whether it
 * was paid. This stand-in sends nothing and answers unpaid, so the shop grants nothing; only a
 * test's own call to setPaid makes it answer paid.
 */
public final class SmsBilling {

	private static boolean paid;

	/** Purchase requests received so far (what the tests read to see a request arrived). */
	public static int requests;

	/**
	 * Asks for a purchase of the given shop entry costing the given units; true when it was paid.
	 */
	public static final boolean pay(int entry, int units) {
		requests++;
		return paid;
	}

	/** For tests only: whether the next requests are answered paid. */
	public static final void setPaid(boolean value) {
		paid = value;
	}
}
