/*
 * Saved state for the suspending SessionDependencies.getSubscribers. Its fields hold the SdkType,
 * Mutex, iterator and the dependency and subscriber maps between suspensions. invokeSuspend stores
 * the result, marks the label and calls getSubscribers again with this object.
 */
package app.session;

import java.util.Iterator;
import java.util.Map;

public final class DependencyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Object result;
  public int label;
  public final SessionDependencies owner;
  public Object element;
  public Iterator iterator;
  public SdkType sdkType;
  public kotlinx.coroutines.sync.Mutex mutex;
  public Map dependencies;
  public Map subscribers;

  public DependencyContinuation(SessionDependencies owner, kotlin.coroutines.Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  public final Object invokeSuspend(Object result) {
    this.result = result;
    // the sign bit marks a resumed call
    this.label |= Integer.MIN_VALUE;
    return this.owner.getSubscribers(this);
  }
}
