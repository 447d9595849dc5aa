/*
 * Drives the MIDlet in the emulator to check new-game set-up, hole loading, the camera's limits
 * and a resumed round. Each test reaches the main menu through StartUpTest.toMainMenu, picks
 * options with emu.choose(page, option), and then polls the game's static state until the expected
 * play state appears. The assertions read static fields of GolfGame, CourseCamera, AimController
 * and Level directly, so they see whatever the running game last wrote there. Screen positions
 * come from adding the ball's position to the camera scroll in fixed point and converting the sum
 * to pixels.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** New game set-up, loading holes and the camera over them. */
public class CourseTest {

    /**
     * Expected pars, one row per world and one column per hole 1..9, compared whole against
     * CourseCamera.pars.
     */
    private static final int[][] PARS = {{3, 4, 3, 4, 5, 4, 3, 5, 5}, {3, 4, 4, 3, 5, 4, 3, 4, 5}, {3, 4, 3, 4, 5, 4, 3, 4, 5}};
    private MicroEmu emu;

    @After
    public void stop() {
        // JUnit builds a fresh instance for each test, so emu is still null if toMainMenu throws
        // before it is assigned; the check keeps teardown from adding a second error.
        if (emu != null) {
            emu.destroy();
        }
    }
    private static void awaitState(int state) {
        // Both conditions must hold, so a play state only counts while screen 9 is showing.
        MicroEmu.waitUntil(() -> GameBase.screenState == 9 && GolfGame.state == state, 20000, "play state " + state);
    }

    /**
     * Ball and scroll are both fixed point and are added before conversion, giving the ball's
     * pixel column on screen; it is negative when the ball lies left of the view, as at the start
     * of the preview.
     */
    private static int screenX() {
        return MathUtil.toInt(AimController.ballX + CourseCamera.scrollX);
    }

    private static int screenY() {
        return MathUtil.toInt(AimController.ballY + CourseCamera.scrollY);
    }

    /** Mode 0, one player, first character, easy: the aiming view of world 0, hole 1. */
    private void toFirstHole(MicroEmu.Builder builder) {
        // The first option on each set-up page, then a wait for aiming (state 2).
        emu = StartUpTest.toMainMenu(builder);
        emu.choose(1, 0);
        emu.choose(2, 0);
        emu.choose(14, 0);
        emu.choose(15, 0);
        emu.choose(17, 0);
        awaitState(2);
    }

    @Test
    public void newGameSetsUpTeamAndFliesThePreviewToTheTee() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        emu.choose(1, 0);
        // Option 1 on pages 2 and 14 is what the later checks see as mode 1 with two balls.
        emu.choose(2, 1);
        emu.choose(14, 1);
        emu.choose(15, 0);
        // The second player's focus skips the character the first one took.
        emu.choose(15, 0);
        emu.choose(17, 1);
        emu.press(MicroEmu.UP);
        assertEquals("a locked difficulty refuses", 17, BaseScreen.getMode());
        emu.choose(17, 0);
        emu.choose(16, 1);
        emu.press(MicroEmu.UP);
        assertEquals("a locked world refuses", 16, BaseScreen.getMode());
        emu.choose(16, 0);
        // Screen 13 must appear between the menus and the hole preview (state 1).
        MicroEmu.waitUntil(() -> GameBase.screenState == 13, 5000, "loading screen");
        awaitState(1);
        assertTrue("the preview starts at the cup, the ball out of view", screenX() < 0);
        emu.press(MicroEmu.SELECT);
        awaitState(2);

        assertEquals(1, GolfGame.mode);
        assertEquals(2, GolfGame.ballCount);
        assertEquals(0, GolfGame.balls[0].stage);
        assertEquals(1, GolfGame.balls[1].stage);
        assertEquals(0, GolfGame.world);
        assertEquals(1, GolfGame.hole);
        assertArrayEquals(PARS[0], CourseCamera.pars);
        // Tiles are 12 px: the tee is the centre of column 3 (42 px) and 4 px above the top of row
        // 11 (128 px), both in fixed point.
        assertEquals(MathUtil.toFixed(3 * 12 + 6), AimController.ballX);
        assertEquals(MathUtil.toFixed(11 * 12 - 4), AimController.ballY);
        assertEquals("ball 15 px from the left", 15, screenX());
        // 149 is the height of the view, so the ball sits at y 104, the same value every hole must
        // give below.
        assertEquals("ball 45 px above the bottom", 149 - 45, screenY());
        // Level.player.x is in plain pixels: 46 * 12 + 6 - 18 = 540.
        assertEquals(46 * 12 + 6 - 18, Level.player.x);
    }

    @Test
    public void aHoleLoadsItsTerrainAndEveryThingOnIt() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        // A player who has reached world 2 and its last hole.
        GolfGame.locked[18] = false;
        GolfGame.locked[26] = false;
        emu.choose(1, 0);
        emu.choose(2, 2);
        emu.choose(14, 0);
        emu.choose(15, 0);
        emu.choose(17, 0);
        emu.choose(16, 2);
        MicroEmu.awaitPage(18);
        // From the first entry on page 18, UP and then SELECT load hole 9, as asserted below.
        emu.press(MicroEmu.UP);
        emu.press(MicroEmu.SELECT);
        awaitState(1);

        assertEquals(9, GolfGame.hole);
        assertArrayEquals(PARS[2], CourseCamera.pars);
        // The course is 120 by 20 tiles, and tiles is indexed [row][col], so tiles[19][0] is the
        // bottom-left tile.
        assertEquals(120 * 12, CourseCamera.courseWidth);
        assertEquals(20 * 12, CourseCamera.courseHeight);
        assertEquals(1, CourseCamera.tiles[19][0]);
        assertEquals(3, CourseCamera.tiles[16][40]);
        // The cup is in fixed point, while the boss, the y limits, shots and items are in plain
        // pixels.
        assertEquals(MathUtil.toFixed(110 * 12 + 6), CourseCamera.holeX);
        assertEquals(MathUtil.toFixed(14 * 12), CourseCamera.holeY);
        assertEquals(5, CourseCamera.pathNodes.length);
        assertEquals(26 * 12 + 6, CourseCamera.pathNodes[1].x);
        assertTrue(Level.boss.active);
        assertEquals(96 * 12, Level.boss.x);
        assertEquals(4 * 12, Level.minY);
        assertEquals(10 * 12, Level.maxY);
        assertEquals(44 * 12, Level.shotX[0]);
        assertEquals(9 * 12, Level.shotY[0]);
        assertEquals(0, Level.shotY[1]);
        assertEquals(48 * 12, Level.itemX[1]);
        // Items move once loaded, so only a range is checked, not an exact value.
        assertTrue("items float up from where they start", Level.itemY[1] <= 13 * 12 && Level.itemY[1] > 0);
        assertEquals(64 * 12, Level.centerX[0]);
        assertTrue(Level.turretSprites[1].active);
        assertFalse(Level.turretSprites[2].active);
        assertTrue(Level.hazardBoss.active);
        // 15 * 12 - 17 = 163 px.
        assertEquals(15 * 12 - 17, Level.hazardBoss.y);
        assertTrue(Level.cannonSprites[0].active);
        assertTrue(Level.altBulletSprites[0].active);
        assertFalse(Level.bulletSprites[0].active);
        assertTrue(Level.dustSprites[2].active);
        assertFalse(Level.dustSprites[3].active);
        assertTrue(Level.hazardSprites[1].active);
    }

    /**
     * Every hole of every world, loaded as startBall does: the tee and cup stand on ground, the
     * aim view can hold the ball where the preview ends, Level's unchecked tile lookups stay in
     * the grid, and each world places every kind of thing Level handles there.
     */
    @Test
    public void everyHoleKeepsTheRulesTheGameRestsOn() {
        // Only the main menu is needed; world and hole are set by hand and the loads are called
        // directly instead of through the menus.
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        for (byte world = 0; world < 3; world++) {
            GolfGame.world = world;
            CourseCamera.setCourse(world);
            assertArrayEquals(PARS[world], CourseCamera.pars);
            // A bitmask of the kinds of thing seen over the world's nine holes: bit 0 dust, 1
            // hazards, 2 hazard boss, 3 turrets, 4 cannons, 5 bullets, 6 alternate bullets, 7
            // boss, 8 items in world 1, 9 items elsewhere, 10 shots.
            int kinds = 0;
            for (byte hole = 1; hole <= 9; hole++) {
                String at = "world " + world + " hole " + hole;
                GolfGame.hole = hole;
                Level.setup(world);
                Level.reset();
                // Holes are entries 1..9 of the world's course ids, so index hole picks the
                // matching file.
                CourseCamera.load(GameBase.imageLoader.getData(CourseCamera.courseIds(world)[hole]));
                byte[][] tiles = CourseCamera.tiles;
                int rows = tiles.length;
                assertEquals(at, CourseCamera.pars[hole - 1], PARS[world][hole - 1]);
                for (int col = 0; col < tiles[0].length; col++) {
                    // The bottom row must be ground across its full width.
                    assertEquals(at + " floor", 1, tiles[rows - 1][col]);
                }
                int teeX = MathUtil.toInt(CourseCamera.teeX);
                // The tee is 4 px above the ground it stands on, so adding 4 reaches that tile: on
                // world 0 hole 1, 128 + 4 = 132 px, and 132 / 12 gives row 11.
                assertEquals(at + " tee", 1, tiles[(MathUtil.toInt(CourseCamera.teeY) + 4) / 12][teeX / 12]);
                assertEquals(at + " cup", 1, tiles[MathUtil.toInt(CourseCamera.holeY) / 12][MathUtil.toInt(CourseCamera.holeX) / 12]);
                AimController.ballX = CourseCamera.teeX;
                AimController.ballY = CourseCamera.teeY;
                // A cup left of the tee means aiming to the left, which only world 2 holes 6 and 7
                // need.
                boolean left = CourseCamera.holeX < CourseCamera.teeX;
                assertEquals(at, world == 2 && (hole == 6 || hole == 7), left);
                CourseCamera.lookAt(CourseCamera.teeX, CourseCamera.teeY, left ? 552960 : 184320, (byte) 1, (byte) 1);
                // Aiming left places the ball at 161, which is 176 - 15, mirroring the 15 px used
                // when aiming right.
                assertEquals(at + " aim x", left ? 161 : 15, screenX());
                assertEquals(at + " aim y", 104, screenY());
                for (int idx = 0; idx < 6; idx++) {
                    if (Level.itemY[idx] != 0) {
                        kinds |= world == 1 ? 1 << 8 : 1 << 9;
                        // The item's start row plus five more rows must still lie inside the grid.
                        assertTrue(at + " item margin", Level.itemY[idx] / 12 + 5 < rows);
                    }
                    kinds |= Level.shotY[idx] != 0 ? 1 << 10 : 0;
                    kinds |= Level.hazardSprites[idx].active ? 1 << 1 : 0;
                    kinds |= Level.cannonSprites[idx].active ? 1 << 4 : 0;
                    kinds |= Level.bulletSprites[idx].active ? 1 << 5 : 0;
                    kinds |= Level.altBulletSprites[idx].active ? 1 << 6 : 0;
                }
                for (int idx = 0; idx < 4; idx++) {
                    Hazard enemy = Level.turretSprites[idx];
                    if (enemy.active) {
                        kinds |= 1 << 3;
                        // In world 0 a turret's y matches its baseY; in the other worlds its x
                        // matches its centerX.
                        assertEquals(at, world == 0 ? enemy.y : enemy.x, world == 0 ? Level.baseY[idx] : Level.centerX[idx]);
                        // Turn timers start at the turret's y in world 1 and at 0 in the other
                        // worlds.
                        assertEquals(at, world == 1 ? enemy.y : 0, Level.turnTimers[idx]);
                    }
                }
                kinds |= Level.dustSprites[0].active ? 1 : 0;
                kinds |= Level.hazardBoss.active ? 1 << 2 : 0;
                if (Level.boss.active) {
                    // A boss only ever appears on hole 9, and it needs a non-empty vertical range.
                    assertEquals(at, 9, hole);
                    assertTrue(at, Level.minY < Level.maxY);
                    kinds |= 1 << 7;
                }
            }
            // World 0 sets bits 0-7 (0xff), world 1 adds items (0x1ff), and world 2 has items and
            // shots but no bit 8 (0x6ff = bits 0-7, 9 and 10).
            assertEquals("world " + world + " kinds", world == 0 ? 0xff : world == 1 ? 0x1ff : 0x6ff, kinds);
        }
    }

    @Test
    public void theCameraStopsAtTheCourseEdges() {
        toFirstHole(MicroEmu.builder(StartUpTest.MIDLET));
        // Scroll values are negative offsets, so the far right edge is 176 minus the course width,
        // converted to fixed point; the bottom edge uses 149 in the same way.
        int right = MathUtil.toFixed(176 - CourseCamera.courseWidth);
        int bottom = MathUtil.toFixed(149 - CourseCamera.courseHeight);
        int savedX = CourseCamera.scrollX;
        // SOFT_LEFT switches to state 3, where the arrows scroll the camera instead of aiming.
        emu.press(MicroEmu.SOFT_LEFT);
        awaitState(3);
        // keyPressed without a release holds the key down, which is what builds up the scroll
        // speed.
        emu.keyPressed(MicroEmu.RIGHT);
        MicroEmu.waitUntil(() -> CourseCamera.scrollX == right, 8000, "right edge");
        // An extra 1.2 s of holding shows the scroll stays clamped and does not overshoot.
        MicroEmu.sleep(1200);
        assertEquals(right, CourseCamera.scrollX);
        assertEquals("holding doubles the speed", -MathUtil.toFixed(12), CourseCamera.scrollSpeedX);
        emu.keyReleased(MicroEmu.RIGHT);
        emu.keyPressed(MicroEmu.DOWN);
        MicroEmu.waitUntil(() -> CourseCamera.scrollY == bottom, 5000, "bottom edge");
        emu.keyReleased(MicroEmu.DOWN);
        emu.keyPressed(MicroEmu.UP);
        MicroEmu.waitUntil(() -> CourseCamera.scrollY == 0, 5000, "top edge");
        emu.keyReleased(MicroEmu.UP);
        emu.press(MicroEmu.SOFT_LEFT);
        awaitState(2);
        assertEquals("back to the aim", savedX, CourseCamera.scrollX);

        // Turning the aim around pans the ball to the other side, unless the left edge stops it.
        GolfGame.state = 4;
        // Setting state 4 directly turns the aim; the game then returns to state 2 by itself.
        awaitState(2);
        assertTrue(GolfGame.balls[0].mirrored);
        // On hole 1 the ball is near the left edge, so the scroll stops at 0 instead of placing
        // the ball at 161.
        assertEquals(0, CourseCamera.scrollX);
        GolfGame.state = 4;
        awaitState(2);
        assertFalse(GolfGame.balls[0].mirrored);
        assertEquals(15, screenX());
    }

    @Test
    public void aContinuedRoundKeepsWhatWasCollected() {
        // One in-memory record store is shared by both emulator runs, so the second launch reads
        // what saveProgress wrote in the first.
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        toFirstHole(MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records));
        // One ring and one hazard are cleared before saving, so the resumed round must show them
        // still gone.
        Level.dustSprites[1].active = false;
        Level.hazardSprites[0].active = false;
        GolfGame.saveProgress();
        emu.destroy();

        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records));
        // With a saved round in the store, option 0 goes straight to play instead of through the
        // set-up pages.
        emu.choose(1, 0);
        MicroEmu.waitUntil(() -> GameBase.screenState == 9, 10000, "the round continues");
        assertTrue(Level.dustSprites[0].active);
        assertFalse(Level.dustSprites[1].active);
        assertEquals(18 * 12, Level.dustSprites[1].x);
        assertFalse(Level.hazardSprites[0].active);
        assertEquals(15, screenX());
    }
}
