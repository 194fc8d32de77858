/*
 * Handles failures only: values are ignored, and each error is wrapped, together with this
 * listener, in a ListenerTask built with code 20 and submitted to the sink.
 */
package app.pool;

import tasks.ListenerTask;
import kotlin.jvm.functions.Function1;

public final class PostingListener extends ListenerBase {

    public final TaskSink target;

    public final Function1 callback;

    public PostingListener(final TaskSubmitter target, final Function1 callback) {
        super();
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onValue(final Object result) {}

    @Override
    public final void onError(final Object error) {

        final ListenerTask task = new ListenerTask(
            20, this, error);

        target.submit(task);
    }
}
