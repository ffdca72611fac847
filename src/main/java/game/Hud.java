/*
 * Draws the status panel across the top of the screen: a background fill, a centred plate, two
 * icons cut from one sheet image, digits for lives, score, charges and player, and an energy bar.
 * drawStatusPanel reads Session.activePlayer() and Session.activeIndex(). It repaints an item only
 * when its value differs from the matching last* cache or force is set, so frequent calls repaint
 * only what changed. drawBackground clears the whole panel and then forces every item to be
 * redrawn over it. Digits come from a strip image in which digit d sits d cell widths from the
 * left.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
    static Image digitImage;
    static Image barImage;
    static Image plateImage;
    static Image iconImage;

    static int panelHeight;
    static int fillColor;

    static final int[] barBounds;
    static final int[] barOrigin;
    static final int[] slotOrigin;
    /**
     * Source x, y, width and height inside barImage. drawBackground clips to this size at
     * slotOrigin and shifts barImage so that source pixel 174, 0 lands at 6, 6.
     */
    static final int[] iconRect;
    static final int[] lineOrigin;
    static final int[] lifeRect;
    static final int[] digitSize;
    static final int[] clockRect;
    static final byte[] cornerOrigin;

    /**
     * Caches of the last drawn values. lastCharges starts at -1, so the first unforced check
     * differs from any non-negative count, and lastEnergy starts at the full 10000.
     */
    static int lastCharges;
    static int lastScore;
    static int lastEnergy;
    static int lastTurn;
    static int lastPlayer;
    static int lastLives;
    static boolean started;

    static void setFillColor(final int color) {
        Hud.fillColor = color;
    }

    static int getHeight() {
        return Hud.panelHeight;
    }

    static void markStarted() {
        Hud.started = true;
    }

    static void drawBackground(final Graphics graphics) {
        graphics.setClip(0, 0, Resources.screenWidth, Hud.panelHeight);
        graphics.setColor(Hud.fillColor);
        graphics.fillRect(0, 0, Resources.screenWidth, Hud.panelHeight);
        // Anchor 17 is TOP with HCENTER, so the plate is centred on x = screenWidth / 2 - 12.
        graphics.drawImage(Hud.plateImage, Resources.screenWidth / 2 - 12, Hud.slotOrigin[1] + 1, 17);
        graphics.setClip(Hud.slotOrigin[0], Hud.slotOrigin[1], Hud.iconRect[2], Hud.iconRect[3]);
        graphics.drawImage(Hud.barImage, Hud.slotOrigin[0] - Hud.iconRect[0], Hud.slotOrigin[1] - Hud.iconRect[1], 0);
        graphics.setClip(Hud.cornerOrigin[0], Hud.cornerOrigin[1], Hud.clockRect[2], Hud.clockRect[3]);
        graphics.drawImage(Hud.barImage, Hud.cornerOrigin[0] - Hud.clockRect[0], Hud.cornerOrigin[1] - Hud.clockRect[1], 0);
        drawStatus(graphics, true);
    }

    public static void drawStatus(final Graphics graphics, final boolean force) {
        drawStatusPanel(graphics, force, false);
    }

    public static void drawStatusPanel(final Graphics graphics, final boolean force, final boolean bg) {
        if (bg) {
            drawBackground(graphics);
            return;
        }
        final int[] stats = Session.activePlayer();
        if (stats[1] != Hud.lastLives || force) {
            Hud.lastLives = stats[1];
            // Lives digits end two icon widths to the right of the slot and come from the digit
            // strip's second row.
            drawDigitsPadded(graphics, Hud.lastLives, Hud.slotOrigin[0] + Hud.iconRect[2] * 2, Hud.slotOrigin[1] + 1, true);
        }
        if (stats[2] != Hud.lastScore || force) {
            Hud.lastScore = stats[2];
            // Right-aligned so it ends slotOrigin[0] pixels before the screen edge, at x 170 on a
            // 176-wide screen.
            drawDigitsPadded(graphics, Hud.lastScore, Resources.screenWidth - Hud.slotOrigin[0], Hud.slotOrigin[1] + 1, false);
        }
        if (stats[3] != Hud.lastEnergy || force) {
            Hud.lastEnergy = stats[3];
            drawBar(graphics, Hud.lastEnergy);
        }
        if (stats[7] != Hud.lastTurn || force) {
            Hud.lastTurn = stats[7];
        }
        if (stats[8] != Hud.lastCharges || force) {
            Hud.lastCharges = stats[8];
            // Clears a 12 by 12 box right of the clock icon first, since a shorter number would
            // otherwise leave old digits showing. With cornerOrigin 6, 22 and width 13, the box
            // spans x 19 to 31 and the digits end at x 31.
            graphics.setClip(Hud.cornerOrigin[0] + Hud.clockRect[2], Hud.cornerOrigin[1] + 1, 12, 12);
            graphics.setColor(Hud.fillColor);
            graphics.fillRect(Hud.cornerOrigin[0] + Hud.clockRect[2], Hud.cornerOrigin[1] + 1, 12, 12);
            drawDigitsPadded(graphics, Hud.lastCharges, Hud.cornerOrigin[0] + Hud.clockRect[2] + 12, Hud.cornerOrigin[1] + 1, false);
        }
        final int player = Session.activeIndex();
        if (player != Hud.lastPlayer || force) {
            Hud.lastPlayer = player;
            // Shown one-based. The right edge works out to screenWidth / 2 plus half the plate
            // width, because the -12 and the two 6-pixel digit widths cancel.
            drawDigitsPadded(graphics, Hud.lastPlayer + 1, Resources.screenWidth / 2 + Hud.plateImage.getWidth() / 2 - 12 + Hud.digitSize[0] * 2, Hud.slotOrigin[1] + 1, false);
        }
        graphics.setColor(Hud.fillColor);
    }

    /**
     * fillValue is on a 0 to 10000 scale: the full bar image is drawn, then fillColor covers
     * everything right of barBounds[2] * fillValue / 10000. For 5000 that is 67, so the bar shows
     * from x 36 to 102 and is covered from 103.
     */
    private static void drawBar(final Graphics graphics, final int fillValue) {
        graphics.setClip(Hud.barOrigin[0], Hud.barOrigin[1], Hud.barBounds[2], Hud.barBounds[3]);
        graphics.drawImage(Hud.barImage, Hud.barOrigin[0], Hud.barOrigin[1], 0);
        graphics.setColor(Hud.fillColor);
        graphics.fillRect(Hud.barBounds[2] * fillValue / 10000 + Hud.barOrigin[0], Hud.barOrigin[1], Hud.barBounds[2], Hud.barBounds[3]);
    }

    /**
     * Draws right to left, one digit per cell ending at rightX, and loops only while value is at
     * least 1, so 0 or a negative value draws nothing. For digit 3 with rightX 50, the clip is 44
     * to 50 and the strip is drawn at 26, which puts cell 3 at 44.
     */
    static void drawDigits(final Graphics graphics, int value, int rightX, final int y) {
        while (value * 10 >= 10) {
            final int digit = value % 10;
            graphics.setClip(rightX - Hud.digitSize[0], y, Hud.digitSize[0], Hud.digitSize[1]);
            graphics.drawImage(Hud.digitImage, rightX - (digit + 1) * Hud.digitSize[0], y, 0);
            rightX -= Hud.digitSize[0];
            value /= 10;
        }
    }

    /**
     * Unlike drawDigits, each cell is cleared to fillColor first, and the written flag lets a
     * value of 0 draw a single 0; negative values still draw nothing. hasOffset raises the strip
     * by 8 pixels, one digit height, so the strip's second row shows.
     */
    private static void drawDigitsPadded(final Graphics graphics, int value, int rightX, final int y, final boolean hasOffset) {
        final int offset = hasOffset ? 8 : 0;
        boolean written = false;
        while (value * 10 >= 10 || (!written && value == 0)) {
            written = true;
            final int digit = value % 10;
            graphics.setClip(rightX - Hud.digitSize[0], y, Hud.digitSize[0], Hud.digitSize[1]);
            graphics.setColor(Hud.fillColor);
            graphics.fillRect(rightX - Hud.digitSize[0], y, Hud.digitSize[0], Hud.digitSize[1]);
            graphics.drawImage(Hud.digitImage, rightX - (digit + 1) * Hud.digitSize[0], y + offset * -1, 0);
            rightX -= Hud.digitSize[0];
            value /= 10;
        }
    }

    static {
        Hud.panelHeight = 36;
        Hud.started = false;
        Hud.digitImage = Resources.loadImage("/res/i/num");
        Hud.barImage = Resources.loadImage("/res/i/cp");
        Hud.plateImage = Resources.loadImage("/res/i/pl");
        barBounds = new int[] { 0, 0, 135, 11 };
        barOrigin = new int[] { 36, 22 };
        slotOrigin = new int[] { 6, 6 };
        iconRect = new int[] { 174, 0, 11, 10 };
        lineOrigin = new int[] { 6, 18 };
        lifeRect = new int[] { 135, 0, 13, 17 };
        digitSize = new int[] { 6, 8 };
        clockRect = new int[] { 161, 0, 13, 17 };
        cornerOrigin = new byte[] { 6, 22 };
        Hud.lastCharges = -1;
        Hud.lastScore = 0;
        Hud.lastEnergy = 10000;
        Hud.lastTurn = 0;
        Hud.lastPlayer = 0;
        Hud.lastLives = 5;
    }
}
