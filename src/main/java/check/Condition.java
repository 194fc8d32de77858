package check;

/**
 * A yes/no test on an object.
 */
public interface Condition {
    boolean test(Object item);
}
