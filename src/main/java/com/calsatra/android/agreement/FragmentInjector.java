/*
 * Declares the member-injection entry point that BaseHiltFragment's component calls to fill an
 * AgreementFragment.
 */
package com.calsatra.android.agreement;

public interface FragmentInjector {
    void inject(AgreementFragment agreementFragment);
}
