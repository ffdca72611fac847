package game;

public class Session {
    // 0 = playerid
    // 1 = lives
    // 2 = score
     // 3 = energy
    // 4 = difficultyLevel
     // 5 = level
    // 6 = bonus
    // 7 = turn
    // 8 = charges
    static int playerData[][] = {{0, 5, 0, 10000, 1, 1, 0, 0, 0}, {0, 5, 0, 10000, 1, 1, 0, 0, 0}};
    static int[] playerIds = new int[2];
    static int roundsLeft;
    static byte mode;
    static int playerCount;
    static boolean firstTurn;
    static boolean[] finished = {false, false};
    final static int[] speedTable = {-1, 6, 12, 24};
    static GameCanvas game;
    static boolean over;
    static GameScreen screen;
    static boolean paused;

    /**
     * Index 0 while firstTurn is set, else 1; a finished player passes the turn to the other. For
     * example, firstTurn with finished[0] set gives 1.
     */
    static int activeIndex() {
        // determine player-array-index for player who has turn
        int ind = (firstTurn) ? 0 : 1;
        if (finished[ind])
            ind = (ind == 1) ? 0 : 1;
        return ind;
    }

    // player index by turn, disregarding finished state
    static int turnIndex(boolean has) {
        int ind = (firstTurn) ? 0 : 1;
        return ind;
    }

    /**
     * roundsLeft starts at the player count, so a two-player game needs two decrements to reach
     * zero.
     */
    public static void setPlayers(int count) {
        System.out.println("players: " + count);
        playerCount = count;
        roundsLeft = playerCount;
        firstTurn = true;
    }

    // counts down the remaining rounds and returns how many are left
    public static int decrementRounds() {
        return --roundsLeft;
    }

    public static void setScreen(GameScreen screen1) {
        screen = screen1;
    }

    public static void setPlayerId(int idx, int id) {
        playerIds[idx] = id;
    }
    
    /**
     * Keeps the player id and difficulty. Lives return to 5, energy to 10000 and level to 1.
     */
    public static void resetPlayer() {
        // reset the active player data
        int id = playerData[activeIndex()][0];
        int lev = playerData[activeIndex()][4];
        playerData[activeIndex()] = new int[]{id, 5, 0, 10000, lev, 1, 0, 0, 0};
        loadTurn(true);
    }

    public static void markFinished() {
        finished[turnIndex(true)] = true;
        loadTurn(true);
    }

    public static int[] activePlayer() {
        return playerData[activeIndex()];
    }

    /**
     * Slot 1 is the number of lives.
     */
    public static void addLife() {
        playerData[activeIndex()][1] += 1;
        GameCanvas.requestHud();
    }
    
    /**
     * speedTable is indexed by the difficulty, which runs 1 to 3, giving 6, 12 or 24 charges.
     */
    public static void refillCharge() {
        // increase charges
        playerData[activeIndex()][8] = speedTable[playerData[activeIndex()][4]];
        GameCanvas.requestHud();
    }

    static void clearCharge() {
        playerData[activeIndex()][8] = 0;
        GameCanvas.requestHud();
    }

    /**
     * Returns false and leaves the count unchanged when it is zero or below.
     */
    public static boolean consumeCharge() {
        if (playerData[activeIndex()][8] > 0) {
            // decrease charges if any is left
            playerData[activeIndex()][8] -= 1;
            GameCanvas.requestHud();
            return true;
        }
        return false;
    }
    
    public static boolean isFinished() {
        return finished[turnIndex(true)];
    }

    /**
     * activeIndex lands on a finished player only when both are finished, so this is true only
     * then.
     */
    public static boolean isActiveReady() {
        return finished[activeIndex()];
    }

    static void commit() {
        saveState(true);
    }

    /**
     * The game canvas is suspended before the screen stops it.
     */
    public static void endRound() {
        // end this round and load next
        game.setSuspended();
        screen.stopGame();

        playerData[activeIndex()][1] -= 1; // decrement lives by one

        // When lives reach zero, commit shows the game-over results and folds bonus and
        // energy into the score.
        if (playerData[activeIndex()][1] == 0) {
            // out of lives
            commit(); // commit result to player totals (score)
            screen.startRepaint(); // shows the scores
        }
        else {
            playerData[activeIndex()][7] = 0; // reset turn value
            if (playerCount > 1) {
                firstTurn = !firstTurn; // switch turns
                // in multiplayer mode
                if (playerData[0][4] == playerData[1][4])
                    // continue same level if both players are on same level
                    loadTurn(false);
                else
                    // if the have different levels start with false turn
                    // because the other has passed a level
                    loadTurn(true);
            }
            else
                // just repeat for single player
                loadTurn(false);
            
            GameCanvas.requestHud();
        }
    }

    public static void addScore(int amount) {
        // add score
        playerData[activeIndex()][2] += amount;
        GameCanvas.requestHud();
    }

    public static void addBonus(int amount) {
        playerData[activeIndex()][6] += amount;
    }

    /**
     * Energy is stored times 100, so addEnergy(5) adds 500 to the starting 10000.
     */
    public static void addEnergy(int amount) {
        // add amount of energy
        playerData[activeIndex()][3] += amount*100;
        GameCanvas.requestHud();
        if (playerData[activeIndex()][3] <= 0)
           game.setMessage("Keine Energie");
    }

    public static void halveEnergy() {
        // cut energy in half
        playerData[activeIndex()][3] /= 2;
        GameCanvas.requestHud();
        if (playerData[activeIndex()][3] <= 0)
            game.setMessage("Keine Energie");
    }

    public static void advanceLevel() {
        // save state
        // go to next level
        game.setSuspended();
        Session.saveState(false);
        screen.stopGame();

        // next level
        if (++playerData[activeIndex()][4] > 3) {
            playerData[activeIndex()][4] -= 1; // go back to level 3
            finishGame();
        }
        else {
            playerData[activeIndex()][5] = 1;
            loadTurn(true);
        }
    }

    /**
     * Total = score + bonus + energy/100. For example, 1200 + 300 + 10000/100 = 1600. The results
     * array is {score, bonus plus energy part, total, difficulty}.
     */
    static void saveState(boolean gameover) {
        int p = activeIndex();
        int score = playerData[p][2] + playerData[p][6] + playerData[p][3]/100;

        // display results
        screen.showResults(new int[]{ playerData[p][2], playerData[p][6] + playerData[p][3]/100, score, playerData[p][4]}, gameover);

        // save score; the bonus is now part of it
        playerData[p][2] = score;
        playerData[p][6] = 0;
    }

    /**
     * The argument is used as the array index 0 or 1.
     */
    public static int getScore(int playerId) {
        return playerData[playerId][2];
    }

    public static void tickIdle() {
        // Slot 5 starts at 1, so the fourth call raises it to 5 and advances the level.
        if (++playerData[activeIndex()][5] > 4) // past area 4
           Session.advanceLevel();
    }

    public static void reset() {
        // start new game with level 1
        finished = new boolean[]{false, false};
        roundsLeft = playerCount;
        // Both players start with 3 lives, difficulty 1 and their stored ids.
        playerData = new int[][]{{playerIds[0],3, 0, 10000, 1, 1, 0, 0, 0}, {playerIds[1],3, 0, 10000, 1, 1, 0, 0, 0}};
        loadTurn(true);
    }

    public static void startLevel(int levelNum) {
        // start new game with given level
        finished = new boolean[]{false, false};
        roundsLeft = playerCount;
        // The first player gets 10 lives and the second gets 1, both at the given difficulty.
        playerData = new int[][]{{playerIds[0],10, 0, 10000, levelNum, 1, 0, 0, 0}, {playerIds[1],1, 0, 10000, levelNum, 1, 0, 0, 0}};
        loadTurn(true);
    }

    private static void finishGame() {
        // display end screen for completed
        GameScreen.state = 60;
        finished[turnIndex(true)] = true;
        screen.startRepaint();
    }

    static void refreshScreen() {
        // show main menu
        screen.returnToMenu();
    }

    /**
     * Picks the player the same way as activeIndex. Energy and the turn value are reset, and the
     * canvas gets a 1-based player number.
     */
    private static void loadTurn(boolean force) {
        // load and reset game canvas
        screen.stopGame();
        int p = (firstTurn) ? 0 : 1;
        if (finished[p]) // player one has finished, player two has turn
            p = (p == 1) ? 0 : 1;
        // the turn follows the player who plays it, so results and markFinished name that player
        firstTurn = (p == 0);

        // reset energy for the new turn
        playerData[p][3] = 10000;

        // reset turn value
        playerData[p][7] = 0;

        // create and register new game canvas
        game = new GameCanvas(p + 1, playerData[p][4], playerData[p][5]);
        screen.setGame(game);

        // continue game
        screen.startRepaint();
    }
    
}
