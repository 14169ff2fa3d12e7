package com.landerex.ui.fragment;

import com.calsatra.android.agreement.BaseHiltFragment;
import com.calsatra.android.di.FragmentScopeComponent;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt-style base of MainFragment: the fragment component of BaseHiltFragment, injecting
 * MainFragment's members on attach.
 */
public abstract class BaseFragment extends BaseHiltFragment {
    private boolean injected = false;

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((FragmentScopeComponent) generatedComponent()).injectMainFragment(UnsafeCasts.<MainFragment>unsafeCast(this));
        }
    }
}
