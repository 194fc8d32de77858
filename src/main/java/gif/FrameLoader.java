package gif;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import pool.BitmapRecycler;

/**
 * Loads the frames of an animated drawable through requestManager: the first frame, and the
 * current, next and pending frame targets. callbacks are the drawables showing the frames.
 */
public final class FrameLoader {
    public final RequestManager requestManager;
    public final BitmapRecycler bitmapPool;
    public final Object decoder;
    public final List callbacks = new ArrayList();
    public Bitmap firstFrame;
    public final int firstFrameSize;
    public boolean isRunning;
    public boolean isCleared;
    public FrameTarget currentFrame;
    public FrameTarget nextFrame;
    public FrameTarget pendingFrame;

    public FrameLoader(RequestManager requestManager, BitmapRecycler bitmapPool, Object decoder, Bitmap firstFrame) {
        this.requestManager = requestManager;
        this.bitmapPool = bitmapPool;
        this.decoder = decoder;
        this.firstFrame = firstFrame;
        this.firstFrameSize = firstFrame.getAllocationByteCount();
    }
}
