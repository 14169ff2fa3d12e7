/*
 * Binds a card layout with a LinearLayoutCompat root to eight child views found through an id
 * table and hands them to BaseCardBinding. Binding state is a single dirty flag: the constructor
 * and invalidateAll set it and request a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is set. setVariable stores nothing, so a rebind only clears the flag.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CardBindingImpl extends BaseCardBinding {
  /**
   * Maps each view id to its slot in the array that mapBindings builds. Slot 0 is kept for the
   * root, so the eight entries fill slots 1 to 8.
   */
  private static final SparseIntArray VIEWS_WITH_IDS;

  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(2131363948, 1);
    VIEWS_WITH_IDS.put(2131363939, 2);
    VIEWS_WITH_IDS.put(2131363950, 3);
    VIEWS_WITH_IDS.put(2131363942, 4);
    VIEWS_WITH_IDS.put(2131363947, 5);
    VIEWS_WITH_IDS.put(2131363938, 6);
    VIEWS_WITH_IDS.put(2131363941, 7);
    VIEWS_WITH_IDS.put(2131363759, 8);
  }

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  /**
   * Any nonzero value means work is pending; -1 marks a new instance until invalidateAll sets 1.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayoutCompat mRootView;

  public CardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the array size: the root plus the eight table entries.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, INCLUDES,
        VIEWS_WITH_IDS));
  }

  private CardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots go to the base constructor in its parameter order, not in index order: slot 8 first
    // and slot 1 seventh. A view absent from the layout is passed as null.
    super(bindingComponent, root, 0, bindings[8] != null ? (TextView) bindings[8] : null, bindings[6] != null ? (TextView) bindings[6] : null, bindings[2] != null ? (TextView) bindings[2] : null, bindings[7] != null ? (TextView) bindings[7] : null, bindings[4] != null ? (TextView) bindings[4] : null, bindings[5] != null ? (ConstraintLayout) bindings[5] : null, bindings[1] != null ? (ConstraintLayout) bindings[1] : null, bindings[3] != null ? (TextView) bindings[3] : null);
    this.mDirtyFlags = -1L;
    // The cast throws ClassCastException if the root view is not a LinearLayoutCompat.
    this.mRootView = (LinearLayoutCompat) bindings[0];
    this.mRootView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The flag is read and written only under this lock, so a rebind running at another time sees
    // either the old value or the new one.
    synchronized(this) {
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
    // Returns true for every variable id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
    }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag makes hasPendingBindings return false until the next invalidateAll.
      mDirtyFlags = 0;
    }
  }
}
