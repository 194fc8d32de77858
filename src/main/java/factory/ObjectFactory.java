package factory;

import java.io.IOException;

/**
 * Creates an object; creation may fail with an IOException.
 */
public interface ObjectFactory {
    Object create() throws IOException;
}
