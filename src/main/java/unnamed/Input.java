package unnamed;

/**
 * Key and pointer state. keyDown/keyUp/pointerDown run on the event thread and latch what they
 * see; update() runs once per frame on the game thread and turns the latched presses into this
 * frame's pressed set, which justPressed, anyKeyPressed and touchedRect read until the next update.
 */
public final class Input {
    public static final int FIRE = 1;
    public static final int FIRE_ALT = 1 << 1;
    public static final int ENTER = 1 << 2;
    public static final int SELECT_ALT = 1 << 3;
    public static final int UP = 1 << 4;
    public static final int DOWN = 1 << 5;
    public static final int LEFT = 1 << 6;
    public static final int RIGHT = 1 << 7;
    public static final int UP_ALT = 1 << 8;
    public static final int DOWN_ALT = 1 << 9;
    public static final int LEFT_ALT = 1 << 10;
    public static final int RIGHT_ALT = 1 << 11;
    public static final int MENU = 1 << 12;
    public static final int KEY_1 = 1 << 13;
    public static final int KEY_3 = 1 << 14;
    public static final int KEY_7 = 1 << 15;
    public static final int KEY_9 = 1 << 16;
    // Any key without a name of its own; it counts only for anyKeyPressed.
    private static final int OTHER = 1 << 30;

    private static int held;
    private static int latched;
    private static int pressed;
    private static boolean pointerLatched;
    private static int latchedX;
    private static int latchedY;
    private static boolean touched;
    private static int touchX;
    private static int touchY;

    private static int bit(int keyCode) {
        switch (keyCode) {
            case -6: return FIRE;
            case -7: return FIRE_ALT;
            case -5: return ENTER;
            case '5': return SELECT_ALT;
            case -1: return UP;
            case -2: return DOWN;
            case -3: return LEFT;
            case -4: return RIGHT;
            case '2': return UP_ALT;
            case '8': return DOWN_ALT;
            case '4': return LEFT_ALT;
            case '6': return RIGHT_ALT;
            case '#': return MENU;
            case '1': return KEY_1;
            case '3': return KEY_3;
            case '7': return KEY_7;
            case '9': return KEY_9;
            default: return OTHER;
        }
    }

    public static synchronized void keyDown(int keyCode) {
        int b = bit(keyCode);
        held |= b;
        latched |= b;
    }

    public static synchronized void keyUp(int keyCode) {
        held &= ~bit(keyCode);
    }

    public static synchronized void pointerDown(int x, int y) {
        pointerLatched = true;
        latchedX = x;
        latchedY = y;
    }

    public static synchronized void update() {
        pressed = latched;
        latched = 0;
        touched = pointerLatched;
        touchX = latchedX;
        touchY = latchedY;
        pointerLatched = false;
    }

    public static synchronized void reset() {
        held = 0;
        latched = 0;
        pressed = 0;
        pointerLatched = false;
        touched = false;
    }

    public static boolean justPressed(int mask) {
        return (pressed & mask) != 0;
    }

    // A key tapped between two frames counts as down for the frame that sees it.
    public static boolean isDown(int mask) {
        return ((held | pressed) & mask) != 0;
    }

    public static boolean anyKeyPressed() {
        return pressed != 0;
    }

    public static boolean touchedRect(int[] r) {
        return touchedArea(r[0], r[1], r[2], r[3]);
    }

    public static boolean touchedArea(int x, int y, int w, int h) {
        return touched && touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
    }
}
