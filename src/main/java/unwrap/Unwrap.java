package unwrap;

/**
 * A wrapped value; implementations also implement the interface of the value they wrap.
 */
public interface Unwrap {
}
