/*
 * Tests startup and the main menu: the splash and intro reach state 2, and the menu moves and
 * opens the player menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashAndIntroLeadToTheMainMenu() throws Exception {
        Handset.start();
        assertTrue(Handset.menuReached);
        assertTrue(Session.screen.menu != null);
        // 220 differs from the default 208 in Resources, so setScreenSize has read the emulator
        // canvas.
        assertEquals(176, Resources.screenWidth);
        assertEquals(220, Resources.screenHeight);
    }

    @Test
    public void mainMenuMovesAndOpensThePlayerMenu() throws Exception {
        Handset.mainMenu();
        Handset.key(-2);
        Handset.key(-2);
        assertEquals(2, Session.screen.menu.getSelectionY());
        // From row 2, three presses of up wrap to row 4, and down from 4 wraps to row 0, so the
        // menu has five rows.
        Handset.key(-1);
        Handset.key(-1);
        Handset.key(-1);
        assertEquals(4, Session.screen.menu.getSelectionY());
        Handset.key(-2);
        assertEquals(0, Session.screen.menu.getSelectionY());
        Handset.key(-5);
        assertEquals(10, GameScreen.state);
        assertEquals(10, Session.screen.menu.getSelectionY());
        Handset.paint();
        Handset.key(-6);
        assertEquals(2, GameScreen.state);
    }
}
