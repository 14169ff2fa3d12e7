/*
 * Abstract holder for five final view references of one layout: a ConstraintLayout, a TextView, a
 * LinearLayout, an ImageView and a ViewStubProxy for a stub inflated later. A subclass passes them
 * to the protected constructor, which stores each once.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class FrameLayoutBaseBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout bgTop;

  @NonNull
  public final TextView btnUpgrade;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ViewStubProxy viewStub;

  /**
   * The five parameters have pairwise different types, none a subclass of another, so passing them
   * out of order fails to compile.
   */
  protected FrameLayoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout bgTop, TextView btnUpgrade, LinearLayout contentLayout, ImageView ivClose, ViewStubProxy viewStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgTop = bgTop;
    this.btnUpgrade = btnUpgrade;
    this.contentLayout = contentLayout;
    this.ivClose = ivClose;
    this.viewStub = viewStub;
  }
}
