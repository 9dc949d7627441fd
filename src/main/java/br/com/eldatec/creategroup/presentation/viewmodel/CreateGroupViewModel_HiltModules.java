/*
 * Registers CreateGroupViewModel with Hilt through two Dagger modules. BindsModule puts the
 * instance into the Hilt ViewModel map under its class name. KeyModule adds the same name to the
 * Hilt key set.
 */
package br.com.eldatec.creategroup.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CreateGroupViewModel_HiltModules {
  private CreateGroupViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.creategroup.presentation.viewmodel.CreateGroupViewModel")
    public abstract ViewModel binds(CreateGroupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This string must equal the @StringKey in BindsModule character for character, or the key
      // set and the map will name different entries.
      return "br.com.eldatec.creategroup.presentation.viewmodel.CreateGroupViewModel";
    }
  }
}
