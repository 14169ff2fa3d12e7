/*
 * Binds a tabbed pager layout. mapBindings collects three slots: the ViewPager at 1 and the
 * TabLayout at 2 go to BaseTabBinding, and the root RelativeLayout at 0 stays private. dirtyFlags
 * is the only shared state; invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it, each under the instance lock.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TabPagerBinding extends BaseTabBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Two view ids map to slots 1 and 2; the array size of 3 in the constructor covers these
        // plus the root.
        viewIdMap.put(2131363907, 1);
        viewIdMap.put(2131363614, 2);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * -1 marks the binding dirty until the first pass.
     */
    private long dirtyFlags = -1;
    public TabPagerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewIdMap));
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
                // Sets bit 0 and requests a rebind that ends in executeBindings.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
            // No variables exist here; any id and value are ignored and true is returned.
            return true;
    }
    private TabPagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments run in reverse slot order: bindings[2] is cast to TabLayout and bindings[1] to
        // ViewPager.
        super(bindingComponent, root, 0
            , (com.google.android.material.tabs.TabLayout) bindings[2]
            , (androidx.viewpager.widget.ViewPager) bindings[1]
            );
        // The root's locating tag is cleared, then setRootTag attaches this binding and
        // invalidateAll queues the first pass.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
