package pool;

import android.graphics.Bitmap;

/**
 * Takes back a bitmap for reuse.
 */
public interface BitmapRecycler {
    void put(Bitmap bitmap);
}
