/*
 * Declares the hook through which an injection component fills in a PromotionPayActivity's
 * dependencies.
 */
package com.calsatra.android.agreement;

import com.calsatra.android.ui.activity.PromotionPayActivity;

public interface PromotionPayInjector {
    void injectPromotionPayActivity(PromotionPayActivity promotionPayActivity);
}
