/*
 * Checks persistence through the record store: saving, replacing, reading and deleting one record,
 * and that scores, unlocks and the stroke total written during one MIDlet start are read back by
 * the next start sharing the same in-memory store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordsTest {

    private MicroEmu emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.destroy();
        }
    }

    @Test
    public void aRecordIsSavedReplacedReadAndDeleted() {
        emu = MicroEmu.builder(StartUpTest.MIDLET).start();
        StartUpTest.awaitScreen(4);
        assertNull(Resources.loadRecord("c"));
        assertFalse(Resources.hasRecord("c"));
        GameBase.imageLoader.saveRecord("c", new byte[] {1, 2, 3});
        // The second save replaces the first rather than adding to it, so only {4, 5} is read
        // back.
        GameBase.imageLoader.saveRecord("c", new byte[] {4, 5});
        assertTrue(Resources.hasRecord("c"));
        assertArrayEquals(new byte[] {4, 5}, Resources.loadRecord("c"));
        Resources.deleteRecord("c");
        assertFalse(Resources.hasRecord("c"));
        assertNull(Resources.loadRecord("c"));
    }

    @Test
    public void scoresAndUnlocksComeBackAtTheNextStart() {
        // Shared by both starts; the statics are zeroed in between, so the later asserts pass only
        // if the values were loaded from the store.
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        emu = MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records).start();
        StartUpTest.awaitScreen(4);
        assertTrue(GolfGame.locked[1]);
        GolfGame.totalStrokes = 1234;
        GolfGame.locked[1] = false;
        GolfGame.insertScore(3, 300000, 7, new byte[] {65, 66, 67, 0});
        GolfGame.saveScores();
        emu.destroy();
        GolfGame.totalStrokes = 0;
        GolfGame.scores[3][0] = 0;

        emu = MicroEmu.builder(StartUpTest.MIDLET).recordStoreManager(records).start();
        StartUpTest.awaitScreen(4);
        assertEquals(1234, GolfGame.totalStrokes);
        assertFalse(GolfGame.locked[1]);
        assertEquals(300000, GolfGame.scores[3][0]);
        assertEquals(7, GolfGame.times[3][0]);
        // Inserting 300000 at the top pushed the previous top, 200000, down to index 1.
        assertEquals(200000, GolfGame.scores[3][1]);
    }
}
