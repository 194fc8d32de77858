package values;

/**
 * Reads a flag and a count from an item.
 */
public interface ValueReader {
    boolean getFlag(Object item);

    int getCount(Object item);
}
