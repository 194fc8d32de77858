package provide;

/**
 * Provides a value of the graph.
 */
public interface ValueProvider {
    Object get();
}
