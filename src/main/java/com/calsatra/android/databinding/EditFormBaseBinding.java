/*
 * Holds the views of an edit form as public final fields: a title, three text inputs and a
 * container. A subclass constructor sets them once, after ViewDataBinding has taken the component,
 * root and field count, so callers can read each view directly.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class EditFormBaseBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final EditText firstInput;
    @NonNull
    public final EditText secondInput;
    @NonNull
    public final EditText thirdInput;
    @NonNull
    public final TextView titleText;

    /**
     * The view parameters arrive in a different order from the field declarations, so a subclass
     * must pass them in this order: title, three inputs, container.
     */
    protected EditFormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, EditText firstInput, EditText secondInput, EditText thirdInput, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.container = container;
    }
}
