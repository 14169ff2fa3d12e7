/*
 * Holds a root layout and two text references for a subclass, each assigned once from the
 * constructor.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemRowBaseBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;

    /**
     * The first text parameter becomes subtitleText and the second becomes titleText, so a caller
     * that swaps them still compiles.
     */
    protected ItemRowBaseBinding(Object object, View view, int n, LinearLayout linearLayout, TextView textView, TextView textView2) {
        super(object, view, n);
        this.rootLayout = linearLayout;
        this.subtitleText = textView;
        this.titleText = textView2;
    }
}
