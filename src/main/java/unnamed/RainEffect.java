/*
 * Draws a field of falling white streaks over a fixed 240 by 320 area. initParticles must run
 * before render, since render reads the arrays it creates. Each render call then moves every
 * handled particle by one step and draws it, so calling it once per frame animates the effect.
 * fallSpeed is shared by all particles, and highDetail picks how many of them are processed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RainEffect {

    private int screenWidth,  screenHeight;
    
    private int particleCount = 250;
    private int maxSpeed = 15;
    private int[] xPos, yPos;
    private int[] resetX, resetY, xSpeed, ySpeed, length;
    
    public boolean highDetail = false;
    public int fallSpeed = 0;

    public RainEffect() {
        this.screenWidth = 240;
        this.screenHeight = 320;
    }

    public final void initParticles() {
        this.xPos = new int[this.particleCount];
        this.yPos = new int[this.particleCount];
        this.resetX = new int[this.particleCount];
        this.resetY = new int[this.particleCount];
        this.xSpeed = new int[this.particleCount];
        this.ySpeed = new int[this.particleCount];
        this.length = new int[this.particleCount];

        for (int i = 0; i < this.particleCount; i++) {
            this.xPos[i] = GameUtil.random(this.screenWidth);
            this.resetX[i] = GameUtil.random(this.screenWidth);
            this.yPos[i] = GameUtil.random(this.screenHeight);
            // The reset height is one screen above the starting y, so a drop that resets re-enters
            // from above the top edge.
            this.resetY[i] = this.yPos[i] - this.screenHeight;
            this.ySpeed[i] = 2 + GameUtil.randomRange(5, this.maxSpeed);
            this.length[i] = 1 + GameUtil.random(12);
        }
    }

    public final void render(Graphics g) {
        // With step 3 only indexes 0, 3, ..., 249 are handled, which is 84 of the 250; the rest
        // neither move nor draw.
        int step = this.highDetail ? 1 : 3;

        for (int i = 0; i < this.particleCount; i += step) {
            // fallSpeed is added to the vertical step, so a negative value slows the fall and can
            // stop it.
            this.yPos[i] += this.ySpeed[i] + this.fallSpeed;
            this.xPos[i] -= this.xSpeed[i];

            // A drop that leaves the left edge or passes the bottom jumps back to its stored reset
            // point.
            if (this.xPos[i] < 0 || this.yPos[i] > this.screenHeight) {
                this.xPos[i] = this.resetX[i];
                this.yPos[i] = this.resetY[i];
            }

            // -1 sets every colour bit, which draws in white.
            g.setColor(-1);
            // Each drop is a vertical line of its full length plus a short slanted line from its
            // midpoint.
            g.drawLine(this.xPos[i], this.yPos[i] + this.length[i] / 2,
                    this.xPos[i] + 1, this.yPos[i] + this.length[i]);
            g.drawLine(this.xPos[i], this.yPos[i],
                    this.xPos[i], this.yPos[i] + this.length[i]);
        }
    }
}
