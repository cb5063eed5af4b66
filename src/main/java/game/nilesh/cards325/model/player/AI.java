package game.nilesh.cards325.model.player;

import game.nilesh.cards325.model.Card;
import game.nilesh.cards325.model.SuitEnum;

/**
 * Model(M) for the computer players.
 */
public class AI extends AbstractPlayer {

    public AI(int playerID, int xCoordinate, int yCoordinate) {
        super(playerID, xCoordinate, yCoordinate);
    }

    /**
     * Chooses trump from the cards in hand: the suit it holds most of.
     * @return
     */
    public SuitEnum setTrump() {
        int[] suitCount = new int[SuitEnum.values().length];
        for (Card card : cardsList) {
            suitCount[card.suit.ordinal()]++;
        }
        int most = 0;
        for (int i = 1; i < suitCount.length; i++) {
            if (suitCount[i] > suitCount[most]) {
                most = i;
            }
        }
        return SuitEnum.values()[most];
    }

    /**
     * Removes and returns the highest card that the rules allow: any card while allValid is set,
     * else one that markValidMoves marked valid.
     * @return
     */
    @Override
    public Card makeMove() {
        int move = -1;
        for (int i = 0; i < cardsList.size(); i++) {
            if ((allValid || valid[i]) && (move < 0 || cardsList.get(i).cardValue.ordinal() > cardsList.get(move).cardValue.ordinal())) {
                move = i;
            }
        }
        return cardsList.remove(move);
    }

    /**
     * Removes and returns the card given back in a card exchange: the lowest in hand.
     * @return
     */
    @Override
    public Card returnCard() {
        int lowest = 0;
        for (int i = 1; i < cardsList.size(); i++) {
            if (cardsList.get(i).cardValue.ordinal() < cardsList.get(lowest).cardValue.ordinal()) {
                lowest = i;
            }
        }
        return cardsList.remove(lowest);
    }
}
