/*
 * Exposes eleven views of one layout as public final fields filled once by the protected
 * constructor. One of them is a ViewStubProxy for a stub whose content is inflated later. The
 * first three constructor arguments go to ViewDataBinding.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class StubFrameBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDialogTop;

  @NonNull
  public final ImageView ivSale;

  @NonNull
  public final TextView negativeText;

  @NonNull
  public final TextView okText;

  /**
   * Wraps a ViewStub; the inflated view and its binding can be obtained from this proxy only after
   * the stub has been inflated.
   */
  @NonNull
  public final ViewStubProxy stubProxy;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvFreeTips;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvSale;

  /**
   * The stub proxy is the last argument although its field sits in the middle of the list. The six
   * TextView arguments share a type, so an order mistake still compiles.
   */
  protected StubFrameBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, ImageView ivClose, ImageView ivDialogTop, ImageView ivSale, TextView negativeText, TextView okText, TextView tvCancel, TextView tvFreeTips, TextView tvOk, TextView tvSale, ViewStubProxy stubProxy) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.ivClose = ivClose;
    this.ivDialogTop = ivDialogTop;
    this.ivSale = ivSale;
    this.negativeText = negativeText;
    this.okText = okText;
    this.tvCancel = tvCancel;
    this.tvFreeTips = tvFreeTips;
    this.tvOk = tvOk;
    this.tvSale = tvSale;
    this.stubProxy = stubProxy;
  }
}
