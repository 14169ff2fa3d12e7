/*
 * Binds a dialog layout of seventeen slots to typed view references and to a stub for content
 * inflated later. mapBindings fills the array from the root, and slot 0 is the root itself. The
 * private constructor casts slots 1 to 15 into the superclass and wraps the ViewStub in slot 16 in
 * a ViewStubProxy. executeBindings clears the single dirty flag and then runs any pending bindings
 * of the binding inflated from the stub.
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

public class DialogBinding extends DialogBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    
    @NonNull
    private final FrameLayout rootFrame;
    /**
     * Java runs this initializer after the superclass constructor, so the invalidateAll call in
     * the constructor resets it to 1.
     */
    private long mDirtyFlags = -1L;

    public DialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private DialogBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
        super(bindingComponent, root, 0, (TextView)objects[15], (LinearLayout)objects[1], (ImageView)objects[3], (ImageView)objects[2], (ImageView)objects[7], (ImageView)objects[11], (ConstraintLayout)objects[6], (ConstraintLayout)objects[10], (TextView)objects[5], (TextView)objects[4], (TextView)objects[8], (TextView)objects[9], (TextView)objects[12], (TextView)objects[13], (TextView)objects[14], new ViewStubProxy((ViewStub)objects[16]));
        this.rootFrame = (FrameLayout)objects[0];
        this.rootFrame.setTag((Object)null);
        // This is registered before any inflation, so the stub's binding is created with this
        // binding as its container.
        this.contentStub.setContainingBinding((ViewDataBinding)this);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared under the same lock that hasPendingBindings reads it with.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // getBinding stays null until the stub is inflated, so the content is bound only once it
        // exists.
        if (this.contentStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn((ViewDataBinding)this.contentStub.getBinding());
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
        // Keys are view ids and values are slot indexes, and index 16 is the stub.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362089, 1);
        sViewsWithIds.put(2131362403, 2);
        sViewsWithIds.put(R.id.iv_close, 3);
        sViewsWithIds.put(2131363753, 4);
        sViewsWithIds.put(2131363752, 5);
        sViewsWithIds.put(2131362442, 6);
        sViewsWithIds.put(2131362406, 7);
        sViewsWithIds.put(2131363792, 8);
        sViewsWithIds.put(2131363793, 9);
        sViewsWithIds.put(2131362459, 10);
        sViewsWithIds.put(2131362421, 11);
        sViewsWithIds.put(2131363852, 12);
        sViewsWithIds.put(2131363853, 13);
        sViewsWithIds.put(2131363854, 14);
        sViewsWithIds.put(2131362009, 15);
        sViewsWithIds.put(2131363955, 16);
    }
}
