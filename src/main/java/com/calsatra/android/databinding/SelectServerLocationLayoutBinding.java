package com.calsatra.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Binding of layout select_server_location_layout; its rows are looked up by id, none is bound. */
public abstract class SelectServerLocationLayoutBinding extends ViewDataBinding {
    protected SelectServerLocationLayoutBinding(Object bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
