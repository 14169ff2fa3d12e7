/*
 * Fills ConstraintListBinding from a LinearLayout root with twelve child views found through an id
 * table. A single dirty flag drives rebinding: the constructor and invalidateAll set it and
 * request a rebind, executeBindings clears it, and hasPendingBindings reports whether it is
 * nonzero. setVariable stores nothing and onFieldChange reports no change, so a rebind only resets
 * the flag.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ConstraintListBindingImpl extends ConstraintListBinding {
  /**
   * Twelve view ids are mapped to slots 1 to 12, and slot 0 is the root, so mapBindings below is
   * sized 13.
   */
  private static final SparseIntArray VIEWS_WITH_IDS;

  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(2131362966, 1);
    VIEWS_WITH_IDS.put(2131362402, 2);
    VIEWS_WITH_IDS.put(2131363778, 3);
    VIEWS_WITH_IDS.put(2131362473, 4);
    VIEWS_WITH_IDS.put(2131362967, 5);
    VIEWS_WITH_IDS.put(2131362373, 6);
    VIEWS_WITH_IDS.put(2131363781, 7);
    VIEWS_WITH_IDS.put(2131362474, 8);
    VIEWS_WITH_IDS.put(2131362964, 9);
    VIEWS_WITH_IDS.put(2131362374, 10);
    VIEWS_WITH_IDS.put(2131363777, 11);
    VIEWS_WITH_IDS.put(2131362472, 12);
  }

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayout mRootContainer;

  public ConstraintListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, INCLUDES,
        VIEWS_WITH_IDS));
  }

  private ConstraintListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots go to the base constructor in four groups of three by type: ImageView slots 6, 10 and
    // 2, View slots 12, 4 and 8, ConstraintLayout slots 9, 1 and 5, and TextView slots 11, 3 and
    // 7. Changing a table entry's slot changes which base parameter receives that view.
    super(bindingComponent, root, 0, bindings[6] != null ? (ImageView) bindings[6] : null, bindings[10] != null ? (ImageView) bindings[10] : null, bindings[2] != null ? (ImageView) bindings[2] : null, bindings[12] != null ? (View) bindings[12] : null, bindings[4] != null ? (View) bindings[4] : null, bindings[8] != null ? (View) bindings[8] : null, bindings[9] != null ? (ConstraintLayout) bindings[9] : null, bindings[1] != null ? (ConstraintLayout) bindings[1] : null, bindings[5] != null ? (ConstraintLayout) bindings[5] : null, bindings[11] != null ? (TextView) bindings[11] : null, bindings[3] != null ? (TextView) bindings[3] : null, bindings[7] != null ? (TextView) bindings[7] : null);
    this.mDirtyFlags = -1L;
    // The root must be a LinearLayout, or the cast throws.
    this.mRootContainer = (LinearLayout) bindings[0];
    this.mRootContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // After construction, 1 is the only dirty value this class sets; any nonzero value counts as
      // pending.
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
    // Accepts every variable id and keeps nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
    }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Resets the flag so hasPendingBindings returns false until the next invalidateAll.
      mDirtyFlags = 0;
    }
  }
}
