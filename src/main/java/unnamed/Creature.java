/*
 * Holds one golf character's state for a round: power values chosen by start, a nine-entry
 * per-hole stroke history, running aim statistics, the life and bonus counters, and the animations
 * used to draw it. start loads images and builds Hazard animations for one of three character
 * types. placeAt positions the character and restarts the idle countdown before each shot, and
 * recordHole stores the result and folds AimController's outcome into averages and into GolfGame's
 * global records. Each frame, updateSprites advances the animations and render draws them relative
 * to the CourseCamera scroll, choosing a pose from GolfGame.state and the stroke count versus par.
 * fieldWidth, fieldHeight, nextTickTime and alertMode are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Creature {

   /**
    * Set by each constructor call, so the most recently built instance decides the size passed to
    * every Hazard that start creates.
    */
   private static int fieldWidth = 0;
   private static int fieldHeight = 0;
   public boolean mirrored = false;
   public int fullPower;
   public byte powerSteps;
   public byte basePower;
   public byte powerPerStep;
   public byte spinPower;
   /**
    * One stroke count per hole, indexed by recordHistory's holeIndex; the array has nine entries,
    * so valid indexes are 0 to 8.
    */
   public byte[] history;
   public byte stage = 0;
   public boolean retired = false;
   public boolean holed = false;
   /**
    * advance moves both cursors by the same delta, and cursorB wraps at 50 with a life gained.
    * countOffsetSteps measures cursorB minus cursorA in steps of 50.
    */
   public int cursorA;
   public int cursorB;
   public int drift = 0;
   public int trail;
   public byte strokes;
   public byte lives;
   public int totalScore;
   public int slope;
   /**
    * spendBonus pays these pools into totalScore, either all at once or one chunk at a time (1000,
    * 250 and 100 respectively).
    */
   public int pendingBonusHigh;
   public int pendingBonusMid;
   public int pendingBonusLow;
   public int tickCount = 0;
   public byte runLength = 0;
   public byte maxRun = 0;
   /**
    * sampleCount counts off-target samples and fastSamples counts on-target ones. avgError and
    * avgBias are running percentages (0 to 100) over those counts, and avgDelta is a running mean
    * distance.
    */
   public int sampleCount = 0;
   public int avgDelta = 0;
   public int maxDelta = 0;
   public int lastDelta = 0;
   public int fastSamples = 0;
   public int avgError = 0;
   public int maxError = 0;
   public int lastError = 0;
   public int avgBias = 0;
   public byte missCount = 0;
   public byte holesInOne = 0;
   public int posY;
   public int groundY;
   public int posX;
   private Image spriteBitmap;
   private Image spriteBitmap2;
   private Image eyeBitmap;
   private Image spriteBitmap4;
   private Image impactBitmap;
   /**
    * Static deadline in milliseconds, 5000 ahead of the last startCountdown call; checkAlert
    * compares it with the current time.
    */
   public static long nextTickTime;
   public static boolean alertMode;
   /**
    * Frame index tables, filled in the static initializer and passed to setSequence as animation
    * sequences.
    */
   public static final byte[] PAUSE_FRAMES;
   public static final byte[] WALK_FRAMES;
   public static final byte[] ATTACK_FRAMES;
   public static final byte[] HOLD_FRAMES;
   public static final byte[] SWING_FRAMES;
   public static final byte[] DUCK_FRAMES;
   public static final byte[] JUMP_FRAMES;
   public static final byte[] RECOVER_FRAMES;
   public static final byte[] FALL_FRAMES;
   public Hazard spriteAnim;
   public Hazard eyeAnim;
   public Hazard spikeAnim4;
   public Hazard spikeAnim5;
   public Hazard[] spikeExtra;

   /**
    * history must be allocated before reset runs, because reset walks history.length.
    */
   public Creature(int w, int h) {
      this.history = new byte[9];
      this.spikeExtra = new Hazard[5];
      fieldWidth = w;
      fieldHeight = h;
      this.reset();
   }

   /**
    * reset runs first, so a new character starts with cleared history and statistics. Only cases 1
    * and 2 use the class's own frame tables for spikeAnim4 and eyeAnim, and only case 1 creates
    * impactBitmap and spikeAnim5.
    */
   public final void start(int sType) {
      this.reset();
      switch(sType) {
      case 0:
         this.spriteBitmap = GameBase.imageLoader.loadImage(84L);
         this.spriteAnim = new Hazard(fieldWidth, fieldHeight, 0, 0, 29, 31, 6);
         this.spriteBitmap2 = GameBase.imageLoader.loadImage(86L);
         this.spikeAnim4 = new Hazard(fieldWidth, fieldHeight, 0, 0, 25, 41, 5);
         this.spikeAnim4.setSequence(0, Level.seqZeros, Level.seqOnes.length, 90);
         this.spikeAnim4.setSequence(1, Level.seqOnes, Level.seqTwos.length, 90);
         this.spikeAnim4.setSequence(2, Level.seqTwos, Level.seqThrees.length, 90);
         this.spikeAnim4.setSequence(3, Level.seqZeros, Level.seqZeros.length, 90);
         this.spikeAnim4.setSequence(4, Level.seqZeros, Level.seqZeros.length, 90);
         this.eyeBitmap = GameBase.imageLoader.loadImage(85L);
         this.eyeAnim = new Hazard(fieldWidth, fieldHeight, 0, 0, 24, 29, 2);
         this.eyeAnim.setSequence(0, Level.seqTwo, Level.seqTwo.length, 180);
         this.eyeAnim.setSequence(1, Level.seqOnes, Level.seqOnes.length, 250);
         this.spriteBitmap4 = GameBase.imageLoader.loadImage(87L);
         this.powerSteps = 13;
         this.basePower = 18;
         this.powerPerStep = 18;
         this.spinPower = 6;
         break;
      case 1:
         this.spriteBitmap = GameBase.imageLoader.loadImage(97L);
         this.spriteAnim = new Hazard(fieldWidth, fieldHeight, 0, 0, 24, 26, 6);
         this.spriteBitmap2 = GameBase.imageLoader.loadImage(96L);
         this.spikeAnim4 = new Hazard(fieldWidth, fieldHeight, 0, 0, 21, 23, 2);
         this.spikeAnim4.setSequence(0, HOLD_FRAMES, HOLD_FRAMES.length, 250);
         this.spikeAnim4.setSequence(1, Level.seqTwos, Level.seqTwos.length, 250);
         this.eyeBitmap = GameBase.imageLoader.loadImage(95L);
         this.eyeAnim = new Hazard(fieldWidth, fieldHeight, 0, 0, 17, 23, 1);
         this.eyeAnim.setSequence(0, FALL_FRAMES, FALL_FRAMES.length, 250);
         this.spriteBitmap4 = GameBase.imageLoader.loadImage(98L);
         this.impactBitmap = GameBase.imageLoader.loadImage(99L);
         this.spikeAnim5 = new Hazard(fieldWidth, fieldHeight, 0, 0, 15, 17, 1);
         this.spikeAnim5.setSequence(0, SWING_FRAMES, SWING_FRAMES.length, 180);
         // Starts looping at once; updateSprites and render use spikeAnim5 only while stage is 1.
         this.spikeAnim5.play(0, true, true);
         this.powerSteps = 15;
         this.basePower = 13;
         this.powerPerStep = 13;
         this.spinPower = 5;
         break;
      case 2:
         this.spriteBitmap = GameBase.imageLoader.loadImage(100L);
         this.spriteAnim = new Hazard(fieldWidth, fieldHeight, 0, 0, 34, 34, 6);
         this.spriteBitmap2 = GameBase.imageLoader.loadImage(103L);
         this.spikeAnim4 = new Hazard(fieldWidth, fieldHeight, 0, 0, 24, 29, 2);
         this.spikeAnim4.setSequence(0, RECOVER_FRAMES, RECOVER_FRAMES.length, 180);
         this.spikeAnim4.setSequence(1, Level.seqTwos, Level.seqTwos.length, 90);
         this.eyeBitmap = GameBase.imageLoader.loadImage(101L);
         this.eyeAnim = new Hazard(fieldWidth, fieldHeight, 0, 0, 21, 29, 2);
         this.eyeAnim.setSequence(0, Level.seqFour, Level.seqFour.length, 210);
         this.eyeAnim.setSequence(1, DUCK_FRAMES, DUCK_FRAMES.length, 180);
         this.spriteBitmap4 = GameBase.imageLoader.loadImage(102L);
         this.powerSteps = 11;
         this.basePower = 22;
         this.powerPerStep = 22;
         this.spinPower = 4;
         break;
      default:
         break;
      }

      // Examples: type 0 gives 30 + 18 + 13 * 18 = 282, type 1 gives 30 + 13 + 15 * 13 = 238, and
      // type 2 gives 30 + 22 + 11 * 22 = 294.
      this.fullPower = 30 + this.basePower + this.powerSteps * this.powerPerStep;
      // These six body sequences are shared by all types. Their indexes are the modes that render
      // tests (mode 5) and checkAlert plays (sequence 5).
      this.spriteAnim.setSequence(0, WALK_FRAMES, WALK_FRAMES.length, 90);
      this.spriteAnim.setSequence(1, ATTACK_FRAMES, ATTACK_FRAMES.length, 70);
      this.spriteAnim.setSequence(2, Level.seqReverse, Level.seqReverse.length, 90);
      this.spriteAnim.setSequence(3, HOLD_FRAMES, HOLD_FRAMES.length, 70);
      this.spriteAnim.setSequence(4, JUMP_FRAMES, JUMP_FRAMES.length, 75);
      this.spriteAnim.setSequence(5, PAUSE_FRAMES, PAUSE_FRAMES.length, 75);

      // Five small particle animations with one shared sequence. updateSprites chains them, and
      // render places them in an arc around the body.
      int i = 5;
      while(--i >= 0) {
         this.spikeExtra[i] = new Hazard(fieldWidth, fieldHeight, 0, 0, 6, 6, 1);
         this.spikeExtra[i].setSequence(0, Level.seqFourToEight, Level.seqFourToEight.length, 150);
      }

   }

   /**
    * Clears the per-shot run and miss distance, and restarts the idle countdown so any alert pose
    * ends.
    */
   public final void placeAt(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.runLength = 0;
      this.lastDelta = 0;
      this.holed = false;
      this.startCountdown();
   }

   /**
    * holeIndex must be 0 to 8. strokes is read by both recordHistory and updateCounters, so it
    * must still hold this hole's count when this is called.
    */
   public final void recordHole(int holeIndex, int par) {
      this.holed = true;
      this.recordHistory(holeIndex, par);
      this.updateStats();
      this.updateCounters();
   }

   /**
    * A one-stroke hole is counted both for this character and in the GolfGame total. Likewise,
    * each hole finished off target raises both miss counters.
    */
   private void updateCounters() {
      if(this.strokes == 1) {
         ++GolfGame.holesInOne;
         ++this.holesInOne;
      }

      if(!AimController.onTarget) {
         ++GolfGame.totalMisses;
         ++this.missCount;
      }

      ++this.tickCount;
      ++GolfGame.totalStrokes;
   }

   /**
    * Averages are integer running means, so each step truncates. Example: with avgError 33 over 3
    * on-target samples, an overshoot gives (33 * 3 + 100) / 4 = 49.
    */
   public final void updateStats() {
      if(AimController.onTarget) {
         this.lastError = Math.abs(MathUtil.fixedToInt(AimController.target - AimController.aimPoint));
         if(AimController.overshoot) {
            this.avgError = (this.avgError * this.fastSamples + 100) / ++this.fastSamples;
         } else {
            this.avgError = this.avgError * this.fastSamples / ++this.fastSamples;
         }
      } else {
         if(AimController.aimedRight) {
            // sampleCount is not incremented here, because the same aimedRight branch increments
            // it below at the avgDelta step. Each off-target call therefore adds exactly one
            // sample. Example: avgBias 50 over 2 samples becomes (100 + 100) / 3 = 66.
            this.avgBias = (this.avgBias * this.sampleCount + 100) / (this.sampleCount + 1);
         } else {
            this.avgBias = this.avgBias * this.sampleCount / ++this.sampleCount;
         }

         if(AimController.aimedRight) {
            // lastDelta changes only when the miss went right; otherwise it keeps the zero set by
            // placeAt, or an earlier value.
            this.lastDelta = Math.abs(MathUtil.fixedToInt(AimController.target - AimController.aimPoint));
            this.avgDelta = (this.avgDelta * this.sampleCount + this.lastDelta) / ++this.sampleCount;
         }
      }

      // Each maximum is kept twice: per character and in the matching GolfGame record.
      this.maxRun = this.runLength > this.maxRun?this.runLength:this.maxRun;
      GolfGame.bestCoinRun = this.runLength > GolfGame.bestCoinRun?this.runLength:GolfGame.bestCoinRun;
      this.maxDelta = this.lastDelta > this.maxDelta?this.lastDelta:this.maxDelta;
      GolfGame.longestMiss = this.lastDelta > GolfGame.longestMiss?this.lastDelta:GolfGame.longestMiss;
      this.maxError = this.lastError > this.maxError?this.lastError:this.maxError;
      GolfGame.maxHitError = this.lastError > GolfGame.maxHitError?this.lastError:GolfGame.maxHitError;
   }

   private void recordHistory(int holeIndex, int par) {
      this.history[holeIndex] = this.strokes;
      // drift builds up the gap between strokes and par, clamped to -99..99 so it
      // fits a two-digit display range.
      this.drift += this.strokes - par;
      if(this.drift <= -100) {
         this.drift = -99;
      } else if(this.drift >= 100) {
         this.drift = 99;
      }

   }

   /**
    * Clears the history and all per-round statistics. strokes starts at 1 and lives at 9. The
    * per-move fields runLength and lastDelta are cleared in placeAt instead.
    */
   private void reset() {
      // The loop zeroes history from the last index down; the field block runs once the index
      // passes 0, and then the method returns.
      int i = this.history.length;

      while(true) {
         --i;
         if(i < 0) {
            this.drift = 0;
            this.totalScore = 0;
            this.cursorA = 0;
            this.cursorB = 0;
            this.trail = 0;
            this.strokes = 1;
            this.pendingBonusHigh = 0;
            this.pendingBonusMid = 0;
            this.pendingBonusLow = 0;
            this.tickCount = 0;
            this.maxRun = 0;
            this.sampleCount = 0;
            this.maxDelta = 0;
            this.avgDelta = 0;
            this.maxError = 0;
            this.avgError = 0;
            this.avgBias = 0;
            this.missCount = 0;
            this.holesInOne = 0;
            this.fastSamples = 0;
            this.lives = 9;
            this.retired = false;
            return;
         }

         this.history[i] = 0;
      }
   }

   /**
    * Counts how many steps of 50 cursorB lies below cursorA. Example: cursorA 120 and cursorB 10
    * give a gap of -110; the threshold drops to -50, -100, then -150, so there are 3 wraps and
    * offset ends at 40. If the gap is zero or more, there are no wraps and offset equals the gap.
    */
   public final int countOffsetSteps(boolean commit) {
      int threshold = 0;
      int numWraps = 0;
      int offset = this.cursorB - this.cursorA;

      while(this.cursorB - this.cursorA < threshold) {
         threshold -= 50;
         ++numWraps;
         offset += 50;
      }

      // While the boss hazard is in mode 1 an extra step is counted, and with commit it is also
      // taken off lives.
      if(Level.hazardBoss != null && Level.hazardBoss.mode == 1) {
         ++numWraps;
      }

      // Only with commit do cursorB, trail and lives change. Without commit the call just reports
      // the count, so it can be used as a preview. cursorA is left as it is in both cases.
      if(commit) {
         this.trail -= this.cursorA;
         this.cursorB = offset;
         this.lives -= numWraps;
      }

      return numWraps;
   }

   /**
    * At most one wrap happens per call. Example: cursorB 45 plus delta 8 gives 53, so lives goes
    * up by one and cursorB becomes 3. runLength is a byte, so the compound add narrows the sum.
    */
   public final void advance(int delta) {
      this.cursorA += delta;
      this.cursorB += delta;
      this.runLength += delta;
      this.trail += delta;
      if(this.cursorB >= 50) {
         ++this.lives;
         this.cursorB -= 50;
      }

   }

   /**
    * With requireAll, every positive pool is added and all three are zeroed, and success stays
    * true. Otherwise one chunk is paid from the highest non-empty pool and false is returned, so
    * repeated calls drain the pools and the first call with nothing left returns true. Pools are
    * paid in whole chunks: a mid pool of 600 pays 750 over three calls and ends at -150, which
    * later calls treat as empty.
    */
   public final boolean spendBonus(boolean requireAll) {
      boolean success = true;
      if(requireAll) {
         this.totalScore += this.pendingBonusHigh > 0?this.pendingBonusHigh:0;
         this.totalScore += this.pendingBonusMid > 0?this.pendingBonusMid:0;
         this.totalScore += this.pendingBonusLow > 0?this.pendingBonusLow:0;
         this.pendingBonusLow = 0;
         this.pendingBonusHigh = 0;
         this.pendingBonusMid = 0;
      } else if(this.pendingBonusHigh > 0) {
         this.pendingBonusHigh -= 1000;
         this.totalScore += 1000;
         success = false;
      } else if(this.pendingBonusMid > 0) {
         this.pendingBonusMid -= 250;
         this.totalScore += 250;
         success = false;
      } else if(this.pendingBonusLow > 0) {
         this.pendingBonusLow -= 100;
         this.totalScore += 100;
         success = false;
      }

      // The sound plays only once payout is finished, sound is enabled, and strokes is below
      // par for the current hole; hole is 1-based.
      if(this.strokes < CourseCamera.pars[GolfGame.hole - 1] && success && GolfGame.settings[0] > 0) {
         GolfGame.sound.stopAll();
         GolfGame.sound.playSound(5, 1);
      }

      return success;
   }

   /**
    * The alert timer runs only in states 2 and 3. In states 9 and 10 spikeAnim4 replaces the body
    * animation; the null checks let this keep running after close.
    */
   public final void updateSprites() {
      if(GolfGame.state == 2 || GolfGame.state == 3) {
         this.checkAlert();
      }

      if(GolfGame.state != 9 && GolfGame.state != 10 && this.spriteAnim != null) {
         this.spriteAnim.update();
      } else if(this.spikeAnim4 != null) {
         this.spikeAnim4.update();
      }

      if(this.eyeAnim != null) {
         this.eyeAnim.update();
      }

      if(this.stage == 1 && this.spikeAnim5 != null) {
         this.spikeAnim5.update();
      }

      // Runs from index 4 down, so a particle started by index i at i + 1 has already been passed
      // this tick and first advances on the next one. A particle stops once it reaches the last
      // frame of sequence 0.
      int i = 5;
      while(--i >= 0) {
         if(this.spikeExtra[i].active) {
            this.spikeExtra[i].update();
            if(this.spikeExtra[i].currentFrame() == this.spikeExtra[i].lastFrame(0)) {
               this.spikeExtra[i].active = false;
               continue;
            }

            // start the next particle in the chain once this one runs
            if(i < 4 && !this.spikeExtra[i + 1].active) {
               this.spikeExtra[i + 1].play(0, true, true);
               this.spikeExtra[i + 1].active = true;
            }
         }
      }

   }

   /**
    * posX and posY are fixed-point; the scroll offset is added before converting to pixels.
    * bodyWidth is the sprite width adjusted by 6 either way, and halving it gives the left edge
    * used for the body and the overlays.
    */
   public final void render(Graphics g) {
      int flip = 0;
      int bodyWidth = this.spriteAnim.width;
      int vOffset = this.spriteAnim.height;
      int drawX = MathUtil.fixedToInt(this.posX + CourseCamera.scrollX);
      int drawY = MathUtil.fixedToInt(this.posY + CourseCamera.scrollY);
      // mirror the sprite for large aim angles
      if(AimController.aimAngle > 368640) {
         flip = 1;
         bodyWidth -= 6;
      } else {
         bodyWidth += 6;
      }

      if(this.stage == 1) {
         // While stage is 1, the impact overlay follows the body: during launch it shifts up to 2
         // pixels on body frames 3 to 5, and in the alert pose it shifts by 1.
         int chargeX = flip != 0?-2:-19;
         int chargeY = 0;
         if(GolfGame.launched) {
            if(this.spriteAnim.currentFrame() == 3) {
               chargeX += flip != 0?1:-1;
               chargeY = -1;
            } else if(this.spriteAnim.currentFrame() == 4) {
               chargeX += flip != 0?2:-2;
               chargeY = -2;
            } else if(this.spriteAnim.currentFrame() == 5) {
               chargeX -= flip != 0?1:-1;
               chargeY = -1;
            }
         } else if(alertMode || this.eyeAnim.mode == 1) {
            chargeX += flip != 0?1:-1;
         }

         // The transform byte for the impact, eye and spikeAnim4 images is the opposite of the one
         // used for the body sprite.
         this.spikeAnim5.draw(g, this.impactBitmap, drawX - (bodyWidth >> 1) + 15 + chargeX, drawY - vOffset + 8 + chargeY, flip == 0?(byte)1:(byte)0);
      }

      // In the alert pose the eye animation is drawn and the method returns, so the particles are
      // skipped. The exception is stage nonzero with the body in mode 5, where the body is drawn
      // and then drawn again by the block below.
      if(alertMode || this.eyeAnim.mode == 1) {
         int headXOff = drawX - (this.eyeAnim.width >> 1);
         if(this.stage == 1) {
            headXOff += flip != 0?4:-4;
         }

         if(this.stage == 0 || this.spriteAnim.mode != 5) {
            this.eyeAnim.draw(g, this.eyeBitmap, headXOff, drawY - this.eyeAnim.height - 1, flip == 0?(byte)1:(byte)0);
            if(this.stage != 2) {
               this.eyeAnim.play(0, true, true);
            }

            return;
         }

         this.spriteAnim.draw(g, this.spriteBitmap, drawX - (bodyWidth >> 1), drawY - vOffset - 1, flip != 0?(byte)1:(byte)0);
         this.spriteAnim.play(0, false, false);
      }

      // Normal drawing happens outside states 9, 10 and 12, or whenever spikeAnim4 is in mode 3.
      if(GolfGame.state != 9 && GolfGame.state != 10 && GolfGame.state != 12 || this.spikeAnim4.mode == 3) {
         this.spriteAnim.draw(g, this.spriteBitmap, drawX - (bodyWidth >> 1), drawY - vOffset - 1, flip != 0?(byte)1:(byte)0);
         // Before launch, with the body on frame 1, an overlay from spriteBitmap4 runs on a
         // 28-frame cycle. At 0 and 19 the first cell is drawn, from 20 to 27 the second cell, and
         // from 1 to 18 nothing. effY serves as the cell width and as the source x of the second
         // cell.
         if(!GolfGame.launched && this.spriteAnim.currentFrame() == 1) {
            int effY = 8;
            int effH = 6;
            int effDx1 = 11;
            int effDx2 = 10;
            int effYOff = 6;
            if(this.stage == 1) {
               effY = 7;
               effH = 5;
               effDx1 = 9;
               effDx2 = 8;
               effYOff = 7;
            } else if(this.stage == 2) {
               effY = 11;
               effH = 4;
               effDx1 = 12;
               effDx2 = 11;
               effYOff = 7;
            }

            if(GolfGame.frameCount % 28 != 19 && GolfGame.frameCount % 28 != 0) {
               if(GolfGame.frameCount % 28 >= 20) {
                  // The mirrored second cell sets the clip and uses TRANS_MIRROR directly instead
                  // of going through drawClipped.
                  if(flip != 0) {
                     int clipX = drawX - (bodyWidth >> 1) + effDx2;
                     int clipY = drawY - vOffset + effYOff;
                     g.setClip(clipX, clipY, effY, effH);
                     g.drawRegion(this.spriteBitmap4, effY, 0, effY, effH, Sprite.TRANS_MIRROR, clipX, clipY, Graphics.TOP | Graphics.LEFT);
                  } else {
                     GolfGame.drawClipped(g, this.spriteBitmap4, effY, 0, effY, effH, drawX - (bodyWidth >> 1) + effDx1, drawY - vOffset + effYOff);
                  }
               }
            } else {
               GolfGame.drawClipped(g, this.spriteBitmap4, 0, 0, effY, effH, drawX - (bodyWidth >> 1) + (flip != 0?effDx2:effDx1), drawY - vOffset + effYOff);
            }
         }
      } else if(GolfGame.balls[GolfGame.currentBall].strokes - CourseCamera.pars[GolfGame.hole - 1] <= 0) {
         if(this.stage == 0) {
            if(this.spikeAnim4.mode == 4 && Level.player.mode != 0) {
               if(GolfGame.frameCount % 4 == 0) {
                  this.spikeAnim4.switchTo(0, false, false);
               }
            } else if(this.spikeAnim4.mode == 0) {
               if(this.posY >= this.groundY - MathUtil.scale(10)) {
                  this.posY -= MathUtil.scale(5);
               } else {
                  this.posY -= MathUtil.scale(3);
               }

               if(this.posY < this.groundY - MathUtil.scale(12)) {
                  this.spikeAnim4.switchTo(1, false, false);
               }
            } else if(this.spikeAnim4.mode == 1) {
               if(this.posY >= this.groundY - MathUtil.scale(10)) {
                  this.posY += MathUtil.scale(5);
               } else {
                  this.posY += MathUtil.scale(3);
               }

               if(this.posY >= this.groundY) {
                  this.posY = this.groundY;
                  this.spikeAnim4.switchTo(2, false, false);
               }
            }
         } else if(this.spikeAnim4.currentFrame() == this.spikeAnim4.lastFrame(0)) {
            this.spikeAnim4.play(1, false, true);
         } else {
            this.spikeAnim4.play(0, true, true);
         }

         // vOffset takes this animation's height, so the particles drawn below line up with it
         // instead of the body.
         vOffset = this.spikeAnim4.height;
         this.spikeAnim4.draw(g, this.spriteBitmap2, drawX - (this.spikeAnim4.width >> 1), drawY - vOffset - 1, flip == 0?(byte)1:(byte)0);
      } else {
         int headXOff = drawX - (this.eyeAnim.width >> 1);
         if(this.stage == 1) {
            headXOff += flip != 0?4:-4;
         }

         this.eyeAnim.switchTo(0, true, false);
         if(this.stage == 2) {
            this.spriteAnim.draw(g, this.spriteBitmap, drawX - (bodyWidth >> 1), drawY - vOffset - 1, flip != 0?(byte)1:(byte)0);
         } else {
            this.eyeAnim.draw(g, this.eyeBitmap, headXOff, drawY - this.eyeAnim.height - 1, flip == 0?(byte)1:(byte)0);
         }
      }

      Image particleImage = GameBase.imageLoader.loadImage(91L);
      int i = 5;

      while(--i >= 0) {
         if(this.spikeExtra[i].active) {
            // side mirrors the arc with the body. Integer math gives horizontal offsets of 20 * 3
            // / 4 = 15 and 17 * 3 / 4 = 12, so particles 0 and 4, and 1 and 3, sit symmetrically
            // about particle 2.
            int side = flip != 0?1:-1;
            switch(i) {
            case 0:
               this.spikeExtra[i].draw(g, particleImage, drawX + 20 * side * 3 / 4, drawY + 11 - vOffset);
               break;
            case 1:
               this.spikeExtra[i].draw(g, particleImage, drawX + 17 * side * 3 / 4, drawY + 21 - vOffset);
               break;
            case 2:
               this.spikeExtra[i].draw(g, particleImage, drawX, drawY + 30 - vOffset);
               break;
            case 3:
               this.spikeExtra[i].draw(g, particleImage, drawX - 17 * side * 3 / 4, drawY + 21 - vOffset);
               break;
            case 4:
               this.spikeExtra[i].draw(g, particleImage, drawX - 20 * side * 3 / 4, drawY + 11 - vOffset);
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Leaving the alert pose replays the eye's normal sequence: sequence 1 for stage 0, otherwise
    * sequence 0.
    */
   public final void startCountdown() {
      nextTickTime = System.currentTimeMillis() + 5000L;
      if(alertMode) {
         if(this.stage == 0) {
            this.eyeAnim.play(1, false, true);
         } else {
            this.eyeAnim.play(0, true, true);
         }

         alertMode = false;
      }

   }

   /**
    * The timer counts only while the body rests on frame 1; any other frame restarts the 5-second
    * countdown. After the deadline, the first call enters the alert pose for the stage. Later
    * calls replay the eye while it is in mode 1, except in stage 2.
    */
   private void checkAlert() {
      if(this.spriteAnim.currentFrame() == 1) {
         if(System.currentTimeMillis() > nextTickTime) {
            if(!alertMode) {
               if(this.stage == 0) {
                  this.eyeAnim.play(1, false, true);
               } else if(this.stage == 2) {
                  this.eyeAnim.switchTo(0, true, false);
               } else {
                  this.spriteAnim.play(5, false, false);
               }

               alertMode = true;
            } else if(this.eyeAnim.mode == 1 && this.stage != 2) {
               if(this.stage == 1) {
                  this.eyeAnim.switchTo(0, true, true);
               } else {
                  this.eyeAnim.play(0, true, true);
               }
            }
         }
      } else {
         this.startCountdown();
      }

   }

   /**
    * updateSprites checks spriteAnim and spikeAnim4 for null, but render reads spriteAnim
    * directly, so start must run again before the next render.
    */
   public final void close() {
      this.spriteAnim = null;
      this.spriteBitmap = null;
      this.spriteBitmap2 = null;
      this.spikeAnim4 = null;
      this.eyeBitmap = null;
      this.spriteBitmap4 = null;
      this.impactBitmap = null;
   }

   static {
      // Each table lists frame indexes in play order; the same index may repeat to hold a frame
      // longer.
      byte[] frames = new byte[]{2, 2};
      PAUSE_FRAMES = frames;
      frames = new byte[]{1, 0, 6, 5};
      WALK_FRAMES = frames;
      frames = new byte[]{6, 0, 1, 2, 3, 4};
      ATTACK_FRAMES = frames;
      frames = new byte[]{0, 1, 2};
      HOLD_FRAMES = frames;
      frames = new byte[]{0, 1, 2, 3, 4};
      SWING_FRAMES = frames;
      frames = new byte[]{3, 3};
      DUCK_FRAMES = frames;
      frames = new byte[]{6, 0, 1};
      JUMP_FRAMES = frames;
      frames = new byte[]{1, 0, 1, 2};
      RECOVER_FRAMES = frames;
      frames = new byte[]{0, 1, 2, 3, 2, 3, 2, 1, 0};
      FALL_FRAMES = frames;
   }
}
