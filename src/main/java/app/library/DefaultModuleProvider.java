package app.library;

import org.koin.java.KoinJavaComponent;

/**
 * Returns whatever KoinJavaComponent.getKoin() gives on every call; nothing is cached.
 */
public final class DefaultModuleProvider implements org.koin.core.component.KoinComponent {
  @Override
  public org.koin.core.Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }
}
