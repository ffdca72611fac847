package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the MIDlet once in MicroEmulator without a window, as the handset does, and drives the
 * live GameScreen through its key handlers and paint.
 */
public class StartTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.Fire"});
    }

    static void paint() {
        Session.screen.paint(Image.createImage(Resources.screenWidth, Resources.screenHeight).getGraphics());
    }

    static void key(int code) {
        Session.screen.keyPressed(code);
        Session.screen.keyReleased(code);
    }

    static void waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameScreen.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(state, GameScreen.state);
    }

    @Test
    public void splashAndIntroLeadToTheMainMenu() throws Exception {
        waitForState(2, 10000);
        assertTrue(Session.screen.menu != null);
        assertEquals(176, Resources.screenWidth);
        assertEquals(220, Resources.screenHeight);
    }

    @Test
    public void mainMenuMovesAndOpensThePlayerMenu() throws Exception {
        waitForState(2, 10000);
        key(-2);
        key(-2);
        assertEquals(2, Session.screen.menu.getSelectionY());
        key(-1);
        key(-1);
        key(-1);
        assertEquals(4, Session.screen.menu.getSelectionY());
        key(-2);
        assertEquals(0, Session.screen.menu.getSelectionY());
        key(-5);
        assertEquals(10, GameScreen.state);
        assertEquals(10, Session.screen.menu.getSelectionY());
        paint();
        key(-6);
        assertEquals(2, GameScreen.state);
    }
}
