package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu engine. A page is a row of the table: [0] page id, [2] title string, [3] left soft
 * label, [4] left key and fire override, [5] right soft label, [6] right key target (0 the
 * previous page), [7] panel type, [8] option count, [10] 1 up/down or 2 left/right, and from [11]
 * one option in three: label string (-1 hidden), target (> 0 a page, < 0 a command), 0.
 * Also draws the start-up screens, which come before the fonts are loaded.
 */
public abstract class BaseScreen {

    public static MenuItem[] menuItems;
    public static int[][] entries;
    public static int currentEntry;
    public static int focusRow;
    public static int fontIndex;
    /** Which text layout the strings use; one language ships, layout 0. */
    public static int layoutMode;
    public static int viewWidth;
    public static int viewHeight;
    public static int scrollY;

    private static int margin;
    private static int previousEntry;
    private static int textHeight;
    private static int textTop;
    /**
     * Counts frames across calls; drawSplash resets it to 0 when a splash is done.
     */
    private int splashFrames;
    /**
     * The sound question starts on yes.
     */
    private int choice = 1;

    public void init(GameBase game, int[][] table, int leftMargin) {
        entries = table;
        margin = leftMargin;
        viewWidth = GameBase.screenWidth;
        viewHeight = GameBase.screenHeight;
        currentEntry = 0;
        previousEntry = 0;
        focusRow = 0;
        scrollY = 0;
    }

    public void close() {
        menuItems = null;
    }

    public abstract void paintBackground(Graphics g);

    public abstract int paintState(Graphics g);

    public abstract void drawItemList(Graphics g, int[] entry, int y);

    public abstract void paintPage(Graphics g, int page);

    public abstract void handleCommand(int command);

    public abstract void drawOverlay(Graphics g);

    /** Draws the current page: background, title and soft keys, options, then its panel. */
    public void draw(Graphics g) {
        int[] entry = entries[currentEntry];
        paintBackground(g);
        int shift = paintState(g);
        // 60 px down, moved by whatever paintState returns.
        if (entry[8] > 0) {
            drawItemList(g, entry, 60 + shift);
        }
        if (entry[7] != 0) {
            paintPage(g, entry[7]);
        }
    }

    /** The id of the page shown. */
    public static int getMode() {
        return entries[currentEntry][0];
    }

    /** Opens page id, or runs command id when negative. An id no page has changes nothing. */
    public void goTo(int id) {
        if (id < 0) {
            handleCommand(id);
            return;
        }
        for (int row = 0; row < entries.length; row++) {
            if (entries[row][0] == id) {
                // Reopening the page already shown keeps previousEntry, so back still leads away
                // from it.
                if (row != currentEntry) {
                    previousEntry = currentEntry;
                }
                currentEntry = row;
                focusRow = 0;
                scrollY = 0;
                return;
            }
        }
    }

    /** Moves the focus and follows options and soft keys by the page's row. */
    public void onKeyEvent(int keys) {
        if (keys == 0) {
            return;
        }
        int[] entry = entries[currentEntry];
        int count = entry[8];
        // Row [10] 2 uses left/right (0x4/0x8); anything else uses up/down (0x1/0x2).
        boolean back = entry[10] == 2 ? (keys & 0x4) != 0 : (keys & 0x1) != 0;
        boolean next = entry[10] == 2 ? (keys & 0x8) != 0 : (keys & 0x2) != 0;
        if ((keys & 0x110) != 0) {
            GolfGame.clearKeys();
            // Fire or the left soft key: [4] wins, otherwise the focused option's target at 12 + 3
            // * focusRow (focusRow 2 reads entry[18]). A page without options gives 0.
            int target = entry[4] != 0 ? entry[4] : count > 0 ? entry[12 + 3 * focusRow] : 0;
            if (target != 0) {
                goTo(target);
            }
        } else if ((keys & 0x200) != 0) {
            GolfGame.clearKeys();
            if (entry[5] != 0) {
                // Going back swaps the current and previous pages, so pressing it twice returns to
                // the page it started from.
                if (entry[6] == 0) {
                    int row = previousEntry;
                    previousEntry = currentEntry;
                    currentEntry = row;
                    focusRow = 0;
                    scrollY = 0;
                } else {
                    goTo(entry[6]);
                }
            }
        } else if (count > 0 && (back || next)) {
            GolfGame.clearKeys();
            int row = focusRow;
            do {
                // Moving back adds count - 1, which wraps like -1: from 0 of 3 it reaches 2.
                row = (row + (next ? 1 : count - 1)) % count;
            } while (entry[11 + 3 * row] == -1 && row != focusRow);
            focusRow = row;
        } else if (count == 0 && (keys & 0x3) != 0) {
            // Text scrolls while up or down is held; the key stays for the page to read.
            scrollY += (keys & 0x1) != 0 ? 3 : -3;
            // lowest comes from the last drawText. Example: originY 200, text top 40 and 300 px of
            // text give -142.
            int lowest = Math.min(0, originY() - 2 - textTop - textHeight);
            scrollY = Math.max(lowest, Math.min(0, scrollY));
        }
    }

    public void resetInput() {
        GolfGame.clearKeys();
        focusRow = 0;
        scrollY = 0;
    }

    public static void selectFont(int slot) {
        fontIndex = slot;
    }

    public static int fontHeight(int slot) {
        return menuItems[slot].lineHeight;
    }

    public static int leftMargin() {
        return margin;
    }

    /** Where the left soft key label is drawn. */
    public static int originX() {
        return 2;
    }

    public static int originY() {
        // Font slot 2 sets the soft key labels' line.
        return viewHeight - menuItems[2].lineHeight - 2;
    }

    /** The x of the right soft key label showing this string. */
    public static int columnX(int stringId) {
        return viewWidth - menuItems[2].textWidth(Resources.strings[stringId]) - 2;
    }

    /**
     * Draws text wrapped to the view with font slot, from y, showing only what lies between top
     * and the soft key labels; up and down scroll it on a page with no options.
     */
    public void drawText(Graphics g, byte[] text, int y, int slot, int alignment, int top) {
        MenuItem font = menuItems[slot];
        int bottom = originY() - 2;
        // The clip runs from top to just above the soft key labels; max keeps its height from
        // going negative.
        g.setClip(0, top, viewWidth, Math.max(0, bottom - top));
        font.align = alignment;
        int x = alignment == 1 ? viewWidth >> 1 : margin;
        int end = font.drawWrapped(g, x, y, text, new byte[64], viewWidth - 2 * margin, top);
        // The fonts are shared, so the alignment goes back to 0 for the next user.
        font.align = 0;
        textHeight = end - y;
        textTop = top;
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /** The panel behind a page's body, from y down to the soft key labels. */
    public void drawFrame(Graphics g, int y) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(2, y - 3, viewWidth - 5, originY() - y);
    }

    /** A string centred on the view at y. */
    public static void drawEntry(Graphics g, Resources.Text entry, int y) {
        menuItems[0].draw(g, (viewWidth - menuItems[0].textWidth(entry)) >> 1, y, entry.text);
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int slot) {
        menuItems[slot].align = 0;
        menuItems[slot].drawNumber(g, x, y, value, 1);
    }

    private static void drawPlain(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(text, x, y, anchor);
    }

    private static String plain(Resources.Text entry) {
        // Every byte but the last; text of one byte or none gives an empty string.
        return new String(entry.text, 0, Math.max(0, entry.text.length - 1));
    }

    /**
     * The first prompt, before any resource is loaded: the left soft key or fire goes on (1), the
     * right soft key quits (0), -1 while waiting. top is where its line is drawn.
     */
    public int drawStartPrompt(Graphics g, int top, int keys) {
        g.setColor(0);
        g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        drawPlain(g, "Start?", GameBase.screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
        drawPlain(g, "Start", 2, GameBase.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        drawPlain(g, "Exit", GameBase.screenWidth - 2, GameBase.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        return answer(keys);
    }

    private static int answer(int keys) {
        // Keys are cleared so that one press answers only once.
        if ((keys & 0x110) != 0) {
            GolfGame.clearKeys();
            return 1;
        }
        if ((keys & 0x200) != 0) {
            GolfGame.clearKeys();
            return 0;
        }
        return -1;
    }

    /**
     * The sound question, drawn with the system font as the bitmap fonts are not loaded yet:
     * up/down pick yes or no, fire or the left soft key answers; 1 yes, 0 no, -1 waiting.
     */
    public int drawYesNo(Graphics g, int keys) {
        g.setColor(0);
        g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        int mid = GameBase.screenHeight >> 1;
        drawPlain(g, plain(Resources.strings[0]), GameBase.screenWidth >> 1, mid - 30, Graphics.TOP | Graphics.HCENTER);
        // Any up or down press flips the choice between 1 and 0.
        if ((keys & 0x3) != 0) {
            GolfGame.clearKeys();
            choice = 1 - choice;
        }
        drawPlain(g, (choice == 1 ? "> " : "") + plain(Resources.strings[14]), GameBase.screenWidth >> 1, mid, Graphics.TOP | Graphics.HCENTER);
        drawPlain(g, (choice == 0 ? "> " : "") + plain(Resources.strings[15]), GameBase.screenWidth >> 1, mid + 16, Graphics.TOP | Graphics.HCENTER);
        drawPlain(g, plain(Resources.strings[10]), 2, GameBase.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        if ((keys & 0x110) != 0) {
            GolfGame.clearKeys();
            return choice;
        }
        return -1;
    }

    /**
     * The loading screen: background, logo (style 1), and a bar for the progress made since base.
     */
    public void drawLoading(Graphics g, Image logo, Image background, int progress, int base, byte style) {
        int w = GameBase.screenWidth;
        int h = GameBase.screenHeight;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (logo != null && style == 1) {
            g.drawImage(logo, (w - logo.getWidth()) >> 1, (h - logo.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
        }
        // The share of the way from base to 100. Example: base 40 with progress 70 shows 50. A
        // base of 100 or more shows a full bar, which also avoids dividing by zero.
        int shown = base >= 100 ? 100 : Math.max(0, (progress - base) * 100 / (100 - base));
        int barW = w - 40;
        g.setColor(0xFFFFFF);
        g.drawRect(20, h - 24, barW, 8);
        // Filled 2 px inside the border.
        g.fillRect(22, h - 22, (barW - 3) * shown / 100, 5);
    }

    /** Shows a splash image on a plain colour for frames frames; true once it has. */
    public boolean drawSplash(Graphics g, Image image, int colour, int frames) {
        g.setColor(colour);
        g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        g.drawImage(image, GameBase.screenWidth >> 1, GameBase.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if (++splashFrames >= frames) {
            splashFrames = 0;
            return true;
        }
        return false;
    }
}
