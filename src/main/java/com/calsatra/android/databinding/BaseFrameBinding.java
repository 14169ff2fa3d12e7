/*
 * Holds five public final view references of one layout, a FrameLayout, two LinearLayouts and two
 * TextViews, set once by the protected constructor a subclass calls.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseFrameBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flBrowser;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llFirst;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments follow this order, not field order. llFirst and llContent share a type, as do
   * tvMessage and tvTitle, so a swap compiles.
   */
  protected BaseFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flBrowser, LinearLayout llFirst, LinearLayout llContent, TextView tvMessage, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flBrowser = flBrowser;
    this.llFirst = llFirst;
    this.llContent = llContent;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }
}
