package gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable showing the frames of its state's frame loader: the current frame once loaded,
 * else the first frame. Nothing is drawn once it is recycled.
 */
public class AnimatedDrawable extends Drawable implements Animatable {
    public final State state;
    public boolean isRecycled;
    public boolean isRunning;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AnimatedDrawable(FrameLoader frameLoader) {
        this(new State(frameLoader));
    }

    public AnimatedDrawable(State state) {
        this.state = state;
    }

    @Override
    public void start() {
        if (this.isRecycled || this.isRunning) {
            return;
        }
        this.isRunning = true;
        FrameLoader frameLoader = this.state.frameLoader;
        if (!frameLoader.callbacks.contains(this)) {
            frameLoader.callbacks.add(this);
        }
        frameLoader.isRunning = true;
        invalidateSelf();
    }

    /** Stops showing new frames; the loader stops once no drawable uses it. */
    @Override
    public void stop() {
        this.isRunning = false;
        FrameLoader frameLoader = this.state.frameLoader;
        frameLoader.callbacks.remove(this);
        if (frameLoader.callbacks.isEmpty()) {
            frameLoader.isRunning = false;
        }
    }

    @Override
    public boolean isRunning() {
        return this.isRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.isRecycled) {
            return;
        }
        FrameLoader frameLoader = this.state.frameLoader;
        FrameTarget current = frameLoader.currentFrame;
        Bitmap frame = current != null && current.resource != null ? current.resource : frameLoader.firstFrame;
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), this.paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap first = this.state.frameLoader.firstFrame;
        return first == null ? -1 : first.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap first = this.state.frameLoader.firstFrame;
        return first == null ? -1 : first.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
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
