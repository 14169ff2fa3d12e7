/*
 * Declares the hook through which an injection component fills in a Splash2Activity's
 * dependencies.
 */
package com.calsatra.android.agreement;

import com.calsatra.android.ui.activity.Splash2Activity;

public interface Splash2Injector {
    void injectSplash2Activity(Splash2Activity splash2Activity);
}
