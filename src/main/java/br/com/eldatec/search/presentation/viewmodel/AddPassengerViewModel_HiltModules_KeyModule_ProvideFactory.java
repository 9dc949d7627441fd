/*
 * Supplies the AddPassengerViewModel key string through a Dagger Factory. create returns a single
 * shared instance, and get delegates to the static provide, which reads
 * AddPassengerViewModel_HiltModules.KeyModule.provide.
 */
package br.com.eldatec.search.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddPassengerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AddPassengerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module method would raise an exception here. That method returns a constant
    // class name, so the check passes.
    return Preconditions.checkNotNullFromProvides(AddPassengerViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AddPassengerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddPassengerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
