package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One fighter of a battle: a hero, whose Role is the party's entry, or a monster built from
 * monster.txt. It holds the chosen action in chosenAction, the buffs on it in effects and the item in
 * hand, and plays its turn when FighterRoster polls isDone(): its own action script (run up to the
 * target for a plain attack, act in place for a skill or an item), then the hit itself (dodge,
 * critical hit and damage, or healing and buffs), with the damage numbers shown above the fighters.
 */
public final class Combatant extends Sprite implements IndexListener
{
    public BattleHost battle;
    public Role role;
    public int side;              // 1 hero, 2 monster
    public int slot;              // index within its side
    /** {target slot, action kind (-1 none, 0 attack, 1..3 skill type), skill id, param}. */
    public int[] chosenAction;
    public int status;            // 4 = down
    public boolean selectable;    // commanded this round
    public boolean acted;         // has acted this round
    public boolean defending;     // gave up its action this round (defend, failed flight)
    public PlayerUnit heldItem;     // item in hand, given back to the bag unless used
    public Vector pendingActions; // this hero's history entries {mode, index, heroSlot}
    public Vector effects = new Vector(1, 1);
    public int speed;
    public int goldReward;
    public int facing;            // 1 looks right, 0 left
    private ScriptPlayer player;  // the action script while acting
    private int turnState;        // 0 idle, 1 acting, 2 action over
    private Combatant[] targets;
    private Skill actionSkill;    // the skill being used (an item's skill is its rank column)
    private int homeX;
    private int homeY;
    private Vector popups;        // {text, int[] {color, age}}
    private TransitionTable dialogue;
    private int dialogueAge;

    /**
     * A hero: sprite /res/fight/hero/<roleId>.a over <roleId>.png, facing the monsters on the left.
     */
    public Combatant(BattleHost host, int roleId)
    {
        super("/res/fight/hero/" + roleId + ".a", "/res/fight/hero/" + roleId + ".png");
        this.battle = host;
        this.side = 1;
    }

    /**
     * A monster: animation and image under /res/fight/monster/, mirrored when its art faces left.
     */
    public Combatant(BattleHost host, String anim, String image, boolean mirror)
    {
        super("/res/fight/monster/" + anim, "/res/fight/monster/" + image);
        this.battle = host;
        this.side = 2;
        this.facing = 1;
        if (mirror)
            setTransform(2);
    }

    /**
     * The role's equipment effects {buffId, amount, stacks} become buffs that last the whole battle.
     */
    public final void initBattle()
    {
        if (this.role.statusEffects == null)
            return;
        for (int i = 0; i < this.role.statusEffects.size(); i++)
        {
            int[] e = (int[]) this.role.statusEffects.elementAt(i);
            // A count of -1 never ticks down in clearEffects, so these buffs last the battle.
            addBuff(BattleHost.getBuff(e[0]).create(-1, e[1]));
        }
    }

    /**
     * Ready for the first round: a fighter with HP stands, one without is down.
     */
    public final void prepare()
    {
        refreshStats();
    }

    /**
     * Round start: counts every buff down, undoing and dropping the ones that run out (buffs with
     * a negative count last the battle), arms the others to act again, and forgets the last action.
     */
    public final void clearEffects()
    {
        for (int i = this.effects.size() - 1; i >= 0; i--)
        {
            // The loop runs backwards because removeBuff takes entries out of the vector.
            Effect e = (Effect) this.effects.elementAt(i);
            // Only positive counts tick: a count of 2 becomes 1 and stays, while a count of 1 runs
            // out and is undone.
            if (e.roundsLeft > 0 && --e.roundsLeft == 0)
                removeBuff(e);
            else
                e.applied = false;
        }
        // With no action chosen, startTurn falls back to "no action".
        this.chosenAction = null;
        this.acted = false;
        this.defending = false;
    }

    /**
     * Round start: stands the fighter back in its place with its status taken from its HP.
     */
    public final void refreshStats()
    {
        this.status = this.role.getHp() > 0 ? 0 : 4;
        this.player = null;
        this.turnState = 0;
        setAnimation(0);
    }

    public final void setAction(int target, int kind, int skillId)
    {
        this.chosenAction = new int[] { target, kind, skillId, 1 };
        // Kind -1 means the fighter gave up its action.
        this.defending = (kind == -1);
    }

    public final void selectSlot(int target)
    {
        this.chosenAction[0] = target;
    }

    /**
     * Takes a buff off and undoes its stat change; null is ignored.
     */
    public final void removeBuff(Effect e)
    {
        // A buff that is not on this fighter is left alone, so its change is never undone twice.
        if (e == null || !this.effects.removeElement(e))
            return;
        e.roundsLeft = 0;
        e.modifyStats(this);
    }

    public final Effect findBuff(int buffId)
    {
        for (int i = 0; i < this.effects.size(); i++)
        {
            Effect e = (Effect) this.effects.elementAt(i);
            if (e.id == buffId)
                return e;
        }
        return null;
    }

    /**
     * Puts a buff on: a buff of the same id is replaced, stat changes apply at once, and chained
     * effects add their buffs to this fighter.
     */
    public final void addBuff(Effect e)
    {
        // The old buff of the same id is undone first, so the same stat change never stacks.
        removeBuff(findBuff(e.id));
        this.effects.addElement(e);
        e.modifyStats(this);
        e.activate(this);
    }

    /**
     * Keeps this hero's own entries of the command history, for the menu positions next round.
     */
    public final void collectHistory(Vector history)
    {
        this.pendingActions = new Vector(2, 1);
        for (int i = 0; i < history.size(); i++)
        {
            int[] entry = (int[]) history.elementAt(i);
            if (entry[2] == this.slot)
                this.pendingActions.addElement(entry);
        }
    }

    /**
     * Called every frame while it is this fighter's turn: starts the action on the first call and
     * returns true once it is over.
     */
    public final boolean isDone()
    {
        if (this.turnState == 0)
            startTurn();
        if (this.turnState == 2)
        {
            // isDone returns true once, then rearms for the next round.
            this.turnState = 0;
            this.acted = true;
            return true;
        }
        return false;
    }

    private final void startTurn()
    {
        if (this.chosenAction == null)
            this.chosenAction = new int[] { 0, -1, 0, 0 };
        // buffs act on their holder at its turn (poison, healing, stun, seal)
        for (int i = 0; i < this.effects.size(); i++)
            ((Effect) this.effects.elementAt(i)).applyToPlayer(this);
        // The turn ends at once, and this same isDone call returns true.
        if (this.status == 4 || this.chosenAction[1] == -1)
        {
            this.turnState = 2;
            return;
        }
        Skill skill = null;
        if (this.chosenAction[1] > 0)
            skill = this.heldItem != null ? ItemManager.findSkill(this.chosenAction[2]) : this.role.findSkill(this.chosenAction[2]);
        // An unknown skill falls back to a plain attack.
        if (skill == null)
            this.chosenAction[1] = 0;
        this.actionSkill = skill;
        // A skill's range adds targets: range 0 hits one, range 2 hits three.
        int count = skill == null ? 1 : skill.range + 1;
        this.targets = this.battle.battleHelper.pickFighters(this.side, this.chosenAction[1], this.chosenAction[0], count);
        // The start position is kept; the last frame (index 1) puts the fighter back there.
        this.homeX = this.posX;
        this.homeY = this.posY;
        this.player = new ScriptPlayer(this);
        this.player.listener = this;
        // a plain attack runs up to the target, skills and items are used in place
        if (skill == null)
            SpecialSkill.setupScript(this.player, 1, this.targets[0]);
        else
            SpecialSkill.setupScript(this.player, 0, this);
        this.turnState = 1;
    }

    /**
     * Callbacks of the action script: 2 = reached the target, 9 = the action strikes, 1 = the
     * action's last frame.
     */
    public final void onIndex(int id)
    {
        switch (id)
        {
        case 2:
            this.player.nextStep();
            break;
        case 9:
            strike();
            break;
        case 1:
            setPosition(this.homeX, this.homeY);
            setAnimation(0);
            this.player = null;
            this.turnState = 2;
            break;
        }
    }

    private final void strike()
    {
        if (this.chosenAction[1] == 0)
        {
            for (int i = 0; i < this.targets.length; i++)
                hit(this.targets[i]);
            return;
        }
        Skill skill = this.actionSkill;
        SpecialSkill anim = BattleHost.getSkill(skill.id);
        if (this.heldItem == null)
        {
            // Only skills cost MP (skill.power); an item costs none. A negative change shows no
            // number.
            changeMp(-skill.power);
            // heroes' skills grow with use
            if (this.side == 1)
                skill.proficiency += skill.getProficiencyGain();
        }
        for (int i = 0; i < this.targets.length; i++)
        {
            Combatant t = this.targets[i];
            if (anim != null)
            {
                ScriptPlayer p = anim.buildEffect(t.side);
                // Each target listens to its own animation.
                p.listener = t;
                anim.applyEffect(p, t);
                p.addStep(0, 2, 0);
                this.battle.effects.add(p);
            }
            if (this.heldItem != null)
            {
                // an item works like ItemManager.useItem: param is its percentage
                if (this.heldItem.kind == 1)
                    t.changeMp(t.role.getMaxMp() * this.chosenAction[3] / 100);
                else
                    t.changeHp(t.role.getMaxHp() * this.chosenAction[3] / 100);
                continue;
            }
            int value = skill.computeDamage(this.role);
            if (this.chosenAction[1] == 2)
            {
                // Kind 2 heals, and only when baseValue is above 0.
                if (skill.baseValue > 0)
                    t.changeHp(value);
            }
            else
            {
                if (GameUtil.rollChance(this.role.getCrit()))
                    value *= 2;
                t.changeHp(-Math.max(1, value));
            }
            // skill effects {buffId, amount} go onto each target for the buff's own rounds
            if (skill.effects != null && t.status != 4)
            {
                for (int k = 0; k < skill.effects.length; k++)
                {
                    Effect template = BattleHost.getBuff(skill.effects[k][0]);
                    t.addBuff(template.create(template.duration, skill.effects[k][1]));
                }
            }
        }
        // The item is used up, so it does not go back to the bag.
        this.heldItem = null;
    }

    /**
     * A plain attack: dodged on the target's dodge chance, otherwise attack against half the
     * defence plus up to a tenth more, doubled on a critical hit; at least 1.
     */
    private final void hit(Combatant t)
    {
        if (GameUtil.rollChance(t.role.getDodge()))
        {
            t.addPopup("miss", 0xFFFFFF);
            return;
        }
        int attack = this.role.getAttack();
        // With attack 50 and defence 20, the damage is 50 - 10 plus random(6), before any critical
        // doubling.
        int damage = attack - t.role.getDefense() / 2 + GameUtil.random(attack / 10 + 1);
        if (GameUtil.rollChance(this.role.getCrit()))
            damage *= 2;
        t.changeHp(-Math.max(1, damage));
    }

    public final void changeHp(int delta)
    {
        this.role.adjustHp(delta);
        // A gain shows green with '+'; a loss, or 0, shows red.
        addPopup(delta > 0 ? "+" + delta : Integer.toString(delta), delta > 0 ? 0x00FF00 : 0xFF4040);
        if (this.role.getHp() <= 0)
            this.status = 4;
    }

    public final void changeMp(int delta)
    {
        this.role.adjustMp(delta);
        // Losses of MP show no number.
        if (delta > 0)
            addPopup("+" + delta, 0x40A0FF);
    }

    /**
     * The script's reLife: the fighter stands again with the given HP.
     */
    public final void revive(int hp)
    {
        this.status = 0;
        this.role.adjustHp(hp);
    }

    /**
     * A speech bubble (script setTalk), one page at a time above the fighter.
     */
    public final void setDialogue(TransitionTable t)
    {
        this.dialogue = t;
        this.dialogueAge = 0;
    }

    private final void addPopup(String text, int color)
    {
        if (this.popups == null)
            this.popups = new Vector(2, 1);
        this.popups.addElement(new Object[] { text, new int[] { color, 0 } });
    }

    /**
     * True while damage numbers are still rising.
     */
    public final boolean isBusy()
    {
        return this.popups != null && this.popups.size() > 0;
    }

    public final int getCenterX()
    {
        return this.posX + getWidth() / 2;
    }

    public final int getCenterY()
    {
        return this.posY + getHeight() / 2;
    }

    public final int getTop()
    {
        return this.posY;
    }

    /**
     * The fighter unless it is down (through its action script while acting), then its damage
     * numbers and its speech bubble.
     */
    public final void paint(Graphics g)
    {
        // While acting, the action script draws the fighter. A downed fighter is not drawn, but
        // its numbers still rise.
        if (this.player != null)
            this.player.paint(g);
        else if (this.status != 4)
        {
            update();
            draw(g);
        }
        if (this.popups != null)
        {
            for (int i = this.popups.size() - 1; i >= 0; i--)
            {
                Object[] p = (Object[]) this.popups.elementAt(i);
                int[] state = (int[]) p[1];
                g.setColor(state[0]);
                // Anchor 33 is HCENTER | BOTTOM. A number rises 2 px a frame and is drawn for 16
                // frames, at most 32 px above the top.
                g.drawString((String) p[0], getCenterX(), this.posY - 2 - state[1] * 2, 33);
                if (++state[1] > 15)
                    this.popups.removeElementAt(i);
            }
        }
        if (this.dialogue != null)
        {
            String[] lines = this.dialogue.texts[this.dialogue.current];
            for (int i = 0; i < lines.length; i++)
                Game.sharedCache.drawTextBox(g, lines[i], getCenterX(), this.dialogue.positions[this.dialogue.current][i] + i * 20, 100, 0xFFFFFF);
            // each page stays for its delay, or two seconds at about 20 frames a second
            if (++this.dialogueAge > Math.max(40, this.dialogue.delays[this.dialogue.current][0]))
            {
                this.dialogueAge = 0;
                // After the last page the bubble goes away.
                if (++this.dialogue.current >= this.dialogue.pageCount)
                    this.dialogue = null;
            }
        }
    }
}
