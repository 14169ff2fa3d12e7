/*
 * Declares the hook through which an injection component fills in an AppMainActivity's
 * dependencies.
 */
package com.calsatra.android.agreement;

import com.calsatra.android.ui.activity.AppMainActivity;

public interface AppMainInjector {
    void injectAppMainActivity(AppMainActivity appMainActivity);
}
