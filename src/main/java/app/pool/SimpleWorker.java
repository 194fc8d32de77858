/*
 * Worker variant that adds nothing to WorkerBase beyond taking the pool holder.
 */
package app.pool;

public final class SimpleWorker extends WorkerBase {

    public SimpleWorker(final PoolHolder holder) {
        super(holder);
    }
}
