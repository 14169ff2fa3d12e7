package com.calsatra.android.di;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.landerex.App;
import com.landerex.ui.fragment.MainFragment;
import com.calsatra.android.injection.MainFragmentMembersInjector;
import com.calsatra.android.h9.k;
import com.calsatra.android.ui.activity.AppMainActivity;
import com.calsatra.android.ui.activity.PromotionPayActivity;
import com.calsatra.android.ui.activity.Splash2Activity;
import com.calsatra.android.viewmodel.SplashViewModel;
import com.calsatra.android.viewmodel3.SplashViewModelKeyProvider;
import com.calsatra.android.viewmodel3.SplashViewModelBindingKey;
import com.calsatra.android.viewmodel3.SplashViewModelProvidedKey;
import com.calsatra.android.viewmodel3.MainViewModelProvidedKey;
import com.calsatra.android.coroutines2.p0;

import java.util.Map;
import java.util.Set;

/**
 * Component tree: application, activity-retained, ViewModel, activity and fragment levels. Each
 * level keeps references to the levels above it, so its bindings can read providers from those
 * levels.
 */
public final class DaggerComponents {

    public static ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    public static final class ComponentBuilder {
        private com.calsatra.android.nl.a appModule;

        private ComponentBuilder() {

        }

        /**
         * The application module is this component's only input. Bindings reach it later through
         * moduleOf, wrapped by nl.b.a or nl.c.a.
         */
        public ComponentBuilder setAppModule(com.calsatra.android.nl.a module) {
            this.appModule = com.calsatra.android.ql.e.b(module);
            return this;
        }

        public AppComponent build() {
            com.calsatra.android.ql.e.a(appModule, com.calsatra.android.nl.a.class);
            return new AppComponentImpl(appModule);
        }


    }

    /**
     * Field names do not follow their types. configProvider is DailyUsageApi (id 1),
     * repositoryProvider is p0 (id 2), contextProvider is DailyUsageRepository (id 0),
     * preferencesProvider is PromotionBannerRepository (id 3), and networkProvider is
     * PromotionRepository (id 4).
     */
    private static final class AppComponentImpl extends AppComponent {
        private final com.calsatra.android.nl.a appModule;
        private final AppComponentImpl self = this;
        com.calsatra.android.ql.f<com.calsatra.android.promotion.DailyUsageApi> configProvider;
        com.calsatra.android.ql.f<p0> repositoryProvider;
        com.calsatra.android.ql.f<com.calsatra.android.promotion.DailyUsageRepository> contextProvider;
        com.calsatra.android.ql.f<com.calsatra.android.promotion.PromotionBannerRepository> preferencesProvider;
        com.calsatra.android.ql.f<com.calsatra.android.promotion.PromotionRepository> networkProvider;

        /**
         * appModule is set before initialize, but providers read it only when their get() runs.
         */
        AppComponentImpl(com.calsatra.android.nl.a module) {
            this.appModule = module;
            initialize(module);
        }

        static com.calsatra.android.nl.a moduleOf(AppComponentImpl impl) {
            return impl.appModule;
        }

        /**
         * Providers look up other component fields only inside get(), not here, so the order of
         * these assignments does not matter. Every field just has to be set before the first
         * get().
         */
        @SuppressWarnings("unchecked")
    private void initialize(final com.calsatra.android.nl.a module) {
          this.configProvider = com.calsatra.android.ql.a.d(new SwitchingProvider<>(self, 1));
          this.repositoryProvider = com.calsatra.android.ql.a.d(new SwitchingProvider<>(self, 2));
          this.contextProvider = com.calsatra.android.ql.a.d(new SwitchingProvider<>(self, 0));
          this.preferencesProvider = com.calsatra.android.ql.a.d(new SwitchingProvider<>(self, 3));
          this.networkProvider = com.calsatra.android.ql.a.d(new SwitchingProvider<>(self, 4));
    }

    /**
     * App receives the id 0 binding (DailyUsageRepository), which comes through contextProvider.
     */
    private App injectApp(App instance) {
      AppMembersInjector.injectDailyUsageRepository(instance, com.calsatra.android.ql.a.b(contextProvider));
      return instance;
    }

    @Override
    public void inject(App app) {
      injectApp(app);
    }

    @Override
    public Set<Boolean> bindingSet() {
      return k.t();
    }

    @Override
    public com.calsatra.android.kl.b activityRetainedBuilder() {
      return new ActivityRetainedComponentBuilder(self);
    }

    /**
     * One class serves every app-level binding, selected by providerId. Ids must match both
     * initialize and the case labels. A wrong id is not caught at construction, only on get(), as
     * an AssertionError.
     */
    private static final class SwitchingProvider<T> implements com.calsatra.android.ql.f<T> {
      private final AppComponentImpl component;

      private final int providerId;

      SwitchingProvider(AppComponentImpl component, int providerId) {
        this.component = component;
        this.providerId = providerId;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (providerId) {
          case 0 : // com.calsatra.android.promotion.DailyUsageRepository
          // Dependencies resolve on demand: building id 0 first calls the id 1 and id 2 providers.
          // Cases 1 and 2 must therefore never request id 0.
          return (T) com.calsatra.android.factory.DailyUsageRepositoryFactory.provide(component.configProvider.get(), component.repositoryProvider.get());

          case 1 : // com.calsatra.android.promotion.DailyUsageApi
          return (T) com.calsatra.android.factory.DailyUsageApiFactory.provide();

          case 2 : // com.calsatra.android.yp.p0
          return (T) com.calsatra.android.factory.ScopeFactory.provide();

          case 3 : // com.calsatra.android.promotion.PromotionBannerRepository
          // Cases 3 and 4 take the same two inputs: the module value from nl.c.a and the shared p0
          // provider.
          return (T) com.calsatra.android.factory.PromotionBannerRepositoryFactory.provide(com.calsatra.android.nl.c.a(AppComponentImpl.moduleOf(component)), component.repositoryProvider.get());

          case 4 : // com.calsatra.android.promotion.PromotionRepository
          return (T) com.calsatra.android.factory.PromotionRepositoryFactory.provide(com.calsatra.android.nl.c.a(AppComponentImpl.moduleOf(component)), component.repositoryProvider.get());

          default: throw new AssertionError(providerId);
        }
      }
    }
  }

    private static final class ActivityRetainedComponentBuilder implements com.calsatra.android.kl.b {
      private final AppComponentImpl component;

      private com.calsatra.android.ml.f module;

      private ActivityRetainedComponentBuilder(AppComponentImpl component) {
        this.component = component;
      }

      @Override
      public ActivityRetainedComponentBuilder a(com.calsatra.android.ml.f module) {
        this.module = com.calsatra.android.ql.e.b(module);
        return this;
      }

      @Override
      public RetainedComponent build() {
        com.calsatra.android.ql.e.a(module, com.calsatra.android.ml.f.class);
        return new ActivityRetainedComponentImpl(component, module);
      }
    }

    private static final class ActivityRetainedComponentImpl extends RetainedComponent {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl self = this;

      /**
       * Holds the only binding at this level (id 0). lifecycleComponent() returns whatever its
       * get() yields.
       */
      com.calsatra.android.ql.f<com.calsatra.android.gl.a> activityRetainedProvider;

      ActivityRetainedComponentImpl(AppComponentImpl component,
          com.calsatra.android.ml.f module) {
        this.component = component;

        initialize(module);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final com.calsatra.android.ml.f module) {
        this.activityRetainedProvider = com.calsatra.android.ql.a.d(new SwitchingProvider<>(component, self, 0));
      }

      @Override
      public com.calsatra.android.kl.a activityBuilder() {
        return new ActivityComponentBuilder(component, self);
      }

      @Override
      public com.calsatra.android.gl.a lifecycleComponent() {
        return activityRetainedProvider.get();
      }

      private static final class SwitchingProvider<T> implements com.calsatra.android.ql.f<T> {
        private final AppComponentImpl component;

        private final ActivityRetainedComponentImpl activityRetained;

        private final int providerId;

        SwitchingProvider(AppComponentImpl component, ActivityRetainedComponentImpl activityRetained, int providerId) {
          this.component = component;
          this.activityRetained = activityRetained;
          this.providerId = providerId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
          switch (providerId) {
            case 0 : // com.calsatra.android.gl.a
            return (T) com.calsatra.android.ml.c.a();

            default: throw new AssertionError(providerId);
          }
        }
      }
    }

    private static final class ViewModelComponentBuilder implements com.calsatra.android.kl.d {
      private com.calsatra.android.gl.c lifecycle;

      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private SavedStateHandle savedStateHandle;

      private ViewModelComponentBuilder(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained) {
        this.component = component;
        this.activityRetained = activityRetained;
      }

      @Override
      public ViewModelComponentBuilder a(SavedStateHandle handle) {
        this.savedStateHandle = com.calsatra.android.ql.e.b(handle);
        return this;
      }

      @Override
      public ViewModelComponentBuilder b(com.calsatra.android.gl.c lifecycle) {
        this.lifecycle = com.calsatra.android.ql.e.b(lifecycle);
        return this;
      }

      @Override
      public ViewModelScopeComponent build() {
        com.calsatra.android.ql.e.a(savedStateHandle, SavedStateHandle.class);
        com.calsatra.android.ql.e.a(lifecycle, com.calsatra.android.gl.c.class);
        return new ViewModelComponentImpl(component, activityRetained, savedStateHandle, lifecycle);
      }
    }

    /**
     * These providers are not wrapped in ql.a.d. Each get() runs the ViewModel constructor again,
     * so every call returns a new ViewModel.
     */
    private static final class ViewModelComponentImpl extends ViewModelScopeComponent {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private final ViewModelComponentImpl self = this;

      com.calsatra.android.ql.f<com.calsatra.android.viewmodel3.PromotionViewModel> cacheViewModelProvider;

      com.calsatra.android.ql.f<com.calsatra.android.viewmodel3.PromotionStateViewModel> repositoryProvider;

      com.calsatra.android.ql.f<com.calsatra.android.viewmodel3.MainActivityViewModel> dataViewModelProvider;

      com.calsatra.android.ql.f<com.calsatra.android.viewmodel.MainViewModel> userViewModelProvider;

      com.calsatra.android.ql.f<SplashViewModel> splashViewModelProvider;

      ViewModelComponentImpl(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained, SavedStateHandle savedStateHandleParam,
          com.calsatra.android.gl.c lifecycleParam) {
        this.component = component;
        this.activityRetained = activityRetained;

        initialize(savedStateHandleParam, lifecycleParam);

      }

      @SuppressWarnings("unchecked")
      private void initialize(final SavedStateHandle savedStateHandleParam,
          final com.calsatra.android.gl.c lifecycleParam) {
        // Ids 0–4 here must line up with the cases below and with the key order in viewModelMap.
        this.cacheViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 0);
        this.repositoryProvider = new SwitchingProvider<>(component, activityRetained, self, 1);
        this.dataViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 2);
        this.userViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 3);
        this.splashViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 4);

      }

      /**
       * Arguments alternate key and provider, giving five pairs. Adding a ViewModel takes a new
       * case, an entry here, and an entry in ActivityComponentImpl.viewModelMapping. Otherwise the
       * two maps stop covering the same classes.
       */
      @Override
      public Map<Class<?>, com.calsatra.android.im.a<ViewModel>> viewModelMap() {
        return com.calsatra.android.ql.d.a(com.calsatra.android.h9.j.q(com.calsatra.android.viewmodel3.PromotionViewModelBindingKey.key, cacheViewModelProvider, com.calsatra.android.viewmodel3.PromotionStateViewModelBindingKey.key, repositoryProvider, com.calsatra.android.viewmodel3.MainActivityViewModelBindingKey.key, dataViewModelProvider, com.calsatra.android.viewmodel3.MainViewModelBindingKey.key, userViewModelProvider, SplashViewModelBindingKey.key, splashViewModelProvider));
      }

      @Override
      public Map<Class<?>, Object> otherBindings() {
        return com.calsatra.android.h9.j.o();
      }

      private static final class SwitchingProvider<T> implements com.calsatra.android.ql.f<T> {
        private final AppComponentImpl component;

        private final ActivityRetainedComponentImpl activityRetained;

        private final ViewModelComponentImpl viewModelImpl;

        private final int providerId;

        SwitchingProvider(AppComponentImpl component, ActivityRetainedComponentImpl activityRetained,
            ViewModelComponentImpl viewModelImpl, int providerId) {
          this.component = component;
          this.activityRetained = activityRetained;
          this.viewModelImpl = viewModelImpl;
          this.providerId = providerId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
          switch (providerId) {
            case 0 : // com.calsatra.android.viewmodel3.PromotionViewModel
            // Both promotion ViewModels take the module value from nl.b.a. Cases 2–4 each take
            // only the DailyUsageRepository from contextProvider.
            return (T) new com.calsatra.android.viewmodel3.PromotionViewModel(com.calsatra.android.nl.b.a(AppComponentImpl.moduleOf(component)), component.preferencesProvider.get());

            case 1 : // com.calsatra.android.viewmodel3.PromotionStateViewModel
            return (T) new com.calsatra.android.viewmodel3.PromotionStateViewModel(com.calsatra.android.nl.b.a(AppComponentImpl.moduleOf(component)), component.networkProvider.get());

            case 2 : // com.calsatra.android.viewmodel3.MainActivityViewModel
            return (T) new com.calsatra.android.viewmodel3.MainActivityViewModel(component.contextProvider.get());

            case 3 : // com.calsatra.android.viewmodel.MainViewModel
            return (T) new com.calsatra.android.viewmodel.MainViewModel(component.contextProvider.get());

            case 4 : // com.calsatra.android.viewmodel.SplashViewModel
            return (T) new com.calsatra.android.viewmodel.SplashViewModel(component.contextProvider.get());

            default: throw new AssertionError(providerId);
          }
        }
      }
    }

    private static final class ActivityComponentBuilder implements com.calsatra.android.kl.a {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private Activity activity;

      private ActivityComponentBuilder(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained) {
        this.component = component;
        this.activityRetained = activityRetained;
      }

      @Override
      public ActivityComponentBuilder a(Activity activity) {
        this.activity = com.calsatra.android.ql.e.b(activity);
        return this;
      }

      @Override
      public ActivityScopeComponent build() {
        com.calsatra.android.ql.e.a(activity, Activity.class);
        return new ActivityComponentImpl(component, activityRetained, activity);
      }
    }

    private static final class ActivityComponentImpl extends ActivityScopeComponent {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private final ActivityComponentImpl self = this;

      ActivityComponentImpl(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained, Activity activityParam) {
        this.component = component;
        this.activityRetained = activityRetained;


      }

      @Override
      public com.calsatra.android.kl.c fragmentBuilder() {
        return new FragmentComponentBuilder(component, activityRetained, self);
      }

      /**
       * A new ViewModelComponentBuilder and a new mapping are created on every call. Nothing is
       * kept between calls.
       */
      @Override
      public com.calsatra.android.ll.a.c viewModelBindings() {
        return com.calsatra.android.ll.b.a(viewModelMapping(), new ViewModelComponentBuilder(component, activityRetained));
      }

      @Override
      public void injectPromotionPayActivity(PromotionPayActivity instance) {
      }

      @Override
      public void injectAppMainActivity(AppMainActivity instance) {
      }

      @Override
      public void injectSplash2Activity(Splash2Activity instance) {

      }

      /**
       * Each ProvidedKey is paired with the result of its KeyProvider. These must be the same five
       * ViewModels that viewModelMap lists, in matching key order.
       */
      public Map<Class<?>, Boolean> viewModelMapping() {
        return com.calsatra.android.ql.d.a(com.calsatra.android.h9.j.q(com.calsatra.android.viewmodel3.PromotionViewModelProvidedKey.key, com.calsatra.android.viewmodel3.PromotionViewModelKeyProvider.provide(), com.calsatra.android.viewmodel3.PromotionStateViewModelProvidedKey.key, com.calsatra.android.viewmodel3.PromotionStateViewModelKeyProvider.provide(), com.calsatra.android.viewmodel3.MainActivityViewModelProvidedKey.key, com.calsatra.android.viewmodel3.MainActivityViewModelKeyProvider.provide(), MainViewModelProvidedKey.key, com.calsatra.android.viewmodel3.MainViewModelKeyProvider.provide(), SplashViewModelProvidedKey.key, SplashViewModelKeyProvider.provide()));
      }
    }

    private static final class FragmentComponentBuilder implements com.calsatra.android.kl.c {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private final ActivityComponentImpl activityImpl;

      private Fragment fragment;

      private FragmentComponentBuilder(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained, ActivityComponentImpl activityImpl) {
        this.component = component;
        this.activityRetained = activityRetained;
        this.activityImpl = activityImpl;
      }

      @Override
      public FragmentComponentBuilder a(Fragment fragment) {
        this.fragment = com.calsatra.android.ql.e.b(fragment);
        return this;
      }

      @Override
      public FragmentScopeComponent build() {
        com.calsatra.android.ql.e.a(fragment, Fragment.class);
        return new FragmentComponentImpl(component, activityRetained, activityImpl, fragment);
      }
    }

    private static final class FragmentComponentImpl extends FragmentScopeComponent {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetainedImpl;

      private final ActivityComponentImpl activityImpl;

      private final FragmentComponentImpl self = this;

      FragmentComponentImpl(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetainedImpl,
          ActivityComponentImpl activityImpl, Fragment fragmentParam) {
        this.component = component;
        this.activityRetainedImpl = activityRetainedImpl;
        this.activityImpl = activityImpl;


      }

      /**
       * Fragments reuse their activity's ViewModel bindings, so a fragment and its activity
       * resolve ViewModels from the same mapping.
       */
      @Override
      public com.calsatra.android.ll.a.c viewModelBindings() {
        return activityImpl.viewModelBindings();
      }

      /**
       * Reads the same contextProvider that App injection uses, here through get() directly.
       */
      private MainFragment injectFragmentInternal(MainFragment instance) {
        MainFragmentMembersInjector.injectDailyUsageRepository(instance, component.contextProvider.get());
        return instance;
      }

      @Override
      public void injectEmpty(com.calsatra.android.agreement.AgreementFragment fragment) {

      }

      @Override
      public void injectMainFragment(MainFragment instance) {
        injectFragmentInternal(instance);
      }


    }
}
