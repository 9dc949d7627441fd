/*
 * Wires BookingGroupsViewModel into Hilt. One module binds the instance into a map keyed by its
 * fully qualified name, and the other contributes that same name to the key set Hilt checks before
 * it builds the ViewModel.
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

public final class BookingGroupsViewModel_HiltModules {
  private BookingGroupsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Because the key is a literal string, renaming or moving BookingGroupsViewModel requires
     * editing it and the KeySet value below together.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.trips.presentation.viewmodel.BookingGroupsViewModel")
    public abstract ViewModel binds(BookingGroupsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.trips.presentation.viewmodel.BookingGroupsViewModel";
    }
  }
}
