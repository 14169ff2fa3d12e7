/*
 * A LinearLayout that can be checked, exposing the checked state to its background and other
 * drawables.
 */
package com.galtenor.kxqp.ui.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class PurchaseItemLayout extends LinearLayout implements Checkable {

    private boolean checked;

    public PurchaseItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Requests one extra slot so state_checked can be merged in without overflowing the array.
        int[] mergeStates = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(mergeStates, CHECKED_STATE_SET);
        }
        return mergeStates;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change triggers refreshDrawableState, so repeated calls with the same value
        // cost nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private static final int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };
}
