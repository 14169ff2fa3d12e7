/*
 * Holds public final references to the check icons, the two plan layouts and the plan texts of one
 * layout. They are assigned only by the protected constructor that a concrete subclass calls, and
 * no binding logic is added.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BaseCompactBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCheckMonthly;

  @NonNull
  public final ImageView ivCheckYearly;

  @NonNull
  public final ConstraintLayout layoutSkuMonthly;

  @NonNull
  public final ConstraintLayout layoutSkuYearly;

  @NonNull
  public final TextView tvPlanDesc;

  @NonNull
  public final TextView tvPlanTitle;

  @NonNull
  public final TextView tvSkuPriceMonth;

  @NonNull
  public final TextView tvSkuPricePerYear;

  /**
   * Parameter order differs from field order: the yearly check icon comes before the monthly one,
   * and the four TextViews are interleaved with the layouts. Swaps between arguments of the same
   * type compile unnoticed.
   */
  protected BaseCompactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCheckYearly, ImageView ivCheckMonthly, TextView tvSkuPriceMonth, TextView tvSkuPricePerYear, TextView tvPlanTitle, ConstraintLayout layoutSkuMonthly, ConstraintLayout layoutSkuYearly, TextView tvPlanDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheckYearly = ivCheckYearly;
    this.ivCheckMonthly = ivCheckMonthly;
    this.tvSkuPriceMonth = tvSkuPriceMonth;
    this.tvSkuPricePerYear = tvSkuPricePerYear;
    this.tvPlanTitle = tvPlanTitle;
    this.layoutSkuMonthly = layoutSkuMonthly;
    this.layoutSkuYearly = layoutSkuYearly;
    this.tvPlanDesc = tvPlanDesc;
  }
}
