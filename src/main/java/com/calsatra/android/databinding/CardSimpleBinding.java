/*
 * Binds the simple card layout. The public constructor has mapBindings walk the inflated view tree
 * into a four-slot array, and the private constructor casts those slots into CardInfoBinding's
 * view fields. There are no variables or observed fields, so a binding pass only clears
 * dirtyFlags. invalidateAll, executeBindings and hasPendingBindings share only that field, each
 * guarded by the instance lock.
 */
package com.calsatra.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CardSimpleBinding extends CardInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        viewIdMap.put(2131362025, 1);
        viewIdMap.put(2131362372, 2);
        viewIdMap.put(2131363741, 3);
    }
    /**
     * Starts at -1, with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long dirtyFlags = -1;
    public CardSimpleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIdMap));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to views; clearing the flags is the whole pass.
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
                // Marks the binding dirty and asks ViewDataBinding to schedule a pass that ends in
                // executeBindings.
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
    /**
     * Array order differs from argument order: bindings[1] becomes cardView and bindings[0], the
     * root, becomes containerLayout.
     */
    private CardSimpleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // Removes the tag used to locate the root; setRootTag then links this binding to the root,
        // and invalidateAll queues the first pass.
        this.containerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
