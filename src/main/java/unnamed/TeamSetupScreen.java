/*
 * Runs the menu pages of a golf game and draws its in-game header, meters and hole-result screens.
 * menuTable holds one row per page: entry 0 is the id that goTo receives, entry 8 is the option
 * count, and each option is a label string plus a code. The negative codes in those rows are the
 * ones handleCommand switches on. Focus row, current player, claimed golfer slots and the initials
 * cursor live in static fields shared by handleKeyState, handleCommand and the paint methods.
 * Several handlers rewrite menuTable rows in place before opening a page. The constructor and then
 * initResources must run before any painting, because the paint methods read the fonts, animation
 * and stripe image that initResources builds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamSetupScreen extends BaseScreen {

    // Menu page definitions; from index 11 on, each option takes three entries starting with its label string.
    public static int[][] menuTable = {
        {
            1, 5, !GolfGame.demoAvailable ? 3 : 2, 10, 0, 12, -14, 0, GolfGame.upsellAvailable ? 7 : 6,
            5, 1, 9, -11, 0, 4, 2, 0, 5, 4,
            0, 6, 5, 0, 7, 6, 0, 8, 12, 0,
            119, 34, 0
        },
        {
            2, 5, 4, 10, 0, 11, -1, 7, 3,
            5, 1, 16, -3, 0, 17, -3, 0, 18, -3, 0
        },
        {
            5, 5, 6, 10, 0, 11, -1, 0, 4,
            5, 1, 54, -27, 0, 45, -31, 0, 47, 24, 0,
            48, 25, 0
        },
        {
            29, 5, 6, 10, 0, 11, -15, 0, 2,
            5, 1, 54, -27, 0, 45, -31, 0
        },
        {
            6, 5, 7, 10, 0, 11, -1, 0, 5,
            5, 1, 61, 7, 0, 62, 8, 0, 63, 9,
            0, 64, 10, 0, 65, 11, 0
        },
        {
            7, 5, 61, 0, 0, 11, 6, 4, 0,
            5, 1
        },
        {
            8, 5, 62, 0, 0, 11, 6, 4, 0,
            5, 1
        },
        {
            9, 5, 63, 0, 0, 11, 6, 4, 0,
            5, 1
        },
        {
            10, 5, 64, 0, 0, 11, 6, 4, 0,
            5, 1
        },
        {
            11, 5, 65, 0, 0, 11, 6, 4, 0,
            5, 1
        },
        {
            4, 5, 5, 10, 0, 11, -1, 0, 2,
            5, 1, 40, 19, 0, 42, 23, 0
        },
        {
            19, 5, 40, 10, 0, 11, 4, 0, 3,
            5, 1, 41, 20, 0, 73, 21, 0, 74, 22, 0
        },
        {
            20, 5, 40, 0, 0, 11, 19, 1, 0,
            5, 2
        },
        {
            21, 5, 40, 0, 0, 11, 19, 2, 0,
            5, 2
        },
        {
            22, 5, 40, 0, 0, 11, 19, 3, 0,
            5, 2
        },
        {
            32, 1, 114, 10, -21, 116, -22, 11, 0,
            5, 1
        },
        {
            12, 5, 8, 0, 0, 11, -1, 5, 0,
            5, 1
        },
        {
            31, 5, 13, 10, 0, 11, -1, 0, 2,
            5, 1, 15, -1, 0, 14, -16, 0
        },
        {
            24, 5, 13, 10, 0, 11, 5, 0, 2,
            5, 1, 15, 5, 0, 14, -12, 0
        },
        {
            25, 5, 13, 10, 0, 11, 5, 0, 2,
            5, 1, 15, 5, 0, 14, -13, 0
        },
        {
            16, 5, 31, 10, 0, 11, -7, 9, 3,
            5, 1, 32, -8, 0, 33, -8, 0, 34, -8, 0
        },
        {
            17, 5, 35, 10, 0, 11, -6, 10, 3,
            5, 1, 36, -10, 0, 37, -10, 0, 38, -10, 0
        },
        {
            26, 5, 77, 10, 0, 11, -17, 0, 6,
            5, 1, 78, -17, 0, 117, 33, 0, 6, 29, 0,
            79, -18, 0, 43, -19, 0, 3, 13, 0
        },
        {
            27, 5, 77, 10, 0, 11, -17, 0, 4,
            5, 1, 78, -17, 0, 117, 33, 0, 6, 30, 0,
            3, 13, 0

        },
        {
            28, 5, 77, 10, 0, 11, -17, 0, 3,
            5, 1, 78, -17, 0, 6, 29, 0, 3, 13, 0
        },
        {
            30, 5, 6, 10, 0, 11, -24, 0, 2,
            5, 1, 54, -27, 0, 45, -31, 0
        },
        {
            13, 5, 13, 10, 0, 11, -15, 0, 2,
            5, 1, 15, -15, 0, 14, -20, 0
        },
        {
            18, 5, 39, 10, -9, 11, 16, 12, 0,
            5, 1
        },
        {
            33, 5, 118, 10, 0, 11, -15, 0, 2,
            5, 1, 15, -15, 0, 14, -25, 0
        },
        {
            3, 5, 13, 10, 0, 11, -1, 0, 2,
            5, 1, 15, -1, 0, 14, 2, 0
        },
        {
            15, 5, 24, 10, 0, 11, 0, 8, 3,
            5, 2, -1, -5, 0, -1, -5, 0, -1, -5, 0, -1, -5, 0
        },
        {
            14, 5, 19, 10, 0, 11, 2, 0, 3,
            5, 1, 20, -4, 0, 21, -4, 0, 22, -4, 0
        },
        {
            23, 5, 42, 0, 0, 11, 4, 6, 0,
            5, 1
        },
        {
            34, 5, 13, 10, 0, 11, -1, 0, 2,
            5, 1, 15, -1, 0, 14, -29, 0
        },
        {
            35, 5, 120, 10, 0, 0, 0, 0, 2,
            5, 1, 15, -1, 0, 14, -30, 0
        }
    };
    // Key code sequence checked on page 5
    private static int[] comboKeys = {
        50, 50, 48, 50, 56, 50
    };
    /**
     * How far into comboKeys the key presses on page 5 have matched. A wrong key sets it back to 0
     * without counting that key as the start of a new attempt, and a full match also resets it.
     */
    private static byte comboIndex = 0;
    /**
     * Index into GolfGame.balls of the player now choosing a golfer slot. Command -5 advances it,
     * the back key on list type 8 moves it back, and restarting the team setup sets it to 0.
     */
    private static byte playerIndex = 0;
    /**
     * One flag per golfer slot 0..2. A claimed slot is skipped when focus moves on list type 8,
     * and commitTeam loads ball sprites only for claimed slots.
     */
    public static boolean[] slotUsed;
    /**
     * ARGB source pixels for stripImage, screenWidth wide and 18 rows tall.
     */
    private static int[] gradientPixels;
    /**
     * Marker animation with two sequences. Sequence 0 loops while the menu is idle and sequence 1
     * plays once a course or saved game is picked. drawItemList waits for sequence 1's last frame
     * before it calls commitTeam.
     */
    private static Hazard listView;
    /**
     * Image drawn beside banner titles by drawHelpPanel, drawTurnBanner, drawHoleResult and
     * drawTitle. Nothing in this class assigns it, so it must be set before those methods run.
     */
    public static Image cursorImage;
    /**
     * Built once in initResources and drawn behind each of the six result rows in drawHoleResult.
     */
    private static Image stripImage;
    private static int screenWidth;
    /**
     * Layout height, fixed at 149 in the constructor whatever the canvas height is.
     */
    private static int screenHeight;
    /**
     * Row index and label width that the list markers are placed around. They stop updating while
     * listView plays sequence 1, so the markers stay on the chosen option during the exit
     * animation.
     */
    private static int highlightRow;
    private static int highlightWidth;
    /**
     * Set when a difficulty, world or saved game has been picked. While it is set, commands -14,
     * -7 and -6 do nothing. drawItemList clears it right after it calls commitTeam.
     */
    private static boolean teamConfirmed;
    /**
     * Column 0..2 of the initials being edited. Command -21 moves it right and stores the score
     * once it passes column 2; command -22 moves it left and stops at 0.
     */
    public static byte cursorCol;
    /**
     * Initials buffer of four bytes, of which columns 0..2 are drawn. It is set to null after a
     * score is stored, so drawSlotLetters allocates a new zeroed buffer for the next entry.
     */
    public static byte[] slotLetters;
    /**
     * Position 0..36 in indexToLetter's character set, changed by up and down on list type 11.
     */
    public static byte letterIndex;
    /**
     * The four arrow flags are set by handleKeyState and cleared at the start of its next call.
     * The draw methods read them to highlight the matching arrow for one event.
     */
    private static boolean upPressed;
    private static boolean downPressed;
    private static boolean rightPressed;
    private static boolean leftPressed;
    private GolfGame canvas;
    /**
     * Hole number 1..9 picked on list type 12. It starts at 1 and is reset to 1 when a world is
     * picked in mode 2.
     */
    private static byte selectedIndex = 1;
    /**
     * Counter passed to drawBlinking. Any key press sets it to -1 so the blink cycle starts over
     * after input.
     */
    private static int blinkTick = 0;
    /**
     * Score table shown by drawOptionList, 0..2, cycled by left and right on list types 2 and 3
     * and reset to 0 by initResources and resetCursor.
     */
    private static byte menuSelection;
    /**
     * Scratch space handed to drawWrapped when paintState wraps a page title.
     */
    private static byte[] textBuffer = new byte[50];
    /**
     * Marks players already placed during drawRoster's ranking passes; cleared at the start of
     * each call.
     */
    private static boolean[] rowDone = new boolean[3];

    /**
     * Keeps the canvas for openUrl and reads only its width. screenWidth and screenHeight are
     * static, so this must run before initResources, which sizes the stripe image and the marker
     * animation from them.
     */
    public TeamSetupScreen(GolfGame canvas) {
        this.canvas = canvas;
        screenWidth = canvas.getWidth();
        screenHeight = 149;
    }

    /**
     * Creates the five menuItems fonts, the marker animation and the stripe image, and sets the
     * option labels of the settings pages from GolfGame.settings. It clears teamConfirmed and
     * menuSelection, so calling it again also resets the menu.
     */
    public static void initResources() {
        menuItems = new MenuItem[5];
        menuItems[0] = new MenuItem();
        menuItems[0].init(GameBase.imageLoader.loadImage(92L), 5, 9);
        menuItems[0].centered = 1;
        // MenuItem.baseX and baseY are static and set right after each init. Each font's values
        // therefore overwrite the previous font's, and the pair set last is the one left in place.
        MenuItem.baseX = screenHeight >> 1;
        MenuItem.baseY = screenHeight;

        menuItems[1] = new MenuItem();
        menuItems[1].init(GameBase.imageLoader.loadImage(90L), 10, 11);
        MenuItem.baseX = 0;
        MenuItem.baseY = screenHeight;

        menuItems[2] = new MenuItem();
        menuItems[2].init(GameBase.imageLoader.loadImage(89L), 5, 9);
        menuItems[2].centered = 1;
        MenuItem.baseX = screenHeight >> 1;
        MenuItem.baseY = screenHeight;

        menuItems[3] = new MenuItem();
        menuItems[3].init(GameBase.imageLoader.loadImage(93L), 5, 9);
        menuItems[3].centered = 1;
        MenuItem.baseX = screenHeight >> 1;
        MenuItem.baseY = (screenHeight - 20);

        menuItems[4] = new MenuItem();
        menuItems[4].init(GameBase.imageLoader.loadImage(94L), 5, 9);
        menuItems[4].centered = 1;
        MenuItem.baseX = screenHeight >> 1;
        MenuItem.baseY = (screenHeight - 20);

        // The animation covers the whole layout. Sequence 0 starts looping at once so the idle
        // markers animate from the first paint; sequence 1 is started later by the selection
        // commands.
        listView = new Hazard(screenWidth, screenHeight, 0, 0, 6, 6, 2);
        listView.setSequence(0, Level.seqFour, Level.seqFour.length, 160);
        listView.setSequence(1, Level.seqFourToEight, Level.seqFourToEight.length, 160);
        listView.play(0, true, true);

        menuSelection = 0;
        teamConfirmed = false;

        // Rows 2, 3 and 25 (page ids 5, 29 and 30) all have the label toggled by command -27 at
        // offset 11 and the one toggled by -31 at offset 14. These three rows are kept in step
        // here, in toggleSound and in command -31. While settings[0] is set, settings[1] is also
        // forced to 0.
        if (GolfGame.settings[0] > 0) {
            menuTable[2][11] = 58;
            menuTable[3][11] = 58;
            menuTable[25][11] = 58;
            GolfGame.settings[1] = 0;
        } else {
            menuTable[2][11] = 54;
            menuTable[3][11] = 54;
            menuTable[25][11] = 54;
        }

        // Label 45 when settings[2] is 0 and 46 otherwise. This is the same 45 + settings[2]
        // mapping that command -31 writes for the values 0 and 1.
        menuTable[2][14] = GolfGame.settings[2] == 0 ? 45 : 46;
        menuTable[3][14] = GolfGame.settings[2] == 0 ? 45 : 46;
        menuTable[25][14] = GolfGame.settings[2] == 0 ? 45 : 46;

        // Alternating line stripes behind result rows
        gradientPixels = new int[screenWidth * 18];
        // row goes up once at the start of each pixel line and once after every pixel, so its
        // parity flips between neighbouring pixels. With an even screenWidth it also flips from
        // one line to the next, giving a checkerboard rather than solid lines.
        int row = 0;
        for (int i = 0; i < gradientPixels.length; i++) {
            if (i % screenWidth == 0) {
                row++;
            }
            if (row % 2 != 0) {
                // The two values share their low 24 bits and differ only in the top byte.
                // createRGBImage reads that byte as alpha when processAlpha is true, so one value
                // is fully transparent and the other opaque.
                gradientPixels[i] = 1056860;
            } else {
                gradientPixels[i] = -15720356;
            }
            row++;
        }
        // The 18-pixel height matches the strips that drawHoleResult stacks behind each result
        // row.
        stripImage = Image.createRGBImage(gradientPixels, screenWidth, 18, true);
    }

    /**
     * Returns the menu to its idle look: the marker animation goes back to looping sequence 0 and
     * the score table index to 0.
     */
    public static void resetCursor() {
        // The sound is refreshed only when track 0 is not already playing and the game state is
        // neither 9 nor 10.
        if (!GolfGame.sound.isPlaying(0) && GolfGame.state != 9 && GolfGame.state != 10) {
            GolfGame.sound.refresh();
        }
        // listView is null until initResources has run, so this call is safe to make before
        // resources exist.
        if (listView != null) {
            listView.play(0, true, true);
        }
        menuSelection = 0;
    }

    /**
     * Rewrites page 23's options in place: with more than one life (lives minus extra) and not
     * resuming, an extra option is inserted and the count becomes 4; otherwise the count is 3.
     * Entry 8 is the option count.
     */
    public final void updateActionRowA() {
        // extra is the current ball's offset-step count, read without changing it (argument
        // false). It is subtracted from the lives before the comparison below.
        int extra = GolfGame.balls[GolfGame.currentBall] == null ? 0 : GolfGame.balls[GolfGame.currentBall].countOffsetSteps(false);
        // For example, 3 lives with extra 1 gives 2 > 1 and the four-option layout; 2 lives with
        // extra 1 gives 1 and the three-option layout. A resumed game also gets three options.
        if (!GolfGame.resumeFromGame && GolfGame.balls[GolfGame.currentBall].lives - extra > 1) {
            // Four-option layout: offsets 11, 14, 17 and 20 hold labels 78, 117, 6 and 3 with
            // codes -17, 33, 30 and 13. This matches the row's initial contents.
            menuTable[23][8] = 4;
            menuTable[23][17] = 6;
            menuTable[23][18] = 30;
            menuTable[23][20] = 3;
            menuTable[23][21] = 13;
            menuTable[23][14] = 117;
            menuTable[23][15] = 33;
        } else {
            // Three-option layout: labels 6 and 3 move up to offsets 14 and 17, dropping label
            // 117. Offset 20 keeps its old value, but entry 8 stops the loops before reaching it.
            menuTable[23][8] = 3;
            menuTable[23][14] = 6;
            menuTable[23][15] = 30;
            menuTable[23][17] = 3;
            menuTable[23][18] = 13;
        }
        // menuTable[23] begins with 27, the id used here, so the page opens with the layout just
        // written.
        goTo(27);
    }

    /**
     * Same rewrite as updateActionRowA, but for row 22 (page id 26), which has two more options:
     * labels 79 and 43 with codes -18 and -19.
     */
    public final void updateActionRowB() {
        int extra = GolfGame.balls[GolfGame.currentBall] == null ? 0 : GolfGame.balls[GolfGame.currentBall].countOffsetSteps(false);
        // The life test is the same as in updateActionRowA, for example 4 lives with extra 2 gives
        // 2 > 1 and six options.
        if (!GolfGame.resumeFromGame && GolfGame.balls[GolfGame.currentBall].lives - extra > 1) {
            // Six-option layout: 78/-17, 117/33, 6/29, 79/-18, 43/-19 and 3/13 at offsets 11 to
            // 26.
            menuTable[22][17] = 6;
            menuTable[22][18] = 29;
            menuTable[22][20] = 79;
            menuTable[22][21] = -18;
            menuTable[22][8] = 6;
            menuTable[22][23] = 43;
            menuTable[22][24] = -19;
            menuTable[22][26] = 3;
            menuTable[22][27] = 13;
            menuTable[22][14] = 117;
            menuTable[22][15] = 33;
        } else {
            // Five-option layout: every option after the first moves up three entries, dropping
            // 117/33. Offsets 26 and 27 keep their old values, but the count of 5 stops the loops
            // before them.
            menuTable[22][14] = 6;
            menuTable[22][15] = 29;
            menuTable[22][17] = 79;
            menuTable[22][18] = -18;
            menuTable[22][8] = 5;
            menuTable[22][20] = 43;
            menuTable[22][21] = -19;
            menuTable[22][23] = 3;
            menuTable[22][24] = 13;
        }
        // menuTable[22] begins with 26, the id opened here.
        goTo(26);
    }

    /**
     * Opens the pause page, but only when screenState is 9 or 13; in any other state it does
     * nothing. Mode 2 or a resumed game gets the page built by updateActionRowA, otherwise the one
     * built by updateActionRowB, the same choice as command -15.
     */
    public final void pause() {
        if (GameBase.screenState != 9 && GameBase.screenState != 13) {
            return;
        }
        if (GolfGame.mode != 2 && !GolfGame.resumeFromGame) {
            updateActionRowB();
        } else {
            updateActionRowA();
        }
    }

    /**
     * Flips settings[0] between 0 and 1 and swaps the offset-11 label on rows 2, 3 and 25 between
     * 54 and 58. Switching to 1 restarts track 0 only when BaseScreen.getMode() is 5.
     */
    private static void toggleSound() {
        if (GolfGame.settings[0] > 0) {
            GolfGame.settings[0] = 0;
            menuTable[2][11] = 54;
            menuTable[3][11] = 54;
            menuTable[25][11] = 54;
            GolfGame.sound.refresh();
        } else {
            GolfGame.settings[0] = 1;
            menuTable[2][11] = 58;
            menuTable[3][11] = 58;
            menuTable[25][11] = 58;
            // Track 0 is stopped and then started again, so the sound restarts from the beginning
            // instead of overlapping the copy already playing.
            if (BaseScreen.getMode() == 5) {
                GolfGame.sound.stopSound(0);
                if (GolfGame.settings[0] > 0) {
                    GolfGame.sound.playSound(0, 1);
                }
            }
        }
    }

    /**
     * Rebuilds page 1 (menuTable[0]) according to whether a record named "c" exists, saves
     * settings and scores, and returns to page 1 with one player. It is the common exit used when
     * play ends or is abandoned.
     */
    public final void confirmSelection() {
        // With the record, the first option is label 9 with code -11 (load the saved game) and the
        // other six follow it. Without it, those six move up three entries and the count drops by
        // one.
        if (Resources.hasRecord("c")) {
            // The last option (label 119, code 34) is counted only when upsellAvailable. So the
            // count is 7 or 6 with the record and 6 or 5 without.
            menuTable[0][8] = GolfGame.upsellAvailable ? 7 : 6;
            menuTable[0][11] = 9;
            menuTable[0][12] = -11;
            menuTable[0][14] = 4;
            menuTable[0][15] = -2;
            menuTable[0][17] = 5;
            menuTable[0][18] = 4;
            menuTable[0][20] = 6;
            menuTable[0][21] = 5;
            menuTable[0][23] = 7;
            menuTable[0][24] = 6;
            menuTable[0][26] = 8;
            menuTable[0][27] = 12;
            menuTable[0][29] = 119;
            menuTable[0][30] = 34;
        } else {
            menuTable[0][8] = GolfGame.upsellAvailable ? 6 : 5;
            menuTable[0][11] = 4;
            menuTable[0][12] = -2;
            menuTable[0][14] = 5;
            menuTable[0][15] = 4;
            menuTable[0][17] = 6;
            menuTable[0][18] = 5;
            menuTable[0][20] = 7;
            menuTable[0][21] = 6;
            menuTable[0][23] = 8;
            menuTable[0][24] = 12;
            menuTable[0][26] = 119;
            menuTable[0][27] = 34;
        }
        GolfGame.saveSettings();
        GolfGame.saveScores();
        resetCursor();
        // ballCount goes back to 1 so a new game starts with one player until command -4 sets it.
        GolfGame.ballCount = 1;
        goTo(1);
        // resumeFromGame is still set while goTo(1) runs and is cleared only after the page
        // switch.
        GolfGame.resumeFromGame = false;
    }

    /**
     * Runs the code of the chosen option. The cases from -31 down to -1 change settings, move
     * between pages, store scores or start and leave play; codes with no case do nothing.
     */
    public final void handleCommand(int command) {
        // The focused row is captured before any case runs, so cases that call goTo still use the
        // row that was chosen even if focusRow later changes.
        int row = focusRow;
        switch (command) {
            // Flips settings[2] between 0 and 1 and plays cue 5 only when switching to 1. The
            // label becomes 45 or 46 on all three settings rows.
            case -31:
                if (GolfGame.settings[2] == 1) {
                    GolfGame.settings[2] = 0;
                } else {
                    GolfGame.settings[2] = 1;
                    GolfGame.playCue(5);
                }
                menuTable[2][14] = 45 + GolfGame.settings[2];
                menuTable[3][14] = 45 + GolfGame.settings[2];
                menuTable[25][14] = 45 + GolfGame.settings[2];
                return;
            // Opens the demo link; the break just leaves the switch, like a return.
            case -30:
                canvas.openUrl(GolfGame.demoUrl);
                break;
            case -29:
                canvas.openUrl(GolfGame.upsellUrl);
                return;
            case -27:
                toggleSound();
                return;
            // The sound is refreshed only if the game was paused, and the input state is reset in
            // both cases.
            case -26:
                if (GolfGame.paused) {
                    GolfGame.sound.refresh();
                }
                resetInput();
                return;
            // Spends one life on the current ball and records an offset step (argument true), then
            // restarts the ball and returns to screenState 9 unpaused. Sound 1 plays only when
            // settings[0] is set.
            case -25:
                GolfGame.balls[GolfGame.currentBall].lives--;
                GolfGame.balls[GolfGame.currentBall].countOffsetSteps(true);
                GolfGame.startBall();
                GameBase.screenState = 9;
                GolfGame.paused = false;
                GameBase.transitionType = 3;
                if (GolfGame.settings[0] > 0) {
                    GolfGame.sound.refresh();
                    GolfGame.sound.playSound(1, 1);
                }
                break;
            case -24:
                updateActionRowA();
                return;
            case -23:
                updateActionRowB();
                return;
            // Clears the letter under the cursor, then moves the cursor one column left. At column
            // 0 the decrement gives -1, which is raised back to 0.
            case -22:
                slotLetters[cursorCol--] = 0;
                cursorCol = (byte)Math.max(0, cursorCol);
                return;
            // Confirms the letter in the current column and moves right. Past column 2 the
            // initials are complete: the cursor is held at 2 and the score is stored.
            case -21:
                cursorCol++;
                if (cursorCol >= 3) {
                    cursorCol = 2;
                    // Mode 0 stores into score table 3 and mode 1 into the table of the current
                    // world. Other modes set a per-hole record at index hole - 1 + world * 9; for
                    // example world 1, hole 4 gives 12.
                    if (GolfGame.mode == 0) {
                        GolfGame.insertScore(3, GolfGame.balls[GolfGame.currentBall].totalScore, GolfGame.balls[GolfGame.currentBall].drift, slotLetters);
                    } else if (GolfGame.mode == 1) {
                        GolfGame.insertScore(GolfGame.world, GolfGame.balls[GolfGame.currentBall].totalScore, GolfGame.balls[GolfGame.currentBall].drift, slotLetters);
                    } else {
                        GolfGame.setCourseRecord(GolfGame.hole - 1 + (GolfGame.world * 9), GolfGame.balls[GolfGame.currentBall].totalScore, GolfGame.balls[GolfGame.currentBall].slope, slotLetters);
                    }
                    GolfGame.saveScores();
                    // Clearing the buffer makes drawSlotLetters allocate a new one for the next
                    // player's initials.
                    slotLetters = null;
                    // With several players outside mode 2 and the current ball not the last, play
                    // moves to the next ball. Otherwise the demo build opens page 35 and the full
                    // build returns to page 1 through confirmSelection.
                    if (GolfGame.ballCount > 1 && GolfGame.mode != 2 && GolfGame.currentBall != GolfGame.ballCount - 1) {
                        GolfGame.waiting = true;
                        GolfGame.currentBall++;
                        GameBase.screenState = 9;
                    } else if (GolfGame.demoAvailable) {
                        GolfGame.saveSettings();
                        GolfGame.saveScores();
                        goTo(35);
                    } else {
                        confirmSelection();
                    }
                    return;
                }
                break;
            // Leaves play for the main menu. Scrolling, fade and pause flags are cleared and the
            // camera offset is reset first. When the state is 5, the saved progress is loaded,
            // charged one extra stroke and saved again.
            case -20:
                GolfGame.scrolling = false;
                GolfGame.fadingIn = false;
                GolfGame.resetCameraOffset();
                GolfGame.paused = false;
                GameBase.imageLoader.loadState = 2;
                if (GolfGame.state == 5) {
                    GolfGame.loadProgress();
                    GolfGame.balls[GolfGame.currentBall].strokes++;
                    GolfGame.saveProgress();
                }
                GameBase.screenState = 8;
                GameBase.transitionType = 3;
                // playerIndex is reset before confirmSelection so the next team setup starts with
                // the first player.
                playerIndex = 0;
                confirmSelection();
                return;
            // Both cases clear pending keys before switching screenState, so the key that picked
            // the option does not act on the new screen.
            case -19:
                GolfGame.clearKeys();
                GameBase.screenState = 15;
                return;
            case -18:
                GolfGame.clearKeys();
                GameBase.screenState = 14;
                return;
            // cancelAction decides between reloading the course and going straight back to play.
            case -17:
                cancelAction();
                return;
            case -16:
                GameBase.screenState = 12;
                return;
            // Same page choice as pause(), but without the screenState check.
            case -15:
                if (GolfGame.mode != 2 && !GolfGame.resumeFromGame) {
                    updateActionRowB();
                } else {
                    updateActionRowA();
                }
                return;
            // Ignored once a selection is in progress, so the page cannot be changed during the
            // exit animation.
            case -14:
                if (!teamConfirmed) {
                    goTo(31);
                }
                break;
            // Both reset cases save the cleared data at once and return to page 5.
            case -13:
                GolfGame.resetProgress();
                GolfGame.saveScores();
                goTo(5);
                return;
            case -12:
                GolfGame.resetScores();
                GolfGame.saveScores();
                goTo(5);
                return;
            // Loads the saved game. On success, sequence 1 of the marker animation starts if it is
            // not already playing, and teamConfirmed makes drawItemList call commitTeam once that
            // sequence ends. On failure, page 2 opens as for a new game.
            case -11:
                if (GolfGame.loadProgress()) {
                    if (listView.mode != 1) {
                        listView.play(1, true, true);
                    }
                    GolfGame.restoring = true;
                    CourseCamera.setCourse(GolfGame.world);
                    teamConfirmed = true;
                    GolfGame.resetState();
                } else {
                    goTo(2);
                }
                return;
            case -10:
                // Lock flags are laid out as difficulty * 27 + world * 9 + hole - 1; here the
                // first hole of world 0 for the focused difficulty is checked.
                if (!GolfGame.locked[(row * 9) * 3]) {
                    // The chosen difficulty is kept only if that first hole is unlocked. Mode 0
                    // then starts world 0 at once through the exit animation; other modes open
                    // page 16, whose options carry code -8.
                    GolfGame.difficulty = (byte)row;
                    if (GolfGame.mode == 0) {
                        if (listView.mode != 1) {
                            listView.play(1, true, true);
                        }
                        GolfGame.world = 0;
                        CourseCamera.setCourse(GolfGame.world);
                        teamConfirmed = true;
                        GolfGame.resetState();
                    } else {
                        goTo(16);
                    }
                }
                break;
            // Starts the hole chosen on list type 12 if it is unlocked. For example, difficulty 1,
            // world 2, hole 4 checks index 27 + 18 + 3 = 48. Here commitTeam is called directly,
            // with no exit animation.
            case -9:
                if (!GolfGame.locked[(GolfGame.world * 9) + (GolfGame.difficulty * 27) + selectedIndex - 1]) {
                    GolfGame.hole = selectedIndex;
                    GolfGame.resetState();
                    commitTeam();
                }
                break;
            // Picks the focused world if its first hole at the current difficulty is unlocked, for
            // example row 2 at difficulty 1 checks index 18 + 27 = 45. Mode 2 goes on to pick a
            // hole on page 18 starting at hole 1; other modes start play through the exit
            // animation.
            case -8:
                if (!GolfGame.locked[(row * 9) + (GolfGame.difficulty * 27)]) {
                    GolfGame.world = (byte)row;
                    CourseCamera.setCourse(row);
                    if (GolfGame.mode == 2) {
                        selectedIndex = 1;
                        goTo(18);
                    } else {
                        if (listView.mode != 1) {
                            listView.play(1, true, true);
                        }
                        teamConfirmed = true;
                        GolfGame.resetState();
                    }
                }
                break;
            case -7:
                if (!teamConfirmed) {
                    GolfGame.clearKeys();
                    goTo(17);
                }
                break;
            // Restarts golfer selection: all three slots are freed and the first player picks
            // again. The demo build opens page 2, the full build page 15.
            case -6:
                if (!teamConfirmed) {
                    GolfGame.clearKeys();
                    for (int i = 0; i < 3; i++) {
                        slotUsed[i] = false;
                    }
                    playerIndex = 0;
                    if (GolfGame.demoAvailable) {
                        goTo(2);
                    } else {
                        goTo(15);
                    }
                }
                break;
            // Gives the focused golfer slot to the current player if no one has it yet. Once every
            // player has chosen (playerIndex past ballCount - 1), mode 0 fixes world 0 and page 17
            // opens.
            case -5:
                if (!slotUsed[row]) {
                    GolfGame.balls[playerIndex].stage = (byte)row;
                    slotUsed[row] = true;
                }
                playerIndex++;
                if (playerIndex > GolfGame.ballCount - 1) {
                    if (GolfGame.mode == 0) {
                        GolfGame.world = 0;
                    }
                    goTo(17);
                } else {
                    // Otherwise page 15 reopens for the next player, and focus moves forward past
                    // slots already taken.
                    goTo(15);
                    while (slotUsed[focusRow]) {
                        focusRow = (1 + focusRow) % 4;
                    }
                }
                break;
            // The focused row picks the player count, so rows 0..2 give one to three players. All
            // slots are freed before golfer selection starts on page 15.
            case -4:
                GolfGame.ballCount = (byte)(row + 1);
                playerIndex = 0;
                for (int i = 0; i < 3; i++) {
                    slotUsed[i] = false;
                }
                goTo(15);
                return;
            // The focused row becomes the game mode. The demo build accepts only mode 0, which it
            // sets up as one player on golfer slot 0 in world 0 before opening page 17. The full
            // build opens page 14, whose options carry code -4.
            case -3:
                GolfGame.mode = (byte)focusRow;
                if (!GolfGame.demoAvailable || GolfGame.mode == 0) {
                    if (GolfGame.demoAvailable) {
                        GolfGame.ballCount = 1;
                        playerIndex = 0;
                        GolfGame.balls[playerIndex].stage = 0;
                        slotUsed[0] = true;
                        GolfGame.world = 0;
                        goTo(17);
                    } else {
                        goTo(14);
                    }
                }
                break;
            // Opens page 3 when the record "c" exists, otherwise page 2.
            case -2:
                goTo(Resources.hasRecord("c") ? 3 : 2);
                return;
            case -1:
                confirmSelection();
                return;
        }
    }

    /**
     * Loads sprites for the current world, then the ball sprites for each claimed slot. When
     * restoring, the slots are first rebuilt from the saved balls' golfers so the right ball
     * sprites load.
     */
    public static void commitTeam() {
        // Clears the overlay and sets screenState 13 before any asset group is queued; pause()
        // also accepts state 13.
        GameBase.resetOverlay();
        GameBase.screenState = 13;
        // Each world has its own asset group and course group. A world outside 0..2 queues neither
        // and loads only the shared groups below.
        switch (GolfGame.world) {
            case 0:
                GameBase.imageLoader.beginGroup(SpriteIds.world0Assets);
                GameBase.imageLoader.loadGroup(SpriteIds.world0Courses);
                break;
            case 1:
                GameBase.imageLoader.beginGroup(SpriteIds.world1Assets);
                GameBase.imageLoader.loadGroup(SpriteIds.world1Courses);
                break;
            case 2:
                GameBase.imageLoader.beginGroup(SpriteIds.world2Assets);
                GameBase.imageLoader.loadGroup(SpriteIds.world2Courses);
                break;
        }
        GameBase.imageLoader.loadGroup(SpriteIds.courseSprites);
        if (GolfGame.restoring) {
            for (int i = 0; i < GolfGame.ballCount; i++) {
                slotUsed[GolfGame.balls[i].stage] = true;
            }
        }
        if (slotUsed[0]) {
            GameBase.imageLoader.loadGroup(SpriteIds.ballSprite0);
        }
        if (slotUsed[1]) {
            GameBase.imageLoader.loadGroup(SpriteIds.ballSprite1);
        }
        if (slotUsed[2]) {
            GameBase.imageLoader.loadGroup(SpriteIds.ballSprite2);
        }
        // The HUD group is queued last, after the course and ball sprites.
        GameBase.imageLoader.loadGroup(SpriteIds.hudSprites);
        GolfGame.sound.refresh();
    }

    /**
     * Leaves the pause menu. For a resumed game the flag is cleared and the course assets are
     * reloaded through commitTeam; otherwise all sound is stopped and play returns to screenState
     * 9 with transition 3. In both cases pause is cleared and keys are flushed first, and the
     * overlay is reset last.
     */
    private static void cancelAction() {
        GolfGame.paused = false;
        GolfGame.clearKeys();
        if (GolfGame.resumeFromGame) {
            GolfGame.resumeFromGame = false;
            GameBase.imageLoader.loadState = 2;
            commitTeam();
        } else {
            if (GolfGame.sound.isPlaying(0)) {
                GolfGame.sound.stopSound(0);
            }
            GolfGame.sound.stopAll();
            GameBase.transitionType = 3;
            GameBase.screenState = 9;
        }
        GameBase.resetOverlay();
    }

    /**
     * Draws the labels of a list page centred, one every lineHeight + 3 pixels. For example, with
     * a lineHeight of 10 the rows sit at y, y+13 and y+26. Markers are drawn beside the focused
     * label.
     */
    public final void drawItemList(Graphics g, int[] entry, int y) {
        int lineHeight = fontHeight(2);

        // A focused option whose label is -1 draws nothing at all; page 15's options all carry -1
        // labels.
        if (entry[11 + 3 * focusRow] == -1) {
            return;
        }

        int itemWidth = menuItems[2].textWidth(Resources.strings[entry[11 + 3 * focusRow]]);
        // This is where a confirmed selection finally loads the course: only after sequence 1
        // reaches its last frame, and not while paused. teamConfirmed is cleared at once so
        // commitTeam runs a single time.
        if (teamConfirmed && !GolfGame.paused && listView.currentFrame() == listView.lastFrame(1)) {
            commitTeam();
            teamConfirmed = false;
        }

        // While the exit sequence plays, highlightRow and highlightWidth keep their last values so
        // the markers stay on the chosen option, and paused is cleared on each call.
        if (listView.mode != 1) {
            highlightRow = focusRow;
            highlightWidth = itemWidth;
        } else {
            GolfGame.paused = false;
        }

        int flash = 0;

        // On a world list (type 9) the focused world's first hole at the current difficulty is
        // checked; on a difficulty list (type 10) it is index focusRow * 27. A locked row shows
        // image 6 on both sides of its label instead of the animated markers.
        if (entries[currentEntry][7] == 9 && GolfGame.locked[(focusRow * 9) + (GolfGame.difficulty * 27)]) {
            Image arrowImage = GameBase.imageLoader.loadImage(6L);
            // The left image ends half an image width before the label and the right one starts
            // half an image width after it, both 1 pixel below the row top.
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), ((screenWidth - highlightWidth) >> 1) - (arrowImage.getWidth() * 3 / 2), y + ((lineHeight + 3) * highlightRow) + 1);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), ((screenWidth + highlightWidth) >> 1) + (arrowImage.getWidth() / 2) - 1, y + ((lineHeight + 3) * highlightRow) + 1);
        } else if (entries[currentEntry][7] == 10 && GolfGame.locked[focusRow * 27]) {
            Image arrowImage = GameBase.imageLoader.loadImage(6L);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), ((screenWidth - highlightWidth) >> 1) - (arrowImage.getWidth() * 3 / 2), y + ((lineHeight + 3) * highlightRow) + 1);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), ((screenWidth + highlightWidth) >> 1) + (arrowImage.getWidth() / 2) - 1, y + ((lineHeight + 3) * highlightRow) + 1);

        } else if (GolfGame.demoAvailable && entries[currentEntry][7] == 7 && highlightRow != 0) {
            Image arrowImage;
            flash = 1;
            arrowImage = GameBase.imageLoader.loadImage(6L);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), ((screenWidth - highlightWidth) >> 1) - (arrowImage.getWidth() * 3 / 2), y + ((lineHeight + 3) * highlightRow) + 1);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), ((screenWidth + highlightWidth) >> 1) + (arrowImage.getWidth() / 2) - 1, y + ((lineHeight + 3) * highlightRow) + 1);

        } else if (listView.currentFrame() != listView.lastFrame(1)) {
            listView.drawFrame(g, GameBase.imageLoader.loadImage(91L), ((screenWidth - highlightWidth) >> 1) - listView.frameWidth * 3 / 2, y + ((lineHeight + 3) * highlightRow) + 1);
            listView.drawFrame(g, GameBase.imageLoader.loadImage(91L), ((screenWidth + highlightWidth) >> 1) + (listView.frameWidth / 2) - 1, y + ((lineHeight + 3) * highlightRow) + 1);
        }

        // Resets the clip left by drawClipped so the labels are not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < entry[8]; i++) {
            int rowWidth = menuItems[2].textWidth(Resources.strings[entry[11 + 3 * i]]);
            // The focused row is drawn in font 2 with a blinking font 0 copy on top. It is drawn
            // plain in font 0 instead when flash is set or when the type 9 or type 10 lock check
            // above finds it locked.
            if (flash == 0 && i == highlightRow && (!(entries[currentEntry][7] == 9) || !GolfGame.locked[(focusRow * 9) + (GolfGame.difficulty * 27)]) && (!(entries[currentEntry][7] == 10) || !GolfGame.locked[focusRow * 27])) {
                menuItems[2].draw(g, (screenWidth - rowWidth) >> 1, y + ((lineHeight + 3) * i), Resources.strings[entry[11 + 3 * i]].text);
                menuItems[0].drawBlinking(g, (screenWidth - rowWidth) >> 1, y + ((lineHeight + 3) * i), Resources.strings[entry[11 + 3 * i]].text, blinkTick);
            } else {
                menuItems[0].draw(g, (screenWidth - rowWidth) >> 1, y + ((lineHeight + 3) * i), Resources.strings[entry[11 + 3 * i]].text);
            }
        }
    }

    /**
     * Draws the golfer picker for slot column: one third of panel image 5, the player number when
     * there are several players, side arrows, the slot name with a blink, and three bars whose
     * lengths are fixed for each slot.
     */
    private void drawStatsPanel(Graphics g, int column) {
        Image panel = GameBase.imageLoader.loadImage(5L);
        selectFont(2);

        int sliceW = panel.getWidth() / 3;

        if (GolfGame.ballCount > 1) {
            // The player label is shifted 8 pixels left of centre to leave room for the digit
            // drawn 5 pixels after it.
            menuItems[2].draw(g, (screenWidth - 8 - menuItems[2].textWidth(Resources.strings[23].text)) >> 1, 60, Resources.strings[23].text);
            // '0' + playerIndex + 1 numbers players from 1, so playerIndex 0 shows '1'.
            menuItems[2].drawChar(g, ((screenWidth - 8 + menuItems[2].textWidth(Resources.strings[23].text)) >> 1) + 5, 60, (byte)(48 + playerIndex + 1));
        }

        // The source x of column * width/3 picks this slot's third of the panel. The destination
        // is centred and then moved a further third to the left.
        GolfGame.drawClipped(g, panel, column * (panel.getWidth() / 3), 0, panel.getWidth() / 3, panel.getHeight(), ((screenWidth - (panel.getWidth() / 3)) >> 1) - sliceW + 0, 67 + menuItems[1].lineHeight);

        g.setClip(0, 0, screenWidth, screenHeight);

        // The side arrows are hidden in the demo build and for the third of three players, since
        // two slots are then taken and only one choice remains.
        if (!GolfGame.demoAvailable && !(GolfGame.ballCount == 3 && playerIndex == 2)) {
            drawSideBars(g, ((screenWidth - (panel.getWidth() / 3)) >> 1) - 2 - sliceW + 0, ((screenWidth + (panel.getWidth() / 3)) >> 1) + 1 - sliceW + 0, 62 + menuItems[1].lineHeight + 2 + (panel.getHeight() >> 1), rightPressed, leftPressed);
        }

        menuItems[2].draw(g, ((BaseScreen.viewWidth + 1 - menuItems[2].textWidth(Resources.strings[25 + column])) >> 1) - sliceW + 0, (62 + menuItems[1].lineHeight) + menuItems[2].lineHeight + panel.getHeight(), Resources.strings[25 + column].text);
        menuItems[0].drawBlinking(g, ((BaseScreen.viewWidth + 1 - menuItems[0].textWidth(Resources.strings[25 + column])) >> 1) - sliceW + 0, (62 + menuItems[1].lineHeight) + menuItems[2].lineHeight + panel.getHeight(), Resources.strings[25 + column].text, blinkTick);

        int lineSpacing = menuItems[2].lineHeight + 1;
        int colorA;
        int colorB;
        int colorC;
        // Fixed bar lengths for each slot, drawn as the first, second and third bar. Slot 0 uses
        // 95, 100 and 86, slot 2 uses 100, 66 and 73, and slot 1 uses 78, 83 and 100.
        if (column == 0) {
            colorA = 95;
            colorB = 100;
            colorC = 86;
        } else if (column == 2) {
            colorA = 100;
            colorB = 66;
            colorC = 73;
        } else {
            colorA = 78;
            colorB = 83;
            colorC = 100;
        }

        // Each bar is drawn from the screen centre with its label one line below it, and lines are
        // spaced lineHeight + 1 apart.
        drawBar(g, screenWidth >> 1, 55 + menuItems[1].lineHeight, colorA);
        menuItems[0].draw(g, screenWidth >> 1, 55 + menuItems[1].lineHeight + lineSpacing, Resources.strings[28].text);
        drawBar(g, screenWidth >> 1, 55 + menuItems[1].lineHeight + (lineSpacing * 2), colorB);
        menuItems[0].draw(g, screenWidth >> 1, 55 + menuItems[1].lineHeight + (lineSpacing * 3), Resources.strings[29].text);
        drawBar(g, screenWidth >> 1, 55 + menuItems[1].lineHeight + (lineSpacing * 4), colorC);
        menuItems[0].draw(g, screenWidth >> 1, 55 + menuItems[1].lineHeight + (lineSpacing * 5), Resources.strings[30].text);
    }

    /**
     * The colour depends on value: one for values above 90, one for values above 70, and one
     * otherwise. The width is value / 2, so 86 gives 43 pixels. The bar starts 6 pixels below y
     * and is 6 pixels shorter than a font-2 line.
     */
    private static void drawBar(Graphics g, int x, int y, int value) {
        if (value > 90) {
            g.setColor(62720);
        } else if (value > 70) {
            g.setColor(15196928);
        } else {
            g.setColor(16056320);
        }
        g.fillRect(x, y + 6, value / 2, menuItems[2].lineHeight - 6);
    }

    /**
     * Draws the body of a page by kind: score tables for kinds 1 to 3, help text for kinds 4 and
     * 5, career numbers for 6, the golfer picker for 8, initials entry for 11 and the hole picker
     * for 12. Other kinds draw nothing here.
     */
    public final void paintPage(Graphics g, int page) {
        int row = focusRow;

        selectFont(1);

        switch (page) {
            case 1:
                // Kind 1 passes table 3 to drawOptionList, which draws that table with no heading
                // or side arrows.
                drawOptionList(g, 3, false);
                return;
            case 2:
                drawOptionList(g, menuSelection, false);
                return;
            case 3:
                drawOptionList(g, menuSelection, true);
                return;
            case 4:
                int shift = 0;
                // getMode() - 7 picks a title and body pair, so a mode of 9 uses title 63 and body
                // 68. When the title is longer than screenWidth / 10 + 3 characters (23 for a
                // 200-pixel width), the body starts one line lower.
                if (Resources.strings[61 + (BaseScreen.getMode() - 7)].text.length > (screenWidth / 10) + 3) {
                    shift += menuItems[1].lineHeight;
                }
                drawText(g, Resources.strings[66 + (BaseScreen.getMode() - 7)].text, 55 + BaseScreen.scrollY + shift, 0, 0, 55 + shift);
                break;
            case 5:
                drawText(g, Resources.strings[71].text, 55 + BaseScreen.scrollY, 0, 0, 55);

                // Only events of key type 1 with a non-zero code count. Each one either advances
                // comboIndex or resets it, and keys are cleared so the same press is not counted
                // twice.
                if (GameBase.keyType == 1 && GameBase.keyCode != 0) {
                    if (GameBase.keyCode == comboKeys[comboIndex]) {
                        comboIndex++;
                    } else {
                        comboIndex = 0;
                    }
                    GolfGame.clearKeys();
                }

                // A full match turns on the cheat flag, unlocks all courses, saves that at once,
                // resets the index for the next attempt and vibrates for 30.
                if (comboIndex == comboKeys.length) {
                    GolfGame.cheatsEnabled = true;
                    GolfGame.unlockAllCourses();
                    GolfGame.saveScores();
                    comboIndex = 0;
                    GolfGame.sound.addVibration(30);
                }
                break;
            case 6:
                drawNumbers(g);
                break;
            case 8:
                // The focused row doubles as the golfer slot shown.
                drawStatsPanel(g, row);
                break;
            case 11:
                drawSlotLetters(g);
                break;
            case 12:
                drawFooter(g);
                break;
        }
    }

    /**
     * Draws the initials entry: a prompt, the player number when there are several players, three
     * letter columns and up/down arrows over the active column.
     */
    private void drawSlotLetters(Graphics g) {
        BaseScreen.drawEntry(g, Resources.strings[115], 35 + menuItems[1].lineHeight + 1);

        // The buffer is created on first use after command -21 sets it to null, so each player
        // starts with zeroed letters, column 0 and letter index 0.
        if (slotLetters == null) {
            slotLetters = new byte[4];
            cursorCol = 0;
            letterIndex = 0;
        }

        if (GolfGame.ballCount > 1) {
            menuItems[2].draw(g, (screenWidth - 8 - menuItems[2].textWidth(Resources.strings[23].text)) >> 1, 60, Resources.strings[23].text);
            menuItems[0].drawBlinking(g, (screenWidth - 8 - menuItems[2].textWidth(Resources.strings[23].text)) >> 1, 60, Resources.strings[23].text, blinkTick);
            menuItems[2].drawChar(g, ((screenWidth - 8 + menuItems[2].textWidth(Resources.strings[23].text)) >> 1) + 5, 60, (byte)(48 + GolfGame.currentBall + 1));
        }

        // The current letter is written into the active column on every frame, so up and down
        // changes show at once. letterIndex is not reset when the column changes, so the next
        // column starts with the same character.
        slotLetters[cursorCol] = indexToLetter(letterIndex);
        // The columns sit 15 pixels apart around the centre, and only the active column uses font
        // 2.
        menuItems[cursorCol == 0 ? 2 : 0].drawChar(g, (screenWidth >> 1) - 15, 60 + (menuItems[2].lineHeight * 2), slotLetters[0]);
        menuItems[cursorCol == 1 ? 2 : 0].drawChar(g, screenWidth >> 1, 60 + (menuItems[2].lineHeight * 2), slotLetters[1]);
        menuItems[cursorCol == 2 ? 2 : 0].drawChar(g, (screenWidth >> 1) + 15, 60 + (menuItems[2].lineHeight * 2), slotLetters[2]);

        // The arrows move 15 pixels per column so they stay over the active letter.
        drawArrows(g, (screenWidth >> 1) - 14 + (cursorCol * 15), 55 + (menuItems[2].lineHeight * 2), true, false, upPressed);
        drawArrows(g, (screenWidth >> 1) - 4 + (cursorCol * 15), 70 + (menuItems[2].lineHeight * 2), false, true, downPressed);
    }

    /**
     * Draws the hole number being picked, with up and down arrows. When that hole is locked, image
     * 6 is drawn on both sides and the digit uses font 0 instead of font 2.
     */
    private static int drawFooter(Graphics g) {
        int arrowRow = 2;
        if (GolfGame.locked[(GolfGame.world * 9) + (GolfGame.difficulty * 27) + selectedIndex - 1]) {
            Image arrowImage = GameBase.imageLoader.loadImage(6L);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth >> 1) - (3 * arrowImage.getWidth() / 2) - 3, 56);
            GolfGame.drawClipped(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth >> 1) + (arrowImage.getWidth() / 2), 56);
            arrowRow = 0;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        drawArrows(g, (screenWidth >> 1) - 2, 50, true, false, upPressed);
        drawArrows(g, (screenWidth >> 1) + 8, 65, false, true, downPressed);

        // Returns the line height of the font used plus whatever drawChar returns for the digit.
        return menuItems[arrowRow].lineHeight + menuItems[arrowRow].drawChar(g, (screenWidth >> 1) - 3, 55, indexToDigit(selectedIndex));
    }

    /**
     * Each arrow is four lines of one colour, highlighted when pressed is set. The up arrow widens
     * from 1 pixel at y to 7 pixels at y + 3. The down arrow is drawn 10 pixels to the left, 7
     * pixels wide at y + 1 and narrowing to a point at y + 4.
     */
    private static void drawArrows(Graphics g, int x, int y, boolean up, boolean down, boolean pressed) {
        g.setColor(pressed ? 15196928 : 16777215);

        if (up) {
            for (int i = 0; i < 4; i++) {
                g.drawLine(x + i, y + i, x - i, y + i);
            }
        }
        if (down) {
            for (int i = 0; i < 4; i++) {
                g.drawLine((x - 10) + i, (y + 4) - i, (x - 10) - i, (y + 4) - i);
            }
        }
    }

    /**
     * Maps 0..25 to 'A'..'Z' (ASCII 65 up) and 26..35 to '0'..'9'; for example 30 gives 30 + 48 -
     * 26 = 52, which is '4'. Any other index gives a space, which letterIndex reaches at 36.
     */
    private static byte indexToLetter(int index) {
        byte letter;
        if (index < 26) {
            letter = (byte)(index + 65);
        } else if (index < 36) {
            letter = (byte)((index + 48) - 26);
        } else {
            letter = 32;
        }
        return letter;
    }

    /**
     * Clamps to an ASCII digit: negatives give '0' and values above 9 give '9'. selectedIndex 1..9
     * maps to '1'..'9'.
     */
    private static byte indexToDigit(int index) {
        byte digit;
        if (index < 0) {
            digit = 48;
        } else if (index < 10) {
            digit = (byte)(index + 48);
        } else {
            digit = 57;
        }
        return digit;
    }

    /**
     * Draws an arrow at each edge where the camera has more course to show, taking four cells from
     * row 12 of sprite sheet 14.
     */
    private static void drawMapArrows(Graphics g) {
        Image arrowImage = GameBase.imageLoader.loadImage(14L);

        // The scroll values and limits are compared in MathUtil fixed point, with the course
        // limits converted through toFixed. (frameCount % 8) >> 1 runs 0, 0, 1, 1, 2, 2, 3, 3,
        // which makes each arrow bob by up to 3 pixels.
        if (CourseCamera.scrollX < -MathUtil.ONE) {
            GolfGame.drawClipped(g, arrowImage, 16, 12, 11, 11, 4 - ((GolfGame.frameCount % 8) >> 1), (screenHeight >> 1) - 5);
        }
        if (CourseCamera.scrollX > MathUtil.toFixed(CourseCamera.limitX - CourseCamera.courseWidth + 1)) {
            GolfGame.drawClipped(g, arrowImage, 27, 12, 11, 11, ((screenWidth - 4) - 11) + ((GolfGame.frameCount % 8) >> 1), (screenHeight >> 1) - 5);
        }
        if (CourseCamera.scrollY < -MathUtil.ONE) {
            GolfGame.drawClipped(g, arrowImage, 0, 12, 8, 11, (screenWidth >> 1) - 4, 4 - ((GolfGame.frameCount % 8) >> 1));
        }
        if (CourseCamera.scrollY - MathUtil.ONE > MathUtil.toFixed(CourseCamera.limitY - CourseCamera.courseHeight)) {
            GolfGame.drawClipped(g, arrowImage, 8, 12, 8, 11, (screenWidth >> 1) - 6, ((screenHeight - 11) - 4) + ((GolfGame.frameCount % 8) >> 1));
        }
    }

    /**
     * Centres image 11 horizontally, 1 pixel right of true centre, with its bottom 2 pixels above
     * the 149-pixel layout edge.
     */
    public static void drawTopBar(Graphics g) {
        Image navImage = GameBase.imageLoader.loadImage(11L);
        GolfGame.drawClipped(g, navImage, 0, 0, navImage.getWidth(), navImage.getHeight(), ((screenWidth - navImage.getWidth()) >> 1) + 1, (screenHeight - navImage.getHeight() - 2));
    }

    /**
     * The icon sheet is split into four quarter-width cells, each drawn as a square of side width
     * / 4 in a bottom corner. In states 2 to 4 the left icon is cell 1 in look-around mode (plus
     * the map arrows), cell 0 when not aiming and cell 2 when aiming. States 1, 8, 10 and 12 show
     * cell 2.
     */
    public static void drawStatusBar(Graphics g, boolean lookAround) {
        Image statusIcons = GameBase.imageLoader.loadImage(14L);

        if (GolfGame.state == 2 || GolfGame.state == 3 || GolfGame.state == 4) {
            if (lookAround) {
                GolfGame.drawClipped(g, statusIcons, statusIcons.getWidth() >> 2, 0, statusIcons.getWidth() >> 2, statusIcons.getWidth() / 4, 0, (screenHeight + 0 - (statusIcons.getWidth() / 4)));
                drawMapArrows(g);
            } else if (!GolfGame.aiming) {
                GolfGame.drawClipped(g, statusIcons, 0, 0, statusIcons.getWidth() >> 2, statusIcons.getWidth() / 4, 0, (screenHeight + 0 - (statusIcons.getWidth() / 4)));
            } else {
                GolfGame.drawClipped(g, statusIcons, statusIcons.getWidth() >> 1, 0, statusIcons.getWidth() >> 2, statusIcons.getWidth() / 4, 0, (screenHeight + 0 - (statusIcons.getWidth() / 4)));
            }
        } else if (GolfGame.state == 1 || GolfGame.state == 12 || GolfGame.state == 10 || GolfGame.state == 8) {
            GolfGame.drawClipped(g, statusIcons, statusIcons.getWidth() >> 1, 0, statusIcons.getWidth() >> 2, statusIcons.getWidth() / 4, 0, (screenHeight + 0 - (statusIcons.getWidth() / 4)));
        }

        // Cell 3 goes in the bottom-right corner in states 1 to 5.
        if (GolfGame.state == 4 || GolfGame.state == 5 || GolfGame.state == 2 || GolfGame.state == 3 || GolfGame.state == 1) {
            GolfGame.drawClipped(g, statusIcons, statusIcons.getWidth() * 3 >> 2, 0, statusIcons.getWidth() >> 2, statusIcons.getWidth() / 4, screenWidth - (statusIcons.getWidth() >> 2), (screenHeight + 0 - (statusIcons.getWidth() / 4)));
        }

        // Restores the full-view clip that drawClipped left narrowed.
        g.setClip(0, 0, BaseScreen.viewWidth, BaseScreen.viewHeight);
    }

    @Override
    public final void onKeyEvent(int keys) {
        // blinkTick counts key events; a non-zero key mask restarts it at -1, so the blink phase
        // begins again after input.
        blinkTick++;
        if (keys != 0) {
            blinkTick = -1;
        }

        // The list-specific handler gets the keys first. Only keys it does not consume go to the
        // base class, and any exception the base handler throws is dropped.
        boolean handled = handleKeyState(keys);
        if (!handled) {
            try {
                super.onKeyEvent(keys);
            } catch (Exception e) {
            }
        }
        // The marker animation advances once per key event, whether or not the keys were consumed.
        listView.update();
    }

    /**
     * Handles keys by the list type in entries[currentEntry][7] and returns true when it consumed
     * them. Bits 8 and 4 act as right and left, 1 and 2 as up and down, and 512 as back where it
     * is handled.
     */
    private boolean handleKeyState(int keys) {
        int type = BaseScreen.entries[currentEntry][7];

        // The arrow flags last only until the next event, which gives a one-event highlight.
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;

        switch (type) {
            case 2:
            case 3:
                // Key codes 49, 51, 55 and 57 are excluded, so those keys do not act as left or
                // right here even when the direction bit is set.
                if ((keys & 8) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    // Right moves menuSelection forward, wrapping 2 back to 0; left below moves it
                    // back, wrapping 0 to 2.
                    rightPressed = true;
                    GolfGame.clearKeys();
                    // Right increases menuSelection, wrapping 0..2.
                    menuSelection++;
                    if (menuSelection >= 3) {
                        menuSelection = 0;
                    }
                    return true;
                }
                if ((keys & 4) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    leftPressed = true;
                    GolfGame.clearKeys();
                    menuSelection--;
                    if (menuSelection < 0) {
                        menuSelection = 2;
                    }
                    return true;
                }
                // Bit 512 while paused runs command -23, except when screenState is 8.
                if ((keys & 512) > 0 && GolfGame.paused) {
                    // When screenState is 8 the back key is not consumed here and goes on to the
                    // base handler.
                    if (GameBase.screenState != 8) {
                        goTo(-23);
                        GolfGame.clearKeys();
                        return true;
                    }
                }
                return false;
            // Golfer slot picker: focus moves over slots 0..2 and wraps, skipping slots taken by
            // earlier players. For example, with slot 1 taken, right from 0 lands on 2.
            case 8:
                if ((keys & 8) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    focusRow++;
                    if (focusRow > 2) {
                        focusRow = 0;
                    }
                    // Skips player slots already taken, wrapping within the three slots; at least
                    // one slot must be free.
                    while (slotUsed[focusRow]) {
                        // This loop needs at least one free slot to end; with three slots and at
                        // most three players, the player choosing always has one.
                        focusRow = (1 + focusRow) % 3;
                    }
                    GolfGame.clearKeys();
                    rightPressed = true;
                    return true;
                }
                if ((keys & 4) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    focusRow--;
                    if (focusRow < 0) {
                        focusRow = 2;
                    }
                    // Going left steps back the same way, wrapping 0 to 2 and skipping taken
                    // slots.
                    while (slotUsed[focusRow]) {
                        focusRow--;
                        if (focusRow < 0) {
                            focusRow = 2;
                        }
                    }
                    GolfGame.clearKeys();
                    leftPressed = true;
                    return true;
                }
                // Back on the first player frees that player's slot and leaves the picker for page
                // 2 (demo build) or page 14. On a later player it steps back one player, frees
                // that player's slot and focuses it so the choice can be changed.
                if ((keys & 512) > 0) {
                    GolfGame.clearKeys();
                    if (playerIndex == 0) {
                        slotUsed[GolfGame.balls[playerIndex].stage] = false;
                        if (GolfGame.demoAvailable) {
                            goTo(2);
                        } else {
                            goTo(14);
                        }
                    } else {
                        slotUsed[GolfGame.balls[--playerIndex].stage] = false;
                        focusRow = GolfGame.balls[playerIndex].stage;
                    }
                    return true;
                }
                return false;
            // Initials letters: up moves letterIndex down and down moves it up, wrapping through
            // all 37 values. For example, up from 0 gives 36, which is a space.
            case 11:
                if ((keys & 1) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    GolfGame.clearKeys();
                    letterIndex--;
                    if (letterIndex < 0) {
                        letterIndex = 36;
                    }
                    upPressed = true;
                    return true;
                }
                if ((keys & 2) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    GolfGame.clearKeys();
                    letterIndex++;
                    if (letterIndex > 36) {
                        letterIndex = 0;
                    }
                    downPressed = true;
                    return true;
                }
                return false;
            // Hole picker: selectedIndex stays in 1..9 and wraps at both ends, so down from 9
            // gives 1.
            case 12:
                if ((keys & 1) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    GolfGame.clearKeys();
                    selectedIndex--;
                    if (selectedIndex < 1) {
                        selectedIndex = 9;
                    }
                    upPressed = true;
                    return true;
                }
                if ((keys & 2) > 0 && GameBase.keyCode != 49 && GameBase.keyCode != 51 && GameBase.keyCode != 55 && GameBase.keyCode != 57) {
                    GolfGame.clearKeys();
                    selectedIndex++;
                    if (selectedIndex > 9) {
                        selectedIndex = 1;
                    }
                    downPressed = true;
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public final void paintBackground(Graphics g) {
        // Image 4 is drawn at the top-left over the full layout before the base class draws its
        // frame at y 55.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(GameBase.imageLoader.loadImage(4L), 0, 0, 0);

        super.drawFrame(g, 55);
    }

    /**
     * Draws the in-game header: the current ball's lives and cursorB on the left, strokes and par
     * on the right, and on difficulty 2 a meter driven by AimController.windX.
     */
    public static void drawHeader(Graphics g) {
        Image img;

        // Display mode 3 uses header image 8 and every other mode uses image 7.
        if (GameBase.imageLoader.displayMode == 3) {
            img = GameBase.imageLoader.loadImage(8L);
        } else {
            img = GameBase.imageLoader.loadImage(7L);
        }

        int w = img.getWidth();
        int h = img.getHeight();
        // The first 31 pixels of the image go at the left edge and the rest is right-aligned. The
        // clips below keep each group of text inside its half.
        GolfGame.drawClipped(g, img, 0, 0, 31, h, 0, 0);
        int rightWidth = w - 31;
        GolfGame.drawClipped(g, img, 31, 0, rightWidth, h, screenWidth - rightWidth, 0);

        g.setClip(0, 0, 41, h);

        // Tens and units digits come from / 10 and % 10, so values 0..99 print as two digits; for
        // example 12 lives prints '1' then '2'.
        menuItems[2].drawChar(g, 16, 3, (byte)(48 + GolfGame.balls[GolfGame.currentBall].lives / 10));
        menuItems[2].drawChar(g, 22, 3, (byte)(48 + GolfGame.balls[GolfGame.currentBall].lives % 10));
        menuItems[2].drawChar(g, 16, 13, (byte)(48 + GolfGame.balls[GolfGame.currentBall].cursorB / 10));
        menuItems[2].drawChar(g, 22, 13, (byte)(48 + GolfGame.balls[GolfGame.currentBall].cursorB % 10));

        int shiftX = 0;
        // Layout mode 1 moves the strokes label 7 pixels further left.
        if (BaseScreen.layoutMode == 1) {
            shiftX = -7;
        }
        g.setClip(screenWidth - (w - 31), 0, w - 31, h);

        menuItems[0].draw(g, ((screenWidth - 3) - 12 + shiftX) - menuItems[0].textWidth(Resources.strings[75].text), 3, Resources.strings[75].text);
        menuItems[2].drawChar(g, (screenWidth - 1) - 6 - 6 + 0, 3, (byte)(48 + (GolfGame.balls[GolfGame.currentBall].strokes / 10)));
        menuItems[2].drawChar(g, (screenWidth - 1) - 6 + 0, 3, (byte)(48 + (GolfGame.balls[GolfGame.currentBall].strokes % 10)));
        menuItems[0].draw(g, ((screenWidth - 3) - 6) - menuItems[0].textWidth(Resources.strings[76].text), 13, Resources.strings[76].text);
        // The par of the current hole is read at index hole - 1 and printed as a single digit.
        menuItems[2].drawChar(g, (screenWidth - 1) - 6, 13, (byte)(48 + CourseCamera.pars[GolfGame.hole - 1]));

        if (GolfGame.difficulty == 2) {
            Image powerMeter = GameBase.imageLoader.loadImage(28L);
            Image meterBall = GameBase.imageLoader.loadImage(29L);
            int aimA = Math.abs(AimController.windX);
            // The meter is centred on the screen. In display mode 3 it is centred in the gap
            // between the two header parts instead: 31 + (screenWidth - w) / 2 minus half the
            // meter width.
            int meterX = (screenWidth - powerMeter.getWidth()) >> 1;

            if (GameBase.imageLoader.displayMode == 3) {
                meterX = (w - rightWidth) + ((screenWidth - w) >> 1) - (powerMeter.getWidth() >> 1);
            }

            // meterFilled stays 0 when |windX| is above 30, so both fill calls below then draw an
            // empty width for the moving bar.
            int meterY = 0;
            int meterFilled = 0;
            int meterEnd;

            GolfGame.drawClipped(g, powerMeter, 0, 0, powerMeter.getWidth(), powerMeter.getHeight(), meterX, 0);

            // On difficulty 2 the meter frame depends on |windX|: ≤ 15, ≤ 30, or more. The sign
            // flips the image, with transform 2 for positive angles.
            if (aimA <= 15) {
                meterFilled = 10;
                if (AimController.windX > 0) {
                    meterEnd = meterX + 24;
                    g.setClip(meterX + 9, 9, meterBall.getWidth() / 3, meterBall.getHeight());
                    // Anchor 20 is TOP|LEFT. Transform 2 is the mirror transform from Sprite and 0
                    // is none, so the same frame faces opposite ways for opposite wind signs.
                    g.drawRegion(meterBall, 2 * meterBall.getWidth() / 3, 0, meterBall.getWidth() / 3, meterBall.getHeight(), 2, meterX + 9, 9, 20);
                } else {
                    meterEnd = meterX - 1;
                    g.setClip(meterX + 9, 9, meterBall.getWidth() / 3, meterBall.getHeight());
                    g.drawRegion(meterBall, 2 * meterBall.getWidth() / 3, 0, meterBall.getWidth() / 3, meterBall.getHeight(), 0, meterX + 9, 9, 20);
                }
            } else if (aimA <= 30) {
                meterFilled = 6;
                if (AimController.windX > 0) {
                    meterEnd = meterX + 28;
                    g.setClip(meterX + 9, 9, meterBall.getWidth() / 3, meterBall.getHeight());
                    g.drawRegion(meterBall, meterBall.getWidth() / 3, 0, meterBall.getWidth() / 3, meterBall.getHeight(), 2, meterX + 9, 9, 20);
                } else {
                    meterEnd = meterX - 1;
                    g.setClip(meterX + 9, 9, meterBall.getWidth() / 3, meterBall.getHeight());
                    g.drawRegion(meterBall, meterBall.getWidth() / 3, 0, meterBall.getWidth() / 3, meterBall.getHeight(), 0, meterX + 9, 9, 20);
                }
            } else if (AimController.windX > 0) {
                meterEnd = meterX + 28;
                g.setClip(meterX + 9, 9, meterBall.getWidth() / 3, meterBall.getHeight());
                g.drawRegion(meterBall, 0, 0, meterBall.getWidth() / 3, meterBall.getHeight(), 2, meterX + 9, 9, 20);
            } else {
                meterEnd = meterX;
                g.setClip(meterX + 9, 9, meterBall.getWidth() / 3, meterBall.getHeight());
                g.drawRegion(meterBall, 0, 0, meterBall.getWidth() / 3, meterBall.getHeight(), 0, meterX + 9, 9, 20);
            }

            // The two rectangles are drawn in one fixed colour after the clip is reset. For windX
            // = 10, meterEnd is meterX + 24, so the fills are 11 pixels at meterX + 15 and 12
            // pixels at meterX + 1. For windX = -20, they are 7 pixels at meterX + 2 and 11 pixels
            // at meterX + 15.
            g.setColor(4493);
            g.setClip(0, 0, screenWidth, screenHeight);
            if (AimController.windX > 0) {
                g.fillRect(meterEnd - 9, 2, meterFilled == 0 ? 0 : meterFilled + 1, 5);
                g.fillRect(meterX + 1, 2, 12, 5);
            } else {
                g.fillRect(meterEnd + 3, 2, meterFilled == 0 ? 0 : meterFilled + 1, 5);
                g.fillRect(meterX + 15, 2, 11, 5);
            }
        }
    }

    /**
     * Draws the power bar for power out of the current ball's powerSteps, which must be non-zero.
     * It adds the full-power image when the fill reaches 100, or a flashing copy once atPeak is
     * set, and nothing extra once aimReady is set.
     */
    public static void drawPowerMeter(Graphics g, int power) {
        int barFill;
        // Percentage of full power: for example a power of 3 out of 4 gives 75.
        int pct = (power * 100) / GolfGame.balls[GolfGame.currentBall].powerSteps;
        // The fill curve is slow, then even, then fast. 0..50 percent scales by 4/5 (50 gives 40),
        // 50..80 adds one point per percent (80 gives 70), and 80..100 adds 1.5 per percent (90
        // gives 85, 100 gives 100).
        if (pct <= 50) {
            barFill = (pct * 4 / 5);
        } else if (pct <= 80) {
            barFill = 40 + (pct - 50);
        } else {
            barFill = 70 + (pct - 80) * 30 / 20;
        }

        // Before the peak, the full-power image shows steadily whenever the fill is exactly 100.
        if (!GolfGame.atPeak && barFill == 100 && !AimController.aimReady) {
            Image fullBar = GameBase.imageLoader.loadImage(10L);
            GolfGame.drawClipped(g, fullBar, 0, 0, fullBar.getWidth(), fullBar.getHeight(), (screenWidth >> 1) + 28, (screenHeight - 7) - fullBar.getHeight());
        }

        Image hpImage = GameBase.imageLoader.loadImage(12L);
        // The drawn width is barFill percent of the image width minus 13, so a fill of 50 on a
        // 113-pixel image shows 50 pixels.
        GolfGame.drawClipped(g, hpImage, 0, 0, barFill * (hpImage.getWidth() - 13) / 100, hpImage.getHeight(),
                ((screenWidth - (hpImage.getWidth() - 13)) >> 1) - 6,
                (screenHeight - hpImage.getHeight()) - 12);

        int dx = MathUtil.toInt(AimController.aimX);
        int dy = MathUtil.toInt(AimController.aimY);
        // Aim distance divided by the squared aim offset plus 1. The +1 keeps the divisor non-zero
        // when the offset is 0, and the result is clamped to 1..4 below.
        int strength = MathUtil.toInt(AimController.aimDistance) / (dx * dx + dy * dy + 1);
        int pulseRate = strength < 1 ? 1 : strength;
        if (pulseRate > 4) {
            pulseRate = 4;
        }

        // At the peak the image is drawn only on frames where frameCount % (pulseRate + 1) == 0. A
        // pulseRate of 1 shows every second frame and 4 every fifth frame.
        if (GolfGame.atPeak && !AimController.aimReady && GolfGame.frameCount % (pulseRate + 1) == 0) {
            Image fullBar = GameBase.imageLoader.loadImage(10L);
            GolfGame.drawClipped(g, fullBar, 0, 0, fullBar.getWidth(), fullBar.getHeight(), (screenWidth >> 1) + 28, (screenHeight - 7) - fullBar.getHeight());
        }
    }

    /**
     * Draws the up and down hint cells from sheet 12 at x 79 when active, then a small round
     * marker whose height follows offset.
     */
    public static void drawPlayerMarker(Graphics g, boolean upActive, boolean downActive, int offset) {
        if (upActive) {
            GolfGame.drawClipped(g, GameBase.imageLoader.loadImage(12L), 79, 0, 10, 10, (screenWidth >> 1) + 36, screenHeight - 43);
        }
        if (downActive) {
            GolfGame.drawClipped(g, GameBase.imageLoader.loadImage(12L), 79, 10, 10, 10, (screenWidth >> 1) + 36, screenHeight - 12);
        }
        // A mirrored ball in state 5 negates offset so the marker moves the other way.
        if (GolfGame.balls[GolfGame.currentBall].mirrored && GolfGame.state == 5) {
            offset = -offset;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        // The marker moves 3/4 of offset, so an offset of 8 lifts it 6 pixels, and a red-band line
        // is drawn 2 pixels below its top.
        g.fillArc(((screenWidth >> 1) + 38) + 1, (screenHeight - 25) - (3 * offset / 4), 4, 4, 0, 360);
        g.setColor(16056320);
        g.fillRect(((screenWidth >> 1) + 38) + 1 + 1, (screenHeight - 23) - (3 * offset / 4), 2, 1);
    }

    @Override
    public final void drawOverlay(Graphics g) {
        // The whole view is cleared first. The scrolling text takes its base y from
        // MenuItem.baseX, and the label is drawn at the origin point.
        g.setColor(0);
        g.fillRect(0, 0, BaseScreen.viewWidth, BaseScreen.viewHeight);

        drawText(g, Resources.strings[72].text, MenuItem.baseX + BaseScreen.scrollY, 0, 0, 55);
        menuItems[2].draw(g, originX(), originY(), Resources.strings[12].text);
    }

    /**
     * Shows the world name, a hole label with the hole digit and, for several players, the player
     * number. Text lines slide apart as shiftA and shiftB grow, and cursorImage moves with shiftA
     * in the other direction.
     */
    public static void drawHelpPanel(Graphics g, int shiftA, int shiftB) {
        menuItems[1].align = 0;
        int spriteIdx = 32 + GolfGame.world;

        GolfGame.drawClipped(g, cursorImage,
                0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                (shiftA + 4) + (((screenWidth >> 1) + (menuItems[1].textWidth(Resources.strings[spriteIdx].text) >> 1)) - cursorImage.getWidth()),
                ((screenHeight >> 1) - 10));

        g.setClip(0, 0, screenWidth, screenHeight);

        int extra = 0;
        if (BaseScreen.layoutMode == 1 && GolfGame.ballCount > 1) {
            extra = -12;
        } else if (BaseScreen.layoutMode == 2 && GolfGame.ballCount > 1) {
            extra = -28;
        }

        menuItems[1].draw(g, -shiftA + ((screenWidth >> 1) - (menuItems[1].textWidth(Resources.strings[spriteIdx].text) >> 1)), (screenHeight >> 1) - 8, Resources.strings[spriteIdx].text);
        menuItems[1].draw(g, (3 + extra) - shiftB + ((screenWidth >> 1) - (menuItems[1].textWidth(Resources.strings[73].text) >> 1)) - 10, (screenHeight >> 1) + 4, Resources.strings[73].text);
        menuItems[0].draw(g, (2 + extra) + 6 + shiftB + ((screenWidth >> 1) + (menuItems[1].textWidth(Resources.strings[73].text) >> 1)) - 10, (screenHeight >> 1) + 8, Resources.strings[74].text);
        // The hole digit is hole + '0', so only holes 0..9 print as one character.
        menuItems[0].drawChar(g,
                extra + shiftB + (screenWidth >> 1)
                + (menuItems[1].textWidth(Resources.strings[73].text) >> 1)
                + menuItems[0].textWidth(Resources.strings[74].text),
                (screenHeight >> 1) + 8, (byte)(GolfGame.hole + '0'));

        if (GolfGame.ballCount > 1) {
            menuItems[0].draw(g, (2 + extra) + 6 + shiftB + ((screenWidth >> 1) + (menuItems[1].textWidth(Resources.strings[73].text) >> 1)) - 10, (screenHeight >> 1) + 15, Resources.strings[23].text);
            menuItems[0].drawChar(g,
                    extra + shiftB + (screenWidth >> 1)
                    + (menuItems[1].textWidth(Resources.strings[73].text) >> 1)
                    + menuItems[0].textWidth(Resources.strings[23].text),
                    (screenHeight >> 1) + 15, (byte)('0' + GolfGame.currentBall + 1));
        }
    }

    /**
     * Turn banner: cursorImage next to string 112, the current player's golfer name from string 25
     * + stage, and the hole label with its digit. shiftA moves the first line and shiftB the
     * second, in opposite directions.
     */
    public final void drawTurnBanner(Graphics g, int shiftA, int shiftB) {
        selectFont(1);
        menuItems[1].align = 0;
        int nameIdx = 25 + GolfGame.balls[GolfGame.currentBall].stage;

        // The cursor x takes a quarter of (text width + cursor width) from the centre, because it
        // shifts right twice (>> 1 >> 1).
        GolfGame.drawClipped(g, cursorImage,
                0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                13 + shiftA + (screenWidth >> 1) + (menuItems[1].textWidth(Resources.strings[112].text) + cursorImage.getWidth() >> 1 >> 1) - cursorImage.getWidth(),
                (screenHeight >> 2) - (cursorImage.getHeight() >> 1) + 7);

        g.setClip(0, 0, screenWidth, screenHeight);

        menuItems[1].draw(g, -shiftA + (screenWidth >> 1) - (menuItems[1].textWidth(Resources.strings[112].text) >> 1), (screenHeight >> 2) - 4, Resources.strings[112].text);
        menuItems[1].draw(g, -4 - shiftB + (screenWidth >> 1) - (menuItems[1].textWidth(Resources.strings[nameIdx].text) >> 1), (screenHeight >> 2) + 8, Resources.strings[nameIdx].text);
        menuItems[0].draw(g, shiftB + (screenWidth >> 1) + (menuItems[1].textWidth(Resources.strings[nameIdx].text) >> 1), (screenHeight >> 2) + 12, Resources.strings[74].text);
        menuItems[0].drawChar(g,
                4 + shiftB + (screenWidth >> 1) + (menuItems[1].textWidth(Resources.strings[nameIdx].text) >> 1)
                + menuItems[0].textWidth(Resources.strings[74].text),
                (screenHeight >> 2) + 12, (byte)(GolfGame.hole + 48));
    }

    /**
     * Hole result: a title and verdict line, a score line, and, unless the hole went more than 5
     * over par, six rows that slide in with their values. slide moves the rows and digits, while
     * shiftA and shiftB move the two text lines.
     */
    public final void drawHoleResult(Graphics g, int shiftA, int shiftB, int slide) {
        menuItems[1].align = 0;
        int parDiff = GolfGame.balls[GolfGame.currentBall].strokes - CourseCamera.pars[GolfGame.hole - 1];
        selectFont(1);
        Image rowImage = GameBase.imageLoader.loadImage(13L);
        int titleIdx = 25 + GolfGame.balls[GolfGame.currentBall].stage;
        int verdictIdx = 0;
        int titleShift = 0;

        // More than par + 5 strokes gives title 107, plus verdict 108 except in layouts 2 and 4.
        // For example, par 4 with 10 strokes takes this branch.
        if (GolfGame.balls[GolfGame.currentBall].strokes > CourseCamera.pars[GolfGame.hole - 1] + 5) {
            titleIdx = 107;
            if (BaseScreen.layoutMode != 2 && BaseScreen.layoutMode != 4) {
                verdictIdx = 108;
            } else {
                titleShift = 10;
            }
        } else if (GolfGame.hole == 9 && GolfGame.mode != 2) {
            if (BaseScreen.layoutMode == 0) {
                verdictIdx = 110;
            } else {
                titleShift = 10;
                titleIdx = 32 + GolfGame.world;
            }
        } else if (GolfGame.balls[GolfGame.currentBall].strokes > 1) {
            // parDiff is strokes minus the hole's par; the verdict strings below are picked by
            // that difference.
            if (parDiff <= -5) {
                // parDiff values of -3 and 2 give 100, 3 gives 101, and 4 or more gives 102, as
                // does -5 or less. The rest (-4, -2, -1, 0 and 1) fall to 93 in layout 0. For
                // example, par 4 with 7 strokes gives parDiff 3 and verdict 101.
                verdictIdx = 102;
            } else if (parDiff != 2 && parDiff != -3) {
                if (parDiff == 3) {
                    verdictIdx = 101;
                } else if (parDiff >= 4) {
                    verdictIdx = 102;
                } else if (BaseScreen.layoutMode == 0) {
                    verdictIdx = 93;
                } else {
                    titleShift = 10;
                }
            } else {
                verdictIdx = 100;
            }
        } else if (BaseScreen.layoutMode == 0) {
            verdictIdx = 93;
        } else {
            titleShift = 10;
        }

        int cursorX;
        // The cursor follows the end of the title and verdict text but is clamped to screenWidth
        // minus its own width, plus shiftA, so long text cannot push it off the right edge.
        if ((cursorX = shiftA + (screenWidth >> 1) + (10 + menuItems[1].textWidth(Resources.strings[titleIdx].text) + menuItems[1].textWidth(Resources.strings[verdictIdx].text) + (cursorImage.getWidth() >> 1) >> 1)
                - cursorImage.getWidth()) > screenWidth - cursorImage.getWidth()) {
            cursorX = shiftA + screenWidth - cursorImage.getWidth();
        }
        GolfGame.drawClipped(g, cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), cursorX - 3, (screenHeight >> 2) - (cursorImage.getHeight() >> 1) + 4);

        g.setClip(0, 0, screenWidth, screenHeight);

        menuItems[1].draw(g, -shiftA + (screenWidth >> 1) + titleShift - (10 + menuItems[1].textWidth(Resources.strings[titleIdx].text) + menuItems[1].textWidth(Resources.strings[verdictIdx].text) >> 1),
                (screenHeight >> 2) - 8 - 0, Resources.strings[titleIdx].text);
        // verdictIdx 0 means no verdict, and then only the title is drawn.
        if (verdictIdx != 0) {
            menuItems[1].draw(g,
                    -2 - shiftA + (screenWidth >> 1) - (6 + menuItems[1].textWidth(Resources.strings[titleIdx].text) + menuItems[1].textWidth(Resources.strings[verdictIdx].text) >> 1) + 6
                    + menuItems[1].textWidth(Resources.strings[titleIdx].text), (screenHeight >> 2) - 8 - 0, Resources.strings[verdictIdx].text);
        }

        // The second line follows similar thresholds but on a different scale: strokes ≤ 1 first,
        // then parDiff bands of ≤ -4, -3/-2, -1, 0 and ≥ 1.
        int scoreIdx = 0;
        int scoreShift = 0;
        if (GolfGame.balls[GolfGame.currentBall].strokes > CourseCamera.pars[GolfGame.hole - 1] + 5) {
            scoreIdx = 109;
        } else if (GolfGame.hole == 9 && GolfGame.mode != 2) {
            if (BaseScreen.layoutMode == 0) {
                // In layout 0 the ninth hole shows the world name here, since the first line
                // already holds verdict 110.
                scoreIdx = 32 + GolfGame.world;
            } else {
                scoreIdx = 111;
            }
        } else if (GolfGame.balls[GolfGame.currentBall].strokes <= 1) {
            scoreIdx = 94;
        } else if (parDiff <= -4) {
            scoreIdx = 95;
            scoreShift = -12;
        } else if (parDiff != -3 && parDiff != -2) {
            if (parDiff == -1) {
                scoreIdx = 97;
            } else if (parDiff == 0) {
                scoreIdx = 98;
            } else if (parDiff >= 1) {
                scoreIdx = 99;
            }
        } else {
            scoreIdx = 96;
        }

        menuItems[1].draw(g, scoreShift - shiftB + (screenWidth >> 1) - (menuItems[1].textWidth(Resources.strings[scoreIdx].text) >> 1), (screenHeight >> 2) + 5, Resources.strings[scoreIdx].text);
        // The hole label and digit are left off on the ninth hole outside mode 2.
        if (GolfGame.hole != 9 || GolfGame.mode == 2) {
            menuItems[0].draw(g, -2 + scoreShift + 6 + shiftB + (screenWidth + menuItems[1].textWidth(Resources.strings[scoreIdx].text) >> 1), (screenHeight >> 2) + 11 + 0,
                    Resources.strings[74].text);
            menuItems[0].drawChar(g, scoreShift + 7 + shiftB + (screenWidth + menuItems[1].textWidth(Resources.strings[scoreIdx].text) >> 1) + menuItems[0].textWidth(Resources.strings[74].text),
                    (screenHeight >> 2) + 11 + 0, (byte)(GolfGame.hole + 48));
        }

        // Past par + 5 the screen stops after the text, with no result rows.
        if (GolfGame.balls[GolfGame.currentBall].strokes > CourseCamera.pars[GolfGame.hole - 1] + 5) {
            return;
        }

        // Each row slides in 10 pixels behind the previous one
        int row1X = (slide - 50 < 0 ? 0 : slide - 50) * 1;
        // For example, slide 45 puts the rows at x 0, 5, 15, 25, 35 and 45, and slide 0 lines them
        // all up at the left.
        int row2X = (slide - 40 < 0 ? 0 : slide - 40) * 1;
        int row3X = (slide - 30 < 0 ? 0 : slide - 30) * 1;
        int row4X = (slide - 20 < 0 ? 0 : slide - 20) * 1;
        int row5X = (slide - 10 < 0 ? 0 : slide - 10) * 1;
        int row6X = slide * 1;
        // Rows are the row image's height plus 2 apart, and each strip is drawn TOP|LEFT (anchor
        // 20).
        int rowStep = rowImage.getHeight() + 2;

        g.drawImage(stripImage, row1X, 60, 20);
        g.drawImage(stripImage, row2X, 60 + rowStep, 20);
        g.drawImage(stripImage, row3X, 60 + rowStep * 2, 20);
        g.drawImage(stripImage, row4X, 60 + rowStep * 3, 20);
        g.drawImage(stripImage, row5X, 60 + rowStep * 4, 20);
        g.drawImage(stripImage, row6X, 60 + rowStep * 5, 20);

        // Row images are right-aligned 21 pixels in from the right edge and shifted by their own
        // row offset.
        GolfGame.drawClipped(g, rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight(), -4 + row1X + screenWidth - 15 - rowImage.getWidth() - 2, 60);
        GolfGame.drawClipped(g, rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight(), -4 + row2X + screenWidth - 15 - rowImage.getWidth() - 2,
                60 + rowStep);
        GolfGame.drawClipped(g, rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight(), -4 + row3X + screenWidth - 15 - rowImage.getWidth() - 2,
                60 + rowStep * 2);
        GolfGame.drawClipped(g, rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight(), -4 + row4X + screenWidth - 15 - rowImage.getWidth() - 2,
                60 + rowStep * 3);
        GolfGame.drawClipped(g, rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight(), -4 + row5X + screenWidth - 15 - rowImage.getWidth() - 2,
                60 + rowStep * 4);
        GolfGame.drawClipped(g, rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight(), -4 + row6X + screenWidth - 15 - rowImage.getWidth() - 2,
                60 + rowStep * 5);

        g.setClip(0, 0, screenWidth, screenHeight);

        menuItems[0].draw(g, row1X + 15, 62, Resources.strings[80].text);
        menuItems[0].draw(g, row2X + 15, 62 + rowStep, Resources.strings[104].text);
        menuItems[0].draw(g, row3X + 15, 62 + rowStep * 2, Resources.strings[105].text);
        menuItems[0].draw(g, row4X + 15, 62 + rowStep * 3, Resources.strings[103].text);
        menuItems[0].draw(g, row5X + 15, 62 + rowStep * 4, Resources.strings[106].text);
        menuItems[0].draw(g, row6X + 15, 62 + rowStep * 5, Resources.strings[82].text);

        menuItems[2].align = 2;
        int offsetA = 0;
        int width = rowImage.getWidth();
        // Right-aligned digits: the units digit comes first at the fixed column and each higher
        // place goes 6 pixels left. For example, 305 draws '5', '0' then '3'. Places above the
        // value are skipped, but place 1 always draws, so zero shows as '0'.
        for (int place = 1; place <= 1000000; place *= 10) {
            if (GolfGame.balls[GolfGame.currentBall].totalScore >= place || place == 1) {
                menuItems[2].drawChar(g, slide - offsetA + screenWidth - 15 - width, 62, (byte)(48 + GolfGame.balls[GolfGame.currentBall].totalScore / place % 10));
                offsetA += 6;
            }
        }
        // The three bonus values use the same right-aligned loop, up to six digits each, one row
        // apart.
        int offsetB = 0;
        for (int place = 1; place <= 100000; place *= 10) {
            if (GolfGame.balls[GolfGame.currentBall].pendingBonusHigh >= place || place == 1) {
                menuItems[2].drawChar(g, slide - offsetB + screenWidth - 15 - width, 62 + rowStep, (byte)(48 + GolfGame.balls[GolfGame.currentBall].pendingBonusHigh / place % 10));
                offsetB += 6;
            }
        }
        int offsetC = 0;
        for (int place = 1; place <= 100000; place *= 10) {
            if (GolfGame.balls[GolfGame.currentBall].pendingBonusMid >= place || place == 1) {
                menuItems[2].drawChar(g, slide - offsetC + screenWidth - 15 - width, 62 + rowStep * 2, (byte)(48 + GolfGame.balls[GolfGame.currentBall].pendingBonusMid / place % 10));
                offsetC += 6;
            }
        }
        int offsetD = 0;
        for (int place = 1; place <= 100000; place *= 10) {
            if (GolfGame.balls[GolfGame.currentBall].pendingBonusLow >= place || place == 1) {
                menuItems[2].drawChar(g, slide - offsetD + screenWidth - 15 - width, 62 + rowStep * 3, (byte)(48 + GolfGame.balls[GolfGame.currentBall].pendingBonusLow / place % 10));
                offsetD += 6;
            }
        }

        // Slope prints its units digit, then its tens digit 6 pixels left when |slope| >= 10, and
        // then the sign one step further left. For example, -12 draws '2', '1', then '-'. Zero
        // gets no sign.
        int slopeSignX = 6;
        menuItems[2].drawChar(g, slide + screenWidth - 15 - width, 62 + rowStep * 4, (byte)(48 + Math.abs(GolfGame.balls[GolfGame.currentBall].slope % 10)));
        if (Math.abs(GolfGame.balls[GolfGame.currentBall].slope) >= 10) {
            menuItems[2].drawChar(g, slide - 6 + screenWidth - 15 - width, 62 + rowStep * 4, (byte)(48 + Math.abs(GolfGame.balls[GolfGame.currentBall].slope / 10)));
            slopeSignX = 12;
        }
        if (GolfGame.balls[GolfGame.currentBall].slope < 0) {
            menuItems[2].drawChar(g, slide - slopeSignX + screenWidth - 15 - width, 62 + rowStep * 4, (byte)45);
        } else if (GolfGame.balls[GolfGame.currentBall].slope > 0) {
            menuItems[2].drawChar(g, slide - slopeSignX + screenWidth - 15 - width, 62 + rowStep * 4, (byte)43);
        }

        // Drift uses the same layout as slope, one row lower.
        int driftSignX = 6;
        if (Math.abs(GolfGame.balls[GolfGame.currentBall].drift) >= 10) {
            menuItems[2].drawChar(g, slide - 6 + screenWidth - 15 - width, 62 + rowStep * 5, (byte)(48 + Math.abs(GolfGame.balls[GolfGame.currentBall].drift) / 10));
            driftSignX = 12;
        }
        menuItems[2].drawChar(g, slide + screenWidth - 15 - width, 62 + rowStep * 5, (byte)(48 + Math.abs(GolfGame.balls[GolfGame.currentBall].drift) % 10));
        if (GolfGame.balls[GolfGame.currentBall].drift < 0) {
            menuItems[2].drawChar(g, slide - driftSignX + screenWidth - 15 - width, 62 + rowStep * 5, (byte)45);
        } else if (GolfGame.balls[GolfGame.currentBall].drift > 0) {
            menuItems[2].drawChar(g, slide - driftSignX + screenWidth - 15 - width, 62 + rowStep * 5, (byte)43);
        }
        // Font 2's alignment is set back to 0 because it was set to 2 for the right-aligned
        // digits.
        menuItems[2].align = 0;
    }

    /**
     * Final standings: the world name, the hole number and every player ranked by totalScore, each
     * with place number, golfer name and score.
     */
    public final void drawRoster(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        menuItems[1].align = 0;

        g.setColor(5471947);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(1056860);
        fillBorderedRect(g, 3, menuItems[1].lineHeight + 3, screenWidth - 5, (originY() - menuItems[1].lineHeight) - 5, 1056860, 16777215, 16777215);

        if (BaseScreen.layoutMode != 1 && BaseScreen.layoutMode != 4) {
            menuItems[1].draw(g, leftMargin(), 3, Resources.strings[79].text);
        }

        menuItems[1].draw(g, (screenWidth - menuItems[1].textWidth(Resources.strings[32 + GolfGame.world].text)) >> 1, 30, Resources.strings[32 + GolfGame.world].text);
        menuItems[0].draw(g, -6 + ((screenWidth - menuItems[0].textWidth(Resources.strings[74].text)) >> 1), 45, Resources.strings[74].text);

        // Mode 2 shows hole itself, while other modes show hole - 1.
        int holeIdx = GolfGame.hole - 1;
        if (GolfGame.mode == 2) {
            holeIdx++;
        }
        menuItems[0].drawChar(g,
                menuItems[0].textWidth(Resources.strings[74].text) + ((screenWidth - menuItems[0].textWidth(Resources.strings[74].text)) >> 1),
                45, (byte)('0' + holeIdx));

        int fontSlot = 2;

        for (int i = 0; i < 3; i++) {
            rowDone[i] = false;
        }

        // Lists players by score, highest first; ties go to the lower slope
        for (int place = 0; place < GolfGame.ballCount; place++) {
            // Each pass is a selection step that picks the highest totalScore not yet placed, and
            // a tie goes to the lower slope. best starts at -1, so a score of 0 can still be
            // picked.
            int best = -1;
            int bestIdx = 0;
            for (int candidate = 0; candidate < GolfGame.ballCount; candidate++) {
                if (!rowDone[candidate]) {
                    if (GolfGame.balls[candidate].totalScore > best) {
                        best = GolfGame.balls[candidate].totalScore;
                        bestIdx = candidate;
                    } else if (GolfGame.balls[candidate].totalScore == best && GolfGame.balls[candidate].slope < GolfGame.balls[bestIdx].slope) {
                        bestIdx = candidate;
                    }
                }
            }

            // The leader is drawn in font 2 and everyone else in font 0.
            if (place > 0) {
                fontSlot = 0;
            }
            rowDone[bestIdx] = true;

            // Rows start at 20 + screenHeight / 3 and sit 18 pixels apart. Each has a place digit
            // from '1', a dot one digit width later, then the name at three digit widths.
            menuItems[fontSlot].drawChar(g, (screenWidth - menuItems[0].textWidth(Resources.strings[27].text) - (menuItems[0].digitWidth((byte)'0') * 10)) >> 1, (20 + (screenHeight / 3)) + (place * 18), (byte)('1' + place));
            menuItems[fontSlot].drawChar(g, menuItems[0].digitWidth((byte)'0') + ((screenWidth - menuItems[0].textWidth(Resources.strings[27].text) - (menuItems[0].digitWidth((byte)'0') * 10)) >> 1) + 1, (20 + (screenHeight / 3)) + (place * 18), (byte)'.');
            menuItems[fontSlot].draw(g, (menuItems[0].digitWidth((byte)'0') * 3) + ((screenWidth - menuItems[0].textWidth(Resources.strings[27].text) - (menuItems[0].digitWidth((byte)'0') * 10)) >> 1) - 0, (20 + (screenHeight / 3)) + (place * 18), Resources.strings[25 + GolfGame.balls[bestIdx].stage].text);

            // The score is drawn through drawDigits with a 5-pixel step and up to seven digits,
            // starting 12 pixels past the widest name slot.
            drawDigits(g, 12 + (menuItems[0].digitWidth((byte)'0') * 3) + menuItems[0].textWidth(Resources.strings[27].text) + ((screenWidth - menuItems[0].textWidth(Resources.strings[27].text) - (menuItems[0].digitWidth((byte)'0') * 10)) >> 1), (20 + (screenHeight / 3)) + (place * 18), 5, 1000000, GolfGame.balls[bestIdx].totalScore, fontSlot, true);
        }

        menuItems[2].draw(g, originX(), originY(), Resources.strings[9].text);
    }

    /**
     * Clears the screen, draws a bordered panel inset by x1 and x2, and puts the current player's
     * golfer name at the top. Up to two bottom labels are drawn, skipped when their string id is
     * 0. Returns the y just below the heading plus one font-2 line, where the body starts.
     */
    private int drawTable(Graphics g, int x1, int x2, int y, int bottomGap, int iconA, int iconB) {
        menuItems[1].align = 0;

        g.setColor(5471947);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(1056860);
        fillBorderedRect(g, x1, menuItems[1].lineHeight + y, (screenWidth - x2) - x1, (originY() - bottomGap - menuItems[1].lineHeight) - y, 1056860, 16777215, 16777215);

        int spriteIdx = 25 + GolfGame.balls[GolfGame.currentBall].stage;

        menuItems[1].draw(g, leftMargin(), y, Resources.strings[spriteIdx].text);

        if (iconA != 0) {
            menuItems[2].draw(g, originX(), originY(), Resources.strings[iconA].text);
        }
        if (iconB != 0) {
            menuItems[2].align = 0;
            selectFont(2);
            menuItems[2].draw(g, columnX(iconB), originY(), Resources.strings[iconB].text);
        }

        return menuItems[1].lineHeight + menuItems[2].lineHeight + y;
    }

    public final void drawStats(Graphics g, int x, int y) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // drawTable's last two parameters are string ids for the bottom labels, so x and y here
        // are label ids, not coordinates.
        int nextY = drawTable(g, 1, 1, 1, 1, x, y);

        nextY -= 4;

        int start = nextY;
        int bonusA = GolfGame.balls[GolfGame.currentBall].tickCount;
        if (GolfGame.balls[GolfGame.currentBall].tickCount > 0) {
        }
        // Each drawStatLine returns the y for the next line, so the calls stack downward. Adding a
        // line height and then subtracting 3 leaves a small gap between groups.
        int afterA = drawStatLine(g, start, 83, 10, bonusA, false, false, 2);

        int bonusB = GolfGame.balls[GolfGame.currentBall].trail;
        if (GolfGame.balls[GolfGame.currentBall].trail > 0) {
        }
        int afterB = drawStatLine(g, afterA, 84, 100, bonusB, false, false, 2) + menuItems[2].lineHeight;

        afterB -= 3;

        int startC = afterB;
        byte bonusC = GolfGame.balls[GolfGame.currentBall].maxRun;
        if (GolfGame.balls[GolfGame.currentBall].maxRun > 0) {
        }
        int afterC = drawStatLine(g, startC, 85, 10, bonusC, false, false, 2);

        int valueA = GolfGame.balls[GolfGame.currentBall].avgBias;
        if (GolfGame.balls[GolfGame.currentBall].avgBias >= 70) {
        }
        int afterD = drawStatLine(g, afterC, 86, 100, valueA, true, false, 2) + menuItems[2].lineHeight;

        afterD -= 3;

        // Nested calls run innermost first, so the average (label 87) is drawn above the maximum
        // (label 88). Both values are divided by 3 and get the 'M' suffix.
        int afterE = drawStatLine(g,
                drawStatLine(g, afterD, 87, 1000, GolfGame.balls[GolfGame.currentBall].avgDelta / 3, false, true, 2),
                88, 1000, GolfGame.balls[GolfGame.currentBall].maxDelta / 3, false, true, 2) + menuItems[2].lineHeight;

        afterE -= 3;

        int startF = afterE;
        int valueD = GolfGame.balls[GolfGame.currentBall].avgError;
        if (GolfGame.balls[GolfGame.currentBall].avgError >= 70) {
        }
        // Label 89 is shown as a percentage and label 90 as a value divided by 3 with 'M'.
        int afterF = drawStatLine(g,
                drawStatLine(g, startF, 89, 100, valueD, true, false, 2),
                90, 100, GolfGame.balls[GolfGame.currentBall].maxError / 3, false, true, 2) + menuItems[2].lineHeight;

        afterF -= 3;

        int startG = afterF;
        byte rating = GolfGame.balls[GolfGame.currentBall].missCount;
        if (GolfGame.balls[GolfGame.currentBall].missCount > 0) {
        }
        int afterG = drawStatLine(g, startG, 91, 10, rating, false, false, 2);
        byte rank = GolfGame.balls[GolfGame.currentBall].holesInOne;
        if (GolfGame.balls[GolfGame.currentBall].holesInOne > 0) {
        }
        drawStatLine(g, afterG, 92, 10, rank, false, false, 2);
    }

    /**
     * Career totals laid out like drawStats, starting at y 52. The innermost call, label 83 with
     * totalStrokes, runs first and is drawn at the top; label 92 with holesInOne is drawn last, at
     * the bottom.
     */
    private void drawNumbers(Graphics g) {
        drawStatLine(g,
                drawStatLine(g,
                drawStatLine(g,
                drawStatLine(g,
                drawStatLine(g,
                drawStatLine(g, 52, 83, 10000, GolfGame.totalStrokes, false, false, 2),
                85, 100, GolfGame.bestCoinRun, false, false, 2) + menuItems[2].lineHeight,
                88, 10000, GolfGame.longestMiss / 3, false, true, 2),
                90, 1000, GolfGame.maxHitError / 3, false, true, 2) + menuItems[2].lineHeight,
                91, 10000, GolfGame.totalMisses, false, false, 2),
                92, 10000, GolfGame.holesInOne, false, false, 2);
    }

    /**
     * Draws the number one digit width after the label, then '%' or 'M' just after the digits when
     * asked. Returns what drawing the label returns, which the callers use as the next line's y.
     */
    private int drawStatLine(Graphics g, int y, int labelId, int digitSpan, int value, boolean showPercent, boolean showMetres, int slot) {
        int end = drawDigits(g, leftMargin() + 1 + menuItems[2].digitWidth((byte)'0') + menuItems[2].textWidth(Resources.strings[labelId].text), y, menuItems[2].digitWidth((byte)'0'), digitSpan, value, slot, true);
        if (showPercent) {
            menuItems[0].drawChar(g, end + 1, y, (byte)'%');
        } else if (showMetres) {
            menuItems[0].drawChar(g, end + 1, y, (byte)'M');
        }
        return menuItems[0].draw(g, leftMargin() + 1, y, Resources.strings[labelId].text);
    }

    private static int drawDigits(Graphics g, int x, int y, int step, int maxValue, int value, int slot, boolean leftToRight) {
        // The step grows by 1 so digits keep a 1-pixel gap. maxValue is the highest place printed,
        // so a value of 10 * maxValue or more loses its top digits.
        step++;
        if (leftToRight) {
            // With leftToRight set, places run from maxValue down and x advances right; otherwise
            // places run up from 1 and x moves left, so the number ends at x instead of starting
            // there.
            for (int place = maxValue; place >= 1; place /= 10) {
                // Places above the value are skipped, so no leading zeros are drawn; place == 1
                // still draws a lone 0 for a zero value.
                if (value >= place || place == 1) {
                    // For example, maxValue 1000 and value 42 skip places 1000 and 100, then draw
                    // '4' at x and '2' at x + step. The x after the last digit is returned.
                    menuItems[slot].drawChar(g, x, y, (byte)('0' + value / place % 10));
                    x += step;
                }
            }
        } else {
            for (int place = 1; place <= maxValue; place *= 10) {
                if (value >= place || place == 1) {
                    menuItems[slot].drawChar(g, x, y, (byte)('0' + value / place % 10));
                    x -= step;
                }
            }
        }
        return x;
    }

    public final void drawGrid(Graphics g, int x, int y) {
        g.setClip(0, 0, screenWidth, screenHeight);

        int nextY = drawTable(g, 1, 1, 1, 1, x, y);

        // The card has five columns of (screenWidth - 8) / 5 pixels, so a width of 176 gives
        // 33-pixel cells.
        int cell = (screenWidth - 8) / 5;
        int seq = 1;
        int parIdx = 0;
        int holeIdx = 0;

        menuItems[0].draw(g, leftMargin() + 1, nextY, Resources.strings[80].text);
        drawDigits(g, 11 + (menuItems[2].digitWidth((byte)'0') * 2) + menuItems[2].textWidth(Resources.strings[80].text), nextY, menuItems[2].digitWidth((byte)'0'), 1000000, GolfGame.balls[GolfGame.currentBall].totalScore, 2, true);

        nextY += menuItems[1].lineHeight;
        menuItems[0].draw(g, leftMargin() + 1, nextY, Resources.strings[81].text);
        // The second counter uses places up to 10, so it prints two digits at most.
        drawDigits(g, 11 + (menuItems[2].digitWidth((byte)'0') * 2) + menuItems[2].textWidth(Resources.strings[80].text), nextY, menuItems[2].digitWidth((byte)'0'), 10, GolfGame.balls[GolfGame.currentBall].cursorB, 2, true);

        nextY += menuItems[1].lineHeight;

        int gridTop = nextY - 8;

        // Rows repeat in threes: hole numbers, par, then the player's strokes
        for (int r = 1; r < 7; r++) {
            // Rows 1 to 3 show holes 1 to 4 with column 0 kept free for labels. Rows 4 to 6 show
            // holes 5 to 9 across all five columns, with a 4-pixel gap between the two blocks. seq
            // and parIdx therefore run 1 to 9 and 0 to 8.
            if (r == 4) {
                gridTop += 4;
            }
            for (int c = 0; c < 5; c++) {
                if (r % 3 == 1) {
                    fillBorderedRect(g, 5 + (c * cell), gridTop + (10 * r) + 1, cell - 2, 10, 0, 16777215, 16777215);
                    if (r != 1 || c != 0) {
                        menuItems[2].drawChar(g, (cell >> 1) - 3 + 4 + (c * cell), gridTop + 0 + (10 * r) + 5 - 3, (byte)('0' + seq++));
                    }
                } else if (r % 3 == 2) {
                    fillBorderedRect(g, 5 + (c * cell), gridTop + (10 * r) + 1, cell - 2, 10, 1056860, 16777215, 16777215);
                    if (r != 2 || c != 0) {
                        menuItems[0].drawChar(g, (cell >> 1) - 3 + 4 + (c * cell), gridTop + 0 + (10 * r) + 5 - 3, (byte)('0' + CourseCamera.pars[parIdx++]));
                    }
                } else {
                    fillBorderedRect(g, 5 + (c * cell), gridTop + (10 * r) + 1, cell - 2, 10, 5471947, 16777215, 16777215);
                    // Only holes with a non-zero history entry are drawn. Over par uses font 4,
                    // under par font 3 and level font 2, for example 5 strokes on a par 4 uses
                    // font 4. Scores of 10 or more are drawn as two characters 8 pixels apart.
                    if ((r != 3 || c != 0) && GolfGame.balls[GolfGame.currentBall].history[holeIdx] != 0) {
                        int diff = GolfGame.balls[GolfGame.currentBall].history[holeIdx] - CourseCamera.pars[holeIdx];
                        int colorIdx = 2;
                        if (diff > 0) {
                            colorIdx = 4;
                        } else if (diff < 0) {
                            colorIdx = 3;
                        }
                        if (GolfGame.balls[GolfGame.currentBall].history[holeIdx] < 10) {
                            menuItems[colorIdx].drawChar(g, (cell >> 1) - 3 + 4 + (c * cell), gridTop + 0 + (10 * r) + 5 - 3, (byte)('0' + GolfGame.balls[GolfGame.currentBall].history[holeIdx++]));
                        } else {
                            menuItems[colorIdx].drawChar(g, (cell >> 1) - 7 + 4 + (c * cell), gridTop + 0 + (10 * r) + 5 - 3, (byte)('0' + GolfGame.balls[GolfGame.currentBall].history[holeIdx] / 10));
                            menuItems[colorIdx].drawChar(g, (cell >> 1) + 1 + 4 + (c * cell), gridTop + 0 + (10 * r) + 5 - 3, (byte)('0' + GolfGame.balls[GolfGame.currentBall].history[holeIdx++] % 10));
                        }
                    }
                }
            }
        }

        // Column 0's letters label the number and stroke rows and depend on layoutMode; the par
        // row's 'P' is the same in every layout.
        if (BaseScreen.layoutMode == 1) {
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4 - (menuItems[1].digitWidth((byte)'0') / 2), (gridTop - 4 + 0 + 5 - 3) + 10, (byte)'T');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4 + (menuItems[1].digitWidth((byte)'0') / 2), (gridTop - 4 + 0 + 5 - 3) + 10, (byte)'R');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4 - (menuItems[1].digitWidth((byte)'0') / 2), (gridTop - 4 + 0 + 5 - 3) + 30, (byte)'T');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4 + (menuItems[1].digitWidth((byte)'0') / 2), (gridTop - 4 + 0 + 5 - 3) + 30, (byte)'I');
        } else if (BaseScreen.layoutMode == 2) {
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 10, (byte)'B');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 30, (byte)'T');
        } else if (BaseScreen.layoutMode == 3) {
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 10, (byte)'L');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 30, (byte)'S');
        } else if (BaseScreen.layoutMode == 4) {
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 10, (byte)'H');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 30, (byte)'G');
        } else {
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 10, (byte)'H');
            menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 30, (byte)'S');
        }
        menuItems[2].drawChar(g, (cell >> 1) - 3 + 4, (gridTop - 4 + 0 + 5 - 3) + 20, (byte)'P');

        int labelY = gridTop - 5;

        menuItems[0].draw(g, leftMargin() + 1, labelY + 12 + 70, Resources.strings[82].text);
        // The sign and digits of drift share one colour: font 4 with '+' when positive, font 3
        // with '-' when negative, and font 2 with no sign at zero. A tens digit is added when
        // |drift| is 10 or more.
        int signSlot = 2;
        if (GolfGame.balls[GolfGame.currentBall].drift > 0) {
            signSlot = 4;
            menuItems[4].drawChar(g, leftMargin() + 15 + menuItems[2].textWidth(Resources.strings[82].text), labelY + 12 + 70, (byte)'+');
        } else if (GolfGame.balls[GolfGame.currentBall].drift < 0) {
            signSlot = 3;
            menuItems[3].drawChar(g, leftMargin() + 15 + menuItems[2].textWidth(Resources.strings[82].text), labelY + 12 + 70, (byte)'-');
        }
        int digitX = 15 + (menuItems[2].digitWidth((byte)'0') + 1);
        if (Math.abs(GolfGame.balls[GolfGame.currentBall].drift) >= 10) {
            menuItems[signSlot].drawChar(g, leftMargin() + digitX + menuItems[2].textWidth(Resources.strings[82].text), labelY + 12 + 70, (byte)('0' + Math.abs(GolfGame.balls[GolfGame.currentBall].drift) / 10));
            digitX += menuItems[2].digitWidth((byte)'0') + 1;
        }
        menuItems[signSlot].drawChar(g, leftMargin() + digitX + menuItems[2].textWidth(Resources.strings[82].text), labelY + 12 + 70, (byte)('0' + Math.abs(GolfGame.balls[GolfGame.currentBall].drift % 10)));
    }

    /**
     * Fills the box, then draws the top and left edges in topColor and the right and bottom edges
     * in bottomColor. The lines end at x + w and y + h, one pixel beyond the fill.
     */
    private static void fillBorderedRect(Graphics g, int x, int y, int w, int h, int fillColor, int topColor, int bottomColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);

        g.setColor(topColor);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h);

        g.setColor(bottomColor);
        g.drawLine(x + w, y, x + w, y + h);
        g.drawLine(x, y + h, x + w, y + h);
    }

    /**
     * Two-line banner with cursorImage after the first line's text. By default it shows string 33
     * + world over 113. The demo build shows 2 over 110 (layout 1) or 111. World 2 shows 37, or 38
     * at difficulty 1, or 1 over 111 at difficulty 2.
     */
    public final void drawTitle(Graphics g, int shiftA, int shiftB) {
        menuItems[1].align = 0;

        selectFont(1);

        int spriteA = 32 + GolfGame.world + 1;
        int spriteB = 113;

        if (GolfGame.demoAvailable) {
            spriteA = 2;
            spriteB = BaseScreen.layoutMode == 1 ? 110 : 111;
        } else if (GolfGame.world == 2) {
            spriteA = 37;
            if (GolfGame.difficulty == 1) {
                spriteA = 38;
            } else if (GolfGame.difficulty == 2) {
                spriteA = 1;
                spriteB = 111;
            }
        }

        GolfGame.drawClipped(g, cursorImage,
                0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                10 + shiftA + ((screenWidth + menuItems[1].textWidth(Resources.strings[spriteA].text) >> 1) - cursorImage.getWidth()),
                (screenHeight >> 2) - (cursorImage.getHeight() >> 1) + 4);

        g.setClip(0, 0, screenWidth, screenHeight);

        menuItems[1].draw(g, -shiftA + ((screenWidth - menuItems[1].textWidth(Resources.strings[spriteA].text)) >> 1), (screenHeight >> 2) - 8 - 0, Resources.strings[spriteA].text);

        // In layout 0 in the full build outside world 2, the second line is strings 73 and 113
        // centred together, with a 6-pixel gap split around the join.
        if (GolfGame.demoAvailable || BaseScreen.layoutMode != 0 || GolfGame.world == 2) {
            menuItems[1].draw(g, -shiftB + ((screenWidth - menuItems[1].textWidth(Resources.strings[spriteB].text)) >> 1), (screenHeight >> 2) + 5, Resources.strings[spriteB].text);
        } else {
            menuItems[1].draw(g, (-shiftB - 3) + ((screenWidth - (menuItems[1].textWidth(Resources.strings[73].text) + menuItems[1].textWidth(Resources.strings[113].text))) >> 1), (screenHeight >> 2) + 5, Resources.strings[73].text);
            menuItems[1].draw(g, (-shiftB + 3) + menuItems[1].textWidth(Resources.strings[73].text) + ((screenWidth - (menuItems[1].textWidth(Resources.strings[73].text) + menuItems[1].textWidth(Resources.strings[113].text))) >> 1), (screenHeight >> 2) + 5, Resources.strings[113].text);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws two four-line arrowheads: the left one points left from leftX and the right one points
     * right from rightX. Each line is one pixel shorter than the last, from 7 pixels tall down to
     * 1, and each side is highlighted by its own flag.
     */
    private static void drawSideBars(Graphics g, int leftX, int rightX, int y, boolean rightOn, boolean leftOn) {
        for (int i = 0; i < 4; i++) {
            g.setColor(leftOn ? 15196928 : 16777215);
            g.drawLine(leftX - i, y + i, leftX - i, (y + 6) - i);

            g.setColor(rightOn ? 15196928 : 16777215);
            g.drawLine(rightX + i, y + i, rightX + i, (y + 6) - i);
        }
    }

    /**
     * Draws score table page (0..2) or, when page is 3, table 3 without a heading. A heading with
     * side arrows is added for tables 0..2; small switches to the nine per-course records of that
     * page.
     */
    private void drawOptionList(Graphics g, int page, boolean small) {
        int y = 55;
        if (small) {
            y -= 11;
        }
        // The heading uses string 32 + page, drawn in font 2 with a blinking font-0 copy on top.
        // Its side arrows light when left or right was just pressed.
        if (page != 3) {
            selectFont(2);
            menuItems[fontIndex].align = 1;
            menuItems[fontIndex].draw(g, BaseScreen.viewWidth >> 1, y + 1, Resources.strings[32 + page].text);
            selectFont(0);
            menuItems[fontIndex].drawBlinking(g, (1 + ((BaseScreen.viewWidth - menuItems[fontIndex].textWidth(Resources.strings[32 + page].text)))) >> 1, y + 1, Resources.strings[32 + page].text, blinkTick);
            menuItems[fontIndex].align = 0;

            drawSideBars(g, ((screenWidth - menuItems[2].textWidth(Resources.strings[32 + page].text)) >> 1) - 3, 1 + ((screenWidth + menuItems[2].textWidth(Resources.strings[32 + page].text)) >> 1) + 1, y + 2, rightPressed, leftPressed);

            y += menuItems[2].lineHeight;
            if (!small) {
                y += menuItems[2].lineHeight;
            }
        }

        // Number font by page: 0 for page 1, 4 for page 2, 2 for page 3, and 3 otherwise, which
        // includes page 0.
        int fontSlot = 3;

        if (page == 1) {
            fontSlot = 0;
        } else if (page == 2) {
            fontSlot = 4;
        } else if (page == 3) {
            fontSlot = 2;
        }

        // fontSize is set to the width of '0' so numbers print in fixed-width columns, and the
        // saved value is put back at the end.
        int savedSize = menuItems[fontSlot].fontSize;

        menuItems[fontSlot].fontSize = menuItems[fontSlot].digitWidth((byte)'0');

        if (small) {
            for (int i = 0; i < 9; i++) {
                menuItems[2].align = 0;
                menuItems[2].fontSize = 6;
                menuItems[2].boxed = true;
                // Course record rows use index i + page * 9, so page 1 lists courses 9 to 17,
                // numbered 1 to 9 on screen.
                menuItems[2].draw(g, (screenWidth >> 2) - 3, y, GolfGame.courseNames[i + (page * 9)]);
                menuItems[2].drawNumber(g, (screenWidth >> 2) - 15, y, i + 1, 1);
                menuItems[2].drawChar(g, (screenWidth >> 2) - 9, y, (byte)'.');

                menuItems[fontSlot].align = 2;
                menuItems[fontSlot].boxed = false;

                // The digit count comes from repeated division by 10, so 1234 gives 4 and 0 gives
                // 1.
                int digits = 1;
                int value = GolfGame.courseScores[i + (page * 9)];
                while ((value /= 10) != 0) {
                    digits++;
                }
                menuItems[fontSlot].drawNumber(g, ((screenWidth * 3) >> 2) - 20, y, GolfGame.courseScores[i + (page * 9)], digits);
                menuItems[2].drawChar(g, ((screenWidth * 3) >> 2) - 9, y, (byte)'(');
                // The record's time prints as a sign and its units digit between '(' and ')'.
                menuItems[fontSlot].drawChar(g, ((screenWidth * 3) >> 2) - 5, y, (byte)(GolfGame.courseTimes[i + (page * 9)] < 0 ? '-' : '+'));
                menuItems[fontSlot].drawChar(g, ((screenWidth * 3) >> 2) + 3, y, (byte)('0' + (Math.abs(GolfGame.courseTimes[i + (page * 9)]) % 10)));
                menuItems[2].drawChar(g, ((screenWidth * 3) >> 2) + 10, y, (byte)')');

                y += menuItems[2].lineHeight;
            }
        } else {
            for (int i = 0; i < GolfGame.scores[focusRow].length; i++) {
                menuItems[2].fontSize = 6;
                menuItems[2].boxed = true;
                menuItems[2].align = 0;
                menuItems[2].draw(g, (5 + (screenWidth >> 2)) - 15 + 0, y, GolfGame.scoreNames[page][i]);

                menuItems[fontSlot].align = 2;
                menuItems[fontSlot].boxed = false;

                int digits = 1;
                int value = GolfGame.scores[page][i];
                while ((value /= 10) != 0) {
                    digits++;
                }
                menuItems[fontSlot].fontSize = menuItems[fontSlot].digitWidth((byte)'0');
                menuItems[fontSlot].drawNumber(g, (5 + ((screenWidth * 3) >> 2)) - 20 + 0, y, GolfGame.scores[page][i], digits);
                menuItems[2].drawChar(g, ((5 + ((screenWidth * 3) >> 2)) - 9) - menuItems[fontSlot].fontSize, y, (byte)'(');
                // Table times print as a sign and two digits, tens and units from |time|, so -7
                // shows "(-07)".
                menuItems[fontSlot].drawChar(g, ((5 + ((screenWidth * 3) >> 2)) - 6) - menuItems[fontSlot].fontSize, y, (byte)(GolfGame.times[page][i] < 0 ? '-' : '+'));
                menuItems[fontSlot].drawChar(g, (5 + ((screenWidth * 3) >> 2)) - 5, y, (byte)('0' + Math.abs(GolfGame.times[page][i]) / 10));
                menuItems[fontSlot].drawChar(g, ((5 + ((screenWidth * 3) >> 2)) - 4) + menuItems[fontSlot].fontSize, y, (byte)('0' + Math.abs(GolfGame.times[page][i]) % 10));
                menuItems[2].drawChar(g, ((5 + ((screenWidth * 3) >> 2)) - 3) + (menuItems[fontSlot].fontSize * 2), y, (byte)')');

                y += menuItems[2].lineHeight;
            }
        }

        // The temporary font settings are undone: sizes are restored, the number font goes back to
        // boxed with alignment 0.
        menuItems[2].fontSize = savedSize;
        menuItems[fontSlot].fontSize = savedSize;
        menuItems[fontSlot].boxed = true;
        menuItems[fontSlot].align = 0;
    }

    /**
     * Draws the common parts of the current page from BaseScreen.entries: a wrapped title from
     * entry 2, and bottom labels from entries 3 and 5, each skipped when 0. Returns a height
     * adjustment taken from drawWrapped's result, or 0 when there is no title.
     */
    public final int paintState(Graphics g) {
        int[] entry = BaseScreen.entries[currentEntry];
        int titleId = entry[2];
        int height = 0;
        g.setClip(0, 0, screenWidth, screenHeight);

        if (titleId != 0) {
            menuItems[1].align = 1;
            // The title is centred at y 35, wrapped to the screen width through textBuffer.
            int lines = menuItems[1].drawWrapped(g, screenWidth >> 1, 35, Resources.strings[titleId].text, textBuffer, screenWidth, 35);
            height = -menuItems[1].lineHeight - 35 + lines;
        }

        selectFont(0);
        int iconA;
        if ((iconA = entry[3]) != 0) {
            menuItems[2].draw(g, originX(), originY(), Resources.strings[iconA].text);
        }
        int iconB;
        if ((iconB = entry[5]) != 0) {
            menuItems[2].draw(g, columnX(iconB), originY(), Resources.strings[iconB].text);
        }

        return height;
    }
}
