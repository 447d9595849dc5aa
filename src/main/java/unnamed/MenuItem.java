package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: a strip of 96 glyphs for ASCII 32..127 side by side, each charW wide and
 * lineH tall. Text is a 0-terminated byte[]. align: 0 x is the left edge, 1 the centre, 2 the
 * right edge.
 */
public final class MenuItem {
    public static int baseX;
    public static int baseY;

    public int lineHeight;
    /** The step between glyphs when boxed. */
    public int fontSize;
    public int align;
    /** Each glyph takes a fixed fontSize cell. */
    public boolean boxed;
    public int centered;
    private Image glyphs;
    private int charWidth;

    public void init(Image font, int charW, int lineH) {
        glyphs = font;
        charWidth = charW;
        fontSize = charW;
        lineHeight = lineH;
        boxed = true;
    }

    private int advance() {
        return boxed ? fontSize : charWidth;
    }

    private static int length(byte[] text) {
        int n = 0;
        // Text ends at the first 0 byte or at the array's end, so an unterminated array also
        // works.
        while (n < text.length && text[n] != 0) {
            n++;
        }
        return n;
    }

    public int textWidth(byte[] text) {
        return length(text) * advance();
    }

    public int textWidth(Resources.Text entry) {
        return textWidth(entry.text);
    }

    public int digitWidth(byte digit) {
        return charWidth;
    }

    private int startX(int x, int width) {
        // For example, centring 5 glyphs 8 wide at x 60 starts at 40.
        return align == 1 ? x - (width >> 1) : align == 2 ? x - width : x;
    }

    /** Draws one glyph at x (left edge) and returns the advance. */
    public int drawChar(Graphics g, int x, int y, byte c) {
        // Masking keeps bytes above 127 from going negative. Space and codes outside 33..127 draw
        // nothing but still advance.
        int code = c & 0xFF;
        if (code > 32 && code < 128 && glyphs != null) {
            // The clip is saved and restored, so one glyph's clip does not narrow later drawing.
            // clipRect also keeps the caller's clip.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(x, y, charWidth, lineHeight);
            // The strip is shifted left so the glyph lands at x. For example, 'A' (65) with charW
            // 8 puts the strip at x - 264.
            g.drawImage(glyphs, x - (code - 32) * charWidth, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        return advance();
    }

    /** Draws a line of text and returns the y of the next line. */
    public int draw(Graphics g, int x, int y, byte[] text) {
        int n = length(text);
        int px = startX(x, n * advance());
        for (int i = 0; i < n; i++) {
            px += drawChar(g, px, y, text[i]);
        }
        return y + lineHeight;
    }

    /** Draws the text on alternate beats of tick, 4 frames each; a negative tick draws it. */
    public void drawBlinking(Graphics g, int x, int y, byte[] text, int tick) {
        // Ticks 0-3 draw and ticks 4-7 do not, and the pattern repeats.
        if (tick < 0 || ((tick >> 2) & 1) == 0) {
            draw(g, x, y, text);
        }
    }

    /**
     * Draws the text broken at spaces into lines no wider than width, copying each line into
     * buffer; returns the y under the last line.
     */
    public int drawWrapped(Graphics g, int x, int y, byte[] text, byte[] buffer, int width, int top) {
        int n = length(text);
        // perLine is at least 1 and at most buffer.length - 1, which leaves room for the
        // terminator.
        int perLine = Math.max(1, Math.min(buffer.length - 1, width / Math.max(1, advance())));
        int start = 0;
        while (start < n) {
            int end = Math.min(n, start + perLine);
            if (end < n) {
                int cut = end;
                // The line breaks at its last space. A word with no space in reach is cut hard at
                // perLine.
                while (cut > start && text[cut] != ' ') {
                    cut--;
                }
                if (cut > start) {
                    end = cut;
                }
            }
            System.arraycopy(text, start, buffer, 0, end - start);
            buffer[end - start] = 0;
            y = draw(g, x, y, buffer);
            start = end;
            // Spaces at the break are skipped, so a line never starts with one.
            while (start < n && text[start] == ' ') {
                start++;
            }
        }
        return y;
    }

    /** Draws value with at least digits digits (leading zeros), placed by align. */
    public void drawNumber(Graphics g, int x, int y, int value, int digits) {
        int magnitude = Math.abs(value);
        int count = Math.max(digits, Integer.toString(magnitude).length());
        // One extra byte stays 0 as the terminator, and the sign takes index 0. For example, -42
        // with 4 digits gives "-0042".
        byte[] text = new byte[count + (value < 0 ? 1 : 0) + 1];
        int i = text.length - 2;
        for (int d = 0; d < count; d++) {
            text[i--] = (byte) ('0' + magnitude % 10);
            magnitude /= 10;
        }
        if (value < 0) {
            text[0] = '-';
        }
        draw(g, x, y, text);
    }
}
