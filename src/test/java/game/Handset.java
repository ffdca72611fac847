package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator without a window, as the handset does, and
 * drives the live GameScreen through its key handlers and paint. The repaint threads are slowed
 * so that only the tests paint.
 */
class Handset {
    static boolean started;
    /** Set once the splash and intro have led to the main menu on their own. */
    static boolean menuReached;

    static void start() throws Exception {
        if (!started) {
            started = true;
            GameScreen.repaintDelay = 1000000;
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.Fire"});
            waitForState(2, 10000);
            menuReached = true;
        }
    }

    /** Back to the main menu, as the left soft key does from the game and the menus. */
    static void mainMenu() throws Exception {
        start();
        Session.screen.returnToMenu();
    }

    static void paint() {
        Session.screen.paint(Image.createImage(Resources.screenWidth, Resources.screenHeight).getGraphics());
    }

    /** Presses and releases a key, then gives the emulator time to serve the repaint it asks. */
    static void key(int code) throws InterruptedException {
        Session.screen.keyPressed(code);
        Session.screen.keyReleased(code);
        Thread.sleep(50);
    }

    static void waitForState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameScreen.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(state, GameScreen.state);
    }

    /** From the main menu, opens the player menu and picks the given row (0 one, 1 two players). */
    static void startGame(int row) throws Exception {
        mainMenu();
        key(-5);
        if (row > 0) {
            key(-2);
        }
        key(-5);
    }

    /**
     * Plays like a person who holds run and jumps before each gap, painting frame by frame until
     * the state is reached; jump false runs into the gaps.
     */
    static void playUntil(int state, boolean jump, int frames) throws InterruptedException {
        for (int f = 0; f < frames && GameScreen.state != state; f++) {
            play(jump);
        }
        assertEquals(state, GameScreen.state);
    }

    /** One frame of that play. */
    static void play(boolean jump) throws InterruptedException {
        GameCanvas game = Session.screen.activeGame;
        if (GameScreen.state == 7 && game != null && !game.intro && game.hero != null) {
            if (!GameCanvas.runHeld) {
                Session.screen.keyPressed(54);
            }
            int[] ahead = game.findColumnAt(game.hero.getXPos() + 24);
            if (jump && ahead != null && game.columnFlags[ahead[0]] < 0 && !game.jumpActive) {
                key(-1);
            }
        }
        paint();
    }
}
