package resource;

/**
 * A loaded resource: hands out its content, tells its class and size in bytes, and is recycled
 * when no longer used.
 */
public interface ResourceHandle {
    Object get();

    Class getResourceClass();

    int getSize();

    void recycle();
}
