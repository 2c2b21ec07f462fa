/*
 * Drives the front-end menu as a state machine on the static state field: update advances timed
 * states, paint draws the screen for the current state, and handleKeyReleased and handlePointer
 * move between states. handleKeyPressed(0), also reached through step, must run first because it
 * loads the images, sprite, help view and splash that the menu states draw; reset releases most of
 * them again. The splash (state 8) leads to the main menu (state 1), whose selections open the
 * save slots, help, options, game list, exit and quit prompts, or start play through state 2.
 * Music and weather choices are written to flags on Game.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements GameScene {
    /**
     * Current screen state; it is static, so every instance and any other class that reads it
     * share one value. The values used here are -1 through 12, plus 33.
     */
    public static int state;
    /**
     * Highest main-menu index; handleMenuKey wraps selectedIndex within 0..maxIndex, so the menu
     * cycles through maxIndex + 1 positions.
     */
    public int maxIndex = 6;
    public HelpView helpView;
    public int width = 240;
    public int height = 320;
    private Image backImage;
    private Sprite scrollBar;
    private Image titleImage;
    private boolean showBorder;
    private boolean showTitle;
    private int selectedIndex;
    private SplashScreen splash;
    private TabPanel panel;
    /**
     * Cursor shared by the options page (0..1) and the game list (0..4, moved by
     * handleMoreGamesKey); selectMenuItem resets it before the options page.
     */
    private int selected;
    private SaveSlotScreen slotScreen;
    /**
     * Built once by drawOptionList; handleOptionKey toggles entries by exact string comparison, so
     * the labels also hold the current toggle state.
     */
    private String[] optionLabels;
    /**
     * Blink phase returned by MenuScreen.drawBlinkingArrows and passed back on the next frame; the
     * menu and the options page share it.
     */
    private int cursorPos;
    private Image itemImage;
    private Image arrowImage;
    private Image buttonImage;
    public String[] gameNames = {"剑侠奇缘", "圣斗士星矢", "傲剑江湖-孤独求败", "太空机动战士", "圣斗士紫龙-最终圣域"};
    public String tipText = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
    /**
     * Loaded when the screen is constructed; the prompt drawers reload it only if it has become
     * null.
     */
    public Image lastImage = GameUtil.loadImage("/bin/last.png");

    /**
     * Per-frame logic; only states 8 and 2 do any work, and every other state waits for input.
     */
    public final void update() {
        switch (state) {
            case 1:
                break;
            //开场动画结束后进入主菜单
            case 8:
                // The splash keeps updating until it flags finished; then the menu music is
                // restarted if enabled and the menu (state 1) takes over.
                if (!splash.finished) {
                    splash.update();
                } else {
                    System.out.println("isMusic:" + Game.musicEnabled);
                    if (Game.musicEnabled) {
                        MainCanvas.stopMusic();
                        MainCanvas.playMusic("/res/menu.mid");
                    }
                    state = 1;
                }
                break;
            case 2:
                // Start of play: sets the game mode and switches the canvas screen, then puts
                // state back to 1 so this switch happens only once.
                MainCanvas.gameMode = 1;
                MainCanvas.setScreen(2);
                state = 1;
                break;
            case -1:
                break;
            case 33:
            case 6:
            default:
                break;

        }
    }

    /**
     * Draws the state 33 sound prompt on a black screen, with the question centred, the two
     * answers in the bottom corners and two red lines below.
     */
    private final void showMusicPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(Font.getDefaultFont());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawString("是否开启声音", width >> 1, height >> 1, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("否", width - 5, height - 5, Graphics.BASELINE | Graphics.RIGHT);
        g.drawString("是", 5, height - 5, Graphics.BASELINE | Graphics.LEFT);
        g.setColor(255, 0, 0);
        g.drawString("建议关闭音乐", width >> 1, 100 + height >> 1, Graphics.BASELINE
                | Graphics.HCENTER);
        g.drawString("游戏可以运行得更流畅", width >> 1, 150 + height >> 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Clears the screen, then draws only what belongs to the current state; state 0 and unlisted
     * states are left blank.
     */
    public final void paint(Graphics g) {
        GameUtil.fillScreenAndReset(g, 0);
        switch (state) {
            case -1:
                // State -1 passes the showTitle and showBorder fields where state 1 passes fixed
                // true values.
                g.drawImage(backImage, 0, 0, 0);
                drawMenu(g, showTitle, showBorder);
                break;
            case 3:
            case 4:
                helpView.paint(g);
                break;
            case 5:
                drawOptions(g);
                break;
            case 1:
                g.drawImage(backImage, 0, 0, 0);
                drawMenu(g, true, true);
                break;
            case 6:
                // The slot screen exists only after selectMenuItem(1) and is cleared by
                // returnToMenu, so the null check keeps state 6 from painting without one.
                if (slotScreen != null)
                    slotScreen.paint(g);
                break;
            case 8:
                splash.paint(g);
                break;
            case 10:
                drawExitPrompt(g);
                break;
            case 12:
                drawQuitPrompt(g);
                break;
            case 9:
                drawGameList(g);
                break;
            case 11:
                drawMoreGames(g);
                break;
            case 7:
                drawMusicPrompt(g);
                break;
            case 33://是否开启音乐
                showMusicPrompt(g);
                break;
            case 0:
                break;
        }
    }

    /**
     * Routes a released key to the handler of the current state; it always returns false.
     */
    public final boolean handleKeyReleased(int keyCode) {
        switch (state) {
            case 1:
                handleMenuKey(keyCode);
                break;
            case 7:
                handleSoundPrompt(keyCode);
                break;
            case 5:
                handleOptionKey(keyCode);
                break;
            case 6:
                // Sub-screens return 1 when they are done, which sends the user back to the menu.
                if (slotScreen.handleKey(keyCode) == 1)
                    returnToMenu();
                break;
            case 8:
                splash.onEvent(keyCode);
                break;
            case 10:
                // Exit prompt: key 17 returns to the menu, and key 18 moves on to the more-games
                // page (state 11).
                switch (keyCode) {
                    case 17:
                        returnToMenu();
                        break;
                    case 18:
                        state = 11;
                        break;
                }
                break;
            //是否退出复选窗口
            case 12:
                switch (keyCode) {
                    case 17:
                        // exitGame is called before the platform request; a
                        // ConnectionNotFoundException from the request is only printed.
                        try {
                            MainCanvas.exitGame();
                            MainMIDlet.midlet.platformRequest("http://portal.example/cms/go/page");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 18:
                        returnToMenu();
                        break;
                }
                break;
            case 11:
                // On the more-games page, key 17 both exits and opens the fixed web page, while
                // key 18 only exits.
                switch (keyCode) {
                    case 17:
                        try {
                            MainCanvas.exitGame();
                            MainMIDlet.midlet.platformRequest("http://portal.example/cms/go/page");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 18:
                        MainCanvas.exitGame();
                        break;
                }

                break;
            case 9:
                handleMoreGamesKey(keyCode);
                break;
            case 3:
            case 4:

                if (helpView.handleKey(keyCode) == 1)
                    returnToMenu();
                break;
            //音乐是否开启
            case 33:
                // Key 17 turns music on and restarts the menu tune, key 18 clears the music flag,
                // and either key lands on the menu.
                if (keyCode == 17) {
                    Game.musicEnabled = true;
                    if (Game.musicEnabled) {
                        MainCanvas.stopMusic();
                        MainCanvas.playMusic("/res/menu.mid");
                    }
                    state = 1;
                }
                if(keyCode==18){
                    state=1;
                    Game.musicEnabled=false;
                }
                break;
            case 0:
            case 2:
            default:
                break;
        }
        return false;
    }

    /**
     * Drops the slot screen so the next selectMenuItem(1) builds and initialises a fresh one,
     * returns to the menu state and asks the VM to collect garbage.
     */
    private final void returnToMenu() {
        slotScreen = null;
        state = 1;
        Runtime.getRuntime().gc();
    }

    /**
     * Always reports false, whatever the key.
     */
    public final boolean isKeyHeld(int keyCode) {
        return false;
    }

    /**
     * A tap matters only in states 3 to 6, and only strictly inside the box that ends at (230,
     * 315), as wide as "返回" and one font line tall. With a text width of 24 and a height of 16,
     * that box is x 207..229 and y 300..314.
     */
    public final boolean handlePointer(int x, int y) {
        switch (state) {
            case 3:
            case 4:
            case 5:
            case 6:
                if (x > 230 - GameUtil.font.stringWidth("返回") && x < 230 && y > 315 - GameUtil.font.getHeight() && y < 315)
                        returnToMenu();
                break;
            default:
        }
        return false;

    }

    /**
     * Draws the state 7 sound prompt on a fixed 240 by 320 black screen, framing each answer in a
     * box two characters wide, and restores the caller's colour afterwards.
     */
    private final void drawMusicPrompt(Graphics g) {
        int mClr = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("是否开启声音", (240 - GameUtil.font.stringWidth("是否开启声音")) / 2 + 3, 160, 0);
        g.drawString("是", 6, 320 - GameUtil.fontHeight, 0);
        g.drawString("否", 240 - GameUtil.font.stringWidth("否") - 3 - 3, 320 - GameUtil.fontHeight, 0);
        g.drawRect(0, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 1, GameUtil.fontHeight + 1);
        g.drawRect(240 - GameUtil.font.stringWidth("否否") - 3, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 1, GameUtil.fontHeight + 1);
        g.setColor(mClr);
    }

    /**
     * Keys 13 and 15 move the selection up, 14 and 16 move it down, both wrapping, and 19
     * activates it. For example, going up from 0 gives maxIndex (6), and going down from 6 gives
     * 0.
     */
    private final void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                // Rewinding the sprite to frame 0 makes drawMenu replay its animation before the
                // title and arrows reappear.
                scrollBar.setFrame(0);
                if (selectedIndex - 1 < 0) {
                    selectedIndex = maxIndex;
                } else {
                    selectedIndex--;
                }
                break;
            case 14:
            case 16:
                scrollBar.setFrame(0);
                if (selectedIndex + 1 > maxIndex) {
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }
                break;
            case 19:
                selectMenuItem(selectedIndex);
                break;
        }
    }

    /**
     * Maps a menu index to the next state, first preparing whatever that state needs.
     */
    private final void selectMenuItem(int itemIndex) {
        switch (itemIndex) {
            case 1:
                // The slot screen is kept across visits until returnToMenu clears it, so init(1)
                // runs only when a new one is made.
                if (slotScreen == null) {
                    slotScreen = new SaveSlotScreen();
                    slotScreen.init(1);
                }
                state = 6;
                break;
            case 3:
                // Help states 4 and 3 load chapters 1 and 0 beforehand, since paint and key
                // handling hand both states to helpView.
                state = 4;
                helpView.loadChapter(1);
                break;
            case 5:
                state = 3;
                helpView.loadChapter(0);
                break;
            case 7:
                state = 9;
                break;
            case 6:
                state = 10;
                break;
            case 2:
                state = 12;
                break;

            case 0:
                // Clears every bonus id before play; update then acts on state 2.
                for (int i = 0; i < Game.bonusIds.length; i++) {
                    Game.bonusIds[i] = 0;
                }
                state = 2;
                break;
            case 4:
                // 选项页只有两项，游戏列表留下的下标可能越界
                selected = 0;
                state = 5;
                break;
        }
    }

    /**
     * Plays the sprite animation one frame per call until its last frame, then keeps drawing that
     * frame and adds the title and the blinking arrows. When both flags are true the state is also
     * set to 1.
     */
    private final void drawMenu(Graphics g, boolean drawBorder, boolean drawTitle) {
        if (drawBorder) {
            if (drawTitle) {
                state = 1;
            }
            if (scrollBar.frame < scrollBar.getFrameCount() - 1) {
                scrollBar.paint(g);
                scrollBar.tick();
            } else {
                scrollBar.paint(g);
                // The arrow image is loaded on first need and reused after that.
                if (arrowImage == null) {
                    arrowImage = GameUtil.loadImage("/res/menu/jj.png");
                }
                // Centred horizontally at y 283; selectedIndex is passed along, so the drawn title
                // follows the selection.
                GameUtil.drawImageRegion(g, titleImage, (240 - titleImage.getWidth()) / 2, 283, 58, 14, selectedIndex, 0);
                cursorPos = MenuScreen.drawBlinkingArrows(g, 70, 160, 285, arrowImage, cursorPos);
            }
        }
    }

    /**
     * Doubles as the loading step behind step(): stage 0 builds every resource the menu draws,
     * stages 0 and 1 return false, and other values return true.
     */
    public final boolean handleKeyPressed(int keyCode) {
        switch (keyCode) {
            case 2:
                break;
            case 0:
                if (Game.musicEnabled)
                    MainCanvas.playMusic("/res/menu.mid");
                helpView = new HelpView(MainCanvas.gameState);
                backImage = GameUtil.loadImage("/res/menu/back1.png");
                // The shared Background is created only once, then reused by the options page and
                // the game list.
                if (Game.sharedCache == null) {
                    Game.sharedCache = new Background();
                }
                scrollBar = new Sprite(GameUtil.loadImage("/res/menu/bz.png"), 76, 20);
                scrollBar.setPosition((240 - scrollBar.getWidth()) / 2, 280);
                titleImage = GameUtil.loadImage("/res/menu/zi.png");

                splash = new SplashScreen();
                // Only a first load plays the splash; if the menu is already showing, the reload
                // keeps state 1.
                if (state != 1) {
                    state = 8;
                }
            // Stage 0 has no break and falls through to here, so it also returns false.
            case 1:
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Stops music and drops the cached panel and images. The button image, item image and panel
     * are rebuilt lazily when next drawn. The sprite, title and background image are rebuilt only
     * by handleKeyPressed(0), which must run again before the menu is painted.
     */
    public final void reset() {
        MainCanvas.stopMusic();
        panel = null;
        buttonImage = null;
        itemImage = null;
        scrollBar = null;
        titleImage = null;
        backImage = null;
        System.gc();
    }

    // ===== 选项页面逻辑 =====
    private final void drawOptions(Graphics g) {
        // Built once with its bounds, image and selected tab, then reused on every paint until
        // reset clears it.
        if (panel == null) {
            panel = new TabPanel();
            panel.setBounds(5, 5, 230, 30);
            panel.setItems(GameUtil.loadImage("/res/ui/optitle.png"), 0, 3, 1);
            panel.setSelected(2);
        }

        Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
        panel.paint(g);

        drawOptionList(g);
        // Only the right-hand button is drawn on this page.
        drawButtons(g, false, true);
    }

    /**
     * Lazily loads the button image and draws the requested buttons at y 315, near the left (x 5)
     * and right (x 235) edges, each drawn with half the image's width.
     */
    private final void drawButtons(Graphics g, boolean drawLeft, boolean drawRight) {
        if (buttonImage == null) {
            buttonImage = GameUtil.loadImage("/res/ui/button.png");
        }

        if (drawLeft) {
            GameUtil.drawFrame(g, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(),
                    0, 0, 36);
        }

        if (drawRight) {
            GameUtil.drawFrame(g, buttonImage, 235, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, 40);
        }
    }

    private final void drawOptionList(Graphics g) {
        // Labels are built once from the flags: the first reflects musicEnabled, the second weatherEnabled.
        // Later changes go through handleOptionKey, which edits labels and flags together.
        if (optionLabels == null) {
            if (Game.musicEnabled && Game.weatherEnabled)
                optionLabels = new String[]{"音乐：开", "天气：开"};
            else if (Game.musicEnabled && !Game.weatherEnabled)
                optionLabels = new String[]{"音乐：开", "天气：关"};
            else if (!Game.musicEnabled && Game.weatherEnabled)
                optionLabels = new String[]{"音乐：关", "天气：开"};
            else if (!Game.musicEnabled && !Game.weatherEnabled)
                optionLabels = new String[]{"音乐：关", "天气：关"};
        }

        if (itemImage == null) {
            itemImage = GameUtil.loadImage("/res/ui/item.png");
        }
        g.setFont(GameUtil.font);
        // Rows start 20 pixels below the panel's bottom edge. Each row is 20 + fontHeight tall and
        // is followed by a 20-pixel gap; with fontHeight 16, rows are 36 tall and their tops are
        // 56 apart.
        int x = panel.posX + 10;
        int startY = 10 + panel.posY + panel.height + 10;
        int itemHeight = 20 + GameUtil.fontHeight;
        int pad = 10;
        int centerX = 0;
        for (int i = 0; i < optionLabels.length; i++) {
            int y = startY + i * (20 + itemHeight);
            Game.sharedCache.drawPanel(g, x, y, panel.width - 2 * pad, itemHeight);

            if (i == selected)
                g.setColor(0xf1de63);
            else
                g.setColor(0xffffff);

            int textWidth = GameUtil.font.stringWidth(optionLabels[i]);
            // Centres the text within the panel's width; the value from the last row stays in
            // centerX and is used for the arrows below.
            centerX = (panel.width - textWidth) / 2;
            int textX = x + centerX - 10;
            int textY = startY + i * (20 + itemHeight) + 10;
            g.drawString(optionLabels[i], textX, textY, 0);
        }
        // The arrows bracket the selected label using that centerX and sit one item-image height
        // below the top of the selected row.
        cursorPos = MenuScreen.drawBlinkingArrows(g, centerX - 10, centerX + GameUtil.font.stringWidth(optionLabels[selected]) + 10,
                startY + itemImage.getHeight() + selected * (20 + itemHeight),
                itemImage, cursorPos);
    }

    /**
     * Keys 13 and 14 move between the two rows, wrapping either way, key 18 leaves the page, and
     * keys 15 and 16 both toggle the selected row.
     */
    private final void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case 18:
                returnToMenu();
                break;
            case 13:
                if (selected <= 0)
                    selected = 1;
                else
                    selected--;
                break;
            case 14:
                if (selected >= 1)
                    selected = 0;
                else
                    selected++;
                break;
            case 15:
                if (selected == 0) {
                    // The label text decides which way the toggle goes, so it must match the
                    // strings drawOptionList builds exactly. Turning music on plays the menu tune,
                    // and turning it off pauses it.
                    if (optionLabels[selected].equals("音乐：关")) {
                        optionLabels[selected] = "音乐：开";
                        Game.musicEnabled = true;
                        MainCanvas.playMusic("/res/menu.mid");
                    } else {
                        optionLabels[selected] = "音乐：关";
                        Game.musicEnabled = false;
                        MainCanvas.pauseMusic();
                    }
                } else {
                    if (optionLabels[selected].equals("天气：关")) {
                        optionLabels[selected] = "天气：开";
                        Game.weatherEnabled = true;
                    } else {
                        optionLabels[selected] = "天气：关";
                        Game.weatherEnabled = false;
                    }
                }
                break;
            case 16:
                if (selected == 0) {
                    if (optionLabels[selected].equals("音乐：关")) {
                        optionLabels[selected] = "音乐：开";
                        Game.musicEnabled = true;
                        MainCanvas.playMusic("/res/menu.mid");
                    } else {
                        optionLabels[selected] = "音乐：关";
                        Game.musicEnabled = false;
                        MainCanvas.pauseMusic();
                    }
                } else {
                    if (optionLabels[selected].equals("天气：关")) {
                        optionLabels[selected] = "天气：开";
                        Game.weatherEnabled = true;
                    } else {
                        optionLabels[selected] = "天气：关";
                        Game.weatherEnabled = false;
                    }
                }
                break;
        }
    }

    /**
     * State 7 answers: key 17 turns music on and starts the menu tune, key 18 leaves the music
     * flag as it was, and both go to the menu.
     */
    private final void handleSoundPrompt(int keyCode) {
        switch (keyCode) {
            case 17:
                Game.musicEnabled = true;
                MainCanvas.playMusic("/res/menu.mid");
                state = 1;
                break;
            case 18:
                state = 1;
                break;

        }

    }

    //===游戏体验游戏列表
    private final void drawGameList(Graphics g) {
        Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
        g.setColor(0xffffff);
        // Names are drawn 20 pixels apart starting at y 10, with the selected one in red.
        for (int i = 0; i < gameNames.length; i++) {
            if (i == selected) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(gameNames[i], 20, 10 + i * 20, 0);
        }
        GameUtil.drawWrappedText(g, tipText, 20, 160, 200, 160, 0xffffff, 0);
        g.drawString("立刻下载", 5, 315 - GameUtil.fontHeight, 0);
        drawButtons(g, false, true);
        if (itemImage == null) {
            itemImage = GameUtil.loadImage("/res/ui/item.png");
        }
        // Draws the right half of the item image as a marker beside the selected row; for example,
        // selected 2 puts it at y 50, level with the third name.
        g.drawRegion(itemImage, itemImage.getWidth() / 2, 0, itemImage.getWidth() / 2, itemImage.getHeight(), 0, 5, 10 + selected * 20, 0);
    }

    //	===游戏体验退出页面===
    private final void drawExitPrompt(Graphics g) {
        // Saves and restores the caller's colour. The title is centred as four characters of the
        // width of "是"; a width of 16 gives x = (240 - 64) / 2 + 3 = 91.
        int mClr = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);

        if (lastImage == null) {
            lastImage = GameUtil.loadImage("/bin/last.png");
        }

        g.drawImage(lastImage, 0, 0, 0);
        g.drawString("确认退出", (240 - GameUtil.font.stringWidth("是") * 4) / 2 + 3, 160, 0);
        g.drawString("否", 6, 320 - GameUtil.fontHeight, 0);
        g.drawString("是", 240 - GameUtil.font.stringWidth("否") - 3 - 3, 320 - GameUtil.fontHeight, 0);
        g.setColor(mClr);
    }

    private final void drawMoreGames(Graphics g) {
        int mClr = g.getColor();
        g.setColor(0x40404);
        g.fillRect(0, 0, 240, 320);
        if (lastImage == null) {
            lastImage = GameUtil.loadImage("/bin/last.png");
        }
        g.drawImage(lastImage, 0, 0, 0);
        g.setColor(0xffffff);
        // Lines are centred as six characters of one measured width; with a width of 16 that gives
        // (240 - 96) / 2 + 3 = 75.
        int fontWidth = GameUtil.font.stringWidth("更");
        g.drawString("更多精彩游戏", (240 - fontWidth * 6) / 2 + 3, 125, 0);
        g.drawString("尽在游戏频道", (240 - fontWidth * 6) / 2 + 3, 145, 0);
        g.drawString("wap.portal.example", (240 - fontWidth * 6) / 2, 180, 0);
        g.drawString("确认", 12, 320 - GameUtil.fontHeight, 0);
        g.drawString("退出", 240 - GameUtil.font.stringWidth("退出") - 3 - 3 - 3 - 3, 320 - GameUtil.fontHeight, 0);
        g.setColor(mClr);
    }

    private final void drawQuitPrompt(Graphics g) {
        int mClr = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        // Centres each line by its character count times the width of one character, and puts the
        // bottom labels one font height above the screen bottom.
        int fontWidth = GameUtil.font.stringWidth("链");
        if (lastImage == null) {
            lastImage = GameUtil.loadImage("/bin/last.png");
        }
        g.drawImage(lastImage, 0, 0, 0);
        g.drawString("是否退出游戏", (240 - fontWidth * 6) / 2, 115, 0);
        g.drawString("并激活联网", (240 - fontWidth * 5) / 2 - 2, 160, 0);
        g.drawString("确定", 6, 320 - GameUtil.fontHeight, 0);
        g.drawString("返回", 240 - GameUtil.font.stringWidth("返回") - 3 - 3, 320 - GameUtil.fontHeight, 0);
        g.setColor(mClr);
    }

    //====================更多游戏页面按键控制===
    private final void handleMoreGamesKey(int keyCode) {
        // Keys 17 and 19 exit and then request MainMIDlet.url[selected], so url needs an entry for
        // each of the five list rows. Key 18 returns to the menu, and keys 14 and 13 move down and
        // up, wrapping within 0..4.
        switch (keyCode) {
            case 17:
            case 19:
                try {
                    MainCanvas.exitGame();
                    MainMIDlet.midlet.platformRequest(MainMIDlet.url[selected]);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                returnToMenu();
                break;
            case 14:
                if (selected >= 4)
                    selected = 0;
                else
                    selected++;
                break;
            case 13:
                if (selected <= 0)
                    selected = 4;
                else
                    selected--;
        }
    }

    /**
     * The loading step called by the loading screen: step 0 builds the menu's resources, step 1
     * is not done yet, step 2 reports loading done.
     */
    public final boolean step(int stage) {
        return handleKeyPressed(stage);
    }
}
