/*
 * Wraps KeyModule.provide as a Dagger Factory so the view-model name can be requested like any
 * other binding; get and the static provide both return that string after a non-null check.
 */
package br.com.eldatec.home.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FindViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FindViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same shared instance, created once when InstanceHolder is first
    // loaded.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FindViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FindViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FindViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
