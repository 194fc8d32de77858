/*
 * Resumes a suspended Session.load call for the owning session, with fields typed for the cursor
 * key, book source, cursor, loaded book and load request.
 */
package app.continuation;

import request.LoadRequest;

import kotlin.coroutines.Continuation;
import book.BookLoaded;
import book.BookSource;
import cursor.Cursor;
import cursor.CursorKey;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendLoadContinuation extends ContinuationImpl {
    public final Session owner;
    public Object result;
    public int resultLabel;
    public Session state;
    public CursorKey key;
    public BookSource source;
    public Object value;
    public Cursor cursor;
    public BookLoaded target;
    public LoadRequest request;
    public int label;

    public SuspendLoadContinuation(Session session, Continuation completion) {
        super(completion);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Here resultLabel, not label, gets the sign bit; load is then re-entered through its
        // static form with owner, six nulls and this object as the continuation.
        this.resultLabel |= Integer.MIN_VALUE;
        return Session.load(this.owner, null, null, null, null, null, null, this);
    }
}
