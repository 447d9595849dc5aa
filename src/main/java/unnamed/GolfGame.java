/*
 * Runs the golf game on a MIDP phone. updateGame (logic) and paintState (drawing) both switch on
 * screenState, walking from startup through the sound prompt, splash, loading, title and menus
 * into gameplay (9) by way of a level-loading screen (13). Gameplay is a second state machine on
 * the static field state, stepped by handleInput then updateGameplay and drawn by drawGameplay.
 * Nearly all state is static and shared with AimController, CourseCamera, Level and
 * TeamSetupScreen, and initGame must run before anything touches the menu, sound player, balls or
 * unlock table. Settings, scores with unlocks, and the round in progress persist in the records
 * "a", "b" and "c".
 */
package unnamed;

import SonicGolf.SonicGolfMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor keeps the midlet in a static field, and almost every field is static, so the
 * static helpers below and the other game classes read and write the same state directly.
 */
public final class GolfGame extends GameBase {

    /**
     * True when the demo URL property is present. The demo path ends a round after hole 4, skips
     * the per-hole unlock in recordScore, makes unlockAllCourses do nothing, and saves before
     * going to menu page 0x23 at the end of the scoreboard.
     */
    public static boolean demoAvailable;

    /**
     * Starting look-around scroll speed in MathUtil fixed point. updateGameplay state 3 doubles it
     * once after a key has been held for a second, and handleInput puts it back when keys are
     * released.
     */
    private static final int baseSpeed = MathUtil.toFixed(6);
    private static SonicGolfMidlet midlet;

    /**
     * Stays null until initGame, which is why updateGame and pause test it before use.
     */
    public static SoundPlayer sound;

    // Sound ids and MIME indices, two values per entry
    public static final long[] introTrack = {74L, 1L};
    /**
     * Every world list has the same length as world0Tracks. That length sizes both the music list
     * built in updateGame case 13 and the sound slot count passed in initGame: 2 + 6 + 4 = 12
     * values, and 12 >> 1 = 6 slots.
     */
    public static final long[] world0Tracks = {79L, 1L, 78L, 1L};
    public static final long[] world1Tracks = {81L, 1L, 80L, 1L};
    public static final long[] world2Tracks = {83L, 1L, 82L, 1L};
    public static final long[] sharedTracks = {75L, 1L, 76L, 1L, 77L, 1L};

    private static int imageIndex;
    private static TeamSetupScreen menu;
    /**
     * Three ints persisted as bytes in record "a". settings[0] > 0 turns music and jingles on, and
     * settings[2] == 1 turns on vibration cues in playCue.
     */
    public static int[] settings;

    public static boolean paused;
    public static long lastTick;
    /**
     * Three players are created in initGame. Only the first ballCount of them are in play, and
     * currentBall is the one whose turn it is.
     */
    public static Creature[] balls;
    public static byte ballCount;
    public static byte currentBall;
    /**
     * Used as 0 to 2 by every world switch and by the record indices world * 9 + hole - 1.
     */
    public static byte world;
    /**
     * One-based: pars[hole - 1] and history[hole - 1] read the current hole, and hole 9 is the
     * last of a world.
     */
    public static byte hole;
    /**
     * Only difficulty 2 adds wind, both at hole start and every 70 frames while aiming.
     */
    public static byte difficulty;
    private static boolean lookAround;
    private static boolean spinUpHeld;
    private static boolean spinDownHeld;
    /**
     * Copied from the current ball's powerSteps in startBall. The power meter turns round when it
     * reaches this value.
     */
    private static byte peakPower;
    /**
     * Meter value while launched. updateShot moves it back and forth between 1 and peakPower, and
     * the value at the second confirm sets the shot strength.
     */
    public static byte power;
    private static int powerStep;
    public static boolean launched;
    /**
     * Set at launch when the meter was at its peak on a full swing. It lets updateShot fire in any
     * animation mode and shows the spikeExtra[0] effect.
     */
    public static boolean atPeak;
    /**
     * True from launchBall until the ball is reset. While it is set, updateShot waits for the
     * swing animation and then fires the shot.
     */
    private static boolean ballMoving;
    public static Random random;
    /**
     * Index into CourseCamera.pathNodes during the preview. It counts down from the last enabled
     * node, and a value below zero ends the preview.
     */
    private static byte pathIndex;
    /**
     * Slide offsets in pixels for the on-screen panels. X and Y run from 0 to screenWidth, Z up to
     * twice that, and panels are drawn at screenWidth minus the offset.
     */
    private static int offsetX;
    private static int offsetY;
    private static int offsetZ;
    /**
     * While set, stepCameraIn is slid in each frame, either for the help panel at hole start or
     * for the unlock banner after a world.
     */
    public static boolean scrolling;
    public static boolean fadingIn;
    /**
     * False while the result panels slide in. The first confirm in states 8 and 10 only opens them
     * fully, and bonus counting waits until they are open.
     */
    private static boolean panelsOpen;
    /**
     * Set when the result panels must slide back out (stepCameraReset) before the unlock banner
     * comes in.
     */
    public static boolean resetting;
    /**
     * Marks that the unlock banner is shown for this hole. It keeps drawTransition quiet and stops
     * stepCameraIn from starting the fade phase.
     */
    public static boolean holeDone;
    /**
     * True once the hole's bonus has been fully counted by Creature.spendBonus. It is counted
     * automatically after two seconds, or at once on confirm.
     */
    private static boolean settled;
    /**
     * Marks that the hole or round is over. State 12 waits on it before moving on.
     */
    private static boolean finished;
    /**
     * On the scoreboard (state 11) it selects the grid view when true and the stats view when
     * false.
     */
    public static boolean waiting;
    /**
     * Gameplay sub-state. By what updateGameplay does: 0 wait, 1 camera preview, 2 aiming with
     * meter, 3 look-around, 4 pan and flip, 5 flight, 6 delay then replace ball, 7 next player, 8
     * ball out, 9 ball holed, 10 result panels, 11 scoreboard, 12 finish wait, 13 roster.
     */
    public static byte state;
    public static int frameCount = 0;
    private static boolean initialized;
    private static int aimSpeed;
    /**
     * Four boards of five ranked entries. qualifiesForTop5 uses board 3 in mode 0 and the world
     * index otherwise.
     */
    public static int[][] scores = new int[4][5];
    public static int[][] times = new int[4][5];
    public static byte[][][] scoreNames = new byte[4][5][4];
    /**
     * One record per course, indexed hole - 1 + world * 9, giving 3 worlds × 9 holes = 27.
     */
    public static int[] courseScores = new int[27];
    public static int[] courseTimes = new int[27];
    public static byte[][] courseNames = new byte[27][4];
    /**
     * False means playable. initGame and resetProgress leave only entry 0 open, and record "b"
     * stores the table with the scores.
     */
    public static boolean[] locked;
    /**
     * Set by confirm in state 8 and consumed by updateGameplay state 8 once nothing is busy, so
     * the result step waits for animations.
     */
    private static boolean hitPending;
    /**
     * While true, startBall and resetBall take positions from the loaded record and skip the save
     * and the state change.
     */
    public static boolean restoring;
    /**
     * Behaviour by value: mode 0 advances through worlds, mode 1 retires each player at hole 9,
     * and mode 2 plays one hole against its course record.
     */
    public static byte mode;
    private static int titleY;
    /**
     * Set by advanceWorld. The next loadLevel then only swaps the course and keeps the players'
     * totals, and per-frame sprite updates are held off until it has run.
     */
    private static boolean reloaded = false;
    /**
     * Loader progress when the sprite groups were queued, passed to the loading bar so it starts
     * from that point.
     */
    private static int scrollStart;
    /**
     * In state 1 it makes the preview run at 32 px a frame, or skip on a second confirm. In state
     * 3 it means the camera is on its way back to the saved aim view. In both states it blocks the
     * look-around toggle.
     */
    public static boolean aiming;
    /**
     * Camera scroll saved on entering look-around. Leaving look-around returns to it, either at
     * once or animated in updateGameplay state 3.
     */
    private static int savedX;
    private static int savedY;
    public static boolean resumeFromGame;
    /**
     * A shot waiting for updateShot to launch as soon as AimController has any velocity.
     */
    private static boolean shotQueued;
    /**
     * Marks a queued shot that is replayed from the current aim. It re-centres the camera and
     * clears itself instead of going through the swing.
     */
    private static boolean shotFromPower;

    /**
     * Guards the digit-key shortcuts in states 2, 8 and 10.
     */
    public static boolean cheatsEnabled;
    public static boolean showDebugStats;
    public static boolean freeMove;
    public static int moveStep;
    /**
     * Lifetime stats stored at the head of record "b", in the order loadScores and saveScores use.
     */
    public static int totalStrokes;
    public static byte bestCoinRun;
    public static int longestMiss;
    public static int maxHitError;
    public static int totalMisses;
    public static int holesInOne;

    /**
     * World background chosen in loadLevel and drawn first by drawWorld, below everything else.
     */
    private static Image image;
    public static boolean upsellAvailable;
    public static String upsellUrl;
    public static String demoUrl;
    /**
     * Set at launch and cleared in updateShot when the shot leaves. While set, the look-around
     * toggle is ignored.
     */
    private static boolean aimLocked = false;

    /**
     * getAppProperty returns null for a missing property, so each flag records only whether the
     * matching URL exists.
     */
    public GolfGame(SonicGolfMidlet midletRef) {
        demoUrl = midletRef.getAppProperty("Rockpool-DemoURL");
        demoAvailable = demoUrl != null;
        upsellUrl = midletRef.getAppProperty("Rockpool-UpsellURL");
        upsellAvailable = upsellUrl != null;
        midlet = midletRef;
    }

    /**
     * Per-frame logic hook. It keeps the sound player running, then advances screenState.
     */
    public final void updateGame() {
        if (sound != null) {
            // suspendState 3 is set by resume and by leaving the scoreboard. Sound is resumed,
            // except on menu screens 8 and 11, where menu track 0 is restarted if it is not
            // already playing.
            if (suspendState == 3) {
                suspendState = 0;
                if (settings[0] > 0) {
                    if ((screenState != 8 && screenState != 11) || settings[0] == 0 || sound.isPlaying(0)) {
                        sound.resume();
                    } else {
                        sound.playSound(0, 1);
                    }
                }
            } else {
                sound.update();
            }
        }

        // Startup order: 0 goes to 2, 2 runs initGame and goes to 4, paintState then moves through
        // 3, 6 and 5, and this switch carries 5 to 7 and 7 to 8.
        switch (screenState) {
            case 0:
                screenState = 2;
                return;

            case 1:
                if (sound != null) {
                    sound.stopAll();
                }
                quitRequested = true;
                break;

            case 2:
                initGame();
                screenState = 4;
                return;

            case 5:
                // loadState 2 is the finished state awaited here and in case 13. Until then the
                // frame does nothing, while paintState shows the loading bar.
                if (imageLoader.loadState == 2) {
                    TeamSetupScreen.initResources();
                    sound.loadSounds(introTrack);
                    // Centre position for the title. For example, a 320 px screen and a 100 px
                    // image give (320 - 100) >> 1 = 110.
                    titleY = (screenHeight - imageLoader.loadImage(3L).getHeight()) >> 1;
                    screenState = 7;
                    return;
                }
                break;

            case 7:
                // The title is left on keyCode 53, gameAction 8, key flag 0x100, or once titleY is
                // off centre. The title image is released here and is no longer used.
                if (keyCode == 53 || gameAction == 8
                    || (keyFlags & 0x100) == 256
                    || titleY != ((screenHeight - imageLoader.loadImage(3L).getHeight()) >> 1)) {

                    titleY -= 4;
                    imageLoader.releaseImage(3L);
                    clearKeys();
                    titleY = 2;
                    menu.confirmSelection();
                    screenState = 8;

                    // Menu music starts only when sound is on and track 0 is not already playing,
                    // so returning here does not restart it.
                    if (settings[0] > 0 && !sound.isPlaying(0)) {
                        sound.playSound(0, 1);
                    }
                    return;
                }
                break;

            case 8:
                // A suspend that arrived on the main menu moves to screen 11. The case then falls
                // through so the same key event still reaches the menu.
                if (suspendState == 1) {
                    suspendState = 2;
                    screenState = 11;
                } else {
                    menu.onKeyEvent(keyFlags);
                    return;
                }
            case 10:
            case 11:
                menu.onKeyEvent(keyFlags);
                return;

            case 9:
                // Input is handled before the update, so a key read this frame takes effect in the
                // same frame. A pause moves to menu screen 10.
                if (!paused) {
                    handleInput();
                    updateGameplay();
                    return;
                }
                screenState = 10;
                return;

            case 12:
                // Mask 0x110 accepts either of two key flags as confirm. This exit screen then
                // quits through case 1.
                if ((keyFlags & 0x110) != 0) {
                    Transition.begin();
                    screenState = 1;
                    return;
                }
                break;

            case 13:
                if (imageLoader.loadState == 2) {
                    // The list holds pairs: the intro pair, then the current world's four values,
                    // then the six shared ones. For world 1 that gives 74,1, 81,1, 80,1, 75,1,
                    // 76,1, 77,1.
                    long[] musicTracks = new long[introTrack.length + sharedTracks.length + world0Tracks.length];
                    int idx = 2;
                    int lastIdx = 0;
                    int dataIdx = 0;

                    musicTracks[0] = introTrack[0];
                    musicTracks[1] = introTrack[1];

                    // world must be 0 to 2 here, because idx only advances inside a matching case.
                    while (idx < 2 + world0Tracks.length) {
                        switch (world) {
                            case 0:
                                musicTracks[idx++] = world0Tracks[lastIdx++];
                                break;
                            case 1:
                                musicTracks[idx++] = world1Tracks[lastIdx++];
                                break;
                            case 2:
                                musicTracks[idx++] = world2Tracks[lastIdx++];
                                break;
                        }
                    }

                    while (dataIdx < 6) {
                        musicTracks[idx++] = sharedTracks[dataIdx++];
                    }
                    while (idx < introTrack.length + sharedTracks.length + world0Tracks.length) {
                        musicTracks[idx++] = sharedTracks[dataIdx++];
                    }

                    sound.loadSounds(musicTracks);
                    // Passes reloaded so that, after advanceWorld, only the course is swapped and
                    // the players are not restarted. The flag is then cleared so later loads start
                    // fresh.
                    loadLevel(reloaded);
                    reloaded = false;
                    screenState = 9;
                    levelLoading = false;

                    // Two collection requests and a half-second pause follow each level load. Any
                    // exception from the sleep is dropped, and the frame ends either way.
                    try {
                        System.gc();
                        System.gc();
                        Thread.sleep(500);
                        return;
                    } catch (Exception exc) {
                        return;
                    }
                }
                break;

            case 14:
            case 15:
                // Key flag 0x200 on the grid or stats screen returns to the pause menu.
                if ((keyFlags & 0x200) == 512) {
                    clearKeys();
                    screenState = 10;
                    menu.pause();
                    return;
                }
        }
    }

    /**
     * Offsets X and Y and the slide flags are cleared, but offsetZ is left as it is. The menu goes
     * back to page 0.
     */
    public static final void resetState() {
        resetCameraOffset();
        paused = false;
        scrolling = false;
        fadingIn = false;
        resetting = false;
        holeDone = false;
        menu.goTo(0);
    }

    /**
     * Drawn after gameplay. It slides the help panel in at hole start via stepCameraIn, then
     * stepFade slides it off to the right. It is skipped while paused, while the unlock banner
     * owns the offsets, or during level loading.
     */
    public final void drawTransition(Graphics graphics) {
        if (!paused && !holeDone && screenState != 13) {
            if (scrolling) {
                TeamSetupScreen.drawHelpPanel(graphics, screenWidth - offsetX, screenWidth - offsetY);
                stepCameraIn();
                return;
            }
            if (fadingIn) {
                int fadeOffset = stepFade();
                TeamSetupScreen.drawHelpPanel(graphics, fadeOffset, fadeOffset);
            }
        }
    }

    /**
     * beginGroup starts a new queue and each loadGroup adds to it. The images arrive over later
     * frames, which updateGame case 5 waits on through loadState.
     */
    private static final void loadSprites() {
        try {
            System.gc();
            Thread.sleep(50);
        } catch (Exception exc) {}
        imageLoader.beginGroup(SpriteIds.baseAssets);
        imageLoader.loadGroup(SpriteIds.fontAssets);
        imageLoader.loadGroup(SpriteIds.menuAssets);
        imageLoader.loadGroup(SpriteIds.hudAssets);
        imageLoader.loadGroup(SpriteIds.playerAssets);
        imageLoader.loadGroup(SpriteIds.effectAssets);
        imageLoader.loadGroup(SpriteIds.soundAssets);
        imageLoader.loadGroup(SpriteIds.extraAssets);
    }

    public final void paintState(Graphics graphics) {
        switch (screenState) {
            case 0:
            case 2:
                return;

            case 3:
                // drawYesNo returns a negative value until a choice is made, so the prompt is
                // redrawn each frame.
                byte selected = (byte)menu.drawYesNo(graphics, keyFlags);
                if (selected >= 0) {
                    // Yes turns sound on at level 2 when it was off, and keeps a stored non-zero
                    // level. No turns sound off.
                    if (settings[0] == 0) {
                        settings[0] = selected == 1 ? 2 : 0;
                    } else {
                        settings[0] = selected == 1 ? settings[0] : 0;
                    }
                    settings[1] = 0;
                    askSound = false;
                    imageLoader.beginGroup(SpriteIds.splashImages);
                    imageLoader.loadGroup(SpriteIds.introAssets);
                    screenState = 6;
                    return;
                }
                return;

            case 4:
                // 0 quits, 1 loads strings and opens the sound prompt, and any other value keeps
                // the prompt up.
                switch (menu.drawStartPrompt(graphics, 31, keyFlags)) {
                    case 0:
                        screenState = 1;
                        return;
                    case 1:
                        Resources.loadStrings(121, 71, 0, 0);
                        screenState = 3;
                        return;
                    default:
                        return;
                }

            case 5:
                menu.drawLoading(graphics, imageLoader.loadImage(3L), imageLoader.loadImage(4L), imageLoader.progress(), scrollStart, (byte)1);
                return;

            case 6:
                Image splash;
                // A splash waits while its image is still null. Once drawSplash reports it
                // finished, the next one follows, and after the last the splashes are dropped and
                // the main sprites are queued.
                if ((splash = imageLoader.loadImage(SpriteIds.splashImages[imageIndex])) != null && menu.drawSplash(graphics, splash, 16777215, 18)) {
                    imageIndex++;
                    if (imageIndex == SpriteIds.splashImages.length) {
                        imageLoader.unloadGroup(SpriteIds.splashImages);
                        loadSprites();
                        scrollStart = imageLoader.progress();
                        screenState = 5;
                        return;
                    }
                }
                return;

            case 7:
                graphics.drawImage(imageLoader.loadImage(4L), 0, 0, Graphics.TOP | Graphics.LEFT);
                Image titleImg = imageLoader.loadImage(3L);
                graphics.drawImage(titleImg, (screenWidth - titleImg.getWidth()) >> 1, titleY, Graphics.TOP | Graphics.LEFT);
                // The prompt text is drawn only once the title sits at its centre position.
                if (titleY == ((screenHeight - titleImg.getHeight()) >> 1)) {
                    BaseScreen.menuItems[2].draw(graphics, menu.originX(), menu.originY(), Resources.strings[9].text);
                }
                return;

            case 8:
            case 10:
            case 11:
                menu.draw(graphics);
                return;

            case 9:
                drawGameplay(graphics);
                return;

            case 12:
                menu.drawOverlay(graphics);
                return;

            case 13:
                menu.drawLoading(graphics, null, imageLoader.loadImage(4L), imageLoader.progress(), 0, (byte)0);
                return;

            case 14:
                menu.drawGrid(graphics, 0, 11);
                return;

            case 15:
                menu.drawStats(graphics, 0, 11);
                return;
        }
    }

    /**
     * Reads this frame's keys for the gameplay sub-states. It runs before updateGameplay and only
     * acts when keyCode is non-zero, except for the key-release handling at the end.
     */
    private final void handleInput() {
        if (keyCode != 0) {
            // Pause is accepted only in states 1 to 5 and only when GameBase reports nothing busy.
            if ((keyFlags & 0x200) == 512 && !GameBase.isBusy() &&
                (state == 4 || state == 5 || state == 2 || state == 3 || state == 1)) {
                clearKeys();
                // An earlier soft-key pause left suspendState at 1: set the pause menu up again.
                suspendState = 0;
                pause();
                screenState = 10;
            } else {
                // Key flag 0x100 toggles look-around in states 2 to 4, but not while returning
                // from it, previewing fast, or after the shot is committed.
                if (!aiming && (keyFlags & 0x100) == 256 && !GameBase.isBusy()) {
                    if ((state == 2 || state == 3 || state == 4) && !aimLocked) {
                        lookAround = !lookAround;
                    }
                }

                // Entering look-around saves the scroll so it can be restored. It also resets the
                // speed and timer that updateGameplay state 3 uses to double the speed after one
                // second.
                if (state == 2 && !ballMoving && lookAround) {
                    state = 3;
                    savedY = CourseCamera.scrollY;
                    savedX = CourseCamera.scrollX;
                    clearKeys();
                    // The ball animation is switched for the look-around view: a ball showing
                    // frame 5 plays animation 4, and any other plays animation 0.
                    if (balls[currentBall].spriteAnim.currentFrame() == 5) {
                        balls[currentBall].spriteAnim.play(4, true, false);
                    } else {
                        balls[currentBall].spriteAnim.play(0, false, false);
                    }
                    aimSpeed = baseSpeed;
                    lastTick = System.currentTimeMillis();
                }

                switch (state) {
                    case 1:
                        // The first confirm in the preview speeds the camera up to 32 px a frame.
                        // A second one skips straight to aiming through resetBall.
                        if (keyCode == 53 || gameAction == 8 || (keyFlags & 0x100) == 256) {
                            clearKeys();
                            if (aiming) {
                                aiming = false;
                                resetBall();
                                CourseCamera.lookAt(AimController.ballX, AimController.ballY, AimController.aimAngle, (byte)1, (byte)1);
                                lookAround = false;
                            } else {
                                aiming = true;
                            }
                        }
                        break;

                    case 2:
                        if (keyCode == 48 && cheatsEnabled) {
                            // Cheat: records the hole at par and jumps to the holed state.
                            balls[currentBall].recordHole(hole - 1, CourseCamera.pars[hole - 1]);
                            state = 9;
                            break;
                        }
                        if (keyCode == 42 && cheatsEnabled && difficulty == 2) {
                            AimController.randomizeWind();
                            break;
                        }
                        if (keyCode == 49 && cheatsEnabled) {
                            clearKeys();
                            freeMove = !freeMove;
                            moveStep = 10;
                            break;
                        }
                        if (keyCode == 51 && cheatsEnabled) {
                            clearKeys();
                            shotQueued = true;
                            shotFromPower = true;
                            // The queued replay reduces the current ball's stroke count by one
                            // here.
                            balls[currentBall].strokes--;
                            break;
                        }
                        if (keyCode == 55 && cheatsEnabled) {
                            clearKeys();
                            shotQueued = true;
                            balls[currentBall].strokes--;
                            break;
                        }
                        if (keyCode == 57 && cheatsEnabled) {
                            clearKeys();
                            showDebugStats = !showDebugStats;
                            break;
                        }
                        // Free move nudges the ball by moveStep whole units, switching between 10
                        // and 1 with fire. A step that would leave the course bounds is not taken.
                        if (freeMove) {
                            if (keyCode == 52 || gameAction == 2) {
                                if (AimController.ballX - MathUtil.toFixed(moveStep) >= 0) {
                                    AimController.ballX -= MathUtil.toFixed(moveStep);
                                }
                            } else if (keyCode == 54 || gameAction == 5) {
                                if (AimController.ballX + MathUtil.toFixed(moveStep) < MathUtil.toFixed(CourseCamera.courseWidth)) {
                                    AimController.ballX += MathUtil.toFixed(moveStep);
                                }
                            } else if (keyCode == 50 || gameAction == 1) {
                                if (AimController.ballY - MathUtil.toFixed(moveStep) >= 0) {
                                    AimController.ballY -= MathUtil.toFixed(moveStep);
                                }
                            } else if (keyCode == 56 || gameAction == 6) {
                                if (AimController.ballY + MathUtil.toFixed(moveStep) < MathUtil.toFixed(CourseCamera.courseHeight)) {
                                    AimController.ballY += MathUtil.toFixed(moveStep);
                                }
                            } else if (keyCode == 53 || gameAction == 8) {
                                // Toggles the step between 10 and 1 units.
                                moveStep = (moveStep == 10) ? 1 : 10;
                                clearKeys();
                            }
                            CourseCamera.lookAt(AimController.ballX, AimController.ballY, AimController.aimAngle, (byte)0, (byte)0);
                            break;
                        }

                        // Left and right start the ball's countdown and set
                        // AimController.direction, which rotateAim turns the aim by. Releasing the
                        // keys sets direction back to 0.
                        if (keyCode == 52 || gameAction == 2) {
                            balls[currentBall].startCountdown();
                            AimController.direction = -1;
                            AimController.rotateAim();
                        } else if (keyCode == 54 || gameAction == 5) {
                            balls[currentBall].startCountdown();
                            AimController.direction = 1;
                            AimController.rotateAim();
                        } else if (keyCode == 50 || gameAction == 1) {
                            // Spin stays within -10 to 10. The held flag lights the marker for one
                            // frame only, because drawGameplay clears it after drawing.
                            if (++AimController.spin > 10) {
                                AimController.spin = 10;
                            }
                            spinUpHeld = true;
                        } else if (keyCode == 56 || gameAction == 6) {
                            if (--AimController.spin < -10) {
                                AimController.spin = -10;
                            }
                            spinDownHeld = true;
                        } else if (keyCode == 53 || gameAction == 8) {
                            clearKeys();
                            balls[currentBall].startCountdown();

                            // The first confirm starts the power meter and the swing (animation 2
                            // for a putt, 0 otherwise). The second, if the ball is not already
                            // moving, locks the aim and launches with the current meter value.
                            if (!launched) {
                                balls[currentBall].spriteAnim.play(AimController.puttMode ? 2 : 0, true, false);
                                launched = true;
                            } else if (!ballMoving) {
                                aimLocked = true;
                                launchBall();
                            }
                        }
                        break;

                    case 3:
                        // A key pressed while the camera is already on its way back skips the
                        // animation and restores the saved view at once.
                        if (aiming) {
                            CourseCamera.scrollX = savedX;
                            CourseCamera.scrollY = savedY;
                            CourseCamera.applyScroll();
                            clearKeys();
                            state = 2;
                            launched = false;
                            power = 1;
                            powerStep = 1;
                            aiming = false;
                            break;
                        }
                        if (keyCode == 50 || gameAction == 1) {
                            CourseCamera.scrollSpeedY = aimSpeed;
                            CourseCamera.scrollSpeedX = 0;
                        } else if (keyCode == 56 || gameAction == 6) {
                            CourseCamera.scrollSpeedY = -aimSpeed;
                            CourseCamera.scrollSpeedX = 0;
                        } else if (keyCode == 52 || gameAction == 2) {
                            CourseCamera.scrollSpeedX = aimSpeed;
                            CourseCamera.scrollSpeedY = 0;
                        } else if (keyCode == 54 || gameAction == 5) {
                            CourseCamera.scrollSpeedX = -aimSpeed;
                            CourseCamera.scrollSpeedY = 0;
                        } else if (keyCode == 51) {
                            // Digit keys 51, 57, 55 and 49 scroll diagonally at half speed on each
                            // axis. Because unary minus binds before the shift, -aimSpeed >> 1 is
                            // (-aimSpeed) >> 1.
                            CourseCamera.scrollSpeedY = aimSpeed >> 1;
                            CourseCamera.scrollSpeedX = -aimSpeed >> 1;
                        } else if (keyCode == 57) {
                            CourseCamera.scrollSpeedY = -aimSpeed >> 1;
                            CourseCamera.scrollSpeedX = -aimSpeed >> 1;
                        } else if (keyCode == 55) {
                            CourseCamera.scrollSpeedY = -aimSpeed >> 1;
                            CourseCamera.scrollSpeedX = aimSpeed >> 1;
                        } else if (keyCode == 49) {
                            CourseCamera.scrollSpeedY = aimSpeed >> 1;
                            CourseCamera.scrollSpeedX = aimSpeed >> 1;
                        } else if (keyCode != 0 || keyFlags != 0) {
                            if (keyCode != 35 && keyCode != 42 && keyCode != 48) {
                                aiming = true;
                                clearKeys();
                            }
                        }
                        break;

                    case 8:
                        if ((keyFlags & 0x110) != 0) {
                            // keyCode 55 is not cleared here, so the check for it further down can
                            // still see it.
                            if (keyCode != 55) {
                                clearKeys();
                            }
                            // A confirm before the panels have finished sliding jumps all three
                            // offsets to fully open and starts the two-second bonus timer.
                            if (!panelsOpen) {
                                offsetX = screenWidth;
                                offsetY = screenWidth;
                                offsetZ = screenWidth * 2;
                                panelsOpen = true;
                                lastTick = System.currentTimeMillis();
                                break;
                            }
                            if (keyCode == 51 && cheatsEnabled) {
                                clearKeys();
                                shotQueued = true;
                                shotFromPower = true;
                                launched = false;
                                power = 1;
                                powerStep = 1;
                                break;
                            }
                            if (keyCode == 55) {
                                state = 2;
                                shotQueued = true;
                                break;
                            }
                            if (!GameBase.isBusy()) {
                                // The result itself is applied later, in updateGameplay state 8,
                                // once nothing is busy.
                                hitPending = true;
                                if (mode != 2) {
                                }
                            }
                        }
                        break;

                    case 10:
                        if ((keyFlags & 0x110) != 0) {
                            clearKeys();
                            // Skips over retired players after the current one. lastActive + 1 ==
                            // ballCount means no one after this player still has a turn. For
                            // example, with 3 players, current 0 and players 1 and 2 retired,
                            // lastActive becomes 2.
                            int lastActive = currentBall;
                            while (lastActive + 1 < ballCount && balls[lastActive + 1].retired) {
                                lastActive++;
                            }

                            if (!panelsOpen) {
                                offsetX = screenWidth;
                                offsetY = screenWidth;
                                offsetZ = screenWidth * 2;
                                panelsOpen = true;
                                lastTick = System.currentTimeMillis();
                                break;
                            }
                            // Each confirm before the bonus is settled calls spendBonus(true). The
                            // result panels stay until it reports done.
                            if (!settled) {
                                settled = balls[currentBall].spendBonus(true);
                                break;
                            }
                            // A single-player one-hole round that beats the course record goes to
                            // name entry (menu 0x20). Otherwise it finishes through state 12.
                            if (mode == 2 && ballCount == 1) {
                                if (beatsCourseScore(hole - 1 + world * 9, balls[currentBall].totalScore)) {
                                    screenState = 8;
                                    suspendState = 3;
                                    Resources.deleteRecord("c");
                                    TeamSetupScreen.resetCursor();
                                    menu.goTo(0x20);
                                    break;
                                }
                                state = 12;
                                finished = true;
                                break;
                            }
                            // Moves on to the next player or hole, unless this is the last player
                            // of a round that ends here: mode 2, hole 9, or hole 4 in the demo.
                            if (mode != 2 && hole != 9 && (!demoAvailable || hole != 4) || lastActive + 1 != ballCount) {
                                if (keyCode == 51 && cheatsEnabled) {
                                    clearKeys();
                                    shotQueued = true;
                                    shotFromPower = true;
                                    balls[currentBall].strokes--;
                                    break;
                                }
                                if (keyCode == 55) {
                                    state = 2;
                                    shotQueued = true;
                                    balls[currentBall].strokes--;
                                    break;
                                }
                                // In mode 1, finishing hole 9 retires the player. The round ends
                                // when all players are retired, and otherwise startBall moves on
                                // to the next player who is not retired.
                                if (hole == 9 && mode == 1) {
                                    balls[currentBall].retired = true;
                                    boolean allRetired = true;
                                    for (int checkIdx = 0; checkIdx < ballCount; checkIdx++) {
                                        if (!balls[checkIdx].retired) {
                                            allRetired = false;
                                        }
                                    }
                                    if (allRetired) {
                                        Resources.deleteRecord("c");
                                        state = 12;
                                        finished = true;
                                        waiting = true;
                                        break;
                                    }
                                    startBall();
                                    break;
                                }
                                nextTurn();
                                break;
                            }

                            // The round is over, so the saved game in progress is dropped.
                            Resources.deleteRecord("c");

                            // The final world on the top difficulty in mode 0, and hole 4 in the
                            // demo, get the banner but unlock nothing. The panels slide out first
                            // (resetting), then the banner slides in.
                            if ((mode == 0 && world == 2 && hole == 9 && difficulty == 2 ||
                                 demoAvailable && hole == 4) && !resetting && !holeDone) {
                                resetting = true;
                                holeDone = true;
                                scrolling = true;
                                break;
                            }

                            // Finishes at once when there is nothing new to unlock or a banner is
                            // already running. Index world * 9 + 27 * difficulty + 9 is the first
                            // hole of the next world; for example, world 0 on difficulty 1 gives
                            // 36.
                            if (world == 2 && hole == 9 && difficulty == 2 ||
                                mode == 2 || !locked[world * 9 + 27 * difficulty + 9] ||
                                resetting || holeDone) {
                                if (!scrolling) {
                                    finished = true;
                                    waiting = true;
                                    state = 12;
                                }
                                break;
                            }

                            locked[world * 9 + 27 * difficulty + 9] = false;
                            resetting = true;
                            holeDone = true;
                            scrolling = true;
                        }
                        break;

                    case 11:
                        // The first confirm switches the scoreboard from grid to stats, and key
                        // flag 0x200 switches it back. A confirm on the stats view leaves the
                        // scoreboard.
                        if ((keyFlags & 0x110) != 0 && finished && waiting) {
                            waiting = false;
                        } else if ((keyFlags & 0x200) != 0 && !waiting) {
                            waiting = true;
                        } else if ((keyFlags & 0x110) != 0 && !waiting) {
                            screenState = 8;
                            suspendState = 3;
                            TeamSetupScreen.resetCursor();

                            // A score that makes the top five goes to name entry. Otherwise the
                            // next player's scoreboard is shown, which keeps screenState 9, or the
                            // demo path saves and shows its menu, or the menu moves on.
                            if (qualifiesForTop5(mode == 0 ? 3 : world, balls[currentBall].totalScore)) {
                                menu.goTo(0x20);
                            } else if (ballCount > 1 && currentBall != ballCount - 1) {
                                currentBall++;
                                waiting = true;
                                screenState = 9;
                            } else if (demoAvailable) {
                                saveSettings();
                                saveScores();
                                menu.goTo(0x23);
                            } else {
                                menu.confirmSelection();
                            }
                        }
                        clearKeys();
                        break;

                    case 12:
                        if ((keyFlags & 0x110) != 0) {
                            clearKeys();
                            if (!finished && !resetting) {
                                finished = true;
                                waiting = true;
                            }
                        }
                        break;

                    case 13:
                        if ((keyFlags & 0x110) != 0) {
                            clearKeys();
                            if (mode == 2) {
                                finishCourse();
                            } else if (hole - 1 != 9) {
                                startBall();
                            } else if (mode == 0 && world != 2) {
                                advanceWorld();
                            } else {
                                showHoleEnd();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        // With no key down this frame, aim rotation stops in states 2 and 8. In look-around, the
        // scroll stops and the speed and timer reset, so holding a key again restarts the
        // one-second count.
        if (keyCode == 0) {
            switch (state) {
                case 2:
                case 8:
                    AimController.direction = 0;
                    break;
                case 3:
                    aimSpeed = baseSpeed;
                    lastTick = System.currentTimeMillis();
                    CourseCamera.scrollSpeedX = 0;
                    CourseCamera.scrollSpeedY = 0;
                    return;
                default:
                    break;
            }
        }
    }

    public static final void clearKeys() {
        // ANDing with 0 sets both fields to zero.
        keyCode &= 0;
        keyFlags &= 0;
    }

    public static final void resetCameraOffset() {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Track 1 is played at each hole start by startBall. This starts track 2 once neither is
     * playing, in states 1 to 6 when not paused and sound is on.
     */
    private static final void updateMusic() {
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (!paused && settings[0] > 0 && !sound.isPlaying(1) && !sound.isPlaying(2)) {
                    sound.playSound(2, 1);
                    return;
                }
                break;
        }
    }

    /**
     * Moves the preview camera point one step along the course path. Node pathIndex itself is
     * moved toward node pathIndex - 1, or toward the ball for node 0, so pathNodes coordinates
     * change in place as the preview runs.
     */
    private static final void updateCameraPath() {
        int dx;
        int dy;

        if (pathIndex > 0) {
            dx = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x - CourseCamera.pathNodes[pathIndex - 1].x);
            dy = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y - CourseCamera.pathNodes[pathIndex - 1].y);
        } else {
            dx = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x) - AimController.ballX;
            dy = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y) - AimController.ballY;
        }

        // 8 px a frame normally, and 32 when the player has asked to speed up.
        int speed = 8;
        if (aiming) {
            speed = 32;
        }

        int speedX = speed;
        int speedY = speed;

        // On the last leg the speeds are clamped so the camera stops with the ball 15 px from the
        // left edge and 45 px above the bottom. On world 2 holes 6 and 7 the ball stops 15 px from
        // the right edge instead. For example, a ball at screen x 20 with speed 8 gives speedX =
        // |-20 + 15| = 5.
        if (pathIndex == 0) {
            int scrollX = -MathUtil.toInt(AimController.ballX + CourseCamera.scrollX);

            int hudWidth = screenWidth - 15;
            if (world == 2 && (hole == 7 || hole == 6)) {
                if (scrollX == -hudWidth) {
                    speedX = 0;
                } else if (scrollX <= -hudWidth + speed) {
                    speedX = Math.abs(scrollX + hudWidth);
                }
            } else if (scrollX == -15) {
                speedX = 0;
            } else if (scrollX <= -15 + speed) {
                speedX = Math.abs(scrollX + 15);
            }

            int scrollY = MathUtil.toInt(AimController.ballY + CourseCamera.scrollY);
            if (screenHeight - scrollY == 45) {
                speedY = 0;
            } else if (screenHeight - scrollY - speed <= 45) {
                speedY = Math.abs(screenHeight - scrollY - 45);
            }
        }

        int dirAngle;
        // Moves along the longer axis. The other coordinate is taken from the line through the
        // node with slope dy/dx: the intercept is baseY - slope * baseX, and the new y is
        // intercept + slope * newX.
        if (Math.abs(dx) > Math.abs(dy) && speedX != 0) {
            dirAngle = MathUtil.divide(dy, dx);
            int baseX = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x);
            int baseY = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y);
            int deltaY = baseY - MathUtil.multiply(dirAngle, baseX);

            int moveX = dx < 0 ? speedX : -speedX;
            CourseCamera.pathNodes[pathIndex].x += moveX;
            CourseCamera.pathNodes[pathIndex].y = MathUtil.toInt(deltaY + MathUtil.multiply(MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x), dirAngle));
        } else if (dy != 0) {
            dirAngle = MathUtil.divide(dx, dy);
            int baseX = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x);
            int baseY = MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y);
            int deltaX = baseX - MathUtil.multiply(dirAngle, baseY);

            int moveY = dy < 0 ? speedY : -speedY;
            CourseCamera.pathNodes[pathIndex].y += moveY;

            // When the horizontal speed was clamped, x moves by that clamped amount directly
            // instead of following the line, so the exact stop column is reached.
            if (speedX != speed && speedX != 0) {
                int moveX = dx < 0 ? speedX : -speedX;
                CourseCamera.pathNodes[pathIndex].x += moveX;
            } else if (speedX != 0) {
                int finalX = MathUtil.toInt(deltaX + MathUtil.multiply(MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y), dirAngle));
                CourseCamera.pathNodes[pathIndex].x = finalX;
            }
        } else {
            // Reached when dy is 0 and either dx is 0 or horizontal motion is clamped to zero.
            // Only clamped axis speeds are applied. A camera already at the top edge (scrollY 0)
            // on the last leg ends the preview.
            if (speedY != speed) {
                if (dy <= 0) {
                    CourseCamera.pathNodes[pathIndex].y += speedY;
                } else {
                    CourseCamera.pathNodes[pathIndex].y -= speedY;
                }
                if (CourseCamera.scrollY == 0 && pathIndex == 0) {
                    pathIndex--;
                }
            }
            if (pathIndex > 0 && speedX != speed) {
                if (dx <= 0) {
                    CourseCamera.pathNodes[pathIndex].x += speedX;
                } else {
                    CourseCamera.pathNodes[pathIndex].x -= speedX;
                }
            }
        }

        // A node within speed / 2 (4 px at normal speed) of the one before counts as reached, and
        // the walk moves to the earlier node.
        if (pathIndex > 0 &&
            Math.abs(CourseCamera.pathNodes[pathIndex].x - CourseCamera.pathNodes[pathIndex - 1].x) <= speed >> 1 &&
            Math.abs(CourseCamera.pathNodes[pathIndex].y - CourseCamera.pathNodes[pathIndex - 1].y) <= speed >> 1) {
            pathIndex--;
        }

        // The last leg ends once the ball sits at its target screen position. The top-edge case is
        // accepted in place of the bottom margin.
        if (pathIndex == 0) {
            int scrollX = -MathUtil.toInt(AimController.ballX + CourseCamera.scrollX);
            int scrollY = MathUtil.toInt(AimController.ballY + CourseCamera.scrollY);

            int hudWidth = screenWidth - 15;
            if (world == 2 && (hole == 7 || hole == 6)) {
                if (screenHeight - scrollY == 45 && scrollX == -hudWidth) {
                    pathIndex--;
                }
            } else if (screenHeight - scrollY == 45 || CourseCamera.scrollY == 0) {
                if (scrollX == -15) {
                    pathIndex--;
                }
            }
        }

        // Ending the preview hands over to resetBall, which sets state 2 and centres the camera on
        // the ball.
        if (pathIndex < 0) {
            resetBall();
            lookAround = false;
            CourseCamera.lookAt(AimController.ballX, AimController.ballY, AimController.aimAngle, (byte)1, (byte)1);
            aiming = false;
        } else {
            CourseCamera.lookAt(MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x),
                          MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y),
                          AimController.aimAngle, (byte)1, (byte)1);
        }
    }

    /**
     * Starts the preview from the last enabled path node. At least one node must be enabled, or
     * the index runs below zero.
     */
    private static final void beginPreview() {
        pathIndex = (byte)(CourseCamera.pathNodes.length - 1);
        while (!CourseCamera.pathNodes[pathIndex].enabled) {
            pathIndex--;
        }

        // The aim point sits 4 units above the ball's position, the same offset startBall and
        // resetBall use.
        balls[currentBall].placeAt(balls[currentBall].posX, balls[currentBall].posY);
        AimController.setPosition(balls[currentBall].posX,
                        balls[currentBall].posY - MathUtil.toFixed(4),
                        false);

        if (AimController.facingDirection() == 1) {
            AimController.aimAngle = AimController.baseAngle;
        } else {
            // For any facing other than 1, the angle is 737280 minus baseAngle.
            AimController.aimAngle = 737280 - AimController.baseAngle;
        }

        CourseCamera.lookAt(MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].x),
                       MathUtil.toFixed(CourseCamera.pathNodes[pathIndex].y),
                       AimController.aimAngle, (byte)1, (byte)1);
        state = 1;
    }

    /**
     * Gameplay update for one frame. updateMusic runs first, then the work for the current
     * sub-state, then the shared world animation.
     */
    private final void updateGameplay() {
        updateMusic();

        switch (state) {
            case 0:
                if (!GameBase.isBusy()) {
                    frameCount = 0;
                    beginPreview();
                }
                break;

            case 1:
                updateCameraPath();
                break;

            case 2:
                // On difficulty 2 the wind changes every 70 frames, but only before the power
                // meter starts.
                if (frameCount % 70 == 0) {
                    if (difficulty == 2 && !launched) {
                        AimController.randomizeWind();
                    }
                }
                updateShot();
                break;

            case 3:
                // The animated return moves toward the saved scroll at up to 32 px a frame per
                // axis. Once both remaining distances are 1 px or less, it snaps to the saved view
                // and goes back to aiming.
                if (aiming) {
                    int stepX = 32;
                    int countdownX = MathUtil.toInt(savedX - CourseCamera.scrollX);
                    if (Math.abs(countdownX) == 0) {
                        stepX = 0;
                    } else if (Math.abs(countdownX) <= 32) {
                        stepX = Math.abs(countdownX);
                    }

                    int stepY = 32;
                    int countdownY = MathUtil.toInt(savedY - CourseCamera.scrollY);
                    if (Math.abs(countdownY) == 0) {
                        stepY = 0;
                    } else if (Math.abs(countdownY) <= 32) {
                        stepY = Math.abs(countdownY);
                    }

                    if (Math.abs(stepX) > 1 || Math.abs(stepY) > 1) {
                        int deltaX = savedX - CourseCamera.scrollX;
                        int deltaY = savedY - CourseCamera.scrollY;
                        int interpAngle;
                        int adjustedX;

                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            interpAngle = MathUtil.divide(deltaY, deltaX);
                            adjustedX = deltaX > 0 ? stepX : -stepX;
                            CourseCamera.scrollSpeedX += MathUtil.toFixed(adjustedX);
                            CourseCamera.scrollSpeedY += MathUtil.multiply(CourseCamera.scrollSpeedX, interpAngle);
                        } else if (deltaY != 0) {
                            interpAngle = MathUtil.divide(deltaX, deltaY);
                            adjustedX = deltaY > 0 ? stepY : -stepY;
                            CourseCamera.scrollSpeedY += MathUtil.toFixed(adjustedX);
                            CourseCamera.scrollSpeedX += MathUtil.multiply(CourseCamera.scrollSpeedY, interpAngle);
                        } else if (stepX != 0) {
                            int moveX = deltaX < 0 ? stepX : -stepX;
                            CourseCamera.pathNodes[pathIndex].x += moveX;
                        }
                    } else {
                        aiming = false;
                        CourseCamera.scrollX = savedX;
                        CourseCamera.scrollY = savedY;
                        CourseCamera.applyScroll();
                        clearKeys();
                        state = 2;
                        launched = false;
                        power = 1;
                        powerStep = 1;
                        lookAround = false;
                    }
                } else if (aimSpeed == baseSpeed && System.currentTimeMillis() - lastTick > 1000L) {
                    aimSpeed *= 2;
                    if (CourseCamera.scrollSpeedY < 0) {
                        CourseCamera.scrollSpeedY = -aimSpeed;
                    } else if (CourseCamera.scrollSpeedY > 0) {
                        CourseCamera.scrollSpeedY = aimSpeed;
                    }
                    if (CourseCamera.scrollSpeedX < 0) {
                        CourseCamera.scrollSpeedX = -aimSpeed;
                    } else if (CourseCamera.scrollSpeedX > 0) {
                        CourseCamera.scrollSpeedX = aimSpeed;
                    }
                }
                CourseCamera.updateScroll();
                break;

            case 4:
                byte pathDirection;
                if (balls[currentBall].mirrored) {
                    pathDirection = 1;
                } else {
                    pathDirection = 0;
                }
                // Once panTo reports the pan done, the ball turns to face the other way and aiming
                // resumes.
                if (CourseCamera.panTo(CourseCamera.scrollX,
                                   MathUtil.toInt(CourseCamera.scrollX + AimController.ballX),
                                   pathDirection)) {
                    Creature ball = balls[currentBall];
                    ball.mirrored = !ball.mirrored;
                    state = 2;
                    clearKeys();
                }
                break;

            case 5:
                AimController.updateFlight();
                break;

            case 6:
                // After two seconds the ball goes back to AimController's last position. A stroke
                // is added unless Level.spawnDelay is -1, and then either the stroke limit ends
                // the ball or play continues.
                if (System.currentTimeMillis() - lastTick >= 2000L) {
                    balls[currentBall].placeAt(AimController.lastX, AimController.lastY);
                    if (Level.spawnDelay != -1) {
                        balls[currentBall].strokes++;
                    }
                    if (!checkStrokeLimit()) {
                        nextTurn();
                    }
                }
                break;

            case 7:
                if (!GameBase.isBusy()) {
                    // Advances to the next player who is not retired. For example, with 3 players,
                    // current 0 and player 1 retired, the next is player 2.
                    if (ballCount != 1) {
                        while (++currentBall < ballCount && balls[currentBall].retired) {
                        }
                    }

                    // Moving past the last player starts the next hole with player 0 via the
                    // roster. A single player goes straight to the next hole.
                    if (ballCount != 1 && currentBall >= ballCount) {
                        hole++;
                        currentBall = 0;
                        state = 13;
                    } else {
                        if (ballCount == 1) {
                            hole++;
                        }
                        startBall();
                    }
                }
                break;

            case 8:
                if (AimController.landed || Level.platform.currentFrame() >= Level.platform.lastFrame(0)) {
                    // The camera follows the ball with arguments 0 while its screen x is between 0
                    // and screenWidth - 39, and with arguments 1 otherwise.
                    if (balls[currentBall].posX + CourseCamera.scrollX > 0 &&
                        balls[currentBall].posX + CourseCamera.scrollX < MathUtil.toFixed(screenWidth - 39)) {
                        CourseCamera.lookAt(balls[currentBall].posX, balls[currentBall].posY, -1, (byte)0, (byte)0);
                    } else {
                        CourseCamera.lookAt(balls[currentBall].posX, balls[currentBall].posY, -1, (byte)1, (byte)1);
                    }
                }

                if (!GameBase.isBusy() && hitPending) {
                    hitPending = false;
                    boolean allAtHole = true;
                    // Counts whether every player is retired. If so, the round ends here and the
                    // saved game is dropped.
                    for (int idx = 0; idx < ballCount; idx++) {
                        if (!balls[idx].retired) {
                            allAtHole = false;
                        }
                    }

                    if (allAtHole) {
                        if (mode == 2) {
                            state = 12;
                            finished = true;
                            settled = true;
                        } else {
                            finished = true;
                            waiting = true;
                            showHoleEnd();
                        }
                        Resources.deleteRecord("c");
                        break;
                    }

                    // checkStrokeLimit runs first and can itself finish the ball. The turn passes
                    // on unless this is the last of several players who is still in the hole. In
                    // that case the roster is shown, and the hole advances except in mode 2.
                    if ((checkStrokeLimit() && !balls[currentBall].retired) ||
                        currentBall + 1 != ballCount || ballCount == 1) {
                        nextTurn();
                        break;
                    }

                    state = 13;
                    if (mode != 2) {
                        hole++;
                    }
                }
                break;

            case 9:
                updateBallResult();
                break;

            case 10:
                updateBallStop();
                break;

            case 12:
                // In state 12, single-player mode 2 ends the course with finishCourse. Mode 0
                // below the last world advances the world, single-player rounds otherwise show the
                // scoreboard, and several players move to the roster.
                Level.resetTurrets();
                if (finished && !GameBase.isBusy()) {
                    if (mode == 2) {
                        if (ballCount != 1) {
                            state = 13;
                        } else {
                            finishCourse();
                            Resources.deleteRecord("c");
                        }
                    } else if (ballCount == 1) {
                        if (demoAvailable) {
                            showHoleEnd();
                        } else if (mode != 0 || world == 2) {
                            showHoleEnd();
                        } else {
                            advanceWorld();
                        }
                    } else {
                        hole++;
                        state = 13;
                    }
                }
                break;
        }

        // The shared world animation is skipped in states 0 and 11 and while a new world's level
        // has not yet been rebuilt. Items drift in world 2, bounce in world 1, and the boss is
        // updated on hole 9.
        if (state != 0 && state != 11 && !reloaded) {
            balls[currentBall].updateSprites();
            Level.updateEffects();
            Level.updateDust();
            Level.updateHazards();
            Level.updateCannons();
            Level.deactivateFinished(Level.platform);
            Level.deactivateFinished(Level.tailSprite);
            Level.deactivateFinished(Level.wingSprite);
            Level.updateTurrets();
            if (world == 2) {
                Level.updateItemDrift();
            } else if (world == 1) {
                Level.updateItemBounce();
            }
            if (hole == 9) {
                Level.updateBoss();
            }
        }

        // Counts frames since the hole start (startBall sets it to 0). The 70-frame wind cadence
        // reads it.
        frameCount++;
    }

    /**
     * Moves on to the next world. It drops the other two worlds' asset groups, rewinds gameplay to
     * state 0 and marks the level for a course-only reload. Every player's per-hole history is
     * cleared for the new world.
     */
    private static final void advanceWorld() {
        world++;

        switch (world) {
            case 0:
                imageLoader.unloadGroup(SpriteIds.world1Assets);
                imageLoader.unloadGroup(SpriteIds.world2Assets);
                imageLoader.unloadGroup(SpriteIds.world1Courses);
                imageLoader.unloadGroup(SpriteIds.world2Courses);
                break;
            case 1:
                imageLoader.unloadGroup(SpriteIds.world0Assets);
                imageLoader.unloadGroup(SpriteIds.world2Assets);
                imageLoader.unloadGroup(SpriteIds.world0Courses);
                imageLoader.unloadGroup(SpriteIds.world2Courses);
                break;
            case 2:
                imageLoader.unloadGroup(SpriteIds.world0Assets);
                imageLoader.unloadGroup(SpriteIds.world1Assets);
                imageLoader.unloadGroup(SpriteIds.world0Courses);
                imageLoader.unloadGroup(SpriteIds.world1Courses);
                break;
        }

        try {
            System.gc();
            Thread.sleep(50);
        } catch (Exception exc) {}

        TeamSetupScreen.commitTeam();
        state = 0;
        reloaded = true;

        for (int ballIdx = 0; ballIdx < ballCount; ballIdx++) {
            for (int resetIdx = 0; resetIdx < 9; resetIdx++) {
                balls[ballIdx].history[resetIdx] = 0;
            }
        }
    }

    /**
     * Holed-ball sequence for state 9. While Level.player is in mode 0, the score and bonuses are
     * recorded and the celebration starts: at or under par plays jingle 3, and over par plays 3 on
     * hole 9 and 4 on other holes.
     */
    private static final void updateBallResult() {
        if (Level.player.mode == 0) {
            recordScore();
            Level.player.play(1, true, true);
            lastTick = System.currentTimeMillis();

            // At or under par, the ball's ground height is set from its position and its spike
            // animation plays: animation 4 at stage 0, looping animation 0 at other stages.
            if (balls[currentBall].strokes <= CourseCamera.pars[hole - 1]) {
                balls[currentBall].groundY = balls[currentBall].posY;

                if (balls[currentBall].stage == 0) {
                    balls[currentBall].spikeAnim4.play(4, false, false);
                } else {
                    balls[currentBall].spikeAnim4.play(0, true, true);
                }

                if (settings[0] > 0) {
                    if (balls[currentBall].strokes <= CourseCamera.pars[hole - 1]) {
                        sound.stopSound(1);
                        sound.stopSound(2);
                        sound.playSound(3, 1);
                    } else {
                        sound.stopSound(1);
                        sound.stopSound(2);
                        sound.playSound(4, 1);
                    }
                }
            } else if (settings[0] > 0) {
                if (hole == 9) {
                    sound.stopSound(1);
                    sound.stopSound(2);
                    sound.playSound(3, 1);
                } else {
                    sound.stopSound(1);
                    sound.stopSound(2);
                    sound.playSound(4, 1);
                }
            }
        }

        // 1.5 s after the start, an over-par player's eye animation plays and alert mode turns on.
        // The backdrop is moved off, and the results move to state 10.
        if (System.currentTimeMillis() - lastTick >= 1500L) {
            if (balls[currentBall].strokes > CourseCamera.pars[hole - 1]) {
                if (balls[currentBall].stage == 0) {
                    balls[currentBall].eyeAnim.play(1, false, true);
                } else if (balls[currentBall].stage == 1) {
                    balls[currentBall].eyeAnim.restart(0, true, true);
                } else {
                    balls[currentBall].eyeAnim.play(0, true, true);
                }
                Creature.alertMode = true;
            }

            Level.placeSprite(Level.backdrop, -1, -1);
            resetCameraOffset();
            state = 10;
            Level.facingFlag = balls[currentBall].posX < CourseCamera.holeX;
            Level.jumper.active = true;
            // The jumper is placed 6 px left of and 7 px above the hole. facingFlag records
            // whether the ball is left of the hole, and climbing whether the jumper's y + 22
            // reaches the ball's y.
            Level.jumper.x = MathUtil.toInt(CourseCamera.holeX) - 6;
            Level.jumper.y = MathUtil.toInt(CourseCamera.holeY) - 7;
            Level.climbing = Level.jumper.y + 22 >= MathUtil.toInt(balls[currentBall].posY);
        }
    }

    /**
     * Aiming-state shot logic for state 2. It launches queued shots, fires the swing once its
     * animation reaches the strike frames, and otherwise moves the power meter.
     */
    private final void updateShot() {
        // A queued shot leaves only when AimController already has some velocity. A plain queued
        // shot then goes through the swing path below, and a replayed one is finished here.
        if (shotQueued && (AimController.velX != 0 || AimController.velY != 0)) {
            AimController.launchShot();
            if (!shotFromPower) {
                ballMoving = true;
            } else {
                CourseCamera.lookAt(AimController.ballX, AimController.ballY, AimController.aimAngle, (byte)0, (byte)0);
                shotFromPower = false;
                shotQueued = false;
            }
            resetTimer();
        }

        if (ballMoving) {
            // The shot fires once the swing animation is in mode 1 or 3, or the meter was at its
            // peak, and has reached frame 1 or later but not frame 6. A queued shot fires at once.
            if (((balls[currentBall].spriteAnim.mode == 1 || balls[currentBall].spriteAnim.mode == 3 || atPeak) &&
                (balls[currentBall].spriteAnim.currentFrame() >= 1 && balls[currentBall].spriteAnim.currentFrame() != 6)) || shotQueued) {
                aimLocked = false;
                state = 5;
                // Strength is basePower, plus 30 for a full swing, plus power × powerPerStep. For
                // example, basePower 10, powerPerStep 5 and power 4 on a full swing give 10 + 30 +
                // 20 = 60.
                AimController.shoot(balls[currentBall].basePower + (AimController.puttMode ? 0 : 30) + power * balls[currentBall].powerPerStep);
                AimController.shotPower = power;
                AimController.shotAngle = AimController.aimAngle;
                shotQueued = false;
            }
            return;
        } else if (launched) {
            // The meter bounces between 1 and peakPower. With a peak of 5 it runs 2, 3, 4, 5, then
            // 4, 3, 2, 1, then up again. A full swing gives vibration cue 3 each time it reaches
            // the peak.
            power += powerStep;
            if (power == 1 || power == peakPower) {
                powerStep = -powerStep;
                if (power == peakPower && !AimController.puttMode) {
                    playCue(3);
                }
            }
        }
    }

    /**
     * Result panels for state 10. Until the panels are open, lastTick keeps being reset, so the
     * two-second wait before automatic bonus counting starts from the moment they open.
     */
    private static final void updateBallStop() {
        if (panelsOpen) {
            if (!settled) {
                if (System.currentTimeMillis() > lastTick + 2000L) {
                    settled = balls[currentBall].spendBonus(false);
                }
            }
        } else {
            lastTick = System.currentTimeMillis();
        }

        Level.player.play(2, false, false);
        Level.resetTurrets();

        // The camera stays on the ball while it is on screen, or while the jumper is on the far
        // side or at least half a screen away in the direction the ball faces. Otherwise it moves
        // to the jumper.
        if (balls[currentBall].posX + CourseCamera.scrollX > 0 &&
            balls[currentBall].posX + CourseCamera.scrollX < MathUtil.toFixed(screenWidth - 41) ||
            (Level.jumper.x <= MathUtil.toInt(balls[currentBall].posX) || !Level.facingFlag) &&
            (Level.jumper.x >= MathUtil.toInt(balls[currentBall].posX) + (screenWidth >> 1) || Level.facingFlag)) {

            CourseCamera.lookAt(balls[currentBall].posX, balls[currentBall].posY, -1, (byte)0, (byte)0);
        } else {
            CourseCamera.lookAt(MathUtil.toFixed(Level.jumper.x), MathUtil.toFixed(Level.jumper.y), -1, (byte)0, (byte)0);
        }
    }

    public static final boolean checkStrokeLimit() {
        // Ends the ball once strokes go past par + 5. For example, on a par 3 the ninth stroke
        // ends it. A true result means finishBall has already run.
        if (balls[currentBall].strokes > CourseCamera.pars[hole - 1] + 5) {
            finishBall();
            return true;
        }
        return false;
    }

    /**
     * Ends the current ball's hole as out, at most once per finished shot, and moves to the result
     * state.
     */
    private static void finishBall() {
        if (!AimController.finished) {
            AimController.finishShot();
            // Out costs a life, as a retry does; once only, though state 8 checks again.
            balls[currentBall].lives--;
            balls[currentBall].countOffsetSteps(true);
        }
        // A ball is retired only when it has no lives left. Other finished balls play the hole
        // again.
        balls[currentBall].retired = balls[currentBall].lives <= 0;
        beginBallResult();
    }

    /**
     * Starts the out result in state 8. It clears the panel and settle flags so the panels slide
     * in again, plays jingle 4 if sound is on, and sets the eye animation by stage.
     */
    public static final void beginBallResult() {
        state = 8;
        settled = false;
        panelsOpen = false;

        if (settings[0] > 0) {
            sound.stopSound(1);
            sound.stopSound(2);
            sound.playSound(4, 1);
        }

        if (balls[currentBall].stage == 0) {
            balls[currentBall].eyeAnim.play(1, false, true);
        } else if (balls[currentBall].stage == 2) {
            balls[currentBall].eyeAnim.restart(0, true, false);
        } else {
            balls[currentBall].eyeAnim.restart(0, true, true);
        }

        Creature.alertMode = true;
        resetCameraOffset();
    }

    /**
     * Works out the hole's bonuses from the history entry against par. Lives earn 100 each, and
     * coins earn 250 each via cursorA. At or under par, the high bonus is (1000 - slope × 1000) ×
     * (difficulty + 1); for example, 2 under on difficulty 1 gives 3000 × 2 = 6000.
     */
    private static void recordScore() {
        balls[currentBall].slope = balls[currentBall].history[hole - 1] - CourseCamera.pars[hole - 1];
        balls[currentBall].pendingBonusLow = balls[currentBall].lives * 100;

        if (balls[currentBall].slope <= 0) {
            balls[currentBall].pendingBonusHigh = (1000 - balls[currentBall].slope * 1000) * (difficulty + 1);
        } else {
            balls[currentBall].pendingBonusHigh = 0;
        }

        balls[currentBall].pendingBonusMid = balls[currentBall].cursorA * 250;
        settled = false;
        panelsOpen = false;

        // Finishing a hole unlocks the next one, index + 1, outside mode 2, hole 9 and the demo.
        // For example, world 0, difficulty 0, hole 3 unlocks entry 3.
        if (mode != 2 && hole != 9 && !demoAvailable) {
            locked[world * 9 + 27 * difficulty + (hole - 1) + 1] = false;
        }
    }

    /**
     * Draws a gameplay frame. The scoreboard and roster states replace the world view, and every
     * other state draws the world and then the HUD for that state.
     */
    private static final void drawGameplay(Graphics graphics) {
        switch (state) {
            case 0:
            case 7:
                return;

            case 11:
                if (mode == 2) {
                    return;
                }
                if (waiting) {
                    menu.drawGrid(graphics, 9, 0);
                    return;
                }
                menu.drawStats(graphics, 9, 11);
                return;

            case 13:
                menu.drawRoster(graphics);
                return;

            default:
                drawWorld(graphics);

                if (showDebugStats) {
                    drawDebugStats(graphics);
                }

                switch (state) {
                    case 2:
                    case 4:
                    case 5:
                        // The aim line, top bar and spin marker are hidden while looking around.
                        // The aim line is also hidden during flight.
                        if (!lookAround) {
                            if (state != 5) {
                                AimController.drawAimLine(graphics);
                            }
                            TeamSetupScreen.drawTopBar(graphics);
                            if (!AimController.puttMode) {
                                TeamSetupScreen.drawPlayerMarker(graphics, spinUpHeld, spinDownHeld, AimController.spin);
                                spinUpHeld = false;
                                spinDownHeld = false;
                            }
                        }
                        if (launched) {
                            TeamSetupScreen.drawPowerMeter(graphics, power);
                        }
                        break;

                    case 8:
                    case 10:
                    case 12:
                        drawBalls(graphics);
                        break;
                }

                // The header is hidden while looking around, but the status bar is always drawn
                // and is told whether look-around is on.
                if (state != 0) {
                    if (!lookAround) {
                        TeamSetupScreen.drawHeader(graphics);
                    }
                    TeamSetupScreen.drawStatusBar(graphics, lookAround);
                }
        }
    }

    private static final void drawDebugStats(Graphics graphics) {
        // The clip is reset first because drawClipped and other routines leave it narrowed.
        graphics.setClip(0, 0, screenWidth, screenHeight);

        BaseScreen.menuItems[2].drawChar(graphics, 1, 38, (byte)'X');
        BaseScreen.drawNumber(graphics, MathUtil.toInt(AimController.velX), 10, 38, 2);
        BaseScreen.menuItems[2].drawChar(graphics, 1, 50, (byte)'Y');
        BaseScreen.drawNumber(graphics, MathUtil.toInt(AimController.velY), 10, 50, 2);
        BaseScreen.menuItems[2].drawChar(graphics, 1, 62, (byte)'A');
        BaseScreen.drawNumber(graphics, MathUtil.toInt(AimController.shotAngle), 10, 62, 2);
        BaseScreen.menuItems[2].drawChar(graphics, 1, 74, (byte)'P');
        BaseScreen.drawNumber(graphics, AimController.shotPower, 10, 74, 2);
        BaseScreen.menuItems[2].drawChar(graphics, 1, 86, (byte)'S');
        BaseScreen.drawNumber(graphics, AimController.shotSpeed, 10, 86, 2);
        BaseScreen.menuItems[2].drawChar(graphics, 1, 98, (byte)'F');
        // Frames per second from frameTime in milliseconds. For example, 50 ms gives 1000 / 50 =
        // 20.
        BaseScreen.drawNumber(graphics, (int)(1000L / frameTime), 10, 98, 2);
    }

    /**
     * Chooses the result panel to draw. While resetting, the old panels slide back out, and then
     * the unlock banner slides in via stepCameraIn. A retired player gets the turn banner, and
     * other players get the three-part hole result.
     */
    private static final void drawBalls(Graphics graphics) {
        if (holeDone && !resetting) {
            menu.drawTitle(graphics, screenWidth - offsetX, screenWidth - offsetY);
            if (scrolling) {
                stepCameraIn();
            }
        } else if (balls[currentBall].retired) {
            menu.drawTurnBanner(graphics, screenWidth - offsetX, screenWidth - offsetY);
        } else {
            menu.drawHoleResult(graphics, screenWidth - offsetX, screenWidth - offsetY, (screenWidth << 1) - offsetZ);
        }

        if (!panelsOpen) {
            stepCameraOut();
        } else if (resetting) {
            stepCameraReset();
        }
    }

    /**
     * Draws in layers, each over the last: background, hazards below the course except in world 2,
     * chains in world 1, course, markers, cannons, then world 2's hazards, shots and items, the
     * ball, platforms, dust, turrets, the boss on hole 9, backdrop and the aim overlay.
     */
    private static final void drawWorld(Graphics graphics) {
        int scrollX = MathUtil.toInt(CourseCamera.scrollX);
        int scrollY = MathUtil.toInt(CourseCamera.scrollY);

        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (world != 2) {
            Level.drawHazards(graphics, scrollX, scrollY);
        }
        if (world == 1) {
            Level.drawItemChains(graphics, scrollX, scrollY);
        }

        CourseCamera.draw(graphics);
        Level.drawMarkers(graphics, scrollX, scrollY);
        Level.drawCannons(graphics, scrollX, scrollY);

        if (world == 2) {
            Level.drawHazards(graphics, scrollX, scrollY);
            Level.drawShots(graphics, scrollX, scrollY);
            Level.drawItems(graphics, scrollX, scrollY);
        }

        balls[currentBall].render(graphics);
        Level.drawPlatforms(graphics, scrollX, scrollY);
        Level.drawDust(graphics, scrollX, scrollY);
        Level.drawTurrets(graphics, scrollX, scrollY);

        if (hole == 9) {
            Level.drawBoss(graphics, scrollX, scrollY);
        }

        Level.drawBackdrop(graphics, scrollX, scrollY);
        AimController.draw(graphics);
    }

    /**
     * Slides a panel in from the right in 16 px steps: X first, then Y, each clamped at
     * screenWidth. For example, on a 240 px screen each takes 15 frames. When both are in, the
     * help panel moves on to its fade phase, but the unlock banner just stops.
     */
    private static final void stepCameraIn() {
        if (screenWidth - offsetX > 0) {
            offsetX += 0x10;
            return;
        }

        offsetX = screenWidth;

        if (screenWidth - offsetY > 0) {
            offsetY += 0x10;
        } else if (screenWidth - offsetY < 0) {
            offsetY = screenWidth;
        } else {
            if (!holeDone) {
                offsetX = 0;
                fadingIn = true;
            }
            scrolling = false;
        }
    }

    /**
     * Drives the second phase of the help panel. The first 16 frames step offsetX by 1 while
     * returning 0, so the panel holds at the left. After that it moves right 16 px a frame until
     * it reaches screenWidth, then fading ends.
     */
    private static final int stepFade() {
        if (offsetX < 0x10) {
            offsetX++;
        } else if (offsetX < screenWidth) {
            offsetX += 0x10;
        } else {
            offsetX = screenWidth;
            fadingIn = false;
        }

        if (offsetX < 0x10) {
            return 0;
        }
        return offsetX;
    }

    /**
     * The three panel offsets open in sequence, X then Y then Z, in 16 px steps. panelsOpen is set
     * once Z passes 2 × screenWidth, and that is what lets confirm act.
     */
    private static final void stepCameraOut() {
        if (screenWidth - offsetX > 0) {
            offsetX += 0x10;
            return;
        }

        offsetX = screenWidth;

        if (screenWidth - offsetY > 0) {
            offsetY += 0x10;
        } else {
            offsetY = screenWidth;
            offsetZ += 0x10;
        }

        // Z keeps growing by 16 after Y is done and is clamped only once it passes twice the
        // screen width.
        if ((screenWidth << 1) - offsetZ < 0) {
            offsetZ = screenWidth << 1;
            panelsOpen = true;
        }
    }

    /**
     * Slides all three panel offsets back 16 px a frame. When all are at or below zero, they are
     * zeroed and resetting ends, which lets drawBalls switch to the unlock banner.
     */
    private static final void stepCameraReset() {
        offsetX -= 0x10;
        offsetY -= 0x10;
        offsetZ -= 0x10;

        if (offsetX <= 0 && offsetY <= 0 && offsetZ <= 0) {
            offsetX = 0;
            offsetY = 0;
            offsetZ = 0;
            resetting = false;
        }
    }

    /**
     * One-time setup, run from updateGame screen 2. Settings are loaded before the sound player so
     * the vibration setting can be cleared when the device cannot vibrate. locked is built before
     * loadScores, which overwrites it from record "b" when that record exists.
     */
    private final void initGame() {
        imageLoader.init(1, 768, 16384, "data");
        settings = new int[3];
        loadSettings();
        menu = new TeamSetupScreen(this);
        menu.init(this, TeamSetupScreen.menuTable, 15);
        sound = new SoundPlayer();
        // Sound slots equal half the music-list length, since each entry is a pair: 12 >> 1 = 6.
        sound.init(imageLoader, (introTrack.length + sharedTracks.length + world0Tracks.length) >> 1, Display.getDisplay(midlet));
        sound.autoStop = false;
        sound.repeatMode = 1;
        if (!sound.supportsVibration()) {
            settings[2] = 0;
        }

        AimController.init(this);
        CourseCamera.init(this);
        balls = new Creature[3];

        int idx = 3;
        while (--idx >= 0) {
            balls[idx] = new Creature(screenWidth, screenHeight);
        }

        Level.init(screenWidth, screenHeight);
        currentBall = 0;
        random = new Random(System.currentTimeMillis());
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        imageIndex = 0;
        TeamSetupScreen.slotUsed = new boolean[3];
        locked = new boolean[81];

        // Only entry 0 starts playable. loadScores returns silently on a read error and keeps
        // whatever it had read up to that point.
        for (int idx2 = 1; idx2 < locked.length; idx2++) {
            locked[idx2] = true;
        }

        loadScores();

        initialized = true;
        shotQueued = false;
    }

    /**
     * Pauses timers. Only the first pause, while suspendState is 0, opens the pause menu and moves
     * suspendState to 1. Gameplay sound is paused so it can be resumed, and sound on other screens
     * is stopped.
     */
    public final void pause() {
        paused = true;
        GameBase.pauseTimers();

        if (suspendState == 0) {
            TeamSetupScreen.resetCursor();
            menu.pause();
            suspendState = 1;
        }

        if (sound != null) {
            if (screenState == 9) {
                sound.pause();
            } else {
                sound.stopAll();
            }
        }
    }

    /**
     * Runs on returning from a suspend and does nothing before initGame. From gameplay or level
     * loading it shows the pause menu on page 0x1c (mode 2 or loading) or -23. suspendState 3
     * makes the next updateGame restart the sound.
     */
    public final void resume() {
        if (initialized) {
            if (screenState == 9 || screenState == 13) {
                if (screenState == 13) {
                    resumeFromGame = true;
                    imageLoader.loadState = 4;
                }
                pause();
                if (mode == 2 || screenState == 13) {
                    menu.goTo(0x1c);
                } else {
                    menu.goTo(-23);
                }
                screenState = 10;
            } else if (screenState == 11) {
                screenState = 8;
            }
            suspendState = 3;
        }
    }

    /**
     * Stops the loop before releasing the game objects. The initialized test skips the release
     * when initGame never ran, and it clears the flag so a second close does nothing more.
     */
    public final void close() {
        screenState = 1;
        setRunning(false);
        shutdown();

        if (initialized) {
            int idx = 3;
            while (--idx >= 0) {
                if (balls[idx] != null) {
                    balls[idx].close();
                    balls[idx] = null;
                }
            }
            menu.close();
            CourseCamera.close();
            AimController.close();
            Level.close();
            menu = null;
            initialized = false;
            image = null;
        }
        super.close();
    }

    public final void restartMidlet() {
        paused = false;
        midlet.restart();
    }

    /**
     * Builds the level for screen 13. Restoring replays the saved round, and otherwise hole 1
     * starts (the stored hole in mode 2). The background and menu action rows are chosen
     * afterwards from world and mode.
     */
    private static void loadLevel(boolean skipBallReset) {
        if (mode != 2 && !restoring) {
            hole = 1;
        }
        if (!restoring) {
            currentBall = 0;
        }

        // restoring stays true through startBall and resetBall, so they take the loaded positions
        // and do not overwrite record "c". The final stroke check ends a ball whose saved count is
        // already over the limit.
        if (restoring) {
            int idx = ballCount;
            while (--idx >= 0) {
                balls[idx].start(balls[idx].stage);
            }
            Level.setup(world);
            loadProgress();
            startBall();
            resetBall();
            CourseCamera.resetView();
            restoring = false;
            checkStrokeLimit();
        } else {
            // After advanceWorld only the course changes, so totals carry over. Otherwise each
            // player restarts at its stored stage.
            if (skipBallReset) {
                CourseCamera.setCourse(world);
            } else {
                int idx = ballCount;
                while (--idx >= 0) {
                    balls[idx].start(balls[idx].stage);
                }
            }
            Level.setup(world);
            startBall();
            AimController.setPosition(CourseCamera.teeX, CourseCamera.teeY, true);
        }

        CourseCamera.prepareWorld(world);

        if (world == 0) {
            image = imageLoader.loadImage(42L);
        } else if (world == 1) {
            image = imageLoader.loadImage(55L);
        } else {
            image = imageLoader.loadImage(69L);
        }

        finished = false;
        TeamSetupScreen.cursorImage = imageLoader.loadImage(9L);
        if (mode == 2) {
            menu.updateActionRowA();
        } else {
            menu.updateActionRowB();
        }
    }

    public static final void startBall() {
        // Lock index = world * 9 + 27 * difficulty + (hole - 1). This gives 3 difficulties × 3
        // worlds × 9 holes = 81 entries. For example, world 1, difficulty 2, hole 4 gives 9 + 54 +
        // 3 = 66. Starting a hole sets its entry to false.
        locked[world * 9 + 27 * difficulty + hole - 1] = false;

        // Stops everything and plays track 1 at each hole start, if sound is on and the game is
        // not paused.
        if (settings[0] > 0 && !paused) {
            sound.stopAll();
            sound.playSound(1, 1);
        }
        if (!restoring) {
            state = 0;
        }

        // Skips retired players and wraps to 0. At least one player must still be in play, or this
        // never ends.
        while (balls[currentBall].retired) {
            currentBall++;
            if (currentBall >= ballCount) {
                currentBall = 0;
            }
        }

        Level.reset();
        // Only difficulty 2 gets wind, and other difficulties zero it.
        if (difficulty == 2) {
            AimController.initWind();
        } else {
            AimController.windX = 0;
            AimController.windY = 0;
        }

        switch (world) {
            case 0:
                // The course tables are indexed by hole itself, not hole - 1.
                CourseCamera.load(imageLoader.getData(SpriteIds.world0Courses[hole]));
                break;
            case 1:
                CourseCamera.load(imageLoader.getData(SpriteIds.world1Courses[hole]));
                break;
            case 2:
                CourseCamera.load(imageLoader.getData(SpriteIds.world2Courses[hole]));
                break;
        }

        if (restoring) {
            // A restored ball goes 4 units below the loaded aim point, matching the offset used
            // when the aim point is set from the ball.
            balls[currentBall].placeAt(AimController.ballX, AimController.ballY + MathUtil.toFixed(4));
        } else {
            // A fresh hole starts at stroke 1, not 0. Together with checkStrokeLimit, this bounds
            // a hole at par + 5 strokes.
            balls[currentBall].strokes = 1;
            balls[currentBall].placeAt(CourseCamera.teeX, CourseCamera.teeY + MathUtil.toFixed(4));
            AimController.setPosition(balls[currentBall].posX,
                            balls[currentBall].posY - MathUtil.toFixed(4),
                            false);
        }

        balls[currentBall].spriteAnim.play(0, false, false);
        if (balls[currentBall].stage == 0) {
            balls[currentBall].spikeAnim4.play(3, false, false);
        } else {
            balls[currentBall].spikeAnim4.play(0, true, true);
        }

        // Clears the coin count and the power meter, and takes the meter peak from this ball's
        // powerSteps.
        balls[currentBall].cursorA = 0;
        power = 1;
        powerStep = 1;
        peakPower = balls[currentBall].powerSteps;
        frameCount = 0;
        lastTick = 0;
        aiming = false;

        // A fresh hole clears the panel offsets and starts the help panel sliding in via
        // drawTransition. It also saves the round so a later restore resumes at this hole.
        if (!restoring) {
            offsetX = 0;
            offsetY = 0;
            offsetZ = 0;
            scrolling = true;
            resetting = false;
            holeDone = false;
            saveProgress();
        }
    }

    /**
     * Puts the current ball back into aiming (state 2) where it lies. A putt faces toward the
     * hole's x, and a full swing takes its facing and default angle from AimController. The camera
     * is re-centred, with -1 for the angle on a putt.
     */
    private static final void resetBall() {
        clearKeys();
        state = 2;
        balls[currentBall].placeAt(balls[currentBall].posX, balls[currentBall].posY);
        AimController.setPosition(balls[currentBall].posX,
                        balls[currentBall].posY - MathUtil.toFixed(4),
                        false);

        if (AimController.puttMode) {
            if (balls[currentBall].posX < CourseCamera.holeX) {
                AimController.direction = 1;
            } else {
                AimController.direction = -1;
            }
        } else {
            AimController.direction = AimController.facingDirection();
            if (AimController.direction == 1) {
                AimController.aimAngle = AimController.baseAngle;
            } else {
                AimController.aimAngle = 737280 - AimController.baseAngle;
            }
        }

        balls[currentBall].mirrored = AimController.isMirrored(AimController.direction);
        balls[currentBall].spriteAnim.play(0, false, false);
        power = 1;
        powerStep = 1;
        ballMoving = false;
        launched = false;
        AimController.aimReady = true;

        CourseCamera.lookAt(AimController.ballX,
                       AimController.ballY,
                       AimController.puttMode ? -1 : AimController.aimAngle,
                       (byte)1, (byte)1);

        // Turns off all five spikeExtra effects left from the last shot.
        int idx = 5;
        while (--idx >= 0) {
            balls[currentBall].spikeExtra[idx].active = false;
        }

        if (!restoring) {
            saveProgress();
        }
    }

    /**
     * Starts the swing: animation 3 for a putt, 1 for a full swing. updateShot then fires when the
     * swing frames are reached. atPeak also adds the spikeExtra[0] effect.
     */
    private static final void launchBall() {
        AimController.direction = 0;
        atPeak = power >= peakPower && !AimController.puttMode;

        if (AimController.puttMode) {
            balls[currentBall].spriteAnim.play(3, true, false);
        } else {
            balls[currentBall].spriteAnim.play(1, true, false);
            if (atPeak) {
                balls[currentBall].spikeExtra[0].active = true;
                balls[currentBall].spikeExtra[0].play(0, true, true);
            }
        }

        ballMoving = true;
    }

    /**
     * Passes play on after a shot. In state 8 the same player restarts the hole once nothing is
     * busy. A holed ball moves to state 7 for the next player, and otherwise the ball is set up
     * for its next stroke.
     */
    public final void nextTurn() {
        if (state == 8) {
            if (!GameBase.isBusy()) {
                startBall();
            }
        } else if (balls[currentBall].holed) {
            state = 7;
        } else {
            resetBall();
        }
    }

    /**
     * A missing record "a" leaves settings[0] and settings[1] at 0 and turns vibration on. A
     * record with only two bytes also gets vibration on.
     */
    private static final void loadSettings() {
        byte[] data = Resources.loadRecord("a");

        if (data == null) {
            settings[2] = 1;
        } else {
            settings[0] = data[0];
            settings[1] = data[1];
            byte vibration = 1;
            if (data.length >= 3) {
                vibration = data[2];
            }
            settings[2] = vibration;
        }
    }

    /**
     * Each setting is narrowed to a byte. Nothing is written while imageLoader is null.
     */
    public static final void saveSettings() {
        byte[] data = new byte[3];
        data[0] = (byte)settings[0];
        data[1] = (byte)settings[1];
        data[2] = (byte)settings[2];
        if (imageLoader != null) {
            imageLoader.saveRecord("a", data);
        }
    }

    /**
     * Reads record "b" in the exact order saveScores writes it: stats (5 ints and 1 byte), 4 × 5
     * board entries of score, time and 4 name bytes, 27 course records of the same shape, then 81
     * unlock flags. That comes to 21 + 240 + 324 + 81 = 666 bytes.
     */
    private static final void loadScores() {
        byte[] data = Resources.loadRecord("b");

        if (data == null) {
            // With no record, default boards are built. The unlock table keeps the values initGame
            // gave it.
            resetScores();
            return;
        }

        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);

        try {
            totalStrokes = dataStream.readInt();
            bestCoinRun = dataStream.readByte();
            longestMiss = dataStream.readInt();
            maxHitError = dataStream.readInt();
            totalMisses = dataStream.readInt();
            holesInOne = dataStream.readInt();

            int outerIdx = 0;
            while (outerIdx < scores.length) {
                for (int innerIdx = 0; innerIdx < 5; innerIdx++) {
                    scores[outerIdx][innerIdx] = dataStream.readInt();
                    times[outerIdx][innerIdx] = dataStream.readInt();
                    dataStream.read(scoreNames[outerIdx][innerIdx], 0, 4);
                }
                outerIdx++;
            }

            outerIdx = 0;
            while (outerIdx < courseScores.length) {
                courseScores[outerIdx] = dataStream.readInt();
                courseTimes[outerIdx] = dataStream.readInt();
                dataStream.read(courseNames[outerIdx], 0, 4);
                outerIdx++;
            }

            outerIdx = 0;
            while (outerIdx < locked.length) {
                locked[outerIdx] = dataStream.readBoolean();
                outerIdx++;
            }

            dataStream.close();
            byteStream.close();
        } catch (Throwable exc) {
            return;
        }
    }

    public static final void unlockAllCourses() {
        // Does nothing in the demo.
        if (!demoAvailable) {
            for (int courseIdx = 0; courseIdx < locked.length; courseIdx++) {
                locked[courseIdx] = false;
            }
        }
    }

    /**
     * Drops the saved round, relocks everything but entry 0 and restores the default boards. These
     * changes reach storage only when saveScores runs.
     */
    public static final void resetProgress() {
        Resources.deleteRecord("c");
        locked[0] = false;

        int courseIdx = 1;
        while (courseIdx < locked.length) {
            locked[courseIdx] = true;
            courseIdx++;
        }

        resetScores();
    }

    /**
     * Also clears the name-entry cursor. The boards are filled through insertScore so each stays
     * in descending order.
     */
    public static final void resetScores() {
        TeamSetupScreen.slotLetters = new byte[4];
        TeamSetupScreen.cursorCol = 0;
        TeamSetupScreen.letterIndex = 0;

        int boardIdx = 0;
        while (boardIdx < scores.length) {
            for (int colIdx = 0; colIdx < 5; colIdx++) {
                scores[boardIdx][colIdx] = 0;
                times[boardIdx][colIdx] = 0;
                for (int charIdx = 0; charIdx < 4; charIdx++) {
                    scoreNames[boardIdx][colIdx][charIdx] = 0;
                }
            }
            boardIdx++;
        }

        // Default scoreboard entries, one per rank
        byte[][] names = {
            {71, 76, 70, 0},
            {80, 65, 82, 0},
            {69, 71, 76, 0},
            {84, 69, 69, 0},
            {80, 85, 84, 0}
        };

        int[] scoreValues = {50000, 40000, 30000, 20000, 10000};
        int[] bigScoreValues = {200000, 150000, 100000, 50000, 10000};
        boardIdx = 0;
        while (boardIdx < scoreValues.length) {
            // Default times run -10, -8, -6, -4, -2 down the ranks. Board 3 gets the larger
            // default scores.
            insertScore(0, scoreValues[boardIdx], -2 * (scoreValues.length - boardIdx), names[boardIdx]);
            insertScore(1, scoreValues[boardIdx], -2 * (scoreValues.length - boardIdx), names[boardIdx]);
            insertScore(2, scoreValues[boardIdx], -2 * (scoreValues.length - boardIdx), names[boardIdx]);
            insertScore(3, bigScoreValues[boardIdx], -2 * (scoreValues.length - boardIdx), names[boardIdx]);
            boardIdx++;
        }

        int courseIdx = 0;
        while (courseIdx < courseScores.length) {
            courseScores[courseIdx] = 0;
            courseTimes[courseIdx] = 0;
            for (int charIdx = 0; charIdx < 4; charIdx++) {
                courseNames[courseIdx][charIdx] = 0;
            }
            courseIdx++;
        }

        courseIdx = 0;
        while (courseIdx < 27) {
            // Every course record starts at 5000, with time -1 and the first default name.
            setCourseRecord(courseIdx, 5000, -1, names[0]);
            courseIdx++;
        }

        totalStrokes = 0;
        bestCoinRun = 0;
        longestMiss = 0;
        maxHitError = 0;
        totalMisses = 0;
        holesInOne = 0;
    }

    /**
     * Writes the round in progress to record "c" in the order loadProgress reads it. Only the
     * current player's stroke count is stored. Any write error drops the whole save, because the
     * record is written only after every field succeeds.
     */
    public static final void saveProgress() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            dataStream.writeInt(AimController.ballX);
            dataStream.writeInt(AimController.ballY);
            dataStream.writeInt(AimController.aimAngle);
            dataStream.writeInt(AimController.velX);
            dataStream.writeByte(world);
            dataStream.writeByte(hole);
            dataStream.writeByte(difficulty);
            dataStream.writeByte(mode);
            dataStream.writeByte(ballCount);
            dataStream.writeByte(currentBall);

            for (int idx = 0; idx < ballCount; idx++) {
                dataStream.writeByte(balls[idx].stage);
            }

            dataStream.writeByte(balls[currentBall].strokes);

            for (int ballIdx = 0; ballIdx < ballCount; ballIdx++) {
                dataStream.writeByte(balls[ballIdx].lives);
                dataStream.writeInt(balls[ballIdx].drift);
                dataStream.writeInt(balls[ballIdx].cursorA);
                dataStream.writeInt(balls[ballIdx].cursorB);
                dataStream.writeInt(balls[ballIdx].totalScore);
                dataStream.writeInt(balls[ballIdx].trail);

                for (int holeIdx = 0; holeIdx < 9; holeIdx++) {
                    dataStream.writeByte(balls[ballIdx].history[holeIdx]);
                }
            }

            dataStream.writeBoolean(Level.hazardBoss.mode == 1);
            dataStream.writeInt(Level.hazardBoss.y);

            // Dust, hazard and turret flags take 40 / 8 = 5 bytes, 1 byte and 1 byte. Hazards in
            // mode 1 are stored as inactive.
            writeFlags(dataStream, 40, Level.dustSprites, false);
            writeFlags(dataStream, 6, Level.hazardSprites, true);
            writeFlags(dataStream, 4, Level.turretSprites, false);

            dataStream.close();
            byteStream.close();

            byte[] data = byteStream.toByteArray();
            imageLoader.saveRecord("c", data);
        } catch (Throwable exc) {
            return;
        }
    }

    // Packs the active flags eight to a byte
    private static final void writeFlags(DataOutputStream dataStream, int count, Hazard[] flags, boolean filterAnim) {
        int bitPos = 0;
        byte packed = 0;

        int idx = 0;
        while (idx < count) {
            if (flags[idx].active) {
                // The loop yields 1 << bitPos. For bitPos 3 the mask starts at 2 and is doubled
                // twice, giving 8.
                int mask = (bitPos == 0) ? 1 : 2;
                for (int shiftIdx = 0; shiftIdx < bitPos - 1; shiftIdx++) {
                    mask *= 2;
                }
                if (!filterAnim || flags[idx].mode != 1) {
                    packed |= mask;
                }
            }

            bitPos++;
            // A full byte is written after every eighth flag. The last partial byte is written
            // after the loop, so 6 flags use bits 0 to 5 of one byte.
            if (bitPos > 7) {
                try {
                    dataStream.writeByte(packed);
                } catch (Throwable exc) {}
                packed = 0;
                bitPos = 0;
            }
            idx++;
        }

        if (bitPos != 0) {
            try {
                dataStream.writeByte(packed);
            } catch (Throwable exc) {
                return;
            }
        }
    }

    /**
     * Reverses writeFlags. It reads one byte per group of up to eight flags and sets each active
     * flag from its bit, stopping at count even mid-byte.
     */
    private static final void readFlags(DataInputStream dataStream, int count, Hazard[] flags) {
        byte packed = 0;
        int idx = 0;

        while (idx < count) {
            try {
                packed = dataStream.readByte();
            } catch (Throwable exc) {}

            int bitPos = 0;
            while (bitPos < 8) {
                int mask = (bitPos == 0) ? 1 : 2;
                for (int shiftIdx = 0; shiftIdx < bitPos - 1; shiftIdx++) {
                    mask *= 2;
                }

                flags[idx].active = (packed & mask) != 0;
                idx++;
                if (idx >= count) {
                    break;
                }
                bitPos++;
            }
        }
    }

    /**
     * Restores the round from record "c" and returns false when there is none. On a read error it
     * also returns false, and any fields already read stay applied.
     */
    public static final boolean loadProgress() {
        byte[] data = Resources.loadRecord("c");
        if (data == null) {
            return false;
        }

        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);

        try {
            AimController.ballX = dataStream.readInt();
            AimController.ballY = dataStream.readInt();
            AimController.aimAngle = dataStream.readInt();
            AimController.velX = dataStream.readInt();
            world = dataStream.readByte();
            hole = dataStream.readByte();
            difficulty = dataStream.readByte();
            mode = dataStream.readByte();
            ballCount = dataStream.readByte();
            currentBall = dataStream.readByte();

            int ballIdx = 0;
            while (ballIdx < ballCount) {
                balls[ballIdx].stage = dataStream.readByte();
                ballIdx++;
            }

            balls[currentBall].strokes = dataStream.readByte();

            ballIdx = 0;
            while (ballIdx < ballCount) {
                balls[ballIdx].lives = dataStream.readByte();
                balls[ballIdx].retired = balls[ballIdx].lives <= 0;
                balls[ballIdx].drift = dataStream.readInt();
                balls[ballIdx].cursorA = dataStream.readInt();
                balls[ballIdx].cursorB = dataStream.readInt();
                balls[ballIdx].totalScore = dataStream.readInt();
                balls[ballIdx].trail = dataStream.readInt();

                for (int holeIdx = 0; holeIdx < 9; holeIdx++) {
                    balls[ballIdx].history[holeIdx] = dataStream.readByte();
                }
                ballIdx++;
            }

            // The level is set up before the boss and flag data are applied, so the saved values
            // overwrite whatever Level.setup left.
            Level.setup(world);

            // A stored true puts the boss in its hit form (height 6, animation 1, active).
            // Otherwise it gets height 17 and looping animation 0. Its y is read in both cases.
            boolean bossHit = dataStream.readBoolean();
            if (bossHit) {
                Level.hazardBoss.height = 6;
                Level.hazardBoss.play(1, true, false);
                Level.hazardBoss.active = true;
                Level.hazardBoss.y = dataStream.readInt();
            } else {
                Level.hazardBoss.height = 17;
                Level.hazardBoss.play(0, true, true);
                Level.hazardBoss.y = dataStream.readInt();
            }

            readFlags(dataStream, 40, Level.dustSprites);
            readFlags(dataStream, 6, Level.hazardSprites);
            readFlags(dataStream, 4, Level.turretSprites);

            dataStream.close();
            byteStream.close();
            return true;
        } catch (Throwable exc) {
            return false;
        }
    }

    /**
     * Writes stats, boards, course records and unlock flags to record "b". Each name array goes
     * out whole, so each must hold 4 bytes for loadScores to stay aligned.
     */
    public static final void saveScores() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            dataStream.writeInt(totalStrokes);
            dataStream.writeByte(bestCoinRun);
            dataStream.writeInt(longestMiss);
            dataStream.writeInt(maxHitError);
            dataStream.writeInt(totalMisses);
            dataStream.writeInt(holesInOne);

            for (int boardIdx = 0; boardIdx < scores.length; boardIdx++) {
                for (int colIdx = 0; colIdx < 5; colIdx++) {
                    dataStream.writeInt(scores[boardIdx][colIdx]);
                    dataStream.writeInt(times[boardIdx][colIdx]);
                    dataStream.write(scoreNames[boardIdx][colIdx]);
                }
            }

            for (int courseIdx = 0; courseIdx < courseScores.length; courseIdx++) {
                dataStream.writeInt(courseScores[courseIdx]);
                dataStream.writeInt(courseTimes[courseIdx]);
                dataStream.write(courseNames[courseIdx]);
            }

            for (int unlockIdx = 0; unlockIdx < locked.length; unlockIdx++) {
                dataStream.writeBoolean(locked[unlockIdx]);
            }

            dataStream.close();
            byteStream.close();

            byte[] data = byteStream.toByteArray();
            imageLoader.saveRecord("b", data);
        } catch (Throwable exc) {
            return;
        }
    }

    /**
     * Copies exactly four name bytes, so name must be at least four long.
     */
    public static final void setCourseRecord(int courseIdx, int score, int time, byte[] name) {
        courseScores[courseIdx] = score;
        courseTimes[courseIdx] = time;

        for (int charIdx = 0; charIdx <= 3; charIdx++) {
            courseNames[courseIdx][charIdx] = name[charIdx];
        }
    }

    /**
     * Each board is kept in descending order, with 5 entries. Because of the strict comparison, a
     * new score equal to an existing one goes before it. For example, inserting 30000 into
     * 50000,40000,30000,20000,10000 puts it at position 3, and 10000 drops off. This returns false
     * when the score is below all five.
     */
    public static final boolean insertScore(int boardIdx, int score, int time, byte[] name) {
        int posIdx = 0;
        while (posIdx < 5 && score < scores[boardIdx][posIdx]) {
            posIdx++;
        }

        if (posIdx >= 5) {
            return false;
        }

        // The new rows replace the old row arrays, which are left unmodified. Shifted entries keep
        // their name arrays. The new name is copied in up to its own length, so it must be at most
        // four bytes.
        int[] newScores = new int[5];
        int[] newTimes = new int[5];
        byte[][] newNames = new byte[5][4];

        int copyIdx = 0;
        while (copyIdx < posIdx) {
            newScores[copyIdx] = scores[boardIdx][copyIdx];
            newTimes[copyIdx] = times[boardIdx][copyIdx];
            newNames[copyIdx] = scoreNames[boardIdx][copyIdx];
            copyIdx++;
        }

        copyIdx = posIdx;
        while (copyIdx < 4) {
            newScores[copyIdx + 1] = scores[boardIdx][copyIdx];
            newTimes[copyIdx + 1] = times[boardIdx][copyIdx];
            newNames[copyIdx + 1] = scoreNames[boardIdx][copyIdx];
            copyIdx++;
        }

        newScores[posIdx] = score;
        newTimes[posIdx] = time;
        System.arraycopy(name, 0, newNames[posIdx], 0, name.length);

        scores[boardIdx] = newScores;
        times[boardIdx] = newTimes;
        scoreNames[boardIdx] = newNames;
        return true;
    }

    /**
     * Only a strictly higher score beats the record, so a tie keeps the old one.
     */
    private static final boolean beatsCourseScore(int courseIdx, int score) {
        return score > courseScores[courseIdx];
    }

    /**
     * Uses the same scan as insertScore, so a true result means insertScore would accept the
     * score. Ties qualify.
     */
    private static final boolean qualifiesForTop5(int boardIdx, int score) {
        int checkIdx = 0;
        while (checkIdx < 5 && score < scores[boardIdx][checkIdx]) {
            checkIdx++;
        }

        if (checkIdx >= 5) {
            return false;
        }
        return true;
    }

    /**
     * The scoreboard always starts from the first player.
     */
    private static void showHoleEnd() {
        currentBall = 0;
        state = 11;
    }

    /**
     * Ends a mode 2 round. Scores are saved first, then the player with the highest total is
     * picked, the earliest one winning a tie. A new course record goes to name entry, and
     * otherwise the saved round is dropped, menu music starts and the menu moves on.
     */
    private static final void finishCourse() {
        screenState = 8;
        saveScores();
        TeamSetupScreen.resetCursor();

        int maxScore = -1;

        int idx = 0;
        while (idx < ballCount) {
            if (balls[idx].totalScore > maxScore) {
                maxScore = balls[idx].totalScore;
                currentBall = (byte)idx;
            }
            idx++;
        }

        if (beatsCourseScore(hole - 1 + world * 9, balls[currentBall].totalScore)) {
            if (ballCount > 1) {
                // With several players, the name-entry cursor is cleared before entry starts.
                TeamSetupScreen.cursorCol = 0;
                TeamSetupScreen.letterIndex = 0;
                TeamSetupScreen.slotLetters = new byte[4];
            }
            menu.goTo(0x20);
        } else {
            Resources.deleteRecord("c");
            if (settings[0] != 0) {
                sound.playSound(0, 1);
                sound.update();
                sound.update();
            }
            menu.confirmSelection();
        }
    }

    public static final void playCue(int cueIdx) {
        // Only when vibration is on: the running vibration stops before the new cue is added.
        if (settings[2] == 1) {
            sound.stopVibration();
            sound.addVibration(cueIdx);
        }
    }

    /**
     * This draws only when the target rectangle overlaps the screen. The clip limits the image to
     * the width × height source window.
     */
    public static final void drawClipped(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int destX, int destY) {
        // The clip is left set afterwards. Callers that draw later must reset it, as
        // drawDebugStats does. For example, srcX 32 and destX 10 place the image at -22, so source
        // column 32 lands at x 10.
        if (destX + width >= 0 && destX <= screenWidth && destY + height >= 0 && destY <= screenHeight) {
            graphics.setClip(destX, destY, width, height);
            graphics.drawImage(image, -srcX + destX, -srcY + destY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Errors from the platform request are dropped. The midlet restarts afterwards either way.
     */
    public final void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Throwable exc) {}
        restartMidlet();
    }
}
