/*
 * Hands the DiscountsViewModel key string to Dagger as a stateless Factory. Both get() and the
 * static provide() return KeyModule's value after a null check.
 */
package br.com.eldatec.sharecoupon.presentation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DiscountsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DiscountsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module ever returns null, so a null key never reaches
    // the key set.
    return Preconditions.checkNotNullFromProvides(DiscountsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder defers building the one shared instance until create() first reads it, and the JVM
   * runs this initializer once.
   */
  private static final class InstanceHolder {
    private static final DiscountsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiscountsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
