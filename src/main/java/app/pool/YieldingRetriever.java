/*
 * Spins over a task queue and yields the thread after each empty poll, until an item appears, the
 * thread is interrupted or the retries run out.
 */
package app.pool;

import queues.Queues;

public final class YieldingRetriever implements Retrievable {

    public final TaskQueueSource queue;

    public final int retries;

    public YieldingRetriever(final TaskQueue queue, final int retries) {
        super();
        this.queue = queue;
        this.retries = retries;
    }

    @Override
    public final Object get() {
        // Negative retries return null at once; otherwise there are up to retries plus one polls,
        // so 1000 retries allow 1001 polls.
        int retries = this.retries;
        if (retries < 0) return null;
        int attempt = 0;
        while (true) {
            Object item = Queues.poll(
                this.queue);
            if (item != null) return item;
            Thread.yield();
            // isInterrupted leaves the flag set, so the caller still sees the interrupt; unlike
            // the sleeping variant, nothing is thrown.
            if (Thread.currentThread().isInterrupted()) return null;
            if (attempt == retries) return null;
            attempt++;
        }
    }
}
