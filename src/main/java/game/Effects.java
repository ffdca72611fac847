/*
 * Plays short tone clips through one shared Nokia Sound object and an intro MIDI track through a
 * Manager Player, all gated by the static soundEnabled flag. The constructor records the instance
 * so that the static enable() can rebuild sound on it. initSound must run before any clip can
 * sound, because playClip re-initialises the Sound that initSound creates. Each play method passes
 * one of the static clip arrays to playClip, which ignores any failure.
 */
package game;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Effects {
    /**
     * Checked first by initSound, playIntro and playClip; clearing it stops later playback but
     * does not stop a Player that has already started.
     */
    public static boolean soundEnabled = true;
    static Effects instance;
    static final byte[] clipDeath;
    static final byte[] clipMenu;
    static final byte[] clipHit;
    static final byte[] clipWin;
    static final byte[] clipTitle;
    static final byte[] clipSelect;
    /**
     * Created by initSound with the menu clip; every playClip call re-initialises this same object
     * with a new clip.
     */
    static Sound sound;
    static boolean[] flags;
    static boolean musicOn;

    static void disable() {
        Effects.soundEnabled = false;
    }

    static void enable() {
        Effects.soundEnabled = true;
        // Needs an Effects to have been constructed, since this calls initSound on the stored
        // instance, which recreates the Sound and restarts the intro.
        Effects.instance.initSound(false);
    }

    public Effects() {
        Effects.instance = this;
    }

    public void initSound(final boolean silent) {
        if (!Effects.soundEnabled) {
            return;
        }
        try {
            Effects.sound = new Sound(Effects.clipMenu, 1);
            this.playIntro();
        }
        catch (Exception e) {
            // Only a failure while creating the Sound lands here, because playIntro catches its
            // own exceptions.
            GameScreen.showEndScreen();
        }
    }

    void playIntro() {
        if (!Effects.soundEnabled) {
            return;
        }
        try {
            // Each byte is read into one char and turned back into the same byte by ISO-8859-1.
            // Errors are swallowed, so a missing file just means no music.
            final byte[] musicData = this.readResource("/res/s/intro.mid").getBytes("ISO-8859-1");
            // The Player is not kept, so nothing here can stop or close it later.
            final Player player = Manager.createPlayer(new ByteArrayInputStream(musicData), "audio/midi");
            player.realize();
            player.prefetch();
            player.start();
        }
        catch (Exception ex) {}
    }

    public static void playTitle() {
        playClip(Effects.clipTitle);
    }

    public static void playMenu() {
        playClip(Effects.clipMenu);
    }

    public static void playSelect() {
        playClip(Effects.clipSelect);
    }

    public static void playDeath() {
        playClip(Effects.clipDeath);
    }

    public static void playWin() {
        playClip(Effects.clipWin);
    }

    public static void playHit() {
        playClip(Effects.clipHit);
    }

    static void playClip(final byte[] clip) {
        if (!Effects.soundEnabled) {
            return;
        }
        try {
            // Before initSound has run this field is null, and the exception that follows is
            // swallowed, so the call stays silent.
            Effects.sound.init(clip, 1);
            Effects.sound.play(1);
        }
        catch (Exception ex) {}
    }

    /**
     * Each byte from the stream becomes one char from 0 to 255. A missing resource gives a null
     * stream, so the read fails, the trace is printed and whatever was read so far is returned,
     * usually an empty string.
     */
    public String readResource(final String path) {
        final StringBuffer sb = new StringBuffer();
        try {
            final InputStream is = this.getClass().getResourceAsStream(path);
            int b;
            while ((b = is.read()) != -1) {
                sb.append((char)b);
            }
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    static {
        clipDeath = new byte[] { 2, 74, 58, 64, 4, 0, 15, 28, -126, 16, 39, 66, -12, 53, 66, 16, 0 };
        clipMenu = new byte[] { 2, 74, 58, 64, 4, 0, 13, 28, -126, 16, 41, 2, -16, 33, 0, 0 };
        clipHit = new byte[] { 2, 74, 58, 64, 4, 0, 23, 28, 78, -123, 104, 90, -123, 40, 90, -123, 104, 78, -124, 104, -125, -108, 0 };
        clipWin = new byte[] { 2, 74, 58, 64, 4, 0, 23, 28, -126, 16, 43, 66, -44, 47, 67, 20, 47, 66, -44, 43, 66, 16, 0 };
        clipTitle = new byte[] { 2, 74, 58, 64, 4, 0, 31, 32, 78, 40, 55, 20, -106, -119, 24, -96, -36, 82, 86, 36, 98, -125, 81, 44, 80, 0 };
        clipSelect = new byte[] { 2, 74, 58, 64, 4, 0, 15, 28, -126, 16, 41, 67, 20, 41, 66, 16, 0 };
        Effects.flags = new boolean[] { false, false, false, false };
        Effects.musicOn = true;
    }
}
