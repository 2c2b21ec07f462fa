/*
 * Runs the start-up screens: a logo with a sound prompt, then a table-driven logo animation over a
 * tiled background, after which finished is set. onEvent answers the prompt, turning music on or
 * off. update advances the holding, showingLogo and animating states, sleeping on the calling
 * thread for each frame's delay. paint draws whichever state is current. frameIndex is static, so
 * the animation position is shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    /**
     * Drawn only for image code 5 in paintAnimation, picked by the tag in that column's second
     * value.
     */
    public Image logoPart1 = null;
    public Image logoPart2 = null;
    public Image background = null;
    /**
     * Six images, logo0 to logo5, indexed directly by frameTable image codes 0 to 5.
     */
    public Image[] logoFrames;

    /**
     * frameTable rows copy this value when an instance is built, so later changes affect only the
     * pacing check in update.
     */
    public static int frameDelay = 40;
    /**
     * Nothing here resets it, so after the animation it stays clamped at the last row.
     */
    public static int frameIndex = 0;

    /**
     * 0 means no animation step has been timed yet.
     */
    public long lastFrameTime = 0;

    public int screenHeight = 320;
    public int screenWidth = 240;

    /**
     * Added to y = 100 for codes other than 5. For example, offsets[0] = 16 draws an image 16 px
     * lower; offsets[6] = 2 appears in the first and last rows.
     */
    public int[] offsets = new int[] {
        16, 14, 5, 1, -3, -2, 2
    };

    /**
     * Tags for code-5 columns: 18 draws logoPart1, 15 draws logoFrames[5] and -2 draws logoPart2.
     * 0 matches none, leaving that column empty for the frame.
     */
    public int[] spriteIds = new int[] {
        18, 15, -2, 0
    };

    // Each row: image index and y offset for each of the three columns, then the delay in ms.
    public int[][] frameTable = new int[][] {
        {
            2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500
        },
        {
            2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], frameDelay
        },
        {
            2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], frameDelay
        },
        {
            2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], frameDelay, 2
        },
        {
            -1, this.spriteIds[0], -1, this.spriteIds[0], -1, this.spriteIds[0], frameDelay
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[0], -1, this.spriteIds[0], frameDelay
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[1], -1, this.spriteIds[0], frameDelay
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[2], -1, this.spriteIds[0], frameDelay
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[3], -1, this.spriteIds[0], frameDelay
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[0], -1, this.spriteIds[0], frameDelay
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[1], 5, this.spriteIds[0], frameDelay, 1
        },
        {
            -1, this.spriteIds[0], 5, this.spriteIds[2], 5, this.spriteIds[1], frameDelay
        },
        {
            5, this.spriteIds[0], 5, this.spriteIds[3], 5, this.spriteIds[2], frameDelay
        },
        {
            5, this.spriteIds[1], 5, this.spriteIds[0], 5, this.spriteIds[3], frameDelay
        },
        {
            5, this.spriteIds[2], 5, this.spriteIds[1], 5, this.spriteIds[0], frameDelay
        },
        {
            5, this.spriteIds[3], 5, this.spriteIds[2], 5, this.spriteIds[1], frameDelay
        },
        {
            5, this.spriteIds[0], 5, this.spriteIds[3], 5, this.spriteIds[2], frameDelay
        },
        {
            5, this.spriteIds[1], 5, this.spriteIds[0], 5, this.spriteIds[3], frameDelay
        },
        {
            5, this.spriteIds[2], 2, this.offsets[0], 5, this.spriteIds[0], frameDelay
        },
        {
            5, this.spriteIds[3], 2, this.offsets[1], 5, this.spriteIds[1], frameDelay
        },
        {
            5, this.spriteIds[0], 2, this.offsets[2], 5, this.spriteIds[2], frameDelay
        },
        {
            5, this.spriteIds[1], 2, this.offsets[3], 5, this.spriteIds[3], frameDelay
        },
        {
            5, this.spriteIds[2], 2, this.offsets[4], 5, this.spriteIds[0], frameDelay
        },
        {
            5, this.spriteIds[3], 2, this.offsets[5], 5, this.spriteIds[1], frameDelay
        },
        {
            3, this.offsets[0], 2, this.offsets[6], 5, this.spriteIds[2], frameDelay
        },
        {
            3, this.offsets[1], 2, this.offsets[6], 5, this.spriteIds[3], frameDelay
        },
        {
            3, this.offsets[2], 2, this.offsets[6], 5, this.spriteIds[0], frameDelay
        },
        {
            3, this.offsets[3], 2, this.offsets[6], 5, this.spriteIds[1], frameDelay
        },
        {
            3, this.offsets[4], 2, this.offsets[6], 5, this.spriteIds[2], frameDelay
        },
        {
            3, this.offsets[5], 2, this.offsets[6], 5, this.spriteIds[3], frameDelay
        },
        {
            4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], frameDelay
        },
        {
            4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], frameDelay
        },
        {
            4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], frameDelay
        },
        {
            4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000
        }
    };

    /**
     * Created in loadImages, started by event 17, and stopped and cleared when the animation ends.
     */
    private MusicPlayer music;

    /**
     * Column centres relative to the (32, 30) translation in paintAnimation. Codes 3 and 4 use the
     * first and third centres in any column.
     */
    public int[] columnX = new int[] {
        35, 88, 140
    };

    public Image bgTile;
    public Image logo;
    public Image soundPrompt;

    public boolean finished;
    public boolean animating;
    /**
     * holding starts false and showingLogo true, so the first screen shown is the logo with the
     * sound prompt.
     */
    public boolean holding = false;
    public boolean showingLogo = true;

    /**
     * Shared by the holding timeout and the end-of-animation wait. loadImages and event 17 set it,
     * and the holding branch clears it to 0.
     */
    public long startTime;

    public SplashScreen() {
        loadImages();
    }

    public final void paint(Graphics g) {
        // States are checked in the order holding, showingLogo, animating; with none set, the
        // screen is cleared to black.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        if (this.holding) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logo, (this.screenWidth - this.logo.getWidth()) / 2,
                    (this.screenHeight - this.logo.getHeight()) / 2, 0);
            return;
        } else if (this.showingLogo) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logo, (this.screenWidth - this.logo.getWidth()) / 2,
                    (this.screenHeight - this.logo.getHeight()) / 2, 0);
            g.drawImage(this.soundPrompt, 0, this.screenHeight - this.soundPrompt.getHeight(), 0);
            return;
        } else if (this.animating) {
            paintAnimation(g);
            return;
        } else {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            return;
        }
    }

    private final void loadImages() {
        this.startTime = System.currentTimeMillis();
        // All loads share one try, so one failure skips every later load and leaves those fields
        // null.
        try {
            this.music = new MusicPlayer("/bin/s.mp3", "audio/mpeg", 1);

            this.logo = Image.createImage("/bin/gameLogo.png");

            this.soundPrompt = Image.createImage("/bin/soundAsk.png");
            
            this.background = Image.createImage("/bin/bg.png");
            this.bgTile = Image.createImage("/bin/bg1.png");

            this.logoFrames = new Image[6];
            for (int i = 0; i < 6; i++) {
                this.logoFrames[i] = Image.createImage("/bin/logo" + i + ".png");
            }

            this.logoPart1 = Image.createImage("/bin/logo51.png");
            this.logoPart2 = Image.createImage("/bin/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    public final void paintAnimation(Graphics g) {
        // Graphics.translate is cumulative, so translate(0, 0) changes nothing, and the
        // translate(32, 30) below stays in effect on g after return.
        g.translate(0, 0);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(1776411);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        for (int strips = this.screenWidth / this.bgTile.getWidth() + 1, i = 0; i < strips; i++) {
            g.drawImage(this.bgTile, i * this.bgTile.getWidth(), 30, 0);
        }

        g.translate(32, 30);
        g.drawImage(this.background, 0, 0, 0);

        for (int j = 0; j < 3; j++) {
            // Each row holds a code and a value per column at j*2 and j*2+1; code -1 leaves the
            // column empty.
            if (frameTable[frameIndex][j * 2] != -1) {
                int columnOffset = columnX[j];
                if (frameTable[frameIndex][j * 2] == 3) {
                    columnOffset = columnX[0];
                } else if (frameTable[frameIndex][j * 2] == 4) {
                    columnOffset = columnX[2];
                }

                // For code 5 the value is a spriteIds tag, not an offset. The part images are
                // top-centre anchored (17) at fixed heights, and offsetTable shifts columns 1 and
                // 2 one pixel left.
                if (frameTable[frameIndex][j * 2] == 5) {
                    int[] offsetTable = {
                        0, -1, -1
                    };
                    
                    if (frameTable[frameIndex][j * 2 + 1] == spriteIds[0]) {
                        g.drawImage(logoPart1, columnOffset + offsetTable[j], 73, 17);
                    } else if (frameTable[frameIndex][j * 2 + 1] == spriteIds[1]) {
                        g.drawImage(logoFrames[frameTable[frameIndex][j * 2]], columnOffset, 100, 3);
                    } else if (frameTable[frameIndex][j * 2 + 1] == spriteIds[2]) {
                        g.drawImage(logoPart2, columnOffset + offsetTable[j], 72, 17);
                    }
                } else {
                    // Draws logoFrames[code] centred (anchor 3) at the column centre and y = 100 +
                    // offset. For example, row 1 puts logoFrames[2] at (35, 105), logoFrames[0] at
                    // (88, 105) and logoFrames[1] at (140, 105).
                    g.drawImage(logoFrames[frameTable[frameIndex][j * 2]], columnOffset,
                            frameTable[frameIndex][j * 2 + 1] + 100, 3);
                }
            }
        }
    }

    public final void update() {
        // Event 17 sets musicEnabled, and that is the only way the logo state hands over to the
        // animation here.
        if (this.showingLogo && Game.musicEnabled) {
            this.animating = true;
            this.showingLogo = false;
        } else if (this.holding) {
            // Zeroing startTime lets the end-of-animation wait start a fresh clock later.
            if (System.currentTimeMillis() - this.startTime >= 2000L) {
                this.holding = false;
                this.showingLogo = true;
                this.startTime = 0L;
            }
        } else if (this.animating) {
            try {
                // Sleeps the current row's delay before advancing: 500 ms for the first row, 1000
                // ms for the last and frameDelay otherwise.
                Thread.sleep(this.frameTable[frameIndex][6]);
                frameIndex++;
                if (this.lastFrameTime == 0L) {
                    this.lastFrameTime = System.currentTimeMillis();
                } else {
                    long elapsed;
                    if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    this.lastFrameTime = System.currentTimeMillis();
                }

                // Past the end the index stays on the last row, so each later update sleeps 1000
                // ms again. The 2000 ms wait counts from whatever startTime holds, normally the
                // load or event 17 time, not from reaching the end.
                if (frameIndex >= this.frameTable.length) {
                    frameIndex = this.frameTable.length - 1;
                    if (this.startTime == 0L) {
                        this.startTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - this.startTime > 2000L) {
                        this.animating = false;
                        this.music.stop();
                        this.music = null;
                        this.finished = true;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On event 17, music starts and the next update moves from the logo to the animation through
     * musicEnabled. On event 18, music stays off and the animation starts at once.
     */
    public final void onEvent(int event) {
        switch(event) {
            case 17:
                Game.musicEnabled = true;
                this.music.play();
                this.startTime = System.currentTimeMillis();
                break;
            case 18:
                Game.musicEnabled = false;
                this.animating = true;
                this.showingLogo = false;
        }

    }
}
