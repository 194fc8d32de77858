package app.continuation;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * The session entries by key.
 */
public final class SessionStore {
    public final ConcurrentHashMap<Object, SessionEntry> entries = new ConcurrentHashMap<>();

    /**
     * Returns the entry stored under key, or null. Re-entered from SuspendReadContinuation with its
     * resume flag set, it clears the flag and returns the value that continuation was resumed with.
     */
    public final Object read(Object key, Continuation continuation) {
        if (continuation instanceof SuspendReadContinuation
                && (((SuspendReadContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            SuspendReadContinuation resumed = (SuspendReadContinuation) continuation;
            resumed.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(resumed.value);
            return resumed.value;
        }
        return key == null ? null : this.entries.get(key);
    }
}
