/*
 * Binds a frame layout that contains a ViewStub. mapBindings gathers twelve slots; slot 11 is
 * wrapped in a ViewStubProxy and passed with ten other views to StubFrameBaseBinding, and slot 0
 * stays as the root FrameLayout. The proxy is told this is its containing binding. After clearing
 * dirtyFlags, each executeBindings pass also runs the pending work of whatever binding the stub
 * has produced; while getBinding returns null, only the flags are cleared.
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

public class StubFrameBinding extends StubFrameBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Eleven view ids map to slots 1 to 11, and slot 11 must hold a ViewStub for the proxy
        // cast. The iv_close key comes from the imported R class.
        viewIdMap.put(2131362089, 1);
        viewIdMap.put(2131362403, 2);
        viewIdMap.put(R.id.iv_close, 3);
        viewIdMap.put(2131362852, 4);
        viewIdMap.put(2131362850, 5);
        viewIdMap.put(2131363733, 6);
        viewIdMap.put(2131363796, 7);
        viewIdMap.put(2131362409, 8);
        viewIdMap.put(2131363806, 9);
        viewIdMap.put(2131363760, 10);
        viewIdMap.put(2131363955, 11);
    }
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * -1 marks the binding dirty until the first executeBindings.
     */
    private long dirtyFlags = -1;
    public StubFrameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewIdMap));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock, but the child pass below runs outside it.
            dirtyFlags = 0x0L;
        }
        // executeBindingsOn runs the stub binding's pending work within this same pass, so the
        // child stays in step with this binding.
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
                // Sets bit 0 and requests a rebind, which reaches executeBindings and, through it,
                // the stub's binding.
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
            // No variables are held; any id and value are ignored and true is returned.
            return true;
    }
    private StubFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[11] is cast to ViewStub and wrapped in a new ViewStubProxy, the last argument;
        // the other ten slots are passed out of slot order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , new ViewStubProxy((android.view.ViewStub) bindings[11])
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Runs before invalidateAll, so the proxy knows its containing binding by the time any
        // pass runs or the stub is inflated.
        stubProxy.setContainingBinding(this);
        
        setRootTag(root);
        invalidateAll();
    }
}
