/*
 * Abstract data-binding base that holds an image view, two linear layouts and a text view as
 * public final fields. A subclass looks up these views and passes them to the constructor, which
 * hands the binding component, root view and observed-field count to ViewDataBinding.
 */
package com.calsatra.android.databinding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final TextView textView;

  /**
   * The view arguments are stored exactly as given, so the subclass decides which looked-up view
   * fills each field.
   */
  protected BaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, LinearLayout firstLayout, LinearLayout secondLayout,
      TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.textView = textView;
  }
}
