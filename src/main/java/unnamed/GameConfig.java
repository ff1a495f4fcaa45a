package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Purchase settings: the pay prompt at start stays on, and unlocked[i] is non-zero once paid
 * item i has been bought. The flags are kept in record 1 of the "config" store.
 */
public final class GameConfig {

	public static boolean paymentEnabled = true;
	public static int[] unlocked = new int[5];

	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore("config", false);
			byte[] data = store.getRecord(1);
			for (int i = 0; data != null && i < data.length && i < unlocked.length; i++) {
				unlocked[i] = data[i];
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// no purchase made yet
		}
	}

	public static void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
		GraphicsUtil.setTextColor(0xFFDE99, -1);
		for (int i = 0; i < unlocked.length; i++) {
			GraphicsUtil.drawText(g, (i + 1) + ". " + (unlocked[i] != 0 ? "已开通" : "未开通"), 40, 60 + i * 24, 20);
		}
	}
}
