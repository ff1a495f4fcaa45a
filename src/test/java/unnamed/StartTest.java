package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** The MIDlet and its own loop (unpaid), and then the game frame by frame (paid). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

	/** The MIDlet shows the canvas and runs its loop; the gate holds on F1 and F2 ends the MIDlet. */
	@Test
	@Order(1)
	void unpaidCoverRefusesAndExits() throws Exception {
		MIDletBridge.getMIDletAccess(Game.midlet).startApp();
		Display display = Display.getDisplay(Game.midlet);
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof GameCanvas); i++) {
			Thread.sleep(20);
		}
		GameCanvas canvas = (GameCanvas) display.getCurrent();
		assertNotNull(canvas);
		Thread.sleep(300);
		assertEquals(-1, Game.gameState());
		canvas.paint(Game.screen.getGraphics());
		assertEquals(0x283850, Game.pixel(120, 100)); // cover
		assertEquals(0x40A040, Game.pixel(5, 310)); // confirm button
		assertEquals(0xA04040, Game.pixel(230, 310)); // back button

		PrintStream out = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		System.setOut(new PrintStream(said, true));
		try {
			canvas.keyPressed(-6);
			canvas.keyReleased(-6);
			for (int i = 0; i < 100 && said.size() == 0; i++) {
				Thread.sleep(20);
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof PaymentThread) {
					t.join(2000);
				}
			}
			Thread.sleep(300);
		} finally {
			System.setOut(out);
		}
		assertTrue(said.toString().contains("payment refused"), said.toString());
		assertEquals(-1, Game.gameState());
		assertFalse(Game.ended());

		canvas.keyPressed(-7);
		canvas.keyReleased(-7);
		for (int i = 0; i < 100 && !Game.ended(); i++) {
			Thread.sleep(20);
		}
		assertTrue(Game.ended());
		stopLoop(canvas);
	}

	private static void stopLoop(GameCanvas canvas) throws Exception {
		Field thread = GameCanvas.class.getDeclaredField("gameThread");
		thread.setAccessible(true);
		Thread loop = (Thread) thread.get(canvas);
		thread.set(canvas, null);
		loop.join(2000);
	}

	/** Paid, logos, loading with a tip, the title; the first load's records and tables. */
	@Test
	@Order(2)
	void paidLogosLoadingTitle() throws Exception {
		Game.pay();
		Game.start();
		Game.frame();
		assertEquals(0, Game.gameState());
		assertEquals(0x3060A0, Game.pixel(120, 160)); // logo_0
		assertEquals(0xFFFFFF, Game.pixel(5, 5));
		Game.until(() -> Game.pixel(120, 160) == 0xA06030, 40); // logo_1
		Game.until(() -> Game.gameState() == 2, 40); // no logo_2: the sequence ends
		Game.until(() -> Game.pixel(120, 287) == 0x40C0FF, 3); // the loading bar's fill
		assertTrue(Game.shows("游戏小提示", 0xFFC3CD));
		Game.until(() -> Game.gameState() == 3, 200);
		assertInstanceOf(MenuScene.class, Game.currentScene());

		RecordStore record = RecordStore.openRecordStore("record", false);
		assertEquals(3, record.getNumRecords());
		record.closeRecordStore();
		RecordStore maps = RecordStore.openRecordStore("maprecord", false);
		assertEquals(100, maps.getNumRecords());
		maps.closeRecordStore();
		assertEquals(3, GameCanvas.fileTable.length);
		assertEquals("20", GameCanvas.fileTable[1][0]);
		assertNotNull(DataTables.getPropertyValues(100, 1));
		assertNotNull(DataTables.getItemName(153));
		assertNotNull(DataTables.getSkillName(1));
		assertNotNull(Engine.instance);
	}

}
