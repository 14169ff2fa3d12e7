/*
 * Holds final references to a name text view and a row LinearLayout, set once by a subclass
 * constructor that passes the text first and the layout second.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LinearTextBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout rowLayout;

  protected LinearTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText, LinearLayout rowLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.rowLayout = rowLayout;
  }
}
