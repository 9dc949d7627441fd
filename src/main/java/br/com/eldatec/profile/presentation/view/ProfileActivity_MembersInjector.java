/*
 * Fills ProfileActivity's two injected fields, the shared preferences helper and the repository,
 * from providers stored at construction. Values are pulled from each provider only when
 * injectMembers runs, not when the injector is built.
 */
package br.com.eldatec.profile.presentation.view;

import br.com.eldatec.core.common.SharedPref;
import br.com.eldatec.core.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
  private final Provider<SharedPref> sharedPrefProvider;

  private final Provider<Repository> repositoryProvider;

  public ProfileActivity_MembersInjector(Provider<SharedPref> sharedPrefProvider,
      Provider<Repository> repositoryProvider) {
    this.sharedPrefProvider = sharedPrefProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ProfileActivity> create(Provider<SharedPref> sharedPrefProvider,
      Provider<Repository> repositoryProvider) {
    return new ProfileActivity_MembersInjector(sharedPrefProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ProfileActivity instance) {
    // Shared preferences are assigned first, then the repository; each static setter can also be
    // called alone to assign a single field.
    injectSharedPref(instance, sharedPrefProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectSharedPref(ProfileActivity instance, SharedPref sharedPref) {
    // Writes the field directly, so ProfileActivity must declare it non-private for this
    // package-level access to compile.
    instance.sharedPref = sharedPref;
  }

  public static void injectRepository(ProfileActivity instance, Repository repository) {
    instance.repository = repository;
  }
}
