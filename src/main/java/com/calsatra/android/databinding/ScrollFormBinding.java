/*
 * Binds a large form whose root is a ScrollView. mapBindings walks the inflated views into a
 * thirty-slot array: the root in slot 0 and twenty-nine views placed by id in slots 1 to 29. The
 * private constructor casts every one of those slots into ScrollFormBaseBinding's fields, in the
 * base's parameter order. No variables are bound, so the only state is dirtyFlags. invalidateAll
 * sets it and requests a rebind, executeBindings clears it, and hasPendingBindings reports whether
 * it is still non-zero.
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

public class ScrollFormBinding extends ScrollFormBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    /**
     * Starts at -1, so the binding is pending until executeBindings first runs.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final ScrollView rootScrollView;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        // Each of the 29 ids below gets its own slot from 1 to 29. Slot 0 is the root ScrollView,
        // which is why mapBindings is given an array size of 30.
        viewIdsMap.put(2131363612, 1);
        viewIdsMap.put(2131363762, 2);
        viewIdsMap.put(2131362378, 3);
        viewIdsMap.put(2131362379, 4);
        viewIdsMap.put(2131363908, 5);
        viewIdsMap.put(2131363832, 6);
        viewIdsMap.put(2131363596, 7);
        viewIdsMap.put(2131362201, 8);
        viewIdsMap.put(2131362202, 9);
        viewIdsMap.put(2131362203, 10);
        viewIdsMap.put(2131362204, 11);
        viewIdsMap.put(2131362205, 12);
        viewIdsMap.put(2131362206, 13);
        viewIdsMap.put(2131362207, 14);
        viewIdsMap.put(2131362208, 15);
        viewIdsMap.put(2131362209, 16);
        viewIdsMap.put(2131362210, 17);
        viewIdsMap.put(2131363800, 18);
        viewIdsMap.put(2131362054, 19);
        viewIdsMap.put(2131363827, 20);
        viewIdsMap.put(2131363807, 21);
        viewIdsMap.put(2131362409, 22);
        viewIdsMap.put(2131363806, 23);
        viewIdsMap.put(2131363728, 24);
        viewIdsMap.put(2131363737, 25);
        // This id comes from the imported R class and fills slot 26, which the constructor casts
        // to FrameLayout.
        viewIdsMap.put(R.id.toolbar, 26);
        viewIdsMap.put(2131362360, 27);
        viewIdsMap.put(2131363688, 28);
        viewIdsMap.put(2131363684, 29);
    }

    public ScrollFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 30, includedLayouts, viewIdsMap));
    }

    private ScrollFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Every slot from 1 to 29 is passed exactly once, but in the base's parameter order. Slot
        // 19 comes first. Slots 8 to 17 follow as alternating TextView and ImageView. Slot 2 is
        // cast to AutoResizeTextView, and slot 5 comes last as a LinearLayout. Changing the layout
        // means updating the map, the array size and these casts together, or a cast will throw.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[19], (TextView) bindings[8], (ImageView) bindings[9], (TextView) bindings[10], (ImageView) bindings[11], (TextView) bindings[12], (ImageView) bindings[13], (TextView) bindings[14], (ImageView) bindings[15], (TextView) bindings[16], (ImageView) bindings[17], (ImageView) bindings[27], (ImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[22], (ConstraintLayout) bindings[7], (View) bindings[1], (FrameLayout) bindings[26], (ImageView) bindings[29], (TextView) bindings[28], (TextView) bindings[24], (TextView) bindings[25], (AutoResizeTextView) bindings[2], (TextView) bindings[18], (TextView) bindings[23], (TextView) bindings[21], (TextView) bindings[20], (TextView) bindings[6], (LinearLayout) bindings[5]);
        this.rootScrollView = (ScrollView) bindings[0];
        // Clears the root tag used by mapBindings, then setRootTag attaches this binding to the
        // root view.
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // Sets dirtyFlags to 1 and requests a rebind, so executeBindings runs once after
        // construction.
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
