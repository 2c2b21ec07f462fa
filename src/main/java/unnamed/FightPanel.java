/*
 * Runs the player's side of a battle turn. Each ally picks a command, then a skill or item, then a
 * target, and the panel for that step is painted. The constructor loads allies and foes from the
 * roster and enters a starting mode. onKey sends keys by mode to the grid, the quantity panel, the
 * command menu or the target picker, and draw paints the same mode. The panel passes itself to
 * MapMenuScreen as the IndexListener, and onIndex handles a chosen command. Every finished choice
 * goes through selectCharacter, and pushHistory and undo keep a stack that the back key uses to
 * take choices back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle command panel. Mode 10 is the command menu (MapMenuScreen), modes 1, 2 and 4 are 4x2 paged
 * grids of skills or items, and mode 11 picks a member of activeTeam with the hand cursor. history
 * is a stack of {mode, index, charIndex} entries that undo() pops.
 */
public final class FightPanel implements IndexListener
{
  /**
   * Host for messages, resultCode and panelHeight; release sets it to null, which turns
   * selectTarget into a no-op.
   */
  private BattleHost game;

  private FighterRoster battleHelper;

  /**
   * Supplies the grid lists and the money (score) that canAfford checks; undo returns held items
   * to it.
   */
  private ItemManager inventory;

  public int mode;

  /**
   * List shown by the grid: activeChar's skills, consumables or category 0 items, indexed through
   * selectedIndex.
   */
  private Item[] items;

  public Combatant[] foes;

  /**
   * One flag per cell, 1 where the last drawGrid placed an item on the current page; onGridKey
   * accepts a confirm only on a flagged cell, so it relies on the latest paint.
   */
  private int[][] cellFlags;

  /**
   * initGrid fixes this at 2 rows and cols at 4, so a page holds 8 entries.
   */
  private int rows;

  private int cols;

  private int row;

  private int col;

  /**
   * ceil(items.length / 8), or 0 for a null list; the grid keys change pages only when this is
   * above 1.
   */
  private int pageCount;

  private int page;

  private Vector history;

  /**
   * Unit price, quantity and total shown by drawItemPanel, refilled on each paint.
   */
  private int[] amounts;

  /**
   * Quantity in the confirm panel; it never drops below 0 and is reset to 0 when the panel closes.
   */
  private int count;

  private Image[] iconImages;

  /**
   * True while the quantity panel is open; the back key then closes the panel instead of undoing.
   */
  private boolean confirming;

  private Image cellImage;

  private Image headerIcon;

  private FrameAnimation cellCursor;

  /**
   * Scroll of the description in pixels; it goes negative after wrapping and is reset to 0 by any
   * grid key or mode change.
   */
  private int scrollOffset;

  private FrameAnimation handCursor;

  /**
   * Index into activeTeam for the hand cursor; onIndex also treats it as the ally whose command is
   * chosen.
   */
  public int cursor;

  private MapMenuScreen figMenu;

  private Image stateImage;

  private Image buffImage;

  private Image[] bloodImages;

  private Image gradeImage;

  private Image selImage;

  private Image stateWordImage;

  private Image stateFrameImage;

  /**
   * Role ids in portrait-frame order: drawCharacterRow uses the index where roleId matches as the
   * pSel.png frame, or frame 0 when none matches.
   */
  private int[] slotTypes;

  private Image bloodFrameImage;

  private Image numberImage;

  private Combatant activeChar;

  /**
   * Team the hand cursor walks: allies by default, and foes or allies by skill category while a
   * target is picked.
   */
  private Combatant[] activeTeam;

  private Combatant[] allies;

  public FightPanel(BattleHost host, int mode)
  {
    this.slotTypes = new int[] { 10, 20, 23, 2, 3, 1 };

    this.game = host;
    this.battleHelper = host.battleHelper;
    this.inventory = host.world.itemManager;
    // Side 1 is read as the allies and side 2 as the foes, matching the side check in
    // drawCharacterRow.
    this.allies = this.battleHelper.getFighters(1);
    this.foes = this.battleHelper.getFighters(2);
    this.activeChar = this.allies[0];
    this.activeTeam = this.allies;
    this.numberImage = GameUtil.loadImage("/res/ui/num4.png");

    // cursor is still 0 here, so the starting mode opens at its first entry.
    enterMode(mode, this.cursor);
  }

  public FightPanel(BattleHost host)
  {
    this(host, 10);
  }

  /**
   * Grid modes reload their list and icon and rebuild the grid before setPage places the cursor,
   * because setPage needs the grid size. Mode 10 creates the menu once and reuses it. Other modes
   * only record the mode and reset activeTeam to allies.
   */
  public final void enterMode(int newMode, int pos)
  {
    this.scrollOffset = 0;
    this.mode = newMode;
    this.activeTeam = this.allies;
    switch (newMode)
    {
    case 1:
      this.items = null;
      this.headerIcon = null;
      this.headerIcon = GameUtil.loadImage("/res/ui/skillIcon.png");
      // Skills come from whichever ally activeChar is when this runs, so onIndex sets activeChar
      // before entering mode 1.
      this.items = this.activeChar.role.skills;
      initGrid();
      setPage(pos);
      break;
    case 2:
      this.items = null;
      this.headerIcon = null;
      this.headerIcon = GameUtil.loadImage("/res/ui/medicineIcon.png");
      this.items = this.inventory.getConsumables();
      initGrid();
      setPage(pos);
      break;
    case 4:
      this.items = null;
      this.headerIcon = null;
      this.headerIcon = GameUtil.loadImage("/res/ui/medicineIcon.png");
      this.items = this.inventory.getItemsOfCategory(0);
      initGrid();
      setPage(pos);
      break;
    case 10:
      if (this.figMenu == null)
        this.figMenu = new MapMenuScreen(this, GameUtil.loadImage("/res/ui/figMenuIcon.png"), 
          GameUtil.loadImage("/res/ui/figMenuStr.png"));
      setPage(pos);
      break;
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    }
  }

  /**
   * Example: 10 items give ceilDiv(10, 8) = 2 pages with the cursor at page 0, cell (0, 0).
   */
  private final void initGrid()
  {
    this.cellFlags = null;

    this.row = (this.col = this.page = this.cols = this.rows = this.pageCount = this.scrollOffset = 0);

    this.cols = 4;
    this.rows = 2;

    this.cellFlags = new int[this.rows][this.cols];
    for (int r = 0; r < this.rows; r++)
    {
      for (int c = 0; c < this.cols; c++)
      {
        this.cellFlags[r][c] = 0;
      }
    }

    if (this.items != null)
    {
      this.pageCount = GameUtil.ceilDiv(this.items.length, this.rows * this.cols);
    }
  }

  private final void undo()
  {
    // With no history entries undo does nothing.
    if ((this.history != null) && (this.history.size() > 0))
    {
      int[] lastAction = (int[])this.history.elementAt(this.history.size() - 1);
      // Restores the member whose choice is being taken back: its selection state is cleared and
      // its defend buff (33) is taken off.
      this.cursor = lastAction[2];

      this.allies[this.cursor].selectable = false;
      this.allies[this.cursor].chosenAction = null;
      this.allies[this.cursor].removeBuff(this.allies[this.cursor].findBuff(33));

      // return an item that was already taken for this turn
      if (this.allies[this.cursor].heldItem != null)
      {
        this.inventory.addItem(this.allies[this.cursor].heldItem, 
          1);

        this.allies[this.cursor].heldItem = null;
      }

      // Re-entering the stored mode at the stored index restores the grid page and cell, or the
      // menu highlight for a mode 10 entry.
      enterMode(lastAction[0], lastAction[1]);

      // removeElement compares arrays by identity, so it removes exactly the entry read above.
      this.history.removeElement(lastAction);
    }
  }

  private final void pushHistory(int mode, int index, int charIndex)
  {
    if (this.history == null)
    {
      this.history = new Vector(1, 1);

      this.history.addElement(new int[] { mode, index, charIndex });
    }
    else
    {
      this.history.addElement(new int[] { mode, index, charIndex });
    }
  }

  public final boolean onKey(int keyCode)
  {
    // Key 18 is the back key; while the quantity panel is open it goes to onItemKey, which closes
    // the panel.
    if ((!this.confirming) && (keyCode == 18))
    {
      undo();
      return false;
    }

    switch (this.mode)
    {
    case 1:
    case 2:
    case 4:
      if (!this.confirming)
      {
        onGridKey(keyCode);
      }
      else
      {
        onItemKey(keyCode);
      }

      break;
    case 10:
      if (this.figMenu != null)
      {
        this.figMenu.handleKey(keyCode);
      }

      break;
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      break;
    case 11:
      onCommandKey(keyCode);
    }

    return false;
  }

  /**
   * Keys 15 and 16 lower and raise count, 17 or 19 buys count units, and 18 cancels. Raising stops
   * once the next unit can't be afforded, and lowering stops at 0.
   */
  private final void onItemKey(int keyCode)
  {
    switch (keyCode)
    {
    case 15:
      if (this.count > 0)
        this.count -= 1;
      break;
    case 16:
      if (canAfford(false, this.count, 
        this.items[selectedIndex()]))
      {
        this.count += 1;
      }
      break;
    case 17:
    case 19:
      if (this.count > 0)
      {
        // Result codes match the shown messages: 0 bought, 2 not enough money, 1 bag full. A count
        // of 0 closes the panel without buying.
        switch (Trade.buy(this.items[
          selectedIndex()], this.count, this.inventory, 
          0, 100))
        {
        case 0:
          this.game.showMessages(new String[] { "成功购买 " });
          break;
        case 2:
          this.game.showMessages(new String[] { "操作失败！金额不足！" });
          break;
        case 1:
          this.game.showMessages(new String[] { "操作失败！背包已满！" });
        }

      }

      this.confirming = false;

      this.count = 0;

      // Clearing bloodImages makes drawCharacterRow load them again on its next paint, and
      // drawItemPanel reads them for its row spacing.
      this.bloodImages = null; break;
    case 18:
      this.confirming = false;

      this.count = 0;

      this.bloodImages = null; break;
    }
  }

  /**
   * Keys 13 and 14 step through activeTeam in directions 0 and 1, and key 19 commits the member at
   * the cursor as the target.
   */
  private final void onCommandKey(int keyCode)
  {
    switch (keyCode)
    {
    case 13:
      this.cursor = this.battleHelper.moveCursor(this.activeTeam, this.cursor, 0);

      break;
    case 14:
      this.cursor = this.battleHelper.moveCursor(this.activeTeam, this.cursor, 1);

      break;
    case 19:
      selectCharacter(this.cursor);
    }
  }

  /**
   * Paints unit price, count and total for the selected item, arrows on the sides that can still
   * change, and the money (score) at the bottom. It reads bloodImages for row spacing, so it
   * depends on drawHandCursor running first in draw, which loads them through drawCharacterRow.
   */
  private final void drawItemPanel(Graphics g, boolean sell)
  {
    if (this.amounts == null)
    {
      this.amounts = new int[3];
    }
    if (this.iconImages == null)
    {
      this.iconImages = new Image[] { GameUtil.loadImage("/res/ui/danwei.png"), 
        GameUtil.loadImage("/res/ui/item.png"), 
        GameUtil.loadImage("/res/ui/num4.png"), 
        GameUtil.loadImage("/res/ui/or.png"), 
        GameUtil.loadImage("/res/ui/yuanbao.png") };
    }

    int x = 60;
    int y = 85;

    Item item = this.items[selectedIndex()];

    int price = item.price;
    this.amounts[0] = Trade.unitPrice(price, sell, 0, 100);
    this.amounts[1] = this.count;
    this.amounts[2] = Trade.total(this.amounts[0], this.count);

    Game.sharedCache.drawFrame(g, 60, 85, 120, 110);
    // The two halves of or.png go at the lower corners, as frames 1 and 0 half the image wide.
    GameUtil.drawImageRegion(g, this.iconImages[3], 
      175 - this.iconImages[3].getWidth() / 2, 190 - 
      this.iconImages[3].getHeight(), 
      this.iconImages[3].getWidth() / 2, this.iconImages[3]
      .getHeight(), 1, 1);

    GameUtil.drawImageRegion(g, this.iconImages[3], 65, 
      190 - this.iconImages[3].getHeight(), 
      this.iconImages[3].getWidth() / 2, this.iconImages[3]
      .getHeight(), 0, 1);

    y += 15;
    for (int i = 0; i < 3; i++)
    {
      GameUtil.drawImageRegion(g, this.iconImages[0], 95, y, 
        this.iconImages[0].getWidth() / 3, 
        this.iconImages[0].getHeight(), i, 1);
      GameUtil.drawNumber(g, this.iconImages[2], this.amounts[i], 
        115 + this.iconImages[0].getWidth() / 3, y + 2, 
        11);

      y += this.bloodImages[0].getHeight() + 5;
    }

    if (this.count > 0)
    {
      GameUtil.drawImageRegion(g, this.iconImages[1], 
        110 - this.iconImages[1].getWidth() / 2, y, this.iconImages[1]
        .getWidth() / 2, this.iconImages[1].getHeight(), 0, 1);
    }

    // When buying with count 0 and not even one unit affordable, a message replaces the number; x
    // stays 60, and the right arrow is skipped because canAfford is false.
    if ((sell) || (canAfford(sell, this.count, item)) || (this.count != 0))
      x = GameUtil.drawNumber(g, this.iconImages[2], this.count, 
        120, y + 2, 11);
    else
    {
      g.setColor(16777215);

      g.drawString("余额不足！", 
        60 + (120 - g.getFont().stringWidth("余额不足！")) / 2, 
        y + 2, 0);
    }

    if (canAfford(sell, this.count, item))
    {
      // drawNumber returned the x after the count, so the right arrow follows it.
      GameUtil.drawImageRegion(g, this.iconImages[1], x + 10, y, 
        this.iconImages[1].getWidth() / 2, this.iconImages[1]
        .getHeight(), 1, 1);
    }

    g.drawImage(this.iconImages[4], 100, 
      y + 20, 0);
    GameUtil.drawNumber(g, this.iconImages[2], 
      this.inventory.score, 120, y + 
      20, 11);
  }

  /**
   * Tells whether count may go up by one. Selling allows it while count is below the held count,
   * or when count is 0. Buying requires score to cover count + 1 units at the unit price.
   */
  private final boolean canAfford(boolean sell, int count, Item item)
  {
    if (sell)
    {
      if (count < item.count)
        return true;
      if (count == 0) {
        return true;
      }

    }
    else
    {
      // enough money for one more unit
      int price = Trade.unitPrice(item.price, false, 0, 100);
      if (this.inventory.score >= Trade.total(price, 
        count + 1))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Left and right step through cells in reading order and cross to the previous or next page at
   * the page ends, wrapping past the first and last pages; with one page they wrap within it. Up
   * and down move one row; past the top or bottom they jump to cell (0, 0) of the adjacent page,
   * or stop when there is a single page.
   */
  private final void onGridKey(int keyCode)
  {
    this.scrollOffset = 0;
    switch (keyCode)
    {
    case 15:
      this.col -= 1;
      if ((this.col < 0) && (this.row == 0))
      {
        this.row = (this.rows - 1);
        this.col = (this.cols - 1);

        // Example with 3 pages on page 0 at (0, 0): left goes to page 2, cell (1, 3).
        if (this.pageCount > 1)
        {
          this.page -= 1;
          if (this.page < 0)
          {
            this.page = (this.pageCount - 1);
          }

        }

      }
      else if (this.col < 0)
      {
        this.row -= 1;
        this.col = (this.cols - 1);
      }
      break;
    case 16:
      this.col += 1;
      if ((this.col >= this.cols) && (this.row == this.rows - 1))
      {
        this.row = 0;
        this.col = 0;

        if (this.pageCount > 1)
        {
          this.page += 1;

          if (this.page >= this.pageCount)
          {
            this.page = 0;
          }
        }
      }
      else if (this.col >= this.cols)
      {
        this.row += 1;
        this.col = 0;
      }

      break;
    case 13:
      this.row -= 1;

      if (this.row < 0)
      {
        this.row = 0;

        if (this.pageCount > 1)
        {
          // Example with 2 pages on page 0, row 0: up wraps to page 1 at (0, 0).
          this.page -= 1;
          this.row = (this.col = 0);
          if (this.page < 0)
            this.page = (this.pageCount - 1);
        }
      }
      break;
    case 14:
      this.row += 1;

      if (this.row >= this.rows)
      {
        this.row = (this.rows - 1);

        if (this.pageCount > 1)
        {
          this.page += 1;
          this.row = (this.col = 0);
          if (this.page >= this.pageCount)
            this.page = 0;
        }
      }
      break;
    case 19:
      // Empty cells past the end of the list are unflagged, so confirming on them does nothing.
      if (this.cellFlags[this.row][this.col] != 0)
      {
        int itemIndex = selectedIndex();
        switch (this.mode)
        {
        case 1:
          Skill skill = (Skill)this.items[itemIndex];
          // A skill whose power exceeds the current MP is refused with a message, and nothing is
          // recorded.
          if (skill.power > this.activeChar.role.getMp())
          {
            this.game.showMessages(new String[] { "灵力值不足！" });
            return;
          }

          // The entry is pushed before applySkill, because selectCharacter reads the top of the
          // stack.
          pushHistory(1, itemIndex, this.activeChar.slot);

          applySkill((Skill)this.items[itemIndex], 1);

          break;
        case 2:
          PlayerUnit unit = (PlayerUnit)this.items[itemIndex];
          // The item leaves the inventory now; if the choice is taken back, undo returns it
          // through heldItem.
          this.activeChar.heldItem = unit;

          this.inventory.removeItem(unit, 1);

          unit.count -= 1;
          if (unit.count == 0)
          {
            // The used-up entry drops out of the refetched list, so the index is reset to 0 to
            // stay inside it when undo re-enters mode 2.
            itemIndex = 0; }

          this.items = this.inventory.getConsumables();

          pushHistory(2, itemIndex, this.activeChar.slot);

          // For a consumable, chosenAction[3] receives unit.percent, where a skill stores 1.
          applySkill(ItemManager.findSkill(unit.skillId), unit.percent);

          break;
        case 4:
          // Mode 4 opens the quantity panel instead of choosing a target.
          this.confirming = true;
        case 3:
        }
      }

    case 18: }
  }

  private final void applySkill(Skill skill, int slotIdx)
  {
    // Category 2 skills target allies and categories 1 and 3 target foes. Any other category keeps
    // the current team.
    this.activeChar.setAction(0, skill.category, skill.id);

    switch (skill.category)
    {
    case 2:
    case 3:
      this.activeTeam = skill.category == 2 ? this.allies : this.foes;
      break;
    case 1:
      this.activeTeam = this.foes;
    }

    // A range of 2 finishes the choice at once; any other range moves to mode 11 to pick a member
    // of activeTeam.
    swapMember(skill.range, 2, slotIdx);
  }

  /**
   * Stores activeChar's target and moves on to the next ally. It reads the top history entry, so
   * the stack must not be empty; every caller pushes an entry first.
   */
  private final void selectCharacter(int memberIndex)
  {
    this.activeChar.selectSlot(memberIndex);

    this.cursor = this.activeChar.slot;

    this.activeChar.collectHistory(this.history);

    int[] entry = 
      (int[])this.history.elementAt(this.history.size() - 1);
    // After collectHistory, the top entry is dropped unless it is a command-menu entry, so undo
    // returns to a menu state.
    if (entry[0] != 10)
    {
      this.history.removeElement(entry);
    }

    this.activeTeam = this.allies;

    this.mode = 10;

    // nextSelectable gives -1 when no ally is left to choose for, and the cursor then falls back
    // to 0. Otherwise selectTarget restores that ally's earlier menu choice from entry 0 of its
    // pendingActions.
    this.cursor = this.battleHelper.nextSelectable(this.allies, this.cursor);

    if (this.cursor != -1)
    {
      selectTarget(10, 0);
    }
    else
    {
      this.cursor = 0;
    }
  }

  private final void swapMember(int newMode, int oldMode, int pos)
  {
    // Calls selectCharacter before writing chosenAction[3], so the slot is stored on whatever activeChar
    // is at that point.
    if (newMode == oldMode)
    {
      selectCharacter(0);

      this.activeChar.chosenAction[3] = pos;
    }
    else
    {
      this.cursor = 0;

      // Starting from 0, skipDead sets the first target offered in activeTeam.
      this.cursor = this.battleHelper.skipDead(this.activeTeam, this.cursor);

      this.activeChar.chosenAction[3] = pos;

      this.mode = 11;
    }
  }

  /**
   * In mode 10 this highlights menu entry pos; in the other modes it splits pos into page, row and
   * column.
   */
  public final void setPage(int pos)
  {
    switch (this.mode)
    {
    case 10:
      this.figMenu.setSelected(pos);
      break;
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    default:
      if (pos == 0)
      {
        // pos 0 resets to the first cell without using rows and cols.
        this.row = (this.col = this.page = 0);
        return;
      }
      // Needs rows and cols from initGrid, because with both at 0 the modulo would throw. Example:
      // pos 13 gives page 1 and cell 5, so row 1, col 1.
      int cell = pos % (this.rows * this.cols);
      this.page = (pos / (this.rows * this.cols));
      this.row = (cell / this.cols);
      this.col = (cell % this.cols);
    }
  }

  /**
   * Inverse of setPage. Example: page 1, row 1, col 2 gives 2 + 4 + 8 = 14.
   */
  private final int selectedIndex()
  {
    return this.col + this.row * this.cols + this.cols * this.rows * 
      this.page;
  }

  public final void draw(Graphics g)
  {
    switch (this.mode)
    {
    case 1:
    case 2:
    case 4:
      drawGrid(g, this.headerIcon, this.items);
      drawHandCursor(g);
      // The quantity panel is drawn after drawHandCursor so that bloodImages is loaded before
      // drawItemPanel reads it. The case then falls through to the break.
      if (this.confirming) {
        drawItemPanel(g, false);
      }
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    default:
      break;
    case 10:
      if (this.figMenu != null)
        this.figMenu.paint(g);
      drawHandCursor(g);
      break;
    case 11:
      drawHandCursor(g);
    }
  }

  /**
   * Draws the list frame and description box, the 4x2 cells with icons and counts, the cell
   * cursor, the scrolling description and the page counter. It also rewrites cellFlags for the
   * shown page, which onGridKey trusts.
   */
  private final void drawGrid(Graphics g, Image titleIcon, Item[] items)
  {
    int textWidth = 0;
    int x = 0;
    int y = 0;
    int w = 0;
    int h = 0;

    w = 150;
    h = 80;
    Game.sharedCache.drawFrameAlt(g, 45, 80, w, 80 * 2, 20);

    h = 80;
    y = 160;
    Game.sharedCache.drawFrameAlt(g, 45, y, w, h, 20);

    if (this.cellImage == null)
    {
      this.cellImage = GameUtil.loadImage("/res/ui/cao.png");

      this.cellCursor = new FrameAnimation(
        GameUtil.loadImage(
        "/res/ui/zhuan.png"), 
        4, 0, -1);
      this.cellCursor.delay = 60;

      this.cellCursor.start();
    }
    // The cursor frame sits 2 pixels up and left of its cell, on the same spacing of cell width
    // plus 10 and cell height plus 8.
    this.cellCursor.setPosition(53 + this.col * (this.cellImage.getWidth() + 10), 
      88 + this.row * (this.cellImage.getHeight() + 8));

    for (int r = 0; r < this.rows; r++)
    {
      for (int c = 0; c < this.cols; c++)
      {
        g.drawImage(this.cellImage, 55 + c * (this.cellImage.getWidth() + 10), 
          90 + r * (this.cellImage.getHeight() + 8), 20);

        int idx = c + r * this.cols + this.cols * this.rows * 
          this.page;

        // With a null list the flags keep the zeros set by initGrid.
        if (items != null)
        {
          if (idx < items.length)
          {
            GameUtil.drawFrame(g, titleIcon, 55 + c * (this.cellImage.getWidth() + 
              10), 90 + r * (this.cellImage.getHeight() + 8), 
              24, 24, 0, items[idx].icon, 0);

            if (items[idx].count > 0)
            {
              // Anchor 40 is BOTTOM | RIGHT in MIDP Graphics, so the count sits in the cell's
              // lower right corner.
              GameUtil.drawNumberAligned(g, this.numberImage, 
                items[idx].count, 
                53 + c * (this.cellImage
                .getWidth() + 10) + 
                this.cellImage.getWidth(), 
                90 + r * (this.cellImage
                .getHeight() + 8) + 
                this.cellImage.getHeight(), 
                11, 40);
            }

            this.cellFlags[r][c] = 1;
          }
          else
          {
            this.cellFlags[r][c] = 0;
          }
        }
      }
    }

    if (this.cellFlags[this.row][this.col] == 1)
    {
      String desc = items[(this.col + this.row * this.cols + 
        this.cols * this.rows * this.page)]
        .name + 
        "：" + 
        items[(this.col + this.row * this.cols + 
        this.cols * this.rows * this.page)]
        .text;

      textWidth = GameUtil.drawWrappedText(g, desc, 50, 165, 
        140, 70, 
        16777215, 
        this.scrollOffset);

      // scroll long descriptions, restarting from below the box
      if (textWidth > 0)
      {
        // While drawWrappedText returns a positive size, each paint scrolls 2 pixels. Once that
        // size is reached, the offset jumps to -70, the box height.
        this.scrollOffset += 2;
        if (this.scrollOffset >= textWidth)
        {
          this.scrollOffset = -70;
        }
      }
    }
    this.cellCursor.paint(g);

    if (this.pageCount > 1)
    {
      g.setColor(16777215);
      // The page is shown 1-based over the page count, anchored TOP | HCENTER.
      g.drawString(this.page + 1 + "/" + this.pageCount, 120, 150, 17);
    }
  }

  /**
   * The hand is centred on the width of activeTeam[cursor], 5 pixels above its top, so cursor must
   * index activeTeam. The status row goes in the bottom panel, panelHeight tall on a 320-pixel
   * screen.
   */
  private final void drawHandCursor(Graphics g)
  {
    if (this.handCursor == null)
    {
      this.handCursor = new FrameAnimation(
        GameUtil.loadImage(
        "/res/fight/hand1.png"), 
        4, 0, -1);
      this.handCursor.delay = 100;

      this.handCursor.start();
    }

    int ptrX = this.activeTeam[this.cursor].getX() + (this.activeTeam[this.cursor]
      .getWidth() - this.handCursor.getFrameWidth()) / 2;

    this.handCursor.setPosition(ptrX, 
      this.activeTeam[this.cursor].getY() - this.handCursor.getFrameHeight() - 
      5);
    this.handCursor.paint(g);

    drawCharacterRow(g, this.activeTeam[this.cursor], 3, 
      320 - this.game.panelHeight + 3);
  }

  /**
   * container is laid out as bloodImageSet builds it: cap frames, background tile, fill tile and
   * an 11-cell digit strip. The background is tiled across the inner width, the fill is tiled
   * inside a clip sized to the value, the caps are drawn over both ends, and value/max is centred
   * on top. A null container draws nothing.
   */
  private static final void drawBarFrame(Graphics g, Image[] container, int x, int y, int w, int max, int value)
  {
    if (container != null)
    {
      int capC = container[0].getWidth() >> 1;
      int barW = w - container[0].getWidth() + 2;

      int barH = container[1].getHeight();

      // One extra tile covers the remainder, and the clip hides the overhang.
      int tiles = barW / container[1].getWidth() + 1;

      g.setClip(x + capC - 1, y + 1, barW, barH);
      for (int i = 0; i < tiles; i++)
      {
        g.drawImage(container[1], x + capC - 1 + i * container[1]
          .getWidth(), y + 1, 0);
      }

      // filled part, scaled in fixed point
      int fillW = barW;
      // The fill width is barW * value / max in fixed point. Example: barW 100, value 30 and max
      // 120 give 25. A full bar skips this arithmetic.
      if (value != max)
      {
        fillW = FixedMath.toInt(FixedMath.div(
          FixedMath.mul(FixedMath.toFixed(barW), FixedMath.toFixed(value)), 
          FixedMath.toFixed(max)));
      }

      g.setClip(x + capC - 1, y + 1, fillW, barH);
      for (int i = 0; i < tiles; i++)
      {
        g.drawImage(container[2], x + capC - 1 + i * container[1]
          .getWidth(), y + 1, 0);
      }

      g.setClip(x, y, w, container[0]
        .getHeight());
      GameUtil.drawFrame(g, container[0], x, y, capC, 
        container[0].getHeight(), 0, 0, 20);

      GameUtil.drawFrame(g, container[0], x + w, y, capC, 
        container[0].getHeight(), 0, 1, 24);

      // Restores a full-screen clip of 240 by 320.
      g.setClip(0, 0, 240, 320);

      int cellW = container[3].getWidth() / 11;
      int cellH = container[3].getHeight();

      // The first number drawn is value (the current amount), followed by the separator and then max.
      x += centerX(value, max, cellW, w);

      x = GameUtil.drawNumber(g, container[3], value, x, y, 11);

      GameUtil.drawFrame(g, container[3], x, y, cellW, cellH, 0, 10, 
        20);

      GameUtil.drawNumber(g, container[3], max, x + cellW, 
        y, 11);
    }
  }

  /**
   * Offset that centres the "value/max" text in width w. For value 45, max 120, cellW 6 and w 130:
   * tw = 6 + 12 + 18 = 36, giving (130 - 36) >> 1 = 47.
   */
  private static final int centerX(int value, int max, int cellW, int w)
  {
    int[] dimens = { value, max };

    // both numbers plus the separator cell
    int tw = cellW;
    for (int i = 0; i < dimens.length; i++)
    {
      // Digits are counted from the decimal string, so a minus sign also takes a cell.
      String curValue = Integer.toString(dimens[i]);
      tw += curValue.length() * cellW;
    }

    return (w - tw) >> 1;
  }

  /**
   * Draws one combatant's status row: name, grade label and level, a portrait frame, HP and MP
   * bars 130 wide, and a 5 by 2 grid of effect slots with icons. Each image is loaded on first use
   * and kept in its field.
   */
  private final void drawCharacterRow(Graphics g, Combatant c, int x, int y)
  {
    g.setColor(16777215);
    g.drawString(c.role.name, x + 10 + 60, y + 2, 0);

    if (this.gradeImage == null)
    {
      this.gradeImage = 
        GameUtil.loadImage("/res/ui/grade.png");
    }

    g.drawImage(this.gradeImage, x + 10 + 60, y + 5 + GameUtil.gradeOffsetY, 0);

    if (this.bloodImages == null)
    {
      this.bloodImages = 
        new Image[] { 
        GameUtil.loadImage(
        "/res/ui/blood.png"), 
        GameUtil.loadImage(
        "/res/ui/blood_red.png"), 
        GameUtil.loadImage(
        "/res/ui/blood_blue.png") };

      this.stateWordImage = GameUtil.loadImage("/res/fight/stateWord.png");

      this.stateFrameImage = GameUtil.loadImage("/res/fight/stateFrame.png");
    }

    int stateX = x + 150;
    int stateY = y + 30;
    int col = 5;
    int row = 2;
    int bloodUnitW = this.stateFrameImage.getWidth();
    int bloodUnitH = this.stateFrameImage.getHeight();

    int stateW = (bloodUnitW + 2) * col;

    // Anchor 33 is BOTTOM | HCENTER, which centres the label above the slot grid.
    g.drawImage(this.stateWordImage, stateX + stateW / 2, stateY - 5, 33);

    for (int i = 0; i < row; i++)
    {
      for (int j = 0; j < col; j++)
      {
        g.drawImage(this.stateFrameImage, stateX + j * (bloodUnitW + 2), stateY + i * (bloodUnitH + 5), 
          20);
      }
    }

    // Non-foes get a pSel.png frame chosen by role through slotTypes. Foes (side 2) get a di.png
    // frame chosen by their slot.
    if (c.side != 2)
    {
      if (this.selImage == null)
      {
        this.selImage = 
          GameUtil.loadImage(
          "/res/fight/pSel.png");
      }

      int typeIndex = 0;
      for (int i = 0; i < this.slotTypes.length; i++)
      {
        if (c.role.roleId == this.slotTypes[i])
        {
          typeIndex = i;
          break;
        }

      }

      GameUtil.drawFrame(g, this.selImage, x + 5, y + 5, 56, 31, 0, typeIndex, 
        20);
    }
    else
    {
      if (this.stateImage == null)
      {
        this.stateImage = 
          GameUtil.loadImage(
          "/res/fight/di.png");
      }

      GameUtil.drawFrame(g, this.stateImage, x + 5, y + 5, 56, 31, 0, c.slot, 
        20);
    }

    // HP uses the red fill, and the MP bar sits 15 pixels lower with the blue fill; both share the
    // blood.png background.
    drawBarFrame(g, bloodImageSet(this.bloodImages[0], this.bloodImages[1]), x + 5, y + 10 + 31, 130, c.role.getMaxHp(), 
      c.role.getHp());

    drawBarFrame(g, bloodImageSet(this.bloodImages[0], this.bloodImages[2]), x + 5, y + 25 + 31, 130, c.role.getMaxMp(), 
      c.role.getMp());

    GameUtil.drawNumber(g, this.numberImage, c.role.getLevel(), 
      x + 
      12 + 60 + this.gradeImage.getWidth(), 
      y + 
      6 + GameUtil.gradeOffsetY, 
      11);

    // A null effect list ends the row here. Only effects with an icon of 0 or more are drawn.
    Vector visible = filterVisible(c.effects);
    if (visible == null)
    {
      return;
    }
    if (this.buffImage == null)
    {
      this.buffImage = 
        GameUtil.loadImage("/res/fight/buffIcon.png");
    }

    for (int i = 0; i < visible.size(); i++)
    {
      Effect e = (Effect)visible.elementAt(i);

      // Effects fill the grid five per row, each centred in its slot by anchor 3. Example: i = 7
      // lands in column 2 of row 1.
      int iconX = stateX + bloodUnitW / 2 + (i % 5) * (bloodUnitW + 2);

      int iconY = stateY + bloodUnitH / 2 + i / 5 * (bloodUnitH + 5);
      if (e.icon >= 0)
      {
        // blinking icon: shown between 600 and 1000 ms of each cycle
        if (e.roundsLeft == 1)
        {
          if (System.currentTimeMillis() - e.seed > 600L)
          {
            GameUtil.drawFrame(g, this.buffImage, iconX, iconY, 10, 10, 
              0, e.icon, 3);

            if (System.currentTimeMillis() - e.seed > 1000L)
            {
              // Resetting e.seed here means this paint loop drives the blink timer of each effect
              // in its last round.
              e.seed = System.currentTimeMillis();
            }
          }
        }
        else
        {
          GameUtil.drawFrame(g, this.buffImage, iconX, iconY, 10, 10, 
            0, e.icon, 3);
        }
      }
    }
  }

  /**
   * Returns a new list, so the input is left as it is. An empty input gives an empty list.
   */
  private final Vector filterVisible(Vector effects)
  {
    if (effects == null)
    {
      return null;
    }
    Vector result = new Vector(1, 1);
    for (int i = 0; i < effects.size(); i++)
    {
      Effect e = (Effect)effects.elementAt(i);

      if (e.icon == -1)
        continue;
      result.addElement(e);
    }

    return result;
  }

  /**
   * Only the cap image is cached; a new four-image array is built on each call.
   */
  private final Image[] bloodImageSet(Image background, Image bar)
  {
    if (this.bloodFrameImage == null)
    {
      this.bloodFrameImage = 
        GameUtil.loadImage("/res/ui/blood_frame.png");
    }

    return new Image[] { this.bloodFrameImage, background, bar, 
      this.numberImage };
  }

  /**
   * After release, selectTarget does nothing because game is null.
   */
  public final void release()
  {
    this.items = null;
    this.cellImage = null;
    this.inventory = null;
    this.battleHelper = null;
    if (this.figMenu != null) {
      this.figMenu.dispose();
    }
    this.figMenu = null;
    this.inventory = null;
    this.foes = null;
    this.cellFlags = null;
    this.allies = null;
    this.activeChar = null;
    this.activeTeam = null;
    this.cellCursor = null;
    this.headerIcon = null;
    this.game = null;
    System.gc();
  }

  /**
   * Handles a command for the ally at cursor, with keys disabled until it finishes. Command 0
   * records action category 0 and starts picking among foes. Command 5 adds buff 33 scaled by
   * defense and commits at once. Command 3 tries to flee. Commands 1, 2 and 4 open the skill,
   * consumable or item grid and restore an earlier selection through selectTarget.
   */
  public final void onIndex(int command)
  {
    MainCanvas.setKeysEnabled(false);

    this.activeChar = this.battleHelper.findFighter(1, this.cursor);

    // selectTarget looks in entry 1 of pendingActions for a grid selection to restore.
    int histIdx = 1;
    switch (command)
    {
    case 0:
      pushHistory(this.mode, command, this.cursor);

      this.activeChar.setAction(0, 0, 0);
      this.activeTeam = this.foes;

      this.cursor = this.battleHelper.nextSelectable(this.activeTeam, -1);

      this.mode = 11;
      break;
    case 5:
      pushHistory(this.mode, command, this.cursor);

      this.activeChar.addBuff(BattleHost.getBuff(33).create(1, 
        this.activeChar.role
        .getDefense()));

      this.activeChar.setAction(0, -1, 0);

      // undo clears selectable again along with buff 33.
      this.activeChar.selectable = true;

      selectCharacter(0);
      break;
    case 3:
      if (BattleHost.fleeBlocked != null)
      {
        this.game.showMessages(new String[] { "不能逃跑！" });

        // This early return has to re-enable keys itself. Fleeing pushes no history in either
        // outcome.
        MainCanvas.setKeysEnabled(true);
        return;
      }

      // Fleeing succeeds on a 40 percent roll. resultCode becomes 3 on success and 1 on failure.
      if (GameUtil.rollChance(40))
      {
        this.game.showMessages(new String[] { "逃跑成功！" });

        this.game.resultCode = 3;
      }
      else
      {
        this.game.showMessages(new String[] { "逃跑失败！" });

        this.game.resultCode = 1;
      }break;
    case 1:
      pushHistory(this.mode, command, this.cursor);

      enterMode(1, 0);

      selectTarget(1, histIdx);
      break;
    case 2:
      pushHistory(this.mode, command, this.cursor);

      enterMode(2, 0);

      selectTarget(2, histIdx);
      break;
    case 4:
      pushHistory(this.mode, command, this.cursor);

      enterMode(4, 0);

      selectTarget(4, histIdx);
    }

    MainCanvas.setKeysEnabled(true);
  }

  /**
   * Sets activeChar's action to category -1 with target slot 0, then moves the cursor to the next
   * selectable ally, which may be -1.
   */
  public final void nextTarget()
  {
    this.activeChar.setAction(0, -1, 0);

    this.activeChar.selectSlot(0);

    this.cursor = this.battleHelper.nextSelectable(this.allies, this.cursor);
  }

  /**
   * Example: with entry {1, 5, 2} and m of 1, the grid goes to page 0, row 1, col 1 and cursor
   * becomes 2. Without a pendingActions list the selection goes to position 0; a short list or a
   * different mode leaves it as it is.
   */
  private final void selectTarget(int m, int memberIndex)
  {
    if (this.game != null)
    {
      if (this.allies[this.cursor].pendingActions != null)
      {
        if (this.allies[this.cursor].pendingActions.size() > memberIndex)
        {
          int[] nextSelection = 
            (int[])this.allies[this.cursor].pendingActions.elementAt(
            memberIndex);
          if (nextSelection[0] == m)
          {
            setPage(nextSelection[1]);

            this.cursor = nextSelection[2];
          }
        }
      }
      else
      {
        setPage(0);
      }
    }
  }

  public final void reset()
  {
    if (this.history != null)
    {
      this.history.removeAllElements();
    }
    this.history = null;
    this.cursor = 0;

    this.cellFlags = null;

    this.row = (this.col = this.page = this.cols = this.rows = this.pageCount = 
      this.scrollOffset = 0);
    // In mode 0, draw paints nothing and onKey has no effect until enterMode runs again.
    this.mode = 0;
  }
}
