/*
 * Supplies BookingPendingViewModel's key string to Dagger as a stateless Factory. get() and the
 * static provide() both return KeyModule's string after a non-null check.
 */
package br.com.eldatec.trips.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookingPendingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BookingPendingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides turns a null module result into an immediate exception.
    return Preconditions.checkNotNullFromProvides(BookingPendingViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Initialization-on-demand holder: the shared INSTANCE exists only after create() first runs.
   */
  private static final class InstanceHolder {
    private static final BookingPendingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingPendingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
