package game.nilesh.cards325.model.player;

import android.graphics.Rect;

import game.nilesh.cards325.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lombok.Data;

/**
 * Model(M) for players.
 * MVC- Abstract Player
 *
 */
@Data
public abstract class AbstractPlayer implements IPlayer{

    /**
     * Index i in this list lines up with valid[i] after markValidMoves; removing a card shifts
     * later cards down one index.
     */
    protected ArrayList<Card> cardsList;   //List of Cards each player possesses
    protected int totalHandsToMake=0,
            totalHandsMadeTillNow=0;    //0 by default
        protected float[] scores;               //Scores of 10 rounds
        protected float totalScore;

    protected int extraPoints;      //For advanced rules
        protected int playerID;         //Specifies each player
        protected Rect[] cardsRectangle;
    protected int xCoordinate, yCoordinate;
    protected int round=0;
    protected boolean[] valid;      //Keep a record of durrup or valid cards
        protected boolean allValid;

        /**
         * Initialisation by Constructor.
         * @param xCoordinate - For Canvas operations
         * @param yCoordinate - For Canvas. Note - In Android, Y is +ve towards bottom of screen
         */
        public AbstractPlayer(int playerID, int xCoordinate, int yCoordinate){
                //Store first the coordinates, then use that for rectangles
                this.xCoordinate = xCoordinate;
                this.yCoordinate = yCoordinate;

                this.totalScore = 0;
                this.extraPoints = 0;
                this.totalHandsMadeTillNow = 0;


                this.playerID = playerID;
                cardsList = new ArrayList<Card>();

                // There are eleven rectangle slots but only ten score and validity slots, so a
                // hand of more than ten cards cannot be marked.
                cardsRectangle = new Rect[11];
                scores = new float[10];
                valid = new boolean[10];
                allValid = false;   //By default - no card is valid until something is tricked
        }

    /**
     * Tells how many hands the player has made till now
     * @return
     */
    public int getTotalHandsMadeTillNow() {
        return this.totalHandsMadeTillNow;
    }

    /**
     * Get total score after the entire round is finished or after play method is called 10 times
     * @return
     */
    public float getTotalScore() {
        return totalScore;
    }

    public float getScore(int index) {
        return scores[index];
    }

    /**
     * Adds card to the player's array list
     * @param card
     */
    @Override
    public void addCard(Card card) {
        this.cardsList.add(card);
    }

    /**
     * Puts a rectangle at the given index
     * @param rec
     * @param index
     */
    @Override
    public void setRect(Rect rec, int index) {
        this.cardsRectangle[index] = rec;
    }

    /**
     * Gets the cards list of the player. Should be used either to sort or return card.
     * NOT TO MAKE MOVES FROM IT !!!
     * @return
     */
    @Override
    public ArrayList<Card> getCardsList() {
        // The live list is returned, not a copy, so sorting or removing through it changes this
        // player's hand.
        return cardsList;
    }

    /**
     * Get x coordinate of the player for Canvas operations
     * @return
     */
    @Override
    public int getXCoordinate() {
        return this.xCoordinate;
    }

    /**
     * Get y coordinate of the player for Canvas operations
     * @return
     */
    @Override
    public int getYCoordinate() {
        return this.yCoordinate;
    }

    @Override
    public void incrementTotalHandsMadeTillNow() {
        this.totalHandsMadeTillNow++;
    }

    /**
     * Add hand that player made to his score
     * @param handsMade
     */
    @Override
    public void addScore(int handsMade) {
        //Check if totalHandsMade is more than total hands
        float scoreOfThisRound = 0;

        // Meeting the target scores the target plus a tenth per extra hand: target 3, made 5 gives
        // 3.2. Falling short scores minus a tenth of the target: target 3, made 2 gives -0.3. The
        // extra points are made minus target, so they can be negative.
        if (handsMade>= totalHandsToMake)
            scoreOfThisRound = totalHandsToMake+(float)(handsMade- totalHandsToMake)/10;
        else
            scoreOfThisRound = ((float)totalHandsToMake*(-1))/10;

        //Update extra points
        this.extraPoints = handsMade- totalHandsToMake;

        //Update score and reset hands
        this.totalScore = totalScore+ scoreOfThisRound;
        // The per-round hand count is cleared here, so call this once per round after the last
        // increment. round moves up by one per call, and an eleventh call before reset throws
        // ArrayIndexOutOfBoundsException.
        this.totalHandsMadeTillNow = 0;

        //Store in scores as well
        scores[round++] = scoreOfThisRound;
    }


    /**
     * Returns hands a player makes
     * @return
     */
    @Override
    public String getPoints(){
        // Shown as made over target, e.g. "2/3".
        return totalHandsMadeTillNow+"/"+totalHandsToMake;
    }


    /**
     * Sets all counters and scores to 0
     */
    @Override
    public void reset() {
        // The scores array and the cards list are left as they are. Because round goes back to 0,
        // the next addScore overwrites scores[0].
        this.totalScore = 0;
        this.extraPoints = 0;
        this.totalHandsMadeTillNow = 0;
        this.totalHandsToMake = 0;

        round = 0;



    }

    /**
     * Sorts the current cards of hand in ascending order of suits and then ranks.
     */
    @Override
    public void sort(){
        Collections.sort(this.cardsList, getComparator());
    }

    /**
     * Comparator
     * @return
     */
    public Comparator<Card> getComparator(){
        // Orders by suit declaration order first, then by cardValue ordinal within the same suit.
        return new Comparator<Card>() {
            @Override
            public int compare(Card card1, Card card2) {
                if (card1.suit.ordinal()>card2.suit.ordinal()){
                    return 1;
                }
                else  if (card1.suit.ordinal()<card2.suit.ordinal()){
                    return -1;
                }
               else if (card1.cardValue.ordinal()>card2.cardValue.ordinal()){
                    return 1;
                }
                else {
                    return -1;
                }
            }
        };
    }

    /**
     * Marks whether the card is valid or not
     * @param currentCard
     */
    @Override
    public void markValidMoves(Card currentCard){
        boolean allDurrups = true;
        int size = this.cardsList.size();
        // Entries of valid past the current hand size keep their earlier values.
        for (int i = 0;i<size;i++){
            if (this.cardsList.get(i).suit == currentCard.suit){
                allDurrups = false;
                valid[i] = true;
            }
            else {
                valid[i] = false;
            }
        }

        //If only durrups then ...
        if (allDurrups){
            // No card follows the suit, so any card may be played; isValid alone would report
            // every card as invalid.
            allValid = true;
        }
        else {
            allValid = false;
        }

    }

    @Override
    public boolean isValid(int index) {
        return valid[index];
    }

    @Override
    public Rect getCardsRectangle(int index) {
        return cardsRectangle[index];
    }

    @Override
    public boolean getAllValid() {
        return allValid;
    }

}
