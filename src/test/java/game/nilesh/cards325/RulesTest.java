/*
 * Checks single rules directly by calling GameSurface and AI methods on hand-built cards, instead
 * of playing through taps. startGame launches a real GameActivity and waits up to 5 s for the
 * trump picker, so the surface is set up before any test uses its cardBack. Because trump and
 * turnList are static, each test sets them itself.
 */
package game.nilesh.cards325;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.nilesh.cards325.activity.GameActivity;
import game.nilesh.cards325.model.Card;
import game.nilesh.cards325.model.CardValueEnum;
import game.nilesh.cards325.model.SuitEnum;
import game.nilesh.cards325.model.player.AI;
import game.nilesh.cards325.surface.GameSurface;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the game rests on. Each test's game waits for your trump in round 1.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private GameSurface game;

    @Before
    public void startGame() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        game = GameActivity.gameView;
        // 500 polls of 10 ms give up after 5 s, and the assert below then fails the setup.
        for (int i = 0; i < 500 && !game.showSetTrump; i++) {
            Thread.sleep(10);
        }
        assertTrue(game.showSetTrump);
    }

    @Test
    public void checkWinnerGivesTheTrickToTheHighestLedCardOrTrump() {
        GameSurface.trump = SuitEnum.SPADE;
        play(card(SuitEnum.HEART, CardValueEnum.NINE), card(SuitEnum.HEART, CardValueEnum.KING), card(SuitEnum.HEART, CardValueEnum.TEN));
        // The argument names the leader: with hearts 9, king and 10, player 1's king wins whether
        // player 2 or player 0 led.
        assertEquals(1, game.checkWinner(2));
        assertEquals(1, game.checkWinner(0));

        // A trump beats the led suit, and a higher trump the lower one.
        play(card(SuitEnum.HEART, CardValueEnum.NINE), card(SuitEnum.SPADE, CardValueEnum.SEVEN), card(SuitEnum.HEART, CardValueEnum.ACE));
        assertEquals(1, game.checkWinner(0));
        play(card(SuitEnum.SPADE, CardValueEnum.EIGHT), card(SuitEnum.HEART, CardValueEnum.ACE), card(SuitEnum.SPADE, CardValueEnum.SEVEN));
        // Player 1 led the heart ace, yet player 0's spade eight beats player 2's spade seven.
        assertEquals(0, game.checkWinner(1));

        // A card of a third suit never wins, not even an ace.
        play(card(SuitEnum.CLUB, CardValueEnum.ACE), card(SuitEnum.HEART, CardValueEnum.SEVEN), card(SuitEnum.HEART, CardValueEnum.EIGHT));
        // Player 2 led the heart eight, which beats player 1's heart seven; player 0's club ace is
        // off-suit.
        assertEquals(2, game.checkWinner(2));
    }

    @Test
    public void addScoreGivesTheTargetAndATenthPerExtraHandOrLosesATenthOfTheTarget() {
        AI player = new AI(1, 0, 0);
        player.setTotalHandsToMake(3);
        player.incrementTotalHandsMadeTillNow();
        // The argument counts as hands made, whatever the increment above added: 5 against a
        // target of 3 gives 3 + 2/10 = 3.2 and 2 extra points, and the made count goes back to 0.
        player.addScore(5);
        assertEquals(3.2f, player.getScore(0), 0.0001f);
        assertEquals(2, player.getExtraPoints());
        assertEquals(0, player.getTotalHandsMadeTillNow());

        player.setTotalHandsToMake(5);
        // 2 against a target of 5 gives -5/10 = -0.5 and -3 extra points; the total adds both
        // rounds, 3.2 - 0.5 = 2.7.
        player.addScore(2);
        assertEquals(-0.5f, player.getScore(1), 0.0001f);
        assertEquals(-3, player.getExtraPoints());
        assertEquals(2.7f, player.getTotalScore(), 0.0001f);
    }

    @Test
    public void markValidMovesAllowsTheLedSuitOrAnyCardWhenNoneFollows() {
        AI player = hand(card(SuitEnum.CLUB, CardValueEnum.NINE), card(SuitEnum.HEART, CardValueEnum.ACE), card(SuitEnum.HEART, CardValueEnum.TEN));
        // A heart is led, so only the two hearts are valid, the club is not, and allValid stays
        // false.
        player.markValidMoves(card(SuitEnum.HEART, CardValueEnum.SEVEN));
        assertFalse(player.getAllValid());
        assertFalse(player.isValid(0));
        assertTrue(player.isValid(1));
        assertTrue(player.isValid(2));

        // Holding no diamond, the player may play any card, which shows as allValid.
        player.markValidMoves(card(SuitEnum.DIAMOND, CardValueEnum.SEVEN));
        assertTrue(player.getAllValid());
    }

    @Test
    public void theComputerPlayerPlaysWithinTheRules() {
        Card ace = card(SuitEnum.CLUB, CardValueEnum.ACE);
        Card ten = card(SuitEnum.HEART, CardValueEnum.TEN);
        Card seven = card(SuitEnum.HEART, CardValueEnum.SEVEN);
        Card queen = card(SuitEnum.SPADE, CardValueEnum.QUEEN);
        AI player = hand(ace, seven, ten, queen, card(SuitEnum.HEART, CardValueEnum.EIGHT));
        // Three hearts out of five make hearts the suit it holds most of.
        assertEquals(SuitEnum.HEART, player.setTrump());

        // It follows suit with its highest card of the led suit, though it holds higher cards.
        player.markValidMoves(card(SuitEnum.HEART, CardValueEnum.NINE));
        assertSame(ten, player.makeMove());
        // Holding none of the led suit, or leading, it may play any card: its highest.
        player.markValidMoves(card(SuitEnum.DIAMOND, CardValueEnum.NINE));
        assertSame(ace, player.makeMove());
        // It gives back its lowest card.
        assertSame(seven, player.returnCard());
        // Five cards minus the three removed leaves two.
        assertEquals(2, player.getCardsList().size());
    }

    @Test
    public void penaltySwapsLetOneTakerTakeFromTwoGiversAndGiveBackOneForEach() {
        // After this deal each hand holds 10 cards, which the swaps must keep.
        game.distributeCards(5);
        // All cards before the swaps; the set after them must be equal, so no card is lost or
        // gained.
        HashSet<Card> cards = new HashSet<>();
        for (int p = 0; p < 3; p++) {
            cards.addAll(game.playerList[p].getCardsList());
        }
        // Player 1 made two more than its target; you and player 2 one fewer each.
        game.playerList[0].setExtraPoints(-1);
        game.playerList[1].setExtraPoints(2);
        game.playerList[2].setExtraPoints(-1);
        game.penaltySwaps();

        HashSet<Card> after = new HashSet<>();
        for (int p = 0; p < 3; p++) {
            assertEquals(10, game.playerList[p].getCardsList().size());
            assertEquals(0, game.playerList[p].getExtraPoints());
            after.addAll(game.playerList[p].getCardsList());
        }
        assertEquals(cards, after);
    }

    private void play(Card... cards) {
        // Slot i holds player i's card in the trick.
        GameSurface.turnList = cards;
    }

    private AI hand(Card... cards) {
        AI player = new AI(1, 0, 0);
        for (Card card : cards) {
            player.addCard(card);
        }
        return player;
    }

    private Card card(SuitEnum suit, CardValueEnum value) {
        // cardBack comes from the launched surface, which is one reason the activity starts before
        // each test.
        return new Card(suit, value, game.cardBack);
    }
}
