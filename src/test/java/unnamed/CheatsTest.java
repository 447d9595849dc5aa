package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The cheat keys while aiming, once the About page's key combo has turned them on. */
public class CheatsTest {

    private MicroEmu emu;

    @After
    public void stop() {
        emu.destroy();
    }

    @Test
    public void theCheatKeysWhileAiming() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        // Up then fire opens page 12, where the combo is typed.
        emu.press(MicroEmu.UP);
        emu.press(MicroEmu.SELECT);
        MicroEmu.awaitPage(12);
        // The About page's key combo that turns the cheat keys on.
        for (int key : new int[] {'2', '2', '0', '2', '8', '2'}) {
            emu.press(key);
        }
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(1);
        // Back on the main menu, the focus returns to the first entry before a game is started.
        while (BaseScreen.focusRow != 0) {
            emu.press(MicroEmu.DOWN);
        }
        HoleTest.toFirstHole(emu, 2, 14, 15, 17);
        HoleTest.layFlat();
        HoleTest.place(30);
        Creature ball = GolfGame.balls[0];

        // 3 and 7 replay the last shot from where the ball lies; the replay costs no stroke.
        HoleTest.swing(emu, 3);
        MicroEmu.waitUntil(() -> GolfGame.state == 2 && ball.strokes == 2, 10000, "second stroke");
        // The first shot's length in fixed point, measured from the start at 30 px; each replay
        // must move the ball by exactly this much.
        int length = AimController.ballX - MathUtil.toFixed(30);
        assertTrue(length > 0);
        for (int key : new int[] {'3', '7'}) {
            int from = AimController.ballX;
            emu.press(key);
            MicroEmu.waitUntil(() -> GolfGame.state == 2 && AimController.ballX != from, 10000, "replay " + (char) key);
            assertEquals(length, AimController.ballX - from);
            assertEquals(2, ball.strokes);
        }

        // 1: free move; the arrows move the ball 10 px a frame, fire switches to 1 px.
        emu.press('1');
        assertTrue(GolfGame.freeMove);
        int x = AimController.ballX;
        emu.press(MicroEmu.RIGHT);
        int moved = AimController.ballX - x;
        // A whole number of 10 px steps, since one press may last more than one frame.
        assertTrue(moved > 0 && moved % MathUtil.toFixed(10) == 0);
        emu.press(MicroEmu.SELECT);
        assertEquals(1, GolfGame.moveStep);
        emu.press('1');
        assertFalse(GolfGame.freeMove);

        emu.press('9');
        assertTrue(GolfGame.showDebugStats);
        emu.press('9');
        assertFalse(GolfGame.showDebugStats);

        // *: a new wind, on difficulty 2 only.
        AimController.windX = 99;
        emu.press('*');
        assertEquals(99, AimController.windX);
        GolfGame.difficulty = 2;
        GolfGame.frameCount = 1;
        emu.press('*');
        assertTrue(Math.abs(AimController.windX) <= 40);

        // 0 completes the hole with the strokes so far.
        emu.press('0');
        HoleTest.awaitState(9);
        // history[0] is hole 1's score: the two strokes taken, with nothing added for '0'.
        assertEquals(2, ball.history[0]);
    }
}
