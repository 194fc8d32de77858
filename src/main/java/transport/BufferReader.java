package transport;

import java.io.IOException;

/**
 * Reads length bytes from a buffer into target (at offset where it applies) and returns a value
 * that depends on the reader.
 */
public interface BufferReader {
    int readInto(ReadBuffer buffer, int length, Object target, int offset) throws IOException;
}
