/*
 * Holds the views of one layout as public final fields. Two of them are nested bindings, typed
 * ThreeColumnBinding and VipDescriptionGsBinding, and two are ViewStubProxy objects for stubs
 * inflated later. A concrete subclass builds all of these and passes them to the protected
 * constructor, which stores each once. Callers reach the nested bindings' own views through those
 * two fields.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class VipBaseBinding extends ViewDataBinding {
  /**
   * Typed as the abstract ThreeColumnBinding, so any subclass of it, such as
   * StubVipDescriptionFaBinding, can fill this field.
   */
  @NonNull
  public final ThreeColumnBinding descriptionFa;

  /**
   * Typed as the abstract VipDescriptionGsBinding, which itself holds no views, so it accepts any
   * concrete subclass, for example StubVipDescriptionGsBinding.
   */
  @NonNull
  public final VipDescriptionGsBinding descriptionGs;

  @NonNull
  public final View divider;

  @NonNull
  public final ViewStubProxy firstStub;

  @NonNull
  public final FrameLayout flBottom;

  @NonNull
  public final FrameLayout flTop;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSale;

  @NonNull
  public final FrameLayout layoutDescription;

  @NonNull
  public final ConstraintLayout llFeatures;

  @NonNull
  public final ViewStubProxy secondStub;

  @NonNull
  public final FrameLayout toolbar;

  @NonNull
  public final ImageView toolbarClose;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvCanUseFreeVersionTips;

  @NonNull
  public final TextView tvPlanTitle;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvSale;

  /**
   * The nested bindings sit between llFeatures and divider in the argument list, and the two stub
   * proxies come last, apart from field order. Arguments of the same type, such as the four
   * FrameLayouts or the two proxies, can be swapped without a compile error.
   */
  protected VipBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flBottom, FrameLayout flTop, FrameLayout layoutDescription, ImageView ivBack, ImageView ivSale, ConstraintLayout llFeatures, ThreeColumnBinding descriptionFa, VipDescriptionGsBinding descriptionGs, View divider, FrameLayout toolbar, ImageView toolbarClose, TextView toolbarTitle, TextView tvCanUseFreeVersionTips, TextView tvPlanTitle, TextView tvQuestion, TextView tvSale, ViewStubProxy firstStub, ViewStubProxy secondStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flBottom = flBottom;
    this.flTop = flTop;
    this.layoutDescription = layoutDescription;
    this.ivBack = ivBack;
    this.ivSale = ivSale;
    this.llFeatures = llFeatures;
    this.descriptionFa = descriptionFa;
    this.descriptionGs = descriptionGs;
    this.divider = divider;
    this.toolbar = toolbar;
    this.toolbarClose = toolbarClose;
    this.toolbarTitle = toolbarTitle;
    this.tvCanUseFreeVersionTips = tvCanUseFreeVersionTips;
    this.tvPlanTitle = tvPlanTitle;
    this.tvQuestion = tvQuestion;
    this.tvSale = tvSale;
    this.firstStub = firstStub;
    this.secondStub = secondStub;
  }
}
