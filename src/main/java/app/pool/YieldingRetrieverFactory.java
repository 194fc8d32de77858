/*
 * Creates yielding retrievers for a queue, each allowed 1000 retries after the first empty poll.
 */
package app.pool;

public final class YieldingRetrieverFactory implements RetrievableFactory {

    public final int retries = 1000;

    @Override
    public final Retrievable create(final TaskQueue queue) {
        return new YieldingRetriever(queue, this.retries);
    }
}
