/*
 * Binds an information panel rooted in a LinearLayoutCompat. mapBindings places nine views by id
 * into slots 1 to 9 of a ten-slot array, with the root in slot 0. The constructor passes those
 * views to InfoPanelBaseBinding in that class's parameter order. No variables are bound, so
 * executeBindings only clears dirtyFlags, which invalidateAll sets and hasPendingBindings reads.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class InfoPanelBinding extends InfoPanelBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    /**
     * Starts at -1, so a new binding reports pending work until its first executeBindings.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayoutCompat rootLayout;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        // Each id gets a distinct slot from 1 to 9; a view whose id is missing here would not be
        // placed in the array.
        viewIdsMap.put(2131363947, 1);
        viewIdsMap.put(2131363938, 2);
        viewIdsMap.put(2131363941, 3);
        viewIdsMap.put(2131363948, 4);
        viewIdsMap.put(2131363939, 5);
        viewIdsMap.put(2131363950, 6);
        viewIdsMap.put(2131363942, 7);
        viewIdsMap.put(2131363760, 8);
        viewIdsMap.put(2131363759, 9);
    }

    public InfoPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, includedLayouts, viewIdsMap));
    }

    private InfoPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views go to the base in its parameter order, not slot order. For example, slot 9 is
        // passed first, and slot 1, a ConstraintLayout, is passed seventh. The two
        // ConstraintLayouts sit in slots 1 and 4 and all other slots hold TextViews.
        super(bindingComponent, root, 0, (TextView) bindings[9], (TextView) bindings[8], (TextView) bindings[2], (TextView) bindings[5], (TextView) bindings[3], (TextView) bindings[7], (ConstraintLayout) bindings[1], (ConstraintLayout) bindings[4], (TextView) bindings[6]);
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        // Clears the tag mapBindings used on the root before setRootTag attaches this binding to
        // it.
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
