package helpers;

import app.pool.SelfTrackingWorker;

/**
 * Keeps the worker that created it.
 */
public final class WorkerHelper {

    public final SelfTrackingWorker worker;

    public WorkerHelper(final SelfTrackingWorker worker) {
        super();
        this.worker = worker;
    }
}
