/*
 * Binds a toolbar-and-list screen. mapBindings gathers ten slots, and the private constructor
 * passes nine views, including a RecyclerView from slot 9, to BaseListScreenBinding while keeping
 * the root LinearLayout from slot 0. It holds no variables, so a binding pass only clears
 * dirtyFlags, which invalidateAll sets and hasPendingBindings reads under the instance lock.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ironsource.adapters.admob.R;

public class ToolbarRecyclerBinding extends BaseListScreenBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Slots 2 to 9 come from view ids, two of them through the imported R class, and slot 1,
        // constraintRoot, has no entry. Several ids also appear in ItemDetailBinding but map to
        // different slots; for example, the toolbar id is slot 3 here and slot 4 there, so each
        // class numbers its own slots.
        viewIdMap.put(2131363758, 2);
        viewIdMap.put(R.id.toolbar, 3);
        viewIdMap.put(2131362248, 4);
        viewIdMap.put(2131362394, 5);
        viewIdMap.put(2131363652, 6);
        viewIdMap.put(2131362313, 7);
        viewIdMap.put(2131363650, 8);
        viewIdMap.put(R.id.recycler_view, 9);
    }
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * -1 marks the binding dirty until the first pass.
     */
    private long dirtyFlags = -1;
    public ToolbarRecyclerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIdMap));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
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
                // Sets bit 0 and requests a rebind that ends in executeBindings.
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
            // No variables exist here; any id and value are ignored and true is returned.
            return true;
    }
    private ToolbarRecyclerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] goes first as the ConstraintLayout, and bindings[9] goes fifth as the
        // RecyclerView.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.view.View) bindings[2]
            );
        // constraintRoot and the root have no id entry; both locating tags are cleared before
        // setRootTag attaches this binding and invalidateAll schedules the first pass.
        this.constraintRoot.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
