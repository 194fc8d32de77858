/*
 * Work queue shared by the pool, made of a concurrent task list, a lock to wait or notify on, and
 * a count of waiting consumers.
 */
package app.pool;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskQueue implements TaskQueueSource {

    /**
     * WorkerPool.submit signals the lock only while this count is positive, so a consumer must
     * count itself before waiting in order to be woken.
     */
    public final AtomicInteger waiterCount = new AtomicInteger(0);

    public final Object lock = new Object();

    public final ConcurrentLinkedQueue tasks =
        new ConcurrentLinkedQueue();
}
