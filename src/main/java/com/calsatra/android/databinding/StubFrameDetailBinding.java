/*
 * Binds a detail variant of the stub frame layout. mapBindings gathers ten slots; the ViewStub at
 * slot 9 is wrapped in a ViewStubProxy and passed with eight views to StubFrameDetailBaseBinding,
 * and the root FrameLayout at slot 0 is kept privately. The proxy gets this as its containing
 * binding. Each executeBindings pass clears dirtyFlags, then runs the stub binding's pending work
 * once getBinding returns one.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.ironsource.adapters.admob.R;

public class StubFrameDetailBinding extends StubFrameDetailBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Uses the ids of StubFrameBinding minus two, so slot numbers shift, for example the
        // ViewStub id maps to 9 here rather than 11. The iv_close key comes from the imported R
        // class.
        viewIdMap.put(2131362089, 1);
        viewIdMap.put(2131362403, 2);
        viewIdMap.put(R.id.iv_close, 3);
        viewIdMap.put(2131362852, 4);
        viewIdMap.put(2131363733, 5);
        viewIdMap.put(2131362409, 6);
        viewIdMap.put(2131363806, 7);
        viewIdMap.put(2131363760, 8);
        viewIdMap.put(2131363955, 9);
    }
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * -1 marks the binding dirty until the first executeBindings.
     */
    private long dirtyFlags = -1;
    public StubFrameDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIdMap));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
        // Before the stub inflates, getBinding is null and only the flags are cleared; afterwards,
        // the child's pending bindings run in this pass.
        if (stubProxy.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(stubProxy.getBinding());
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
                // Sets bit 0 and requests the rebind that leads to executeBindings.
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
            // No variables are held; the call ignores its arguments and returns true.
            return true;
    }
    private StubFrameDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 9 is cast to ViewStub and wrapped in a new ViewStubProxy; a different view type
        // there throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , new ViewStubProxy((android.view.ViewStub) bindings[9])
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Set before invalidateAll, so the proxy's containing binding is known before any pass or
        // inflation.
        stubProxy.setContainingBinding(this);
        
        setRootTag(root);
        invalidateAll();
    }
}
