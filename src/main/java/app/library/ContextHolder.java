/*
 * Wraps one Android Context in a final field for later use.
 */
package app.library;

import android.content.Context;

public final class ContextHolder {
  public final Context context;

  public ContextHolder(Context context) {
    super();
    this.context = context;
  }
}
