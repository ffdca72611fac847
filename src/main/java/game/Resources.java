/*
 * Holds game-wide static state: screen size, key codes, a ten-entry high score table with names,
 * the sound setting and an ending animation. Scores and the sound choice are kept in RecordStorage
 * under string keys, and saveValue takes the value before the key. drawStage paints one full
 * screen per call for phases 1 and 2. For phase 3 it paints one heart frame per call and returns
 * false until the heart sequence has run three times. Images come from ImageCache through
 * loadImage.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class Resources {
    static String playerName;
    static int[] highScores;
    static String[] highScoreNames;
    static byte[][] heartFrames;
    static byte[] stageTransitions;
    static byte[] heartPos;
    static int stage;
    static int cycleCount;
    static Image endImage;
    static Image heartImage;
    static boolean[] soundOn;
    static final int CODE_16 = 16;
    /**
     * Positive codes are the character codes of keypad keys, such as 54 for '6'; negative ones are
     * device key codes.
     */
    static final int KEY_6 = 54;
    static final int KEY_4 = 52;
    static final int KEY_2 = 50;
    static final int KEY_8 = 56;
    static final int KEY_5 = 53;
    static final int KEY_3 = 51;
    static final int KEY_SOFT_RIGHT = -7;
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_UP = -1;
    static final int KEY_DOWN = -2;
    static final int KEY_LEFT = -3;
    static final int KEY_RIGHT = -4;
    static final int KEY_FIRE = -5;
    public static final int KEY_BACK = -8;
    static final int KEY_STAR = 42;
    static final int KEY_POUND = 35;
    static int screenWidth;
    static int screenHeight;

    /**
     * Reads keys sc_1 to sc_9 and scn_1 to scn_9 into slots 0 to 8. A slot whose stored score is
     * empty keeps its default 0 and "-", and a non-numeric value makes parseInt throw out of this
     * method.
     */
    static void loadScores() {
        final RecordStorage storage = new RecordStorage();
        for (int i = 1; i < Resources.highScores.length; ++i) {
            final String scoreVal = storage.readValue(new StringBuffer().append("sc_").append(i).toString());
            final String valName = storage.readValue(new StringBuffer().append("scn_").append(i).toString());
            if (scoreVal.length() > 0) {
                Resources.highScores[i - 1] = Integer.parseInt(scoreVal);
                Resources.highScoreNames[i - 1] = valName;
            }
        }
    }

    static boolean drawStage(final Graphics g, final int phase) {
        g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
        switch (phase) {
            case 1: {
                g.drawImage(loadImage("/res/m/wep1"), 0, 0, 0);
                return true;
            }
            case 2: {
                g.drawImage(loadImage("/res/m/wep1"), 0, 0, 0);
                g.drawImage(loadImage("/res/m/wep2"), 50, 119, 0);
                return true;
            }
            case 3: {
                g.setColor(6724044);
                // Both images are loaded only when a run of cycles begins, which is when
                // cycleCount is 0.
                if (Resources.cycleCount == 0) {
                    Resources.endImage = loadImage("/res/m/TheEnd");
                    Resources.heartImage = loadImage("/res/m/Herz");
                }
                // Stage 0 clears the whole screen. Later stages clear only the previous frame's
                // box, so a larger earlier heart frame leaves nothing behind.
                if (Resources.stage == 0) {
                    g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
                    g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
                }
                else {
                    g.setClip(Resources.heartPos[0] - Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][2] / 2, Resources.heartPos[1] - Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][3], Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][2], Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][3]);
                    g.fillRect(Resources.heartPos[0] - Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][2] / 2, Resources.heartPos[1] - Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][3], Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][2], Resources.heartFrames[Resources.stageTransitions[Resources.stage - 1]][3]);
                }
                // Anchor 3 is HCENTER with VCENTER. The clip is still the cleared area, so after
                // stage 0 the end image is repainted only inside the old heart box.
                g.drawImage(Resources.endImage, Resources.screenWidth / 2, Resources.screenHeight / 2, 3);
                // Each frame box is heartFrames[k] read as source x, source y, width and height,
                // centred on heartPos[0] with its bottom at heartPos[1]. Stage 0 uses box 0,
                // giving a clip at 70, 49 of 15 by 14 and the image drawn at 35, -34.
                g.setClip(Resources.heartPos[0] - Resources.heartFrames[Resources.stageTransitions[Resources.stage]][2] / 2, Resources.heartPos[1] - Resources.heartFrames[Resources.stageTransitions[Resources.stage]][3], Resources.heartFrames[Resources.stageTransitions[Resources.stage]][2], Resources.heartFrames[Resources.stageTransitions[Resources.stage]][3]);
                g.drawImage(Resources.heartImage, Resources.heartPos[0] - Resources.heartFrames[Resources.stageTransitions[Resources.stage]][2] / 2 - Resources.heartFrames[Resources.stageTransitions[Resources.stage]][0], Resources.heartPos[1] - Resources.heartFrames[Resources.stageTransitions[Resources.stage]][3] - Resources.heartFrames[Resources.stageTransitions[Resources.stage]][1], 0);
                // stageTransitions ends in -1, which gives 11 frames per cycle. The call that
                // moves stage onto the -1 counts a cycle and restarts at 0, and the 33rd call
                // returns true with both counters reset.
                if (Resources.stageTransitions[++Resources.stage] < 0) {
                    ++Resources.cycleCount;
                    if (Resources.cycleCount == 3) {
                        Resources.cycleCount = 0;
                        Resources.stage = 0;
                        return true;
                    }
                    Resources.stage = 0;
                }
                return false;
            }
            // Any other phase draws nothing and reports done.
            default: {
                return true;
            }
        }
    }

    /**
     * Left-pads with zeros to len characters, so padInt(42, 4) gives "0042"; a longer value is
     * returned unchanged.
     */
    static String padInt(final int value, final int len) {
        String s = new StringBuffer().append(value).append("").toString();
        for (int i = s.length(); i < len; ++i) {
            s = new StringBuffer().append("0").append(s).toString();
        }
        return s;
    }

    /**
     * Builds lines such as "0042 : name" joined by "<br/>", plus one leading "<br/>".
     * Slider.wrapText splits on that marker, so the list starts after an empty line.
     */
    static String formatScores() {
        String str = new StringBuffer().append("").append("<br/>").toString();
        for (int i = 0; i < Resources.highScores.length; ++i) {
            final String name = Resources.highScoreNames[i];
            str = new StringBuffer().append(str).append("").append(padInt(Resources.highScores[i], 4)).toString();
            str = new StringBuffer().append(str).append(" : ").toString();
            str = new StringBuffer().append(str).append(name).toString();
            if (i < Resources.highScores.length - 1) {
                str = new StringBuffer().append(str).append("<br/>").toString();
            }
        }
        return str;
    }

    static void loadSoundSetting() {
        final String key = new RecordStorage().readValue("sou_");
        // Any stored value containing "aus" switches sound off; any other value leaves the current
        // setting.
        if (key.indexOf("aus") > -1) {
            Resources.soundOn[0] = false;
            Effects.disable();
        }
    }

    /**
     * Stores "an" or "aus" under "sou_" and updates both soundOn[0] and the Effects flag; enabling
     * also restarts sound through Effects.enable.
     */
    static void saveSoundSetting(final boolean enabled) {
        if (enabled) {
            new RecordStorage().saveValue("an", "sou_");
            Resources.soundOn[0] = true;
            Effects.enable();
        }
        else {
            new RecordStorage().saveValue("aus", "sou_");
            Resources.soundOn[0] = false;
            Effects.disable();
        }
    }

    /**
     * Inserts before the first entry the score strictly beats, shifting lower entries down and
     * dropping the last. Ties therefore go below equal scores, and a score that beats none is not
     * added. Adding 40 to 50, 30, 0 gives 50, 40, 30. Only the first seven entries are then saved,
     * as sc_1 to sc_7.
     */
    static void addScore(final String name, final int score) {
        for (int pos = 0; pos < Resources.highScores.length; ++pos) {
            if (score > Resources.highScores[pos]) {
                for (int i = Resources.highScores.length - 1; i > pos; --i) {
                    Resources.highScores[i] = Resources.highScores[i - 1];
                    Resources.highScoreNames[i] = Resources.highScoreNames[i - 1];
                }
                Resources.highScores[pos] = score;
                Resources.highScoreNames[pos] = name;
                break;
            }
        }
        final RecordStorage storage = new RecordStorage();
        for (int j = 0; j < 7; ++j) {
            storage.saveValue(new StringBuffer().append(Resources.highScores[j]).append("").toString(), new StringBuffer().append("sc_").append(j + 1).toString());
            storage.saveValue(new StringBuffer().append(Resources.highScoreNames[j]).append("").toString(), new StringBuffer().append("scn_").append(j + 1).toString());
        }
    }

    public static Image loadImage(final String path) {
        return ImageCache.getImage(path);
    }

    /**
     * Replaces the 176 by 208 defaults with the canvas size; any drawing done before this call
     * uses the defaults.
     */
    static void setScreenSize(final GameScreen gs) {
        Resources.screenWidth = gs.getWidth();
        Resources.screenHeight = gs.getHeight();
    }

    static {
        Resources.playerName = "";
        Resources.highScores = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        Resources.highScoreNames = new String[] { "-", "-", "-", "-", "-", "-", "-", "-", "-", "-" };
        Resources.heartFrames = new byte[][] { { 35, 83, 15, 14 }, { 33, 51, 22, 22 }, { 0, 51, 33, 32 }, { 0, 0, 55, 51 } };
        // Indices into heartFrames in playing order, ended by -1.
        Resources.stageTransitions = new byte[] { 0, 1, 1, 2, 1, 2, 2, 3, 3, 2, 3, -1 };
        Resources.heartPos = new byte[] { 77, 63 };
        Resources.stage = 0;
        Resources.cycleCount = 0;
        Resources.endImage = null;
        Resources.heartImage = null;
        Resources.soundOn = new boolean[] { true };
        Resources.screenWidth = 176;
        Resources.screenHeight = 208;
    }
}
