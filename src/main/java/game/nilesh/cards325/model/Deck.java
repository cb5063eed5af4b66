package game.nilesh.cards325.model;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Model(M) for the deck: the cards not in any player's hand.
 */
public class Deck {

    private ArrayList<Card> cardsList;

    public Deck(ArrayList<Card> cardsList) {
        this.cardsList = cardsList;
    }

    public void shuffleDeck() {
        Collections.shuffle(cardsList);
    }

    /**
     * Takes the top card off the deck, for dealing.
     * @return
     */
    public Card removeCard() {
        return cardsList.remove(cardsList.size() - 1);
    }

    /**
     * Puts a played card back into the deck.
     * @param card
     */
    public void addCard(Card card) {
        cardsList.add(card);
    }
}
