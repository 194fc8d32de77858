/*
 * Saved state for the suspending LibraryRepository.importBooks. Its fields carry that method's
 * locals (the book list, the imported and error lists, the iterator and the Streamer) across
 * suspension points. invokeSuspend stores the resumed result, marks the label and re-enters
 * importBooks with this object.
 */
package app.library;

import in.ralmerio.ebookreader.model.Book;

import java.util.Iterator;
import java.util.List;

import org.readium.r2.streamer.Streamer;

public final class ImportContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Object result;
  /**
   * label tells which suspension point the paused call had reached.
   */
  public int label;
  public final LibraryRepository owner;
  public Object input;
  public Object target;
  public Iterator iterator;
  public Streamer streamer;
  public DefaultModuleProvider moduleProvider;
  public Book book;
  public List sources;
  public List imported;
  public List errors;

  public ImportContinuation(LibraryRepository owner, kotlin.coroutines.Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  public final Object invokeSuspend(Object result) {
    this.result = result;
    // the sign bit marks a resumed call
    this.label |= Integer.MIN_VALUE;
    return this.owner.importBooks(null, null, this);
  }
}
