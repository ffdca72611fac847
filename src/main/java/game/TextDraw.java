/*
 * Draws and measures text with a bitmap font held in one strip image. glyphX gives each glyph's
 * left edge, and the glyph for character code c sits at index c - 44 after upper-casing. load must
 * run before measureText or drawTextStyled, because it loads the image and derives glyphWidths.
 * Both methods walk text the same way: a space adds 3 pixels, a tab 6, codes below 10 are skipped,
 * and code 17 sends x back to lineStartX.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextDraw {
    static Image fontImage;
    static final int[] glyphX;
    static final int NEWLINE = 17;
    static int[] glyphWidths;
    static int lineStartX;

    static int nonZeroOffset(final int idx) {
        // Finds the nearest nonzero glyphX at or before idx - 1, skipping zero entries. The
        // recursion stops at glyphX[1], which is nonzero, since load passes idx from 2 up.
        if (TextDraw.glyphX[idx - 1] == 0) {
            return nonZeroOffset(idx - 1);
        }
        return TextDraw.glyphX[idx - 1];
    }

    public static void load() {
        TextDraw.fontImage = Resources.loadImage("/res/m/let");
        TextDraw.glyphWidths = new int[TextDraw.glyphX.length];
        TextDraw.glyphWidths[0] = TextDraw.glyphX[1];
        for (int i = 2; i < TextDraw.glyphX.length; ++i) {
            // A width is the next start minus the nearest nonzero start at or before the glyph;
            // for 'A', index 21, that is 80 - 73 = 7.
            TextDraw.glyphWidths[i - 1] = TextDraw.glyphX[i] - nonZeroOffset(i);
        }
    }

    public static int measureText(final String text) {
        int pixelWidth = 0;
        final StringBuffer sb = new StringBuffer();
        // Leading characters below '\n' carry the digits of the x position that character 17 returns to
        if (text.length() > 0 && text.charAt(0) < '\n') {
            for (int i = 0; i < text.length() && text.charAt(i) <= '\t'; ++i) {
                sb.append(new StringBuffer().append((int)text.charAt(i)).append("").toString());
            }
            // Leading codes 3 and 0 would give "30", and the value stays set for later calls. trim
            // later drops these characters before the loop, because they are below a space.
            TextDraw.lineStartX = Integer.parseInt(sb.toString());
        }
        final char[] chars = text.toUpperCase().trim().toCharArray();
        for (int j = 0; j < chars.length; ++j) {
            int glyphIdx = chars[j];
            if (glyphIdx == 32) {
                pixelWidth += 3;
            }
            else if (chars[j] == '\t') {
                pixelWidth += 6;
            }
            else {
                if (glyphIdx < 10) {
                    continue;
                }
                if (glyphIdx == TextDraw.NEWLINE) {
                    // A string containing code 17 measures as 32 pixels, whatever else it holds.
                    return 32;
                }
                // After upper-casing, codes 10 to 43 other than 17 and 32, and codes above 91,
                // fall outside the tables and throw.
                glyphIdx -= 44;
                pixelWidth += TextDraw.glyphWidths[glyphIdx];
            }
        }
        return pixelWidth;
    }

    public static void drawText(final Graphics g, final String text, final int x, final int y) {
        drawTextStyled(g, text, x, y, false);
    }

    public static void drawTextStyled(final Graphics g, final String text, int x, final int y, final boolean doubleWidth) {
        final StringBuffer sb = new StringBuffer();
        if (text.length() > 0 && text.charAt(0) < '\n') {
            for (int i = 0; i < text.length() && text.charAt(i) <= '\t'; ++i) {
                sb.append(new StringBuffer().append((int)text.charAt(i)).append("").toString());
            }
            TextDraw.lineStartX = Integer.parseInt(sb.toString());
        }
        final char[] chars = text.toUpperCase().trim().toCharArray();
        for (int j = 0; j < chars.length; ++j) {
            int glyphIdx = chars[j];
            if (glyphIdx == 32) {
                x += 3;
            }
            else if (chars[j] == '\t') {
                x += 6;
            }
            else {
                if (glyphIdx < 10) {
                    continue;
                }
                if (glyphIdx == TextDraw.NEWLINE) {
                    x = TextDraw.lineStartX;
                }
                else {
                    glyphIdx -= 44;
                    // With doubleWidth, indices 3 to 13, which are codes 47 to 57, are drawn in
                    // fixed 6-pixel cells. The glyph at index 5 sits 3 pixels in with a 2-pixel
                    // clip: drawn at x 10, strip x 21 and 22 show at 13 and 14.
                    if (doubleWidth && glyphIdx > 2 && glyphIdx < 14) {
                        g.setClip(x, y, 6, 9);
                        if (glyphIdx == 5) {
                            g.setClip(x + 3, y, 2, 9);
                            g.drawImage(TextDraw.fontImage, x - TextDraw.glyphX[glyphIdx] + 3, y, 0);
                        }
                        else {
                            g.drawImage(TextDraw.fontImage, x - TextDraw.glyphX[glyphIdx], y, 0);
                        }
                        x += 6;
                    }
                    else {
                        g.setClip(x, y, TextDraw.glyphWidths[glyphIdx], 9);
                        g.drawImage(TextDraw.fontImage, x - TextDraw.glyphX[glyphIdx], y, 0);
                        x += TextDraw.glyphWidths[glyphIdx];
                    }
                }
            }
        }
    }

    static {
        glyphX = new int[] { 0, 2, 7, 9, 14, 21, 23, 29, 35, 41, 47, 53, 59, 65, 71, 73, 0, 0, 0, 0, 0, 73, 80, 87, 94, 101, 108, 115, 122, 129, 131, 136, 143, 150, 160, 167, 174, 181, 188, 195, 202, 209, 216, 223, 233, 240, 247, 254 };
        TextDraw.lineStartX = 0;
    }
}
