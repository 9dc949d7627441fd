/*
 * Fills a GoingFragment's sharedPref and discountHelper fields with objects from two Providers
 * kept since construction. injectMembers fetches one value from each provider and passes it to a
 * static setter. Those setters can also be called on their own with objects already in hand.
 */
package br.com.eldatec.search.presentation.view;

import br.com.eldatec.core.common.DiscountHelper;
import br.com.eldatec.core.common.SharedPref;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GoingFragment_MembersInjector implements MembersInjector<GoingFragment> {
  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<DiscountHelper> discountHelperProvider;

  public GoingFragment_MembersInjector(Provider<SharedPref> sharedPrefProvider,
      Provider<DiscountHelper> discountHelperProvider) {
    this.sharedPrefProvider = sharedPrefProvider;
    this.discountHelperProvider = discountHelperProvider;
  }

  public static MembersInjector<GoingFragment> create(Provider<SharedPref> sharedPrefProvider,
      Provider<DiscountHelper> discountHelperProvider) {
    return new GoingFragment_MembersInjector(sharedPrefProvider, discountHelperProvider);
  }

  @Override
  public void injectMembers(GoingFragment instance) {
    // Provider.get runs on every injectMembers call, so whether the fragment receives a shared
    // object or a new one depends on how the provider is scoped.
    injectSharedPref(instance, sharedPrefProvider.get());
    injectDiscountHelper(instance, discountHelperProvider.get());
  }

  public static void injectSharedPref(GoingFragment instance, SharedPref sharedPref) {
    instance.sharedPref = sharedPref;
  }

  public static void injectDiscountHelper(GoingFragment instance, DiscountHelper discountHelper) {
    instance.discountHelper = discountHelper;
  }
}
