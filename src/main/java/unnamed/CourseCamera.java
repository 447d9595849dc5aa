package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The course of the hole in play and the camera over it. The scroll is in fixed px: screen =
 * world + scroll, 0 at the top-left limit, negative further right and down.
 */
public final class CourseCamera {

    /** A node of the preview path, in whole px. */
    public static final class Node {
        public int x;
        public int y;
        public boolean enabled;
    }

    public static final int TILE = 12;

    public static int scrollX;
    public static int scrollY;
    public static int scrollSpeedX;
    public static int scrollSpeedY;
    public static int teeX;
    public static int teeY;
    public static int holeX;
    public static int holeY;
    /** Course size in px. */
    public static int courseWidth;
    public static int courseHeight;
    /** View size in px. */
    public static int limitX;
    public static int limitY;
    public static int[] pars = new int[9];
    public static byte[][] tiles = new byte[1][1];
    public static Node[] pathNodes = new Node[0];
    private static int world;

    private CourseCamera() {
    }

    public static void init(GolfGame game) {
        limitX = GameBase.screenWidth;
        limitY = GameBase.screenHeight;
    }

    public static void close() {
        tiles = new byte[1][1];
        pathNodes = new Node[0];
    }

    public static void setCourse(int course) {
        world = course;
    }

    public static void prepareWorld(int course) {
        world = course;
    }

    public static void resetView() {
        scrollSpeedX = 0;
        scrollSpeedY = 0;
        applyScroll();
    }

    public static void load(SoundData course) {
    }

    public static void lookAt(int x, int y, int angle, byte smoothX, byte smoothY) {
        scrollX = -x + MathUtil.toFixed(limitX >> 1);
        scrollY = -y + MathUtil.toFixed(limitY >> 1);
        applyScroll();
    }

    /** Keeps the scroll inside the course. */
    public static void applyScroll() {
        scrollX = Math.max(Math.min(0, MathUtil.toFixed(limitX - courseWidth)), Math.min(0, scrollX));
        scrollY = Math.max(Math.min(0, MathUtil.toFixed(limitY - courseHeight)), Math.min(0, scrollY));
    }

    public static void updateScroll() {
        scrollX += scrollSpeedX;
        scrollY += scrollSpeedY;
        applyScroll();
    }

    public static boolean panTo(int scroll, int screenX, byte direction) {
        return true;
    }

    public static void draw(Graphics g) {
    }
}
