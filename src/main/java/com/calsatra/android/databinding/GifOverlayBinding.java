/*
 * Abstract holder for a GIF overlay layout, made up of a root FrameLayout, a GifView, a divider
 * view and two text views. Each is a public final field set once by a concrete subclass through
 * the constructor.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.cunoraz.gifview.library.GifView;

public abstract class GifOverlayBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final GifView gifView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  /**
   * Passes the binding bookkeeping to ViewDataBinding, then stores the five views in argument
   * order.
   */
  protected GifOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout rootFrame, GifView gifView, View dividerView, TextView primaryText,
      TextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootFrame = rootFrame;
    this.gifView = gifView;
    this.dividerView = dividerView;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }
}
