package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The course of the hole in play and the camera over it. The scroll is in fixed px: screen =
 * world + scroll, 0 at the top-left limit, negative further right and down.
 *
 * A hole is a text file, data/<id>.txt with the id from the world's course list. Lines starting
 * with '#' are comments. Header lines are "key value"; the only key is "par". The line "map"
 * starts the terrain: one line per row of 12 px tiles, one character per tile, all rows as long
 * as the first. The last row must be ground.
 *
 *   .  air (0)          #  ground (1)         :  sand (2)          ~  water (3)
 *
 * Every other character is an air tile holding a thing. "On the ground" means standing on the
 * top of the tile below.
 *
 *   T  the tee: the ball rests on the ground, at the tile's centre
 *   C  the cup, in the ground at the tile's centre; the flag stands over it
 *   1-9  preview path nodes, in order from the tee (node 0) to the cup (the last node)
 *   o  a ring, at the tile's top-left
 *   m  a monitor, on the ground            M  the special monitor, on the ground
 *   e  an enemy. World 0: flies at the tile's top-left and bobs 105 px up and down from there;
 *      world 1: on the ground, at rest there and chasing the ball near it; world 2: flies at the
 *      tile's top-left and patrols 105 px either side
 *   ^  a launch spring, >  a spring kicking right, <  a spring kicking left, all on the ground
 *   x  a crusher (world 1), hanging from the tile's top-left, falling to the ground below
 *   b  a bumper (world 2), at the tile's top-left
 *   i  a floating item (world 2), at the tile's top-left: the lowest point of its float
 *   B  the boss (hole 9), twice in one column: the upper one's top-left is where it starts and
 *      the top of its path, the lower one's top is the bottom of its path
 */
public final class CourseCamera {

    /** A node of the preview path, in whole px. */
    public static final class Node {
        public int x;
        public int y;
        public boolean enabled;
    }

    public static final int TILE = 12;
    /** Where the aim view keeps the ball: 15 px from the side it aims away from, 45 px up. */
    private static final int AIM_SIDE = 15;
    private static final int AIM_BOTTOM = 45;
    /** Sand and water per world; ground too, while the tile sheet is not loaded. */
    private static final int[][] COLOURS = {
        {0x000000, 0x3CAA3C, 0xE8D080, 0x2860D0},
        {0x000000, 0xD2B464, 0xF4ECC8, 0x2090B0},
        {0x000000, 0x96AADC, 0xE8D8A0, 0x3050E0}
    };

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
    /**
     * A 1 x 1 grid, so drawing and tileAt work before any hole loads.
     */
    public static byte[][] tiles = new byte[1][1];
    public static Node[] pathNodes = new Node[0];
    private static Image sheet;

    private CourseCamera() {
    }

    public static void init(GolfGame game) {
        limitX = GameBase.screenWidth;
        limitY = GameBase.screenHeight;
    }

    public static void close() {
        tiles = new byte[1][1];
        pathNodes = new Node[0];
        sheet = null;
    }

    public static long[] courseIds(int world) {
        return world == 0 ? SpriteIds.world0Courses : world == 1 ? SpriteIds.world1Courses : SpriteIds.world2Courses;
    }

    /** Reads the nine pars of the world, for the scorecard. */
    public static void setCourse(int world) {
        long[] ids = courseIds(world);
        for (int hole = 1; hole <= 9; hole++) {
            // Entry 0 of a course list is the tile sheet and entries 1..9 are the holes.
            pars[hole - 1] = par(GameBase.imageLoader.getData(ids[hole]));
        }
    }

    /** The digit of the header line "par N". */
    private static int par(SoundData course) {
        int at = course.offset;
        // The first line starting with 'p' is taken.
        while (course.data[at] != 'p') {
            at = nextLine(course.data, at, course.offset + course.length);
        }
        // The digit after "par ", so only one-digit pars read correctly.
        return course.data[at + 4] - '0';
    }

    /** Runs once the world's images are loaded: takes its tile sheet. */
    public static void prepareWorld(int world) {
        sheet = GameBase.imageLoader.loadImage(courseIds(world)[0]);
    }

    public static void resetView() {
        scrollSpeedX = 0;
        scrollSpeedY = 0;
        applyScroll();
    }

    private static int nextLine(byte[] data, int at, int end) {
        while (at < end && data[at] != '\n') {
            at++;
        }
        // Returns the index past the '\n'. On a last line without one it returns end + 1, which
        // every caller's at < end test stops.
        return at + 1;
    }

    private static int lineEnd(byte[] data, int at, int end) {
        // Stops at '\r' too, so lines ending in "\r\n" keep the same length.
        while (at < end && data[at] != '\n' && data[at] != '\r') {
            at++;
        }
        return at;
    }

    /**
     * Places the hole of GolfGame.hole: terrain, tee, cup, flag, path and every thing on it.
     * Level.setup and Level.reset have run, so every pool is empty; when GolfGame.restoring, the
     * rings, monitors and enemies keep the active flags the saved round gave them.
     */
    public static void load(SoundData course) {
        byte[] data = course.data;
        int end = course.offset + course.length;
        pars[GolfGame.hole - 1] = par(course);
        int at = course.offset;
        // The first line starting with 'm' is taken as "map".
        while (data[at] != 'm') {
            at = nextLine(data, at, end);
        }
        int mapStart = nextLine(data, at, end);
        // Every row is read with the first row's width.
        int cols = lineEnd(data, mapStart, end) - mapStart;
        int rows = 0;
        for (at = mapStart; at < end; at = nextLine(data, at, end)) {
            // Empty lines do not count as rows.
            if (lineEnd(data, at, end) > at) {
                rows++;
            }
        }
        tiles = new byte[rows][cols];
        courseWidth = cols * TILE;
        courseHeight = rows * TILE;
        // The tee and the cup plus one node per digit. With digits 1 to 3 there are 5 nodes and
        // the cup is node 4, so the digits must run 1..n once each.
        int nodes = 2;
        for (at = mapStart; at < end; at++) {
            if (data[at] >= '1' && data[at] <= '9') {
                nodes++;
            }
        }
        pathNodes = new Node[nodes];
        for (int idx = 0; idx < nodes; idx++) {
            pathNodes[idx] = new Node();
            pathNodes[idx].enabled = true;
        }
        boolean restoring = GolfGame.restoring;
        boolean special = false;
        int rings = 0;
        int monitors = 0;
        int enemies = 0;
        int launchers = 0;
        int kickersRight = 0;
        int kickersLeft = 0;
        int bumpers = 0;
        int items = 0;
        // Cleared so that the first 'B' read starts the boss and the second sets the bottom of its
        // path.
        Level.boss.active = false;
        at = mapStart;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Assumes every row holds at least cols characters.
                byte code = data[at + col];
                int x = col * TILE;
                int y = row * TILE;
                // The top of the tile below, for things standing on the ground.
                int ground = y + TILE;
                Hazard sprite;
                switch (code) {
                    case '#':
                        tiles[row][col] = 1;
                        break;
                    case ':':
                        tiles[row][col] = 2;
                        break;
                    case '~':
                        tiles[row][col] = 3;
                        break;
                    case 'T':
                        // The tile's centre; the ball's centre sits 4 px above the ground.
                        teeX = MathUtil.toFixed(x + 6);
                        teeY = MathUtil.toFixed(ground - 4);
                        pathNodes[0].x = x + 6;
                        pathNodes[0].y = ground - 4;
                        break;
                    case 'C':
                        holeX = MathUtil.toFixed(x + 6);
                        // holeY is the ground's top, the ball's bottom when it is in the cup. The
                        // path node uses the ball's centre instead.
                        holeY = MathUtil.toFixed(ground);
                        pathNodes[nodes - 1].x = x + 6;
                        pathNodes[nodes - 1].y = ground - 4;
                        // Level.player stands centred over the cup, its bottom on the ground.
                        Level.player.x = x + 6 - (Level.player.width >> 1);
                        Level.player.y = ground - Level.player.height;
                        Level.player.active = true;
                        break;
                    case 'o':
                        // Pools are filled in map order (rows top to bottom, left to right); a
                        // hole must not hold more than a pool has.
                        sprite = Level.dustSprites[rings++];
                        place(sprite, x, y, restoring);
                        break;
                    case 'm':
                        sprite = Level.hazardSprites[monitors++];
                        place(sprite, x - 2, ground - 17, restoring);
                        break;
                    case 'M':
                        special = true;
                        Level.hazardBoss.x = x - 2;
                        // A restored round keeps the saved y: a broken special monitor has sunk.
                        if (!restoring) {
                            Level.hazardBoss.y = ground - 17;
                        }
                        break;
                    case 'e':
                        sprite = Level.turretSprites[enemies];
                        if (GolfGame.world == 1) {
                            y = ground - sprite.height;
                        }
                        place(sprite, x, y, restoring);
                        Level.baseY[enemies] = y;
                        Level.centerX[enemies] = x;
                        Level.turnTimers[enemies] = GolfGame.world == 1 ? y : 0;
                        enemies++;
                        break;
                    case '^':
                        // Springs turn on even in a restored round.
                        place(Level.cannonSprites[launchers++], x - 6, ground - 10, false);
                        break;
                    case '>':
                        place(Level.bulletSprites[kickersRight++], x - 8, ground - 25, false);
                        break;
                    case '<':
                        place(Level.altBulletSprites[kickersLeft++], x - 8, ground - 25, false);
                        break;
                    case 'b':
                        Level.shotX[bumpers] = x;
                        Level.shotY[bumpers++] = y;
                        break;
                    case 'x':
                    // Crushers and floating items share the item arrays.
                    case 'i':
                        Level.itemX[items] = x;
                        Level.itemY[items] = y;
                        Level.itemBob[items++] = 0;
                        break;
                    case 'B':
                        // Rows are read top down, so the upper 'B' is always met first.
                        if (Level.boss.active) {
                            Level.maxY = y;
                        } else {
                            Level.boss.active = true;
                            Level.boss.x = x;
                            Level.boss.y = y;
                            Level.minY = y;
                        }
                        break;
                    default:
                        if (code >= '1' && code <= '9') {
                            // Path nodes sit at the tile's centre.
                            pathNodes[code - '0'].x = x + 6;
                            pathNodes[code - '0'].y = y + 6;
                        }
                        break;
                }
            }
            at = nextLine(data, at, end);
        }
        // The special monitor is used only when the map has an 'M'.
        Level.hazardBoss.active = special;
        scrollSpeedX = 0;
        scrollSpeedY = 0;
    }

    /** Shows a pooled sprite at x, y; a restored round keeps its saved active flag. */
    private static void place(Hazard sprite, int x, int y, boolean restoring) {
        sprite.x = x;
        sprite.y = y;
        if (!restoring) {
            sprite.active = true;
        }
    }

    /**
     * Brings the point x, y (fixed px) into view. With angle -1 it is centred; with an aim angle
     * it goes 45 px above the bottom and 15 px from the side the aim points away from, so the
     * view shows where the shot goes. Smooth 1 jumps there, 0 moves a quarter of the way.
     */
    public static void lookAt(int x, int y, int angle, byte smoothX, byte smoothY) {
        int toX;
        int toY;
        if (angle == -1) {
            // Centring: scroll = half the view - point. Example: a 176 px view and x at 300 px
            // give -212 px.
            toX = MathUtil.toFixed(limitX >> 1) - x;
            toY = MathUtil.toFixed(limitY >> 1) - y;
        } else {
            // An aim past 90 degrees points left, so the ball sits 15 px from the right edge.
            toX = MathUtil.toFixed(angle > 368640 ? limitX - AIM_SIDE : AIM_SIDE) - x;
            toY = MathUtil.toFixed(limitY - AIM_BOTTOM) - y;
        }
        scrollX = smoothX == 1 ? toX : scrollX + step(toX - scrollX);
        scrollY = smoothY == 1 ? toY : scrollY + step(toY - scrollY);
        applyScroll();
    }

    /** A quarter of the way, or all of it within 4 px. */
    private static int step(int distance) {
        // The shift rounds toward minus infinity. A quarter under 1 px means the whole distance is
        // under 4 px, and then it jumps.
        int part = distance >> 2;
        return Math.abs(part) < MathUtil.ONE ? distance : part;
    }

    /** Keeps the scroll inside the course. */
    public static void applyScroll() {
        // The scroll stays between min(0, view - course) and 0. A 240 px course in a 176 px view
        // allows -64..0 px, and a course narrower than the view stays at 0.
        scrollX = Math.max(Math.min(0, MathUtil.toFixed(limitX - courseWidth)), Math.min(0, scrollX));
        scrollY = Math.max(Math.min(0, MathUtil.toFixed(limitY - courseHeight)), Math.min(0, scrollY));
    }

    public static void updateScroll() {
        scrollX += scrollSpeedX;
        scrollY += scrollSpeedY;
        applyScroll();
    }

    /**
     * The turn-around pan (state 4): scrolls from scroll, at most 16 px a call, until the ball
     * (screenX, whole px) sits where the aim view keeps it when facing the other way: direction 1
     * turns to face right, 0 to face left. True once there, or when the course edge stops it.
     */
    public static boolean panTo(int scroll, int screenX, byte direction) {
        // Direction 1 puts the ball 15 px from the left edge; 0 puts it 15 px from the right.
        int distance = (direction == 1 ? AIM_SIDE : limitX - AIM_SIDE) - screenX;
        int move = Math.max(-16, Math.min(16, distance));
        scrollX = scroll + MathUtil.toFixed(move);
        applyScroll();
        // Done when this move covered the rest, or when clamping left the scroll where it was.
        return move == distance || scrollX == scroll;
    }

    /** Draws the visible tiles at the scroll: ground from the tile sheet (its top on the surface). */
    public static void draw(Graphics g) {
        int offsetX = MathUtil.toInt(scrollX);
        int offsetY = MathUtil.toInt(scrollY);
        int[] colours = COLOURS[GolfGame.world];
        g.setClip(0, 0, limitX, limitY);
        // Only rows and columns on screen are visited, cut off at the grid's end.
        int lastRow = Math.min(tiles.length - 1, (limitY - offsetY) / TILE);
        int lastCol = Math.min(tiles[0].length - 1, (limitX - offsetX) / TILE);
        for (int row = -offsetY / TILE; row <= lastRow; row++) {
            for (int col = -offsetX / TILE; col <= lastCol; col++) {
                int code = tiles[row][col];
                int x = col * TILE + offsetX;
                int y = row * TILE + offsetY;
                if (code == 1 && sheet != null) {
                    // The sheet's first 12 px is the surface tile, used under air; the second is
                    // the fill. Row 0 always uses the fill.
                    g.drawRegion(sheet, row > 0 && tiles[row - 1][col] == 0 ? 0 : TILE, 0, TILE, TILE, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                } else if (code != 0) {
                    // Indexed by the tile code; ground uses this colour only while the sheet is
                    // missing.
                    g.setColor(colours[code]);
                    g.fillRect(x, y, TILE, TILE);
                }
            }
        }
    }
}
