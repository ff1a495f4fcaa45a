package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layer type 0: images placed on the map at pixel positions. Body: short count, then per image a
 * UTF name (in /engine/imData/), short x, short y.
 */
public final class SliceLayer extends Sprite {

	private Image[] images;
	private short[] positions;

	public final void load(DataInputStream stream) throws IOException {
		int count = stream.readShort();
		images = new Image[count];
		positions = new short[count * 2];
		for (int i = 0; i < count; i++) {
			String name = stream.readUTF();
			positions[i * 2] = stream.readShort();
			positions[i * 2 + 1] = stream.readShort();
			if ((images[i] = (Image) GameMap.tileCache.get(name)) == null) {
				images[i] = Image.createImage("/engine/imData/" + name);
				GameMap.tileCache.put(name, images[i]);
			}
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < images.length; i++) {
			g.drawImage(images[i], positions[i * 2] + Sprite.cameraOffsetX, positions[i * 2 + 1] + Sprite.cameraOffsetY, 20);
		}
	}

	public final void update() {
	}

	public final void reset() {
		images = null;
	}
}
