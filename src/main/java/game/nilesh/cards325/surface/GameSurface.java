/*
 * Runs a three-player trick-taking card game (the user at index 0 and two AI players) for
 * totalGame rounds of ten tricks each, and draws every frame into the surface through update(). A
 * game thread started in init() runs play(): it deals, settles trump, exchanges cards, plays the
 * tricks and shows the score table, and it redraws after each change. Whenever the user must act,
 * play raises a shared flag such as showSetTrump, playerTurn, playerIsFetching or showScore and
 * sleeps in a polling loop until onTouchEvent, on the UI thread, changes that flag. Animations
 * move shared coordinates (turnListXY, swappingf*, trumpPosition*) step by step with a redraw per
 * step, and an interrupt from onDetachedFromWindow makes update() or sleep() throw so that run()
 * ends the game.
 */
package game.nilesh.cards325.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.nilesh.cards325.R;
import game.nilesh.cards325.activity.GameActivity;
import game.nilesh.cards325.model.Card;
import game.nilesh.cards325.model.CardValueEnum;
import game.nilesh.cards325.model.Deck;
import game.nilesh.cards325.model.SuitEnum;
import game.nilesh.cards325.model.player.AI;
import game.nilesh.cards325.model.player.IPlayer;
import game.nilesh.cards325.model.player.User;

import java.util.ArrayList;

/**
 * Implements Runnable so the view itself is the game thread's body, and its public fields are the
 * state that both the game thread and the touch thread read and write.
 */
public class GameSurface extends SurfaceView implements Runnable {
    public Paint white;
    public Paint gray;
    public Paint red;
    public Bitmap gameBackground;

    /**
     * Static, so the trump and the cards on the table are shared by every instance of this class;
     * checkWinner compares against trump.
     */
    static public SuitEnum trump;
    /**
     * Slot i holds the card player i played in the current trick, or null; update draws only
     * non-null slots and play clears all three after each trick.
     */
    static public Card[] turnList;
    public Bitmap trumpIcon = null;

    /**
     * Index of the player who receives the card the user taps during an exchange; penaltySwaps
     * sets it before raising playerIsFetching and onTouchEvent reads it.
     */
    public int playerToGive;

    public Deck cardsDeck;
    public IPlayer[] playerList;
    /**
     * Player indices in declaring order for the current round; play rotates it at each round's
     * start, so the initial [2, 0, 1] becomes [0, 1, 2] in round one and the user declares first.
     */
    public ArrayList<Integer> gameSequence;
    /**
     * Drawn in place of a hidden card during exchanges; it carries the card-back image, so only
     * the back shows.
     */
    public Card dummyCard;
    /**
     * The card drawn at (swappingfX, swappingfY) while an exchange animates; null hides it.
     */
    public Card swappingCard;

    /**
     * Current drawing position of each player's played card, moved by makeTransition and
     * makeWinningTransition.
     */
    public float[][] turnListXY;
    /**
     * Per-player anchor for the hands-made text, which also serves as the start and end point of
     * the exchange and trick-gathering animations.
     */
    public float[][] handsPosition;
    /**
     * Raised by the game thread when the user must act and cleared by onTouchEvent when a legal
     * card is tapped; volatile because both threads share it.
     */
    public volatile boolean playerTurn = false;
    /**
     * True only while penaltySwaps runs; it sends taps to the exchange branch of onTouchEvent
     * ahead of trump picking and card play.
     */
    public boolean fetchingGoingOn = false;
    /**
     * Raised while the game thread waits for the user to pick a card to hand back; onTouchEvent
     * clears it once that card has moved.
     */
    public volatile boolean playerIsFetching = false;
    /**
     * Hit box of the score screen's button, rebuilt on every score-screen frame and tested by
     * onTouchEvent.
     */
    public Rect newGameOrContinue;

    public Thread thread;
    public SurfaceHolder gameSurfaceHolder;
    /**
     * While true, update returns false without drawing, so every while (!update()) loop keeps
     * retrying.
     */
    public boolean canvasUpdateLock = false;
    public int width, height;
    /**
     * Used as the frame count of each card and trump animation, not as a timed rate.
     */
    public final int MAX_FPS = 25;

    /**
     * Width of "5/5" in the white paint, used to offset the hands-made labels and player names.
     */
    public float handsSize;
    public float playerOneNamePositionX;
    public float playerOneNamePositionY;
    public float playerTwoNamePositionX;
    public float playerTwoNamePositionY;
    public float userNamePositionX;
    public float userNamePositionY;
    public float roundPositionX;
    public float scorePositionX;
    /**
     * Top-left corner of the 440 × 100 px trump picker; initiate centres it on the screen.
     */
    public float sideStart;
    public float upStart;
    /**
     * Where the chosen trump icon is drawn; makeTrumpTransition uses it as both its destination
     * and its moving cursor.
     */
    public float trumpPositionX;
    public float trumpPositionY;
    /**
     * Current position of the exchanged card; swappingsX and swappingsY hold the animation's end
     * point.
     */
    public float swappingfX;
    public float swappingfY;
    public float swappingsX;
    public float swappingsY;
    /**
     * Rounds per game; the score table draws totalGame + 1 columns, the last one for totals.
     */
    public int totalGame = 9;

    /**
     * Four 70 px icons in the order club, heart, spade, diamond, an order the picker, setTrumpIcon
     * and makeTrumpTransition all depend on.
     */
    public ArrayList<Bitmap> suitIcons;
    public Bitmap cardBack;

    /**
     * Screen width and height as floats, copied in initiate and used for layout in update.
     */
    public float x, y;
    /**
     * 1-based number of the round in play, 0 after reset; the score table fills this many columns.
     */
    public int roundNumber = 0;

    /**
     * Shows the trump picker; play clears it for an AI declarer and onTouchEvent clears it for the
     * user.
     */
    public volatile boolean showSetTrump = false;
    public boolean showChooseTrump = false;
    /**
     * showGame selects the table view; when it is false, showScore selects the score table, and
     * when both are false only the background is drawn.
     */
    public boolean showGame = true;
    public volatile boolean showScore = false;
    /**
     * Keeps play's outer loop running; onTouchEvent sets it when the button on the final score
     * screen is tapped.
     */
    public boolean newGame = true ;

    /**
     * All three constructors end in init, so a view built from code or from layout XML starts its
     * game thread at once.
     */
    public GameSurface(Context context) {
        super(context);
        init();
    }

    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters here: the card size must be set before getCards scales the card back, getCards
     * must run before dummyCard takes cardBack, and playerList and handsPosition must exist before
     * initiate resets the players and fills positions. The thread starts last, so play sees a
     * fully built view.
     */
    public void init() {

        this.gameSurfaceHolder = getHolder();

        width = GameActivity.width;
        height = GameActivity.height;
        // Card height is a tenth of the width less 50 px in integer math, and card width is three
        // quarters of that; for example, width 1050 gives 100 × 75.
        Card.cardHeight = (width - 50) / 10;
        Card.cardWidth = (int) Math.floor(0.75f * Card.cardHeight);

        cardsDeck = new Deck(getCards());
        playerList = new IPlayer[3];
        playerList[0] = new User(0,(width - Card.cardWidth) / 2,height/6 + Card.cardHeight + 30, this);
        playerList[1] = new AI(1,(width - ( 3 * Card.cardWidth)) / 2 - 30, height/6);
        playerList[2] = new AI(2,(width + Card.cardWidth) / 2 + 30, height/6);

        gameSequence = new ArrayList<Integer>();
        gameSequence.add(2);
        gameSequence.add(0);
        gameSequence.add(1);

        dummyCard = new Card(SuitEnum.CLUB, CardValueEnum.TWO,cardBack);
        turnList = new Card[3];
        turnListXY = new float[3][2];
        handsPosition = new float[3][2];

        initiate();
        GameActivity.gameView = this;
        thread = new Thread(this);
        thread.start();

    }

    /**
     * Draws one frame and holds the holder's lock, so frames from the game thread and the touch
     * thread never interleave. It returns false only while canvasUpdateLock is set or the surface
     * is invalid, and callers spin on that. An exception while drawing is dropped and still counts
     * as drawn; the frame is still posted, so the canvas is not left locked.
     */
    public boolean update() {

        Log.d("Thread Reference: ",thread.toString());
        // An interrupt from onDetachedFromWindow ends the game thread through run().
        if (Thread.currentThread().isInterrupted()) {
            throw new IllegalStateException("Game stopped");
        }

        Canvas canvas = null;
        try {
            synchronized (gameSurfaceHolder) {
                if (canvasUpdateLock) {
                    return false;
                }

                if (!gameSurfaceHolder.getSurface().isValid()) {
                    return false;
                }

                canvas = gameSurfaceHolder.lockCanvas();
                // The background covers the whole surface on every frame, so nothing from the
                // previous frame survives; play scales it to the screen size when the game starts.
                canvas.drawBitmap(gameBackground,0,0,null);
                if (showGame) {

                    /// Round Number
                    canvas.drawText("Round : " + roundNumber, roundPositionX,60,white);

                    /// Trump
                    canvas.drawText("Trump : ",60,60,white);

                    /// Player 1 Cards
                    canvas.drawText(playerList[1].getPoints(), handsPosition[1][0], handsPosition[1][1], white);
                    // Backs are fanned 20 px apart and shifted right by 10 px per missing card, so
                    // the fan stays centred on a ten-card spread; 6 cards give an offset of (10 −
                    // 6) · 20 / 2 = 40.
                    int cardDrawPOS = (10 - playerList[1].getCardsList().size()) * 20 / 2;
                    for (int i = 0; i < playerList[1].getCardsList().size(); i++)
                        canvas.drawBitmap(cardBack, 100 + i * 20 + cardDrawPOS, y / 5 + 50, null);
                    canvas.drawText("Player 1", playerOneNamePositionX, playerOneNamePositionY, white);

                    /// Player 2 Cards
                    canvas.drawText(playerList[2].getPoints(), handsPosition[2][0], handsPosition[2][1], white);
                    // Player 2's fan uses the same centring, anchored 400 px left of the right
                    // edge.
                    cardDrawPOS = (10 - playerList[2].getCardsList().size()) * 20 / 2;
                    for (int i = 0; i < playerList[2].getCardsList().size(); i++)
                        canvas.drawBitmap(cardBack, x - 400 + i * 20 + cardDrawPOS, y / 5 + 50, null);
                    canvas.drawText("Player 2", playerTwoNamePositionX, playerTwoNamePositionY, white);

                    /// User Cards (main)
                    canvas.drawText(playerList[0].getPoints(), handsPosition[0][0], handsPosition[0][1], white);
                    // The user's hand is centred with 5 px gaps: with x = 1050 and ten cards of
                    // width 75, the first card's left edge is (1050 − 10 · 80) / 2 = 125.
                    float usercardDrawPosX = (x - (playerList[0].getCardsList().size() * (Card.cardWidth + 5))) / 2;
                    float usercardDrawPosY = y * 13 / 20;
                    float usercardDrawPosYMax = usercardDrawPosY + Card.cardHeight;
                    // Any failure while drawing the hand is dropped, so the rest of the frame
                    // still draws.
                    try {
                        for (int i = 0; i < playerList[0].getCardsList().size(); i++) {
                            float usercardDrawPosXMin = usercardDrawPosX + i * (Card.cardWidth + 5);
                            float usercardDrawPosXMax = usercardDrawPosXMin + Card.cardWidth;
                            canvas.drawBitmap(playerList[0].getCardsList().get(i).image, usercardDrawPosXMin, usercardDrawPosY, null);
                            // Each drawn card's rectangle is stored by index and onTouchEvent
                            // hit-tests taps against these, so the rectangles match the hand only
                            // as of the last frame drawn.
                            playerList[0].setRect(new Rect((int)usercardDrawPosXMin,(int)usercardDrawPosY,(int)usercardDrawPosXMax,(int)usercardDrawPosYMax), i);
                        }
                    } catch (Exception e) {
                    }

                    /// Choose Trump
                    if (showSetTrump) {
                        // The icons sit 100 px apart with a 10 px inset, matching the 100 px bands
                        // that onTouchEvent maps back to suits.
                        for (int i = 0; i < 4; i++)
                            canvas.drawBitmap(suitIcons.get(i), sideStart + i * 100 + 10, upStart, null);
                    }

                    if (showChooseTrump) {
                        canvas.drawBitmap(trumpIcon, trumpPositionX, trumpPositionY, null);
                    }
                    // swappingCard is non-null only while an exchange animates.
                    if (swappingCard != null) {
                        canvas.drawBitmap(swappingCard.image, swappingfX, swappingfY, null);
                    }
                    for (int i = 0; i < 3; i++) {
                        if (turnList[i] != null) {
                            canvas.drawBitmap(turnList[i].image, turnListXY[i][0], turnListXY[i][1], null);
                        }
                    }
                }
                else if (showScore) {
                    // A fresh stroked paint outlines the grid and title; it is switched to filled
                    // 25 px text for the scores below.
                    Paint textPaint = new Paint();
                    textPaint.setColor(Color.WHITE);
                    textPaint.setStrokeWidth(2f);
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setTextSize(30);
                    Rect bounds = new Rect();
                    white.getTextBounds("  Player 1  ",0,12,bounds);
                    int h = bounds.height();

                    // The grid starts 150 px plus the width of the widest row label from the left.
                    // The rest of the width, less a 150 px right margin, is split into ten square
                    // cells: one per round and one for the total.
                    float xStart = 150 + white.measureText("  Player 1  ");
                    float xBoxWidth = (this.width - xStart - 150)/10;
                    // A quarter-cell inset positions text inside its cell.
                    float paddingX = xBoxWidth/4;
                    float paddingY = xBoxWidth/4;

                    canvas.drawText("Points Table",xStart + (xBoxWidth * 3) , 60, textPaint );
                    canvas.drawText("  Players  ", xStart - white.measureText("  Player 1  "), h + 100 + paddingY, white);
                    canvas.drawText("  Player 1  ", xStart - white.measureText("  Player 1  "), h + 100 + paddingY + xBoxWidth, white);
                    canvas.drawText("  Player 2  ", xStart - white.measureText("  Player 1  "), h + 100 + paddingY + 2*xBoxWidth, white);
                    canvas.drawText("  You  ", xStart - white.measureText("  Player 1  "), h + 100 + paddingY + 3 *xBoxWidth, white);

                    // Columns 0 to totalGame inclusive and four rows: a header row of round
                    // numbers and one row per player.
                    for (int i = 0; i <= totalGame ; i++) {
                        for (int j = 0; j < 4 ; j++) {
                            canvas.drawRect( xStart + i*xBoxWidth, 100 + j*xBoxWidth, xStart + (i+1)*xBoxWidth, 100 + (j+1)*xBoxWidth, textPaint);
                        }
                    }

                    textPaint.setTextSize(25);
                    textPaint.setStyle(Paint.Style.FILL);
                    // Row i shows playerList[i % 3], so rows 1, 2 and 3 hold Player 1, Player 2
                    // and the user (index 0), matching the labels drawn above; only rounds 1 to
                    // roundNumber have scores.
                    for (int i = 1; i < 4 ; i++)
                    for (int j = 1; j <= roundNumber ; j++) {
                        // Round j appears in column j − 1 and is read with the zero-based index j
                        // − 1, formatted to one decimal place.
                        canvas.drawText(String.format("%.1f", playerList[(i)%3].getScore(j - 1)), xStart + paddingX + ((j - 1)* xBoxWidth), h + 100 + paddingY + (i * xBoxWidth), textPaint);
                        // Negative scores are circled
                        if (playerList[(i)%3].getScore(j - 1) < 0 ) {
                            canvas.drawCircle(xStart + (xBoxWidth/2) + ((j - 1)* xBoxWidth), 100 + (xBoxWidth/2) + (i * xBoxWidth), (xBoxWidth/2) - 5.0f , red);
                        }
                    }

                    for (int i = 1; i <= totalGame ; i++) {
                        canvas.drawText(""+ i, xStart + paddingX + (i - 1) * xBoxWidth, h + 100 + paddingY, textPaint);
                    }
                    // "T" heads the totals column, which sits at index totalGame.
                    canvas.drawText("T", xStart + paddingX + totalGame * xBoxWidth, h + 100 + paddingY, textPaint);

                    for (int i = 1; i <= 3 ; i++) {
                        canvas.drawText(String.format("%.1f",playerList[(i)%3].getTotalScore()), xStart + paddingX + totalGame * xBoxWidth, h + 100 + paddingY + (i * xBoxWidth), textPaint);
                        if (playerList[(i)%3].getTotalScore() < 0 ) {
                            canvas.drawCircle(xStart + (xBoxWidth/2) + totalGame * xBoxWidth, 100 + (xBoxWidth/2) + (i * xBoxWidth), (xBoxWidth/2) - 5.0f , red);
                        }
                    }

                    String buttonName;
                    // After the last round the button starts a new game; before that it continues
                    // to the next round.
                    if (roundNumber == totalGame) {
                        buttonName = "  New Game  ";
                    }
                    else {
                        buttonName = "  Continue  ";
                    }
                    float buttonSize = white.measureText(buttonName);
                    // The button spans 1.5 label widths, ends half a label width from the right
                    // edge, and occupies the cell row one below the table's bottom.
                    newGameOrContinue = new Rect((int)(this.width - buttonSize*2),(int)(100 + xBoxWidth*5), (int)(this.width - buttonSize*.5), (int)(100 + xBoxWidth*6));
                    // The shared white paint is switched to fill, then to black for the label, and
                    // restored to white fill afterwards because every other text draw uses it.
                    white.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawRect(newGameOrContinue, white);
                    white.setColor(Color.BLACK);

                    canvas.drawText(buttonName, newGameOrContinue.centerX() - (buttonSize /2), newGameOrContinue.centerY() + 10, white);
                    white.setColor(Color.WHITE);
                    white.setStyle(Paint.Style.FILL);

                    if (roundNumber == totalGame) {
                        String winnerName;
                        // The user wins when their total is at least each AI total, so ties go to
                        // the user.
                        if (playerList[0].getTotalScore() >= playerList[1].getTotalScore() && playerList[0].getTotalScore() >= playerList[2].getTotalScore()) {
                            winnerName = "  YOU WON !!  ";
                        }
                        else {
                            winnerName = "  YOU LOSE !!  ";
                        }
                        // The result text sits in the empty cell row between the table and the
                        // button.
                        canvas.drawText( winnerName , (this.width - (white.measureText(winnerName)))/2, (100 + xBoxWidth * 4) + (xBoxWidth * 3) / 4 , white);
                    }

                }
                // Posting inside the holder lock keeps the draw and the post together; canvas is
                // then set to null so the catch block does not post it a second time.
                gameSurfaceHolder.unlockCanvasAndPost(canvas);
                canvas = null;
            }
        }
        catch (Exception e) {
            // Only a canvas that was still locked when an exception occurred is posted here.
            if (canvas != null) {
                gameSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
        return true;
    }

    /**
     * Runs on the game thread. Each pass of the outer loop is one full game of totalGame rounds,
     * and each round deals, settles trump, exchanges cards, plays ten tricks and shows the score
     * table. Wherever the user must act, it raises a flag, draws, and sleeps in a polling loop
     * until onTouchEvent changes that flag.
     */
    public void play() {
        int tricksPerRound = 10;
        // Scaled once per call; update draws it at (0, 0) on every frame.
        gameBackground = Bitmap.createScaledBitmap(gameBackground,width,height,false);
        while (newGame) {
            // Cleared at once, so only a tap on the final score screen's button starts another
            // game.
            newGame = false;
        reset();
        for (int i = 0; i < totalGame; i++) {
            showGame = true;
            roundNumber = i + 1;

            // Moves the first declarer to the end: [2, 0, 1] becomes [0, 1, 2], then [1, 2, 0], so
            // the right to declare first passes around the table each round.
            gameSequence.add(2,gameSequence.remove(0));

            // The user leads this round; playerTurn lets onTouchEvent accept a trump pick.
            if (gameSequence.get(0) == 0) {
                playerTurn = true;
            }

//            Assigning the number of hands each player has to make
            playerList[gameSequence.get(0)].setTotalHandsToMake(5);
            playerList[gameSequence.get(1)].setTotalHandsToMake(3);
            playerList[gameSequence.get(2)].setTotalHandsToMake(2);

            cardsDeck.shuffleDeck();

            // Only five cards each are dealt before trump is chosen; the other five follow once it
            // is set.
            distributeCards(5);

            showSetTrump = true;

            while (!update());

            // For a user declarer, onTouchEvent picks the suit, deals the second five cards and
            // clears showSetTrump, which ends this wait.
            if (playerTurn) {

                while (showSetTrump) {
                    sleep(30);
                }

            } else {
                // An AI declarer picks trump while it holds only its first five cards, and then
                // the same steps the touch handler takes follow here.
                trump = ((AI) playerList[gameSequence.get(0)]).setTrump();
                sleep(200);
                setTrumpIcon();
                showSetTrump = false;
                showChooseTrump = true;
                distributeCards(5);
            }

            // The icon moves from its place in the picker to the trump label.
            makeTrumpTransition();
            sleep(200);

            // fetchingGoingOn sends taps to the exchange handling while penaltySwaps runs.
            fetchingGoingOn = true;

            penaltySwaps();

            fetchingGoingOn = false;

            // The first declarer leads the first trick; after that, each trick's winner leads the
            // next.
            int winnerId = gameSequence.get(0);

            for (int j = 0; j < tricksPerRound; j++) {

                // The leader may play any card.
                playerList[winnerId].setAllValid(true);

                // k covers three consecutive indices from the leader, so play goes in index order
                // with wrap-around: if leader 2 plays first, 0 and then 1 follow.
                for (int k = winnerId; k < winnerId + 3; k++) {

                    int currentPlayer = k % 3;

                    if (currentPlayer == 0) {
                        // playerTurn lets onTouchEvent record the tapped card's index in
                        // playerMove and clear the flag.
                        playerTurn = true;
                        turnList[0] = playerList[0].makeMove();
                        // The user's card moves from the on-screen rectangle last recorded for the
                        // chosen index.
                        makeTransition(0 , playerList[0].getCardsRectangle(((User) playerList[0]).playerMove).left , playerList[0].getCardsRectangle(((User) playerList[0]).playerMove).top);
                    }

                    if (currentPlayer != 0) {
                        turnList[currentPlayer] = playerList[currentPlayer].makeMove();
                        // An AI card starts from that player's hands-made label.
                        makeTransition(currentPlayer , handsPosition[currentPlayer][0], handsPosition[currentPlayer][1]);
                    }

                    // Validity is reset once a player has played, so it does not carry over into
                    // the next trick.
                    playerList[currentPlayer].setAllValid(false);

                    // Each following player is restricted by the leader's card, not by the
                    // previous card; the third player's turn makes no call because nobody follows.
                    if (k < winnerId + 2) {
                        playerList[(k + 1)%3].markValidMoves(turnList[winnerId]);
                    }

                    sleep(200);
                }

                // The trick's winner leads the next trick.
                winnerId = checkWinner(winnerId);
                makeWinningTransition(winnerId);

                for (int k = 0; k < 3; k++) {
                    // Played cards go back into the deck; the ten tricks return all thirty dealt
                    // cards, so the next round's shuffle has the full deck.
                    cardsDeck.addCard(turnList[k]);
                    turnList[k] = null;
                }
                playerList[winnerId].incrementTotalHandsMadeTillNow();
                while (!update());
            }

            // Leaving the table view hands the screen to the score table.
            showChooseTrump = false;
            showGame = false;

            for (int j = 0; j < 3; j++) {
                // addScore receives the number of hands each player made this round.
                playerList[j].addScore(playerList[j].getTotalHandsMadeTillNow());
            }

            showScore = true;
            while (!update());

            // onTouchEvent clears showScore when the button is tapped, which ends the round; after
            // the last round it also sets newGame, so the outer loop starts over.
            while (showScore){
                sleep(30);
            }
        }

        }

    }

    // Returns the index of the player who wins the hand started by winnerId
    public int checkWinner(int winnerId) {
        int winner = winnerId;
        // addFactor % 3 steps through the two players after the leader in play order; for leader 2
        // it checks 0 and then 1.
        int addFactor = winnerId + 1;
        // Each challenger is compared with the best card so far. On the same suit, the higher
        // cardValue ordinal wins; on a different suit, only a trump takes over. Example: leader 1
        // plays a non-trump card, player 2 plays a trump and player 0 follows the lead suit.
        // Player 2 takes the lead in the first step and keeps it in the second, because player 0's
        // card neither matches trump nor is trump.
        if (turnList[winnerId].suit == turnList[ addFactor % 3 ].suit) {
            if (turnList[winnerId].cardValue.ordinal() < turnList[ addFactor % 3 ].cardValue.ordinal()) {
                winner = addFactor % 3;
            }
        }
        else if (turnList[addFactor % 3].suit == trump) {
            winner = addFactor % 3;
        }
        // The second comparison pits the third player against whoever won the first.
        addFactor++;
        if (turnList[winner].suit == turnList[ addFactor % 3 ].suit) {
            if (turnList[winner].cardValue.ordinal() < turnList[ addFactor % 3 ].cardValue.ordinal()) {
                winner = addFactor % 3;
            }
        }
        else if (turnList[addFactor % 3].suit == trump) {
            winner = addFactor % 3;
        }
        return winner;
    }

    // Players with extra points take cards from players who fell short, giving one back for each
    public void penaltySwaps() {

        // Positive extra points put a player in retrieverList, and these players take cards.
        // Negative extra points put a player in giverList, and these players give cards. The
        // shorter list drives the outer loop. In the first branch the card count comes from the
        // retriever's points; in the second it comes from the giver's negated points. Every card
        // taken is matched by one card given back.
        ArrayList<Integer> retrieverList = new ArrayList<Integer>();
        ArrayList<Integer> giverList = new ArrayList<Integer>();

        for (int i = 0; i < 3; i++) {
            if (playerList[i].getExtraPoints() > 0) {
                retrieverList.add(i);
            } else if (playerList[i].getExtraPoints() < 0) {
                giverList.add(i);
            }
        }
        // With three players, the shorter list holds at most one index, so each branch's outer
        // loop runs at most once and its inner loop empties the longer list.
        int size1 = retrieverList.size();
        int size2 = giverList.size();

        if (size1 >= size2) {
            for (int i = 0; i < size2; i++) {
                int giver = giverList.remove(0);
                for (int j = 0; j < size1; j++) {
                    int retriever = retrieverList.remove(0);
                    // The number of exchanges with this giver equals the retriever's extra points;
                    // for example, 2 means two take-and-return exchanges.
                    int points = playerList[retriever].getExtraPoints();
                    if (retriever == 0) {
                        for (int k = 0; k < points; k++) {
                            // A random index from 0 to 9 is drawn from the giver's hand; every
                            // exchange gives one card back, so the giver holds ten cards again
                            // before the next draw.
                            int index = (int) (Math.random() * 10);
                            Card temp = playerList[giver].getCardsList().remove(index);
                            // The giver here is always an AI, since the user is the retriever, so
                            // the card travels face down.
                            swappingCard = dummyCard;
                            makeSwapTransition(giver,retriever);
                            // playerToGive tells onTouchEvent where the user's returned card goes.
                            playerToGive = giver;
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            while (!update());

                            sleep(200);
                            // The game thread waits here until the user taps a card; onTouchEvent
                            // moves that card to the giver and then clears playerIsFetching.
                            playerIsFetching = true;
                            while (playerIsFetching)
                            {
                                sleep(30);
                            }
                            sleep(200);
                        }
                    }
                    else {
                        for (int k = 0; k < points; k++) {
                            int index = (int) (Math.random() * 10);
                            Card temp = playerList[giver].getCardsList().remove(index);
                            // A card leaving the user's hand is shown face up, while an AI's card
                            // travels as a card back.
                            if (giver == 0) {
                                swappingCard = temp;
                            }
                            else {
                                swappingCard = dummyCard;
                            }
                            makeSwapTransition(giver,retriever);
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            swappingCard = null;
                            while (!update());

                            sleep(200);
                            // The AI retriever chooses its own card to give back, and that card
                            // always travels face down.
                            Card temp1 = playerList[retriever].returnCard();
                            swappingCard = dummyCard;
                            makeSwapTransition(retriever,giver);
                            playerList[giver].addCard(temp1);
                            playerList[giver].sort();
                            swappingCard = null;
                            while (!update());

                            sleep(200);
                        }
                    }

                    // Extra points are set to zero once this pair has been settled.
                    playerList[retriever].setExtraPoints(0);
                }
                playerList[giver].setExtraPoints(0);
            }

        }
        else {
            // Mirrors the branch above with the roles of the lists swapped; the exchange count now
            // comes from the giver's shortfall.
            for (int i = 0; i < size1; i++) {
                int retriever = retrieverList.remove(0);
                for (int j = 0; j < size2; j++) {
                    int giver = giverList.remove(0);
                    // Negated: extra points of −2 give two exchanges.
                    int points = playerList[giver].getExtraPoints() * -1;
                    if (retriever == 0) {
                        for (int k = 0; k < points; k++) {
                            int index = (int) (Math.random() * 10);
                            Card temp = playerList[giver].getCardsList().remove(index);
                            swappingCard = dummyCard;
                            makeSwapTransition(giver,retriever);
                            playerToGive = giver;
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            while (!update());

                            sleep(200);
                            playerIsFetching = true;
                            while (playerIsFetching)
                            {
                                sleep(30);
                            }
                            sleep(200);
                        }
                    }
                    else {
                        for (int k = 0; k < points; k++) {
                            int index = (int) (Math.random() * 10);
                            Card temp = playerList[giver].getCardsList().remove(index);
                            if (giver == 0) {
                                swappingCard = temp;
                            }
                            else {
                                swappingCard = dummyCard;
                            }
                            makeSwapTransition(giver,retriever);
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            swappingCard = null;
                            while (!update());

                            sleep(200);
                            Card temp1 = playerList[retriever].returnCard();
                            swappingCard = dummyCard;
                            makeSwapTransition(retriever,giver);
                            playerList[giver].addCard(temp1);
                            playerList[giver].sort();
                            swappingCard = null;
                            while (!update());

                            sleep(200);
                        }
                    }

                    playerList[giver].setExtraPoints(0);
                }
                playerList[retriever].setExtraPoints(0);
            }

        }
    }

    /**
     * Moves swappingCard from the giver's anchor to the retriever's in 100 equal steps, redrawing
     * after each, and then hides it. From x 140 to x 650, for example, the card moves 5.1 px per
     * frame. Callers set swappingCard before calling, and the call returns only when the animation
     * has finished.
     */
    public void makeSwapTransition(int giver, int retriever ) {
        swappingfX = handsPosition[giver][0];
        swappingfY = handsPosition[giver][1];
        swappingsX = handsPosition[retriever][0];
        swappingsY = handsPosition[retriever][1];
        float stepX = (swappingsX - swappingfX)/100;
        float stepY = (swappingsY - swappingfY)/100;
        for (int i = 0; i < 100; i++) {
            swappingfX += stepX;
            swappingfY += stepY;
            while (!update());
        }
        swappingCard = null;
        while (!update());
    }

    /**
     * Builds the paints and computes every layout position from the screen size. handsPosition
     * serves both as label anchors and as animation end points, so moving one moves the other;
     * reset runs first and needs only playerList.
     */
    public void initiate() {
        reset();
        this.x = width;
        this.y = height;
        white = new Paint();
        white.setColor(Color.WHITE);
        white.setTextSize(40);
        gray = new Paint();
        gray.setColor(Color.GRAY);
        gray.setTextSize(50);
        red = new Paint();
        red.setColor(Color.RED);
        red.setStyle(Paint.Style.STROKE);
        red.setStrokeWidth(2);
        handsSize = white.measureText("5/5");
        // Centred on the widest label, "Round : 9".
        roundPositionX = (this.x - white.measureText("Round : 9"))/2;
        // The user's anchor sits 20 px above the top of the hand row, which update draws at y · 13
        // / 20.
        handsPosition[0][0] = this.x/2 - handsSize;
        handsPosition[0][1] = this.y * 13 / 20 - 20;
        // The AI anchors line up with the fans that update draws from x 100 and from x − 400.
        handsPosition[1][0] = 100 + 40 + handsSize ;
        handsPosition[1][1] = this.y/5 + 30;
        handsPosition[2][0] = this.x - 400 + 40 + handsSize ;
        handsPosition[2][1] = this.y/5 + 30;
        playerOneNamePositionX = (100 + 40) + handsSize/2;
        playerOneNamePositionY = (this.y/5 + 30) + 60 + Card.cardHeight;
        playerTwoNamePositionX = this.x - 350 + handsSize/2;
        playerTwoNamePositionY = (this.y/5 + 30) + 60 + Card.cardHeight;
        userNamePositionX = this.x / 2 - white.measureText("You") + 10;
        userNamePositionY = this.y * 13 / 20 + 40 + Card.cardHeight;
        trumpPositionX = white.measureText("Trump : ") + 50;
        trumpPositionY = 10;
        // Centres the 440 × 100 px picker; width 1050 gives sideStart 305.
        sideStart = (width - 440) / 2;
        upStart = (height - 100) / 2;
        scorePositionX = (this.x - gray.measureText("Score"))/2;
    }

    /**
     * Called by initiate and at the start of each game in play.
     */
    public void reset() {
        for (int i = 0; i < 3; i++) {
            playerList[i].reset();
        }
        roundNumber = 0;
    }

    /**
     * All three played cards move together toward the winner's score label over MAX_FPS (25)
     * redraws.
     */
    public void makeWinningTransition(int winnerId) {
        float destX = handsPosition[winnerId][0];
        float destY = handsPosition[winnerId][1];
        float[] stepsX = new float[3];
        float[] stepsY = new float[3];
        for (int i = 0; i < 3; i++) {
            // Each card gets its own step, so all three arrive together; a card 250 px left of the
            // target moves 10 px per frame.
            stepsX[i] = (destX - turnListXY[i][0])/MAX_FPS;
            stepsY[i] = (destY - turnListXY[i][1])/MAX_FPS;
        }
        for (int i = 0; i < MAX_FPS; i++) {
            for (int j = 0; j < 3; j++) {
                turnListXY[j][0] += stepsX[j];
                turnListXY[j][1] += stepsY[j];
            }
            while (!update());
        }
    }

    /**
     * The card starts at (startX, startY) and reaches the player's coordinates after MAX_FPS
     * (25) redraws.
     * Example: a start of 500 and a target of 250 move it −10 px per frame.
     */
    public void makeTransition(int player , float startX, float startY) {
        float destX = playerList[player].getXCoordinate();
        float destY = playerList[player].getYCoordinate();
        Log.e("Coordinate X Start: ",""+destX);
        Log.e("Coordinate Y Start: ",""+destY);
        float stepX = (destX - startX)/MAX_FPS;
        float stepY = (destY - startY)/MAX_FPS;
        // Resets the slot's position to the start point, since the previous trick left it at the
        // gathering target.
        turnListXY[player][0] = startX;
        turnListXY[player][1] = startY;
        for (int i = 0; i < MAX_FPS; i++) {
            turnListXY[player][0] += stepX;
            turnListXY[player][1] += stepY;
            while (!update());
        }
    }

    /**
     * Moves trumpIcon from the chosen suit's place in the picker to the trump label in MAX_FPS
     * steps. The current trumpPosition is read as the destination first, and the animation ends on
     * that same point, so the next round reads the same destination again.
     */
    public void makeTrumpTransition() {
        float destX = trumpPositionX;
        float destY = trumpPositionY;
        trumpPositionX = sideStart;
        trumpPositionY = upStart;

        // The offsets follow the picker's 100 px spacing and its suit order.
        if (trump.ordinal() == SuitEnum.CLUB.ordinal()) {
            trumpPositionX += 0;
        }
        else if (trump.ordinal() == SuitEnum.HEART.ordinal()) {
            trumpPositionX += 100;
        }
        else if (trump.ordinal() == SuitEnum.SPADE.ordinal()) {
            trumpPositionX += 200;
        }
        else if (trump.ordinal() == SuitEnum.DIAMOND.ordinal()) {
            trumpPositionX += 300;
        }

        float stepX =  (destX - trumpPositionX)/MAX_FPS;
        float stepY = (destY - trumpPositionY)/MAX_FPS;
        for (int i = 0; i < MAX_FPS; i++) {
            trumpPositionX += stepX ;
            trumpPositionY += stepY;
            while (!update());
        }
        while (!update());
    }

    /**
     * Draws one frame, then runs the whole game. An IllegalStateException from update or sleep
     * after an interrupt ends the thread quietly; one thrown without an interrupt is rethrown.
     */
    @Override
    public void run() {
        try {
            while (!update());
            play();
        } catch (IllegalStateException e) {
            if (!thread.isInterrupted()) {
                throw e;
            }
        }
    }

    /**
     * The view is gone with its activity, so its game thread is stopped.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thread.interrupt();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Only finger lifts are handled, and every event is consumed by returning true.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // These locals hide the x and y fields that hold the screen size.
            float x = e.getX();
            float y = e.getY();
            if (showGame) {
                // During exchanges, taps are handled only here, so trump picking and card play are
                // ignored.
                if (fetchingGoingOn) {
                    if (playerIsFetching) {
                        int clickedX = (int)x;
                        int clickedY = (int)y;
                        int size = playerList[0].getCardsList().size();
                        for (int i = 0; i < size; i++) {
                            // Each card's hit box is the rectangle update stored most recently.
                            if (playerList[0].getCardsRectangle(i).contains(clickedX,clickedY)) {

                                // The card is removed, moved to playerToGive and added there
                                // before playerIsFetching is cleared, so the waiting game thread
                                // resumes only once the giver holds it; the animation runs on this
                                // touch thread.
                                Card temp = playerList[0].getCardsList().remove(i);
                                swappingCard = temp;
                                makeSwapTransition(0,playerToGive);
                                swappingCard = null;
                                playerList[playerToGive].addCard(temp);
                                playerList[playerToGive].sort();
                                playerIsFetching = false;
                                while (!update());
                                break;
                            }
                        }
                    }
                } else if (showSetTrump && playerTurn) {
                    // The picker is 440 × 100 px and is split into 100 px bands, one per icon drawn
                    // 100 px apart; the last runs to the edge. Example: a tap 250 px right of
                    // sideStart gives w = 2.5, which is SPADE.
                    if (x >= sideStart && x <= sideStart + 440) {
                        if (y >= upStart && y <= upStart + 100) {
                            float xPos = x - sideStart;
                            float w = xPos / 100;
                            if (w <= 1) {
                                trump = SuitEnum.CLUB;
                            } else if (w <= 2) {
                                trump = SuitEnum.HEART;
                            } else if (w <= 3) {
                                trump = SuitEnum.SPADE;
                            } else {
                                trump = SuitEnum.DIAMOND;
                            }
                            // These steps mirror the AI branch in play (icon, second deal, hide
                            // the picker), and clearing showSetTrump releases play's wait.
                            setTrumpIcon();
                            distributeCards(5);
                            showSetTrump = false;
                            showChooseTrump = true;
                            while (!update());
                        }
                    }
                } else if (playerTurn) {
                    // A tap counts only on a card the user may play: any card when leading,
                    // otherwise one marked valid.
                    int size = playerList[0].getCardsList().size();
                    int clickedX = (int) x;
                    int clickedY = (int) y;
                    for (int i = 0; i < size; i++) {
                        // An exception for one card is dropped and the next card is checked.
                        try {
                            if (playerList[0].getAllValid() || playerList[0].isValid(i)) {
                                if (playerList[0].getCardsRectangle(i).contains(clickedX, clickedY)) {
                                    ((User) playerList[0]).playerMove = i;
                                    // Clearing playerTurn marks the move as chosen; play then
                                    // reads playerMove to find the card's start rectangle.
                                    playerTurn = false;
                                    break;
                                }
                            }
                        } catch (Exception exceptionIn) {
                        }
                    }
                }
            }
            else if (showScore) {
                // Clearing showScore releases play's wait; newGame is set only after the last
                // round, so earlier taps continue the game.
                if (newGameOrContinue.contains((int)x,(int)y)) {
                    if (roundNumber == totalGame) {
                        newGame = true;
                    }
                    showScore = false;
                }
            }
        }
        return true;
    }

    /**
     * Maps trump to its icon by the suitIcons load order, the same order the picker uses.
     */
    public void setTrumpIcon() {
        if (trump.ordinal() == SuitEnum.CLUB.ordinal()) {
            trumpIcon = suitIcons.get(0);
        }
        else if (trump.ordinal() == SuitEnum.HEART.ordinal()) {
            trumpIcon = suitIcons.get(1);

        }
        else if (trump.ordinal() == SuitEnum.SPADE.ordinal()) {
            trumpIcon = suitIcons.get(2);
        }

        else if (trump.ordinal() == SuitEnum.DIAMOND.ordinal()) {
            trumpIcon = suitIcons.get(3);
        }
    }

    /**
     * Deals m cards to each player round-robin from player 0, then sorts every hand. With m = 5,
     * 15 cards are drawn and player 0 gets draws 1, 4, 7, 10 and 13; the deck must hold 3 · m
     * cards.
     */
    public void distributeCards(int m) {
        for (int i = 0; i < m * 3; i++) {
            playerList[i % 3].addCard(cardsDeck.removeCard());
        }
        for (int i = 0; i < 3; i++) {
            playerList[i].sort();
        }
    }

    /**
     * Loads the shared bitmaps as a side effect: the card back scaled to the card size, the
     * background, and four suit icons scaled to 70 px. It returns the deck's 30 cards: seven clubs
     * and seven diamonds from eight to ace, and eight spades and eight hearts from seven to ace.
     * Card.cardWidth and Card.cardHeight must be set first.
     */
    public ArrayList<Card> getCards () {
        ArrayList<Card> tempList = new ArrayList<>();
        suitIcons = new ArrayList<>();
        cardBack = BitmapFactory.decodeResource(getResources(), R.drawable.cardback);
        cardBack = Bitmap.createScaledBitmap(cardBack,Card.cardWidth, Card.cardHeight,false);
        gameBackground = BitmapFactory.decodeResource( getResources(), R.drawable.gamebackground);
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.club ), 70,70, false));
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.heart ), 70,70, false));
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.spade ), 70,70, false));
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.diamond ), 70,70, false));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.EIGHT, BitmapFactory.decodeResource(getResources(),R.drawable.eight_of_clubs)));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.NINE, BitmapFactory.decodeResource(getResources(),R.drawable.nine_of_clubs)));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.TEN, BitmapFactory.decodeResource(getResources(),R.drawable.ten_of_clubs)));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.JACK, BitmapFactory.decodeResource(getResources(),R.drawable.jack_of_clubs)));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.QUEEN, BitmapFactory.decodeResource(getResources(),R.drawable.queen_of_clubs)));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.KING, BitmapFactory.decodeResource(getResources(),R.drawable.king_of_clubs)));
        tempList.add(new Card(SuitEnum.CLUB,CardValueEnum.ACE, BitmapFactory.decodeResource(getResources(),R.drawable.ace_of_clubs)));

        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.SEVEN, BitmapFactory.decodeResource(getResources(),R.drawable.seven_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.EIGHT, BitmapFactory.decodeResource(getResources(),R.drawable.eight_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.NINE, BitmapFactory.decodeResource(getResources(),R.drawable.nine_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.TEN, BitmapFactory.decodeResource(getResources(),R.drawable.ten_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.JACK, BitmapFactory.decodeResource(getResources(),R.drawable.jack_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.QUEEN, BitmapFactory.decodeResource(getResources(),R.drawable.queen_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.KING, BitmapFactory.decodeResource(getResources(),R.drawable.king_of_spades)));
        tempList.add(new Card(SuitEnum.SPADE,CardValueEnum.ACE, BitmapFactory.decodeResource(getResources(),R.drawable.ace_of_spades)));

        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.SEVEN, BitmapFactory.decodeResource(getResources(),R.drawable.seven_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.EIGHT, BitmapFactory.decodeResource(getResources(),R.drawable.eight_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.NINE, BitmapFactory.decodeResource(getResources(),R.drawable.nine_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.TEN, BitmapFactory.decodeResource(getResources(),R.drawable.ten_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.JACK, BitmapFactory.decodeResource(getResources(),R.drawable.jack_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.QUEEN, BitmapFactory.decodeResource(getResources(),R.drawable.queen_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.KING, BitmapFactory.decodeResource(getResources(),R.drawable.king_of_hearts)));
        tempList.add(new Card(SuitEnum.HEART,CardValueEnum.ACE, BitmapFactory.decodeResource(getResources(),R.drawable.ace_of_hearts)));

        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.EIGHT, BitmapFactory.decodeResource(getResources(),R.drawable.eight_of_diamonds)));
        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.NINE, BitmapFactory.decodeResource(getResources(),R.drawable.nine_of_diamonds)));
        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.TEN, BitmapFactory.decodeResource(getResources(),R.drawable.ten_of_diamonds)));
        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.JACK, BitmapFactory.decodeResource(getResources(),R.drawable.jack_of_diamonds)));
        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.QUEEN, BitmapFactory.decodeResource(getResources(),R.drawable.queen_of_diamonds)));
        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.KING, BitmapFactory.decodeResource(getResources(),R.drawable.king_of_diamonds)));
        tempList.add(new Card(SuitEnum.DIAMOND,CardValueEnum.ACE, BitmapFactory.decodeResource(getResources(),R.drawable.ace_of_diamonds)));
        return tempList;
    }

    /**
     * An interrupt is printed and ends the game thread through run().
     */
    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is set again after catching, so update and run still see the
            // thread as interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Game stopped", e);
        }
    }
}
