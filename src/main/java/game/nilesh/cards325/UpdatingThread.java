package game.nilesh.cards325;

import game.nilesh.cards325.surface.GameSurface;

public class UpdatingThread extends Thread
{
    public GameSurface gameView;
    public volatile boolean isRunning=true; //flag to stop game

/**
CTOR
 */
    public UpdatingThread(GameSurface gameView)
    {
        this.gameView=gameView;
    } //ctor

    /*
    Will call gameView update function to update and draw things on it
     */
    @Override
    public void run() {

        // Clearing isRunning stops the loop only after the current update returns.
        while (isRunning)
        {
            gameView.update();
        }
    }
}
