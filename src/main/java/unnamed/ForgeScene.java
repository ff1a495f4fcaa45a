/*
 * Runs the in-game menus over the current map as a byte state machine held in the static field
 * state. update() turns edge-triggered keys and touch rectangles into moves between pages for
 * equipment, shops, selling, skills, spirits, forging, system options, saving and help. draw()
 * paints the map and then the current page, and tick() advances the engine and the animations each
 * page needs. The pages share static cursors whose meaning changes per state, so transitions reset
 * what the next page reads. load() and unload() bracket each map and its event switches in the
 * store "maprecord", while saveGame() and loadGame() copy the whole game to and from the store
 * "record".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Most of the scene's state is static, so a second instance would share and overwrite the cursors,
 * images and animations of the first one; the constructor reassigns the static images and
 * animations every time it runs.
 */
public final class ForgeScene extends BaseScene {
    /**
     * Current skill id for each of the eleven skill positions, starting as 1 to 11. The skill page
     * reads it at pageIndex - 12, an upgrade writes the next id into the same position, and
     * saveGame and loadGame store it as eleven shorts in order.
     */
    private short[] skillIds;
    /**
     * Current spirit id for each of the seven spirit positions, starting as 1 to 7 and read at
     * pageIndex - 1 on the spirit page. An upgrade overwrites the entry with the next id, and the
     * save format stores these seven shorts right after the skill ids.
     */
    private short[] spiritIds;
    /**
     * Current menu page; 0 is the plain map view with the status bar. update() and draw() each
     * switch on it and tick() picks from it which animations advance. A value no case handles
     * makes update() ignore input and draw() show only the map and the final overlays.
     */
    public static byte state = 0;
    /**
     * Item ids, boxed as Integer, of the carried items fillCandidates kept for one kind. The
     * equipment list indexes it as pageIndex + rowOffset * 7 and the forge and sell grids as
     * pageIndex + columnOffset * 5, and each selection step compares that index with size() before
     * reading it.
     */
    public Vector candidates = new Vector();
    /**
     * Stock of the item shop page (state 9): 40 item ids with -1 for an empty cell. The grid
     * cursor only reaches indexes 0 to 27, and a cell holding -1 can't be opened for purchase.
     */
    public static short[] itemSlots = new short[40];
    /**
     * Stock of the equipment shop page (state 14), laid out like itemSlots. draw() stops its icon
     * loop at the first -1, so stock has to be packed from index 0 without gaps for every item to
     * show.
     */
    public static short[] equipSlots = new short[40];
    /**
     * The one animation every page draws and places its widgets from. play(action, 0) chooses the
     * layout of a page, and findAnimFrame searches the frames of whichever action was played last,
     * so a page has to switch actions before its widgets are looked up.
     */
    public static Animation menuAnim = null;
    /**
     * Set only while the help page is open; tick() then sends input to it alone and drops it once
     * it is finished.
     */
    private HelpScreen helpPanel = null;
    /**
     * The hero whose equipment and attributes these pages change. slots[0] to slots[2] hold the
     * equipped items and slots[3] holds the id of the active set bonus, with -1 meaning none.
     */
    private Actor player;
    /**
     * Color variants of the digit strip, used for costs, money and the numbers inside option
     * menus.
     */
    public static Image numberYellowImage;
    public static Image numberRedImage;
    public static Image numberBlueImage;
    public static Image numberImage;
    public static Image selectorImage;
    private Image cornerImage;
    private static Image forgeIcon;
    private Image frameImage;
    private Image cursorImage;
    private Image hpBarImage;
    private Image mpBarImage;
    private Image expBarImage;
    private Image skillIconImage;
    public static Image edgeImage;
    public static Image textImage;
    private Image arrowImage;
    public static Image arrowDownImage;
    public static Image itemIconImage;
    /**
     * Step of the item shop page: 0 has the tab focused, 1 moves over the stock grid, and 2 shows
     * the buy or cancel choice for the cell under cursorIndex.
     */
    public static byte phase = 0;
    /**
     * Step of the equipment shop page: 0 moves over the grid and 1 shows the buy or cancel choice.
     */
    private byte equipShopPhase = 0;
    /**
     * Step of the sell page: 0 moves over the grid of carried items and 1 shows the sell or cancel
     * choice.
     */
    public static byte subPhase = 0;
    /**
     * Step of the skill page: 0 has the tab, 1 moves over skills, 2 shows the option list, 3
     * chooses a quick slot, 4 shows the detail text.
     */
    private byte skillPhase = 0;
    /**
     * Step of the spirit page: 0 has the tab, 1 moves over spirits, 2 shows the option list, 3
     * shows the detail text.
     */
    private byte spiritPhase = 0;
    /**
     * Step of page 4: 0 has the tab, 1 chooses one of two categories, 2 scrolls the list of the
     * chosen category.
     */
    public static byte menuPhase = 0;
    /**
     * Step of the forge page: 0 has the tab, 1 moves over the five spots of the forge layout, and
     * 2, 3 or 4 pick an item from a grid for the spot that was chosen.
     */
    private static byte forgePhase = 0;
    /**
     * Shared cursor whose meaning depends on the page: a slot on the equipment page, a cell in the
     * shop grids, a spot on the forge layout, an entry in the system, save and item shop menus, a
     * category on page 4 or the item kind on the sell page.
     */
    public static byte cursorIndex = 0;
    /**
     * Second shared cursor. In the 7-wide and 5-wide grids it is the visible cell, added to the
     * scroll offset times the row width; on the skill and spirit pages it is the animation frame
     * id of the highlighted icon; in two-choice dialogs it is the choice.
     */
    public static byte pageIndex = 0;
    /**
     * Scroll offset, in rows, of the 7-wide equipment list and of the list on page 4, and the
     * selected row of the option lists on the sell, skill and spirit pages.
     */
    public static byte rowOffset = 0;
    /**
     * Scroll offset, in rows, of the 5-wide grids on the forge and sell pages, and the chosen
     * quick slot on the skill page.
     */
    public static byte columnOffset = 0;
    /**
     * Only while this is 1 does state 0 open any menu and does draw() show the status bar, the
     * quick bar and the item counters.
     */
    public static int mapIndex = 1;
    public static int mapLevel = 1;
    /**
     * Row of GameCanvas.fileTable whose length bounds the list drawn in state 15.
     */
    public static int recipeIndex = 0;
    /**
     * Second-level focus on the equipment page, the sell page and the system menu's back path: the
     * first confirm only sets it, the next confirm acts, and back clears it before it leaves the
     * page.
     */
    public static boolean menuOpen = false;
    /**
     * When true, the next unload() also calls reset() and clears the flag; quitting from the
     * system menu and the game-over page set it.
     */
    public static boolean exitRequested = false;
    /**
     * True between a loadGame that reached its end and the load() that consumes it.
     */
    private boolean loadedFromSave = false;
    private int maxLoops = 2;
    /**
     * Counts frames drawn on the level-up popup. update() closes the popup once it reaches 15 *
     * maxLoops, which is 30 drawn frames with maxLoops at 2, and sets it back to 0 whenever the
     * popup closes.
     */
    private int levelUpTimer = 0;
    public static int centerX;
    public static int centerY;
    public static int textScroll = 0;
    /**
     * Title read from open.op at construction; reset() puts it back into GameMap.title so the next
     * load() opens the opening map.
     */
    private String startMapName = null;
    /**
     * Title of the map load() opened, kept so unload() writes the switch record under the number
     * of that same map.
     */
    private String currentMapName = null;
    /**
     * The three forge picks, -1 for empty: [0] the item to forge, picked from kind 0; [1] the
     * stone, picked from kind 3 and limited to ids 180 to 183; [2] the extra pick, also from kind
     * 3, which only id 0 passes and which raises the success rate to 1000.
     */
    private int[] equipChoice = null;
    public static boolean canSave = true;
    /**
     * These three animations advance only while the map view (state 0) is showing.
     */
    public static Animation bufferAnim3;
    public static Animation bufferAnim2;
    public static Animation bufferAnim1;
    /**
     * Animated icons for the counters of items 153 and 154 on the status bar; draw() advances each
     * one only while its item count is above 0.
     */
    private Animation fuyinAnim;
    private Animation jinglingAnim;
    /**
     * The item that was in the selected slot just before a confirm on the list page; state 3
     * compares it with the newly equipped id to decide whether the set bonus is checked again.
     */
    private int previousSlotItem;
    /**
     * Touch rectangles as x, y, width, height. [0] and [2] are the 15-pixel lower-left and
     * lower-right corners used on the map view, and [3] and [4] are the 38 by 19 boxes at y 244
     * that act as confirm and back on the pages. As a static final initializer, the values are
     * computed once when the class initializes, from the screen size known at that moment.
     */
    private static final int[][] buttonRects = {{0, GraphicsUtil.screenHeight - 15, 15, 15}, {163, 300, 18, 18},
            {GraphicsUtil.screenWidth - 15, GraphicsUtil.screenHeight - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
    /**
     * The 176 by 208 stage that draws panel backgrounds, titles, blinking selection boxes and the
     * two corner buttons for the pages, and paints its own scene over every state at the end of
     * draw().
     */
    private StageScene mainPanel = null;
    /**
     * Six per-slot counters; markDirty sets one of them to 17.
     */
    private static short[] dirtySlots = {0, 0, 0, 0, 0, 0};
    /**
     * Hero position that the next load() applies when loadedFromSave is set.
     */
    public static int savedHeroX = 0;
    public static int savedHeroY = 0;

    /**
     * Starts the three buffer animations and the two counter animations, creates the map object,
     * reads the opening title, loads GameConfig and the menu animation, then the images and the id
     * tables. An exception while reading the title or any image is printed and skips the rest of
     * that try block, so images after the failing one stay unset.
     */
    public ForgeScene() {
        (bufferAnim3 = Animation.load("buffer3.ani", (byte) 0)).play(0, 0);
        (bufferAnim2 = Animation.load("buffer2.ani", (byte) 0)).play(0, 0);
        (bufferAnim1 = Animation.load("buffer1.ani", (byte) 0)).play(0, 0);
        this.fuyinAnim = Animation.load("fuyin.ani", (byte) 1);
        this.fuyinAnim.play(0, 0);
        this.jinglingAnim = Animation.load("jinglingcao.ani", (byte) 1);
        this.jinglingAnim.play(0, 0);
        GameMap.instance = new GameMap();
        // open.op holds the opening map title as one UTF string. It becomes both startMapName and
        // GameMap.title for the first load(); if reading fails, GameMap.title keeps its earlier
        // value and startMapName stays null.
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/engine/mapGameData/open.op"));
        try {
            this.startMapName = GameMap.title = dataInputStream.readUTF();
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // GameConfig is loaded here, and its unlocked flags later gate entries 0, 2 and 4 of the
        // item shop menu.
        GameConfig.load();
        (menuAnim = Animation.load("caidan.ani", (byte) 1)).play(11, 0);
        try {
            // These four images are shared through GameMap.tileCache: each is read from the jar
            // only when no earlier load stored it under its file name, and a freshly read image is
            // stored for the next one.
            if (GameMap.tileCache.get("number_yellow.png") == null) {
                numberYellowImage = Image.createImage("/engine/systemimg/number_yellow.png");
                GameMap.tileCache.put("number_yellow.png", numberYellowImage);
            } else {
                numberYellowImage = (Image) GameMap.tileCache.get("number_yellow.png");
            }
            if (GameMap.tileCache.get("number_red.png") == null) {
                numberRedImage = Image.createImage("/engine/systemimg/number_red.png");
                GameMap.tileCache.put("number_red.png", numberRedImage);
            } else {
                numberRedImage = (Image) GameMap.tileCache.get("number_red.png");
            }
            if (GameMap.tileCache.get("number_blue.png") == null) {
                numberBlueImage = Image.createImage("/engine/systemimg/number_blue.png");
                GameMap.tileCache.put("number_blue.png", numberBlueImage);
            } else {
                numberBlueImage = (Image) GameMap.tileCache.get("number_blue.png");
            }
            if (GameMap.tileCache.get("item_icon.png") == null) {
                itemIconImage = Image.createImage("/engine/systemimg/item_icon.png");
                GameMap.tileCache.put("item_icon.png", itemIconImage);
            } else {
                itemIconImage = (Image) GameMap.tileCache.get("item_icon.png");
            }
            // The remaining UI images are read from the jar on every construction rather than
            // through the cache.
            numberImage = Image.createImage("/engine/systemimg/ui/09.png");
            Image.createImage("/engine/systemimg/ui/01.png");
            selectorImage = Image.createImage("/engine/systemimg/ui/02.png");
            forgeIcon = Image.createImage("/engine/systemimg/ui/15.png");
            this.frameImage = Image.createImage("/engine/systemimg/ui/18.png");
            Image.createImage("/engine/systemimg/ui/05.png");
            Image.createImage("/engine/systemimg/ui/14.png");
            this.cursorImage = Image.createImage("/engine/systemimg/ui/19.png");
            this.hpBarImage = Image.createImage("/engine/systemimg/ui/06.png");
            this.mpBarImage = Image.createImage("/engine/systemimg/ui/07.png");
            this.expBarImage = Image.createImage("/engine/systemimg/ui/08.png");
            // This icon strip is only taken from the cache and never read here, so it is set only
            // if jineng.png was stored before the constructor runs.
            this.skillIconImage = (Image) GameMap.tileCache.get("jineng.png");
            edgeImage = Image.createImage("/engine/systemimg/bianjiao.png");
            textImage = Image.createImage("/engine/systemimg/wenzi.png");
            this.cornerImage = Image.createImage("/engine/systemimg/ui/17.png");
            this.arrowImage = Image.createImage("/engine/systemimg/ui/11.png");
            Image.createImage("/engine/systemimg/ui/12.png");
            arrowDownImage = Image.createImage("/engine/systemimg/ui/jiantou.png");
            Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both shop stocks start empty, -1 marking a free cell.
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        for (int i = 0; i < equipSlots.length; i++) {
            equipSlots[i] = -1;
        }
        // The id tables start as identity ids, skillIds = 1..11 and spiritIds = 1..7; reset()
        // later writes the same values back in place.
        if (this.skillIds == null) {
            this.skillIds = new short[11];
            for (int i = 0; i < this.skillIds.length; i++) {
                this.skillIds[i] = (short) (i + 1);
            }
        }
        if (this.spiritIds == null) {
            this.spiritIds = new short[7];
            for (int i = 0; i < this.spiritIds.length; i++) {
                this.spiritIds[i] = (short) (i + 1);
            }
        }
        if (this.equipChoice == null) {
            this.equipChoice = new int[3];
            for (int i = 0; i < this.equipChoice.length; i++) {
                this.equipChoice[i] = -1;
            }
        }
        // Widget positions read from menuAnim frames are offsets from this screen center, and
        // every page draws menuAnim at this same point.
        centerX = GraphicsUtil.screenWidth / 2;
        centerY = GraphicsUtil.screenHeight / 2;
        if (this.mainPanel == null) {
            this.mainPanel = new StageScene(176, 208);
        }
    }

    /**
     * Handles one frame of input for the current page. Most branches make one change and return,
     * and break done leaves the outer switch straight from a nested switch. Unless a case says
     * otherwise, confirm is FIRE, SELECT_ALT or ENTER or a tap in buttonRects[3], and back is
     * FIRE_ALT or a tap in buttonRects[4].
     */
    public final void update() {
        done: switch (ForgeScene.state) {
            case 0:
                // On the map view, and only when mapIndex is 1, FIRE_ALT or the lower-right corner
                // opens the equipment page and FIRE or the lower-left corner opens the system
                // menu. FIRE_ALT is checked first, so pressing both opens equipment; on any other
                // map both presses are ignored.
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[2]) || mapIndex != 1) {
                    if (!Input.justPressed(Input.FIRE) && !Input.touchedRect(buttonRects[0]) || mapIndex != 1) {
                        if (Input.justPressed(Input.MENU)) {
                            return;
                        }
                        break;
                    }
                    ForgeScene.state = 7;
                    menuAnim.play(6, 0);
                    return;
                }
                ForgeScene.state = 1;
                menuAnim.play(0, 0);
                return;
            // Equipment page. Without focus, LEFT and RIGHT switch tabs to the item shop (9) or
            // the sell page (10). With focus, LEFT and RIGHT cycle cursorIndex over slots 0 to 3
            // as a ring, so RIGHT from 3 gives 0 and LEFT from 0 gives 3.
            case 1:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    // Confirm on slots 0 to 2 takes two presses: the first only sets menuOpen, the
                    // second opens state 2 with the carried items whose kind equals the slot
                    // index. Slot 3 stands for the set bonus, and confirm there opens its details
                    // (state 16) only while a bonus is active.
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])
                            || cursorIndex == 3) {
                        if ((Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3]))
                                && cursorIndex == 3 && this.player.slots[3] != -1) {
                            ForgeScene.state = 16;
                            menuAnim.play(16, 0);
                        }
                    } else {
                        if (!menuOpen) {
                            menuOpen = true;
                            return;
                        }
                        ForgeScene.state = 2;
                        menuAnim.play(1, 0);
                        fillCandidates(cursorIndex);
                    }
                } else {
                    // Back first drops focus and resets the cursors; a second back returns to the
                    // map view.
                    if (menuOpen) {
                        cursorIndex = 0;
                        pageIndex = 0;
                        menuOpen = false;
                        return;
                    }
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                }
                // Without focus, LEFT and RIGHT leave the page instead of moving the slot cursor,
                // and entering the sell page lists kind 0 with its grid step reset.
                if (!menuOpen) {
                    if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                        phase = 0;
                        ForgeScene.state = 9;
                        menuAnim.play(8, 0);
                        return;
                    }
                    if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                        subPhase = 0;
                        ForgeScene.state = 10;
                        fillCandidates(0);
                        menuAnim.play(9, 0);
                        return;
                    }
                    break;
                }
                switch (cursorIndex) {
                    case 0:
                        if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            cursorIndex = 1;
                            break done;
                        }
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            cursorIndex = 3;
                            break done;
                        }
                        break;
                    case 1:
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            cursorIndex = 0;
                            break done;
                        }
                        if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            cursorIndex = 2;
                            break done;
                        }
                        break;
                    case 2:
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            cursorIndex = 1;
                            break done;
                        }
                        if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            cursorIndex = 3;
                            break done;
                        }
                        break;
                    case 3:
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            cursorIndex = 2;
                            break done;
                        }
                        if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            cursorIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Item list for the chosen slot, two rows of seven at a time: pageIndex 0 to 13 is the
            // visible cell and rowOffset 0 to 10 the first visible row, so the item is
            // candidates[pageIndex + rowOffset * 7]. UP and DOWN move between the two visible rows
            // and scroll only from the edge row: pageIndex 9 with rowOffset 2 selects 23, and DOWN
            // from there scrolls to rowOffset 3, selecting 30. Every move sets textScroll to -20
            // so the description starts over.
            case 2:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            if (pageIndex > 6) {
                                pageIndex -= 7;
                            } else if (rowOffset > 0) {
                                rowOffset--;
                            }
                            textScroll = -20;
                            return;
                        }
                        if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                            if (pageIndex < 7) {
                                pageIndex += 7;
                            } else if (rowOffset < 10) {
                                rowOffset++;
                            }
                            textScroll = -20;
                            return;
                        }
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            textScroll = -20;
                            return;
                        }
                        if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            if (pageIndex < 13) {
                                pageIndex++;
                            }
                            textScroll = -20;
                            return;
                        }
                        break;
                    }
                    // previousSlotItem is taken before anything changes, so state 3 can tell a
                    // real swap from putting back the same item.
                    this.previousSlotItem = this.player.slots[cursorIndex];
                    // A confirm on a filled cell moves to the equip confirmation; a confirm on an
                    // empty cell takes the current item off instead.
                    if (pageIndex + rowOffset * 7 < candidates.size()) {
                        menuAnim.play(2, 0);
                        ForgeScene.state = 3;
                        return;
                    }
                    // Unequipping returns the item to the bag, rebuilds the list so it shows up
                    // again and calls applyItem with the negated id, the counterpart of the
                    // positive call state 3 makes. An active set bonus is then subtracted: its ten
                    // attributes are the integers in GameCanvas.fileTable at the bonus id, read
                    // before slots[3] is cleared because the row is found through it. The page
                    // stays in state 2 in both cases.
                    if (this.player.slots[cursorIndex] != -1) {
                        this.player.changeItem(this.player.slots[cursorIndex], 1, true);
                        fillCandidates(cursorIndex);
                        this.player.applyItem(-this.player.slots[cursorIndex]);
                        this.player.slots[cursorIndex] = -1;
                        if (this.player.slots[3] != -1) {
                            this.player.changeAttribute(false, true, 0, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][0]));
                            this.player.changeAttribute(false, true, 1, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][1]));
                            this.player.changeAttribute(false, true, 2, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][2]));
                            this.player.changeAttribute(false, true, 3, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][3]));
                            this.player.changeAttribute(false, true, 4, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][4]));
                            this.player.changeAttribute(false, true, 5, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][5]));
                            this.player.changeAttribute(false, true, 6, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][6]));
                            this.player.changeAttribute(false, true, 7, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][7]));
                            this.player.changeAttribute(false, true, 8, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][8]));
                            this.player.changeAttribute(false, true, 9, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][9]));
                            this.player.slots[3] = -1;
                            return;
                        }
                    }
                    break;
                }
                menuAnim.play(0, 0);
                ForgeScene.state = 1;
                pageIndex = 0;
                rowOffset = 0;
                return;
            // Equip confirmation for candidates[pageIndex + rowOffset * 7]; back returns to the
            // list with action 1.
            case 3:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        break;
                    }
                    // Attribute 12, which draw() uses as the level, must be at least column 17 of
                    // the chosen item's data; otherwise a message is queued and the page stays
                    // here.
                    if (this.player.getAttribute(12, false) < DataTables.getItemShorts((Integer) candidates.elementAt(pageIndex + rowOffset * 7), 1)[17]) {
                        Engine.messages.insertElementAt(DataTables.getString(-26), 0);
                        return;
                    }
                    // The old item goes back to the bag before the new one is applied, and one
                    // copy of the new one is then taken from the bag, so an equip swaps one copy
                    // each way and the rebuilt list shows the result.
                    if (this.player.slots[cursorIndex] != -1) {
                        this.player.changeItem(this.player.slots[cursorIndex], 1, true);
                    }
                    this.player.applyItem((Integer) candidates.elementAt(pageIndex + rowOffset * 7));
                    int newItem = 0;
                    if (candidates.size() > 0) {
                        newItem = (Integer) candidates.elementAt(pageIndex + rowOffset * 7);
                    }
                    this.player.changeItem(((Integer) candidates.elementAt(pageIndex + rowOffset * 7)).intValue(), -1, true);
                    fillCandidates(cursorIndex);
                    ForgeScene.state = 1;
                    menuAnim.play(0, 0);
                    pageIndex = 0;
                    // Empty slots get the distinct values -1, -2 and -3, so two or three empty
                    // slots never compare equal; only three filled slots with the same column 19
                    // count as a full set. Set ids 5, 5 and 5 give slots[3] = 5 and add the ten
                    // values of fileTable row 5, while 5, 5 and an empty third slot take away any
                    // active bonus.
                    short setA = -1;
                    short setB = -2;
                    short setC = -3;
                    if (this.player.slots[0] != -1) {
                        setA = DataTables.getItemShorts(this.player.slots[0], 1)[19];
                    }
                    if (this.player.slots[1] != -1) {
                        setB = DataTables.getItemShorts(this.player.slots[1], 1)[19];
                    }
                    if (this.player.slots[2] != -1) {
                        setC = DataTables.getItemShorts(this.player.slots[2], 1)[19];
                    }
                    // When the item now in the slot is the one that was there before, the set
                    // bonus is left exactly as it was.
                    if (this.previousSlotItem != newItem) {
                        // all three equipped pieces belong to the same set: apply the set bonus
                        if (setA == setB && setB == setC && setA == setC) {
                            // A piece swapped for another of the same set keeps the bonus once.
                            if (this.player.slots[3] == setA) {
                                break;
                            }
                            this.player.slots[3] = DataTables.getItemShorts(this.player.slots[0], 1)[19];
                            this.player.changeAttribute(false, true, 0, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][0]));
                            this.player.changeAttribute(false, true, 1, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][1]));
                            this.player.changeAttribute(false, true, 2, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][2]));
                            this.player.changeAttribute(false, true, 3, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][3]));
                            this.player.changeAttribute(false, true, 4, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][4]));
                            this.player.changeAttribute(false, true, 5, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][5]));
                            this.player.changeAttribute(false, true, 6, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][6]));
                            this.player.changeAttribute(false, true, 7, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][7]));
                            this.player.changeAttribute(false, true, 8, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][8]));
                            this.player.changeAttribute(false, true, 9, Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][9]));
                            break;
                        }
                        // A broken set takes the bonus back with the same ten subtractions as the
                        // unequip path, then clears slots[3].
                        if (this.player.slots[3] != -1) {
                            this.player.changeAttribute(false, true, 0, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][0]));
                            this.player.changeAttribute(false, true, 1, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][1]));
                            this.player.changeAttribute(false, true, 2, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][2]));
                            this.player.changeAttribute(false, true, 3, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][3]));
                            this.player.changeAttribute(false, true, 4, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][4]));
                            this.player.changeAttribute(false, true, 5, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][5]));
                            this.player.changeAttribute(false, true, 6, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][6]));
                            this.player.changeAttribute(false, true, 7, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][7]));
                            this.player.changeAttribute(false, true, 8, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][8]));
                            this.player.changeAttribute(false, true, 9, -Integer.parseInt(GameCanvas.fileTable[this.player.slots[3]][9]));
                            this.player.slots[3] = -1;
                        }
                    }
                    return;
                }
                menuAnim.play(1, 0);
                ForgeScene.state = 2;
                return;
            // Page 4, reached from the forge and item shop tabs. In menuPhase 0, LEFT goes to the
            // forge (5), RIGHT to the item shop (9), confirm enters menuPhase 1 and back returns
            // to the map. menuPhase 1 toggles cursorIndex between 0 and 1, and back there resets
            // every cursor.
            case 4:
                if (menuPhase == 0) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                            menuPhase = 1;
                            return;
                        }
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            ForgeScene.state = 5;
                            menuAnim.play(4, 0);
                        } else if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            ForgeScene.state = 9;
                            menuAnim.play(8, 0);
                        }
                    } else {
                        menuAnim.play(11, 0);
                        ForgeScene.state = 0;
                    }
                }
                if (menuPhase == 1) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                            menuPhase = 2;
                            return;
                        }
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            if (--cursorIndex < 0) {
                                cursorIndex = 1;
                            }
                        } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT) && ++cursorIndex > 1) {
                            cursorIndex = 0;
                        }
                    } else {
                        menuPhase = 0;
                        cursorIndex = 0;
                        pageIndex = 0;
                        rowOffset = 0;
                        columnOffset = 0;
                    }
                }
                if (menuPhase == 2) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (--pageIndex < 0) {
                                    pageIndex = 0;
                                    if (rowOffset > 0) {
                                        rowOffset--;
                                    }
                                }
                                textScroll = -20;
                                return;
                            }
                            // pageIndex moves over four visible rows (0 to 3) and rowOffset
                            // scrolls once the cursor sits on an edge row. DOWN stops scrolling
                            // when rowOffset + 3 reaches SpiritData.countFor(cursorIndex) - 1:
                            // with 10 entries rowOffset stops at 6, where the last visible row is
                            // entry 9.
                            if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                                if (++pageIndex > 3) {
                                    pageIndex = 3;
                                    if (rowOffset + pageIndex < SpiritData.countFor(cursorIndex) - 1) {
                                        rowOffset++;
                                    }
                                }
                                textScroll = -20;
                                return;
                            }
                        }
                        break;
                    }
                    menuPhase = 1;
                    pageIndex = 0;
                    rowOffset = 0;
                    return;
                }
                break;
            // Forge page. In forgePhase 0, LEFT goes to spirits (13), RIGHT to page 4, confirm
            // enters the layout and back returns to the map.
            case 5:
                if (forgePhase == 0) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                                ForgeScene.state = 13;
                                menuAnim.play(12, 0);
                                return;
                            }
                            if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                                ForgeScene.state = 4;
                                menuAnim.play(3, 0);
                                return;
                            }
                            break;
                        }
                        forgePhase = 1;
                        return;
                    }
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                    return;
                }
                // The layout has five spots: 0 alone at the top, 1 and 2 in the middle row, 3 and
                // 4 at the bottom. UP and DOWN move between rows in the same column (1 and 2 both
                // go up to 0, 0 goes down to 1), LEFT and RIGHT move within a row, and a move off
                // the edge does nothing.
                if (forgePhase == 1) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (cursorIndex != 1 && cursorIndex != 2) {
                                    if (cursorIndex == 3) {
                                        cursorIndex = 1;
                                        return;
                                    }
                                    if (cursorIndex == 4) {
                                        cursorIndex = 2;
                                        return;
                                    }
                                    break;
                                }
                                cursorIndex = 0;
                                return;
                            }
                            if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                                if (cursorIndex == 0) {
                                    cursorIndex = 1;
                                    return;
                                }
                                if (cursorIndex == 1) {
                                    cursorIndex = 3;
                                    return;
                                }
                                if (cursorIndex == 2) {
                                    cursorIndex = 4;
                                    return;
                                }
                                break;
                            }
                            if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                                if (cursorIndex == 2) {
                                    cursorIndex = 1;
                                    return;
                                }
                                if (cursorIndex == 4) {
                                    cursorIndex = 3;
                                    return;
                                }
                                break;
                            }
                            if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                                if (cursorIndex == 1) {
                                    cursorIndex = 2;
                                    return;
                                }
                                if (cursorIndex == 3) {
                                    cursorIndex = 4;
                                    return;
                                }
                            }
                            break;
                        }
                        // Spots 0 to 2 open a grid to pick an item: spots 0 and 2 list kind 3 and
                        // spot 1 lists kind 0. Spot 3 runs the forge, and spot 4 clears every pick
                        // and cursor and returns to the tab.
                        switch (cursorIndex) {
                            case 0:
                                menuAnim.play(9, 0);
                                forgePhase = 2;
                                fillCandidates(3);
                                break done;
                            case 1:
                                menuAnim.play(9, 0);
                                forgePhase = 3;
                                fillCandidates(0);
                                break done;
                            case 2:
                                menuAnim.play(9, 0);
                                forgePhase = 4;
                                fillCandidates(3);
                                break done;
                            case 3:
                                // Forging needs an item in equipChoice[0], and the stone in
                                // equipChoice[1] must be 180 plus column 16 of that item, so
                                // column 16 = 2 asks for stone 182. The hero then needs at least
                                // 300 of attribute 11, the amount draw() prints on this page, and
                                // the item's columns 13 and 14 must differ.
                                if (this.equipChoice[0] == -1) {
                                    Engine.messages.insertElementAt(DataTables.getString(-19), 0);
                                    return;
                                }
                                if (this.equipChoice[1] == DataTables.getItemShorts(this.equipChoice[0], 1)[16] + 180 && this.equipChoice[1] != -1) {
                                    if (this.player.getAttribute(11, false) < 300) {
                                        Engine.messages.insertElementAt(DataTables.getString(-21), 0);
                                        return;
                                    }
                                    if (DataTables.getItemShorts(this.equipChoice[0], 1)[13] == DataTables.getItemShorts(this.equipChoice[0], 1)[14]) {
                                        Engine.messages.insertElementAt(DataTables.getString(-13), 0);
                                        return;
                                    }
                                    // Column 18 is the success rate out of 1000 and the extra pick
                                    // raises it to 1000; a draw from randomInRange(0, 999) below
                                    // the rate succeeds, so a rate of 600 succeeds for draws 0 to
                                    // 599. Success adds the item named in column 15 and consumes
                                    // the stone and the extra pick; on failure those two stay in
                                    // the bag. The forged item is removed in both cases and all
                                    // three picks are cleared.
                                    short successRate = DataTables.getItemShorts(this.equipChoice[0], 1)[18];
                                    short resultItem = DataTables.getItemShorts(this.equipChoice[0], 1)[15];
                                    if (this.equipChoice[2] != -1) {
                                        successRate = 1000;
                                    }
                                    if (GraphicsUtil.randomInRange(0, 999) < successRate) {
                                        this.player.changeItem(resultItem, 1, true);
                                        this.player.changeItem(this.equipChoice[1], -1, true);
                                        if (this.equipChoice[2] != -1) {
                                            this.player.changeItem(this.equipChoice[2], -1, true);
                                        }
                                        Engine.messages.insertElementAt(DataTables.getString(-9), 0);
                                    } else {
                                        Engine.messages.insertElementAt(DataTables.getString(-10), 0);
                                    }
                                    this.player.changeItem(this.equipChoice[0], -1, true);
                                    this.equipChoice[0] = -1;
                                    this.equipChoice[1] = -1;
                                    this.equipChoice[2] = -1;
                                    break done;
                                }
                                Engine.messages.insertElementAt(DataTables.getString(-20), 0);
                                return;
                            case 4:
                                forgePhase = 0;
                                cursorIndex = 0;
                                pageIndex = 0;
                                rowOffset = 0;
                                columnOffset = 0;
                                this.equipChoice[0] = -1;
                                this.equipChoice[1] = -1;
                                this.equipChoice[2] = -1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    // Back from the layout clears the picks and every cursor before returning to
                    // the tab.
                    forgePhase = 0;
                    this.equipChoice[0] = -1;
                    this.equipChoice[1] = -1;
                    this.equipChoice[2] = -1;
                    cursorIndex = 0;
                    pageIndex = 0;
                    rowOffset = 0;
                    columnOffset = 0;
                    return;
                }
                // The grid phases share one 5 by 4 grid: pageIndex 0 to 19 is the visible cell and
                // columnOffset 0 to 7 the first visible row, so the item is candidates[pageIndex +
                // columnOffset * 5]; pageIndex 13 with columnOffset 2 picks 23. cursorIndex still
                // holds the layout spot, which decides which pick a confirm fills.
                if (forgePhase != 2 && forgePhase != 3 && forgePhase != 4) {
                    break;
                }
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            if (pageIndex > 4) {
                                pageIndex -= 5;
                            } else if (columnOffset > 0) {
                                columnOffset--;
                            }
                            textScroll = -20;
                            return;
                        }
                        if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                            if (pageIndex < 15) {
                                pageIndex += 5;
                            } else if (columnOffset < 7) {
                                columnOffset++;
                            }
                            textScroll = -20;
                            return;
                        }
                        if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            if (pageIndex > 0) {
                                pageIndex--;
                            }
                            textScroll = -20;
                            return;
                        }
                        if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            if (pageIndex < 19) {
                                pageIndex++;
                            }
                            textScroll = -20;
                            return;
                        }
                        break;
                    }
                    if (candidates.size() > pageIndex + columnOffset * 5) {
                        switch (cursorIndex) {
                            case 0:
                                // The extra pick accepts only item id 0; any other id queues a
                                // message and leaves the pick empty.
                                this.equipChoice[2] = (Integer) candidates.elementAt(pageIndex + columnOffset * 5);
                                if (this.equipChoice[2] != 0) {
                                    Engine.messages.insertElementAt(DataTables.getString(-22), 0);
                                    this.equipChoice[2] = -1;
                                    return;
                                }
                                break;
                            case 1:
                                this.equipChoice[0] = (Integer) candidates.elementAt(pageIndex + columnOffset * 5);
                                break;
                            case 2:
                                // The stone pick accepts only ids 180 to 183, the range the forge
                                // check compares against.
                                this.equipChoice[1] = (Integer) candidates.elementAt(pageIndex + columnOffset * 5);
                                if (this.equipChoice[1] != 180 && this.equipChoice[1] != 181 && this.equipChoice[1] != 182
                                        && this.equipChoice[1] != 183) {
                                    Engine.messages.insertElementAt(DataTables.getString(-22), 0);
                                    this.equipChoice[1] = -1;
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        menuAnim.play(4, 0);
                        forgePhase = 1;
                        return;
                    }
                    break;
                }
                // Back from the grid returns to the layout and resets pageIndex but keeps
                // columnOffset.
                menuAnim.play(4, 0);
                forgePhase = 1;
                pageIndex = 0;
                return;
            // Sound page. FIRE or the confirm box turns the canvas flag off when it is on,
            // FIRE_ALT or the back box turns it on, and both return to the system menu (7).
            case 6:
                if (!Input.justPressed(Input.FIRE) && !Input.touchedRect(buttonRects[3])) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        break;
                    }
                    super.canvas.uiState.setFlag(true);
                    ForgeScene.state = 7;
                    menuAnim.play(6, 0);
                    return;
                }
                if (super.canvas.uiState.getFlag()) {
                    try {
                        super.canvas.uiState.setFlag(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ForgeScene.state = 7;
                menuAnim.play(6, 0);
                return;
            // System menu with five entries; UP and DOWN wrap over 0 to 4. Confirm opens saving
            // (8), sound (6) or help (18), quits the game, or on entry 4 only queues a message.
            case 7:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (!Input.justPressed(Input.FIRE | Input.ENTER | Input.SELECT_ALT) && !Input.touchedRect(buttonRects[3])) {
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            if (cursorIndex > 0) {
                                cursorIndex--;
                                return;
                            }
                            cursorIndex = 4;
                            return;
                        }
                        if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                            if (cursorIndex < 4) {
                                cursorIndex++;
                                return;
                            }
                            cursorIndex = 0;
                            return;
                        }
                        break;
                    }
                    switch (cursorIndex) {
                        case 0:
                            ForgeScene.state = 8;
                            menuAnim.play(7, 0);
                            break done;
                        case 1:
                            ForgeScene.state = 6;
                            menuAnim.play(5, 0);
                            break done;
                        case 2:
                            ForgeScene.state = 18;
                            this.helpPanel = new HelpScreen(true);
                            menuAnim.play(18, 0);
                            break done;
                        case 3:
                            // Quitting releases the map and stops the engine. exitRequested then
                            // makes the next unload also reset the whole game.
                            GameMap.instance.release();
                            GameCanvas.enterLoadingTip(1);
                            Engine.instance.stop();
                            Engine.active = false;
                            exitRequested = true;
                            break done;
                        case 4:
                            Engine.messages.insertElementAt(DataTables.getString(-29), 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Back clears menuOpen first when it is set, and only a back without it leaves for
                // the map view.
                if (menuOpen) {
                    menuOpen = false;
                    return;
                }
                cursorIndex = 0;
                pageIndex = 0;
                rowOffset = 0;
                columnOffset = 0;
                // A pause can bring the system menu up over a page left mid-step: the skill and
                // spirit steps and the forge layout with its choices go too.
                this.skillPhase = 0;
                this.spiritPhase = 0;
                forgePhase = 0;
                this.equipChoice[0] = -1;
                this.equipChoice[1] = -1;
                this.equipChoice[2] = -1;
                menuAnim.play(11, 0);
                ForgeScene.state = 0;
                return;
            // Save page with three slots; UP and DOWN wrap over 0 to 2 and back returns to the
            // system menu with cursorIndex 0. Confirm saves into slot cursorIndex and queues one
            // of two messages depending on the result.
            case 8:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (!Input.justPressed(Input.FIRE | Input.ENTER | Input.SELECT_ALT) && !Input.touchedRect(buttonRects[3])) {
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            if (--cursorIndex < 0) {
                                cursorIndex = 2;
                                return;
                            }
                            break;
                        }
                        if (Input.justPressed(Input.DOWN | Input.DOWN_ALT) && ++cursorIndex > 2) {
                            cursorIndex = 0;
                            return;
                        }
                        break;
                    }
                    // Saving is refused while canSave is false, or when the save fails. load()
                    // sets canSave back to true on every map entry.
                    if (canSave && saveGame(cursorIndex)) {
                        Engine.messages.insertElementAt(DataTables.getString(-25), 0);
                        return;
                    }
                    Engine.messages.insertElementAt(DataTables.getString(-24), 0);
                    return;
                }
                cursorIndex = 0;
                ForgeScene.state = 7;
                menuAnim.play(6, 0);
                return;
            // Item shop. In phase 0, LEFT goes to page 4, RIGHT to the equipment page (1), confirm
            // enters the grid and back returns to the map.
            case 9:
                if (phase == 0) {
                    if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                        ForgeScene.state = 4;
                        menuAnim.play(3, 0);
                        return;
                    }
                    if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                        ForgeScene.state = 1;
                        menuAnim.play(0, 0);
                        return;
                    }
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            break;
                        }
                        phase = 1;
                        return;
                    }
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                    return;
                }
                // The stock grid is seven wide and four rows tall, cursorIndex 0 to 27: UP and
                // DOWN step by 7 only when the result stays in range, LEFT and RIGHT by 1. From
                // 24, DOWN does nothing and RIGHT gives 25; a confirm on an empty cell does
                // nothing.
                if (phase == 1) {
                    if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                        if (cursorIndex > 6) {
                            cursorIndex -= 7;
                        }
                        textScroll = -20;
                        return;
                    }
                    if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                        if (cursorIndex < 21) {
                            cursorIndex += 7;
                        }
                        textScroll = -20;
                        return;
                    }
                    if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                        }
                        textScroll = -20;
                        return;
                    }
                    if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                        if (cursorIndex < 27) {
                            cursorIndex++;
                        }
                        textScroll = -20;
                        return;
                    }
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                            break;
                        }
                        phase = 0;
                        cursorIndex = 0;
                        return;
                    }
                    if (itemSlots[cursorIndex] != -1) {
                        phase = 2;
                        return;
                    }
                    break;
                }
                // phase 2 toggles pageIndex between buy (0) and cancel (1), wrapping in both
                // directions.
                if (phase == 2) {
                    if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                        if (--pageIndex < 0) {
                            pageIndex = 1;
                            return;
                        }
                        break;
                    }
                    if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                        if (++pageIndex > 1) {
                            pageIndex = 0;
                            return;
                        }
                        break;
                    }
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                            break;
                        }
                        phase = 1;
                        pageIndex = 0;
                        return;
                    }
                    switch (pageIndex) {
                        case 0: {
                            // Buying pays column 11 of the item's data out of attribute 11: with
                            // 120 and a price of 100 the hero keeps 20 and gets one copy. Too
                            // little money queues a message and keeps the dialog open.
                            short price = DataTables.getItemShorts(itemSlots[cursorIndex], 1)[11];
                            if (this.player.getAttribute(11, false) >= price) {
                                this.player.changeAttribute(false, true, 11, -price);
                                this.player.changeItem(itemSlots[cursorIndex], 1, true);
                                phase = 1;
                                Engine.messages.insertElementAt(DataTables.getString(-23), 0);
                                break done;
                            }
                            Engine.messages.insertElementAt(DataTables.getString(-21), 0);
                            break done;
                        }
                        case 1:
                            phase = 1;
                            pageIndex = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            // Sell tab. Without focus, LEFT goes to equipment (1) and RIGHT to skills (12). The
            // first confirm gives focus and lists the kind under cursorIndex, UP and DOWN then
            // pick kind 0 to 3 and rebuild the list at once, and a second confirm opens the grid
            // (state 11).
            case 10:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                        if (!menuOpen) {
                            menuOpen = true;
                            candidates.removeAllElements();
                            fillCandidates(cursorIndex);
                            return;
                        }
                        subPhase = 0;
                        ForgeScene.state = 11;
                    }
                } else {
                    // Back resets every cursor, so the kind choice starts at 0 again; with focus
                    // it only drops focus.
                    cursorIndex = 0;
                    pageIndex = 0;
                    rowOffset = 0;
                    columnOffset = 0;
                    if (menuOpen) {
                        menuOpen = false;
                        return;
                    }
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                }
                if (menuOpen) {
                    if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                        }
                        fillCandidates(cursorIndex);
                    } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                        if (cursorIndex < 3) {
                            cursorIndex++;
                        }
                        fillCandidates(cursorIndex);
                    }
                }
                if (!menuOpen) {
                    if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                        ForgeScene.state = 1;
                        menuAnim.play(0, 0);
                        return;
                    }
                    if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                        ForgeScene.state = 12;
                        menuAnim.play(10, 0);
                        return;
                    }
                }
                break;
            // Sell grid, the same 5 by 4 layout as the forge grids, selecting candidates[pageIndex
            // + columnOffset * 5]. Items of kind 3 can't be sold: confirm opens the sell dialog
            // only when cursorIndex is not 3. Back returns to the tab with pageIndex 0.
            case 11:
                if (subPhase == 0) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (pageIndex > 4) {
                                    pageIndex -= 5;
                                } else if (columnOffset > 0) {
                                    columnOffset--;
                                }
                                textScroll = -20;
                                return;
                            }
                            if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                                if (pageIndex < 15) {
                                    pageIndex += 5;
                                } else if (columnOffset < 7) {
                                    columnOffset++;
                                }
                                textScroll = -20;
                                return;
                            }
                            if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                                if (pageIndex > 0) {
                                    pageIndex--;
                                }
                                textScroll = -20;
                                return;
                            }
                            if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                                if (pageIndex < 19) {
                                    pageIndex++;
                                }
                                textScroll = -20;
                                return;
                            }
                            break;
                        }
                        if (candidates.size() > pageIndex + columnOffset * 5 && cursorIndex != 3) {
                            subPhase = 1;
                            rowOffset = 0;
                            return;
                        }
                        break;
                    }
                    ForgeScene.state = 10;
                    pageIndex = 0;
                    return;
                }
                if (subPhase == 1) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (--rowOffset < 0) {
                                    rowOffset = 1;
                                    return;
                                }
                                break;
                            }
                            if (Input.justPressed(Input.DOWN | Input.DOWN_ALT) && ++rowOffset > 1) {
                                rowOffset = 0;
                                return;
                            }
                            break;
                        }
                        // The dialog reuses rowOffset, 0 selling and 1 cancelling. The price is
                        // added with integer division, so an item priced 250 brings 62; one copy
                        // is removed and the list rebuilt.
                        switch (rowOffset) {
                            case 0:
                                if (pageIndex + columnOffset * 5 < candidates.size()) {
                                    // selling returns a quarter of the price
                                    short price = DataTables.getItemShorts((Integer) candidates.elementAt(pageIndex + columnOffset * 5), 1)[11];
                                    this.player.changeAttribute(false, true, 11, price / 4);
                                    this.player.changeItem(((Integer) candidates.elementAt(pageIndex + columnOffset * 5)).intValue(), -1, true);
                                    subPhase = 0;
                                    fillCandidates(cursorIndex);
                                    break done;
                                }
                                break;
                            case 1:
                                subPhase = 0;
                                rowOffset = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    subPhase = 0;
                    rowOffset = 0;
                    return;
                }
                break;
            // Skill page. In skillPhase 0, LEFT goes to selling (10) with kind 0 listed, RIGHT
            // goes to spirits (13), confirm enters the skill grid at frame id 12, and back returns
            // to the map.
            case 12:
                if (this.skillPhase == 0) {
                    if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                        subPhase = 0;
                        ForgeScene.state = 10;
                        fillCandidates(0);
                        menuAnim.play(9, 0);
                    } else if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                        this.spiritPhase = 0;
                        ForgeScene.state = 13;
                        menuAnim.play(12, 0);
                    } else if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                            this.skillPhase = 1;
                            pageIndex = 12;
                            return;
                        }
                    } else {
                        menuAnim.play(11, 0);
                        ForgeScene.state = 0;
                    }
                }
                if (this.skillPhase == 1) {
                    // pageIndex is the frame id of the highlighted skill, 12 to 22, and
                    // skillIds[pageIndex - 12] its skill. The three arrays list those ids by
                    // column from top to bottom, with a 0 at the top of the third column as a gap
                    // so equal array indexes stand for the same row. UP and DOWN move within a
                    // column; LEFT and RIGHT keep the row index and move to the neighboring
                    // column.
                    byte[] column1 = {12, 14, 17, 20};
                    byte[] column2 = {13, 15, 18, 21, 22};
                    byte[] column3 = {0, 16, 19};
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                            if (DataTables.getSkillShorts(this.skillIds[pageIndex - 12]) != null) {
                                this.skillPhase = 2;
                                return;
                            }
                            break;
                        }
                        // Each search goes column by column and stops at the first match, and the
                        // ids are distinct, so one column matches. UP in the third column needs an
                        // index above 1 so it never lands on the gap. From 15, UP gives 13, DOWN
                        // 18, LEFT 14 and RIGHT 16.
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            for (int i = 0; i < column1.length; i++) {
                                if (pageIndex == column1[i] && i > 0) {
                                    pageIndex = column1[i - 1];
                                    return;
                                }
                            }
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i > 0) {
                                    pageIndex = column2[i - 1];
                                    return;
                                }
                            }
                            for (int i = 0; i < column3.length; i++) {
                                if (pageIndex == column3[i] && i > 1) {
                                    pageIndex = column3[i - 1];
                                    return;
                                }
                            }
                        } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                            for (int i = 0; i < column1.length; i++) {
                                if (pageIndex == column1[i] && i < column1.length - 1) {
                                    pageIndex = column1[i + 1];
                                    return;
                                }
                            }
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i < column2.length - 1) {
                                    pageIndex = column2[i + 1];
                                    return;
                                }
                            }
                            for (int i = 0; i < column3.length; i++) {
                                if (pageIndex == column3[i] && i < column3.length - 1) {
                                    pageIndex = column3[i + 1];
                                    return;
                                }
                            }
                        } else if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            // LEFT from 22, the fifth row of the middle column, finds no
                            // first-column row and stays; LEFT from the third column lands in the
                            // middle column on the same row.
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i < column1.length) {
                                    pageIndex = column1[i];
                                    return;
                                }
                            }
                            for (int i = 0; i < column3.length; i++) {
                                if (pageIndex == column3[i] && i < column2.length) {
                                    pageIndex = column2[i];
                                    return;
                                }
                            }
                        } else if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            // RIGHT from the middle column needs index 1 or 2, the rows where the
                            // third column has an entry, so from 13, 21 or 22 it stays.
                            for (int i = 0; i < column1.length; i++) {
                                if (pageIndex == column1[i] && i < column2.length) {
                                    pageIndex = column2[i];
                                    return;
                                }
                            }
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i < column3.length && i > 0) {
                                    pageIndex = column3[i];
                                    return;
                                }
                            }
                        }
                    } else {
                        this.skillPhase = 0;
                        cursorIndex = 0;
                        pageIndex = 0;
                        rowOffset = 0;
                        columnOffset = 0;
                    }
                }
                // Options of the selected skill, rowOffset 0 to 3 wrapping: 0 upgrades, 1 places
                // it on a quick slot, 2 shows details, 3 goes back to the grid.
                if (this.skillPhase == 2) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (--rowOffset < 0) {
                                    rowOffset = 3;
                                }
                            } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT) && ++rowOffset > 3) {
                                rowOffset = 0;
                            }
                        } else {
                            switch (rowOffset) {
                                case 0: {
                                    // An upgrade checks in order: the skill name must not contain
                                    // the fixed text, column 9 must differ from column 8, the
                                    // level (attribute 12) must reach column 6, then an optional
                                    // prerequisite in column 12 and the count of item 153 against
                                    // column 10. Each failure queues its own message and leaves
                                    // the skill as it was.
                                    int sealCount = Actor.countItem(153);
                                    int level = this.player.getAttribute(12, false);
                                    short[] skill = DataTables.getSkillShorts(this.skillIds[pageIndex - 12]);
                                    if (DataTables.getSkillName(this.skillIds[pageIndex - 12]).indexOf("\u5251\u5578") != -1) {
                                        Engine.messages.insertElementAt(DataTables.getString(-16), 0);
                                        break;
                                    }
                                    if (skill[9] == skill[8]) {
                                        Engine.messages.insertElementAt(DataTables.getString(-13), 0);
                                        break;
                                    }
                                    if (level >= skill[6]) {
                                        // Column 12 names a prerequisite position, 1-based: a
                                        // value of 3 checks the skill now held in skillIds[2],
                                        // whose column 8 must be nonzero. Success swaps in the id
                                        // from column 14 on the hero and in skillIds, takes column
                                        // 10 copies of item 153 and returns to the grid.
                                        if (skill[12] != -1) {
                                            if (DataTables.getSkillShorts(this.skillIds[skill[12] - 1])[8] != 0) {
                                                if (sealCount >= skill[10]) {
                                                    short nextSkill = skill[14];
                                                    World.hero.replaceSkill(this.skillIds[pageIndex - 12], nextSkill);
                                                    this.skillIds[pageIndex - 12] = nextSkill;
                                                    this.player.changeItem(153, -skill[10], true);
                                                    this.skillPhase = 1;
                                                    Engine.messages.insertElementAt(DataTables.getString(-11), 0);
                                                    break;
                                                }
                                                Engine.messages.insertElementAt(DataTables.getString(-14), 0);
                                                break;
                                            }
                                            Engine.messages.insertElementAt(DataTables.getString(-15), 0);
                                            break;
                                        }
                                        if (sealCount >= skill[10]) {
                                            short nextSkill = skill[14];
                                            World.hero.replaceSkill(this.skillIds[pageIndex - 12], nextSkill);
                                            this.skillIds[pageIndex - 12] = nextSkill;
                                            this.player.changeItem(153, -skill[10], true);
                                            this.skillPhase = 1;
                                            Engine.messages.insertElementAt(DataTables.getString(-11), 0);
                                            break;
                                        }
                                        Engine.messages.insertElementAt(DataTables.getString(-14), 0);
                                        break;
                                    }
                                    Engine.messages.insertElementAt(DataTables.getString(-16), 0);
                                    break;
                                }
                                case 1: {
                                    // Only skills with a nonzero column 8 can go on the quick bar;
                                    // draw() marks the others with the corner image.
                                    if (DataTables.getSkillShorts(this.skillIds[pageIndex - 12])[8] == 0) {
                                        Engine.messages.insertElementAt(DataTables.getString(-17), 0);
                                        break;
                                    }
                                    this.skillPhase = 3;
                                    columnOffset = 0;
                                    return;
                                }
                                case 2:
                                    this.skillPhase = 4;
                                    menuAnim.play(15, 0);
                                    return;
                                case 3:
                                    this.skillPhase = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        this.skillPhase = 1;
                        rowOffset = 0;
                    }
                }
                // Quick slot choice, columnOffset 0 to 4 wrapping; back returns to the options and
                // replays action 10, the skill page layout.
                if (this.skillPhase == 3) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (--columnOffset < 0) {
                                    columnOffset = 4;
                                }
                            } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT) && ++columnOffset > 4) {
                                columnOffset = 0;
                            }
                        } else {
                            // a skill can sit in only one quick slot
                            for (int i = 0; i < World.hero.skillBar.length; i++) {
                                if (World.hero.skillBar[i] == this.skillIds[pageIndex - 12]) {
                                    World.hero.skillBar[i] = -1;
                                }
                            }
                            World.hero.skillBar[columnOffset] = this.skillIds[pageIndex - 12];
                            this.skillPhase = 2;
                            columnOffset = 0;
                        }
                    } else {
                        this.skillPhase = 2;
                        columnOffset = 0;
                        menuAnim.play(10, 0);
                    }
                }
                // Detail view: either confirm or back returns to the grid and replays action 10.
                if (this.skillPhase == 4) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            break;
                        }
                        this.skillPhase = 1;
                        menuAnim.play(10, 0);
                        return;
                    }
                    this.skillPhase = 1;
                    menuAnim.play(10, 0);
                    return;
                }
                break;
            // Spirit page. In spiritPhase 0, LEFT goes to skills (12), RIGHT to the forge (5) and
            // back to the map. Confirm enters the grid at frame id 1 only when Engine.counters[0]
            // is at least 15; otherwise a message is queued.
            case 13:
                if (this.spiritPhase == 0) {
                    if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                        this.skillPhase = 0;
                        ForgeScene.state = 12;
                        menuAnim.play(10, 0);
                    } else if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                        ForgeScene.state = 5;
                        menuAnim.play(4, 0);
                    } else if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                            if (Engine.counters[0] < 15) {
                                Engine.messages.insertElementAt(DataTables.getString(-27), 0);
                                return;
                            }
                            this.spiritPhase = 1;
                            pageIndex = 1;
                            return;
                        }
                    } else {
                        menuAnim.play(11, 0);
                        ForgeScene.state = 0;
                    }
                }
                if (this.spiritPhase == 1) {
                    // pageIndex is the frame id 1 to 7 and spiritIds[pageIndex - 1] its spirit.
                    // Odd ids form the left column and the even ids plus 7 the right one, searched
                    // like the skill grid; 7 has no left neighbor, so LEFT from it stays.
                    byte[] column1 = {1, 3, 5};
                    byte[] column2 = {2, 4, 6, 7};
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) || Input.touchedRect(buttonRects[3])) {
                            if (DataTables.getGroupShorts(this.spiritIds[pageIndex - 1]) != null) {
                                this.spiritPhase = 2;
                                return;
                            }
                            break;
                        }
                        if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                            for (int i = 0; i < column1.length; i++) {
                                if (pageIndex == column1[i] && i > 0) {
                                    pageIndex = column1[i - 1];
                                    return;
                                }
                            }
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i > 0) {
                                    pageIndex = column2[i - 1];
                                    return;
                                }
                            }
                        } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                            for (int i = 0; i < column1.length; i++) {
                                if (pageIndex == column1[i] && i < column1.length - 1) {
                                    pageIndex = column1[i + 1];
                                    return;
                                }
                            }
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i < column2.length - 1) {
                                    pageIndex = column2[i + 1];
                                    return;
                                }
                            }
                        } else if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                            for (int i = 0; i < column2.length; i++) {
                                if (pageIndex == column2[i] && i < column1.length) {
                                    pageIndex = column1[i];
                                    return;
                                }
                            }
                        } else if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                            for (int i = 0; i < column1.length; i++) {
                                if (pageIndex == column1[i] && i < column2.length) {
                                    pageIndex = column2[i];
                                    return;
                                }
                            }
                        }
                    } else {
                        this.spiritPhase = 0;
                        cursorIndex = 0;
                        pageIndex = 0;
                        rowOffset = 0;
                        columnOffset = 0;
                    }
                }
                // Options, rowOffset 0 to 2 wrapping: 0 upgrades, 1 shows details, 2 goes back to
                // the grid.
                if (this.spiritPhase == 2) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (--rowOffset < 0) {
                                    rowOffset = 2;
                                }
                            } else if (Input.justPressed(Input.DOWN | Input.DOWN_ALT) && ++rowOffset > 2) {
                                rowOffset = 0;
                            }
                        } else {
                            switch (rowOffset) {
                                case 0: {
                                    // An upgrade needs column 11 to differ from column 10, the
                                    // level (attribute 12) to reach column 15, an optional
                                    // prerequisite through column 13 (a 1-based position in
                                    // spiritIds whose column 10 must be nonzero) and column 12
                                    // copies of item 154. Success stores the id from column 14,
                                    // adds the scaled bonus and consumes the herbs.
                                    int herbCount = Actor.countItem(154);
                                    int level = this.player.getAttribute(12, false);
                                    short[] spirit;
                                    if ((spirit = DataTables.getGroupShorts(this.spiritIds[pageIndex - 1]))[11] == spirit[10]) {
                                        Engine.messages.insertElementAt(DataTables.getString(-13), 0);
                                        break;
                                    }
                                    if (level >= spirit[15]) {
                                        if (spirit[13] != -1) {
                                            if (DataTables.getGroupShorts(this.spiritIds[spirit[13] - 1])[10] != 0) {
                                                if (herbCount >= spirit[12]) {
                                                    short nextId = spirit[14];
                                                    short[] nextSpirit = DataTables.getGroupShorts(nextId);
                                                    this.spiritIds[pageIndex - 1] = nextId;
                                                    // Each bonus is the next row's column scaled by
                                                    // baseAttributes[k][0] percent, truncated: 30 at a
                                                    // rate of 150 adds 45, and 7 at a rate of 50 adds 3.
                                                    // The bonus is added on top of the current
                                                    // attributes and never taken back.
                                                    this.player.changeAttribute(false, true, 0, nextSpirit[0] * this.player.baseAttributes[0][0] / 100);
                                                    this.player.changeAttribute(false, true, 1, nextSpirit[1] * this.player.baseAttributes[1][0] / 100);
                                                    this.player.changeAttribute(false, true, 2, nextSpirit[2] * this.player.baseAttributes[2][0] / 100);
                                                    this.player.changeAttribute(false, true, 3, nextSpirit[3] * this.player.baseAttributes[3][0] / 100);
                                                    this.player.changeAttribute(false, true, 4, nextSpirit[4] * this.player.baseAttributes[4][0] / 100);
                                                    this.player.changeAttribute(false, true, 5, nextSpirit[5] * this.player.baseAttributes[5][0] / 100);
                                                    this.player.changeAttribute(false, true, 6, nextSpirit[6] * this.player.baseAttributes[6][0] / 100);
                                                    this.player.changeAttribute(false, true, 7, nextSpirit[7] * this.player.baseAttributes[7][0] / 100);
                                                    this.player.changeAttribute(false, true, 8, nextSpirit[8] * this.player.baseAttributes[8][0] / 100);
                                                    this.player.changeAttribute(false, true, 9, nextSpirit[9] * this.player.baseAttributes[9][0] / 100);
                                                    this.player.changeItem(154, -spirit[12], true);
                                                    this.spiritPhase = 1;
                                                    Engine.messages.insertElementAt(DataTables.getString(-11), 0);
                                                    break;
                                                }
                                                Engine.messages.insertElementAt(DataTables.getString(-18), 0);
                                                break;
                                            }
                                            Engine.messages.insertElementAt(DataTables.getString(-15), 0);
                                            break;
                                        }
                                        if (herbCount >= spirit[12]) {
                                            short nextId = spirit[14];
                                            short[] nextSpirit = DataTables.getGroupShorts(nextId);
                                            this.spiritIds[pageIndex - 1] = nextId;
                                            this.player.changeAttribute(false, true, 0, nextSpirit[0] * this.player.baseAttributes[0][0] / 100);
                                            this.player.changeAttribute(false, true, 1, nextSpirit[1] * this.player.baseAttributes[1][0] / 100);
                                            this.player.changeAttribute(false, true, 2, nextSpirit[2] * this.player.baseAttributes[2][0] / 100);
                                            this.player.changeAttribute(false, true, 3, nextSpirit[3] * this.player.baseAttributes[3][0] / 100);
                                            this.player.changeAttribute(false, true, 4, nextSpirit[4] * this.player.baseAttributes[4][0] / 100);
                                            this.player.changeAttribute(false, true, 5, nextSpirit[5] * this.player.baseAttributes[5][0] / 100);
                                            this.player.changeAttribute(false, true, 6, nextSpirit[6] * this.player.baseAttributes[6][0] / 100);
                                            this.player.changeAttribute(false, true, 7, nextSpirit[7] * this.player.baseAttributes[7][0] / 100);
                                            this.player.changeAttribute(false, true, 8, nextSpirit[8] * this.player.baseAttributes[8][0] / 100);
                                            this.player.changeAttribute(false, true, 9, nextSpirit[9] * this.player.baseAttributes[9][0] / 100);
                                            this.player.changeItem(154, -spirit[12], true);
                                            this.spiritPhase = 1;
                                            Engine.messages.insertElementAt(DataTables.getString(-11), 0);
                                            break;
                                        }
                                        Engine.messages.insertElementAt(DataTables.getString(-18), 0);
                                        break;
                                    }
                                    Engine.messages.insertElementAt(DataTables.getString(-16), 0);
                                    break;
                                }
                                case 1:
                                    this.spiritPhase = 3;
                                    menuAnim.play(15, 0);
                                    rowOffset = 0;
                                    return;
                                case 2:
                                    rowOffset = 0;
                                    this.spiritPhase = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        this.spiritPhase = 1;
                        rowOffset = 0;
                    }
                }
                // Detail view: confirm or back returns to the grid and replays action 12, the
                // spirit page layout.
                if (this.spiritPhase == 3) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            break;
                        }
                        this.spiritPhase = 1;
                        menuAnim.play(12, 0);
                        return;
                    }
                    this.spiritPhase = 1;
                    menuAnim.play(12, 0);
                    return;
                }
                break;
            // Equipment shop, the same 7-wide grid as the item shop but over equipSlots and
            // without tabs; back returns straight to the map with cursorIndex 0. Confirm on a
            // filled cell opens buy or cancel.
            case 14:
                if (this.equipShopPhase == 0) {
                    if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                        if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                            if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                                if (cursorIndex > 6) {
                                    cursorIndex -= 7;
                                }
                                textScroll = -20;
                                return;
                            }
                            if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                                if (cursorIndex < 21) {
                                    cursorIndex += 7;
                                }
                                textScroll = -20;
                                return;
                            }
                            if (Input.justPressed(Input.LEFT | Input.LEFT_ALT)) {
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                }
                                textScroll = -20;
                                return;
                            }
                            if (Input.justPressed(Input.RIGHT | Input.RIGHT_ALT)) {
                                if (cursorIndex < 27) {
                                    cursorIndex++;
                                }
                                textScroll = -20;
                                return;
                            }
                            break;
                        }
                        if (equipSlots[cursorIndex] != -1) {
                            this.equipShopPhase = 1;
                            return;
                        }
                        break;
                    }
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                    cursorIndex = 0;
                    return;
                }
                if (this.equipShopPhase == 1) {
                    if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                        if (--pageIndex < 0) {
                            pageIndex = 1;
                            return;
                        }
                        break;
                    }
                    if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                        if (++pageIndex > 1) {
                            pageIndex = 0;
                            return;
                        }
                        break;
                    }
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                            break;
                        }
                        this.equipShopPhase = 0;
                        pageIndex = 0;
                        return;
                    }
                    // only the first choice buys and the second cancels, as in state 9
                    if (pageIndex != 0) {
                        if (pageIndex == 1) {
                            this.equipShopPhase = 0;
                            pageIndex = 0;
                        }
                        return;
                    }
                    // Buying pays column 11 out of attribute 11 and adds one copy; after a
                    // purchase the dialog closes, while too little money keeps it open with a
                    // message.
                    short price = DataTables.getItemShorts(equipSlots[cursorIndex], 1)[11];
                    if (this.player.getAttribute(11, false) >= price) {
                        this.player.changeAttribute(false, true, 11, -price);
                        this.player.changeItem(equipSlots[cursorIndex], 1, true);
                        this.equipShopPhase = 0;
                        Engine.messages.insertElementAt(DataTables.getString(-23), 0);
                        break;
                    }
                    Engine.messages.insertElementAt(DataTables.getString(-21), 0);
                    return;
                }
                break;
            // Either of the two keys or the two boxes leaves this list for the map view.
            case 15:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[3])) {
                    if (!Input.justPressed(Input.FIRE) && !Input.touchedRect(buttonRects[4])) {
                        break;
                    }
                    ForgeScene.state = 0;
                    menuAnim.play(11, 0);
                    break;
                }
                ForgeScene.state = 0;
                menuAnim.play(11, 0);
                return;
            // Set bonus details opened from slot 3 of the equipment page; confirm or back returns
            // there.
            case 16:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (!Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER) && !Input.touchedRect(buttonRects[3])) {
                        break;
                    }
                    ForgeScene.state = 1;
                    menuAnim.play(0, 0);
                    return;
                }
                ForgeScene.state = 1;
                menuAnim.play(0, 0);
                return;
            // Level-up popup. It closes on FIRE or FIRE_ALT, when the engine UI is finished, when
            // Engine.isBusy() reports true, or once the timer advanced by draw() reaches 15 *
            // maxLoops; every close resets the timer.
            case 17:
                if (Input.justPressed(Input.FIRE_ALT) || Input.justPressed(Input.FIRE) || Engine.instance.uiState.finished || Engine.isBusy()) {
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                    this.levelUpTimer = 0;
                }
                if (this.levelUpTimer >= 15 * this.maxLoops) {
                    menuAnim.play(11, 0);
                    ForgeScene.state = 0;
                    this.levelUpTimer = 0;
                    return;
                }
                break;
            // Help page: FIRE, FIRE_ALT or the back box marks the panel finished, and tick() drops
            // it on its next call.
            case 18:
                if (!Input.justPressed(Input.FIRE) && !Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    break;
                }
                this.helpPanel.finished = true;
                ForgeScene.state = 7;
                menuAnim.play(6, 0);
                return;
            // Game over: any key shows the loading tip and sets exitRequested, so the next
            // unload() resets the game.
            case 20:
                if (Input.anyKeyPressed()) {
                    GameCanvas.enterLoadingTip(1);
                    exitRequested = true;
                    return;
                }
                break;
            // Item shop menu with five entries wrapping over 0 to 4. Entries 0, 2 and 4 open their
            // dialog only while GameConfig.unlocked at the same index is 0, otherwise a message is
            // queued; entries 1 and 3 open every time. Back returns to the system menu with
            // cursorIndex 4.
            case 21:
                if (!Input.justPressed(Input.FIRE_ALT) && !Input.touchedRect(buttonRects[4])) {
                    if (Input.justPressed(Input.UP | Input.UP_ALT)) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                            return;
                        }
                        cursorIndex = 4;
                        return;
                    }
                    if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
                        if (cursorIndex < 4) {
                            cursorIndex++;
                            return;
                        }
                        cursorIndex = 0;
                        return;
                    }
                    if (!Input.justPressed(Input.FIRE | Input.ENTER | Input.SELECT_ALT) && !Input.touchedRect(buttonRects[3])) {
                        break;
                    }
                    switch (cursorIndex) {
                        case 0:
                            if (GameConfig.unlocked[0] == 0) {
                                ShopDialog.open(0, 0, 0, 0, (byte) 1);
                                return;
                            }
                            Engine.messages.insertElementAt(DataTables.getString(-28), 0);
                            return;
                        case 1:
                            ShopDialog.open(1, 0, 1, 1, (byte) 3);
                            return;
                        case 2:
                            if (GameConfig.unlocked[2] == 0) {
                                ShopDialog.open(2, 0, 2, 2, (byte) 5);
                                return;
                            }
                            Engine.messages.insertElementAt(DataTables.getString(-28), 0);
                            return;
                        case 3:
                            ShopDialog.open(3, 0, 3, 3, (byte) 7);
                            return;
                        case 4:
                            if (GameConfig.unlocked[4] == 0) {
                                ShopDialog.open(4, 0, 4, 4, (byte) 9);
                                return;
                            }
                            Engine.messages.insertElementAt(DataTables.getString(-28), 0);
                            return;
                        default:
                            return;
                    }
                }
                cursorIndex = 4;
                setState((byte) 7);
                menuAnim.play(6, 0);
                return;
            // State 30 takes no input here; draw() hands its painting to GameConfig.paint.
            case 30:
                return;
            default:
                break;
        }
    }

    /**
     * The map is drawn first and each state's panel over it. paintScene and the engine UI come last,
     * so they sit on top of every state.
     */
    public final void draw(Graphics graphics) {
        GameMap.instance.paint(graphics);
        // Holds a page's description text between the steps of one case; it starts null so pages
        // without text skip the scroll logic.
        String text = null;
        switch (ForgeScene.state) {
            case 0: {
                String mapName = GameMap.instance.mapName;
                graphics.setColor(15589266);
                // The name box is 12 pixels wide per character and starts 23 pixels left of the
                // screen center, so a four-character name gets a 48-pixel box.
                graphics.fillRect(GraphicsUtil.screenWidth / 2 - 23, 0, 12 * GameMap.instance.mapName.length(), 18);
                graphics.setColor(0);
                graphics.drawRect(GraphicsUtil.screenWidth / 2 - 23, 0, 12 * GameMap.instance.mapName.length(), 18);
                GraphicsUtil.drawTextWithColor(graphics, mapName, GraphicsUtil.screenWidth / 2 - 22, 0, 20, 16711680, 0);
                if (mapIndex == 1) {
                    int level = this.player.getAttribute(12, false);
                    // Each bar image is clipped to its filled share, computed as a percentage
                    // first: 45 of 120 HP gives 45 * 100 / 120 = 37, and with an 80-pixel bar 37 *
                    // 80 / 100 = 29 pixels show.
                    graphics.setClip(5, 10, this.player.getAttribute(0, true) * 100 / this.player.getAttribute(0, false) * this.hpBarImage.getWidth() / 100,
                            this.hpBarImage.getHeight());
                    graphics.drawImage(this.hpBarImage, 5, 10, 20);
                    graphics.setClip(5, 20, this.player.getAttribute(1, true) * 100 / this.player.getAttribute(1, false) * this.mpBarImage.getWidth() / 100,
                            this.mpBarImage.getHeight());
                    graphics.drawImage(this.mpBarImage, 5, 20, 20);
                    // The experience bar uses the image width minus 70 as its track, and
                    // values[level] as the full value, so the level must be a valid index into
                    // values.
                    graphics.setClip(185, 10, this.player.getAttribute(10, false) * 100 / GraphicsUtil.expTable[level] * (this.expBarImage.getWidth() - 70) / 100,
                            this.expBarImage.getHeight());
                    graphics.drawImage(this.expBarImage, 185, 10, 20);
                    graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    graphics.setColor(0);
                    // The outline covers the whole track, so the clipped fill reads as a share of
                    // it.
                    graphics.drawRect(185, 10, this.expBarImage.getWidth() - 70, this.expBarImage.getHeight());
                    // numberImage is cut into 11 equal cells, so its width / 11 is one glyph.
                    GraphicsUtil.drawTwoNumbers(graphics, numberImage, this.player.getAttribute(0, true), this.player.getAttribute(0, false), 20, 2,
                            numberImage.getWidth() / 11, numberImage.getHeight());
                    GraphicsUtil.drawTwoNumbers(graphics, numberImage, this.player.getAttribute(1, true), this.player.getAttribute(1, false), 20, 12,
                            numberImage.getWidth() / 11, numberImage.getHeight());
                    GraphicsUtil.drawTextWithColor(graphics, "\u7b49\u7ea7", 190, 16, 20, 16711680, 0);
                    GraphicsUtil.drawNumber(graphics, numberImage, this.player.getAttribute(12, false), 217, 20, numberImage.getWidth() / 11, numberImage.getHeight(), 20);
                    GraphicsUtil.drawTwoNumbers(graphics, numberImage, this.player.getAttribute(10, false), GraphicsUtil.expTable[this.player.getAttribute(12, false)], 207, 2,
                            numberImage.getWidth() / 11, numberImage.getHeight());
                    // Four fixed digits sit 20 pixels apart above the quick-slot row, with the
                    // arrow image after them.
                    GraphicsUtil.drawNumber(graphics, numberImage, 1, 65, 275, numberImage.getWidth() / 11, numberImage.getHeight(), 20);
                    GraphicsUtil.drawNumber(graphics, numberImage, 3, 85, 275, numberImage.getWidth() / 11, numberImage.getHeight(), 20);
                    GraphicsUtil.drawNumber(graphics, numberImage, 7, 105, 275, numberImage.getWidth() / 11, numberImage.getHeight(), 20);
                    GraphicsUtil.drawNumber(graphics, numberImage, 9, 125, 275, numberImage.getWidth() / 11, numberImage.getHeight(), 20);
                    graphics.drawImage(this.arrowImage, 145, 275, 20);
                    // Five 19 by 19 frames 20 pixels apart form the quick bar; the icon of slot i
                    // is centered on 60 + i * 20 plus half an icon plus 2.
                    for (int i = 0; i < 5; i++) {
                        StageScene.drawFrame(graphics, 60 + i * 20, 285, 19, 19);
                    }
                    // Skill icons come from one horizontal strip: the clip keeps one cell and the
                    // image shifts left by skillType cells, so with 16-pixel cells type 3 shifts
                    // it 48 pixels. The cell size is taken from itemIconImage's height, so both
                    // strips need the same cell size.
                    for (int i = 0; i < World.hero.skillBar.length; i++) {
                        if (World.hero.skillBar[i] != -1) {
                            int iconX = 60 + i * 20 + itemIconImage.getHeight() / 2 + 2;
                            int iconY = 285 + itemIconImage.getHeight() / 2 + 2;
                            byte skillType = DataTables.getSkillType(World.hero.skillBar[i]);
                            graphics.setClip(iconX - itemIconImage.getHeight() / 2, iconY - itemIconImage.getHeight() / 2, itemIconImage.getHeight(),
                                    itemIconImage.getHeight());
                            graphics.drawImage(this.skillIconImage, iconX - itemIconImage.getHeight() / 2 - skillType * itemIconImage.getHeight(),
                                    iconY - itemIconImage.getHeight() / 2, 20);
                        }
                    }
                    graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    // Items 153 and 154, the ones skill and spirit upgrades consume, get an
                    // animated counter only while held.
                    if (DataTables.getItemValue(153) > 0) {
                        this.fuyinAnim.advance();
                        this.fuyinAnim.draw(graphics, 8, 80);
                        int count = DataTables.getItemValue(153);
                        GraphicsUtil.drawNumber(graphics, numberImage, count, 8 + itemIconImage.getHeight() / 2 + 5, 80 + itemIconImage.getHeight() / 2,
                                numberImage.getWidth() / 11, numberImage.getHeight(), 40);
                    }
                    if (DataTables.getItemValue(154) > 0) {
                        this.jinglingAnim.advance();
                        this.jinglingAnim.draw(graphics, 8, 110);
                        int count = DataTables.getItemValue(154);
                        GraphicsUtil.drawNumber(graphics, numberImage, count, 8 + itemIconImage.getHeight() / 2 + 5, 110 + itemIconImage.getHeight() / 2,
                                numberImage.getWidth() / 11, numberImage.getHeight(), 40);
                    }
                }
                // The popup dialog is drawn only on the map view.
                PopupDialog.draw(graphics);
                break;
            }
            // The list page adds nothing of its own; only the map and the final overlays appear.
            case 2:
                break;
            case 5:
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, true,
                        4731958);
                this.mainPanel.drawTitle(graphics, "\u953b\u9020", true);
                // The grid phases draw the 5 by 4 grid of the items update() listed, using the
                // same strip shifting as the quick bar and the count of each item at the lower
                // right of its cell.
                if (forgePhase != 0 && forgePhase != 1) {
                    if (forgePhase == 2 || forgePhase == 3 || forgePhase == 4) {
                        for (int i = 0; i < 5; i++) {
                            for (int j = 0; j < 4; j++) {
                                StageScene.drawFrame(graphics, 40 + i * 19 + this.mainPanel.originX, 40 + j * 19 + this.mainPanel.originY, 19, 19);
                            }
                        }
                        int gridX = 50 + this.mainPanel.originX;
                        int gridY = 50 + this.mainPanel.originY;
                        for (int i = 0; i < 20 && i + columnOffset * 5 < candidates.size(); i++) {
                            short icon = DataTables.getItemShorts((Integer) candidates.elementAt(i + columnOffset * 5), 1)[0];
                            graphics.setClip(gridX + i % 5 * 19 - itemIconImage.getHeight() / 2, gridY + i / 5 * 19 - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, gridX + i % 5 * 19 - itemIconImage.getHeight() / 2 - icon * itemIconImage.getHeight(),
                                    gridY + i / 5 * 19 - itemIconImage.getHeight() / 2, 20);
                            int count = DataTables.getItemValue((Integer) candidates.elementAt(i + columnOffset * 5));
                            GraphicsUtil.drawNumber(graphics, numberImage, count, gridX + i % 5 * 19 + itemIconImage.getHeight() / 2,
                                    gridY + i / 5 * 19 + itemIconImage.getHeight() / 2, numberImage.getWidth() / 11, numberImage.getHeight(), 40);
                        }
                        // With menuOpen set, a blinking box 25 pixels per step marks cursorIndex
                        // in the left column.
                        if (menuOpen) {
                            int blinkX = 10 + this.mainPanel.originX;
                            int blinkY = 38 + cursorIndex * 25 + this.mainPanel.originY;
                            this.mainPanel.drawBlinkRect(graphics, blinkX, blinkY, 40, 25);
                        }
                        int selX = 40 + pageIndex % 5 * 19 + this.mainPanel.originX;
                        int selY = 40 + pageIndex / 5 * 19 + this.mainPanel.originY;
                        this.mainPanel.drawBlinkRect(graphics, selX, selY, 19, 19);
                        StageScene.drawFrame(graphics, 10 + this.mainPanel.originX, 140 + this.mainPanel.originY, 150, 45);
                        findAnimFrame(forgePhase == 3 ? 1 : 4);
                        menuAnim.getFrameDataById(1);
                        int textX = 15 + this.mainPanel.originX;
                        int textY = 150 + this.mainPanel.originY;
                        String itemName = null;
                        if (pageIndex + columnOffset * 5 < candidates.size()) {
                            text = DataTables.getItemDescription(((Integer) candidates.elementAt(pageIndex + columnOffset * 5)).intValue());
                            itemName = DataTables.getItemName(((Integer) candidates.elementAt(pageIndex + columnOffset * 5)).intValue());
                        }
                        // The description is assumed to fit 12 characters per line and scrolls
                        // past one line. textScroll rises by one per frame from -20 and restarts
                        // after passing lines * 20 - 15: 40 characters make 4 lines, so it runs
                        // from -20 until it passes 65. Lines sit at textY + i * 18 - textScroll +
                        // 15 in a 35-pixel clip, so at -20 the text starts below the box and rolls
                        // in.
                        if (text != null) {
                            int lines = text.length() % 12 == 0 ? text.length() / 12 : text.length() / 12 + 1;
                            if (lines > 1) {
                                if (textScroll++ > lines * 20 - 35 + 20) {
                                    textScroll = -20;
                                }
                            } else {
                                textScroll = 0;
                            }
                            DataTables.getItemShorts((Integer) candidates.elementAt(pageIndex + columnOffset * 5), 1);
                            GraphicsUtil.setTextColor(-1, -1);
                            graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                            GraphicsUtil.drawText(graphics, itemName + "\uff1a", textX, textY - 10, 36);
                            graphics.setClip(textX, textY, 150, 35);
                            GraphicsUtil.setTextColor(52224, 0);
                            String[] wrapped = GraphicsUtil.wrapText(text, 132, 0);
                            for (int i = 0; i < wrapped.length; i++) {
                                GraphicsUtil.drawText(graphics, wrapped[i], textX, textY + i * 18 - textScroll + 15, 20);
                            }
                            GraphicsUtil.setTextColor(16777215, 16777215);
                        }
                    }
                } else {
                    // Phases 0 and 1 draw the layout animation; frame 6 marks where the forge cost
                    // of 300 is printed.
                    menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                    short[] costFrame = findAnimFrame(6);
                    GraphicsUtil.drawNumber(graphics, numberYellowImage, 300, centerX + costFrame[0], centerY + costFrame[1], numberYellowImage.getWidth() / 11,
                            numberYellowImage.getHeight(), 20);
                    if (forgePhase == 1) {
                        // The cursor on spot c uses frame c + 1; spots 0 to 2 show selectorImage
                        // and the two buttons below show forgeIcon, shifted 4 pixels on spot 4.
                        short[] cursorFrame = findAnimFrame(cursorIndex + 1);
                        if (cursorIndex > 2) {
                            if (cursorIndex == 3) {
                                graphics.drawImage(forgeIcon, centerX + cursorFrame[0], centerY + cursorFrame[1], 3);
                            }
                            if (cursorIndex == 4) {
                                graphics.drawImage(forgeIcon, centerX + cursorFrame[0] + 4, centerY + cursorFrame[1], 3);
                            }
                        } else {
                            graphics.drawImage(selectorImage, centerX + cursorFrame[0], centerY + cursorFrame[1], 3);
                        }
                        // Frames 3, 2 and 1 hold the stone, the forged item and the extra pick,
                        // matching spots 2, 1 and 0 of the cursor.
                        short[] stoneFrame = findAnimFrame(3);
                        if (this.equipChoice[1] != -1) {
                            short icon = DataTables.getItemShorts(this.equipChoice[1], 1)[0];
                            graphics.setClip(centerX + stoneFrame[0] - itemIconImage.getHeight() / 2, centerY + stoneFrame[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, centerX + stoneFrame[0] - itemIconImage.getHeight() / 2 - icon * itemIconImage.getHeight(),
                                    centerY + stoneFrame[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        short[] weaponFrame = findAnimFrame(2);
                        if (this.equipChoice[0] != -1) {
                            short icon = DataTables.getItemShorts(this.equipChoice[0], 1)[0];
                            graphics.setClip(centerX + weaponFrame[0] - itemIconImage.getHeight() / 2, centerY + weaponFrame[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, centerX + weaponFrame[0] - itemIconImage.getHeight() / 2 - icon * itemIconImage.getHeight(),
                                    centerY + weaponFrame[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        short[] charmFrame = findAnimFrame(1);
                        if (this.equipChoice[2] != -1) {
                            short icon = DataTables.getItemShorts(this.equipChoice[2], 1)[0];
                            graphics.setClip(centerX + charmFrame[0] - itemIconImage.getHeight() / 2, centerY + charmFrame[1] - itemIconImage.getHeight() / 2,
                                    itemIconImage.getHeight(), itemIconImage.getHeight());
                            graphics.drawImage(itemIconImage, centerX + charmFrame[0] - itemIconImage.getHeight() / 2 - icon * itemIconImage.getHeight(),
                                    centerY + charmFrame[1] - itemIconImage.getHeight() / 2, 20);
                        }
                        // Spots 0 to 2 show a help panel, at y 100 for spot 0 and y 10 for the
                        // others, with text that scrolls once it is longer than two lines.
                        if (cursorIndex < 3) {
                            int panelY = 10;
                            if (cursorIndex == 0) {
                                panelY = 100;
                            }
                            Assets.panelImage.getWidth();
                            Assets.panelImage.getHeight();
                            graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                            GraphicsUtil.drawPanel(graphics, 20, panelY, 160, 60);
                            int textY = panelY + 5;
                            if (cursorIndex == 0) {
                                text = "\u653e\u5165\u953b\u9020\u77f3\uff0c\u953b\u9020\u6b66\u5668\u6210\u529f\u7387\u8fbe\u5230\u767e\u5206\u4e4b\u767e\u3002\u5426\u5219\uff0c\u953b\u9020\u6b66\u5668\u4f1a\u6709\u5931\u8d25\u7684\u53ef\u80fd\u3002\u6ce8\uff0c\u4e0d\u653e\u5165\u953b\u9020\u77f3\u4e5f\u53ef\u953b\u9020\u3002";
                            } else if (cursorIndex == 1) {
                                text = "\u53ea\u80fd\u953b\u9020\u6b66\u5668\u3002\u953b\u9020\u6b66\u5668\u6210\u529f\u540e\uff0c\u80fd\u529b\u4f1a\u5927\u5927\u63d0\u5347\u3002\u5931\u8d25\u5219\u6b66\u5668\u7834\u635f\u6d88\u5931\u3002";
                            } else if (cursorIndex == 2) {
                                text = "\u4e0d\u540c\u989c\u8272\u7684\u88c5\u5907\u53ea\u80fd\u5bf9\u5e94\u4e0d\u540c\u989c\u8272\u7684\u70bc\u5316\u77f3\u3002";
                            }
                            if (text != null) {
                                int lines = text.length() % 12 == 0 ? text.length() / 12 : text.length() / 12 + 1;
                                if (lines > 2) {
                                    if (textScroll++ > lines * 20 - 50 + 20) {
                                        textScroll = -20;
                                    }
                                } else {
                                    textScroll = 0;
                                }
                                graphics.setColor(16777215);
                                graphics.setClip(25, textY, 150, 50);
                                GraphicsUtil.setTextColor(13770762, 0);
                                String[] wrapped = GraphicsUtil.wrapText(text, 144, 0);
                                for (int i = 0; i < wrapped.length; i++) {
                                    GraphicsUtil.drawText(graphics, wrapped[i], 25, textY + i * 18 - textScroll + 15, 20);
                                }
                                GraphicsUtil.setTextColor(0, 0);
                            }
                        }
                    }
                }
                graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            case 6:
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, false,
                        4731958);
                this.mainPanel.drawTitle(graphics, "\u58f0\u97f3\u8bbe\u7f6e", false);
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            case 7: {
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, false,
                        4731958);
                this.mainPanel.drawTitle(graphics, "\u7cfb\u7edf", false);
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                // The cursor for entry n uses frame n of the system menu action.
                short[] cursorFrame = findAnimFrame(0 + cursorIndex);
                graphics.drawImage(this.cursorImage, cursorFrame[0] + centerX, cursorFrame[1] + centerY, 20);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            }
            case 8: {
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, false,
                        4731958);
                this.mainPanel.drawTitle(graphics, "\u4fdd\u5b58\u8bb0\u5f55", false);
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                GraphicsUtil.setTextColor(0, 16777215);
                // Each save slot shows its stored date string just above its frame, and the
                // highlight image keeps the center x and takes only the y of the cursor frame.
                short[] slotFrame0 = findAnimFrame(0);
                GraphicsUtil.setTextColor(16776960, -1);
                GraphicsUtil.drawText(graphics, GraphicsUtil.dateStrings[0], centerX + slotFrame0[0], centerY + slotFrame0[1] - 9, 17);
                short[] slotFrame1 = findAnimFrame(1);
                GraphicsUtil.drawText(graphics, GraphicsUtil.dateStrings[1], centerX + slotFrame1[0], centerY + slotFrame1[1] - 9, 17);
                short[] slotFrame2 = findAnimFrame(2);
                GraphicsUtil.drawText(graphics, GraphicsUtil.dateStrings[2], centerX + slotFrame2[0], centerY + slotFrame2[1] - 9, 17);
                GraphicsUtil.setTextColor(0, 0);
                short[] cursorFrame = findAnimFrame(cursorIndex);
                graphics.drawImage(this.frameImage, centerX, centerY + cursorFrame[1], 3);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            }
            case 12:
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, true,
                        4731958);
                if (this.skillPhase != 4) {
                    this.mainPanel.drawTitle(graphics, "\u6280\u80fd", true);
                }
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                // Frames 1 to 11 show columns 8 and 9 of each skill and frames 12 to 22 its icon,
                // where a zero column 8 gets the corner image. These are the same frame ids
                // pageIndex moves over.
                if (this.skillPhase == 0 || this.skillPhase == 1 || this.skillPhase == 2 || this.skillPhase == 3) {
                    for (int i = 0; i < this.skillIds.length; i++) {
                        short[] frame = findAnimFrame(i + 1);
                        short[] skill;
                        if ((skill = DataTables.getSkillShorts(this.skillIds[i])) != null) {
                            GraphicsUtil.drawTwoNumbers(graphics, numberImage, skill[8], skill[9], centerX + frame[0], centerY + frame[1], numberImage.getWidth() / 11,
                                    numberImage.getHeight());
                        }
                    }
                    graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    for (int i = 0; i < this.skillIds.length; i++) {
                        short[] frame = findAnimFrame(i + 12);
                        short[] skill;
                        if ((skill = DataTables.getSkillShorts(this.skillIds[i])) != null && skill[8] == 0) {
                            graphics.drawImage(this.cornerImage, centerX + frame[0], centerY + frame[1], 3);
                        }
                    }
                }
                if (this.skillPhase == 1) {
                    short[] frame = findAnimFrame(pageIndex);
                    graphics.drawImage(selectorImage, centerX + frame[0], centerY + frame[1], 3);
                    // Ids above 16 are the third row and below in the column tables; for them the
                    // name and text panels move up to y 60 and 80, otherwise they sit at 120 and
                    // 140.
                    if (pageIndex > 16) {
                        Assets.panelImage.getWidth();
                        Assets.panelImage.getHeight();
                        GraphicsUtil.drawPanel(graphics, 15, 60, 70, 20);
                        Assets.panelImage.getWidth();
                        Assets.panelImage.getHeight();
                        GraphicsUtil.drawPanel(graphics, 15, 80, 155, 50);
                    } else {
                        Assets.panelImage.getWidth();
                        Assets.panelImage.getHeight();
                        GraphicsUtil.drawPanel(graphics, 15, 120, 70, 20);
                        Assets.panelImage.getWidth();
                        Assets.panelImage.getHeight();
                        GraphicsUtil.drawPanel(graphics, 15, 140, 155, 50);
                    }
                    int textY = pageIndex > 16 ? 85 : 145;
                    String skillName = DataTables.getSkillName(this.skillIds[pageIndex - 12]);
                    GraphicsUtil.setTextColor(13770762, 0);
                    GraphicsUtil.drawText(graphics, skillName, 20, textY - 22, 20);
                    String description;
                    if ((description = DataTables.getSkillDescription(this.skillIds[pageIndex - 12])) != null) {
                        int lines = description.length() % 12 == 0 ? description.length() / 12 : description.length() / 12 + 1;
                        if (lines > 2) {
                            if (textScroll++ > lines * 20 - 40 + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(20, textY, 145, 40);
                        GraphicsUtil.setTextColor(13770762, 0);
                        String[] wrapped = GraphicsUtil.wrapText(description, 144, 0);
                        for (int i = 0; i < wrapped.length; i++) {
                            GraphicsUtil.drawText(graphics, wrapped[i], 20, textY + i * 18 - textScroll + 15, 20);
                        }
                        GraphicsUtil.setTextColor(0, 0);
                    }
                }
                if (this.skillPhase == 2) {
                    // The option list is given column 10, the seal count an upgrade takes,
                    // together with the ids of its four entries.
                    GraphicsUtil.drawOptionMenu(graphics, DataTables.getSkillShorts(this.skillIds[pageIndex - 12])[10], 10, new int[]{13, 14, 21, 5}, rowOffset,
                            edgeImage, textImage, numberRedImage);
                }
                if (this.skillPhase == 3) {
                    GraphicsUtil.drawOptionMenu(graphics, -1, -1, new int[]{15, 16, 17, 18, 19}, columnOffset, edgeImage, textImage, numberRedImage);
                }
                // The detail view sizes its text from frame 6: width / 12 characters per line and
                // height / 20 visible lines. A 144 by 60 area fits 12 characters on 3 lines, so a
                // 50-character text makes 5 lines and scrolls until textScroll passes 5 * 20 - 60
                // + 20 = 60.
                if (this.skillPhase == 4) {
                    short[] area = menuAnim.getFrameDataById(6);
                    int areaX = centerX + area[0];
                    int areaY = centerY + area[1];
                    short areaWidth = area[2];
                    short areaHeight = area[3];
                    int charsPerLine = areaWidth / 12;
                    String description;
                    if ((description = DataTables.getSkillDescription(this.skillIds[pageIndex - 12])) != null) {
                        int lines = description.length() % charsPerLine == 0 ? description.length() / charsPerLine : description.length() / charsPerLine + 1;
                        if (lines > areaHeight / 20) {
                            if (textScroll++ > lines * 20 - areaHeight + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                        GraphicsUtil.setTextColor(1044480, -1);
                        String[] wrapped = GraphicsUtil.wrapText(description, 144, 0);
                        for (int i = 0; i < wrapped.length; i++) {
                            GraphicsUtil.drawText(graphics, wrapped[i], areaX, areaY + i * 18 - textScroll + 15, 20);
                        }
                        GraphicsUtil.setTextColor(0, 0);
                    }
                }
                graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            case 13:
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, true,
                        4731958);
                if (this.spiritPhase != 3) {
                    this.mainPanel.drawTitle(graphics, "\u7cbe\u7075", true);
                }
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                // Frames 8 to 14 show columns 10 and 11 of each spirit and frames 1 to 7 its icon,
                // where a zero column 10 gets the corner image; pageIndex moves over frames 1 to
                // 7.
                if (this.spiritPhase == 0 || this.spiritPhase == 1 || this.spiritPhase == 2) {
                    for (int i = 0; i < this.spiritIds.length; i++) {
                        short[] frame = findAnimFrame(i + 8);
                        short[] spirit;
                        if ((spirit = DataTables.getGroupShorts(this.spiritIds[i])) != null) {
                            GraphicsUtil.drawTwoNumbers(graphics, numberImage, spirit[10], spirit[11], centerX + frame[0], centerY + frame[1], numberImage.getWidth() / 11,
                                    numberImage.getHeight());
                        }
                    }
                    graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    for (int i = 0; i < this.spiritIds.length; i++) {
                        short[] frame = findAnimFrame(i + 1);
                        short[] spirit;
                        if ((spirit = DataTables.getGroupShorts(this.spiritIds[i])) != null && spirit[10] == 0) {
                            graphics.drawImage(this.cornerImage, centerX + frame[0], centerY + frame[1], 3);
                        }
                    }
                }
                if (this.spiritPhase == 1) {
                    short[] frame = findAnimFrame(pageIndex);
                    graphics.drawImage(selectorImage, centerX + frame[0], centerY + frame[1], 3);
                    // Ids above 4 are the lower rows, and for them the text panel moves up to y
                    // 60. The text comes from DataTables.getGroupName for the spirit and scrolls
                    // once it is longer than three lines.
                    if (pageIndex > 4) {
                        Assets.panelImage.getWidth();
                        Assets.panelImage.getHeight();
                        GraphicsUtil.drawPanel(graphics, 17, 60, 155, 50);
                    } else {
                        Assets.panelImage.getWidth();
                        Assets.panelImage.getHeight();
                        GraphicsUtil.drawPanel(graphics, 17, 120, 155, 50);
                    }
                    int textY = pageIndex > 4 ? 50 : 110;
                    String description;
                    if ((description = DataTables.getGroupName(this.spiritIds[pageIndex - 1])) != null) {
                        int lines = description.length() % 12 == 0 ? description.length() / 12 : description.length() / 12 + 1;
                        if (lines > 3) {
                            if (textScroll++ > lines * 20 - 60 + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(22, textY, 145, 60);
                        GraphicsUtil.setTextColor(13770762, 0);
                        String[] wrapped = GraphicsUtil.wrapText(description, 144, 0);
                        for (int i = 0; i < wrapped.length; i++) {
                            GraphicsUtil.drawText(graphics, wrapped[i], 22, textY + i * 18 - textScroll + 15, 20);
                        }
                        GraphicsUtil.setTextColor(0, 0);
                    }
                }
                // The option list is given column 12, the herb count an upgrade takes.
                if (this.spiritPhase == 2) {
                    GraphicsUtil.drawOptionMenu(graphics, DataTables.getGroupShorts(this.spiritIds[pageIndex - 1])[12], 22, new int[]{13, 21, 5}, rowOffset, edgeImage,
                            textImage, numberRedImage);
                }
                if (this.spiritPhase == 3) {
                    short[] area = menuAnim.getFrameDataById(6);
                    int areaX = centerX + area[0];
                    int areaY = centerY + area[1];
                    short areaWidth = area[2];
                    short areaHeight = area[3];
                    int charsPerLine = areaWidth / 12;
                    String description;
                    if ((description = DataTables.getGroupName(this.spiritIds[pageIndex - 1])) != null) {
                        int lines = description.length() % charsPerLine == 0 ? description.length() / charsPerLine : description.length() / charsPerLine + 1;
                        if (lines > areaHeight / 20) {
                            if (textScroll++ > lines * 20 - areaHeight + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                        GraphicsUtil.setTextColor(1044480, -1);
                        String[] wrapped = GraphicsUtil.wrapText(description, GraphicsUtil.screenWidth - 96, 0);
                        for (int i = 0; i < wrapped.length; i++) {
                            GraphicsUtil.drawText(graphics, wrapped[i], areaX, areaY + i * 18 - textScroll + 15, 20);
                        }
                        GraphicsUtil.setTextColor(0, 0);
                    }
                }
                graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            case 14: {
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                // The grid starts at frame 0 and its cell spacing is the x distance from frame 0
                // to frame 1; cell i sits in column i % 7 and row i / 7, so cell 10 is column 3 of
                // row 1.
                short firstX = findAnimFrame(0)[0];
                int spacing = findAnimFrame(1)[0] - firstX;
                short[] gridFrame = findAnimFrame(0);
                for (int i = 0; i < equipSlots.length && equipSlots[i] != -1; i++) {
                    short icon = DataTables.getItemShorts(equipSlots[i], 1)[0];
                    graphics.setClip(centerX + gridFrame[0] + i % 7 * spacing - itemIconImage.getHeight() / 2,
                            centerY + gridFrame[1] + i / 7 * spacing - itemIconImage.getHeight() / 2, itemIconImage.getHeight(), itemIconImage.getHeight());
                    graphics.drawImage(itemIconImage, centerX + gridFrame[0] + i % 7 * spacing - itemIconImage.getHeight() / 2 - icon * itemIconImage.getHeight(),
                            centerY + gridFrame[1] + i / 7 * spacing - itemIconImage.getHeight() / 2, 20);
                }
                graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                graphics.drawImage(selectorImage, centerX + gridFrame[0] + cursorIndex % 7 * spacing, centerY + gridFrame[1] + cursorIndex / 7 * spacing, 3);
                short[] area = menuAnim.getFrameDataById(4);
                int areaX = centerX + area[0];
                int areaY = centerY + area[1];
                short areaWidth = area[2];
                short areaHeight = area[3];
                int charsPerLine = areaWidth / 12;
                String description;
                if ((description = DataTables.getItemDescription(equipSlots[cursorIndex])) != null) {
                    int lines = description.length() % charsPerLine == 0 ? description.length() / charsPerLine : description.length() / charsPerLine + 1;
                    if (lines > areaHeight / 20) {
                        if (textScroll++ > lines * 20 - areaHeight + 20) {
                            textScroll = -20;
                        }
                    } else {
                        textScroll = 0;
                    }
                    graphics.setColor(16777215);
                    graphics.setClip(areaX, areaY, areaWidth, areaHeight);
                    GraphicsUtil.setTextColor(13770762, 0);
                    String[] wrapped = GraphicsUtil.wrapText(description, GraphicsUtil.screenWidth - 24, 0);
                    for (int i = 0; i < wrapped.length; i++) {
                        GraphicsUtil.drawText(graphics, wrapped[i], areaX, areaY + i * 18 - textScroll + 15, 20);
                    }
                    GraphicsUtil.setTextColor(0, 0);
                }
                if (this.equipShopPhase == 1) {
                    GraphicsUtil.drawOptionMenu(graphics, DataTables.getItemShorts(equipSlots[cursorIndex], 1)[11], 11, new int[]{12, 5}, pageIndex, edgeImage,
                            textImage, numberRedImage);
                }
                // Frame 2 shows attribute 11, the amount purchases are paid from.
                short[] moneyFrame = findAnimFrame(2);
                GraphicsUtil.drawNumber(graphics, numberYellowImage, this.player.getAttribute(11, false), centerX + moneyFrame[0], centerY + moneyFrame[1],
                        numberYellowImage.getWidth() / 11, numberYellowImage.getHeight(), 20);
                break;
            }
            case 15: {
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                short[] area = menuAnim.getFrameDataById(5);
                int areaX = centerX + area[0];
                int areaY = centerY + area[1];
                graphics.setClip(areaX, areaY, area[2], area[3]);
                graphics.setColor(16777215);
                // Names are drawn 18 pixels apart in the clip of frame 5, each entry parsed as an
                // item id, stopping at the first null entry.
                for (int i = 0; i < GameCanvas.fileTable[recipeIndex].length && GameCanvas.fileTable[0][i] != null; i++) {
                    String itemName = DataTables.getItemName(Integer.parseInt(GameCanvas.fileTable[0][i]));
                    GraphicsUtil.setTextColor(13770762, 0);
                    GraphicsUtil.drawText(graphics, itemName, areaX, areaY + i * 18, 20);
                    GraphicsUtil.setTextColor(0, 0);
                }
                break;
            }
            case 17: {
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, false,
                        4731958);
                this.mainPanel.drawTitle(graphics, "\u606d\u559c,\u4f60\u5347\u7ea7\u4e86\uff01", false);
                // The ten gains for the current level are drawn 15 pixels apart under frame 8, and
                // each drawn frame adds one to levelUpTimer, which update() reads to close the
                // popup.
                short[] area = menuAnim.getFrameDataById(8);
                int textX = GraphicsUtil.screenWidth >> 1;
                int textY = centerY + area[1];
                int level = this.player.getAttribute(12, false);
                GraphicsUtil.setTextColor(16776960, -1);
                GraphicsUtil.drawText(graphics, "\u751f\u547d + " + DataTables.getLevelGains(level)[0], textX, textY, 17);
                GraphicsUtil.drawText(graphics, "\u9b54\u6cd5 + " + DataTables.getLevelGains(level)[1], textX, textY + 15, 17);
                GraphicsUtil.drawText(graphics, "\u653b\u51fb + " + DataTables.getLevelGains(level)[2], textX, textY + 30, 17);
                GraphicsUtil.drawText(graphics, "\u9632\u5fa1 + " + DataTables.getLevelGains(level)[3], textX, textY + 45, 17);
                GraphicsUtil.drawText(graphics, "\u9b54\u653b + " + DataTables.getLevelGains(level)[4], textX, textY + 60, 17);
                GraphicsUtil.drawText(graphics, "\u9b54\u9632 + " + DataTables.getLevelGains(level)[5], textX, textY + 75, 17);
                GraphicsUtil.drawText(graphics, "\u547d\u4e2d + " + DataTables.getLevelGains(level)[6], textX, textY + 90, 17);
                GraphicsUtil.drawText(graphics, "\u8eb2\u95ea + " + DataTables.getLevelGains(level)[7], textX, textY + 105, 17);
                GraphicsUtil.drawText(graphics, "\u66b4\u95ea + " + DataTables.getLevelGains(level)[8], textX, textY + 120, 17);
                GraphicsUtil.drawText(graphics, "\u66b4\u51fb + " + DataTables.getLevelGains(level)[9], textX, textY + 135, 17);
                this.levelUpTimer++;
                graphics.setColor(4731958);
                graphics.fillRect(textX - 51, textY + 135 + 15, 102, 19);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            }
            case 18:
                // The help page is drawn only while a panel exists; after tick() drops it, a frame
                // still in state 18 shows only the map and the overlays.
                if (this.helpPanel != null) {
                    this.mainPanel.drawPanel(graphics, 0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, false, 4731958);
                    String title = "\u5e2e\u52a9";
                    GraphicsUtil.setTextColor(16768665, -1);
                    GraphicsUtil.drawText(graphics, title, GraphicsUtil.screenWidth >> 1, this.mainPanel.originY - 40, 17);
                    graphics.setColor(16774877);
                    graphics.fillRect(this.mainPanel.originX - 20, 9 + this.mainPanel.originY - 45 + 18, this.mainPanel.panelWidth + 30, 1);
                    menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                    this.helpPanel.scroller.paint(graphics);
                    graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
                    // back button in the lower right corner of the panel
                    int buttonX = this.mainPanel.panelWidth - 37 + this.mainPanel.originX;
                    int buttonY = this.mainPanel.panelHeight - 20 + this.mainPanel.originY;
                    graphics.setColor(9397609);
                    graphics.fillRect(buttonX + 10, buttonY + 50, 36, 19);
                    graphics.setColor(16774877);
                    graphics.drawRect(buttonX + 10, buttonY + 50, 35, 18);
                    graphics.setColor(0);
                    graphics.drawRect(buttonX + 1 + 10, buttonY + 51, 33, 16);
                    GraphicsUtil.setTextColor(16768665, -1);
                    GraphicsUtil.drawText(graphics, "\u8fd4\u56de", buttonX + 15, buttonY + 53, 0);
                }
                break;
            case 20:
                // A full-width panel 60 pixels tall is centered vertically, with the message 5
                // pixels inside its top.
                GraphicsUtil.drawPanel(graphics, 0, GraphicsUtil.screenHeight / 2 - 30, GraphicsUtil.screenWidth, 60);
                GraphicsUtil.drawTextWithColor(graphics, "\u6e38\u620f\u7ed3\u675f\uff0c\u4efb\u610f\u952e\u9000\u51fa\u3002", 5,
                        GraphicsUtil.screenHeight / 2 - 30 + 5, 20, 16777215, 16777215);
                break;
            case 21: {
                this.mainPanel.drawPanel(graphics, this.mainPanel.originX, this.mainPanel.originY, this.mainPanel.panelWidth, this.mainPanel.panelHeight - 20, false,
                        4731958);
                this.mainPanel.drawTitle(graphics, "\u9053\u5177\u5546\u5e97", false);
                menuAnim.draw(graphics, GraphicsUtil.screenWidth / 2, GraphicsUtil.screenHeight / 2);
                short[] cursorFrame = findAnimFrame(0 + cursorIndex);
                graphics.drawImage(this.cursorImage, cursorFrame[0] + centerX, cursorFrame[1] + centerY, 20);
                this.mainPanel.drawButton(graphics, true, (byte) 1);
                this.mainPanel.drawButton(graphics, false, (byte) 2);
                break;
            }
            case 30:
                GameConfig.paint(graphics);
                break;
            default:
                break;
        }
        this.mainPanel.paintScene(graphics, ForgeScene.state);
        Engine.instance.uiState.paint(graphics);
    }

    /**
     * Sets the counter of slot 0 to 5 to 17; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void markDirty(int slot) {
        dirtySlots[slot] = 17;
    }

    /**
     * While a help panel exists, only it is updated: UP and DOWN are read with isDown, so
     * scrolling repeats while held, and FIRE_ALT or a tap in the 48 by 24 corner closes it back to
     * the system menu. The engine, the world and the menu animations wait until the panel is
     * dropped on the next tick.
     */
    public final void tick(long time) {
        if (this.helpPanel != null) {
            HelpScreen help = this.helpPanel;
            HelpScroller scroller = help.scroller;
            if (Input.isDown(Input.UP | Input.UP_ALT)) {
                scroller.scroll(true);
            } else if (Input.isDown(Input.DOWN | Input.DOWN_ALT)) {
                scroller.scroll(false);
            }
            if (Input.isDown(Input.FIRE_ALT) || Input.touchedArea(GraphicsUtil.screenWidth - 48, GraphicsUtil.screenHeight - 24, 48, 24)) {
                help.finished = true;
            }
            // finished may come from the checks above or from update() in state 18; either way the
            // panel is dropped and the system menu returns with action 6.
            if (this.helpPanel.finished) {
                this.helpPanel = null;
                ForgeScene.state = 7;
                menuAnim.play(6, 0);
            }
            return;
        }
        // The engine advances on every tick without a help panel, before the role check and the
        // per-state animations.
        Engine.instance.update();
        // Once the engine is idle or its UI is finished, and nothing is paused or pending, the
        // view role follows the player's state code modulo 3. For example, code 7 gives role 1,
        // with variant 1 only in mode 1. Codes 0 to 2 are left alone.
        if ((Engine.isBusy() || Engine.instance.uiState.finished) && !Engine.paused && !Engine.hasPending && this.player.stateCode != 0
                && this.player.stateCode != 1 && this.player.stateCode != 2) {
            int role = this.player.stateCode % 3;
            int variant = role == 1 && this.player.mode == 1 ? 1 : 0;
            this.player.setViewRole((byte) role, (byte) variant);
        }
        // Only the map view updates the map and the three buffer animations; the pages advance
        // menuAnim alone, and states without a case here, such as 11 and 21, hold it still.
        switch (ForgeScene.state) {
            case 0:
                GameMap.instance.update(0L);
                menuAnim.advance();
                bufferAnim2.advance();
                bufferAnim3.advance();
                bufferAnim1.advance();
                return;
            case 1:
                menuAnim.advance();
                return;
            case 2:
                menuAnim.advance();
                return;
            case 3:
                menuAnim.advance();
                return;
            case 4:
                menuAnim.advance();
                return;
            case 5:
                menuAnim.advance();
                return;
            case 6:
                menuAnim.advance();
                return;
            case 7:
                menuAnim.advance();
                return;
            case 8:
                menuAnim.advance();
                return;
            case 9:
                menuAnim.advance();
                return;
            case 10:
                menuAnim.advance();
                return;
            case 12:
                menuAnim.advance();
                return;
            case 13:
                menuAnim.advance();
                return;
            case 14:
                // The equipment shop switches menuAnim to action 13 on the first tick it finds
                // another action playing, and advances it from the next tick on.
                if (menuAnim.getAction() != 13) {
                    menuAnim.play(13, 0);
                    return;
                }
                menuAnim.advance();
                return;
            case 15:
                menuAnim.advance();
                break;
            case 16:
                menuAnim.advance();
                return;
            case 17:
                menuAnim.advance();
                return;
            case 18:
                menuAnim.advance();
                return;
            case 20:
                return;
            default:
                break;
        }
    }

    /**
     * Returns the first frame of menuAnim's current action whose element 3 equals id; callers read
     * elements 0 and 1 as offsets from the screen center. It returns null when no frame matches,
     * and callers index the result at once, so every id a page asks for has to exist in the action
     * it played.
     */
    private static short[] findAnimFrame(int id) {
        for (int i = 0; i < menuAnim.getFrameCount(); i++) {
            if (menuAnim.getFrame(i)[3] == id) {
                return menuAnim.getFrame(i);
            }
        }
        return null;
    }

    // collects the carried items of the given equipment kind
    private void fillCandidates(int kind) {
        // The list is cleared first, then every entry of World.hero.items whose data column 12
        // equals kind is appended in bag order, duplicates included; a kind other than 0 to 3
        // leaves it empty.
        candidates.removeAllElements();
        switch (kind) {
            case 0:
                for (int i = 0; i < World.hero.items.size(); i++) {
                    if (DataTables.getItemShorts(((Integer) World.hero.items.elementAt(i)).intValue(), 1)[12] == 0) {
                        candidates.addElement(World.hero.items.elementAt(i));
                    }
                }
                return;
            case 1:
                for (int i = 0; i < World.hero.items.size(); i++) {
                    if (DataTables.getItemShorts(((Integer) World.hero.items.elementAt(i)).intValue(), 1)[12] == 1) {
                        candidates.addElement(World.hero.items.elementAt(i));
                    }
                }
                return;
            case 2:
                for (int i = 0; i < World.hero.items.size(); i++) {
                    if (DataTables.getItemShorts(((Integer) World.hero.items.elementAt(i)).intValue(), 1)[12] == 2) {
                        candidates.addElement(World.hero.items.elementAt(i));
                    }
                }
                return;
            case 3:
                for (int i = 0; i < World.hero.items.size(); i++) {
                    if (DataTables.getItemShorts(((Integer) World.hero.items.elementAt(i)).intValue(), 1)[12] == 3) {
                        candidates.addElement(World.hero.items.elementAt(i));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the map named by GameMap.title: clears GameMap.dirty, loads the map, remembers its
     * name for unload(), allows saving and returns to the map view. It then places the hero, moves
     * the camera and tile layer to it, and restores the map's event switches from the record store
     * or from a loaded save.
     */
    public final void load() {
        if (GameMap.dirty) {
            GameMap.dirty = false;
        }
        GameMap.instance.loadMap(GameMap.title);
        this.currentMapName = GameMap.title;
        canSave = true;
        ForgeScene.state = 0;
        menuAnim.play(11, 0);
        if (World.hero != null) {
            // A loaded save puts the hero where it was saved; otherwise the hero starts at the
            // map's start point.
            if (this.loadedFromSave) {
                World.hero.setX(savedHeroX, false);
                World.hero.setY(savedHeroY, false);
            } else {
                World.hero.setX(GameMap.startX, false);
                World.hero.setY(GameMap.startY, false);
            }
            World.cameraX = World.hero.shape.x;
            World.cameraY = World.hero.shape.y;
            // Tile coordinates are pixel positions divided by the tile size: x 100 with 16-pixel
            // tiles gives tile 6.
            int tileX = World.hero.shape.x / TileLayer.getTileWidth();
            int tileY = World.hero.shape.y / TileLayer.getTileHeight();
            World.hero.tileX = tileX;
            World.hero.tileY = tileY;
            GameMap.centerViewOn(World.hero.shape.x, World.hero.shape.y);
            ((TileLayer) GameMap.instance.getLayerByType((byte) 1)).refresh();
            // Map type 3 gives role 1 with variant 1; any other type is used as the role itself
            // with variant 0.
            World.hero.setViewRole((byte) (GameMap.mapType == 3 ? 1 : GameMap.mapType), (byte) (GameMap.mapType == 3 ? 1 : 0));
        }
        // The player is bound to the hero only the first time. reset() nulls it and loadGame
        // rebinds it, so a new game picks up the new hero here.
        if (this.player == null) {
            this.player = World.hero;
        }
        // World.hero is used without a null check from here on, so a hero has to exist before
        // load() runs.
        World.hero.reset();
        Animation.load("shoushangtexiao.ani", (byte) 0);
        Animation.load("xiaoguaisiwangtexiao.ani", (byte) 0);
        if (!this.loadedFromSave) {
            try {
                // A map's switch record sits at the record id given by its title parsed as a
                // number, so a title "3" reads record 3. A missing store, a non-numeric title or a
                // bad id ends in the catch, and the finally block still runs, also after the early
                // return on a null record.
                RecordStore store = RecordStore.openRecordStore("maprecord", false);
                byte[] record = store.getRecord(Integer.parseInt(GameMap.title));
                if (record == null) {
                    System.out.println("\u5173\u5361rms\u8bfb\u53d6\u51fa\u9519   ");
                    store.closeRecordStore();
                    return;
                }
                // A record of 4 bytes or less is only reported; reading goes on and any exception
                // ends in the catch.
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                if (byteStream.available() <= 4) {
                    System.out.println("\u5173\u5361rms\u8bfb\u53d6\u51fa\u9519\uff01");
                }
                DataInputStream in = new DataInputStream(byteStream);
                Text.load(in);
                in.close();
                store.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // restore the saved event switches of the map objects and actors
                Vector items = GroundLayer.items;
                // Each ground item and actor record whose id has a cached Byte takes that value as
                // its state; ids without one keep theirs.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    Text text = (Text) items.elementAt(i);
                    Byte saved;
                    if (text != null && (saved = (Byte) Text.cache.get(new Integer(text.id))) != null) {
                        text.state = saved;
                    }
                }
                Vector actors = World.actors;
                int actorCount = actors.size();
                for (int i = 0; i < actorCount; i++) {
                    Actor actor = (Actor) actors.elementAt(i);
                    Byte saved;
                    if (actor.record != null && (saved = (Byte) Text.cache.get(new Integer(actor.record.id))) != null) {
                        actor.record.state = saved;
                    }
                }
            }
        } else {
            // After loadGame, Text.cache already holds the saved switches, so they are applied
            // without reading the map record, and the flag is cleared so the next map reads its
            // record again.
            Vector items = GroundLayer.items;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Text text = (Text) items.elementAt(i);
                Byte saved;
                if (text != null && (saved = (Byte) Text.cache.get(new Integer(text.id))) != null) {
                    text.state = saved;
                }
            }
            Vector actors = World.actors;
            int actorCount = actors.size();
            for (int i = 0; i < actorCount; i++) {
                Actor actor = (Actor) actors.elementAt(i);
                Byte saved;
                if (actor.record != null && (saved = (Byte) Text.cache.get(new Integer(actor.record.id))) != null) {
                    actor.record.state = saved;
                }
            }
            this.loadedFromSave = false;
        }
    }

    /**
     * Returns the game to a new-game state: disposes and drops the hero, every actor and message,
     * rewrites the skill and spirit ids to 1..n, empties candidates and both shop stocks, zeroes
     * every page step, cursor and map counter, and points GameMap.title back at the opening map.
     */
    private void reset() {
        Actor.currentActor = null;
        World.hero.dispose();
        World.hero = null;
        World.actors.removeAllElements();
        Engine.messages.removeAllElements();
        for (int i = 0; i < this.skillIds.length; i++) {
            this.skillIds[i] = (short) (i + 1);
        }
        for (int i = 0; i < this.spiritIds.length; i++) {
            this.spiritIds[i] = (short) (i + 1);
        }
        ForgeScene.state = 0;
        candidates.removeAllElements();
        // itemSlots gets a new array while equipSlots is cleared in place, so a reference to the
        // old itemSlots array kept elsewhere no longer sees later changes.
        itemSlots = new short[40];
        for (int i = 0; i < equipSlots.length; i++) {
            equipSlots[i] = -1;
        }
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        phase = 0;
        this.equipShopPhase = 0;
        subPhase = 0;
        this.skillPhase = 0;
        this.spiritPhase = 0;
        forgePhase = 0;
        for (int i = 0; i < this.equipChoice.length; i++) {
            this.equipChoice[i] = -1;
        }
        cursorIndex = 0;
        pageIndex = 0;
        rowOffset = 0;
        columnOffset = 0;
        mapIndex = 1;
        mapLevel = 1;
        recipeIndex = 0;
        GameMap.title = this.startMapName;
        menuAnim.play(11, 0);
        this.player = null;
        this.currentMapName = null;
        // Engine.counters becomes 200 zeros, which also closes the spirit page until counter 0
        // reaches 15 again.
        Engine.counters = null;
        Engine.counters = new int[200];
        DataTables.clearItemValues();
        SpiritData.reset();
    }

    /**
     * Writes the loaded map's switches into its record in "maprecord", then clears the overlay,
     * Text.cache and the map. setRecord replaces an existing record, so the record for this map
     * number has to exist already; a failure is printed and the rest still runs.
     */
    public final void unload() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        try {
            RecordStore store = RecordStore.openRecordStore("maprecord", false);
            Text.save(out);
            byte[] data = byteStream.toByteArray();
            store.setRecord(Integer.parseInt(this.currentMapName), data, 0, data.length);
            out.close();
            byteStream.close();
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        World.overlay.reset();
        // Text.cache is cleared after the save so the next map starts without this map's switches.
        Text.cache.clear();
        GameMap.instance.release();
        if (!exitRequested) {
            return;
        }
        reset();
        exitRequested = false;
    }

    /**
     * Writes the whole game into record slot + 1 of "record" (record ids start at 1, so slot 0 is
     * record 1) and stores the slot's date on success. The order is the format loadGame reads:
     * title, the uiState silver and level ints, the hero, actor id and active pairs, the engine,
     * 11 skill and 7 spirit ids, the spirit list states, the data tables, the Text switches, then
     * every map record. An exception outside the per-record loop returns false without storing the
     * date.
     */
    private boolean saveGame(int slot) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        try {
            RecordStore store = RecordStore.openRecordStore("record", false);
            out.writeUTF(GameMap.title);
            UiState uiState = super.canvas.uiState;
            out.writeInt(uiState.silver);
            out.writeInt(uiState.level);
            System.out.println("" + uiState.name + "si:" + uiState.silver + "sl:" + uiState.level);
            World.hero.save(out);
            out.writeInt(World.actors.size());
            for (int i = 0; i < World.actors.size(); i++) {
                out.writeInt(((Actor) World.actors.elementAt(i)).id);
                out.writeByte(((Actor) World.actors.elementAt(i)).flag.active ? 1 : 0);
            }
            Engine.save(out);
            for (int i = 0; i < this.skillIds.length; i++) {
                out.writeShort(this.skillIds[i]);
            }
            for (int i = 0; i < this.spiritIds.length; i++) {
                out.writeShort(this.spiritIds[i]);
            }
            for (int i = 0; i < SpiritData.mainList.size(); i++) {
                out.writeInt(((SpiritData) SpiritData.mainList.elementAt(i)).state);
            }
            for (int i = 0; i < SpiritData.branchList.size(); i++) {
                out.writeInt(((SpiritData) SpiritData.branchList.elementAt(i)).state);
            }
            DataTables.saveState(out);
            Text.save(out);
            // copy every map record into the save slot
            RecordStore mapStore = RecordStore.openRecordStore("maprecord", false);
            // The count written is getNumRecords(), and records are copied by trying every id
            // below getNextRecordID(). An id that throws, such as a deleted one, is skipped before
            // anything is written for it: with records 1, 2 and 4 the loop tries 1 to 4 and writes
            // three entries, matching the count loadGame reads.
            out.writeInt(mapStore.getNumRecords());
            int nextRecordID = mapStore.getNextRecordID();
            for (int recordId = 1; recordId < nextRecordID; recordId++) {
                try {
                    int recordSize = mapStore.getRecordSize(recordId);
                    out.writeInt(recordId);
                    out.writeInt(recordSize);
                    // A zero-size record is written as its id and a size of 0 with no bytes after
                    // it. loadGame sees the 0 and recreates it with an empty record.
                    if (recordSize != 0) {
                        byte[] data = new byte[recordSize];
                        mapStore.getRecord(recordId, data, 0);
                        out.write(data);
                    }
                } catch (Exception ex) {
                    System.out.println("\u4fdd\u5b58\u6240\u6709\u5730\u56fe\u4e8b\u4ef6\u5f00\u5173");
                }
            }
            byte[] data = byteStream.toByteArray();
            // setRecord needs record slot + 1 to exist already in "record".
            store.setRecord(slot + 1, data, 0, data.length);
            out.close();
            mapStore.closeRecordStore();
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        GraphicsUtil.saveDateSlot(slot);
        return true;
    }

    /**
     * Reads a slot written by saveGame in the same order and rebuilds the hero, engine, ids, data
     * tables, switches and map records. It returns false with nothing changed when the record is
     * null or no longer than 4 bytes.
     */
    public final boolean loadGame(int slot) {
        try {
            RecordStore store;
            byte[] record;
            if ((record = (store = RecordStore.openRecordStore("record", false)).getRecord(slot + 1)) == null) {
                store.closeRecordStore();
                return false;
            }
            ByteArrayInputStream byteStream;
            if ((byteStream = new ByteArrayInputStream(record)).available() <= 4) {
                store.closeRecordStore();
                return false;
            }
            DataInputStream in = new DataInputStream(byteStream);
            GameMap.title = in.readUTF();
            System.out.println(GameMap.title);
            UiState uiState = super.canvas.uiState;
            uiState.silver = in.readInt();
            uiState.level = in.readInt();
            System.out.println("" + uiState.name + "si:" + uiState.silver + "sl:" + uiState.level);
            // A fresh hero becomes the world hero, the current actor and the view sprite before
            // its saved data is read into it.
            Hero hero = new Hero((short) 100, -100);
            World.hero = hero;
            Actor.currentActor = hero;
            GameMap.viewSprite = hero;
            World.hero.load(in);
            World.actors.addElement(World.hero);
            int spriteCount = in.readInt();
            System.out.println("spriteCount:" + spriteCount);
            // The saved actor pairs are put into World.settings as strings keyed by actor id
            // rather than applied to the actors here.
            for (int i = 0; i < spriteCount; i++) {
                World.settings.put(String.valueOf(in.readInt()), String.valueOf(in.readByte()));
            }
            Engine.load(in);
            for (int i = 0; i < this.skillIds.length; i++) {
                this.skillIds[i] = in.readShort();
            }
            for (int i = 0; i < this.spiritIds.length; i++) {
                this.spiritIds[i] = in.readShort();
            }
            // These loops read one int per entry the lists hold now, so the lists need the same
            // sizes as when the slot was saved or every later field is read from the wrong place.
            for (int i = 0; i < SpiritData.mainList.size(); i++) {
                ((SpiritData) SpiritData.mainList.elementAt(i)).state = in.readInt();
            }
            for (int i = 0; i < SpiritData.branchList.size(); i++) {
                ((SpiritData) SpiritData.branchList.elementAt(i)).state = in.readInt();
            }
            DataTables.loadState(in);
            Text.load(in);
            RecordStore mapStore = RecordStore.openRecordStore("maprecord", false);
            int recordCount = in.readInt();
            // Each map record is rewritten under its saved id, and a saved size of 0 stores an
            // empty record.
            for (int i = 1; i <= recordCount; i++) {
                int recordId = in.readInt();
                int recordSize;
                if ((recordSize = in.readInt()) == 0) {
                    mapStore.setRecord(recordId, new byte[0], 0, 0);
                } else {
                    byte[] data = new byte[recordSize];
                    in.read(data);
                    mapStore.setRecord(recordId, data, 0, data.length);
                }
            }
            World.loaded = true;
            in.close();
            mapStore.closeRecordStore();
            store.closeRecordStore();
            this.player = World.hero;
            World.hero.reset();
            // This flag makes the next load() put the hero at savedHeroX and savedHeroY and reuse
            // the loaded Text.cache, instead of reading the map record. load() clears it again,
            // so it applies once.
            this.loadedFromSave = true;
            GameCanvas.enterLoadingTip(2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    // text color for an item quality grade
    public static int colorOf(short grade) {
        int color;
        // Grades 1 to 3 map to their own RGB colors; 0 and any other value give black.
        switch (grade) {
            case 0:
                color = 0;
                break;
            case 1:
                color = 585338;
                break;
            case 2:
                color = 54766;
                break;
            case 3:
                color = 16750891;
                break;
            default:
                color = 0;
                break;
        }
        return color;
    }

    /**
     * Fills a black rectangle, then the same rectangle inset by one pixel in color, leaving a
     * 1-pixel black border: a 100 by 40 panel at (10, 10) gets a 98 by 38 fill at (11, 11).
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean framed, int color) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(color);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    public static byte getState() {
        return ForgeScene.state;
    }

    /**
     * Writes the page directly without playing an animation; callers pair it with menuAnim.play,
     * as state 21 does when it returns to the system menu.
     */
    public static void setState(byte state) {
        ForgeScene.state = state;
    }
}
