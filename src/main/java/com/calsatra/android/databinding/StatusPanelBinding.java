/*
 * Binds a status panel layout. mapBindings collects sixteen slots, and the private constructor
 * passes fifteen of them to StatusPanelBaseBinding while keeping slot 0 as the root FrameLayout.
 * With no variables or observed fields, the binding pass only clears dirtyFlags. invalidateAll
 * sets the flags and schedules that pass, and hasPendingBindings reads them, all under the
 * instance lock.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class StatusPanelBinding extends StatusPanelBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Fifteen view ids fill slots 1 to 15, one view per slot; the constructor reads slots 8 to
        // 11 and 3 to 7 first, out of slot order.
        viewIdMap.put(2131363762, 1);
        viewIdMap.put(2131363878, 2);
        viewIdMap.put(2131362386, 3);
        viewIdMap.put(2131362387, 4);
        viewIdMap.put(2131362388, 5);
        viewIdMap.put(2131362389, 6);
        viewIdMap.put(2131362390, 7);
        viewIdMap.put(2131362211, 8);
        viewIdMap.put(2131362212, 9);
        viewIdMap.put(2131362213, 10);
        viewIdMap.put(2131362214, 11);
        viewIdMap.put(2131363744, 12);
        viewIdMap.put(2131363800, 13);
        viewIdMap.put(2131363827, 14);
        viewIdMap.put(2131363728, 15);
    }
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * -1 keeps hasPendingBindings true from construction until the first pass.
     */
    private long dirtyFlags = -1;
    public StatusPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, includes, viewIdMap));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0, then requests the rebind that reaches executeBindings.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the constructor passes 0, so this never asks
        // for a rebind.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            // No variables exist here; any id and value are ignored and true is returned.
            return true;
    }
    private StatusPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first four arguments are TextViews from slots 8 to 11, and the next five are
        // ImageViews from slots 3 to 7. Each cast throws ClassCastException if the inflated layout
        // holds another type at that slot.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[2]
            );
        // Slot 0 is the root; its locating tag is cleared, then setRootTag links this binding to
        // the root and invalidateAll schedules the first pass.
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
