/*
 * A map sprite for a chest whose opened state lives in the static flags array at id - 1; the array
 * is shared by every chest and is saved and restored with the game. Interaction runs as a stage
 * machine: openStage sets stage 1, the confirm key marks the chest open and sets stage 2, and the
 * next onUpdate grants rewards and moves to stage 3. The reward line is picked by how many chests
 * are open in total, not by which chest this is. Rolled rewards are applied to the party and items
 * while the dialog text is built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * TreasureChest 表示一个宝箱类精灵对象，用于处理玩家与宝箱的交互。
 * - 控制宝箱是否开启（根据 flags 和触发条件）
 * - 显示宝箱开启时的动画与奖励窗口
 * - 处理奖励的生成（经验、金钱、装备、技能等）
 * - 提供对全局宝箱状态 flags 的存储和恢复方法
 */
public final class TreasureChest extends PlacedSprite {

    // 宝箱状态：0=未交互，1=等待确认键，2=发放奖励，3=交互结束
    private int stage;

    // 宝箱的交互状态标志，0=未开启，1=已开启
    public static int[] flags = new int[44]; // 44 个宝箱对应的状态

    // 奖励信息表，结构：rewards[i][0] = 奖励类型, rewards[i][1] = 数值
    private int[][] rewards = new int[3][3];

    // 与当前宝箱相关的对话窗口
    public Switchable hero;

    // 当前宝箱对应的 WorldScreen
    private WorldScreen owner;

    // 本次开启的宝箱序号（已开启宝箱数 - 1）
    private int level;

    /**
     * handleChoice syncs the frame and stage with flags, so a chest already opened in a loaded
     * save starts open and in stage 3.
     */
    public TreasureChest(WorldScreen owner, Image image, int x, int y, int number) {
        super(image, 16, 16, x, y, number);
        this.owner = owner;
        handleChoice(0); // 初始化宝箱状态
        setCollisionBox(0, 5, 16, 6); // 设置交互区域
    }

    /**
     * 根据 flags 决定宝箱图片帧（关闭或已打开）
     */
    public final boolean handleChoice(int index) {
        // id is 1-based, so id must lie within 1..flags.length.
        switch (flags[id - 1]) {
            // Flag 0 shows the closed frame; flag 1 shows the open frame and ends interaction.
            case 0:
                setFrame(0);
                break;
            case 1:
                stage = 3;
                setFrame(1);
                break;
        }
        return false;
    }

    /**
     * 处理玩家与宝箱交互逻辑
     */
    public final boolean handleKey(int keyCode) {
        // Only confirm (19) acts in stage 1. An already-open chest shows a message; otherwise the
        // flag is set at once and stage 2 hands the reward work to onUpdate.
        switch (stage) {
            case 1:
                Game.log("555511111111111");
                switch (keyCode) {
                    case 19: // 玩家按下确认键开启宝箱
                        if (flags[id - 1] == 1) {
                            Game.log("5555");
                            owner.startDialogLines(new String[]{"此宝箱已打开"});
                            stage = 3;
                            return true;
                        }
                        setFrame(1); // 设置宝箱图片为打开状态
                        stage = 2;    // 进入奖励生成阶段
                        flags[id - 1] = 1; // 标记为已打开
                        return true;
                }
                break;
            case 2: // 奖励文本弹出后直接结束宝箱交互
                stage = 3;
                break;
        }
        return false;
    }

    /**
     * 宝箱逻辑更新函数
     */
    public final void onUpdate(MapObject mapObject) {
        switch (stage) {
            case 0:
                // hero is not assigned in this class, and every stage except 1 calls it, so it
                // must be set before the first update.
                hero.setStopped(false);
                break;
            case 1:
                break;
            case 2:
                // 统计已开启的宝箱数量
                int index = 0;
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i] == 1) {
                        index++;
                    }
                }
                Game.log("index" + index);

                // 加载宝箱奖励数据并显示窗口
                parseRewards(GameDataLoader.loadLine("/res/data/b.txt", index - 1));
                // level must be set before buildRewardText, because the skill line depends on it.
                level = index - 1;

                Message rewardMsg = new Message();
                rewardMsg.texts = buildRewardText();
                rewardMsg.type = 1;
                owner.startDialog(rewardMsg);

                // 集齐时学会技能
                grantSkill(index - 1);

                stage = 3;
                hero.setStopped(false);
                break;
            case 3:
                hero.setStopped(false);
                break;
        }
    }

    /**
     * 外部调用，开启宝箱交互
     */
    public final void openStage() {
        stage = 1;
    }

    /**
     * 外部调用，关闭宝箱交互
     */
    public final void closeStage() {
        stage = 0;
    }

    /**
     * 解析配置文本并生成奖励数据（基于概率）
     */
    private final void parseRewards(String config) {
        // Fields 1 to 3 after splitting on '&' each hold type, value and chance. A field 0,100,50
        // gives type 0 and value 100 when rollChance(50) succeeds, and value 0 otherwise, which
        // buildRewardText skips.
        String[] outer = GameUtil.split(config, "&");

        // 第一个奖励项
        String left = outer[1];
        String[] leftParts = GameUtil.split(left, ",");
        int[] leftValues = new int[leftParts.length];
        for (int i = 0; i < leftParts.length; i++) {
            leftValues[i] = Integer.parseInt(leftParts[i]);
        }

        // 第二个奖励项
        String middle = outer[2];
        String[] midParts = GameUtil.split(middle, ",");
        int[] midValues = new int[midParts.length];
        for (int i = 0; i < midParts.length; i++) {
            midValues[i] = Integer.parseInt(midParts[i]);
        }

        // 第三个奖励项
        String right = outer[3];
        String[] rightParts = GameUtil.split(right, ",");
        int[] rightValues = new int[rightParts.length];
        for (int i = 0; i < rightParts.length; i++) {
            rightValues[i] = Integer.parseInt(rightParts[i]);
        }

        // 第一项是否触发
        if (GameUtil.rollChance(leftValues[2])) {
            rewards[0][0] = leftValues[0];
            rewards[0][1] = leftValues[1];
        } else {
            rewards[0][0] = leftValues[0];
            rewards[0][1] = 0;
        }

        // 第二项是否触发
        if (GameUtil.rollChance(midValues[2])) {
            rewards[1][0] = midValues[0];
            rewards[1][1] = midValues[1];
        } else {
            rewards[1][0] = midValues[0];
            rewards[1][1] = 0;
        }

        // 第三项是否触发
        if (GameUtil.rollChance(rightValues[2])) {
            rewards[2][0] = rightValues[0];
            rewards[2][1] = rightValues[1];
        } else {
            rewards[2][0] = rightValues[0];
            rewards[2][1] = 0;
        }
    }

    /**
     * 构建奖励弹窗文字
     */
    private final String[] buildRewardText() {
        // Building the text also grants each reward. Types 4, 5 and 7 grant a random quantity from
        // 1 to the value; type 6 treats the value as an equipment id; types not listed grant
        // nothing.
        Vector rewardLines = new Vector<>();
        for (int i = 0; i < rewards.length; i++) {
            if (rewards[i][1] > 0) {
                switch (rewards[i][0]) {
                    case 0:
                        rewardLines.addElement("获得金钱" + rewards[i][1]);
                        owner.game.itemManager.addScore(rewards[i][1]);
                        break;
                    case 1:
                        rewardLines.addElement("获得经验" + rewards[i][1]);
                        owner.game.party.findEntry(owner.game.party.leaderId).addExp(rewards[i][1]);
                        break;
                    case 4: {
                        PlayerUnit amount = (PlayerUnit) ItemManager.getItem(0, 3);
                        int finalAmount = GameUtil.randomRange(1, rewards[i][1]);
                        rewardLines.addElement("获得" + amount.name + finalAmount + "个");
                        owner.game.itemManager.addItem(amount, finalAmount);
                    }
                    break;
                    case 5: {
                        PlayerUnit amount = (PlayerUnit) ItemManager.getItem(0, 6);
                        int finalAmount = GameUtil.randomRange(1, rewards[i][1]);
                        rewardLines.addElement("获得" + amount.name + finalAmount + "个");
                        owner.game.itemManager.addItem(amount, finalAmount);
                    }
                    break;
                    case 6: { // 装备道具
                        EquipItem equipment = (EquipItem) ItemManager.getItem(1, rewards[i][1]);
                        rewardLines.addElement("获得" + equipment.name + "X1");
                        owner.game.itemManager.addItem((EquipItem) ItemManager.getItem(1, rewards[i][1]), 1);
                    }
                    break;
                    case 7: { // 随机杂项道具
                        StackableItem misc = (StackableItem) ItemManager.getItem(3, GameUtil.randomRange(1, 3));
                        int qty = GameUtil.randomRange(1, rewards[i][1]);
                        rewardLines.addElement("获得" + misc.name + qty + "个");
                        owner.game.itemManager.addItem(misc, qty);
                    }
                    break;
                }
            }
        }

        if (level == 41) {
            rewardLines.addElement("法宝全部集齐，你学会了一个新技能");
        }

        // Returns null when nothing was granted and no skill line applies.
        if (rewardLines.size() > 0) {
            String[] lines = new String[rewardLines.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = (String) rewardLines.elementAt(i);
            }
            return lines;
        }
        return null;
    }

    /**
     * 开启最后一个宝箱（序号 41）时学会新技能
     */
    private final void grantSkill(int itemIndex) {
        // Index 41 is reached when 42 flags are set; skill 16 is then added with proficiency 0.
        if (itemIndex == 41) {
            Skill skill = ItemManager.findSkill(16).copyWithProficiency(0);

            owner.player.stats.addSkill(skill);
        }
    }

    /**
     * 重置宝箱开启标志
     */
    public static final void resetFlags() {
        // A fresh array of 44 zeros marks every chest closed.
        flags = new int[44];
    }

    /**
     * 从存档加载宝箱状态
     */
    public static final void loadFlags(DataInputStream in) {
        // The array is replaced by whatever length the save holds.
        flags = DataCodec.readIntArray(in);
    }

    /**
     * 将宝箱状态存入存档
     */
    public static final void saveFlags(DataOutputStream out) {
        DataCodec.writeIntArray(out, flags);
    }


}
