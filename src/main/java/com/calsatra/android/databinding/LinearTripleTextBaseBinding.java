/*
 * Holds final references to a content LinearLayout and three text views: a cancel text, a
 * high-speed description and a title. A subclass constructor sets them once, and callers read them
 * in place of findViewById.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LinearTripleTextBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvHighSpeedDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * The order matches the field order: content layout, cancel, description, title.
   */
  protected LinearTripleTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llContent, TextView tvCancel, TextView tvHighSpeedDesc, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llContent = llContent;
    this.tvCancel = tvCancel;
    this.tvHighSpeedDesc = tvHighSpeedDesc;
    this.tvTitle = tvTitle;
  }
}
