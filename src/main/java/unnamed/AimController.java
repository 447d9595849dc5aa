package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The aim, the shot and the ball's flight. Positions and speeds are fixed px; angles fixed
 * degrees, 0 pointing right and 368640 straight up.
 */
public final class AimController {
    public static int ballX;
    public static int ballY;
    public static int velX;
    public static int velY;
    public static int aimAngle;
    public static int baseAngle = 184320;
    public static int direction;
    public static int spin;
    public static boolean puttMode;
    public static boolean aimReady;
    public static int shotPower;
    public static int shotAngle;
    public static int shotSpeed;
    public static int phase;
    public static int flightTicks;
    public static boolean launched;
    public static boolean onGround;
    public static boolean captured;
    public static boolean penalty;
    public static boolean landed;
    public static boolean finished;
    public static int friction = 3072;
    public static int windX;
    public static int windY;
    public static int lastX;
    public static int lastY;
    public static int anchorX;
    public static int anchorY;
    public static int aimX;
    public static int aimDistance;
    public static boolean onTarget;
    public static int target;
    public static int aimPoint;
    public static boolean overshoot;
    public static boolean aimedRight;

    private AimController() {
    }

    public static void init(GolfGame game) {
    }

    public static void close() {
    }

    public static void setPosition(int x, int y, boolean resetAim) {
        ballX = x;
        ballY = y;
        lastX = x;
        lastY = y + MathUtil.toFixed(4);
    }

    public static int facingDirection() {
        return CourseCamera.holeX >= ballX ? 1 : -1;
    }

    public static boolean isMirrored(int dir) {
        return dir < 0;
    }

    public static void rotateAim() {
    }

    public static void initWind() {
        randomizeWind();
    }

    public static void randomizeWind() {
    }

    public static void shoot(int strength) {
    }

    public static void launchShot() {
    }

    public static void updateFlight() {
    }

    public static void stopShot() {
    }

    public static void finishShot() {
        finished = true;
    }

    public static void resetTrail() {
    }

    public static void drawAimLine(Graphics g) {
    }

    public static void draw(Graphics g) {
    }
}
