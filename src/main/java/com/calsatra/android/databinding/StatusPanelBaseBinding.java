/*
 * Keeps public final references to fifteen views of one layout: labels, feature icons, price and
 * title texts, and two divider views. A concrete subclass supplies them. The protected constructor
 * passes the first three arguments to ViewDataBinding and stores each remaining argument once,
 * without checks.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class StatusPanelBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView featureLabel1;

  @NonNull
  public final TextView featureLabel2;

  @NonNull
  public final TextView featureLabel3;

  @NonNull
  public final TextView featureLabel4;

  @NonNull
  public final ImageView ivFeature1;

  @NonNull
  public final ImageView ivFeature2;

  @NonNull
  public final ImageView ivFeature3;

  @NonNull
  public final ImageView ivFeature4;

  @NonNull
  public final ImageView ivFeature5;

  /**
   * Typed as a plain View, so callers get no TextView methods from this field.
   */
  @NonNull
  public final View tvDividerLine;

  @NonNull
  public final TextView tvFreeTrailTitle;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSkuPrice;

  @NonNull
  public final TextView tvStartPay;

  @NonNull
  public final View viewFeatureDivider;

  /**
   * tvSkuPrice comes right after the icons and before tvDividerLine, out of field order. Several
   * parameters share a type, so a misplaced argument compiles and lands in the wrong field.
   */
  protected StatusPanelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView featureLabel1, TextView featureLabel2, TextView featureLabel3, TextView featureLabel4, ImageView ivFeature1, ImageView ivFeature2, ImageView ivFeature3, ImageView ivFeature4, ImageView ivFeature5, TextView tvSkuPrice, View tvDividerLine, TextView tvFreeTrailTitle, TextView tvPrice, TextView tvStartPay, View viewFeatureDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.featureLabel1 = featureLabel1;
    this.featureLabel2 = featureLabel2;
    this.featureLabel3 = featureLabel3;
    this.featureLabel4 = featureLabel4;
    this.ivFeature1 = ivFeature1;
    this.ivFeature2 = ivFeature2;
    this.ivFeature3 = ivFeature3;
    this.ivFeature4 = ivFeature4;
    this.ivFeature5 = ivFeature5;
    this.tvSkuPrice = tvSkuPrice;
    this.tvDividerLine = tvDividerLine;
    this.tvFreeTrailTitle = tvFreeTrailTitle;
    this.tvPrice = tvPrice;
    this.tvStartPay = tvStartPay;
    this.viewFeatureDivider = viewFeatureDivider;
  }
}
