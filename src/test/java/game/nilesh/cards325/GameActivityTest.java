package game.nilesh.cards325;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.nilesh.cards325.activity.GameActivity;
import game.nilesh.cards325.surface.GameSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startDealsFiveCardsEachAndWaitsForYourTrump() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        GameSurface game = GameActivity.gameView;
        for (int i = 0; i < 500 && !game.showSetTrump; i++) {
            Thread.sleep(10);
        }
        assertEquals(1920, game.width);
        assertEquals(1080, game.height);
        assertTrue(game.showSetTrump);
        assertTrue(game.playerTurn);
        assertEquals(1, game.roundNumber);
        for (int i = 0; i < 3; i++) {
            assertEquals(5, game.playerList[i].getCardsList().size());
        }
    }
}
