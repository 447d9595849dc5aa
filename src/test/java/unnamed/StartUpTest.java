/*
 * Drives the MIDlet in MicroEmulator from launch to the main menu, checks that the sound setting
 * picked on the way is written to the record store and read back after a restart, and checks that
 * exit on the start prompt destroys the MIDlet. The other tests start from toMainMenu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

public class StartUpTest {

    static final String MIDLET = "SonicGolf.SonicGolfMidlet";
    private MicroEmu emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.destroy();
        }
    }

    static void awaitScreen(int screen) {
        // Polls the static screenState for up to 15 seconds, since the game changes screens on its
        // own thread.
        MicroEmu.waitUntil(() -> GameBase.screenState == screen, 15000, "screen " + screen);
    }

    /** From the start prompt to the main menu, as a player presses through it. */
    static MicroEmu toMainMenu(MicroEmu.Builder builder) {
        // Each press waits for the next screen first (4, 3, 7, then 8), so no key reaches a screen
        // that is not yet shown.
        MicroEmu emu = builder.start();
        emu.awaitCurrent("unnamed.GolfGame", 5000);
        awaitScreen(4);
        emu.press(MicroEmu.SOFT_LEFT);
        awaitScreen(3);
        emu.press(MicroEmu.SELECT);
        awaitScreen(7);
        emu.press(MicroEmu.SELECT);
        awaitScreen(8);
        return emu;
    }

    @Test
    public void startsToTheMainMenuAndKeepsTheSoundAnswer() {
        // One in-memory store passed to both starts lets the second start read what the first
        // wrote.
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        emu = toMainMenu(MicroEmu.builder(MIDLET).recordStoreManager(records));
        assertEquals(1, BaseScreen.getMode());
        assertNotNull(BaseScreen.menuItems[2]);
        assertEquals(2, GolfGame.settings[0]);
        assertArrayEquals(new byte[] {2, 0, 0}, Resources.loadRecord("a"));
        emu.destroy();

        // At screen 4, before any key press, settings[0] is already 2, so it can only come from
        // the stored record.
        emu = MicroEmu.builder(MIDLET).recordStoreManager(records).start();
        awaitScreen(4);
        assertEquals(2, GolfGame.settings[0]);
    }

    @Test
    public void exitOnTheStartPromptEndsTheMidlet() {
        emu = MicroEmu.builder(MIDLET).start();
        awaitScreen(4);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.waitUntil(emu::isDestroyed, 5000, "MIDlet destroyed");
        assertTrue(GameBase.quitRequested);
    }
}
