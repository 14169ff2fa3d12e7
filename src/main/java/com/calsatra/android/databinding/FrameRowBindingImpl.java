/*
 * Fills FrameRowBinding from a ConstraintLayout root with three child views found through an id
 * table. A dirty flag tracks pending work: the constructor and invalidateAll set it and request a
 * rebind, executeBindings clears it, and hasPendingBindings reports whether it is nonzero.
 * setVariable stores nothing.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FrameRowBindingImpl extends FrameRowBinding {
  private static final SparseIntArray VIEWS_WITH_IDS;

  static {
    // Three ids fill slots 1 to 3 after the root in slot 0, giving the size 4 passed to
    // mapBindings.
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(2131362243, 1);
    VIEWS_WITH_IDS.put(2131362247, 2);
    VIEWS_WITH_IDS.put(2131363842, 3);
  }

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private long mDirtyFlags = -1L;

  @NonNull
  private final ConstraintLayout mRootContainer;

  public FrameRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, INCLUDES,
        VIEWS_WITH_IDS));
  }

  private FrameRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Here slot order matches parameter order: slot 1 is leftFrame, 2 rightFrame and 3 labelText.
    // A view missing from the layout is passed as null.
    super(bindingComponent, root, 0, bindings[1] != null ? (FrameLayout) bindings[1] : null, bindings[2] != null ? (FrameLayout) bindings[2] : null, bindings[3] != null ? (TextView) bindings[3] : null);
    this.mDirtyFlags = -1L;
    // The root must be a ConstraintLayout, or the cast throws.
    this.mRootContainer = (ConstraintLayout) bindings[0];
    this.mRootContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // The lock keeps this write ordered against the clear in executeBindings.
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any variable id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
    }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Resets the flag so no binding is reported as pending until the next invalidateAll.
      mDirtyFlags = 0;
    }
  }
}
