/*
 * Holds one public final TextView of a layout, assigned only by the protected constructor that a
 * subclass such as ConnectActivityBinding calls with its mapped view.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ConnectActivityBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnFreeTrial;

  protected ConnectActivityBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnFreeTrial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFreeTrial = btnFreeTrial;
  }
}
