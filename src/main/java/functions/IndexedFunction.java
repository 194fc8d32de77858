package functions;

/**
 * A function object identified by its index.
 */
public final class IndexedFunction {

    public final int index;

    public IndexedFunction(final int index) {
        super();
        this.index = index;
    }
}
