/*
 * Binds a page whose root is a ScrollView to BaseScrollBinding's 29 views. These include a
 * ConstraintLayout, slots 8 to 17 alternating TextView and ImageView, a FrameLayout at the toolbar
 * id, an AutoResizeTextView, and further text and image views. mapBindings fills thirty slots from
 * the id table. The private constructor passes slots 1 to 29, each once, in base-parameter order,
 * and keeps slot 0 as rootScroll. A single dirty flag under the instance lock is set by
 * invalidateAll, cleared by executeBindings and read by hasPendingBindings.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.app.widget.AutoResizeTextView;
import com.ironsource.adapters.admob.R;

public class ScrollConstraintBinding extends BaseScrollBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final ScrollView rootScroll;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131363612, 1);
        sViewsWithIds.put(2131363762, 2);
        sViewsWithIds.put(2131362380, 3);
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
        sViewsWithIds.put(2131363737, 25);
        // This entry uses the id from the imported R class. Its slot, 26, is read back as the
        // FrameLayout argument.
        sViewsWithIds.put(R.id.toolbar, 26);
        sViewsWithIds.put(2131362360, 27);
        sViewsWithIds.put(2131363688, 28);
        sViewsWithIds.put(2131363684, 29);
    }

    public ScrollConstraintBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirty slots: the root at 0 plus the 29 ids at slots 1 to 29. The size must stay one
        // above the highest slot in the table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }

    private ScrollConstraintBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is passed before slot 3, so those two ImageViews land in base parameters thirteen
        // and fourteen in that order. Swapping the table entries without changing this list would
        // swap the fields.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[19], (TextView) bindings[8], (ImageView) bindings[9], (TextView) bindings[10], (ImageView) bindings[11], (TextView) bindings[12], (ImageView) bindings[13], (TextView) bindings[14], (ImageView) bindings[15], (TextView) bindings[16], (ImageView) bindings[17], (ImageView) bindings[27], (ImageView) bindings[4], (ImageView) bindings[3], (ImageView) bindings[22], (ConstraintLayout) bindings[7], (View) bindings[1], (FrameLayout) bindings[26], (ImageView) bindings[29], (TextView) bindings[28], (TextView) bindings[24], (TextView) bindings[25], (AutoResizeTextView) bindings[2], (TextView) bindings[18], (TextView) bindings[23], (TextView) bindings[21], (TextView) bindings[20], (TextView) bindings[6], (LinearLayout) bindings[5]);
        mDirtyFlags = -1;
        this.rootScroll = (ScrollView) bindings[0];
        // Clears the plain tag on the scroll root after mapping. setRootTag then stores this
        // binding on that root.
        this.rootScroll.setTag((Object) null);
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
            mDirtyFlags = 0;
        }
    }
}
