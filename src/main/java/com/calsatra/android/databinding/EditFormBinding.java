/*
 * Binds the edit-form layout to EditFormBaseBinding's fields. The public constructor has
 * ViewDataBinding.mapBindings walk the inflated views into a five-slot array, placing each view by
 * its id through viewIdsMap. The private constructor then casts those slots into the base fields.
 * The binding holds no variables, so its only state is dirtyFlags, which invalidateAll sets,
 * executeBindings clears and hasPendingBindings reads, each under the instance lock.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class EditFormBinding extends EditFormBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    /**
     * Starts at -1, so a new binding counts as pending; invalidateAll sets it to 1 and
     * executeBindings back to 0.
     */
    private long dirtyFlags = -1;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        // Gives each view id a slot from 1 to 4 for mapBindings; slot 0 is kept for the root
        // container, which is why the array size is 5.
        viewIdsMap.put(2131362188, 1);
        viewIdsMap.put(2131362189, 2);
        viewIdsMap.put(2131362190, 3);
        viewIdsMap.put(2131362010, 4);
    }

    public EditFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, includedLayouts, viewIdsMap));
    }

    private EditFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the container, slots 1 to 3 the inputs and slot 4 the title; the indices are
        // reordered to fit the base constructor, which takes the title first.
        super(bindingComponent, root, 0, (TextView) bindings[4], (EditText) bindings[1], (EditText) bindings[2], (EditText) bindings[3], (LinearLayout) bindings[0]);
        // Clears the tag that mapBindings read on the root. setRootTag then attaches this binding
        // to the root view so that it can be found from that view.
        this.container.setTag(null);
        setRootTag(root);
        // Marks everything dirty and asks for a rebind, so executeBindings runs once the rebind
        // happens.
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
