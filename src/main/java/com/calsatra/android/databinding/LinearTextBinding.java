/*
 * Binds a layout whose root is itself the LinearLayout field of LinearTextBaseBinding, with one
 * TextView inside it. Unlike the other bindings in this package, it keeps no separate root field:
 * slot 0 goes to the base as rowLayout. A dirty flag under the instance lock tracks whether
 * executeBindings is still due.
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

public class LinearTextBinding extends LinearTextBaseBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131362006, 1);
    }

    public LinearTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root at slot 0 and the single mapped id at slot 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private LinearTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[0]);
        mDirtyFlags = -1;
        // The inherited rowLayout is the root here, so this line clears the root's plain tag
        // before setRootTag attaches the binding.
        this.rowLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override    
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags == 0) ? false : true;
        }
    }

    @Override    
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override    
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override    
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override    
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so a pass only zeroes the flag.
            mDirtyFlags = 0;
        }
    }
}
