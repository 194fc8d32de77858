package android.support.v4.media;

import pool.ArrayRecycler;
import pool.BitmapRecycler;

/**
 * The pools a frame decoder returns its buffers to: d takes bitmaps, e takes arrays (e may be
 * null, and then arrays are dropped).
 */
public final class l_2 {
    public final BitmapRecycler d;
    public final ArrayRecycler e;

    public l_2(BitmapRecycler d, ArrayRecycler e) {
        this.d = d;
        this.e = e;
    }
}
