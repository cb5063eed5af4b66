package game.nilesh.cards325.model.player;

import android.graphics.Rect;

import game.nilesh.cards325.model.Card;

import java.util.ArrayList;

public interface IPlayer {
    /**
     * Tells how many hands the player has made till now
     *
     * @return
     */
    int getTotalHandsMadeTillNow();

    /**
     * Get total score after the entire round is finished or after play method is called 10 times
     *
     * @return
     */
    float getTotalScore();

    float getScore(int index);

    /**
     * Adds card to the player's array list
     *
     * @param card
     */
    void addCard(Card card);

    /**
     * Puts a rectangle at the given index
     * @param rec
     * @param index
     */
    void setRect(Rect rec, int index);

    /**
     * Gets the cards list of the player. Should be used either to sort or return card.
     * NOT TO MAKE MOVES FROM IT !!!
     * @return
     */
    ArrayList<Card> getCardsList();

    /**
     * Get x coordinate of the player for Canvas operations
     * @return
     */
    int getXCoordinate();

    /**
     * Get y coordinate of the player for Canvas operations
     * @return
     */
    int getYCoordinate();

    void incrementTotalHandsMadeTillNow();

    /**
     * Scores the round against the target from setTotalHandsToMake and clears the per-round hand
     * count.
     */
    void addScore(int handsMade);

    String getPoints();

    void reset();

    void setExtraPoints(int extraPoints);

    int getExtraPoints();

    void setTotalHandsToMake(int handsToMake);

    void sort();

    /**
     * Marks the cards matching the given card's suit, and sets allValid when none match.
     */
    void markValidMoves(Card cardTopOfThePile);

    /**
     * Removes the chosen card from the hand and returns it.
     */
    Card makeMove();

    Card returnCard();

    boolean isValid(int index);

    Rect getCardsRectangle(int index);

    boolean getAllValid();

    void setAllValid(boolean allValid);
}
