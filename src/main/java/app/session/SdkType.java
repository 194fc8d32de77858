/*
 * Enumerates three SDK kinds referenced by session dependency state.
 */
package app.session;

public enum SdkType {
  CRASHLYTICS,
  PERFORMANCE,
  MATT_SAYS_HI;
}
