package unnamed;

public class SpriteBase {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;

    public SpriteBase() {
    }

    /**
     * Places the box on a 3x3 screen grid, code row-major 0..8 (4 = centre, 7 = bottom centre),
     * 3 px in from the screen edges, and shows it.
     */
    public static void applyState(SpriteBase s, byte code) {
        s.x = place(code % 3, GraphicsUtil.screenWidth, s.width);
        s.y = place(code / 3, GraphicsUtil.screenHeight, s.height);
        s.visible = true;
    }

    private static int place(int cell, int screen, int size) {
        if (cell == 0) {
            return 3;
        }
        return cell == 1 ? (screen - size) / 2 : screen - size - 3;
    }
}
