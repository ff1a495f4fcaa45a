/*
 * Runs the whole game from one full-screen canvas. startThread launches a worker thread whose
 * fixed-rate loop polls Input, advances the static gameState machine in update, then repaints and
 * waits for paint to finish. gameState goes from -1 (payment cover, skipped once paid or when
 * payment is disabled) to 0 (logo sequence), then 1 (queues the menu), then 2 (tip and progress
 * bar while a scene loads; the first pass also sets up record stores, the taozhuang table, Engine
 * and both scenes), and finally 3, where the current scene updates and draws. A load is started by
 * beginLoading, but finishLoading only succeeds after paint has moved loadProgress to 100.
 */
package unnamed;

import com.hf.base.GameMidlet;
import com.nokia.mid.ui.FullCanvas;

import gamepay.PaySystem;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implementing Runnable lets startThread run this canvas itself as the game loop.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Created during the first loading pass. selectScene(2) chooses it, and hideNotify compares
     * currentScene against it.
     */
    public ForgeScene gameScene;
    private MenuScene menuScene;
    /**
     * Fills the property, item and skill tables once, during the first loading pass.
     */
    private DataTables dataLoader = new DataTables();
    public final UiState uiState = new UiState();

    /**
     * Set by beginLoading and cleared by a finishLoading call that returns true. While it is set,
     * paint draws the progress overlay.
     */
    private boolean loading = false;
    /**
     * Set by finishLoading and read by paint. Until it is set, paint holds the bar at 96%.
     */
    private boolean loadRequested = false;
    /**
     * Set only by paint, once the bar reaches 100. finishLoading returns true only after that.
     */
    private boolean loadFinished = false;

    /**
     * A percentage. Before paint clamps it the value is at most 98 (96 + 2), and afterwards 96 or
     * 100, so it stays within the byte range.
     */
    private byte loadProgress = 0;
    private Image background = null;
    /**
     * Counts update ticks for the current logo; each logo stays for 20 ticks.
     */
    private byte frameCounter = 0;
    /**
     * Index into logoImages for the logo being shown in state 0.
     */
    private byte logoIndex = (byte) 0;
    /**
     * Filled in the constructor from logo_0 to logo_2 and emptied when the logo sequence ends.
     */
    private Image[] logoImages = new Image[3];
    /**
     * Holds a logo resource stream only while the constructor is reading it.
     */
    private InputStream stream = null;

    /**
     * Loaded when null by update or paint. paint sets both back to null after every loading frame.
     */
    private Image loadingBar = null;
    private Image loadingBarFill = null;

    /**
     * The scene that state 3 updates and draws. It changes only through selectScene.
     */
    private static BaseScene currentScene;
    /**
     * The scene to load next: 1 means the menu and 2 means the game, as selectScene maps them.
     */
    private static int pendingScene;
    /**
     * The state-machine value that update and paint both switch on. It is static so
     * enterLoadingTip can set it from outside.
     */
    private static int gameState = 0;

    /**
     * Rows parsed from taozhuang.bin during the first load. Each row holds up to 20 fields.
     */
    public static String fileTable[][] = null;

    /* * * * 调试用 FPS相关 * * */
    private long lastSecondMillis = 0;
    /**
     * Reset together with the time sums once more than 1000 ms have passed since the last reset.
     */
    private byte fpsCounter = 0;
    private long updateTimeSum;
    private long paintTimeSum = 0;
    /**
     * Stamped by run at the start of each frame; update's one-second window uses it.
     */
    private static long frameStartMillis = 0;
    private static long updateStartMillis;
    private static long paintStartMillis;
    /**
     * run measures this around update; the next update adds it to updateTimeSum.
     */
    private static long lastUpdateDuration;
    /**
     * Measured by paint and added to paintTimeSum by the next update.
     */
    private static long paintDuration = 0;

    /**
     * run loops only while this field refers to the running thread.
     */
    private Thread gameThread = null;

    /**
     * The cover image and the three button images for state -1, loaded on the first paint in that
     * state.
     */
    private Image fengmianImage = null;
    private Image mainButtonImage = null;
    private Image confirmButtonImage = null;
    private Image backButtonImage = null;

    /**
     * Makes the store, table, Engine and scene setup run only on the first loading pass.
     */
    private boolean mapRecordInitialized = false;
    /**
     * update sets this to the text of any exception it catches, and paint draws it in red in the
     * middle of every frame.
     */
    private String errorMessage = "";

    /**
     * Starts the thread only once. Later calls do nothing while gameThread is set.
     */
    public final void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * A logo slot stays null when its resource is missing or reports 4 or fewer bytes available. A
     * null slot ends the logo sequence at that index.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);

        try {

            // The static flag makes the font load only once, even across canvas instances.
            if (!FontManager.loaded) {
                FontManager.load("/engine/systemdata/Font12.dat");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts at the payment cover; both update and paint can move on to the logos from there.
        gameState = -1;
        for (int i = 0; i < this.logoImages.length; i++) {
            this.stream = this.getClass().getResourceAsStream(
                    "/engine/systemimg/logo_" + i + ".png");

            try {
                if (this.stream != null && this.stream.available() > 4) {
                    this.logoImages[i] = Image.createImage(this.stream);
                }
                if (this.stream != null) {
                    this.stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.stream = null;
        }
    }

    /**
     * Key and pointer events are only recorded in Input. update reads them after run calls
     * Input.update at the start of each frame.
     */
    protected final void keyPressed(int keyCode) {
        Input.keyDown(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        Input.keyUp(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        Input.pointerDown(x, y);
    }

    protected final void pointerReleased(int x, int y) {
    }

    /**
     * Draws in layers: the popup dialog first in state 2, then the loading overlay while loading,
     * then the picture for the current state, and last the error text.
     */
    public final void paint(Graphics graphics) {
        paintStartMillis = System.currentTimeMillis();

        if (gameState == 2) {
            PopupDialog.draw(graphics);
        }

        // The top of the progress bar, 50 px above the bottom of the screen.
        int barY = GraphicsUtil.screenHeight - 50;
        if (loading) {
            if (loadingBar == null) {
                try {
                    loadingBar = Image.createImage("/engine/systemimg/loading1.png");
                    loadingBarFill = Image.createImage("/engine/systemimg/loading2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Pixels per percent. For example, a 240-px screen gives step 2, so the full bar is
            // 200 px wide and starts at x = (240 - 200) / 2 = 20.
            int step = GraphicsUtil.screenWidth / 100;
            // Adds 2 per painted frame and holds at 96 until finishLoading has set loadRequested.
            // The next frame then jumps to 100 and sets loadFinished, so a load from 0 takes at
            // least 49 frames.
            if (!loadFinished) {
                loadProgress += 2;
                if (loadProgress >= 96 && !loadRequested) {
                    loadProgress = 96;
                } else if (loadRequested && loadProgress >= 96) {
                    loadProgress = 100;
                    loadFinished = true;
                }
            }
            graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
            graphics.fillRect((GraphicsUtil.screenWidth - step * 100) / 2, barY, loadProgress * step, 22);
            graphics.drawImage(loadingBar, GraphicsUtil.screenWidth >> 1, GraphicsUtil.screenHeight - 39, 3);
            // Crops the fill image to loadProgress percent of its width. A 120-px image at 50%
            // shows its left 60 px.
            GraphicsUtil.drawImageAligned(graphics, loadingBarFill, 0, 0,
                    loadingBarFill.getWidth() * loadProgress / 100, loadingBarFill.getHeight(), 0,
                    GraphicsUtil.screenWidth >> 1, GraphicsUtil.screenHeight - 33, 3);
            int textY = barY - 12;
            // 四个方向偏移绘制描边
            GraphicsUtil.setTextColor(65535, 0);
            GraphicsUtil.drawText(graphics, "载入中：" + loadProgress + "%",
                    GraphicsUtil.screenWidth / 2, textY - 1, 17);
            GraphicsUtil.drawText(graphics, "载入中：" + loadProgress + "%",
                    GraphicsUtil.screenWidth / 2 + 1, textY, 17);
            GraphicsUtil.drawText(graphics, "载入中：" + loadProgress + "%",
                    GraphicsUtil.screenWidth / 2, textY + 1, 17);
            GraphicsUtil.drawText(graphics, "载入中：" + loadProgress + "%",
                    GraphicsUtil.screenWidth / 2 - 1, textY, 17);
            // The centred text drawn last, over the four offset copies.
            GraphicsUtil.setTextColor(16773515, -1);
            GraphicsUtil.drawText(graphics, "载入中：" + loadProgress + "%",
                    GraphicsUtil.screenWidth / 2, textY, 17);
            loadingBar = null;
            loadingBarFill = null;
        }

        switch (gameState) {
            case -1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GraphicsUtil.screenWidth,
                        GraphicsUtil.screenHeight);
                // Once payment is confirmed, this frame shows only black and the logo state takes
                // over.
                if (PaySystem.isPayed()) {
                    gameState = 0;
                    break;
                }
                Graphics fg = graphics;
                GameCanvas fcanvas = this;
                // A null fengmianImage marks that the cover images are not yet loaded, so all four
                // are loaded together once.
                if (fcanvas.fengmianImage == null) {
                    fcanvas.fengmianImage = ImageLoader
                            .load("/engine/systemSprite/fengmian.png");
                    fcanvas.mainButtonImage = ImageLoader.load("/main.png");
                    fcanvas.confirmButtonImage = ImageLoader.load("/confirm.png");
                    fcanvas.backButtonImage = ImageLoader.load("/back.png");
                }
                fg.drawImage(fcanvas.fengmianImage, GraphicsUtil.screenWidth
                        >> 1, GraphicsUtil.screenHeight >> 1, 3);
                fg.drawImage(fcanvas.mainButtonImage,
                        GraphicsUtil.screenWidth >> 1,
                        GraphicsUtil.screenHeight - 25, 3);
                // An anchor of 0 is treated as top-left, so the buttons sit at the bottom-left and
                // bottom-right corners.
                fg.drawImage(fcanvas.confirmButtonImage, 0,
                        GraphicsUtil.screenHeight - 15, 0);
                fg.drawImage(fcanvas.backButtonImage,
                        GraphicsUtil.screenWidth - 25,
                        GraphicsUtil.screenHeight - 15, 0);
                break;
            case 0:
                graphics.setClip(0, 0, GraphicsUtil.screenWidth,
                        GraphicsUtil.screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GraphicsUtil.screenWidth,
                        GraphicsUtil.screenHeight);
                // A null slot leaves this frame plain white.
                if (logoImages[this.logoIndex] != null) {
                    graphics.drawImage(logoImages[this.logoIndex],
                            GraphicsUtil.screenWidth >> 1,
                            GraphicsUtil.screenHeight >> 1, 3);
                }
                break;
            case 1:
                graphics.setClip(0, 0, GraphicsUtil.screenWidth,
                        GraphicsUtil.screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("游戏初始化中", (GraphicsUtil.screenWidth / 2),
                        (GraphicsUtil.screenHeight / 2), 17);
                break;
            case 2:
                // The tip shows only while the dialog is in state 1 and a load is running.
                if (PopupDialog.state == 1 && loading) {
                    drawTip(graphics, GraphicsUtil.screenWidth >> 1, 10);
                }
                break;
            // Clears the screen to white and sets the default font before the scene draws itself.
            case 3:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GraphicsUtil.screenWidth,
                        GraphicsUtil.screenHeight);
                graphics.setFont(GraphicsUtil.defaultFont);
                currentScene.draw(graphics);
        }

        // Measured before the error text is drawn, so paintDuration leaves that text out.
        paintDuration = System.currentTimeMillis() - paintStartMillis;

        graphics.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
        graphics.setColor(0xFF0000);
        GraphicsUtil.drawText(graphics, this.errorMessage, GraphicsUtil.screenWidth >> 1,
                GraphicsUtil.screenHeight >> 1, 17);
    }

    /**
     * Runs one tick of the state machine. Any exception is caught and its text is kept in
     * errorMessage, so the loop goes on and the error stays on screen.
     */
    private void update() {
        try {
            this.fpsCounter++;
            this.updateTimeSum += lastUpdateDuration;
            this.paintTimeSum += paintDuration;
            // Once more than 1000 ms have passed since the last reset, the frame count and time
            // sums start again from zero.
            if (frameStartMillis - this.lastSecondMillis > 1000L) {
                this.fpsCounter = 0;
                this.lastSecondMillis = frameStartMillis;
                Runtime.getRuntime().totalMemory();
                Runtime.getRuntime().freeMemory();
                Runtime.getRuntime().freeMemory();

                this.updateTimeSum = 0;
                this.paintTimeSum = 0;
            }

            stateSwitch: switch (gameState) {
                case -1:
                    // The cover is left when payment is already done or turned off in GameConfig.
                    if (PaySystem.isPayed() || !GameConfig.paymentEnabled) {
                        gameState = 0;
                        break stateSwitch;
                    }

                    // FIRE starts a PaymentThread for this canvas. FIRE_ALT exits through
                    // PaySystem.exitGame instead.
                    if (Input.justPressed(Input.FIRE)) {
                        if (!PaySystem.isPayed()) {
                            PaySystem.setPicUrl("/engine/systemSprite/fengmian.png");
                            (new PaymentThread(this)).start();
                        }
                    } else if (Input.justPressed(Input.FIRE_ALT)) {
                        PaySystem.exitGame(GameMidlet.instance);
                    }
                    break stateSwitch;
                case 0:
                    // Each logo stays for 20 ticks, about 1.3 s at the 67 ms frame target. After
                    // the last logo, or at a null slot, the images are dropped and state 1
                    // follows.
                    ++this.frameCounter;
                    if (this.frameCounter >= 20) {
                        ++this.logoIndex;
                        this.frameCounter = 0;
                        if (this.logoIndex >= this.logoImages.length
                                || this.logoImages[this.logoIndex] == null) {
                            for (int i = 0; i < this.logoImages.length; ++i) {
                                this.logoImages[i] = null;
                            }

                            gameState = 1;
                        }
                    }
                    break;
                case 1:
                    // State 1 lasts a single tick: enterLoadingTip(1) queues the menu and moves to
                    // state 2.
                    enterLoadingTip(1);
                    break;
                case 2:
                    // Entering the game scene from any scene other than the menu goes through
                    // PopupDialog. State 0 starts the dialog, and state 1 waits until it stops
                    // playing, then begins the load and polls finishLoading on each tick.
                    if (pendingScene == 2 && currentScene != menuScene) {
                        switch (PopupDialog.state) {
                            case 0:
                                PopupDialog.start(0, true);
                                PopupDialog.state = 1;
                                break stateSwitch;
                            case 1:
                                if (PopupDialog.isPlaying()) {
                                    break stateSwitch;
                                }

                                // True only on the tick that starts the load, so the old scene is
                                // unloaded and the new one loaded exactly once.
                                if (beginLoading()) {
                                    if (this.loadingBar == null) {
                                        try {
                                            this.loadingBar = Image.createImage("/engine/systemimg/loading1.png");
                                            this.loadingBarFill = Image.createImage("/engine/systemimg/loading2.png");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (currentScene != null) {
                                        currentScene.unload();
                                    }

                                    selectScene(pendingScene);
                                    currentScene.load();
                                }

                                boolean loadCompleted;
                                loadCompleted = finishLoading();
                                if (loadCompleted) {
                                    this.loadingBar = null;
                                    this.loadingBarFill = null;
                                    // Starts the closing dialog effect picked by effectOf(current)
                                    // and shows the game scene.
                                    PopupDialog.start(PopupDialog.effectOf(PopupDialog.current), false);
                                    gameState = 3;
                                }

                                // Whether or not the load has finished, this branch leaves the
                                // switch, so the general path below never runs for this
                                // transition.
                                if (!loadCompleted) {
                                    break stateSwitch;
                                }
                            default:
                                break stateSwitch;
                        }
                    }

                    // The general path, taken by every load that the PopupDialog branch above does
                    // not take, including the very first one.
                    if (this.beginLoading()) {
                        if (this.loadingBar == null) {
                            try {
                                this.loadingBar = Image.createImage("/engine/systemimg/loading1.png");
                                this.loadingBarFill = Image.createImage("/engine/systemimg/loading2.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!this.mapRecordInitialized) {
                            this.mapRecordInitialized = true;
                            System.out.println("maprecord");

                            try {
                                // Makes sure "record" has at least 3 records and "maprecord" at
                                // least 100, adding empty ones, so later code can address them by
                                // record ID.
                                RecordStore store = RecordStore.openRecordStore("record", true);
                                if (store.getNumRecords() < 3) {
                                    store.addRecord(null, 0, 0);
                                    store.addRecord(null, 0, 0);
                                    store.addRecord(null, 0, 0);
                                }

                                store.closeRecordStore();
                                RecordStore mapStore = RecordStore.openRecordStore("maprecord", true);
                                // Adds 100 empty records whenever the store holds fewer than 100.
                                if (mapStore.getNumRecords() < 100) {
                                    for (int i = 1; i <= 100; ++i) {
                                        mapStore.addRecord(null, 0, 0);
                                    }
                                }

                                mapStore.closeRecordStore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String path = "/engine/systemdata/taozhuang.bin";
                            try {
                                InputStream in = this.getClass().getResourceAsStream(path);
                                if (in == null) {
                                    System.out.println(path + "文件缺失");
                                }
                                byte[] data = new byte[2048];

                                try {
                                    int read = 0, n;
                                    // Reads until the buffer is full or read returns 0 or -1,
                                    // since one read may return fewer bytes than asked.
                                    while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
                                        read += n;
                                    }
                                    in.close();
                                    StringBuffer sb = new StringBuffer();
                                    int i = 0, j = 0, k = 1;
                                    // At most 2048 bytes are read, reading until the stream ends. Rows
                                    // are counted as one plus one per CRLF, up to the first zero byte.
                                    for (i = 0; i < data.length; i++) {
                                        // 判断是否为结尾符
                                        if (data[i] == 0) {
                                            break;
                                        } else if (data[i] == 13 && data[i + 1] == 10) { // 判断是否为换行符
                                            k++;
                                            i++;
                                        }
                                    }
                                    // Each row gets 20 field slots. A field is stored only when a
                                    // space ends it. For example, "a b \r\nc " gives row 0 = {"a",
                                    // "b"} and row 1 = {"c"}.
                                    fileTable = new String[k][20];
                                    for (i = 0, k = 0; i < data.length; i++) {
                                        // 跳过UTF-8 BOM
                                        if (data[i] == (byte) 0xEF && data[i + 1] == (byte) 0xBB && data[i + 2] == (byte) 0xBF) {
                                            // Together with the loop's own increment, this skips
                                            // all three BOM bytes.
                                            i += 2;
                                        } else if (data[i] == 0) {
                                            // 判断是否为结尾符
                                            break;
                                        } else if (data[i] == 13 && data[i + 1] == 10) { // 判断是否为换行符
                                            k++;
                                            j = 0;
                                            i++;
                                        } else if (data[i] == 32) { // 判断空格
                                            fileTable[k][j] = sb.toString();
                                            sb.delete(0, sb.length());
                                            j++;
                                        } else {
                                            sb.append((char) data[i]);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A read or parse error is only logged, and fileTable keeps
                                    // whatever rows were filled before it.
                                    System.err.println("readUTF Error:" + e.toString());
                                } finally {
                                    in.close();
                                }
                            } catch (Exception e) {
                                System.err.println("help:" + e.toString());
                            }

                            // Engine is set up and Engine.canvas points to this canvas before
                            // either scene is built.
                            Engine.loadResources();
                            Engine.initState();
                            Engine.canvas = this;
                            this.gameScene = new ForgeScene();
                            this.menuScene = new MenuScene();
                            this.dataLoader.loadProperties("/engine/systemdata/property.bin");
                            this.dataLoader.loadItems("/engine/systemdata/item.bin");
                            this.dataLoader.loadSkills("/engine/systemdata/magic.bin");
                            GraphicsUtil.loadDateSlots();
                        }

                        // The old scene is unloaded before the new one is selected and loaded.
                        if (currentScene != null) {
                            System.out.println(currentScene);
                            currentScene.unload();
                        }

                        selectScene(pendingScene);
                        currentScene.load();
                    }

                    // Polled on every tick. It is true only after paint has taken the bar to 100,
                    // and then state 3 shows the loaded scene.
                    if (finishLoading()) {
                        this.loadingBar = null;
                        this.loadingBarFill = null;
                        gameState = 3;
                    }
                    break;
                case 3:
                    // update is skipped while the engine is suspended or paused, but tick(0L)
                    // still runs on every frame.
                    if (!Engine.isSuspended() && !Engine.instance.state.paused) {
                        currentScene.update();
                    }

                    currentScene.tick(0L);
            }

        } catch (Exception err) {
            err.printStackTrace();
            errorMessage = err.toString();
        }
    }

    /**
     * Starts a load only when none is running: it resets the bar and flags and returns true. While
     * a load is running it returns false, so callers run their load setup only once.
     */
    private boolean beginLoading() {
        if (this.loading) {
            return false;
        } else {
            this.loadProgress = 0;
            this.loading = true;
            this.loadRequested = false;
            this.loadFinished = false;
            return true;
        }
    }

    /**
     * Setting loadRequested lets paint take the bar past 96. It returns true only after paint has
     * set loadFinished, and it clears loading so the next load can begin.
     */
    private boolean finishLoading() {
        this.loadRequested = true;
        if (!this.loadFinished) {
            return false;
        } else {
            this.loading = false;
            return true;
        }
    }

    /**
     * 1 selects menuScene and 2 selects gameScene. Any other value leaves currentScene as it was.
     */
    private void selectScene(int scene) {
        switch (scene) {
            case 1:
                currentScene = menuScene;
                return;
            case 2:
                currentScene = gameScene;
            default:
                return;
        }
    }

    /**
     * Queues a scene change from anywhere: the state-2 logic then loads the scene while a randomly
     * chosen tip is shown. The tip is wrapped to the screen width less 24 px.
     */
    public static void enterLoadingTip(int scene) {
        pendingScene = (byte) scene;
        gameState = 2;
        int tipIndex = GraphicsUtil.randomIntRange(0, tips.length - 1);
        tipLines = GraphicsUtil.wrapText(tips[tipIndex],
                GraphicsUtil.screenWidth - 24, 0);
    }

    /**
     * The loading hints that enterLoadingTip chooses from.
     */
    private static String[] tips = new String[]{
            "韩随身就有一套初始装备，记得给韩装备哦。", "当某人头上出现橙色问号的时候，与之对话可以接到任务。",
            "福音可以开启及升级自身技能，精灵草可以开启及升级精灵树。",
            "10个孔雀石可以换1棵精灵草，10个暗耀石可以换1个福音。",
            "注意孔雀石及暗耀石的等级，不同等级的石头需要找不同的兑换者。",
            "坐骑可以无视地形，想去哪里去哪里，畅通无阻。",
            "使用精灵草升级精灵树可以大幅提升主角实力，让主角轻松秒杀任何怪物。",
            "在精炼系统中使用该武器对应颜色的炼化石，可以炼化升级武器。炼化有失败的可能性，失败后武器破损消失。",
            "武器精炼系统可以使武器升级。装备分为白，绿，蓝，橙四个等级，等级越高能力越强。",
            "使用锻造石锻造精炼武器可以百分百获得成功。", "橙色装备都是极品中的极品，极其珍贵。",
            "白色装备精炼成绿色装备风险小，但是属性提升小。越向上升级属性越会得到较大幅度的提升，相对精炼的风险也会增大。",
            "敌人掉落的武器虽然也能精炼升级，但和水晶中的神器完全不是一个档次。", "升级技能之后，不要忘记绑定快捷键哦。",
            "有一些地图是不可以存档的，所以要小心谨慎。", "支线任务可以影响游戏的最终结局。",
            "宽容的心是美好归宿的前提条件。", "善用自身技能可以达到事半功倍的效果。",
            "技能对敌人都有附加伤害。", "暗耀石只会在某些场景固定的怪物身上掉落。",
            "装备能大幅提升韩的防御力。装备强力装备后再也不用担心会被敌人突然打死了。",
            "只有名字和颜色全部相同，才会有一套完整装备的属性加成。",
            "购买短代后请及时保存，以免造成不必要的损失", "技能并非越多越好，学会选择适合自己的技能，也是取胜之道。",
            "敌人并非都是擅长近身攻击，有的敌人也会使用魔法。",
            "杀死敌人除了可以获得经验值外，还可获得金钱和其他奖励。",
            "对付Boss总是需要策略的，硬碰硬一定不是什么明智之举。"
    };
    /**
     * Set by enterLoadingTip and read by drawTip, which runs only in state 2, after
     * enterLoadingTip has set it.
     */
    private static String[] tipLines;

    /**
     * On hiding while the map scene runs, ForgeScene is put into state 7, so the map waits in the
     * system menu until the player returns, unless the engine is suspended or paused, ForgeScene
     * is in state 30 or on the game-over (20) or level-up (17) panel, or the stage is 11.
     */
    public final void hideNotify() {
        if (gameState == 3 && currentScene == this.gameScene) {
            if (!Engine.isSuspended() && !Engine.instance.state.paused
                    && ForgeScene.getState() != 30 && ForgeScene.getState() != 20 && ForgeScene.getState() != 17
                    && StageInfo.getCurrentStage() != 11) {
                ForgeScene.setState((byte) 7);
                ForgeScene.cursorIndex = 4;
                ForgeScene.menuAnim.play(6, 0);
            }

        }

        // Input state is cleared on both hide and show.
        Input.reset();
    }

    public final void showNotify() {
        Input.reset();
    }

    /**
     * The game loop aims for 67 ms per frame. A frame that took 20 ms sleeps for 47 ms, and one
     * that took 67 ms or more does not sleep. serviceRepaints waits for paint, so update and paint
     * never run at the same time.
     */
    public final void run() {
        long frameStart = 0L;

        try {
            System.out.println(this.gameThread + ":" + Thread.currentThread());

            while (this.gameThread == Thread.currentThread()) {
                frameStart = System.currentTimeMillis();
                frameStartMillis = System.currentTimeMillis();
                Input.update();
                updateStartMillis = System.currentTimeMillis();
                this.update();
                lastUpdateDuration = System.currentTimeMillis() - updateStartMillis;
                this.repaint();
                this.serviceRepaints();
                // frameStart is reused here to hold the time this frame has taken.
                frameStart = System.currentTimeMillis() - frameStart;
                if (67L > frameStart) {
                    Thread.sleep(67L - frameStart);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void drawTip(Graphics graphics, int x, int y) {
        GraphicsUtil.setTextColor(16761805, -1);
        GraphicsUtil.drawText(graphics, "游戏小提示", x, 10, 17);
        GraphicsUtil.setTextColor(6144973, -1);

        for (int i = 0; i < tipLines.length; ++i) {
            GraphicsUtil.drawText(graphics, tipLines[i], x, 30 + i * 18, 17);
        }
    }
}
