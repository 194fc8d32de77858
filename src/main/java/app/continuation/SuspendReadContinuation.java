/*
 * Resumes a suspended SessionStore.read call: invokeSuspend saves the resumed value, sets the sign
 * bit of label, and calls read on the owning store with a null argument and this continuation.
 */
package app.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendReadContinuation extends ContinuationImpl {
    public final SessionStore owner;
    public Object value;
    public SessionEntry entry;
    public SessionStore store;
    public int label;

    public SuspendReadContinuation(SessionStore sessionStore, Continuation completion) {
        super(completion);
        this.owner = sessionStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.read(null, this);
    }
}
