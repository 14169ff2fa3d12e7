/*
 * Abstract Hilt fragment component: FragmentInjector's inject(AgreementFragment) is routed to the
 * abstract injectEmpty, while MainFragment has its own abstract inject method.
 */
package com.calsatra.android.di;

import com.landerex.ui.fragment.MainFragment;
import com.calsatra.android.agreement.AgreementFragment;
import com.calsatra.android.agreement.FragmentInjector;
import com.calsatra.android.viewmodel.ViewModelFactories;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Fragment level: injects the entry-point fragments.
 */
public abstract class FragmentScopeComponent implements FragmentComponent, GeneratedComponent, FragmentInjector {

    public abstract ViewModelFactories.InternalFactoryFactory viewModelBindings();

    public abstract void injectEmpty(AgreementFragment fragment);

    public abstract void injectMainFragment(MainFragment fragment);

    /**
     * Final, so a subclass implements injectEmpty rather than this; it only forwards.
     */
    @Override
    public final void inject(AgreementFragment agreementFragment) {
        injectEmpty(agreementFragment);
    }
}
