package decoder;

import android.graphics.Bitmap;
import gif.GifBitmapProvider;

import java.nio.ByteBuffer;

/**
 * Decoding state of an animated image: the encoded data and header, the current frame's data, the
 * pixel, scratch and block buffers, and the previous frame. The buffers come from and go back to
 * the pools of bitmapProvider.
 */
public final class FrameDecoder {
    public final GifBitmapProvider bitmapProvider;
    public Object header;
    public ByteBuffer rawData;
    public Object frameData;
    public byte[] pixels;
    public int[] scratch;
    public byte[] block;
    public Bitmap previousFrame;

    public FrameDecoder(GifBitmapProvider bitmapProvider, Object header, ByteBuffer rawData) {
        this.bitmapProvider = bitmapProvider;
        this.header = header;
        this.rawData = rawData;
    }
}
