/*
 * Holds one final reference, ivGuide, to an image view in a layout. A subclass constructor sets it
 * once, and callers read it instead of looking the view up.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemGuideBackgroundBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivGuide;

  protected ItemGuideBackgroundBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivGuide) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivGuide = ivGuide;
  }
}
