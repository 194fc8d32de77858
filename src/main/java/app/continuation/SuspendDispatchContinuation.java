/*
 * Resumes a suspended Session.dispatch call: invokeSuspend stores the resumed value, sets the sign
 * bit of label and calls dispatch on the owning session again, with this object as its
 * continuation.
 */
package app.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendDispatchContinuation extends ContinuationImpl {
    public final Session owner;
    public Object value;
    public SessionStore store;
    public Session state;
    public int label;

    public SuspendDispatchContinuation(Session session, Continuation completion) {
        super(completion);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.dispatch(null, this);
    }
}
