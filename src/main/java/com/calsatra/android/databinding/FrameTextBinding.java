/*
 * Binds a layout rooted at a FrameLayout to LinearTripleTextBaseBinding's LinearLayout and three
 * TextViews. The public constructor maps five slots by id. The private one passes slots 1, 4, 3
 * and 2 in that order and keeps the root, slot 0, as rootFrame. A dirty flag under the instance
 * lock is raised by invalidateAll, cleared by executeBindings and read by hasPendingBindings.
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

public class FrameTextBinding extends LinearTripleTextBaseBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final FrameLayout rootFrame;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131362489, 1);
        sViewsWithIds.put(2131363838, 2);
        sViewsWithIds.put(2131363802, 3);
        sViewsWithIds.put(2131363733, 4);
    }

    public FrameTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four ids at slots 1 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FrameTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[2]);
        mDirtyFlags = -1;
        this.rootFrame = (FrameLayout) bindings[0];
        // Clears the root's plain tag once mapping is done. setRootTag then attaches this binding
        // to the view passed in.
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override    
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist here, so every change callback is reported as not handled.
        return false;
    }

    @Override    
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
