/*
 * Holds final references to a node banner's views: a flag image, a VIP image, free and VIP tag
 * texts, and the node description and name texts. A subclass constructor sets each of them once.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutNodeBannerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivNodeFlag;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final TextView tagFree;

  @NonNull
  public final TextView tagVip;

  @NonNull
  public final TextView tvNodeDesc;

  @NonNull
  public final TextView tvNodeName;

  /**
   * Subclasses pass the six views in this order, which matches the field order.
   */
  protected LayoutNodeBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivNodeFlag, ImageView ivVip, TextView tagFree, TextView tagVip, TextView tvNodeDesc, TextView tvNodeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivNodeFlag = ivNodeFlag;
    this.ivVip = ivVip;
    this.tagFree = tagFree;
    this.tagVip = tagVip;
    this.tvNodeDesc = tvNodeDesc;
    this.tvNodeName = tvNodeName;
  }
}
