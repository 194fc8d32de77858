/*
 * Resumes a suspended Session.save call; its fields match those of the load continuation, minus
 * the request.
 */
package app.continuation;

import kotlin.coroutines.Continuation;
import book.BookLoaded;
import book.BookSource;
import cursor.Cursor;
import cursor.CursorKey;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendSaveContinuation extends ContinuationImpl {
    public final Session owner;
    public Object result;
    public int resultLabel;
    public Session state;
    public CursorKey key;
    public BookSource source;
    public Object value;
    public Cursor cursor;
    public BookLoaded target;
    public int label;

    public SuspendSaveContinuation(Session session, Continuation completion) {
        super(completion);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit goes on resultLabel, not label, before save is called again on owner with
        // five nulls and this object as its continuation.
        this.resultLabel |= Integer.MIN_VALUE;
        return this.owner.save(null, null, null, null, null, this);
    }
}
