package app.continuation;

import book.BookLoaded;
import book.BookSource;
import cursor.Cursor;
import cursor.CursorKey;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import request.LoadRequest;

/**
 * A reading session: loads and saves entries in its store and reads them back. Each call is a
 * suspend call; re-entered from its own continuation with the resume flag set, it clears the flag
 * and returns the value the continuation was resumed with.
 */
public final class Session {
    public final SessionStore store;

    public Session(SessionStore store) {
        this.store = store;
    }

    /** Stores and returns the entry for a loaded book. */
    public static Object load(Session session, Object key, Object source, Object value, Object cursor, Object target, Object request, Continuation continuation) {
        if (continuation instanceof SuspendLoadContinuation
                && (((SuspendLoadContinuation) continuation).resultLabel & Integer.MIN_VALUE) != 0) {
            SuspendLoadContinuation resumed = (SuspendLoadContinuation) continuation;
            resumed.resultLabel -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(resumed.result);
            return resumed.result;
        }
        SessionEntry entry = new SessionEntry((CursorKey) key, (BookSource) source, value, (Cursor) cursor, (BookLoaded) target, (LoadRequest) request);
        session.store.entries.put(key, entry);
        return entry;
    }

    /** Stores and returns the entry for a book saved with its position. */
    public final Object save(Object key, Object source, Object value, Object cursor, Object target, Continuation continuation) {
        if (continuation instanceof SuspendSaveContinuation
                && (((SuspendSaveContinuation) continuation).resultLabel & Integer.MIN_VALUE) != 0) {
            SuspendSaveContinuation resumed = (SuspendSaveContinuation) continuation;
            resumed.resultLabel -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(resumed.result);
            return resumed.result;
        }
        SessionEntry entry = new SessionEntry((CursorKey) key, (BookSource) source, value, (Cursor) cursor, (BookLoaded) target, null);
        this.store.entries.put(key, entry);
        return entry;
    }

    /** Returns the entry stored under key (null when there is none). */
    public final Object dispatch(Object key, Continuation continuation) {
        if (continuation instanceof SuspendDispatchContinuation
                && (((SuspendDispatchContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            SuspendDispatchContinuation resumed = (SuspendDispatchContinuation) continuation;
            resumed.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(resumed.value);
            return resumed.value;
        }
        return this.store.read(key, continuation);
    }
}
