/*
 * Runs a two-player gin rummy game: it deals hands, runs the pass phase and the alternating draw
 * and discard turns, handles knocking, scores each hand and adds the end-of-game bonuses, and
 * saves and restores all of this as property-list state. Control moves through callbacks: the game
 * asks a Player to act (pass, choosePile, chooseCardOrKnock), and the player answers through
 * showPass, drawCard, discard or showKnock. Each next step is queued as a Runnable on the
 * GameScene action queue, so scene animations finish first. currentPlayerIdx, dealer, passPhase,
 * turnCount and handCount carry the flow between steps, with currentPlayerIdx at -1 between hands.
 * setGameScene must be called before startGame or resumeSavedGame, and setGameOverListener before
 * a game can end.
 */
package com.welronix.ginrummy.game;

import com.welronix.ginrummy.GinAnalytics;
import com.welronix.ginrummy.Statistics;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.game.players.ComputerPlayer;
import com.welronix.ginrummy.node.PileNode;
import com.welronix.ginrummy.node.PlayerHUD;
import com.welronix.ginrummy.scene.CheatScene;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.control.DialogView;
import com.welronix.util.Random;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GinRummyGame implements PLSavable {
    /**
     * DEFAULT_GIN_BONUS is only the initial value of ginBonus, which the full constructor
     * replaces; LINE_BONUS and GAME_BONUS are the amounts applyEndGameBonus adds.
     */
    public static final int DEFAULT_GIN_BONUS = 25;
    public static final int BIG_GIN_BONUS = 31;
    public static final int LINE_BONUS = 20;
    public static final int GAME_BONUS = 100;
    public static final int UNDERCUT_BONUS = 25;

    private GameScene gameScene;
    /**
     * Counts completed rounds of the current hand; endTurn raises it each time play returns to the
     * dealer, and a value of 0 makes a resumed game restart with startTurn(true).
     */
    private int turnCount;
    /**
     * Zero-based index of the current hand; it is advanced only just before the next hand starts,
     * so it still names the finished hand while scores are shown.
     */
    private int handCount;

    /**
     * Called once from endGame; the first flag tells whether player 0 won and the second whether
     * that winner took every hand.
     */
    public interface GameOverListener {
        public void gameOver(boolean isPlayerTheWinner, boolean isShutout);
    }

    private GameOverListener listener;

    /**
     * True from startHand until the first startTurn; while it is set, each player in turn is
     * offered the upcard through Player.pass.
     */
    private boolean passPhase;

    /**
     * startHand flips this before dealing, so the first real dealer is the opposite of the one
     * startGame picks at random.
     */
    private int dealer = -1; // -1 means haven't started game yet
    /**
     * Index of the player to act, or -1 once a hand has ended and before the next one starts.
     */
    private int currentPlayerIdx;
    private Player players[] = new Player[2];
    private int ginBonus = DEFAULT_GIN_BONUS;
    private boolean knocking = true;
    private boolean layoffs = true;

    private Pile draw; // card piles
    private Pile discard;

    // scores
    private int scores[];
    /**
     * Per-hand winners, filled only at game end: 0 or 1 for the player with the higher hand score,
     * -1 for a tie.
     */
    private List<Integer> lineBonus;
    /**
     * Stays zero until applyEndGameBonus runs, which getTotalScore relies on to fall back to the
     * raw scores.
     */
    private int totalScores[];
    private int lineBonuses[];
    private int gameBonuses[];
    private int shutoutBonuses[];
    private int winScore;

    /**
     * Leaves every field null or default; initWithStateLoader must run before the game is used.
     */
    public GinRummyGame() { // empty constructor, used when loading saved state
    }

    /**
     * Takes only the first two entries, so the list needs at least two players; all score arrays
     * hold one slot per player.
     */
    public GinRummyGame(ArrayList<Player> players, int winScore, int ginBonus, boolean knocking, boolean layoffs) {
        for (int i = 0; i < 2; i++) {
            this.players[i] = players.get(i);
        }

        draw = new Pile(PileNode.PileStyle.DRAW);
        discard = new Pile(PileNode.PileStyle.DISCARD);
        scores = new int[2];
        lineBonus = new ArrayList<Integer>();
        totalScores = new int[2];
        lineBonuses = new int[2];
        gameBonuses = new int[2];
        shutoutBonuses = new int[2];

        this.winScore = winScore;
        this.ginBonus = ginBonus;
        this.knocking = knocking;
        this.layoffs = layoffs;
    }

    /**
     * Reads back every key that saveState writes, and the score arrays are rebuilt at whatever
     * length was saved. Both piles are re-linked to this game because the loader builds them apart
     * from it.
     */
    public void initWithStateLoader(PLStateLoader stateLoader) throws StateSaverException {
        draw = (Pile)stateLoader.getSavable("draw");
        draw.setGame(this);
        discard = (Pile)stateLoader.getSavable("discard");
        discard.setGame(this);
        currentPlayerIdx = stateLoader.getInt("currPlayer");
        dealer = stateLoader.getInt("dealer");
        List<Object> tmp = stateLoader.getList("players");
        players = new Player[2];
        // Copies exactly two loaded entries; resumeSavedGame later checks whether these players
        // point back to this game to decide if a hand was saved.
        System.arraycopy(tmp.toArray(), 0, players, 0, 2);

        List<Object> tmpScores;
        tmpScores = stateLoader.getList("scores");
        scores = new int[tmpScores.size()];

        int i;
        for (i = 0; i < tmpScores.size(); i++) {
            scores[i] = (Integer)tmpScores.get(i);
        }
        // lineBonus may be absent from saved state, so loadIntVector supplies an empty list in its
        // place.
        lineBonus = loadIntVector(stateLoader, "lineBonus");
        tmpScores = stateLoader.getList("totalScores");
        totalScores = new int[tmpScores.size()];
        for (i = 0; i < tmpScores.size(); i++) {
            totalScores[i] = (Integer)tmpScores.get(i);
        }
        tmpScores = stateLoader.getList("lineBonuses");
        lineBonuses = new int[tmpScores.size()];
        for (i = 0; i < tmpScores.size(); i++) {
            lineBonuses[i] = (Integer)tmpScores.get(i);
        }
        tmpScores = stateLoader.getList("gameBonuses");
        gameBonuses = new int[tmpScores.size()];
        for (i = 0; i < tmpScores.size(); i++) {
            gameBonuses[i] = (Integer)tmpScores.get(i);
        }
        tmpScores = stateLoader.getList("shutoutBonuses");
        shutoutBonuses = new int[tmpScores.size()];
        for (i = 0; i < tmpScores.size(); i++) {
            shutoutBonuses[i] = (Integer)tmpScores.get(i);
        }
        passPhase = stateLoader.getBoolean("passPhase");
        turnCount = stateLoader.getInt("turnCount");
        handCount = stateLoader.getInt("handCount");
        // when a hand ends, the current player is set to -1 and the handCount is only
        // incremented when the next hand starts, so increment it here when loading
        if (currentPlayerIdx == -1) {
            handCount++;
        }
        winScore = stateLoader.getInt("winScore");
        ginBonus = stateLoader.getInt("ginBonus");
        knocking = stateLoader.getBoolean("knocking");
        layoffs = stateLoader.getBoolean("layoffs");

    }

    /**
     * Returns an empty list instead of null when the key is missing, so later frequency counts see
     * no hand winners rather than failing.
     */
    private List<Integer> loadIntVector(PLStateLoader stateLoader, String key) throws StateSaverException {
        List<Integer> ret = stateLoader.getList(key);
        if (ret == null) {
            ret = new ArrayList<Integer>();
        }
        return ret;
    }

    /**
     * Int arrays are boxed into Integer arrays because putArray takes objects. If any write inside
     * the try throws, the trace is printed and the rest of that block is skipped, but the flags
     * and counters after it are still saved.
     */
    public void saveState(PLStateSaver stateSaver) {
        stateSaver.putInt("currPlayer", currentPlayerIdx);
        stateSaver.putInt("dealer", dealer);
        try {
            stateSaver.putSavable("draw", draw);
            stateSaver.putSavable("discard", discard);
            stateSaver.putArray("players", players);
            Integer[] tmpScores = new Integer[scores.length];
            int i;
            for (i = 0; i < tmpScores.length; i++) {
                tmpScores[i] = scores[i];
            }
            stateSaver.putArray("scores", tmpScores);
            stateSaver.putEncodedList("lineBonus", lineBonus);
            tmpScores = new Integer[totalScores.length];
            for (i = 0; i < totalScores.length; i++) {
                tmpScores[i] = totalScores[i];
            }
            stateSaver.putArray("totalScores", tmpScores);
            tmpScores = new Integer[lineBonuses.length];
            for (i = 0; i < lineBonuses.length; i++) {
                tmpScores[i] = lineBonuses[i];
            }
            stateSaver.putArray("lineBonuses", tmpScores);
            tmpScores = new Integer[gameBonuses.length];
            for (i = 0; i < gameBonuses.length; i++) {
                tmpScores[i] = gameBonuses[i];
            }
            stateSaver.putArray("gameBonuses", tmpScores);
            tmpScores = new Integer[shutoutBonuses.length];
            for (i = 0; i < shutoutBonuses.length; i++) {
                tmpScores[i] = shutoutBonuses[i];
            }
            stateSaver.putArray("shutoutBonuses", tmpScores);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateSaver.putBoolean("passPhase", passPhase);
        stateSaver.putInt("turnCount", turnCount);
        stateSaver.putInt("handCount", handCount);
        stateSaver.putInt("winScore", winScore);
        stateSaver.putInt("ginBonus", ginBonus);
        stateSaver.putBoolean("knocking", knocking);
        stateSaver.putBoolean("layoffs", layoffs);

    }

    public void setGameScene(GameScene gameScene) {
        this.gameScene = gameScene;
    }

    public void setGameOverListener(GameOverListener listener) {
        this.listener = listener;
    }

    /**
     * Starts from card ids 0-51 and gives each player ten of them. The remaining ids go to the
     * draw pile in random order, then the top draw card is flipped onto the discard pile and shown
     * to both players.
     */
    private void deal() {
        // "dealed" cards
        CardVector tmp;

        // construct a list of the 52 cards, and remove from it at random
        // as cards are drawn
        List<Integer> deck = new ArrayList<Integer>();
        for (int i = 0; i < 52; i++) {
            deck.add(i); // fill with 0-51 numbers
        }

        tmp = new CardVector();
        for (Player player : players) {
            // Cleared first so that cards from the previous hand do not carry over.
            player.getHand().removeAllCards();

            // deal out a hand (a fixed one if a cheat is enabled)
            dealPlayerCards(deck, tmp, player.isHuman());
            // put them in the player's hand
            player.addAllCards(tmp);
            // tmp is reused for the next player and then for the draw pile, so it is emptied after
            // each hand is added.
            tmp.removeAllElements();
        }

        draw.removeAllCards();
        draw.setGame(this);

        // put leftover cards in the draw pile (shuffled of course)
        mixCards(deck, tmp);
        draw.addAllCards(tmp);

        discard.removeAllCards();
        discard.setGame(this);

        // The draw pile was filled in random order, so this first card is a random upcard.
        Card flip = draw.getCards().firstElement();
        flip.moveToHand(discard);

        for (Player player : players) {
            player.seeCard(flip);
        }

    }

    /**
     * Branches are tested in order and the first matching cheat flag decides the ten fixed ids, so
     * an earlier flag takes effect when several are on. Fixed ids are taken out of the deck so
     * that they cannot be dealt again.
     */
    private void dealPlayerCards(List<Integer> deck, CardVector tmp, boolean human) {
        if ((CheatScene.isWinHandsOn() && human) || (CheatScene.isLoseHandsOn() && !human)) {
            int[] cards = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            cheatForCards(cards, deck, tmp);
        } else if ((CheatScene.isLoseHandsOn() && human) || (CheatScene.isWinHandsOn() && !human)) {
            int[] cards = new int[] {0, 10, 11, 12, 14, 27, 40, 26, 41, 28};
            cheatForCards(cards, deck, tmp);
        } else if ((CheatScene.isWinGameOn() && human) || (CheatScene.isLoseGameOn() && !human)) {
            int[] cards = new int[] {0, 1, 2, 13, 14, 15, 26, 27, 28, 39};
            cheatForCards(cards, deck, tmp);
        } else if ((CheatScene.isLoseGameOn() && human) || (CheatScene.isWinGameOn() && !human)) {
            int[] cards = new int[] {12, 11, 9, 8, 25, 24, 22, 21, 36, 49};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isGinLayoffOn() && human) {
            int[] cards = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isGinLayoffOn() && !human) {
            int[] cards = new int[] {20, 10, 21, 12, 14, 27, 40, 26, 41, 28};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isGinUndercutOn() && human) {
            int[] cards = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isGinUndercutOn() && !human) {
            int[] cards = new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isCheckMeldsOn() && human) {
            int[] cards = new int[] {12, 2, 38, 51, 9, 22, 35, 11, 10, 0};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isThrashingMeldsOn() && human) {
            int[] cards = new int[] {12, 25, 38, 0, 13, 26, 10, 1, 36, 4};
            cheatForCards(cards, deck, tmp);
        } else if (CheatScene.isComputerDrawDiscardOn() && !human) {
            int[] cards = new int[] {0, 1, 2, 14, 15, 16, 31, 32, 33, 5};
            cheatForCards(cards, deck, tmp);
        } else {
            // deal out a random hand
            for (int j = 0; j < 10; j++) {
                dealCard(deck, tmp);
            }
        }
    }

    /**
     * Draws the rest of the deck at random, which shuffles the draw pile; normally 52 - 20 = 32
     * cards. With the void-hand flag only 4 go in, so endTurn's check for two or fewer cards fires
     * after a couple of turns.
     */
    private void mixCards(List<Integer> deck, CardVector tmp) {
        // add rest of cards to draw pile
        int size = deck.size();

        if (CheatScene.isVoidHandOn()) {
            size = 4;
        }
        for (int i = 0; i < size; i++) {
            dealCard(deck, tmp);
        }
    }

    /**
     * A random position is taken and removed, so each id is dealt at most once and the deck
     * shrinks by one per call.
     */
    private void dealCard(List<Integer> deck, CardVector tmp) {
        int deckIdx = Random.sharedRandom.nextInt(deck.size());
        int cardIdx = deck.get(deckIdx);
        deck.remove(deckIdx);
        tmp.addElement(new Card(cardIdx));
    }

    /**
     * remove(Integer.valueOf) removes by value; passing the bare int would remove by index
     * instead.
     */
    private void cheatForCards(int[] ids, List<Integer> deck, CardVector tmp) {
        for (int i = 0; i < ids.length; i++) {
            deck.remove(Integer.valueOf(ids[i]));
            tmp.addElement(new Card(ids[i]));
        }
    }

    /**
     * Resets handCount and lets each player bind to this game before the first hand is dealt.
     */
    public void startGame() {
        dealer = Random.sharedRandom.nextInt(2); // pick first dealer
        handCount = 0;

        for (int i = 0; i < 2; i++) {
            players[i].gameStart(this);
        }

        startHand();
    }

    /**
     * This is called instead of startGame if a saved game has been initialized
     */
    public void resumeSavedGame() {
        // A first player not linked to this game means no saved hand was loaded, so a fresh game
        // begins instead.
        if (players[0].game != this) { // If no saved hand, start a new game
            startGame();
            return;
        }

        // The scene is told whether the saved hand had already ended, which is the case when
        // currentPlayerIdx is -1.
        gameScene.resumedHand(currentPlayerIdx == -1);
        for (Player p : players) {
            p.resumeHand();
        }

        // A half-second pause comes before play continues from the restored state.
        gameScene.actionQueue.addWaitAction(0.5f);
        gameScene.actionQueue.addRunnableAction(new Runnable() {
            public void run() {
                if (currentPlayerIdx == -1) {
                    // the hand was over when saved, so start the next one
                    startHand();
                } else {
                    // it was someone's turn when we saved the game
                    if (getPlayerHand(currentPlayerIdx).getCards().size() == 11) {
                        // we saved in the middle of someone's turn...start their discard phase
                        startDiscard();
                    } else if (passPhase) { // In the passPhase.
                        pass(false);
                    } else {
                        // we saved while someone was waiting at the start of their turn
                        startTurn(turnCount == 0);
                    }
                }
            }
        });
    }

    /**
     * False until startGame runs or a saved dealer of 0 or 1 is loaded.
     */
    public boolean isGameStarted() {
        return dealer >= 0;
    }

    public void startHand() {
        dealer = (dealer + 1) % 2; // alternate dealers
        deal();
        gameScene.startedHand();

        // The non-dealer acts first; for example, dealer 1 gives player 0 the first action.
        currentPlayerIdx = (dealer + 1) % 2; // Player to left of dealer goes first
        passPhase = true;
        turnCount = 0;
        // Queued so that it runs after the actions queued by startedHand.
        passLater(false);
    }

    public boolean isPassPhase() {
        return passPhase;
    }

    private void passLater(final boolean passed) {
        gameScene.actionQueue.addRunnableAction(new Runnable() {
            public void run() {
                pass(passed);
            }
        });
    }

    /**
     * With false the current player is asked to take or pass on the upcard; with true both have
     * passed and normal turns begin with the first-turn flag.
     */
    private void pass(boolean passed) {
        if (!passed) {
            Player player = players[currentPlayerIdx];
            player.pass();
        } else { // if both players have passed, start turn
            startTurn(true);
        }
    }

    /**
     * The non-dealer is asked first. Example with dealer 1: player 0 passes, so the index moves to
     * 1 and player 1 is asked; player 1 is the dealer, so on their pass the index returns to 0 and
     * passLater(true) starts the first turn.
     */
    public void showPass() {
        gameScene.playerPassed(currentPlayerIdx);

        if (currentPlayerIdx == dealer) {
            // if both have passed, start regular turn phase
            currentPlayerIdx = (currentPlayerIdx + 1) % 2;
            passLater(true);
        } else {
            currentPlayerIdx = (currentPlayerIdx + 1) % 2;
            passLater(false);
        }
    }

    /**
     * Clearing passPhase here lets a save taken mid-turn resume in the turn flow rather than the
     * pass flow.
     */
    private void startTurn(boolean first) {
        passPhase = false;
        gameScene.startTurn(first);
        startDraw(first);
    }

    private void startDraw(boolean first) {
        // Guards against a turn request arriving after the hand has ended and the index was set to
        // -1.
        if (currentPlayerIdx != -1) {
            Player player = players[currentPlayerIdx];
            player.choosePile(false, first);
        }
    }

    public void drawCard(Card c) { // from either pile
        Player player = players[currentPlayerIdx];
        c.moveToHand(player.getHand());
        if (currentPlayerIdx == 1) {
            System.out.println("DH DREW: " + c.toString());
            System.out.println("DH PLAYER " + currentPlayerIdx + " HAND - DRAW: " + player.hand.toString());
        }
        // A human gets HAPPY for a melding card and DEFAULT otherwise. The computer gets HAPPY
        // half the time on a melding card; in every other case it picks DEFAULT or ANGRY at
        // random.
        gameScene.showPlayerReaction(player, player.getHand().isMelded(c)
                && (Random.sharedRandom.nextBoolean() || player.isHuman()) ? PlayerHUD.AvatarState.HAPPY
                : (Random.sharedRandom.nextBoolean() || player.isHuman()) ? PlayerHUD.AvatarState.DEFAULT
                : PlayerHUD.AvatarState.ANGRY);

        gameScene.drewCard(c);
        if (player.getHand().isMelded(c) && player.isHuman()) {
            SoundEffect.getSoundEffectNamed("made_meld.ogg").play();
        }
        // endDraw moves on to the discard step only after the draw animation queued by drewCard.
        gameScene.actionQueue.addRunnableAction(new Runnable() {

            @Override
            public void run() {
                endDraw();
            }
        });
    }

    private void endDraw() {
        startDiscard();
    }

    private void startDiscard() {
        if (currentPlayerIdx != -1) {
            Player player = players[currentPlayerIdx];
            player.chooseCardOrKnock();
        }
    }

    /**
     * The announcement is queued before endTurn(true), so the knock is shown before the hand is
     * scored.
     */
    public void showKnock() {
        gameScene.playerKnocked(currentPlayerIdx);
        gameScene.actionQueue.addRunnableAction(new Runnable() {

            @Override
            public void run() {
                endTurn(true);
            }
        });
    }

    public void discard(Card c) // add to discard pile/End of turn
    {
        c.moveToHand(discard);
        if (currentPlayerIdx == 1) {
            System.out.println("DH DISCARD: " + c.toString());
        }
        gameScene.discarded(c);
        // Ending the turn is queued so the discard animation finishes before the next player
        // starts.
        gameScene.actionQueue.addRunnableAction(new Runnable() {

            @Override
            public void run() {
                endDiscard();
            }
        });

    }

    private void endDiscard() {
        endTurn(false);
    }

    /**
     * A knock ends and scores the hand at once. Otherwise the hand is voided when the draw pile is
     * down to two or fewer cards. If not, play passes on, and turnCount rises when it reaches the
     * dealer: with dealer 1, the move from player 0 to player 1 counts one round.
     */
    private void endTurn(boolean knocked) {
        if (knocked) {
            endHand(false);
        } else {
            if (draw.getCards().size() <= 2) {
                DialogView.createDialog(DialogView.DialogType.OK, Strings.getString("HAND_VOID_STR")).showModal();
                endHand(true);
                return;
            }

            currentPlayerIdx = (currentPlayerIdx + 1) % 2;
            if (currentPlayerIdx == dealer) {
                turnCount++;
            }
            startTurn(false);
        }
    }

    private void endHand(boolean forcedBecauseNoCards) {
        GinAnalytics.handCompleted();
        // Counted once per game, when the first hand completes. A voided hand does not count,
        // since handCount is not advanced after a void and the next hand is counted instead.
        if (getHandCount() == 0 && !forcedBecauseNoCards) {
            Statistics.recordGamePlayed(getComputerDifficulty());
        }
        if (forcedBecauseNoCards) {
            gameScene.finishedHand(false, true);

            // start a new hand
            currentPlayerIdx = -1;
            // A voided hand starts over without advancing handCount, so the same hand index is
            // played again.
            gameScene.actionQueue.addRunnableAction(new Runnable() {

                @Override
                public void run() {
                    startHand();
                }
            });
        } else {
            boolean gameOver = false;
            // The |= keeps both countScore calls running, so both players' scores are updated even
            // when the first one already reached winScore.
            for (int i = 0; i < 2; i++) {
                boolean hasWon = countScore(i);
                gameOver |= hasWon;
            }

            gameScene.finishedHand(gameOver, false);

            // Setting -1 here makes a save taken between hands resume through startHand.
            currentPlayerIdx = -1; // ready for next hand (-1 means not init)

            if (gameOver) {
                endGame();
            } else {
                for (int i = 0; i < 2; i++)
                {
                    players[i].roundEnd();
                }

                gameScene.actionQueue.addRunnableAction(new Runnable() {

                    @Override
                    public void run() {
                        // handCount is raised inside the queued action, so state saved before it
                        // runs holds the old count; initWithStateLoader adds one in that case.
                        handCount++;
                        startHand();
                    }
                });
            }
        }
    }

    /**
     * Adds this player's hand score, measured against the opponent, to the running score and
     * reports whether it has reached winScore.
     */
    private boolean countScore(int id) {
        scores[id] += players[id].countHandScore(players[(id + 1) % 2]);
        return scores[id] >= winScore;
    }

    /**
     * Player 0 counts as the winner only if they received the game bonus. If both reached winScore
     * in the same hand, both get the bonus and player 0 is reported.
     */
    private void endGame() {
        for (int i = 0; i < 2; i++)
        {
            players[i].roundEnd();
        }
        applyEndGameBonus();

        if (gameBonuses[0] != 0) {
            listener.gameOver(true, isShutoutForPlayer(0));
        } else {
            listener.gameOver(false, isShutoutForPlayer(1));
        }

    }

    /**
     * Compares every hand from 0 to handCount by each player's hand score. For example, winners
     * [0, 0, 1] give player 0 a line bonus of 40 and player 1 a line bonus of 20. A shutout
     * doubles the score, and shutoutBonuses records the amount added.
     */
    private void applyEndGameBonus() {
        for (int i = 0; i < (handCount + 1); i++) {
            if (getPlayer(0).getScoreForHand(i) > getPlayer(1).getScoreForHand(i)) {
                lineBonus.add(0);
            } else if (getPlayer(0).getScoreForHand(i) < getPlayer(1).getScoreForHand(i)) {
                lineBonus.add(1);
            } else {
                lineBonus.add(-1);
            }
        }
        for (int i = 0; i < 2; i++) {
            totalScores[i] = scores[i];
            if (isShutoutForPlayer(i)) {
                shutoutBonuses[i] = scores[i];
                totalScores[i] = totalScores[i] * 2;
            }
            if (scores[i] >= winScore) {
                // For example, player 0 wins all 3 hands with 110 points: total = 110 * 2 + 100 +
                // 3 * 20 = 380.
                gameBonuses[i] = GAME_BONUS;
                totalScores[i] += GAME_BONUS;
            }

            // frequency counts only entries equal to this player's index, so tied hands (-1) add
            // to neither player.
            totalScores[i] += Collections.frequency(lineBonus, i) * LINE_BONUS;
            lineBonuses[i] = Collections.frequency(lineBonus, i) * LINE_BONUS;
        }
    }

    /**
     * True only if this player won every hand; with handCount 2 that means three entries equal to
     * the player. While lineBonus is empty this is false, because handCount + 1 is at least 1.
     */
    public boolean isShutoutForPlayer(int player) {
        return Collections.frequency(lineBonus, player) == handCount + 1;
    }

    public int getScore(int id) {
        return scores[id];
    }

    public int getTotalScore(int id) {
        // Before the game ends totalScores is zero, so the running score is shown instead.
        return totalScores[id] == 0 ? scores[id] : totalScores[id];
    }

    public int getLineBonus(int playerId) {
        return lineBonuses[playerId];
    }

    public int getShutoutBonus(int playerId) {
        return shutoutBonuses[playerId];
    }

    public int getGameBonus(int playerId) {
        return gameBonuses[playerId];
    }

    /**
     * Returns the field itself, so callers see entries added later.
     */
    public List<Integer> getLineBonus() {
        return lineBonus;
    }

    public int currentPlayer() {
        return currentPlayerIdx;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public int getHandCount() {
        return handCount;
    }

    public GameScene getGameScene() {
        return gameScene;
    }

    public Pile getDiscardPile() {
        return discard;
    }

    public Pile getDrawPile() {
        return draw;
    }

    public Hand getPlayerHand(int id) {
        return players[id].getHand();
    }

    public Player getPlayer(int id) {
        return players[id];
    }

    /**
     * Builds a new list on each call, so changing it does not change the players array.
     */
    public ArrayList<Player> getPlayers() {
        ArrayList<Player> ret = new ArrayList<Player>();
        for (int i = 0; i < 2; i++) {
            ret.add(players[i]);
        }
        return ret;
    }

    public int getGinBonus() {
        return ginBonus;
    }

    public boolean canKnock() {
        return knocking;
    }

    public boolean canLayoff() {
        return layoffs;
    }

    /**
     * Player 0 is tested first; otherwise player 1 is cast to ComputerPlayer.
     */
    public int getComputerDifficulty() {
        return (getPlayer(0) instanceof ComputerPlayer) ? ((ComputerPlayer)getPlayer(0)).getDifficulty()
                : ((ComputerPlayer)getPlayer(1)).getDifficulty();
    }

    public int getWinScore() {
        return winScore;
    }

}
