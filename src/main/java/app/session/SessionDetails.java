/*
 * Holds one non-null session id as a value object. equals and hashCode both depend only on that
 * id, so two instances with the same id string are equal and hash alike.
 */
package app.session;

public final class SessionDetails {
  public final String sessionId;

  public SessionDetails(String sessionId) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionId, "sessionId");
    this.sessionId = sessionId;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof SessionDetails)) {
      return false;
    } else {
      SessionDetails details = (SessionDetails)other;
      return kotlin.jvm.internal.Intrinsics.areEqual(this.sessionId, details.sessionId);
    }
  }

  public int hashCode() {
    // The constructor rejects a null sessionId, so this call cannot hit a null.
    return this.sessionId.hashCode();
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("SessionDetails(sessionId=");
    builder.append(this.sessionId);
    builder.append(')');
    return builder.toString();
  }
}
