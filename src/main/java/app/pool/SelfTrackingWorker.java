/*
 * Worker variant built on a pool holder that also owns a WorkerHelper created around itself.
 */
package app.pool;

import helpers.WorkerHelper;

public final class SelfTrackingWorker extends WorkerBase implements TrackedWorker {

    public final WorkerHelper helper;

    public SelfTrackingWorker(final PoolHolder holder) {
        super(holder);
        this.helper = new WorkerHelper(this);
    }
}
