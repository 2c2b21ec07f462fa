/*
 * Simulates snowfall over a fixed 240 by 320 area. init must run first: it sizes the particle
 * arrays to half the width and gives each flake a random position, a sideways drift and a grey
 * shade. Each paint call moves and draws only a strided subset of particles, so the other flakes
 * never animate. Flakes that pass the bottom restart at the top with their drift reversed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SnowEffect
{
  public int width;
  public int height;
  public int fallSpeed;
  public int count;
  public int maxDrift;
  public int[] xs;
  public int[] ys;
  public int[] drift;
  public int[] colors;
  public boolean lowDetail = false;

  public SnowEffect()
  {
    this.width = 240;
    this.height = 320;
  }

  /**
   * Draws only every fourth particle, or every eighth in lowDetail. With count 120 and stride 4
   * that is 30 pixel flakes and 30 square flakes.
   */
  public final void paintFlakes(Graphics g)
  {
    int j;
    if (this.lowDetail)
      j = 8;
    else
      j = 4;
    int i;
    int k;
    // even indices: single-pixel flakes that wrap horizontally
    for (i = 0; i < this.count; i += j)
    {
      k = GameUtil.random(3) - GameUtil.random(3);
      this.drift[i] += k;
      if (this.drift[i] > this.maxDrift)
        this.drift[i] = this.maxDrift;
      else if (this.drift[i] < -this.maxDrift)
        this.drift[i] = (-this.maxDrift);
      if (this.xs != null)
        this.xs[i] += this.drift[i];
      // Adding width before the modulo wraps a small negative x, so -2 becomes 238.
      this.xs[i] = ((this.xs[i] + this.width) % this.width);
      this.ys[i] += 1 + GameUtil.random(this.maxDrift) - GameUtil.random(this.maxDrift);
      if (this.ys[i] >= this.height)
      {
        this.ys[i] = 0;
        this.drift[i] *= -1;
      }
      g.setColor(this.colors[i]);
      g.drawLine(this.xs[i], this.ys[i], this.xs[i], this.ys[i]);
    }
    // odd indices: 3x3 flakes falling at fallSpeed
    for (i = 1; i < this.count; i += j)
    {
      k = GameUtil.random(3) - GameUtil.random(3);
      this.drift[i] += k;
      if (this.drift[i] > this.maxDrift)
        this.drift[i] = this.maxDrift;
      else if (this.drift[i] < -this.maxDrift)
        this.drift[i] = (-this.maxDrift);
      if (this.xs != null)
        this.xs[i] += this.drift[i];
      this.xs[i] = ((this.xs[i] + this.width) % this.width);
      // Square flakes fall 1 + fallSpeed px per frame, which is 1 px when fallSpeed is 0.
      this.ys[i] += 1 + this.fallSpeed;
      if (this.ys[i] >= this.height)
      {
        this.ys[i] = 0;
        this.drift[i] *= -1;
      }
      g.setColor(this.colors[i]);
      g.fillRect(this.xs[i], this.ys[i], 3, 3);
    }
  }

  public final void init()
  {
    // Gives 120 particles for width 240. maxDrift 2 bounds each drift to -2..2.
    this.count = (this.width >> 1);
    this.maxDrift = 2;
    this.xs = new int[this.count];
    this.drift = new int[this.count];
    this.ys = new int[this.count];
    this.colors = new int[this.count];
    for (int i = 0; i < this.count; i++)
    {
      this.drift[i] = (GameUtil.random(this.maxDrift * 2 + 1) - this.maxDrift);
      this.xs[i] = GameUtil.random(this.width);
      this.ys[i] = GameUtil.random(this.height);
      int j = GameUtil.random(100);
      // Shade 154 plus a random amount is copied into red, green and blue with full alpha, which
      // makes each flake an opaque grey.
      int k = 154 + j;
      k = 0xFF000000 | k << 16 | k << 8 | k;
      this.colors[i] = k;
    }
  }

  public final void paint(Graphics g)
  {
    paintFlakes(g);
  }
}
