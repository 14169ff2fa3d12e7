/*
 * Base for summary layouts that expose three TextView labels as public final fields. A subclass
 * sets them once through the constructor after ViewDataBinding receives the component, root and
 * field count.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SummaryBaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final TextView secondLabel;
    @NonNull
    public final TextView thirdLabel;

    /**
     * Takes the labels in first, second, third order. Subclasses map their own slot indices onto
     * this order.
     */
    protected SummaryBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }
}
