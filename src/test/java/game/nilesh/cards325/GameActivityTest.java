/*
 * Plays whole rounds through the real GameSurface thread. Each test launches GameActivity with
 * Robolectric and, through start(), swaps in a ScreenHolder so frames are drawn and card
 * rectangles get set. It then taps by sending ACTION_UP events at computed coordinates. Because
 * the game runs on its own thread, every check after a tap polls with waitFor until that thread
 * reaches the expected state, and yourMove reads the thread's stack to tell when it is waiting for
 * your card. playToScore answers every prompt with the first allowed choice, so later tests can
 * reach the score table, the card exchange and the match end.
 */
package game.nilesh.cards325;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.view.MotionEvent;

import game.nilesh.cards325.activity.GameActivity;
import game.nilesh.cards325.model.Card;
import game.nilesh.cards325.model.SuitEnum;
import game.nilesh.cards325.surface.GameSurface;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game as a person does: GameActivity launched by Robolectric, taps on its GameSurface.
 * Each test ends while its game waits for a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Taken from the static GameActivity.gameView right after each launch, so it holds the surface
     * of the activity that this test built.
     */
    private GameSurface game;
    /**
     * Set only by start(), so a test that reads screen.text() must begin with start().
     */
    private ScreenHolder screen;

    @Test
    public void startDealsFiveCardsEachAndWaitsForYourTrump() throws Exception {
        // Built here rather than through start() so that the controller is kept for destroy; no
        // ScreenHolder is installed, so this test reads fields only and no drawn text.
        ActivityController<GameActivity> activity = Robolectric.buildActivity(GameActivity.class).setup();
        game = GameActivity.gameView;
        waitFor(() -> game.showSetTrump);
        assertEquals(1920, game.width);
        assertEquals(1080, game.height);
        assertTrue(game.playerTurn);
        assertEquals(1, game.roundNumber);
        assertHandSizes(5);

        // Destroying the activity must end the game thread; waitFor fails the test if the thread
        // is still alive after 60 s.
        activity.destroy();
        waitFor(() -> !game.thread.isAlive());
    }

    @Test
    public void youChooseTrumpOnThePicker() throws Exception {
        start();
        // Trump is static and may still hold a suit from an earlier test in the same JVM, so it is
        // cleared before checking that a stray tap sets nothing.
        GameSurface.trump = null;
        // A tap 20 px left of the picker must be ignored: the picker stays up, no trump is set and
        // no more cards are dealt.
        tap(game.sideStart - 20, game.upStart + 50);
        assertTrue(game.showSetTrump);
        assertNull(GameSurface.trump);
        assertHandSizes(5);

        // The left edge of the spade icon, which is drawn 210 to 280 px right of sideStart.
        tap(game.sideStart + 215, game.upStart + 50);
        assertEquals(SuitEnum.SPADE, GameSurface.trump);
        assertFalse(game.showSetTrump);
        assertTrue(game.showChooseTrump);
        // Choosing trump deals the second five cards, so each hand now holds 10.
        assertHandSizes(10);
        waitFor(this::yourMove);
    }

    @Test
    public void aComputerPlayerChoosesTrumpInTheRoundItLeads() throws Exception {
        start();
        playToScore();
        // Cleared after round 1 so that the non-null check below can only pass if round 2 set a
        // trump itself.
        GameSurface.trump = null;
        tapContinue();
        waitFor(() -> yourMove() || game.playerIsFetching);
        assertEquals(2, game.roundNumber);
        // A first entry of 1 in gameSequence means player 1 leads round 2, and the checks below
        // show it set trump without the picker.
        assertEquals(1, (int) game.gameSequence.get(0));
        assertNotNull(GameSurface.trump);
        assertFalse(game.showSetTrump);
        // The shown icon must be the very object at the trump's ordinal in suitIcons, so that list
        // follows SuitEnum order.
        assertSame(game.suitIcons.get(GameSurface.trump.ordinal()), game.trumpIcon);
    }

    @Test
    public void tricksFollowSuitAndGoToTheirWinner() throws Exception {
        start();
        // Chooses the first suit on the picker, 50 px right of sideStart, which starts trick play.
        tap(game.sideStart + 50, game.upStart + 50);
        // You lead the first trick, so at the first yourMove no card from players 1 or 2 may be on
        // the table.
        int leader = 0;
        int[] made = new int[3];
        // Set once a card of the wrong suit has been tried; the final assertTrue needs at least
        // one trick where you could follow suit yet also held another suit.
        boolean refused = false;
        for (int trick = 0; trick < 10; trick++) {
            waitFor(this::yourMove);
            // Those from the leader up to you have played; you lead when you won the last trick.
            for (int p = 1; p < 3; p++) {
                // Play goes 0, 1, 2 around from the leader, so with leader 2 only player 2 has
                // played (slot 2 set, slot 1 empty), and with leader 1 both have played.
                assertEquals(leader != 0 && p >= leader, GameSurface.turnList[p] != null);
            }
            ArrayList<Card> hand = game.playerList[0].getCardsList();
            // Null when you lead, so canFollow is false and every card counts as valid.
            SuitEnum ledSuit = leader == 0 ? null : GameSurface.turnList[leader].suit;
            boolean canFollow = hand.stream().anyMatch(c -> c.suit == ledSuit);
            int size = hand.size();
            int move = -1;
            for (int i = 0; i < size; i++) {
                boolean valid = !canFollow || hand.get(i).suit == ledSuit;
                if (!valid && !refused) {
                    // Tapping a card of another suit while you can follow must leave your turn
                    // open and your hand unchanged.
                    tapCard(i);
                    assertTrue(yourMove());
                    assertEquals(size, hand.size());
                    refused = true;
                }
                if (valid && move < 0) {
                    move = i;
                }
            }
            // Plays the first valid card, found in the same pass.
            tapCard(move);

            Card[] cards = new Card[3];
            waitFor(() -> GameSurface.turnList[0] != null && GameSurface.turnList[1] != null && GameSurface.turnList[2] != null);
            // Copied once all three slots are filled, so that later writes to the static array
            // cannot change the cards being judged.
            System.arraycopy(GameSurface.turnList, 0, cards, 0, 3);
            SuitEnum led = cards[leader].suit;
            // A computer player that did not follow holds none of the led suit.
            for (int p = 1; p < 3; p++) {
                assertTrue(cards[p].suit == led || game.playerList[p].getCardsList().stream().noneMatch(c -> c.suit == led));
            }
            // The winner is worked out here by itself: the highest trump if any was played, else
            // the highest card of the led suit; for example, with spade trump and hearts led, H9,
            // SJ, HA gives the trick to whoever played SJ.
            boolean trumped = cards[0].suit == GameSurface.trump || cards[1].suit == GameSurface.trump || cards[2].suit == GameSurface.trump;
            SuitEnum top = trumped ? GameSurface.trump : led;
            int winner = -1;
            for (int p = 0; p < 3; p++) {
                if (cards[p].suit == top && (winner < 0 || cards[p].cardValue.ordinal() > cards[winner].cardValue.ordinal())) {
                    winner = p;
                }
            }
            made[winner]++;
            final int total = trick + 1;
            // Waits until the game has credited the trick; after the tenth trick the round may
            // already have moved on to the score table, which also ends the wait.
            waitFor(() -> game.playerList[0].getTotalHandsMadeTillNow() + game.playerList[1].getTotalHandsMadeTillNow()
                    + game.playerList[2].getTotalHandsMadeTillNow() == total || game.showScore);
            if (trick < 9) {
                // getPoints reads made/target, and the round 1 targets are 5, 3 and 2 for players
                // 0, 1 and 2, so a third trick won by player 1 reads "3/3".
                assertEquals(made[winner] + "/" + new int[] {5, 3, 2}[winner], game.playerList[winner].getPoints());
            }
            leader = winner;
        }
        assertTrue(refused);
        waitForScore();
    }

    @Test
    public void roundEndScoresEachPlayerAndContinueStartsTheNextRound() throws Exception {
        start();
        playToScore();
        int[] target = {5, 3, 2};
        int madeInAll = 0;
        for (int p = 0; p < 3; p++) {
            // Target plus extra points gives the tricks made, so extra points hold made minus
            // target.
            int made = target[p] + game.playerList[p].getExtraPoints();
            madeInAll += made;
            // For example, target 3 with 5 made scores 3 + 2/10 = 3.2, and target 5 with 2 made
            // scores -5/10 = -0.5.
            float score = made >= target[p] ? target[p] + (made - target[p]) / 10f : -target[p] / 10f;
            assertEquals(score, game.playerList[p].getScore(0), 0.0001f);
            assertEquals(score, game.playerList[p].getTotalScore(), 0.0001f);
        }
        assertEquals(10, madeInAll);
        assertTrue(screen.text().contains("Points Table"));
        assertTrue(screen.text().contains("  Continue  "));

        Rect button = game.newGameOrContinue;
        // A tap 20 px left of the button must be ignored and leave the score table up.
        tap(button.left - 20, button.centerY());
        assertTrue(game.showScore);
        tapContinue();
        waitFor(() -> game.roundNumber == 2 && game.showGame);
        // Round 2 rotates the targets to you 2, player 1 5 and player 2 3, with no tricks made
        // yet.
        assertEquals("0/2", game.playerList[0].getPoints());
        assertEquals("0/5", game.playerList[1].getPoints());
        assertEquals("0/3", game.playerList[2].getPoints());
        // The game then waits either for your card or for a card exchange, whichever round 2
        // starts with.
        waitFor(() -> yourMove() || game.playerIsFetching);
    }

    @Test
    public void cardExchangeEvensTheHandsAgain() throws Exception {
        start();
        playToScore();
        // You made one more than your target and player 2 one more, player 1 two fewer.
        game.playerList[0].setExtraPoints(1);
        game.playerList[1].setExtraPoints(-2);
        game.playerList[2].setExtraPoints(1);
        tapContinue();
        waitFor(() -> game.playerIsFetching);
        // After taking a card you hold 11, and player 1 is the one you must give a card back to.
        assertEquals(11, game.playerList[0].getCardsList().size());
        assertEquals(1, game.playerToGive);
        Card given = game.playerList[0].getCardsList().get(0);
        // The tapped card leaves your hand for player 1's, which ends your fetching step.
        tapCard(0);
        assertFalse(game.playerIsFetching);
        assertTrue(game.playerList[1].getCardsList().contains(given));
        // Player 1 leads round 2, so at your move players 1 and 2 have one card on the table.
        waitFor(this::yourMove);
        for (int p = 0; p < 3; p++) {
            assertEquals(p == 0 ? 10 : 9, game.playerList[p].getCardsList().size());
            // Extra points are back to zero once the exchange is done.
            assertEquals(0, game.playerList[p].getExtraPoints());
        }
    }

    @Test
    public void theMatchEndsWithTheWinnerAndNewGameStartsAgain() throws Exception {
        start();
        // A match of one game, so the first score table is also the final one.
        game.totalGame = 1;
        playToScore();
        float you = game.playerList[0].getTotalScore();
        // A tie for the top score counts as your win in this check.
        boolean won = you >= game.playerList[1].getTotalScore() && you >= game.playerList[2].getTotalScore();
        assertTrue(screen.text().contains(won ? "  YOU WON !!  " : "  YOU LOSE !!  "));
        assertFalse(screen.text().contains(won ? "  YOU LOSE !!  " : "  YOU WON !!  "));
        assertTrue(screen.text().contains("  New Game  "));

        // The same button now reads New Game; tapping it clears scores and extras and deals round
        // 1 again.
        tapContinue();
        waitFor(() -> game.showGame && game.roundNumber == 1);
        for (int p = 0; p < 3; p++) {
            assertEquals(0, game.playerList[p].getTotalScore(), 0);
            assertEquals(0, game.playerList[p].getExtraPoints());
        }
        waitFor(this::yourMove);
        assertEquals(1, game.roundNumber);
    }

    /**
     * Launches GameActivity, gives its surface a display and waits for round 1's trump picker.
     */
    private void start() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        game = GameActivity.gameView;
        screen = new ScreenHolder(game.width, game.height);
        // Without this holder no frame is drawn, so no card rectangles exist for tapCard to tap.
        game.gameSurfaceHolder = screen;
        // playerTurn must also be set so that the picker waiting is yours and not a computer
        // player's.
        waitFor(() -> game.showSetTrump && game.playerTurn);
    }

    /**
     * Plays as you: the first suit as trump, the first card that the rules allow, the first card to
     * give back; until the score table shows.
     */
    private void playToScore() throws Exception {
        // Polls every 5 ms and answers whichever prompt is open; passes where the game thread is
        // busy do nothing.
        while (!game.showScore) {
            if (game.showSetTrump && game.playerTurn) {
                tap(game.sideStart + 50, game.upStart + 50);
            } else if (game.playerIsFetching) {
                tapCard(0);
            } else if (yourMove()) {
                for (int i = 0; i < game.playerList[0].getCardsList().size(); i++) {
                    // getAllValid means any card may be played, as when you lead or cannot follow;
                    // otherwise only cards marked valid may be.
                    if (game.playerList[0].getAllValid() || game.playerList[0].isValid(i)) {
                        tapCard(i);
                        break;
                    }
                }
            }
            Thread.sleep(5);
        }
        // The score flag can be set before the table is drawn, so this also waits for its text.
        waitForScore();
    }

    private void waitForScore() throws Exception {
        waitFor(() -> game.showScore && screen.text().contains("Points Table"));
    }

    private void tapContinue() {
        Rect button = game.newGameOrContinue;
        tap(button.centerX(), button.centerY());
    }

    /**
     * True while the game thread waits in User.makeMove for your card.
     */
    private boolean yourMove() {
        // playerTurn is also true while your trump picker is up, so the stack check is what tells
        // a card move apart from that.
        if (!game.playerTurn) {
            return false;
        }
        // Any frame named makeMove counts, whatever its class.
        for (StackTraceElement call : game.thread.getStackTrace()) {
            if (call.getMethodName().equals("makeMove")) {
                return true;
            }
        }
        return false;
    }

    private void tapCard(int index) {
        // The rectangle exists only once a frame showing this hand has been drawn.
        Rect card = game.playerList[0].getCardsRectangle(index);
        tap(card.centerX(), card.centerY());
    }

    private void tap(float x, float y) {
        // A single ACTION_UP at (x, y), with zero times and meta state, serves as a whole tap.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void assertHandSizes(int size) {
        for (int p = 0; p < 3; p++) {
            assertEquals(size, game.playerList[p].getCardsList().size());
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // 6000 tries of 10 ms give the 60 s limit; a condition that is already true returns at
        // once, without sleeping.
        for (int i = 0; i < 6000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the game did not get there in 60 s");
    }
}
