/*
 * Binds a closable dialog layout of twelve slots to typed view references. mapBindings fills the
 * array from the root, and slot 0 is the root frame. The private constructor casts slots 1 to 10
 * into the superclass and wraps the ViewStub in slot 11 in a ViewStubProxy. executeBindings clears
 * the one dirty flag, then binds the stub's content if the stub has been inflated.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.ironsource.adapters.admob.R;

public class DialogCloseBinding extends DialogCloseBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    
    @NonNull
    private final FrameLayout rootFrame;
    /**
     * invalidateAll in the constructor overwrites this with 1, because field initializers run
     * after the superclass constructor.
     */
    private long mDirtyFlags = -1L;

    public DialogCloseBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private DialogCloseBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
        super(bindingComponent, root, 0, (LinearLayout)objects[1], (ImageView)objects[3], (ImageView)objects[2], (ImageView)objects[8], (TextView)objects[5], (TextView)objects[4], (TextView)objects[6], (TextView)objects[10], (TextView)objects[7], (TextView)objects[9], new ViewStubProxy((ViewStub)objects[11]));
        this.rootFrame = (FrameLayout)objects[0];
        this.rootFrame.setTag((Object)null);
        // This is set before any inflation, so the stub's binding is created with this binding as
        // its container.
        this.contentStub.setContainingBinding((ViewDataBinding)this);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // getBinding is null until the stub inflates, so the check keeps executeBindingsOn from
        // being called with nothing to bind.
        if (this.contentStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn((ViewDataBinding)this.contentStub.getBinding());
        }
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true from construction until the first executeBindings.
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
     * Returns true for any id and value without storing either.
     */
    public boolean setVariable(int n, @Nullable Object object) {
        return true;
    }

    static {
        // Maps view ids to slot indexes, and index 11 is the stub.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362089, 1);
        sViewsWithIds.put(2131362403, 2);
        sViewsWithIds.put(R.id.iv_close, 3);
        sViewsWithIds.put(2131362852, 4);
        sViewsWithIds.put(2131362850, 5);
        sViewsWithIds.put(2131363733, 6);
        sViewsWithIds.put(2131363796, 7);
        sViewsWithIds.put(2131362409, 8);
        sViewsWithIds.put(2131363806, 9);
        sViewsWithIds.put(2131363760, 10);
        sViewsWithIds.put(2131363955, 11);
    }
}
