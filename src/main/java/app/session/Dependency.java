/*
 * Pairs a coroutine Mutex with a SessionSubscriber that starts as null and can be assigned later.
 * equals, hashCode and toString each use both fields, so two instances are equal only when they
 * share an equal mutex and an equal subscriber.
 */
package app.session;

public final class Dependency {
  public final kotlinx.coroutines.sync.Mutex mutex;
  /**
   * Not final: because subscriber is part of equals and hashCode, assigning it changes both
   * results for this instance.
   */
  public SessionSubscriber subscriber;

  public Dependency(kotlinx.coroutines.sync.Mutex mutex) {
    this.mutex = mutex;
    this.subscriber = null;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Dependency)) {
      return false;
    } else {
      Dependency dependency = (Dependency)other;
      if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mutex, dependency.mutex)) {
        return false;
      } else {
        return kotlin.jvm.internal.Intrinsics.areEqual(this.subscriber, dependency.subscriber);
      }
    }
  }

  public int hashCode() {
    int mutexHash = this.mutex.hashCode();
    SessionSubscriber currentSubscriber = this.subscriber;
    int subscriberHash;
    // A null subscriber contributes 0 to the hash.
    if (currentSubscriber == null) {
      subscriberHash = 0;
    } else {
      subscriberHash = currentSubscriber.hashCode();
    }

    // Example: a mutex hash of 5 with no subscriber gives 5 * 31 + 0 = 155.
    return mutexHash * 31 + subscriberHash;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Dependency(mutex=");
    builder.append(this.mutex);
    builder.append(", subscriber=");
    builder.append(this.subscriber);
    builder.append(')');
    return builder.toString();
  }
}
