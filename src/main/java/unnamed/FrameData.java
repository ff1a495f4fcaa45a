package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The parsed content of one .ani file, shared by every Animation loaded from it. starts holds two
 * entries per action, entries three per step, frameBoxRanges four per frame and boxes nine per
 * piece (layout in Animation.load).
 */
public final class FrameData {

	public Image image;
	public short[] starts;
	public short[] entries;
	public short[] frameBoxRanges;
	public short[] boxes;

}
