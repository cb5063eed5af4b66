/*
 * Runs a three-player trick-taking card game on a background thread and draws it onto this
 * SurfaceView. The thread started in init runs play(), which loops over rounds: rotate the lead,
 * deal, settle trump, swap cards by extraPoints, play ten tricks, score, then wait on the score
 * table. Each animation step or state change calls update(), which redraws the whole frame from
 * the shared fields. onTouchEvent runs on the UI thread and reaches the game thread only through
 * flags such as showSetTrump, playerTurn, playerIsFetching and showScore, which play() polls with
 * sleep(30). Detaching the view interrupts the thread, and run() turns that into a quiet exit.
 */
package game.nilesh.cards325;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Surface whose thread runs the complete game
 */
public class GameSurface extends SurfaceView implements Runnable{
    public SurfaceHolder gameSurfaceHolder;
    public Deck cardsDeck;
    public boolean newGame = true;
    /**
     * Screen width and height as floats, copied in initiate and used for most layout arithmetic in
     * update.
     */
    public float x;
    public float y;
    /**
     * Bitmap drawn in the top bar while showChooseTrump is set; setTrumpIcon picks it from
     * suitIcons.
     */
    public Bitmap trumpIcon = null;
    public Player[] playerList;
    /**
     * Per player id, the [x, y] where the hand count text is drawn; it is also the start or end
     * point of swap animations, AI card plays and the trick-winning animation.
     */
    public float[][] handsPosition;
    public int height;
    public int width;
    /**
     * Player ids in turn order for the current round; index 0 leads, picks trump and gets a target
     * of 5 hands, index 1 gets 3 and index 2 gets 2. play() rotates it before each round.
     */
    public ArrayList<Integer> gameSequence;
    public Thread thread;
    /**
     * Round being played, counted from 1; reset sets it to 0, and the score table fills this many
     * columns.
     */
    public int roundNumber = 0;
    public float roundPositionX;
    public float playerOneNamePositionX,playerOneNamePositionY;
    public float playerTwoNamePositionX,playerTwoNamePositionY;
    public float userNamePositionX,userNamePositionY;
    public float handsSize;
    /**
     * Static, so one trump is shared by every instance; set either by a suit tap in onTouchEvent
     * or by the leading AI in play().
     */
    public static Suit trump;
    /**
     * Where trumpIcon is drawn; makeTrumpTransition moves these from the suit panel back to the
     * top-bar values initiate gives them.
     */
    public float trumpPositionX,trumpPositionY;
    /**
     * Set by the game thread to show the suit panel and cleared by onTouchEvent once the user
     * picks a suit, which releases the polling loop in play().
     */
    public volatile boolean showSetTrump = false;
    public boolean showChooseTrump = false;
    public boolean showGame = true;
    public volatile boolean showScore = false;
    /**
     * Set by the game thread when the user must act; onTouchEvent clears it after a valid card tap
     * or a trump tap.
     */
    public volatile boolean playerTurn = false;
    /**
     * True only while penaltySwaps runs, so onTouchEvent routes taps to giving a card back instead
     * of playing one.
     */
    public boolean fetchingGoingOn = false;
    /**
     * Player id that receives the card the user taps while playerIsFetching is set.
     */
    public int playerToGive;
    public volatile boolean playerIsFetching = false;
    public Bitmap cardBack;
    public Bitmap gameBackground;
    public Paint white;
    public Paint gray;
    public Paint red;
    public float scorePositionX;
    /**
     * Drawn top-left position of each desk card, indexed by player id like turnList.
     */
    public float[][] turnListXY;
    /**
     * Card each player id has put on the desk in the current trick, or null; static like trump.
     */
    public static Card[] turnList;
    /**
     * Suit icons in the order club, heart, spade, diamond; setTrumpIcon, the panel hit test and
     * makeTrumpTransition all rely on this order.
     */
    public ArrayList<Bitmap> suitIcons;
    /**
     * Top-left corner of the suit choice panel, shared by its drawing, its hit test and the start
     * of the trump animation.
     */
    public float sideStart,upStart;
    /**
     * Card drawn in flight during a swap; null hides it.
     */
    public Card swappingCard = null;
    /**
     * swappingfX and swappingfY hold the card's current drawn position, swappingsX and swappingsY
     * its destination.
     */
    public float swappingfX;
    public float swappingfY;
    public float swappingsX;
    public float swappingsY;
    /**
     * Built with the card-back bitmap, so a swap between hands can be drawn face down.
     */
    public Card dummyCard;
    public UpdatingThread updating;
    /**
     * Rectangle of the score table's button, rebuilt on every score frame and hit-tested in
     * onTouchEvent.
     */
    public Rect newGameOrContinue;
    /**
     * Rounds per game; the score table has this many round columns plus one total column.
     */
    public int totalGame = 9;
    /**
     * Used as the step count of the card and trump animations, one redraw per step.
     */
    public final int MAX_FPS = 40;

    /**
     * Initialise Game Variables
     * @param context : context of the parent activity
     */
    public GameSurface(Context context) {
        super(context);
        init();
    }

    /**
     * Each constructor runs init, so a view inflated from a layout starts its game thread as well.
     */
    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        init();
    }

    /**
     * Initialize Game Variables
     */
    public void init(){
        gameSurfaceHolder = getHolder();
        width = GameActivity.width;
        height = GameActivity.height;
        // Card size follows screen width so ten cards fit across: width 1080 gives height (1080 -
        // 50) / 10 = 103 and width floor(103 * 0.75) = 77.
        Card.cardHeight = (width-50)/10;
        Card.cardWidth = (int)Math.floor(Card.cardHeight*0.75f);
        // getCards must run after the card size is set, since it scales cardBack to that size, and
        // before dummyCard is built, which needs cardBack.
        cardsDeck = new Deck(getCards());
        playerList = new Player[3];
        // Player 0 is the human user, players 1 and 2 are computer players; makeTransition moves
        // each played card to the player's x and y.
        playerList[0] = new User(0,(width-Card.cardWidth)/2,height/6+Card.cardHeight+30,this);
        playerList[1] = new AI(1,(width-Card.cardWidth*3)/2 - 30,height/6);
        playerList[2] = new AI(2,(width+Card.cardWidth)/2 + 30,height/6);
        gameSequence = new ArrayList<>();
        // Starts as [2, 0, 1]; the first rotation in play() turns it into [0, 1, 2], so the user
        // leads round 1.
        gameSequence.add(2);
        gameSequence.add(0);
        gameSequence.add(1);
        dummyCard = new Card(Suit.CLUB,CardValue.TWO,cardBack);
        turnList = new Card[3];
        turnListXY = new float[3][2];
        handsPosition = new float[3][2];
        // initiate calls reset on every player, so playerList has to be filled first.
        initiate();
        GameActivity.gameView = this;
        thread = new Thread(this);
        // The thread starts last, once every field that update and play read has been set.
        thread.start();
    }

    /**
     * Update the display , called from the gameThread every time on position changed
     * @return : false if the surface is not valid yet, otherwise true
     */
    public boolean update(){
        // Callers loop on while(!update()) until the surface is valid. A throw while drawing is
        // swallowed and still returns true, so those loops end.
        // An interrupt from onDetachedFromWindow ends the game thread through run().
        if (Thread.currentThread().isInterrupted()) {
            throw new IllegalStateException("Game stopped");
        }
        try {
            if (!gameSurfaceHolder.getSurface().isValid()) { // make sure surface is valid
                return false;
            }
            // The background is drawn first on every frame, so each frame repaints the whole scene
            // from the current fields.
            Canvas canvas = gameSurfaceHolder.lockCanvas();
            canvas.drawBitmap(gameBackground,0,0,null);
            if(showGame) {
                canvas.drawText("Round : " + roundNumber, roundPositionX, 60, white);  // Show Round Number
                canvas.drawText("Trump : ",60,60,white); // Show Trump
                /* Show Player1's Card count and displayed score*/
                canvas.drawText(playerList[1].getPoints(), handsPosition[1][0], handsPosition[1][1], white);
                // AI hands are rows of card backs 20 pixels apart, shifted to stay centred in a
                // 10-card row: with 7 cards the shift is 20 * (10 - 7) / 2 = 30, so player 1's row
                // starts at x 130.
                for (int i = 0; i < playerList[1].cardsList.size(); i++)
                    canvas.drawBitmap(cardBack, 100 + 20 * i + 20 * (10 - playerList[1].cardsList.size()) / 2, y / 5+50, null);
                canvas.drawText("Player 1", playerOneNamePositionX, playerOneNamePositionY, white);

                /* Show Player2's Card count and displayed score*/
                canvas.drawText(playerList[2].getPoints(), handsPosition[2][0], handsPosition[2][1], white);
                for (int i = 0; i < playerList[2].cardsList.size(); i++)
                    canvas.drawBitmap(cardBack, x-400 + 20 * i + 20 * (10 - playerList[2].cardsList.size()) / 2, y / 5+50, null);
                canvas.drawText("Player 2", playerTwoNamePositionX, playerTwoNamePositionY, white);

                /* Show User's Card count and displayed score and cards*/
                canvas.drawText(playerList[0].getPoints(), handsPosition[0][0], handsPosition[0][1], white);
                int size = playerList[0].cardsList.size();
                // Centres the user's hand, each card taking its width plus 5 pixels: width 1080
                // and ten 77-pixel cards give (1080 - 820) / 2 = 130.
                float startofCards = (x - (size*(Card.cardWidth+5)))/2;
                float startY = 13*y/20;
                float endY = startY + Card.cardHeight;
                try {
                    for (int i = 0; i < size; i++) {
                        float startX = i * (Card.cardWidth + 5) + startofCards;
                        float endX = startX + Card.cardWidth;
                        canvas.drawBitmap(playerList[0].cardsList.get(i).image, startX, startY, null);
                        // Hands the drawn bounds of card i to the user's player object, so taps
                        // can be matched to the cards as they were last drawn.
                        playerList[0].setRect(new Rect((int) startX, (int) startY, (int) endX, (int) (endY)), i);
                    }
                } catch (Exception e){}

                try {
                    /* Show Set Trump Panel */
                    if (showSetTrump) {
                        for (int i = 0; i < 4; i++) { canvas.drawBitmap(suitIcons.get(i), sideStart + 10 + i * 100, upStart, null); }
                    }

                    /* Show Choose Trump Icon */
                    if (showChooseTrump) {
                        canvas.drawBitmap(trumpIcon,trumpPositionX,trumpPositionY,null);
                    }

                    /* Show when fetching cards */
                    if(swappingCard!=null){
                        canvas.drawBitmap(swappingCard.image,swappingfX,swappingfY,null);
                    }

                    /* Show Cards on the desk */
                    for (int i = 0; i < 3; i++) {
                        if (turnList[i] != null) canvas.drawBitmap(turnList[i].image, turnListXY[i][0], turnListXY[i][1], null);
                    }
                } catch (Exception e){
                    // On a drawing failure the canvas is still posted, so the surface lock is
                    // released before returning.
                    gameSurfaceHolder.unlockCanvasAndPost(canvas);
                    return true;
                }

            } else {
                /* Show Score Panel */
                if(showScore){
                    /* Code to display score table */
                    Paint mPaint = new Paint();
                    mPaint.setColor(Color.WHITE);
                    mPaint.setStrokeWidth(2);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setTextSize(30);
                    Rect bounds = new Rect();
                    String dummy = "  Player 1  ";
                    white.getTextBounds(dummy,0,dummy.length(),bounds);
                    int heightTxt = (bounds.height());
                    float widthTxt = white.measureText(dummy);
                    float startX = widthTxt + 150;
                    float offset = 100;
                    float startY = offset;
                    float stepsX = (width - startX - 150) / 10.0f;
                    canvas.drawText("Points Table", startX + stepsX * 3.0f, 60, mPaint);
                    canvas.drawText("  Players  ", startX - widthTxt, startY+heightTxt+stepsX/4.0f, white);
                    canvas.drawText("  Player 1  ", startX - widthTxt, startY+heightTxt+5*stepsX/4.0f, white);
                    canvas.drawText("  Player 2  ", startX - widthTxt, startY+heightTxt+9*stepsX/4.0f, white);
                    canvas.drawText("  You  ", startX - widthTxt, startY+heightTxt+13*stepsX/4.0f, white);
                    // Draws totalGame + 1 columns (rounds plus total) by 4 rows (header plus three
                    // players).
                    for (int i = 0; i <= totalGame; i++) {
                        for (int j = 0; j < 4; j++) {
                            canvas.drawRect(startX + (i) * stepsX, startY + j * stepsX, startX + (i + 1) * stepsX, startY + (j + 1) * stepsX, mPaint);
                        }
                    }
                    mPaint.setTextSize(25);
                    mPaint.setStyle(Paint.Style.FILL);
                    // Rows 1, 2 and 3 map to player ids 1, 2 and 0 through i % 3, matching the
                    // labels Player 1, Player 2 and You; only the first roundNumber columns are
                    // filled.
                    for (int i = 1; i < 4; i++) {
                        for (int j = 1; j <= roundNumber; j++) {
                            String temp = String.format("%.1f", playerList[i % 3].scores[j - 1]);
                            canvas.drawText(temp, startX + stepsX / 4.0f + (j - 1) * stepsX, startY + heightTxt + stepsX / 4.0f + i * stepsX, mPaint);
                            // A negative round score gets a red circle inside its cell.
                            if (playerList[i % 3].scores[j - 1] < 0) {
                                canvas.drawCircle(startX + (j - 1) * stepsX + stepsX / 2.0f, startY + stepsX / 2.0f + i * stepsX, stepsX / 2.0f - 5.0f, red);
                            }
                        }
                    }

                    for (int i = 1; i <= totalGame; i++){
                        canvas.drawText(""+i, startX + stepsX/4.0f + (i-1) * stepsX, startY + heightTxt + stepsX/4.0f, mPaint);
                    }
                    canvas.drawText("T", startX + stepsX/4.0f + (totalGame) * stepsX, startY + heightTxt + stepsX/4.0f, mPaint);
                    for (int i = 1; i <= 3; i++) {
                        String temp = String.format("%.1f", playerList[i % 3].totalScore);
                        canvas.drawText(temp, startX + stepsX/4.0f + totalGame * stepsX, startY + heightTxt + stepsX/4.0f + i * stepsX, mPaint);
                        if (playerList[i % 3].totalScore < 0) {
                            canvas.drawCircle(startX + stepsX / 2.0f + totalGame * stepsX, startY + stepsX / 2.0f + i * stepsX, stepsX / 2.0f - 5.0f, red);
                        }
                    }
                    String temp;
                    // The same roundNumber test in onTouchEvent decides whether the button starts
                    // a new game.
                    if(roundNumber==totalGame){
                        temp = "  New Game  ";
                    } else {
                        temp = "  Continue  ";
                    }
                    float textLength = white.measureText(temp);
                    // The button is centred horizontally and spans the row band from 5 to 6 cell
                    // heights below the table top.
                    newGameOrContinue = new Rect((int)(width-textLength)/2,(int)(startY + 5*stepsX),(int)(width +textLength)/2,(int)(startY + 6*stepsX));
                    white.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawRect(newGameOrContinue,white);
                    // white is shared by the other drawing calls, so its colour and style are
                    // changed for the button label and put back straight after.
                    white.setColor(Color.BLACK);
                    canvas.drawText(temp,newGameOrContinue.centerX()-textLength/2.0f,newGameOrContinue.centerY()+10,white);
                    white.setColor(Color.WHITE);
                    white.setStyle(Paint.Style.FILL);
                    if(roundNumber == totalGame){
                        String end = "  YOU LOSE !!  ";
                        // A tie with the top score still counts as a win for the user.
                        if(playerList[0].totalScore>=playerList[1].totalScore && playerList[0].totalScore>=playerList[2].totalScore){
                            end = "  YOU WON !!  ";
                        }
                        textLength = white.measureText(end);
                        canvas.drawText(end,(width-textLength)/2.0f,4 * stepsX + startY + 3 * stepsX / 4.0f,white);
                    }
                }
            }

            gameSurfaceHolder.unlockCanvasAndPost(canvas);

        }catch(Exception e){

        }
        return true;
    }


    /**
     * Equivalent to main() function of the program , all processing is done from this.
     */
    public void play(){
        // Scaled once to the screen here; the bitmap loaded in getCards is replaced by the scaled
        // copy.
        gameBackground = Bitmap.createScaledBitmap(gameBackground,width,height,false);
        // The loop repeats a whole game only when onTouchEvent sets newGame from the New Game
        // button; clearing it first means a later game needs a new tap.
        while(newGame) {
            newGame = false;
            reset();
            for (int k = 0; k < totalGame; k++) {
                // Stops the UpdatingThread started by resume, if any, before a round begins.
                if (updating != null) { pause();}
                showGame = true;
                roundNumber = k+1;
                /*  Rotate the positions of Human , Player1 and Player2   */
                gameSequence.add(2, gameSequence.remove(0));
                if (gameSequence.get(0) == 0) playerTurn = true;
                // The targets 5, 3 and 2 add up to the 10 tricks played in each round.
                playerList[gameSequence.get(0)].totalHandsToMake = 5;
                playerList[gameSequence.get(1)].totalHandsToMake = 3;
                playerList[gameSequence.get(2)].totalHandsToMake = 2;

                // All 30 cards are back in the deck here, as each trick returns its cards at its
                // end.
                cardsDeck.shuffleDeck();  // Shuffle cards in Deck

                /* Code for distributing to cards to players initially */
                distributeCards(5);

                /*  Taking user choice or computer choice for trump */
                showSetTrump = true;
                while (!update());
                if (playerTurn) {
                    // onTouchEvent clears showSetTrump after a suit tap, and has dealt the second
                    // five cards by then.
                    while (showSetTrump) {
                        sleep(30);
                    }
                } else {
                    ////////////////////////  For Computer ///////////////////////
                    trump = ((AI) playerList[gameSequence.get(0)]).setTrump();  // Choose Trump for the Computer
                    sleep(200);
                    setTrumpIcon();
                    showSetTrump = false;
                    showChooseTrump = true;
                    // Deals the second five cards, as the user branch does in onTouchEvent.
                    distributeCards(5);
                }

                // Runs for both branches, so setTrumpIcon must already have set trumpIcon.
                makeTrumpTransition();
                sleep(200);

                // Routes taps to the swap branch of onTouchEvent for as long as penaltySwaps runs.
                fetchingGoingOn = true;
                penaltySwaps();  // Swap cards for players that have extra points
                fetchingGoingOn = false;

                ///////////////////////////// Code for the start of a round ///////////////////////////////////
                int winnerId = gameSequence.get(0);
                for (int i = 0; i < 10; i++) {
                    // The player leading a trick may play any card.
                    playerList[winnerId].allValid = true;
                    /*  Making individual moves for the players and make card moving animation */
                    for (int j = winnerId; j < winnerId + 3; j++) {
                        int currentPlayer = j % 3;
                        if (currentPlayer == 0) {
                            // playerTurn lets onTouchEvent accept a card tap and store its index
                            // in playerMove; the animation then starts from that card's drawn
                            // rectangle.
                            playerTurn = true;
                            turnList[(j % 3)] = playerList[0].makeMove();
                            makeTransition(0, playerList[0].cardsRectangle[((User) playerList[0]).playerMove].left, playerList[0].cardsRectangle[((User) playerList[0]).playerMove].top);
                        }
                        if (currentPlayer != 0) {
                            turnList[(j % 3)] = playerList[j % 3].makeMove();
                            makeTransition(j % 3, handsPosition[j % 3][0], handsPosition[j % 3][1]);
                        }
                        // Clearing allValid means only the next leader plays freely.
                        playerList[(j % 3)].allValid = false;
                        if (j < winnerId + 2) {
                            // The next player's choices are limited by the card led,
                            // turnList[winnerId]; after the third player there is no one left to
                            // mark.
                            playerList[(j + 1) % 3].markValidMoves(turnList[winnerId]);
                        }
                        sleep(200);
                    }
                    winnerId = checkWinner(winnerId);
                    makeWinningTransition(winnerId);

                    for (int j = 0; j < 3; j++) {
                        // Returning the trick to the deck keeps all 30 cards available for the
                        // next round's shuffle.
                        cardsDeck.addCard(turnList[j]);
                        turnList[j] = null;
                    }
                    playerList[winnerId].totalHandsMadeTillNow++;
                    while (!update());
                }

                //////////////////// Code for the end of a round /////////////////////
                showChooseTrump = false;
                // Clearing showGame switches update to drawing the score table.
                showGame = false;
                for(int i = 0; i<3;i++){
                    // Each player is scored on the number of hands made this round.
                    playerList[i].addScore(playerList[i].totalHandsMadeTillNow);
                }
                // play() now waits until the user taps the score table button, which clears
                // showScore.
                showScore = true;
                while (!update());
                while(showScore) sleep(30);
            }
        }
    }

    /**
     * Finds the winner of the hands in O(n) time
     * @param winnerId : Player to make first move
     * @return : Player Number Making highest move
     */
    public int checkWinner(int winnerId){
        // Starts with the leader's card as the best and compares the other two cards in play
        // order. A card of the same suit beats the best only with a higher CardValue ordinal; a
        // card of another suit beats it only if it is trump. So once a trump is best, a later
        // trump must be higher to win, and an off-suit non-trump never wins.
        int max = winnerId;
        int j = (max+1)%3;
        Card maxCard = turnList[max];
        Card tempCard = turnList[j];
        if(maxCard.suit==tempCard.suit){
            if(maxCard.cardValue.ordinal()<tempCard.cardValue.ordinal()){
                max = j;
                maxCard = tempCard;
            }
        } else if(tempCard.suit == trump){
            max = j;
            maxCard = tempCard;
        }

        j = (j+1)%3;
        tempCard = turnList[j];
        if(maxCard.suit==tempCard.suit){
            if(maxCard.cardValue.ordinal()<tempCard.cardValue.ordinal()){
                max = j;
                maxCard = tempCard;
            }
        } else if(tempCard.suit == trump){
            max = j;
            maxCard = tempCard;
        }

        return max;
    }

    /**
     *  Swap cards between the players with positive extra points and the players with
     *  negative extra points, then clear their extra points
     */
    public void penaltySwaps(){
        // Players with positive extraPoints take cards and players with negative extraPoints give
        // them; zero takes no part. For example user +2, player 1 -2, player 2 0 gives one taker
        // and one giver, so the user takes 2 random cards from player 1 and returns 2 chosen by
        // tap.
        ArrayList<Integer> retrieverList = new ArrayList<>();
        ArrayList<Integer> giverList = new ArrayList<>();
        for(int i = 0; i < 3; i++){
            if(playerList[i].extraPoints>0) {
                retrieverList.add(i);
            } else if(playerList[i].extraPoints<0) {
                giverList.add(i);
            }
        }

        int size1 = retrieverList.size();
        int size2 = giverList.size();
        // The larger list is walked in the inner loop, so one side is always a single player when
        // the other side has two.
        if(size1>=size2){

            for(int i = 0; i < size2; i++) {
                int giver = giverList.remove(0);
                for(int j = 0; j < size1; j++) {
                    int retriever = retrieverList.remove(0);
                    // The single giver sits in giverList here, so each taker takes as many cards
                    // as its own extra points.
                    int points = playerList[retriever].extraPoints;
                    if(retriever==0){
                        for(int k = 0 ; k < points ; k++){
                            // Each taken card is drawn at random from the giver's hand positions 0
                            // to 9.
                            int index = (int)(Math.random()*10);
                            Card temp = playerList[giver].cardsList.remove(index);
                            // The card the user takes is shown face down while it moves.
                            swappingCard = dummyCard;
                            makeSwapTransition(giver,retriever);
                            playerToGive = giver;
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            while (!update());
                            sleep(200);
                            // Waits until onTouchEvent moves one of the user's cards back to
                            // playerToGive and clears this flag, keeping both hand sizes
                            // unchanged.
                            playerIsFetching = true;
                            while (playerIsFetching) sleep(30);
                            sleep(200);
                        }
                    } else {
                        for(int k = 0 ; k < points ; k++){
                            int index = (int)(Math.random()*10);
                            Card temp = playerList[giver].cardsList.remove(index);
                            if(giver==0){
                                // A card taken from the user is shown face up; cards between
                                // computer players stay face down.
                                swappingCard = temp;
                            } else {
                                swappingCard = dummyCard;
                            }
                            makeSwapTransition(giver,retriever);
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            swappingCard = null;
                            while (!update());
                            sleep(200);
                            // The computer taker picks a card to give back, so each card taken is
                            // answered by one returned.
                            temp = playerList[retriever].returnCard();
                            swappingCard = dummyCard;
                            makeSwapTransition(retriever,giver);
                            playerList[giver].addCard(temp);
                            playerList[giver].sort();
                            swappingCard = null;
                            while (!update());
                            sleep(200);
                        }
                    }
                    // Zeroed after settling so the same extra points are not swapped again next
                    // round.
                    playerList[retriever].extraPoints = 0;
                }
                playerList[giver].extraPoints = 0;
            }
        } else {
            for(int i = 0; i < size1; i++) {
                int retriever = retrieverList.remove(0);
                for(int j = 0; j < size2; j++) {
                    int giver = giverList.remove(0);
                    // The giver's negative extraPoints, negated, is the number of cards passed to
                    // the single taker in this branch.
                    int points = playerList[giver].extraPoints*-1;
                    if(retriever==0){
                        for(int k = 0 ; k < points ; k++){
                            int index = (int)(Math.random()*10);
                            Card temp = playerList[giver].cardsList.remove(index);
                            swappingCard = dummyCard;
                            makeSwapTransition(giver,retriever);
                            playerToGive = giver;
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            while (!update());
                            sleep(200);
                            playerIsFetching = true;
                            while (playerIsFetching) sleep(30);
                            sleep(200);
                        }
                    } else {
                        for(int k = 0 ; k < points ; k++){
                            int index = (int)(Math.random()*10);
                            Card temp = playerList[giver].cardsList.remove(index);
                            if(giver==0){
                                swappingCard = temp;
                            } else {
                                swappingCard = dummyCard;
                            }
                            makeSwapTransition(giver,retriever);
                            playerList[retriever].addCard(temp);
                            playerList[retriever].sort();
                            swappingCard = null;
                            while (!update());
                            sleep(200);
                            temp = playerList[retriever].returnCard();
                            swappingCard = dummyCard;
                            makeSwapTransition(retriever,giver);
                            playerList[giver].addCard(temp);
                            playerList[giver].sort();
                            swappingCard = null;
                            while (!update());
                            sleep(200);
                        }
                    }
                    playerList[giver].extraPoints = 0;
                }
                playerList[retriever].extraPoints = 0;
            }
        }

    }

    /**
     * Makes Card Swapping Transition
     * @param startNo : Start Player
     * @param endNo : End Player
     */
    public void makeSwapTransition(int startNo,int endNo){
        // Moves the drawn card from the start player's hand position to the end player's in 100
        // steps, one redraw each. swappingCard is cleared at the end, so the card vanishes once it
        // arrives and callers set it again before each move.
        swappingfX = handsPosition[startNo][0];
        swappingfY = handsPosition[startNo][1];
        swappingsX = handsPosition[endNo][0];
        swappingsY = handsPosition[endNo][1];
        float difX = swappingsX-swappingfX;
        float difY = swappingsY-swappingfY;
        int fps = 100;
        float stepX = difX/fps;
        float stepY = difY/fps;
        for(int i = 0 ; i < fps;i++){
            swappingfX+=stepX;
            swappingfY+=stepY;
            while (!update());
        }
        swappingCard = null;
        while (!update());
    }

    /**
     * Inititalize Paint objects and initial positions of texts and hands
     */
    public void initiate(){
        reset();
        // Layout below is in pixels, derived from the screen size and measured text widths.
        x = width;
        y = height;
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
        // Centres the widest round label "Round : 9", so the label does not shift as the number
        // changes.
        roundPositionX = (x-white.measureText("Round : 9"))/2;
        handsPosition[0][0] = (x)/2 - handsSize;
        handsPosition[0][1] = 13*y/20 - 20;
        handsPosition[1][0] = handsSize + 140;
        handsPosition[1][1] = y / 5 + 30;
        handsPosition[2][0] = x-360 + handsSize;
        handsPosition[2][1] = y / 5 + 30;
        playerOneNamePositionX = 0 + 2*70 + handsSize/2;
        playerOneNamePositionY = y / 5 + 90 + Card.cardHeight;
        playerTwoNamePositionX = x-350 + handsSize/2;
        playerTwoNamePositionY = y/5 + 90 + Card.cardHeight;
        userNamePositionX = x/2 - white.measureText("You") + 10;
        userNamePositionY =  13*y/20 + 40 + Card.cardHeight;
        trumpPositionX = white.measureText("Trump : ") + 50;
        trumpPositionY = 10;
        // Centres the 440-pixel suit panel: width 1080 gives 320.
        sideStart = (width-(10*44))/2;
        // Centres the 100-pixel-tall suit panel vertically: height 720 gives 310.
        upStart = (height-(100))/2;
        scorePositionX = (x - gray.measureText("Score"))/2;


    }

    /**
     * Resets every player and puts the round counter back to 0 before a new game.
     */
    public void reset(){
        for(int i = 0 ; i < 3; i++){
            playerList[i].reset();
        }
        roundNumber = 0;
    }

    /**
     * Make a transition to show that the current hand was won by a particular player
     * @param winner : Player Number who made highest move
     */
    public void makeWinningTransition(int winner){
        float destX = handsPosition[winner][0];
        float destY = handsPosition[winner][1];
        // Each desk card gets its own step, so all three reach the winner's hand position together
        // after MAX_FPS (40) frames.
        float[] stepsX = new float[3];
        float[] stepsY = new float[3];
        int delta = MAX_FPS;
        for(int i = 0; i < 3; i++){
            stepsX[i] = (destX-turnListXY[i][0])/delta;
            stepsY[i] = (destY-turnListXY[i][1])/delta;
        }
        for(int i = 0; i < delta; i++){
            for(int j = 0 ; j < 3; j++){
                turnListXY[j][0] += stepsX[j];
                turnListXY[j][1] += stepsY[j];
            }
            while (!update());
        }
    }

    /**
     * Create a transition effect for a moving card
     * @param playerNo : current player no
     * @param startX : start X position
     * @param startY : start Y position
     */
    public void makeTransition(int playerNo,float startX,float startY){
        // The card starts at (startX, startY) and moves in MAX_FPS (40) steps to the player's own
        // x and y, where it stays on the desk.
        float destX = playerList[playerNo].x;
        float destY = playerList[playerNo].y;
        // The card starts at (startX, startY); turnListXY is set before the loop so the first
        // frame does not draw it at its previous desk spot.
        float stepX = (destX-startX);
        float stepY = (destY-startY);
        int delta = MAX_FPS; // No of Steps
        stepX = stepX/delta;
        stepY = stepY/delta;
        turnListXY[playerNo][0] = startX;
        turnListXY[playerNo][1] = startY;
        for(int i = 0; i < delta; i++){
            turnListXY[playerNo][0] += stepX;
            turnListXY[playerNo][1] += stepY;
            while (!update());
        }
    }

    /**
     * Adds trump Transition effect after Trump is choosen
     */
    public void makeTrumpTransition(){
        int fps = MAX_FPS;
        // The top-bar destination is saved first, because trumpPositionX and trumpPositionY are
        // also the drawn position and get overwritten.
        float destX = trumpPositionX;
        float destY = trumpPositionY;
        // The icon starts over the chosen suit's panel slot, 100 pixels apart in suitIcons order,
        // and moves in MAX_FPS (40) frames back to the saved top-bar position.
        trumpPositionX = sideStart;
        trumpPositionY = upStart;
        if(trump.ordinal()==Suit.CLUB.ordinal()){
            trumpPositionX += 0;
        } else if(trump.ordinal()==Suit.HEART.ordinal()){
            trumpPositionX += 100;
        } else if(trump.ordinal()==Suit.SPADE.ordinal()){
            trumpPositionX += 200;
        } else if(trump.ordinal()==Suit.DIAMOND.ordinal()){
            trumpPositionX += 300;
        }
        float difX = destX-trumpPositionX;
        float difY = destY-trumpPositionY;
        float stepX = difX/fps;
        float stepY = difY/fps;
        for(int i = 0 ; i < fps;i++){
            trumpPositionX+=stepX;
            trumpPositionY+=stepY;
            while (!update());
        }
        while (!update());
    }


    @Override
    public void run() {
        // Draws a first frame, waiting for a valid surface, before the game starts.
        try {
            while (!update());
            play();
        } catch (IllegalStateException e) {
            // An interrupt raised through update or sleep ends the thread quietly; any other
            // IllegalStateException is thrown again.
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
        // The next update or sleep on the game thread sees the interrupt and throws, which run()
        // catches.
        thread.interrupt();
    }

    /**
     * keeps check of the touch listener and if responds on touch
     * @param event : Event from touch
     * @return : always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up events act, so one tap triggers one action.
        if(event.getAction()== MotionEvent.ACTION_UP) {
            float xx = event.getX();
            float yy = event.getY();
            if(showGame) {
                // Swap taps take priority over trump and card taps while penaltySwaps runs.
                if (fetchingGoingOn) {
                        if(playerIsFetching){
                            for (int j = 0; j < playerList[0].cardsList.size(); j++) {
                                if(playerList[0].cardsRectangle[j].contains((int)xx,(int)yy)){
                                    // The tapped card goes to playerToGive and clearing
                                    // playerIsFetching releases the waiting game thread; a tap
                                    // that hits no card leaves the wait in place.
                                    Card c = playerList[0].cardsList.remove(j);
                                    swappingCard = c;
                                    makeSwapTransition(0,playerToGive);
                                    swappingCard = null;
                                    playerList[playerToGive].addCard(c);
                                    playerList[playerToGive].sort();
                                    playerIsFetching = false;
                                    while(!update());
                                    break;
                                }
                            }
                            return true;
                        }

                } else if (showSetTrump && playerTurn) {
                    // The hit band is 440 pixels wide and 100 tall from sideStart and upStart.
                    if ((xx >= sideStart && xx <= sideStart + (4 * 100) + (4 * 10)) && (yy >= upStart && yy <= upStart + 100)) {
                        // u counts 100-pixel steps, as the icons are drawn: a tap 150 pixels right
                        // of sideStart gives u = 1.5, which selects HEART, and the last slot runs
                        // to the band's edge. The suit order must match suitIcons and
                        // makeTrumpTransition.
                        float u = ((xx - sideStart) / 100);
                        if (u <= 1.0f) {
                            trump = Suit.CLUB;
                        } else if (u <= 2.0f) {
                            trump = Suit.HEART;
                        } else if (u <= 3.0f) {
                            trump = Suit.SPADE;
                        } else {
                            trump = Suit.DIAMOND;
                        }
                        // Deals the user's round its second five cards, as the AI branch of play()
                        // does.
                        setTrumpIcon();
                        distributeCards(5);
                        showSetTrump = false;
                        showChooseTrump = true;
                        while(!update());
                    }
                } else if (playerTurn) {
                    int xint = (int)xx;
                    int yint = (int)yy;
                    for (int i = 0; i < playerList[0].cardsList.size(); i++) {
                        try {
                            // A card can be played only when the user leads or it is marked valid;
                            // the first match stores its index and clears playerTurn, releasing
                            // the game thread.
                            if (playerList[0].allValid || playerList[0].valid[i]) {
                                if (playerList[0].cardsRectangle[i].contains(xint, yint)) {
                                    ((User) playerList[0]).playerMove = i;
                                    playerTurn = false;
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if(showScore) {
                // After the last round the button starts a new game, since play()'s outer loop
                // checks newGame once the round loop ends; otherwise it just continues to the next
                // round.
                if(newGameOrContinue.contains((int)xx,(int)yy)){
                    if(roundNumber==totalGame){
                        newGame = true;
                    }
                    showScore = false;
                }
            }
        }
        return true;
    }

    /**
     * Set the trump image and trump icon
     */
    public void setTrumpIcon(){
        // The suitIcons index follows the load order in getCards: club, heart, spade, diamond.
        if(trump.ordinal()==Suit.CLUB.ordinal()){
            trumpIcon = suitIcons.get(0);
        } else if(trump.ordinal()==Suit.HEART.ordinal()){
            trumpIcon = suitIcons.get(1);
        } else if(trump.ordinal()==Suit.SPADE.ordinal()){
            trumpIcon = suitIcons.get(2);
        } else if(trump.ordinal()==Suit.DIAMOND.ordinal()){
            trumpIcon = suitIcons.get(3);
        }
    }
    /**
     * Deals cards from the deck to the players in turn and sorts every hand
     *
     * @param c : No of cards to distribute to all players sequentially
     */
    public void distributeCards(int c){
        // Deals round robin by id: card 0 to player 0, card 1 to player 1, card 2 to player 2, and
        // so on; c = 5 gives 15 cards, 5 each.
        int totalCard = c*3;
        for(int i = 0; i < totalCard;i++){
            playerList[i%3].addCard(cardsDeck.removeCard());
        }
        // Every hand is sorted after dealing, so the user's cards are drawn in sorted order.
        for(int i = 0; i < 3; i++){
            playerList[i].sort();
        }
    }

    /**
     * Loads the card back, background and suit icons and builds the cards of the deck
     * @return : ArrayList<Card> with the cards of the deck and their images
     */
    public ArrayList<Card> getCards(){
        ArrayList<Card> list = new ArrayList<>();
        suitIcons = new ArrayList<>();
        // The card back is scaled to the card size set in init; the background is scaled later in
        // play(), and suit icons to 70 by 70 pixels.
        cardBack = BitmapFactory.decodeResource(getResources(),R.drawable.cardback);
        cardBack = Bitmap.createScaledBitmap(cardBack,Card.cardWidth,Card.cardHeight,false);
        gameBackground = BitmapFactory.decodeResource(getResources(), R.drawable.gamebackground);
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.club),70,70,false));
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.heart),70,70,false));
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.spade),70,70,false));
        suitIcons.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.diamond),70,70,false));

        // Builds 30 cards: 7 clubs and 7 diamonds from eight to ace, 8 spades and 8 hearts from
        // seven to ace, which gives three hands of 10.
        list.add(new Card(Suit.CLUB, CardValue.EIGHT,BitmapFactory.decodeResource(getResources(), R.drawable.eight_of_clubs)));
        list.add(new Card(Suit.CLUB, CardValue.NINE,BitmapFactory.decodeResource(getResources(), R.drawable.nine_of_clubs)));
        list.add(new Card(Suit.CLUB, CardValue.TEN,BitmapFactory.decodeResource(getResources(), R.drawable.ten_of_clubs)));
        list.add(new Card(Suit.CLUB, CardValue.JACK,BitmapFactory.decodeResource(getResources(), R.drawable.jack_of_clubs)));
        list.add(new Card(Suit.CLUB, CardValue.QUEEN,BitmapFactory.decodeResource(getResources(), R.drawable.queen_of_clubs)));
        list.add(new Card(Suit.CLUB, CardValue.KING,BitmapFactory.decodeResource(getResources(), R.drawable.king_of_clubs)));
        list.add(new Card(Suit.CLUB, CardValue.ACE,BitmapFactory.decodeResource(getResources(), R.drawable.ace_of_clubs)));

        list.add(new Card(Suit.SPADE, CardValue.SEVEN,BitmapFactory.decodeResource(getResources(), R.drawable.seven_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.EIGHT,BitmapFactory.decodeResource(getResources(), R.drawable.eight_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.NINE,BitmapFactory.decodeResource(getResources(), R.drawable.nine_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.TEN,BitmapFactory.decodeResource(getResources(), R.drawable.ten_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.JACK,BitmapFactory.decodeResource(getResources(), R.drawable.jack_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.QUEEN,BitmapFactory.decodeResource(getResources(), R.drawable.queen_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.KING,BitmapFactory.decodeResource(getResources(), R.drawable.king_of_spades)));
        list.add(new Card(Suit.SPADE, CardValue.ACE,BitmapFactory.decodeResource(getResources(), R.drawable.ace_of_spades)));

        list.add(new Card(Suit.HEART, CardValue.SEVEN,BitmapFactory.decodeResource(getResources(), R.drawable.seven_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.EIGHT,BitmapFactory.decodeResource(getResources(), R.drawable.eight_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.NINE,BitmapFactory.decodeResource(getResources(), R.drawable.nine_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.TEN,BitmapFactory.decodeResource(getResources(), R.drawable.ten_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.JACK,BitmapFactory.decodeResource(getResources(), R.drawable.jack_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.QUEEN,BitmapFactory.decodeResource(getResources(), R.drawable.queen_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.KING,BitmapFactory.decodeResource(getResources(), R.drawable.king_of_hearts)));
        list.add(new Card(Suit.HEART, CardValue.ACE,BitmapFactory.decodeResource(getResources(), R.drawable.ace_of_hearts)));

        list.add(new Card(Suit.DIAMOND, CardValue.EIGHT,BitmapFactory.decodeResource(getResources(), R.drawable.eight_of_diamonds)));
        list.add(new Card(Suit.DIAMOND, CardValue.NINE,BitmapFactory.decodeResource(getResources(), R.drawable.nine_of_diamonds)));
        list.add(new Card(Suit.DIAMOND, CardValue.TEN,BitmapFactory.decodeResource(getResources(), R.drawable.ten_of_diamonds)));
        list.add(new Card(Suit.DIAMOND, CardValue.JACK,BitmapFactory.decodeResource(getResources(), R.drawable.jack_of_diamonds)));
        list.add(new Card(Suit.DIAMOND, CardValue.QUEEN,BitmapFactory.decodeResource(getResources(), R.drawable.queen_of_diamonds)));
        list.add(new Card(Suit.DIAMOND, CardValue.KING,BitmapFactory.decodeResource(getResources(), R.drawable.king_of_diamonds)));
        list.add(new Card(Suit.DIAMOND, CardValue.ACE,BitmapFactory.decodeResource(getResources(), R.drawable.ace_of_diamonds)));


        return list;

    }

    /**
     * Start Updating Thread
     */
    public void resume() {
        // Each call starts a fresh UpdatingThread; pause only stops the one held in updating.
        updating = new UpdatingThread(this);
        updating.start();
    }

    /**
     * Pause Updating Thread
     */
    public void pause(){
        if(updating!=null) {
            // Clears the running flag and drops the reference, so a second pause does nothing.
            updating.isRunning = false;
            updating = null;
        }
    }

    public void sleep(int time){
        try {
            // An interrupt is logged and ends the game thread through run().
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so run() sees the thread as interrupted when it
            // catches the exception.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Game stopped", e);
        }
    }
}
