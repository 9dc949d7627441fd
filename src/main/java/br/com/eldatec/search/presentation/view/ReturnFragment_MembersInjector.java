/*
 * Fills a ReturnFragment's sharedPref and discountHelper fields with objects from two Providers
 * held since construction. injectMembers takes one value from each provider and hands it to a
 * static setter. Those setters can also be called directly when the objects already exist.
 */
package br.com.eldatec.search.presentation.view;

import br.com.eldatec.core.common.DiscountHelper;
import br.com.eldatec.core.common.SharedPref;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReturnFragment_MembersInjector implements MembersInjector<ReturnFragment> {
  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<DiscountHelper> discountHelperProvider;

  public ReturnFragment_MembersInjector(Provider<SharedPref> sharedPrefProvider,
      Provider<DiscountHelper> discountHelperProvider) {
    this.sharedPrefProvider = sharedPrefProvider;
    this.discountHelperProvider = discountHelperProvider;
  }

  public static MembersInjector<ReturnFragment> create(Provider<SharedPref> sharedPrefProvider,
      Provider<DiscountHelper> discountHelperProvider) {
    return new ReturnFragment_MembersInjector(sharedPrefProvider, discountHelperProvider);
  }

  @Override
  public void injectMembers(ReturnFragment instance) {
    // Each call to injectMembers asks both providers again, so the provider's scope decides
    // whether the fragment gets a shared instance or a fresh one.
    injectSharedPref(instance, sharedPrefProvider.get());
    injectDiscountHelper(instance, discountHelperProvider.get());
  }

  public static void injectSharedPref(ReturnFragment instance, SharedPref sharedPref) {
    instance.sharedPref = sharedPref;
  }

  public static void injectDiscountHelper(ReturnFragment instance, DiscountHelper discountHelper) {
    instance.discountHelper = discountHelper;
  }
}
