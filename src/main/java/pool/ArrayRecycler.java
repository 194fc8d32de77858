package pool;

/**
 * Takes back a primitive array (byte[], int[]) for reuse.
 */
public interface ArrayRecycler {
    void put(Object array);
}
