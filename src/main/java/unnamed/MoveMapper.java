/*
 * Fixed-point helper for aiming a mover from a start point at a target. After setStart and
 * setTarget, getSpeed computes the delta and an index into tanTable from the slope, and stores
 * deltaX and deltaY for quadrant. advance takes an angle in degrees, splits the stored heading
 * into x and y parts with FixedMath cos and sin, and signs them by quadrant. getX and getY return
 * those parts as integers. The order matters, because quadrant reads the deltas that getSpeed
 * leaves behind.
 */
package unnamed;

public final class MoveMapper
{
  private int startX;
  private int startY;
  private int endX;
  private int endY;
  private int heading;
  private int deltaX;
  private int deltaY;
  private int turnAngle;
  private int turnSpeed;
  /**
   * An ascending list of 89 entries that getSpeed searches linearly for the first entry not below
   * the scaled slope.
   */
  public static final int[] tanTable = { 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 
    230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 
    554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 
    932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 
    1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 
    2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 
    11430, 14300, 19081, 28636, 57289 };
  /**
   * The first advance made while turnDelta is zero sets it to -5 or 5 according to the quadrant,
   * and later calls keep that value.
   */
  public int turnDelta;

  public MoveMapper()
  {
    this.turnDelta = 0;
  }

  public final void setStart(int paramInt1, int paramInt2)
  {
    this.startX = paramInt1;
    this.startY = paramInt2;
  }

  public static final int distance(int paramInt1, int paramInt2)
  {
    // The sum of squares is formed in int before conversion, so (3, 4) gives 25 and then 5.
    return FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(paramInt1 * paramInt1 + paramInt2 * paramInt2)));
  }

  public final void setTarget(int paramInt1, int paramInt2)
  {
    this.endX = paramInt1;
    this.endY = paramInt2;
  }

  /**
   * Only the first argument is kept; advance scales by it as the heading length.
   */
  public final void setVelocity(int paramInt1, int paramInt2)
  {
    this.heading = paramInt1;
  }

  /**
   * Returns the first table index whose entry is at least |1000*dy/dx|. For dx=10, dy=5 the ratio
   * is 500, and the first entry at or above it is 509 at index 26. Vectors lying on an axis return
   * 2 without a lookup (89 when vertical).
   */
  public final int getSpeed()
  {
    int i = 0;
    this.deltaX = (this.endX - this.startX);
    this.deltaY = (this.endY - this.startY);
    int j;
    int k;
    if ((this.deltaX == 0) || (this.deltaY == 0))
    {
      i = 2;
      if (this.deltaX == 0 && this.deltaY != 0)
        i = 89;
    }
    else if ((j = Math.abs(1000 * this.deltaY / this.deltaX)) > tanTable[88])
    {
      // Slopes steeper than the last entry, 57289, map to 89.
      i = 89;
    }
    else if (j <= 0)
    {
      // Integer division can give 0 for shallow slopes, such as dy 1 and dx 2000, and these map to
      // 1.
      i = 1;
    }
    else
    {
      k = 0;
      while (k < 89)
      {
        if (tanTable[k] >= j)
        {
          j = k;
          i = j;
          break;
        }
        k++;
      }
    }
    return i;
  }

  public final void advance(int paramInt)
  {
    // degrees to fixed-point radians
    int i = FixedMath.div(FixedMath.mul(FixedMath.toFixed(paramInt), FixedMath.PI), FixedMath.toFixed(180));
    // j and k are heading times cos and heading times sin, still in fixed point. With heading 10
    // and angle 0 they are about 10 and 0 once converted back.
    int j = FixedMath.mul(FixedMath.toFixed(this.heading), FixedMath.cos(i));
    int k = FixedMath.mul(FixedMath.toFixed(this.heading), FixedMath.sin(i));
    if ((j == 0) && (k == 0))
      this.turnSpeed = 1;
    // The quadrant only sets the signs: x is negated in quadrants 0 and 2, and y in quadrants 2
    // and 3.
    switch (quadrant())
    {
    case 0:
      this.turnAngle = (-j);
      this.turnSpeed = k;
      if (this.turnDelta == 0)
        this.turnDelta = -5;
      break;
    case 1:
      this.turnAngle = j;
      this.turnSpeed = k;
      if (this.turnDelta == 0)
        this.turnDelta = 5;
      break;
    case 2:
      this.turnAngle = (-j);
      this.turnSpeed = (-k);
      if (this.turnDelta == 0)
        this.turnDelta = -5;
      break;
    case 3:
      this.turnAngle = j;
      this.turnSpeed = (-k);
      if (this.turnDelta == 0)
        this.turnDelta = 5;
      break;
    default:
    }
  }

  /**
   * Reads deltaX and deltaY from the last getSpeed call, which must run first. The zero vector
   * and leftward moves with dy >= 0 give 0.
   */
  public final int quadrant()
  {
    int i = -1;
    if ((this.deltaX == 0) && (this.deltaY > 0))
    {
      i = 0;
      return i;
    }
    if ((this.deltaX == 0) && (this.deltaY < 0))
    {
      i = 2;
      return i;
    }
    if ((this.deltaX < 0) && (this.deltaY == 0))
    {
      i = 0;
      return i;
    }
    if ((this.deltaX > 0) && (this.deltaY == 0))
    {
      i = 1;
      return i;
    }
    if ((this.deltaX == 0) && (this.deltaY == 0))
    {
      i = 0;
      return i;
    }
    if ((this.deltaX < 0) && (this.deltaY > 0))
    {
      i = 0;
      return i;
    }
    if ((this.deltaX > 0) && (this.deltaY > 0))
    {
      i = 1;
      return i;
    }
    if ((this.deltaX < 0) && (this.deltaY < 0))
    {
      i = 2;
      return i;
    }
    if ((this.deltaX > 0) && (this.deltaY < 0))
      i = 3;
    return i;
  }

  public final int getX()
  {
    return FixedMath.toInt(this.turnAngle);
  }

  public final int getY()
  {
    return FixedMath.toInt(this.turnSpeed);
  }
}
