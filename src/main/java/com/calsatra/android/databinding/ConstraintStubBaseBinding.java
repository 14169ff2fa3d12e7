/*
 * Holds, for subclasses, four non-null views of a layout rooted at a ConstraintLayout, namely a
 * title, a content row and an icon, plus a ViewStubProxy. The stub's content is not in the view
 * tree until inflated, so it is reached through the proxy rather than through a direct view field.
 * All references are final and set once by the protected constructor.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class ConstraintStubBaseBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout rootConstraint;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ViewStubProxy stubView;

    protected ConstraintStubBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootConstraint, TextView titleText, LinearLayout contentLayout, ImageView iconImage, ViewStubProxy stubView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootConstraint = rootConstraint;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.stubView = stubView;
    }
}
