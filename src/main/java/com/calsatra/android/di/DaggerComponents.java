/*
 * Builds a Dagger/Hilt component tree for the application: an application-level component that
 * holds five lazily created, cached bindings, plus child components for the activity-retained,
 * activity, fragment and ViewModel scopes, each holding a reference to its parent components.
 * Construction starts with builder().setAppModule(...).build(), which yields AppComponentImpl,
 * whose SwitchingProvider instances dispatch on an integer id to ConfigModule factory methods.
 * Child components are reached through builder chains: activityRetainedBuilder, then
 * activityBuilder, then fragmentBuilder. ViewModelComponentImpl is built from the builder handed
 * out with each activity's viewModelBindings. ViewModels, the injected App and MainFragment all
 * read the application-level providers, so they share those single repository instances.
 */
package com.calsatra.android.di;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.landerex.App;
import com.landerex.ui.fragment.MainFragment;
import com.calsatra.android.injection.MainFragmentMembersInjector;
import com.calsatra.android.ui.activity.AppMainActivity;
import com.calsatra.android.ui.activity.PromotionPayActivity;
import com.calsatra.android.ui.activity.Splash2Activity;
import com.calsatra.android.viewmodel.SplashViewModel;
import com.calsatra.android.viewmodel3.SplashViewModelKeyProvider;
import com.calsatra.android.viewmodel3.SplashViewModelBindingKey;
import com.calsatra.android.viewmodel3.SplashViewModelProvidedKey;
import com.calsatra.android.viewmodel3.MainViewModelProvidedKey;
import com.calsatra.android.activitycomponent.ExtrasHolder;
import com.calsatra.android.di2.ConfigModule;
import com.calsatra.android.viewmodel.ViewModelFactories;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import java.util.Map;
import java.util.Set;

public final class DaggerComponents {

    /**
     * Each call returns a fresh, empty builder, so setAppModule must be called on the same builder
     * before build() is called.
     */
    public static ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    public static final class ComponentBuilder {
        private ApplicationContextModule appModule;

        private ComponentBuilder() {

        }

        /**
         * The application module is this component's only input. Bindings reach it later through
         * moduleOf, wrapped by provideApplication or provideContext.
         */
        public ComponentBuilder setAppModule(ApplicationContextModule module) {
            // A null module fails here with NullPointerException, not later inside build().
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException when setAppModule was never called, so an
            // AppComponentImpl always holds a non-null module.
            Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
            return new AppComponentImpl(appModule);
        }


    }

    /**
     * Field names do not follow their types. configProvider is DailyUsageApi (id 1),
     * repositoryProvider is the CoroutineScope (id 2), contextProvider is DailyUsageRepository (id 0),
     * preferencesProvider is PromotionBannerRepository (id 3), and networkProvider is
     * PromotionRepository (id 4).
     */
    private static final class AppComponentImpl extends AppComponent {
        private final ApplicationContextModule appModule;
        private final AppComponentImpl self = this;
        Provider<com.calsatra.android.promotion.DailyUsageApi> configProvider;
        Provider<CoroutineScope> repositoryProvider;
        Provider<com.calsatra.android.promotion.DailyUsageRepository> contextProvider;
        Provider<com.calsatra.android.promotion.PromotionBannerRepository> preferencesProvider;
        Provider<com.calsatra.android.promotion.PromotionRepository> networkProvider;

        AppComponentImpl(ApplicationContextModule module) {
            this.appModule = module;
            initialize(module);
        }

        /**
         * Static accessor that lets the nested SwitchingProvider classes reach the module. They
         * pass it to provideApplication or provideContext on every get() call.
         */
        static ApplicationContextModule moduleOf(AppComponentImpl impl) {
            return impl.appModule;
        }

        /**
         * The order of these assignments does not matter. SwitchingProvider reads its sibling
         * provider fields only when get() runs, and this method completes inside the constructor,
         * so every field is set before any provider can be reached. DoubleCheck.provider caches
         * the first result of each provider, which makes all five bindings application-wide single
         * instances.
         */
        @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule module) {
          this.configProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 1));
          this.repositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 2));
          this.contextProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 0));
          this.preferencesProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 3));
          this.networkProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 4));
    }

    /**
     * The App gets a Lazy over the cached repository provider, so nothing is built during onCreate
     * injection. The DailyUsageRepository, with its API and scope, is first created when the App
     * calls get() on that Lazy.
     */
    private App injectApp(App instance) {
      AppMembersInjector.injectDailyUsageRepository(instance, DoubleCheck.lazy(contextProvider));
      return instance;
    }

    @Override
    public void inject(App app) {
      injectApp(app);
    }

    @Override
    public Set<Boolean> bindingSet() {
      // No Boolean multibindings are contributed, so callers always get an empty immutable set.
      return Set.of();
    }

    @Override
    public ActivityRetainedComponentBuilder activityRetainedBuilder() {
      // A new builder on each call. Each resulting retained component gets its own
      // activityRetainedProvider cache, while all of them share this application component.
      return new ActivityRetainedComponentBuilder(self);
    }

    /**
     * Turns an integer id into one binding, so that five bindings need only one class. Ids must
     * match the assignments in initialize: for example, id 0 resolves ids 1 and 2 through the
     * sibling fields before calling provideConfigService.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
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
          // Both arguments come from cached providers, so building this repository also creates
          // the DailyUsageApi and the shared CoroutineScope on first use. Later calls reuse all
          // three.
          return (T) ConfigModule.INSTANCE.provideConfigService(component.configProvider.get(), component.repositoryProvider.get());

          case 1 : // com.calsatra.android.promotion.DailyUsageApi
          return (T) ConfigModule.INSTANCE.provideConfigRepository();

          case 2 : // kotlinx.coroutines.CoroutineScope
          // Cached by its DoubleCheck wrapper, so ids 0, 3 and 4 all receive this one scope
          // instance.
          return (T) ConfigModule.INSTANCE.provideScope();

          case 3 : // com.calsatra.android.promotion.PromotionBannerRepository
          // Cases 3 and 4 take the same two inputs: the context from provideContext and the shared scope
          // provider.
          return (T) ConfigModule.INSTANCE.provideRemoteConfig(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.moduleOf(component)), component.repositoryProvider.get());

          case 4 : // com.calsatra.android.promotion.PromotionRepository
          // The context is looked up again on every call, but the DoubleCheck wrapper around this
          // provider means the call happens at most once.
          return (T) ConfigModule.INSTANCE.provideSettingsStore(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.moduleOf(component)), component.repositoryProvider.get());

          // Reached only for an id outside 0–4, which initialize never assigns.
          default: throw new AssertionError(providerId);
        }
      }
    }
  }

    /**
     * Requires an ExtrasHolder before build(). A missing holder throws IllegalStateException, and
     * a null one throws NullPointerException in extrasHolder.
     */
    private static final class ActivityRetainedComponentBuilder implements com.calsatra.android.activitycomponent.ActivityRetainedComponentBuilder {
      private final AppComponentImpl component;

      private ExtrasHolder module;

      private ActivityRetainedComponentBuilder(AppComponentImpl component) {
        this.component = component;
      }

      @Override
      public ActivityRetainedComponentBuilder extrasHolder(ExtrasHolder module) {
        this.module = Preconditions.checkNotNull(module);
        return this;
      }

      @Override
      public RetainedComponent build() {
        // Checked here, so a retained component is never created without its holder.
        Preconditions.checkBuilderRequirement(module, ExtrasHolder.class);
        return new ActivityRetainedComponentImpl(component, module);
      }
    }

    /**
     * Middle layer of the hierarchy. It hands out activity builders and owns one cached
     * ActivityRetainedLifecycle.
     */
    private static final class ActivityRetainedComponentImpl extends RetainedComponent {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl self = this;

      Provider<ActivityRetainedLifecycle> activityRetainedProvider;

      ActivityRetainedComponentImpl(AppComponentImpl component,
          ExtrasHolder module) {
        this.component = component;

        initialize(module);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ExtrasHolder module) {
        // The DoubleCheck wrapper makes lifecycleComponent return the same object for the whole
        // life of this retained component.
        this.activityRetainedProvider = DoubleCheck.provider(new SwitchingProvider<>(component, self, 0));
      }

      @Override
      public ActivityComponentBuilder activityBuilder() {
        return new ActivityComponentBuilder(component, self);
      }

      @Override
      public ActivityRetainedLifecycle lifecycleComponent() {
        return activityRetainedProvider.get();
      }

      /**
       * Has a single id. Any other value fails with AssertionError, as in the application-level
       * provider.
       */
      private static final class SwitchingProvider<T> implements Provider<T> {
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
            case 0 : // ActivityRetainedLifecycle
            return (T) com.calsatra.android.activitycomponent.ActivityRetainedComponentProvider.provideComponent();

            default: throw new AssertionError(providerId);
          }
        }
      }
    }

    /**
     * Both setters must be called before build(). Each setter rejects null with
     * NullPointerException, and build() throws IllegalStateException for whichever value is still
     * unset.
     */
    private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
      private ViewModelLifecycle lifecycle;

      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private SavedStateHandle savedStateHandle;

      private ViewModelComponentBuilder(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained) {
        this.component = component;
        this.activityRetained = activityRetained;
      }

      @Override
      public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      @Override
      public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        this.lifecycle = Preconditions.checkNotNull(lifecycle);
        return this;
      }

      @Override
      public ViewModelScopeComponent build() {
        // Checked in this order, so if both are missing, the error names SavedStateHandle.
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(lifecycle, ViewModelLifecycle.class);
        return new ViewModelComponentImpl(component, activityRetained, savedStateHandle, lifecycle);
      }
    }

    /**
     * These providers are not wrapped in DoubleCheck.provider. Each get() runs the ViewModel constructor again,
     * so every call returns a new ViewModel.
     */
    private static final class ViewModelComponentImpl extends ViewModelScopeComponent {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private final ViewModelComponentImpl self = this;

      Provider<com.calsatra.android.viewmodel3.PromotionViewModel> cacheViewModelProvider;

      Provider<com.calsatra.android.viewmodel3.PromotionStateViewModel> repositoryProvider;

      Provider<com.calsatra.android.viewmodel3.MainActivityViewModel> dataViewModelProvider;

      Provider<com.calsatra.android.viewmodel.MainViewModel> userViewModelProvider;

      Provider<SplashViewModel> splashViewModelProvider;

      ViewModelComponentImpl(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained, SavedStateHandle savedStateHandleParam,
          ViewModelLifecycle lifecycleParam) {
        this.component = component;
        this.activityRetained = activityRetained;

        initialize(savedStateHandleParam, lifecycleParam);

      }

      @SuppressWarnings("unchecked")
      private void initialize(final SavedStateHandle savedStateHandleParam,
          final ViewModelLifecycle lifecycleParam) {
        // Ids 0–4 here match the switch cases below and the key order in viewModelMap.
        this.cacheViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 0);
        this.repositoryProvider = new SwitchingProvider<>(component, activityRetained, self, 1);
        this.dataViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 2);
        this.userViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 3);
        this.splashViewModelProvider = new SwitchingProvider<>(component, activityRetained, self, 4);

      }

      @Override
      public Map<Class<?>, javax.inject.Provider<ViewModel>> viewModelMap() {
        // Maps each ViewModel's binding-key string to its provider, and LazyClassKeyMap exposes
        // these entries under Class keys. The raw Provider casts fit the typed providers into the
        // shared value type. A new map is built on every call, and Map.of would throw
        // IllegalArgumentException if two keys were equal.
        return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(Map.<String, javax.inject.Provider<ViewModel>>of(com.calsatra.android.viewmodel3.PromotionViewModelBindingKey.key, (Provider) cacheViewModelProvider, com.calsatra.android.viewmodel3.PromotionStateViewModelBindingKey.key, (Provider) repositoryProvider, com.calsatra.android.viewmodel3.MainActivityViewModelBindingKey.key, (Provider) dataViewModelProvider, com.calsatra.android.viewmodel3.MainViewModelBindingKey.key, (Provider) userViewModelProvider, SplashViewModelBindingKey.key, (Provider) splashViewModelProvider));
      }

      @Override
      public Map<Class<?>, Object> otherBindings() {
        // No extra bindings are exposed, so callers always get an empty immutable map.
        return Map.of();
      }

      private static final class SwitchingProvider<T> implements Provider<T> {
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
          // Only the ViewModel objects are new on each call. Their repository arguments come from
          // the application's cached providers and are therefore shared across all ViewModels.
          switch (providerId) {
            case 0 : // com.calsatra.android.viewmodel3.PromotionViewModel
            // Both promotion ViewModels take the application from provideApplication. Cases 2–4 each take
            // only the DailyUsageRepository from contextProvider.
            return (T) new com.calsatra.android.viewmodel3.PromotionViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.moduleOf(component)), component.preferencesProvider.get());

            case 1 : // com.calsatra.android.viewmodel3.PromotionStateViewModel
            // Same shape as case 0, but takes the PromotionRepository held in networkProvider.
            return (T) new com.calsatra.android.viewmodel3.PromotionStateViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.moduleOf(component)), component.networkProvider.get());

            case 2 : // com.calsatra.android.viewmodel3.MainActivityViewModel
            return (T) new com.calsatra.android.viewmodel3.MainActivityViewModel(component.contextProvider.get());

            case 3 : // com.calsatra.android.viewmodel.MainViewModel
            return (T) new com.calsatra.android.viewmodel.MainViewModel(component.contextProvider.get());

            case 4 : // com.calsatra.android.viewmodel.SplashViewModel
            return (T) new com.calsatra.android.viewmodel.SplashViewModel(component.contextProvider.get());

            // Unreachable for the five providers set in initialize.
            default: throw new AssertionError(providerId);
          }
        }
      }
    }

    /**
     * Requires a non-null Activity before build(). A missing one throws IllegalStateException.
     */
    private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
      private final AppComponentImpl component;

      private final ActivityRetainedComponentImpl activityRetained;

      private Activity activity;

      private ActivityComponentBuilder(AppComponentImpl component,
          ActivityRetainedComponentImpl activityRetained) {
        this.component = component;
        this.activityRetained = activityRetained;
      }

      @Override
      public ActivityComponentBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public ActivityScopeComponent build() {
        // Only the presence of the activity is checked. The component constructor receives it but
        // keeps no field for it.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityComponentImpl(component, activityRetained, activity);
      }
    }

    /**
     * Activity-level component. It creates fragment builders and the ViewModel factory for its
     * activity.
     */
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
      public FragmentComponentBuilder fragmentBuilder() {
        return new FragmentComponentBuilder(component, activityRetained, self);
      }

      @Override
      public ViewModelFactories.InternalFactoryFactory viewModelBindings() {
        // Each call creates a new factory and a new ViewModelComponentBuilder over the same
        // retained component. The Boolean key mapping is also rebuilt on every call.
        return new ViewModelFactories.InternalFactoryFactory(viewModelMapping(), new ViewModelComponentBuilder(component, activityRetained));
      }

      /**
       * The three activity inject methods below leave their instances untouched, so these
       * activities receive no members from this component.
       */
      @Override
      public void injectPromotionPayActivity(PromotionPayActivity instance) {
      }

      @Override
      public void injectAppMainActivity(AppMainActivity instance) {
      }

      @Override
      public void injectSplash2Activity(Splash2Activity instance) {

      }

      public Map<Class<?>, Boolean> viewModelMapping() {
        // Maps each ViewModel's provided-key string to the Boolean from its KeyProvider, and
        // LazyClassKeyMap exposes these entries under Class keys. The five entries match the five
        // providers in viewModelMap.
        return LazyClassKeyMap.of(Map.of(com.calsatra.android.viewmodel3.PromotionViewModelProvidedKey.key, com.calsatra.android.viewmodel3.PromotionViewModelKeyProvider.provide(), com.calsatra.android.viewmodel3.PromotionStateViewModelProvidedKey.key, com.calsatra.android.viewmodel3.PromotionStateViewModelKeyProvider.provide(), com.calsatra.android.viewmodel3.MainActivityViewModelProvidedKey.key, com.calsatra.android.viewmodel3.MainActivityViewModelKeyProvider.provide(), MainViewModelProvidedKey.key, com.calsatra.android.viewmodel3.MainViewModelKeyProvider.provide(), SplashViewModelProvidedKey.key, SplashViewModelKeyProvider.provide()));
      }
    }

    /**
     * Carries all three parent components into each fragment component. fragment() rejects null,
     * and build() rejects an unset fragment.
     */
    private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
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
      public FragmentComponentBuilder fragment(Fragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      @Override
      public FragmentScopeComponent build() {
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new FragmentComponentImpl(component, activityRetained, activityImpl, fragment);
      }
    }

    /**
     * Fragment-level component. It injects MainFragment and borrows the ViewModel bindings of its
     * activity.
     */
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

      @Override
      public ViewModelFactories.InternalFactoryFactory viewModelBindings() {
        // Delegates to the owning activity component, so fragments resolve ViewModels through the
        // same key mapping and retained component as their activity.
        return activityImpl.viewModelBindings();
      }

      private MainFragment injectFragmentInternal(MainFragment instance) {
        // Unlike the App, which receives a Lazy, the fragment gets the repository itself. The
        // first injection therefore builds it, and later ones reuse the cached instance.
        MainFragmentMembersInjector.injectDailyUsageRepository(instance, component.contextProvider.get());
        return instance;
      }

      /**
       * AgreementFragment receives no members, and the method returns without reading its
       * argument.
       */
      @Override
      public void injectEmpty(com.calsatra.android.agreement.AgreementFragment fragment) {

      }

      @Override
      public void injectMainFragment(MainFragment instance) {
        injectFragmentInternal(instance);
      }


    }
}
