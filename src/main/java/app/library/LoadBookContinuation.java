/*
 * Saved state for the suspending LibraryRepository.loadBook. Its fields keep the book source, item
 * list and current element between suspensions. invokeSuspend records the result, marks the label
 * and calls loadBook again with this object.
 */
package app.library;

import in.ralmerio.ebookreader.model.BookSource;

import java.util.List;

public final class LoadBookContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Object input;
  public int label;
  public Object result;
  public final LibraryRepository owner;
  public BookSource bookSource;
  public List items;
  public Object element;

  public LoadBookContinuation(LibraryRepository owner, kotlin.coroutines.Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  public final Object invokeSuspend(Object result) {
    this.result = result;
    // the sign bit marks a resumed call
    this.label |= Integer.MIN_VALUE;
    return this.owner.loadBook(null, null, null, this);
  }
}
