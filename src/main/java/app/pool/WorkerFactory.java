package app.pool;

import kotlin.jvm.functions.Function3;

/**
 * Makes the thread of a pool worker: (worker, pool name, worker id) gives a daemon thread named
 * "name-id" that runs the worker. The thread is not started here.
 */
public final class WorkerFactory implements Function3 {

    @Override
    public final Object invoke(final Object worker, final Object name, final Object id) {
        final Thread thread = new Thread((Runnable) worker, name + "-" + id);
        thread.setDaemon(true);
        return thread;
    }
}
