/*
 * Holds the weather effects for a map and draws the one chosen by a mode code: 1001 rain, 1002
 * rain with lightning, 1003 lightning, 1004 snow and 1005 sparser snow. setType creates the
 * effects a mode needs, and paint dispatches on the stored mode. Each paint helper logs a message
 * instead of drawing when its effect was never created. Effects made by earlier setType calls stay
 * in their fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneManager
{
  public RainEffect scene;
  public SnowEffect snowEffect;
  private TerrainMap lightningEffect;
  public int mode;

  public SceneManager()
  {
    this.scene = null;
    this.snowEffect = null;
    this.lightningEffect = null;
  }

  public final void setType(int paramInt)
  {
    switch (paramInt)
    {
    case 1001:
      this.scene = new RainEffect();
      this.scene.initParticles();
      break;
    case 1002:
      this.scene = new RainEffect();
      this.scene.initParticles();
      this.scene.highDetail = true;
    // 1002 has no break, so it also creates the lightning effect that paintSceneWithLightning
    // needs.
    case 1003:
      this.lightningEffect = new TerrainMap();
      this.lightningEffect.reset();
      break;
    case 1004:
      this.snowEffect = new SnowEffect();
      this.snowEffect.init();
      break;
    case 1005:
      this.snowEffect = new SnowEffect();
      this.snowEffect.init();
      this.snowEffect.lowDetail = true;
    }
    // Unknown modes are stored anyway, and paint then draws nothing.
    this.mode = paramInt;
  }

  public final void paint(Graphics paramGraphics)
  {
    switch (this.mode)
    {
    case 1001:
      paintScene(paramGraphics);
      break;
    case 1002:
      paintSceneWithLightning(paramGraphics);
      break;
    case 1003:
      paintLightning(paramGraphics);
      break;
    case 1004:
    case 1005:
      paintSnow(paramGraphics);
    }
  }

  public final void paintScene(Graphics paramGraphics)
  {
    if (this.scene != null)
      this.scene.render(paramGraphics);
    else
      Game.log("出错，你可能没有加载雨资源");
  }

  public final void paintSnow(Graphics paramGraphics)
  {
    if (this.snowEffect != null)
      this.snowEffect.paint(paramGraphics);
    else
      Game.log("出错，你可能没有加载雪花资源");
  }

  public final void paintLightning(Graphics paramGraphics)
  {
    if (this.lightningEffect != null)
      this.lightningEffect.render(paramGraphics);
    else
      Game.log("出错，你可能没有加载闪电资源");
  }

  public final void paintSceneWithLightning(Graphics paramGraphics)
  {
    if ((this.scene != null) && (this.lightningEffect != null))
    {
      this.lightningEffect.render(paramGraphics);
      this.scene.render(paramGraphics);
    }
    else
    {
      Game.log("出错，你可能没有加载闪电资源或者雨资源");
    }
  }

  /**
   * Requires that setType already created the effect for that mode; otherwise the field is null.
   */
  public final void setSpeed(int paramInt1, int paramInt2)
  {
    // Other modes, including 1003, are ignored.
    switch (paramInt1)
    {
    case 1001:
    case 1002:
      this.scene.fallSpeed = paramInt2;
      break;
    case 1004:
    case 1005:
      this.snowEffect.fallSpeed = paramInt2;
    }
  }
}
