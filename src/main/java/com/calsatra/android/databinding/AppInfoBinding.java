/*
 * Binds an inflated card layout to typed view references. mapBindings fills an eight-slot array
 * from the root using the id-to-slot table, and the private constructor casts each slot into the
 * superclass. No variables are bound, so the only state is a dirty flag: invalidateAll sets it,
 * executeBindings clears it and hasPendingBindings reports it.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ironsource.adapters.admob.R;

public class AppInfoBinding extends FrameCardBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Java runs this initializer after the superclass constructor returns, so invalidateAll in the
     * constructor replaces it with 1.
     */
    private long mDirtyFlags = -1L;

    public AppInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root layout, and slots 1 to 7 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private AppInfoBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The 0 means no observable fields are tracked, and each cast must match the view found in
        // that slot.
        super(bindingComponent, root, 0, (FrameLayout)objects[3], (ImageView)objects[1], (ImageView)objects[6], (FrameLayout)objects[7], (RelativeLayout)objects[5], (TextView)objects[2], (TextView)objects[4]);
        this.rootLayout = (LinearLayout)objects[0];
        this.rootLayout.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
            return;
        }
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    protected boolean onFieldChange(int n, Object object, int n2) {
        return false;
    }

    /**
     * Accepts any id and value and returns true without storing anything.
     */
    public boolean setVariable(int n, @Nullable Object object) {
        return true;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362407, 1);
        sViewsWithIds.put(R.id.tv_app_name, 2);
        sViewsWithIds.put(2131362232, 3);
        sViewsWithIds.put(R.id.tv_app_version, 4);
        sViewsWithIds.put(2131362449, 5);
        sViewsWithIds.put(2131362408, 6);
        sViewsWithIds.put(2131362445, 7);
    }
}
