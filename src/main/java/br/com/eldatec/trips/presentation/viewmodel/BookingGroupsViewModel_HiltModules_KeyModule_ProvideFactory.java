/*
 * Provides BookingGroupsViewModel's key string to Dagger through a Factory that holds no state.
 * The instance and static paths both return KeyModule's value after a null check.
 */
package br.com.eldatec.trips.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookingGroupsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BookingGroupsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module method triggers an exception here.
    return Preconditions.checkNotNullFromProvides(BookingGroupsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * This holder keeps one shared instance and builds it only when create() first needs it.
   */
  private static final class InstanceHolder {
    private static final BookingGroupsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingGroupsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
