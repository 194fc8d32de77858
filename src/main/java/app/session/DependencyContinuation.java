package app.session;

import java.util.Iterator;
import java.util.Map;

/**
 * Holds a suspended getSubscribers call's locals across suspension points; label records where it
 * resumes.
 */
public final class DependencyContinuation extends tc.c_2 {
  public Object result;
  public int label;
  public final AppOpenManager owner;
  public Object element;
  public Iterator iterator;
  public SdkType sdkType;
  public vf.a_2 mutex;
  public Map dependencies;
  public Map subscribers;

  public DependencyContinuation(AppOpenManager owner, rc.e_2 completion) {
    super(completion);
    this.owner = owner;
  }

  public final Object invokeSuspend(Object result) {
    this.result = result;
    // the sign bit marks a resumed call
    this.label |= Integer.MIN_VALUE;
    // Passes itself back so getSubscribers resumes here instead of starting over.
    return this.owner.getSubscribers(this);
  }
}
