/*
 * Runs the title screen in three modes: the main list, the save-slot list and the help text. Help
 * takes priority over the slot list in both update and draw. update acts on the keys pressed this
 * frame, while tick scrolls the help text for as long as up or down is held, so scrolling is
 * continuous rather than one step per press. A failed slot load shows a notice above the list
 * until the slot list is left or another entry is confirmed.
 */
package unnamed;

import com.hf.base.GameMidlet;

import gamepay.PaySystem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The title: new game, continue (three save slots), help and exit. Up and down move, confirm
 * picks, back leaves the slot list or the help text.
 */
public final class MenuScene extends BaseScene {

	private static final String[] entries = { "新游戏", "继续游戏", "帮助", "退出" };
	private int cursor;
	private int slot;
	private boolean choosingSlot;
	private HelpScreen help;
	private String notice;
	private Image cover;

	public final void load() {
		cursor = 0;
		choosingSlot = false;
		help = null;
		notice = null;
		cover = ImageLoader.load("/engine/systemSprite/fengmian.png");
	}

	public final void update() {
		boolean confirm = Input.justPressed(Input.FIRE | Input.SELECT_ALT | Input.ENTER);
		boolean back = Input.justPressed(Input.FIRE_ALT);
		if (help != null) {
			if (back) {
				help = null;
			}
			return;
		}
		if (choosingSlot) {
			slot = step(slot, 3);
			if (back) {
				choosingSlot = false;
				notice = null;
			} else if (confirm && !canvas.gameScene.loadGame(slot)) {
				notice = DataTables.getString(-30);
			}
			return;
		}
		cursor = step(cursor, entries.length);
		if (!confirm) {
			return;
		}
		notice = null;
		switch (cursor) {
		case 0:
			clearMapRecords();
			GameCanvas.enterLoadingTip(2);
			break;
		case 1:
			choosingSlot = true;
			slot = 0;
			break;
		case 2:
			help = new HelpScreen(false);
			break;
		default:
			PaySystem.exitGame(GameMidlet.instance);
		}
	}

	private static int step(int index, int count) {
		if (Input.justPressed(Input.UP | Input.UP_ALT)) {
			// Adding count - 1 lets up wrap from the first entry to the last: with 4 entries,
			// index 0 becomes (0 + 3) % 4 = 3.
			return (index + count - 1) % count;
		}
		if (Input.justPressed(Input.DOWN | Input.DOWN_ALT)) {
			return (index + 1) % count;
		}
		return index;
	}

	/**
	 * A new game starts with every map's event switches off.
	 */
	private static void clearMapRecords() {
		try {
			RecordStore store = RecordStore.openRecordStore("maprecord", false);
			// Record ids run from 1 up to just below getNextRecordID, and each record is
			// overwritten with an empty one rather than deleted. If the store does not exist,
			// openRecordStore throws, and the catch below prints the exception.
			for (int id = 1; id < store.getNextRecordID(); id++) {
				store.setRecord(id, new byte[0], 0, 0);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void tick(long time) {
		if (help != null) {
			if (Input.isDown(Input.UP | Input.UP_ALT)) {
				help.scroller.scroll(true);
			} else if (Input.isDown(Input.DOWN | Input.DOWN_ALT)) {
				help.scroller.scroll(false);
			}
		}
	}

	public final void draw(Graphics g) {
		if (cover != null) {
			g.drawImage(cover, GraphicsUtil.screenWidth >> 1, GraphicsUtil.screenHeight >> 1, 3);
		}
		if (help != null) {
			ForgeScene.drawPanel(g, 0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, false, 4731958);
			help.scroller.paint(g);
			return;
		}
		String[] labels = choosingSlot ? GraphicsUtil.dateStrings : entries;
		int selected = choosingSlot ? slot : cursor;
		// Rows are 28 pixels apart and the block is centred vertically: with four labels, the
		// first row starts 56 pixels above mid-screen.
		int top = GraphicsUtil.screenHeight / 2 - labels.length * 14;
		for (int i = 0; i < labels.length; i++) {
			g.setColor(i == selected ? 0xFFCC00 : 0x404040);
			g.fillRect(50, top + i * 28, GraphicsUtil.screenWidth - 100, 22);
			GraphicsUtil.setTextColor(i == selected ? 0 : 0xFFFFFF, -1);
			GraphicsUtil.drawText(g, labels[i], GraphicsUtil.screenWidth / 2, top + i * 28 + 5, 17);
		}
		if (notice != null) {
			GraphicsUtil.setTextColor(0xFF0000, 0);
			GraphicsUtil.drawText(g, notice, GraphicsUtil.screenWidth / 2, top - 30, 17);
		}
	}
}
