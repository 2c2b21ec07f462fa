/*
 * Runs one scripted conversation from a TransitionTable as a game scene. enter loads the first
 * line. Each confirm key release clears the line and calls advance, which moves through pages,
 * lines and branches; the next line is then loaded, or, once advance reports the end, quests are
 * settled and the choice goes back to the view or a boss battle starts. The branch is a row of the
 * script's tables and the cursor a column; for scripts of kind 2 the row follows the mission
 * state, which runAction changes at the end of a row. paint must run between key presses, because
 * drawText and drawSelection fill lineLimit and scrollSpeeds, which advance and the step methods
 * read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogController implements GameScene
{
  /**
   * Height of the text panel at the bottom of the screen: three font lines plus 16 pixels, so a
   * 16-pixel font gives 64.
   */
  public static final int panelHeight;
  /**
   * Speaker names indexed by the actor ids in the script's actions table; entry 0 is empty, so
   * drawSpeaker shows no label for actor 0.
   */
  private static String[] roleNames;
  private TransitionTable script;
  /**
   * Column of the current line within the branch row, used to index texts, flags, conditions,
   * actions and arguments.
   */
  private int cursor;
  private int branch;
  /**
   * Kind of the current line, read from conditions: paint draws 1 as wrapped text, 2 as a hint box
   * and 3 as an option list.
   */
  private int mode;
  /**
   * Handed back to view.selectOption when the dialog ends or an option list is cancelled.
   */
  private int returnState;
  private int[] choices;
  private int lineCount;
  /**
   * Page count returned by the last drawWrappedText call; lineIndex is the page shown.
   */
  private int lineLimit;
  private int lineIndex;
  /**
   * Index of the highlighted option across all pages; -1 when the line offers no selection.
   */
  private int timer = 0;
  /**
   * Highlight position within the visible page; pageIndex is the page. Both are moved only by
   * stepForward and stepBack.
   */
  private int tick;
  private int pageIndex;
  /**
   * Array returned by drawItemList; stepForward compares pageIndex with entry 0 and tick with
   * entry 1.
   */
  private int[] scrollSpeeds;
  private Image headImage;
  private String speakerName;
  public DialogView view;
  /**
   * Loaded lazily by drawSelection and dropped by clearLine, so it is reloaded for each option
   * line.
   */
  private Image fingerImage;
  private Game game;
  private boolean flipFlag;

  static
  {
    panelHeight = GameUtil.font.getHeight() * 3 + 16;
    roleNames = new String[] { "", "混元真人", "破元真人", "玄元真人", "众人", "管家", "小少爷", "水麒麟", "邪菩萨", "灵智禅师", "李晓峰", "楚湘弟子", "苏幕遮", "枯草", "龙行空", "何子亦", "落羽仙", "翡翠", "王永传", "飞头蛮", "了凡和尚", "李小乐", "六耳猕猴", "碧灵", "何伯", "修真者", "王三金", "黑衣人", "凶玉女", "虬龙", "小孩", "妇女", "恶金童", "活石狮", "舍得师妹", "唐鑫掌柜", "雨瑕小师妹", "“我”师兄", "药童", "小丸子师姐", "玉清子师兄", "清连山师兄", "拾花师弟", "海芸", "北岸", "左卫青", "黄浩哲", "戴金鲤", "包子", "董晓碗", "小佳", "小磊", "小杰", "王高", "何鹏", "何护卫", "廖素皮", "周老板", "如花", "似玉", "姚护卫", "割头小鬼", "割头小妖", "鬼姥姥", "鬼婆婆", "飞头怪", "飞头蛮", "翼犬", "飞麟犬", "野熊", "狂暴熊", "树精", "董绍", "鱼怪", "盔鱼怪", "鱼妖", "百年鱼妖", "六耳猴妖", "女主角", "修真者", "黑衣人", "凶玉女", "虬龙", "恶金童", "石狮", "水麒麟", "老和尚", "邪菩萨", "高爹", "戴把戏", "董大少", "黄大浩", "王大娘", "冰大爷", "钟小良", "杨大勇", "锋哥", "长春哥", "曾小夫" };
  }

  public DialogController(Game g)
  {
    this.game = g;
    System.currentTimeMillis();
  }

  /**
   * Cursor and branch are not reset here, so they must be 0 from construction or a prior reset
   * before a new script starts.
   */
  public final void enter(TransitionTable talk, int returnState, int mode)
  {
    this.script = talk;
    Game.log(returnState + "returnState");
    this.returnState = returnState;

    loadLine();
  }

  /**
   * Returns true when the dialog should end. Pages of a long line come first: with lineLimit 3,
   * lineIndex goes 0 to 1 to 2 with false each time, and only the press after that moves the
   * cursor.
   */
  private final boolean advance()
  {
    if (this.lineLimit > 1) {
      if (this.lineIndex + 1 < this.lineLimit) {
        this.lineIndex += 1;
        return false;
      }
    }
    this.lineIndex = 0; this.lineLimit = 0;

    // -1 moves to the next line, -2 ends the dialog, any other value jumps to that line
    if (this.script.flags[this.branch][this.cursor] == -1) {
      // In an option list the chosen index skips that many following lines, so option 0 goes to
      // cursor+1 and option 1 to cursor+2.
      if (this.mode == 3)
        this.cursor += 1 + this.timer;
      else {
        this.cursor += 1;
      }

      // At the end of a row the cursor wraps to 0; kind-2 scripts let runAction decide, other
      // scripts move to the next row until the last one.
      if (this.cursor >= this.lineCount) {
        this.cursor = 0;

        if (this.script.kind == 2) {
          return runAction();
        }
        // The last branch stays current when the dialog ends, for collectQuests.

        if (this.branch + 1 >= this.script.count) {
          return true;
        }
        this.branch += 1;
      }
      return false;
    }if (this.script.flags[this.branch][this.cursor] == -2) {
      return true;
    }

    this.cursor = this.script.flags[this.branch][this.cursor];
    return false;
  }

  /**
   * Acts on the state of script.missionId at the end of a kind-2 row. True ends the dialog; false
   * makes handleKeyReleased call loadLine, where pickBranch picks the row for the new state, so
   * the talk continues from its first line.
   */
  private final boolean runAction()
  {
    int state = this.game.items.getState(this.script.missionId);

    switch (state)
    {
    // State 0: a non-negative getMissionId moves that entry to state 2; otherwise option 0 gives
    // state 2, option 1 gives state 1, and no selection (-1) ends the talk.
    case 0:
      if (this.script.getMissionId >= 0)
        this.game.items.setEntryState(this.game.items.members, this.script.getMissionId, 2);
      else if (this.timer == 0)
        this.game.items.setEntryState(this.game.items.members, this.script.missionId, 2);
      else if (this.timer == 1)
        this.game.items.setEntryState(this.game.items.members, this.script.missionId, 1);
      else if (this.timer == -1) {
        return true;
      }
      return false;
    case 1:
      this.game.items.setEntryState(this.game.items.members, this.script.missionId, 0);
      return true;
    case 2:
      this.game.items.acceptMission(this.script.missionId);

      if (this.script.completeMissionId >= 0) {
        this.game.items.markReady(this.script.completeMissionId);
      }

      return true;
    // The completion mission is marked ready only while it is itself in state 3.
    case 3:
      if (this.script.completeMissionId >= 0) {
        int cstate = this.game.items.getState(this.script.completeMissionId);
        if (cstate == 3) {
          this.game.items.markReady(this.script.completeMissionId);
        }
      }
      return true;
    case 4:
      finishTask();
      return true;
    case 5:
      return true;
    }

    // A state outside 0 to 5 changes nothing and continues the dialog.
    return false;
  }

  /**
   * Moves the highlight down one option. With entries {1, 3}: presses take tick 0 to 1 to 2, the
   * third rolls tick to 0 and pageIndex to 1 with timer 3, and leaving page 1 wraps to page 0 with
   * timer 0.
   */
  private final void stepForward()
  {
    this.timer += 1;
    this.tick += 1;

    if (this.tick < this.scrollSpeeds[1])
      return;
    this.tick = 0;

    if (this.pageIndex >= this.scrollSpeeds[0]) {
      this.pageIndex = 0; this.timer = 0; return;
    }
    this.pageIndex += 1;
  }

  /**
   * Moves the highlight up; timer never goes below 0, and at the top of page 0 the highlight stays
   * at tick 0.
   */
  private final void stepBack()
  {
    this.timer -= 1;
    if (this.timer < 0) {
      this.timer = 0;
    }
    this.tick -= 1;

    if (this.tick >= 0) {
      return;
    }
    if (this.pageIndex > 0) {
      this.pageIndex -= 1; this.tick = 0; this.timer -= 2;
    } else {
      this.pageIndex = 0; this.tick = 0; return;
    }
  }

  /**
   * Presses are consumed; every action happens in handleKeyReleased.
   */
  public final boolean handleKeyPressed(int keyCode)
  {
    return true;
  }

  /** A dialog needs no loading stages. */
  public final boolean step(int stage)
  {
    return true;
  }

  /**
   * Mission state 0 to 5 selects the row with the same number; any other state keeps the previous
   * row. A row with no texts falls back to row 5.
   */
  private final void pickBranch()
  {
    int state = this.game.items.getState(this.script.missionId);

    switch (state)
    {
    case 0:
      this.branch = 0;
      break;
    case 1:
      this.branch = 1;
      break;
    case 2:
      this.branch = 2;
      break;
    case 3:
      this.branch = 3;
      break;
    case 4:
      this.branch = 4;
      break;
    case 5:
      this.branch = 5;
    }

    if ((this.script.texts[this.branch] == null) || (this.script.texts[this.branch].length <= 0))
      this.branch = 5;
  }

  /**
   * Prepares the cell at branch and cursor: kind, selection, speaker, portrait and the view's
   * actor display.
   */
  private final void loadLine()
  {
    this.flipFlag = (!this.flipFlag);

    if (this.script.kind == 2) {
      pickBranch();
    }
    this.mode = this.script.conditions[this.branch][this.cursor];

    // selection modes start on the first option, others have no selection
    switch (this.mode)
    {
    case 3:
      this.timer = 0;
      break;
    case 4:
      this.timer = 0;
      break;
    default:
      this.timer = -1;
    }

    // Scripts of type 4 always start with option 0 selected, so the choices[timer + 2] lookup
    // after the dialog has a non-negative index.
    if (TransitionTable.type == 4) {
      this.timer = 0;
    }
    this.lineCount = this.script.texts[this.branch].length;
    this.speakerName = getSpeakerName(this.script.actions[this.branch][this.cursor]);
    this.headImage = loadHeadImage(this.script.actions[this.branch][this.cursor]);
    this.choices = this.script.toState;

    // Hint lines draw only their text box and do not call showLine.
    if (this.mode != 2)
      this.view.showLine(this.script.actions[this.branch][this.cursor], this.script.arguments[this.branch][this.cursor], TransitionTable.type);
  }

  /**
   * Must run before advance moves the cursor, so hideLine receives the actor of the line being
   * left.
   */
  private final void clearLine()
  {
    this.headImage = null;
    this.fingerImage = null;
    this.view.hideLine(this.script.actions[this.branch][this.cursor]);
  }

  public final boolean handleKeyReleased(int keyCode)
  {
    switch (keyCode)
    {
    // Confirm key.
    case 19:
      clearLine();

      if (!advance()) {
        loadLine();

        break;
      }

      // Runs with the branch the dialog ended in, so only that row's actors count.
      collectQuests();

      int type = TransitionTable.type;
      // Type 100 scripts give a boss script number at the option index; a non-zero number starts a
      // battle instead of returning the choice, and type is set back to 0.
      if ((type == 100) && (this.script.toState[this.timer] != 0)) {
         BattleHost.loadScript("/res/boss" + this.script.toState[this.timer] + ".txt");
        this.game.startBattle();

        TransitionTable.type = 0;
        return false;
      }

      Game.log("val select:" + this.timer);

      // Without a choices table the view receives -1.
      this.view.selectOption(this.returnState, this.choices == null ? -1 : this.choices[this.timer]);

      // For type 4, the entry two places past the choice gives a follow-up talk id; zero or less
      // means none.
      if ((type != 4) || (this.choices[(this.timer + 2)] <= 0))
        break;
      this.view.openTalk(this.choices[(this.timer + 2)]); break;
    // Cancel key: only an option list closes, returning -1. The kind is reread from the script, so
    // this works even before paint has run.
    case 18:
      if ((this.mode = this.script.conditions[this.branch][this.cursor]) == 3) {
        clearLine();
        this.view.selectOption(this.returnState, -1);
      }
      break;
    // Keys 13 and 14 move the highlight up and down, only in option lists.
    case 13:
      if ((this.mode = this.script.conditions[this.branch][this.cursor]) == 3) {
        stepBack();
      }
      break;
    case 14:
      if ((this.mode = this.script.conditions[this.branch][this.cursor]) == 3) {
        stepForward();
      }
      break;
    }
    return false;
  }

  public final boolean isKeyHeld(int keyCode) {
    return false;
  }

  public final boolean handlePointer(int x, int y) {
    return false;
  }

  public final void update() {
  }

  /**
   * Kinds other than 1, 2 and 3, such as 4, draw nothing.
   */
  public final void paint(Graphics g) {
    switch (this.mode)
    {
    case 1:
      drawText(g);
      break;
    case 3:
      drawSelection(g);
      break;
    case 2:
      drawHint(g);
    }
  }

  /**
   * Branch, mode and timer keep their values; only the cursor and the paging are cleared.
   */
  public final void reset()
  {
    this.script = null;
    TransitionTable.type = -1;
    this.cursor = 0;
    this.lineIndex = 0;
    this.lineLimit = 0;
  }

  private final void drawSpeaker(Graphics g)
  {
    if (this.headImage != null) {
      // The screen is taken as 240 by 320: the portrait is right-aligned and sits on the top edge
      // of the panel.
      g.drawImage(this.headImage, 240 - this.headImage.getWidth(), 320 - panelHeight - this.headImage.getHeight(), 0);
    }

    if ((this.speakerName != null) && (!this.speakerName.equals(""))) {
      // Label box at the left edge above the panel, 20 pixels wider and 10 taller than the text,
      // in white (0xFFFFFF).
      Game.sharedCache.drawCenteredLabel(g, this.speakerName, 0, 320 - panelHeight - GameUtil.font.getHeight() - 10, GameUtil.font.stringWidth(this.speakerName) + 20, GameUtil.font.getHeight() + 10, 16777215);
    }
  }

  /**
   * Actor 1000 shares the portrait of actor 10; ids without a case get no portrait.
   */
  private final Image loadHeadImage(int actor)
  {
    switch (actor)
    {
    case 1000:
      return GameUtil.loadImage("/res/npc/head/10.png");
    case 10:
      return GameUtil.loadImage("/res/npc/head/10.png");
    case 8:
      return GameUtil.loadImage("/res/npc/head/8.png");
    case 20:
      return GameUtil.loadImage("/res/npc/head/20.png");
    case 23:
      return GameUtil.loadImage("/res/npc/head/23.png");
    }

    return null;
  }

  private final String getSpeakerName(int id)
  {
    // Actor 1000 shows the name of actor 10; ids outside the table give null, and drawSpeaker then
    // skips the label.
    if (id == 1000) {
      id = 10;
    }
    if ((id >= 0) && (id < roleNames.length)) {
      return roleNames[id];
    }
    return null;
  }

  private final void drawText(Graphics g)
  {
    // The returned page count is kept for advance; lineIndex picks which page of the line is
    // drawn.
    this.lineLimit = Game.sharedCache.drawWrappedText(g, this.script.texts[this.branch][this.cursor], 0, 320 - panelHeight, 240, panelHeight, 16777215, this.lineIndex);

    drawSpeaker(g);
  }

  private final void drawHint(Graphics g)
  {
    // Hint box centred on the screen, 200 pixels wide.
    Game.sharedCache.drawTextBox(g, this.script.texts[this.branch][this.cursor], 120, 160, 200, 16777215);
  }

  private final void drawSelection(Graphics g)
  {
    if (this.fingerImage == null) {
      this.fingerImage = GameUtil.loadImage("/res/data/talk/finger.png");
    }
    // Options are separated by "&" in the line text; the returned geometry is kept for
    // stepForward.
    this.scrollSpeeds = Game.sharedCache.drawItemList(g, GameUtil.split(this.script.texts[this.branch][this.cursor], "&"), 0, 320 - panelHeight, 240, panelHeight, 16777215, this.pageIndex, this.tick, this.fingerImage);

    drawSpeaker(g);
  }

  /**
   * For missions of missType 0 that are neither done nor ready, a match between talkNpcId and any
   * actor of the current row finishes missions from list 0 and marks missions from list 1 ready.
   * The inner break handles each mission once, even when the actor appears on several lines.
   */
  public final void collectQuests()
  {
    Mission[] missions = this.game.items.getMissions(0);
    Vector v = new Vector();

    if (missions != null) {
      for (int i = 0; i < missions.length; i++) {
        if ((missions[i].missType == 0) && (!this.game.items.isDone(missions[i].id)) && (!this.game.items.isReady(missions[i].id)))
        {
          for (int j = 0; j < this.script.actions[this.branch].length; j++) {
            if (this.script.actions[this.branch][j] == missions[i].talkNpcId)
            {
              this.game.items.finishMission(missions[i].id);
              v.addElement("恭喜完成任务：" + missions[i].name);

              break;
            }
          }
        }
      }
    }

    if ((missions = this.game.items.getMissions(1)) != null) {
      for (int i = 0; i < missions.length; i++) {
        if ((missions[i].missType == 0) && (!this.game.items.isDone(missions[i].id)) && (!this.game.items.isReady(missions[i].id)))
        {
          for (int j = 0; j < this.script.actions[this.branch].length; j++) {
            if (this.script.actions[this.branch][j] == missions[i].talkNpcId)
            {
              this.game.items.markReady(missions[i].id);
              v.addElement("恭喜可以完成任务：" + missions[i].name);

              break;
            }
          }
        }
      }
    }
    if (v.size() > 0) {
      String[] tips = new String[v.size()];
      for (int i = 0; i < v.size(); i++)
        tips[i] = ((String)v.elementAt(i));
      // Messages are shown only when MainCanvas.screen is 2 and a scene exists; otherwise they are
      // dropped, though the mission changes stay.
      switch (MainCanvas.screen)
      {
      case 2:
        if (this.game.scene != null)
          this.game.scene.startDialogLines(tips);
        break;
      }
    }
  }

  /**
   * Finishes the script's mission when its npcIndex appears among the actors of the current row.
   */
  public final void finishTask()
  {
    Mission m = this.game.items.getMission(this.script.missionId);

    for (int i = 0; i < this.script.actions[this.branch].length; i++)
    {
      Game.log("oo" + this.script.actions[this.branch][i] + m.npcIndex);
      if (this.script.actions[this.branch][i] == m.npcIndex) {
        this.game.items.finishMission(this.script.missionId);

        break;
      }
    }
  }
}
