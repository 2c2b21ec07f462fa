package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The mount the hero rides after '#' (WorldScreen.mountUp, film command 52): the tiger of the
 * loading screen, walking the map in the hero's place under the d-pad and faster than he walks.
 * While it is ridden the hero is hidden and kept at its feet, so he stands where it stood when
 * he gets off (WorldScreen.dismount, refused by blocksDismount while that spot is blocked).
 */
public final class BattleCursor extends MapObject {

    // The hero on its back.
    private NpcMover rider;

    public BattleCursor(WorldScreen map, NpcMover rider) {
        super(map, "/res/map/mounts/mountsHu.a", "/res/map/mounts/mountsHu.png");
        this.rider = rider;
        // The hero walks 6 px a frame; the mount runs faster.
        this.moveStep = 10;
        this.startAnim(rider.direction);
        this.setActionState((byte) 4);
        // The mount takes the hero's spot before he is hidden.
        place(rider, this);
        rider.riding = true;
        rider.setVisible(false);
    }

    /**
     * Moves `to` so that the bottom centre of its collision box lies where that of `from` lies.
     */
    private static void place(Sprite from, Sprite to) {
        // The move lines up the bottom centres. For example, a from-box at x 100 with width 20 has
        // its centre at 110; a to-box at x 50 with width 30 has its centre at 65; so the move is
        // 45 px right.
        to.moveBy(from.getCollisionX(0) + from.getCollisionWidth(0) / 2 - to.getCollisionX(0) - to.getCollisionWidth(0) / 2,
                from.getCollisionY(0) + from.getCollisionHeight(0) - to.getCollisionY(0) - to.getCollisionHeight(0));
    }

    /**
     * One step in a direction (0 down, 1 up, 2 left, 3 right); blocked tiles stop it. Past the
     * middle of the screen the camera follows, as it does for the hero on foot.
     */
    public final void onMoved(int dir) {
        switch (dir) {
            case 0:
                // 160 and 120 are half of the 240 by 320 screen. Up and left scroll only while the
                // camera is past the map's top or left edge.
                if (!tryMove(0) && getBottomY() - WorldScreen.camY > 160) {
                    this.map.moveCamera(0, this.moveStep);
                }
                break;
            case 1:
                if (!tryMove(1) && WorldScreen.camY > 0 && this.posY - WorldScreen.camY <= 160) {
                    this.map.moveCamera(0, -this.moveStep);
                }
                break;
            case 2:
                if (!tryMove(2) && WorldScreen.camX > 0 && this.posX - WorldScreen.camX <= 120) {
                    this.map.moveCamera(-this.moveStep, 0);
                }
                break;
            case 3:
                if (!tryMove(3) && getRightX() - WorldScreen.camX > 120) {
                    this.map.moveCamera(this.moveStep, 0);
                }
        }
    }

    /**
     * The blocking tile under the mount's collision box on the top layer; else what stops the hero
     * set down at its feet (a chest's box, or a tile under him); or null.
     */
    public final int[] findTarget() {
        int[] box = findCollision(this.map.getWorld(), 3);
        // The hero is set at the mount's feet first, so his own check runs from there.
        place(this, this.rider);
        return box != null ? box : this.rider.findTarget();
    }

    // Keeps the hidden hero at the mount's feet, facing its way.
    public final void onUpdate() {
        place(this, this.rider);
        // Keeping his direction here lets release face him the mount's way.
        this.rider.direction = this.direction;
    }

    /**
     * True while the hero may not get off here: his collision box, set down at the mount's feet
     * and shrunk by inset pixels on each side, overlaps a non-zero cell of the given layer (cells
     * outside the map count as blocked).
     */
    public final boolean blocksDismount(TileMap tiles, int inset, int layer) {
        int x0 = this.rider.getCollisionX(0) + inset;
        int y0 = this.rider.getCollisionY(0) + inset;
        int x1 = this.rider.getCollisionX(0) + this.rider.getCollisionWidth(0) - 1 - inset;
        int y1 = this.rider.getCollisionY(0) + this.rider.getCollisionHeight(0) - 1 - inset;
        // Cells are 16 px. The far edge is inclusive, so a box at x 32 with width 16 (x1 = 47)
        // covers only column 2.
        for (int row = y0 >> 4; row <= y1 >> 4; row++) {
            for (int col = x0 >> 4; col <= x1 >> 4; col++) {
                if (tiles.cellAt(col, row, layer) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // The mount takes no presses: they go on to the NPCs and switch points.
    public final boolean handleKeyReleased(int key) {
        return false;
    }

    public final boolean handleKeyPressed(int key) {
        return false;
    }

    public final boolean handlePointer(int x, int y) {
        return false;
    }

    // The mount is drawn in the map layer, so its paint is its body (it shows no face bubble).
    public final void paint(Graphics g) {
        draw(g);
    }

    /**
     * The hero gets off: he shows again, standing where the mount stood and facing its way.
     */
    public final void release() {
        // He is not moved here; onUpdate already keeps him at the mount's feet.
        this.rider.startAnim(this.direction);
        this.rider.setActionState((byte) 4);
        this.rider.setVisible(true);
        this.rider.riding = false;
        ObjectPool.unloadSprite(this);
    }
}
