package app.library;

import app.internal.r_2;

/**
 * Returns whatever r_2.d0() gives on every call; nothing is cached.
 */
public final class DefaultModuleProvider implements fh.a_2 {
  @Override
  public i1.d b() {
    return r_2.d0();
  }
}
