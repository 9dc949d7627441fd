/*
 * Wraps PixViewModel's key string as a Dagger Factory with no state. Callers use the shared
 * instance from create() or the static provide() directly.
 */
package br.com.eldatec.sharecoupon.presentation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PixViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PixViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The value is null-checked here because @Provides results may not be null.
    return Preconditions.checkNotNullFromProvides(PixViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Lazy-holder idiom: INSTANCE is built the first time create() touches this class.
   */
  private static final class InstanceHolder {
    private static final PixViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PixViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
