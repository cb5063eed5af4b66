package game.nilesh.cards325.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import game.nilesh.cards325.surface.GameSurface;

/**
 * The program's start: shows the GameSurface, whose thread runs the game.
 */
public class GameActivity extends Activity {

    //Screen size, read by GameSurface.init() for its layout
    public static int width, height;
    //Set by GameSurface.init()
    public static GameSurface gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        setContentView(new GameSurface(this));
    }
}
