/*
 * Makes PixViewModel available to Hilt. BindsModule puts the instance into the ViewModel map keyed
 * by its fully qualified name, and KeyModule contributes the same name to the key set.
 */
package br.com.eldatec.sharecoupon.presentation;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PixViewModel_HiltModules {
  private PixViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * If the class is renamed or moved, this key and the KeySet string below must change with it,
     * or Hilt's lookup by class name misses.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.sharecoupon.presentation.PixViewModel")
    public abstract ViewModel binds(PixViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.sharecoupon.presentation.PixViewModel";
    }
  }
}
