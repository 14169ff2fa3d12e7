/*
 * Binds a page whose root is a ConstraintLayout to the thirty view fields of
 * BaseConstraintLayoutBinding. Among these are slots 8 to 17, which alternate TextView and
 * ImageView, a FrameLayout at the toolbar id, and an AutoResizeTextView. The public constructor
 * maps the inflated tree into 31 slots using the id table, and the private constructor casts every
 * slot from 1 to 30 exactly once into the base constructor. Binding state is a single dirty flag
 * under the instance lock: it is set on construction and by invalidateAll, and cleared when
 * executeBindings runs.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.app.widget.AutoResizeTextView;
import com.ironsource.adapters.admob.R;

public class ConstraintPageBinding extends BaseConstraintLayoutBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout rootConstraint;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131363612, 1);
        sViewsWithIds.put(2131363762, 2);
        sViewsWithIds.put(2131362378, 3);
        sViewsWithIds.put(2131362379, 4);
        sViewsWithIds.put(2131363908, 5);
        sViewsWithIds.put(2131363832, 6);
        sViewsWithIds.put(2131363596, 7);
        sViewsWithIds.put(2131362201, 8);
        sViewsWithIds.put(2131362202, 9);
        sViewsWithIds.put(2131362203, 10);
        sViewsWithIds.put(2131362204, 11);
        sViewsWithIds.put(2131362205, 12);
        sViewsWithIds.put(2131362206, 13);
        sViewsWithIds.put(2131362207, 14);
        sViewsWithIds.put(2131362208, 15);
        sViewsWithIds.put(2131362209, 16);
        sViewsWithIds.put(2131362210, 17);
        sViewsWithIds.put(2131363800, 18);
        sViewsWithIds.put(2131362054, 19);
        sViewsWithIds.put(2131363827, 20);
        sViewsWithIds.put(2131363807, 21);
        sViewsWithIds.put(2131362409, 22);
        sViewsWithIds.put(2131363806, 23);
        sViewsWithIds.put(2131363728, 24);
        sViewsWithIds.put(2131363803, 25);
        sViewsWithIds.put(2131363737, 26);
        // This entry takes its id from the imported R class while the others are literal ints.
        // Slot 27 is what the constructor reads as the FrameLayout argument.
        sViewsWithIds.put(R.id.toolbar, 27);
        sViewsWithIds.put(2131362360, 28);
        sViewsWithIds.put(2131363688, 29);
        sViewsWithIds.put(2131363684, 30);
    }

    public ConstraintPageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 is the root at slot 0 plus thirty ids in slots 1 to 30. The size must stay one more
        // than the highest slot in the table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    private ConstraintPageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first view argument is slot 19, a ConstraintLayout, followed by slots 8 to 17 in
        // order. The base parameter order, not slot order, decides which field each view lands in.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[19], (TextView) bindings[8], (ImageView) bindings[9], (TextView) bindings[10], (ImageView) bindings[11], (TextView) bindings[12], (ImageView) bindings[13], (TextView) bindings[14], (ImageView) bindings[15], (TextView) bindings[16], (ImageView) bindings[17], (ImageView) bindings[28], (ImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[22], (ConstraintLayout) bindings[7], (View) bindings[1], (FrameLayout) bindings[27], (ImageView) bindings[30], (TextView) bindings[29], (TextView) bindings[24], (TextView) bindings[26], (AutoResizeTextView) bindings[2], (TextView) bindings[18], (TextView) bindings[25], (TextView) bindings[23], (TextView) bindings[21], (TextView) bindings[20], (TextView) bindings[6], (LinearLayout) bindings[5]);
        mDirtyFlags = -1;
        this.rootConstraint = (ConstraintLayout) bindings[0];
        this.rootConstraint.setTag((Object) null);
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
        // Ignores both arguments and always reports the variable as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override    
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // requestRebind comes after the lock is released, so the flag is already 1 by the time a
        // pass could check it.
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
