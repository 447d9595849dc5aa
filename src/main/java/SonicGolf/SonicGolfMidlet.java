package SonicGolf;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GolfGame;

/**
 * The MIDlet: makes the game canvas, shows it and starts its frame loop. The game destroys the
 * MIDlet when it quits.
 */
public class SonicGolfMidlet extends MIDlet {

    private GolfGame game;

    protected void startApp() {
        // startApp runs again after every pause, so the null check keeps a single canvas and a
        // single frame loop.
        if (game == null) {
            game = new GolfGame(this);
            Display.getDisplay(this).setCurrent(game);
            game.start(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.setRunning(false);
            game.shutdown();
            game = null;
        }
    }

    /** Starts the game again from its first screen, as after a platform request. */
    public void restart() {
        GolfGame old = game;
        // Cleared before startApp so that it builds a new game instead of finding the old one.
        game = null;
        if (old != null) {
            old.setRunning(false);
            old.shutdown();
        }
        startApp();
    }
}
