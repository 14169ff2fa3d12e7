/*
 * Holds twelve final references to the views of one inflated layout: three ImageViews, three plain
 * Views, three ConstraintLayouts and three TextViews. It has no binding logic of its own. A
 * subclass collects the views and passes them to the protected constructor, which stores each one
 * once.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ConstraintListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivCrown;

  @NonNull
  public final ImageView ivEmail;

  @NonNull
  public final View lineEmail;

  @NonNull
  public final View lineFaq;

  @NonNull
  public final View lineFeedback;

  @NonNull
  public final ConstraintLayout rlEmail;

  @NonNull
  public final ConstraintLayout rlFaq;

  @NonNull
  public final ConstraintLayout rlFeedback;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvFaq;

  @NonNull
  public final TextView tvFeedback;

  /**
   * The parameters are not in the order the fields are declared (ivEmail comes before ivCrown,
   * lineFeedback before lineFaq), so a subclass must pass views in this parameter order. Swapping
   * two arguments of the same type would still compile and bind the wrong view.
   */
  protected ConstraintListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCopy, ImageView ivEmail, ImageView ivCrown, View lineEmail, View lineFeedback, View lineFaq, ConstraintLayout rlEmail, ConstraintLayout rlFaq, ConstraintLayout rlFeedback, TextView tvEmail, TextView tvFaq, TextView tvFeedback) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCopy = ivCopy;
    this.ivEmail = ivEmail;
    this.ivCrown = ivCrown;
    this.lineEmail = lineEmail;
    this.lineFeedback = lineFeedback;
    this.lineFaq = lineFaq;
    this.rlEmail = rlEmail;
    this.rlFaq = rlFaq;
    this.rlFeedback = rlFeedback;
    this.tvEmail = tvEmail;
    this.tvFaq = tvFaq;
    this.tvFeedback = tvFeedback;
  }
}
