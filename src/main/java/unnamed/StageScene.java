/*
 * Draws the centred menu panels of a game UI, choosing one by the sceneType code passed to
 * paintScene: hero attributes, equipment slots, an item list, a before-and-after equipment
 * comparison, a task list, a shop grid, item categories and suit bonuses. Every panel is laid out
 * relative to originX and originY. It reads hero values from World.hero and item lists from
 * canvas.gameScene.candidates or ForgeScene.itemSlots, and takes cursors, pages, phases and images
 * from static ForgeScene fields. Beyond drawing, the only state it changes is
 * ForgeScene.textScroll, which advances on every paint while a long text is shown, and its own two
 * flash flags. The small helpers below paintScene draw the panel, frames, title, arrows, buttons
 * and blinking cursor boxes that every case shares.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the menu panels picked by sceneType. It reads the shared selection and scroll state in
 * ForgeScene and the hero, World.hero.
 */
public final class StageScene extends BaseScene {

    /**
     * The panel is a fixed 176 by 208 pixels. Every coordinate in paintScene is an offset from
     * originX and originY, so the whole layout assumes these sizes.
     */
    public int panelWidth = 176;
    public int panelHeight = 208;
    /**
     * Computed once when the object is built, so GraphicsUtil.screenWidth and screenHeight must
     * already be set. Changing panelWidth later does not move the panel. A 240 by 320 screen gives
     * originX = (240 - 176) >> 1 = 32 and originY = (320 - 208) >> 1 = 56. A screen narrower than
     * 176 gives a negative origin.
     */
    public int originX = (GraphicsUtil.screenWidth - panelWidth) >> 1; //面板左上角横坐标，面板居中
    public int originY = (GraphicsUtil.screenHeight - panelHeight) >> 1; //面板左上角纵坐标，面板居中
    public int tabIndex = 0;
    public int cursorIndex = 0;

    /**
     * drawBlinkRect toggles this flag and drawBlinkRectAlt toggles flashStateTwo. With a single
     * shared flag, two blink boxes drawn in the same paint would flip it twice per frame, so each
     * box would keep one colour. With two flags, each box alternates red and yellow from frame to
     * frame on its own.
     */
    private int flashStateOne;
    private int flashStateTwo; //闪烁框的标志位，每次绘制切换颜色

    public StageScene(final int width, final int height) {
    }

    public final void paintScene(Graphics g, short sceneType) {
        // Cases 2 and 11 fill this only when the cursor points at an existing candidate. When it
        // stays null, no name or description text is drawn.
        String description = null;
        // Codes 0, 5, 12, 13, 17, 20, 21 and any unlisted code draw nothing. Cases 1, 2, 3, 10, 11
        // and 16 draw their own buttons and return. Cases 4 and 9 break out to the shared tail at
        // the end, which restores the full clip and draws the buttons.
        switch (sceneType) {
            case 0:
                return;
            case 1: { //属性
                // Every panel passes panelHeight - 20 as its height. This keeps the bottom
                // 20-pixel strip free for the gold line drawn by drawPanel and for the buttons
                // drawn by drawButton.
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "属性", true);
                // The left frame holds the level, HP, MP and experience rows. The five small
                // frames on the right, 20 pixels apart from y 55, hold the five combat values
                // drawn further down.
                drawFrame(g, 5 + originX, 80 + originY, 96, 100);
                for (int i = 0; i < 5; i++) {
                    drawFrame(g, 110 + originX, 55 + i * 20 + originY, 63, 20);
                }
                GraphicsUtil.setTextColor(0, 0);
                int dx = 34 + originX;
                int dy = 80 + originY;
                GraphicsUtil.drawText(g, "等级", 10 + originX, dy, 0);
                // The digit strip holds 11 equal cells, so getWidth() / 11 is the width of one
                // glyph. Here the level number sits at originX + 49, 3 pixels below its label.
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(12, false), dx + 15, dy + 3,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                // This evaluates to originX + 44, so the two-number readouts below start at
                // originX + 64, to the right of their labels.
                dx = 34 + originX + 20 - 10;
                dy = 98 + originY;
                GraphicsUtil.drawText(g, "生命", 10 + originX, dy, 0);
                // Each row shows the attribute read with true next to the same attribute read with
                // false, as a pair. Row 0 sits under 生命 and row 1 under 魔法.
                GraphicsUtil.drawTwoNumbers(g, ForgeScene.numberYellowImage,
                                            World.hero.getAttribute(0, true),
                                            World.hero.getAttribute(0, false), dx + 20, dy + 5,
                                            ForgeScene.numberYellowImage.getWidth() / 11,
                                            ForgeScene.numberYellowImage.getHeight());
                dx = 34 + originX + 20 - 10;
                dy = 116 + originY;
                GraphicsUtil.drawText(g, "魔法", 10 + originX, dy, 0);
                GraphicsUtil.drawTwoNumbers(g, ForgeScene.numberYellowImage,
                                            World.hero.getAttribute(1, true),
                                            World.hero.getAttribute(1, false), dx + 20, dy + 5,
                                            ForgeScene.numberYellowImage.getWidth() / 11,
                                            ForgeScene.numberYellowImage.getHeight());
                dx = 34 + originX + 20 - 10;
                dy = 134 + originY;
                GraphicsUtil.drawText(g, "经验", 10 + originX, dy, 0);
                // values is indexed by the player's level from getAttribute(12, false), so it needs an
                // entry for every level the player can reach.
                GraphicsUtil.drawTwoNumbers(g, ForgeScene.numberYellowImage,
                                            World.hero.getAttribute(10, false),
                                            GraphicsUtil.expTable[World.hero.getAttribute(12, false)],
                                            dx + 20, dy + 5,
                                            ForgeScene.numberYellowImage.getWidth() / 11,
                                            ForgeScene.numberYellowImage.getHeight());

                // The right column values sit at originX + 140, with labels at originX + 114, 4
                // pixels above each value. Attributes 2 to 6 fill the five frames from the top
                // down.
                dx = 120 + originX + 20;
                dy = 60 + originY;
                GraphicsUtil.drawText(g, "攻击", 94 + originX + 20, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(2, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 83 + originY;
                GraphicsUtil.drawText(g, "物防", 94 + originX + 20, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(3, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 101 + originY;
                GraphicsUtil.drawText(g, "魔攻", 94 + originX + 20, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(4, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 124 + originY;
                GraphicsUtil.drawText(g, "魔防", 94 + originX + 20, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(5, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 142 + originY;
                GraphicsUtil.drawText(g, "命中", 94 + originX + 20, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(6, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);

                //装备四个框子
                for (int i = 0; i < 4; i++) {
                    // The four equipment frames are 19 pixels apart and 19 wide. drawFrame fills w
                    // + 1 pixels, so neighbours overlap by one pixel and share an edge.
                    drawFrame(g, 5 + i * 19 + originX, 55 + originY, 19, 19);
                }
                //前三个装备栏，没有装备就不画图标
                for (int i = 0; i < 3; i++) {
                    // A slot value of -1 means empty, and nothing is drawn there. Any other value
                    // is an item id passed to DataTables.
                    if (World.hero.slots[i] != -1) {
                        dx = 7 + originX + i * 19 + 8;
                        dy = 55 + originY + 10;
                        // Element 0 of the item's short record is used as the index of its icon
                        // cell in the itemIconImage strip.
                        short icon = DataTables.getItemShorts(World.hero.slots[i], 1)[0];
                        // itemIconImage is a horizontal strip of square cells, each as wide as the
                        // image is tall. The clip is one cell centred on (dx, dy), and the image
                        // is shifted left by icon cells. With a 16-pixel strip, icon 3 and dx 100,
                        // the clip spans x 92 to 108 and the image starts at 92 - 48 = 44, so only
                        // the fourth cell shows.
                        g.setClip(dx - ForgeScene.itemIconImage.getHeight() / 2,
                                  dy - ForgeScene.itemIconImage.getHeight() / 2,
                                  ForgeScene.itemIconImage.getHeight(),
                                  ForgeScene.itemIconImage.getHeight());
                        g.drawImage(ForgeScene.itemIconImage,
                                    dx - ForgeScene.itemIconImage.getHeight() / 2 -
                                    icon * ForgeScene.itemIconImage.getHeight(),
                                    dy - ForgeScene.itemIconImage.getHeight() / 2, 20);
                    }
                }
                //第四个装备栏使用固定图标
                if (World.hero.slots[3] != -1) {
                    // The fourth slot does not look up the item's icon field. It always shows cell
                    // 30 of the strip, centred at originX + 72, one 19-pixel step after slot 2.
                    dx = 7 + originX + 57 + 8;
                    dy = 55 + originY + 10;
                    g.setClip(dx - ForgeScene.itemIconImage.getHeight() / 2,
                              dy - ForgeScene.itemIconImage.getHeight() / 2,
                              ForgeScene.itemIconImage.getHeight(),
                              ForgeScene.itemIconImage.getHeight());
                    g.drawImage(ForgeScene.itemIconImage,
                                dx - ForgeScene.itemIconImage.getHeight() / 2 -
                                30 * ForgeScene.itemIconImage.getHeight(),
                                dy - ForgeScene.itemIconImage.getHeight() / 2, 20);
                }
                // The icon drawing left a one-cell clip in place, so the clip must be reset before
                // anything else is drawn.
                g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);

                //选择框
                if (ForgeScene.menuOpen) {
                    // drawImage anchor 3 is HCENTER | VCENTER, so half the selector size is added
                    // back. The selector's top-left then lands at originX + 3 + 19 * cursorIndex,
                    // 2 pixels up and left of equipment frame cursorIndex. Cursor 2 gives a left
                    // edge at originX + 41, against a frame at originX + 43.
                    dx = 3 + 19 * ForgeScene.cursorIndex + originX +
                            (ForgeScene.selectorImage.getWidth() >> 1);
                    dy = 52 + originY + (ForgeScene.selectorImage.getHeight() >> 1);
                    g.drawImage(ForgeScene.selectorImage, dx, dy, 3);
                }
                // Label 1 draws the left button and label 2 draws the right one; see drawButton
                // for the texts.
                drawButton(g, true, (byte) 1);
                drawButton(g, false, (byte) 2);
                return;
            }
            case 2: { //属性及物品列表
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "属性", true);
                // This case uses the same layout as case 1, with an 80-wide stats frame, level and
                // two-number readouts shifted to suit it, and a candidate list drawn on top.
                drawFrame(g, 5 + originX, 80 + originY, 80, 100);
                GraphicsUtil.setTextColor(0, 0);
                for (int i = 0; i < 5; i++) {
                    drawFrame(g, 110 + originX, 55 + i * 20 + originY, 63, 20);
                }
                int dx = 30 + originX;
                int dy = 80 + originY;
                GraphicsUtil.drawText(g, "等级", 10 + originX, dy, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(12, false), dx + 19, dy + 3,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dx = 34 + originX;
                dy = 98 + originY;
                GraphicsUtil.drawText(g, "生命", 10 + originX, dy, 0);
                GraphicsUtil.drawTwoNumbers(g, ForgeScene.numberYellowImage,
                                            World.hero.getAttribute(0, true),
                                            World.hero.getAttribute(0, false), dx + 20, dy + 5,
                                            ForgeScene.numberYellowImage.getWidth() / 11,
                                            ForgeScene.numberYellowImage.getHeight());
                dx = 34 + originX;
                dy = 116 + originY;
                GraphicsUtil.drawText(g, "魔法", 10 + originX, dy, 0);
                GraphicsUtil.drawTwoNumbers(g, ForgeScene.numberYellowImage,
                                            World.hero.getAttribute(1, true),
                                            World.hero.getAttribute(1, false), dx + 20, dy + 5,
                                            ForgeScene.numberYellowImage.getWidth() / 11,
                                            ForgeScene.numberYellowImage.getHeight());
                dx = 34 + originX;
                dy = 134 + originY;
                GraphicsUtil.drawText(g, "经验", 10 + originX, dy, 0);
                GraphicsUtil.drawTwoNumbers(g, ForgeScene.numberYellowImage,
                                            World.hero.getAttribute(10, false),
                                            GraphicsUtil.expTable[World.hero.getAttribute(12, false)],
                                            dx + 20, dy + 5,
                                            ForgeScene.numberYellowImage.getWidth() / 11,
                                            ForgeScene.numberYellowImage.getHeight());

                // The right column lands at the same places as case 1: values at originX + 140 and
                // labels at originX + 114.
                dx = 140 + originX;
                dy = 60 + originY;
                GraphicsUtil.drawText(g, "攻击", 114 + originX, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(2, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 83 + originY;
                GraphicsUtil.drawText(g, "物防", 114 + originX, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(3, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 101 + originY;
                GraphicsUtil.drawText(g, "魔攻", 114 + originX, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(4, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 124 + originY;
                GraphicsUtil.drawText(g, "魔防", 114 + originX, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(5, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy = 142 + originY;
                GraphicsUtil.drawText(g, "命中", 114 + originX, dy - 4, 0);
                GraphicsUtil.drawNumber(g, ForgeScene.numberYellowImage,
                                        World.hero.getAttribute(6, false), dx, dy,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);

                for (int i = 0; i < 4; i++) {
                    drawFrame(g, 5 + i * 19 + originX, 55 + originY, 19, 19);
                }
                //物品列表，两行七列
                drawDarkBox(g, 18 + originX, 98 + originY, 144, 90);
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 2; j++) {
                        drawFrame(g, 20 + i * 20 + originX, 100 + j * 20 + originY, 20, 20);
                    }
                }
                // This selector is drawn before the list and icons, so anything drawn later in the
                // same area covers it.
                if (ForgeScene.menuOpen) {
                    dx = 3 + 19 * ForgeScene.cursorIndex + originX +
                            (ForgeScene.selectorImage.getWidth() >> 1);
                    dy = 52 + originY + (ForgeScene.selectorImage.getHeight() >> 1);
                    g.drawImage(ForgeScene.selectorImage, dx, dy, 3);
                }
                for (int i = 0; i < 3; i++) {
                    if (World.hero.slots[i] != -1) {
                        dx = 7 + originX + i * 19 + 8;
                        dy = 55 + originY + 10;
                        short icon = DataTables.getItemShorts(World.hero.slots[i], 1)[0];
                        g.setClip(dx - ForgeScene.itemIconImage.getHeight() / 2,
                                  dy - ForgeScene.itemIconImage.getHeight() / 2,
                                  ForgeScene.itemIconImage.getHeight(),
                                  ForgeScene.itemIconImage.getHeight());
                        g.drawImage(ForgeScene.itemIconImage,
                                    dx - ForgeScene.itemIconImage.getHeight() / 2 -
                                    icon * ForgeScene.itemIconImage.getHeight(),
                                    dy - ForgeScene.itemIconImage.getHeight() / 2, 20);
                    }
                }
                if (World.hero.slots[3] != -1) {
                    dx = 7 + originX + 57 + 8;
                    dy = 55 + originY + 10;
                    g.setClip(dx - ForgeScene.itemIconImage.getHeight() / 2,
                              dy - ForgeScene.itemIconImage.getHeight() / 2,
                              ForgeScene.itemIconImage.getHeight(),
                              ForgeScene.itemIconImage.getHeight());
                    g.drawImage(ForgeScene.itemIconImage,
                                dx - ForgeScene.itemIconImage.getHeight() / 2 -
                                30 * ForgeScene.itemIconImage.getHeight(),
                                dy - ForgeScene.itemIconImage.getHeight() / 2, 20);
                }
                // listX and listY are the centre of the first list cell: frames start at originX +
                // 20 and y 100 and are 20 wide, so the centre is about 10 pixels in. Cell i sits
                // at column i % 7 and row i / 7; i = 9 gives listX + 40 and listY + 20.
                int listX = 20 + originX + 10;
                int listY = 111 + originY;
                for (int i = 0; i < 14; i++) {
                    // rowOffset scrolls by whole rows of seven, so the visible window starts at
                    // candidate rowOffset * 7. Cells past the end of the Vector are left empty,
                    // which also keeps elementAt in range.
                    if (i + ForgeScene.rowOffset * 7 < super.canvas.gameScene.candidates.size()) {
                        short icon = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(i + ForgeScene.rowOffset * 7)).intValue(), 1)[0];
                        // DataTables.getItemValue gives the number drawn beside each icon. Anchor
                        // 40 is passed for it, and the point given is the bottom-right corner of
                        // the icon cell.
                        int num = DataTables.getItemValue(((Integer) super.canvas.gameScene.candidates.elementAt(i + ForgeScene.rowOffset * 7)).intValue());
                        g.setClip(listX + i % 7 * 20 - ForgeScene.itemIconImage.getHeight() / 2,
                                  listY + i / 7 * 20 - ForgeScene.itemIconImage.getHeight() / 2,
                                  ForgeScene.itemIconImage.getHeight(),
                                  ForgeScene.itemIconImage.getHeight());
                        g.drawImage(ForgeScene.itemIconImage,
                                    listX + i % 7 * 20 - ForgeScene.itemIconImage.getHeight() / 2 -
                                    icon * ForgeScene.itemIconImage.getHeight(),
                                    listY + i / 7 * 20 - ForgeScene.itemIconImage.getHeight() / 2, 20);
                        GraphicsUtil.drawNumber(g, ForgeScene.numberImage, num,
                                                listX + i % 7 * 20 + ForgeScene.itemIconImage.getHeight() / 2,
                                                listY + i / 7 * 20 + ForgeScene.itemIconImage.getHeight() / 2,
                                                ForgeScene.numberImage.getWidth() / 11,
                                                ForgeScene.numberImage.getHeight(), 40);
                    }
                }
                // pageIndex is the cursor within the 14 visible cells, from 0 to 13, and the
                // selector is centred on that cell. It is drawn whether or not a candidate sits
                // there.
                g.drawImage(ForgeScene.selectorImage, listX + ForgeScene.pageIndex % 7 * 20,
                            listY + ForgeScene.pageIndex / 7 * 20, 3);
                int textX = 20 + originX;
                int textY = 130 + originY;
                String name = null;
                // The selected candidate is pageIndex + rowOffset * 7. Both the name and the
                // description are fetched only when that index lies inside the list.
                if (ForgeScene.pageIndex + ForgeScene.rowOffset * 7 < super.canvas.gameScene.candidates.size()) {
                    description = DataTables.getItemDescription(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue());
                    name = DataTables.getItemName(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue());
                }
                if (description != null) {
                    //算行数，每行11个字
                    int lineCount;
                    // This is a ceiling division by 11. A 30-character text gives 3 lines.
                    if (description.length() % 11 == 0) {
                        lineCount = description.length() / 11;
                    } else {
                        lineCount = description.length() / 11 + 1;
                    }
                    // Only texts longer than two lines scroll. textScroll goes up by one each
                    // paint, and once its old value passes lineCount * 20 - 30 it jumps to -20.
                    // With 3 lines the drawn offset cycles from -20 up to 31 and then wraps.
                    // Shorter texts pin it at 0.
                    if (lineCount > 2) {
                        if (ForgeScene.textScroll++ > lineCount * 20 - 50 + 20) {
                            ForgeScene.textScroll = -20;
                        }
                    } else {
                        ForgeScene.textScroll = 0;
                    }
                    DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1);
                    // The clip is a 140 by 35 window starting 10 pixels below textY. The name and
                    // the wrapped lines are drawn higher as textScroll grows, so they slide upward
                    // through this window.
                    g.setClip(textX, textY + 10, 140, 35);
                    GraphicsUtil.setTextColor(-1, -1);
                    // The name line is drawn at textY minus the scroll, and each wrapped line of
                    // up to 132 pixels follows 18 pixels apart, starting 15 pixels lower.
                    GraphicsUtil.drawText(g, name + "：", textX, textY - ForgeScene.textScroll, 36);
                    String[] lines = GraphicsUtil.wrapText(description, 132, 0);
                    for (int i = 0; i < lines.length; i++) {
                        GraphicsUtil.drawText(g, lines[i], textX,
                                              textY + i * 18 - ForgeScene.textScroll + 15, 20);
                    }
                    GraphicsUtil.setTextColor(0, 0);
                }
                g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                if (ForgeScene.menuOpen) {
                    dx = 3 + 19 * ForgeScene.cursorIndex + originX +
                            (ForgeScene.selectorImage.getWidth() >> 1);
                    dy = 52 + originY + (ForgeScene.selectorImage.getHeight() >> 1);
                    g.drawImage(ForgeScene.selectorImage, dx, dy, 3);
                }
                drawButton(g, true, (byte) 1);
                drawButton(g, false, (byte) 2);
                return;
            }
            case 3: { //更换装备前后的属性对比
                //当前人物属性
                int player_Attack = World.hero.getAttribute(2, false);
                int player_Defense = World.hero.getAttribute(3, false);
                int player_MgicAtk = World.hero.getAttribute(4, false);
                int player_MgicDef = World.hero.getAttribute(5, false);
                int player_Hit = World.hero.getAttribute(6, false);
                int player_Avoid = World.hero.getAttribute(7, false);
                int player_Explode = World.hero.getAttribute(8, false);
                int player_Escape = World.hero.getAttribute(9, false);

                //选中物品的属性加成
                short ex_attack = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[3];
                short ex_defence = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[4];
                short ex_mAttack = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[5];
                short ex_mDefence = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[6];
                short ex_hit = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[7];
                short ex_avoid = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[8];
                short ex_explode = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[9];
                short ex_escape = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[10];

                //基础属性加上物品加成
                int _attack = World.hero.baseAttributes[2][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[3];
                int _defence = World.hero.baseAttributes[3][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[4];
                int _mgic_attack = World.hero.baseAttributes[4][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[5];
                int _mgic_defence = World.hero.baseAttributes[5][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[6];
                int _hit = World.hero.baseAttributes[6][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[7];
                int _avoid = World.hero.baseAttributes[7][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[8];
                int _explode = World.hero.baseAttributes[8][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[9];
                int _escape = World.hero.baseAttributes[9][0] + DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset * 7)).intValue(), 1)[10];

                GraphicsUtil.setTextColor(0, 0);
                //背景
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                // Two columns of four frames, each 80 by 30. The left column holds attributes 2 to
                // 5 and the right column holds the rest.
                for (int column = 0; column < 2; column++) {
                    for (int row = 0; row < 4; row++) {
                        drawFrame(g, 6 + column * 80 + originX, 10 + row * 30 + originY, 80, 30);
                    }
                }
                String[] Label = {"攻击", "防御", "魔攻", "魔防", "命中", "回避", "暴击", "爆闪"};
                //变高为红色，无加成为黄色，否则为蓝色
                int dx_n = 45 + originX;
                int dy_n = 18 + originY;
                // Take a current value of 50 and a base of 40. A bonus of 15 gives 55, which is
                // above 50, so 55 is drawn in red. A bonus of 5 gives 45, which is not above 50,
                // and the bonus is non-zero, so 45 is drawn in blue. A bonus of 0 draws the
                // current 50 in yellow.
                GraphicsUtil.drawNumber(g, _attack > player_Attack ? ForgeScene.numberRedImage
                                        : ex_attack == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_attack == 0 ? player_Attack : _attack, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy_n = 50 + originY;
                GraphicsUtil.drawNumber(g, _defence > player_Defense ? ForgeScene.numberRedImage
                                        : ex_defence == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_defence == 0 ? player_Defense : _defence, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy_n = 80 + originY;
                GraphicsUtil.drawNumber(g, _mgic_attack > player_MgicAtk ? ForgeScene.numberRedImage
                                        : ex_mAttack == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_mAttack == 0 ? player_MgicAtk : _mgic_attack, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy_n = 110 + originY;
                GraphicsUtil.drawNumber(g, _mgic_defence > player_MgicDef ? ForgeScene.numberRedImage
                                        : ex_mDefence == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_mDefence == 0 ? player_MgicDef : _mgic_defence, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dx_n = 125 + originX;
                dy_n = 20 + originY;
                GraphicsUtil.drawNumber(g, _hit > player_Hit ? ForgeScene.numberRedImage
                                        : ex_hit == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_hit == 0 ? player_Hit : _hit, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy_n = 50 + originY;
                GraphicsUtil.drawNumber(g, _avoid > player_Avoid ? ForgeScene.numberRedImage
                                        : ex_avoid == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_avoid == 0 ? player_Avoid : _avoid, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy_n = 80 + originY;
                // The third right-hand row shows attribute 9 and the bonus at element 10, and sits
                // beside the 暴击 label. The fourth row shows attribute 8 with element 9 and sits
                // beside 爆闪.
                GraphicsUtil.drawNumber(g, _escape > player_Escape ? ForgeScene.numberRedImage
                                        : ex_escape == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_escape == 0 ? player_Escape : _escape, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                dy_n = 114 + originY;
                GraphicsUtil.drawNumber(g, _explode > player_Explode ? ForgeScene.numberRedImage
                                        : ex_explode == 0 ? ForgeScene.numberYellowImage : ForgeScene.numberBlueImage,
                                        ex_explode == 0 ? player_Explode : _explode, dx_n, dy_n,
                                        ForgeScene.numberYellowImage.getWidth() / 11,
                                        ForgeScene.numberYellowImage.getHeight(), 20);
                //文字，左列四个，右列四个
                for (int i = 0; i < Label.length; i++) {
                    if (i < 4) {
                        // Labels step 32 pixels with i << 5, while the frames step 30. In the
                        // right column, i - 4 << 5 parses as (i - 4) << 5, so i = 6 lands at
                        // originY + 78.
                        GraphicsUtil.drawText(g, Label[i], 12 + originX, 14 + (i << 5) + originY, 0);
                    } else {
                        GraphicsUtil.drawText(g, Label[i], 92 + originX, 14 + (i - 4 << 5) + originY, 0);
                    }
                }
                // The prompt box at the foot of the panel asks whether to swap. The buttons below
                // it give the confirm and back choices.
                drawFrame(g, 6 + originX, 140 + originY, 160, 40);
                GraphicsUtil.drawText(g, "是否更换", GraphicsUtil.screenWidth >> 1, 150 + originY, 17);
                drawButton(g, true, (byte) 1);
                drawButton(g, false, (byte) 2);
                return;
            }
            case 4: { //任务
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "任务", true);
                GraphicsUtil.setTextColor(0, 0);
                // The two left frames are the main-line and side-line categories, labelled 主线 and
                // 支线. ForgeScene.cursorIndex 0 or 1 selects which list is shown.
                for (int i = 0; i < 2; i++) {
                    drawFrame(g, 10 + originX, 38 + i * 20 + originY, 32, 20);
                }
                //最多显示4个任务
                for (int i = 0; i < 4; i++) {
                    // Only four task rows fit, so at most four entries from the chosen list are
                    // drawn per page.
                    drawFrame(g, 10 + originX + 50, 38 + i * 20 + originY, 80, 20);
                }
                drawFrame(g, 10 + originX, 143 + originY, 160, 40);

                GraphicsUtil.drawText(g, "主线", 13 + originX, 38 + originY, 0);
                GraphicsUtil.drawText(g, "支线", 13 + originX, 58 + originY, 0);

                g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                // menuPhase 0 shows the list. Phase 1 adds a blinking box on the category. Phase 2
                // also blinks the task row and shows the detail text below it.
                if (ForgeScene.menuPhase == 0 || ForgeScene.menuPhase == 1 || ForgeScene.menuPhase == 2) {
                    // rowOffset scrolls the task list one entry at a time, not by pages of four.
                    // The loop stops at the list's count or at four rows, whichever comes first.
                    for (int i = 0; i < SpiritData.countFor(ForgeScene.cursorIndex) && i < 4; i++) {
                        SpiritData task = null;
                        if (ForgeScene.cursorIndex == 0) {
                            task = (SpiritData) SpiritData.mainList.elementAt(i + ForgeScene.rowOffset);
                        } //主支线区分
                        if (ForgeScene.cursorIndex == 1) {
                            task = (SpiritData) SpiritData.branchList.elementAt(i + ForgeScene.rowOffset);
                        }
                        // A missing task is logged to standard output and its row is skipped. The
                        // rows after it are still drawn.
                        if (task == null) {
                            System.out.println(
                                    "Stage_Scene.paint(绘制任务界面    获取到的任务为空11)");
                            continue;
                        }
                        int dx = 50 + originX + 12;
                        int dy = 40 + originY;

                        String text;
                        if (task.state == 0) { //未接受的任务不显示标题
                            text = "？？？？";
                        } else {
                            text = task.title;
                        }

                        // Task titles use the colour pair passed here, and the pair is reset to
                        // (0, 0) right after so later text is unaffected.
                        GraphicsUtil.setTextColor(0, 0xD2200A);
                        GraphicsUtil.drawText(g, text, dx, dy + i * 20, 20);
                        GraphicsUtil.setTextColor(0, 0);
                    }

                    // Arrow choice with 6 tasks: offset 0 shows only the down arrow. Offset 1
                    // shows both, because 1 + 4 < 6. Offset 2 shows only the up arrow, because 2 +
                    // 4 is not below 6. Offset 0 always shows the down arrow, whatever the list
                    // length.
                    if (ForgeScene.rowOffset == 0) { //位于第一页时，显示下箭头
                        int dx = 168 + originX;
                        int dy = 133 + originY;
                        g.setClip(dx, dy,
                                  ForgeScene.arrowDownImage.getWidth() / 2,
                                  ForgeScene.arrowDownImage.getHeight());
                        // arrowDownImage holds two frames side by side and the clip is one frame
                        // wide. Drawing at dx - width/2 brings the right frame into view; the
                        // branch comments call it the down arrow.
                        g.drawImage(ForgeScene.arrowDownImage,
                                    dx - ForgeScene.arrowDownImage.getWidth() / 2, dy, 20);
                    } else if (ForgeScene.rowOffset + 4 < SpiritData.countFor(ForgeScene.cursorIndex)) { //位于中间页数，上下箭头都显示
                        //上箭头
                        int dx = 168 + originX;
                        int dy = 38 + originY;
                        g.setClip(dx, dy,
                                  ForgeScene.arrowDownImage.getWidth() / 2,
                                  ForgeScene.arrowDownImage.getHeight());
                        // Drawing at dx with a one-frame clip shows the left frame, which the
                        // branch comments call the up arrow.
                        g.drawImage(ForgeScene.arrowDownImage, dx, dy, 20);
                        //下箭头
                        dx = 168 + originX;
                        dy = 133 + originY;
                        g.setClip(dx, dy,
                                  ForgeScene.arrowDownImage.getWidth() / 2,
                                  ForgeScene.arrowDownImage.getHeight());
                        g.drawImage(ForgeScene.arrowDownImage,
                                    dx - ForgeScene.arrowDownImage.getWidth() / 2, dy, 20);
                    } else { //位于最末页，显示上箭头
                        int dx = 168 + originX;
                        int dy = 38 + originY;
                        g.setClip(dx, dy,
                                  ForgeScene.arrowDownImage.getWidth() / 2,
                                  ForgeScene.arrowDownImage.getHeight());
                        g.drawImage(ForgeScene.arrowDownImage, dx, dy, 20);
                    }
                    g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);

                    if (ForgeScene.menuPhase == 1 || ForgeScene.menuPhase == 2) {
                        // The category blink box moves 20 pixels per cursorIndex, matching the two
                        // category frames drawn above.
                        drawBlinkRect(g, 10 + originX, 38 + originY + 20 * ForgeScene.cursorIndex, 32, 20);
                    }
                    if (ForgeScene.menuPhase == 2) {
                        // The task-row blink uses the second flash flag, so it alternates on its
                        // own, independent of the category box.
                        drawBlinkRectAlt(g, 60 + originX, 38 + originY + 20 * ForgeScene.pageIndex, 80, 20);
                    }
                }

                if (ForgeScene.menuPhase == 2) {
                    SpiritData task = null;
                    if (ForgeScene.cursorIndex == 0) {
                        // The task shown in detail is pageIndex + rowOffset, where pageIndex is
                        // the visible row from 0 to 3.
                        task = (SpiritData) SpiritData.mainList.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset);
                    }
                    if (ForgeScene.cursorIndex == 1) {
                        task = (SpiritData) SpiritData.branchList.elementAt(ForgeScene.pageIndex + ForgeScene.rowOffset);
                    }
                    // Returning here skips both the shared tail and its buttons, so a missing task
                    // leaves the panel without buttons for that frame.
                    if (task == null) {
                        System.out.println(
                                "Stage_Scene.paint(绘制任务界面    获取到的任务为空)");
                        return;
                    }
                    //任务详情框
                    int dx = 20 + originX;
                    int dy = 130 + originY;
                    // States other than 0 to 4 keep the default text. States 2 and 3 show
                    // task.detail, which is the only way text can end up null.
                    String text = "未接受任务";
                    // Each state picks one text. States 0 and 1 and state 4 use fixed labels,
                    // while states 2 and 3 show the task's own detail.
                    if (task.state == 0) {
                        text = "未接受任务";
                    } else if (task.state == 1) { //可接任务
                        text = "可接任务";
                    } else if (task.state == 2) {
                        text = task.detail;
                    } else if (task.state == 3) {
                        text = task.detail;
                    } else if (task.state == 4) { //完成
                        text = "完成！！！";
                    }
                    if (text != null) {
                        //算行数，每行11个字
                        int lineCount;
                        if (text.length() % 11 == 0) {
                            lineCount = text.length() / 11;
                        } else {
                            lineCount = text.length() / 11 + 1;
                        }
                        // Same scroll rule as the item list. For example, a 25-character detail
                        // gives 3 lines, so the offset cycles from -20 up to 31.
                        if (lineCount > 2) {
                            if (ForgeScene.textScroll++ > lineCount * 20 - 50 + 20) {
                                ForgeScene.textScroll = -20;
                            }
                        } else {
                            ForgeScene.textScroll = 0;
                        }

                        g.setColor(0xFFFFFF);
                        GraphicsUtil.setTextColor(0, 0xD2200A);
                        // The detail scrolls through a 140 by 30 window starting 18 pixels below
                        // dy. The lines are wrapped at 132 pixels, 18 pixels apart.
                        g.setClip(dx, dy + 18, 140, 30);
                        String[] lines = GraphicsUtil.wrapText(text, 132, 0); //source, width, fontSize
                        for (int i = 0; i < lines.length; i++) {
                            GraphicsUtil.drawText(g, lines[i], dx,
                                                  dy + i * 18 - ForgeScene.textScroll + 15, 20);
                        }
                        GraphicsUtil.setTextColor(0, 0);
                    }
                }

                // Resets the text colour before breaking out to the shared tail, which restores
                // the clip and draws the buttons.
                GraphicsUtil.setTextColor(0, 0);
                break;
            }
            case 5:
                return;
            case 9: { //商店
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "商店", true);
                // The lower frame at y 130 is the description area. The grid above it has seven
                // columns and four rows of 19-pixel frames, 20 pixels apart.
                drawFrame(g, 20 + originX, 130 + originY, 140, 50);
                //物品列表
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 4; j++) {
                        drawFrame(g, 20 + i * 20 + originX, 40 + j * 20 + originY, 19, 19);
                    }
                }
                //商店中的物品，存放的是物品的索引
                for (int i = 0; i < ForgeScene.itemSlots.length; i++) {
                    if (ForgeScene.itemSlots[i] != -1) {
                        short icon = DataTables.getItemShorts(ForgeScene.itemSlots[i], 1)[0];
                        // Unlike the other grids, the clip here is anchored at the cell's top-left
                        // corner, 2 pixels inside the frame, rather than centred on a point.
                        g.setClip(22 + originX + i % 7 * 20,
                                  42 + originY + i / 7 * 20,
                                  ForgeScene.itemIconImage.getHeight(),
                                  ForgeScene.itemIconImage.getHeight());
                        g.drawImage(ForgeScene.itemIconImage,
                                    22 + originX + i % 7 * 20 -
                                    icon * ForgeScene.itemIconImage.getHeight(),
                                    42 + originY + i / 7 * 20, 20);
                    }
                }

                // Phases 1 and 2 show the cursor and the description. Phase 2 also opens the price
                // menu.
                if (ForgeScene.phase == 1 || ForgeScene.phase == 2) {
                    int dy = 40 + originY;
                    int tmpX = 25 + originX, tmpY = 130 + originY;
                    g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    // The selector is centred at tmpX + 5 + column * 20, which is originX + 30
                    // plus 20 per column. That is the middle of a 20-pixel cell starting at
                    // originX + 20.
                    g.drawImage(ForgeScene.selectorImage,
                                tmpX + ForgeScene.cursorIndex % 7 * 20 + 5,
                                dy + ForgeScene.cursorIndex / 7 * 20 + 10, 3);

                    String str_Content;
                    if ((str_Content = DataTables.getItemDescription(ForgeScene.itemSlots[ForgeScene.cursorIndex])) != null) {
                        String name = DataTables.getItemName(ForgeScene.itemSlots[ForgeScene.cursorIndex]);
                        // Element 17 of the item record is the required level, and the level text
                        // is drawn only when it is above 0.
                        short numLevel = DataTables.getItemShorts(ForgeScene.itemSlots[ForgeScene.cursorIndex], 1)[17];
                        //算行数，每行10个字
                        int lineCount;
                        // Ten characters per line here. Scrolling starts at 2 lines, with the
                        // limit lineCount * 20 - 15; 25 characters give 3 lines and a limit of 45.
                        if (str_Content.length() % 10 == 0) {
                            lineCount = str_Content.length() / 10;
                        } else {
                            lineCount = str_Content.length() / 10 + 1;
                        }
                        if (lineCount > 1) {
                            if (ForgeScene.textScroll++ > lineCount * 20 - 35 + 20) {
                                ForgeScene.textScroll = -20;
                            }
                        } else {
                            ForgeScene.textScroll = 0;
                        }

                        short colour;
                        // Element 16 of the record picks the name colour through
                        // ForgeScene.colorOf. It is kept in colour so it can be restored after the
                        // red level digits.
                        GraphicsUtil.setTextColor(ForgeScene.colorOf(colour = DataTables.getItemShorts(ForgeScene.itemSlots[ForgeScene.cursorIndex], 1)[16]), 0);
                        //标题：名称和所需等级
                        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                        GraphicsUtil.drawText(g, name, tmpX, tmpY + 20, 36);
                        // The layout assumes 12 pixels per character. For a four-character name,
                        // "(所需等级:" starts at tmpX + 48, the number at tmpX + 8 * 12 + 10 = tmpX +
                        // 106, and the closing bracket one or two default character widths after
                        // it, less 3.
                        if (numLevel > 0) {
                            GraphicsUtil.drawText(g, "(所需等级:",
                                                  tmpX + name.length() * 12, tmpY + 20, 36);
                            GraphicsUtil.setTextColor(0xFF0000, 0);
                            GraphicsUtil.drawText(g, String.valueOf(numLevel),
                                                  tmpX + (name.length() + 4) * 12 + 10, tmpY + 20, 36);
                            GraphicsUtil.setTextColor(ForgeScene.colorOf(colour), 0);
                            GraphicsUtil.drawText(g, ")",
                                                  tmpX + (name.length() + 4) * 12 + 10 +
                                                  (numLevel > 9 ? 2 : 1) * GraphicsUtil.defaultCharWidth - 3, //一位数占一个字宽，否则两个
                                                  tmpY + 20, 36);
                        }

                        //说明文字
                        g.setClip(tmpX, tmpY + 20, 120, 25);
                        // The description wraps at 128 pixels and scrolls inside the 120 by 25
                        // clip set just above. Lines are 18 pixels apart, starting 15 pixels below
                        // tmpY.
                        String[] lines = GraphicsUtil.wrapText(str_Content, 128, 0); //source, width, fontSize
                        for (int i = 0; i < lines.length; i++) {
                            GraphicsUtil.drawText(g, lines[i], tmpX,
                                                  tmpY + i * 18 - ForgeScene.textScroll + 15, 20);
                        }
                        GraphicsUtil.setTextColor(0xFFFFFF, 0xFFFFFF);
                    }
                }
                if (ForgeScene.phase == 2) {
                    // Element 11 of the item record is passed as the price shown in the option
                    // menu. ForgeScene.pageIndex is passed as its current choice.
                    short price = DataTables.getItemShorts(ForgeScene.itemSlots[ForgeScene.cursorIndex], 1)[11];
                    GraphicsUtil.drawOptionMenu(g, price, 11, new int[]{12, 5},
                                                ForgeScene.pageIndex,
                                                ForgeScene.edgeImage,
                                                ForgeScene.textImage,
                                                ForgeScene.numberRedImage);
                }
                break;
            }
            case 10:
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "物品", true);
                GraphicsUtil.setTextColor(0, 0);
                // drawItemGrid draws the category frames, the candidate icons and the page arrows.
                // It ends with the clip narrowed to an arrow, which is why the next line resets
                // it.
                drawItemGrid(g); //显示框子内的物品
                g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                drawFrame(g, 10 + originX, 140 + originY, 150, 40);
                drawButton(g, true, (byte) 1);
                drawButton(g, false, (byte) 2);
                return;
            case 11: { //选择物品
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "物品", true);
                // A five by four grid of 19-pixel frames, so 20 candidates show at once.
                // columnOffset scrolls it one row of five at a time.
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 4; j++) {
                        drawFrame(g, 60 + i * 19 + originX, 40 + j * 19 + originY, 19, 19);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    drawFrame(g, 10 + originX, 38 + i * 20 + originY, 32, 20);
                }
                GraphicsUtil.setTextColor(0, 0);
                String[] items = {"武器", "防具", "饰品", "其他"};
                for (int i = 0; i < items.length; i++) {
                    GraphicsUtil.drawText(g, items[i], 14 + originX, 40 + i * 20 + originY, 0);
                }

                int dx = 70 + originX;
                int dy = 50 + originY;
                int len = 20; //最多显示 len 个
                // The candidate index is i + columnOffset * 5. With columnOffset 2, cell i = 7
                // shows candidate 17 in column 2 of row 1, with its centre at dx + 38 and dy + 19.
                for (int i = 0;
                     i < len && i + ForgeScene.columnOffset * 5 < super.canvas.gameScene.candidates.size();
                     i++) {
                    short icon = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(i + ForgeScene.columnOffset * 5)).intValue(), 1)[0];
                    g.setClip(dx + i % 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2,
                              dy + i / 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2,
                              ForgeScene.itemIconImage.getHeight(),
                              ForgeScene.itemIconImage.getHeight());
                    g.drawImage(ForgeScene.itemIconImage,
                                dx + i % 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2 -
                                icon * ForgeScene.itemIconImage.getHeight(),
                                dy + i / 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2, 20);
                    int num = DataTables.getItemValue(((Integer) super.canvas.gameScene.candidates.elementAt(i + ForgeScene.columnOffset * 5)).intValue());
                    GraphicsUtil.drawNumber(g, ForgeScene.numberImage, num,
                                            dx + i % 5 * 19 + ForgeScene.itemIconImage.getHeight() / 2,
                                            dy + i / 5 * 19 + ForgeScene.itemIconImage.getHeight() / 2,
                                            ForgeScene.numberImage.getWidth() / 11,
                                            ForgeScene.numberImage.getHeight(), 40);
                }

                // Unlike drawItemGrid, both blink boxes are drawn every time here. pageIndex from
                // 0 to 19 picks the item cell, and ForgeScene.cursorIndex picks the category row.
                drawBlinkRect(g, 60 + ForgeScene.pageIndex % 5 * 19 + originX,
                              40 + ForgeScene.pageIndex / 5 * 19 + originY, 19, 19);
                drawBlinkRectAlt(g, 10 + originX, 38 + ForgeScene.cursorIndex * 20 + originY, 32, 20); //种类

                //物品说明
                drawFrame(g, 10 + originX, 140 + originY, 150, 40);
                dx = 15 + originX;
                dy = 160 + originY;
                String name = null;
                short numLevel = 0;
                // The selected candidate is pageIndex + columnOffset * 5. When it lies past the
                // end of the list, description stays null and the text block is skipped.
                if (ForgeScene.pageIndex + ForgeScene.columnOffset * 5 < super.canvas.gameScene.candidates.size()) {
                    description = DataTables.getItemDescription(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.columnOffset * 5)).intValue());
                    name = DataTables.getItemName(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.columnOffset * 5)).intValue());
                    numLevel = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.columnOffset * 5)).intValue(), 1)[17]; //所需等级
                }

                if (description != null) {
                    int lineCount;
                    // Twelve characters per line here, with the limit lineCount * 20 + 15. 30
                    // characters give 3 lines and a limit of 75.
                    if (description.length() % 12 == 0) {
                        lineCount = description.length() / 12;
                    } else {
                        lineCount = description.length() / 12 + 1;
                    }
                    if (lineCount > 1) {
                        if (ForgeScene.textScroll++ > lineCount * 20 - 35 + 30 + 20) {
                            ForgeScene.textScroll = -20;
                        }
                    } else {
                        ForgeScene.textScroll = 0;
                    }
                    short colour;
                    // Element 16 sets the name colour, as in the shop. The red level digits are
                    // followed by restoring colorOf(colour) for the closing bracket.
                    GraphicsUtil.setTextColor(ForgeScene.colorOf(colour = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(ForgeScene.pageIndex + ForgeScene.columnOffset * 5)).intValue(), 1)[16]), 0);
                    g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    GraphicsUtil.drawText(g, name, dx, dy, 36);
                    if (numLevel > 0) {
                        // Here the level number goes at dx + (name length + 5) * 12 with no extra
                        // 10 pixels. A four-character name puts it at dx + 108.
                        GraphicsUtil.drawText(g, "(所需等级:", dx + name.length() * 12, dy, 36);
                        GraphicsUtil.setTextColor(0xFF0000, -1);
                        GraphicsUtil.drawText(g, String.valueOf(numLevel), dx + (name.length() + 5) * 12, dy, 36);
                        GraphicsUtil.setTextColor(ForgeScene.colorOf(colour), 0);
                        GraphicsUtil.drawText(g, ")", dx + (name.length() + 5) * 12 +
                                              (numLevel > 9 ? 2 : 1) * GraphicsUtil.defaultCharWidth - 3, //一位数占一个字宽，否则两个
                                              dy, 36);
                    }
                    // The clip is only 15 pixels tall at dy. With the lines drawn 15 pixels below
                    // dy minus the scroll, they show only while textScroll moves them up into this
                    // strip.
                    g.setClip(dx, dy, 150, 15);
                    String[] lines = GraphicsUtil.wrapText(description, 132, 0); //source, width, fontSize
                    for (int i = 0; i < lines.length; i++) {
                        GraphicsUtil.drawText(g, lines[i], dx,
                                              dy + i * 18 - ForgeScene.textScroll + 15, 20);
                    }
                    GraphicsUtil.setTextColor(0xFFFFFF, 0xFFFFFF);
                }
                // subPhase 1 opens the option menu with no price, -1. ForgeScene.rowOffset is
                // passed as its current choice.
                if (ForgeScene.subPhase == 1) {
                    GraphicsUtil.drawOptionMenu(g, -1, -1, new int[]{4, 5},
                                                ForgeScene.rowOffset,
                                                ForgeScene.edgeImage,
                                                ForgeScene.textImage,
                                                ForgeScene.numberRedImage);
                }

                // columnOffset 7 or above counts as the last page. 0 is the first page, and
                // anything between shows both arrows.
                if (ForgeScene.columnOffset == 0) { //位于第一页时，显示下箭头
                    dx = 168 + originX;
                    dy = 133 + originY;
                    g.setClip(dx, dy,
                              ForgeScene.arrowDownImage.getWidth() / 2,
                              ForgeScene.arrowDownImage.getHeight());
                    g.drawImage(ForgeScene.arrowDownImage,
                                dx - ForgeScene.arrowDownImage.getWidth() / 2, dy, 20);
                } else if (ForgeScene.columnOffset >= 7) { //位于最末页，显示上箭头
                    dx = 168 + originX;
                    dy = 38 + originY;
                    g.setClip(dx, dy,
                              ForgeScene.arrowDownImage.getWidth() / 2,
                              ForgeScene.arrowDownImage.getHeight());
                    g.drawImage(ForgeScene.arrowDownImage, dx, dy, 20);
                } else { //位于中间页数，上下箭头都显示
                    dx = 168 + originX;
                    dy = 38 + originY;
                    g.setClip(dx, dy,
                              ForgeScene.arrowDownImage.getWidth() / 2,
                              ForgeScene.arrowDownImage.getHeight());
                    g.drawImage(ForgeScene.arrowDownImage, dx, dy, 20);

                    dx = 168 + originX;
                    dy = 133 + originY;
                    g.setClip(dx, dy,
                              ForgeScene.arrowDownImage.getWidth() / 2,
                              ForgeScene.arrowDownImage.getHeight());
                    g.drawImage(ForgeScene.arrowDownImage,
                                dx - ForgeScene.arrowDownImage.getWidth() / 2, dy, 20);
                }
                // The arrow drawing leaves a narrow clip, so it is reset before the buttons are
                // drawn.
                g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);

                drawButton(g, true, (byte) 1);
                drawButton(g, false, (byte) 2);
                return;
            }
            case 12:
                return;
            case 13:
                return;
            case 16: { //套装属性
                drawPanel(g, originX, originY, panelWidth, panelHeight - 20, true, 0x483436);
                drawTitle(g, "套装属性", false);
                // Assumes slot 0 holds an item. Field 19 of that item picks the row of
                // GameCanvas.fileTable, whose first ten columns are listed below.
                short suitIndex = DataTables.getItemShorts(World.hero.slots[0], 1)[19];
                // Two columns of five lines, 16 pixels apart, with the second column 80 pixels to
                // the right. Each line joins a label with the raw number from the suit row.
                int dxx = 15 + originX;
                int dyy = 50 + originY;

                GraphicsUtil.setTextColor(-1, -1);
                GraphicsUtil.drawText(g, "生命" + GameCanvas.fileTable[suitIndex][0], dxx, dyy, 0);
                GraphicsUtil.drawText(g, "魔法" + GameCanvas.fileTable[suitIndex][1], dxx, dyy + 16, 0);
                GraphicsUtil.drawText(g, "攻击" + GameCanvas.fileTable[suitIndex][2], dxx, dyy + 32, 0);
                GraphicsUtil.drawText(g, "防御" + GameCanvas.fileTable[suitIndex][3], dxx, dyy + 48, 0);
                GraphicsUtil.drawText(g, "魔攻" + GameCanvas.fileTable[suitIndex][4], dxx, dyy + 64, 0);
                GraphicsUtil.drawText(g, "魔防" + GameCanvas.fileTable[suitIndex][5], dxx + 80, dyy, 0);
                GraphicsUtil.drawText(g, "命中" + GameCanvas.fileTable[suitIndex][6], dxx + 80, dyy + 16, 0);
                GraphicsUtil.drawText(g, "躲闪" + GameCanvas.fileTable[suitIndex][7], dxx + 80, dyy + 32, 0);
                GraphicsUtil.drawText(g, "暴闪" + GameCanvas.fileTable[suitIndex][8], dxx + 80, dyy + 48, 0);
                GraphicsUtil.drawText(g, "暴击" + GameCanvas.fileTable[suitIndex][9], dxx + 80, dyy + 64, 0);
                drawButton(g, true, (byte) 1);
                drawButton(g, false, (byte) 2);
                return;
            }
            case 17:
                return;
            case 20:
                return;
            case 21:
                return;
            default:
                return;
        }

        // Shared tail for the cases that break out of the switch: it restores the full clip and
        // draws the left and right buttons.
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
        drawButton(g, true, (byte) 1);
        drawButton(g, false, (byte) 2);
    }

    /** 背景面板 **/
    public final void drawPanel(Graphics g, int x, int y, int w, int h,
                                boolean ifDrawTopPanel, int colorOut) {
        // With the top panel flag set, the full 176 by 208 area is first filled black using the
        // fields, whatever x, y, w and h are. The gold amount, attribute 11, is then written in
        // the bottom strip, 18 pixels above the panel's lower edge.
        if (ifDrawTopPanel) {
            //整个面板的黑色底
            g.setColor(0x000000);
            g.fillRect(originX, originY, panelWidth, panelHeight);

            //绘制金币
            g.setColor(0xFFDE99);
            int gold = World.hero.getAttribute(11, false);
            GraphicsUtil.drawText(g, "金币:" + gold,
                                  GraphicsUtil.screenWidth >> 1,
                                  panelHeight - 18 + originY,
                                  17);
        }
        // The caller's rectangle gets a one-pixel black edge, made by filling it black and then
        // filling a rectangle inset by one pixel with colorOut.
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.setColor(colorOut);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    public final void drawButton(Graphics g, boolean isLeft, byte label) {
        // The right button starts 37 pixels from the panel's right edge, so with width 36 it ends
        // one pixel inside it. The left button starts one pixel in from originX. Both sit in the
        // bottom 20-pixel strip.
        int tmpX = panelWidth - 37 + originX,
                bottom_Y = panelHeight - 20 + originY;

        if (isLeft) {
            tmpX = 1 + originX;
        }
        g.setColor(0x8F6569);
        g.fillRect(tmpX, bottom_Y, 36, 19);
        g.setColor(0xFFF6DD);
        // In MIDP, drawRect outlines w + 1 by h + 1 pixels. So 35 by 18 traces exactly the edge of
        // the 36 by 19 fill, and the black 33 by 16 rectangle sits one pixel inside it.
        g.drawRect(tmpX, bottom_Y, 35, 18);
        g.setColor(0);
        g.drawRect(tmpX + 1, bottom_Y + 1, 33, 16);
        GraphicsUtil.setTextColor(0xFFDE99, -1);
        // Label 1 writes 确定, 2 writes 返回 and 3 writes 重试. Any other value leaves the button box
        // with no text.
        switch (label) {
        case 1:
            GraphicsUtil.drawText(g, "确定", tmpX + 5, bottom_Y + 3, 0);
            return;
        case 2:
            GraphicsUtil.drawText(g, "返回", tmpX + 5, bottom_Y + 3, 0);
            return;
        case 3:
            GraphicsUtil.drawText(g, "重试", tmpX + 5, bottom_Y + 3, 0);
            break;
        default:
            break;
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        //浅色底，内部画一个黑色边框
        g.setColor(0xFFF6DD);
        // Filling w + 1 by h + 1 gives the frame the same footprint that drawRect(x, y, w, h)
        // would outline. The black border drawn next is inset by one pixel on every side, leaving
        // a one-pixel light rim.
        g.fillRect(x, y, w + 1, h + 1);
        g.setColor(0x000000);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    private static void drawDarkBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x483436);
        // The fixed 145 by 91 fill and the 142 by 88 border follow the drawFrame convention for
        // the 144 by 90 size passed by case 2.
        g.fillRect(x, y, 145, 91);
        g.setColor(0x000000);
        g.drawRect(x + 1, y + 1, 142, 88);
    }

    /**
     * The title is centred on the screen. When withArrows is set, two arrows frame it, strLen apart,
     * counting 12 pixels per character plus 30. On a 240-wide screen both arrows are moved 15
     * pixels left.
     */
    public final void drawTitle(Graphics g, String str, boolean withArrows) {
        // The arrow spacing counts 12 pixels per character plus 30. For the two-character 属性 it is
        // 54.
        int strLen = 30 + str.length() * 12;
        // + binds tighter than >>, so this is (originX + screenWidth - strLen) >> 1. With originX
        // 0, a 176-wide screen and strLen 54, tmpX is 61 and the right arrow lands at 115.
        int tmpX = originX + (GraphicsUtil.screenWidth - strLen) >> 1;
        int fix = 0;
        if (GraphicsUtil.screenWidth == 240) {
            fix = 15;
        }
        GraphicsUtil.setTextColor(0xFFDE99, -1);
        GraphicsUtil.drawText(g, str, GraphicsUtil.screenWidth >> 1,
                              5 + originY, 17);

        if (withArrows) {
            drawArrow(g, tmpX - fix, 14 + originY, 4, 4, 2);
            drawArrow(g, tmpX + strLen - fix, 14 + originY, 4, 4, 3);
        }
        g.setColor(0xFFF6DD);
        // A one-pixel light rule under the title at originY + 27, inset 2 pixels from each side of
        // the panel.
        g.fillRect(2 + originX, 9 + originY + 18,
                   panelWidth - 4, 1);
    }

    private static void drawArrow(Graphics g, int x, int y, int w, int h,
                                  int type) {
        g.setColor(0xFFDE99);
        // Each type fills a triangle with its tip at (x, y) and a base 4 pixels away, 8 pixels
        // wide. Type 2 points left and type 3 points right, which drawTitle uses on either side of
        // the title. Other types draw nothing; w and h do not affect the shape.
        switch (type) {
        case 0:
            //上
            g.fillTriangle(x, y, x - 4, y + 4, x + 4, y + 4);
            return;
        case 1:
            //下
            g.fillTriangle(x, y, x - 4, y - 4, x + 4, y - 4);
            return;
        case 2:
            //左
            g.fillTriangle(x, y, x + 4, y - 4, x + 4, y + 4);
            return;
        case 3:
            //右
            g.fillTriangle(x, y, x - 4, y - 4, x - 4, y + 4);
            break;
        default:
            break;
        }
    }

    public final void drawBlinkRect(Graphics g, int x, int y, int w, int h) {
        // The flag flips on every call, so a box drawn once per paint alternates red and yellow
        // from frame to frame.
        if (flashStateOne == 0) {
            //0为红
            g.setColor(0xff0000);
            g.drawRect(x, y, w, h);
            flashStateOne = 1;
            return;
        }
        //1为黄
        g.setColor(0xffff00);
        g.drawRect(x, y, w, h);
        flashStateOne = 0;
    }

    private void drawBlinkRectAlt(Graphics g, int x, int y, int w, int h) {
        // Same red and yellow toggle, kept on its own flag. The rectangle is always drawn 20
        // pixels high.
        if (flashStateTwo == 0) {
            //0为红
            g.setColor(0xff0000);
            g.drawRect(x, y, w, 20);
            flashStateTwo = 1;
            return;
        }
        //1为黄
        g.setColor(0xffff00);
        g.drawRect(x, y, w, 20);
        flashStateTwo = 0;
    }

    private void drawItemGrid(Graphics g) {
        // The same five by four grid, category frames and candidate icons as case 11. Here the
        // category blink is drawn only while menuOpen is set, and no item-cell blink is drawn.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                drawFrame(g, 60 + i * 19 + originX, 40 + j * 19 + originY, 19, 19);
            }
        }

        // 分类选择的框子
        for (int i = 0; i < 4; i++) {
            drawFrame(g, 10 + originX, 38 + i * 20 + originY, 32, 20);
        }
        String[] items = {
                "武器", "防具", "饰品", "其他"
        };
        for (int i = 0; i < items.length; i++) {
            GraphicsUtil.drawText(g, items[i], 14 + originX,
                                  40 + i * 20 + originY, 0);
        }

        int x = 70 + originX;
        int y = 50 + originY;
        int len = 20; //最多显示 len 个
        // At most 20 candidates from index columnOffset * 5 are drawn, and the loop stops early at
        // the end of the Vector.
        for (int i = 0;
             i < len && i + ForgeScene.columnOffset * 5 < super.canvas.gameScene.candidates.size();
             i++) {
            short icon = DataTables.getItemShorts(((Integer) super.canvas.gameScene.candidates.elementAt(i + ForgeScene.columnOffset * 5)).intValue(), 1)[0];
            g.setClip(x + i % 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2,
                      y + i / 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2,
                      ForgeScene.itemIconImage.getHeight(),
                      ForgeScene.itemIconImage.getHeight());
            g.drawImage(ForgeScene.itemIconImage,
                        x + i % 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2 -
                        icon * ForgeScene.itemIconImage.getHeight(),
                        y + i / 5 * 19 - ForgeScene.itemIconImage.getHeight() / 2, 20);
            int num = DataTables.getItemValue(((Integer) super.canvas.gameScene.candidates.elementAt(i + ForgeScene.columnOffset * 5)).intValue());
            GraphicsUtil.drawNumber(g, ForgeScene.numberImage, num,
                                    x + i % 5 * 19 + ForgeScene.itemIconImage.getHeight() / 2,
                                    y + i / 5 * 19 + ForgeScene.itemIconImage.getHeight() / 2,
                                    ForgeScene.numberImage.getWidth() / 11,
                                    ForgeScene.numberImage.getHeight(), 40);
        }
        if (ForgeScene.menuOpen) {
            drawBlinkRect(g, 10 + originX, 38 + ForgeScene.cursorIndex * 20 + originY, 32, 20);
        }
        // Each arrow branch returns with the clip still narrowed to the arrow, so callers must
        // reset the clip before drawing anything else.
        if (ForgeScene.columnOffset == 0) { //位于第一页时，显示下箭头
            int dx = 168 + originX;
            int dy = 133 + originY;
            g.setClip(dx, dy, ForgeScene.arrowDownImage.getWidth() / 2,
                      ForgeScene.arrowDownImage.getHeight());
            g.drawImage(ForgeScene.arrowDownImage,
                        dx - ForgeScene.arrowDownImage.getWidth() / 2, dy, 20);
            return;
        }
        if (ForgeScene.columnOffset >= 7) { //位于最末页，显示上箭头
            int dx = 168 + originX;
            int dy = 38 + originY;
            g.setClip(dx, dy, ForgeScene.arrowDownImage.getWidth() / 2,
                      ForgeScene.arrowDownImage.getHeight());
            g.drawImage(ForgeScene.arrowDownImage, dx, dy, 20);
            return;
        }
        //位于中间页数，上下箭头都显示
        int dx = 168 + originX;
        int dy = 38 + originY;
        g.setClip(dx, dy, ForgeScene.arrowDownImage.getWidth() / 2,
                  ForgeScene.arrowDownImage.getHeight());
        g.drawImage(ForgeScene.arrowDownImage, dx, dy, 20);

        dx = 168 + originX;
        dy = 133 + originY;
        g.setClip(dx, dy, ForgeScene.arrowDownImage.getWidth() / 2,
                  ForgeScene.arrowDownImage.getHeight());
        g.drawImage(ForgeScene.arrowDownImage,
                    dx - ForgeScene.arrowDownImage.getWidth() / 2, dy, 20);
    }

}
