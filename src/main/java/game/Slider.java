/*
 * Shows wrapped text in a fixed box, with line-by-line scrolling and a scrollbar. setText splits
 * the text at "<br/>" markers and wraps each piece to textWidthLimit pixels with
 * TextDraw.measureText. It fills the lines array and then sizes the scrollbar through
 * computeScroll. draw paints lines from scrollTop down as far as the box allows, then the
 * scrollbar, whose thumb moves thumbSpeed pixels per line scrolled. Until setText runs, lines is
 * empty and draw paints nothing.
 */
package game;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Slider {
    final int maxChars = 42;
    int boxX;
    int boxY;
    int boxHeight;
    int boxWidth;
    int padding;
    int textColor = 10066431;
    int backColor = 0;
    int lineCount;
    int lineSpacing = 20;
    int textOffset;
    boolean boldText = false;
    Image[] scrollImages;
    String[] lines;
    int textWidthLimit;
    int visibleLines;
    int lineStep;
    int selectedIndex = 0;
    int markerInset = 8;
    private int scrollTop;
    private int dragOrigin;
    int lineIndex = 0;
    int extraRows = 0;
    int currentLine;
    int stepCount = 0;
    int scrollThumb;
    int thumbSpeed;

    public Slider(final int curX, final int curY, final int width, final int height, final int padding) {
        this.scrollImages = new Image[] { Resources.loadImage("/res/m/scU"), Resources.loadImage("/res/m/scD") };
        this.lines = new String[100];
        this.boxX = curX;
        this.boxY = curY;
        this.padding = padding;
        this.boxHeight = height;
        this.boxWidth = width;
        // Reserves 6 pixels for the scrollbar plus padding on both sides: a width of 160 with
        // padding 4 gives 146.
        this.textWidthLimit = width - 6 - padding * 2;
        this.scrollTop = 0;
        this.computeLayout();
    }

    public int getPosition() {
        return this.scrollTop;
    }

    public void enableBold() {
        this.boldText = true;
    }

    public void setTextColor(final int color) {
        this.textColor = color;
    }

    public void setBackColor(final int color) {
        this.backColor = color;
    }

    void computeLayout() {
        this.lineStep = 9;
        // A box 100 high with padding 4 holds 92 / 9 = 10 lines of 9 pixels.
        this.visibleLines = (this.boxHeight - this.padding * 2) / this.lineStep;
    }

    public void scroll(final int delta) {
        this.scrollTop += delta;
        if (this.scrollTop < 0) {
            this.scrollTop = 0;
        }
        else if (this.visibleLines + this.scrollTop > this.lineCount) {
            // An overshoot past the end is undone rather than clamped. With 15 lines, 10 visible
            // and top 4, a delta of 3 gives 7, which leaves too few lines, so top stays 4.
            this.scrollTop -= delta;
        }
    }

    // A negative result marks a break without a space to skip
    int findWrapIndex(final String line) {
        boolean breakAtSpace = true;
        // Looks at no more than the first 42 characters and breaks at the last space among them;
        // with no space, it cuts hard at that limit.
        int limit = line.length() > this.maxChars ? this.maxChars : line.length();
        int spacePos = line.substring(0, limit).lastIndexOf(32);
        if (spacePos < 0) {
            spacePos = limit;
            breakAtSpace = false;
        }
        final int pixelWidth = TextDraw.measureText(line.substring(0, spacePos));
        // If the part before the break is still too wide, the search repeats on that part minus
        // its last character, which moves back to an earlier space or a shorter hard cut.
        if (pixelWidth > this.textWidthLimit) {
            return this.findWrapIndex(line.substring(0, spacePos - 1));
        }
        return breakAtSpace ? spacePos : (spacePos * -1);
    }

    void wrapLine(final String line) {
        // A too-wide line is split and the rest is wrapped again. A space break skips the space
        // through wrapAt + 1, while a hard cut keeps every character. The array holds 100 lines,
        // so text that wraps to more throws.
        if (TextDraw.measureText(line) > this.textWidthLimit) {
            final int wrapAt = this.findWrapIndex(line);
            if (wrapAt < 0) {
                final int absPos = wrapAt * -1;
                this.lines[this.lineIndex++] = line.substring(0, absPos);
                this.wrapLine(line.substring(absPos));
            }
            else {
                this.lines[this.lineIndex++] = line.substring(0, wrapAt);
                this.wrapLine(line.substring(wrapAt + 1));
            }
        }
        else {
            this.lines[this.lineIndex++] = line;
        }
    }

    void wrapText(final String text) {
        // Each five-character "<br/>" ends a line, so two markers in a row produce an empty line.
        final int brIdx = text.indexOf("<br/>");
        if (brIdx > -1) {
            this.wrapLine(text.substring(0, brIdx));
            this.wrapText(text.substring(brIdx + 5));
        }
        else {
            this.wrapLine(text);
            // lineCount becomes the index of the first null slot, which counts empty strings as
            // lines. It is at least 1, unless all 100 slots are filled, in which case it is left
            // unchanged.
            for (int i = 0; i < this.lines.length; ++i) {
                if (this.lines[i] == null) {
                    this.lineCount = i;
                    break;
                }
            }
        }
    }

    public void setText(final String text) {
        this.lineIndex = 0;
        this.lines = new String[100];
        this.computeLayout();
        this.wrapText(text);
        this.computeScroll();
    }

    /**
     * Reads through a reader in the platform default encoding; any failure, including a missing
     * resource, returns "nothing found".
     */
    String readInfo() {
        try {
            final InputStream in = this.getClass().getResourceAsStream("/res/info.txt");
            final InputStreamReader reader = new InputStreamReader(in);
            final StringBuffer sb = new StringBuffer();
            int ch;
            while ((ch = reader.read()) != -1) {
                sb.append((char)ch);
            }
            reader.close();
            return sb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "nothing found";
        }
    }

    /**
     * Uses fixed point scaled by 100000 on a track boxHeight - 13 pixels long. For height 100,
     * padding 4 and 20 lines: track 87, thumbRatio 206896, thumbSpeed 4, thumb 42. The thumb end
     * at full scroll is 42 + 4 * 10 = 82, so the thumb grows by 5 to 47.
     */
    private void computeScroll() {
        final int scrolly = this.boxHeight - 13;
        int thumbRatio = this.lineCount * this.lineStep;
        thumbRatio = thumbRatio * 100000 / scrolly;
        this.thumbSpeed = this.lineStep * 100000 / thumbRatio;
        this.scrollThumb = scrolly * 100000 / thumbRatio;
        int check = this.scrollThumb + this.thumbSpeed * (this.lineCount - this.visibleLines);
        // When every line fits, a thumb of 0 tells drawScrollbar to draw nothing.
        if (this.lineCount <= this.visibleLines) {
            this.scrollThumb = 0;
            return;
        }
        // Shrinks the step until the thumb fits at full scroll, allowing at most 12 reductions
        // counted in stepCount across all calls.
        while (check > scrolly && ++this.stepCount <= 12) {
            --this.thumbSpeed;
            check = this.scrollThumb + this.thumbSpeed * (this.lineCount - this.visibleLines);
        }
        this.scrollThumb += scrolly - check;
    }

    private void drawScrollbar(final Graphics g) {
        if (this.scrollThumb == 0) {
            return;
        }
        // Anchors 24 and 40 are RIGHT with TOP and BOTTOM, which puts both arrows just inside the
        // box's right edge.
        g.drawImage(this.scrollImages[0], this.boxX + this.boxWidth, this.boxY, 24);
        g.drawImage(this.scrollImages[1], this.boxX + this.boxWidth, this.boxY + this.boxHeight, 40);
        final int offset = this.thumbSpeed * this.scrollTop;
        g.setColor(0);
        g.drawLine(this.boxX + this.boxWidth - 3, this.boxY + 6 + offset, this.boxX + this.boxWidth - 3, this.boxY + 6 + offset + this.scrollThumb);
        g.setColor(3355443);
        g.drawLine(this.boxX + this.boxWidth - 4, this.boxY + 6 + offset, this.boxX + this.boxWidth - 4, this.boxY + 6 + offset + this.scrollThumb);
    }

    public void draw(final Graphics g) {
        g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(this.textColor);
        // Shifting up by scrollTop lines lets each line keep its unscrolled y. The loop stops at
        // the first null slot or at a line that would pass boxHeight.
        g.translate(0, -this.scrollTop * this.lineStep);
        g.setColor(this.backColor);
        for (int lineIdx = this.scrollTop; this.lines[lineIdx] != null; ++lineIdx) {
            this.currentLine = lineIdx;
            if ((lineIdx - this.scrollTop + 1) * this.lineStep > this.boxHeight) {
                break;
            }
            TextDraw.drawTextStyled(g, this.lines[lineIdx], this.boxX + this.padding, this.boxY + this.padding + lineIdx * this.lineStep, this.boldText);
        }
        // The shift is undone and the clip widened before the scrollbar, which is drawn in plain
        // box coordinates.
        g.translate(0, this.scrollTop * this.lineStep);
        g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
        this.drawScrollbar(g);
    }
}
