package unnamed;

/**
 * Start-up configuration read from /bin/sms.txt by MainCanvas: the purchase multiplier (purchase
 * units to money spent, which the reward tiers compare as Game.gold * multiplier) and the
 * text of the About page. The file is UTF-8 plain text, lines ending in CRLF: the first
 * line is the multiplier as a decimal int, every following line is one row of the About page
 * (the page skips empty lines; a row holding one space shows as a blank row). Example:
 * 
 * <pre>
 * 1
 * 关于我们
 * 应用名称:xxxx
 * </pre>
 * 
 * A missing file leaves multiplier 1 and no About text.
 */
public final class GameConfig {

	/** Money per purchase unit. */
	public static int multiplier = 1;

	/** About page rows joined by "\r\n"; null when the file gives none. */
	public static String aboutText = null;

	public static final void load(String path) {
		String source = GameUtil.readText(path);
		if (source == null) {
			return;
		}
		// Lines must end in CRLF. With bare LF endings, the whole file is taken as the multiplier
		// line.
		int end = source.indexOf("\r\n");
		// For example, "1\r\n关于我们" gives multiplier 1 and aboutText "关于我们".
		multiplier = GameUtil.parseInt(end < 0 ? source.trim() : source.substring(0, end).trim());
		aboutText = end < 0 ? null : source.substring(end + 2);
	}
}
