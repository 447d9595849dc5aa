/*
 * Runs the game on a device whose vibrate counts requests, then checks that the vibration option
 * starts on, toggles off and on, and pulses when turned on, and that a swing also pulses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDevice;

/** On a device that can vibrate (MicroEmulator's own can't), the vibration cues reach it. */
public class VibrationTest {

    /** Counts the pulses the game asks for. */
    public static final class VibratingDevice extends J2SEDevice {
        /**
         * Volatile because the game's thread writes it while the test thread polls it.
         */
        static volatile int pulses;

        public boolean vibrate(int duration) {
            // A zero duration, which MIDP uses to stop vibrating, is not counted as a pulse.
            if (duration > 0) {
                pulses++;
            }
            return true;
        }
    }

    private MicroEmu emu;

    @After
    public void stop() {
        emu.destroy();
    }

    private static void awaitPulse() {
        // Cleared first so that earlier pulses cannot end the wait.
        VibratingDevice.pulses = 0;
        MicroEmu.waitUntil(() -> VibratingDevice.pulses > 0, 3000, "a vibration");
    }

    @Test
    public void theOptionsToggleAndTheSwingsPeakVibrate() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET).device(VibratingDevice.class));
        assertEquals(1, GolfGame.settings[2]);
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 5, 3000, "options");
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.SELECT);
        assertEquals(0, GolfGame.settings[2]);
        emu.press(MicroEmu.SELECT);
        assertEquals(1, GolfGame.settings[2]);
        awaitPulse();

        emu.press(MicroEmu.SOFT_RIGHT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 1, 3000, "main menu");
        // Brings the focus back to row 0, where it sits on a freshly reached main menu.
        while (BaseScreen.focusRow != 0) {
            emu.press(MicroEmu.DOWN);
        }
        HoleTest.toFirstHole(emu, 2, 14, 15, 17);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> GolfGame.launched, 3000, "swing");
        awaitPulse();
    }
}
