/*
 * Forwards successful results to a task sink: each value is wrapped, together with this listener,
 * in a ListenerTask built with code 21 and submitted, while errors are dropped.
 */
package app.pool;

import tasks.ListenerTask;
import kotlin.jvm.functions.Function1;

public final class ForwardingListener extends ListenerBase {

    public final TaskSink target;

    public final Function1 callback;

    public ForwardingListener(final TaskSubmitter target, final Function1 callback) {
        super();
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onValue(final Object result) {

        final ListenerTask task = new ListenerTask(
            21, this, result);

        target.submit(task);
    }

    /**
     * Errors produce no task here; the posting listener handles errors and ignores values instead.
     */
    @Override
    public final void onError(final Object error) {}
}
