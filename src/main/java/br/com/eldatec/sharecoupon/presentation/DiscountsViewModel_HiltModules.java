/*
 * Registers DiscountsViewModel with Hilt's ViewModel support through two Dagger modules. One binds
 * the instance into a map under its fully qualified class name; the other adds that same name to a
 * key set.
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

public final class DiscountsViewModel_HiltModules {
  private DiscountsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Hilt finds the provider by the requested class name, so this key must match both the class's
     * real name and the KeySet string below.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.sharecoupon.presentation.DiscountsViewModel")
    public abstract ViewModel binds(DiscountsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "br.com.eldatec.sharecoupon.presentation.DiscountsViewModel";
    }
  }
}
