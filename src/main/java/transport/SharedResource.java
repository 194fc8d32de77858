package transport;

/**
 * A resource made on demand and released when its last user is done.
 */
public interface SharedResource {
    Object create();

    void release(Object instance);
}
