/*
 * Drives the main menu and its pages with real key events through the emulator, then checks the
 * game's statics and the saved records. Each test starts at the main menu (page 1) with a fresh
 * in-memory record store and destroys the MIDlet afterwards, since the emulator runs one MIDlet
 * per JVM. awaitPage waits for both the page number and the end of any screen wipe before the next
 * key is sent.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

public class MenusTest {

    private final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
    private MicroEmu emu;

    @Before
    public void start() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records));
    }

    @After
    public void stop() {
        emu.destroy();
    }
    /**
     * Keeps the key down for that many frames so repeating actions such as scrolling run that
     * long, then lets two frames pass so the release is handled before the next step.
     */
    private void hold(int key, int frames) {
        emu.keyPressed(key);
        MicroEmu.sleep(frames * GameBase.FRAME_MS);
        emu.keyReleased(key);
        MicroEmu.sleep(2 * GameBase.FRAME_MS);
    }

    @Test
    public void theMainMenuOpensEachPageAndBackReturns() {
        emu.press(MicroEmu.UP);
        // UP from row 0 wraps to the last of the five rows, and DOWN from there wraps back to 0.
        assertEquals(4, BaseScreen.focusRow);
        emu.press(MicroEmu.DOWN);
        assertEquals(0, BaseScreen.focusRow);
        // Page opened by each main-menu row in order; the right soft key brings each back to page
        // 1.
        int[] pages = {2, 4, 5, 6, 12};
        for (int row = 0; row < pages.length; row++) {
            emu.choose(row);
            MicroEmu.awaitPage(pages[row]);
            emu.press(MicroEmu.SOFT_RIGHT);
            MicroEmu.awaitPage(1);
        }
    }

    @Test
    public void optionsToggleAndAreSavedOnLeaving() {
        emu.choose(2);
        MicroEmu.awaitPage(5);
        // Fire on row 0 flips settings[0], and menuTable[2][11] follows it: 0 gives 54, 1 gives
        // 58.
        emu.press(MicroEmu.SELECT);
        assertEquals(0, GolfGame.settings[0]);
        assertEquals(54, TeamSetupScreen.menuTable[2][11]);
        emu.press(MicroEmu.SELECT);
        assertEquals(1, GolfGame.settings[0]);
        assertEquals(58, TeamSetupScreen.menuTable[2][11]);
        emu.choose(1);
        // The starting value isn't fixed here, so the test only checks that fire flips it and that
        // menuTable[2][14] becomes 45 plus the new value.
        int vibration = GolfGame.settings[2];
        emu.press(MicroEmu.SELECT);
        assertEquals(1 - vibration, GolfGame.settings[2]);
        assertEquals(45 + GolfGame.settings[2], TeamSetupScreen.menuTable[2][14]);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(1);
        // Leaving the page writes record "a" as settings[0] to [2], one byte each.
        assertArrayEquals(new byte[] {1, 0, (byte) (1 - vibration)}, Resources.loadRecord("a"));
    }

    @Test
    public void helpTopicsOpenAndLongTextScrolls() {
        emu.choose(3);
        MicroEmu.awaitPage(6);
        emu.choose(1);
        MicroEmu.awaitPage(8);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(6);
        emu.choose(0);
        MicroEmu.awaitPage(7);
        hold(MicroEmu.DOWN, 10);
        assertTrue(BaseScreen.scrollY < 0);
        hold(MicroEmu.UP, 40);
        assertEquals(0, BaseScreen.scrollY);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(6);
    }

    @Test
    public void theAboutKeyComboTurnsTheCheatsOnAndSaves() {
        emu.choose(4);
        MicroEmu.awaitPage(12);
        // The game sets cheatsEnabled some frames after the last key, so the test polls for it.
        for (int key : new int[] {'2', '2', '0', '2', '8', '2'}) {
            emu.press(key);
        }
        MicroEmu.waitUntil(() -> GolfGame.cheatsEnabled, 2000, "cheats on");
        for (boolean locked : GolfGame.locked) {
            assertFalse(locked);
        }
        byte[] saved = Resources.loadRecord("b");
        assertEquals(0, saved[saved.length - 1]);
        assertEquals(0, saved[saved.length - 80]);
    }

    @Test
    public void recordsShowTheTablesPerWorldAndTheStatistics() {
        // Row 0 of page 4 leads to page 19, whose rows 0 to 2 open pages 20, 21 and 22; row 1 of
        // page 4 opens page 23.
        emu.choose(1);
        MicroEmu.awaitPage(4);
        emu.press(MicroEmu.SELECT);
        MicroEmu.awaitPage(19);
        emu.press(MicroEmu.SELECT);
        MicroEmu.awaitPage(20);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(19);
        emu.choose(1);
        MicroEmu.awaitPage(21);
        emu.press(MicroEmu.RIGHT);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(19);
        emu.choose(2);
        MicroEmu.awaitPage(22);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(19);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(4);
        emu.choose(1);
        MicroEmu.awaitPage(23);
        assertEquals(50000, GolfGame.scores[0][0]);
        assertEquals(5000, GolfGame.courseScores[26]);
    }

    @Test
    public void resetsAskFirstAndSaveScores() {
        // A marker: row 0 on the confirm page 24 must keep it, row 1 must reset it to the default
        // 200000 and save record "b".
        GolfGame.scores[3][0] = 999999;
        emu.choose(2);
        MicroEmu.awaitPage(5);
        emu.choose(2);
        MicroEmu.awaitPage(24);
        emu.press(MicroEmu.SELECT);
        MicroEmu.awaitPage(5);
        assertEquals(999999, GolfGame.scores[3][0]);
        emu.choose(2);
        MicroEmu.awaitPage(24);
        emu.choose(1);
        MicroEmu.awaitPage(5);
        assertEquals(200000, GolfGame.scores[3][0]);
        assertTrue(Resources.hasRecord("b"));

        // Row 3 asks on page 25; confirming locks index 1 again while index 0 stays open.
        GolfGame.locked[1] = false;
        emu.choose(3);
        MicroEmu.awaitPage(25);
        emu.choose(1);
        MicroEmu.awaitPage(5);
        assertTrue(GolfGame.locked[1]);
        assertFalse(GolfGame.locked[0]);
    }

    @Test
    public void exitAsksThenShowsTheExitScreenAndFireEnds() {
        // Row 0 of page 31 returns to the menu; row 1 shows screen 12, where fire ends the MIDlet.
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(31);
        emu.press(MicroEmu.SELECT);
        MicroEmu.awaitPage(1);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.awaitPage(31);
        emu.choose(1);
        StartUpTest.awaitScreen(12);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(emu::isDestroyed, 5000, "MIDlet destroyed");
    }
}
