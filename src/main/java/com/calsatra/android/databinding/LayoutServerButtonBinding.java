package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutServerButtonBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivServerArrow;

  @NonNull
  public final LinearLayout llServer;

  @NonNull
  public final TextView tvServerLabel;

  protected LayoutServerButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivServerArrow, LinearLayout llServer, TextView tvServerLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivServerArrow = ivServerArrow;
    this.llServer = llServer;
    this.tvServerLabel = tvServerLabel;
  }
}
