/*
 * Suspension frame for PublicationOpener.loadPublication. On resume it records the value in
 * result2, not result, sets the sign bit of label to mark the frame as resumed, and calls
 * loadPublication again with null arguments and this frame.
 */
package reader;

import in.ralmerio.ebookreader.model.Book;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadBookContinuation extends ContinuationImpl {
    public int label;

    public Object result;

    public Object result2;
    public final PublicationOpener repository;
    /**
     * These fields are never assigned in this class; the constructor sets only repository.
     */
    public PublicationOpener bookRepository;
    public String bookId;
    public Book book;

    public LoadBookContinuation(PublicationOpener repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result2 = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.loadPublication(null, null, this);
    }
}
