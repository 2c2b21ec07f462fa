/*
 * Runs the game loop on its own thread and routes frames, keys and touches to one current scene.
 * About every 60 ms the thread calls flushGraphics, which repaints and waits for paint; paint
 * updates the current scene, reports held keys, then draws it. setScreen builds the next scene and
 * shows the shared loading scene; a later restoreScreen call installs the prepared scene, hosted
 * inside Game when one exists. Static flags gate input, update and drawing during these switches.
 * pause and resume toggle an overlay, key handling and music together.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 游戏的主画布类，负责控制整个游戏主线程、界面渲染、按键响应、音乐播放与场景切换。
 * 该类同时也是 GameCanvas，支持帧动画与键状态轮询。
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Loop control: 0 redraws on each tick, 2 ends the loop; exitGame sets 2.
     */
    private static byte runState;
    private static boolean running = true;

    // 按键与音乐相关
    private static boolean keysEnabled = true;
    /**
     * Overwritten on every poll and zeroed while input is disabled.
     */
    private static int keyStates;
    public static MusicPlayer music = null;

    // 控制标志
    private static boolean renderEnabled = true;
    private static boolean updateEnabled = true;
    private static boolean inputEnabled = true;
    public static boolean paused = false; // 是否暂停游戏

    // 当前帧时间，用于控制帧率
    private long frameTime;

    // 画面状态
    public static int screen;
    public static int gameMode;

    // 场景引用
    public static GameScene currentScreen;
    public static GameScene previousScreen;
    public static GameScene nextScreen;
    public static GameScene loadingScreen;

    // 游戏主状态
    public static Game gameState;

    /**
     * The loop thread starts before currentScreen is assigned. The loading scene is built once
     * here and reused by every later setScreen.
     */
    public MainCanvas() {
        super(false);
        GameConfig.load("/bin/sms.txt");
        setFullScreenMode(true);
        startThread(); // 启动主循环线程
        currentScreen = new GameScreen();
        currentScreen.handleKeyPressed(0);
        loadingScreen = new MountTransition();
    }

    // 播放音乐
    public static final void playMusic(String resource) {
        // The resource only matters on the first call; after that the existing player replays.
        // stopMusic clears the player so the next call loads the given resource.
        if (music == null) {
            music = new MusicPlayer(resource, "audio/midi", -1);
            music.play();
        } else {
            music.play();
        }
    }

    public static final void pauseMusic() {
        if (music != null) music.pause();
    }

    public static final void stopMusic() {
        if (music != null) music.stop();
        music = null;
    }

    // 准备指定场景，并先显示过渡画面
    public static final void setScreen(int target) {
        // Everything is switched off while scenes are rebuilt; only rendering is switched back on
        // at the end, so the loading scene draws but gets no update calls and receives only -1 for
        // input.
        setAllEnabled(false);
        screen = target;
        switch (screen) {
            case 1:
                nextScreen = new GameScreen();
                break;
            case 2:
                // Mode 1 starts a new Game; modes 3 and 5 take the Game's scene 2 or 3 as the
                // scene being left and clear that slot. Any other mode leaves nextScreen
                // unchanged.
                switch (gameMode) {
                    case 1:
                        gameState = new Game();
                        nextScreen = new WorldScreen(gameState);
                     System.out.println("GameMain:"+Game.enableMounts);
                        break;
                    case 3:
                        currentScreen = gameState.getScene(2);
                        gameState.scene = null;
                        nextScreen = new WorldScreen(gameState);
                        break;
                    case 5:
                        currentScreen = gameState.getScene(3);
                        gameState.battle = null;
                        nextScreen = new WorldScreen(gameState);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Battles reuse an existing Game and leave its scene 2; a Game is created only
                // when none exists yet.
                if (gameState == null) {
                    gameState = new Game();
                } else {
                    currentScreen = gameState.getScene(2);
                    gameState.scene = null;
                }
                nextScreen = new BattleHost(gameState);
                break;
            default:
                break;
        }

        // The scene being left is kept in previousScreen while the loading scene takes over.
        previousScreen = currentScreen;
        currentScreen = null;
        currentScreen = loadingScreen;
        setRenderEnabled(true);
    }

    // 切换到已准备好的下一场景
    public static final void restoreScreen() {
        setAllEnabled(false);
        // When a Game exists, it stays the current scene and hosts the new scene.
        if (gameState != null) {
            currentScreen = gameState;
            gameState.setScene(nextScreen);
        } else {
            currentScreen = nextScreen;
        }

		// Clearing both references before gc lets the old scenes be collected; only then are all
		// inputs and updates switched back on.
		previousScreen = null;
		nextScreen = null;
		Runtime.getRuntime().gc();
		setAllEnabled(true);
    }

    // 刷新画布
    public final void flushGraphics() {
        // The repaint region is fixed at 240x320, matching the sizes used by paint.
        repaint(0, 0, 240, 320);
        serviceRepaints();
    }

    // 绘制暂停界面或当前场景
    public final void paint(Graphics g) {
        g.setFont(GameUtil.font);
        // The text is centred horizontally: a 100-pixel-wide string starts at (240 - 100) >> 1 =
        // 70. The bottom-left label sits one font height plus 5 pixels above the bottom, next to
        // the left soft key that resumes in keyPressed.
        if (paused) {
            String text = "游戏暂停中...";
            int width = g.getFont().stringWidth(text);
            Game.sharedCache.drawPanel(g, 0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString(text, (240 - width) >> 1, 160, 0);
            g.drawString("继续", 5, 320 - g.getFont().getHeight() - 5, 0);
            return;
        }

        // Each frame runs update, then the held-key poll, then paint. Disabling update still lets
        // keys be polled.
        if (updateEnabled) currentScreen.update();
        pollKeys();
        if (renderEnabled) currentScreen.paint(g);
    }

    // 按键逻辑主处理函数：将物理按键转换为逻辑键
    private final int mapKey(int keyCode) {
        // Listed raw codes win first; any other code goes through getGameAction. Both '5' and the
        // fire action map to 19, and unknown keys map to -1.
        switch (keyCode) {
            case -22: case -7: case 22: return 18; // 右软键
            case -21: case -6: case 21: return 17; // 左软键
            case 35: return 11; // '#'
            case 42: return 12; // '*'
            case 48: return 1;  // '0'
            case 49: return 2;  // '1'
            case 51: return 4;  // '3'
            case 53: return 19; // '5'
            case 55: return 8;  // '7'
            case 57: return 10; // '9'

            default:
                switch (getGameAction(keyCode)) {
                    case 1: return 13; // 上
                    case 6: return 14; // 下
                    case 2: return 15; // 左
                    case 5: return 16; // 右
                    case 8: return 19; // 确认
                    default: return -1;
                }
        }
    }

    // 处理键盘按下事件
    public final void keyPressed(int keyCode) {
        // While paused, only the left soft key (17) does anything; every other key is dropped.
        if (paused) {
            if (mapKey(keyCode) == 17) { // 左软键继续游戏
                resume();
            }
            return;
        }

        if (keysEnabled) {
            // Presses go to the scene's handleKeyReleased. With keys disabled the scene is still
            // called, but with -1.
            currentScreen.handleKeyReleased(mapKey(keyCode));
        } else {
            currentScreen.handleKeyReleased(-1);
        }
    }

    // 轮询键状态（持续按住）
    public final void pollKeys() {
        // Only one held key is reported per frame, in the order up, down, left, right, fire. -1
        // means input is disabled and -2 means no key is held.
        if (!inputEnabled) {
            keyStates = 0;
            currentScreen.isKeyHeld(-1);
            return;
        }

        keyStates = getKeyStates();

        if ((keyStates & UP_PRESSED) != 0) {
            currentScreen.isKeyHeld(13);
        } else if ((keyStates & DOWN_PRESSED) != 0) {
            currentScreen.isKeyHeld(14);
        } else if ((keyStates & LEFT_PRESSED) != 0) {
            currentScreen.isKeyHeld(15);
        } else if ((keyStates & RIGHT_PRESSED) != 0) {
            currentScreen.isKeyHeld(16);
        } else if ((keyStates & FIRE_PRESSED) != 0) {
            currentScreen.isKeyHeld(19);
        } else {
            currentScreen.isKeyHeld(-2); // 无键被按
        }
    }

    // 处理触摸事件
    public final void pointerPressed(int x, int y) {
        // With keys disabled the scene still gets a call, with (0, -1) in place of the real point.
        if (keysEnabled) {
            currentScreen.handlePointer(x, y);
        } else {
            currentScreen.handlePointer(0, -1);
        }
    }

    // 游戏主循环线程
    public final void run() {
        // Each tick has a 60 ms budget: if the work took 25 ms the thread sleeps 35; if it took 60
        // ms or more it does not sleep. Once runState is 2, running turns false and the loop ends
        // after that tick.
        while (running) {
            long start = System.currentTimeMillis();
            switch (runState) {
                case 0:
                    flushGraphics();
                    break;
                case 2:
                    running = false;
                    break;
            }

            // 控制帧率（约 16.6fps）
            frameTime = System.currentTimeMillis() - start;
            if (frameTime < 60L) {
                try {
                    Thread.sleep(60L - frameTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 启动主线程
    private final void startThread() {
        new Thread(this).start();
    }

    // 继续游戏（取消暂停）
    public static final void resume() {
        paused = false;
        setKeysEnabled(true);
        // Music restarts only under the same Game.musicEnabled condition that pause uses.
        if (music != null && Game.musicEnabled) {
            music.play();
        }
    }

    // 退出游戏
    public static final void exitGame() {
        // Setting runState to 2 stops the loop on its next tick. destroyApp runs on a new thread,
        // so the caller returns without waiting for it.
        setAllEnabled(false);
        runState = 2;
        new Thread() {
            public final void run() {
                MainMIDlet.midlet.destroyApp(false);
            }
        }.start();
    }

    public final void showNotify() {}

    /**
     * Hiding the canvas pauses the game. showNotify does nothing, so play resumes only through the
     * left soft key.
     */
    public final void hideNotify() {
        setKeysEnabled(false);
        pause();
    }

    public static final void pause() {
        paused = true;
        setKeysEnabled(false);
        // Music is paused only when Game.musicEnabled is set; resume uses the same condition.
        if (music != null && Game.musicEnabled) {
            music.pause();
        }
    }

    // -------- 控制开关 --------
    public static final void setKeysEnabled(boolean v) { keysEnabled = v; }
    public static final void setRenderEnabled(boolean v) { renderEnabled = v; }
    public static final void setUpdateEnabled(boolean v) { updateEnabled = v; }
    public static final void setInputEnabled(boolean v) { inputEnabled = v; }
    /**
     * Sets all four gates together; setScreen and restoreScreen depend on this to freeze and then
     * release the scene.
     */
    public static final void setAllEnabled(boolean v) {
        inputEnabled = v;
        updateEnabled = v;
        renderEnabled = v;
        keysEnabled = v;
    }
}
