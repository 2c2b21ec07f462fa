/*
 * Map actor built on Sprite that turns direction-key codes into walking, animation and
 * collision-checked movement. isKeyHeld maps key codes 14, 13, 15 and 16 to directions 0 to 3 and
 * records the held key in keyHeld, so a repeated press does not restart the walk; it then calls
 * the subclass's onMoved. tryMove shifts the sprite by moveStep, asks the subclass's findTarget
 * for a blocking rectangle and snaps the collision box flush against it. update ticks the
 * animation and then runs onUpdate, both only while active, and paint draws just the optional face
 * icon above the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapObject extends Sprite
  implements GameScene
{
  /**
   * Action code: setActionState treats 4 and 7 as standing, 5 as walking and 6 as standing with
   * the face icon shown.
   */
  public byte actionState;
  public int moveStep;
  public int direction;
  public int animFrame;
  public int animTick;
  /**
   * One row per direction. Column 0 chooses animation ids (0) or plain frame indices (1); column 1
   * is used for standing and column 2 for walking.
   */
  public int[][] animTable;
  /**
   * One slot per direction plus slot 4 for the release code. 0 marks the slot currently held and
   * -1 marks every other slot.
   */
  private int[] keyHeld;
  private FrameAnimation faceSprite;
  public boolean showFace;
  private boolean canMove;
  public WorldScreen map;
  public int x;

  /**
   * Reads sprite data from the resource path paramString1 and pairs it with the image loaded from
   * paramString2.
   */
  public MapObject(WorldScreen paramMap, String paramString1, String paramString2)
  {
    this(paramMap);
    ObjectPool.loadSprite(this, paramString1, GameUtil.loadImage(paramString2));
  }

  public MapObject(WorldScreen paramMap)
  {
    this.actionState = 4;
    this.moveStep = 6;
    this.keyHeld = new int[] { -1, -1, -1, -1, -1 };
    this.canMove = true;
    // Direction d stands with animation 2d and walks with animation 2d+1.
    this.animTable = new int[][] { { 0, 0, 1 }, { 0, 2, 3 }, { 0, 4, 5 }, { 0, 6, 7 } };
    this.map = paramMap;
  }

  public MapObject()
  {
    this.actionState = 4;
    this.moveStep = 6;
    this.keyHeld = new int[] { -1, -1, -1, -1, -1 };
    this.canMove = true;
    this.animTable = new int[][] { { 0, 0, 1 }, { 0, 2, 3 }, { 0, 4, 5 }, { 0, 6, 7 } };
  }

  public MapObject(WorldScreen paramMap, Image paramImage, int paramInt1, int paramInt2)
  {
    super(paramImage, paramInt1, paramInt2);
    this.actionState = 4;
    this.moveStep = 6;
    this.keyHeld = new int[] { -1, -1, -1, -1, -1 };
    this.canMove = true;
    // Frame mode with no indices. update skips tick for these.
    this.animTable = new int[][] { { 1, -1, -1 }, { 1, -1, -1 }, { 1, -1, -1 }, { 1, -1, -1 } };
    this.map = paramMap;
  }

  public final void loadSprite(String paramString1, String paramString2)
  {
    ObjectPool.loadSprite(this, paramString1, GameUtil.loadImage(paramString2));
  }

  public final void startAnim(int paramInt)
  {
    playAnimation(paramInt, (byte)1);
  }

  /**
   * paramByte picks the column: startAnim passes 1 and walking state 5 passes 2. A row whose
   * column 0 is 0 switches to the animation id held in that column.
   */
  public final void playAnimation(int paramInt, byte paramByte)
  {
    this.direction = paramInt;
    if (this.animTable[paramInt][0] == 0)
      setAnimation(this.animTable[paramInt][paramByte]);
    else if ((this.animTable[paramInt][1] == 1) && (this.animTable[paramInt][1] != -1))
      setFrame(this.animTable[paramInt][paramByte]);
  }

  public final void activate()
  {
    this.active = true;
    setVisible(true);
  }

  public final void deactivate()
  {
    this.active = false;
    setVisible(false);
  }

  /**
   * Stores the state and restarts the matching animation for the current direction. Only state 6
   * shows the face icon, always with face 0.
   */
  public final void setActionState(byte paramByte)
  {
    this.actionState = paramByte;
    switch (paramByte)
    {
    case 4:
      startAnim(this.direction);
      setFace(false, 0);
      break;
    case 7:
      startAnim(this.direction);
      setFace(false, 0);
      break;
    case 6:
      startAnim(this.direction);
      setFace(true, 0);
      break;
    // There is no break here, so walking also falls through to hide the face icon.
    case 5:
      playAnimation(this.direction, (byte)2);
    default:
      setFace(false, 0);
    }
  }

  /**
   * A direction already marked held (0) is ignored, so key repeat does not restart the walk. A new
   * direction first releases the others, so turning always replays the walk.
   */
  public final void onDirectionKey(int paramInt)
  {
    if (this.keyHeld[paramInt] != 0)
    {
      clearOtherKeys(paramInt);
      this.keyHeld[paramInt] = 0;
      startAnim(paramInt);
      setActionState((byte)5);
    }
  }

  private final void clearOtherKeys(int paramInt)
  {
    for (int i = 0; i < this.keyHeld.length; i++)
      if (i != paramInt)
        this.keyHeld[i] = -1;
  }

  /**
   * Only the face icon is drawn here, in screen space. It is shifted 3 px right of posX and placed
   * so its bottom touches posY, with both values minus the camera offset.
   */
  public void paint(Graphics paramGraphics)
  {
    if ((this.showFace) && (this.faceSprite != null))
    {
      this.faceSprite.setPosition(this.posX + 3 - WorldScreen.camX, this.posY - this.faceSprite.getFrameHeight() - WorldScreen.camY);
      this.faceSprite.paint(paramGraphics);
    }
  }

  public abstract void onMoved(int paramInt);

  public abstract void onUpdate();

  /**
   * Inactive objects neither animate nor run onUpdate, and frame-mode rows are not ticked.
   */
  public final void update()
  {
    if (!this.active)
      return;
    if (this.animTable[this.direction][0] != 1)
      tick();
    onUpdate();
  }

  /**
   * Always returns false. Code -2 returns the object to standing once, using slot 4 to ignore
   * repeats until a direction is pressed again.
   */
  public final boolean isKeyHeld(int paramInt)
  {
    if (!this.active)
      return false;
    switch (paramInt)
    {
    default:
      break;
    case -2:
      if (this.keyHeld[4] != 0)
      {
        clearOtherKeys(4);
        this.keyHeld[4] = 0;
        setActionState((byte)4);
      }
      break;
    case 14:
      onDirectionKey(0);
      onMoved(0);
      break;
    case 13:
      onDirectionKey(1);
      onMoved(1);
      break;
    case 15:
      onDirectionKey(2);
      onMoved(2);
      break;
    case 16:
      onDirectionKey(3);
      onMoved(3);
    }
    return false;
  }

  // each move returns true when blocked by the map edge or a collision box
  private final boolean moveDown(int paramInt)
  {
    // paramInt is the collision bottom. At or beyond the map height the object does not move, and
    // the move counts as blocked.
    if (paramInt < this.map.getMapHeight())
    {
      moveBy(0, this.moveStep);
      int[] arrayOfInt;
      if (((arrayOfInt = findTarget()) != null) && (this.canMove))
      {
        // This is the offset from posY to the collision bottom, and the new posY puts that bottom
        // on the top edge of the rectangle, read as x, y, width, height. For example, posY 50,
        // bottom 80 and rectangle top 90 give posY 60.
        int j = getCollisionY(0) + getCollisionHeight(0);
        paramInt = j - this.posY;
        setPosition(this.posX, arrayOfInt[1] - paramInt);
        return true;
      }
      return false;
    }
    return true;
  }

  private final boolean moveUp(int paramInt)
  {
    // The move is blocked without moving once paramInt, the upper bound passed in, reaches 0.
    if (paramInt > 0)
    {
      moveBy(0, -this.moveStep);
      int[] arrayOfInt;
      if (((arrayOfInt = findTarget()) != null) && (this.canMove))
      {
        // This places the collision top one pixel below the bottom edge of the rectangle. For
        // example, posY 100, collision top 110 and a rectangle at y 80 with height 20 give posY
        // 91, which puts the top at 101.
        paramInt = getCollisionY(0) - this.posY - 1;
        setPosition(this.posX, arrayOfInt[1] + arrayOfInt[3] - paramInt);
        return true;
      }
      return false;
    }
    return true;
  }

  private final boolean moveLeft(int paramInt)
  {
    // paramInt is the collision left edge. At 0 or less the move is blocked without moving.
    if (paramInt > 0)
    {
      moveBy(-this.moveStep, 0);
      int[] arrayOfInt;
      if (((arrayOfInt = findTarget()) != null) && (this.canMove))
      {
        // Snaps the collision left edge onto the right edge of the rectangle.
        paramInt = getCollisionX(0) - this.posX;
        setPosition(arrayOfInt[0] + arrayOfInt[2] - paramInt, this.posY);
        return true;
      }
      return false;
    }
    return true;
  }

  private final boolean moveRight(int paramInt)
  {
    // i is the right edge offset from posX. At or past the map width the sprite is clamped so that
    // edge sits on the boundary, and the move counts as blocked.
    int i = getCollisionX(0) + getCollisionWidth(0) - this.posX;
    if (paramInt >= this.map.getMapWidth())
    {
      setPosition(this.map.getMapWidth() - i, this.posY);
      return true;
    }
    else
      moveBy(this.moveStep, 0);
    int[] arrayOfInt;
    if (((arrayOfInt = findTarget()) != null) && (this.canMove))
    {
      // Puts the right edge on the left edge of the rectangle. For example, i 12 and rectangle x
      // 100 give posX 88.
      setPosition(arrayOfInt[0] - i, this.posY);
      return true;
    }
    return false;
  }

  /**
   * Moves one step in direction 0 down, 1 up, 2 left or 3 right, and returns true when the map
   * edge or a collision blocked it. Any other value returns false without moving.
   */
  public final boolean tryMove(int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      return moveDown(getCollisionY(0) + getCollisionHeight(0));
    case 1:
      // Because the bound is the collision top minus 10, upward moves are blocked once the
      // collision top is at 10 or less.
      return moveUp(getCollisionY(0) - 10);
    case 2:
      return moveLeft(getCollisionX(0));
    case 3:
      return moveRight(getCollisionX(0) + getCollisionWidth(0));
    default:
      return false;
    }
  }

  /**
   * Also moves the object; it differs from tryMove only in the upward bound.
   */
  public final boolean checkMoveDirection(int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      return moveDown(getCollisionY(0) + getCollisionHeight(0));
    case 1:
      return moveUp(getCollisionY(0));
    case 2:
      return moveLeft(getCollisionX(0));
    case 3:
      return moveRight(getCollisionX(0) + getCollisionWidth(0));
    default:
      return false;
    }
  }

  public abstract int[] findTarget();

  /**
   * Showing loads /res/npc/face/<paramInt>.png and starts it with delay 100. Hiding drops the
   * animation, so each show loads the image again.
   */
  public final void setFace(boolean paramBoolean, int paramInt)
  {
    this.showFace = paramBoolean;
    if (this.showFace)
    {
      this.faceSprite = new FrameAnimation(GameUtil.loadImage(new StringBuffer().append("/res/npc/face/").append(paramInt).append(".png").toString()), 3, 0, -1);
      this.faceSprite.delay = 100;
      this.faceSprite.start();
    }
    else
    {
      this.faceSprite = null;
    }
  }

  /**
   * Tile columns are 16 px wide. Facing right (3) uses the sprite's right edge, so posX 40 with
   * width 24 gives 4; any other direction gives 40/16 = 2.
   */
  public final int getTileX()
  {
    int i = 0;
    switch (this.direction)
    {
    case 0:
    case 1:
    case 2:
      i = this.posX / 16;
      break;
    case 3:
      i = (this.posX + getWidth()) / 16;
    }
    return i;
  }

  /**
   * Facing down uses the collision bottom, and the other three directions use the collision top.
   */
  public final int getTileY()
  {
    int i = 0;
    switch (this.direction)
    {
    case 0:
      i = (getCollisionY(0) + getCollisionHeight(0)) / 16;
      break;
    case 1:
    case 2:
    case 3:
      i = getCollisionY(0) / 16;
    }
    return i;
  }

  // Set by setMoving(true, dir); a film stops such movers again after its set_face pause.
  public boolean pendingStop;

  /**
   * Film command set_face: true turns the object to dir and plays its walk, false stands it
   * again in the direction it faces.
   */
  public final void setMoving(boolean paramBoolean, int paramInt)
  {
    this.pendingStop = paramBoolean;
    if (paramBoolean)
    {
      startAnim(paramInt);
      setActionState((byte)5);
    }
    else
    {
      setActionState((byte)4);
    }
  }

  /**
   * Marks every direction key as released, so the next press starts the walk again (a map
   * switch must not carry a held key into the next map).
   */
  public final void releaseKeys()
  {
    // -1 matches no slot, so every slot, including 4, becomes -1.
    clearOtherKeys(-1);
  }

  // Map actors load with their sprite, not in stages.
  public boolean step(int paramInt)
  {
    return true;
  }
}
