/*
 * Wraps a block of text into lines that fit a box and draws a vertically scrolling window of them,
 * with an optional thin scrollbar. layout must run first: it drops the old lines, takes font
 * metrics and margins, wraps the text through wrapText and sizes the scroll range. scroll moves
 * the window one line at a time, and paint draws the visible lines. paint sets the static dirty
 * flag once the end is reached, and clearLines resets that flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollText {

    public int x;
    public int y;
    public int width;
    public int height;
    public int textX;
    public int textY;
    public int lineTotal;
    public int maxWidth;
    public String[] lines = null;
    /**
     * Static, so every instance shares it: paint sets it at the bottom and clearLines clears it.
     */
    public static boolean dirty;
    /**
     * Bottom of the view in content pixels: it starts at height and moves by scrollStep, up to
     * maxScroll.
     */
    public int scrollOffset;
    public int thumbHeight;
    public int maxScroll;
    public int scrollStep;
    public boolean scrollable;
    public boolean showScrollbar;
    private Font font;
    private int color;
    private int charWidth;
    private int lineHeight;

    /**
     * Nulls each line before dropping the array; System.gc runs in finally whether or not the
     * clearing throws.
     */
    public final void clearLines() {
        dirty = false;
        try {
            if (this.lines != null) {
                for (int idx = 0; idx < this.lines.length; idx++) {
                    this.lines[idx] = null;
                }
                this.lines = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            System.gc();
        }
    }

    public final int layout(int x, int y, int width, int height, Font font, String text, int color, boolean scrollable, boolean showScrollbar) {
        clearLines();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.color = color;
        this.textY = y + 4;
        this.scrollable = scrollable;
        this.showScrollbar = showScrollbar;
        // Line widths are handled in whole multiples of one fixed character's width.
        this.charWidth = font.charWidth('\u5a9b');
        this.lineHeight = font.getHeight() + 2;
        this.scrollStep = lineHeight;
        if (showScrollbar) {
            // maxWidth is rounded down to whole characters, after the scrollbar's 5 pixels, and
            // half the leftover becomes the left margin. With width 100 and charWidth 12, 95 % 12
            // = 11, so maxWidth is 84 and textX is x + 5.
            this.maxWidth = width - 5 - (width - 5) % this.charWidth;
            this.textX = x + ((width - 5) % this.charWidth >> 1);
        } else {
            this.maxWidth = width - width % this.charWidth;
            this.textX = x + (width % this.charWidth >> 1);
        }
        this.lineTotal = 0;
        this.maxScroll = 0;
        lines = wrapText(text, -1);
        this.lineTotal += lines.length;
        // maxScroll is the text height plus one spare line. With 10 lines of height 14 in a
        // 100-pixel box, maxScroll is 154 and thumbHeight is 100 * 100 / 154 = 64.
        this.maxScroll += lineHeight * lines.length + lineHeight;
        this.thumbHeight = height * height / maxScroll;
        // Starting at height means the view shows the top of the text.
        this.scrollOffset = height;
        return maxScroll;
    }

    /**
     * Breaks text at each '\r' and wherever the next character would pass maxWidth. maxLines of -1
     * never equals the count, so layout gets every line.
     */
    private String[] wrapText(String text, int maxLines) {
        String[] result = null;
        int length = text.length();
        StringBuffer buffer = new StringBuffer();
        int lineCount = 0;
        Vector vector = new Vector();
        for (int idx = 0; idx < length; idx++) {
            char charAt;
            // A '\r' met here ends the current line, which may be empty, and the character after
            // it is skipped.
            if ((charAt = text.charAt(idx)) == '\r') {
                vector.addElement(buffer.toString());
                // StringBuffer.delete clamps its end to the length, so deleting up to capacity
                // empties the buffer.
                buffer.delete(0, buffer.capacity());
                lineCount++;
                idx++;
            } else {
                buffer.append(charAt);
                if (idx == length - 1) {
                    vector.addElement(buffer.toString());
                    buffer.delete(0, buffer.capacity());
                    lineCount++;
                } else if (text.charAt(idx + 1) != '\r') {
                    // The line is closed before a character that would make it wider than
                    // maxWidth.
                    if (font.stringWidth(buffer.toString()) + font.charWidth(text.charAt(idx + 1)) > this.maxWidth) {
                        vector.addElement(buffer.toString());
                        buffer.delete(0, buffer.capacity());
                        lineCount++;
                    }
                } else {
                    vector.addElement(buffer.toString());
                    buffer.delete(0, buffer.capacity());
                    lineCount++;
                    // Together with the loop's increment, this skips the '\r' and the character
                    // after it.
                    idx += 2;
                }
            }
            if (lineCount == maxLines) {
                break;
            }
        }
        result = new String[lineCount];
        for (int idx = 0; idx < lineCount; idx++) {
            result[idx] = (String) vector.elementAt(idx);
        }
        vector.removeAllElements();
        buffer.delete(0, buffer.length());
        System.gc();
        return result;
    }

    private int getFirstVisibleLine() {
        // textY starts at y + 4 and falls by lineHeight on each step down, so this gives the
        // number of lines scrolled; after 3 steps down it returns 3.
        return -(this.textY - this.y - 4) / this.lineHeight;
    }

    private int getVisibleLineCount() {
        return height / this.lineHeight;
    }

    /**
     * 1 moves the view up and 6 moves it down, the values of the MIDP Canvas UP and DOWN game
     * actions; other values do nothing. Up stops once scrollOffset is back to height, and down
     * stops at maxScroll.
     */
    public final void scroll(int direction) {
        switch (direction) {
            case 1:
                if (scrollOffset > this.height) {
                    this.scrollOffset -= this.scrollStep;
                    this.textY += this.scrollStep;
                    return;
                }
                break;
            case 6:
                if (scrollOffset < this.maxScroll) {
                    this.scrollOffset += this.scrollStep;
                    this.textY -= this.scrollStep;
                }
            default:
                return;
        }
    }

    public final void paint(Graphics graphics) {
        int thumbOffset;
        graphics.setFont(this.font);
        graphics.setClip(this.x, this.y, this.width, this.height);
        if (this.scrollable) {
            if (this.showScrollbar) {
                graphics.setColor(7838141);
                graphics.fillRect(this.x + this.width - 4, this.y, 4, this.height);
                graphics.setColor(16743936);
                // The thumb's bottom edge follows scrollOffset. At the start this gives
                // thumbHeight, so the thumb top sits at y; at maxScroll it touches the bottom.
                thumbOffset = this.scrollOffset * this.height / this.maxScroll;
                graphics.fillRect(this.x + this.width - 4, this.y + thumbOffset - this.thumbHeight, 4, this.thumbHeight);
            }
            graphics.setColor(this.color);
            int firstLine;
            // Line k is drawn at textY + lineHeight * k, so the first visible line lands at y + 4.
            // The loop stops at the end of lines, and anchor 20 is TOP | LEFT.
            int end = (firstLine = getFirstVisibleLine()) + getVisibleLineCount() - 1;
            for (int line = firstLine; line < end && line < this.lines.length; line++) {
                graphics.drawString(this.lines[line], this.textX, this.textY + this.lineHeight * line, 20);
            }
        }
        // This is checked even when the box is not scrollable and nothing was drawn.
        if (this.scrollOffset >= this.maxScroll) {
            dirty = true;
        }
    }
}
