/*
 * Binds a banner layout whose root is a RelativeLayout. The public constructor gathers the
 * inflated views into an array by id, and the private one passes the array slots to
 * BannerBaseBinding. A single dirty flag, guarded by the instance lock, marks a pending pass:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reads it.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.bingoogolapple.bgabanner.BGABannerEx;

import com.ironsource.adapters.admob.R;

public class BannerRelativeBinding extends BannerBaseBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final RelativeLayout rootRelative;

    static {
        // view ids mapped to their index in the bindings array
        sViewsWithIds.put(2131361966, 1);
        sViewsWithIds.put(2131361967, 2);
        sViewsWithIds.put(2131363771, 3);
        sViewsWithIds.put(2131362501, 4);
        sViewsWithIds.put(R.id.iv_close, 5);
        sViewsWithIds.put(2131363736, 6);
        sViewsWithIds.put(2131363800, 7);
        sViewsWithIds.put(2131362004, 8);
        sViewsWithIds.put(2131362005, 9);
    }

    public BannerRelativeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 10 is the root in slot 0 plus the nine ids in the table, which fill slots 1 to
        // 9.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private BannerRelativeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 8 goes
        // third as titleText, and slot 3 goes eighth as dividerBottom. Each cast throws
        // ClassCastException if the view found for that slot has another type.
        super(bindingComponent, root, 0, (BGABannerEx) bindings[1], (BGABannerEx) bindings[2], (TextView) bindings[8], (View) bindings[9], (ImageView) bindings[5], (LinearLayout) bindings[4], (TextView) bindings[6], (View) bindings[3], (TextView) bindings[7]);
        mDirtyFlags = -1;
        this.rootRelative = (RelativeLayout) bindings[0];
        // Clears the plain tag on the root once mapping is done. setRootTag then stores this
        // binding on the root under the data-binding tag key.
        this.rootRelative.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override    
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Right after construction the flag is 1, so this returns true until a pass has run
            // executeBindings.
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
