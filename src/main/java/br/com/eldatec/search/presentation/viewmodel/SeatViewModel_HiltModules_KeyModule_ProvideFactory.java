/*
 * Provides the SeatViewModel key string as a Dagger Factory. create returns one shared instance,
 * and get and provide both read SeatViewModel_HiltModules.KeyModule.provide.
 */
package br.com.eldatec.search.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SeatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SeatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws on a null result from the module method. That method returns a constant class name,
    // so the check passes.
    return Preconditions.checkNotNullFromProvides(SeatViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SeatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
