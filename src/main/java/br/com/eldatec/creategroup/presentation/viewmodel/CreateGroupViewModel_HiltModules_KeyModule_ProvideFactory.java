/*
 * Dagger factory for the name string from KeyModule. get and the static provide both return that
 * string, and create hands out one shared instance.
 */
package br.com.eldatec.creategroup.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if KeyModule.provide ever returns null, because Dagger does not
    // allow null results from @Provides methods.
    return Preconditions.checkNotNullFromProvides(CreateGroupViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The holder idiom builds the single instance only when create is first called.
     */
    private static final CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
