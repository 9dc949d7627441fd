/*
 * Registers AccountViewModel with Hilt's ViewModel factory: BindsModule puts the instance into a
 * map keyed by its class name, and KeyModule adds the same name to a key set.
 */
package br.com.eldatec.account.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AccountViewModel_HiltModules {
  private AccountViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds

    @HiltViewModelMap
    @IntoMap
    @StringKey("br.com.eldatec.account.presentation.viewmodel.AccountViewModel")
    public abstract ViewModel binds(AccountViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the StringKey in BindsModule character for character, because the key set and
      // the map are looked up by this one string.
      return "br.com.eldatec.account.presentation.viewmodel.AccountViewModel";
    }
  }
}
