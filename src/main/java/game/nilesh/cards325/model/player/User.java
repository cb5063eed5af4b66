package game.nilesh.cards325.model.player;

import game.nilesh.cards325.model.Card;
import game.nilesh.cards325.surface.GameSurface;

public class User extends AbstractPlayer {

    //Canvas to show animations
    public GameSurface gameView;
    //Index of the card chosen by the user
    public int playerMove = 0;

    public User(int playerID,int xCoordinate, int yCoordinate, GameSurface gameView){
        super(playerID,xCoordinate,yCoordinate);
        this.gameView = gameView;

    }

    @Override
    public Card returnCard() {
        // This always returns null for the user.
        return null;
    }

    /**
     * Waits while it is the user's turn, then removes and returns the chosen card.
     * @return
     */
    @Override
    public Card makeMove() {
        // This blocks the calling thread until gameView.playerTurn is cleared elsewhere.
        // playerMove must hold a valid hand index by then.
        while (gameView.playerTurn) {
            gameView.sleep(30);
        }
        return this.cardsList.remove(playerMove);
    }
}
