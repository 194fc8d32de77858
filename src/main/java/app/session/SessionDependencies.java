package app.session;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The session dependencies: one Dependency per SdkType, whose mutex is held until that SDK has
 * registered its subscriber.
 */
public final class SessionDependencies {
  public final Map<SdkType, Dependency> dependencies;

  public SessionDependencies(Map<SdkType, Dependency> dependencies) {
    this.dependencies = dependencies;
  }

  /**
   * Suspends until every dependency's mutex can be taken, and returns the registered subscriber of
   * each SdkType (a Map). A dependency without a subscriber throws IllegalStateException.
   * Resumed through DependencyContinuation, which carries the loop's state.
   */
  public final Object getSubscribers(Continuation completion) {
    DependencyContinuation cont;
    if (completion instanceof DependencyContinuation
        && (((DependencyContinuation) completion).label & Integer.MIN_VALUE) != 0) {
      cont = (DependencyContinuation) completion;
      cont.label -= Integer.MIN_VALUE;
    } else {
      cont = new DependencyContinuation(this, completion);
    }
    Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
    switch (cont.label) {
      case 0:
        ResultKt.throwOnFailure(cont.result);
        cont.dependencies = this.dependencies;
        cont.subscribers = new LinkedHashMap();
        cont.iterator = this.dependencies.entrySet().iterator();
        break;
      case 1:
        // Resumed holding the mutex of the current element.
        ResultKt.throwOnFailure(cont.result);
        collect(cont);
        break;
      default:
        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
    }
    Iterator iterator = cont.iterator;
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      cont.element = entry;
      cont.sdkType = (SdkType) entry.getKey();
      cont.mutex = ((Dependency) entry.getValue()).mutex;
      cont.label = 1;
      if (cont.mutex.lock(null, cont) == suspended) {
        return suspended;
      }
      collect(cont);
    }
    return cont.subscribers;
  }

  // Runs with the element's mutex held, and releases it.
  private static void collect(DependencyContinuation cont) {
    try {
      SessionSubscriber subscriber = ((Dependency) ((Map.Entry) cont.element).getValue()).subscriber;
      if (subscriber == null) {
        throw new IllegalStateException("Subscriber " + cont.sdkType + " has not been registered.");
      }
      cont.subscribers.put(cont.sdkType, subscriber);
    } finally {
      cont.mutex.unlock(null);
    }
  }
}
