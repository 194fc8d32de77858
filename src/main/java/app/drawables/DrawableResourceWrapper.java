/*
 * Wraps a decoded drawable as a resource handle, with kind choosing between a plain drawable and
 * an animated one. initialize prepares the first bitmap for drawing, and getSize reports an
 * estimated byte size. recycle tears an animated drawable down, returning its bitmaps and decoder
 * buffers to their pools. Only kind 0 counts as plain in recycle and getResourceClass; any other
 * value is cast to AnimatedDrawable there.
 */
package app.drawables;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import gif.GifBitmapProvider;

import com.bumptech.glide.RequestManager;

import decoder.FrameDecoder;

import gif.AnimatedDrawable;
import gif.FrameLoader;
import gif.FrameTarget;

import pool.ArrayRecycler;

public final class DrawableResourceWrapper extends DrawableWrapper {
    // 0: plain drawable, 1: animated drawable
    public final int kind;

    public DrawableResourceWrapper(Drawable drawable, int kind) {
        super(drawable);
        this.kind = kind;
    }

    @Override
    public final void initialize() {
        Drawable drawable = this.drawable;
        // Kind 1 relies on the cast, while any other kind, 0 included, checks the runtime type. A
        // plain wrapper around an AnimatedDrawable still gets its first frame prepared, and other
        // drawable types are left alone.
        switch (this.kind) {
            case 1:
                ((AnimatedDrawable) drawable).state.frameLoader.firstFrame.prepareToDraw();
                return;
            default:
                boolean isBitmap = drawable instanceof BitmapDrawable;
                if (isBitmap) {
                    ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
                    return;
                } else if (drawable instanceof AnimatedDrawable) {
                    ((AnimatedDrawable) drawable).state.frameLoader.firstFrame.prepareToDraw();
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void recycle() {
        // A plain drawable needs no teardown; the default branch stops the animation and flags it
        // recycled before its frame loader and decoder give up their buffers.
        switch (this.kind) {
            case 0:
                return;
            default:
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.drawable;
                animatedDrawable.stop();
                animatedDrawable.isRecycled = true;
                FrameLoader frameLoader = animatedDrawable.state.frameLoader;
                frameLoader.callbacks.clear();
                Bitmap firstFrame = frameLoader.firstFrame;
                if (firstFrame != null) {
                    // The first frame goes back to the loader's bitmap pool, and the field is
                    // nulled so the loader no longer refers to a pooled bitmap.
                    frameLoader.bitmapPool.put(firstFrame);
                    frameLoader.firstFrame = null;
                }
                frameLoader.isRunning = false;
                FrameTarget currentFrame = frameLoader.currentFrame;
                RequestManager requestManager = frameLoader.requestManager;
                // Each frame target is handed to requestManager.clear once and then nulled; a null
                // target is skipped.
                if (currentFrame != null) {
                    requestManager.clear(currentFrame);
                    frameLoader.currentFrame = null;
                }
                FrameTarget nextFrame = frameLoader.nextFrame;
                if (nextFrame != null) {
                    requestManager.clear(nextFrame);
                    frameLoader.nextFrame = null;
                }
                FrameTarget pendingFrame = frameLoader.pendingFrame;
                if (pendingFrame != null) {
                    requestManager.clear(pendingFrame);
                    frameLoader.pendingFrame = null;
                }
                // Decoder byte and int arrays go to the provider's array pool only when that pool
                // exists; without one they stay referenced by the decoder.
                FrameDecoder frameDecoder = (FrameDecoder) frameLoader.decoder;
                frameDecoder.frameData = null;
                byte[] pixels = frameDecoder.pixels;
                GifBitmapProvider bitmapProvider = frameDecoder.bitmapProvider;
                if (pixels != null) {
                    ArrayRecycler arrayPool = bitmapProvider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.put(pixels);
                    }
                }
                int[] scratch = frameDecoder.scratch;
                if (scratch != null) {
                    ArrayRecycler scratchPool = bitmapProvider.arrayPool;
                    if (scratchPool != null) {
                        scratchPool.put(scratch);
                    }
                }
                Bitmap previousFrame = frameDecoder.previousFrame;
                if (previousFrame != null) {
                    bitmapProvider.bitmapPool.put(previousFrame);
                }
                // previousFrame, rawData and header are nulled whether or not anything was pooled.
                frameDecoder.previousFrame = null;
                frameDecoder.rawData = null;
                frameDecoder.header = null;
                byte[] block = frameDecoder.block;
                if (block != null) {
                    ArrayRecycler blockPool = bitmapProvider.arrayPool;
                    if (blockPool != null) {
                        blockPool.put(block);
                    }
                }
                frameLoader.isCleared = true;
                return;
        }
    }

    @Override
    public final Class getResourceClass() {
        // Kind 0 reports the wrapped drawable's own runtime class; any other kind reports
        // AnimatedDrawable.
        switch (this.kind) {
            case 0:
                return this.drawable.getClass();
            default:
                return AnimatedDrawable.class;
        }
    }

    @Override
    public final int getSize() {
        int kind = this.kind;
        Drawable drawable = this.drawable;
        switch (kind) {
            case 0:
                // Estimates 4 bytes per pixel from the intrinsic size, with a floor of 1. For
                // example, 100 by 50 gives 20000, a -1 by -1 drawable gives 4, and -1 by 50 gives
                // -200, which is clamped to 1.
                return Math.max(1, drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 4);
            default:
                FrameLoader frameLoader = ((AnimatedDrawable) drawable).state.frameLoader;
                FrameDecoder frameDecoder = (FrameDecoder) frameLoader.decoder;
                // Sums the encoded data size, the decoded pixel bytes, the int scratch array at 4
                // bytes each and the first frame's size. A limit of 1000, 400 pixels, 256 ints and
                // 2000 give 1000 + 400 + 1024 + 2000 = 4424.
                return (frameDecoder.rawData.limit() + frameDecoder.pixels.length + (frameDecoder.scratch.length * 4)) + frameLoader.firstFrameSize;
        }
    }
}
