// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose decoder is native Android code that can't
// load on the JVM: a plain drawable that draws the wrapped (first-frame) image and keeps the play state.
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class GifDrawable extends DrawableWrapper implements Animatable {
    private boolean running = true;
    private int loopCount = 0;

    public GifDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
