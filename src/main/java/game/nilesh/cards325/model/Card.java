package game.nilesh.cards325.model;

import android.graphics.Bitmap;

public class Card {
    public static int cardWidth;
    public static int cardHeight;
    public SuitEnum suit; //the suit of the card
    public CardValueEnum cardValue; //the value of the card
    public Bitmap image; //the image of the card

    /*
    Constructs Card object.
     */
    public Card(SuitEnum suit,CardValueEnum cardValue,Bitmap image)
    {
        this.suit=suit;
        this.cardValue=cardValue;
        // cardWidth and cardHeight must be set before any Card is built, since createScaledBitmap
        // rejects zero sizes.
        this.image=Bitmap.createScaledBitmap(image,cardWidth,cardHeight,false);
    }
}
