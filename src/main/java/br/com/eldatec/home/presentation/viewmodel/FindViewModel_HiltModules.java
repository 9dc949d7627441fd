/*
 * Registers FindViewModel with Hilt's view-model lookup in two halves. One module binds the
 * injected instance into a map keyed by the view model's full class name. The other adds that same
 * name to a key set.
 */
package br.com.eldatec.home.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FindViewModel_HiltModules {
  private FindViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.home.presentation.viewmodel.FindViewModel")
    public abstract ViewModel binds(FindViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Same text as the StringKey on binds, so the key set and the map name one entry.
      return "br.com.eldatec.home.presentation.viewmodel.FindViewModel";
    }
  }
}
