/*
 * Binds the item detail layout. mapBindings gathers twenty-four slots, and the private constructor
 * casts twenty-three of them into ItemBinding's fields while keeping slot 0 as the root
 * ConstraintLayout. The single variable, item, arrives through setVariable with id 1 or through
 * setItem directly. dirtyFlags, read and written under the instance lock, is shared by
 * invalidateAll, executeBindings and hasPendingBindings, and executeBindings writes no views.
 */
package com.calsatra.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ironsource.adapters.admob.R;

public class ItemDetailBinding extends ItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        // Twenty-two view ids map to slots 2 to 23; slot 1, headerLayout, and slot 0, the root,
        // have no id entry. The toolbar key comes from the imported R class, and the rest are
        // literal ids.
        viewIdMap.put(2131363758, 2);
        viewIdMap.put(2131363612, 3);
        viewIdMap.put(R.id.toolbar, 4);
        viewIdMap.put(2131362248, 5);
        viewIdMap.put(2131362394, 6);
        viewIdMap.put(2131363652, 7);
        viewIdMap.put(2131362313, 8);
        viewIdMap.put(2131363650, 9);
        viewIdMap.put(2131362515, 10);
        viewIdMap.put(2131363734, 11);
        viewIdMap.put(2131363746, 12);
        viewIdMap.put(2131363743, 13);
        viewIdMap.put(2131362975, 14);
        viewIdMap.put(2131362264, 15);
        viewIdMap.put(2131361976, 16);
        viewIdMap.put(2131362125, 17);
        viewIdMap.put(2131363861, 18);
        viewIdMap.put(2131363703, 19);
        viewIdMap.put(2131362263, 20);
        viewIdMap.put(2131362240, 21);
        viewIdMap.put(2131362242, 22);
        viewIdMap.put(2131362230, 23);
    }
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * -1 marks the binding dirty from construction until the first executeBindings.
     */
    private long dirtyFlags = -1;
    public ItemDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, includes, viewIdMap));
    }
    @Override
    public void setItem( @Nullable com.calsatra.android.viewmodel3.ConnectionReportViewModel Item) {
            // Null is accepted and stored as is.
            this.item = Item;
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
                // Sets bit 1 (0x2) and requests a rebind; hasPendingBindings only tests for
                // nonzero, so it reports true until executeBindings resets the value to 0.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatches on the id: setVariable(1, model) casts and forwards to setItem and returns
        // true, while any other id leaves item untouched and returns false. With id 1, a value
        // that is not a ConnectionReportViewModel throws ClassCastException.
        boolean variableSet = true;
        if (1 == variableId) {
            setItem((com.calsatra.android.viewmodel3.ConnectionReportViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
    private ItemDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows ItemBinding's constructor, not slot order: bindings[16] goes
        // first as imageBack, and bindings[23] goes fourth as frameTop.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.FrameLayout) bindings[22]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (android.widget.TextView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[14]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[18]
            );
        // headerLayout and the root were found without an id entry, so both locating tags are
        // cleared before setRootTag attaches this binding to the root and invalidateAll queues the
        // first pass.
        this.headerLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
