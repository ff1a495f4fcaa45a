/*
 * Loads a layered map from a resource stream, then paints it and scrolls a camera over it each
 * frame. loadMap fills the layers array, which paint, update, the layer lookups and release all
 * use, so it must run first; release nulls it again. The camera is the shared static pair
 * Sprite.cameraOffsetX/Y: update eases it toward viewX/viewY, and centerViewOn sets it at once.
 * viewMode picks whether the view point tracks viewSprite (0) or stays fixed (1). Collision checks
 * read TileLayer's collision grid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameMap {

	public static GameMap instance = null;

	/**
	 * Indexed by the layer type byte in loadMap's log line, so a type outside 0 to 3 throws there
	 * before the switch is reached.
	 */
	private static String[] layerTypeNames = { "切片", "格子", "事件", "精灵" };

	public String mapName;
	public static int mapType;
	public static String title;
	public static int startX;
	public static int startY;
	public static int startIndex;
	private Sprite[] layers;
	public static boolean scrollActive = true;
	public static boolean dirty = false;
	private static int viewX;
	private static int viewY;
	public static Actor viewSprite;
	private byte viewMode;

	public static ObjectCache spriteCache = new ObjectCache();
	public static ObjectCache tileCache = new ObjectCache();
	public static ObjectCache objectCache = new ObjectCache();
	public static ObjectCache effectCache = new ObjectCache();
	public static ObjectCache itemCache = new ObjectCache();

	public static boolean blackout = false;

	public GameMap() {
	}

	public final void paint(Graphics g) {
		if (blackout) {
			g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
		}
		
		g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
		
		if (Overlay.visible) {
			Overlay.paintHud(g);
		}
		
		int count = layers.length;
		for (int i = 0; i < count; i++) {
			// During blackout only layers whose type is not 0, 1 or 2 are painted, which leaves
			// sprite layers over the black fill.
			if (!blackout || (layers[i].layer != 0 && layers[i].layer != 1 && layers[i].layer != 2)) {
				layers[i].paint(g);
			}
		}
		
		count = World.actors.size();
		// Actors are prepared and moved here as well as drawn, so actor movement advances once per
		// paint call.
		for (int i = 0; i < count; i++) {
			Actor sprite = (Actor) World.actors.elementAt(i);
			sprite.prepare();
			sprite.move();
			sprite.paint(g);
		}
		
		SpriteLayer.paintSprites(g);
		Overlay.paint(g);
	}

	/**
	 * The camera offset, Sprite.cameraOffsetX and cameraOffsetY, is kept between screen size minus
	 * map size and 0. The offset eases the view point toward screen centre by at most 15 pixels
	 * per call; on a 240 wide screen, a point at screen x 200 shifts the offset by 15, not 80.
	 */
	public final void update(long time) {
		int targetX;
		// Mode 0 re-reads viewSprite's position on every call so the camera follows it; mode 1
		// keeps the point set by setViewPosition or moveViewToSprite.
		switch (viewMode) {
		case 0:
			if (viewSprite != null) {
				viewX = viewSprite.shape.x;
				viewY = viewSprite.shape.y;
			}
			break;
		default:
		}

		// The view point converted to screen coordinates under the current offset.
		targetX = viewX + Sprite.cameraOffsetX;
		int targetY = viewY + Sprite.cameraOffsetY;
		int mapWidth = TileLayer.getWidth();
		int mapHeight = TileLayer.getHeight();
		int maxStep = 15;
		int halfWidth = GraphicsUtil.screenWidth >> 1;
		int halfHeight = GraphicsUtil.screenHeight >> 1;
		// Reset on each call and cleared below once the offset has reached or passed a map edge in
		// the direction it moved.
		scrollActive = true;

		int step;
		// The two horizontal tests are complementary, so at most one of them runs per call, and
		// likewise for the two vertical tests.
		if ((targetX > halfWidth) && ((step = targetX - halfWidth) > 0)) {
			if (step > maxStep) {
				step = maxStep;
			}
			Sprite.cameraOffsetX -= step;
			if (Sprite.cameraOffsetX >= GraphicsUtil.screenWidth - mapWidth) {
				scrollActive = false;
			}
		}
		if ((targetX <= halfWidth) && ((step = halfWidth - targetX) > 0)) {
			if (step > maxStep) {
				step = maxStep;
			}
			Sprite.cameraOffsetX += step;
			if (Sprite.cameraOffsetX <= 0) {
				scrollActive = false;
			}
		}
		if ((targetY > halfHeight) && ((step = targetY - halfHeight) > 0)) {
			if (step > maxStep) {
				step = maxStep;
			}
			Sprite.cameraOffsetY -= step;
			if (Sprite.cameraOffsetY >= GraphicsUtil.screenHeight - mapHeight) {
				scrollActive = false;
			}
		}
		if ((targetY <= halfHeight) && ((step = halfHeight - targetY) > 0)) {
			if (step > maxStep) {
				step = maxStep;
			}
			Sprite.cameraOffsetY += step;
			if (Sprite.cameraOffsetY <= 0) {
				scrollActive = false;
			}
		}
		// The clamps run in this order, so on a map narrower than the screen the offset ends at 0;
		// for a 240 wide screen and 640 wide map the offset stays in -400 to 0.
		if (Sprite.cameraOffsetX <= GraphicsUtil.screenWidth - mapWidth) {
			Sprite.cameraOffsetX = (GraphicsUtil.screenWidth - mapWidth);
		}
		if (Sprite.cameraOffsetX >= 0) {
			Sprite.cameraOffsetX = 0;
		}
		if (Sprite.cameraOffsetY <= GraphicsUtil.screenHeight - mapHeight) {
			Sprite.cameraOffsetY = (GraphicsUtil.screenHeight - mapHeight);
		}
		if (Sprite.cameraOffsetY >= 0) {
			Sprite.cameraOffsetY = 0;
		}
		step = layers.length;
		// Layers update after the offset has been clamped, so each one runs with this call's final
		// offset.
		for (int index = 0; index < step; index++) {
			layers[index].update();
		}

	}

	public final void setViewRole() {
		// The mode is set even when the lookup fails, and viewSprite then keeps whatever actor it
		// held before.
		viewMode = 0;
		Actor sprite;
		if ((sprite = SpriteLayer.findById(-100)) != null) {
			viewSprite = sprite;
		} else
			System.out
					.println("Map.setViewRole(屏幕滚动绑定主角 时  没找到 id 为：-100的精灵)");
	}

	public final void setViewSpriteById(int id) {
		viewMode = 0;
		Actor sprite;
		if ((sprite = SpriteLayer.findById(id)) != null) {
			viewSprite = sprite;
		} else
			System.out
					.println("Map.setViewSpriteXY(屏幕滚动绑定给指定di精灵 时  没有找到  id为：["
							+ id + "]的精灵" + "");
	}

	public final void setViewPosition(int x, int y) {
		// The point is in map coordinates and stays fixed until another view call changes it.
		viewMode = 1;
		viewX = x;
		viewY = y;
	}

	public final void moveViewToSprite(int id) {
		Actor sprite;
		if ((sprite = SpriteLayer.findById(id)) != null) {
			// Takes a one-time copy of the actor's position; unlike setViewSpriteById, later moves
			// of that actor are not followed. On a miss, mode and view point are left as they
			// were.
			viewMode = 1;
			viewX = sprite.shape.x;
			viewY = sprite.shape.y;
		} else {
			System.out
					.println("Map.setViewSpriteXY(屏幕滚动 移动到指定一个精灵坐标 时  没有找到  id为：["
							+ id + "]的精灵");
		}
	}

	public final void loadMap(String mapName) {
		DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/engine/mapGameData/" + mapName + ".M"));
		try {
			
			// Layout read here: name, type, one skipped short, layer count, then for each layer a
			// type byte, an int id and that layer's own data.
			this.mapName = stream.readUTF(); // 地图名字
			this.mapType = stream.readShort(); // 地图类型
			stream.readShort();
			short layerCount = stream.readShort(); // 层数
			this.layers = new Sprite[layerCount];
			byte layerType;
			int layerId = 0;

			for (int i = 0; i < layerCount; i++) {
				layerType = stream.readByte();
				layerId = stream.readInt();

				System.out.println("正在加载地图的名字为：[" + this.mapName + "]          层类型：["
						+ layerTypeNames[layerType] + "]             层id:["
						+ layerId + "]");

				switch (layerType) {
				case 0:
					SliceLayer sliceLayer = new SliceLayer();
					this.layers[i] = sliceLayer;
					this.layers[i].layer = 0;
					// Each layer's load reads from the same stream, so it must consume exactly its
					// own bytes or every later layer reads from the wrong offset.
					sliceLayer.load(stream);
					break;
				case 1:
					TileLayer tileLayer = new TileLayer();
					this.layers[i] = tileLayer;
					this.layers[i].layer = 1;
					tileLayer.load(stream);
					break;
				case 2:
					GroundLayer groundLayer = new GroundLayer();
					this.layers[i] = groundLayer;
					this.layers[i].layer = 2;
					groundLayer.load(stream);
					break;
				case 3:
					SpriteLayer spriteLayer = new SpriteLayer();
					this.layers[i] = spriteLayer;
					this.layers[i].layer = 3;
					// A static call, so the sprite data goes to SpriteLayer's class-level state
					// rather than through the new instance.
					SpriteLayer.load(stream);

					break;
				}
				// The file's layer id is kept in layerId, which getLayerById matches.
				this.layers[i].layerId = layerId;
			}
		} catch (IOException e) {
			// After a read error the remaining layer slots stay null and refresh below still runs.
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
		}
		Engine.instance.refresh();
	}

	public final Sprite getLayerByType(byte layerType) {
		// Returns the first layer of that type, or null when none matches.
		int count = this.layers.length;
		for (int j = 0; j < count; j++)
			if (this.layers[j].layer == layerType)
				return this.layers[j];
		System.out
				.println("Map.getLayteID(xxxxxxxxxxxx没有找到 你输入的 类型   的格子层)");
		return null;
	}

	public final Sprite getLayerById(byte id) {
		int count = this.layers.length;
		for (int j = 0; j < count; j++)
			if (this.layers[j].layerId == id)
				return this.layers[j];
		System.out
				.println("xxxxxxxxxxxxMap.getLayteID(没有找到 你输入的 id的格子层)");
		return null;
	}

	public final void release() {
		// tileCache and itemCache are not cleared here.
		spriteCache.clear();
		effectCache.clear();
		objectCache.clear();
		if (this.layers != null) {
			for (int i = 0; i < this.layers.length; i++) {
				if (this.layers[i] != null) {
					this.layers[i].reset();
					this.layers[i] = null;
				}
			}
		}
		// Until the next loadMap, paint, update and the layer lookups would fail on the null
		// array.
		this.layers = null;
		System.gc();
	}

	public static void centerViewOn(int x, int y) {
		// Puts the point at screen centre, then clamps as update does: with a 240 wide screen, x
		// of 100 gives an offset of 20, which clamps to 0.
		Sprite.cameraOffsetX = -(x - GraphicsUtil.screenWidth / 2);
		Sprite.cameraOffsetY = -(y - GraphicsUtil.screenHeight / 2);
		if (Sprite.cameraOffsetX < GraphicsUtil.screenWidth
				- TileLayer.getWidth()) {
			Sprite.cameraOffsetX = (GraphicsUtil.screenWidth - TileLayer
					.getWidth());
		}
		if (Sprite.cameraOffsetX > 0) {
			Sprite.cameraOffsetX = 0;
		}
		if (Sprite.cameraOffsetY < GraphicsUtil.screenHeight
				- TileLayer.getHeight()) {
			Sprite.cameraOffsetY = (GraphicsUtil.screenHeight - TileLayer
					.getHeight());
		}
		if (Sprite.cameraOffsetY > 0) {
			Sprite.cameraOffsetY = 0;
		}
	}

	public final boolean isPixelBlocked(int x, int y) {
		// Negative coordinates are rejected before dividing, because integer division truncates
		// toward zero and x of -5 with 16 pixel tiles would otherwise land in column 0.
		if ((x < 0) || (y < 0)) {
			return false;
		}
		// With 16 pixel tiles, pixel (40, 35) checks row 2, column 2.
		return isTileBlocked(y / TileLayer.getTileHeight(),
				x / TileLayer.getTileWidth());
	}

	/**
	 * Outside the grid counts as open. Bytes are signed, so only cell values 1 to 127 block.
	 */
	public final boolean isTileBlocked(int row, int column) {
		if ((row >= TileLayer.getRows()) || (column >= TileLayer.getCols()) || (row < 0)
				|| (column < 0)) {
			return false;
		}
		byte[] collisionData = TileLayer.getCollisionData();
		// The grid is row-major with TileLayer.stride bytes per row; the byte widens to short with
		// its sign kept.
		short cell = collisionData[(TileLayer.stride * row + column)];
		if (cell > 0) {
			return true;
		}
		return false;
	}
}
