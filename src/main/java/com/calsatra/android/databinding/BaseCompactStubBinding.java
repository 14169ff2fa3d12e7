/*
 * Keeps public final handles to two check icons, two plan layouts and four price or description
 * texts of one layout. A concrete subclass sets them once through the protected constructor, and
 * nothing here binds data or tracks dirty state.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BaseCompactStubBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCheckMonthly;

  @NonNull
  public final ImageView ivCheckYearly;

  @NonNull
  public final ConstraintLayout layoutSkuMonthly;

  @NonNull
  public final ConstraintLayout layoutSkuYearly;

  @NonNull
  public final TextView tvFreeTryChargeDesc;

  @NonNull
  public final TextView tvSkuPriceMonth;

  @NonNull
  public final TextView tvSkuPricePerMonthInYearSelection;

  @NonNull
  public final TextView tvSkuPricePerYear;

  /**
   * Order matters: the yearly icon comes before the monthly one, then the three price TextViews,
   * the two layouts, and the description TextView last. Arguments of the same type can be swapped
   * without a compile error, and nulls are not rejected.
   */
  protected BaseCompactStubBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCheckYearly, ImageView ivCheckMonthly, TextView tvSkuPriceMonth, TextView tvSkuPricePerYear, TextView tvSkuPricePerMonthInYearSelection, ConstraintLayout layoutSkuMonthly, ConstraintLayout layoutSkuYearly, TextView tvFreeTryChargeDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheckYearly = ivCheckYearly;
    this.ivCheckMonthly = ivCheckMonthly;
    this.tvSkuPriceMonth = tvSkuPriceMonth;
    this.tvSkuPricePerYear = tvSkuPricePerYear;
    this.tvSkuPricePerMonthInYearSelection = tvSkuPricePerMonthInYearSelection;
    this.layoutSkuMonthly = layoutSkuMonthly;
    this.layoutSkuYearly = layoutSkuYearly;
    this.tvFreeTryChargeDesc = tvFreeTryChargeDesc;
  }
}
