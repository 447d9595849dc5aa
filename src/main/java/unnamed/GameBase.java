package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas: runs the frame loop on its own thread, keeps the key state, and hands pause
 * and resume on to the game when the canvas is hidden and shown.
 * Screens (screenState): 0 boot, 1 quit, 2 init, 3 sound question, 4 start prompt, 5 asset load,
 * 6 splash, 7 title, 8 main menu, 9 play, 10 pause menu, 11 menu after suspend, 12 exit screen,
 * 13 level load, 14 scorecard, 15 round statistics.
 */
public abstract class GameBase extends Canvas implements Runnable {

    public static final int FRAME_MS = 40;

    public static int screenState;
    public static int keyCode;
    public static int keyFlags;
    public static int gameAction;
    public static int keyType;
    /** 0 running, 1 just paused, 2 paused in a menu, 3 just resumed. */
    public static int suspendState;
    public static boolean quitRequested;
    public static boolean askSound = true;
    public static boolean levelLoading;
    public static int screenWidth;
    public static int screenHeight;
    /** Milliseconds the last frame took, at least 1. */
    public static int frameTime = FRAME_MS;
    /** Non-zero asks for a screen wipe at the next frame. */
    public static int transitionType;
    public static Resources imageLoader;

    private volatile boolean running;
    private static long frameStart;
    private Thread loop;
    private MIDlet owner;
    private Image buffer;

    protected GameBase() {
        // Full-screen mode is set before the size is read, so screenWidth and screenHeight are the
        // full-screen size.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // These are statics, so each new canvas sets them back to their starting values here.
        screenState = 0;
        suspendState = 0;
        quitRequested = false;
        keyCode = 0;
        keyFlags = 0;
        gameAction = 0;
        imageLoader = new Resources();
    }

    public abstract void updateGame();

    public abstract void paintState(Graphics g);

    public abstract void drawTransition(Graphics g);

    public abstract void pause();

    public abstract void resume();

    /** Starts the frame loop; the MIDlet is destroyed when the game quits. */
    public void start(MIDlet midlet) {
        owner = midlet;
        setRunning(true);
        loop = new Thread(this);
        loop.start();
    }

    public void run() {
        // The back buffer's size is fixed at the size read in the constructor.
        buffer = Image.createImage(screenWidth, screenHeight);
        frameStart = System.currentTimeMillis();
        while (running && !quitRequested) {
            long now = System.currentTimeMillis();
            // Clamped to 1, so two frames in the same millisecond count as 1 ms and never as 0.
            frameTime = (int) Math.max(1, now - frameStart);
            frameStart = now;
            // The request is cleared before the wipe starts, so one request starts exactly one
            // wipe.
            if (transitionType != 0) {
                transitionType = 0;
                Transition.begin();
            }
            // A RuntimeException in update or paint is printed and the loop goes on with the next
            // frame.
            try {
                updateGame();
                Graphics g = buffer.getGraphics();
                g.setClip(0, 0, screenWidth, screenHeight);
                paintState(g);
                // The clip is reset between stages because paintState may leave a narrower one, as
                // Hazard.draw does.
                g.setClip(0, 0, screenWidth, screenHeight);
                drawTransition(g);
                Transition.draw(g, screenWidth, screenHeight);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The loader runs after painting, one resource per frame.
            if (imageLoader != null) {
                imageLoader.tick();
            }
            repaint();
            // This waits until paint has copied the buffer, so the next frame never draws into it
            // while it is being shown.
            serviceRepaints();
            long spent = System.currentTimeMillis() - now;
            try {
                // Sleeps for the rest of the 40 ms budget, at least 1 ms. For example, 15 ms of
                // work gives a 25 ms sleep.
                Thread.sleep(Math.max(1, FRAME_MS - spent));
            } catch (InterruptedException e) {
                break;
            }
        }
        // Only a quit destroys the MIDlet. Stopping through setRunning(false) or an interrupt ends
        // the loop without it.
        if (quitRequested) {
            close();
        }
    }

    protected void paint(Graphics g) {
        // A paint that comes before run has made the buffer draws nothing.
        if (buffer != null) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A screen wipe is running. */
    public static boolean isBusy() {
        return Transition.running();
    }

    /** Starts the screen wipe again from its first frame. */
    public static void resetOverlay() {
        Transition.begin();
    }

    /** The next frame counts from now, so time spent paused is not played as one long frame. */
    public static void pauseTimers() {
        frameStart = System.currentTimeMillis();
    }

    public static void resetTimer() {
        frameStart = System.currentTimeMillis();
    }

    public void setRunning(boolean run) {
        running = run;
    }

    /** Waits for the frame loop to end, unless called from the loop itself. */
    public void shutdown() {
        running = false;
        Thread current = loop;
        // Joining from the loop thread would wait on itself. Any other thread waits at most 2 s.
        if (current != null && current != Thread.currentThread()) {
            try {
                current.join(2000);
            } catch (InterruptedException e) {
            }
        }
        loop = null;
    }

    public void close() {
        buffer = null;
        MIDlet midlet = owner;
        // The owner is cleared before notifyDestroyed, so a second close does nothing.
        owner = null;
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    protected void keyPressed(int code) {
        hold(code, 1);
    }

    protected void keyRepeated(int code) {
        hold(code, 2);
    }

    /** keyType 1 on a fresh press, 2 on a repeat. */
    private void hold(int code, int type) {
        keyCode = code;
        keyType = type;
        gameAction = actionOf(code);
        // Flags are ORed in, so several held keys combine. A release removes only its own key's
        // bits.
        keyFlags |= flagsOf(code, gameAction);
    }

    protected void keyReleased(int code) {
        keyCode = 0;
        keyType = 0;
        gameAction = 0;
        keyFlags &= ~flagsOf(code, actionOf(code));
    }

    private int actionOf(int code) {
        try {
            return getGameAction(code);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** 0x1 up, 0x2 down, 0x4 left, 0x8 right, 0x10 fire, 0x100 left soft key, 0x200 right soft key. */
    static int flagsOf(int code, int action) {
        // Number keys are checked before the game action, so 1, 3, 7 and 9 give diagonals.
        switch (code) {
            case -6:
                return 0x100;
            case -7:
                return 0x200;
            case KEY_NUM1:
                return 0x1 | 0x4;
            case KEY_NUM3:
                return 0x1 | 0x8;
            case KEY_NUM7:
                return 0x2 | 0x4;
            case KEY_NUM9:
                return 0x2 | 0x8;
            case KEY_NUM2:
                return 0x1;
            case KEY_NUM8:
                return 0x2;
            case KEY_NUM4:
                return 0x4;
            case KEY_NUM6:
                return 0x8;
            case KEY_NUM5:
                return 0x10;
        }
        switch (action) {
            case UP:
                return 0x1;
            case DOWN:
                return 0x2;
            case LEFT:
                return 0x4;
            case RIGHT:
                return 0x8;
            case FIRE:
                return 0x10;
        }
        return 0;
    }

    protected void hideNotify() {
        // Screens 0 to 2 come before the game is running, so pause and resume are not passed on.
        if (screenState > 2) {
            pause();
        }
    }

    protected void showNotify() {
        if (screenState > 2) {
            resume();
        }
    }
}
