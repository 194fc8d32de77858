/*
 * Creates sleeping retrievers for a queue with fixed settings of 100 retries and a 10 millisecond
 * delay.
 */
package app.pool;

public final class SleepingRetrieverFactory implements RetrievableFactory {

    public final int retries = 100;

    public final long delayMillis = 10L;

    @Override
    public final Retrievable create(final TaskQueue queue) {
        return new SleepingRetriever(queue, this.retries, this.delayMillis);
    }
}
