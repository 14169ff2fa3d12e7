/*
 * Binds a ConstraintLayout-rooted layout that holds a GifView, a close image, a plain View, a
 * TextView and two ViewStubs. mapBindings fills seven slots: the root in slot 0 and the ids from
 * viewIdsMap in slots 1 to 6. Each stub is wrapped in its own ViewStubProxy with this binding as
 * parent. executeBindings clears dirtyFlags and then runs whichever stub bindings already exist.
 * invalidateAll and hasPendingBindings share dirtyFlags under the instance lock.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.cunoraz.gifview.library.GifView;
import com.ironsource.adapters.admob.R;

public class GifLayoutBinding extends GifLayoutBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    /**
     * Starts at -1, so the binding is pending until executeBindings first runs.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final ConstraintLayout rootLayout;

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    static {
        viewIdsMap.put(2131363612, 1);
        viewIdsMap.put(2131362268, 2);
        viewIdsMap.put(2131363929, 3);
        viewIdsMap.put(2131363923, 4);
        viewIdsMap.put(2131363748, 5);
        viewIdsMap.put(R.id.iv_close, 6);
    }

    public GifLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, includedLayouts, viewIdsMap));
    }

    private GifLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 becomes the first proxy and slot 3 the second, slot 2 is cast to GifView and slot
        // 1 passes as a plain View. Any layout view of a different type makes these casts throw.
        super(bindingComponent, root, 0, (GifView) bindings[2], (ImageView) bindings[6], (View) bindings[1], (TextView) bindings[5], new ViewStubProxy((ViewStub) bindings[4]), new ViewStubProxy((ViewStub) bindings[3]));
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Both proxies get their parent before either stub can inflate, since each attaches its
        // child binding through this link.
        firstViewStub.setContainingBinding(this);
        secondViewStub.setContainingBinding(this);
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
        // The two stubs are checked separately because either, both or neither may be inflated;
        // only existing child bindings are run.
        if (this.firstViewStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.firstViewStub.getBinding());
        }
        if (this.secondViewStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.secondViewStub.getBinding());
        }
    }
}
