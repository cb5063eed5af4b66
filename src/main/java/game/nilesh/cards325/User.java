/*
 * Human player whose makeMove blocks the calling thread, repeatedly calling gameView.sleep(30)
 * until gameView.playerTurn becomes false, then removes the hand card at index playerMove and
 * returns it.
 */
package game.nilesh.cards325;

import game.nilesh.cards325.model.Card;
import game.nilesh.cards325.surface.GameSurface;

public class User extends Player
{
    public GameSurface gameView;
    public int playerMove;

    public User(int playerID,int x,int y,GameSurface gameView) {
        super(playerID,x,y);
        playerMove=0;
        this.gameView=gameView;
    }
    /*
    Allows user to play the move
     */
    @Override
    public Card makeMove() {
        while (gameView.playerTurn) {
            gameView.sleep(30);
        }
        // playerMove must be a valid index into cardsList by now, or remove throws.
        return this.cardsList.remove(playerMove);
    }//makeMove

    @Override
    public Card returnCard() {
        return null;
    }
}
