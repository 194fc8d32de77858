package transport;

/**
 * Marks an option of a transport.
 */
public interface TransportOption {
}
