package inject;

/**
 * The values a graph is built from, by index.
 */
public final class GraphModule {
    private final Object[] values;

    public GraphModule(Object... values) {
        this.values = values;
    }

    /** The value at index; IndexOutOfBoundsException when the module has no such value. */
    public Object provide(int index) {
        return this.values[index];
    }
}
