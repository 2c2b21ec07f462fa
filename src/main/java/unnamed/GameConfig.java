package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Start-up configuration read from /bin/sms.txt by MainCanvas: the purchase multiplier (purchase
 * units to money spent, which the reward tiers compare as GameState2.gold * multiplier) and the
 * text of the About page. The file is UTF-8 plain text, lines ending in CRLF, LF or CR: the first
 * line is the multiplier as a decimal int, every following line is one row of the About page
 * (the page skips empty lines; a row holding one space shows as a blank row). Example:
 * 
 * <pre>
 * 1
 * 关于我们
 * 应用名称:xxxx
 * </pre>
 * 
 * A missing file leaves multiplier 1 and no About text (the page then shows its built-in rows).
 */
public final class GameConfig {

	/** Money per purchase unit. */
	public static int multiplier = 1;

	/** About page rows joined by "\r\n"; null when the file gives none. */
	public static String configText = null;

	public static final void load(String path) {
		byte[] data = GameUtil.readBytes(path);
		if (data == null) {
			return;
		}
		String source;
		try {
			source = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			source = new String(data);
		}
		if (source.length() > 0 && source.charAt(0) == '\uFEFF') {
			source = source.substring(1);
		}
		StringBuffer about = new StringBuffer();
		int start = 0;
		int row = 0;
		while (start < source.length()) {
			int end = start;
			while (end < source.length() && source.charAt(end) != '\r' && source.charAt(end) != '\n') {
				end++;
			}
			String line = source.substring(start, end);
			if (row == 0) {
				multiplier = GameUtil.parseInt(line.trim());
			} else {
				if (row > 1) {
					about.append("\r\n");
				}
				about.append(line);
			}
			row++;
			start = end + 1;
			if (end < source.length() - 1 && source.charAt(end) == '\r' && source.charAt(end + 1) == '\n') {
				start++;
			}
		}
		configText = row > 1 ? about.toString() : null;
	}

	/**
	 * Splits text at each separator, as GameUtil.split does (empty pieces dropped).
	 * 
	 * @return the pieces, or null when text is null or holds none
	 */
	public static final String[] splitLines(String text, String separator) {
		return GameUtil.split(text, separator);
	}
}
