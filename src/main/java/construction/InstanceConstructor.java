package construction;

/**
 * Makes a new, empty container on every call.
 */
public interface InstanceConstructor {
    Object createContainer();
}
