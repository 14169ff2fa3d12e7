/*
 * Holds public final references to a start image and an end image, each with its RelativeLayout,
 * plus title and subtitle texts. All are assigned once by the protected constructor that a
 * concrete subclass calls.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseImageRelativeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView endImage;

  @NonNull
  public final RelativeLayout endLayout;

  @NonNull
  public final ImageView startImage;

  @NonNull
  public final RelativeLayout startLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * The start and end arguments share types, as do the two TextViews, so swapping them still
   * compiles and wires the opposite side.
   */
  protected BaseImageRelativeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView endImage, RelativeLayout endLayout, ImageView startImage, RelativeLayout startLayout, TextView subtitleText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.endImage = endImage;
    this.endLayout = endLayout;
    this.startImage = startImage;
    this.startLayout = startLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }
}
