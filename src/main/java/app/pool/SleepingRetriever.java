/*
 * Polls a task queue and sleeps a fixed delay after each empty poll, until an item appears or the
 * retries run out.
 */
package app.pool;

import queues.Queues;

public final class SleepingRetriever implements Retrievable {

    public final TaskQueueSource queue;

    public final int retries;

    public final long delayMillis;

    public SleepingRetriever(final TaskQueue queue, final int retries, final long delayMillis) {
        super();
        this.queue = queue;
        this.retries = retries;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object get() throws InterruptedException {
        // A negative count returns null without polling; otherwise there are retries plus one
        // polls, each empty one followed by a sleep, so 100 retries at 10 ms give up to 101 polls
        // and about 1010 ms of sleep before null.
        int retries = this.retries;
        if (retries < 0) return null;
        int attempt = 0;
        while (true) {
            Object item = Queues.poll(
                this.queue);
            if (item != null) return item;
            // An interrupt during the sleep throws InterruptedException out to the caller instead
            // of returning null.
            Thread.sleep(this.delayMillis);
            if (attempt == retries) return null;
            attempt++;
        }
    }
}
