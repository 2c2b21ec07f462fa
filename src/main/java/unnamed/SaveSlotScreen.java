/*
 * Save and load slot screen. init reads the stored slot names, paint draws a title panel and one
 * framed, centred name per slot with the cursor slot highlighted, and handleKey moves the cursor
 * or acts on it. Mode 0 saves the current game into the selected slot and records a timestamp as
 * its name. Other modes load a slot, either by switching screens when opened from the title or by
 * re-entering the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveSlotScreen
{
    private Game parent;
    private Controller listener;

    private int mode;
    private boolean fromTitle;

    public TabPanel panel;

    private Image buttonImage;
    public String[] saveNames;
    private int cursor;

    private static final int HIGHLIGHT_COLOR = 0xf1de63;

    /**
     * Title-screen variant: it paints its own background and, on load, switches MainCanvas instead
     * of calling a parent, so parent and listener stay null.
     */
    public SaveSlotScreen()
    {
        fromTitle = true;
    }

    public SaveSlotScreen(Game stateController, Controller listener)
    {
        parent = stateController;
        this.listener = listener;
    }

    public final void init(int mode)
    {
        this.mode = mode;
        panel = new TabPanel();
        panel.setBounds(5, 5, 230, 30);
        panel.setItems(GameUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        saveNames = RecordStorage.loadNames();
    }

    public final void paint(Graphics g)
    {
        if (fromTitle)
            Game.sharedCache.drawBackground(g, 0, 0, 240, 320);
        g.setFont(GameUtil.font);
        int startX = panel.posX + 10;
        // Slots start 20 px below the panel, and each takes its cell height plus 20 px of spacing.
        int startY = panel.height + panel.posY + 20;
        int cellHeight = 20 + GameUtil.fontHeight;
        int cellSpacing = 20;
        panel.paint(g);
        for (int i = 0; i < saveNames.length; i++)
        {
            Game.sharedCache.drawFrame(g, startX, startY + i * (cellHeight + cellSpacing), panel.width - 20, cellHeight);
            if (i == cursor)
                g.setColor(HIGHLIGHT_COLOR);
            else
                g.setColor(0xffffff);
            int textOffset = (panel.width - GameUtil.font.stringWidth(saveNames[i])) / 2;
            g.drawString(saveNames[i], startX + textOffset - 10, startY + i * (cellHeight + cellSpacing) + 10, 0);
        }
        drawButtons(g, true, true);
    }

    /**
     * After this saveNames is null, so init must run again before paint or handleKey.
     */
    public final void release()
    {
        saveNames = null;
        System.gc();
    }

    public final int handleKey(int keyCode)
    {
        switch (keyCode)
        {
            // Up wraps over three slots: cursor 0 becomes 3, then (3-1)%3 = 2, while cursor 2
            // becomes 1.
            case 13:
                if (cursor == 0)
                    cursor = 3;
                cursor = (cursor - 1) % 3;
                break;
            case 14:
                cursor = (cursor + 1) % 3;
                break;
            case 17:
            case 19:
            {
                // mode 0 writes the selected slot, any other mode loads it
                if (mode == 0)
                {
                    parent.save(cursor);
                    saveNames[cursor] = GameUtil.currentTimeText();
                    RecordStorage.saveNames(saveNames);
                    if (listener != null)
                        listener.setOptions(new String[]{"保存成功"}, (byte) 1);
                }
                else
                {
                    // An empty slot, marked by that name, cannot be loaded, and the key is
                    // ignored.
                    if (saveNames[cursor].equals("没有存档"))
                        break;
                    // Only the pending flag and slot index are set here; this method does not
                    // perform the load itself.
                    Game.loadPending = true;
                    Game.saveIndex = cursor;
                    if (fromTitle)
                    {
                        MainCanvas.gameMode = 1;
                        MainCanvas.setScreen(2);
                        GameScreen.state = 1;
                    }
                    else
                        parent.enterMap();
                }
            }
            break;
            // Key 18 returns 1 to the caller; every other key returns -1.
            case 18:
                return 1;
            default:
                break;
        }
        return -1;
    }

    private void drawButtons(Graphics g, boolean left, boolean right)
    {
        if (buttonImage == null)
            buttonImage = GameUtil.loadImage("/res/ui/button.png");
        if (left)
            GameUtil.drawFrame(g, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0,
                    0, 36);
        if (right)
            GameUtil.drawFrame(g, buttonImage, 235, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0,
                    1, 40);
    }

}
