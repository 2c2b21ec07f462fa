/*
 * Describes special combat skill effects loaded from a text table and turns one into a
 * ScriptPlayer. loadTable builds one record per table row, and buildEffect creates the sprite from
 * the record's animation and image files. applyEffect positions that sprite against a combatant
 * according to targetMode, and setupScript queues the steps and commands that drive a player for a
 * given mode.
 */
package unnamed;

public final class SpecialSkill
{
    public int index;
    public byte kind;
    public String imageName;
    public String animName;
    public int animType;
    public byte targetMode;
    public int extraValue;

    /**
     * Modes 0 and 2 queue one step and two commands, each with second argument 0. Mode 1 queues
     * two steps, first a move command to the combatant's position, so a combatant at (120, 200)
     * yields "mto 120,200". Other modes queue nothing.
     */
    public static final void setupScript(ScriptPlayer player,
                                         int mode, Combatant combatant)
    {
        switch (mode)
        {
            default:
                break;
            case 2:
            case 0:
                player.addStep(0, 1, 0);
                player.addDialog("act", 0, 9);
                player.addDialog("f==fLast", 0, 1);
                break;
            case 1:
                player.addStep(0, -1, 0);
                player.addStep(1, 1, 0);
                player.addDialog(new StringBuffer().append("mto ").
                        append(combatant.getX()).append(",")
                        .append(combatant.getY()).toString(), 0, 2);
                player.addDialog("act", 1, 9);
                player.addDialog("f==fLast", 1, 1);
                break;
        }
    }

    public final ScriptPlayer buildEffect(int mode)
    {
        Sprite sprite = new Sprite(
                new StringBuffer().append("/res/fight/skill/")
                        .append(animName).toString(),
                GameUtil.loadImage(new StringBuffer()
                        .append("/res/fight/skill/").append(imageName)
                        .toString()));
        // Transform 2 is applied only for the pairs animType 2 with mode 1 and animType 1 with
        // mode 2; other combinations keep the sprite as loaded.
        switch (animType)
        {
            default:
                break;
            case 2:
                if (mode == 1)
                    sprite.setTransform(2);
                break;
            case 1:
                if (mode == 2)
                    sprite.setTransform(2);
                break;
        }
        ScriptPlayer player = new ScriptPlayer(sprite);
        return player;
    }

    public final void applyEffect(ScriptPlayer player,
                                  Combatant combatant)
    {
        switch (targetMode)
        {
            default:
                break;
            // Mode 5 sets an absolute position offset by getStepTime toward the facing side:
            // facing 1 at x 100 with a value of 12 gives x 112, and any other facing gives 88.
            // Modes 0 to 4 call addPosition instead.
            case 5:
                if (combatant.facing == 1)
                    player.setPosition(combatant.getX() + player
                            .getStepTime(), combatant.getY());
                else
                    player.setPosition(combatant.getX() - player
                            .getStepTime(), combatant.getY());
                break;
            case 0:
                player.addPosition(combatant.getCenterX(), combatant.getTop());
                break;
            case 1:
                player.addPosition(combatant.getCenterX(), combatant.getY());
                break;
            case 2:
                player.addPosition(combatant.getX(), combatant.getY());
                break;
            case 3:
                player.addPosition(combatant.getCenterX(), combatant.getCenterY());
                break;
            case 4:
                // Mode 4 anchors the effect vertically to BattleHost.rowY[1] rather than to the
                // combatant.
                player.addPosition(combatant.getCenterX(),
                        BattleHost.rowY[1]);
                break;
        }
    }

    public static final SpecialSkill[] loadTable()
    {
        SpecialSkill[] specials;
        Catalog catalog;
        // The table holds a count entry and one list per skill keyed by its index as text; field 1
        // of each list is not read.
        int count = (catalog = ResourceLoader.open("/res/fight/speci.txt"))
                .readInt("count");
        specials = new SpecialSkill[count];
        SpecialSkill skill = null;
        for (int i = 0; i < count; i++)
        {
            String[] rows = catalog.getList(
                    Integer.toString(i));
            (skill = new SpecialSkill()).index = Integer.parseInt(rows[0]);
            skill.kind = Byte.parseByte(rows[2]);
            skill.imageName = rows[3];
            skill.animName = rows[4];
            skill.animType = Integer.parseInt(rows[5]);
            skill.targetMode = Byte.parseByte(rows[6]);
            // Field 7 is optional; when it is absent, extraValue stays 0.
            if (rows.length > 7)
                skill.extraValue = Integer.parseInt(rows[7]);
            specials[i] = skill;
        }
        catalog.release();
        Runtime.getRuntime().gc();
        return specials;
    }
}
