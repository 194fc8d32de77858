/*
 * Runs submitted tasks on up to threadCount worker threads that are created on demand. submit puts
 * a task on the shared queue, wakes any registered waiters and, when a slot is free and work is
 * still queued, starts a PoolWorker. activeCount counts reserved slots and workers holds the live
 * workers; a slot is reserved by incrementing first, and a reservation that passes the limit is
 * given back. Workers leave through retireWorker, which can keep the last one while tasks remain.
 */
package app.pool;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class WorkerPool {

    public final String name;

    public final int threadCount;

    public final Function1 exceptionHandler;

    public final Function1 errorHandler;

    public final TaskQueueSource workQueue;

    public final Retrievable retriever;

    public final Function3 threadFactory;

    public final AtomicBoolean running;

    /**
     * Source of worker ids; the first worker gets 1.
     */
    public final AtomicInteger threadIds;

    /**
     * Raised before a worker is created and lowered once for each actual removal from workers.
     */
    public final AtomicInteger activeCount;

    public final ConcurrentLinkedQueue workers;

    public WorkerPool(
        final String name,
        final int threadCount,
        final FailureHandler exceptionHandler,
        final FailureHandler errorHandler,
        final TaskQueue workQueue,
        final CompositeRetriever retriever,
        final WorkerFactory threadFactory) {
        super();
        this.name = name;
        this.threadCount = threadCount;
        this.exceptionHandler = exceptionHandler;
        this.errorHandler = errorHandler;
        this.workQueue = workQueue;
        this.retriever = retriever;
        this.threadFactory = threadFactory;
        // Zero or negative thread counts are rejected, so submit always has at least one slot in
        // which to start a worker.
        if (threadCount < 1) throw new IllegalArgumentException(("numberOfThreads must be at least 1 but was " + threadCount));
        this.running = new AtomicBoolean(true);
        this.threadIds = new AtomicInteger(0);
        this.activeCount = new AtomicInteger(0);
        this.workers = new ConcurrentLinkedQueue();
    }

    public final boolean retireWorker(final PoolWorker worker, boolean force) {
        final ConcurrentLinkedQueue workers = this.workers;
        boolean removed = workers.remove(worker);

        // Decrements only on an actual removal, so repeated calls keep the count exact. The slot is
        // given up before the queue is checked, so a submit racing with this retirement spawns a
        // worker.
        if (removed) this.activeCount.decrementAndGet();

        // The last worker stays while tasks are still queued, if it gets a slot back
        if (!force && removed && workers.isEmpty() && !((TaskQueue) this.workQueue).tasks.isEmpty() &&
            this.running.get()) {
            // Example: with threadCount 2 and this the only worker, the removal drops activeCount
            // to 0 and the increment brings it back to 1, which fits, so the worker is re-added
            // and told to continue.
            if (this.activeCount.incrementAndGet() <= this.threadCount) {
                workers.add(worker);
                return false;
            }
            // Over the limit, the slot just taken is given back and the worker retires.
            this.activeCount.decrementAndGet();
        }
        // True tells the caller to stop; it is also returned when the worker was not in the list.
        return true;
    }

    public final void submit(final Function0 taskItem) {

        // Once running is false, submissions are dropped without error.
        if (this.running.get()) {

            TaskQueue queue = (TaskQueue) this.workQueue;
            // Waiters are woken only after the offer succeeds and only when some are registered,
            // so the lock is not taken otherwise.
            if (queue.tasks.offer(taskItem)) {
                if (queue.waiterCount.get() > 0) {
                    synchronized (queue.lock) {
                        queue.lock.notifyAll();
                    }
                }
            }

            // A cheap read first; the increment below is what reserves the slot, since another
            // thread may take it in between.
            if (this.activeCount.get() < this.threadCount) {

                // Example: with threadCount 4 and activeCount already 4 after a race, the
                // increment gives 5, so it is undone and no worker starts.
                if (this.activeCount.incrementAndGet() > this.threadCount) {
                    this.activeCount.decrementAndGet();
                } else if (((TaskQueue) this.workQueue).tasks.size() > 0) {

                    // A worker starts only while work is still queued, since another worker may
                    // already have taken this task; its thread starts inside the constructor.
                    PoolWorker worker = new PoolWorker(
                        this, this.threadIds.incrementAndGet());

                    this.workers.offer(worker);

                    // A shutdown that raced with the start stops the new worker and force-retires
                    // it, which also frees its slot.
                    if (!this.running.get()) {

                        worker.running = false;
                        worker.thread.interrupt();
                        this.retireWorker(worker, true);
                    }
                } else {
                    // The queue was already drained, so the reserved slot is released.
                    this.activeCount.decrementAndGet();
                }
            }
        }
    }
}
