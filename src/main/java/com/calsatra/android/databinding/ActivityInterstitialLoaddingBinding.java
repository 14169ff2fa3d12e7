/*
 * Data binding for a root FrameLayout holding a GIF view, a divider and two text views. It finds
 * these views and hands them to GifOverlayBinding. The layout has no variables, so the dirty flag
 * only records whether a binding pass is still pending.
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

import com.calsatra.android.R;
import com.cunoraz.gifview.library.GifView;

public class ActivityInterstitialLoaddingBinding extends GifOverlayBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each child view id to its slot in the bindings array; slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.gif_view, 1);
    sViewsWithIds.put(R.id.divider_view, 2);
    sViewsWithIds.put(R.id.primary_text, 3);
    sViewsWithIds.put(R.id.secondary_text, 4);
  }

  /**
   * Starts with every bit set, so the binding counts as dirty even before the constructor's
   * invalidateAll sets the flag to 1.
   */
  private long mDirtyFlags = -1L;

  public ActivityInterstitialLoaddingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 5-slot array: slot 0 holds the root and slots 1 to 4 hold the views from
    // the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityInterstitialLoaddingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout) bindings[0], (GifView) bindings[1], (View) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
    this.rootFrame.setTag(null);
    // Stores this binding on the root view, where data binding looks it up later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Accepts any variable id by returning true, and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There are no expressions to evaluate, so a binding pass only clears the flag, and
    // hasPendingBindings then returns false.
    synchronized (this) {
      mDirtyFlags = 0L;
    }
  }
}
