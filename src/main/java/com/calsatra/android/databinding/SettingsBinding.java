/*
 * Binds a settings layout of twenty-one slots to the twenty references of its base class.
 * mapBindings fills the array from the root using the id-to-slot table, and the private
 * constructor casts slots 1 to 20 in the base constructor's parameter order. The root LinearLayout
 * at slot 0 is kept privately. No variables are bound, and the only state is one dirty flag that
 * invalidateAll sets and executeBindings clears.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsBinding extends SettingsBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * invalidateAll in the constructor resets this to 1, because this initializer runs after the
     * superclass constructor.
     */
    private long mDirtyFlags = -1L;

    public SettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private SettingsBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Traced through the base constructor: slot 3 becomes titleText, 4 primarySwitch, 2
        // subtitleText and 1 firstRow. Slots 13 and 14 become secondRow and thirdRow, 5 and 9
        // fourthRow and fifthRow, and 19 and 20 sixthRow and seventhRow. Slot 16 becomes
        // firstLabel, 17 firstIcon, 18 secondSwitch, 15 secondLabel, 12 secondIcon, 11 thirdLabel,
        // 10 fourthLabel, 7 fifthLabel, 8 thirdSwitch and 6 sixthLabel.
        super(bindingComponent, root, 0, (TextView)objects[3], (Switch)objects[4], (TextView)objects[2], (ConstraintLayout)objects[1], (RelativeLayout)objects[13], (ConstraintLayout)objects[14], (ConstraintLayout)objects[5], (ConstraintLayout)objects[9], (RelativeLayout)objects[19], (RelativeLayout)objects[20], (TextView)objects[16], (ImageView)objects[17], (Switch)objects[18], (TextView)objects[15], (ImageView)objects[12], (TextView)objects[11], (TextView)objects[10], (TextView)objects[7], (Switch)objects[8], (TextView)objects[6]);
        this.rootLayout = (LinearLayout)objects[0];
        this.rootLayout.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
            return;
        }
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    protected boolean onFieldChange(int n, Object object, int n2) {
        return false;
    }

    /**
     * Returns true for any id and value without storing either.
     */
    public boolean setVariable(int n, @Nullable Object object) {
        return true;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362433, 1);
        sViewsWithIds.put(2131361962, 2);
        sViewsWithIds.put(2131361960, 3);
        sViewsWithIds.put(2131361961, 4);
        sViewsWithIds.put(2131362448, 5);
        sViewsWithIds.put(2131363586, 6);
        sViewsWithIds.put(2131363584, 7);
        sViewsWithIds.put(2131363585, 8);
        sViewsWithIds.put(2131362454, 9);
        sViewsWithIds.put(2131363563, 10);
        sViewsWithIds.put(2131363562, 11);
        sViewsWithIds.put(2131363561, 12);
        sViewsWithIds.put(2131362438, 13);
        sViewsWithIds.put(2131362446, 14);
        sViewsWithIds.put(2131362878, 15);
        sViewsWithIds.put(2131362875, 16);
        sViewsWithIds.put(2131362876, 17);
        sViewsWithIds.put(2131362877, 18);
        sViewsWithIds.put(2131362455, 19);
        sViewsWithIds.put(2131362456, 20);
    }
}
