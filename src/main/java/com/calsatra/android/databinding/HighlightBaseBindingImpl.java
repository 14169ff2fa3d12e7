/*
 * Wires the inflated view tree into the base class's fields once, then tracks a single dirty flag,
 * since the layout binds no variables. invalidateAll sets the flag and asks for a rebind,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.calsatra.android.R;
import com.landerex.widget.HighlightConstraintLayout;

/**
 * Binding of layout highlight_base (node list host): the root is highlightTop, the tab content
 * frameTop, the guide overlay highlightBottom with its gesture image and highlight view, the
 * toolbar stub stubFirst. The layout has no second frame, stub, text or divider.
 */
public class HighlightBaseBindingImpl extends HighlightBaseBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Each id's value is its slot in the array that mapBindings returns. The root is slot 0, so
    // these six ids take slots 1 to 6 and the array needs 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.content, 1);
    sViewsWithIds.put(R.id.gesture_view, 2);
    sViewsWithIds.put(R.id.linear_content, 3);
    sViewsWithIds.put(R.id.guide_view, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.highlight_view, 6);
  }

  private long mDirtyFlags = -1L;

  public HighlightBaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private HighlightBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout) bindings[1], null, (HighlightConstraintLayout) bindings[0],
        (ImageView) bindings[2], (LinearLayout) bindings[3], (HighlightConstraintLayout) bindings[4],
        new ViewStubProxy((ViewStub) bindings[5]), null, null, (View) bindings[6], null);
    // Set before the stub can inflate: on inflation the proxy uses this containing binding to
    // create the binding for the inflated view.
    this.stubFirst.setContainingBinding(this);
    // Clears the root's plain tag; setRootTag then stores this binding on the root so it can be
    // found from the view later.
    this.getRoot().setTag(null);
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The rebind pushes nothing to the views; clearing the flag is all it does.
      mDirtyFlags = 0L;
    }
  }
}
