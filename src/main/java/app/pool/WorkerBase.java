package app.pool;

/**
 * Base of the pool-bound workers: keeps the holder of the pool it was created for.
 */
public abstract class WorkerBase {

    public final PoolHolder holder;

    public WorkerBase(final PoolHolder holder) {
        super();
        this.holder = holder;
    }
}
