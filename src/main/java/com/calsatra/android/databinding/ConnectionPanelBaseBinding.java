/*
 * Holds 16 view references of one layout as public final fields, set once by the protected
 * constructor that a concrete subclass calls. Three of them, btnLogin, tvLoginTitle and
 * tvLoginDesc, are nullable plain Views. A subclass may pass null for these where its layout lacks
 * them, so readers must check.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ConnectionPanelBaseBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout btnCopyId;

  @Nullable
  public final View btnLogin;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivCrown;

  @NonNull
  public final ConstraintLayout layoutAccountId;

  @NonNull
  public final ConstraintLayout layoutVipInfo;

  @NonNull
  public final TextView tvAccountId;

  @NonNull
  public final TextView tvAccountIdLabel;

  @NonNull
  public final TextView tvCopyId;

  @NonNull
  public final TextView tvExpiredOn;

  @Nullable
  public final View tvLoginDesc;

  @Nullable
  public final View tvLoginTitle;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final TextView tvVipAction;

  @NonNull
  public final TextView tvVipStatus;

  @NonNull
  public final TextView tvVipTitle;

  /**
   * Order differs from the fields: layoutVipInfo precedes layoutAccountId, and the two nullable
   * login views sit between the layouts and the TextViews. Six TextViews then run together, so a
   * shifted argument compiles and binds the wrong text.
   */
  protected ConnectionPanelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout btnCopyId, View btnLogin, ImageView ivCopy, ImageView ivCrown, ConstraintLayout layoutVipInfo, ConstraintLayout layoutAccountId, View tvLoginTitle, View tvLoginDesc, TextView tvAccountId, TextView tvAccountIdLabel, TextView tvExpiredOn, TextView tvVipStatus, TextView tvVipTitle, TextView tvCopyId, TextView tvVipAction, TextView tvUpgrade) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCopyId = btnCopyId;
    this.btnLogin = btnLogin;
    this.ivCopy = ivCopy;
    this.ivCrown = ivCrown;
    this.layoutVipInfo = layoutVipInfo;
    this.layoutAccountId = layoutAccountId;
    this.tvLoginTitle = tvLoginTitle;
    this.tvLoginDesc = tvLoginDesc;
    this.tvAccountId = tvAccountId;
    this.tvAccountIdLabel = tvAccountIdLabel;
    this.tvExpiredOn = tvExpiredOn;
    this.tvVipStatus = tvVipStatus;
    this.tvVipTitle = tvVipTitle;
    this.tvCopyId = tvCopyId;
    this.tvVipAction = tvVipAction;
    this.tvUpgrade = tvUpgrade;
  }
}
