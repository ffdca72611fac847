/*
 * Tests each menu entry through Handset key presses on the live screen. choose opens a main menu
 * row, and the game tests reach the results and name entry by losing every life with play(false).
 * High scores and the sound setting go to RecordStorage, which the emulator keeps in memory, so
 * the tests reload them and compare.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menu jobs: two players, the name entry, high scores, settings, info and quit.
 */
public class MenusTest {

    /**
     * Each down key moves one row from the top. Going by the tests below, row 1 is settings, 2
     * high scores, 3 info and 4 quit.
     */
    static void choose(int row) throws Exception {
        Handset.mainMenu();
        for (int i = 0; i < row; i++) {
            Handset.key(-2);
        }
        Handset.key(-5);
    }

    /** Runs into the gaps until the given player's lives are gone and the results show. */
    static void loseAllLives(int player) throws Exception {
        // Playing with no jumps empties that player's lives within 1000 frames. After that the
        // results screen (state 78) must follow within 100 frames.
        for (int f = 0; f < 1000 && Session.playerData[player][1] > 0; f++) {
            Handset.play(false);
        }
        assertEquals(0, Session.playerData[player][1]);
        Handset.playUntil(78, false, 100);
    }

    /**
     * Waits for name entry (state 79), types one letter with key 2 and confirms with the fire key.
     */
    static void enterName() throws Exception {
        Handset.playUntil(79, false, 30);
        Handset.key(50);
        Handset.key(-5);
    }

    @Test
    public void twoPlayersTakeTurnsAndEachGameOverShowsItsPlayer() throws Exception {
        Handset.startGame(1);
        assertEquals(2, Session.playerCount);
        assertEquals(0, Session.activeIndex());
        // Player 1 plays until they lose their first life. Then the turn passes to the second
        // player's canvas, whose playerNumber is 2.
        for (int f = 0; f < 300 && Session.playerData[0][1] == 3; f++) {
            Handset.play(false);
        }
        assertEquals(1, Session.activeIndex());
        assertEquals(2, Session.screen.activeGame.playerNumber);
        loseAllLives(0);
        assertEquals(0, Session.turnIndex(true));
        assertEquals(Session.playerData[0][2], Session.screen.results[2]);
        // After the first name entry play returns to state 7 for player 2. The second entry ends
        // on the high score list (state 8).
        enterName();
        assertEquals(7, GameScreen.state);
        assertEquals(1, Session.activeIndex());
        loseAllLives(1);
        assertEquals(1, Session.turnIndex(true));
        assertEquals(Session.playerData[1][2], Session.screen.results[2]);
        enterName();
        assertEquals(8, GameScreen.state);
    }

    @Test
    public void nameEntryTakesMultiTapEditsAndSavesTheScore() throws Exception {
        Handset.startGame(0);
        loseAllLives(0);
        int total = Session.screen.results[2];
        Handset.playUntil(79, false, 30);
        InputField input = Session.screen.input;
        assertTrue(input.blinking);
        // Multi-tap: two presses of '2' make "B", then '4', '0' and '8' give "G", a space and "T".
        Handset.key(50);
        Handset.key(50);
        assertEquals("B", input.getText());
        Handset.key(52);
        Handset.key(48);
        Handset.key(56);
        assertEquals("BG T", input.getText());
        // After a 1.2 second pause the pending tap is committed, so pending is 0.
        Thread.sleep(1200);
        assertEquals(0, input.pending);
        // Left, back and right delete the space before T, giving "BGT". '2' then back types and
        // removes a letter, leaving "BGT".
        Handset.key(-3);
        Handset.key(-8);
        Handset.key(-4);
        assertEquals("BGT", input.getText());
        Handset.key(50);
        Handset.key(-8);
        assertEquals("BGT", input.getText());
        Handset.paint();
        // Finds the first row with a lower score. addScore inserts only above strictly lower
        // entries, so the new score lands there.
        int row = 0;
        while (Resources.highScores[row] >= total) {
            row++;
        }
        Handset.key(-7);
        assertFalse(input.blinking);
        assertEquals(8, GameScreen.state);
        assertEquals(total, Resources.highScores[row]);
        assertEquals("BGT", Resources.highScoreNames[row]);
        assertEquals("BGT", new RecordStorage().readValue("scn_" + (row + 1)));
        // Slider line row + 1 is used because formatScores starts with an empty line. A total of
        // 42 would show as "0042 : BGT".
        assertEquals(Resources.padInt(total, 4) + " : BGT", Session.screen.slider.lines[row + 1]);
    }

    @Test
    public void highScoreListShowsTheTableGoesBackAndSurvivesARestart() throws Exception {
        Resources.addScore("ZZ", 9000);
        choose(2);
        assertEquals(8, GameScreen.state);
        Slider slider = Session.screen.slider;
        assertEquals("9000 : ZZ", slider.lines[1]);
        Handset.paint();
        Handset.key(-7);
        assertEquals(2, GameScreen.state);
        int[] scores = (int[]) Resources.highScores.clone();
        String[] names = (String[]) Resources.highScoreNames.clone();
        // Fresh arrays hold no defaults, so the values can only come from storage. Only 7 rows are
        // compared because addScore stores slots 0 to 6.
        Resources.highScores = new int[10];
        Resources.highScoreNames = new String[10];
        Resources.loadScores();
        for (int i = 0; i < 7; i++) {
            assertEquals(scores[i], Resources.highScores[i]);
            assertEquals(names[i], Resources.highScoreNames[i]);
        }
    }

    @Test
    public void settingsSwitchTheSoundAndKeepItForTheNextStart() throws Exception {
        choose(1);
        assertEquals(6, GameScreen.state);
        Handset.paint();
        // The second settings row with the right soft key turns sound off and stores "aus".
        // loadSoundSetting then turns sound off again after it is forced on.
        Handset.key(-2);
        Handset.key(-7);
        assertEquals(2, GameScreen.state);
        assertFalse(Effects.soundEnabled);
        Effects.soundEnabled = true;
        Resources.loadSoundSetting();
        assertFalse(Effects.soundEnabled);
        // Confirming the first row without moving turns sound on and leaves a Sound object.
        choose(1);
        Handset.key(-7);
        assertTrue(Effects.soundEnabled);
        assertTrue(Effects.sound != null);
        Resources.loadSoundSetting();
        assertTrue(Effects.soundEnabled);
    }

    @Test
    public void infoShowsTheHelpTextScrollsAndGoesBack() throws Exception {
        choose(3);
        assertEquals(5, GameScreen.state);
        Slider slider = Session.screen.slider;
        assertEquals("Steuerung:", slider.lines[0]);
        assertTrue(slider.lineCount > slider.visibleLines);
        Handset.paint();
        // Two downs and one up leave the help text at position 1.
        Handset.key(-2);
        Handset.key(-2);
        assertEquals(2, slider.getPosition());
        Handset.key(-1);
        assertEquals(1, slider.getPosition());
        Handset.key(-7);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        // Row 4 quits: Fire.instance is cleared, and the emulator no longer runs a Fire MIDlet.
        choose(4);
        assertNull(Fire.instance);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Fire);
    }
}
