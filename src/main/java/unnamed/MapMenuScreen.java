/*
 * A six-entry menu widget centred at (120,160), drawn as an icon sprite with a cursor sprite
 * stacked on it. Keys 15 and 16 change the selection and start an animated transition. During the
 * transition all keys stay disabled until drawMenu sees the icon animation finish. Key 19 reports
 * the selected index to the IndexListener. The moving flags are set in handleKey and cleared only
 * in drawMenu, so each transition needs later paint calls to end and re-enable keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 地图选择菜单
 */
public final class MapMenuScreen extends Widget {

	private IndexListener manager;
	private Sprite menuIcon;
	private Sprite selectCursor;
	private Image frameImage;
	private Image highlightImage;
	/**
	 * True from a key press until the icon sprite's step call reports its animation finished.
	 */
	private boolean moving;
	private boolean movingUp;
	private boolean movingDown;

	public MapMenuScreen(IndexListener manager, Image menuIconImage,
			Image highlightImage) {
		this.manager = manager;
		initSprites(menuIconImage);
		posX = 120;
		posY = 160;
		this.highlightImage = highlightImage;
	}

	@Override
	public final void paint(Graphics g) {
		// Input is switched off on every paint, including when the widget is hidden.
		MainCanvas.setInputEnabled(false);
		if (visible) {
			drawMenu(g);
		}
	}

	private final void drawMenu(Graphics g) {
		// While moving, both sprites step one frame per paint, and only the icon's return value
		// ends the transition. When the widget is idle, the sprites are kept on the selected
		// animation.
		if (moving) {
			if (movingUp) {
				selectCursor.stepForward(1);
				if (menuIcon.stepForward(1)) {
					movingUp = false;
					moving = false;
					MainCanvas.setKeysEnabled(true);
				}
			}
			if (movingDown) {
				selectCursor.stepBackward(1);
				if (menuIcon.stepBackward(1)) {
					movingDown = false;
					moving = false;
					MainCanvas.setKeysEnabled(true);
				}
			}
		} else {
			menuIcon.setAnimation(selected);
			selectCursor.setAnimation(selected);
		}
		selectCursor.draw(g);
		menuIcon.draw(g);
		// Loaded lazily on the first draw. Because dispose nulls it, a later draw loads it again.
		if (frameImage == null) {
			frameImage = GameUtil.loadImage("/res/ui/stringFrame.png");
		}
		GameUtil.drawFrame(g, frameImage, posX, posY, frameImage.getWidth(),
				frameImage.getHeight(), 2, 0, 10);
		GameUtil.drawFrame(g, frameImage, posX, posY, frameImage.getWidth(),
				frameImage.getHeight(), 0, 0,
				6);
		// The highlight image is treated as six strips of height/6, and the selected index is
		// passed with it. The highlight is hidden during a transition.
		if (!moving) {
			GameUtil.drawFrame(g, highlightImage, posX, posY - 1,
					highlightImage.getWidth(), highlightImage.getHeight() / 6,
					0, selected, 3);
		}
	}

	private final void initSprites(Image menuIconImage) {
		menuIcon = new Sprite("/res/ui/mapMenuIcon.a", menuIconImage);
		selectCursor = new Sprite("/res/ui/menuSelect.a", GameUtil
				.loadImage("/res/ui/menuSelect.png"));
		// Centres the icon on (120,160). For example, a 64×48 icon is placed at (88,136), and the
		// widget takes the icon's size.
		int spriteX = 120 - (menuIcon.getWidth() >> 1);
		int spriteY = 160 - (menuIcon.getHeight() >> 1);
		width = menuIcon.getWidth();
		height = menuIcon.getHeight();
		menuIcon.setPosition(spriteX, spriteY);
		// 光标与图标放在同一位置
		selectCursor.setPosition(spriteX, spriteY);
	}

	@Override
	public final int handleKey(int keyCode) {
		// Returns 1 when the key is consumed and 0 when the widget is hidden or the key is not
		// handled.
		if (!visible) {
			return 0;
		}
		switch (keyCode) {
		case 19:
			manager.onIndex(selected);
			return 1;
		case 15:
			moving = true;
			// The sprites show the new index, start one frame back, and step backward in drawMenu.
			selected = GameUtil.wrapIndex(selected, 6, 0);
			menuIcon.setAnimation(selected);
			selectCursor.setAnimation(selected);
			movingDown = true;
			menuIcon.setFrame(menuIcon.frame - 1);
			selectCursor.setFrame(menuIcon.frame - 1);
			MainCanvas.setKeysEnabled(false);
			MainCanvas.setInputEnabled(false);
			return 1;
		case 16:
			moving = true;
			selected = GameUtil.wrapIndex(selected, 6, 1);
			// The sprites show the index before the new one, wrapping from 0 to 5. For example, a
			// new selected value of 0 plays animation 5, which drawMenu steps forward.
			menuIcon.setAnimation(selected == 0 ? 5 : selected - 1);
			selectCursor.setAnimation(selected == 0 ? 5 : selected - 1);
			movingUp = true;
			MainCanvas.setKeysEnabled(false);
			MainCanvas.setInputEnabled(false);
			return 1;
		}
		return 0;
	}

	@Override
	public final void setSelected(int selected) {
		super.setSelected(selected);
		// Keeps both sprites on the same animation as the stored selection.
		menuIcon.setAnimation(selected);
		selectCursor.setAnimation(selected);
	}

	@Override
	public final void dispose() {
		menuIcon = null;
		manager = null;
		selectCursor = null;
		highlightImage = null;
		frameImage = null;
		System.gc();
	}

}
