package game.nilesh.cards325;

import android.graphics.Rect;

import game.nilesh.cards325.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class Player {
    public ArrayList<Card> cardsList;//contains the cards currently in hand of the player
    public Rect[] cardsRectangle;//contains the rectangle of the cards
    public int x,y;//the position of the player on screen
    public boolean allValid;//if all cards are valid to play in given turn
    public boolean[] valid; //marks the valid cards that the player can play in the given turn true if valid
    public float[] scores;
    public int totalHandsToMake;
    public int totalHandsMadeTillNow;
    public int round;
    public float totalScore;
    public int extraPoints;
    public int playerID;
    /**
     * Marks cards matching the led suit; when none match, allValid is set so any card may be
     * played.
     */
    public void markValidMoves(Card activeSuit)
    {
        int length=cardsList.size();
        boolean noneMatch=true;
        // valid holds 10 entries, so the hand must never exceed 10 cards.
        for(int i=0;i<length;i++)
        {
            if(cardsList.get(i).suit==activeSuit.suit)
            {
                valid[i]=true;
                noneMatch=false;
            }
            else {
                valid[i]=false;
            }
        } //for
        if(noneMatch)
        {
            allValid=true;
        }
        else
        {
            allValid=false;
        }

    }//markValidMoves

    public void addCard(Card card)
    {
        cardsList.add(card);
    }// addCard


    /*
    Constructs player object with given x,y coordinates
     */
    public Player(int playerID, int x,int y)
    {
        this.x=x;
        this.y=y;
        this.totalScore=0;
        this.extraPoints=0;
        this.totalHandsToMake=0;
        this.totalHandsMadeTillNow=0;
        this.playerID=playerID;
        cardsList=new ArrayList<Card>();
        cardsRectangle=new Rect[11];
        scores=new float[10];
        round=0;
        valid=new boolean[10];
        allValid=false;
    }//Constructor

    public abstract Card makeMove();
    public abstract Card returnCard();

    /**
     * position must lie in 0..10, the size of cardsRectangle.
     */
    public void setRect(Rect rec,int position)
    {
        this.cardsRectangle[position]=rec;
    } //setRect

    public void sort()
    {
        Collections.sort(cardsList,getComparator());
    } //sort

    public Comparator<Card> getComparator()
    {
        // Orders by suit ordinal first, then by card value ordinal, both ascending.
        return new Comparator<Card>() {
            @Override
            public int compare(Card o1, Card o2) {
                if(o1.suit.ordinal()>o2.suit.ordinal())
                {
                    return 1;
                }//if
                else if(o1.suit.ordinal()<o2.suit.ordinal())
                {
                    return -1;
                } //else if
                else if(o1.cardValue.ordinal()>o2.cardValue.ordinal())
                {
                    return 1;
                } //else if
                else {
                    return -1;
                } //else
            } //compare
        }; //new Comparator<Card>
    } //getComparator()


    public void addScore(int handsMade)
    {
        float score=0;
        if(handsMade>=totalHandsToMake)
        {
            // Bid 3 and made 5 gives 3 + 2/10 = 3.2 points.
            score=totalHandsToMake+(float)(handsMade-totalHandsToMake)/10;
        }
        else {
            // Falling short loses a tenth of the bid: bid 4 gives -0.4.
            score=(float)totalHandsToMake*(-1)/10;
        }
        // Negative when fewer hands were made than bid.
        extraPoints=handsMade-totalHandsToMake;
        totalScore+=score;
        totalHandsMadeTillNow=0;
        // scores holds 10 rounds; an eleventh call without reset overflows the array.
        scores[round++]=score;
    } //addScore

    public String getPoints()
    {

        // Shows hands made against the bid, such as "2/5".
        return ""+ totalHandsMadeTillNow +"/"+totalHandsToMake;
    }

    public void reset()
    {

        this.totalScore=0;
        this.extraPoints=0;
        this.totalHandsMadeTillNow=0;
        this.totalHandsToMake=0;
        // Rewinding round makes later rounds overwrite scores from slot 0.
        this.round=0;


    }

}
