/*
 * Runs the demo build, launched from its JAD, in the emulator. Only mode 0 can start, and the
 * round ends after hole four on an end page. The main menu's upsell entry asks for confirmation
 * before making its request. The emulator records the last URL it was asked to open, and the tests
 * check that value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class DemoTest {

    static final String JAD = "target/golf-demo.jad";
    private MicroEmu emu;

    @After
    public void stop() {
        emu.destroy();
    }

    @Test
    public void theDemoPlaysModeZeroAndEndsAfterHoleFourWithAnOfferOfTheFullGame() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).jad(JAD));
        // Cheats are switched on directly, so key '0' can finish each hole.
        GolfGame.cheatsEnabled = true;
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 2, 3000, "modes");
        emu.choose(1);
        MicroEmu.sleep(300);
        // After choosing option 1, the page is checked again 300 ms later to show the choice was
        // refused.
        assertEquals("only mode 0 goes on", 2, BaseScreen.getMode());
        emu.press(MicroEmu.UP);
        HoleTest.toFirstHole(emu, 17);
        for (int hole = 1; hole <= 4; hole++) {
            assertEquals(hole, GolfGame.hole);
            emu.press('0');
            HoleTest.awaitState(10);
            if (hole < 4) {
                // The tally can need several presses before the state leaves 10.
                while (GolfGame.state == 10) {
                    emu.press(MicroEmu.SELECT);
                }
                HoleTest.skipPreview(emu);
            }
        }
        // On through the tally, the scorecard and the round's figures (and a name for the table).
        MicroEmu.waitUntil(() -> {
            // The condition also does the input: while play or page 32 is showing, each poll
            // presses fire, until screen 8 shows page 35.
            if (GameBase.screenState == 9 || BaseScreen.getMode() == 32) {
                emu.press(MicroEmu.SELECT);
            }
            return GameBase.screenState == 8 && BaseScreen.getMode() == 35;
        }, 30000, "the demo's end page");
        assertEquals(4, GolfGame.hole);
        emu.choose(1);
        StartUpTest.awaitScreen(4);
        assertEquals("http://localhost:8080/golf/full-game", MicroEmu.requested);
    }

    @Test
    public void theUpsellEntryAsksThenOpensItsUrlAndRestarts() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).jad(JAD));
        // Entry 8 of the first menu row holds 6, the upsell entry that option 5 reaches.
        assertEquals(6, TeamSetupScreen.menuTable[0][8]);
        emu.choose(5);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 34, 3000, "upsell confirm");
        emu.choose(1);
        StartUpTest.awaitScreen(4);
        assertEquals("http://localhost:8080/golf/more-games", MicroEmu.requested);
        assertTrue(emu.current() instanceof GolfGame);
    }
}
