package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the actions of an .ani file. A frame is a list of pieces: kind -1 pieces are image regions
 * that draw, kind >= 0 pieces are invisible rectangles (collision boxes, menu markers and areas)
 * looked up by kind in the current frame.
 */
public final class Animation {

	private static final String FOLDER = "/engine/aniData/";
	private static Hashtable files = new Hashtable();

	public int x;
	public int y;
	public int frameIndex = -1;
	private FrameData data;
	private int action;
	private int flip;
	private int first;
	private int end;
	private int step;
	private int tick;
	private boolean finished;

	private Animation(FrameData data) {
		this.data = data;
		play(0, 0);
	}

	/**
	 * File layout: UTF image name ("" = none), then starts, entries, frameBoxRanges and boxes,
	 * each as an unsigned short count followed by that many shorts.
	 */
	public static Animation load(String name, byte mode) {
		FrameData d = (FrameData) files.get(name);
		if (d == null) {
			InputStream in = Animation.class.getResourceAsStream(FOLDER + name);
			if (in == null) {
				System.out.println("Animation not found: " + name);
				return null;
			}
			d = new FrameData();
			String imageName;
			try {
				DataInputStream dis = new DataInputStream(in);
				imageName = dis.readUTF();
				d.starts = readShorts(dis);
				d.entries = readShorts(dis);
				d.frameBoxRanges = readShorts(dis);
				d.boxes = readShorts(dis);
				dis.close();
			} catch (IOException e) {
				System.out.println("Animation unreadable: " + name);
				return null;
			}
			if (imageName.length() > 0) {
				try {
					d.image = Image.createImage(FOLDER + imageName);
				} catch (IOException e) {
					System.out.println("Animation image not found: " + imageName);
				}
			}
			files.put(name, d);
		}
		return new Animation(d);
	}

	private static short[] readShorts(DataInputStream dis) throws IOException {
		short[] a = new short[dis.readUnsignedShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = dis.readShort();
		}
		return a;
	}

	/** flip: 0 none, 1 mirror about the x origin, 2 mirror about the y origin. */
	public void play(int action, int flip) {
		this.action = action;
		this.flip = flip;
		first = 0;
		end = 0;
		if (action >= 0 && 2 * action + 1 < data.starts.length) {
			first = data.starts[2 * action];
			end = data.starts[2 * action + 1];
		}
		finished = false;
		setFrame(0);
	}

	/** Steps one tick; the action loops, and finished is set once it has played through. */
	public void advance() {
		if (first >= end || (step >= first && ++tick <= data.entries[3 * step + 2])) {
			return;
		}
		tick = 0;
		if (++step >= end) {
			step = first;
			finished = true;
		}
		frameIndex = data.entries[3 * step];
	}

	public boolean isFinished() {
		return finished;
	}

	public int getAction() {
		return action;
	}

	public int getFlipMode() {
		return flip;
	}

	public FrameData getFrameData() {
		return data;
	}

	/** Jumps to step n of the action, clamped; -1 is before the first step and shows nothing. */
	public void setFrame(int n) {
		if (n > end - first - 1) {
			n = end - first - 1;
		}
		if (n < -1) {
			n = -1;
		}
		step = first + n;
		tick = 0;
		frameIndex = n < 0 ? -1 : data.entries[3 * step];
	}

	public int getFrame() {
		return step - first;
	}

	/** Draws the image pieces of the current frame with its origin at (x, y). */
	public void draw(Graphics g, int x, int y) {
		if (frameIndex < 0 || data.image == null) {
			return;
		}
		short[] b = data.boxes;
		// The flip modes map onto the TRANS bits: 2 mirrors horizontally, 1 vertically
		int t = flip == 1 ? 2 : flip == 2 ? 1 : 0;
		for (int i = data.frameBoxRanges[4 * frameIndex]; i < data.frameBoxRanges[4 * frameIndex + 1]; i++) {
			int p = 9 * i;
			if (b[p + 8] != -1 || b[p + 2] <= 0 || b[p + 3] <= 0) {
				continue;
			}
			int px = flip == 1 ? -b[p + 4] - b[p + 2] : b[p + 4];
			int py = flip == 2 ? -b[p + 5] - b[p + 3] : b[p + 5];
			g.drawRegion(data.image, b[p], b[p + 1], b[p + 2], b[p + 3], b[p + 6] ^ t, x + px, y + py,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Number of pieces in the current frame. */
	public int getFrameCount() {
		return frameIndex < 0 ? 0 : data.frameBoxRanges[4 * frameIndex + 1] - data.frameBoxRanges[4 * frameIndex];
	}

	/** {x, y, w, kind} of piece i of the current frame, without flip. */
	public short[] getFrame(int i) {
		int p = 9 * (data.frameBoxRanges[4 * frameIndex] + i);
		return new short[] { data.boxes[p + 4], data.boxes[p + 5], data.boxes[p + 2], data.boxes[p + 8] };
	}

	/** {x, y, w, h} with flip applied of the last piece of that kind in the current frame, or null. */
	public short[] getFrameDataById(int kind) {
		if (frameIndex < 0) {
			return null;
		}
		short[] b = data.boxes;
		for (int i = data.frameBoxRanges[4 * frameIndex + 1] - 1; i >= data.frameBoxRanges[4 * frameIndex]; i--) {
			int p = 9 * i;
			if (b[p + 8] == kind) {
				int w = b[p + 2];
				int h = b[p + 3];
				int bx = flip == 1 ? -b[p + 4] - w : b[p + 4];
				int by = flip == 2 ? -b[p + 5] - h : b[p + 5];
				return new short[] { (short) bx, (short) by, (short) w, (short) h };
			}
		}
		return null;
	}

	public int getFrameWidth() {
		return frameIndex < 0 ? 0 : data.frameBoxRanges[4 * frameIndex + 2];
	}

	public int getHeight() {
		return frameIndex < 0 ? 0 : data.frameBoxRanges[4 * frameIndex + 3];
	}

	/** Centres the frame vertically on a text line's y. */
	public int getOffsetY() {
		return -getHeight() / 2;
	}

}
