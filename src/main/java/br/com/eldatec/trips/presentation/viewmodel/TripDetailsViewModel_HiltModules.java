/*
 * Registers TripDetailsViewModel with Hilt using two modules. One maps its fully qualified class
 * name to the instance, and the other adds the same name to the key set, so Hilt can supply it
 * when that class is requested.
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

public final class TripDetailsViewModel_HiltModules {
  private TripDetailsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The literal key must track the class's real package and name, and must equal the KeySet
     * string below.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.trips.presentation.viewmodel.TripDetailsViewModel")
    public abstract ViewModel binds(TripDetailsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.trips.presentation.viewmodel.TripDetailsViewModel";
    }
  }
}
