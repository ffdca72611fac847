/*
 * Each test starts a one-player game from the main menu through Handset, then moves it on one
 * paint at a time and reads the live GameCanvas, the active player's int array from Session, the
 * Hud and GameScreen.state. Handset.play holds run and, with jump true, jumps before each gap, so
 * play(true) keeps going through a level while play(false) runs into the gaps. startGame goes back
 * to the main menu first, so each test begins there whatever screen the test before it left.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game as the player menu starts it, played frame by frame on the level file.
 */
public class GameTest {

    /**
     * Returns the active player's array. These tests read index 1 as lives (3 at the start), 2 as
     * score, 3 as energy and 8 as charges.
     */
    static int[] player() {
        return Session.activePlayer();
    }

    /**
     * Null slots never match, and a negative type matches any filled slot.
     */
    static boolean anyItem(GameItem[] items, int type) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && (type < 0 || items[i].type == type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onePlayerGameShowsTheIntroCardThenTheLevel() throws Exception {
        Handset.startGame(0);
        assertEquals(7, GameScreen.state);
        assertEquals(1, Session.playerCount);
        GameCanvas game = Session.screen.activeGame;
        assertEquals(1, game.playerNumber);
        assertEquals(1, game.level);
        assertEquals(1, game.area);
        assertEquals(3, player()[1]);
        // The intro card lasts 16 paints. The 17th paint ends it, and the paint after that has
        // placed a type 0 item.
        for (int f = 0; f < 16; f++) {
            Handset.paint();
            assertTrue(game.intro);
        }
        Handset.paint();
        assertFalse(game.intro);
        Handset.paint();
        assertTrue(anyItem(game.items, 0));
    }

    @Test
    public void runningScrollsJumpingAndFiringLaunchRobotAndBullet() throws Exception {
        Handset.startGame(0);
        GameCanvas game = Session.screen.activeGame;
        for (int f = 0; f < 18; f++) {
            Handset.paint();
        }
        // The up key starts a jump. The play loop below keeps run held until the first pickup
        // gives charges, which also moves the level on.
        Handset.key(-1);
        assertTrue(game.jumpActive);
        while (player()[8] == 0) {
            Handset.play(true);
        }
        assertTrue(game.speed > 0);
        assertTrue(game.columnIndex > 0);
        // Left is held for one paint to set brakeHeld, then released so the later frames run
        // again.
        Session.screen.keyPressed(-3);
        Handset.paint();
        assertTrue(game.brakeHeld);
        Session.screen.keyReleased(-3);
        int charges = player()[8];
        // Firing waits for cooldown to reach 0. Key 53 is '5', which spends one charge and adds an
        // effect and a type 6 item.
        while (game.cooldown > 0) {
            Handset.play(true);
        }
        Handset.key(53);
        assertEquals(charges - 1, player()[8]);
        assertTrue(anyItem(game.effects, -1));
        assertTrue(anyItem(game.items, 6));
        // A second press straight after the shot spends no charge, because firing has started a
        // new cooldown.
        Handset.key(53);
        assertEquals(charges - 1, player()[8]);
        // This adds one more item than items has slots. Nothing is asserted, so the test only
        // needs these calls not to throw.
        for (int i = 0; i <= game.items.length; i++) {
            game.addItem(game.hero.getXPos(), 100);
        }
        // The left soft key leaves for the main menu (state 2) and clears Session.game. Rendering
        // the old canvas afterwards must still not throw.
        Handset.key(-6);
        assertEquals(2, GameScreen.state);
        assertNull(Session.game);
        game.render(Image.createImage(1, 1).getGraphics());
    }

    @Test
    public void itemsPayAndTheHudRedrawsWhatChanged() throws Exception {
        Handset.startGame(0);
        while (player()[8] == 0) {
            Handset.play(true);
        }
        // The first pickup sets charges to 6.
        assertEquals(6, player()[8]);
        int score = player()[2];
        while (player()[2] == score) {
            Handset.play(true);
        }
        // One more frame after the score changes, so the Hud's last drawn values can be compared
        // with the player array.
        Handset.play(true);
        assertEquals(player()[2], Hud.lastScore);
        assertEquals(player()[3], Hud.lastEnergy);
        assertEquals(player()[8], Hud.lastCharges);
        int energy = player()[3];
        // Energy is kept in hundreds: addEnergy(-5) lowers the stored value by 500.
        Session.addEnergy(-5);
        Handset.play(true);
        assertEquals(energy - 500, Hud.lastEnergy);
    }

    @Test
    public void aFallOrNoEnergyEndsTheRoundAndItRestartsAtItsArea() throws Exception {
        Handset.startGame(0);
        GameCanvas first = Session.screen.activeGame;
        // With no jumps the player runs into a gap, and within 300 frames lives drop from 3 to 2.
        for (int f = 0; f < 300 && player()[1] == 3; f++) {
            Handset.play(false);
        }
        assertEquals(2, player()[1]);
        GameCanvas second = Session.screen.activeGame;
        assertTrue(second != first);
        assertEquals(1, second.area);
        // The retry is a new GameCanvas in the same area with energy back at 10000.
        // addEnergy(-100) takes exactly that, which shows "Keine Energie" and costs a second life
        // within 20 paints.
        assertEquals(10000, player()[3]);
        for (int f = 0; f < 18; f++) {
            Handset.paint();
        }
        Session.addEnergy(-100);
        assertEquals("Keine Energie", second.message);
        for (int f = 0; f < 20 && player()[1] == 2; f++) {
            Handset.paint();
        }
        assertEquals(1, player()[1]);
        assertEquals(7, GameScreen.state);
    }

    @Test
    public void passingFourAreaSignsShowsTheResultsAndStartsTheNextLevel() throws Exception {
        Handset.startGame(0);
        Handset.playUntil(77, true, 2000);
        int[] results = Session.screen.results;
        // The results array at state 77 holds two parts and their sum, with 1 at index 3. The
        // second part is more than the energy left divided by 100.
        assertEquals(results[0] + results[1], results[2]);
        assertEquals(1, results[3]);
        assertTrue(results[1] > player()[3] / 100);
        assertEquals(0, player()[6]);
        // States 80 and then 7 follow, which starts level 2 at area 1 and sets player index 4 to
        // 2.
        Handset.playUntil(80, true, 30);
        Handset.playUntil(7, true, 30);
        assertEquals(2, Session.screen.activeGame.level);
        assertEquals(1, Session.screen.activeGame.area);
        assertEquals(2, player()[4]);
    }

    @Test
    public void pastLevelThreeTheEndAnimationLeadsToTheGameOverResults() throws Exception {
        Handset.startGame(0);
        Handset.playUntil(60, true, 6000);
        int frames = 0;
        while (GameScreen.state == 60) {
            Handset.paint();
            frames++;
        }
        // 33 paints in state 60 matches three runs of the 11 frames before the -1 in
        // Resources.stageTransitions, and that animation is what sets Resources.heartImage.
        assertEquals(33, frames);
        assertEquals(78, GameScreen.state);
        assertEquals(3, Session.screen.results[3]);
        assertNotNull(Resources.heartImage);
    }
}
