/*
 * Abstract holder for nine final view references: a TextView, six LinearLayouts and two
 * ViewStubProxy wrappers for stubs that are inflated on demand. The protected constructor stores
 * each view once, in the order a subclass passes them. This class has no binding logic.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class FeedbackBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final LinearLayout checkboxContainer1;

  @NonNull
  public final LinearLayout checkboxContainer2;

  @NonNull
  public final LinearLayout llBadReasons;

  @NonNull
  public final LinearLayout llFeedbackContainer;

  @NonNull
  public final LinearLayout llGoodReasons;

  @NonNull
  public final LinearLayout radioContainer;

  /**
   * Until its stub is inflated, this proxy has no inflated view or binding, so code must inflate
   * it before reaching into it.
   */
  @NonNull
  public final ViewStubProxy reasonsStub;

  @NonNull
  public final ViewStubProxy summaryStub;

  /**
   * There are six LinearLayout arguments in a row, told apart only by position, so reordering them
   * compiles but mixes up the containers.
   */
  protected FeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnSubmit, LinearLayout checkboxContainer1, LinearLayout checkboxContainer2, LinearLayout llBadReasons, LinearLayout llFeedbackContainer, LinearLayout llGoodReasons, LinearLayout radioContainer, ViewStubProxy reasonsStub, ViewStubProxy summaryStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.checkboxContainer1 = checkboxContainer1;
    this.checkboxContainer2 = checkboxContainer2;
    this.llBadReasons = llBadReasons;
    this.llFeedbackContainer = llFeedbackContainer;
    this.llGoodReasons = llGoodReasons;
    this.radioContainer = radioContainer;
    this.reasonsStub = reasonsStub;
    this.summaryStub = summaryStub;
  }
}
