/*
 * Unit tests of Hazard's frame stepping, with no emulator. GameBase.frameTime is set by hand, and
 * the sprite gets animation 0 (frames 4, 5, 6) and animation 1 (frames 7, 8), each with a last
 * argument of 100. The frame only advances once the accumulated frame time reaches that value. At
 * 40 per update, for example, the change comes on the third update (120 ≥ 100).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class HazardTest {

    private Hazard sprite;

    @Before
    public void setUp() {
        // A frame time equal to the delay makes each update advance exactly one frame.
        GameBase.frameTime = 100;
        sprite = new Hazard(176, 149, 0, 0, 12, 12, 2);
        sprite.defineAnimation(0, new byte[] {4, 5, 6}, 3, 100);
        sprite.defineAnimation(1, new byte[] {7, 8}, 2, 100);
    }

    @Test
    public void playLeavesARunningAnimationAloneAndRestartGoesBackToItsFirstFrame() {
        // Calling play again for the running animation with a third argument of true keeps the
        // frame; with false it goes back to the first frame.
        sprite.play(0, true, true);
        sprite.update();
        assertEquals(5, sprite.currentFrame());
        sprite.play(0, true, true);
        assertEquals(5, sprite.currentFrame());
        sprite.play(0, true, false);
        assertEquals(4, sprite.currentFrame());
        sprite.update();
        sprite.restart(0, true, false);
        assertEquals(4, sprite.currentFrame());
        sprite.play(1, true, false);
        assertEquals(1, sprite.mode);
        assertEquals(7, sprite.currentFrame());
        assertEquals(8, sprite.lastFrame(1));
    }

    @Test
    public void updateReportsTheEndOfASequenceOnce() {
        // With the third argument false, the sequence stops on frame 6: update returns false once
        // there, then true again without moving.
        sprite.play(0, true, false);
        assertTrue(sprite.update());
        assertTrue(sprite.update());
        assertEquals(6, sprite.currentFrame());
        assertFalse(sprite.update());
        assertTrue(sprite.update());
        assertEquals(6, sprite.currentFrame());

        // With the third argument true, animation 1 wraps from 8 back to 7, and that wrapping
        // update returns false.
        sprite.play(1, true, true);
        assertTrue(sprite.update());
        assertFalse(sprite.update());
        assertEquals(7, sprite.currentFrame());
    }

    @Test
    public void updateWaitsForTheDelayAndAStillAnimationDoesNotMove() {
        GameBase.frameTime = 40;
        sprite.play(0, true, true);
        sprite.update();
        sprite.update();
        assertEquals(4, sprite.currentFrame());
        sprite.update();
        assertEquals(5, sprite.currentFrame());

        // With the second argument false, three updates totalling 120 leave the first frame in
        // place.
        sprite.play(0, false, true);
        sprite.update();
        sprite.update();
        sprite.update();
        assertEquals(4, sprite.currentFrame());
    }
}
