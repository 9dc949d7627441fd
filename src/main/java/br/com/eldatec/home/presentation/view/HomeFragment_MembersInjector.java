/*
 * Fills HomeFragment's two injected fields, the shared preferences helper and the discount helper,
 * from providers stored at construction. Values are pulled from each provider only when
 * injectMembers runs, not when the injector is built.
 */
package br.com.eldatec.home.presentation.view;

import br.com.eldatec.core.common.DiscountHelper;
import br.com.eldatec.core.common.SharedPref;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<DiscountHelper> discoutHelperProvider;

  public HomeFragment_MembersInjector(Provider<SharedPref> sharedPrefProvider,
      Provider<DiscountHelper> discoutHelperProvider) {
    this.sharedPrefProvider = sharedPrefProvider;
    this.discoutHelperProvider = discoutHelperProvider;
  }

  public static MembersInjector<HomeFragment> create(Provider<SharedPref> sharedPrefProvider,
      Provider<DiscountHelper> discoutHelperProvider) {
    return new HomeFragment_MembersInjector(sharedPrefProvider, discoutHelperProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // Shared preferences are assigned first, then the discount helper; each static setter can also
    // be called alone to assign a single field.
    injectSharedPref(instance, sharedPrefProvider.get());
    injectDiscoutHelper(instance, discoutHelperProvider.get());
  }

  public static void injectSharedPref(HomeFragment instance, SharedPref sharedPref) {
    // Writes the field directly, so HomeFragment must declare it non-private for this
    // package-level access to compile.
    instance.sharedPref = sharedPref;
  }

  public static void injectDiscoutHelper(HomeFragment instance, DiscountHelper discoutHelper) {
    instance.discoutHelper = discoutHelper;
  }
}
