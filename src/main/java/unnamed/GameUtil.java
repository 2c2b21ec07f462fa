/*
 * Static helpers for a fixed 240 by 320 MIDP screen: random numbers, loading of images, tile maps
 * and raw resources, string splitting and integer parsing, and drawing of wrapped or colour-marked
 * text, digit strips and progress bars. The font, cell width and line height fields are computed
 * once when the class loads; drawWrappedText, countLines and drawMarkedText measure or lay out
 * text with them. Drawing methods that narrow the clip restore the full-screen clip before
 * returning. The number and bar helpers are built on drawFrame and drawImageRegion, and split
 * feeds splitToInts and parseIntTable.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	/**
	 * System face, plain style, small size (MIDP constants 0, 0 and 8).
	 */
	public static final Font font = Font.getFont(0, 0, 8);
	public static final int fontHeight = font.getHeight();

	/**
	 * Width of one sample character plus 5 pixels of spacing; drawMarkedText puts each visible
	 * character in a cell this wide, so w / cellWidth gives the characters per line.
	 */
	public static final int cellWidth = font.stringWidth("\u963f") + 5;

	/**
	 * Two pixels of leading over the font height; this is the row pitch in drawMarkedText.
	 */
	public static final int lineHeight = fontHeight + 2;

	/**
	 * One generator shared by every random helper below.
	 */
	private static final Random random = new Random();

	/**
	 * 主要是用于指定百分比的随机数
	 * 
	 * @param percent
	 *            其中percent为所指定的百分数
	 * @return 是否要执行相应的操作
	 */
	public static final boolean rollChance(int percent) {
		int r = randomRange(1, 100);
		// The result is true with percent/100 odds, because the scale r cancels out. For r = 50
		// and percent = 30 the test is random(5000) < 1500.
		return (random(r * 100) < r * percent);
	}

	/**
	 * 生成一定范围内的随机数
	 * 
	 * @param upper
	 *            上界
	 * @return 0-upper的随机数
	 */
	public static final int random(int upper) {
		// Masking clears the sign bit so the modulo lands in 0..upper-1 even when nextInt is
		// negative; an upper of 0 throws ArithmeticException.
		return (random.nextInt() & 0x7FFFFFFF) % upper;
	}

	/**
	 * 随机范围数
	 * 
	 * @param lower
	 *            下界
	 * @param upper
	 *            上界
	 * @return lower-upper之间的随机数
	 */
	public static final int randomRange(int lower, int upper) {
		// Both bounds are inclusive: randomRange(1, 100) calls random(100), giving 0..99, then
		// adds 1 for 1..100.
		return random(upper - lower + 1) + lower;
	}

	/**
	 * 在数组中随机抽取一个元素
	 * 
	 * @param src
	 *            输入的数组
	 * @return 数组中的某一个元素
	 */
	public static final int randomElement(int src[]) {
		// Any index from 0 to length-1 can be chosen; an empty array makes random(0) throw
		// ArithmeticException.
		return src[randomRange(0, src.length - 1)];
	}

	/**
	 * 加载一个图片，包括错误检查处理
	 * 
	 * @param path
	 *            图片路径
	 * @return 该图片
	 */
	public static final Image loadImage(String path) {
		// Returns null for a null path or for any load failure (after logging), so callers must
		// check the result.
		Image image = null;
		if (path == null) {
			return null;
		}
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			Game.log(path + "\u5a11\u64b3\u79f4\u9421\u3129\u5d37\u986d\u6394\u78fc");
		}
		return image;
	}

	/**
	 * 描绘一条粗线
	 * 
	 * @param g
	 *            图形方程
	 * @param color
	 *            颜色
	 * @param lx
	 *            起始点X坐标
	 * @param ly
	 *            起始点Y坐标
	 * @param rx
	 *            终点X坐标
	 * @param ry
	 *            终点Y坐标
	 * @param px
	 *            线的粗细
	 */
	public static final void drawThickLine(Graphics g, int color, int lx, int ly, int rx, int ry, int px) {
		// Only vertical or horizontal lines get thickness: a vertical line is repeated px times
		// shifted right by 0..px-1, a horizontal one shifted down; other lines are not drawn, and
		// px of 0 draws nothing.
		g.setColor(color);
		if (lx == rx) {
			for (int i = 0; i < px; i++) {
				g.drawLine(lx + i, ly, rx + i, ry);
			}
		}
		if (ly == ry) {
			for (int i = 0; i < px; i++) {
				g.drawLine(lx, ly + i, rx, ry + i);
			}
		}
	}

	/**
	 * Formats local time as month/day, two spaces, then hour:minute; Calendar months are 0-based
	 * hence the +1, minutes are padded to two digits, the hour is not.
	 */
	public static final String currentTimeText() {
		TimeZone zone = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance(zone);
		StringBuffer timeText = new StringBuffer();
		timeText.append(calendar.get(Calendar.MONTH) + 1);
		timeText.append("/");
		timeText.append(calendar.get(Calendar.DAY_OF_MONTH) + "  ");
		timeText.append(calendar.get(Calendar.HOUR_OF_DAY));
		timeText.append(calendar.get(Calendar.MINUTE) < 10 ? ":0" : ":");
		timeText.append(calendar.get(Calendar.MINUTE));
		return timeText.toString();
	}

	/**
	 * 填充屏幕背景
	 * 
	 * @param g
	 *            图形方程
	 * @param color
	 *            颜色
	 */
	public static final void fillScreen(Graphics g, int color) {
		g.setColor(color);
		// Fills the fixed 240 by 320 area whatever the canvas size; the current clip still limits
		// the fill.
		g.fillRect(0, 0, 240, 320);
	}

	public static final void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	public static final void fillScreenAndReset(Graphics g, int color) {
		// The fill runs before the clip is reset, so it is limited by whatever clip was active;
		// only afterwards is the full-screen clip restored.
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 列表选项循环：direction 为 0 时后退，为 1 时前进
	 * 
	 * @param index
	 * @param max
	 *            列表长度
	 * @param direction
	 * @return
	 */
	public static final int wrapIndex(int index, int max, int direction) {
		// Direction 0 steps back, wrapping from 0 to max-1; direction 1 steps forward modulo max,
		// so max 0 throws. Any other direction returns 0. With max 5, index 0 backward gives 4 and
		// index 4 forward gives 0.
		switch (direction) {
		case 0:
			return ((index - 1) < 0 && max > 0) ? max - 1 : index - 1;
		case 1:
			return (index + 1) % max;
		}
		return 0;
	}

	public static final int ceilDiv(int x, int y) {
		// For positive operands: 7 and 3 give 7 % 3 = 1, so 2 + 1 = 3; 6 and 3 give 2. A y of 0
		// throws.
		if (x % y != 0) {
			return x / y + 1;
		} else {
			return x / y;
		}
	}

	/**
	 * Wraps by a fixed character count, not measured width: characters per line = width / width of
	 * the sample character. Returns lineCount plus the lines drawn, so callers can chain calls; a
	 * width narrower than one character makes charNum 0 and the division throws. Anchor 20 is TOP
	 * | LEFT.
	 */
	public static final int drawWrapped(Graphics g, String string, int x, int y, int width, int height, int lineCount) {
		int linePen = g.getFont().getHeight();
		int spacePen = g.getFont().stringWidth("\u963f");
		int stringLeng = string.length();
		int charNum = width / spacePen;
		// Width 100 and character width 12 give 8 per line; a 20-character string needs 20 / 8 + 1
		// = 3 lines, while 16 characters divide exactly and drop to 2, avoiding an empty last
		// line.
		int lineNum = stringLeng / charNum + 1;
		if (stringLeng % charNum == 0) {
			lineNum--;
		}
		for (int i = 0; i < lineNum; i++) {
			// Each line draws charNum characters, or only what remains: for 20 characters the
			// third line draws 20 - 16 = 4.
			g.drawSubstring(string, charNum * i, (((charNum + (charNum * i)) > stringLeng) ? (stringLeng - (charNum * i)) : charNum), x, y + linePen * i, 20);
		}

		return lineCount + lineNum;
	}

	/**
	 * Wraps by measured width with the shared font and honours '\n'; yOffset scrolls the text up.
	 * Returns 0 when the lines fit in h / fontHeight rows, otherwise the full text height in
	 * pixels.
	 */
	public static final int drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int color, int yOffset) {
		g.setClip(x, y, w, h);
		g.setColor(color);
		int tmpOff = 0;
		int offset = 0;
		int length = text.length();
		int begin = 0;
		int line = 0;
		int dimLimit = h / fontHeight;
		while (begin < length) {
			char token;
			// substringWidth takes a start and a length, so this measures the offset+1 characters
			// from begin; the line grows while the next character is not a newline and still fits
			// below w.
			while ((token = text.charAt((begin + offset))) != '\n' && font.substringWidth(text, begin, (offset + 1)) < w) {
				offset++;
				if (!((begin + offset) < length)) {
					break;
				}
			}
			g.drawSubstring(text, begin, offset, x, y + (line * fontHeight) - yOffset, 20);
			// A line ended by a newline also skips that newline, which is never drawn; otherwise
			// the next line starts at the first character that did not fit.
			begin += (token == '\n') ? offset + 1 : offset;
			line++;
			offset = 0;
			if (line > dimLimit) {
				tmpOff = 1;
			}
		}

		if (tmpOff == 1) {
			// This equals line * fontHeight: with h 60 and fontHeight 15 the limit is 4 rows, so 6
			// lines return 90 and 4 lines return 0.
			tmpOff = (dimLimit * fontHeight) + (line - (dimLimit)) * fontHeight;
		}
		resetClip(g);
		return tmpOff;
	}

	/**
	 * Draws each string in its own colour through drawWrapped, passing the running line count so
	 * each string starts below the previous one; colors must be at least as long as strings. Line
	 * spacing comes from the Graphics font, the returned height from the shared fontHeight.
	 */
	public static final int drawWrappedText(Graphics g, String[] strings, int x, int y, int width, int height, int[] colors, int yOffset) {
		g.setClip(x, y, width, height);
		int currY = 0;
		int offsetY = 0;
		for (int i = 0; i < strings.length; i++) {
			g.setColor(colors[i]);
			currY = drawWrapped(g, strings[i], x, y + (currY * g.getFont().getHeight()) - yOffset, width, height, currY);
		}

		if (currY > (height / fontHeight)) {
			offsetY = 1;
		}

		if (offsetY == 1) {
			// Equals currY * fontHeight, the total height of all lines, returned only when they
			// overflow the box.
			offsetY = ((height / fontHeight) * fontHeight) + (currY - (height / fontHeight)) * fontHeight;
		}
		resetClip(g);
		return offsetY;
	}

	/**
	 * 统计字符串中除颜色标记 # 和 $ 之外的字符数
	 * 
	 * @param string
	 * @return
	 */
	public static final int countVisibleChars(String string) {
		// Counts every character except the colour markers: "ab#cd$" gives 4, an empty string 0.
		int count = 0;

		for (int i = 0; i < string.length(); i++) {
			if ((!(string.substring(i, (i + 1)).equals("#"))) && (!(string.substring(i, (i + 1)).equals("$")))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 按格逐字绘制文本：# 之后用红色，$ 之后恢复原色；跳过前 beginX*beginY 行
	 */
	public static final void drawMarkedText(Graphics g, String text, int x, int y, int w, int h, int color, int beginX, int beginY) {
		// Each visible character gets its own cellWidth cell, rows are lineHeight apart, and h /
		// lineHeight rows are drawn.
		g.setClip(x, y, w, h);
		g.setColor(color);
		int pos = 0;
		int stringIndex = 0;
		int strLength = text.length();
		int charPerLine = w / cellWidth;
		String marker;
		// Skips beginY * beginX * charPerLine visible characters while still applying markers, so
		// the colour is right where drawing starts; markers decrement stringIndex so they do not
		// count. With charPerLine 10, beginX 1 and beginY 2, 20 visible characters are skipped.
		for (; pos < strLength && stringIndex != (beginY * beginX * charPerLine); pos++, stringIndex++) {
			if ((marker = text.substring(pos, (pos + 1))).equals("#")) {
				// Red from here until a '$' restores the caller's colour.
				g.setColor(0x00FF0000);
				stringIndex--;
			} else if (marker.equals("$")) {
				g.setColor(color);
				stringIndex--;
			}
		}
		int linePos = pos;
		for (int i = 0; i < (h / lineHeight); i++) {
			// Each row starts charPerLine characters after the previous row's start, as shifted by
			// the markers it contained.
			linePos += (i == 0 ? 0 : charPerLine);
			for (int j = linePos; j < (linePos + charPerLine); j++) {
				// Reaching the end of the text ends the whole drawing, restoring the clip first.
				if ((j + 1) > text.length()) {
					resetClip(g);
					return;
				}
				if ((marker = text.substring(j, j + 1)).equals("#")) {
					g.setColor(0x00FF0000);
					// Bumping linePos moves the loop bound one further and keeps j - linePos on
					// the same cell, so a row still holds charPerLine visible characters.
					linePos++;
					continue;
				} else if (marker.equals("$")) {
					g.setColor(color);
					linePos++;
					continue;
				} else {
					g.drawSubstring(text, j, 1, x + ((j - linePos) * cellWidth), y + (i * lineHeight), 20);
				}
			}
		}
		resetClip(g);
	}

	/**
	 * 按每行可容纳的字数计算去掉标记后的文本所需的行数
	 * 
	 * @param text
	 * @param w
	 * @param charWidth
	 * @return
	 */
	public static final int countMarkedLines(String text, int w, int charWidth) {
		// Rounds visible characters up to whole lines: 25 visible characters, w 100 and charWidth
		// 12 give 8 per line, so 25 / 8 + 1 = 4; an empty string gives 1 - 1 = 0.
		int strLength = countVisibleChars(text);
		// Number of cells per line. charWidth must not exceed w, or the division below throws.
		int length = w / charWidth;
		int pageNum = strLength / length + 1;
		if (strLength % length == 0) {
			--pageNum;
		}
		return pageNum;
	}

	/**
	 * 按行宽和换行符计算文本的行数
	 * 
	 * @param text
	 *            要计算的文本
	 * @param w
	 *            行宽
	 * @return 行数
	 */
	public static final int countLines(String text, int w) {
		// Counts lines with the same breaking rules as drawWrappedText, measured with the shared
		// font: a line ends at a newline, which is consumed, or when the next character would
		// reach width w. Empty text gives 0, and "ab\n" gives 1.
		int totalLines = 0;
		int offset = 0;
		int length = text.length();
		int begin = 0;
		int dimLimit = 0;
		while (begin < length) {
			char token;
			do {
				dimLimit = 0;
				if ((token = text.charAt((begin + offset))) == '\n') {
					break;
				}
				if (text.charAt(begin + offset) != '#') {
					text.charAt(begin + offset);
				}
				if (font.substringWidth(text, begin, offset + 1) >= w) {
					break;
				}
				offset++;
			} while ((begin + offset) < length);
			begin += (token == '\n') ? offset + 1 : offset;
			totalLines++;
			offset = dimLimit;
		}
		return totalLines;
	}

	public static final int parseInt(String s) {
		// Null or empty input gives 0 without parsing.
		if (s == null || s.equals("")) {
			return 0;
		}
		int value = 0;
		try {
			// A 0x or 0X prefix selects hexadecimal: "0x1F" gives 31.
			if (s.startsWith("0x") || s.startsWith("0X")) {
				value = Integer.parseInt(s.substring(2), 16);
			} else {
				// Assume base 10
				value = Integer.parseInt(s);
			}
		} catch (Exception e) {
			// Any parse failure is printed and yields 0, so "abc" and "0" give the same result.
			e.printStackTrace();
		}
		return value;
	}

	public static final int[] splitToInts(String s, String delim) {
		// Null when split returns null (null input or only delimiters); each token goes through
		// parseInt, so bad tokens become 0. "1,,0x10" with "," gives {1, 16}.
		String[] toks = split(s, delim);
		int[] ints = null;
		if (toks != null) {
			ints = new int[toks.length];
			for (int i = 0; i < toks.length; i++) {
				ints[i] = parseInt(toks[i]);
			}
		}
		return ints;
	}

	/**
	 * 绘制帧图中的第 frame 帧
	 * 
	 * @param g
	 * @param drawImage
	 *            帧图
	 * @param x
	 * @param y
	 * @param frameWidth
	 *            帧宽
	 * @param frameHeight
	 *            帧高
	 * @param transform
	 * @param frame
	 *            帧序号
	 * @param anchor
	 */
	public static final void drawFrame(Graphics g, Image drawImage, int x, int y, int frameWidth, int frameHeight, int transform, int frame, int anchor) {
		int offX;
		int offY;
		// Frames form a grid of cnt frames per row, numbered left to right, top to bottom; a frame
		// wider than the image makes cnt 0 and the next line divides by zero.
		int cnt = drawImage.getWidth() / frameWidth;
		// For non-negative frames this equals frame / cnt: with a 64-pixel image and frameWidth
		// 16, cnt is 4 and frame 6 gives row 7 / 4 = 1 and column 6 - 4 = 2.
		offY = ((frame + 1) % cnt == 0) ? ((frame + 1) / cnt) - 1 : (frame + 1) / cnt;
		offX = frame - cnt * offY;
		g.drawRegion(drawImage, offX * frameWidth, offY * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
	}

	/**
	 * 用裁剪区绘制一帧：align 为 0 时帧纵向排列，1 时横向排列，2 时按网格排列
	 * 
	 * @param g
	 * @param drawImage
	 * @param x
	 * @param y
	 * @param frameWidth
	 * @param frameHeight
	 * @param frame
	 *            帧序号
	 * @param align
	 */
	public static final void drawImageRegion(Graphics g, Image drawImage, int x, int y, int frameWidth, int frameHeight, int frame, int align) {
		// The clip exposes only the destination frame; an align other than 0, 1 or 2 draws nothing
		// but still resets the clip.
		g.setClip(x, y, frameWidth, frameHeight);
		switch (align) {
		case 0:
			// The clip shows one frame; the image is shifted so that the given frame lands at (x, y).
			// For align 0 the frames are stacked vertically, for align 1 they run horizontally,
			// and for align 2 they form a grid with cnt frames per row.
			g.drawImage(drawImage, x, y - ((frame) * frameHeight), 0);
			break;
		case 1:
			g.drawImage(drawImage, x - ((frame) * frameWidth), y, 0);
			break;
		case 2:
			int cnt = drawImage.getWidth() / frameWidth;
			// With cnt 4, frame 6 shifts the image 2 frames left and 1 row up.
			g.drawImage(drawImage, x - ((frame % cnt) * frameWidth), y - ((frame / cnt) * frameHeight), 0);
			break;
		}
		g.setClip(0, 0, 240, 320);
	}

	public static final int drawNumber(Graphics g, Image drawImage, int number, int x, int y, int num) {
		// Draws the decimal digits from a strip of num equal frames where frame d shows digit d,
		// starting 2 pixels right of x, and returns the x after the last digit.
		int leng = Integer.toString(number).length();
		int cur = x + 2;
		int frameWidth = drawImage.getWidth() / num, frameHeight = drawImage.getHeight();
		for (int k = leng; k > 0; k--) {
			// Digit k from the left is (number % 10^k) / 10^(k-1): for 305, k = 3 gives 3, k = 2
			// gives 0 and k = 1 gives 5.
			drawFrame(g, drawImage, cur, y, frameWidth, frameHeight, 0, ((number % GameUtil.power(10, k)) / ((k - 1 >= 1) ? GameUtil.power(10, k - 1) : 1)), 0);
			cur += drawImage.getWidth() / num;
		}
		return cur;
	}

	public static final int drawNumberAligned(Graphics g, Image drawImage, int number, int x, int y, int num, int align) {
		int leng = Integer.toString(number).length();
		int frameWidth = drawImage.getWidth() / num;
		// The minus sign is excluded from the digit count and never drawn; digits come from the
		// absolute value.
		int k = ((number < 0) ? (leng - 1) : leng);
		int disp = k * (frameWidth);
		int cur = x;
		int cy = y;
		int frameHeight = drawImage.getHeight();
		// HCENTER | VCENTER centres the digit run on (x, y), BOTTOM | RIGHT puts its bottom-right
		// corner there, and any other value uses (x, y) as top-left.
		switch (align) {
		case Graphics.HCENTER | Graphics.VCENTER:
			cur = x - (disp) / 2 + 1;
			cy = y - (frameHeight >> 1);
			break;
		case Graphics.BOTTOM | Graphics.RIGHT:
			cur = x - (disp);
			cy = y - (frameHeight);
			break;
		}
		int abs = Math.abs(number);
		for (k = (number < 0) ? (leng - 1) : leng; k > 0; k--) {
			drawFrame(g, drawImage, cur, cy, frameWidth, frameHeight, 0, ((abs % GameUtil.power(10, k)) / ((k - 1 >= 1) ? GameUtil.power(10, k - 1) : 1)), 0);
			cur += frameWidth;
		}
		// For -42 with frameWidth 8 centred at x 100: two digits, disp 16, drawing starts at 93,
		// ends at 109, and 109 + 8 = 117 is returned.
		return (cur + (disp >> 1));
	}

	/**
	 * 绘制“数值 分隔帧 数值”
	 * 
	 * @param g
	 * @param drawImage
	 * @param first
	 * @param second
	 * @param x
	 * @param y
	 * @param num
	 * @param indexItem
	 *            分隔帧序号
	 * @return
	 */
	public static final int drawNumberWithIcon(Graphics g, Image drawImage, int first, int second, int x, int y, int num, int indexItem) {
		// Lays out first number, 5-pixel gap, separator frame indexItem, then the second number;
		// each drawNumber call adds its own 2-pixel lead.
		int cur = drawNumber(g, drawImage, first, x, y, num);
		int frameWidth = drawImage.getWidth() / num, frameHeight = drawImage.getHeight();
		cur += 5;
		drawFrame(g, drawImage, cur, y, frameWidth, frameHeight, 0, indexItem, 0);
		cur = drawNumber(g, drawImage, second, cur + drawImage.getWidth() / num, y, num);
		return cur;
	}

	/**
	 * Reads a fight map: a byte and a UTF string (skipped), width and height shorts, the tile
	 * image name, a skipped byte and boolean, a layer count, then that many row-major grids of
	 * shorts. Any IOException, including a missing tile image, yields null.
	 */
	public static final TileMap loadFightMap(String resName) {
		TileMap tileMap = null;
		try {
			// Going through String's class with a leading slash resolves the path from the
			// resource root.
			InputStream is = "".getClass().getResourceAsStream("/res/fight/data/" + resName);
			if (is == null) {
				throw new IOException("\u8be5\u6587\u4ef6\u4e0d\u5b58\u5728!");
			}
			byte[] data = new byte[is.available()];
			is.read(data);
			is.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			dis.readByte();
			dis.readUTF();
			short mapWidth = dis.readShort();
			short mapHeight = dis.readShort();
			String imgPath = dis.readUTF();
			Image image;
			image = Image.createImage("/res/map/image/" + imgPath);
			tileMap = new TileMap(mapWidth, mapHeight, image);
			dis.readByte();
			dis.readBoolean();
			byte layerCount;
			layerCount = dis.readByte();
			short[][] layer0 = new short[mapHeight][mapWidth];
			short[][] layer1 = new short[mapHeight][mapWidth];
			short[][] layer2 = null;
			if (layerCount > 2) {
				layer2 = new short[mapHeight][mapWidth];
			}
			for (int layer = 0; layer < layerCount; layer++) {
				for (int j = 0; j < mapHeight; j++) {
					for (int k = 0; k < mapWidth; k++) {
						switch (layer) {
						case 0:
							layer0[j][k] = dis.readShort();
							break;
						case 1:
							layer1[j][k] = dis.readShort();
							break;
						case 2:
							layer2[j][k] = dis.readShort();
							break;
						}
					}
				}
			}
			// The first grid goes to TileMap slot 1, the second to slot 3 and the optional third
			// to slot 2; with a layer count of 1 the second grid stays all zeros but is still set.
			tileMap.setLayer(layer0, (byte) 1);
			tileMap.setLayer(layer1, (byte) 3);
			if (layer2 != null)
				tileMap.setLayer(layer2, (byte) 2);
			tileMap.setOrigin(0, 0);
			dis.close();
			bais.close();
			// Asks for a collection now that the raw resource bytes are no longer referenced.
			Runtime.getRuntime().gc();
			return tileMap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads width and height shorts, one row-major grid of shorts, then an int length and that
	 * many bytes of encoded image data. The lookup goes through String's class, so resName should
	 * be an absolute path; a missing resource or an IOException gives null.
	 */
	public static final TileMap loadTileMap(String resName) {
		InputStream is = null;
		if ((is = resName.getClass().getResourceAsStream(resName)) == null) {
			return null;
		}
		try {
			byte[] data = new byte[is.available()];
			is.read(data);
			is.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			short mapWidth = dis.readShort();
			short mapHeight = dis.readShort();
			short layer[][] = new short[mapHeight][mapWidth];
			for (int j = 0; j < mapHeight; j++) {
				for (int k = 0; k < mapWidth; k++) {
					layer[j][k] = dis.readShort();
				}
			}
			data = new byte[dis.readInt()];
			dis.read(data);
			Image image = Image.createImage(data, 0, data.length);
			TileMap tm = new TileMap(mapWidth, mapHeight, image, layer);
			dis.close();
			bais.close();
			Runtime.getRuntime().gc();
			return tm;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final int[][] resizeArray(int[][] orig, int offset) {
		// Offset must be -1 or non-negative: -1 drops the last element, a positive offset keeps
		// all elements and pads with nulls. Rows are copied by reference.
		int[][] newTab = new int[orig.length + offset][];
		int length = (offset == -1) ? orig.length - 1 : orig.length;
		System.arraycopy(orig, 0, newTab, 0, length);
		return newTab;
	}

	public static final int[] resizeArray(int[] orig, int offset) {
		// Length 3 with offset 2 gives length 5 with the first 3 copied and two zeros; offset -1
		// drops the last element.
		int[] newTab = new int[orig.length + offset];
		int length = (offset == -1) ? orig.length - 1 : orig.length;
		System.arraycopy(orig, 0, newTab, 0, length);
		return newTab;
	}

	/**
	 * 按分隔符切分字符串，空段被忽略
	 * 
	 * @param source
	 *            要切分的字符串
	 * @param dest
	 *            分隔符
	 * @return 切分后的字符串数组
	 */
	public static final String[] split(String source, String dest) {
		// Empty pieces are dropped, so leading, trailing and doubled delimiters add nothing:
		// "a||b|" split on "|" gives {"a", "b"}. Null input or no non-empty piece gives null; the
		// result array grows by one copy per token.
		String result[] = null;
		if (source == null || dest == null) {
			return null;
		}
		int start, found;
		for (start = 0; start < source.length(); start = found + dest.length()) {
			found = source.indexOf(dest, start);
			if (found != -1) {
				if (!source.substring(start, found).equals("")) {
					if (result == null) {
						result = new String[1];
					} else {
						String buff[] = new String[result.length + 1];
						System.arraycopy(result, 0, buff, 0, result.length);
						result = buff;
						buff = null;
					}
					result[result.length - 1] = source.substring(start, found);
				}
			} else {
				if (!source.substring(start).equals("")) {
					if (result == null) {
						result = new String[1];
					} else {
						String buff[] = new String[result.length + 1];
						System.arraycopy(result, 0, buff, 0, result.length);
						result = buff;
						buff = null;
					}
					result[result.length - 1] = source.substring(start);
				}
				break;
			}
		}
		return result;
	}

	/**
	 * 解析 "n"、"a|b" 或 "a|b&c|d" 形式的数值
	 * 
	 * @param value
	 *            要解析的字符串
	 * @return int[]、int[][] 或 null
	 */
	public static final Object parseIntTable(String value) {

		// "n" means no value; an empty string or only '&' also gives null through split.
		if (value.equals("n")) {
			return null;
		}
		String items[] = split(value, "&");
		if (items == null) {
			return null;
		}
		// Without '&' the result is a flat int[] of '|'-separated values; with '&' it is an
		// int[][], one row per part: "1|2&3" gives {{1, 2}, {3}}. Integer.parseInt is used
		// directly, so a non-numeric part throws NumberFormatException.
		if (items.length == 1) {
			int values[] = new int[(items = split(value, "|")).length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Integer.parseInt(items[i]);
			}
			return values;
		} else {
			int values[][] = new int[items.length][];
			for (int i = 0; i < items.length; i++) {
				String parts[] = split(items[i], "|");
				values[i] = new int[parts.length];
				for (int j = 0; j < parts.length; j++) {
					values[i][j] = Integer.parseInt(parts[j]);
				}
			}
			return values;
		}
	}

	/**
	 * 求 n 的 value 次幂
	 */
	public static final int power(int n, int value) {
		// Repeated multiplication: power(10, 3) multiplies 10 by itself twice for 1000. Exponent 0
		// gives 1, negative exponents return n unchanged, and overflow wraps silently.
		int first = n;
		if (value == 0) {
			return 1;
		}
		if (value == 1) {
			return n;
		}
		if (value > 1) {
			for (int i = 0; i < value - 1; i++) {
				n *= first;
			}
		}
		return n;
	}

	/**
	 * 绘制带“s/e”数值的进度条
	 * 
	 * @param g
	 * @param barImage
	 * @param coveringChangedImage
	 * @param lastRound
	 * @param treas1
	 * @param x
	 * @param y
	 * @param bar_w
	 * @param s
	 * @param e
	 */
	public static final void drawBar(Graphics g, Image barImage, Image coveringChangedImage, Image lastRound, Image treas1, int x, int y, int bar_w, int s, int e) {
		// treas1 is an 11-frame strip: digits 0 to 9 plus frame 10, the separator drawn between s
		// and e. The "s/e" text sits above the bar, shifted right by barSegment.
		int numWidth = treas1.getWidth() / 11;
		int frameHeight = treas1.getHeight();
		int tmp = GameUtil.drawNumber(g, treas1, s, x + barSegment(s, e, numWidth, bar_w), y, 11);
		drawImageRegion(g, treas1, tmp, y, numWidth, frameHeight, 10, 1);
		GameUtil.drawNumber(g, treas1, e, tmp + numWidth, y, 11);
		y += treas1.getHeight() + 1;
		// lastRound holds two end caps side by side; frame 0 is drawn left-anchored at x, frame 1
		// right-anchored at x + bar_w.
		int lastRoundWIdth = (lastRound.getWidth() >> 1);
		int tmpW = bar_w;
		// The interior overlaps each cap by one pixel: bar_w 100 with a 20-pixel cap image (10 per
		// cap) gives barWidth 82 starting at x + 9.
		int barWidth = (tmpW - lastRound.getWidth() + 2);
		int height = barImage.getHeight();
		// One tile more than fits covers a partial last tile; the clip trims the excess.
		int barNum = barWidth / barImage.getWidth() + 1;
		int barX = x + lastRoundWIdth - 1;
		g.setClip(barX, y + 1, barWidth, height);
		for (tmp = 0; tmp < barNum; tmp++) {
			g.drawImage(barImage, barX + tmp * barImage.getWidth(), y + 1, 0);
		}
		// The fill width is barWidth*s/e (s is the current value, e the maximum). Equal values
		// fill the whole bar.
		int realPower = (s != e) ? barWidth * s / e : barWidth;
		g.setClip(barX, y + 1, realPower, height);
		for (tmp = 0; tmp < barNum; tmp++) {
			g.drawImage(coveringChangedImage, barX + tmp * barImage.getWidth(), y + 1, 0);
		}
		g.setClip(x, y, bar_w, lastRound.getHeight());
		drawFrame(g, lastRound, x, y, lastRound.getWidth() >> 1, lastRound.getHeight(), 0, 0, Graphics.TOP | Graphics.LEFT);
		drawFrame(g, lastRound, x + bar_w, y, lastRound.getWidth() >> 1, lastRound.getHeight(), 0, 1, Graphics.TOP | Graphics.RIGHT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 计算数值文字相对进度条左端的起始偏移
	 * 
	 * @param s
	 * @param e
	 * @param num
	 *            数字帧宽
	 * @param bar_w
	 * @return
	 */
	private static final int barSegment(int s, int e, int num, int bar_w) {
		// Offset is three quarters of the space left after the text, which is the digits of s and
		// e plus one separator frame: bar_w 100, frame width 8, s 5, e 20 leave 100 - 32 = 68, and
		// (68 >> 2) * 3 = 51.
		return (((bar_w - (Integer.toString(s).length() * num + Integer.toString(e).length() * num + num)) >> 2) * 3);
	}

	/**
	 * Offset below the name row at which the battle status panel draws the grade image and the
	 * level digits.
	 */
	public static final int gradeOffsetY = fontHeight;

	/**
	 * Reads a whole resource into a byte array.
	 * 
	 * @param path
	 *            resource path
	 * @return the bytes, or null when the resource is missing or unreadable
	 */
	public static final byte[] readBytes(String path) {
		InputStream is = "".getClass().getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Reads 1 KB chunks until read returns -1 (or 0), so the whole resource is collected
			// without relying on available().
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path once opened; a failing close is ignored since the
			// data is already collected or the failure already reported.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads a UTF-8 text resource.
	 * 
	 * @return the text, or null when the resource is missing
	 */
	public static final String readText(String path) {
		// Null covers both a missing resource and a platform without UTF-8 support.
		byte[] data = readBytes(path);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
