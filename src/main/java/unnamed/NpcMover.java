/*
 * Moves a map object around the world one moveStep at a time and keeps the camera following it,
 * panning once the object passes 160 pixels vertically or 120 horizontally from the camera origin.
 * Directions are 0 down, 1 up, 2 left and 3 right throughout. onMoved is the step that goes
 * through tryMove and also adjusts the weather layer, while stepDirection moves without that
 * check. moveAlongPath walks a list of points through onMoved and keeps its place in pathIndex
 * between calls. updateTarget steers toward a tile through stepDirection, and when findTarget
 * returns a box it uses the pursue methods, which sidestep before advancing.
 */
package unnamed;

public final class NpcMover extends MapObject implements Switchable {

    public Role stats;
    public static int mainMissionId = 0;
    private static final String[] npcSpriteNames = {"bbb", "ddd", "ccc"};
    public int npcType;
    public static Film currentFilm;
    /**
     * Index into the points passed to moveAlongPath; it is kept across calls and reset to 0 after
     * the last point.
     */
    private int pathIndex;
    /**
     * Set through setStopped; only key 19 in handleKeyReleased clears it again.
     */
    private boolean stopped;
    // True while the hero rides the mount (BattleCursor); his own steps then leave the weather alone.
    public boolean riding;
    // The tile the hero stood on at the last updateTarget step.
    private int tileX;
    private int tileY;

    /**
     * Maps actionId 10, 20 and 23 to npcType 0, 1 and 2, the index into npcSpriteNames; any other
     * id leaves npcType at its default 0.
     */
    public NpcMover(WorldScreen map, int actionId) {
        super(map);
        switch (actionId) {
            case 10:
                this.npcType = 0;
                break;
            case 20:
                this.npcType = 1;
                break;
            case 23:
                this.npcType = 2;
        }
    }

    /**
     * Loads the .a and .png pair for npcType from /res/npc/ and sets action state 4, the same
     * value onUpdate tests before zeroing the weather speed.
     */
    public final void loadSprites() {
        loadSprite(
                "/res/npc/" + npcSpriteNames[this.npcType] + ".a",
                "/res/npc/" + npcSpriteNames[this.npcType] + ".png"
        );
        setActionState((byte) 4);
    }

    /**
     * Deactivates first, then hands the object to ObjectPool to unload its sprite.
     */
    public final void release() {
        deactivate();
        ObjectPool.unloadSprite(this);
    }

    /**
     * Tries one step in the given direction. When tryMove returns true the method returns at once,
     * so the camera and weather stay as they were; otherwise the camera pans by moveStep if the
     * object is past the threshold on that side.
     */
    public final void onMoved(int direction) {
        switch (direction) {
            case 0:
                if (tryMove(0)) {
                    return;
                }
                if (getBottomY() - WorldScreen.camY > 160) {
                    this.map.moveCamera(0, this.moveStep);
                    if (this.map.weather != null && !this.riding) {
                        // While weatherType is 1004 or 1005 (snow), the snow fall speed is set instead of
                        // scrolling the weather layer: 0 is used for moving down and 6
                        // for moving up.
                        if (WorldScreen.weatherType != 1004 && WorldScreen.weatherType != 1005) {
                            // Scrolls the weather by 3 minus moveStep, so moveStep 4 gives -1,
                            // while the upward case sets moveStep itself, e.g. 4.
                            this.map.weather.setSpeed(this.map.weather.mode, -this.moveStep + 3);
                        } else {
                            this.map.weather.snowEffect.fallSpeed = 0;
                        }
                    }
                }
                break;
            case 1:
                if (tryMove(1)) {
                    return;
                }
                // The camY > 0 check keeps the camera from scrolling above the top of the
                // world. The camX > 0 check below does the same for the left edge.
                if (WorldScreen.camY > 0 && this.posY - WorldScreen.camY <= 160) {
                    this.map.moveCamera(0, -this.moveStep);
                    if (this.map.weather != null && !this.riding) {
                        if (WorldScreen.weatherType != 1004 && WorldScreen.weatherType != 1005) {
                            this.map.weather.setSpeed(this.map.weather.mode, this.moveStep);
                        } else {
                            this.map.weather.snowEffect.fallSpeed = 6;
                        }
                    }
                }
                break;
            case 2:
                if (tryMove(2)) {
                    return;
                }
                // Horizontal moves pan the camera but never touch the weather.
                if (WorldScreen.camX > 0 && this.posX - WorldScreen.camX <= 120) {
                    this.map.moveCamera(-this.moveStep, 0);
                }
                break;
            case 3:
                if (tryMove(3)) {
                    return;
                }
                if (getRightX() - WorldScreen.camX > 120) {
                    this.map.moveCamera(this.moveStep, 0);
                }
        }
    }

    public final boolean handleKeyPressed(int actionId) {
        return false;
    }

    /**
     * Returns true only when the object is active, stopped, and the key is 19; every other case
     * returns false.
     */
    public final boolean handleKeyReleased(int keyCode) {
        if (!this.active) {
            return false;
        }
        // Key 19 logs the position and also clears the stopped flag that setStopped(true) sets.
        if (keyCode == 19) {
            Game.log(new StringBuffer().append("getY").append(this.posY).append("getX").append(this.posX).toString());
        }
        if (this.stopped) {
            switch (keyCode) {
                case 19:
                    this.stopped = false;
                    return true;
            }
        }
        return false;
    }

    @Override
    public final boolean handlePointer(int x, int y) { return false; }

    @Override
    public final void reset() {
    }

    /**
     * Checks chests in order. The first one colliding with this object is opened and its first
     * collision box is returned as {x, y, width, height}. Chests checked before it are closed, and
     * those after it are left as they are. With no chest hit, or no chest array, the result comes
     * from findCollision on world layer 3. A non-null result sends updateTarget into the pursue
     * methods.
     */
    public final int[] findTarget() {
        if (this.map.chests != null) {
            for (int i = 0; i < this.map.chests.length; i++) {
                if (collidesWith(this.map.chests[i])) {
                    this.map.chests[i].openStage();
                    return new int[]{this.map.chests[i].getCollisionX(0), this.map.chests[i].getCollisionY(0), this.map.chests[i].getCollisionWidth(0), this.map.chests[i].getCollisionHeight(0)};
                }
                this.map.chests[i].closeStage();
            }
        }
        return findCollision(this.map.getWorld(), 3);
    }

    @Override
    public final void onUpdate() {
        // Zeroes the weather speed that onMoved set, but only while the action state is 4.
        if (this.map.weather != null && this.actionState == 4) {
            this.map.weather.setSpeed(this.map.weather.mode, 0);
        }
    }

    @Override
    public final synchronized void setStopped(boolean enabled) {
        this.stopped = enabled;
    }

    /**
     * Reads roleId from stats, so stats must be assigned first or this throws
     * NullPointerException.
     */
    public final int getStat() {
        return this.stats.roleId;
    }

    /**
     * Moves one step toward pathPoints[pathIndex], along x only when y is already within speed, or
     * along y only when x is within speed. When both axes are off by more than speed, no move
     * happens and the index advances anyway. Returns true only once the last point is reached.
     */
    public final boolean moveAlongPath(int[][] pathPoints) {
        // Precondition: pathPoints is non-empty, each row holds at least an x and a y, and the
        // pathIndex left by earlier calls is still within the array. Example with moveStep 4: at
        // (10,50) heading to (30,52), dx is 20 and dy is 2, so this branch picks direction 3 and
        // steps right.
        if (Math.abs(this.posX - pathPoints[this.pathIndex][0]) > this.moveStep && Math.abs(this.posY - pathPoints[this.pathIndex][1]) <= this.moveStep) {
            if (this.posX < pathPoints[this.pathIndex][0]) {
                this.direction = 3;
                onMoved(3);
            } else {
                this.direction = 2;
                onMoved(2);
            }
            return false;
        }
        // This mirrors the x case. For example, at (30,40) with target (30,52), dy is 12 and dx is
        // 0, so it steps down with direction 0.
        if (Math.abs(this.posX - pathPoints[this.pathIndex][0]) <= this.moveStep && Math.abs(this.posY - pathPoints[this.pathIndex][1]) > this.moveStep) {
            if (this.posY < pathPoints[this.pathIndex][1]) {
                this.direction = 0;
                onMoved(0);
            } else {
                this.direction = 1;
                onMoved(1);
            }
            return false;
        }
        // Reached when both axes are within moveStep, or both are outside it. For example, at
        // (30,50) with target (30,52), the index moves on to the next point.
        if (this.pathIndex < pathPoints.length - 1) {
            setActionState((byte) 4);
            this.pathIndex++;
            return false;
        }
        setActionState((byte) 4);
        Game.log("printlaslflsl");
        // Resetting the index lets the same path be walked again from its first point on a later
        // call.
        this.pathIndex = 0;
        return true;
    }

    /**
     * Unlike onMoved, this moves unconditionally through moveBy, with no tryMove collision
     * check, and only then pans the camera past the centre thresholds.
     */
    private void stepDirection(int direction) {
        int offsetY;
        int offsetX;
        switch (direction) {
            case 0:
                offsetY = this.moveStep;
                offsetX = 0;
                this.direction = direction;
                moveBy(offsetX, offsetY);
                // Down and right pan on the offset alone; up and left also require camY or camX to
                // be above 0.
                if (getBottomY() - WorldScreen.camY > 160) {
                    this.map.moveCamera(0, this.moveStep);
                    break;
                }
                break;
            case 1:
                offsetY = -this.moveStep;
                offsetX = 0;
                this.direction = direction;
                moveBy(offsetX, offsetY);
                if (WorldScreen.camY > 0 && this.posY - WorldScreen.camY <= 160) {
                    this.map.moveCamera(0, -this.moveStep);
                    break;
                }
                break;
            case 2:
                offsetY = 0;
                offsetX = -this.moveStep;
                this.direction = direction;
                moveBy(offsetX, offsetY);
                // The bitwise & evaluates both tests but gives the same result as && for these 0/1
                // values.
                if (((WorldScreen.camX > 0 ? 1 : 0) & (this.posX - WorldScreen.camX <= 120 ? 1 : 0)) != 0) {
                    this.map.moveCamera(-this.moveStep, 0);
                    break;
                }
                break;
            case 3:
                offsetY = 0;
                offsetX = this.moveStep;
                this.direction = direction;
                moveBy(offsetX, offsetY);
                if (getRightX() - WorldScreen.camX > 120) {
                    this.map.moveCamera(this.moveStep, 0);
                    break;
                }
                break;
        }
    }

    // strategy 0 lines up the tile column first, strategy 1 the tile row first
    public final boolean updateTarget(int x1, int y1, int x2, int y2, int strategy) {
        // The tile is captured before any step, so the arrival test at the end compares the
        // starting tile: true comes on the call that begins on (x2, y2), not on the one that steps
        // onto it.
        this.tileX = getTileX();
        this.tileY = getTileY();
        Game.log(new StringBuffer().append(this.tileX).append(",").append(this.tileY).toString());
        // x1 and y1 only pick the sidestep direction handed to the pursue methods; the movement
        // itself is decided from the current tile.
        switch (strategy) {
            case 0:
                // Example: at tile (3,7) with target (6,9) and no obstacle, tileX 3 < 6, so this
                // call steps right; once the column reaches 6, the row is worked on.
                if (this.tileX != x2) {
                    if (findTarget() != null) {
                        if (x1 < x2) {
                            pursueHorizontal(y2, 0);
                            break;
                        } else {
                            pursueHorizontal(y2, 1);
                            break;
                        }
                    } else {
                        Game.log(" 1 if");
                        if (this.tileX < x2) {
                            stepDirection(3);
                            break;
                        } else {
                            stepDirection(2);
                            break;
                        }
                    }
                } else {
                    if (this.tileY != y2) {
                        if (findTarget() != null) {
                            if (y1 > y2) {
                                pursueVertical(x2, 0);
                                break;
                            } else {
                                pursueVertical(x2, 1);
                                break;
                            }
                        } else {
                            if (this.tileY < y2) {
                                stepDirection(0);
                                break;
                            } else {
                                stepDirection(1);
                                break;
                            }
                        }
                    }
                    break;
                }
            case 1:
                if (this.tileY != y2) {
                    if (findTarget() != null) {
                        if (y1 > y2) {
                            pursueVertical(x2, 0);
                            break;
                        } else {
                            pursueVertical(x2, 1);
                            break;
                        }
                    } else {
                        Game.log(" 1 if");
                        if (this.tileY < y2) {
                            stepDirection(0);
                            break;
                        } else {
                            stepDirection(1);
                            break;
                        }
                    }
                } else {
                    if (this.tileX != x2) {
                        if (findTarget() != null) {
                            if (x1 < x2) {
                                pursueHorizontal(y2, 0);
                                break;
                            } else {
                                pursueHorizontal(y2, 1);
                                break;
                            }
                        } else {
                            if (this.tileX < x2) {
                                stepDirection(3);
                                break;
                            } else {
                                stepDirection(2);
                                break;
                            }
                        }
                    }
                    break;
                }
        }
        // Any strategy other than 0 or 1 moves nothing and only reports whether the object already
        // stands on the target.
        if (this.tileX == x2 && this.tileY == y2) {
            setActionState((byte) 4);
            return true;
        }
        return false;
    }

    /**
     * turnDir 0 means heading right (x1 < x2) and 1 heading left. It steps one row toward targetY,
     * and steps down when the object is already on that row. It then steps sideways only if
     * findTarget returns null and the cell beside it in world layer 3 is 0.
     */
    private void pursueHorizontal(int targetY, int turnDir) {
        switch (turnDir) {
            case 0:
                if (getTileY() > targetY) {
                    stepDirection(1);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX() + 1, getTileY(), 3) != 0) {
                        break;
                    }
                    stepDirection(3);
                } else {
                    stepDirection(0);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX() + 1, getTileY(), 3) != 0) {
                        break;
                    }
                    stepDirection(3);
                }
                break;
            case 1:
                if (getTileY() > targetY) {
                    stepDirection(1);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX() - 1, getTileY(), 3) != 0) {
                        break;
                    }
                    stepDirection(2);
                } else {
                    stepDirection(0);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX() - 1, getTileY(), 3) != 0) {
                        break;
                    }
                    stepDirection(2);
                }
                break;
        }
    }

    /**
     * turnDir 0 heads up (y1 > y2) and 1 heads down. It first steps left when the column is more
     * than one past targetX and otherwise right, so targetX 4 at column 5 steps right. It then
     * steps vertically only if findTarget returns null and the cell above or below in world layer
     * 3 is 0.
     */
    private void pursueVertical(int targetX, int turnDir) {
        switch (turnDir) {
            case 0:
                if (getTileX() > targetX + 1) {
                    stepDirection(2);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX(), getTileY() - 1, 3) != 0) {
                        break;
                    }
                    stepDirection(1);
                } else {
                    stepDirection(3);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX(), getTileY() - 1, 3) != 0) {
                        break;
                    }
                    stepDirection(1);
                }
                break;
            case 1:
                if (getTileX() > targetX + 1) {
                    stepDirection(2);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX(), getTileY() + 1, 3) != 0) {
                        break;
                    }
                    stepDirection(0);
                } else {
                    stepDirection(3);
                    if (findTarget() != null) {
                        break;
                    }
                    if (this.map.getWorld().cellAt(getTileX(), getTileY() + 1, 3) != 0) {
                        break;
                    }
                    stepDirection(0);
                }
                break;
        }
    }

    /**
     * Ties count as vertical, so (0,0) to (3,3) gives false.
     */
    public final boolean isHorizontalDominant(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) > Math.abs(y1 - y2);
    }
}
