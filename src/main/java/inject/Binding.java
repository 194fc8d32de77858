package inject;

/**
 * A binding of the graph: its kind and the three values it was made from.
 */
public final class Binding {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public Binding(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
