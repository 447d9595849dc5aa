package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen wipe between screens: black bands that open from the centre over a few frames.
 * GameBase.isBusy() is true while it runs.
 */
public final class Transition {
    private static final int FRAMES = 6;
    private static int remaining;

    private Transition() {
    }

    public static void begin() {
        remaining = FRAMES;
    }

    public static boolean running() {
        return remaining > 0;
    }

    static void draw(Graphics g, int width, int height) {
        if (remaining <= 0) {
            return;
        }
        // Half the height, scaled by remaining/6: at 149 px high the bands are 74, 61, 49, 37, 24
        // and 12 px.
        int band = (height >> 1) * remaining / FRAMES;
        // The clip is reset so the bands cover the whole screen.
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, band);
        g.fillRect(0, height - band, width, band);
        // Counting down per draw means the wipe lasts six drawn frames.
        remaining--;
    }
}
