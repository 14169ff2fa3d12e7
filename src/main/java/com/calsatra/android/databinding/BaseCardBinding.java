/*
 * Holds public final references to the views of one layout, filled only through the protected
 * constructor that a concrete subclass calls with its mapped views. It adds no binding logic of
 * its own.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BaseCardBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layoutSkuMonthly;

  @NonNull
  public final ConstraintLayout layoutSkuYearly;

  @NonNull
  public final TextView tvFreeTryChargeDesc;

  @NonNull
  public final TextView tvPlanTitle;

  @NonNull
  public final TextView tvSkuPriceMonth;

  @NonNull
  public final TextView tvSkuPricePerMonthInYearSelection;

  @NonNull
  public final TextView tvSkuPricePerYear;

  @NonNull
  public final TextView tvSkuWeeklyPrice;

  protected BaseCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvPlanTitle, TextView tvSkuPriceMonth, TextView tvSkuPricePerYear, TextView tvSkuPricePerMonthInYearSelection, TextView tvSkuWeeklyPrice, ConstraintLayout layoutSkuMonthly, ConstraintLayout layoutSkuYearly, TextView tvFreeTryChargeDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPlanTitle = tvPlanTitle;
    this.tvSkuPriceMonth = tvSkuPriceMonth;
    this.tvSkuPricePerYear = tvSkuPricePerYear;
    this.tvSkuPricePerMonthInYearSelection = tvSkuPricePerMonthInYearSelection;
    this.tvSkuWeeklyPrice = tvSkuWeeklyPrice;
    this.layoutSkuMonthly = layoutSkuMonthly;
    this.layoutSkuYearly = layoutSkuYearly;
    this.tvFreeTryChargeDesc = tvFreeTryChargeDesc;
  }
}
