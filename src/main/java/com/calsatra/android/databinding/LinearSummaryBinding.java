/*
 * Binds a LinearLayout-rooted summary to SummaryBaseBinding's three labels. mapBindings puts the
 * root in slot 0 of a four-slot array and places the three labelled views by id in slots 1 to 3.
 * The constructor casts them into the base fields. dirtyFlags is the only state: invalidateAll
 * sets it to 1, executeBindings sets it to 0 and hasPendingBindings checks it.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LinearSummaryBinding extends SummaryBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    /**
     * Starts at -1, so the binding counts as pending before its first executeBindings.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout rootLayout;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        // Slot numbers start at 1 because slot 0 is the root LinearLayout, which gives the array
        // size of 4.
        viewIdsMap.put(2131363834, 1);
        viewIdsMap.put(2131363747, 2);
        viewIdsMap.put(2131363835, 3);
    }

    public LinearSummaryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, includedLayouts, viewIdsMap));
    }

    private LinearSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes firstLabel, slot 1 secondLabel and slot 3 thirdLabel, so the field order
        // follows the base constructor, not the map.
        super(bindingComponent, root, 0, (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[3]);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root tag that mapBindings read, then setRootTag links this binding to the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
