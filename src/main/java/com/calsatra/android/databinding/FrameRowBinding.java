/*
 * Holds a row's two FrameLayouts and its label TextView as final public fields, which a subclass
 * sets once through the constructor.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameRowBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public final TextView labelText;

  /**
   * The parameters follow the field order, so views map one to one.
   */
  protected FrameRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout leftFrame, FrameLayout rightFrame, TextView labelText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftFrame = leftFrame;
    this.rightFrame = rightFrame;
    this.labelText = labelText;
  }
}
