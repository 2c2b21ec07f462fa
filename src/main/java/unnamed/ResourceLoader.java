package unnamed;

/**
 * Reader of the game's text data files (role, skill, item, monster, map, npc, talk, mission and
 * film tables). The format: UTF-8, one entry per line as {@code key=value}, split at the first
 * '='; key and value are trimmed; lines end with CRLF or LF; blank lines and lines without '='
 * hold no entry. Lists are comma-separated without spaces and without empty pieces
 * ({@code 0=11,120,100,0,0,npc1.png,npc1.a,0,0,0}); inside one list field '|' and '&' are left
 * as they are for GameUtil.parseIntTable and splitToInts. An absent value is written
 * {@code false} ({@code f} in switch-point state files), and a missing key answers the same
 * way: getString gives "false", readInt 0, getIntArray and getList null. Keys are searched
 * forward from the line of the previous hit, wrapping to the top, so a key that appears twice
 * is read in file order: in talk tables "110" is state 1 line 10 and state 11 line 0, told
 * apart because each state's lines follow its own t&lt;state&gt; line.
 * Files read line by line (chests, chest rewards) use {@code text}: every line of the file,
 * joined by "\r\n". Example:
 * 
 * <pre>
 * count=1
 * 0=11,120,100,0,0,npc1.png,npc1.a,0,0,0
 * talk0=1
 * task0=false
 * move0=false
 * </pre>
 */
public final class ResourceLoader implements Catalog {

	/** The file's non-blank lines joined by "\r\n". */
	public String text;

	private String[] keys;
	private String[] values;
	private int position;

	/**
	 * @return the parsed file, or null when the resource is missing
	 */
	public static final ResourceLoader open(String path) {
		String source = GameUtil.readText(path);
		if (source == null) {
			return null;
		}
		ResourceLoader loader = new ResourceLoader();
		String[] lines = GameUtil.split(source, "\n");
		// A null split result gives a loader with no entries and an empty text.
		int count = lines == null ? 0 : lines.length;
		StringBuffer all = new StringBuffer();
		// Sized by the raw line count, so blank and '='-less lines leave null slots. find passes
		// over them because equals(null) is false.
		loader.keys = new String[count];
		loader.values = new String[count];
		for (int i = 0; i < count; i++) {
			String line = lines[i].trim();
			if (line.length() == 0) {
				continue;
			}
			// The separator goes only between lines, so text never ends with "\r\n".
			if (all.length() > 0) {
				all.append("\r\n");
			}
			all.append(line);
			int eq = line.indexOf('=');
			// eq > 0 also drops a line that starts with '=', which would have an empty key.
			if (eq > 0) {
				loader.keys[i] = line.substring(0, eq).trim();
				loader.values[i] = line.substring(eq + 1).trim();
			}
		}
		loader.text = all.toString();
		return loader;
	}

	/**
	 * @return the raw value of key, or null when it is missing
	 */
	private final String find(String key) {
		if (keys == null) {
			return null;
		}
		for (int n = 0; n < keys.length; n++) {
			// Searching from the last hit returns a repeated key in file order. A miss leaves
			// position where it was, so the next search starts from the same line.
			int i = (position + n) % keys.length;
			if (key.equals(keys[i])) {
				position = i;
				return values[i];
			}
		}
		return null;
	}

	/**
	 * @return the value as an int; 0 when the key is missing or not a number
	 */
	public final int readInt(String key) {
		String value = find(key);
		return value == null ? 0 : GameUtil.parseInt(value);
	}

	/**
	 * @return the raw value; "false" when the key is missing
	 */
	public final String getString(String key) {
		String value = find(key);
		return value == null ? "false" : value;
	}

	/**
	 * @return the value split on ','; null when the key is missing
	 */
	public final String[] getList(String key) {
		return GameUtil.split(find(key), ",");
	}

	/**
	 * @return the pieces of the list as ints; null when the key is missing or reads "false" or
	 *         "f"
	 */
	public final int[] getIntArray(String key) {
		String value = find(key);
		if (value == null || value.equals("false") || value.equals("f")) {
			return null;
		}
		return GameUtil.splitToInts(value, ",");
	}

	/**
	 * Releases the parsed lines and the text once the caller has read what it needs.
	 */
	public final void release() {
		keys = null;
		values = null;
		text = null;
		position = 0;
	}
}
