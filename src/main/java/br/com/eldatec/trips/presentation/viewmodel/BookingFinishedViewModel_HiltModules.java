/*
 * Registers BookingFinishedViewModel with Hilt through two modules. The abstract BindsModule maps
 * the class's fully qualified name to the instance, and KeyModule adds the same name to the key
 * set that Hilt consults when it is asked for a ViewModel.
 */
package br.com.eldatec.trips.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BookingFinishedViewModel_HiltModules {
  private BookingFinishedViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The string key has to be exactly the class's fully qualified name, matching the KeySet value
     * below; a mismatch breaks Hilt's lookup.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.trips.presentation.viewmodel.BookingFinishedViewModel")
    public abstract ViewModel binds(BookingFinishedViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.trips.presentation.viewmodel.BookingFinishedViewModel";
    }
  }
}
