package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Shots on small courses laid in the test, played with the keys through GolfGame's states. */
public class HoleTest {

    /** The top of row 8, where the golfer stands. */
    private static final int GROUND = MathUtil.toFixed(96);
    /**
     * One tile per character, with walls at both ends: 30 tiles = 360 px.
     */
    private static final String WALLS = "#............................#";
    private static final String FLAT = "##############################";
    private MicroEmu emu;

    @Before
    public void toFirstHole() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        toFirstHole(emu, 2, 14, 15, 17);
        // The hole's own course gives way to the test's.
        layFlat();
    }

    /** From the main menu, the first option on each page and on the last: aiming at hole 1. */
    static void toFirstHole(MicroEmu emu, int... pages) {
        for (int page : pages) {
            emu.press(MicroEmu.SELECT);
            MicroEmu.waitUntil(() -> BaseScreen.getMode() == page, 5000, "page " + page);
        }
        emu.press(MicroEmu.SELECT);
        skipPreview(emu);
    }

    /** Fire skips the course preview: once to speed it up, once more to end it. */
    static void skipPreview(MicroEmu emu) {
        MicroEmu.waitUntil(() -> GameBase.screenState == 9 && GolfGame.state == 1, 15000, "course preview");
        while (GolfGame.state != 2) {
            emu.press(MicroEmu.SELECT);
            MicroEmu.sleep(200);
        }
    }

    /** A flat course between two walls, no cup. */
    static void layFlat() {
        lay(0, WALLS, FLAT, FLAT);
    }

    @After
    public void stop() {
        emu.destroy();
    }

    /** Rows 7, 8 and 9 of a ten-row course ('#' ground, 's' sand, 'w' water); the cup at x px. */
    private static void lay(int cupX, String... ground) {
        byte[][] tiles = new byte[10][ground[0].length()];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < ground[r].length(); c++) {
                // '.' gives tile 0, '#' 1, 's' 2 and 'w' 3; any other character gives -1.
                tiles[7 + r][c] = (byte) ".#sw".indexOf(ground[r].charAt(c));
            }
        }
        CourseCamera.tiles = tiles;
        CourseCamera.courseWidth = 12 * tiles[0].length;
        // Ten rows of 12 px.
        CourseCamera.courseHeight = 120;
        CourseCamera.holeX = MathUtil.toFixed(cupX);
        // Without a cup on the ground the ball can't drop in.
        CourseCamera.holeY = cupX == 0 ? 0 : GROUND;
        CourseCamera.teeX = MathUtil.toFixed(30);
        // The tee is 4 px above the ground, like the ball's resting height in place.
        CourseCamera.teeY = GROUND - MathUtil.toFixed(4);
        CourseCamera.Node node = new CourseCamera.Node();
        node.x = 30;
        node.y = 96;
        node.enabled = true;
        CourseCamera.pathNodes = new CourseCamera.Node[] {node};
        CourseCamera.pars = new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3};
        // Everything the real hole placed is switched off, so only what the test sets up can touch
        // the ball.
        Hazard[][] things = {Level.dustSprites, Level.hazardSprites, Level.turretSprites,
            Level.cannonSprites, Level.bulletSprites, Level.altBulletSprites};
        for (Hazard[] pool : things) {
            for (Hazard thing : pool) {
                // A pool may hold null slots.
                if (thing != null) {
                    thing.active = false;
                }
            }
        }
    }

    /** The golfer and the ball at x px on the ground, aiming at the base angle (or putting). */
    static void place(int x) {
        GolfGame.balls[0].placeAt(MathUtil.toFixed(x), GROUND);
        // The ball rests 4 px above the golfer's feet.
        AimController.setPosition(MathUtil.toFixed(x), GROUND - MathUtil.toFixed(4), false);
        if (!AimController.puttMode) {
            AimController.aimAngle = AimController.baseAngle;
        }
    }

    static void awaitState(int state) {
        MicroEmu.waitUntil(() -> GolfGame.state == state, 8000, "state " + state);
    }

    /** Fire starts the swing, fire again at the given power hits. */
    static void swing(MicroEmu emu, int power) {
        emu.press(MicroEmu.SELECT);
        // The meter runs by itself; the second press comes when it reaches the wanted power.
        MicroEmu.waitUntil(() -> GolfGame.launched && GolfGame.power == power, 5000, "power " + power);
        emu.press(MicroEmu.SELECT);
        awaitState(5);
    }

    @Test
    public void aPuttThroughARingDropsInTheCupAndTheResultTalliesIntoTheScore() {
        lay(200, WALLS, FLAT, FLAT);
        place(160);
        assertTrue(AimController.puttMode);
        Creature ball = GolfGame.balls[0];
        // 49 collected so far; the one on the putt's path makes 50.
        ball.cursorB = 49;
        // Between the ball at 160 px and the cup at 200 px, 10 px above the ground at 96.
        Level.dustSprites[0].x = 175;
        Level.dustSprites[0].y = 86;
        Level.dustSprites[0].active = true;

        swing(emu, 5);
        awaitState(9);
        assertTrue(AimController.captured);
        assertEquals(1, ball.strokes);
        assertEquals(1, ball.history[0]);
        assertEquals("the 50th ring makes a life", 10, ball.lives);
        assertEquals(1, ball.cursorA);
        assertEquals(0, ball.cursorB);

        awaitState(10);
        assertEquals("hole in one, two under par", 3000, ball.pendingBonusHigh);
        while (ball.totalScore == 0) {
            emu.press(MicroEmu.SELECT);
        }
        // The 3000 bonus, plus 250, plus ten lives at 100 each.
        assertEquals(3000 + 250 + 10 * 100, ball.totalScore);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> GolfGame.hole == 2, 5000, "hole 2");
    }

    @Test
    public void eachShotAtRestIsAStrokeAndTheBallIsOutAfterParPlusFive() {
        place(30);
        Creature ball = GolfGame.balls[0];
        swing(emu, 6);
        MicroEmu.waitUntil(() -> GolfGame.state == 2 && ball.strokes == 2, 10000, "second stroke");
        assertTrue(AimController.ballX > MathUtil.toFixed(60));
        assertEquals("the golfer walked to the ball", AimController.ballX, ball.posX);
        assertEquals(AimController.ballY + MathUtil.toFixed(4), ball.posY);

        // Par 3 + 5 = 8, so the ninth stroke puts the ball out (state 8).
        ball.strokes = 8;
        swing(emu, 3);
        awaitState(8);
        assertEquals(9, ball.strokes);
        assertTrue(AimController.finished);
    }

    @Test
    public void aBallInTheWaterComesBackToItsSpotWithAPenaltyStroke() {
        // Water fills tiles 3 to 5 of row 8, where a shot from 30 px lands.
        lay(0, "#....#", "###www", "######");
        place(30);
        swing(emu, 4);
        awaitState(6);
        assertEquals(0, Level.spawnDelay);
        long lost = System.currentTimeMillis();
        MicroEmu.waitUntil(() -> GolfGame.state == 2, 5000, "back to aim");
        // The ball takes at least 1.8 s to come back.
        assertTrue(System.currentTimeMillis() - lost >= 1800);
        assertEquals(2, GolfGame.balls[0].strokes);
        assertEquals(MathUtil.toFixed(30), AimController.ballX);
    }
}
