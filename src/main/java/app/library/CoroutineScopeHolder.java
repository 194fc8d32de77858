/*
 * Wraps one LibraryScope reference in a final field.
 */
package app.library;

public final class CoroutineScopeHolder {
  public final LibraryScope scope;

  public CoroutineScopeHolder(LibraryScope scope) {
    this.scope = scope;
  }
}
