package values;

/**
 * An item with a flag and a count.
 */
public interface FlagSource {
    boolean flag();

    int count();
}
