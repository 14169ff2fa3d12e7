/*
 * Binds a layout whose root is a FrameLayout and passes its inner container and label to
 * ItemBaseBinding. mapBindings fills a three-slot array: slot 0 is the root frame, kept privately
 * here, and slots 1 and 2 come from viewIdsMap. No variables are bound, so dirtyFlags is the only
 * state: invalidateAll sets it, executeBindings clears it, and hasPendingBindings reports whether
 * it is non-zero.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FrameContentBinding extends ItemBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    /**
     * Starts at -1, so the binding reports pending bindings before the first executeBindings.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final FrameLayout rootFrame;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        viewIdsMap.put(2131362489, 1);
        viewIdsMap.put(2131363766, 2);
    }

    public FrameContentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, includedLayouts, viewIdsMap));
    }

    private FrameContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 must be a LinearLayout and slot 2 a TextView; otherwise the cast throws
        // ClassCastException.
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (TextView) bindings[2]);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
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
