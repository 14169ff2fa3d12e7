/*
 * Exposes 30 views of one layout as public final fields, set once in the protected constructor
 * that a concrete subclass calls with the views it has mapped. The class holds no state beyond
 * these references and adds no binding logic. Every visible change is made by code that reads
 * these fields, and the references stay fixed for the binding's life.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import com.android.app.widget.AutoResizeTextView;

public abstract class BaseConstraintLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clFreeTrialBtn;

  /**
   * Icon fields are numbered 2 to 6 and text fields 1 to 5, so code looping over both sets needs
   * separate index ranges.
   */
  @NonNull
  public final ImageView featureIcon2;

  @NonNull
  public final ImageView featureIcon3;

  @NonNull
  public final ImageView featureIcon4;

  @NonNull
  public final ImageView featureIcon5;

  @NonNull
  public final ImageView featureIcon6;

  @NonNull
  public final TextView featureText1;

  @NonNull
  public final TextView featureText2;

  @NonNull
  public final TextView featureText3;

  @NonNull
  public final TextView featureText4;

  @NonNull
  public final TextView featureText5;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivFreeTrialBg;

  @NonNull
  public final ImageView ivFreeTrialIcon;

  @NonNull
  public final ImageView ivSale;

  /**
   * Typed as a plain View, so callers get only View methods unless they cast.
   */
  @NonNull
  public final View statusBarView;

  @NonNull
  public final ConstraintLayout subFeatureLayout;

  @NonNull
  public final FrameLayout toolbar;

  @NonNull
  public final ImageView toolbarClose;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvAutoRenew;

  @NonNull
  public final TextView tvCanUseFreeVersionTips;

  @NonNull
  public final TextView tvContinueWithBasePlan;

  /**
   * The only field of the AutoResizeTextView type, so the subclass must cast its slot to that
   * class; passing a plain TextView does not compile.
   */
  @NonNull
  public final AutoResizeTextView tvFreeTrailTitle;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSale;

  @NonNull
  public final TextView tvSaleHj1;

  @NonNull
  public final TextView tvStartFreeTrial;

  @NonNull
  public final TextView tvTrialDesc;

  @NonNull
  public final LinearLayout viewTrialSteps;

  /**
   * Takes the 30 views in this order rather than field order. Feature texts and icons alternate
   * from featureText1 to featureIcon6, and tvContinueWithBasePlan sits between tvPrice and tvSale.
   * Most arguments are ImageView or TextView, so a shifted argument compiles yet binds the wrong
   * view.
   */
  protected BaseConstraintLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clFreeTrialBtn, TextView featureText1, ImageView featureIcon2, TextView featureText2, ImageView featureIcon3, TextView featureText3, ImageView featureIcon4, TextView featureText4, ImageView featureIcon5, TextView featureText5, ImageView featureIcon6, ImageView ivBack, ImageView ivFreeTrialBg, ImageView ivFreeTrialIcon, ImageView ivSale, ConstraintLayout subFeatureLayout, View statusBarView, FrameLayout toolbar, ImageView toolbarClose, TextView toolbarTitle, TextView tvAutoRenew, TextView tvCanUseFreeVersionTips, AutoResizeTextView tvFreeTrailTitle, TextView tvPrice, TextView tvContinueWithBasePlan, TextView tvSale, TextView tvSaleHj1, TextView tvStartFreeTrial, TextView tvTrialDesc, LinearLayout viewTrialSteps) {
    // Java requires the super call first, and only after it are the view fields assigned.
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment stores the reference as given. @NonNull is only an annotation here, so a
    // null argument is kept and fails later, when the field is used.
    this.clFreeTrialBtn = clFreeTrialBtn;
    this.featureText1 = featureText1;
    this.featureIcon2 = featureIcon2;
    this.featureText2 = featureText2;
    this.featureIcon3 = featureIcon3;
    this.featureText3 = featureText3;
    this.featureIcon4 = featureIcon4;
    this.featureText4 = featureText4;
    this.featureIcon5 = featureIcon5;
    this.featureText5 = featureText5;
    this.featureIcon6 = featureIcon6;
    this.ivBack = ivBack;
    this.ivFreeTrialBg = ivFreeTrialBg;
    this.ivFreeTrialIcon = ivFreeTrialIcon;
    this.ivSale = ivSale;
    this.subFeatureLayout = subFeatureLayout;
    this.statusBarView = statusBarView;
    this.toolbar = toolbar;
    this.toolbarClose = toolbarClose;
    this.toolbarTitle = toolbarTitle;
    this.tvAutoRenew = tvAutoRenew;
    this.tvCanUseFreeVersionTips = tvCanUseFreeVersionTips;
    this.tvFreeTrailTitle = tvFreeTrailTitle;
    this.tvPrice = tvPrice;
    this.tvContinueWithBasePlan = tvContinueWithBasePlan;
    this.tvSale = tvSale;
    this.tvSaleHj1 = tvSaleHj1;
    this.tvStartFreeTrial = tvStartFreeTrial;
    this.tvTrialDesc = tvTrialDesc;
    this.viewTrialSteps = viewTrialSteps;
  }
}
