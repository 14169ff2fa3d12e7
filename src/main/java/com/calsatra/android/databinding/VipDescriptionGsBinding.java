/*
 * Adds no fields; it only forwards the component, the root and the observed-field count to
 * ViewDataBinding.
 */
package com.calsatra.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class VipDescriptionGsBinding extends ViewDataBinding {
  protected VipDescriptionGsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
