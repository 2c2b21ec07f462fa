package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scroll indicator beside a list or a text page (ItemPanel lists, HelpView pages),
 * drawn with primitives: a thin track and a thumb whose place shows the current position among
 * count positions. Nothing is drawn while it is not visible.
 */
public final class ScrollBar {

	private static final int WIDTH = 5;

	private int x;
	private int y;
	private int length;
	private int count;
	private int index;
	private boolean visible;

	/**
	 * @param x
	 *            left of the track
	 * @param y
	 *            top of the track
	 * @param length
	 *            track height in pixels
	 */
	public final void setBounds(int x, int y, int length) {
		this.x = x;
		this.y = y;
		this.length = length;
	}

	/**
	 * @param count
	 *            number of positions; 0 or less makes the thumb fill the track
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void paint(Graphics g) {
		if (!visible || length <= 0) {
			return;
		}
		g.setColor(0x404040);
		// The track is inset 1 px on each side, so it is narrower than the 5 px thumb.
		g.fillRect(x + 1, y, WIDTH - 2, length);
		int thumb = length;
		int top = y;
		if (count > 1) {
			// Example: length 100 and count 20 give 5 px, raised to 8. A track shorter than 8 px
			// gives the whole track.
			thumb = length / count;
			if (thumb < 8) {
				thumb = 8 < length ? 8 : length;
			}
			// The index is clamped so the thumb stays on the track. Example: length 100, thumb 8,
			// count 20 and index 19 put the top at y + 92.
			int position = index < 0 ? 0 : (index > count - 1 ? count - 1 : index);
			top = y + (length - thumb) * position / (count - 1);
		}
		g.setColor(0xFFFFFF);
		g.fillRect(x, top, WIDTH, thumb);
	}
}
