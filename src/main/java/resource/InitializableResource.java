package resource;

/**
 * A resource that does its first-use work (such as preparing a bitmap for drawing) in initialize.
 */
public interface InitializableResource {
    void initialize();
}
