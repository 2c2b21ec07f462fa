/*
 * Shows one Message either as a sequence of pages or as a selectable menu, and reports the result
 * to panel. load must run before key handling, update or paint, because they read the message.
 * Timed messages (type 1) are driven by update, which blocks input and turns a page every interval
 * ms until the last page calls panel.messageDone. Key-driven messages (type 2) consume every key
 * release and move, confirm or cancel the selection according to mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskScene
  implements GameScene
{
  private Message taskData;
  private int stepIndex;
  public int selectedOption;
  private long lastTickTime;
  public int optionCount;
  public int mode;
  public Controller panel;
  private boolean interactive;
  private int repeatCount;
  private int repeatIndex;

  public final void load(Message message)
  {
    // optionCount follows texts.length. For mode 4, itemIds must have at least as many entries,
    // because it is indexed by selectedOption.
    this.taskData = message;
    this.optionCount = this.taskData.texts.length;
    this.mode = this.taskData.startMode;
    // Modes 2 and 4 allow moving the selection; mode 4 falls into the empty case 3.
    switch (this.mode)
    {
    case 2:
      this.interactive = true;
      break;
    case 4:
      this.interactive = true;
    case 3:
    }
    this.lastTickTime = System.currentTimeMillis();
  }

  public final boolean handleKeyPressed(int keyCode)
  {
    return false;
  }

  public final boolean handleKeyReleased(int keyCode)
  {
    // Only type 2 handles keys; every other type returns false.
    if (this.taskData.type == 2)
    {
      switch (keyCode)
      {
      case 14:
        if (this.interactive)
        {
          this.selectedOption = GameUtil.wrapIndex(this.selectedOption, this.optionCount, 1);
          Game.log(new StringBuffer().append("itemindex:").append(this.selectedOption).toString());
        }
        break;
      case 13:
        if (this.interactive)
          this.selectedOption = GameUtil.wrapIndex(this.selectedOption, this.optionCount, 0);
        break;
      // Confirm: mode 4 passes the chosen option's item id to panel.setState, mode 2 finishes with
      // messageDone, and mode 1 turns the page and finishes after the last one.
      case 19:
        switch (this.mode)
        {
        case 4:
          this.panel.setState(this.taskData.itemIds[this.selectedOption]);
          break;
        case 2:
          this.panel.messageDone();
          break;
        case 1:
          if (advanceRepeat())
            this.panel.messageDone();
          break;
        case 3:
        }
        break;
      // Cancel closes the box in modes 4 and 2.
      case 18:
        switch (this.mode)
        {
        case 4:
          this.panel.closeMessage();
          break;
        case 2:
          Game.log(new StringBuffer().append("end index:").append(this.selectedOption).toString());
          this.panel.closeMessage();
          break;
        case 3:
        }
        break;
      case 15:
      case 16:
      case 17:
      }
      return true;
    }
    return false;
  }

  /**
   * While repeatCount is above 1, it first counts repeatIndex up and returns false. Otherwise it
   * moves to the next text and returns true once stepIndex passes the last one; with 3 texts, the
   * third call raises stepIndex to 3 and returns true.
   */
  private final boolean advanceRepeat()
  {
    if ((this.repeatCount > 1) && (this.repeatIndex + 1 < this.repeatCount))
    {
      this.repeatIndex += 1;
      return false;
    }
    this.repeatCount = 0;
    this.repeatIndex = 0;
    this.stepIndex += 1;
    if (this.stepIndex >= this.optionCount)
      return true;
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

  /** The box needs no loading stages. */
  public final boolean step(int stage)
  {
    return true;
  }

  public final void update()
  {
    if (this.taskData.type == 1)
    {
      MainCanvas.setKeysEnabled(false);
      MainCanvas.setInputEnabled(false);
      // A page turns once more than interval ms have passed, every 1000 ms by default. Input is
      // enabled again only when the last page finishes.
      if (System.currentTimeMillis() - this.lastTickTime > this.taskData.interval)
      {
        this.lastTickTime = System.currentTimeMillis();
        if (advanceRepeat())
        {
          this.panel.messageDone();
          MainCanvas.setKeysEnabled(true);
          MainCanvas.setInputEnabled(true);
        }
      }
    }
  }

  public final void paint(Graphics g)
  {
    switch (this.mode)
    {
    case 1:
      paintPage(g);
      break;
    case 4:
      paintTitle(g);
      break;
    case 2:
      paintItems(g);
      break;
    case 3:
    }
  }

  private final void paintPage(Graphics g)
  {
    Game.sharedCache.drawTextBox(g, this.taskData.texts[this.stepIndex], 120, 160, 150, 16777215);
  }

  private final void paintItems(Graphics g)
  {
    Game.sharedCache.drawMenu(g, null, this.taskData.texts, 120, 160, 16777215, this.selectedOption);
  }

  private final void paintTitle(Graphics g)
  {
    Game.sharedCache.drawMenu(g, "选择任务", this.taskData.texts, 120, 160, 16777215, this.selectedOption);
  }

  /**
   * Clears the progress and the message, so load must run again before the box is used.
   */
  public final void reset()
  {
    this.taskData = null;
    this.stepIndex = 0;
    this.repeatIndex = 0;
    this.repeatCount = 0;
    this.interactive = false;
    this.selectedOption = 0;
  }
}
