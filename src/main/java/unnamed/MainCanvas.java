/*
 * Runs the game's main loop on its own thread and draws a full-screen canvas whose behaviour
 * depends on the static state field. Each pass of run polls keys, advances the current state,
 * repaints synchronously and then pads the frame to at least 67 ms. paint reads the same state and
 * the loading fields to decide what to draw. States move from the cover screen (-1) through the
 * sound prompt (5), the logos (0) and a tip-and-loading phase (1, then 2) into the active scene
 * (3), which is updated and painted every frame. showTip lets other code re-enter the loading
 * phase for a scene id.
 */
package unnamed;

import com.hf.base.GameMidlet;
import com.nokia.mid.ui.FullCanvas;

import gamepay.PaySystem;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable {
   /**
    * Created during the first load in state 2, together with startScene.
    */
   public GameController game;
   private StartScene startScene;
   private DataLoader dataLoader = new DataLoader();
   public final SoundManager soundManager = new SoundManager();
   /**
    * True from a successful beginLoading until finishLoading returns true; paint draws the
    * progress screen only while it is set.
    */
   private boolean loading = false;
   /**
    * Set by finishLoading once the run thread has done its load work; it lets paint push the bar
    * past 96.
    */
   private boolean loadFinished = false;
   /**
    * Set by paint when the bar reaches 100; finishLoading waits for it.
    */
   private boolean loadComplete = false;
   /**
    * Loading percentage from 0 to 100, advanced only by paint.
    */
   private byte loadProgress = 0;
   private Image bgImage = null;
   /**
    * Frames the current logo has been on screen; at 20 frames of about 67 ms each, a logo shows
    * for roughly 1.3 s.
    */
   private byte frameCounter = 0;
   private byte logoIndex = 0;
   private Image[] logoImages = new Image[3];
   private InputStream logoStream = null;
   private Image loadingImage1 = null;
   private Image loadingImage2 = null;
   /**
    * Scene that receives enter, update, tick, paint and exit calls in state 3.
    */
   private static Scene currentScene;
   /**
    * Scene to load in state 2: 1 selects startScene and 2 selects game, as in switchScene.
    */
   private static int sceneId;
   /**
    * Shared by run and paint: -1 cover, 0 logos, 1 tip request, 2 loading, 3 scene, 5 sound
    * prompt.
    */
   private static int state = 0;
   /**
    * One row per line of taozhuang.bin, with up to 20 space-separated fields in each row.
    */
   public static String[][] suitTable = null;
   /**
    * Together with firstFrame, this delays scene painting for the first paints after entering
    * state 3.
    */
   private static byte splashTicks = 0;
   private static boolean firstFrame = true;
   private Thread thread = null;
   private Image backgroundImage = null;
   private Image mainButtonImage = null;
   private Image confirmButtonImage = null;
   private Image backButtonImage = null;
   /**
    * Guards the one-time setup of record stores, data tables and scenes on the first load.
    */
   private boolean storesOpened = false;
   /**
    * showTip picks one entry at random for the loading screen.
    */
   private static String[] tips = new String[]{"韩随身就有一套初始装备，记得给韩装备哦。", "当某人头上出现橙色问号的时候，与之对话可以接到任务。", "福音可以开启及升级自身技能，精灵草可以开启及升级精灵树。", "10个孔雀石可以换1棵精灵草，10个暗耀石可以换1个福音。", "注意孔雀石及暗耀石的等级，不同等级的石头需要找不同的兑换者。", "坐骑可以无视地形，想去哪里去哪里，畅通无阻。", "使用精灵草升级精灵树可以大幅提升主角实力，让主角轻松秒杀任何怪物。", "在精炼系统中使用该武器对应颜色的炼化石，可以炼化升级武器。炼化有失败的可能性，失败后武器破损消失。", "武器精炼系统可以使武器升级。装备分为白，绿，蓝，橙四个等级，等级越高能力越强。", "使用锻造石锻造精炼武器可以百分百获得成功。", "橙色装备都是极品中的极品，极其珍贵。", "白色装备精炼成绿色装备风险小，但是属性提升小。越向上升级属性越会得到较大幅度的提升，相对精炼的风险也会增大。", "敌人掉落的武器虽然也能精炼升级，但和水晶中的神器完全不是一个档次。", "升级技能之后，不要忘记绑定快捷键哦。", "有一些地图是不可以存档的，所以要小心谨慎。", "支线任务可以影响游戏的最终结局。", "宽容的心是美好归宿的前提条件。", "善用自身技能可以达到事半功倍的效果。", "技能对敌人都有附加伤害。", "暗耀石只会在某些场景固定的怪物身上掉落。", "装备能大幅提升韩的防御力。装备强力装备后再也不用担心会被敌人突然打死了。", "只有名字和颜色全部相同，才会有一套完整装备的属性加成。", "购买短代后请及时保存，以免造成不必要的损失", "技能并非越多越好，学会选择适合自己的技能，也是取胜之道。", "敌人并非都是擅长近身攻击，有的敌人也会使用魔法。", "杀死敌人除了可以获得经验值外，还可获得金钱和其他奖励。", "对付Boss总是需要策略的，硬碰硬一定不是什么明智之举。"};
   private static String[] wrappedTip = null;

   /**
    * Only the first call creates and starts the thread; run keeps looping only while this field
    * refers to the running thread.
    */
   public final void startThread() {
      if (this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   /**
    * Loads the font, the loading bar images and up to three logos, then starts at the cover state
    * -1.
    */
   public MainCanvas() {
      this.setFullScreenMode(true);

      try {
         if (!FontManager.loaded) {
            FontManager.load("/engine/systemdata/Font12.dat");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      if (this.loadingImage1 == null) {
         try {
            this.loadingImage1 = Image.createImage("/engine/systemimg/loading1.png");
            this.loadingImage2 = Image.createImage("/engine/systemimg/loading2.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      state = -1;

      for(int i = 0; i < this.logoImages.length; ++i) {
         this.logoStream = this.getClass().getResourceAsStream("/engine/systemimg/logo_" + i + ".png");

         try {
            // A missing logo, or one with 4 or fewer bytes available, leaves a null slot; state 0
            // ends the logo sequence at the first null slot.
            if (this.logoStream != null && this.logoStream.available() > 4) {
               this.logoImages[i] = Image.createImage(this.logoStream);
            }

            if (this.logoStream != null) {
               this.logoStream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.logoStream = null;
      }

   }

   protected final void keyPressed(int keyCode) {
      KeyInput.press(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      KeyInput.release(keyCode);
   }

   protected final void pointerPressed(int x, int y) {
   }

   protected final void pointerReleased(int x, int y) {
   }

   public final void paint(Graphics g) {
      if (state == 2) {
         ActionMenu.paint(g);
      }

      // Vertical position of the progress bar, 50 px above the bottom edge.
      int barY = Screen.height - 50;
      if (loading) {
         // Pixels per percent; on a 240 px wide screen step is 2, so a full bar is 200 px wide and
         // starts 20 px from the left.
         int step = Screen.width / 100;
         // Progress rises by 2 per paint and holds at 96 until the load work is done; it then
         // jumps to 100 and marks the load complete. From 0 it takes 48 paints to reach 96.
         if (!this.loadComplete) {
            this.loadProgress += 2;
            if (this.loadProgress >= 96 && !this.loadFinished) {
               this.loadProgress = 96;
            } else if (this.loadFinished && this.loadProgress >= 96) {
               this.loadProgress = 100;
               this.loadComplete = true;
            }
         }

         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         g.fillRect((Screen.width - 100 * step) / 2, barY, this.loadProgress * step, 16);
         g.drawImage(this.loadingImage1, (Screen.width >> 1), Screen.height - 50, 3);
         // Draws only the left part of the second image, in proportion to progress; at 50% a 120
         // px wide image shows 60 px.
         g.drawRegion(this.loadingImage2, 0, 0, this.loadingImage2.getWidth() * this.loadProgress / 100, this.loadingImage2.getHeight(), 0, (Screen.width >> 1), (Screen.height - 42), 3);
         int textY = barY - 22;
         // Outline drawn by offsetting the text one pixel in each direction
         Screen.setTextColor(65535, 0);
         Screen.drawText(g, "载入中：" + this.loadProgress + "%", Screen.width / 2, textY - 1, 17);
         Screen.drawText(g, "载入中：" + this.loadProgress + "%", Screen.width / 2 + 1, textY, 17);
         Screen.drawText(g, "载入中：" + this.loadProgress + "%", Screen.width / 2, textY + 1, 17);
         Screen.drawText(g, "载入中：" + this.loadProgress + "%", Screen.width / 2 - 1, textY, 17);
         Screen.setTextColor(16773515, -1);
         Screen.drawText(g, "载入中：" + this.loadProgress + "%", Screen.width / 2, textY, 17);
      }

      switch(state) {
      case -1: {
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         // When isPayed is true, paint moves straight to the logos and the sound prompt in state 5
         // is skipped.
         if (PaySystem.isPayed()) {
            state = 0;
            return;
         }

         Graphics coverGraphics = g;
         MainCanvas coverCanvas = this;
         // The cover images load on the first cover paint and are kept for later paints.
         if (coverCanvas.backgroundImage == null) {
            coverCanvas.backgroundImage = ImageLoader.load("/engine/systemSprite/fengmian.png");
            coverCanvas.mainButtonImage = ImageLoader.load("/main.png");
            coverCanvas.confirmButtonImage = ImageLoader.load("/confirm.png");
            coverCanvas.backButtonImage = ImageLoader.load("/back.png");
         }

         coverGraphics.drawImage(coverCanvas.backgroundImage, (Screen.width >> 1), (Screen.height >> 1), 3);
         coverGraphics.drawImage(coverCanvas.mainButtonImage, (Screen.width >> 1), Screen.height - 25, 3);
         coverGraphics.drawImage(coverCanvas.confirmButtonImage, 0, Screen.height - 15, 0);
         coverGraphics.drawImage(coverCanvas.backButtonImage, Screen.width - 25, Screen.height - 15, 0);
         return;
      }
      case 0:
         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(16777215);
         g.fillRect(0, 0, Screen.width, Screen.height);
         // With no image at logoIndex, only the white background is drawn.
         if (this.logoImages[this.logoIndex] != null) {
            g.drawImage(this.logoImages[this.logoIndex], (Screen.width >> 1), (Screen.height >> 1), 3);
            return;
         }
         break;
      case 1:
         g.setClip(0, 0, Screen.width, Screen.height);
         return;
      case 2:
         // While the scene-2 path is loading after the menu step, the random tip is drawn above
         // the progress screen.
         if (ActionMenu.step == 1 && loading) {
            drawTips(g, (Screen.width >> 1), 60);
            return;
         }
         break;
      case 3:
         // On the first paint after entering state 3, WorldView.instance is refreshed and
         // splashTicks goes from 0 to 1. The second paint clears firstFrame, and the scene is
         // painted from the third paint on.
         if (firstFrame) {
            if (splashTicks == 1) {
               firstFrame = false;
               splashTicks = 0;
               return;
            }

            if (WorldView.instance != null) {
               WorldView.instance.refresh();
            }

            ++splashTicks;
            return;
         }

         g.setColor(255, 255, 255);
         g.fillRect(0, 0, Screen.width, Screen.height);
         g.setFont(Screen.font);
         currentScene.paint(g);
         break;
      case 5:
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         Screen.setTextColor(16776960, -1);
         Screen.drawText(g, "是否开启声音？", (Screen.width >> 1), (Screen.height >> 1) - 20, 17);
         Screen.drawText(g, "是", 0, Screen.height - 12 - 2, 0);
         Screen.drawText(g, "否", Screen.width - 12, Screen.height - 12 - 2, 0);
         return;
      default:
         break;
      }
   }

   /**
    * Returns true only when no load is running, resetting progress and flags; callers do their
    * one-off load work only on that true result.
    */
   private boolean beginLoading() {
      if (this.loading) {
         return false;
      } else {
         this.loadProgress = 0;
         this.loading = true;
         this.loadFinished = false;
         this.loadComplete = false;
         return true;
      }
   }

   /**
    * Returns true only once paint has shown 100%, and then clears loading so a later beginLoading
    * can start again. run calls it every frame until it succeeds.
    */
   private boolean finishLoading() {
      this.loadFinished = true;
      if (!this.loadComplete) {
         return false;
      } else {
         this.loading = false;
         return true;
      }
   }

   /**
    * Ids other than 1 and 2 leave currentScene unchanged.
    */
   private void switchScene(int id) {
      switch(id) {
      case 1:
         currentScene = this.startScene;
         return;
      case 2:
         currentScene = this.game;
         break;
      default:
         break;
      }

   }

   /**
    * Sets state 2 so the run loop loads the scene given by id, and wraps a random tip to the
    * screen width minus 24 px for drawTips.
    */
   public static void showTip(int id) {
      sceneId = (byte)id;
      state = 2;
      int index = Screen.random(0, tips.length - 1);
      wrappedTip = Screen.wrapText(tips[index], Screen.width - 24, 0);
   }

   /**
    * Pauses sound and clears key state so that no key stays held while the canvas is hidden.
    */
   public final void hideNotify() {
      try {
         this.soundManager.pause();
      } catch (MediaException e) {
         e.printStackTrace();
      }

      KeyInput.clear();
   }

   /**
    * On return during gameplay, unless the controller is in state 30 or the player sub-state is 0,
    * 11 or 13, the controller is set to state 7, game mode to 4 and message 6 is sent.
    */
   public final void showNotify() {
      if (state == 3 && !GameData.isBusy() && !GameData.session.store.paused && GameController.getState() != 30 && PlayerInfo.getSubState() != 11 && PlayerInfo.getSubState() != 13 && PlayerInfo.getSubState() != 0) {
         GameController.setState((byte)7);
         System.out.println(PlayerInfo.getSubState());
         this.game.mode = 4;
         GameController.messages.send(6, 0);
      }

      // When active is false, the stored musicIndex and loopIndex are passed back to play.
      if (!this.soundManager.active) {
         this.soundManager.play(this.soundManager.musicIndex, this.soundManager.loopIndex);
      }

      KeyInput.clear();
   }

   public final void run() {
      try {
         // Setting thread to another value, or to null, ends the loop after the current frame.
         while(this.thread == Thread.currentThread()) {
            long startTime = 0L;
            startTime = System.currentTimeMillis();
            KeyInput.poll();
            MainCanvas canvas = this;
            dispatch:
            switch(state) {
            case -1:
               // The cover waits for soft keys only when the game is unpaid and showPayPrompt is
               // set; otherwise it goes on to the sound prompt.
               if (!PaySystem.isPayed() && GameConfig.showPayPrompt) {
                  if (KeyInput.isDown(KeyInput.softKeyLeft)) {
                     if (!PaySystem.isPayed()) {
                        PaySystem.setPicUrl("/engine/systemSprite/fengmian.png");
                        (new PayTask(canvas)).start();
                     }
                     break;
                  }

                  // The right soft key on the cover exits through PaySystem.
                  if (KeyInput.isDown(KeyInput.softKeyRight)) {
                     PaySystem.exitGame(GameMidlet.instance);
                  }
                  break;
               }

               state = 5;
               break;
            case 0:
               // After 20 frames the next logo is shown. Once past the last or a missing logo, all
               // logo images are dropped and state 1 begins.
               ++canvas.frameCounter;
               if (canvas.frameCounter >= 20) {
                  ++canvas.logoIndex;
                  canvas.frameCounter = 0;
                  if (canvas.logoIndex >= canvas.logoImages.length || canvas.logoImages[canvas.logoIndex] == null) {
                     for(int i = 0; i < canvas.logoImages.length; ++i) {
                        canvas.logoImages[i] = null;
                     }

                     state = 1;
                  }
               }
               break;
            case 1:
               // showTip(1) sets sceneId to 1 and state to 2, so the start scene is loaded next
               // frame.
               showTip(1);
               break;
            case 2:
               // Loading the game scene from anywhere other than the start scene first opens the
               // action menu (step 0). At step 1 the load waits until the menu stops running. Both
               // cases leave the switch here, so the general load path below is never reached for
               // them.
               if (sceneId == 2 && currentScene != canvas.startScene) {
                  switch(ActionMenu.step) {
                  case 0:
                     ActionMenu.open(0, true);
                     ActionMenu.step = 1;
                     break dispatch;
                  case 1:
                     if (!ActionMenu.isRunning()) {
                        if (canvas.beginLoading()) {
                           if (currentScene != null) {
                              currentScene.exit();
                           }

                           canvas.switchScene(sceneId);
                        }

                        // Runs every frame until paint has reached 100%; then the scene is
                        // entered, the selected menu item is reopened and state 3 begins.
                        if (canvas.finishLoading()) {
                           currentScene.enter();
                           ActionMenu.open(ActionMenu.getItem(ActionMenu.selected), false);
                           firstFrame = true;
                           state = 3;
                        }
                     }
                  default:
                     break dispatch;
                  }
               }

               // General load path: the heavy setup runs once, in the frame where beginLoading
               // succeeds.
               if (canvas.beginLoading()) {
                  if (!canvas.storesOpened) {
                     canvas.storesOpened = true;

                     try {
                        RecordStore store;
                        // Adds three empty records to "record" when it has fewer than three, and
                        // 100 empty records to "maprecord" when it has fewer than 100.
                        if ((store = RecordStore.openRecordStore("record", true)).getNumRecords() < 3) {
                           store.addRecord(null, 0, 0);
                           store.addRecord(null, 0, 0);
                           store.addRecord(null, 0, 0);
                        }

                        store.closeRecordStore();
                        RecordStore mapStore;
                        if ((mapStore = RecordStore.openRecordStore("maprecord", true)).getNumRecords() < 100) {
                           for(int i = 1; i <= 100; ++i) {
                              mapStore.addRecord(null, 0, 0);
                           }
                        }

                        mapStore.closeRecordStore();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     String path = "/engine/systemdata/taozhuang.bin";
                     try {
                        InputStream in;
                        if ((in = canvas.getClass().getResourceAsStream(path)) == null) {
                           System.out.println(path + "文件缺失");
                        }

                        // The suit table is read into 2048 bytes until the stream ends. A zero
                        // byte, or the end of the buffer, ends the data.
                        byte[] data = new byte[2048];

                        try {
                           int read = 0, n;
                           while(read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
                              read += n;
                           }
                           in.close();
                           StringBuffer buffer = new StringBuffer();
                           int lineCount = 1;
                           int column = 0;

                           // Counts CRLF pairs up to the first zero byte; a file with two CRLFs
                           // gives three rows.
                           for(int i = 0; i < data.length && data[i] != 0; ++i) {
                              if (data[i] == 13 && data[i + 1] == 10) {
                                 ++lineCount;
                                 ++i;
                              }
                           }

                           suitTable = new String[lineCount][20];
                           int row = 0;

                           for(int i = 0; i < data.length; ++i) {
                              // Skip the UTF-8 byte order mark
                              if (data[i] == -17 && data[i + 1] == -69 && data[i + 2] == -65) {
                                 i += 2;
                              } else {
                                 if (data[i] == 0) {
                                    break;
                                 }

                                 // A CRLF moves to the next row at column 0; a space byte stores
                                 // the buffered text in the current column and moves to the next
                                 // column.
                                 if (data[i] == 13 && data[i + 1] == 10) {
                                    ++row;
                                    column = 0;
                                    ++i;
                                 } else if (data[i] == 32) {
                                    suitTable[row][column] = buffer.toString();
                                    buffer.delete(0, buffer.length());
                                    ++column;
                                 } else {
                                    buffer.append((char)data[i]);
                                 }
                              }
                           }
                        } catch (Exception e) {
                           System.err.println("readUTF Error:" + e.toString());
                        } finally {
                           in.close();
                        }
                     } catch (Exception e) {
                        System.err.println("help:" + e.toString());
                     }

                     // GameData must be ready, and its owner set, before the controller and scenes
                     // are built; the property, item and magic tables are then loaded from
                     // resources.
                     GameData.init();
                     GameData.reset();
                     GameData.owner = canvas;
                     canvas.game = new GameController();
                     canvas.startScene = new StartScene();
                     canvas.dataLoader.loadProperty("/engine/systemdata/property.bin");
                     canvas.dataLoader.loadItem("/engine/systemdata/item.bin");
                     canvas.dataLoader.loadMagic("/engine/systemdata/magic.bin");
                     Screen.init();
                  }

                  if (currentScene != null) {
                     currentScene.exit();
                  }

                  // Switching happens only in the frame that begins the load; later frames only
                  // poll finishLoading.
                  canvas.switchScene(sceneId);
               }

               // The scene is entered only after the bar has shown 100%, so a fast load still
               // displays the full progress animation.
               if (canvas.finishLoading()) {
                  currentScene.enter();
                  state = 3;
               }
               break;
            case 3:
               // update is skipped while GameData is busy or its store is paused, but tick runs
               // every frame.
               if (!GameData.isBusy() && !GameData.session.store.paused) {
                  currentScene.update();
               }

               currentScene.tick(0L);
               break;
            // The state goes to the logos whichever soft key is pressed.
            case 5:
               // The left soft key answers "yes" on screen but sets soundManager.active to false, and
               // the right key sets it to true.
               if (KeyInput.isDown(KeyInput.softKeyLeft)) {
                  canvas.soundManager.active = false;
                  state = 0;
                  break;
               }

               if (KeyInput.isDown(KeyInput.softKeyRight)) {
                  canvas.soundManager.active = true;
                  state = 0;
               }
               break;
            default:
               break;
            }

            // serviceRepaints blocks until paint finishes, so the elapsed time includes drawing.
            this.repaint();
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - startTime;
            // Frames are padded to 67 ms, about 15 per second; 20 ms of work leads to a 47 ms
            // sleep.
            if (67L > elapsed) {
               Thread.sleep(67L - elapsed);
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static void drawTips(Graphics g, int x, int y) {
      Screen.setTextColor(16761805, -1);
      Screen.drawText(g, "游戏小提示", x, 60, 17);
      Screen.setTextColor(6144973, -1);

      for(int i = 0; i < wrappedTip.length; ++i) {
         Screen.drawText(g, wrappedTip[i], x, 80 + i * 12, 17);
      }

   }
}
