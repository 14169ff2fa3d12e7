/*
 * Binds a VIP screen layout of nineteen slots. mapBindings uses the id table for slots 4 to 18 and
 * the include table for two nested layouts, whose bindings at slots 2 and 3 become descriptionFa
 * and descriptionGs. The ViewStubs at slots 5 and 6 are wrapped in proxies. Invalidating and
 * checking this binding also covers both includes, and executing it also runs the bindings of any
 * inflated stubs.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;

import com.ironsource.adapters.admob.R;

public class VipBinding extends VipBaseBinding {
    /**
     * Holds nineteen entries, one per slot; only the entry set in the static block, for the view
     * at index 1, lists includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(19);
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Bit 1 marks descriptionGs as changed, bit 2 marks descriptionFa, and bit 4 marks a full
     * invalidate; invalidateAll in the constructor sets this to 4.
     */
    private long mDirtyFlags = -1L;

    public VipBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private VipBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The 2 reserves local field ids 0 and 1, which onFieldChange maps to the two included
        // bindings.
        super(bindingComponent, root, 2, (FrameLayout)objects[11], (FrameLayout)objects[4], (FrameLayout)objects[1], (ImageView)objects[16], (ImageView)objects[9], (ConstraintLayout)objects[7], (ThreeColumnBinding)objects[2], (VipDescriptionGsBinding)objects[3], (View)objects[14], (FrameLayout)objects[15], (ImageView)objects[18], (TextView)objects[17], (TextView)objects[13], (TextView)objects[8], (TextView)objects[12], (TextView)objects[10], new ViewStubProxy((ViewStub)objects[6]), new ViewStubProxy((ViewStub)objects[5]));
        this.divider.setTag((Object)null);
        this.rootLayout = (ConstraintLayout)objects[0];
        this.rootLayout.setTag((Object)null);
        // Makes each included binding's rebind requests go through this binding.
        this.setContainedBinding(this.descriptionFa);
        this.setContainedBinding(this.descriptionGs);
        this.firstStub.setContainingBinding((ViewDataBinding)this);
        this.secondStub.setContainingBinding((ViewDataBinding)this);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // This binding's own flags are cleared first. The includes always run, while stub bindings
        // run only once their stubs are inflated.
        ViewDataBinding.executeBindingsOn((ViewDataBinding)this.descriptionFa);
        ViewDataBinding.executeBindingsOn((ViewDataBinding)this.descriptionGs);
        if (this.firstStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn((ViewDataBinding)this.firstStub.getBinding());
        }
        if (this.secondStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn((ViewDataBinding)this.secondStub.getBinding());
        }
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (this.descriptionFa.hasPendingBindings()) {
            return true;
        }
        return this.descriptionGs.hasPendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 4 is the bit above the two include bits, so a full invalidate stays distinct from a
            // change to a single include.
            this.mDirtyFlags = 4L;
        }
        this.descriptionFa.invalidateAll();
        this.descriptionGs.invalidateAll();
        this.requestRebind();
    }

    protected boolean onFieldChange(int n, Object object, int n2) {
        // Local field id 1 is descriptionFa and id 0 is descriptionGs; any other id is ignored.
        switch (n) {
            default: {
                return false;
            }
            case 1: {
                return this.onChangeDescriptionFa((ThreeColumnBinding)object, n2);
            }
            case 0: {
                return this.onChangeDescriptionGs((VipDescriptionGsBinding)object, n2);
            }
        }
    }

    private boolean onChangeDescriptionFa(ThreeColumnBinding threeColumnBinding, int n) {
        // Only change id 0 sets bit 2 and returns true; any other id is reported as unhandled. For
        // example, if the flags are 0 and change 0 arrives, the flags become 2 and
        // hasPendingBindings turns true.
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDescriptionGs(VipDescriptionGsBinding vipDescriptionGsBinding, int n) {
        // Works the same way with bit 1, so from 0 the flags become 1.
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed down so both includes observe the same owner as this binding.
        this.descriptionFa.setLifecycleOwner(lifecycleOwner);
        this.descriptionGs.setLifecycleOwner(lifecycleOwner);
    }

    public boolean setVariable(int n, @Nullable Object object) {
        // Returns true for any id and value without storing either.
        return true;
    }

    static {
        // The two includes inside the view at index 1 go to slots 2 and 3, each paired with its
        // layout name and layout id.
        sIncludes.setIncludes(1, new String[]{"stub_vip_description_fa", "stub_vip_description_gs"}, new int[]{2, 3}, new int[]{2131559003, 2131559004});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362245, 4);
        sViewsWithIds.put(2131363927, 5);
        sViewsWithIds.put(2131363926, 6);
        sViewsWithIds.put(2131362495, 7);
        sViewsWithIds.put(2131363759, 8);
        sViewsWithIds.put(2131362409, 9);
        sViewsWithIds.put(2131363806, 10);
        sViewsWithIds.put(2131362244, 11);
        sViewsWithIds.put(2131363801, 12);
        sViewsWithIds.put(2131363737, 13);
        sViewsWithIds.put(2131363612, 14);
        sViewsWithIds.put(R.id.toolbar, 15);
        sViewsWithIds.put(2131362360, 16);
        sViewsWithIds.put(2131363688, 17);
        sViewsWithIds.put(2131363684, 18);
    }
}
