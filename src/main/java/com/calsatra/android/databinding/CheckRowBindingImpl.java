/*
 * Fills CheckRowBinding from a FrameLayout root by looking up six child views through an id table.
 * A single dirty flag tracks pending work: the constructor and invalidateAll set it and request a
 * rebind, executeBindings clears it, and hasPendingBindings reports it. setVariable keeps nothing.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CheckRowBindingImpl extends CheckRowBinding {
  private static final SparseIntArray VIEWS_WITH_IDS;

  static {
    // Slots start at 1 because mapBindings puts the root in slot 0, which is why the constructor
    // below asks for 7 slots.
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(2131362489, 1);
    VIEWS_WITH_IDS.put(2131363838, 2);
    VIEWS_WITH_IDS.put(2131362486, 3);
    VIEWS_WITH_IDS.put(2131362028, 4);
    VIEWS_WITH_IDS.put(2131362485, 5);
    VIEWS_WITH_IDS.put(2131363805, 6);
  }

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private long mDirtyFlags = -1L;

  @NonNull
  private final FrameLayout mRootContainer;

  public CheckRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES,
        VIEWS_WITH_IDS));
  }

  private CheckRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 4 becomes checkBox, 5 contentLayout, 3 firstLayout, 1 secondLayout, 6 titleText and 2
    // subtitleText. A view missing from the layout is passed as null.
    super(bindingComponent, root, 0, bindings[4] != null ? (CheckBox) bindings[4] : null, bindings[5] != null ? (LinearLayout) bindings[5] : null, bindings[3] != null ? (LinearLayout) bindings[3] : null, bindings[1] != null ? (LinearLayout) bindings[1] : null, bindings[6] != null ? (TextView) bindings[6] : null, bindings[2] != null ? (TextView) bindings[2] : null);
    this.mDirtyFlags = -1L;
    // The root must be a FrameLayout, or this cast throws.
    this.mRootContainer = (FrameLayout) bindings[0];
    this.mRootContainer.setTag(null);
    setRootTag(root);
    // Sets the dirty flag to 1 and requests the first binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero flag counts as pending, including the -1 held before invalidateAll first runs.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any variableId without keeping the value.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
    }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
