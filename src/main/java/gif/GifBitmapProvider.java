package gif;

import pool.ArrayRecycler;
import pool.BitmapRecycler;

/**
 * The pools a frame decoder returns its buffers to: bitmapPool takes bitmaps, arrayPool takes
 * arrays (arrayPool may be null, and then arrays are dropped).
 */
public final class GifBitmapProvider {
    public final BitmapRecycler bitmapPool;
    public final ArrayRecycler arrayPool;

    public GifBitmapProvider(BitmapRecycler bitmapPool, ArrayRecycler arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }
}
