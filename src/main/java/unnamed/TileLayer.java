/*
 * Scrolls a tile map by keeping a wrap-around image buffer one tile larger than the screen and
 * copying it to the screen in up to four clipped pieces. load reads the tile image name, tile
 * sizes, map size and signed tile bytes, then sizes the buffer and fills it from the map origin
 * through renderBuffer. refresh steps the buffer to the camera's start, update loads at most one
 * new column and one new row as Sprite.cameraOffsetX and Sprite.cameraOffsetY change, and paint
 * shows the buffer. Map arrays and sizes are static, so the static editing and query methods act
 * on the last loaded map.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Sprite
{
	private static TileLayer instance = null;
	private int bufferWidth;
	private int bufferHeight;
	private int viewTilesX;
	private int viewTilesY;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Slack of one tile: scrolling right or down must pass the loaded edge by more than this
	 * before a new column or row is drawn.
	 */
	private int margin;
	public int tileSize;
	private Image bufferImage;
	private Graphics bufferGraphics;
	private int imageTilesPerRow;
	public static int stride;
	private static int mapHeight;
	private int scrollMaxX;
	private int scrollMaxY;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Map pixel x of the leftmost tile column held in the buffer, always a multiple of tileSize.
	 * That column sits at buffer x loadedX % bufferWidth.
	 */
	private int loadedX;
	private int loadedY;
	/**
	 * Row-major, stride entries per row. The magnitude minus one indexes the tile image, and the
	 * sign carries the blocked state.
	 */
	private static byte tileData[];
	/**
	 * Filled by load as 1 where the tile byte is zero or negative and 0 where it is positive.
	 */
	private static byte collisionData[];
	private Image tileImage;
	private static short tileWidth;
	private static short tileHeight;
	private static int mapPixelWidth;
	private static int mapPixelHeight;
	/**
	 * Camera offset seen at the last update or refresh; update compares it with the current offset
	 * to get the movement since then.
	 */
	private int targetX = 0;
	private int targetY = 0;
	private boolean needsRedraw = false;

	public static TileLayer getInstance()
	  {
	    if (instance == null) {
	      instance = new TileLayer();
	    }
	    return instance;
	  }



	/**
	 * Both ends are inclusive. A horizontal range uses startRow with startCol..endCol and ignores
	 * endRow; a vertical range uses startCol with startRow..endRow and ignores endCol. Flag 1
	 * makes each tile negative; any other flag makes it positive.
	 */
	public static void setRangeFlag(boolean horizontal, int startRow, int startCol, int endRow, int endCol, byte flag)
	  {
	    if (horizontal)
	      for (int i = 0; i <= endCol - startCol; i++) {
	        collisionData[(startRow * stride + startCol + i)] = flag;
	        tileData[(startRow * stride + startCol + i)] = 
	          (flag == 1 ? (byte)-Math.abs(tileData[(startRow * stride + startCol + i)]) : 
	          (byte)Math.abs(tileData[(startRow * stride + startCol + i)]));
	      }
	    else
	      for (int i = 0; i <= endRow - startRow; i++) {
	        collisionData[((startRow + i) * stride + startCol)] = flag;
	        tileData[((startRow + i) * stride + startCol)] = 
	          (flag == 1 ? (byte)-Math.abs(tileData[((startRow + i) * stride + startCol)]) : 
	          (byte)Math.abs(tileData[((startRow + i) * stride + startCol)]));
	      }
	  }

	  /**
	   * Replaces each tile's magnitude with sign but keeps which side of zero it was on. A tile of
	   * 3 with sign 7 becomes 7, and -3 or 0 becomes -7.
	   */
	  public static void setRangeSign(boolean horizontal, int startRow, int startCol, int endRow, int endCol, byte sign)
	  {
	    if (horizontal)
	      for (int i = 0; i <= endCol - startCol; i++) {
	        tileData[(startRow * stride + startCol + i)] = 
	          (tileData[(startRow * stride + startCol + i)] > 0 ? sign : (byte)-sign);
	      }
	    else
	      for (int i = 0; i <= endRow - startRow; i++) {
	        tileData[((startRow + i) * stride + startCol)] = 
	          (tileData[((startRow + i) * stride + startCol)] > 0 ? sign : 
	          (byte)-sign);
	      }
	  }

	 public final void update()
	  {
	    if (this.needsRedraw) {
	      this.needsRedraw = false;
	    } else {
	      if ((this.targetX == Sprite.cameraOffsetX) && (this.targetY == Sprite.cameraOffsetY)) {
	        return;
	      }
	    }
	    // Scroll is the negated camera offset, so a camera offset falling by 5 from the last seen
	    // value raises scroll by 5.
	    int offsetX = this.targetX - Sprite.cameraOffsetX;
	    int offsetY = this.targetY - Sprite.cameraOffsetY;

	    int newScrollX = this.scrollX + offsetX;
	    int newScrollY = this.scrollY + offsetY;

	    // Each axis is held in 0..scrollMax on its own, so a move past an edge stops there and the
	    // other axis still moves.
	    newScrollX = Math.max(0, Math.min(newScrollX, this.scrollMaxX));
	    newScrollY = Math.max(0, Math.min(newScrollY, this.scrollMaxY));
	    try {
	      this.scrollY = newScrollY;
	      this.scrollX = newScrollX;
	      int col;
	      // Moving right, the new column is drawn at offsetX() before loadedX advances. That slot
	      // belongs to the leftmost column, which leaves the buffer, because endColumn's pixel x
	      // is exactly bufferWidth further on.
	      if (newScrollX > this.loadedX + this.margin) {
	        col = endColumn();
	        if (col < stride) {
	          drawColumn(col, firstRow(), visibleRowsTop(), offsetX(), offsetY());
	          this.loadedX += this.tileSize;
	        }
	      }
	      // Moving left, loadedX steps back first, so firstColumn and offsetX name the incoming
	      // column and the slot of the column that drops off the right edge.
	      if (newScrollX < this.loadedX) {
	        this.loadedX -= this.tileSize;
	        drawColumn(firstColumn(), firstRow(), visibleRowsTop(), offsetX(), offsetY());
	      }

	      if (newScrollY > this.loadedY + this.margin) {
	        int row = endRow();
	        if (row < mapHeight) {
	          drawRow(firstColumn(), row, visibleColumnsLeft(), offsetX(), offsetY());
	          this.loadedY += this.tileSize;
	        }
	      }
	      if (newScrollY < this.loadedY) {
	        this.loadedY -= this.tileSize;
	        drawRow(firstColumn(), firstRow(), visibleColumnsLeft(), offsetX(), offsetY());
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    this.targetX = Sprite.cameraOffsetX;
	    this.targetY = Sprite.cameraOffsetY;
	  }
	 
	 public final void paint(Graphics g)
	  {
	    if (tileData == null)
	      System.out.println("TileLayer.paint(地图数组为空)");
	    else {
	      int x = 0;
	      int y = 0;

	      // Buffer x that maps to screen x 0. With bufferWidth 192 and scrollX 40, startX is 40
	      // and remainingX 152: buffer x 40..191 fills screen x 0..151, and buffer x 0..23 fills
	      // the last 24 pixels. The four calls cover each combination of the wrapped and unwrapped
	      // parts on the two axes.
	      int startX = this.scrollX % this.bufferWidth;
	      int startY = this.scrollY % this.bufferHeight;

	      int remainingX = this.bufferWidth - startX;
	      int remainingY = this.bufferHeight - startY;

	      drawRegion(g, 0, 0, this.viewWidth - remainingX, this.viewHeight - remainingY, x + remainingX, 
	        y + remainingY);

	      drawRegion(g, startX, 0, remainingX, this.viewHeight - remainingY, x, y + remainingY);

	      drawRegion(g, 0, startY, this.viewWidth - remainingX, remainingY, x + remainingX, y);

	      drawRegion(g, startX, startY, remainingX, remainingY, x, y);
	    }
	  }
	 
	 private void drawRegion(Graphics g, int sourceX, int sourceY, int width, int height, int dstX, int dstY){
		   // Pieces of zero or negative size are skipped, which happens when no wrap is needed on
		   // that axis.
		   if ((width <= 0) || (height <= 0)) {
		     return;
		   }
		   if (width > this.viewWidth) {
		     width = this.viewWidth;
		   }
		   if (height > this.viewHeight) {
		     height = this.viewHeight;
		   }
		   g.setClip(dstX, dstY, width, height);
		   // Anchor 20 is TOP | LEFT. The buffer is shifted so that sourceX, sourceY lands on
		   // dstX, dstY, and the clip keeps only the requested piece.
		   g.drawImage(this.bufferImage, dstX - sourceX, dstY - sourceY, 20);
		   g.setClip(0, 0, this.bufferWidth, this.bufferHeight);
		  }
	 
	 public static byte[] getCollisionData(){
		 return collisionData;
	  }

	  public static byte[] getTileData(){
		  return tileData;
	  }
	  
	  public static int getCols(){
		  return stride;
	  }
	  
	  public static int getRows(){
		  return mapHeight;
	  }
	  
	  public static int getWidth()
	  {
	    return mapPixelWidth;
	  }

	  public static int getHeight()
	  {
	    return mapPixelHeight;
	  }

	  public static int getTileWidth()
	  {
	    return tileWidth;
	  }

	  public static int getTileHeight()
	  {
	    return tileHeight;
	  }
	  
	public final void load(DataInputStream stream){
		try{
			String imageName = stream.readUTF();
			// Tile images are shared through GameMap.tileCache by name, so maps using the same
			// image load it once.
			Image cached;
			if((cached = (Image)GameMap.tileCache.get(imageName)) == null)
			{
				this.tileImage = null;
				this.tileImage = Image.createImage((new StringBuffer()).append("/engine/imData/").append(imageName).toString());
				GameMap.tileCache.put(imageName, this.tileImage);
			} else
			{
				this.tileImage = cached;
			}
			// Stream layout after the name: a byte tile width, a byte tile height, a short column
			// count, a short row count, then columns × rows tile bytes.
			tileWidth = stream.readByte();
			tileHeight = stream.readByte();
			stride = stream.readShort();
			mapHeight = stream.readShort();
			tileData = new byte[stride * mapHeight];
			collisionData = new byte[stride * mapHeight];
			stream.readFully(tileData, 0, tileData.length);
			for(int i = 0; i < tileData.length; i++)
			{
				if(tileData[i] > 0)
					collisionData[i] = 0;
				else
					collisionData[i] = 1;
			}

			viewWidth = GraphicsUtil.screenWidth;
			viewHeight = GraphicsUtil.screenHeight;

			// Only tileWidth sets the tile step. tileHeight is used just for mapPixelHeight,
			// pixelToTileY and getTileAt.
			tileSize = tileWidth;
			margin = tileWidth;

			// smallest multiple of the tile size covering the view, plus one tile of margin
			int coveredSize = 0;
			// With viewWidth 176 and tiles of 16, coveredSize reaches 176, so bufferWidth is 192
			// and viewTilesX is 12.
			do
			{
				if(coveredSize >= viewWidth)
					break;
				coveredSize += tileSize;
			} while(true);
			bufferWidth = margin + coveredSize;
			coveredSize = 0;
			do
			{
				if(coveredSize >= viewHeight)
					break;
				coveredSize += tileSize;
			} while(true);
			bufferHeight = margin + coveredSize;

			viewTilesX = bufferWidth / tileSize;
			viewTilesY = bufferHeight / tileSize;
			bufferImage = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = bufferImage.getGraphics();

			// Largest scroll that keeps the view inside the map.
			scrollMaxX = stride * tileSize - viewWidth;
			scrollMaxY = mapHeight * tileSize - viewHeight;

			imageTilesPerRow = this.tileImage.getWidth() / tileSize;
			mapPixelWidth = tileWidth * stride;
			mapPixelHeight = tileHeight * mapHeight;
			renderBuffer();
		}catch(Exception e){
		e.printStackTrace();
		}
		
	}
				
	  private void renderBuffer()
	  {
	    // Draws the top-left viewTilesX × viewTilesY tiles at their own positions, which matches
	    // loadedX and loadedY of 0 as set by refresh. The break leaves only the inner loop once
	    // the index passes the end of the array.
	    for (int y = 0; y < this.viewTilesY; y++) {
	      for (int x = 0; x < this.viewTilesX; x++) {
	        if (y * stride + x >= tileData.length) {
	          break;
	        }

	        int sourceX = getSrcX(y, x);
	        int sourceY = getSrcY(y, x);
	        int tileX = x * this.tileSize;
	        int tileY = y * this.tileSize;
	        this.bufferGraphics.setClip(tileX, tileY, this.tileSize, this.tileSize);
	        this.bufferGraphics.drawImage(this.tileImage, tileX - sourceX, tileY - sourceY, 20);
	      }
	    }
	    // Makes the next update run even if focus is unchanged.
	    this.needsRedraw = true;
	  }
	  //初始化地图
	  
	  public final void refresh()
	  {
	    // Starts from the origin that renderBuffer drew, then advances one tile per step with the
	    // same drawColumn and drawRow calls that update uses.
	    this.loadedX = (this.loadedY = 0);

	    // Moves the buffer forward one tile column at a time while its left edge stays at or before
	    // the starting scroll of -Sprite.cameraOffsetX, then does the same for rows.
	    for (int x = this.tileSize; x <= -Sprite.cameraOffsetX; x += this.tileSize) {
	      int col = endColumn();
	      if (col < stride) {
	        drawColumn(col, firstRow(), visibleRowsTop(), offsetX(), offsetY());
	        this.loadedX += this.tileSize;
	      }
	    }

	    for (int y = this.tileSize; y <= -Sprite.cameraOffsetY; y += this.tileSize) {
	      int row = endRow();
	      if (row < mapHeight) {
	        drawRow(firstColumn(), row, visibleColumnsLeft(), offsetX(), offsetY());
	        this.loadedY += this.tileSize;
	      }

	    }

	    this.scrollX = -Sprite.cameraOffsetX;
	    this.scrollY = -Sprite.cameraOffsetY;

	    // Matching the current camera offset means the next update sees no movement beyond this
	    // starting point.
	    this.targetX = Sprite.cameraOffsetX;
	    this.targetY = Sprite.cameraOffsetY;
	  }
	  /**得到tileData[]中每张图片的在Image中的位置在X轴y上的值*/
	  private int getSrcX(int y, int x)
	  {
	    // With imageTilesPerRow 4 and tileSize 16, a byte of -5 gives index 4, so sourceX is 0 and
	    // sourceY is 16. Tiles in the image run left to right, then top to bottom.
	    int tileIndex = Math.abs(tileData[(y * stride + x)]) - 1;
	    return tileIndex % this.imageTilesPerRow * this.tileSize;
	  }
	   /**得到tileData[]中每张图片的在Image中的位置在Y轴y上的值*/
	  private int getSrcY(int y, int x)
	  {
	    int tileIndex = Math.abs(tileData[(y * stride + x)]) - 1;
	    return tileIndex / this.imageTilesPerRow * this.tileSize;
	  }

	  private void drawColumn(int tileX, int startRow, int firstRowCount, int offsetX, int offsetY)
	  {
	    // firstRowCount rows fit below offsetY. With bufferHeight 224, tileSize 16 and loadedY 48,
	    // the first 11 rows go at y 48..208 and the remaining 3 at y 0..32.
	    for (int i = 0; (i < firstRowCount) && (i < mapHeight); i++)
	    {
	      int sourceX = getSrcX(startRow + i, tileX);
	      int sourceY = getSrcY(startRow + i, tileX);
	      // Rows fill from offsetY to the buffer bottom, then the rest wrap to the top at y 0.
	      // Anchor 0 is treated as TOP | LEFT.
	      int bufferY = i * this.tileSize + offsetY;
	      this.bufferGraphics.setClip(offsetX, bufferY, this.tileSize, this.tileSize);
	      this.bufferGraphics.drawImage(this.tileImage, offsetX - sourceX, bufferY - sourceY, 0);
	    }

	    for (int i = firstRowCount; i < this.viewTilesY; i++) {
	      int sourceX = getSrcX(startRow + i, tileX);
	      int sourceY = getSrcY(startRow + i, tileX);
	      int bufferY = (i - firstRowCount) * this.tileSize;
	      this.bufferGraphics.setClip(offsetX, bufferY, this.tileSize, this.tileSize);
	      this.bufferGraphics.drawImage(this.tileImage, offsetX - sourceX, bufferY - sourceY, 0);
	    }
	  }

	  private void drawRow(int startColumn, int tileY, int firstColumnCount, int offsetX, int offsetY)
	  {
	    // Same wrap as drawColumn, on the x axis: firstColumnCount tiles go from offsetX to the
	    // buffer's right edge, and the rest restart at x 0.
	    for (int i = 0; (i < firstColumnCount) && (i < stride); i++)
	    {
	      int sourceX = getSrcX(tileY, startColumn + i);
	      int sourceY = getSrcY(tileY, startColumn + i);
	      int bufferX = i * this.tileSize + offsetX;
	      this.bufferGraphics.setClip(bufferX, offsetY, this.tileSize, this.tileSize);
	      this.bufferGraphics.drawImage(this.tileImage, bufferX - sourceX, offsetY - sourceY, 0);
	    }

	    for (int i = firstColumnCount; i < this.viewTilesX; i++) {
	      int sourceX = getSrcX(tileY, startColumn + i);
	      int sourceY = getSrcY(tileY, startColumn + i);
	      int bufferX = (i - firstColumnCount) * this.tileSize;
	      this.bufferGraphics.setClip(bufferX, offsetY, this.tileSize, this.tileSize);
	      this.bufferGraphics.drawImage(this.tileImage, bufferX - sourceX, offsetY - sourceY, 0);
	    }
	  }

	  private int firstColumn()
	  {
	    return this.loadedX / this.tileSize;
	  }

	  private int firstRow()
	  {
	    return this.loadedY / this.tileSize;
	  }

	  private int offsetX()
	  {
	    return this.loadedX % this.bufferWidth;
	  }

	  private int offsetY()
	  {
	    return this.loadedY % this.bufferHeight;
	  }

	  private int endColumn()
	  {
	    return (this.loadedX + this.bufferWidth) / this.tileSize;
	  }

	  private int endRow()
	  {
	    return (this.loadedY + this.bufferHeight) / this.tileSize;
	  }

	  /**
	   * Number of whole tile rows between the buffer slot of the top loaded row and the buffer's
	   * bottom edge.
	   */
	  private int visibleRowsTop()
	  {
	    return (this.bufferHeight - this.loadedY % this.bufferHeight) / this.tileSize;
	  }

	  private int visibleColumnsLeft()
	  {
	    return (this.bufferWidth - this.loadedX % this.bufferWidth) / this.tileSize;
	  }

	  public static byte getTileAt(int x, int y)
	  {
	    // Coordinates outside the map are clamped to the nearest edge tile.
	    int row = y / tileHeight;
	    int col = x / tileWidth;

	    int rowmax = mapHeight;
	    int colmax = stride;

	    if (row < 0) {
	      row = 0;
	    }
	    if (col < 0) {
	      col = 0;
	    }
	    if (row >= rowmax) {
	      row = rowmax - 1;
	    }
	    if (col >= colmax) {
	      col = colmax - 1;
	    }
	    // Returns the signed tile byte, so callers can test the sign for the blocked state. x is
	    // divided by tileWidth and y by tileHeight.
	    return tileData[(row * stride + col)];
	  }

	  /**
	   * State 0 makes the tile negative and any other value positive. Only tileData changes;
	   * collisionData keeps its earlier value.
	   */
	  public static void setTileBlocked(int row, int col, byte state){
	    int rowmax = mapHeight;
	    int colmax = stride;

	    if (row < 0) {
	      row = 0;
	    }
	    if (col < 0) {
	      col = 0;
	    }
	    if (row >= rowmax) {
	      row = rowmax - 1;
	    }
	    if (col >= colmax) {
	      col = colmax - 1;
	    }
	    if (state == 0)
	      tileData[(row * stride + col)] = (byte)-Math.abs(tileData[(row * stride + col)]);
	    else
	      tileData[(row * stride + col)] = (byte)Math.abs(tileData[(row * stride + col)]);
	  }

	  /**
	   * Stores the byte as given, so both the image index and the blocked sign come from the
	   * caller.
	   */
	  public static void setTileRaw(int row, int col, byte value){
	    int rowmax = mapHeight;
	    int colmax = stride;

	    if (row < 0) {
	      row = 0;
	    }
	    if (col < 0) {
	      col = 0;
	    }
	    if (row >= rowmax) {
	      row = rowmax - 1;
	    }
	    if (col >= colmax) {
	      col = colmax - 1;
	    }
	    tileData[(row * stride + col)] = value;
	  }

	  /**
	   * After this, paint prints a message and draws nothing until load runs again.
	   */
	  public final void reset() {
		    tileData = null;
		    tileImage = null;
		  }
	  
	  public static int pixelToTileX(int pixelX){
	    // Integer division truncates toward zero, so pixel -1 maps to tile 0, the same as pixel 0.
	    return pixelX / tileWidth;
	  }

	  public static int pixelToTileY(int pixelY)
	  {
	    return pixelY / tileHeight;
	  }
}
