/*
 * Represents a buff or debuff as an Item whose category picks what it does to a Combatant. create
 * copies a template into a fresh instance with its own round count and amount. applyToPlayer runs
 * a one-shot change once and then starts the animation. activate adds a 3-round buff built from
 * the template chainedBuffId. modifyStats moves one of the role's bonus fields by amount.
 * spawnAnimation builds the animation from the skill effectId, adds it to the battle's effect list
 * and sets this object as the animation's listener.
 */
package unnamed;

public final class Effect extends Item implements IndexListener {
    public int amount;
    public boolean scaled;
    public int extra;
    public int duration;
    public int effectId;
    public ScriptPlayer animation;
    public boolean repeatable;
    public int roundsLeft;
    public int stack;
    public int level;
    public int chainedBuffId;
    public long seed;
    public boolean applied;

    /**
     * applied and animation are not copied, so each copy starts unapplied with no animation of its
     * own.
     */
    public final Effect create(int rounds, int newAmount) {
        Effect e = new Effect();
        e.roundsLeft = rounds;
        e.category = category;
        e.id = id;
        e.effectId = effectId;
        e.amount = newAmount;
        // the icon frame is buff.txt column 3, which the loader stores as target
        e.icon = target;
        e.group = group;
        e.scaled = scaled;
        e.extra = extra;
        e.duration = duration;
        e.level = level;
        e.chainedBuffId = chainedBuffId;
        return e;
    }

    /**
     * Category 3 adds amount to HP and 5 subtracts it. applied is set after the switch even for
     * categories it does not handle, so any later call on the same instance does nothing.
     */
    public final void applyToPlayer(Combatant target) {
        if (!applied) {
            switch (category) {
                case 14:
                case 34:
                    if ((target.chosenAction[1] == -1 && target.chosenAction[1] == 3) || target.chosenAction[1] == 3) {
                        break;
                    } else if (target.defending) {
                        target.chosenAction[1] = -1;
                    } else {
                        target.chosenAction[1] = 0;
                    }
                    break;
                case 3:
                    target.changeHp(amount);
                    break;
                case 5:
                    target.changeHp(-amount);
                    break;
                case 1:
                    target.chosenAction[1] = -1;
                    break;
                case 4:
                    int restore = amount;
                    if (scaled) {
                        // The scaled amount is a percentage of max MP: 20 with max MP 130 gives 26.
                        restore = target.role.getMaxMp() * amount / 100;
                    }
                    target.changeMp(restore);
                    break;
            }
            spawnAnimation(target);
            applied = true;
        }
    }

    /**
     * Every case builds a 3-round buff from template chainedBuffId. Category 2 adds it only when
     * rollChance(amount) succeeds. Cases 26 to 29 set its amount to minus half of one stat, so
     * attack 37 gives -(37*50)/100 = -18.
     */
    public final void activate(Combatant target) {
        switch (category) {
            case 2:
                if (GameUtil.rollChance(amount)) {
                    target.addBuff(BattleHost.getBuff(chainedBuffId).create(3, 0));
                }
                break;
            case 26:
                target.addBuff(BattleHost.getBuff(chainedBuffId).create(
                        3, -(target.role.getAttack() * 50) / 100));
                break;
            case 27:
                target.addBuff(BattleHost.getBuff(chainedBuffId).create(
                        3, -(target.role.getDefense() * 50) / 100));
                break;
            case 28:
                target.addBuff(BattleHost.getBuff(chainedBuffId).create(
                        3, -(target.role.getCrit() * 50) / 100));
                break;
            case 29:
                target.addBuff(BattleHost.getBuff(chainedBuffId).create(
                        3, -(target.role.getDodge() * 50) / 100));
                break;
            case 19:
                target.addBuff(BattleHost.getBuff(chainedBuffId).create(3, 500));
        }
    }

    public final void modifyStats(Combatant target) {
        // This negates the field itself, so each call with roundsLeft 0 flips it again; calling twice
        // cancels out.
        if (roundsLeft == 0) {
            amount = -amount;
        }
        // Categories pair up on each bonus, the first adding and the second subtracting: 10/23
        // crit, 9/24 dodge, 17/25 defense, 16/11 attack.
        switch (category) {
            case 23:
                target.role.critBonus -= amount;
                break;
            case 10:
                target.role.critBonus += amount;
                break;
            case 24:
                target.role.dodgeBonus -= amount;
                break;
            case 9:
                target.role.dodgeBonus += amount;
                break;
            case 25:
                target.role.defenseBonus -= amount;
                break;
            case 17:
                target.role.defenseBonus += amount;
                break;
            case 16:
                target.role.attackBonus += amount;
                break;
            case 11:
                target.role.attackBonus -= amount;
        }
    }

    /**
     * The null check keeps repeated calls from adding a second animation to the battle.
     */
    public final void spawnAnimation(Combatant target) {
        if (effectId > 0 && animation == null) {
            SpecialSkill skill = BattleHost.getSkill(effectId);
            animation = skill.buildEffect(target.side);
            animation.listener = this;
            skill.applyEffect(animation, target);
            animation.addStep(0, 2, 0);
            target.battle.effects.add(animation);
        }
    }

    public final void onIndex(int id) {}
}
