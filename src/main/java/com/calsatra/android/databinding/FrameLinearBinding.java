/*
 * Binds a layout rooted at a FrameLayout to BaseFrameBinding's five views: a FrameLayout, two
 * LinearLayouts and two TextViews. mapBindings fills six slots from the id table, and the private
 * constructor casts them in base-parameter order. A lock-guarded dirty flag records whether
 * executeBindings still has to run.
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

public class FrameLinearBinding extends BaseFrameBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final FrameLayout rootFrame;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131362489, 1);
        sViewsWithIds.put(2131363838, 2);
        sViewsWithIds.put(2131362485, 3);
        sViewsWithIds.put(2131363805, 4);
        sViewsWithIds.put(2131362233, 5);
    }

    public FrameLinearBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root in slot 0 and the five ids in slots 1 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FrameLinearBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5, an inner FrameLayout, is the first argument. Slot 0 holds the root, which is
        // kept separately as rootFrame rather than passed to the base.
        super(bindingComponent, root, 0, (FrameLayout) bindings[5], (LinearLayout) bindings[3], (LinearLayout) bindings[1], (TextView) bindings[4], (TextView) bindings[2]);
        mDirtyFlags = -1;
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag((Object) null);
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
            // Only one value is used: executeBindings clears the whole flag and hasPendingBindings
            // tests only for zero.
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
            mDirtyFlags = 0;
        }
    }
}
