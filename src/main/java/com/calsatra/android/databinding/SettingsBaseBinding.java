/*
 * Holds twenty final view references (layouts, labels, icons and switches) for a subclass to fill
 * from its inflated layout. The constructor passes the component, root and field count to
 * ViewDataBinding and assigns each field exactly once.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class SettingsBaseBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout firstRow;
    @NonNull
    public final ImageView firstIcon;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final TextView fifthLabel;
    @NonNull
    public final ConstraintLayout fifthRow;
    @NonNull
    public final TextView fourthLabel;
    @NonNull
    public final ConstraintLayout fourthRow;
    @NonNull
    public final TextView secondLabel;
    @NonNull
    public final ImageView secondIcon;
    @NonNull
    public final RelativeLayout secondRow;
    @NonNull
    public final Switch secondSwitch;
    @NonNull
    public final TextView sixthLabel;
    @NonNull
    public final RelativeLayout sixthRow;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView thirdLabel;
    @NonNull
    public final ConstraintLayout thirdRow;
    @NonNull
    public final Switch thirdSwitch;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final RelativeLayout seventhRow;
    @NonNull
    public final Switch primarySwitch;

    /**
     * The parameter order is not the field order. titleText, primarySwitch and subtitleText come
     * first, then the seven rows from first to seventh, then labels, icons and switches mixed
     * together. Many parameters share a type, so a subclass that swaps two TextViews or two
     * Switches still compiles but binds the wrong views; SettingsBinding shows the order with slot
     * numbers.
     */
    protected SettingsBaseBinding(Object object, View view, int n, TextView textView, Switch switch_, TextView textView2, ConstraintLayout constraintLayout, RelativeLayout relativeLayout, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, TextView textView3, ImageView imageView, Switch switch2, TextView textView4, ImageView imageView2, TextView textView5, TextView textView6, TextView textView7, Switch switch3, TextView textView8) {
        super(object, view, n);
        // Each assignment below follows its parameter, not the declaration list above, so read
        // both when adding a view.
        this.titleText = textView;
        this.primarySwitch = switch_;
        this.subtitleText = textView2;
        this.firstRow = constraintLayout;
        this.secondRow = relativeLayout;
        this.thirdRow = constraintLayout2;
        this.fourthRow = constraintLayout3;
        this.fifthRow = constraintLayout4;
        this.sixthRow = relativeLayout2;
        this.seventhRow = relativeLayout3;
        this.firstLabel = textView3;
        this.firstIcon = imageView;
        this.secondSwitch = switch2;
        this.secondLabel = textView4;
        this.secondIcon = imageView2;
        this.thirdLabel = textView5;
        this.fourthLabel = textView6;
        this.fifthLabel = textView7;
        this.thirdSwitch = switch3;
        this.sixthLabel = textView8;
    }
}
