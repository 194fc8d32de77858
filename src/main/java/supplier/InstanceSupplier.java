package supplier;

/**
 * Marks a class that supplies instances of something.
 */
public interface InstanceSupplier {
}
