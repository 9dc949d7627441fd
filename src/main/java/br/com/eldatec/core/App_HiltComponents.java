/*
 * Declares the Dagger component tree for this app. SingletonC is the root, and ActivityRetainedC
 * sits below it, with activity, fragment, view, view-with-fragment and ViewModel components
 * further down; service components hang off the root directly. Each builder module names one
 * subcomponent and binds its Builder to Hilt's matching builder interface, which is how a parent
 * creates its children. The root holds the AppModule and NetworkModule bindings, the activity and
 * fragment components implement each screen's injector interface, and ViewModels are found by
 * class-name key. A child sees every binding of its ancestors, but never the reverse.
 */
package br.com.eldatec.core;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import br.com.eldatec.account.presentation.view.AccountActivity_GeneratedInjector;
import br.com.eldatec.account.presentation.viewmodel.AccountViewModel_HiltModules;
import br.com.eldatec.core.di.AppModule;
import br.com.eldatec.core.di.NetworkModule;
import br.com.eldatec.core.presentation.DashboardActivity_GeneratedInjector;
import br.com.eldatec.creategroup.presentation.view.CreateGroupActivity_GeneratedInjector;
import br.com.eldatec.creategroup.presentation.viewmodel.CreateGroupViewModel_HiltModules;
import br.com.eldatec.help.presentation.view.HelpFragment_GeneratedInjector;
import br.com.eldatec.help.presentation.viewmodel.HelpViewModel_HiltModules;
import br.com.eldatec.home.presentation.view.FindActivity_GeneratedInjector;
import br.com.eldatec.home.presentation.view.HomeFragment_GeneratedInjector;
import br.com.eldatec.home.presentation.viewmodel.FindViewModel_HiltModules;
import br.com.eldatec.home.presentation.viewmodel.HomeViewModel_HiltModules;
import br.com.eldatec.login.presentation.view.LoginActivity_GeneratedInjector;
import br.com.eldatec.login.presentation.viewmodel.LoginViewModel_HiltModules;
import br.com.eldatec.pix.PixActivity_GeneratedInjector;
import br.com.eldatec.profile.presentation.view.ChoosePhotoFragment_GeneratedInjector;
import br.com.eldatec.profile.presentation.view.ProfileActivity_GeneratedInjector;
import br.com.eldatec.register.presentation.view.RegisterActivity_GeneratedInjector;
import br.com.eldatec.register.presentation.viewmodel.RegisterViewModel_HiltModules;
import br.com.eldatec.search.presentation.view.AddCardActivity_GeneratedInjector;
import br.com.eldatec.search.presentation.view.AddPassengerActivity_GeneratedInjector;
import br.com.eldatec.search.presentation.view.BookingActivity_GeneratedInjector;
import br.com.eldatec.search.presentation.view.GoingFragment_GeneratedInjector;
import br.com.eldatec.search.presentation.view.PassengersActivity_GeneratedInjector;
import br.com.eldatec.search.presentation.view.ReturnFragment_GeneratedInjector;
import br.com.eldatec.search.presentation.view.SearchActivity_GeneratedInjector;
import br.com.eldatec.search.presentation.view.SeatActivity_GeneratedInjector;
import br.com.eldatec.search.presentation.viewmodel.AddCardViewModel_HiltModules;
import br.com.eldatec.search.presentation.viewmodel.AddPassengerViewModel_HiltModules;
import br.com.eldatec.search.presentation.viewmodel.BookingViewModel_HiltModules;
import br.com.eldatec.search.presentation.viewmodel.PassengerViewModel_HiltModules;
import br.com.eldatec.search.presentation.viewmodel.SearchViewModel_HiltModules;
import br.com.eldatec.search.presentation.viewmodel.SeatViewModel_HiltModules;
import br.com.eldatec.sharecoupon.presentation.DiscountsViewModel_HiltModules;
import br.com.eldatec.sharecoupon.presentation.PixViewModel_HiltModules;
import br.com.eldatec.sharecoupon.presentation.view.DiscountsFragment_GeneratedInjector;
import br.com.eldatec.sharecoupon.presentation.view.ShareCouponActivity_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.BookingFinishedFragment_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.BookingGroupsFragment_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.BookingPendingFragment_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.BookingsFragment_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.MapActivity_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.TicketActivity_GeneratedInjector;
import br.com.eldatec.trips.presentation.view.TripDetailsActivity_GeneratedInjector;
import br.com.eldatec.trips.presentation.viewmodel.BookingFinishedViewModel_HiltModules;
import br.com.eldatec.trips.presentation.viewmodel.BookingGroupsViewModel_HiltModules;
import br.com.eldatec.trips.presentation.viewmodel.BookingPendingViewModel_HiltModules;
import br.com.eldatec.trips.presentation.viewmodel.TripDetailsViewModel_HiltModules;
import br.com.eldatec.wallet.presentation.view.WalletFragment_GeneratedInjector;
import br.com.eldatec.wallet.presentation.viewmodel.WalletViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import javax.inject.Singleton;

public final class App_HiltComponents {
  /**
   * Only a holder for the nested types, so it is never instantiated.
   */
  private App_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   *
   * <p>To make this the parent of another component, use {@link dagger.hilt.DefineComponent}.
   */
  @Singleton
  @Component(
      modules = {
        AppModule.class,
        ActivityRetainedCBuilderModule.class,
        ServiceCBuilderModule.class,
        ApplicationContextModule.class,
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
        NetworkModule.class
      }
  )
  public abstract static class SingletonC implements App_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Installed in SingletonC, so a service component is a direct child of the application root and
   * is exposed as the generic ServiceComponentBuilder.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Makes ActivityRetainedC a child of the root, and its builder is handed out through the entry
   * point that SingletonC implements. A retained component outlives configuration changes of the
   * activity it serves.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * The KeyModules here feed the HiltViewModelMap.KeySet set of ViewModel class names, which the
   * Hilt ViewModel factory checks to decide whether a request goes to Hilt. The matching map of
   * instances lives one level down in ViewModelC. The two module lists must name the same
   * ViewModels, because the key set routes the request and the map supplies the object.
   */
  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
        ViewModelCBuilderModule.class,
        ActivityCBuilderModule.class,
        HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
        AccountViewModel_HiltModules.KeyModule.class,
        AddCardViewModel_HiltModules.KeyModule.class,
        AddPassengerViewModel_HiltModules.KeyModule.class,
        BookingFinishedViewModel_HiltModules.KeyModule.class,
        BookingGroupsViewModel_HiltModules.KeyModule.class,
        BookingPendingViewModel_HiltModules.KeyModule.class,
        BookingViewModel_HiltModules.KeyModule.class,
        CreateGroupViewModel_HiltModules.KeyModule.class,
        DiscountsViewModel_HiltModules.KeyModule.class,
        FindViewModel_HiltModules.KeyModule.class,
        HelpViewModel_HiltModules.KeyModule.class,
        HomeViewModel_HiltModules.KeyModule.class,
        LoginViewModel_HiltModules.KeyModule.class,
        PassengerViewModel_HiltModules.KeyModule.class,
        PixViewModel_HiltModules.KeyModule.class,
        RegisterViewModel_HiltModules.KeyModule.class,
        SearchViewModel_HiltModules.KeyModule.class,
        SeatViewModel_HiltModules.KeyModule.class,
        TripDetailsViewModel_HiltModules.KeyModule.class,
        WalletViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Hilt's retained-component manager gets this builder from the root to create an
    // ActivityRetainedC for an activity.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC, so a ViewModel component can use retained and application
   * bindings. It cannot use anything from ActivityC or FragmentC, which keeps ViewModels free of
   * references to a single activity instance.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @ViewModelScoped
  @Subcomponent(
      modules = {
        AccountViewModel_HiltModules.BindsModule.class,
        AddCardViewModel_HiltModules.BindsModule.class,
        AddPassengerViewModel_HiltModules.BindsModule.class,
        BookingFinishedViewModel_HiltModules.BindsModule.class,
        BookingGroupsViewModel_HiltModules.BindsModule.class,
        BookingPendingViewModel_HiltModules.BindsModule.class,
        BookingViewModel_HiltModules.BindsModule.class,
        CreateGroupViewModel_HiltModules.BindsModule.class,
        DiscountsViewModel_HiltModules.BindsModule.class,
        FindViewModel_HiltModules.BindsModule.class,
        HelpViewModel_HiltModules.BindsModule.class,
        HomeViewModel_HiltModules.BindsModule.class,
        HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
        LoginViewModel_HiltModules.BindsModule.class,
        PassengerViewModel_HiltModules.BindsModule.class,
        PixViewModel_HiltModules.BindsModule.class,
        RegisterViewModel_HiltModules.BindsModule.class,
        SearchViewModel_HiltModules.BindsModule.class,
        SeatViewModel_HiltModules.BindsModule.class,
        TripDetailsViewModel_HiltModules.BindsModule.class,
        WalletViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // The Hilt ViewModel factory uses this builder, through ViewModelComponentBuilder, each time
    // it creates a ViewModel.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC, so an activity component is a child of the retained component
   * and can receive retained-scoped objects that outlive the activity instance.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a view attached directly to an activity gets a component that sees
   * the activity's bindings but no fragment bindings.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in FragmentC, so a view created inside a fragment gets a component that can also
   * reach that fragment's bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component is a child of its host activity's
   * component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Each listed _GeneratedInjector interface adds the inject method for one activity, so an
   * activity is injected here only if its interface appears in this list. The default-factory
   * modules and ActivityEntryPoint supply the ViewModel factory that routes Hilt ViewModels
   * through ViewModelC. The two builder entry points let hosted fragments and views create their
   * own child components.
   */
  @ActivityScoped
  @Subcomponent(
      modules = {
        FragmentCBuilderModule.class,
        ViewCBuilderModule.class,
        HiltWrapper_ActivityModule.class,
        HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
        ViewModelFactoryModules.ActivityModule.class
      }
  )
  public abstract static class ActivityC implements AccountActivity_GeneratedInjector,
      DashboardActivity_GeneratedInjector,
      CreateGroupActivity_GeneratedInjector,
      FindActivity_GeneratedInjector,
      LoginActivity_GeneratedInjector,
      PixActivity_GeneratedInjector,
      ProfileActivity_GeneratedInjector,
      RegisterActivity_GeneratedInjector,
      AddCardActivity_GeneratedInjector,
      AddPassengerActivity_GeneratedInjector,
      BookingActivity_GeneratedInjector,
      PassengersActivity_GeneratedInjector,
      SearchActivity_GeneratedInjector,
      SeatActivity_GeneratedInjector,
      ShareCouponActivity_GeneratedInjector,
      MapActivity_GeneratedInjector,
      TicketActivity_GeneratedInjector,
      TripDetailsActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Reached through the ActivityComponentBuilderEntryPoint on ActivityRetainedC, and Hilt's
    // activity component manager uses it to build the component that injects an activity.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Follows the same pattern one level down. Listing a fragment's injector interface is what lets
   * that fragment be injected, and FragmentEntryPoint supplies the default ViewModel factory for
   * fragments. As a child of ActivityC, a fragment also receives its host activity's bindings.
   */
  @FragmentScoped
  @Subcomponent(
      modules = {
        ViewWithFragmentCBuilderModule.class,
        ViewModelFactoryModules.FragmentModule.class
      }
  )
  public abstract static class FragmentC implements HelpFragment_GeneratedInjector,
      HomeFragment_GeneratedInjector,
      ChoosePhotoFragment_GeneratedInjector,
      GoingFragment_GeneratedInjector,
      ReturnFragment_GeneratedInjector,
      DiscountsFragment_GeneratedInjector,
      BookingFinishedFragment_GeneratedInjector,
      BookingGroupsFragment_GeneratedInjector,
      BookingPendingFragment_GeneratedInjector,
      BookingsFragment_GeneratedInjector,
      WalletFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // Obtained through the FragmentComponentBuilderEntryPoint that ActivityC implements.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Has no modules of its own, so a view inside a fragment receives only the bindings inherited
   * from FragmentC and its ancestors.
   */
  @ViewScoped
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Exposed through the ViewWithFragmentComponentBuilderEntryPoint that FragmentC implements.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @ViewScoped
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Exposed through the ViewComponentBuilderEntryPoint that ActivityC implements.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Hangs directly off SingletonC, skipping the activity levels, so a service sees only
   * application-wide bindings such as those from AppModule and NetworkModule.
   */
  @ServiceScoped
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * ServiceComponentManager gets this builder through the ServiceComponentBuilderEntryPoint that
     * SingletonC implements.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
