/*
 * Suspension frame for PublicationOpener.openBook. On resume it saves the value in result, sets
 * the sign bit of label to mark the frame as resumed, and calls openBook again with null arguments
 * and this frame.
 */
package reader;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RepositoryStepContinuation extends ContinuationImpl {
    public int label;

    public Object result;
    public final PublicationOpener repository;

    public RepositoryStepContinuation(PublicationOpener repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.openBook(null, null, this);
    }
}
