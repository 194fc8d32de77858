/*
 * Holds the suspended state of LocatorPagingSource.load. When resumed, it stores the resume value
 * and calls load again with itself as the continuation.
 */
package app.search;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SearchContinuation extends ContinuationImpl {
    /**
     * Marks where load suspended; invokeSuspend adds the sign bit on top of this value.
     */
    public int label;
    public Object result;
    public final LocatorPagingSource owner;

    public SearchContinuation(LocatorPagingSource locatorPagingSource, Continuation continuation) {
        super(continuation);
        owner = locatorPagingSource;
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks the call as a resumption
        label |= Integer.MIN_VALUE;
        // load is given null as its first argument here, so the original load parameters are not
        // passed again on resumption.
        return owner.load(null, this);
    }
}
