/*
 * Drives a single list-style widget that serves several game screens: an item list, the equipment
 * screen, a skill tree, a fabao carousel and a reward list. The `category` field set by setItems
 * chooses the screen, and both paint and handleKey branch on it. setItems must run first: it
 * creates the cursor and icon sprites, sets the category and gives focus. A show* method may then
 * fill the screen's own data in `layout`, `borders`, `itemIds` and `images`. After that the owner
 * calls paint once per frame, which also advances the auto-scrolling text, and passes keys to
 * handleKey, which returns an action code or -1. The meaning of `selected`, `textScroll`, `layout`
 * and `images` depends on the active screen, and dispose() clears most of that state between
 * screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel extends Widget {

    /**
     * Number of rows drawn at once. updateScroll sets it from the panel height, capped at
     * itemCount; category 23 and the fabao screen set it to the whole count.
     */
    private int visibleCount;
    /**
     * Number of selectable entries: the list length, 7 equipment slots, 5 skill nodes or the fabao
     * count. Every wrapIndex call wraps within this count.
     */
    private int itemCount;
    private int padding = 10;
    /**
     * Index of the first visible list row. The fabao screen instead sets it to -1, which
     * handleFabaoKey takes as the sign that selection may move.
     */
    public int scrollIndex;
    /**
     * 滚动条
     */
    private ScrollBar scrollBar;
    public Item[] items;
    private String[][] textRows;
    /**
     * Selection marker created by setItems. Each screen moves it to the selected slot before
     * painting it, and setFocus enables or disables it.
     */
    private FrameAnimation cursor;
    /**
     * Suit badge animation, created on first use by paintHeroStats.
     */
    private FrameAnimation auxCursor;
    /**
     * Screen selector read by paint and handleKey. Set from setItems' third argument: 4 equipment,
     * 14 skill tree, 22 fabao, 29 reward list, and any other value a plain list.
     */
    private int category = 0;
    public int slotIndex = 0;
    /**
     * Offset passed to drawWrappedText. Each paint advances it so long text scrolls by itself, and
     * it goes back to 0 when the selection or the text changes.
     */
    private int textScroll = 0;
    /**
     * Per-screen positions: an {x, y} row per equipment slot, or a {skillId, x, y} row per skill
     * node.
     */
    private int[][] layout;
    public WorldScreen uiRoot;
    /**
     * Gates paintDescription. Starts true; showTreasures and showEquipment turn it off, showSkills
     * turns it on.
     */
    private boolean detailShown = true;
    /**
     * paint dispatches on this value; setItems sets 1, which routes to paintByMode.
     */
    private byte renderMode;
    /**
     * Icon sheet chosen by setItems. Also used for occupied armour slots and learned skill nodes.
     */
    private Sprite iconSprite;
    /**
     * Second icon sheet: the skill sheet from setItems with selector 100, or the fabao sheet once
     * showEquipment replaces it.
     */
    private Sprite secondSprite;
    /**
     * Sheets for the active screen: four from showTreasures, eleven from showEquipment or one from
     * showSkills. Each method loads only while this is null.
     */
    private Image[] images;
    private Image icon;
    private String hint;
    public String detailText;
    private int iconX;
    /**
     * Y of the first list row; rows sit rowHeight apart.
     */
    private int rowY;
    private int rowHeight;
    /**
     * Animation state for MenuScreen.drawBlinkingArrows, fed back in and stored on every paint.
     */
    public int tipAnim;
    /**
     * Skill tree connector segments {x1, y1, x2, y2}, relative to the first node's position.
     */
    public int[][] borders;
    public int columnCount;
    public Role heroData;
    /**
     * handleKey returns -1 for every key while this is false.
     */
    private boolean enabled;
    /**
     * Colour for unselected rows. paintItemList2 overwrites it with each row's item colour, so a
     * row drawn without an icon sprite keeps the last colour set.
     */
    private int defaultColor = 0xffffff;
    /**
     * 法宝ID
     */
    public int[] itemIds;
    /**
     * Counts paints while description text rests at offset 0 before it starts scrolling.
     */
    public int pauseTicks = 0;

    /**
     * Drops references and resets the text and slot state so the next setItems or show* call
     * reloads its images and layout. selected, scrollIndex, itemCount, visibleCount, heroData and
     * borders keep their values.
     */
    public final void dispose() {
        scrollBar = null;
        items = null;
        cursor = null;
        auxCursor = null;
        category = 0;
        slotIndex = 0;
        textScroll = 0;
        tipAnim = 0;
        layout = null;
        iconSprite = null;
        secondSprite = null;
        images = null;
        icon = null;
        hint = null;
        detailText = null;
        itemIds = null;
        textRows = null;
    }

    public ItemPanel() {
        // Runs before any cursor exists, so it only clears the enabled flag that handleKey checks.
        setFocus(false);
    }

    /**
     * 背包
     */
    public final void setItems(Item[] items, int category, int iconIndex, int param) {
        // The field takes the third argument as the screen selector, while the second argument
        // picks the icon sheet in the switch below. For example, setItems(list, 1, 4, 0) loads the
        // equipment icons and opens the equipment screen.
        this.category = iconIndex;
        icon = null;
        switch (category) {
            case 0:
                icon = GameUtil.loadImage("/res/ui/medicineIcon.png");
                break;
            case 1:
                icon = GameUtil.loadImage("/res/ui/equipmentIcon.png");
                break;
            case 2:
                icon = GameUtil.loadImage("/res/ui/missionIcon.png");
                break;
            case 3:
                icon = GameUtil.loadImage("/res/ui/comboIcon.png");
                break;
            case 100:
                icon = GameUtil.loadImage("/res/ui/skillIcon.png");

                secondSprite = new Sprite(GameUtil.loadImage("/res/ui/skillIcon1.png"), 24, 24);

                break;
        }
        // Stored here; none of the methods shown read it back.
        slotIndex = param;
        if (icon != null) {
            // The sprite is built once with 24-pixel frames for selector 100 and 25-pixel frames
            // otherwise. Later calls only swap its image, keeping the first frame size.
            if (iconSprite == null) {
                iconSprite = new Sprite(icon, category == 100 ? 24 : 25, category == 100 ? 24 : 25);
            } else {
                iconSprite.setImage(icon);
            }
        }

        // Screen 5 gets a two-frame marker showing frame 1. All other screens get a four-frame
        // marker that animates every 50 ticks.
        if (iconIndex == 5) {
            cursor = new FrameAnimation(GameUtil.loadImage("/res/ui/item.png"), 2, 0, 0);
            cursor.frameX = 1;
        } else {
            cursor = new FrameAnimation(GameUtil.loadImage("/res/ui/zhuan.png"), 4, 0, -1);
            cursor.delay = 50;
            cursor.start();
        }
        // Row height is the icon height plus padding, or the font height when no icon sheet was
        // chosen. The cursor exists by this point, so the setFocus(true) inside also enables it.
        setItems(items, iconSprite == null ? GameUtil.fontHeight : iconSprite.getHeight() + padding);
        renderMode = 1;
    }

    private final void setItems(Item[] items, int itemHeight) {
        // Replaces the list wholesale; callers pass a fresh array whenever the contents change.
        this.items = null;
        this.items = items;
        // A null list leaves the panel without a scroll bar. Categories 4 and 22 still take focus
        // because their screens come from other data; every other category shows an empty-list
        // hint, and category 5 has its own wording.
        if (items == null) {
            focusable = false;
            switch (category) {
                case 4:
                case 22:
                    setFocus(true);
                    return;
                case 5:
                    hint = "没有接任务！";
                    return;
            }
            hint = "背包中没有此类物品！";
            return;
        } else {
            setFocus(true);
            focusable = true;
            switch (category) {
                // The fabao screen takes its entries from showTreasures, so it skips the row and
                // scroll setup and updateText.
                case 22:
                    return;
                default:
                    // A shorter list moves the window up a row and keeps the selection on it.
                    selected = selected >= items.length ? items.length - 1 : selected;
                    scrollIndex = itemCount > items.length && scrollIndex > 0 ? scrollIndex - 1 : scrollIndex;
                    itemCount = items.length;
                    iconX = posX + 8;
                    rowY = posY + padding;
                    rowHeight = itemHeight;
                    // A new bar on every call, sized and shown or hidden by updateScroll.
                    scrollBar = new ScrollBar();
                    updateScroll(itemHeight, height - (padding << 1));
                    break;
                case 23:
                    // Category 23 shows every row without a scroll bar, so there is no window to
                    // move.
                    visibleCount = itemCount = items.length;
                    selected = selected >= items.length ? items.length - 1 : selected;
                    scrollIndex = itemCount > items.length ? scrollIndex - 1 : scrollIndex;
                    iconX = posX + 8;
                    rowY = posY + padding;
                    rowHeight = itemHeight;
                    break;
            }
        }
        // Refreshes the hint from the selected item and restarts its scrolling.
        updateText();
    }

    public final void paint(Graphics graphics) {
        if (!visible) {
            return;
        }
        // Modes 2 and 3 draw the panel frame themselves; mode 1 leaves it to paintByMode, since
        // some screens draw no full panel.
        switch (renderMode) {
            case 1:
                paintByMode(graphics);
                break;
            case 2:
                Game.sharedCache.drawPanel(graphics, posX, posY, width, height);
                paintSkillList(graphics);
                break;
            case 3:
                Game.sharedCache.drawPanel(graphics, posX, posY, width, height);
                paintItemList(graphics);
                break;
            default:
                break;
        }
        // The bar exists only after the default branch of the private setItems; focusable turns
        // false when the list is null.
        if (focusable && scrollBar != null) {
            scrollBar.paint(graphics);
        }
        // Draws last so the description box sits over anything below the widget, and only while
        // detailShown is set.
        paintDescription(graphics);
    }

    /**
     * Picks the icon frame for an equipment item. Each kind owns a block of three frames: base,
     * effect (effectId >= 6) and forge level 5. The effect frame takes priority over the forge
     * frame. For example, kind 1 with effectId 7 gives 3 + 1 = 4. Kind 2 chooses its block by ownerRoleId
     * (10, 23 or 20). Any other kind, or a kind 2 item with another ownerRoleId, falls back to frame 0.
     */
    public static final int iconIndexOf(EquipItem equipItem) {
        int frame = 0;

        if (equipItem.effectId >= 6) {
            frame = 1;
        } else if (equipItem.forgeLevel == 5) {
            frame = 2;
        }
        switch (equipItem.kind) {
            case 0:
                return 0 + frame;
            case 1:
                return 3 + frame;
            case 2:
                switch (equipItem.ownerRoleId) {
                    case 20:
                        return 12 + frame;
                    case 10:
                        return 6 + frame;
                    case 23:
                        return 9 + frame;

                }
                break;
            case 3:
                return 15 + frame;
            case 4:
                return 18 + frame;
        }
        return 0;
    }

    /**
     * Slots 0 to 4 read the armour array; slots 5 and 6 map to accessories 0 and 1.
     */
    private final EquipItem getSlotItem(int index) {
        if (index < 5) {
            return heroData.equipment[index];
        }
        return heroData.accessories[index - 5];
    }

    /**
     * Draws the equipment screen: hero portrait, name banner, details of the selected slot, suit
     * badge, the 7 slot icons, the four stats, and the suit counters. Positions come from layout
     * rows of {x, y} set by showEquipment.
     */
    public final void paintHeroStats(Graphics graphics) {
        // The frame spans from just above slot 5's row to 30 pixels below slot 6's row, enclosing
        // the stats block.
        Game.sharedCache.drawPanel(graphics, posX, layout[5][1] - 5, width, layout[6][1] + 5 + 25 - (layout[5][1] - 5));
        graphics.drawImage(images[0], 38, 38, 0);
        graphics.setColor(0, 0x80, 0);
        // The area right of the portrait starts at portrait width + posX + 60. The name image (a
        // strip of three frames, width/3 each) is centred in the rest of the width.
        int left = (width - (images[0].getWidth() + posX + 60) - images[10].getWidth() / 3) / 2 + (images[0].getWidth() + posX + 60);
        Game.sharedCache.drawCornerFrame(graphics, left - 40, 15, images[10].getWidth() / 3 + 20 + 40 + 15, 32);
        // The frame of the name strip is picked by MenuScreen.portraitFrame from the hero's
        // roleId.
        GameUtil.drawImageRegion(graphics, images[10], left, 15 + (32 - images[10].getHeight()) / 2, images[10].getWidth() / 3, images[10].getHeight(), MenuScreen.portraitFrame(heroData.roleId), 1);
        tipAnim = MenuScreen.drawBlinkingArrows(graphics, left - 20, left + (images[10].getWidth() / 3) + 10, 15 + (32 - images[10].getHeight()) / 2 + (images[10].getHeight() - images[7].getHeight()) / 2, images[7], tipAnim);

        // Height of the wrapped detail text box, 30 less than the portrait.
        int textHeight = images[0].getHeight() - 30;
        left = images[0].getWidth() + posX + 60;
        if (getSlotItem(selected) == null) {
            if (selected < 5) {
                graphics.drawString("没有穿装备", left + 10, 60, 0);
            } else {
                graphics.drawString("没有穿法宝", left + 10, 60, 0);
            }
        } else {
            int totalLines = 0;
            // Kind 5 shows name and text in white; other kinds use their own prepared lines and
            // colours.
            if (getSlotItem(selected).kind == 5) {
                totalLines = GameUtil.drawWrappedText(
                        graphics,
                        new StringBuffer().append(getSlotItem(selected).name).append("\n").append(getSlotItem(selected).text).toString(),
                        left, 60, 240 - left - 20, textHeight, 0xffffff, textScroll);
            } else {
                totalLines = GameUtil.drawWrappedText(graphics, getSlotItem(selected).lines, left, 60, 240 - left - 20, textHeight, getSlotItem(selected).colors, textScroll);
            }
            if (totalLines > 0) {
                // Auto-scroll: each paint adds one until the offset reaches the returned count,
                // then it drops to minus the box height. With a 70-pixel box and a count of 40 the
                // offset runs 0..39 and then jumps to -70.
                textScroll++;
                if (textScroll >= totalLines) {
                    textScroll = -textHeight;
                }
            } else {
                textScroll = 0;
            }
        }
        // The suit badge animation and its word sheet are created lazily on first use and kept
        // until dispose() releases them.
        if (heroData.suitIndex >= 0) {
            if (auxCursor == null) {
                auxCursor = new FrameAnimation(GameUtil.loadImage("/res/ui/tao.png"), 4, 0, -1);
                auxCursor.delay = 50;
                auxCursor.start();
                auxCursor.setPosition(10, layout[0][1] - 5);
                images[5] = GameUtil.loadImage("/res/ui/eqwords.png");
            }
            // images[5] is a strip of six frames; suitIndex picks the frame, centred inside the
            // badge animation's frame.
            GameUtil.drawImageRegion(graphics, images[5], 10 + (auxCursor.getFrameWidth() - images[5].getWidth() / 6) / 2, layout[0][1] - 5 + (auxCursor.getFrameHeight() - images[5].getHeight()) / 2, images[5].getWidth() / 6, images[5].getHeight(), heroData.suitIndex, 1);
            auxCursor.paint(graphics);
        }
        // Occupied armour slots use iconSprite, so setItems must have loaded an icon sheet first.
        // Accessory slots use the fabao sheet, and empty slots show the placeholder images[4].
        for (int i = 0; i < 7; i++) {
            if (getSlotItem(i) != null) {
                if (i < 5) {
                    iconSprite.setFrame(iconIndexOf(getSlotItem(i)));
                    iconSprite.setPosition(layout[i][0], layout[i][1]);
                    iconSprite.paint(graphics);
                } else {
                    secondSprite.setFrame(fabaoIconFrame(getSlotItem(i).id));
                    secondSprite.setPosition(layout[i][0], layout[i][1]);
                    secondSprite.paint(graphics);
                }
            } else {
                graphics.drawImage(images[4], layout[i][0], layout[i][1], 0);
            }
        }
        // left is reused here as the y of the selected slot; the cursor sits 2 pixels up and left
        // of it.
        left = layout[selected][1];
        iconX = layout[selected][0];
        cursor.setPosition(iconX - 2, left - 2);
        cursor.paint(graphics);
        // images[1] is a strip of nine frames; frames 0 and 1 are drawn side by side left of the
        // stat rows.
        GameUtil.drawImageRegion(graphics, images[1], posX + 5, layout[5][1] + 10 + (layout[6][1] - layout[5][1] - images[1].getHeight()) / 2, images[1].getWidth() / 9, images[1].getHeight(), 0, 1);
        GameUtil.drawImageRegion(graphics, images[1], posX + 5 + (images[1].getWidth() >> 3), layout[5][1] + 10 + (layout[6][1] - layout[5][1] - images[1].getHeight()) / 2, images[1].getWidth() / 9, images[1].getHeight(), 1, 1);
        // textHeight is reused to hold the equipment dodge total.
        textHeight = heroData.totalEquipDodge();
        left = layout[5][1];
        // images[8] holds six stacked rows (height/6 each). Rows 4, 5, 2 and 3 label dodge, crit,
        // attack and defence, one per step down.
        GameUtil.drawImageRegion(graphics, images[8], 120, left, images[8].getWidth(), images[8].getHeight() / 6, 4, 0);
        // `>>` binds more loosely than `-`, so this adds half of (row height minus digit height).
        // With an 18-pixel row and 8-pixel digits it adds 5.
        left += images[8].getHeight() / 6 - images[9].getHeight() >> 1;

        // Equipment and base dodge are summed and floored at 0 before drawing; crit below does the
        // same, while attack and defence are drawn as returned.
        int tempDodge = textHeight + heroData.getDodge();
        if (tempDodge < 0) {
            tempDodge = 0;
        }
        GameUtil.drawNumber(graphics, images[6], tempDodge, 160, left + 2, 11);

        textHeight = heroData.totalEquipCritical();

        left += images[8].getHeight() / 6;
        GameUtil.drawImageRegion(graphics, images[8], 120, left, images[8].getWidth(), images[8].getHeight() / 6, 5, 0);
        left += images[8].getHeight() / 6 - images[9].getHeight() >> 1;
        int tempCrit = textHeight + heroData.getCrit();
        if (tempCrit < 0) {
            tempCrit = 0;
        }
        GameUtil.drawNumber(graphics, images[6], tempCrit, 160, left + 2, 11);

        left += images[8].getHeight() / 6;
        GameUtil.drawImageRegion(graphics, images[8], 120, left, images[8].getWidth(), images[8].getHeight() / 6, 2, 0);
        left += images[8].getHeight() / 6 - images[9].getHeight() >> 1;
        GameUtil.drawNumber(graphics, images[6], heroData.getAttack(), 160, left + 2, 11);

        left += images[8].getHeight() / 6;
        GameUtil.drawImageRegion(graphics, images[8], 120, left, images[8].getWidth(), images[8].getHeight() / 6, 3, 0);
        left += images[8].getHeight() / 6 - images[9].getHeight() >> 1;
        GameUtil.drawNumber(graphics, images[6], heroData.getDefense(), 160, left + 2, 11);

        // Suit counter panel under the slots. Six counters sit in two columns 80 pixels apart and
        // three rows; counter i uses column i % 2 and row i / 2, so i = 3 lands at the right on
        // the second row.
        Game.sharedCache.drawPanel(graphics, posX, layout[6][1] + 35, width, 60);
        int iconY = layout[6][1] + 40;
        GameUtil.drawImageRegion(graphics, images[1], posX + 15, iconY + 1 * (images[1].getHeight() + 5), images[1].getWidth() / 9, images[1].getHeight(), 2, 1);
        for (int i = 0; i < 6; i++) {
            int iconX = layout[5][0] + i % 2 * 80;
            // Counter labels are frames 3 to 8 of the nine-frame strip; frame 2 above is the
            // heading drawn at the left.
            GameUtil.drawImageRegion(graphics, images[1], iconX, iconY + i / 2 * (images[1].getHeight() + 5), images[1].getWidth() / 9, images[1].getHeight(), 3 + i, 1);
            GameUtil.drawNumberWithIcon(graphics, images[6], heroData.suitCounts[i], 5, iconX + images[1].getWidth() / 9 + 5, iconY + i / 2 * (images[1].getHeight() + 5) + 2, 11, 10);
        }
    }

    public final void paintSkillTree(Graphics graphics) {
        Game.sharedCache.drawLineFrame(graphics, posX, posY - 6, width, 1);
        // Segments are offset by the first node's screen position, which showSkills has already
        // shifted by posX/posY.
        for (int i = 0; i < borders.length; i++) {
            GameUtil.drawThickLine(graphics, 0xffffff, borders[i][0] + layout[0][1], borders[i][1] + layout[0][2], borders[i][2] + layout[0][1], borders[i][3] + layout[0][2], 2);
        }
        for (int j = 0; j < itemCount; j++) {
            // Learned skills use iconSprite and unlearned ones secondSprite, both at the skill's
            // own icon frame. The tree therefore needs secondSprite to hold the skill sheet that
            // setItems with selector 100 loads.
            if (heroData.getSkillLevel(layout[j][0]) > 0) {
                iconSprite.setFrame(ItemManager.findSkill(layout[j][0]).icon);
                iconSprite.setPosition(layout[j][1], layout[j][2]);
                iconSprite.paint(graphics);
            } else {
                secondSprite.setFrame(ItemManager.findSkill(layout[j][0]).icon);
                secondSprite.setPosition(layout[j][1], layout[j][2]);
                secondSprite.paint(graphics);

            }
        }
        // The cursor is drawn 3 pixels up and left of the selected node; iconX is updated as a
        // side effect.
        int top = layout[selected][2] - 1;
        iconX = layout[selected][1] - 1;
        cursor.setPosition(iconX - 2, top - 2);
        cursor.paint(graphics);
    }

    /**
     * The argument is an index into itemIds. The method returns the owned item
     * whose id matches that entry, or null.
     */
    public final EquipItem getItem(int index) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == itemIds[index]) {
                return (EquipItem) items[i];
            }
        }
        return null;
    }

    /**
     * Linear scan by id; a null list counts as owning nothing.
     */
    private final boolean containsItem(int itemId) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the fabao is owned and its inUse flag is set. The first match decides.
     */
    private final boolean isInUse(int itemId) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == itemId) {
                if (((EquipItem) items[i]).inUse) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Opens the fabao carousel. itemIds lists every fabao, owned or not, and all of them are
     * visible. scrollIndex -1 enables selection in handleFabaoKey. The images are loaded once and
     * kept until dispose().
     */
    public final void showTreasures(Role data, int[] fabaoIds, int index) {
        heroData = data;
        detailShown = false;
        textScroll = 0;
        tipAnim = 0;
        itemIds = fabaoIds;
        slotIndex = index;
        visibleCount = itemCount = itemIds.length;

        selected = selected >= itemCount ? itemCount - 1 : selected;
        scrollIndex = -1;
        // If another screen already filled images, this array stays in place, so dispose() has to
        // run between screens for the fabao sheets to load.
        if (images == null) {
            images = new Image[] { GameUtil.loadImage("/res/ui/fabao1.png"), GameUtil.loadImage("/res/ui/fabao.png"), GameUtil.loadImage("/res/ui/item.png"), GameUtil.loadImage("/res/ui/fabaowords.png"), };
        }
        // Five carousel positions, used to centre the strip in paintFabao.
        columnCount = 5;
    }

    public final void paintFabao(Graphics graphics) {
        int top = posY;
        Game.sharedCache.drawLineFrame(graphics, posX, top, width, 1);
        // images[0] is a strip of nine frames, one per fabao index.
        int imageWidth = images[0].getWidth() / 9;
        int imageHeight = images[0].getHeight();

        // Centres five columns of (frame width + 10) in the panel, then adds 10. The centre
        // position is offsetX + 70, and neighbours sit 35 apart.
        int offsetX = width - columnCount * (imageWidth + 10) >> 1;
        offsetX += 10;
        top += 5;
        // Wrap-around fill for the outer positions when the selection is near an end. With 9 fabao
        // and selected 0, the two left positions show 7 and 8 and the right ones 1 and 2.
        if (selected == 0) {
            GameUtil.drawImageRegion(graphics, images[0], 35 + offsetX, top + 3, imageWidth, imageHeight, itemCount - 1, 1);
            GameUtil.drawImageRegion(graphics, images[0], 0 + offsetX, top + 3, imageWidth, imageHeight, itemCount - 2, 1);
        } else if (selected == 1) {
            GameUtil.drawImageRegion(graphics, images[0], 0 + offsetX, top + 3, imageWidth, imageHeight, itemCount - 1, 1);
        } else if (selected == itemCount - 2) {
            GameUtil.drawImageRegion(graphics, images[0], 70 * 2 + offsetX, top + 3, imageWidth, imageHeight, 0, 1);
        } else if (selected == itemCount - 1) {
            GameUtil.drawImageRegion(graphics, images[0], 70 * 3 / 2 + offsetX, top + 3, imageWidth, imageHeight, 0, 1);
            GameUtil.drawImageRegion(graphics, images[0], 70 * 2 + offsetX, top + 3, imageWidth, imageHeight, 1, 1);
        }
        // Draws up to two neighbours on each side that lie inside the list; the wrap cases above
        // cover the rest.
        for (int i = 1; i < 3; i++) {
            if (selected + i >= 0 && selected + i <= itemCount - 1) {
                GameUtil.drawImageRegion(graphics, images[0], offsetX + (2 + i) * 35, top + 3, imageWidth, imageHeight, selected + i, 1);

            }
            if (selected - i >= 0 && selected - i <= itemCount - 1) {
                GameUtil.drawImageRegion(graphics, images[0], offsetX + (2 - i) * 35, top + 3, imageWidth, imageHeight, selected - i, 1);
            }
        }
        GameUtil.drawImageRegion(graphics, images[0], 70 + offsetX, top + 3, imageWidth, imageHeight, selected, 1);

        if (cursor != null) {
            cursor.setPosition(offsetX + 70 - 2, top + 3 - 2);
            cursor.paint(graphics);
        }
        tipAnim = MenuScreen.drawBlinkingArrows(graphics, offsetX - 15, posX + width + 10 - offsetX, top + (30 - images[2].getHeight()) / 2, images[2], tipAnim);
        Game.sharedCache.drawLineFrame(graphics, posX, top + 35, width, 1);
        top += 40;
        offsetX = posX + 10;
        int titleY = top + 20 - 5;
        // The title strip images[1] has nine frames, and the selected index picks the frame,
        // centred on a 240-pixel width.
        GameUtil.drawImageRegion(graphics, images[1], (240 - images[1].getWidth() / 9) / 2, titleY, images[1].getWidth() / 9, images[1].getHeight(), selected, 1);
        top += 20;
        Game.sharedCache.drawFrameFlags(graphics, offsetX, top, 60, 30, true, false, false, true);
        // images[3] holds six stacked word rows. The first box shows row 0 or 1 for in-use status,
        // and the second shows row 2 or 3 for ownership.
        if (!isInUse(itemIds[selected])) {// 没有在用
            GameUtil.drawImageRegion(graphics, images[3], offsetX + (60 - images[3].getWidth()) / 2, top + (30 - images[3].getHeight() / 6) / 2, images[3].getWidth(), images[3].getHeight() / 6, 1, 0);
        } else {
            GameUtil.drawImageRegion(graphics, images[3], offsetX + (60 - images[3].getWidth()) / 2, top + (30 - images[3].getHeight() / 6) / 2, images[3].getWidth(), images[3].getHeight() / 6, 0, 0);
        }
        int offsetY = top + 40;
        Game.sharedCache.drawFrameFlags(graphics, offsetX, offsetY, 60, 30, true, false, false, true);

        if (containsItem(itemIds[selected])) {
            GameUtil.drawImageRegion(graphics, images[3], offsetX + (60 - images[3].getWidth()) / 2, offsetY + (30 - images[3].getHeight() / 6) / 2, images[3].getWidth(), images[3].getHeight() / 6, 2, 0);
        } else {
            GameUtil.drawImageRegion(graphics, images[3], offsetX + (60 - images[3].getWidth()) / 2, offsetY + (30 - images[3].getHeight() / 6) / 2, images[3].getWidth(), images[3].getHeight() / 6, 3, 0);
        }
        offsetX = (240 - images[1].getWidth() / 9) / 2 + images[1].getWidth() / 9 + 5;
        offsetY = titleY + ((images[1].getHeight() - 30) >> 1);
        // The action box right of the title appears only for owned fabao: row 4 when not in use,
        // row 5 when in use. Unowned fabao get no box.
        if (containsItem(itemIds[selected]) && !isInUse(itemIds[selected])) {
            Game.sharedCache.drawFrameFlags(graphics, offsetX, offsetY, 60, 30, true, false, false, true);

            GameUtil.drawImageRegion(graphics, images[2], offsetX + 5, offsetY + (30 - images[2].getHeight()) / 2, images[2].getWidth() >> 1, images[2].getHeight(), 1, 1);
            GameUtil.drawImageRegion(graphics, images[3], offsetX + (60 - images[3].getWidth()) / 2, offsetY + (30 - images[3].getHeight() / 6) / 2, images[3].getWidth(), images[3].getHeight() / 6, 4, 0);
        }

        if (isInUse(itemIds[selected])) {
            Game.sharedCache.drawFrameFlags(graphics, offsetX, offsetY, 60, 30, true, false, false, true);
            GameUtil.drawImageRegion(graphics, images[2], offsetX + 5, offsetY + (30 - images[2].getHeight()) / 2, images[2].getWidth() >> 1, images[2].getHeight(), 1, 1);
            GameUtil.drawImageRegion(graphics, images[3], offsetX + (60 - images[3].getWidth()) / 2, offsetY + (30 - images[3].getHeight() / 6) / 2, images[3].getWidth(), images[3].getHeight() / 6, 5, 0);
        }

        offsetY = titleY + images[1].getHeight() + 10;
        offsetX = posX + 5;
        int panelWidth = width - 10;
        // The description panel fills the rest of the widget down to posY + height.
        int total = this.height - offsetY + this.posY;
        Game.sharedCache.drawPanel(graphics, offsetX, offsetY, panelWidth, total);
        // Name and text come from the catalogue entry, so unowned fabao still have a description.
        EquipItem item = (EquipItem) ItemManager.getItem(1, itemIds[selected]);

        String text = new StringBuffer().append(item.name).append("\n").append(item.text).toString();
        // Fabao not owned get an extra line appended.
        if (!containsItem(itemIds[selected])) {
            text = new StringBuffer().append(text).append("\n").toString();
            switch (item.index) {
                case 0:
                    text = new StringBuffer().append(text).append("").toString();
                    break;
                case 1: {
                    text = new StringBuffer().append(text).append("").toString();

                    break;
                }
            }

        }
        // Same auto-scroll as the equipment screen, restarting at minus the panel height.
        int lines = GameUtil.drawWrappedText(graphics, text, offsetX + 10, offsetY + 10, panelWidth - 20, total - 20, 0xffffff, textScroll);
        if (lines > 0) {
            textScroll++;
            if (textScroll >= lines) {
                textScroll = -total;
            }
        } else {
            textScroll = 0;

        }

    }

    /**
     * Reads the list directly; callers only reach it while items is non-null.
     */
    public final int getSelectedId() {
        return items[selected].id;
    }

    /**
     * Equipment screen keys. Keys 13 and 14 move through the 7 slots, and handleKey treats
     * direction 0 as moving up and direction 1 as moving down.
     */
    private final int onKeyNavigate(int keyCode) {
        switch (keyCode) {
            case 13: {
                selected = GameUtil.wrapIndex(selected, 7, 0);
                textScroll = 0;
                break;
            }
            case 14: {
                selected = GameUtil.wrapIndex(selected, 7, 1);
                textScroll = 0;
                break;
            }
            // Confirm returns the bare slot index (0 to 6) for an empty slot, or 1000 plus the
            // index for an occupied one, so the caller can tell the two apart.
            case 17:
            case 19:
                if (getSlotItem(selected) == null) {
                    return selected;
                }
                return selected + 1000;
        }
        return -1;
    }

    /**
     * Skill tree keys. 13 and 15 both step back and 14 and 16 both step forward over the five
     * nodes; each move rebuilds the description.
     */
    private final int handleGridKey(int keyCode) {
        switch (keyCode) {
            case 13:
                selected = GameUtil.wrapIndex(selected, itemCount, 0);
                refreshDescription();
                break;
            case 15:
                selected = GameUtil.wrapIndex(selected, itemCount, 0);
                refreshDescription();
                break;
            case 14:
                selected = GameUtil.wrapIndex(selected, itemCount, 1);
                refreshDescription();
                break;
            case 16:
                selected = GameUtil.wrapIndex(selected, itemCount, 1);
                refreshDescription();
                break;
            case 17:
            case 19:
                // A skill is learned only when the hero meets its requirements and has not yet
                // learned it. The node index is passed along with the skill id, and the key still
                // returns -1.
                if ((heroData.meetsRequirements(layout[selected][0])) && heroData.getSkillLevel(layout[selected][0]) <= 0) {
                    heroData.setSkill(layout[selected][0], selected);

                    refreshDescription();
                }

                break;
            // Key 18 returns 100 to the caller.
            case 18:
                return 100;

        }
        return -1;
    }

    /**
     * Key handler for the fabao carousel (category 22). Selection moves only while scrollIndex is
     * -1, which showTreasures sets. Confirm returns 1000 plus the id when the selected fabao is in
     * use, the bare id when it is owned but not in use, and -1 when it is not owned.
     */
    private final int handleFabaoKey(int keyCode) {
        switch (keyCode) {
            case 15:
                if (scrollIndex == -1) {
                    selected = GameUtil.wrapIndex(selected, itemCount, 0);
                    textScroll = 0;
                }
                break;
            case 16:
                if (scrollIndex == -1) {
                    selected = GameUtil.wrapIndex(selected, itemCount, 1);
                    textScroll = 0;
                }
                break;
            case 17:
            case 19: {
                if (isInUse(itemIds[selected])) {
                    return 1000 + itemIds[selected];
                }
                if (containsItem(itemIds[selected])) {
                    return itemIds[selected];
                }

                break;
            }
        }
        return -1;
    }

    /**
     * Only roleIds 23, 10 and 20 have layouts; any other id keeps whatever layout was left from
     * before.
     */
    public final void showSkills(Role data, int param) {
        heroData = data;
        detailShown = true;
        itemCount = 5;
        selected = 0;
        textScroll = 0;
        switch (data.roleId) {
            case 23: {
                // Fresh arrays on every call matter, because the loop below adds posX/posY in
                // place and would otherwise shift the nodes again on each call.
                layout = new int[][] { { 7, 30, 0 }, { 8 + 0, 30, 80 }, { 9, 90, 0 }, { 6, 90, 80 }, { 10, 160, 40 } };
                borders = new int[][] { { 12, 0, 12, 90 }, { 12, 12, 66, 12 }, { 40, 12, 40, 91 }, { 40, 12 + 80, 75, 12 + 80 }, { 70, 90, 105, 90 }, { 70, 12, 105 + 1, 12 }, { 105, 12, 105, 90 }, { 105, 52, 140, 52 } };
                break;
            }
            case 10: {
                layout = new int[][] { { 1, 30, 0 }, { 2 + 0, 30, 80 }, { 3, 90, 0 }, { 4, 90, 80 }, { 5, 160, 40 } };
                borders = new int[][] { { 12, 12, 66, 12 }, { 12, 90, 41, 90 }, { 40, 12, 40, 90 }, { 70, 12, 105, 12 }, { 70, 90, 106, 90 }, { 105, 12, 105, 90 }, { 105, 52, 140, 52 } };
                break;
            }
            case 20: {
                layout = new int[][] { { 11, 30, 0 }, { 12 + 1, 30, 80 }, { 12, 90, 0 }, { 14, 90, 80 }, { 15, 160, 40 } };
                borders = new int[][] { { 12, 12, 66, 12 }, { 12, 92, 66, 92 }, { 70, 12, 105, 12 }, { 70, 90, 105, 90 }, { 105, 12, 105, 90 }, { 105, 52, 140, 52 } };
                break;
            }
        }

        for (int j = 0; j < itemCount; j++) {
            // A positive skill id saved in the hero's slot replaces the node's default skill.
            if (data.slotSkillIds[j] > 0) {
                layout[j][0] = data.slotSkillIds[j];
            }
            layout[j][1] += posX;
            layout[j][2] += posY;
        }

        if (images == null) {
            images = new Image[] { GameUtil.loadImage("/res/ui/cao.png") };
        }
        // Builds the text for node 0, which was just selected.
        refreshDescription();

    }

    /**
     * Builds detailText for the selected node: its name, a status suffix, a newline and the
     * skill's description for this hero. updateText then copies it into hint for categories 14 and
     * 23.
     */
    private final void refreshDescription() {
        textScroll = 0;
        String name = ItemManager.findSkill(layout[selected][0]).name;

        String initText;

        // Unlearned skills show either a can-learn suffix or the required level, read from
        // requirementsFor(id)[1][0]. Learned ones show the name of their level.
        if (heroData.getSkillLevel(layout[selected][0]) == 0) {
            if (heroData.meetsRequirements(layout[selected][0])) {
                initText = new StringBuffer().append(name).append("(可以学习)").toString();
            } else {
                // For these skill ids the suffix also asks for the prior skill at its higher rank.
                if (layout[selected][0] == 3
                        || layout[selected][0] == 5
                        || layout[selected][0] == 12
                        || layout[selected][0] == 14
                        || layout[selected][0] == 15
                        || layout[selected][0] == 7
                        || layout[selected][0] == 9
                        || layout[selected][0] == 6
                        || layout[selected][0] == 10) {
                    initText = new StringBuffer().append(name).append("(需要").append(Role.requirementsFor(layout[selected][0])[1][0]).append(
                            "级才能学习，并且前置技能要达到高级)").toString();
                } else {
                    initText = new StringBuffer().append(name).append("(需要").append(Role.requirementsFor(layout[selected][0])[1][0]).append("级才能学习)").toString();
                }
            }
        } else {
            initText = new StringBuffer().append(name).append("(").append(Skill.levelName(heroData.getSkillLevel(layout[selected][0]))).append(")").toString();
        }
        initText = new StringBuffer().append(initText).append("\n").toString();
        // The hero's own copy is described when it has one, otherwise the catalogue entry, so the
        // text reflects the hero's current skill state.
        if (heroData.findSkill(layout[selected][0]) == null) {
            initText = new StringBuffer().append(initText).append(ItemManager.findSkill(layout[selected][0]).describe(heroData)).toString();
        } else {
            initText = new StringBuffer().append(initText).append(heroData.findSkill(layout[selected][0]).describe(heroData)).toString();
        }

        detailText = initText;
        updateText();
    }

    /**
     * Fills the equipment screen for a hero; category 4 must already come from setItems.
     */
    public final void showEquipment(Role data, int mode) {
        heroData = data;
        detailShown = false;
        itemCount = 7;
        // Keeps a selection left from a shorter list inside the seven slots.
        if (selected > 6) {
            selected = 0;
        }
        slotIndex = mode;
        textScroll = 0;
        if (images == null) {
            // Index layout relied on by paintHeroStats: 0 portrait, 1 ui strip, 3 fabao icons, 4
            // empty-slot image, 5 suit words loaded later, 6 and 9 digit sheets, 7 arrow image, 8
            // stat labels, 10 name strip. Slot 2 is left empty.
            images = new Image[] { GameUtil.loadImage(new StringBuffer().append("/res/ui/hero").append(data.roleId).append(".png").toString()), GameUtil.loadImage("/res/ui/ui.png"), null, GameUtil.loadImage("/res/ui/fabao1.png"), GameUtil.loadImage("/res/ui/cao.png"), null, GameUtil.loadImage("/res/ui/num4.png"), GameUtil.loadImage("/res/ui/item.png"), GameUtil.loadImage("/res/ui/attrib.png"), GameUtil.loadImage("/res/ui/num1.png"), GameUtil.loadImage("/res/ui/name.png"), };
        } else {
            // Only the portrait is reloaded, which assumes the array is the eleven-entry one built
            // above.
            images[0] = GameUtil.loadImage(new StringBuffer().append("/res/ui/hero").append(data.roleId).append(".png").toString());
        }
        // Replaces secondSprite with the fabao sheet for the two accessory slots.
        secondSprite = new Sprite(images[3], 25, 25);
        switch (data.roleId) {
            case 23: {
                // Seven {x, y} slot positions. Slots 5 and 6 also anchor the stats block and the
                // suit panel below.
                layout = new int[][] { { 51, 15 }, { 52, 63 }, { 24, 50 }, { 77, 86 }, { 55, 120 }, { 70, 160 }, { 70, 190 } };

                break;
            }
            case 10: {
                layout = new int[][] { { 51, 15 }, { 52, 53 }, { 22, 75 }, { 70, 80 }, { 29, 124 }, { 70, 160 }, { 70, 190 } };
                break;
            }
            case 20: {
                layout = new int[][] { { 51, 15 }, { 52, 53 }, { 27, 75 }, { 83, 68 }, { 33, 127 }, { 70, 160 }, { 70, 190 } };
                break;
            }
        }
    }

    public final void updateText() {
        if (items != null) {
            // The selected item's text becomes the hint; the skill tree and category 23 use
            // detailText instead.
            hint = items[selected].text;
        }

        if (category == 23 || category == 14) {
            hint = detailText;
        }
        textScroll = 0;
    }

    public final void updateHint() {
        if (textRows != null) {
            hint = textRows[selected][1];
        }
    }

    /**
     * Routes a key to the handler for the current category and returns an action code, or -1 when
     * nothing is to be done. Every key is ignored until setFocus(true) has been called.
     * Categories 4, 14 and 22 have their own handlers; all other categories share the scrolling
     * list logic below.
     */
    public final int handleKey(int keyCode) {
        if (!enabled) {
            return -1;
        }
        switch (category) {
            default:
                if (items == null && textRows == null) {
                    return -1;
                }
                switch (keyCode) {
                    case 13:
                        // Moving up from the top visible row first scrolls the window up one. If
                        // the move wraps to the last entry, the window jumps to the end. With 10
                        // items and 6 visible rows, wrapping from 0 to 9 sets scrollIndex to 4,
                        // showing rows 4 to 9.
                        if (scrollIndex != 0 && selected <= scrollIndex) {
                            --scrollIndex;
                        }
                        selected = GameUtil.wrapIndex(selected, itemCount, 0);
                        if (selected == itemCount - 1) {
                            scrollIndex = itemCount - visibleCount;
                        }
                        // Category 23 never creates a scroll bar, hence the null check.
                        if (scrollBar != null) scrollBar.setIndex(selected);
                        updateText();
                        updateHint();
                        break;
                    case 14:
                        
                        Game.log(new StringBuffer().append("selectIndexaaaa").append(selected).toString());
                        Game.log(new StringBuffer().append("index").append(scrollIndex).toString());
                        Game.log(new StringBuffer().append("number").append(itemCount).toString());
                        // Moving down from the bottom visible row scrolls the window one row. With
                        // 6 visible rows and scrollIndex 0, leaving row 5 gives scrollIndex 1,
                        // showing rows 1 to 6; wrapping to row 0 resets the window.
                        if (scrollIndex != itemCount - 1 && selected >= visibleCount - 1 + scrollIndex) {
                            ++scrollIndex;
                        }
                        selected = GameUtil.wrapIndex(selected, itemCount, 1);
                        if (selected == 0) {
                            scrollIndex = 0;
                        }
                        if (scrollBar != null) scrollBar.setIndex(selected);
                        updateText();
                        updateHint();
                        break;
                    case 15:
                    case 16:
                        return -1;
                    case 17:
                    case 19:
                        // Categories 24, 1 and 20 return the selected item's id, and category 29
                        // claims a reward. Every other category returns the row index.
                        if (category != 24 && category != 1 && category != 20) {
                            if (category == 29) {
                                return claimReward();
                            }
                            return selected;
                        } else {
                            return getSelectedId();
                        }
                    default:
                        return -1;

                }
                return -1;
            case 4:
                return onKeyNavigate(keyCode);
            case 14:
                return handleGridKey(keyCode);
            case 22:
                return handleFabaoKey(keyCode);
        }
    }

    /**
     * The rows that fit are the usable height divided by the row height. With a height of 200 and
     * padding 10, 180 / 35 gives 5 rows. The bar runs down the right edge and shows only when the
     * list is longer than that.
     */
    private final void updateScroll(int itemHeight, int offsetY) {
        visibleCount = offsetY / itemHeight;
        if (itemCount < visibleCount) {
            visibleCount = itemCount;
        }
        int left = posX + width - 10;
        int top = posY + 8;
        scrollBar.setBounds(left, top, offsetY - 8);
        scrollBar.setCount(itemCount);
        scrollBar.setIndex(selected);
        if (itemCount > visibleCount) {
            scrollBar.setVisible(true);
        } else {
            scrollBar.setVisible(false);
        }
    }

    private final void paintSkillList(Graphics graphics) {
        if (items != null) {
            int selectedY = rowY + (selected - scrollIndex) * rowHeight;
            cursor.setPosition(iconX, selectedY);
            cursor.paint(graphics);
            int textX = iconX + (cursor != null ? cursor.getFrameWidth() : 0) + 5;
            int textY = posY + padding;
            for (int i = 0; i < visibleCount; i++) {
                if (selected == i + scrollIndex) {
                    graphics.setColor(0xf1dc63);
                } else {
                    graphics.setColor(defaultColor);
                }
                graphics.drawString(items[i + scrollIndex].describe(), textX, textY + i * rowHeight, 20);

            }
        } else {
            graphics.setColor(0xffffff);
            graphics.drawString(hint, posX + 15, posY + 10, 20);
        }
    }

    private final void paintItemList(Graphics graphics) {
        if (textRows != null) {
            int iconY = rowY + (selected - scrollIndex) * rowHeight;
            cursor.setPosition(iconX, iconY);
            cursor.paint(graphics);
            int textX = iconX + (cursor != null ? cursor.getFrameWidth() : 0) + 5;
            int textY = posY + padding;
            for (int i = 0; i < visibleCount; i++) {
                if (selected == i + scrollIndex) {
                    graphics.setColor(0xf1dc63);
                } else {
                    graphics.setColor(defaultColor);
                }
                graphics.drawString(textRows[i + scrollIndex][0], textX, textY + i * rowHeight, 20);

            }
        }
    }

    // Maps a fabao item id to its icon frame.
    private final int fabaoIconFrame(int itemId) {
        switch (itemId) {
            case 78:
                return 6;
            case 79:
                return 1;
            case 80:
                return 0;
            case 81:
                return 3;
            case 82:
                return 2;
            case 83:
                return 4;
            case 84:
                return 8;
            case 85:
                return 5;
            case 86:
                return 7;

        }
        return 0;
    }

    /**
     * The equipment, skill tree and fabao screens draw their own frames; other categories get a
     * full panel and the icon list.
     */
    private final void paintByMode(Graphics graphics) {
        switch (category) {
            default:
                Game.sharedCache.drawPanel(graphics, posX, posY, width, height);
                paintItemList2(graphics);
                break;
            case 14:
                paintSkillTree(graphics);
                break;
            case 22:
                paintFabao(graphics);
                break;
            case 4:
                paintHeroStats(graphics);
                break;
        }

    }

    private final void paintItemList2(Graphics graphics) {
        if (items != null) {
            int i = 0;
            while (i < visibleCount) {
                if (iconSprite != null) {
                    // Equipment rows compute their frame with iconIndexOf; other items carry their
                    // own frame number.
                    if (items[i + scrollIndex].category == 1) {
                        iconSprite.setFrame(iconIndexOf((EquipItem) items[i + scrollIndex]));
                    } else {
                        iconSprite.setFrame(items[i + scrollIndex].icon);
                    }
                    defaultColor = items[i + scrollIndex].color;
                    iconSprite.setPosition(iconX, rowY + i * rowHeight);
                    iconSprite.paint(graphics);
                }
                if (selected == i + scrollIndex) {
                    graphics.setColor(0xf1dc63);
                } else {
                    graphics.setColor(defaultColor);
                }

                // Text starts after the cursor's width and is centred in a cursor-height row, or
                // sits at the row top when there is no cursor.
                graphics.drawString(
                        items[i + scrollIndex].describe(),
                        iconX + (cursor == null ? 0 : cursor.getFrameWidth()) + 5,
                        rowY + i * rowHeight + ((cursor == null ? GameUtil.fontHeight : cursor.getFrameHeight()) - GameUtil.fontHeight) / 2, 0);
                i++;
            }
            // Drawn after the rows so the cursor appears on top, 2 pixels up and left of the
            // selected row.
            if (cursor != null) {
                int iconY = rowY + (selected - scrollIndex) * rowHeight;
                cursor.setPosition(iconX - 2, iconY - 2);
                cursor.paint(graphics);
            }
        } else {
            graphics.setColor(0xffffff);
            graphics.drawString(hint, posX + 15, posY + 10, 20);
        }
    }

    private final void paintDescription(Graphics graphics) {
        if (!detailShown) {
            return;
        }
        graphics.setColor(0x00ff00);
        graphics.setFont(GameUtil.font);
        // The box starts 10 pixels below the widget (50 for the skill tree) and ends 40 pixels
        // above y = 320. Category 23 makes it 30 pixels shorter.
        int descY = posY + this.height + 10;
        if (category == 14) {
            descY += 40;
        }
        int descHeight = 320 - descY - 40;
        if (category == 23) {
            descHeight -= 30;
        }
        Game.sharedCache.drawPanel(graphics, posX, descY, width, descHeight);
        descY += 10;
        int descLines = 0;
        // Equipment items use their own coloured lines, except in category 5, which uses the hint
        // like every other case.
        if ((items != null && items[selected].category == 1)) {
            if (category != 5) {
                descLines = GameUtil.drawWrappedText(
                        graphics, ((EquipItem) items[selected]).lines,
                        posX + 10, descY,
                        width - (posX + 10) * 2, descHeight - 20,
                        ((EquipItem) items[selected]).colors,
                        textScroll);
            } else {
                descLines = GameUtil.drawWrappedText(graphics, hint, posX + 10, descY, width - (posX + 10) * 2, descHeight - 20, 0xffffff, textScroll);
            }
        } else {
            descLines = GameUtil.drawWrappedText(graphics, hint, posX + 10, descY, width - (posX + 10) * 2, descHeight - 20, 0xffffff, textScroll);
        }
        if (descLines > 0) {
            // The text rests for ten paints whenever the offset is 0, then advances one step per
            // paint. Past the last line it restarts at minus the box height, climbing back to 0
            // and resting again.
            if (!(textScroll == 0) || pauseTicks >= 10) {
                pauseTicks = 0;
                textScroll++;
                if (textScroll >= descLines) {
                    textScroll = -descHeight;
                }
                return;
            }
            pauseTicks++;
            return;
        } else {
            textScroll = 0;
        }

    }

    /**
     * Five reward tiers, one per row. Tier n needs gold × multiplier of at least 5 × (n + 1) and
     * passes 6 + n as the fourth equipment argument; row 2 needs 15 and passes 8. Each grant adds
     * seven equipment pieces and three items, then marks the tier as claimed.
     */
    private final int claimReward() {
        switch (selected) {
            case 0: {
                // An already claimed tier returns here, before the save below.
                if (Game.bonusIds[0] == 1) {
                    showMessage(new String[] { "已领取。" });
                    return -1;
                }
                if (Game.gold * GameConfig.multiplier < 5) {
                    showMessage(new String[] { "消费未达到。" });
                } else {
                    uiRoot.game.itemManager.addEquipment(10, 2, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addEquipment(65, 2, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addEquipment(76, 2, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addEquipment(21, 0, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addEquipment(32, 1, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addEquipment(43, 3, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addEquipment(54, 4, 5, 6, 10, 75);
                    uiRoot.game.itemManager.addItemOfType(7, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(8, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(9, 3, 1);
                    showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                    Game.bonusIds[0] = 1;
                }
                break;
            }
            case 1: {
                if (Game.bonusIds[1] == 1) {
                    showMessage(new String[] { "已领取。" });
                    return -1;
                }
                if (Game.gold * GameConfig.multiplier < 10) {
                    showMessage(new String[] { "消费未达到。" });
                } else {
                    uiRoot.game.itemManager.addEquipment(10, 2, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addEquipment(65, 2, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addEquipment(76, 2, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addEquipment(21, 0, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addEquipment(32, 1, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addEquipment(43, 3, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addEquipment(54, 4, 5, 7, 10, 75);
                    uiRoot.game.itemManager.addItemOfType(7, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(8, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(9, 3, 1);
                    showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                    Game.bonusIds[1] = 1;
                }
                break;
            }
            case 2: {
                if (Game.bonusIds[2] == 1) {
                    showMessage(new String[] { "已领取。" });
                    return -1;
                }
                if (Game.gold * GameConfig.multiplier < 15) {
                    showMessage(new String[] { "消费未达到。" });
                } else {
                    uiRoot.game.itemManager.addEquipment(10, 2, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addEquipment(65, 2, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addEquipment(76, 2, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addEquipment(21, 0, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addEquipment(32, 1, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addEquipment(43, 3, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addEquipment(54, 4, 5, 8, 10, 75);
                    uiRoot.game.itemManager.addItemOfType(7, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(8, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(9, 3, 1);
                    showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                    Game.bonusIds[2] = 1;
                }
                break;
            }
            case 3: {
                if (Game.bonusIds[3] == 1) {
                    showMessage(new String[] { "已领取。" });
                    return -1;
                }
                if (Game.gold * GameConfig.multiplier < 20) {
                    showMessage(new String[] { "消费未达到。" });
                } else {
                    uiRoot.game.itemManager.addEquipment(10, 2, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addEquipment(65, 2, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addEquipment(76, 2, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addEquipment(21, 0, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addEquipment(32, 1, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addEquipment(43, 3, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addEquipment(54, 4, 5, 9, 10, 75);
                    uiRoot.game.itemManager.addItemOfType(7, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(8, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(9, 3, 1);
                    showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                    Game.bonusIds[3] = 1;
                }
                break;
            }
            case 4: {
                if (Game.bonusIds[4] == 1) {
                    showMessage(new String[] { "已领取。" });
                    return -1;
                }
                if (Game.gold * GameConfig.multiplier < 25) {
                    showMessage(new String[] { "消费未达到。" });
                } else {
                    uiRoot.game.itemManager.addEquipment(10, 2, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addEquipment(65, 2, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addEquipment(76, 2, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addEquipment(21, 0, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addEquipment(32, 1, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addEquipment(43, 3, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addEquipment(54, 4, 5, 10, 10, 75);
                    uiRoot.game.itemManager.addItemOfType(7, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(8, 3, 1);
                    uiRoot.game.itemManager.addItemOfType(9, 3, 1);
                    showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });

                    Game.bonusIds[4] = 1;
                }
                break;
            }
        }
        // Saves after a grant and after a failed threshold. The method always returns -1, so
        // handleKey reports no action for this screen.
        Game.saveSettings();
        return -1;
    }

    /**
     * handleKey reads this flag. The cursor follows it only when it already exists, which is why
     * setItems creates the cursor before giving focus.
     */
    public final void setFocus(boolean value) {
        enabled = value;
        if (cursor != null) {
            cursor.setEnabled(enabled);
        }
    }

    /**
     * Opens a dialog through uiRoot, which the owner must set before any reward can be claimed.
     */
    private final void showMessage(String[] message) {
        Message dialog = new Message();
        dialog.texts = message;
        dialog.startMode = 1;
        dialog.type = 2;
        uiRoot.startDialog(dialog);
    }
}
