/*
 * Builds HomeViewModel from five dependencies: the home model, search model, repository, shared
 * preferences and booking model. The factory keeps a provider for each, and every get call pulls
 * one value from each provider and hands the five to the constructor in that fixed order.
 * newInstance lets a caller pass the values directly, skipping the providers.
 */
package br.com.eldatec.home.presentation.viewmodel;

import br.com.eldatec.core.common.SharedPref;
import br.com.eldatec.core.repository.Repository;
import br.com.eldatec.home.presentation.model.IHomeModel;
import br.com.eldatec.search.presentation.model.IBookingModel;
import br.com.eldatec.search.presentation.model.ISearchModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<IHomeModel> modelProvider;

  private final Provider<ISearchModel> searchModelProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<IBookingModel> bookingModelProvider;

  public HomeViewModel_Factory(Provider<IHomeModel> modelProvider,
      Provider<ISearchModel> searchModelProvider, Provider<Repository> repositoryProvider,
      Provider<SharedPref> sharedPrefProvider, Provider<IBookingModel> bookingModelProvider) {
    this.modelProvider = modelProvider;
    this.searchModelProvider = searchModelProvider;
    this.repositoryProvider = repositoryProvider;
    this.sharedPrefProvider = sharedPrefProvider;
    this.bookingModelProvider = bookingModelProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each call constructs a new HomeViewModel; any reuse of one instance is up to whoever calls
    // get, and each provider is asked again every time.
    return newInstance(modelProvider.get(), searchModelProvider.get(), repositoryProvider.get(), sharedPrefProvider.get(), bookingModelProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<IHomeModel> modelProvider,
      Provider<ISearchModel> searchModelProvider, Provider<Repository> repositoryProvider,
      Provider<SharedPref> sharedPrefProvider, Provider<IBookingModel> bookingModelProvider) {
    // Only forwards to the constructor; the providers are stored unevaluated, so nothing is
    // fetched until get runs.
    return new HomeViewModel_Factory(modelProvider, searchModelProvider, repositoryProvider, sharedPrefProvider, bookingModelProvider);
  }

  public static HomeViewModel newInstance(IHomeModel model, ISearchModel searchModel,
      Repository repository, SharedPref sharedPref, IBookingModel bookingModel) {
    // Arguments go in the constructor's parameter order: model, search model, repository, shared
    // preferences, booking model.
    return new HomeViewModel(model, searchModel, repository, sharedPref, bookingModel);
  }
}
