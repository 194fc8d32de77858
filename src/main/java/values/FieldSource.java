package values;

/**
 * A field that may be set and has a size.
 */
public interface FieldSource {
    boolean isSet();

    int size();
}
