/*
 * Wraps one delivery of value to a listener's callback as a Function0, so the delivery can run
 * later; kind picks the listener's concrete type.
 */
package tasks;

import app.pool.ForwardingListener;
import app.pool.ListenerBase;
import app.pool.PostingListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Delivers a listener's value (kind 21, ForwardingListener) or error (kind 20, PostingListener)
 * to that listener's callback when the task runs.
 */
public final class ListenerTask implements Function0 {

    public final int kind;

    public final ListenerBase listener;

    public final Object value;

    public ListenerTask(final int kind, final ListenerBase listener, final Object value) {
        super();
        this.kind = kind;
        this.listener = listener;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Only kind 20 casts to PostingListener. Every other kind casts to ForwardingListener, and
        // a listener of the other type throws ClassCastException.
        switch (this.kind) {
            case 20:
                ((PostingListener) this.listener).callback.invoke(this.value);
                break;
            default:
                ((ForwardingListener) this.listener).callback.invoke(this.value);
                break;
        }
        // Unit.INSTANCE is the Kotlin result of a Function0 that returns nothing.
        return Unit.INSTANCE;
    }
}
