/*
 * Binds a layout holding a frame, a GifView, a text view and a FragmentContainerView to typed
 * references. mapBindings fills a five-slot array from the root, and the private constructor casts
 * slots 1 to 4 into the superclass. No variables are bound; one dirty flag is set by invalidateAll
 * and cleared by executeBindings.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.cunoraz.gifview.library.GifView;

public class FragmentGifBinding extends FragmentHostBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    
    @NonNull
    private final FrameLayout rootFrame;
    /**
     * invalidateAll in the constructor resets this to 1, because this initializer runs only after
     * the superclass constructor.
     */
    private long mDirtyFlags = -1L;

    public FragmentGifBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentGifBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The slots go out of order, 1, 4, 2 and 3, to match the superclass parameter order, and a
        // mismatched cast fails at construction.
        super(bindingComponent, root, 0, (FrameLayout)objects[1], (FragmentContainerView)objects[4], (GifView)objects[2], (TextView)objects[3]);
        this.rootFrame = (FrameLayout)objects[0];
        this.rootFrame.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
            return;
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
     * Returns true for any id and value without storing either.
     */
    public boolean setVariable(int n, @Nullable Object object) {
        return true;
    }

    static {
        // The values are the slot indexes used to read objects.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362227, 1);
        sViewsWithIds.put(2131362268, 2);
        sViewsWithIds.put(2131363828, 3);
        sViewsWithIds.put(2131362259, 4);
    }
}
