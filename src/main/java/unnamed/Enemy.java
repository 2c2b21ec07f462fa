package unnamed;

public final class Enemy extends Sprite {
    public int index;
    private int[] monsterIds;
    private int[] levels;
    private int moveMode;
    private boolean movingForward;
    private int state;
    private WorldScreen game;
    private MoveMapper aim;
    private int startX, startY;
    private int speed;

    public Enemy(WorldScreen game, int x, int y, int index, int[] monsterIds, int minLevel, int maxLevel) {
        super(GameUtil.loadImage("/res/map/eff/effect2.png"), 15, 20);
        movingForward = true;
        levels = new int[3];
        this.game = game;
        aim = new MoveMapper();
        setPosition(x, y);
        speed = 3;
        startX = x;
        startY = y;
        this.index = index;
        this.monsterIds = monsterIds;
        for (int i = 0; i < levels.length; ++i) {
            // Each level is the player's level plus a roll in -7..1, clamped to minLevel..maxLevel;
            // with level 5, min 2 and max 8, a roll of -6 gives -1, clamped to 2.
            int level = GameUtil.randomRange(-7, 1) + game.player.stats.getLevel();
            if (level <= minLevel) {
                levels[i] = minLevel;
            } else if (level >= maxLevel) {
                levels[i] = maxLevel;
            } else {
                levels[i] = level;
            }
        }
    }

    public final void update() {
        tick();
        switch (state) {
            case 0:
                // While patrolling the enemy chases only once the player is active and within 40
                // of it; otherwise update ends here.
                patrol(10);
                if (game.player.active &&
                        MoveMapper.distance(
                                Math.abs(game.player.posX - posX),
                                Math.abs(game.player.posY - posY)) <= 40 && active) {
                    state = 1;
                } else {
                    return;
                }
                break;
            case 1:
                aim.setTarget(game.player.posX, game.player.posY + game.player.getHeight() - getHeight());
                aim.setStart(posX, posY);
                aim.setVelocity(speed + 5, speed + 5);
                aim.advance(aim.getSpeed());
                moveBy(aim.getX(), aim.getY());
                if (game.player.collidesWith(this)) {
                    // The defeat is recorded in the shared table by this enemy's index before the
                    // encounter and the battle.
                    game.game.defeatedEnemies[index] = 1;
                    state = 2;
                    addEncounter();
                    game.game.startBattle();
                }
                // While the hero rides the mount the enemy gives up and returns home; otherwise the
                // chase repeats each frame.
                if (WorldScreen.mounted) {
                    state = 3;
                } else {
                    return;
                }
                break;
            case 2:
                addEncounter();
                game.game.startBattle();
                break;
            case 3:
                // Within 10 of the start point it snaps there and resumes patrolling, so a step of
                // speed + 2 cannot overshoot forever.
                if (MoveMapper.distance(startX - posX, startY - posY) <= 10) {
                    setPosition(startX, startY);
                    state = 0;
                    return;
                }
                aim.setTarget(startX, startY);
                aim.setStart(posX, posY);
                aim.setVelocity(speed + 2, speed + 2);
                aim.advance(aim.getSpeed());
                moveBy(aim.getX(), aim.getY());
                if (game.player.collidesWith(this, 0, 1, 1)) {
                    state = 2;
                }
                break;
        }

    }

    /**
     * In each mode the enemy walks out from its start, turns back after passing radius, and picks
     * a new mode at random when it gets back to its start line.
     */
    private final void patrol(int radius) {
        switch (moveMode) {
            case 0:
                if (movingForward) {
                    moveBy(speed, 0);
                } else {
                    moveBy(-speed, 0);
                }
                if (Math.abs(posX - startX) > radius) {
                    movingForward = false;
                }
                if (posX <= startX) {
                    movingForward = true;
                    moveMode = GameUtil.random(4);
                }
                break;
            case 1:
                if (movingForward) {
                    moveBy(-speed, 0);
                } else {
                    moveBy(speed, 0);
                }
                if (Math.abs(posX - startX) > radius) {
                    movingForward = false;
                }
                if (posX >= startX) {
                    movingForward = true;
                    moveMode = GameUtil.random(4);
                }
                break;
            case 2:
                if (movingForward) {
                    moveBy(0, -speed);
                } else {
                    moveBy(0, speed);
                }
                if (Math.abs(posY - startY) > radius) {
                    movingForward = false;
                }
                if (posY >= startY) {
                    movingForward = true;
                    moveMode = GameUtil.random(4);
                }
                break;
            case 3:
                if (movingForward) {
                    moveBy(0, speed);
                } else {
                    moveBy(0, -speed);
                }
                if (Math.abs(posY - startY) > radius) {
                    movingForward = false;
                }
                if (posY <= startY) {
                    movingForward = true;
                    moveMode = GameUtil.random(4);
                }
                break;
        }
    }

    public final void addEncounter() {
        int monsterCount = 0;

        // A party of one always yields one monster, two or more yield 1 to 3, and an empty party
        // yields none. levels holds three entries, so i never goes past 2.
        if (game.game.party.size() == 1) {
            monsterCount = 1;
        } else if (game.game.party.size() >= 2) {
            monsterCount = GameUtil.randomRange(1, 3);
        }

        for (int i = 0; i < monsterCount; ++i) {
            // Each monster is a random id from the shared pool, so the same id may come more than
            // once.
            BattleHost.addPendingMonster(monsterIds[GameUtil.randomRange(0, monsterIds.length - 1)], levels[i]);
        }
    }

    /**
     * Builds enemies from a per-area resource file.
     */
    public static final Enemy[] loadEnemies(WorldScreen game, int mapIndex) {
        try {
            ResourceLoader loader = ResourceLoader.open("/res/emeny/" + mapIndex + ".txt");
            int defs = loader.readInt("count");
            if (defs == 0) {
                return null;
            } else {
                Enemy[] list = new Enemy[defs];
                int[] poolIds = loader.getIntArray("id");
                int[] levelRange = loader.getIntArray("level");
                for (int i = 0; i < list.length; ++i) {
                    int[] spec = loader.getIntArray("e" + i);
                    // Each spec gives x, y and the defeat-table index, in that order; every enemy
                    // shares the same id pool and level bounds.
                    list[i] = new Enemy(game, spec[0], spec[1], spec[2], poolIds, levelRange[0], levelRange[1]);
                }
                return list;
            }
        } catch (NullPointerException npe) {
            return null;
        }
    }
}
