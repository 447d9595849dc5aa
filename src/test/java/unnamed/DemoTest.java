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

    private void choose(int row) {
        while (BaseScreen.focusRow != row) {
            emu.press(MicroEmu.DOWN);
        }
        emu.press(MicroEmu.SELECT);
    }

    @Test
    public void theUpsellEntryAsksThenOpensItsUrlAndRestarts() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).jad(JAD));
        assertEquals(6, TeamSetupScreen.menuTable[0][8]);
        choose(5);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 34, 3000, "upsell confirm");
        choose(1);
        StartUpTest.awaitScreen(4);
        assertEquals("http://localhost:8080/golf/more-games", MicroEmu.requested);
        assertTrue(emu.current() instanceof GolfGame);
    }
}
