/*
 * Registers BookingPendingViewModel with Hilt. BindsModule places the instance in the ViewModel
 * map under its fully qualified class name, and KeyModule adds that name to the key set, so both
 * strings must stay equal to the class's real name.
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

public final class BookingPendingViewModel_HiltModules {
  private BookingPendingViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Hilt resolves the provider by looking up the requested class's name in this map.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.trips.presentation.viewmodel.BookingPendingViewModel")
    public abstract ViewModel binds(BookingPendingViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Joining the KeySet marks this class name as one Hilt may build through its ViewModel
     * factory.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.trips.presentation.viewmodel.BookingPendingViewModel";
    }
  }
}
