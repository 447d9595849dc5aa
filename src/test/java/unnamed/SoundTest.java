package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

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

    /** Reads the player as isPlaying does, but once: the loop thread drops the array to make one. */
    private static void awaitTrack(int track, boolean playing) {
        // A missing array or empty slot counts as not playing; the check is retried for up to 5 s.
        MicroEmu.waitUntil(() -> {
            Player[] players = GolfGame.sound.players;
            Player player = players == null ? null : players[track];
            return (player != null && player.getState() == Player.STARTED) == playing;
        }, 5000, "track " + track + " playing " + playing);
    }

    @Test
    public void menuMusicPausesResumesAndStopsWhenSoundIsTurnedOff() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        SoundPlayer sound = GolfGame.sound;
        // The main menu has loaded a single track; a hole loads six.
        assertEquals(1, sound.count);
        awaitTrack(0, true);

        ((GameBase) emu.current()).hideNotify();
        awaitTrack(0, false);
        ((GameBase) emu.current()).showNotify();
        awaitTrack(0, true);

        // Two DOWNs from the first row reach the options entry.
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.DOWN);
        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> BaseScreen.getMode() == 5, 3000, "options");
        // The first option turns sound off: settings[0] goes from 2 to 0 and the player slot is
        // emptied at once.
        emu.press(MicroEmu.SELECT);
        assertEquals(0, GolfGame.settings[0]);
        assertNull(sound.players[0]);
        emu.press(MicroEmu.SOFT_RIGHT);
        // Gives the loop thread time after leaving options, so a track restarted by it would show.
        MicroEmu.sleep(300);
        assertFalse(sound.isPlaying(0));
    }

    /** Hole start, play, pause, the result at or under par, the tally, then over par on hole 2. */
    @Test
    public void aHolePlaysItsJingleTrackAndResultJingles() throws Exception {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        GolfGame.cheatsEnabled = true;
        HoleTest.toFirstHole(emu, 2, 14, 15, 17);
        SoundPlayer sound = GolfGame.sound;
        // Six tracks: 1 hole start, 2 play, 3 result at or under par, 4 over par, 5 tally.
        assertEquals(6, sound.count);
        awaitTrack(1, true);
        // With no audio device a player never reaches the end of its data: stop it as the end would.
        sound.players[1].stop();
        awaitTrack(2, true);

        // Pausing stops the play track and resuming restarts it.
        emu.press(MicroEmu.SOFT_RIGHT);
        StartUpTest.awaitScreen(10);
        awaitTrack(2, false);
        emu.press(MicroEmu.SELECT);
        StartUpTest.awaitScreen(9);
        awaitTrack(2, true);

        Creature ball = GolfGame.balls[0];
        // With cheats on, this key finishes the hole at or under par, so track 3 plays.
        emu.press('0');
        awaitTrack(3, true);
        HoleTest.awaitState(10);
        // Each SELECT advances the tally; totalScore stays 0 until it has counted.
        while (ball.totalScore == 0) {
            emu.press(MicroEmu.SELECT);
        }
        awaitTrack(5, true);

        emu.press(MicroEmu.SELECT);
        MicroEmu.waitUntil(() -> GolfGame.hole == 2, 5000, "hole 2");
        awaitTrack(1, true);
        HoleTest.skipPreview(emu);
        // Five strokes puts hole 2 over par, so track 4 plays instead of 3.
        ball.strokes = 5;
        emu.press('0');
        awaitTrack(4, true);
    }

    /** The first sound is kept ready when loaded; a request for another releases its player. */
    @Test
    public void anotherSoundRequestedBeforeTheFirstPlaysClosesTheFirstsPlayer() {
        emu = StartUpTest.toMainMenu(MicroEmu.builder(StartUpTest.MIDLET));
        // A separate SoundPlayer leaves the game's own players untouched.
        SoundPlayer sound = new SoundPlayer();
        sound.init(GameBase.imageLoader, 2, null);
        sound.loadSounds(GolfGame.world0Tracks);
        Player first = sound.players[0];
        assertEquals(Player.PREFETCHED, first.getState());
        sound.playSound(1, 1);
        // Three updates let the request be handled: the first player closed, the second started.
        for (int i = 0; i < 3; i++) {
            sound.update();
        }
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(Player.STARTED, sound.players[1].getState());
        sound.refresh();
    }

    @Test
    public void vibrationIsOffWhereTheDisplayCannotVibrate() {
        emu = MicroEmu.builder(StartUpTest.MIDLET).start();
        StartUpTest.awaitScreen(4);
        // MicroEmulator's default device cannot vibrate, so vibration is off from the start prompt
        // on.
        assertEquals(0, GolfGame.settings[2]);
    }
}
