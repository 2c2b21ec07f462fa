/*
 * Builds map NPCs from per-map or per-film text records and runs each one every frame according to
 * its aiMode: standing still, patrolling between two points, or wandering and bouncing off
 * obstacles. loadNpcs and loadGroup parse each record into one of two constructors, chosen by
 * whether the sprite comes from a sheet image or from two resource paths. onUpdate sets inRange
 * from the player's distance, and handleKeyReleased needs inRange before it offers missions or
 * random chatter. idleTimer is a shared pause counter that setMoveDir, walkToPathNode and wander
 * all count down through tickIdle. paint draws the sprite and an animated icon above it, and films
 * can step the NPC along their own route with moveAlongPath.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends MapObject {

    /**
     * Pixels per step while wandering; onMoved and the path checks use moveStep (set to 4 by every
     * constructor) instead.
     */
    public int speed = 2;
    public int displayMode;
    /**
     * 0 stands in place, 1 patrols movePath, 2 wanders; in onUpdate, 5 only logs and any other
     * value does nothing.
     */
    public int aiMode;
    /**
     * Two patrol points {x, y}, filled from four ints of a record's "move" entry. aiMode 1 needs
     * it set, and walkToPathNode overwrites its coordinates when the NPC is blocked.
     */
    public int[][] movePath;
    /**
     * Frames left to pause; set to 60 after a patrol point or a turn and to 50 after a wander
     * collision.
     */
    private int idleTimer = 60;
    private int tickCount;
    /**
     * Set by finishPath once a film path ends; moveAlongPath then returns true at once, and this
     * class never clears it.
     */
    public boolean pathDone = false;
    /**
     * Which movePath row (0 or 1) the patrol is heading for.
     */
    private int pathIndex = 0;
    /**
     * Current node of the path given to moveAlongPath; goes back to 0 when the last node is
     * reached.
     */
    private int nodeIndex;
    /**
     * Set each frame in onUpdate from isNear(player); the talk key is ignored while it is false.
     */
    private boolean inRange;
    private int[] missionIds;
    private int[] talkIds;
    private int[] showMapIds;
    /**
     * Compared with items.mainProgress[0] in setEnabled, so it must be set before setEnabled runs.
     */
    private int requiredLevel;
    // Maps that have an NPC data file
    public static boolean[] hasNpcMap = new boolean[]{false, false, true, false, false, false, false, false, true, false, true, false,
            false, false, false, false, false, false, false, false, false, false, false, true, false, false, false,
            false, false, true, true, true, true, false, false, false, false, false, false, true, true, true, true,
            true, true, true, true, true, true, true};
    /**
     * A strip of eight icon frames side by side; drawTalkIcon clips to one eighth of its width and
     * slides the strip by iconOffset.
     */
    public Image talkIcon = GameUtil.loadImage("/res/map/misc/icn.png");
    /**
     * Pixel shift into the icon strip for the frame now shown.
     */
    public int iconOffset;
    /**
     * Paint calls since the icon last advanced or wrapped; the icon moves on every third call.
     */
    public int iconFrame;
    // The role id given at construction.
    public int roleId;
    // Where the NPC stood when it last stopped or turned back; wander compares against it.
    private int lastX;
    private int lastY;

    /**
     * Builds an NPC from two paths relative to /res/npc/; the loaders use this form when a
     * record's seventh field is not "null".
     */
    public Npc(WorldScreen worldScreen, int roleID, int posX, int posY, int defaultAnim, int aiMode, String faceName, String classname, int[] talkIds, int[] missionIds, int requiredLevel, int defaultAnim2, int[] images) {
        super(worldScreen, "/res/npc/" + classname, "/res/npc/" + faceName);
        this.lastX = posX;
        this.lastY = posY;
        this.roleId = roleID;
        this.setPosition(posX, posY);
        this.displayMode = defaultAnim2;
        this.showMapIds = images;
        this.startAnim(defaultAnim);
        // requiredLevel is assigned before setEnabled, which reads it; set afterwards it would
        // still be 0 and the NPC could not be disabled.
        this.requiredLevel = requiredLevel;
        this.setEnabled(true);
        this.aiMode = aiMode;
        this.talkIds = talkIds;
        this.missionIds = missionIds;
        // Pixels per onMoved step, and the tolerance used to decide that a path point is reached.
        this.moveStep = 4;
    }

    /**
     * Bare NPC with no position, AI data or dialog; the map is passed as null to the superclass
     * and only assigned afterwards.
     */
    public Npc(WorldScreen worldScreen, String classPath, String facePath, int roleID) {
        super(null, classPath, facePath);
        this.map = worldScreen;
        this.roleId = roleID;
        this.moveStep = 4;
    }

    /**
     * Sheet constructor: the frame size is the sheet size divided by columns and rows, so a 96x128
     * sheet with 3 columns and 4 rows gives 32x32 frames.
     */
    public Npc(WorldScreen worldScreen, int roleID, int posX, int posY, int animRow, int aiMode, Image image, int columns, int rows, int[] talkIds, int[] missionIds, int requiredLevel, int displayMode, int[] showMapIds) {
        super(worldScreen, image, image.getWidth() / columns, image.getHeight() / rows);
        this.lastX = posX;
        this.lastY = posY;
        this.roleId = roleID;
        this.setPosition(posX, posY);
        // Collision covers only the bottom 10 pixels of the frame, full width; for a 32-pixel
        // frame the box starts at y offset 22.
        this.setCollisionBox(0, image.getHeight() / rows - 10, image.getWidth() / columns, 10);
        this.setAnimRow(animRow);
        this.requiredLevel = requiredLevel;
        this.setEnabled(true);
        this.aiMode = aiMode;
        this.talkIds = talkIds;
        this.missionIds = missionIds;
        this.showMapIds = showMapIds;
        this.displayMode = displayMode;
        this.moveStep = 4;
    }

    /**
     * Same as the path constructor above, except that the paths are used exactly as given and the
     * last argument is not read.
     */
    public Npc(WorldScreen worldScreen, int roleID, int posX, int posY, int defaultAnim, int aiMode, String facePath, String classPath, int[] talkIds, int[] missionIds, int requiredLevel, int displayMode, int[] showMapIds, int reserved) {
        super(worldScreen, classPath, facePath);
        this.lastX = posX;
        this.lastY = posY;
        this.roleId = roleID;
        this.setPosition(posX, posY);
        this.displayMode = displayMode;
        this.showMapIds = showMapIds;
        this.startAnim(defaultAnim);
        this.requiredLevel = requiredLevel;
        this.setEnabled(true);
        this.aiMode = aiMode;
        this.talkIds = talkIds;
        this.missionIds = missionIds;
        this.moveStep = 4;
    }

    public final boolean handleKeyPressed(int keyCode) {
        return false;
    }

    /**
     * Returns null when the map's hasNpcMap flag is off, the file does not open, or "count" is 0.
     * Record i comes from key "i" as a field list, while "talki", "taski" and "movei" hold
     * optional int arrays, where the text "false" means none. Example: a record whose seventh
     * field is "null" and whose show-id field is "3|7" builds a sheet NPC with showMapIds {3, 7}.
     */
    public static final Npc[] loadNpcs(WorldScreen worldScreen, int mapId) {
        if (!hasNpcMap[mapId]) {
            return null;
        } else {
            ResourceLoader loader;
            if ((loader = ResourceLoader.open("/res/data/npc/" + mapId + ".txt")) != null) {
                if (loader.readInt("count") == 0) {
                    return null;
                } else {
                    Npc[] npcs = new Npc[loader.readInt("count")];
                    Image image = null;

                    for (int i = 0; i < npcs.length; ++i) {
                        String[] fields = loader.getList("" + i);
                        String flag = loader.getString("talk" + i);
                        int[] talk = null;
                        int[] tasks = null;
                        if (!flag.equals("false")) {
                            talk = loader.getIntArray("talk" + i);
                        }

                        if (!(flag = loader.getString("task" + i)).equals("false")) {
                            tasks = loader.getIntArray("task" + i);
                        }

                        // Sheet layout: 0 role, 1 x, 2 y, 3 animation row, 4 aiMode, 5 image file,
                        // 7 columns, 8 rows, 9 required level, 10 display mode, 11 show ids. Path
                        // layout: 5 face path, 6 class path, 7 required level, 8 display mode, 9
                        // show ids.
                        int[] showIds;
                        if (fields[6].equals("null")) {
                            image = GameUtil.loadImage("/res/npc/" + fields[5]);
                            String[] parts = GameUtil.split(fields[11], "|");
                            showIds = new int[parts.length];

                            for(int j = 0; j < showIds.length; ++j) {
                                showIds[j] = Integer.parseInt(parts[j]);
                            }

                            npcs[i] = new Npc(worldScreen, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), image, Integer.parseInt(fields[7]), Integer.parseInt(fields[8]), talk, tasks, fields.length > 9 ?  Integer.parseInt(fields[9]) : 0, Integer.parseInt(fields[10]), showIds);
                        } else {
                            String[] parts = GameUtil.split(fields[9], "|");
                            showIds = new int[parts.length];

                            for(int j = 0; j < showIds.length; ++j) {
                                showIds[j] = Integer.parseInt(parts[j]);
                            }

                            npcs[i] = new Npc(worldScreen, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5], fields[6],
                                    talk, tasks, fields.length > 7 ? Integer.parseInt(fields[7]) : 0, Integer.parseInt(fields[8]), showIds);
                        }

                        // Four ints a, b, c, d become patrol points {a, b} and {c, d}.
                        int[] move = loader.getString("move" + i).equals("false") ? null : loader.getIntArray("move" + i);
                        if (move != null) {
                            npcs[i].movePath = new int[][]{{move[0], move[1]}, {move[2], move[3]}};
                        }
                    }

                    return npcs;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Parses film NPCs from /res/film/npc<filmId>.txt with the same record layout as loadNpcs,
     * without the hasNpcMap check.
     */
    public static final Npc[] loadGroup(WorldScreen worldScreen, int filmId) {
        ResourceLoader loader;
        if ((loader = ResourceLoader.open("/res/film/npc" + filmId + ".txt")) != null) {
            if (loader.readInt("count") == 0) {
                return null;
            } else {
                Npc[] npcs = new Npc[loader.readInt("count")];
                Image image = null;

                for (int i = 0; i < npcs.length; ++i) {
                    String[] fields = loader.getList("" + i);
                    String flag = loader.getString("talk" + i);
                    int[] talk = null;
                    int[] tasks = null;
                    if (!flag.equals("false")) {
                        talk = loader.getIntArray("talk" + i);
                    }

                    if (!(flag = loader.getString("task" + i)).equals("false")) {
                        tasks = loader.getIntArray("task" + i);
                    }

                    int[] showIds;
                    if (fields[6].equals("null")) {
                        image = GameUtil.loadImage("/res/npc/" + fields[5]);
                        String[] parts = GameUtil.split(fields[11], "|");
                        showIds = new int[parts.length];

                        for(int j = 0; j < showIds.length; ++j) {
                            showIds[j] = Integer.parseInt(parts[j]);
                        }

                        npcs[i] = new Npc(worldScreen, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), image, Integer.parseInt(fields[7]), Integer.parseInt(fields[8]), talk, tasks, fields.length > 9 ?  Integer.parseInt(fields[9]) : 0, Integer.parseInt(fields[10]), showIds);
                    } else {
                        String[] parts = GameUtil.split(fields[9], "|");
                        showIds = new int[parts.length];

                        for(int j = 0; j < showIds.length; ++j) {
                            showIds[j] = Integer.parseInt(parts[j]);
                        }

                        npcs[i] = new Npc(worldScreen, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5], fields[6], talk, tasks, fields.length > 7 ? Integer.parseInt(fields[7]) : 0, Integer.parseInt(fields[8]), showIds);
                    }

                    int[] move = loader.getString("move" + i).equals("false") ? null : loader.getIntArray("move" + i);
                    if (move != null) {
                        npcs[i].movePath = new int[][]{{move[0], move[1]}, {move[2], move[3]}};
                    }
                }

                return npcs;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true when at least one mission was offered in a dialog. Kind 0 missions count only
     * when their id exceeds items.mainProgress[0]. Other kinds count only when isDone(id, 1) is false
     * and the mission's npcId equals this NPC's roleId.
     */
    public final boolean offerMissions() {
        if (missionIds == null) {
            return false;
        } else {
            int count = 0;

            // Two passes: the first marks each mission as offered or skipped and counts the
            // offered ones, so the second can fill arrays of exactly that size.
            Mission[] missions = new Mission[missionIds.length];
            boolean[] skipped = new boolean[missionIds.length];

            int i;
            for (i = 0; i < missionIds.length; ++i) {
                missions[i] = map.game.items.getMission(missionIds[i]);
                if (missions[i].category == 0) {
                    if (missionIds[i] > map.game.items.mainProgress[0]) {
                        ++count;
                        Game.log("main " + missionIds[i] + "aaa" + map.game.items.mainProgress[0]);
                    } else {
                        skipped[i] = true;
                    }
                } else {
                    Game.log("mission[i].publishNpcID" + missions[i].npcId + "roleID" + roleId);
                    if (!map.game.items.isDone(missionIds[i], 1) && missions[i].npcId == roleId) {
                        ++count;
                        Game.log("sub" + missionIds[i] + "aaa" + map.game.items.mainProgress[0]);
                    } else {
                        skipped[i] = true;
                    }
                }
            }

            if (count > 0) {
                String[] titles = new String[count];
                int[] ids = new int[count];
                i = 0;

                // Packs the titles of offered missions in missionIds order; with three ids and the
                // middle one skipped, count is 2 and the titles come from entries 0 and 2.
                for(int j = 0; j < missions.length; ++j) {
                    if (!skipped[j]) {
                        titles[i] = missions[j].name;
                        ids[i] = talkIds[i];
                        ++i;
                    }
                }

                Message dialog;
                (dialog = new Message()).texts = titles;
                dialog.itemIds = ids;
                dialog.startMode = 4;
                dialog.type = 2;
                this.map.startDialog(dialog);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only key code 19 acts, and only while inRange; offering missions comes first, and chatter is
     * the fallback when no mission qualifies.
     */
    public final boolean handleKeyReleased(int keyCode) {
        switch(keyCode) {
            case 19:
                if (!this.inRange) {
                    break;
                }

                if (this.offerMissions()) {
                    this.setFace(false, 0);
                    this.setActionState((byte) 4);
                    return true;
                }

                if (this.talkIds != null) {
                    this.setFace(false, 0);
                    // Picks one of talkIds at random and passes it to map.setState.
                    this.map.setState(this.talkIds[GameUtil.randomRange(0, this.talkIds.length - 1)]);
                    this.setActionState((byte) 7);
                    this.setFace(false, 0);
                    this.setActionState((byte) 4);
                    return true;
                }
        }

        return false;
    }

    public final boolean handlePointer(int x, int y) {
        return false;
    }

    /**
     * tickIdle runs on the first line only when dir differs from the current direction. Trace:
     * timer at 0 and a new dir, so the first check expires and resets the timer to 60, then the
     * second check counts it down to 59 and returns false, so the NPC stands instead of moving. A
     * turn therefore pauses until the timer runs out again, and only then turns and steps moveStep
     * pixels.
     */
    public final void setMoveDir(int dir) {
        if (dir != this.direction && this.tickIdle()) {
            this.idleTimer = 60;
        }

        if (!this.tickIdle()) {
            this.setActionState((byte) 4);
        } else {
            if (dir != this.direction) {
                this.startAnim(dir);
            }

            this.onMoved(this.direction);
        }

    }

    /**
     * Patrol step for aiMode 1. When blocked, the coordinate where the NPC stands replaces the
     * path end it was heading toward, which shortens the patrol at the obstacle, and it turns
     * back. Per onMoved, direction 0 raises y, 1 lowers y, 2 lowers x and 3 raises x.
     */
    private final void walkToPathNode() {
        if (this.findTarget() != null) {
            int dir = 0;
            switch(this.direction) {
                case 0:
                    this.movePath[1][1] = this.posY;
                    dir = 1;
                    break;
                case 1:
                    this.movePath[0][1] = this.posY;
                    dir = 0;
                    break;
                case 2:
                    this.movePath[0][0] = this.posX;
                    dir = 3;
                    break;
                case 3:
                    this.movePath[1][0] = this.posX;
                    dir = 2;
            }

            this.setMoveDir(dir);
        } else {
            // Moves along one axis only when the other is already within moveStep. At (100,50)
            // with the target at (140,52), dx is 40 and dy is 2, so it heads in direction 3. If
            // both axes are far off, neither branch matches and the point counts as reached.
            if (Math.abs(this.posX - this.movePath[this.pathIndex][0]) > this.moveStep && Math.abs(this.posY - this.movePath[this.pathIndex][1]) <= this.moveStep) {
                if (this.posX < this.movePath[this.pathIndex][0]) {
                    this.setMoveDir(3);
                } else {
                    this.setMoveDir(2);
                }
            } else if (Math.abs(this.posX - this.movePath[this.pathIndex][0]) <= this.moveStep && Math.abs(this.posY - this.movePath[this.pathIndex][1]) > this.moveStep) {
                if (this.posY < this.movePath[this.pathIndex][1]) {
                    this.setMoveDir(0);
                } else {
                    this.setMoveDir(1);
                }
            } else if (!this.tickIdle()) {
                this.setActionState((byte) 4);
            } else {
                this.setActionState((byte) 5);
                this.idleTimer = 60;
                ++this.pathIndex;
                if (this.pathIndex > 1) {
                    this.pathIndex = 0;
                }
            }

        }
    }

    /**
     * Faces the target's x side and steps moveStep at once, with no idle pause; it returns false
     * so that moveAlongPath reports the walk as unfinished.
     */
    private final boolean turnHorizontal(int targetX) {
        if (this.posX < targetX) {
            this.direction = 3;
            this.onMoved(3);
        } else {
            this.direction = 2;
            this.onMoved(2);
        }

        return false;
    }

    private final boolean turnVertical(int targetY) {
        if (this.posY < targetY) {
            this.direction = 0;
            this.onMoved(0);
        } else {
            this.direction = 1;
            this.onMoved(1);
        }

        return false;
    }

    /**
     * Called only from stepPath; it marks the film path done when nodeIndex sits on the last node.
     */
    private final void finishPath(int[][] path) {
        if (this.nodeIndex == path.length - 1) {
            this.pathDone = true;
            this.nodeIndex = 0;
            this.setActionState((byte) 4);
        }

    }

    /**
     * Advances to the next node and returns false, or, already on the last node, ends the path and
     * returns true.
     */
    private final boolean stepPath(int[][] path) {
        if (this.nodeIndex < path.length - 1) {
            this.setActionState((byte) 4);
            ++this.nodeIndex;
            return false;
        } else if (this.nodeIndex >= path.length - 1) {
            this.setActionState((byte) 4);
            Game.log("printlaslflsl");
            this.finishPath(path);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call either steps moveStep toward the current node along one axis or, once both axes
     * are within moveStep, moves on to the next node. Example: path {{10,0},{10,40}} starting at
     * (10,0) advances to node 1, then takes ten steps of 4 up to y 40, and the following call
     * returns true.
     */
    public final boolean moveAlongPath(int[][] path) {
        if (this.pathDone) {
            return true;
        } else {
            Game.log("moveNode" + ":" + this.nodeIndex);
            if (Math.abs(this.posX - path[this.nodeIndex][0]) > this.moveStep && Math.abs(this.posY - path[this.nodeIndex][1]) <= this.moveStep) {
                return this.turnHorizontal(path[this.nodeIndex][0]);
            } else if (Math.abs(this.posX - path[this.nodeIndex][0]) <= this.moveStep && Math.abs(this.posY - path[this.nodeIndex][1]) > this.moveStep) {
                return this.turnVertical(path[this.nodeIndex][1]);
            } else {
                return this.stepPath(path);
            }
        }
    }

    /**
     * Wander step for aiMode 2. On collision it picks a random facing, backs off speed pixels
     * against the current direction, re-arms the timer to 50 and records lastX/lastY. While the
     * timer runs it stands, and after that it moves speed pixels per call.
     */
    private final void wander() {
        if (this.isBusy()) {
            this.startAnim(this.direction);
        } else {
            if (this.findTarget() != null) {
                switch(this.direction) {
                    case 0:
                        this.startAnim(GameUtil.randomRange(0, 3));
                        this.moveBy(0, -this.speed);
                        break;
                    case 1:
                        this.startAnim(GameUtil.randomRange(0, 3));
                        this.moveBy(0, this.speed);
                        break;
                    case 2:
                        this.startAnim(GameUtil.randomRange(0, 3));
                        this.moveBy(this.speed, 0);
                        break;
                    case 3:
                        this.startAnim(GameUtil.randomRange(0, 3));
                        this.moveBy(-this.speed, 0);
                }

                this.playAnimation(1, (byte)2);
                this.idleTimer = 50;
                this.lastX = this.posX;
                this.lastY = this.posY;
            }

            if (!this.tickIdle()) {
                return;
            }

            switch(this.direction) {
                case 0:
                    // A zero change on the moving axis since lastX/lastY means this is the first
                    // step after a stop, so the walking animation is restarted.
                    if (Math.abs(this.posY - this.lastY) == 0) {
                        this.playAnimation(this.direction, (byte)1);
                    }

                    this.moveBy(0, this.speed);
                    break;
                case 1:
                    if (Math.abs(this.posY - this.lastY) == 0) {
                        this.playAnimation(this.direction, (byte)1);
                    }

                    this.moveBy(0, -this.speed);
                    break;
                case 2:
                    if (Math.abs(this.posX - this.lastX) == 0) {
                        this.playAnimation(this.direction, (byte)1);
                    }

                    this.moveBy(-this.speed, 0);
                    break;
                case 3:
                    if (Math.abs(this.posX - this.lastX) == 0) {
                        this.playAnimation(this.direction, (byte)1);
                    }

                    this.moveBy(this.speed, 0);
            }

            // Past the map's right or bottom edge, or left of -speed, or above 0, it faces back
            // inward; only the first matching edge is handled per call.
            if (this.posX > this.map.getMapWidth()) {
                this.playAnimation(2, (byte)1);
            } else if (this.posX <= 0 - this.speed) {
                this.playAnimation(3, (byte)1);
            } else if (this.posY > this.map.getMapHeight()) {
                this.playAnimation(1, (byte)1);
            } else if (this.posY < 0) {
                this.playAnimation(0, (byte)1);
            }

        }
    }

    public final void reset() {
    }

    // Counts the idle timer down; true once it has run out
    private final boolean tickIdle() {
        // Clamped at 0, so once the timer expires every call returns true until it is set again.
        if (--this.idleTimer < 0) {
            this.idleTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    private final boolean isBusy() {
        return false;
    }

    /**
     * Moves moveStep pixels for direction codes 0 to 3; any other value leaves the position
     * unchanged.
     */
    public final void onMoved(int dir) {
        switch(dir) {
            case 0:
                this.moveBy(0, this.moveStep);
                break;
            case 1:
                this.moveBy(0, -this.moveStep);
                break;
            case 2:
                this.moveBy(-this.moveStep, 0);
                break;
            case 3:
                this.moveBy(this.moveStep, 0);
        }

    }

    /**
     * Collision query against the world; a non-null result means the NPC is blocked, which makes
     * walkToPathNode turn back and wander bounce.
     */
    public final int[] findTarget() {
        return this.findCollision(this.map.getWorld(), 3);
    }

    /**
     * Per-frame AI. Near the player, aiMode 1 and 2 NPCs stop moving and save their position into
     * lastX/lastY so that wander compares against the spot where they stopped. Action state 6 is
     * set only when it is not already active, so it does not restart every frame.
     */
    public final void onUpdate() {
        ++this.tickCount;
        switch(this.aiMode) {
            case 0:
                if (this.isNear(this.map.player)) {
                    this.inRange = true;
                    if (this.talkIds != null && this.actionState != 6) {
                        this.setActionState((byte) 6);
                    }
                } else {
                    this.setActionState((byte) 4);
                    this.inRange = false;
                }
                break;
            case 1:
                if (this.isNear(this.map.player)) {
                    this.inRange = true;
                    if (this.talkIds != null && this.actionState != 6) {
                        this.setActionState((byte) 6);
                    }
                    this.lastX = this.posX;
                    this.lastY = this.posY;
                } else {
                    this.inRange = false;
                    this.setActionState((byte) 5);
                    this.walkToPathNode();
                }
                break;
            case 2:
                if (this.isNear(this.map.player)) {
                    this.inRange = true;
                    if (this.talkIds != null && this.actionState != 6) {
                        this.setActionState((byte) 6);
                    }
                    this.lastX = this.posX;
                    this.lastY = this.posY;
                } else {
                    this.inRange = false;
                    this.setActionState((byte) 5);
                    this.wander();
                }
                break;
            case 5:
                Game.log("ldlldflkfldlk");
        }

    }

    /**
     * A requiredLevel of 0 or less never disables the NPC. Requiring 20 while items.mainProgress[0]
     * is 15 disables it.
     */
    public final void setEnabled(boolean enabled) {
        this.active = enabled;
        if (this.active && requiredLevel > 0 && this.requiredLevel > this.map.game.items.mainProgress[0]) {
            this.active = false;
        }
    }

    /**
     * Returns the role id given at construction.
     */
    public final int getType() {
        return roleId;
    }

    private final void drawTalkIcon(Graphics g) {
        ++iconFrame;
        if (iconFrame % 3 == 0) {
            iconOffset += talkIcon.getWidth() / 8;
            if (iconOffset >= 144) {
                iconOffset = 0;
                iconFrame = 0;
            }
        }

        // Shown only when the NPC has missions, is not in action state 6, and items.getState
        // reports 0 for its first mission id.
        if (missionIds != null && this.actionState != 6 && this.map.game.items.getState(this.missionIds[0]) == 0) {
            // The clip is one frame wide and sits directly above the sprite, shifted into screen
            // space by camX/camY, and the strip is drawn iconOffset pixels further left so only
            // the current frame falls inside. Anchor 20 is Graphics.TOP plus Graphics.LEFT.
            g.setClip(posX + (this.getWidth() - 18) / 2 - WorldScreen.camX, posY - this.talkIcon.getHeight() - WorldScreen.camY, this.talkIcon.getWidth() / 8, this.talkIcon.getHeight());
            g.drawImage(this.talkIcon, posX + (this.getWidth() - 18) / 2 - WorldScreen.camX - iconOffset, posY - this.talkIcon.getHeight() - WorldScreen.camY, 20);
        }

        // Display mode 1 also shows the icon when NpcMover.mainMissionId matches any showMapIds entry.
        if (this.displayMode == 1) {
            for(int i = 0; i < this.showMapIds.length; ++i) {
                if (NpcMover.mainMissionId == this.showMapIds[i]) {
                    g.setClip(posX + (this.getWidth() - 18) / 2 - WorldScreen.camX, posY - this.talkIcon.getHeight() - WorldScreen.camY, this.talkIcon.getWidth() / 8, this.talkIcon.getHeight());
                    g.drawImage(this.talkIcon, posX + (this.getWidth() - 18) / 2 - WorldScreen.camX - iconOffset, posY - this.talkIcon.getHeight() - WorldScreen.camY, 20);
                }
            }
        }

        // Restores the full clip so drawing after this is not cut to the icon area.
        GameUtil.resetClip(g);
    }

    /**
     * Draws nothing while map.state is 2.
     */
    public final void paint(Graphics g) {
        if (this.map.state != 2) {
            super.paint(g);
            this.drawTalkIcon(g);
        }

    }

    /**
     * A sheet NPC shows the first cell of the given row; a row holds image width / frame width
     * cells.
     */
    public final void setAnimRow(int row) {
        this.setFrame(row * (this.image.getWidth() / this.width));
    }

    /**
     * Films call this before walking the NPC along their own path: its own patrol or wander ends,
     * and it stands and talks like an aiMode 0 NPC.
     */
    public final void stop() {
        this.aiMode = 0;
    }
}
