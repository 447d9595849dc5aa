package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The aim, the shot and the ball's flight. Positions are fixed px and speeds fixed px per
 * second; angles fixed degrees, 0 pointing right and 368640 straight up. The ball's y is its
 * centre, 4 px above the ground it rests on.
 *
 * A flight frame runs four 10 ms steps, so a step moves the ball by speed / 100. phase 0 is a
 * flight from a shot or a spring, 1 rolling on the ground (onGround), 2 a flight off a bumper.
 * spin is the player's -10..10 while aiming and is turned to the world's side for the flight
 * (positive pushes right), as Level.kickBall and the spin marker read it.
 *
 * Once a shot has ended, velX and velY hold its launch speed again: the debug figures show it,
 * and launchShot (cheat keys 3 and 7) replays it.
 */
public final class AimController {
    public static int ballX;
    public static int ballY;
    public static int velX;
    public static int velY;
    public static int aimAngle;
    /**
     * 45 degrees: 368640 is 90, so one degree is 4096 and 4096 is also one in the sine table.
     */
    public static int baseAngle = 184320;
    public static int direction;
    public static int spin;
    public static boolean puttMode;
    /** True while the golfer aims; false from the shot on (the HUD then shows the full meter). */
    public static boolean aimReady;
    public static int shotPower;
    public static int shotAngle;
    public static int shotSpeed;
    public static int phase;
    public static int flightTicks;
    public static boolean launched;
    public static boolean onGround;
    /** Set once the ball drops into the cup. */
    public static boolean captured;
    /** Set by Level when an enemy stops the shot in worlds 1 and 2: the return costs a stroke. */
    public static boolean penalty;
    /** True once the ball has come to rest or dropped in the cup, false while flying or lost. */
    public static boolean landed;
    /** True once the hole is over for this ball (out after par + 5). */
    public static boolean finished;
    /** Share of the horizontal speed kept on each ground, wall or spring contact. */
    public static int friction = 2458;
    /** The wind: horizontal push in px per second squared, difficulty 2 only. */
    public static int windX;
    public static int windY;
    /** The golfer's feet at the last shot: a lost or stopped ball comes back here. */
    public static int lastX;
    public static int lastY;
    /** A point of the ball's path, where the step being checked against the springs began. */
    public static int anchorX;
    public static int anchorY;
    /** The ball's move per frame and its distance from the cup, for the meter's pulse. */
    public static int aimX;
    public static int aimY;
    public static int aimDistance;
    /** Accuracy of the holing shot: target is the cup, aimPoint where that shot first came down. */
    public static boolean onTarget;
    public static int target;
    public static int aimPoint;
    public static boolean overshoot;
    public static boolean aimedRight;

    private static final int STEPS = 4;
    private static final int STEP_DIV = 100;
    /** 200 px/s^2. */
    private static final int GRAVITY = MathUtil.toFixed(2);
    /** 80 px/s^2 of rolling resistance. */
    private static final int ROLL_DECEL = MathUtil.toFixed(8) / 10;
    private static final int STOP_SPEED = MathUtil.toFixed(8);
    /** A landing slower than this rolls instead of bouncing. */
    private static final int BOUNCE_SPEED = MathUtil.toFixed(70);
    /** Share of the vertical speed kept on a bounce. */
    private static final int RESTITUTION = 1434;
    /** The ball drops in when it crosses the cup slower than this. */
    private static final int CUP_SPEED = MathUtil.toFixed(160);
    private static final int CUP_RADIUS = MathUtil.toFixed(4);
    /** On the cup's level and this close, the shot is a putt. */
    private static final int PUTT_RANGE = MathUtil.toFixed(72);
    /**
     * Two degrees per rotate call.
     */
    private static final int AIM_STEP = 8192;
    /** Steps after a kick before the springs count again, so one spring kicks once. */
    private static final int SPRING_GAP = 16;
    /**
     * The ball's half size: wall, ground and ceiling checks probe this far from its centre.
     */
    private static final int RADIUS = MathUtil.toFixed(4);
    /**
     * Sine at every 5 degrees from 0 to 90, with 4096 as one.
     */
    private static final int[] SINE = {0, 357, 711, 1060, 1401, 1731, 2048, 2349, 2633, 2896,
        3138, 3355, 3547, 3712, 3849, 3956, 4034, 4080, 4096};

    private static GolfGame game;
    private static boolean spinUsed;
    private static boolean shotLeft;
    private static int firstX;
    private static boolean firstDown;
    private static int launchVelX;
    private static int launchVelY;
    private static int[] trailX = new int[8];
    private static int[] trailY = new int[8];
    private static int trailCount;

    private AimController() {
    }

    public static void init(GolfGame owner) {
        game = owner;
    }

    public static void close() {
        game = null;
    }

    /**
     * Puts the ball at rest at x, y. Near the cup on its level the next shot is a putt, aimed
     * along the ground at the cup; resetAim also turns the aim back to the base angle and clears
     * the spin.
     */
    public static void setPosition(int x, int y, boolean resetAim) {
        ballX = x;
        ballY = y;
        lastX = x;
        // The feet: 4 px below the ball's centre, which is where the ball rests on the ground.
        lastY = y + MathUtil.toFixed(4);
        phase = 1;
        onGround = true;
        launched = false;
        captured = false;
        // A putt needs the ball within 72 px of the cup across and its feet within 2 px of the
        // cup's level.
        puttMode = Math.abs(CourseCamera.holeX - x) <= PUTT_RANGE
            && Math.abs(CourseCamera.holeY - lastY) <= MathUtil.toFixed(2);
        if (resetAim) {
            spin = 0;
            // Facing left mirrors the aim: 180 - 45 gives 135 degrees.
            aimAngle = facingDirection() == 1 ? baseAngle : 737280 - baseAngle;
        }
        if (puttMode) {
            // Straight along the ground: 0 degrees for right, 180 for left.
            aimAngle = facingDirection() == 1 ? 0 : 737280;
        }
    }

    public static int facingDirection() {
        return CourseCamera.holeX >= ballX ? 1 : -1;
    }

    public static boolean isMirrored(int dir) {
        return dir < 0;
    }

    /**
     * Turns the aim by direction: right lowers it towards the right, left raises it towards the
     * left, within 0..180 degrees. Crossing straight up turns the golfer round (state 4). A putt
     * only faces left or right.
     */
    public static void rotateAim() {
        int angle;
        if (puttMode) {
            angle = direction > 0 ? 0 : 737280;
        } else {
            // Each call moves the aim 2 degrees times direction, clamped to 0..180 degrees.
            angle = Math.max(0, Math.min(737280, aimAngle - direction * AIM_STEP));
        }
        // Exactly 90 degrees counts as the right side, so only a move past it changes the facing.
        if ((angle > 368640) != (aimAngle > 368640)) {
            GolfGame.state = 4;
        }
        aimAngle = angle;
    }

    public static void initWind() {
        randomizeWind();
    }

    /** A new wind of up to 40 px/s^2 either way. */
    public static void randomizeWind() {
        // nextInt(81) gives 0..80, so the wind ranges from -40 to 40.
        windX = GolfGame.random.nextInt(81) - 40;
        windY = 0;
    }

    /**
     * Hits the ball at strength px per second along the aim; a putt rolls along the ground. A
     * replay launched this frame keeps its own speed.
     */
    public static void shoot(int strength) {
        // A flight already running, such as a replay, keeps its own speed.
        if (launched) {
            return;
        }
        shotSpeed = strength;
        int speed = MathUtil.toFixed(strength);
        velX = MathUtil.mul(speed, cos(aimAngle));
        // Screen y grows downward, so an upward shot has a negative velY.
        velY = puttMode ? 0 : -MathUtil.mul(speed, sin(aimAngle));
        shotLeft = aimAngle > 368640;
        // A left shot flips the spin to the world's side; shotLeft records the flip so endFlight
        // undoes it exactly once.
        if (shotLeft) {
            spin = -spin;
        }
        startFlight();
    }

    /**
     * Replays the last shot from where the ball lies: its launch speed with the present spin, and
     * its aim and power back for the figures. No shot yet leaves the speed 0: the cheat keys wait.
     */
    public static void launchShot() {
        aimAngle = shotAngle;
        GolfGame.power = (byte) shotPower;
        shotLeft = aimAngle > 368640;
        if (shotLeft) {
            spin = -spin;
        }
        startFlight();
        GolfGame.state = 5;
    }

    /** Starts the flight from the ball's place with the present speed. */
    private static void startFlight() {
        // Kept so that endFlight can put the launch speed back for the figures and the replay.
        launchVelX = velX;
        launchVelY = velY;
        lastX = ballX;
        lastY = ballY + MathUtil.toFixed(4);
        // A putt starts already rolling, counts its spin as used and counts as already landed, so
        // firstX stays at the spot it was hit from.
        phase = puttMode ? 1 : 0;
        onGround = puttMode;
        spinUsed = puttMode;
        firstDown = puttMode;
        firstX = ballX;
        flightTicks = 0;
        launched = true;
        landed = false;
        finished = false;
        captured = false;
        penalty = false;
        aimReady = false;
        resetTrail();
    }

    /** One frame of flight (state 5); the camera follows the ball. */
    public static void updateFlight() {
        // Stops stepping as soon as a step ends the shot, so the ball does not move after resting,
        // holing out or being lost.
        for (int n = 0; n < STEPS && GolfGame.state == 5; n++) {
            step();
        }
        if (GolfGame.state == 5) {
            // The trail holds the last 8 frame positions. When it is full, the oldest is shifted
            // out (8 becomes 7) before the new one goes in.
            if (trailCount == trailX.length) {
                System.arraycopy(trailX, 1, trailX, 0, trailCount - 1);
                System.arraycopy(trailY, 1, trailY, 0, --trailCount);
            }
            trailX[trailCount] = ballX;
            trailY[trailCount++] = ballY;
            // A frame moves four steps of speed / 100, which is speed / 25.
            aimX = velX / 25;
            aimY = velY / 25;
            aimDistance = Math.abs(CourseCamera.holeX - ballX);
            CourseCamera.lookAt(ballX, ballY, -1, (byte)0, (byte)0);
        }
    }

    /**
     * One 10 ms step: speeds, horizontal move and wall, then ground or vertical move, loss, sprite
     * hits and springs, then the stop check. It returns as soon as the shot ends.
     */
    private static void step() {
        int x0 = ballX;
        int y0 = ballY;
        flightTicks++;
        if (onGround) {
            // Rolling loses 0.8 px/s per step, or 80 px/s^2. A speed that would cross zero becomes
            // 0 instead of reversing.
            velX = Math.abs(velX) <= ROLL_DECEL ? 0 : velX - (velX > 0 ? ROLL_DECEL : -ROLL_DECEL);
        } else {
            velY += GRAVITY;
            // windX px/s^2 spread over 100 steps a second.
            velX += MathUtil.toFixed(windX) / STEP_DIV;
        }

        ballX += velX / STEP_DIV;
        int side = velX > 0 ? RADIUS : -RADIUS;
        // Ground or sand at the leading edge: the ball goes back to x0 and rebounds.
        if (tileAt(ballX + side, ballY) == 1 || tileAt(ballX + side, ballY) == 2) {
            ballX = x0;
            // Rebounds keep about 60 percent (2458 / 4096) of the horizontal speed.
            velX = -MathUtil.mul(velX, friction);
        }

        if (onGround) {
            // Probes 1 px below the ball's bottom: air or water starts a fall, sand stops the
            // ball, and ground lets it roll on over the cup.
            int below = tileAt(ballX, ballY + RADIUS + MathUtil.toFixed(1));
            if (below == 0 || below == 3) {
                onGround = false;
                phase = 0;
            } else if (below == 2) {
                rest();
                return;
            } else if (crossesCup(x0)) {
                holeOut();
                return;
            }
        } else {
            ballY += velY / STEP_DIV;
            int foot = tileAt(ballX, ballY + (velY > 0 ? RADIUS : -RADIUS));
            if (velY > 0 && (foot == 1 || foot == 2)) {
                // Snaps the ball onto the tile's top. Example: a bottom at 50 px gives a tile top
                // of 48, so the centre goes to 44.
                ballY = MathUtil.toFixed(MathUtil.toInt(ballY + RADIUS) / CourseCamera.TILE * CourseCamera.TILE) - RADIUS;
                if (land(foot, x0)) {
                    return;
                }
            } else if (velY < 0 && (foot == 1 || foot == 2)) {
                // A ceiling hit puts the centre 4 px under the tile and sends the ball down at
                // about 35 percent (1434 / 4096) of its speed.
                ballY = MathUtil.toFixed(MathUtil.toInt(ballY - RADIUS) / CourseCamera.TILE * CourseCamera.TILE + CourseCamera.TILE) + RADIUS;
                velY = -MathUtil.mul(velY, RESTITUTION);
            }
        }

        // The top edge is not checked: above the course tileAt reads air and the ball flies on.
        if (ballX < 0 || ballX >= MathUtil.toFixed(CourseCamera.courseWidth)
            || ballY >= MathUtil.toFixed(CourseCamera.courseHeight) || tileAt(ballX, ballY) == 3) {
            lose();
            return;
        }

        Level.checkCollisions(x0, y0, ballX - x0, ballY - y0);
        if (GolfGame.state != 5) {
            // An enemy, a swinging item or the boss stopped the shot: the ball comes back.
            if (penalty) {
                // Runs after Level's checks, so it overrides any spawnDelay they left; 0 is also
                // what a lost ball uses.
                Level.spawnDelay = 0;
            }
            return;
        }
        // flightTicks counts steps of this flight; springs are ignored until it passes SPRING_GAP.
        if (flightTicks > SPRING_GAP) {
            // collideSprites takes the vertical move before the horizontal one, and a
            // launch spring puts the ball back on the line through the anchor at its height.
            anchorX = x0;
            anchorY = y0;
            Level.collideSprites(x0, y0, ballY - y0, ballX - x0, Level.cannonSprites, 24, 6, 3);
            Level.collideSprites(x0, y0, ballY - y0, ballX - x0, Level.bulletSprites, 28, 6, 4);
            Level.collideSprites(x0, y0, ballY - y0, ballX - x0, Level.altBulletSprites, 28, 6, 5);
        }
        // land or a spring may have changed phase, so onGround is taken from it again.
        onGround = phase == 1;
        if (onGround && Math.abs(velX) < STOP_SPEED) {
            rest();
        }
    }

    /** The ball comes down on ground or sand; true when that ends the shot. */
    private static boolean land(int tile, int x0) {
        // Only the first landing of the shot is recorded; holeOut scores its accuracy from it.
        if (!firstDown) {
            firstDown = true;
            firstX = ballX;
        }
        // Sand stops the ball where it lands.
        if (tile == 2) {
            Level.placeSprite(Level.tailSprite, MathUtil.toInt(ballX) - 8, MathUtil.toInt(ballY) - 6);
            rest();
            return true;
        }
        if (crossesCup(x0)) {
            holeOut();
            return true;
        }
        velX = MathUtil.mul(velX, friction);
        // Spin acts once per shot, on a phase 0 landing only; a flight off a bumper gets none.
        if (phase == 0 && !spinUsed) {
            velX += MathUtil.toFixed(spin * GolfGame.balls[GolfGame.currentBall].spinPower);
            spinUsed = true;
        }
        // A landing above 70 px/s bounces: 100 px/s down becomes about 35 px/s up. Slower landings
        // start rolling.
        if (velY > BOUNCE_SPEED) {
            velY = -MathUtil.mul(velY, RESTITUTION);
        } else {
            velY = 0;
            phase = 1;
            onGround = true;
        }
        return false;
    }

    /** True when the ball, on the cup's level, passed over the cup slowly enough to drop in. */
    private static boolean crossesCup(int x0) {
        // The ball's bottom must be within 2 px of the cup's level. The whole step from x0,
        // widened by the cup radius, is tested, so a fast step cannot skip over the cup.
        return Math.abs(ballY + RADIUS - CourseCamera.holeY) <= MathUtil.toFixed(2)
            && Math.min(x0, ballX) - CUP_RADIUS <= CourseCamera.holeX
            && Math.max(x0, ballX) + CUP_RADIUS >= CourseCamera.holeX
            && Math.abs(velX) <= CUP_SPEED;
    }

    /** Ends the flight: the speed goes back to the launch speed, the spin to the player's side. */
    private static void endFlight() {
        velX = launchVelX;
        velY = launchVelY;
        launched = false;
        // The spin goes back to the player's side for the next aim.
        if (shotLeft) {
            spin = -spin;
            shotLeft = false;
        }
    }

    /** At rest: the golfer walks to the ball and the next stroke begins, unless the ball is out. */
    private static void rest() {
        endFlight();
        phase = 1;
        onGround = true;
        landed = true;
        Creature ball = GolfGame.balls[GolfGame.currentBall];
        // The ball's creature is placed at the feet, 4 px below the centre.
        ball.placeAt(ballX, ballY + MathUtil.toFixed(4));
        ball.strokes++;
        // When checkStrokeLimit returns true the ball is out, and no next turn is started here.
        if (!GolfGame.checkStrokeLimit()) {
            game.nextTurn();
        }
    }

    /** The ball drops in the cup: the hole's accuracy stats, its score, then the result (state 9). */
    private static void holeOut() {
        endFlight();
        captured = true;
        landed = true;
        ballX = CourseCamera.holeX;
        ballY = CourseCamera.holeY;
        target = CourseCamera.holeX;
        aimPoint = firstX;
        // The holing shot counts as on target when its first landing was within 72 px of the cup.
        onTarget = Math.abs(aimPoint - target) <= PUTT_RANGE;
        aimedRight = aimPoint > target;
        // Overshoot means the first landing fell on the far side of the cup from where the shot
        // was hit; landing on the cup itself is never an overshoot.
        overshoot = aimedRight == (lastX < target) && aimPoint != target;
        // hole is counted from 1, the arrays from 0.
        GolfGame.balls[GolfGame.currentBall].recordHole(GolfGame.hole - 1, CourseCamera.pars[GolfGame.hole - 1]);
        GolfGame.state = 9;
    }

    /** Off the course or in water: after two seconds the ball is back at the last spot, a stroke on. */
    private static void lose() {
        endFlight();
        Level.placeSprite(Level.platform, MathUtil.toInt(ballX) - 5, MathUtil.toInt(ballY) - 5);
        // Starts the two-second wait of state 6.
        GolfGame.lastTick = System.currentTimeMillis();
        Level.spawnDelay = 0;
        GolfGame.state = 6;
    }

    /** The shot is called off (enemy, swinging item, boss): the ball comes back without a stroke. */
    public static void stopShot() {
        endFlight();
        GolfGame.lastTick = System.currentTimeMillis();
        // -1 marks a return without a stroke; a lost ball and a penalty return use 0.
        Level.spawnDelay = -1;
        GolfGame.state = 6;
    }

    /** The ball is out of this hole. */
    public static void finishShot() {
        endFlight();
        finished = true;
    }

    public static void resetTrail() {
        trailCount = 0;
    }

    /** A dotted line from the ball along the aim. */
    public static void drawAimLine(Graphics g) {
        int x = ballX + CourseCamera.scrollX;
        int y = ballY + CourseCamera.scrollY;
        g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        g.setColor(16777215);
        for (int n = 2; n <= 7; n++) {
            // Six dots, 10 to 35 px out along the aim.
            int reach = MathUtil.toFixed(n * 5);
            g.fillRect(MathUtil.toInt(x + MathUtil.mul(reach, cos(aimAngle))) - 1,
                MathUtil.toInt(y - MathUtil.mul(reach, sin(aimAngle))) - 1, 2, 2);
        }
    }

    /** The ball and its trail; the ball is hidden in the cup and while it is being brought back. */
    public static void draw(Graphics g) {
        if (GolfGame.state == 10) {
            Level.updateJumper();
        }
        if (captured || GolfGame.state == 6) {
            return;
        }
        g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        g.setColor(12632256);
        for (int n = 0; n < trailCount; n++) {
            g.fillRect(MathUtil.toInt(trailX[n] + CourseCamera.scrollX), MathUtil.toInt(trailY[n] + CourseCamera.scrollY), 1, 1);
        }
        int x = MathUtil.toInt(ballX + CourseCamera.scrollX);
        int y = MathUtil.toInt(ballY + CourseCamera.scrollY);
        g.setColor(0);
        // A black 8 px disc under a white 6 px one leaves a 1 px outline.
        g.fillArc(x - 4, y - 4, 8, 8, 0, 360);
        g.setColor(16777215);
        g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
    }

    /** The tile under a point: 0 air (also above and beside the grid), 1 ground, 2 sand, 3 water. */
    private static int tileAt(int x, int y) {
        // The negative check below uses the fixed values, so col and row are only used for points
        // at or right of and below the origin.
        int col = MathUtil.toInt(x) / CourseCamera.TILE;
        int row = MathUtil.toInt(y) / CourseCamera.TILE;
        if (x < 0 || y < 0 || row >= CourseCamera.tiles.length || col >= CourseCamera.tiles[row].length) {
            return 0;
        }
        return CourseCamera.tiles[row][col];
    }

    /** Sine of fixed degrees, from a 5-degree table. */
    private static int sin(int angle) {
        // Fractions of a degree are dropped. The angle is reduced to 0..359, 180..359 takes a
        // minus sign, and 91..179 folds to 180 - deg.
        int deg = MathUtil.toInt(angle) % 360;
        if (deg < 0) {
            deg += 360;
        }
        int sign = deg >= 180 ? -1 : 1;
        deg %= 180;
        if (deg > 90) {
            deg = 180 - deg;
        }
        // Interpolates between 5-degree entries. For 32 degrees: 2048 + 301 * 2 / 5 = 2168. Index
        // 18 is only reached at 90 degrees, which keeps SINE[19] unread.
        int idx = deg / 5;
        int value = idx == 18 ? SINE[18] : SINE[idx] + (SINE[idx + 1] - SINE[idx]) * (deg % 5) / 5;
        return sign * value;
    }

    private static int cos(int angle) {
        // The cosine is the sine 90 degrees on.
        return sin(angle + 368640);
    }
}
