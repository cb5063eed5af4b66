package game.nilesh.cards325;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Test stand-in for the phone's display. Under Robolectric a SurfaceView's holder has no Surface,
 * so GameSurface would draw nothing and set no card rectangles. This holder has a valid Surface and
 * gives each frame a Canvas over a new screen-sized Bitmap. The text of the last frame posted stays
 * readable.
 */
public class ScreenHolder implements SurfaceHolder {

    private final Surface surface = new Surface(new SurfaceTexture(0));
    private final int width, height;
    private Canvas frame;
    private volatile Canvas lastFrame;

    public ScreenHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Canvas lockCanvas() {
        frame = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return frame;
    }

    /**
     * The texts drawn on the last frame posted, one after another.
     */
    public String text() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; lastFrame != null && i < shadowOf(lastFrame).getTextHistoryCount(); i++) {
            text.append(shadowOf(lastFrame).getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        lastFrame = frame;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, width, height);
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
