/*
 * Holds seven views of a card as final public fields, which a subclass sets once through the
 * constructor: two frames, two icons, an action RelativeLayout and two text views.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameCardBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout actionLayout;

  @NonNull
  public final FrameLayout badgeFrame;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final TextView secondaryText;

  /**
   * The parameter order differs from the field order: rootFrame comes first and both icons come
   * before badgeFrame, so a subclass must follow this list, not the field order.
   */
  protected FrameCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout rootFrame, ImageView leftIcon, ImageView rightIcon, FrameLayout badgeFrame,
      RelativeLayout actionLayout, TextView primaryText, TextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootFrame = rootFrame;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.badgeFrame = badgeFrame;
    this.actionLayout = actionLayout;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }
}
