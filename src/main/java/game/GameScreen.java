/*
 * Drives the whole user interface as one full-screen canvas whose static state byte selects what
 * keys do and what paint draws. A timer thread moves the splash states 0 and 1 on to the main menu
 * state 2; menu keys then open info (5), settings (6), scores (8) or the player-count menu (10),
 * whose choices reset the Session. Session registers each new game canvas through setGame, which
 * sets state 7, and reports round ends through showResults, which picks one of the score states
 * 77, 78 or 60. stopGame and startRepaint switch off and on the RepaintThread loop that keeps the
 * game and score states painting.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {
    Image splash;
    Image banner;
    /**
     * Counts 240 ms timer ticks during the splash states; after 12 ticks the timer resets it,
     * repaints and may advance the state.
     */
    int frame;
    Menu menu;
    Slider slider;
    Image overlay;
    GameCanvas activeGame; // active game canvas
    static final int BORDER = 44;
    /**
     * Static so Session and showEndScreen can set it directly; paint and both key handlers switch
     * on it, and a value with no case does nothing in them.
     */
    static byte state;
    InputField input;

    boolean loaded;
    /**
     * Filled by showResults from Session.saveState: base score, bonus plus energy/100, total score
     * and difficulty level. Index 2 is checked against and saved to the high score table, and
     * index 3 is passed to drawStage.
     */
    int[] results;
    /**
     * Paint counter for the timed states 77, 78 and 80; showResults and the move from 77 to 80
     * reset it to 0.
     */
    int counter;
    boolean waiting;
    /**
     * Graphics color current when the input field was created, reused in state 79 to clear the box
     * behind the field.
     */
    int savedColor;
    int tick;
    /**
     * Shared with every RepaintThread: true ends their loops, and startRepainting sets it back to
     * false.
     */
    boolean stopped;
    RepaintThread repaintThread;
    static int pending;
    /**
     * Milliseconds each RepaintThread sleeps between repaints, so 120 gives roughly eight paints
     * per second.
     */
    static int repaintDelay = 120;

    /**
     * Loads the splash and banner, sets state 0 so the splash paints first, registers with
     * Session, prepares text, screen size, sound setting and scores, and starts the timer last.
     */
    public GameScreen() {
        loaded = false;
        frame = 0;
        results = new int[4];
        counter = 0;
        waiting = false;
        tick = 0;
        stopped = false;
        pending = 0;

        this.splash = Resources.loadImage("/res/s");
        this.banner = Resources.loadImage("/res/t");
        this.state = 0;

        Session.setScreen(this);
        TextDraw.load();
        Resources.setScreenSize(this);
        Resources.loadSoundSetting();
        Resources.loadScores();
        (new Effects()).initSound(true);
        startTimer();
    }

    /**
     * State 77 is kept so the level score keeps showing; the new canvas only takes keys once paint
     * has moved on through 80 to 7.
     */
    public void setGame(GameCanvas game) {
        activeGame = game;
        if (state != 77)
            state = (byte) 7;
    }

    /**
     * Only presses in state 7 reach the game canvas; menus act on release in keyReleased. The left
     * soft key in states 2 and 10 always goes back to a fresh main menu.
     */
    protected void keyPressed(int keyCode) {
        switch (state) {
            case 7:
                // key from game canvas
                if (activeGame != null)
                    activeGame.handleKey(keyCode, true);
                break;
        }


        if ((state == 2 || state == 10) && keyCode == Resources.KEY_SOFT_LEFT)
           returnToMenu();
        
    }

    protected void keyReleased(int keyCode) {
        switch (state) {
            case 6:
                switch (keyCode) {
                    case Resources.KEY_SOFT_RIGHT:
                        // Saves whether row 0 is selected, then returns to a new main menu.
                        Resources.saveSoundSetting(menu.getSelectionY() == 0);
                        menu = new Menu(1);
                        state = 2;
                        repaint();
                        break;
                    case Resources.KEY_DOWN:
                    case Resources.KEY_8:
                        menu.moveSelection(1);
                        repaint();
                        break;
                    case Resources.KEY_UP:
                    case Resources.KEY_2:
                        menu.moveSelection(-1);
                        repaint();
                        break;
                }
                break;
            case 5:
            case 8:
                switch (keyCode) {
                    case Resources.KEY_UP:
                    case Resources.KEY_2:
                        slider.scroll(-1);
                        repaint();
                        break;
                    case Resources.KEY_DOWN:
                    case Resources.KEY_8:
                        slider.scroll(1);
                        repaint();
                        break;
                    case Resources.KEY_SOFT_RIGHT:
                        menu = new Menu(1);
                        state = 2;
                        repaint();
                }
                break;
            case 2:
            case 10:
                switch (keyCode) {
                    case Resources.KEY_UP:
                    case Resources.KEY_2:
                        menu.moveSelection(-1);
                        repaint();
                        break;
                    case Resources.KEY_DOWN:
                    case Resources.KEY_8:
                        menu.moveSelection(1);
                        repaint();
                        break;
                    case Resources.KEY_FIRE:
                    case Resources.KEY_SOFT_RIGHT:
                        if (menu == null)
                            return;
                        // One switch serves states 2 and 10, so the selection values of the two
                        // menus must not overlap; 10 and 11 start a one- or two-player game.
                        switch (menu.getSelectionY()) {
                            case 4:
                                Fire.quit();
                                break;
                            case 3:
                                showInfo();
                                break;
                            case 0:
                                // single player
                                menu = new Menu(2);
                                state = 10;
                                repaint();
                                break;
                            case 1:
                                showSettings();
                                break;
                            case 2:
                                showScores();
                                break;
                            case 10:
                                // The old canvas and the menu are released before Session.reset,
                                // whose loadTurn builds a new GameCanvas and calls setGame, moving
                                // the screen to state 7.
                                stopGame();
                                menu = null;
                                System.gc();
                                Session.setPlayers(1);
                                Session.reset();
                                // SINGLEPLAYER
                                break;
                            case 11:
                                // Same as the one-player case, but roundsLeft becomes 2, so two
                                // score entries or game overs are needed before the final score
                                // list.
                                stopGame();
                                menu = null;
                                System.gc();
                                Session.setPlayers(2);
                                Session.reset();
                                // TWO PLAYER
                                break;
                        }
                }
                break;
            case 7:
                // key from game canvas
                if (activeGame != null)
                    activeGame.handleKey(keyCode, false);
                break;
            case 78:
            case 77:
            default:
                break;
            case 79:
                // input field
                if (keyCode == Resources.KEY_FIRE || keyCode == Resources.KEY_SOFT_RIGHT) {
                    // results[2] is the total score computed in Session.saveState.
                    Resources.addScore(input.getText(), results[2]);
                    input.setBlink(false); // disable cursor blinking
                    input = null;
                    // With two players roundsLeft starts at 2, so the first entry leaves 1 and hands
                    // over the turn.
                    if (Session.decrementRounds() == 0) {
                        // last round
                        showScores();
                    }
                    else {
                        // allow other player to switch over
                        Session.markFinished();
                    }

                    // Repaint shows either the score list from showScores or, after markFinished
                    // loaded the other player's turn, that player's game in state 7.
                    repaint();
                    return;
                }
                // Reached only for keys that do not confirm; input is set here because state 79 is
                // entered only right after createInput.
                input.press(keyCode); // key passed to input textbox
                break;
        }
    }

    /**
     * Called only from the main menu, where menu is non-null as setMode needs; the info text stays
     * in state 5 until the right soft key returns to the main menu.
     */
    void showInfo() {
        createSlider();
        slider.setText(slider.readInfo());
        // restore old position
        slider.scroll(slider.getPosition());
        waiting = false;
        state = 5;
        menu.setMode(state);
        repaint();
    }

    void showSettings() {
        state = 6;
        waiting = false;
        menu.setMode(state);
        repaint();
    }

    /**
     * Scrolling by the table length moves the view to the end so the last page shows. menu may be
     * null after a game start dropped it, so it is created on demand, and stopGame ends any game
     * and repaint loop still running.
     */
    void showScores() {
        createSlider();
        slider.setText(Resources.formatScores());
        // positioned at the end of field to display page at last line
        slider.scroll(Resources.highScores.length);
        state = 8;
        waiting = false;
        if (menu == null)
            menu = new Menu(8);
        menu.setMode(state);
        stopGame();
        repaint();
    }

    void createSlider() {
        // Info and score lists use these same fixed arguments, so both appear in one area.
        slider = new Slider(29, 82, 118, 88, 1);
    }
    
    void createInput() {
       input = new InputField(this, 0, 0, 17, 12);
       input.setBlink(true);
    }

    /**
     * Used by the left soft key and Session.refreshScreen; stopGame ends the repaint loop, so the
     * explicit repaint draws the menu.
     */
    void returnToMenu() {
       stopGame();
       activeGame = null;
       menu = new Menu(1);
       state = 2;
       repaint();
    }

    /**
     * Acts only in states 0 to 2: every 12 ticks of 240 ms it advances 0 to 1 (about 2.9 s) and 1
     * to 2 (about 5.8 s), creating the main menu and ending the thread on reaching 2. If the state
     * is already 2 when the count runs over, it only repaints and keeps running.
     */
    void startTimer() {
      new Thread() {
        boolean running = true;
        public void run() {
           while (running) {
            try {
                Thread.sleep(240);
                switch(state) {
                   case 0:
                   case 1:
                   case 2:
                      if (++frame > 11) {
                         if (state < 2 && ++state == 2) {
                            running = false;
                            menu = new Menu(1);
                         }

                         frame = 0;
                         repaint();
                      }
                      break;
               }
              }
              catch (Exception e) {}
           }
        }
      }.start();
    }

    /**
     * Not over selects the level score 77. Over selects the stage screen 60 when the current
     * turn's player is already marked finished, otherwise the game-over score 78. counter restarts
     * so the chosen screen lasts its 21 paints.
     */
    public void showResults(int[] results, boolean over) {
        this.results = results;
        // Key forwarding to the canvas stops here because state 7 requires activeGame.
        activeGame = null; // end key handling of game canvas
        if (over) {
           if (Session.isFinished())
             state = 60;
           else
             state = 78;
        }
        else
           state = 77;
        counter = 0;
    }

    /**
     * Painting also advances the timed states, so each RepaintThread repaint is one step: 77 and
     * 80 each last 21 paints, about 2.5 s at 120 ms.
     */
    public void paint(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0xee);
                g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
                g.drawImage(splash, Resources.screenWidth/2, Resources.screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
                // Dropping the reference lets the image be collected after its first paint.
                splash = null;
                break;
            case 1:
                // State 1 builds a new main menu on every paint and draws its full screen.
                menu = new Menu(1);

                menu.paintScreen(g);

                System.gc();

                break;
            case 5:
            case 8:
                if (menu == null)
                   menu = new Menu(state);
                menu.paintBackground(g); // background
                menu.paintMenu(g, false);

                if (slider != null)
                    slider.draw(g);

                // Painting the info or score page also calls stopGame, ending any game and repaint
                // loop still running.
                stopGame();

                break;
            case 6:
                menu.paintMenu(g, false);
                break;
            case 2:
            case 10:
                // draw a menu unless there is already one
                if (menu == null)
                    menu = new Menu(1);

                menu.paintMenu(g, false);
                break;
            case 7:
                // draw the game canvas
                if (activeGame != null)
                    activeGame.render(g); // show hud and active entities
                break;
            case 77:
                // level completed score
                GameCanvas.drawScoreScreen(g, results, false);
                // After 21 paints the level score gives way to the stage screen 80 for the next
                // level.
                if (++counter > 20) {
                    state = 80;
                    counter = 0;
                }
                break;
            case 78:
                // game over score
                GameCanvas.drawScoreScreen(g, results, true);
                if (++counter > 20) {
                    // The total score is compared with the last entry of the high score table; if
                    // it is higher, the name input opens in state 79.
                    if (Resources.highScores[Resources.highScores.length - 1] < results[2]) {
                        // show highscore input
                        g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
                        g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
                        g.drawImage(Resources.loadImage("/res/m/ok"), Resources.screenWidth, Resources.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        TextDraw.drawText(g, "trage dich in die", 24, 88);
                        TextDraw.drawText(g, "highscoreliste ein", 24, 110);

                        // DO INPUT
                        createInput();
                        savedColor = g.getColor(); // for input field rendering
                        state = 79;
                        break;
                    }
                    // no highscore
                    if (Session.decrementRounds() == 0) {
                        createSlider();
                        slider.setText(Resources.formatScores());
                        slider.scroll(Resources.highScores.length);
                        state = 8;
                        waiting = false;
                        if (menu == null)
                           menu = new Menu(state);
                        menu.setMode(state);
                        break;
                    }
                    // With rounds left, markFinished loads the other player's turn, whose setGame
                    // moves the state to 7.
                    stopGame();
                    Session.markFinished();
                }
                break;
            case 79:
                // The translate pair draws the field in its own coordinates at (24, 164) and
                // restores the origin for later paints.
                g.translate(24, 164);
                g.setColor(savedColor);
                g.fillRect(-4, -10, 120, 20);
                input.paint(g);
                g.translate(-24, -164);
                break;
            case 76:
                // Counts down a round: at zero it returns to the main menu, otherwise it finishes
                // the current player and hands over the turn.
                if (Session.decrementRounds() == 0) {
                    System.out.println("hhhh");
                   if (menu == null)
                       menu = new Menu(1);
                    state = 2;
                }
                else {
                    Session.markFinished();
                    state = 7;
                }
                break;
            case 80:
                // The stage picture for results[3] is drawn only on the first of the 21 paints.
                if (counter == 0) {
                    Resources.drawStage(g, results[3]);
                }
                if (++counter > 20)
                    state = 7;
                break;
            case 60:
            case 61:
                // drawStage returns true when finished, which moves on to the game-over
                // results.
                if (Resources.drawStage(g, 3)) {
                    state = 78;
                }
                System.gc();
                break;
            case 126:
                if (menu == null)
                    menu = new Menu(1);
                menu = null;
                menu = new Menu(1);
                break;
        }

    }

    /**
     * State 111 has no case in paint or the key handlers, so both do nothing afterwards.
     */
    static void showEndScreen() {
        state = 111;
    }


    /**
     * Setting stopped ends every RepaintThread loop; Session.game is cleared with activeGame.
     */
    public void stopGame() {
        stopped = true;

        if (activeGame != null) {
            activeGame.dispose();
        }

        Session.game = null;
        activeGame = null;

        System.gc();
    }

    /**
     * When a previous loop was told to stop, the 191 ms wait is longer than its 120 ms sleep,
     * giving the old thread time to see stopped before startRepainting clears it. When not
     * stopped, a further loop starts beside any loop already running.
     */
    public void startRepaint() {
        if (stopped) {
            try {
                Thread.sleep(191);

                repaintThread = new RepaintThread(this);
                repaintThread.startRepainting();
            }
            catch (Exception ex) {
               ex.printStackTrace();
            }
        }
        else {
            (new RepaintThread(this)).startRepainting();
        }
    }

    /**
     * Splits the named resource into rows of 4 bytes; a trailing remainder of 1 to 3 bytes is
     * dropped, so 10 bytes give 2 rows. A missing entry makes readResource return null, and
     * tab.length then throws.
     */
    public byte[][] loadTable(int id) {
        byte[] tab = readResource("tab" + id);
        int cnt = 0;

        byte[][] ret = new byte[tab.length / 4][4];

        for (int i = 0; i < ret.length; i++)
           for (int j = 0; j < 4; j++)
              ret[i][j] = tab[cnt++];

        return ret;
    }

    /**
     * Reads the whole data file as ISO-8859-1, which maps each byte to one char and back, so the
     * returned bytes equal the file bytes. Entries end at character 200; the first entry starting
     * with name returns what follows the name and one separator char. startsWith lets name "tab1"
     * match an earlier "tab12" entry, and a last entry with no closing 200 is never checked.
     * Returns null when nothing matches or reading fails.
     */
    public byte[] readResource(String name) {
        System.out.println(name);
        StringBuffer buf = new StringBuffer();
        try {
            InputStream stream = getClass().getResourceAsStream("/res/data.dat");
            InputStreamReader in = new InputStreamReader(stream, "ISO-8859-1");
            for (int c = 0; (c = in.read()) != -1;) {
                if (c == 200) {
                    String str = buf.toString();
                    if (str.startsWith(name)) {
                        in.close();
                        return str.substring(name.length() + 1).getBytes("ISO-8859-1");
                    }
                    buf.delete(0, buf.length());
                    continue;
                }
                buf.append((char)c);
            }
            in.close();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Several instances can run at once; all stop together because they read the same
     * screen.stopped flag.
     */
    static class RepaintThread extends Thread {
      private final GameScreen screen;

      RepaintThread(GameScreen screen) {
          this.screen = screen;
      }

      public void startRepainting() {
          // Clearing the flag before start keeps the new loop from exiting at once.
          screen.stopped = false;
          start();
      }

      public void run() {
          while (!screen.stopped) {
              try {
                  Thread.sleep(repaintDelay);
                  // The second check skips a last repaint when stopGame ran during the sleep.
                  if (!screen.stopped) {
                      screen.repaint();
                  }
              }
              catch (Exception e) {}
          }
      }
    }
    
}
