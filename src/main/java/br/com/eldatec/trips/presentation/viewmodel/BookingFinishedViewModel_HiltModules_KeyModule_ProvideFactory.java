/*
 * Exposes BookingFinishedViewModel's key string as a stateless Dagger Factory. get() delegates to
 * the static provide(), which reads KeyModule and rejects null.
 */
package br.com.eldatec.trips.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookingFinishedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BookingFinishedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if KeyModule.provide() returned null instead of passing null into the key set.
    return Preconditions.checkNotNullFromProvides(BookingFinishedViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The single instance is created on first use of create(); the JVM initializes this holder only
   * once.
   */
  private static final class InstanceHolder {
    private static final BookingFinishedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingFinishedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
