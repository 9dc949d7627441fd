// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel (1.0.0-alpha, not served): the two modules
// that the committed App_HiltComponents names. With Hilt 2.44 the ViewModel factories come from
// Hilt's own HiltWrapper_DefaultViewModelFactories_ActivityModule and the @HiltViewModelMap
// bindings, so these modules add no bindings.
package androidx.hilt.lifecycle;

import dagger.Module;

public final class ViewModelFactoryModules {

    private ViewModelFactoryModules() {
    }

    @Module
    public abstract static class ActivityModule {
    }

    @Module
    public abstract static class FragmentModule {
    }
}
