/*
 * Binds a FrameLayout-rooted layout in which one view is a ViewStub whose layout may be inflated
 * later. mapBindings fills six slots: the root frame in slot 0 and the ids from viewIdsMap in
 * slots 1 to 5. The stub is wrapped in a ViewStubProxy and given this binding as its parent.
 * executeBindings clears dirtyFlags and then runs the stub's own binding if the stub has been
 * inflated.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.ironsource.adapters.admob.R;

public class FrameLayoutBinding extends FrameLayoutBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    private long dirtyFlags = -1;
    @NonNull
    private final FrameLayout rootFrame;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        viewIdsMap.put(2131361976, 1);
        viewIdsMap.put(2131362089, 2);
        viewIdsMap.put(R.id.iv_close, 3);
        viewIdsMap.put(2131362012, 4);
        viewIdsMap.put(2131363955, 5);
    }

    public FrameLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, includedLayouts, viewIdsMap));
    }

    private FrameLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 is wrapped in a ViewStubProxy, which lets the base field track a layout inflated
        // after this binding exists. Slots 1 to 4 are cast directly.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[1], (TextView) bindings[4], (LinearLayout) bindings[2], (ImageView) bindings[3], new ViewStubProxy((ViewStub) bindings[5]));
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        // The proxy needs its parent set before the stub inflates so it can create and attach the
        // child binding to this one.
        viewStub.setContainingBinding(this);
        setRootTag(root);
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
        // getBinding stays null until the stub is inflated, so the child binding is run only after
        // it exists and is then refreshed on each parent rebind.
        if (this.viewStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.viewStub.getBinding());
        }
    }
}
