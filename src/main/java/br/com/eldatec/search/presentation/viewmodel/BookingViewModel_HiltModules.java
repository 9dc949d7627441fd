/*
 * Registers BookingViewModel with Hilt's ViewModel lookup. BindsModule puts the injected instance
 * into a ViewModel map under its fully qualified class name, and KeyModule adds that same name to
 * a separate key set.
 */
package br.com.eldatec.search.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BookingViewModel_HiltModules {
  private BookingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {

    private BindsModule() {
    }

    /**
     * This key must be identical to the string KeyModule.provide returns, so that the map entry
     * and the key-set entry name the same ViewModel.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.search.presentation.viewmodel.BookingViewModel")
    public abstract ViewModel binds(BookingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {

    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.search.presentation.viewmodel.BookingViewModel";
    }
  }
}
