/*
 * Holds every sprite pool and per-object array of a course screen as static state, and runs their
 * life cycle. init allocates the pools for a screen size, setup loads the images for a world kind
 * and defines each sprite's frame sequences, reset clears per-hole state, the update methods
 * advance objects once per tick, and the draw methods paint them with a camera offset.
 * checkCollisions takes one fixed-point step of the ball and tests it against dust, hazards,
 * turrets, shots, items and the boss. Each hit is passed through runAction or a segment kind to a
 * handler that changes AimController and GolfGame. Most behaviour branches on GolfGame.world, so
 * arrays such as facingLeft, turnTimers and grounded mean different things per world. close drops
 * the images, so setup has to run again before anything is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Level {
    /**
     * Screen size from init. It is passed to every Hazard, and updateWarning uses the width to
     * drop shadows that are 25 px past the right edge.
     */
    private static int screenWidth;
    private static int screenHeight;
    public static Flash[] sparks;
    public static Flash[] smokes;
    public static Flash[] dust;
    /**
     * One flash per hazard slot. hitHazard starts it, and drawHazards floats it upward and then
     * hides it.
     */
    public static Flash[] hitFlashes;
    /**
     * Plays the same role as hitFlashes, but for hazardBoss; hitBoss starts it.
     */
    public static Flash scoreFlash;
    /**
     * Used only in world 0: the y each turret oscillates around, 105 px either way, in
     * updateTurret. setup zeroes it for kind 0.
     */
    public static int[] baseY;
    /**
     * Per-turret direction. In world 0, true means moving up; in worlds 1 and 2 it means moving
     * left, and drawTurrets mirrors the sprite by it there.
     */
    public static boolean[] facingLeft;
    /**
     * Home x of each turret; the world 1 and world 2 movements turn round relative to it.
     */
    public static int[] centerX;
    /**
     * In world 2, a pause countdown before a patrolling turret turns round. In world 1,
     * updateTurretChase and checkCollisions read it as the turret's home y.
     */
    public static int[] turnTimers;
    /**
     * Horizontal direction of the jumper. True moves it left in updateJumper and makes drawMarkers
     * draw it unmirrored.
     */
    public static boolean facingFlag;
    /**
     * Chooses whether updateJumper rises to 55 px above the ball or sinks to the ball's height.
     */
    public static boolean climbing;
    /**
     * Ticks each shadow has flown, counted by updateWarning and cleared by setup and resetTurrets.
     */
    private static byte[] hitCounters;
    /**
     * Vertical limits at which updateBoss reverses movingUp.
     */
    public static int minY;
    public static int maxY;
    public static boolean movingUp;
    /**
     * Counts down once per drawBoss call while the boss is active. While it is above 0 it freezes
     * boss movement and selects the alert overlays; respawnPlayer sets it to 30.
     */
    public static int alertTimer;
    /**
     * Top-left pixel of each 24x24 shot block. A shotY of 0 marks an empty slot everywhere the
     * array is read.
     */
    public static int[] shotX;
    public static int[] shotY;
    /**
     * Set by bounceBall so that drawShots paints the highlight region once; drawShots then clears
     * it.
     */
    public static boolean[] shotDirty;
    /**
     * Item slots, empty when itemY is 0. updateItemBounce treats itemBob as a signed chain length,
     * and updateItemDrift treats it as a phase counter from -80 to 80.
     */
    public static int[] itemX;
    public static int[] itemY;
    public static int[] itemBob;
    /**
     * Written per item slot by updateItemBounce, and per turret slot by updateTurret and
     * updateTurrets; nothing in this class reads it.
     */
    public static boolean[] grounded;
    public static int spawnDelay;
    private static Image dustImage;
    private static Image playerImage;
    private static Image hazardImage;
    private static Image enemyImage;
    private static Image platformImage;
    private static Image wingImage;
    private static Image tailImage;
    private static Image cannonImage;
    private static Image bulletImage;
    private static Image jumperImage;
    private static Image bossImage;
    private static Image turretImage;
    private static Image shotImage;
    private static Image itemImage;
    private static Image hudImage;
    private static Image iconImage;
    /**
     * Pool of 40 collectable 12x12 dust sprites. Animation slot 1 is the collect burst.
     */
    public static Hazard[] dustSprites;
    public static Hazard[] hazardSprites;
    private static Hazard[] enemySprites;
    public static Hazard player;
    /**
     * Marker drawn over the hole by drawMarkers. updateEffects hides it on frame 4.
     */
    public static Hazard backdrop;
    private static Hazard[] puffSprites;
    public static Hazard[] cannonSprites;
    public static Hazard[] bulletSprites;
    public static Hazard[] altBulletSprites;
    public static Hazard jumper;
    public static Hazard boss;
    public static Hazard[] turretSprites;
    /**
     * Burst shown where a turret was hit. drawTurrets also uses its current frame to lift the icon
     * above it.
     */
    private static Hazard[] warnSprites;
    /**
     * Figure that flies off a hit turret, first upward in mode 0 and then sideways in mode 1.
     */
    public static Hazard[] shadowSprites;
    public static Hazard platform;
    public static Hazard wingSprite;
    public static Hazard tailSprite;
    /**
     * Single monitor whose hit grants a life in hitBoss; enemyBoss is its burst.
     */
    public static Hazard hazardBoss;
    public static Hazard enemyBoss;
    /**
     * Frame-index sequences for defineAnimation. Several sprites share the same array, so changing
     * its contents changes every one of them.
     */
    public static final byte[] seqTwo = {0, 1};
    public static final byte[] seqFour = {0, 1, 2, 3};
    public static final byte[] seqSix = {0, 1, 2, 3, 4, 5};
    public static final byte[] seqNine = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static final byte[] seqReverse = {1, 0};
    public static final byte[] seqOneTwo = {1, 2};
    public static final byte[] seqOneThree = {1, 2, 3};
    public static final byte[] seqFourToEight = {4, 5, 6, 7, 8};
    public static final byte[] seqZeros = {0, 0};
    public static final byte[] seqOnes = {1, 1};
    public static final byte[] seqTwos = {2, 2};
    public static final byte[] seqThrees = {3, 3};
    public static final byte[] seqFours = {4, 4};
    public static final byte[] seqSixes = {6, 6};

    /**
     * Allocates every pool and single sprite for the given screen size and fills each pool. It
     * must run before setup, which defines animations on these objects. Turret sprites are not
     * created here, because their size depends on the world kind that setup receives.
     */
    public static void init(int screenW, int screenH) {
        screenWidth = screenW;
        screenHeight = screenH;
        sparks = new Flash[8];
        smokes = new Flash[2];
        dust = new Flash[8];
        hitFlashes = new Flash[6];
        scoreFlash = new Flash();
        baseY = new int[4];
        facingLeft = new boolean[4];
        centerX = new int[4];
        turnTimers = new int[4];
        hitCounters = new byte[4];
        shotX = new int[6];
        shotY = new int[6];
        shotDirty = new boolean[6];
        itemX = new int[6];
        itemY = new int[6];
        itemBob = new int[6];
        grounded = new boolean[6];
        dustSprites = new Hazard[40];
        hazardSprites = new Hazard[6];
        enemySprites = new Hazard[6];
        player = new Hazard(screenWidth, screenHeight, 0, 0, 36, 39, 3);
        backdrop = new Hazard(screenWidth, screenHeight, 0, 0, 21, 20, 1);
        puffSprites = new Hazard[4];
        cannonSprites = new Hazard[6];
        bulletSprites = new Hazard[6];
        altBulletSprites = new Hazard[6];
        jumper = new Hazard(screenWidth, screenHeight, 0, 0, 12, 15, 2);
        boss = new Hazard(screenWidth, screenHeight, 41, 21, 48, 39, 1);
        turretSprites = new Hazard[4];
        warnSprites = new Hazard[4];
        shadowSprites = new Hazard[4];
        platform = new Hazard(screenWidth, screenHeight, 0, 0, 11, 10, 2);
        wingSprite = new Hazard(screenWidth, screenHeight, 0, 0, 16, 8, 2);
        tailSprite = new Hazard(screenWidth, screenHeight, 0, 0, 16, 10, 2);
        hazardBoss = new Hazard(screenWidth, screenHeight, 0, 0, 17, 17, 2);
        enemyBoss = new Hazard(screenWidth, screenHeight, 0, 0, 21, 20, 1);
        for (int idx = 0; idx < 2; idx++) {
            smokes[idx] = new Flash();
        }
        for (int idx = 0; idx < 8; idx++) {
            sparks[idx] = new Flash();
            dust[idx] = new Flash();
        }
        for (int idx = 0; idx < 6; idx++) {
            hitFlashes[idx] = new Flash();
        }
        for (int idx = 0; idx < 4; idx++) {
            puffSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 12, 12, 1);
        }
        for (int idx = 0; idx < 40; idx++) {
            dustSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 12, 12, 2);
        }
        for (int idx = 0; idx < 6; idx++) {
            hazardSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 17, 17, 2);
            enemySprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 21, 20, 1);
        }
        for (int idx = 0; idx < 6; idx++) {
            cannonSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 24, 18, 2);
            bulletSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 28, 25, 2);
            altBulletSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 28, 25, 2);
        }
        for (int idx = 0; idx < 4; idx++) {
            warnSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 21, 20, 1);
            shadowSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 12, 15, 2);
        }
    }

    /**
     * Loads the images shared by all kinds, then those for the given kind. Kinds 1 and 2 load an
     * item sheet, only kind 2 loads a shot sheet, and any other kind loads a wing sheet. An image
     * field that a kind does not load keeps whatever value it had before.
     */
    private static void loadImages(byte kind) {
        dustImage = GameBase.imageLoader.loadImage(21L);
        hazardImage = GameBase.imageLoader.loadImage(22L);
        enemyImage = GameBase.imageLoader.loadImage(19L);
        platformImage = GameBase.imageLoader.loadImage(24L);
        playerImage = GameBase.imageLoader.loadImage(20L);
        cannonImage = GameBase.imageLoader.loadImage(27L);
        bulletImage = GameBase.imageLoader.loadImage(26L);
        tailImage = GameBase.imageLoader.loadImage(16L);
        iconImage = GameBase.imageLoader.loadImage(23L);
        bossImage = GameBase.imageLoader.loadImage(88L);
        hudImage = GameBase.imageLoader.loadImage(30L);
        switch (kind) {
            case 1:
                jumperImage = GameBase.imageLoader.loadImage(57L);
                turretImage = GameBase.imageLoader.loadImage(56L);
                itemImage = GameBase.imageLoader.loadImage(58L);
                return;
            case 2:
                jumperImage = GameBase.imageLoader.loadImage(71L);
                turretImage = GameBase.imageLoader.loadImage(70L);
                shotImage = GameBase.imageLoader.loadImage(72L);
                itemImage = GameBase.imageLoader.loadImage(73L);
                return;
            default:
                jumperImage = GameBase.imageLoader.loadImage(44L);
                turretImage = GameBase.imageLoader.loadImage(43L);
                wingImage = GameBase.imageLoader.loadImage(25L);
        }
    }

    /**
     * Must follow init. It defines the numbered animation slots that other methods play: for
     * example, hazard slot 1 is the squashed pose hitHazard plays, and dust slot 1 is the burst
     * that updateDust ends on frame 8.
     */
    public static void setup(byte kind) {
        Level.loadImages(kind);
        platform.defineAnimation(0, seqSix, seqSix.length, 120);
        wingSprite.defineAnimation(0, seqNine, seqNine.length, 80);
        tailSprite.defineAnimation(0, seqNine, seqNine.length, 80);
        player.defineAnimation(0, seqZeros, seqZeros.length, 120);
        player.defineAnimation(1, seqOneThree, seqOneThree.length, 39);
        player.defineAnimation(2, seqFours, seqFours.length, 120);
        player.play(0, false, false);
        backdrop.defineAnimation(0, seqSix, seqSix.length, 120);
        jumper.defineAnimation(0, seqZeros, seqZeros.length, 150);
        jumper.defineAnimation(1, seqOneTwo, seqOneTwo.length, 150);
        boss.defineAnimation(0, seqZeros, seqZeros.length, 100);
        // The boss starts hidden and flipped. updateBoss recomputes flipped on every tick it
        // moves.
        boss.active = false;
        boss.flipped = true;
        for (int idx = 0; idx < 4; idx++) {
            puffSprites[idx].defineAnimation(0, seqFourToEight, seqFourToEight.length, 80);
            puffSprites[idx].play(0, true, true);
        }
        for (int idx = 0; idx < 40; idx++) {
            dustSprites[idx].defineAnimation(0, seqFour, seqFour.length, 160);
            dustSprites[idx].defineAnimation(1, seqFourToEight, seqFourToEight.length, 160);
            dustSprites[idx].restart(0, true, true);
        }
        for (int idx = 0; idx < 6; idx++) {
            hazardSprites[idx].defineAnimation(0, seqTwo, seqTwo.length, 250);
            hazardSprites[idx].defineAnimation(1, seqSixes, seqSixes.length, 160);
            hazardSprites[idx].play(0, true, true);
            enemySprites[idx].defineAnimation(0, seqSix, seqSix.length, 120);
        }
        hazardBoss.defineAnimation(0, seqTwo, seqTwo.length, 250);
        hazardBoss.defineAnimation(1, seqSixes, seqSixes.length, 160);
        enemyBoss.defineAnimation(0, seqSix, seqSix.length, 120);
        for (int idx = 0; idx < 6; idx++) {
            cannonSprites[idx].defineAnimation(0, seqZeros, seqZeros.length, 200);
            cannonSprites[idx].defineAnimation(1, seqReverse, seqReverse.length, 100);
            cannonSprites[idx].play(0, false, true);
            bulletSprites[idx].defineAnimation(0, seqZeros, seqZeros.length, 200);
            bulletSprites[idx].defineAnimation(1, seqReverse, seqReverse.length, 100);
            bulletSprites[idx].play(0, false, true);
            altBulletSprites[idx].defineAnimation(0, seqZeros, seqZeros.length, 200);
            altBulletSprites[idx].defineAnimation(1, seqReverse, seqReverse.length, 100);
            altBulletSprites[idx].play(0, false, true);
        }
        for (int idx = 0; idx < 4; idx++) {
            warnSprites[idx].defineAnimation(0, seqSix, seqSix.length, 120);
            shadowSprites[idx].defineAnimation(0, seqZeros, seqZeros.length, 200);
            shadowSprites[idx].defineAnimation(1, seqOneTwo, seqOneTwo.length, 200);
            hitCounters[idx] = 0;
        }
        // Turret sprites are built here because their size and animations differ by kind. A kind
        // outside 0 to 2 leaves the array as it was.
        switch (kind) {
            case 0:
                for (int idx = 0; idx < 4; idx++) {
                    turretSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 24, 24, 2);
                    turretSprites[idx].defineAnimation(0, seqTwo, seqTwo.length, 50);
                    turretSprites[idx].defineAnimation(1, seqOnes, seqOnes.length, 50);
                    turretSprites[idx].play(0, true, true);
                    // Only world 0 uses baseY, and its turrets start out moving up.
                    baseY[idx] = 0;
                    facingLeft[idx] = true;
                }
                return;
            case 1:
                for (int idx = 0; idx < 4; idx++) {
                    turretSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 27, 28, 3);
                    turretSprites[idx].defineAnimation(0, seqZeros, seqZeros.length, 100);
                    turretSprites[idx].defineAnimation(1, seqOnes, seqOnes.length, 50);
                    turretSprites[idx].defineAnimation(2, seqOneThree, seqOneThree.length, 50);
                    turretSprites[idx].play(0, false, true);
                }
                return;
            case 2:
                for (int idx = 0; idx < 4; idx++) {
                    turretSprites[idx] = new Hazard(screenWidth, screenHeight, 0, 0, 35, 19, 2);
                    turretSprites[idx].defineAnimation(0, seqTwo, seqTwo.length, 50);
                    turretSprites[idx].defineAnimation(1, seqOnes, seqOnes.length, 50);
                    turretSprites[idx].play(0, true, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the action code that collideBox was given to a handler: 0 is dust, 1 a hazard, 2 a
     * turret, 7 a world-1 item and 10 the monitor. Any other code does nothing; codes 6, 8 and 9
     * belong to collideSegment instead.
     */
    private static void runAction(byte action, int idx) {
        switch (action) {
            case 0:
                Level.triggerDust(idx);
                return;
            case 1:
                Level.hitHazard(idx);
                return;
            case 2:
                Level.handleTurretHit(idx);
                return;
            case 7:
                Level.resetPlayer();
                return;
            case 10:
                Level.hitBoss();
                break;
            default:
                break;
        }
    }

    /**
     * Plays the collect burst. Playing slot 1 puts the sprite in mode 1, which checkCollisions
     * treats as blocked, so each dust sprite calls advance(1) on the current ball at most once
     * until it is reset.
     */
    private static void triggerDust(int idx) {
        dustSprites[idx].play(1, true, false);
        GolfGame.balls[GolfGame.currentBall].advance(1);
    }

    /**
     * A contact counts only while GolfGame.atPeak is set; otherwise nothing changes. The burst
     * appears 2 px left of the hazard, and the flash 2 px right and 3 px down.
     */
    private static void hitHazard(int idx) {
        if (GolfGame.atPeak) {
            Level.placeSprite(enemySprites[idx], hazardSprites[idx].x - 2, hazardSprites[idx].y);
            hitFlashes[idx].x = hazardSprites[idx].x + 2;
            hitFlashes[idx].y = hazardSprites[idx].y + 3;
            hitFlashes[idx].visible = true;
            // Moving down 11 px while shrinking to a height of 6 keeps the bottom edge in place:
            // y+11+6 equals the old y+17.
            hazardSprites[idx].y += 11;
            hazardSprites[idx].height = 6;
            hazardSprites[idx].play(1, true, false);
            GolfGame.balls[GolfGame.currentBall].advance(10);
        }
    }

    /**
     * Same sequence as hitHazard, for the special monitor (hazardBoss). A hit gives a life instead
     * of score.
     */
    private static void hitBoss() {
        if (GolfGame.atPeak) {
            Level.placeSprite(enemyBoss, hazardBoss.x - 2, hazardBoss.y);
            scoreFlash.x = hazardBoss.x + 2;
            scoreFlash.y = hazardBoss.y + 3;
            scoreFlash.visible = true;
            hazardBoss.y += 11;
            hazardBoss.height = 6;
            hazardBoss.play(1, true, false);
            GolfGame.balls[GolfGame.currentBall].lives++;
        }
    }

    /**
     * Handles boss contact (segment kind 9). It ends the shot, releases the capture and starts a
     * 30-step alert, during which updateBoss holds the boss still and drawBoss shows the alert
     * overlays.
     */
    private static void respawnPlayer() {
        AimController.stopShot();
        AimController.captured = false;
        alertTimer = 30;
    }

    /**
     * Bounces the ball off shot block idx, given the fixed-point contact point. The 24x24 block is
     * split into a 3x3 grid of 8 px cells. Corner cells swap the velocity components into a
     * diagonal rebound, edge cells reflect one component only if the ball moves into that face,
     * and the centre cell does nothing. Each new speed is scaled by 6144 through MathUtil.mul, and
     * the ball is moved to the face or just past it.
     */
    private static void bounceBall(int idx, int px, int py) {
        int cell = MathUtil.toFixed(8);
        int left = MathUtil.toFixed(shotX[idx]);
        int top = MathUtil.toFixed(shotY[idx]);
        // Saved because the corner cases overwrite velY before the new velX is computed from it.
        int oldVelY = AimController.velY;
        // Example: a contact at left+4 px and top+12 px falls in the left column, middle row. That
        // is a side hit, which bounces only when velX is positive.
        if (px < left + cell) {
            if (py < top + cell) {
                // Top-left corner: the ball leaves up and to the left, placed 3 px up and left of
                // the contact point.
                AimController.velY = -MathUtil.mul(Math.abs(AimController.velX), 6144);
                AimController.velX = -MathUtil.mul(Math.abs(oldVelY), 6144);
                AimController.ballX = px - MathUtil.toFixed(3);
                AimController.ballY = py - MathUtil.toFixed(3);
            } else if (py < top + 2 * cell) {
                // Left face: only a ball moving right is reflected; any other ball returns with no
                // state changed.
                if (AimController.velX <= 0) {
                    return;
                }
                AimController.velX = -MathUtil.mul(Math.abs(AimController.velX), 6144);
                AimController.ballX = left - MathUtil.toFixed(3);
                AimController.ballY = py;
            } else {
                AimController.velY = MathUtil.mul(Math.abs(AimController.velX), 6144);
                AimController.velX = -MathUtil.mul(Math.abs(oldVelY), 6144);
                AimController.ballX = px - MathUtil.toFixed(3);
                AimController.ballY = py;
            }
        } else if (px < left + 2 * cell) {
            if (py < top + cell) {
                // Top face: only a falling ball (positive velY) is sent back up and placed 3 px
                // above the block.
                if (AimController.velY <= 0) {
                    return;
                }
                AimController.velY = -MathUtil.mul(Math.abs(oldVelY), 6144);
                AimController.ballY = top - MathUtil.toFixed(3);
                AimController.ballX = px;
            } else {
                // The centre cell returns without a bounce.
                if (py < top + 2 * cell) {
                    return;
                }
                // Bottom face: only a rising ball is reflected, and it is placed at top+24, the
                // block's bottom edge.
                if (AimController.velY >= 0) {
                    return;
                }
                AimController.velY = MathUtil.mul(Math.abs(oldVelY), 6144);
                AimController.ballY = top + MathUtil.toFixed(24);
                AimController.ballX = px;
            }
        } else if (py < top + cell) {
            AimController.velY = -MathUtil.mul(Math.abs(AimController.velX), 6144);
            AimController.velX = MathUtil.mul(Math.abs(oldVelY), 6144);
            AimController.ballX = px;
            AimController.ballY = py - MathUtil.toFixed(3);
        } else if (py < top + 2 * cell) {
            // Right face: only a ball moving left is reflected, and it is moved to left+24.
            if (AimController.velX >= 0) {
                return;
            }
            AimController.velX = MathUtil.mul(Math.abs(AimController.velX), 6144);
            AimController.ballX = left + MathUtil.toFixed(24);
            AimController.ballY = py;
        } else {
            // Bottom-right corner: the ball leaves down and to the right from the contact point
            // itself.
            AimController.velY = MathUtil.mul(Math.abs(AimController.velX), 6144);
            AimController.velX = MathUtil.mul(Math.abs(oldVelY), 6144);
            AimController.ballX = px;
            AimController.ballY = py;
        }
        // Reached only when a bounce happened. The flight restarts in phase 2, and the block is
        // flagged for one highlight draw.
        AimController.resetTrail();
        AimController.flightTicks = 0;
        AimController.phase = 2;
        AimController.launched = true;
        shotDirty[idx] = true;
    }

    /**
     * Shows a sprite at a pixel position and restarts its slot 0 animation. It is used for the
     * bursts that replace hit objects.
     */
    public static void placeSprite(Hazard sprite, int px, int py) {
        sprite.x = px;
        sprite.y = py;
        sprite.active = true;
        sprite.restart(0, true, true);
    }

    /**
     * On a hit at the peak, while the ball is free, the turret is replaced by a warning burst and
     * a shadow that flies off. The hit adds one to tickCount and to GolfGame.totalStrokes, and adds
     * 250 bonus. Any other contact ends the shot.
     */
    private static void handleTurretHit(int idx) {
        if (GolfGame.atPeak && !AimController.captured) {
            // The shift (21 - width) >> 1 centres the 21 px burst on the turret, because >> binds
            // after the subtraction. For a 24 px turret it is -2, so the burst sits 2 px right of
            // the turret's x.
            Level.placeSprite(warnSprites[idx], turretSprites[idx].x - (21 - turretSprites[idx].width >> 1), turretSprites[idx].y);
            shadowSprites[idx].x = turretSprites[idx].x - (12 - turretSprites[idx].width >> 1);
            shadowSprites[idx].y = turretSprites[idx].y;
            shadowSprites[idx].active = true;
            shadowSprites[idx].play(0, true, true);
            // The shadow later flies sideways in the direction the ball was moving.
            shadowSprites[idx].flipped = AimController.velX < 0;
            turretSprites[idx].active = false;
            GolfGame.balls[GolfGame.currentBall].tickCount++;
            GolfGame.totalStrokes++;
            GolfGame.balls[GolfGame.currentBall].totalScore += 250;
            return;
        }
        // If the ball is not at its peak or is captured, the shot stops; only worlds other than 0
        // also add a penalty.
        AimController.stopShot();
        if (GolfGame.world != 0) {
            AimController.penalty = true;
        }
    }

    /**
     * collideSprites passes its mode and the step's move. Mode 3 is a launch that puts the ball
     * back on the line of that move through the anchor. Modes 4 and 5 are fixed diagonal kicks
     * to the right and to the left.
     */
    private static void kickBall(Hazard sprite, int mode, int moveY, int moveX) {
        // Slot 1 plays on every kick, except for modes other than 3 while AimController is in
        // phase 1.
        if (AimController.phase != 1 || mode == 3) {
            sprite.play(1, true, true);
        }
        // A move of 0 would divide by zero below, so 2 units stands in for it.
        int rate = moveY == 0 ? MathUtil.toFixed(2) : moveY;
        switch (mode) {
            case 3:
                AimController.velY = -MathUtil.toFixed(300);
                // Sets ballX back along the step's slope: the height from anchorY up to the ball,
                // times moveX/rate. For example, a 10 px height with a move of 4 across per 2 down
                // puts the ball 20 px left of anchorX.
                AimController.ballX = AimController.anchorX - MathUtil.mul(moveX, MathUtil.div(AimController.anchorY - AimController.ballY, rate));
                // Horizontal speed is damped by friction, and then the ball's spin times its
                // spinPower is added.
                AimController.velX = MathUtil.mul(AimController.velX, AimController.friction);
                AimController.velX += MathUtil.toFixed(AimController.spin * GolfGame.balls[GolfGame.currentBall].spinPower);
                break;
            case 4:
                AimController.velY = -MathUtil.toFixed(142);
                AimController.velX = MathUtil.toFixed(140);
                break;
            case 5:
                AimController.velY = -MathUtil.toFixed(142);
                AimController.velX = -MathUtil.toFixed(140);
                break;
            default:
                break;
        }
        // A zero velX is replaced by 1, 0 or -1 whole units at random, since nextInt(3) gives 0 to
        // 2; the result can still be 0.
        AimController.velX = AimController.velX == 0 ? MathUtil.toFixed(1 - GolfGame.random.nextInt(3)) : AimController.velX;
        // Every kick, whatever its mode, restarts the flight in phase 0.
        AimController.flightTicks = 0;
        AimController.phase = 0;
        AimController.launched = true;
    }

    /**
     * Tests one step of the ball, from fixed-point (px, py) moving by (dx, dy), against every
     * collidable object. Inactive sprites and sprites in mode 1 (already hit or collected) are
     * passed as blocked, so they cannot be hit again. Several handlers may fire in one call,
     * because no hit stops the scan.
     */
    public static void checkCollisions(int px, int py, int dx, int dy) {
        for (int idx = 0; idx < 40; idx++) {
            // Dust boxes use the 12x12 size the pool was built with.
            Level.collideBox(px, py, dx, dy, dustSprites[idx].active && dustSprites[idx].mode != 1 ? (byte) 0 : (byte) 1, dustSprites[idx].x, dustSprites[idx].y, 12, 12, (byte) 0, idx);
        }
        int idx;
        for (idx = 0; idx < 6; idx++) {
            Level.collideBox(px, py, dx, dy, hazardSprites[idx].active && hazardSprites[idx].mode != 1 ? (byte) 0 : (byte) 1, hazardSprites[idx].x, hazardSprites[idx].y, 17, 17, (byte) 1, idx);
        }
        // idx is 6 here because the loop has finished; hitBoss ignores it.
        Level.collideBox(px, py, dx, dy, hazardBoss.active && hazardBoss.mode != 1 ? (byte) 0 : (byte) 1, hazardBoss.x, hazardBoss.y, 17, 17, (byte) 10, idx);
        if (GolfGame.world != 1) {
            for (int idx2 = 0; idx2 < 4; idx2++) {
                // All four turrets use turret 0's size, which matches theirs because setup builds
                // them alike.
                Level.collideBox(px, py, dx, dy, turretSprites[idx2].active && turretSprites[idx2].mode != 1 ? (byte) 0 : (byte) 1, turretSprites[idx2].x, turretSprites[idx2].y, turretSprites[0].width, turretSprites[0].height, (byte) 2, idx2);
            }
        } else {
            for (int idx2 = 0; idx2 < 4; idx2++) {
                // In world 1, a turret at or above its home y (turnTimers) collides only on a 9 px
                // wide strip starting 8 px into the sprite.
                if (turretSprites[idx2].y <= turnTimers[idx2]) {
                    Level.collideBox(px, py, dx, dy, turretSprites[idx2].active && turretSprites[idx2].mode != 1 ? (byte) 0 : (byte) 1, turretSprites[idx2].x + 6 + 2, turretSprites[idx2].y, 9, turretSprites[0].height, (byte) 2, idx2);
                    continue;
                }
                Level.collideBox(px, py, dx, dy, turretSprites[idx2].active && turretSprites[idx2].mode != 1 ? (byte) 0 : (byte) 1, turretSprites[idx2].x, turretSprites[idx2].y, turretSprites[0].width, turretSprites[0].height, (byte) 2, idx2);
            }
        }
        if (GolfGame.world == 2) {
            for (int idx2 = 0; idx2 < 6; idx2++) {
                if (shotY[idx2] != 0) {
                    // Shots are circles of radius 14 centred on shotX+10, shotY+10; a touch
                    // bounces the ball (kind 8).
                    Level.collideSegment(px, py, dx, dy, 14, shotX[idx2] + 12 - 2, shotY[idx2] + 12 - 2, 8, idx2);
                }
            }
            for (int idx2 = 0; idx2 < 6; idx2++) {
                if (itemY[idx2] != 0) {
                    // World 2 items are circles of radius 12 centred on the 24 px image; a touch
                    // ends the shot (kind 6).
                    Level.collideSegment(px, py, dx, dy, 12, itemX[idx2] + 12, itemY[idx2] + 12, 6, idx2);
                }
            }
        } else if (GolfGame.world == 1) {
            for (int idx2 = 0; idx2 < 6; idx2++) {
                // World 1 items are 22x23 boxes at the end of their chain, |itemBob| below itemY;
                // a touch ends the shot (action 7).
                Level.collideBox(px, py, dx, dy, itemY[idx2] == 0 ? (byte) 1 : (byte) 0, itemX[idx2] + 5, itemY[idx2] + Math.abs(itemBob[idx2]) + 6, 22, 23, (byte) 7, idx2);
            }
        }
        if (GolfGame.hole == 9) {
            // On hole 9 the boss is a circle of radius 19, and contact starts the alert (kind 9).
            // The idx of -1 is not used by that kind.
            Level.collideSegment(px, py, dx, dy, 19, boss.x + 19, boss.y + 19, 9, -1);
        }
    }

    // Steps along the fixed-point segment one unit at a time and tests each point against a circle.
    private static boolean collideSegment(int x1, int y1, int dx, int dy, int r1, int cx, int cy, int kind, int idx) {
        int startX = MathUtil.fromFixed(x1);
        int startY = MathUtil.fromFixed(y1);
        // Quick reject: overlaps treats the circle as a square with half size r1.
        if (!Level.overlaps(startX, MathUtil.fromFixed(x1 + dx), startY, MathUtil.fromFixed(y1 + dy), cx, cy, r1, r1)) {
            return false;
        }
        int radius = MathUtil.toFixed(r1);
        int targetX = MathUtil.toFixed(cx);
        int targetY = MathUtil.toFixed(cy);
        // Walks along the longer axis, so consecutive points differ by at most one unit on either
        // axis; steep moves walk y and others walk x. A zero-length move reaches neither branch
        // and returns false.
        if (Math.abs(dx) < Math.abs(dy)) {
            // The walk always runs upward from the smaller end. The cursor steps before its first
            // test, and the loop can test one step past the far end.
            int cursorY = 0 <= dy ? y1 : y1 + dy;
            int firstY = cursorY;
            int lastY = firstY == y1 ? y1 + dy : y1;
            int slope = MathUtil.div(dx, dy);
            // With this offset, pointX = slope*(cursorY - y1) + x1, which is the segment's x at
            // cursorY.
            int offset = MathUtil.mul(y1, slope) - x1;
            do {
                cursorY += MathUtil.ONE;
                int pointX;
                int distX = MathUtil.fromFixed((pointX = MathUtil.mul(slope, cursorY) - offset) - targetX);
                int distY = MathUtil.fromFixed(cursorY - targetY);
                // Distances are taken in whole pixels, so the test is against (r1+1)² px². For r1
                // = 14, any point within 15 px of the centre hits.
                if (MathUtil.toFixed(distX * distX + distY * distY) <= MathUtil.mul(radius + MathUtil.toFixed(1), radius + MathUtil.toFixed(1))) {
                    // Only the first contact acts, because the method returns right after it.
                    switch (kind) {
                        case 6:
                            Level.resetPlayer();
                            break;
                        case 8:
                            Level.bounceBall(idx, pointX, cursorY);
                            break;
                        case 9:
                            Level.respawnPlayer();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            } while (firstY <= cursorY && lastY >= cursorY);
            return false;
        }
        if (dx != 0) {
            int cursorX = 0 <= dx ? x1 : x1 + dx;
            int firstX = cursorX;
            int lastX = firstX == x1 ? x1 + dx : x1;
            int slope = MathUtil.div(dy, dx);
            // pointY = slope*cursorX + offset, which is the segment's y at cursorX.
            int offset = y1 - MathUtil.mul(x1, slope);
            do {
                cursorX += MathUtil.ONE;
                int pointY = MathUtil.mul(slope, cursorX) + offset;
                int distX = MathUtil.fromFixed(cursorX - targetX);
                int distY = MathUtil.fromFixed(pointY - targetY);
                if (MathUtil.toFixed(distX * distX + distY * distY) <= MathUtil.mul(radius + MathUtil.toFixed(1), radius + MathUtil.toFixed(1))) {
                    switch (kind) {
                        case 6:
                            Level.resetPlayer();
                            break;
                        case 8:
                            Level.bounceBall(idx, cursorX, pointY);
                            break;
                        case 9:
                            Level.respawnPlayer();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            } while (firstX <= cursorX && lastX >= cursorX);
            return false;
        }
        return false;
    }

    /**
     * Box counterpart of collideSegment, with the box (bx, by, bw, bh) widened by 1 px on each
     * side. It tests the two end points directly, then, if the coarse test passes, walks the
     * longer axis one unit at a time. The first hit runs runAction(kind, idx) and returns true; a
     * blocked value of 1 returns false without testing.
     */
    private static boolean collideBox(int x1, int y1, int dx, int dy, byte blocked, int bx, int by, int bw, int bh, byte kind, int idx) {
        int startX = MathUtil.fromFixed(x1);
        int startY = MathUtil.fromFixed(y1);
        int endX = MathUtil.fromFixed(x1 + dx);
        int endY = MathUtil.fromFixed(y1 + dy);
        // Example: a 17x17 hazard has hw = hh = 8 and centre bx+8, and it accepts points up to 9
        // px from that centre on each axis.
        int hw = bw >> 1;
        int hh = bh >> 1;
        if (blocked == 1) {
            return false;
        }
        int cx = bx + hw;
        int cy = by + hh;
        // The end points are checked first. This also catches a zero-length step, which the walk
        // below cannot test.
        if (Math.abs(startX - cx) <= hw + 1 && Math.abs(startY - cy) <= hh + 1 || Math.abs(endX - cx) <= hw + 1 && Math.abs(endY - cy) <= hh + 1) {
            Level.runAction(kind, idx);
            return true;
        }
        if (!Level.overlaps(startX, endX, startY, endY, cx, cy, hw, hh)) {
            return false;
        }
        if (Math.abs(dx) < Math.abs(dy)) {
            int cursorY = 0 <= dy ? y1 : y1 + dy;
            int firstY = cursorY;
            int lastY = firstY == y1 ? y1 + dy : y1;
            int slope = MathUtil.div(dx, dy);
            int offset = MathUtil.mul(y1, slope) - x1;
            do {
                cursorY += MathUtil.ONE;
                int pointX;
                if (Math.abs(MathUtil.fromFixed(pointX = MathUtil.mul(slope, cursorY) - offset) - cx) > hw + 1 || Math.abs(MathUtil.fromFixed(cursorY) - cy) > hh + 1) continue;
                Level.runAction(kind, idx);
                return true;
            } while (firstY <= cursorY && lastY >= cursorY);
            return false;
        }
        if (dx != 0) {
            int cursorX = 0 <= dx ? x1 : x1 + dx;
            int firstX = cursorX;
            int lastX = firstX == x1 ? x1 + dx : x1;
            int slope = MathUtil.div(dy, dx);
            int offset = y1 - MathUtil.mul(x1, slope);
            do {
                cursorX += MathUtil.ONE;
                int pointY = MathUtil.mul(slope, cursorX) + offset;
                if (Math.abs(MathUtil.fromFixed(cursorX) - cx) > hw + 1 || Math.abs(MathUtil.fromFixed(pointY) - cy) > hh + 1) continue;
                Level.runAction(kind, idx);
                return true;
            } while (firstX <= cursorX && lastX >= cursorX);
            return false;
        }
        return false;
    }

    /**
     * Ends the shot for segment kind 6 and box action 7.
     */
    private static void resetPlayer() {
        AimController.resetTrail();
        AimController.stopShot();
    }

    /**
     * Checks the ball's foot (4 px below y) against every active sprite in the pool, and kicks
     * once for each sprite it touches. rightX is where the step's horizontal move dx ends.
     */
    public static boolean collideSprites(int x1, int y1, int dy, int dx, Hazard[] sprites, int size, int count, int mode) {
        int leftX = MathUtil.fromFixed(x1);
        int footY = MathUtil.fromFixed(y1) + 4;
        int rightX = MathUtil.fromFixed(x1 + dx);
        int half = size >> 1;
        boolean hit = false;
        for (int n = 0; n < count; n++) {
            if (sprites[n].active) {
                int spriteCenter;
                // If the sprite's left edge lies right of leftX, both ends shift 1 px right, and
                // the shift carries over to later sprites in this call.
                if ((spriteCenter = sprites[n].x + half) - half > leftX) {
                    leftX++;
                    rightX++;
                }
                // Mode 3 accepts a foot within 12 px above or below the sprite's y, and its
                // right-end window is 3 px narrower. Other modes accept the foot from the sprite's
                // y down to 18 px below it. With a size of 24, half is 12, so the left end must
                // lie within 12 px of the centre.
                if (mode == 3) {
                    if ((Math.abs(leftX - spriteCenter) <= half || Math.abs(rightX - spriteCenter) <= half - 3) && footY >= sprites[n].y - 12 && footY <= sprites[n].y + 12) {
                        Level.kickBall(sprites[n], mode, dy, dx);
                        hit = true;
                    }
                } else if ((Math.abs(leftX - spriteCenter) <= half || Math.abs(rightX - spriteCenter) <= half) && footY >= sprites[n].y && footY <= sprites[n].y + 18) {
                    Level.kickBall(sprites[n], mode, dy, dx);
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Coarse bounding test. It returns false only when both end points lie more than 1 px beyond
     * the same side of the box given by its centre and half sizes. A true result does not prove
     * contact; the callers' walks decide that.
     */
    private static boolean overlaps(int startX, int endX, int startY, int endY, int cx, int cy, int halfWidth, int halfHeight) {
        if (startX + 1 < cx - halfWidth && endX + 1 < cx - halfWidth || startX - 1 > cx + halfWidth && endX - 1 > cx + halfWidth || startY - 1 > cy + halfHeight && endY - 1 > cy + halfHeight || startY + 1 < cy - halfHeight && endY + 1 < cy - halfHeight) {
            return false;
        }
        return true;
    }

    /**
     * Clears per-hole state; the sub-resets that read GolfGame.restoring keep restored objects.
     * World 2's case falls through into world 1's, so world 2 clears both shots and items, and
     * world 1 clears only items.
     */
    public static void reset() {
        Level.resetPlayerSprites();
        Level.resetDust();
        Level.resetHazards();
        Level.resetCannons();
        Level.resetTurrets();
        switch (GolfGame.world) {
            case 2:
                Level.clearShots();
            case 1:
                Level.clearItems();
                break;
            default:
                break;
        }
    }

    private static void resetPlayerSprites() {
        player.play(0, false, true);
        backdrop.active = false;
        for (int idx = 0; idx < 4; idx++) {
            puffSprites[idx].active = false;
        }
        jumper.play(0, false, true);
        jumper.active = false;
    }

    /**
     * Without restoring, every dust sprite is hidden. When restoring, active dust stays active and
     * returns to its idle animation, while inactive dust stays hidden.
     */
    private static void resetDust() {
        for (int idx = 0; idx < 40; idx++) {
            if (!GolfGame.restoring) {
                dustSprites[idx].active = false;
                dustSprites[idx].restart(0, true, true);
                continue;
            }
            if (!dustSprites[idx].active) continue;
            dustSprites[idx].restart(0, true, true);
        }
    }

    /**
     * When restoring, an active hazard returns to idle and an inactive one is put on slot 1, the
     * squashed pose; without restoring, every hazard is hidden. The height goes back to 17 in both
     * cases, and hazardBoss keeps its state when restoring.
     */
    private static void resetHazards() {
        for (int idx = 0; idx < 6; idx++) {
            hitFlashes[idx].visible = false;
            enemySprites[idx].active = false;
            hazardSprites[idx].height = 17;
            if (!GolfGame.restoring) {
                hazardSprites[idx].play(0, true, true);
                hazardSprites[idx].active = false;
                continue;
            }
            if (hazardSprites[idx].active) {
                hazardSprites[idx].play(0, true, true);
                continue;
            }
            hazardSprites[idx].play(1, true, false);
        }
        scoreFlash.visible = false;
        enemyBoss.active = false;
        if (!GolfGame.restoring) {
            hazardBoss.height = 17;
            hazardBoss.play(0, true, true);
            hazardBoss.active = false;
        }
    }

    private static void resetCannons() {
        for (int idx = 0; idx < 6; idx++) {
            cannonSprites[idx].play(0, false, true);
            cannonSprites[idx].active = false;
            bulletSprites[idx].play(0, false, true);
            bulletSprites[idx].active = false;
            altBulletSprites[idx].play(0, false, true);
            altBulletSprites[idx].active = false;
        }
    }

    /**
     * A zero itemY marks the slot as empty for every method that reads it.
     */
    private static void clearItems() {
        for (int idx = 0; idx < 6; idx++) {
            itemX[idx] = 0;
            itemY[idx] = 0;
            itemBob[idx] = 0;
        }
    }

    private static void clearShots() {
        for (int idx = 0; idx < 6; idx++) {
            shotX[idx] = 0;
            shotY[idx] = 0;
        }
    }

    /**
     * Advances the player and the four puffs, plus the hole marker and jumper when they are
     * active, once per tick. The marker is hidden when it is already on frame 4, which is checked
     * before its update.
     */
    public static void updateEffects() {
        if (backdrop.currentFrame() == 4) {
            backdrop.active = false;
        }
        if (player != null) {
            player.update();
        }
        for (int idx = 0; idx < 4; idx++) {
            puffSprites[idx].update();
        }
        if (backdrop != null && backdrop.active) {
            backdrop.update();
        }
        if (jumper != null && jumper.active) {
            jumper.update();
        }
    }

    /**
     * Moves each item 1 px per tick. itemBob counts up and wraps from 81 to -80; the item rises
     * while itemBob is non-negative and sinks while it is negative, so one cycle is 81 ticks up
     * and 80 down. The tile just above the item then steers it: a solid tile, or a row above the
     * map, pushes it down and restarts the sinking half. A solid tile five rows below an empty one
     * pushes it up and restarts the rising half.
     */
    public static void updateItemDrift() {
        for (int idx = 0; idx < 6; idx++) {
            if (itemY[idx] == 0) continue;
            if (++itemBob[idx] > 80) {
                itemBob[idx] = -80;
            }
            if (itemBob[idx] >= 0) {
                itemY[idx] = itemY[idx] - 1;
            } else {
                itemY[idx] = itemY[idx] + 1;
            }
            int row = (itemY[idx] - 2) / CourseCamera.TILE;
            int col = (itemX[idx] + 12) / CourseCamera.TILE;
            if (row >= 0 && CourseCamera.tiles[row][col] == 0) {
                if (CourseCamera.tiles[row + 5][col] == 0) continue;
                itemY[idx] = itemY[idx] - 1;
                itemBob[idx] = 0;
                continue;
            }
            itemY[idx] = itemY[idx] + 1;
            itemBob[idx] = -80;
        }
    }

    /**
     * Runs each item's chain, using |itemBob| as its length. A non-negative value grows by 8 per
     * tick until the tile below the end is 1; then the step is undone and the sign flipped, so the
     * chain shrinks by 1 per tick. Example: 40 grows to 48, meets a tile and becomes -40, then
     * -39, -38 and so on. A shrinking chain that meets a tile of value 1 restarts growing from 8.
     * Empty slots are marked grounded.
     */
    public static void updateItemBounce() {
        for (int idx = 0; idx < 6; idx++) {
            if (itemY[idx] != 0) {
                int col = itemX[idx] / CourseCamera.TILE;
                if (itemBob[idx] >= 0) {
                    itemBob[idx] = itemBob[idx] + 8;
                    int row = (itemY[idx] + itemBob[idx] + 8 - 24) / CourseCamera.TILE;
                    if (CourseCamera.tiles[row + 1][col] != 1) continue;
                    itemBob[idx] = itemBob[idx] - 8;
                    itemBob[idx] = -itemBob[idx];
                    if (!AimController.onGround) continue;
                    grounded[idx] = true;
                    continue;
                }
                int row = (itemY[idx] - ++itemBob[idx] - 8) / CourseCamera.TILE;
                if (CourseCamera.tiles[row][col] != 1) continue;
                itemBob[idx] = 8;
                grounded[idx] = false;
                continue;
            }
            grounded[idx] = true;
        }
    }

    /**
     * Each cannon and bullet loops its slot 0 animation: on the last frame it is replayed from the
     * start instead of updated.
     */
    public static void updateCannons() {
        for (int idx = 0; idx < 6; idx++) {
            if (cannonSprites[idx] != null && cannonSprites[idx].active) {
                if (cannonSprites[idx].currentFrame() == cannonSprites[idx].lastFrame(0)) {
                    cannonSprites[idx].play(0, false, false);
                } else {
                    cannonSprites[idx].update();
                }
            }
            if (bulletSprites[idx] != null && bulletSprites[idx].active) {
                if (bulletSprites[idx].currentFrame() == bulletSprites[idx].lastFrame(0)) {
                    bulletSprites[idx].play(0, false, false);
                } else {
                    bulletSprites[idx].update();
                }
            }
            if (altBulletSprites[idx] == null || !altBulletSprites[idx].active) continue;
            if (altBulletSprites[idx].currentFrame() == altBulletSprites[idx].lastFrame(0)) {
                altBulletSprites[idx].play(0, false, false);
                continue;
            }
            altBulletSprites[idx].update();
        }
    }

    /**
     * Idle dust copies the leader's frame only after the leader has updated, so all idle dust
     * pulses in step. Bursting dust runs its own animation.
     */
    public static void updateDust() {
        int leader = -1;
        int frame = 0;
        for (int idx = 0; idx < 40; idx++) {
            if (dustSprites[idx] == null || !dustSprites[idx].active) continue;
            if (dustSprites[idx].mode == 0) {
                // The first idle dust sprite drives the shared animation frame.
                if (leader == -1) {
                    leader = idx;
                    dustSprites[idx].update();
                    frame = dustSprites[leader].frameIndex;
                }
                dustSprites[idx].syncFrame(frame);
            } else {
                dustSprites[idx].update();
            }
            // Frame 8 is the end of seqFourToEight, so a collected dust sprite disappears once its
            // burst has played.
            if (dustSprites[idx].currentFrame() != 8) continue;
            dustSprites[idx].active = false;
        }
    }

    /**
     * The animation runs only while the boss is active, but it moves whenever alertTimer is at
     * most 0: 2 to 4 px per tick up or down, turning at maxY and minY. flipped is set when the
     * boss's middle (x+24) lies right of the ball's x plus 12.
     */
    public static void updateBoss() {
        if (boss.active) {
            boss.update();
        }
        if (alertTimer <= 0) {
            boss.y += movingUp ? -2 - GolfGame.random.nextInt(3) : 2 + GolfGame.random.nextInt(3);
            boss.flipped = boss.x + 24 > MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posX) + 12;
            if (boss.y >= maxY) {
                movingUp = true;
            } else if (boss.y <= minY) {
                movingUp = false;
            }
        }
    }

    /**
     * Idle hazards animate irregularly: frame 1 always advances, but any other frame advances only
     * on a 1-in-3 roll, so frame 0 lingers. A burst is hidden on reaching frame 4, before it would
     * update. The same rules apply to hazardBoss and enemyBoss.
     */
    public static void updateHazards() {
        for (int idx = 0; idx < 6; idx++) {
            if (hazardSprites[idx] != null && hazardSprites[idx].mode == 0) {
                if (hazardSprites[idx].currentFrame() == 1) {
                    hazardSprites[idx].update();
                } else if (GolfGame.random.nextInt(3) == 1) {
                    hazardSprites[idx].update();
                }
            }
            if (enemySprites[idx].currentFrame() == 4) {
                enemySprites[idx].active = false;
            }
            if (enemySprites[idx] == null || !enemySprites[idx].active) continue;
            enemySprites[idx].update();
        }
        if (hazardBoss != null && hazardBoss.mode == 0) {
            if (hazardBoss.currentFrame() == 1) {
                hazardBoss.update();
            } else if (GolfGame.random.nextInt(3) == 1) {
                hazardBoss.update();
            }
        }
        if (enemyBoss.currentFrame() == 4) {
            enemyBoss.active = false;
        }
        if (enemyBoss != null && enemyBoss.active) {
            enemyBoss.update();
        }
    }

    /**
     * World 0: the turret bobs between baseY-105 and baseY+105 at 8 px per tick, easing near the
     * top. Reaching the top turns it downward and, if the ball is on the ground, sets grounded;
     * reaching the bottom turns it upward and clears grounded. The animation advances on a random
     * half of the ticks.
     */
    private static void updateTurret(int idx) {
        if (GolfGame.random.nextInt(2) == 1) {
            turretSprites[idx].update();
        }
        if (turretSprites[idx].y <= baseY[idx] - 105) {
            facingLeft[idx] = false;
            if (AimController.onGround) {
                grounded[idx] = true;
            }
        } else if (turretSprites[idx].y >= baseY[idx] + 105) {
            facingLeft[idx] = true;
            grounded[idx] = false;
        }
        if (facingLeft[idx]) {
            // Within 40 px of the top, a rising step shrinks to 8 - (40 - d)/5, where d is the
            // distance to the top; at d = 20 it is 4 px.
            if (turretSprites[idx].y - (baseY[idx] - 105) < 40) {
                turretSprites[idx].y -= 8 - (40 - (turretSprites[idx].y - (baseY[idx] - 105))) / 5;
            } else {
                turretSprites[idx].y -= 8;
            }
        } else if (turretSprites[idx].y - (baseY[idx] - 105) < 40) {
            turretSprites[idx].y += 9 - (40 - (turretSprites[idx].y - (baseY[idx] - 105))) / 5;
        } else {
            turretSprites[idx].y += 8;
        }
    }

    /**
     * Screen y grows downward. While climbing, the jumper moves up 6 px per tick until it is 55 px
     * above the ball; otherwise it sinks to the ball's height. Once at that height it starts slot
     * 1 if idle and moves 6 px sideways per tick, in the direction given by facingFlag.
     */
    public static void updateJumper() {
        if (jumper.y > MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posY) - 55 && climbing) {
            jumper.y -= 6;
        } else if (jumper.y < MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posY) && !climbing) {
            jumper.y += 6;
        } else {
            if (jumper.mode == 0) {
                jumper.play(1, true, true);
            }
            jumper.x += facingFlag ? -6 : 6;
        }
    }

    /**
     * World 1: each turret rests at home (centerX, turnTimers). When the ball is within 113 px of
     * home on both axes and below the turret, the turret switches to slot 2 and faces the ball. It
     * then drifts 3 px per tick sideways, turning 80 px from centerX.
     */
    private static void updateTurretChase(int idx) {
        turretSprites[idx].update();
        int distX = Math.abs(centerX[idx] - MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posX));
        int distY = Math.abs(turnTimers[idx] - MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posY));
        if (distX < 113 && distY < 113 && turretSprites[idx].y < MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posY)) {
            if (turretSprites[idx].mode != 2) {
                turretSprites[idx].play(2, true, true);
                facingLeft[idx] = turretSprites[idx].x > MathUtil.fromFixed(GolfGame.balls[GolfGame.currentBall].posX);
            }
            // At home in slot 2, this 3 px step cancels the drift applied below in the same tick,
            // so the turret drops 2 px in place.
            if (turretSprites[idx].mode == 2 && turretSprites[idx].y <= turnTimers[idx] + 12 && turretSprites[idx].x <= centerX[idx] + 3 && turretSprites[idx].x >= centerX[idx] - 3) {
                turretSprites[idx].x -= facingLeft[idx] ? -3 : 3;
                turretSprites[idx].y += 2;
            }
        }
        if (turretSprites[idx].mode == 2) {
            turretSprites[idx].x += facingLeft[idx] ? -3 : 3;
        }
        if (turretSprites[idx].x < centerX[idx] - 80) {
            facingLeft[idx] = false;
        } else if (turretSprites[idx].x > centerX[idx] + 80) {
            facingLeft[idx] = true;
        }
        // With the ball far away and the turret exactly at centerX, this shift again cancels any
        // drift. The turret climbs 2 px per tick back to its home y and then returns to slot 0.
        if (distX > 80 && distY > 113 && turretSprites[idx].x < centerX[idx] + 1 && turretSprites[idx].x > centerX[idx] - 1) {
            turretSprites[idx].x -= facingLeft[idx] ? -3 : 3;
            if (turretSprites[idx].mode == 2 && turretSprites[idx].y > turnTimers[idx]) {
                turretSprites[idx].y -= 2;
            } else {
                turretSprites[idx].play(0, false, true);
            }
        }
    }

    /**
     * World 2: a turret walks 8 px per tick while turnTimers is at most 0. Once it leaves centerX
     * ± 105, the timer is set to 10. For the next ten ticks it stands still, and when the count
     * reaches 0 its direction flips, so it walks back.
     */
    private static void updateTurretPatrol(int idx) {
        turretSprites[idx].update();
        if (turnTimers[idx] <= 0) {
            turretSprites[idx].x += facingLeft[idx] ? -8 : 8;
            if (turretSprites[idx].x >= centerX[idx] - 105 && turretSprites[idx].x <= centerX[idx] + 105) {
                return;
            }
            turnTimers[idx] = 10;
            return;
        }
        if (--turnTimers[idx] == 0) {
            Level.facingLeft[idx] = !Level.facingLeft[idx];
        }
    }

    /**
     * Advances an active sprite and hides it when update returns false.
     */
    public static void deactivateFinished(Hazard sprite) {
        if (sprite.active && !sprite.update()) {
            sprite.active = false;
        }
    }

    /**
     * Runs each active turret's world-specific movement. In world 0 on a non-zero difficulty, an
     * inactive turret's slot is marked grounded. Every slot's burst and shadow advance even when
     * its turret is gone, so they can finish playing after a hit.
     */
    public static void updateTurrets() {
        for (int idx = 0; idx < 4; idx++) {
            if (turretSprites[idx] != null && turretSprites[idx].active) {
                switch (GolfGame.world) {
                    case 0:
                        Level.updateTurret(idx);
                        break;
                    case 1:
                        Level.updateTurretChase(idx);
                        break;
                    case 2:
                        Level.updateTurretPatrol(idx);
                        break;
                    default:
                        break;
                }
            } else if (GolfGame.world == 0 && GolfGame.difficulty != 0) {
                grounded[idx] = true;
            }
            Level.deactivateFinished(warnSprites[idx]);
            Level.updateWarning(shadowSprites[idx], idx);
        }
    }

    /**
     * Moves a flying shadow 6 px per tick: up in mode 0, and sideways in mode 1 in the direction
     * given by flipped. It is hidden once it is more than 25 px beyond the top, left or right of
     * the screen after scrolling.
     */
    private static void updateWarning(Hazard sprite, int idx) {
        if (sprite != null && sprite.active) {
            sprite.update();
            if (sprite.mode == 0) {
                sprite.y -= 6;
            } else {
                sprite.x += sprite.flipped ? -6 : 6;
            }
            // The counter grows by 1 per tick; the switch to sideways motion comes after it passes
            // 8 in world 0 and 2 elsewhere.
            if (GolfGame.world == 0 && hitCounters[idx]++ > 8 && sprite.mode == 0) {
                sprite.play(1, true, true);
            } else if (GolfGame.world != 0 && hitCounters[idx]++ > 2 && sprite.mode == 0) {
                sprite.play(1, true, true);
            }
            if (sprite.active && (sprite.y + MathUtil.fromFixed(CourseCamera.scrollY) < -25 || sprite.x + MathUtil.fromFixed(CourseCamera.scrollX) < -25 || sprite.x + MathUtil.fromFixed(CourseCamera.scrollX) > screenWidth + 25)) {
                sprite.active = false;
            }
        }
    }

    /**
     * Draws the player sprite. In state 9 it adds the four puffs at random spots each frame: even
     * ones over the right half, odd ones near the left, all within the top 2/5 of the height. For
     * the 36x39 player that is up to 18 px sideways and 15 px down.
     */
    public static void drawBackdrop(Graphics graphics, int offsetX, int offsetY) {
        int drawX = player.x + offsetX;
        int drawY = player.y + offsetY;
        player.draw(graphics, playerImage, drawX, drawY);
        if (GolfGame.state == 9) {
            int halfWidth = player.width >> 1;
            int spreadY = 2 * player.height / 5;
            Image image = dustImage;
            int puff = 4;
            while (--puff >= 0) {
                if (puff % 2 == 0) {
                    puffSprites[puff].draw(graphics, image, drawX + halfWidth + GolfGame.random.nextInt(halfWidth), drawY + GolfGame.random.nextInt(spreadY));
                    continue;
                }
                puffSprites[puff].draw(graphics, image, drawX - 8 + halfWidth - GolfGame.random.nextInt(halfWidth), drawY + GolfGame.random.nextInt(spreadY));
            }
        }
    }

    /**
     * Draws the hole marker 10 px up and left of the hole's pixel position, and draws the jumper
     * mirrored when facingFlag is false.
     */
    public static void drawMarkers(Graphics graphics, int offsetX, int offsetY) {
        Level.drawSprite(graphics, backdrop, enemyImage, MathUtil.fromFixed(CourseCamera.holeX) - 10 + offsetX, MathUtil.fromFixed(CourseCamera.holeY) - 10 + offsetY);
        Level.drawSpriteFlipped(graphics, jumper, jumperImage, jumper.x + offsetX, jumper.y + offsetY, !facingFlag ? (byte) 1 : (byte) 0);
    }

    /**
     * Only active dust is drawn, from the last slot to the first.
     */
    public static void drawDust(Graphics graphics, int offsetX, int offsetY) {
        Image image = dustImage;
        int idx = 40;
        while (--idx >= 0) {
            if (!dustSprites[idx].active) continue;
            dustSprites[idx].draw(graphics, image, dustSprites[idx].x + offsetX, dustSprites[idx].y + offsetY);
        }
    }

    /**
     * Cannons are drawn 8 px above their y. Both bullet pools use the same sheet; one goes through
     * the mirrored path with no flip.
     */
    public static void drawCannons(Graphics graphics, int offsetX, int offsetY) {
        int idx = 6;
        while (--idx >= 0) {
            Level.drawSprite(graphics, cannonSprites[idx], cannonImage, cannonSprites[idx].x + offsetX, cannonSprites[idx].y - 8 + offsetY);
            Level.drawSpriteFlipped(graphics, bulletSprites[idx], bulletImage, bulletSprites[idx].x + offsetX, bulletSprites[idx].y + offsetY, (byte) 0);
            Level.drawSprite(graphics, altBulletSprites[idx], bulletImage, altBulletSprites[idx].x + offsetX, altBulletSprites[idx].y + offsetY);
        }
    }

    /**
     * A block flagged by bounceBall is drawn once from the 26x26 highlight region, placed 1 px up
     * and left so it stays centred on the 24x24 block, and the flag is then cleared.
     */
    public static void drawShots(Graphics graphics, int offsetX, int offsetY) {
        int idx = 6;
        while (--idx >= 0) {
            if (shotY[idx] == 0) continue;
            if (shotDirty[idx]) {
                GolfGame.drawClipped(graphics, shotImage, 24, 0, 26, 26, shotX[idx] + offsetX - 1, shotY[idx] + offsetY - 1);
                shotDirty[idx] = false;
                continue;
            }
            GolfGame.drawClipped(graphics, shotImage, 0, 0, 24, 24, shotX[idx] + offsetX, shotY[idx] + offsetY);
        }
    }

    public static void drawItems(Graphics graphics, int offsetX, int offsetY) {
        int idx = 6;
        while (--idx >= 0) {
            if (itemY[idx] == 0) continue;
            GolfGame.drawClipped(graphics, itemImage, 0, 0, 24, 24, itemX[idx] + offsetX, itemY[idx] + offsetY);
        }
    }

    /**
     * Draws chain links every 12 px upward from the hanging end, then the end piece at |itemBob|
     * below itemY, then the 6 px cap at itemY. For |itemBob| = 30, the loop draws links at offsets
     * 18, 6 and -6.
     */
    public static void drawItemChains(Graphics graphics, int offsetX, int offsetY) {
        int idx = 6;
        while (--idx >= 0) {
            if (itemY[idx] == 0) continue;
            int link = 0;
            while (link <= Math.abs(itemBob[idx]) - 6) {
                link += 12;
                GolfGame.drawClipped(graphics, itemImage, 9, 6, 6, 12, itemX[idx] + offsetX + 9, itemY[idx] + offsetY + Math.abs(itemBob[idx]) - link);
            }
            GolfGame.drawClipped(graphics, itemImage, 0, 18, 24, 24, itemX[idx] + offsetX, Math.abs(itemBob[idx]) + itemY[idx] + offsetY);
            GolfGame.drawClipped(graphics, itemImage, 0, 0, 24, 6, itemX[idx] + offsetX, itemY[idx] + offsetY);
        }
    }

    /**
     * Draws the boss. When it is not flipped, each overlay is mirrored by hand about the 48 px
     * width: a 40 px piece at x+2 moves to x+6 (48-42), and the 9 px piece at x+47 moves to x-8.
     * alertTimer is decremented here only while the boss is active. Odd frames read the already
     * decremented value, so an alert of 1 falls back to the idle overlays on an odd frame.
     */
    public static void drawBoss(Graphics graphics, int offsetX, int offsetY) {
        if (boss.active) {
            boss.drawMirrored(graphics, bossImage, boss.x + offsetX, boss.y + offsetY, boss.flipped ? (byte) 1 : (byte) 0);
            if (alertTimer-- > 0 && GolfGame.frameCount % 2 == 0) {
                if (boss.flipped) {
                    GolfGame.drawClipped(graphics, bossImage, 1, 56, 40, 16, boss.x + offsetX + 2, boss.y + offsetY - 1);
                } else {
                    // The unflipped overlays are mirrored by hand, and the clip set here is left in
                    // place.
                    graphics.setClip(boss.x + offsetX + 6, boss.y + offsetY - 1, 40, 16);
                    graphics.drawRegion(bossImage, 1, 56, 40, 16, Sprite.TRANS_MIRROR, boss.x + offsetX + 6, boss.y + offsetY - 1, Graphics.TOP | Graphics.LEFT);
                }
            } else if (alertTimer > 0) {
                if (boss.flipped) {
                    GolfGame.drawClipped(graphics, bossImage, 1, 75, 40, 15, boss.x + offsetX + 2, boss.y + offsetY);
                } else {
                    graphics.setClip(boss.x + offsetX + 6, boss.y + offsetY, 40, 15);
                    graphics.drawRegion(bossImage, 1, 75, 40, 15, Sprite.TRANS_MIRROR, boss.x + offsetX + 6, boss.y + offsetY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (GolfGame.frameCount % 4 == 0 || GolfGame.frameCount % 4 == 1) {
                if (boss.flipped) {
                    GolfGame.drawClipped(graphics, bossImage, 1, 40, 40, 14, boss.x + offsetX + 2, boss.y + offsetY);
                } else {
                    graphics.setClip(boss.x + offsetX + 6, boss.y + offsetY, 40, 14);
                    graphics.drawRegion(bossImage, 1, 40, 40, 14, Sprite.TRANS_MIRROR, boss.x + offsetX + 6, boss.y + offsetY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (boss.flipped) {
                GolfGame.drawClipped(graphics, bossImage, 1, 22, 40, 14, boss.x + offsetX + 2, boss.y + offsetY);
            } else {
                graphics.setClip(boss.x + offsetX + 6, boss.y + offsetY, 40, 14);
                graphics.drawRegion(bossImage, 1, 22, 40, 14, Sprite.TRANS_MIRROR, boss.x + offsetX + 6, boss.y + offsetY, Graphics.TOP | Graphics.LEFT);
            }
            // A small piece beside the boss alternates between two regions every frame.
            if (GolfGame.frameCount % 2 == 0) {
                if (boss.flipped) {
                    GolfGame.drawClipped(graphics, bossImage, 41, 86, 9, 7, boss.x + offsetX + 47, boss.y + offsetY + 20);
                } else {
                    graphics.setClip(boss.x + offsetX - 8, boss.y + offsetY + 20, 9, 7);
                    graphics.drawRegion(bossImage, 41, 86, 9, 7, Sprite.TRANS_MIRROR, boss.x + offsetX - 8, boss.y + offsetY + 20, Graphics.TOP | Graphics.LEFT);
                }
            } else if (boss.flipped) {
                GolfGame.drawClipped(graphics, bossImage, 41, 97, 12, 9, boss.x + offsetX + 47, boss.y + offsetY + 20);
            } else {
                graphics.setClip(boss.x + offsetX - 11, boss.y + offsetY + 20, 12, 9);
                graphics.drawRegion(bossImage, 41, 97, 12, 9, Sprite.TRANS_MIRROR, boss.x + offsetX - 11, boss.y + offsetY + 20, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void drawSpriteFlipped(Graphics graphics, Hazard sprite, Image image, int px, int py, byte flip) {
        if (sprite.active) {
            sprite.drawMirrored(graphics, image, px, py, flip);
        }
    }

    private static void drawSprite(Graphics graphics, Hazard sprite, Image image, int px, int py) {
        if (sprite.active) {
            sprite.draw(graphics, image, px, py);
        }
    }

    public static void drawPlatforms(Graphics graphics, int offsetX, int offsetY) {
        Level.drawSprite(graphics, platform, platformImage, platform.x + offsetX, platform.y + offsetY);
        Level.drawSprite(graphics, wingSprite, wingImage, wingSprite.x + offsetX, wingSprite.y + offsetY);
        Level.drawSprite(graphics, tailSprite, tailImage, tailSprite.x + offsetX, tailSprite.y + offsetY);
    }

    /**
     * World 0 turrets are drawn as they are; in worlds 1 and 2 they are mirrored by facingLeft.
     * While a shadow flies, an icon hangs over the burst, centred on the 21 px burst width. The
     * icon is raised by the burst's current frame, or by 5 once the burst is gone.
     */
    public static void drawTurrets(Graphics graphics, int offsetX, int offsetY) {
        for (int idx = 0; idx < 4; idx++) {
            switch (GolfGame.world) {
                case 0:
                    Level.drawSprite(graphics, turretSprites[idx], turretImage, turretSprites[idx].x + offsetX, turretSprites[idx].y + offsetY);
                    break;
                case 1:
                case 2:
                    Level.drawSpriteFlipped(graphics, turretSprites[idx], turretImage, turretSprites[idx].x + offsetX, turretSprites[idx].y + offsetY, facingLeft[idx] ? (byte) 1 : (byte) 0);
                    break;
                default:
                    break;
            }
            if (shadowSprites[idx].active) {
                int lift = warnSprites[idx].currentFrame();
                if (!warnSprites[idx].active) {
                    lift = 5;
                }
                GolfGame.drawClipped(graphics, iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), warnSprites[idx].x + offsetX + (21 - iconImage.getWidth() >> 1), warnSprites[idx].y + offsetY - lift - (iconImage.getHeight() >> 1));
                shadowSprites[idx].drawMirrored(graphics, jumperImage, shadowSprites[idx].x + offsetX, shadowSprites[idx].y + offsetY, !shadowSprites[idx].flipped ? (byte) 1 : (byte) 0);
            }
            if (!warnSprites[idx].active) continue;
            warnSprites[idx].draw(graphics, enemyImage, warnSprites[idx].x + offsetX, warnSprites[idx].y + offsetY);
        }
    }

    /**
     * Each hit flash rises 1 px per draw and hides once it is above the hazard's y minus 28.
     * Because hitHazard moved the hazard down 11, that is 17 px above its old top, so a flash
     * starting at the old y+3 shows for 21 draws.
     */
    public static void drawHazards(Graphics graphics, int offsetX, int offsetY) {
        for (int idx = 0; idx < 6; idx++) {
            Level.drawSprite(graphics, hazardSprites[idx], hazardImage, hazardSprites[idx].x + offsetX, hazardSprites[idx].y + offsetY);
            if (hitFlashes[idx].visible) {
                GolfGame.drawClipped(graphics, hazardImage, 2, 1, 13, 10, hitFlashes[idx].x + offsetX, hitFlashes[idx].y-- + offsetY - 2);
                if (hitFlashes[idx].y < hazardSprites[idx].y - 11 - 17) {
                    hitFlashes[idx].visible = false;
                }
            }
            Level.drawSprite(graphics, enemySprites[idx], enemyImage, enemySprites[idx].x + offsetX, enemySprites[idx].y + offsetY);
        }
        Level.drawSprite(graphics, hazardBoss, hazardImage, hazardBoss.x + offsetX, hazardBoss.y + offsetY);
        // An idle monitor on frame 0 gets the hud badge drawn on top of it.
        if (hazardBoss.active && hazardBoss.currentFrame() == 0) {
            GolfGame.drawClipped(graphics, hudImage, 0, 0, 13, 10, hazardBoss.x + offsetX + 2, hazardBoss.y + offsetY + 1);
        }
        if (scoreFlash.visible) {
            GolfGame.drawClipped(graphics, hudImage, 0, 0, 16, 14, scoreFlash.x + offsetX, scoreFlash.y-- + offsetY - 2);
            if (scoreFlash.y < hazardBoss.y - 11 - 17) {
                scoreFlash.visible = false;
            }
        }
        Level.drawSprite(graphics, enemyBoss, enemyImage, enemyBoss.x + offsetX, enemyBoss.y + offsetY);
    }

    /**
     * Hides the platform pieces, bursts and shadows, clears the counters and sets facing to false,
     * and hides the turrets unless restoring. In world 1 the turrets go back to slot 0, which ends
     * any chase.
     */
    public static void resetTurrets() {
        platform.active = false;
        wingSprite.active = false;
        tailSprite.active = false;
        for (int idx = 0; idx < 4; idx++) {
            if (!GolfGame.restoring) {
                turretSprites[idx].active = false;
            }
            warnSprites[idx].active = false;
            shadowSprites[idx].active = false;
            hitCounters[idx] = 0;
            facingLeft[idx] = false;
        }
        if (GolfGame.world == 1) {
            for (int idx = 0; idx < 4; idx++) {
                turretSprites[idx].play(0, false, true);
            }
        }
    }

    /**
     * Drops every image reference; setup must load them again before anything is drawn.
     */
    public static void close() {
        Level.dustImage = null;
        Level.playerImage = null;
        Level.tailImage = null;
        Level.wingImage = null;
        Level.hazardImage = null;
        Level.enemyImage = null;
        Level.platformImage = null;
        Level.cannonImage = null;
        Level.bulletImage = null;
        Level.jumperImage = null;
        Level.iconImage = null;
        Level.bossImage = null;
        Level.turretImage = null;
        Level.hudImage = null;
        Level.shotImage = null;
        Level.itemImage = null;
    }

    /**
     * Position and visibility of a short effect. drawHazards moves and hides hitFlashes and
     * scoreFlash.
     */
    private static final class Flash {
        public int x;
        public int y;
        public boolean visible;

        private Flash() {
        }
    }
}
