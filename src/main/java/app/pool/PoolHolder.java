package app.pool;

/**
 * Holds the pool a worker belongs to.
 */
public final class PoolHolder {

    public final WorkerPool pool;

    public PoolHolder(final WorkerPool pool) {
        super();
        this.pool = pool;
    }
}
