/*
 * Abstract holder for sixteen final view references of one layout: a LinearLayout, a
 * ViewStubProxy, four ImageViews, two ConstraintLayouts and eight TextViews. It contains no
 * binding logic. A subclass collects the views and passes them to the protected constructor, which
 * assigns each field exactly once.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class DialogBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * This is a proxy rather than a view because the stub is replaced when it inflates; the inflated
   * root and any binding are reached through it.
   */
  @NonNull
  public final ViewStubProxy contentStub;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivMonthlyCheck;

  @NonNull
  public final ImageView ivYearlyCheck;

  @NonNull
  public final ConstraintLayout layoutMonthly;

  @NonNull
  public final ConstraintLayout layoutYearly;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvOfferPriceSecond;

  @NonNull
  public final TextView tvOfferPriceThird;

  @NonNull
  public final TextView tvPay;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvYearlyPrice;

  /**
   * The parameter order differs from the field order: tvPay comes first, contentStub last, and the
   * yearly views before the monthly ones. Eight arguments share the TextView type, so a subclass
   * that swaps two of them still compiles but wires the wrong views.
   */
  protected DialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvPay, LinearLayout contentLayout, ImageView ivClose, ImageView ivIcon, ImageView ivYearlyCheck, ImageView ivMonthlyCheck, ConstraintLayout layoutYearly, ConstraintLayout layoutMonthly, TextView tvDiscount, TextView tvTitle, TextView tvYearlyPrice, TextView tvMonthlyPrice, TextView tvPrice, TextView tvOfferPriceSecond, TextView tvOfferPriceThird, ViewStubProxy contentStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPay = tvPay;
    this.contentLayout = contentLayout;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.ivYearlyCheck = ivYearlyCheck;
    this.ivMonthlyCheck = ivMonthlyCheck;
    this.layoutYearly = layoutYearly;
    this.layoutMonthly = layoutMonthly;
    this.tvDiscount = tvDiscount;
    this.tvTitle = tvTitle;
    this.tvYearlyPrice = tvYearlyPrice;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvPrice = tvPrice;
    this.tvOfferPriceSecond = tvOfferPriceSecond;
    this.tvOfferPriceThird = tvOfferPriceThird;
    this.contentStub = contentStub;
  }
}
