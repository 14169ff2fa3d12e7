/*
 * Holds final references to seventeen views of a list layout: five images, ten RelativeLayout rows
 * and two texts. One of the texts, layoutRemoveAdsText, is a TextView despite its layout prefix. A
 * subclass constructor sets each field once, and callers then read the fields instead of calling
 * findViewById.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class RelativeListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAboutArrow;

  @NonNull
  public final ImageView ivAppearanceArrow;

  @NonNull
  public final ImageView ivAutoConnect;

  @NonNull
  public final ImageView ivVipStatus;

  @NonNull
  public final ImageView ivVipSwitch;

  @NonNull
  public final RelativeLayout layoutAbout;

  @NonNull
  public final RelativeLayout layoutAppearance;

  @NonNull
  public final RelativeLayout layoutAutoConnect;

  @NonNull
  public final RelativeLayout layoutCollectLogs;

  @NonNull
  public final RelativeLayout layoutDataPreferences;

  @NonNull
  public final RelativeLayout layoutManageSubscriptions;

  @NonNull
  public final RelativeLayout layoutRemoveAds;

  @NonNull
  public final TextView layoutRemoveAdsText;

  @NonNull
  public final RelativeLayout layoutVersion;

  @NonNull
  public final RelativeLayout layoutVipPromotion;

  @NonNull
  public final RelativeLayout layoutVipSwitch;

  @NonNull
  public final TextView tvAppearance;

  /**
   * Parameters follow neither field nor alphabetical order. The images come first (vip switch,
   * auto connect, about arrow, appearance arrow, vip status), then the rows from about through
   * remove ads, the remove-ads text, the vip promotion, vip switch and version rows, and
   * tvAppearance last. Passing views by field order would put them in the wrong fields, and since
   * many share a type, the mix-up would still compile.
   */
  protected RelativeListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivVipSwitch, ImageView ivAutoConnect, ImageView ivAboutArrow, ImageView ivAppearanceArrow, ImageView ivVipStatus, RelativeLayout layoutAbout, RelativeLayout layoutAppearance, RelativeLayout layoutAutoConnect, RelativeLayout layoutCollectLogs, RelativeLayout layoutDataPreferences, RelativeLayout layoutManageSubscriptions, RelativeLayout layoutRemoveAds, TextView layoutRemoveAdsText, RelativeLayout layoutVipPromotion, RelativeLayout layoutVipSwitch, RelativeLayout layoutVersion, TextView tvAppearance) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivVipSwitch = ivVipSwitch;
    this.ivAutoConnect = ivAutoConnect;
    this.ivAboutArrow = ivAboutArrow;
    this.ivAppearanceArrow = ivAppearanceArrow;
    this.ivVipStatus = ivVipStatus;
    this.layoutAbout = layoutAbout;
    this.layoutAppearance = layoutAppearance;
    this.layoutAutoConnect = layoutAutoConnect;
    this.layoutCollectLogs = layoutCollectLogs;
    this.layoutDataPreferences = layoutDataPreferences;
    this.layoutManageSubscriptions = layoutManageSubscriptions;
    this.layoutRemoveAds = layoutRemoveAds;
    this.layoutRemoveAdsText = layoutRemoveAdsText;
    this.layoutVipPromotion = layoutVipPromotion;
    this.layoutVipSwitch = layoutVipSwitch;
    this.layoutVersion = layoutVersion;
    this.tvAppearance = tvAppearance;
  }
}
