/*
 * Binds a compact layout rooted at a LinearLayoutCompat to the eight view fields of
 * BaseCompactStubBinding. It uses the same id-to-slot table as CompactLinearBinding. The public
 * constructor maps the inflated tree into nine slots, and the private one casts them into the base
 * constructor. A dirty flag under the instance lock is set by invalidateAll, cleared by
 * executeBindings and read by hasPendingBindings.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CompactLinearStubBinding extends BaseCompactStubBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final LinearLayoutCompat rootLinear;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131363948, 1);
        sViewsWithIds.put(2131363939, 2);
        sViewsWithIds.put(2131363950, 3);
        sViewsWithIds.put(2131362366, 4);
        sViewsWithIds.put(2131363947, 5);
        sViewsWithIds.put(2131363938, 6);
        sViewsWithIds.put(2131363941, 7);
        sViewsWithIds.put(2131362365, 8);
    }

    public CompactLinearStubBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CompactLinearStubBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[8], (ImageView) bindings[4], (TextView) bindings[6], (TextView) bindings[2], (TextView) bindings[7], (ConstraintLayout) bindings[5], (ConstraintLayout) bindings[1], (TextView) bindings[3]);
        mDirtyFlags = -1;
        this.rootLinear = (LinearLayoutCompat) bindings[0];
        this.rootLinear.setTag((Object) null);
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
        // Any variable id and value are accepted and ignored, and the method reports true either
        // way.
        boolean variableSet = true;
        return variableSet;
    }

    @Override    
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // This runs after the synchronized block, so the lock is not held while the rebind is
        // requested.
        requestRebind();
    }

    @Override    
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observables are registered, so no field change ever
        // marks this binding dirty.
        return false;
    }

    @Override    
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all a pass does. After the first pass, hasPendingBindings
            // returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
