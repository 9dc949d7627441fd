/*
 * Hands TripDetailsViewModel's key string to Dagger as a Factory with no state. The static
 * provide() reads KeyModule and null-checks the result, and get() delegates to it.
 */
package br.com.eldatec.trips.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // If the module method returned null, this throws instead of adding null to the key set.
    return Preconditions.checkNotNullFromProvides(TripDetailsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holds the one shared instance, which is created the first time create() runs.
   */
  private static final class InstanceHolder {
    private static final TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
