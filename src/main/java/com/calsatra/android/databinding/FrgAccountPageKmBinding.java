/*
 * Binds an account page layout rooted in a LinearLayout to the view fields of
 * ConnectionPanelBaseBinding, with no variables or observed fields. The public constructor maps
 * the view tree into 14 slots, the private one hands them to the base class, and dirtyFlags marks
 * whether a binding pass is still owed.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FrgAccountPageKmBinding extends ConnectionPanelBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Gives each view id in the tree a slot in the bindings array; slot 0 stays the root's.
        viewIdMap.put(2131362457, 1);
        viewIdMap.put(2131362402, 2);
        viewIdMap.put(2131363779, 3);
        viewIdMap.put(2131363846, 4);
        viewIdMap.put(2131363738, 5);
        viewIdMap.put(2131363739, 6);
        viewIdMap.put(2131362458, 7);
        viewIdMap.put(2131362373, 8);
        viewIdMap.put(2131363782, 9);
        viewIdMap.put(2131362236, 10);
        viewIdMap.put(2131363751, 11);
        viewIdMap.put(2131363845, 12);
        viewIdMap.put(2131363844, 13);
    }
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Begins as -1, every bit set, so a pass is pending until executeBindings first clears it.
     */
    private long dirtyFlags = -1;
    public FrgAccountPageKmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Needs 14 slots: the root and the 13 ids of viewIdMap.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, viewIdMap));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is no expression to evaluate, so a pass only zeroes the flag.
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
                // Sets the flag before requestRebind, so the pass it schedules has work pending.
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
            return true;
    }
    private FrgAccountPageKmBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 local field count agrees with onFieldChange observing nothing. Three base-class
        // views are passed null and stay empty for this layout.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[10]
            , null
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , null
            , null
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag, then setRootTag attaches this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Triggers the first binding pass.
        invalidateAll();
    }
}
