/*
 * Holds the nine non-null views of a banner layout for concrete subclasses. A subclass looks the
 * views up once and passes them to the protected constructor. The fields are final, so a binding
 * keeps the same view objects for its whole life.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.bingoogolapple.bgabanner.BGABannerEx;

public abstract class BannerBaseBinding extends ViewDataBinding {
    @NonNull
    public final BGABannerEx bannerPrimary;
    @NonNull
    public final BGABannerEx bannerSecondary;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final View dividerBottom;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView footerText;

    /**
     * Parameter order differs from field order, so a subclass must pass views by this signature.
     * For example, titleText is the third view argument here but the eighth field declared.
     */
    protected BannerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, BGABannerEx bannerPrimary, BGABannerEx bannerSecondary, TextView titleText, View divider, ImageView iconImage, LinearLayout contentLayout, TextView subtitleText, View dividerBottom, TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerPrimary = bannerPrimary;
        this.bannerSecondary = bannerSecondary;
        this.titleText = titleText;
        this.divider = divider;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.subtitleText = subtitleText;
        this.dividerBottom = dividerBottom;
        this.footerText = footerText;
    }
}
