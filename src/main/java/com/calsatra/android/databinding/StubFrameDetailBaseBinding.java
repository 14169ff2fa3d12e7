/*
 * Exposes nine views of one layout, one of them a ViewStubProxy, as public final fields. The
 * protected constructor fills each field once after passing the first three arguments to
 * ViewDataBinding.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class StubFrameDetailBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivSale;

  @NonNull
  public final ViewStubProxy stubProxy;

  @NonNull
  public final TextView tvFreeTips;

  @NonNull
  public final TextView tvPay;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  /**
   * tvPay and tvPrice come before tvFreeTips and tvTitle here, unlike the field order. All four
   * are TextViews, so swapped arguments compile without error.
   */
  protected StubFrameDetailBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, ImageView ivClose, ImageView ivIcon, ImageView ivSale, TextView tvPay, TextView tvPrice, TextView tvFreeTips, TextView tvTitle, ViewStubProxy stubProxy) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.ivSale = ivSale;
    this.tvPay = tvPay;
    this.tvPrice = tvPrice;
    this.tvFreeTips = tvFreeTips;
    this.tvTitle = tvTitle;
    this.stubProxy = stubProxy;
  }
}
