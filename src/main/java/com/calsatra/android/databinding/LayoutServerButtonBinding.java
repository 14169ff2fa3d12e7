/*
 * Holds final references to the server button's views: a CardView, arrow and state images, the
 * LinearLayout row, a loading view and a label text. A subclass constructor sets each once, and
 * callers read them instead of calling findViewById.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutServerButtonBinding extends ViewDataBinding {
  @NonNull
  public final CardView cvCountry;

  @NonNull
  public final ImageView ivServerArrow;

  @NonNull
  public final ImageView ivServerState;

  @NonNull
  public final LinearLayout llServer;

  @NonNull
  public final View loadingView;

  @NonNull
  public final TextView tvServerLabel;

  /**
   * The parameter order matches the field order, so subclasses pass cvCountry first and
   * tvServerLabel last.
   */
  protected LayoutServerButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cvCountry, ImageView ivServerArrow, ImageView ivServerState, LinearLayout llServer, View loadingView, TextView tvServerLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvCountry = cvCountry;
    this.ivServerArrow = ivServerArrow;
    this.ivServerState = ivServerState;
    this.llServer = llServer;
    this.loadingView = loadingView;
    this.tvServerLabel = tvServerLabel;
  }
}
