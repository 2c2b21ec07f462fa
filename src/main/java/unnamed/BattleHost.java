package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle scene (screen 3). MainCanvas builds it when Game.startBattle() starts a battle and
 * Game keeps it in battle. step() builds the battle in the order FighterRoster and FightPanel
 * need (roster, heroes, monsters or the boss script, FightPanel, roster.reset()) and loads the
 * backdrop; then keys go to FightPanel in the command phase, FighterRoster runs the turns, and a
 * closed result box leaves: a win, a successful flight or a defeat the boss script allows goes back
 * to the map, any other defeat to the title. It also serves the buff and animation catalogues.
 */
public final class BattleHost implements GameScene, Controller
{
    /** x of the hero column [0] and of the monster column [1]. */
    public static int[] columnX = { 170, 40 };
    /** y of the rows for slot 0, 1 and 2. */
    public static int[] rowY = { 60, 110, 160 };
    /** {{monster ids}, {levels}} of the next random battle. */
    public static int[][] pendingFighters;
    /** The boss script (its resource path); non-null makes the next battle a boss battle. */
    public static String scriptData;
    /** Non-null forbids fleeing. */
    public static Object fleeBlocked;
    /** {mapId, x, y} after a win, and after a defeat the boss script allows. */
    public static int[] returnPos;
    public static int[] defeatPos;
    private static String backdropName;
    private static Effect[] buffs;
    private static SpecialSkill[] specials;

    public Game world;
    public FighterRoster battleHelper;
    public FightPanel battleUi;
    public SpriteLayer effects;
    /** 3 leave to the map, 2 game over, 1 flight failed. */
    public int resultCode;
    /** The open message box, null if none. */
    public Object messageBox;
    /** Pauses the turn loop while an action's numbers and effects play out. */
    public boolean turnPaused;
    /** True in the action phase, false while the heroes are commanded. */
    public boolean turnPending;
    public int actionType;
    public int panelHeight = 80;
    private TileMap backdrop;
    private int waitTicks;
    private boolean leaving;

    public BattleHost(Game game)
    {
        this.world = game;
    }

    /**
     * Enemy's random encounter: one more monster for the next battle.
     */
    public static final void addPendingMonster(int monsterId, int level)
    {
        if (pendingFighters == null)
        {
            // The first monster creates both arrays. Each later one grows both by one, so ids and
            // levels pair up by index.
            pendingFighters = new int[][] { { monsterId }, { level } };
            return;
        }
        pendingFighters[0] = GameUtil.resizeArray(pendingFighters[0], 1);
        pendingFighters[1] = GameUtil.resizeArray(pendingFighters[1], 1);
        pendingFighters[0][pendingFighters[0].length - 1] = monsterId;
        pendingFighters[1][pendingFighters[1].length - 1] = level;
    }

    /**
     * A boss battle ("/res/boss<N>.txt"): the script sets up the monsters and their actions, and
     * fleeing is not allowed.
     */
    public static final void loadScript(String path)
    {
        scriptData = path;
        // The path doubles as the non-null flee block.
        fleeBlocked = path;
    }

    /**
     * Called with the map's battle backdrop file (mapinfo f<mapId>) under /res/fight/data/.
     */
    public static final void setBackdrop(String name)
    {
        backdropName = name;
    }

    /**
     * The buff template of that id from /res/fight/buff.txt, or null.
     */
    public static final Effect getBuff(int id)
    {
        // Loaded once and kept; clearStatics leaves this table alone. An unknown id gives null.
        if (buffs == null)
            buffs = GameDataLoader.loadBuffs();
        for (int i = 0; i < buffs.length; i++)
        {
            if (buffs[i].id == id)
                return buffs[i];
        }
        return null;
    }

    /**
     * The animation of that index from /res/fight/speci.txt, or null.
     */
    public static final SpecialSkill getSkill(int id)
    {
        if (specials == null)
            specials = SpecialSkill.loadTable();
        for (int i = 0; i < specials.length; i++)
        {
            if (specials[i].index == id)
                return specials[i];
        }
        return null;
    }

    private static final void clearStatics()
    {
        // This clears all per-battle state, so the next battle does not inherit monsters, a boss
        // script, a flee block or return spots.
        pendingFighters = null;
        scriptData = null;
        fleeBlocked = null;
        returnPos = null;
        defeatPos = null;
        backdropName = null;
    }

    public final boolean step(int stage)
    {
        // One stage per call, returning true when done. battleUi stays null until stage 2, and
        // update, paint and keys all wait on it, so nothing touches a half-built battle.
        switch (stage)
        {
        case 0:
            this.effects = new SpriteLayer();
            this.battleHelper = new FighterRoster(this);
            this.battleHelper.loadSide((byte) 1);
            return false;
        case 1:
            this.battleHelper.loadSide((byte) 2);
            return false;
        case 2:
            this.battleUi = new FightPanel(this);
            this.battleHelper.reset();
            return false;
        default:
            // Without a backdrop name only the black fill shows.
            if (backdropName != null)
                this.backdrop = GameUtil.loadFightMap(backdropName);
            return true;
        }
    }

    /**
     * Each monster drops, with the given chance, one crafting material at random; null when none.
     */
    public final Item[] rollDrops(int[] monsterRoleIds, int percent)
    {
        Item[] materials = ItemManager.getMaterials();
        Item[] drops = null;
        for (int i = 0; i < monsterRoleIds.length; i++)
        {
            // Each monster rolls on its own. With none won the result is null, not an empty array.
            if (!GameUtil.rollChance(percent))
                continue;
            Item[] grown = new Item[drops == null ? 1 : drops.length + 1];
            if (drops != null)
                System.arraycopy(drops, 0, grown, 0, drops.length);
            grown[grown.length - 1] = materials[GameUtil.random(materials.length)];
            drops = grown;
        }
        return drops;
    }

    /**
     * A message box, one page per line; closing it calls messageDone.
     */
    public final void showMessages(String[] lines)
    {
        Message m = new Message();
        m.texts = lines;
        TaskScene box = new TaskScene();
        box.load(m);
        // Closing the box comes back to messageDone through this panel.
        box.panel = this;
        this.messageBox = box;
    }

    public final void setPhase(int mode, int pos)
    {
        this.battleUi.enterMode(mode, pos);
    }

    public final void update()
    {
        if (this.battleUi == null || this.leaving)
            return;
        if (this.messageBox != null)
            ((TaskScene) this.messageBox).update();
        if (!this.turnPending)
            return;
        // the wait after an action ends once the damage numbers are gone
        if (this.turnPaused && this.messageBox == null)
        {
            boolean busy = false;
            for (int i = 0; i < this.battleHelper.fighters.length; i++)
                busy |= this.battleHelper.fighters[i].isBusy();
            if (++this.waitTicks > 6 && !busy)
            {
                this.waitTicks = 0;
                this.turnPaused = false;
            }
        }
        this.battleHelper.update();
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.backdrop != null)
        {
            // The backdrop is clipped to the area above the panel: 320 - 80 leaves 240 px.
            g.setClip(0, 0, 240, 320 - this.panelHeight);
            this.backdrop.paint(g);
            g.setClip(0, 0, 240, 320);
        }
        if (this.battleUi == null)
            return;
        Combatant[] fighters = this.battleHelper.fighters;
        for (int i = 0; i < fighters.length; i++)
            fighters[i].paint(g);
        this.effects.paint(g);
        Game.sharedCache.drawFrame(g, 0, 320 - this.panelHeight, 240, this.panelHeight);
        if (!this.turnPending)
            this.battleUi.draw(g);
        if (this.messageBox != null)
            ((TaskScene) this.messageBox).paint(g);
    }

    public final boolean handleKeyPressed(int keyCode)
    {
        return false;
    }

    public final boolean handleKeyReleased(int keyCode)
    {
        if (this.battleUi == null || this.leaving)
            return false;
        // An open message box takes every key.
        if (this.messageBox != null)
            return ((TaskScene) this.messageBox).handleKeyReleased(keyCode);
        if (!this.turnPending)
            return this.battleUi.onKey(keyCode);
        return false;
    }

    public final boolean isKeyHeld(int keyCode)
    {
        return false;
    }

    public final boolean handlePointer(int x, int y)
    {
        return false;
    }

    /**
     * The message box closed: leave the battle on a result, or after a failed flight let the heroes
     * lose their round.
     */
    public final void messageDone()
    {
        ((TaskScene) this.messageBox).reset();
        this.messageBox = null;
        switch (this.resultCode)
        {
        case 3:
            this.leaving = true;
            clearStatics();
            this.world.openField();
            break;
        case 2:
            this.leaving = true;
            clearStatics();
            MainCanvas.gameMode = 2;
            MainCanvas.setScreen(1);
            break;
        case 1:
            // After a failed flight every standing hero gets kind -1, so all defend and lose the
            // round.
            this.resultCode = 0;
            Combatant[] heroes = this.battleHelper.getFighters(1);
            for (int i = 0; i < heroes.length; i++)
            {
                if (heroes[i].status != 4)
                    heroes[i].setAction(0, -1, 0);
            }
            this.battleHelper.nextSelectable(heroes, -1);
            break;
        }
    }

    public final void setState(int state)
    {
        messageDone();
    }

    public final void closeMessage()
    {
        messageDone();
    }

    public final void setOptions(String[] options, byte state)
    {
    }

    /**
     * Drops the battle once the scene is left.
     */
    public final void reset()
    {
        if (this.battleUi != null)
            this.battleUi.release();
        this.battleUi = null;
        if (this.battleHelper != null)
            this.battleHelper.clear();
        this.battleHelper = null;
        this.effects = null;
        this.backdrop = null;
        this.messageBox = null;
    }
}
