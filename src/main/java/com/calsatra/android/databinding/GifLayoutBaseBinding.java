/*
 * Holds final references to a layout's GIF view, close image, statusBarView, tvPaySuccess text and
 * two view stub proxies. A subclass constructor sets each field once, and callers read the fields
 * instead of calling findViewById.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import com.cunoraz.gifview.library.GifView;

public abstract class GifLayoutBaseBinding extends ViewDataBinding {
  @NonNull
  public final ViewStubProxy firstViewStub;

  @NonNull
  public final GifView gifView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ViewStubProxy secondViewStub;

  @NonNull
  public final View statusBarView;

  @NonNull
  public final TextView tvPaySuccess;

  /**
   * Arguments come in a different order from the field declarations. A subclass must pass gifView,
   * ivClose, statusBarView and tvPaySuccess, then the first and second stub proxies.
   */
  protected GifLayoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GifView gifView, ImageView ivClose, View statusBarView, TextView tvPaySuccess, ViewStubProxy firstViewStub, ViewStubProxy secondViewStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gifView = gifView;
    this.ivClose = ivClose;
    this.statusBarView = statusBarView;
    this.tvPaySuccess = tvPaySuccess;
    this.firstViewStub = firstViewStub;
    this.secondViewStub = secondViewStub;
  }
}
