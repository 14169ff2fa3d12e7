/*
 * Abstract holder for a card layout's card, icon, container and title views, each kept in a public
 * final field that a concrete binding such as CardSimpleBinding fills once through the protected
 * constructor.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class CardInfoBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final TextView titleView;

  /**
   * Hands the component, root and observable-field count to ViewDataBinding, then stores the four
   * views exactly as given.
   */
  protected CardInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, ImageView iconView, LinearLayout containerLayout, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.iconView = iconView;
    this.containerLayout = containerLayout;
    this.titleView = titleView;
  }
}
