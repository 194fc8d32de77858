package gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable over the frames of its state's frame loader, which it leaves when stopped. Nothing
 * in the app draws it.
 */
public class AnimatedDrawable extends Drawable {
    public final State state;
    public boolean isRecycled;

    public AnimatedDrawable(State state) {
        this.state = state;
    }

    /** Stops showing new frames; the loader stops once no drawable uses it. */
    public void stop() {
        FrameLoader frameLoader = this.state.frameLoader;
        frameLoader.callbacks.remove(this);
        if (frameLoader.callbacks.isEmpty()) {
            frameLoader.isRunning = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return this.state;
    }

    /** Shared by every drawable made from it: new drawables show the same frame loader. */
    public static final class State extends Drawable.ConstantState {
        public final FrameLoader frameLoader;

        public State(FrameLoader frameLoader) {
            this.frameLoader = frameLoader;
        }

        @Override
        public Drawable newDrawable() {
            return new AnimatedDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
