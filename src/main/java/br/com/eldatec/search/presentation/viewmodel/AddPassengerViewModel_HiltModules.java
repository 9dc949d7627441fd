/*
 * Registers AddPassengerViewModel with Hilt's ViewModel lookup. BindsModule stores the injected
 * instance in a ViewModel map keyed by its fully qualified class name, and KeyModule adds the same
 * name to a key set.
 */
package br.com.eldatec.search.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AddPassengerViewModel_HiltModules {
  private AddPassengerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {

    private BindsModule() {
    }

    /**
     * The string key here has to equal what KeyModule.provide returns, so that the map binding and
     * the key-set entry stay paired.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.search.presentation.viewmodel.AddPassengerViewModel")
    public abstract ViewModel binds(AddPassengerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {

    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.search.presentation.viewmodel.AddPassengerViewModel";
    }
  }
}
