package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * The music runs through MMAPI players that MicroEmulator makes from the loaded MIDI data; with no
 * audio device here they still pass through their states, which is what these tests read.
 */
public class SoundTest {

    private MicroEmu emu;

    @After
    public void stop() {
        emu.destroy();
    }

    private static void awaitPlaying(boolean playing) {
        MicroEmu.waitUntil(() -> GolfGame.sound.isFinished(0) == playing, 3000, "menu music playing " + playing);
    }

    @Test
    public void menuMusicPausesResumesAndStopsWhenSoundIsTurnedOff() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        SoundPlayer sound = GolfGame.sound;
        assertEquals(1, sound.count);
        awaitPlaying(true);
        assertEquals(400, sound.players[0].getState());

        ((GameBase) emu.current()).hideNotify();
        awaitPlaying(false);
        ((GameBase) emu.current()).showNotify();
        awaitPlaying(true);

        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 5, 3000, "options");
        emu.press(MicroEmu.SELECT);
        assertEquals(0, GolfGame.settings[0]);
        assertNull(sound.players[0]);
        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.sleep(300);
        assertFalse(sound.isFinished(0));
    }

    @Test
    public void vibrationIsOffWhereTheDisplayCannotVibrate() {
        emu = MicroEmu.builder(StartUpTest.MIDLET).start();
        StartUpTest.awaitScreen(4);
        assertEquals(0, GolfGame.settings[2]);
    }
}
