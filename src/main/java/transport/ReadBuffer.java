package transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A readable buffer of bytes.
 */
public interface ReadBuffer {
    int readUnsignedByte();

    /** Reads length bytes into dest starting at destOffset. */
    void readBytes(int destOffset, byte[] dest, int length);

    /** Writes the next length bytes to out. */
    void copyTo(OutputStream out, int length) throws IOException;
}
