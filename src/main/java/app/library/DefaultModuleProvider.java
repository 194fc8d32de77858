package app.library;

import org.koin.core.context.GlobalContext;

/**
 * Returns whatever r_2.d0() gives on every call; nothing is cached.
 */
public final class DefaultModuleProvider implements org.koin.core.component.KoinComponent {
  @Override
  public org.koin.core.Koin getKoin() {
    return GlobalContext.INSTANCE.get();
  }
}
