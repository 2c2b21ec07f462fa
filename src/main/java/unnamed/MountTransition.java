/*
 * Loading screen scene shown between screens: it first wipes the display to black with one of
 * three randomly chosen patterns, then shows a random tip over an animated mount sprite. On the
 * first paint after the wipe it starts a background thread that resets the previous screen, steps
 * the game state in mode 1 or drops it in mode 2, then steps nextScreen until it reports it is
 * ready, passing a counter that rises by one per step. update waits for both that ready flag and a
 * minimum timer before restoring the screen and resetting itself for reuse.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MountTransition implements GameScene {
    private int state; // 0 growing squares, 1 vertical bars, 2 horizontal bars
    /**
     * Index into tips, drawn from 0 to 6.
     */
    private int tipIndex;
    /**
     * Stage number the loader thread passes to each step call; set back to 0 between the game
     * state and the next screen.
     */
    private int counter;
    /**
     * Set by the loader thread once nextScreen.step returns true.
     */
    private boolean ready;
    /**
     * True once the wipe has covered the screen; paint then draws the tip view.
     */
    private boolean finished;
    /**
     * Keeps the loader thread from being started more than once per showing.
     */
    private boolean loading = false;
    private String[] tips;
    private Sprite mountMap;
    /**
     * Rises by 2 per update; the screen is left only once it reaches 100, that is after at least
     * 50 updates.
     */
    private int timer;
    private boolean transitionDone;
    /**
     * Wipe frame; each shape is twice this size, and the wipe ends at frame 8.
     */
    private int frame;

    public MountTransition() {
        this.mountMap = new Sprite("/res/map/mounts/mountsHu.a",
                "/res/map/mounts/mountsHu.png");
        // Tip texts keep their # and $ markers for drawMarkedText.
        this.tips = new String[] {
                "\u6e38\u620f\u4e2d\u7684#\u5b9d\u7bb1$\u53ef\u4ee5\u5f00\u51fa\u5f88\u591a\u597d\u4e1c\u897f,\u5305\u62ec#\u6cd5\u5b9d$\u54e6\u3002",
                "\u6e38\u620f\u4e2d\u7684#\u953b\u9020\u5408\u6210$\u529f\u80fd\u5f88\u5f3a\u5927,\u591a\u591a\u53bb\u6536\u96c6#\u6750\u6599$\u5427\u3002",
                "\u5f53#\u6280\u80fd\u5347\u7ea7$\u5230\u4e00\u5b9a\u7a0b\u5ea6\u80fd\u591f\u5b66\u4e60\u5230#\u65b0\u7684\u66f4\u5f3a\u5927\u7684\u6280\u80fd$\u3002",
                "\u6e38\u620f\u4e2d\u6709\u4e00\u4e9b\u5e26\u6709#\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5$,\u5f88\u597d\u5f88\u5f3a\u5927\u3002",
                "\u5728\u6e38\u620f\u4e2d\u8981\u8bb0\u5f97\u53ca\u65f6#\u4fdd\u5b58\u6e38\u620f$\u54e6,\u4e0d\u7136\u89d2\u8272\u6b7b\u4ea1\u5c31\u6cea\u6d41\u6ee1\u9762\u4e86\u3002",
                "#\u602a\u7269\u7684\u6280\u80fd$\u5bf9\u73a9\u5bb6\u9020\u6210\u5f88\u5927\u7684\u4f24\u5bb3,\u6240\u4ee5#\u6839\u9aa8$\u5f88\u91cd\u8981\u54e6\u3002",
                "\u5f53#9\u79cd\u6cd5\u5b9d\u96c6\u9f50\u540e$,\u80fd\u591f\u5b66\u4e60\u5230\u5f88\u5f3a\u5927\u7684\u6280\u80fd\u3002",
                "#\u6280\u80fd\u5347\u7ea7$\u8ddf#\u6280\u80fd\u7684\u4f7f\u7528\u6b21\u6570$\u6709\u5173\uff0c\u8981\u60f3#\u63d0\u5347\u6280\u80fd\u7b49\u7ea7$\u8bf7\u5728\u6218\u6597\u4e2d#\u591a\u4f7f\u7528\u6280\u80fd$\u3002",
                "#\u4eba\u7269$\u7684#\u52a0\u70b9$\u76f8\u5f53#\u91cd\u8981$\uff0c#\u5408\u7406\u5206\u914d\u70b9\u6570$\u6709\u52a9\u4e8e\u961f\u4f0d\u5728\u6218\u6597\u4e2d#\u53d6\u5f97\u80dc\u5229$\u3002",
                "#BOSS\u6218$\u4e2d\u4f1a\u6709#\u6218\u6597\u63d0\u793a$\uff0c\u6ce8\u610f\u7559\u610f\uff0c#\u5ffd\u7565$\u5b83\u7684\u8bdd\u5f88\u53ef\u80fd#\u65e0\u6cd5\u51fb\u8d25BOSS$\u3002" };
        // Picks the wipe pattern, 0 to 2, and the tip; random(7) only reaches the first seven
        // of the ten tips.
        this.state = GameUtil.random(3);
        this.tipIndex = GameUtil.random(7);
        this.mountMap.setAnimation(3);
        // Puts the sprite at the bottom, reaching 20 pixels below the 320-pixel screen.
        this.mountMap.setPosition(0, 320 - this.mountMap.getHeight() + 20);
    }
    
    /**
     * The loading screen is never loaded through the loading screen itself; it is ready at once.
     */
    public final boolean step(int stage) {
        return true;
    }

    /**
     * Returns false once loading has started, so only the first call, made from paint, starts the
     * loader thread.
     */
    public final boolean handleKeyPressed(int key) {
        if (this.loading) {
            return false;
        }
        this.loading = true;
        new Thread() {
            private final MountTransition mount;
            {
                mount = MountTransition.this;
            }
            public final void run() {
                if (MainCanvas.previousScreen != null) {
                    MainCanvas.previousScreen.reset();
                }
                MainCanvas.previousScreen = null;
                System.gc();
                // Mode 1 steps the game state with rising counter values until it returns true,
                // before the next screen is loaded; mode 2 discards it.
                switch (MainCanvas.gameMode) {
                    case 1 : {
                        for (; !MainCanvas.gameState.step(MountTransition.getCounter(MountTransition.this)); MountTransition.this
                                .counter++)
                            ;
                        MountTransition.setCounter(MountTransition.this, 0);
                    }
                    break;
                    case 2 :
                        MainCanvas.gameState = null;
                        break;
                }
                // nextScreen is stepped the same way, and ready is set only after it returns true.
                for (; !MainCanvas.nextScreen.step(MountTransition
                        .getCounter(MountTransition.this)); MountTransition.this.counter++)
                    ;
                MountTransition.setReady(MountTransition.this, true);
            }
        }.start();
        return true;
    }

    public final void update() {
        this.mountMap.tick();
        // The sprite offset is 4 until its phase passes 180, then 0.
        if (this.mountMap. phase > 180) {
            this.mountMap.setOffset(0, 0);
        } else {
            this.mountMap.setOffset(4, 0);
        }
        this.timer += 2;
        // Both conditions are needed: loading must be done and at least 50 updates must have
        // passed, so the tip stays up even when loading is quick.
        if (this.ready && this.timer >= 100) {
            MainCanvas.restoreScreen();
            this.reset();
        }
    }

    public final void paint(Graphics g) {
        if (!this.finished) {
            this.drawTransition(g);
        } else {
            // After the wipe each paint redraws the tip and sprite and calls handleKeyPressed,
            // which starts loading only the first time.
            g.fillRect(0, 0, 240, 320);
            GameUtil.drawMarkedText(g, this.tips[this.tipIndex], 10, 50, 230, 320,
                    0x00ffffff, 0, 1);
            this.mountMap.paint(g);
            this.handleKeyPressed(0);
        }
    }

    /**
     * Prepares the next showing with a new pattern and tip; frame needs no reset here because the
     * finished wipe already set it to 0.
     */
    public final void reset() {
        this.state = GameUtil.random(3);
        this.tipIndex = GameUtil.random(7);
        this.mountMap.setAnimation(3);
        this.mountMap.setPosition(0,
                320 - this.mountMap.getHeight() + 20);
        this.counter = 0;
        this.ready = false;
        this.loading = false;
        this.timer = 0;
        this.transitionDone = false;
        this.finished = false;
    }

    public final boolean handleKeyReleased(int key) {
        return false;
    }

    public final boolean isKeyHeld(int key) {
        return false;
    }

    public final boolean handlePointer(int x, int y) {
        return false;
    }

    /**
     * Fills a 16 by 21 grid of 16-pixel cells centred at (j*16+8, i*16+8), covering the 240 by 320
     * screen, with shapes that grow by 2 pixels per paint: squares, full-height bars or full-width
     * bars depending on state. At frame 8 the shapes are 16 wide and meet, so each wipe ends after
     * 8 paints.
     */
    public final void drawTransition(Graphics g) {
        g.setColor(0);
        if (!this.transitionDone) {
            this.frame++;
        }
        switch (this.state) {
            case 0 : {
                if (!this.transitionDone) {
                    for (int i = 20; i >= 0; i--) {
                        for (int j = 15; j >= 0; j--) {
                            g.fillRect(j * 16 + 8 - this.frame, i * 16 + 8
                                    - this.frame, this.frame << 1,
                                    this.frame << 1);
                        }
                    }
                    // frame goes back to 0 so the next showing starts small, and finished switches
                    // paint to the tip view.
                    if (this.frame << 1 >= 16) {
                        this.frame = 0;
                        this.transitionDone = true;
                        this.finished = true;
                    }
                }
            }
            break;
            case 1 : {
                if (!this.transitionDone) {
                    for (int i = 20; i >= 0; i--) {
                        for (int j = 15; j >= 0; j--) {
                            g.fillRect(j * 16 + 8 - this.frame, i * 16 + 8
                                    - this.frame, this.frame << 1,
                                    320);
                        }
                    }
                    if (this.frame << 1 >= 16) {
                        this.frame = 0;
                        this.transitionDone = true;
                        this.finished = true;
                    }
                }
            }
            break;
            case 2 : {
                if (!this.transitionDone) {
                    for (int i = 20; i >= 0; i--) {
                        for (int j = 15; j >= 0; j--) {
                            g.fillRect(j * 16 + 8 - this.frame, i * 16 + 8
                                    - this.frame, 480,
                                    this.frame << 1);
                        }
                    }
                    if (this.frame << 1 >= 16) {
                        this.frame = 0;
                        this.transitionDone = true;
                        this.finished = true;
                    }
                }
            }
            break;
        }
        // Updates are re-enabled after the last wipe frame; this happens once, because paint stops
        // calling here once finished is set.
        if (this.transitionDone) {
            MainCanvas.setUpdateEnabled(true);
        }
    }
    /**
     * Static accessors the loader thread uses to read and set counter and ready.
     */
    public static final int getCounter(MountTransition ms) {
        return ms.counter;
    }
    public static final boolean setReady(MountTransition ms,boolean p) {
        ms.ready = p;
        return p;
    }
    public static final int setCounter(MountTransition ms,int p) {
         ms. counter = p;
        return p;
    }
}
