/*
 * Exposes nine views of one layout, including a RecyclerView and a Toolbar, as public final
 * fields. Only the protected constructor assigns them, from arguments a subclass passes, and the
 * class holds no binding state.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseListScreenBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final ImageView endImage;

  @NonNull
  public final ImageView imageViewSignal;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView textViewArea;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed as a plain View, so TextView methods need a cast, which throws ClassCastException if the
   * view is of another type.
   */
  @NonNull
  public final View tvFreeBase;

  /**
   * Order differs from the fields: the two ImageViews sit side by side, as do the two TextViews,
   * so a swapped pair compiles silently.
   */
  protected BaseListScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintRoot, CardView cardView, ImageView imageViewSignal, ImageView endImage, RecyclerView recyclerView, TextView textViewArea, TextView subtitleText, Toolbar toolbar, View tvFreeBase) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintRoot = constraintRoot;
    this.cardView = cardView;
    this.imageViewSignal = imageViewSignal;
    this.endImage = endImage;
    this.recyclerView = recyclerView;
    this.textViewArea = textViewArea;
    this.subtitleText = subtitleText;
    this.toolbar = toolbar;
    this.tvFreeBase = tvFreeBase;
  }
}
