package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animated sprite on a sheet whose frames stand side by side. Each animation is a list of
 * sheet frame numbers shown for a delay in ms each. mode is the animation playing, frameIndex
 * the position in its list.
 */
public final class Hazard {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active;
    public boolean flipped;
    public int mode;
    public int frameIndex;
    public int frameWidth;
    private int srcX;
    private int srcY;
    private byte[][] frames;
    private int[] counts;
    private int[] delays;
    private boolean animating;
    private boolean looping;
    private boolean ended;
    private int elapsed;

    public Hazard(int screenW, int screenH, int srcX, int srcY, int frameW, int frameH, int animCount) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = frameW;
        this.height = frameH;
        this.frameWidth = frameW;
        this.frames = new byte[animCount][];
        this.counts = new int[animCount];
        this.delays = new int[animCount];
    }

    public void defineAnimation(int anim, byte[] sequence, int count, int delayMs) {
        frames[anim] = sequence;
        // count is capped at the sequence length, so frameIndex never runs past the array.
        counts[anim] = Math.min(count, sequence.length);
        delays[anim] = delayMs;
    }

    public void setSequence(int anim, byte[] sequence, int count, int delayMs) {
        defineAnimation(anim, sequence, count, delayMs);
    }

    /** Starts an animation at its first frame unless it is already playing the same way. */
    public void play(int anim, boolean animate, boolean loop) {
        // Calling play every frame with the same settings keeps the animation going instead of
        // restarting it.
        if (anim == mode && animate == animating && loop == looping) {
            return;
        }
        restart(anim, animate, loop);
    }

    /** Starts an animation at its first frame whatever was playing. */
    public void restart(int anim, boolean animate, boolean loop) {
        mode = anim;
        animating = animate;
        looping = loop;
        frameIndex = 0;
        elapsed = 0;
        ended = false;
    }

    public void switchTo(int anim, boolean animate, boolean loop) {
        restart(anim, animate, loop);
    }

    /**
     * Advances by the last frame's time. Returns false on the tick the sequence reaches its end
     * (a looping one wraps to its start there, any other stays on its last frame), true otherwise.
     */
    public boolean update() {
        // A still, finished or undefined animation reports true.
        if (!animating || ended || frames[mode] == null) {
            return true;
        }
        elapsed += GameBase.frameTime;
        boolean running = true;
        // This loop catches up when one frame spans several delays. For example, a 100 ms delay
        // and 250 ms frameTime advance two frames and keep 50 ms. It stops at the end of the
        // sequence.
        while (elapsed >= delays[mode] && running) {
            elapsed -= delays[mode];
            if (frameIndex + 1 < counts[mode]) {
                frameIndex++;
            } else {
                running = false;
                if (looping) {
                    // A looping sequence wraps here but still returns false on this tick.
                    frameIndex = 0;
                } else {
                    ended = true;
                }
            }
        }
        return running;
    }

    public void syncFrame(int index) {
        frameIndex = index;
    }

    /** The sheet frame number shown now. */
    public int currentFrame() {
        // An undefined animation shows sheet frame 0.
        return frames[mode] == null ? 0 : frames[mode][frameIndex];
    }

    /** The sheet frame number an animation ends on. */
    public int lastFrame(int anim) {
        // The animation must be defined with a count of at least 1.
        return frames[anim][counts[anim] - 1];
    }

    public void draw(Graphics g, Image img, int px, int py) {
        if (img == null) {
            return;
        }
        // The caller's clip is replaced, not restored.
        g.setClip(px, py, width, height);
        // The sheet is shifted left so the wanted frame lands at px. For example, frame 3 with
        // frameWidth 16 and srcX 0 draws the sheet at px - 48.
        g.drawImage(img, px - srcX - currentFrame() * frameWidth, py - srcY, Graphics.TOP | Graphics.LEFT);
    }

    public void drawFrame(Graphics g, Image img, int px, int py) {
        draw(g, img, px, py);
    }

    /** flip 1 draws the frame mirrored left to right. */
    public void draw(Graphics g, Image img, int px, int py, byte flip) {
        if (flip == 0) {
            draw(g, img, px, py);
        } else if (img != null) {
            g.setClip(px, py, width, height);
            // Mirroring copies just the frame's region, with the clip set as in the unmirrored
            // draw.
            g.drawRegion(img, srcX + currentFrame() * frameWidth, srcY, width, height, Sprite.TRANS_MIRROR, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawMirrored(Graphics g, Image img, int px, int py, byte flip) {
        draw(g, img, px, py, flip);
    }
}
