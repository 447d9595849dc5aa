/*
 * Plays rounds through the emulator using the cheat key that holes the ball, choosing menu rows by
 * page and polling the game's statics for every change of state. start() reaches the main menu,
 * newGame() walks the setup pages, and aim(), holeOut(), shoot() and pause() each wait on
 * GolfGame.state, the screen state or the menu page around their keys, because keys are handled on
 * the emulator's thread. The record store is shared by the starts within one test, so a saved
 * round and the score tables survive a restart. The last two tests call the save, load and score
 * methods directly, without keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** Rounds: turns, holes and worlds, the round's end, the pause menu, saving and continuing. */
public class RoundsTest {

    /**
     * Reused when a test starts the MIDlet a second time, so the second start reads what the first
     * one saved.
     */
    private final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
    private MicroEmu emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.destroy();
        }
    }

    /** To the main menu, with the cheat keys on: key 0 holes the ball. */
    private void start() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records));
        GolfGame.cheatsEnabled = true;
    }

    /** New game from the main menu: each player takes the first free golfer. */
    private void newGame(int mode, int players, int difficulty, int world) {
        // Row 0 of the main menu, then the mode row; page 16 (world) appears only for a mode above
        // 0 and page 18 only for mode 2, so those choices are skipped otherwise.
        emu.choose(1, 0);
        emu.choose(2, mode);
        emu.choose(14, players - 1);
        for (int i = 0; i < players; i++) {
            emu.choose(15, 0);
        }
        emu.choose(17, difficulty);
        if (mode > 0) {
            emu.choose(16, world);
        }
        if (mode == 2) {
            emu.choose(18, 0);
        }
        aim();
    }

    private static void awaitState(int state) {
        // Requires screenState 9 as well, so a matching state read while the pause menu (screen
        // 10) shows doesn't count.
        MicroEmu.waitUntil(() -> GameBase.screenState == 9 && GolfGame.state == state, 20000, "state " + state);
    }

    /** Fire skips the hole's preview to the aim. */
    private void aim() {
        MicroEmu.waitUntil(() -> GameBase.screenState == 9 && (GolfGame.state == 1 || GolfGame.state == 2), 20000, "preview");
        // Sends nothing if the preview already ended in state 2; otherwise each tap advances it.
        while (GolfGame.state != 2) {
            emu.press(MicroEmu.SELECT);
        }
    }

    /** Fire while state lasts, at most 40 times. */
    private void confirmWhile(int state) {
        // The cap stops a stuck state from looping forever; the caller's next wait then fails with
        // a timeout instead.
        for (int i = 0; i < 40 && GolfGame.state == state; i++) {
            emu.press(MicroEmu.SELECT);
        }
    }

    private void holeOut() {
        emu.press('0');
        awaitState(10);
        confirmWhile(10);
    }

    private void shoot() {
        emu.press(MicroEmu.SELECT);
        // The first fire starts the swing; the second is sent only once power reaches 3, so the
        // shot is always taken at that value.
        MicroEmu.waitUntil(() -> GolfGame.power == 3, 5000, "swing");
        emu.press(MicroEmu.SELECT);
    }

    private void pause() {
        // Sends the right soft key only after any screen wipe has ended.
        MicroEmu.waitUntil(() -> !GameBase.isBusy(), 3000, "no screen wipe");
        emu.press(MicroEmu.SOFT_RIGHT);
        awaitPauseMenu();
    }

    /** Page 26, or 27 for a single hole. */
    private static void awaitPauseMenu() {
        // Mode 2 has its own pause page, 27; every other mode uses 26.
        int page = GolfGame.mode == 2 ? 27 : 26;
        MicroEmu.waitUntil(() -> GameBase.screenState == 10 && BaseScreen.getMode() == page, 3000, "pause menu");
    }
    private static int options() {
        // Column 8 of the focused menu entry; the tests expect 6 with a retry offered, 5 on the
        // last life and 3 in the single-hole case.
        return BaseScreen.entries[BaseScreen.currentEntry][8];
    }

    @Test
    public void playersTakeTheHoleInTurnAndOneOutOfLivesIsOut() {
        start();
        newGame(0, 3, 0, 0);
        // Player 0 holes out, the turn passes to player 1, and locked[1], the second hole, opens.
        holeOut();
        aim();
        assertEquals(1, GolfGame.currentBall);
        assertFalse("hole 2 opens", GolfGame.locked[1]);
        Creature second = GolfGame.balls[1];
        // One life and par plus 5 strokes: the next shot ends in the pick-up state 8, and with no
        // life left the ball retires.
        second.lives = 1;
        second.strokes = (byte) (CourseCamera.pars[0] + 5);
        shoot();
        awaitState(8);
        assertTrue("picked up with no life left: out", second.retired);
        assertEquals(0, second.lives);
        confirmWhile(8);
        aim();
        assertEquals("the third goes on", 2, GolfGame.currentBall);
        holeOut();
        // State 13 closes the hole; the hole counter is now 2.
        awaitState(13);
        assertEquals(2, GolfGame.hole);
        emu.press(MicroEmu.SELECT);
        aim();
        Creature first = GolfGame.balls[0];
        // Player 0 is picked up as well, but has lives to spare: one is taken (8 remain) and the
        // same player replays the hole from stroke 1.
        first.strokes = (byte) (CourseCamera.pars[1] + 5);
        shoot();
        awaitState(8);
        confirmWhile(8);
        aim();
        assertEquals("picked up: one life, and the hole again", 8, first.lives);
        assertEquals(0, GolfGame.currentBall);
        assertEquals(1, first.strokes);
        // After player 0 holes out the turn goes to 2, skipping retired player 1.
        holeOut();
        aim();
        assertEquals(2, GolfGame.currentBall);
        holeOut();
        awaitState(13);
        assertEquals(3, GolfGame.hole);
    }

    @Test
    public void theNextPlayerSkipsTheGolferAlreadyTaken() {
        start();
        emu.choose(1, 0);
        emu.choose(2, 0);
        // Two players; on page 15 LEFT wraps from the first golfer to index 2, which player 0
        // takes.
        emu.choose(14, 1);
        MicroEmu.awaitPage(15);
        emu.press(MicroEmu.LEFT);
        emu.press(MicroEmu.SELECT);
        assertTrue(TeamSetupScreen.slotUsed[2]);
        MicroEmu.awaitPage(15);
        // Leaves player 1's focus on row 1, as the wait below relies on.
        emu.press(MicroEmu.RIGHT);
        // A tap shorter than a frame: the key is handled once.
        emu.keyPressed(MicroEmu.RIGHT);
        MicroEmu.waitUntil(() -> BaseScreen.focusRow != 1, 2000, "focus moves");
        emu.keyReleased(MicroEmu.RIGHT);
        MicroEmu.sleep(3 * GameBase.FRAME_MS);
        // From row 1 the next golfer to the right, index 2, is taken, so the focus moves past it
        // and wraps to 0.
        assertEquals("past the taken third golfer, back to the first", 0, BaseScreen.focusRow);
        emu.press(MicroEmu.SELECT);
        MicroEmu.awaitPage(17);
        // The golfer player 1 confirmed, 0, is kept in balls[1].stage.
        assertEquals(0, GolfGame.balls[1].stage);
    }

    @Test
    public void aSingleHoleEndsAfterItsHoleATourGoesToTheNextWorldAndEndsWithNoLivesLeft() {
        start();
        newGame(2, 1, 0, 0);
        Creature ball = GolfGame.balls[0];
        ball.lives = 2;
        // The special monitor, broken, gave a life that a retry takes back.
        Level.hazardBoss.play(1, true, false);
        pause();
        assertEquals("a retry would take the life the broken special monitor gave", 3, options());
        emu.press(MicroEmu.SOFT_RIGHT);
        StartUpTest.awaitScreen(9);
        // In mode 2 holing out returns straight to the main menu and leaves no saved round in
        // record "c".
        holeOut();
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 1, 5000, "main menu");
        assertFalse(Resources.hasRecord("c"));

        newGame(0, 1, 0, 0);
        // The world's last hole, so holing out loads world 1.
        GolfGame.hole = 9;
        assertTrue(GolfGame.locked[9]);
        holeOut();
        MicroEmu.waitUntil(() -> GameBase.screenState == 13, 5000, "the next world loads");
        aim();
        assertEquals(1, GolfGame.world);
        assertEquals(1, GolfGame.hole);
        assertArrayEquals(new int[] {3, 4, 4, 3, 5, 4, 3, 4, 5}, CourseCamera.pars);
        // Index 9 is world 1's first hole: the indices checked in these tests fit 27 × difficulty
        // + 9 × world + hole − 1, here 0 + 9 + 0.
        assertFalse("its first hole opens", GolfGame.locked[9]);

        // Last life and par plus 5: the pick-up retires the only player, which ends the tour in
        // state 11 and deletes record "c".
        ball.lives = 1;
        ball.strokes = (byte) (CourseCamera.pars[0] + 5);
        ball.totalScore = 60000;
        java.util.Arrays.fill(GolfGame.scores[1], 70000);
        shoot();
        awaitState(8);
        confirmWhile(8);
        awaitState(11);
        assertFalse(Resources.hasRecord("c"));
        // Two fires pass the end screens before the name entry.
        emu.press(MicroEmu.SELECT);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 32, 3000, "name entry for the tour's table");
    }

    @Test
    public void theRoundEndsWithItsCardAndStatisticsAndATopScoreTakesAName() {
        start();
        // Under the same index pattern these are the first holes of worlds 0 and 1 at difficulty
        // 1.
        GolfGame.locked[27] = false;
        GolfGame.locked[36] = false;
        newGame(1, 1, 1, 1);
        Creature ball = GolfGame.balls[0];
        ball.totalScore = 45000;
        // Two hole-outs from hole 8 finish the world; 44 is difficulty 1, world 1, hole 9, that is
        // 27 + 9 + 8.
        GolfGame.hole = 8;
        assertTrue(GolfGame.locked[44]);
        holeOut();
        aim();
        assertFalse("normal, world 1, hole 9 opens", GolfGame.locked[44]);
        holeOut();
        assertFalse("and normal's world 2", GolfGame.locked[45]);
        awaitState(11);
        assertFalse("the round's record is gone", Resources.hasRecord("c"));
        assertTrue("the scorecard", GolfGame.waiting);
        // history starts with hole 1 at index 0, so index 7 holds hole 8's single stroke.
        assertEquals(1, ball.history[7]);
        // Fire switches from the scorecard (waiting true) to the statistics, and the right soft
        // key switches back.
        emu.press(MicroEmu.SELECT);
        assertFalse("the statistics", GolfGame.waiting);
        assertEquals("holes played", 2, ball.tickCount);
        emu.press(MicroEmu.SOFT_RIGHT);
        assertTrue(GolfGame.waiting);
        emu.press(MicroEmu.SELECT);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 32, 3000, "name entry");
        int score = ball.totalScore;
        // The two hole-outs added 8900 and 10900 to the preset 45000.
        assertEquals(45000 + 8900 + 10900, score);
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.SELECT);
        emu.press(MicroEmu.UP);
        assertArrayEquals(new byte[] {'C', 'B', 0, 0}, TeamSetupScreen.slotLetters);
        emu.press(MicroEmu.SOFT_RIGHT);
        for (int i = 0; i < 3; i++) {
            emu.press(MicroEmu.SELECT);
        }
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 1, 3000, "main menu");
        assertNull("the next name starts afresh", TeamSetupScreen.slotLetters);
        emu.destroy();
        // Cleared before the restart, so the asserts below show the score came from the store,
        // with the previous top, 50000, moved down to index 1.
        GolfGame.scores[1][0] = 0;

        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records));
        assertEquals(score, GolfGame.scores[1][0]);
        assertArrayEquals(new byte[] {'B', 'B', 'B', 0}, GolfGame.scoreNames[1][0]);
        assertEquals(50000, GolfGame.scores[1][1]);
    }

    @Test
    public void thePauseMenuResumesRetriesShowsTheCardAndStatisticsAndQuits() {
        start();
        newGame(0, 1, 0, 0);
        Creature ball = GolfGame.balls[0];
        // Two lives allow a retry; the retry below takes one, leaving the last life, on which the
        // menu no longer offers it.
        ball.lives = 2;
        pause();
        assertEquals("retry offered", 6, options());
        // Row 2 opens page 29 and rows 3 and 4 open screens 14 and 15; the right soft key returns
        // each to the pause screen 10, and row 0 resumes.
        emu.choose(2);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 29, 3000, "options");
        emu.press(MicroEmu.SOFT_RIGHT);
        int[] screens = {14, 15};
        for (int i = 0; i < 2; i++) {
            emu.choose(3 + i);
            StartUpTest.awaitScreen(screens[i]);
            emu.press(MicroEmu.SOFT_RIGHT);
            StartUpTest.awaitScreen(10);
        }
        emu.choose(0);
        StartUpTest.awaitScreen(9);

        ball.strokes = 4;
        pause();
        // Row 1 asks on page 33; row 1 there confirms the retry, which also resets strokes to 1.
        emu.choose(1);
        emu.choose(33, 1);
        aim();
        assertEquals("a retry costs a life", 1, ball.lives);
        assertEquals(1, ball.strokes);
        pause();
        assertEquals("no retry on the last life", 5, options());
        emu.press(MicroEmu.SOFT_RIGHT);
        StartUpTest.awaitScreen(9);

        Displayable game = emu.current();
        // Showing another Displayable sets paused; showing the game again brings up the pause
        // menu.
        Display.getDisplay(emu.midlet()).setCurrent(new Form(""));
        MicroEmu.waitUntil(() -> GolfGame.paused, 3000, "hidden");
        Display.getDisplay(emu.midlet()).setCurrent(game);
        awaitPauseMenu();
        // Row 4, then row 1 on page 13, quits to the main menu, where menuTable[0][11] becomes 9.
        emu.choose(4);
        emu.choose(13, 1);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 1, 3000, "main menu");
        assertEquals("Continue leads the menu", 9, TeamSetupScreen.menuTable[0][11]);
    }

    @Test
    public void aSavedRoundContinuesAfterQuittingAndAfterARestart() {
        start();
        newGame(0, 2, 0, 0);
        holeOut();
        aim();
        int first = GolfGame.balls[0].totalScore;
        // One ring marked collected and one monitor broken, so the later load can be checked to
        // restore both.
        Level.dustSprites[0].active = false;
        Level.hazardSprites[0].play(1, true, false);
        shoot();
        // Waits until player 1 is back at the aim after one shot.
        MicroEmu.waitUntil(() -> GolfGame.state == 2 && GolfGame.balls[1].strokes == 2, 15000, "stroke 2");
        pause();
        // Row 5, then row 1 on page 13, quits to the menu while the round stays saved.
        emu.choose(5);
        emu.choose(13, 1);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 1, 3000, "main menu");
        // Changed in memory so that Continue (row 0) bringing back 2 shows the saved round was
        // reloaded.
        GolfGame.balls[1].strokes = 1;
        emu.choose(1, 0);
        awaitState(2);
        assertEquals(2, GolfGame.balls[1].strokes);
        emu.destroy();
        // Scrambled before the restart, so the asserts below can pass only from the saved record.
        GolfGame.hole = 5;
        GolfGame.currentBall = 0;

        start();
        emu.choose(1, 0);
        awaitState(2);
        assertEquals(1, GolfGame.hole);
        assertEquals(2, GolfGame.ballCount);
        assertEquals(1, GolfGame.currentBall);
        assertEquals(1, GolfGame.balls[1].stage);
        assertEquals(2, GolfGame.balls[1].strokes);
        assertEquals(first, GolfGame.balls[0].totalScore);
        assertEquals(1, GolfGame.balls[0].history[0]);
        assertFalse("a collected ring", Level.dustSprites[0].active);
        assertTrue(Level.dustSprites[1].active);
        assertFalse("a broken monitor", Level.hazardSprites[0].active);
    }

    @Test
    public void theSavedRoundRecordReadsBackWhatWasWritten() {
        start();
        GolfGame.world = 2;
        GolfGame.hole = 9;
        GolfGame.difficulty = 1;
        GolfGame.ballCount = 3;
        GolfGame.currentBall = 2;
        Level.setup((byte) 2);
        Creature[] balls = GolfGame.balls;
        // Ball i gets stage 2 − i, lives 5i, drift i − 7, cursorB 40 + i, totalScore 123456i and
        // history[8] i + 3; so ball 1 reads back drift −6, cursorB 41 and history[8] 4, and ball 2
        // reads back totalScore 246912 and stage 0.
        for (int i = 0; i < 3; i++) {
            balls[i].stage = (byte) (2 - i);
            balls[i].lives = (byte) (i * 5);
            balls[i].drift = i - 7;
            balls[i].cursorB = 40 + i;
            balls[i].totalScore = 123456 * i;
            balls[i].history[8] = (byte) (i + 3);
        }
        balls[2].strokes = 6;
        AimController.ballX = -5;
        Level.hazardBoss.play(1, true, false);
        Level.hazardBoss.y = 77;
        Level.dustSprites[38].active = false;
        Level.dustSprites[39].active = true;
        Level.hazardSprites[4].active = true;
        Level.hazardSprites[5].active = true;
        Level.hazardSprites[5].play(1, true, false);
        Level.turretSprites[3].active = true;
        GolfGame.saveProgress();

        // Every saved field is overwritten before the load, so each assert shows that field was
        // read back from the record.
        GolfGame.world = 0;
        GolfGame.currentBall = 0;
        balls[1].history[8] = 0;
        balls[2].strokes = 1;
        AimController.ballX = 0;
        Level.setup((byte) 0);
        Level.hazardBoss.play(0, true, true);
        Level.hazardBoss.y = 0;
        Level.dustSprites[39].active = false;
        Level.hazardSprites[5].active = true;
        Level.turretSprites[3].active = false;
        Level.turretSprites[2].active = true;
        // Ball 0 was saved with 0 lives, so the load marks it retired.
        assertTrue(GolfGame.loadProgress());
        assertEquals(2, GolfGame.world);
        assertEquals(9, GolfGame.hole);
        assertEquals(2, GolfGame.currentBall);
        assertEquals(6, balls[2].strokes);
        assertEquals(-5, AimController.ballX);
        assertEquals(4, balls[1].history[8]);
        assertEquals(-6, balls[1].drift);
        assertEquals(41, balls[1].cursorB);
        assertEquals(246912, balls[2].totalScore);
        assertEquals(0, balls[2].stage);
        assertTrue("no lives: retired", balls[0].retired);
        assertFalse(balls[1].retired);
        assertEquals(1, Level.hazardBoss.mode);
        assertEquals(77, Level.hazardBoss.y);
        assertTrue(Level.dustSprites[39].active);
        assertFalse(Level.dustSprites[38].active);
        assertTrue(Level.hazardSprites[4].active);
        assertFalse("a broken monitor is saved as gone", Level.hazardSprites[5].active);
        assertTrue(Level.turretSprites[3].active);
        assertFalse(Level.turretSprites[2].active);
    }

    @Test
    public void aScoreGoesBelowHigherOnesAboveEqualOnesAndTheLastDropsOff() {
        // Starts from the default tables.
        GolfGame.resetScores();
        byte[] name = {'N', 'E', 'W', 0};
        // 30000 ties the entry at index 2: the new one goes above it, the old 30000 moves to 3,
        // everything below shifts down one, and the old last entry drops off, leaving 20000 last.
        assertTrue(GolfGame.insertScore(0, 30000, 5, name));
        assertArrayEquals(name, GolfGame.scoreNames[0][2]);
        assertEquals(5, GolfGame.times[0][2]);
        assertEquals(30000, GolfGame.scores[0][3]);
        assertEquals('E', GolfGame.scoreNames[0][3][0]);
        assertEquals(20000, GolfGame.scores[0][4]);
        // Below the last entry: the table is unchanged and false is returned.
        assertFalse("below all five", GolfGame.insertScore(0, 19999, 0, name));
        assertEquals(20000, GolfGame.scores[0][4]);
        // A new top pushes the old top, 50000, to index 1, while table 1 is left untouched.
        assertTrue(GolfGame.insertScore(0, 60000, 0, name));
        assertEquals(50000, GolfGame.scores[0][1]);
        assertEquals(50000, GolfGame.scores[1][0]);
    }
}
