package transport;

/**
 * Gives the port used when none is named.
 */
public interface PortSource {
    int getDefaultPort();
}
