/*
 * Fills RelativeListBinding from a LinearLayout root with seventeen child views found through an
 * id table. Binding state is one dirty flag: the constructor and invalidateAll set it and request
 * a rebind, executeBindings clears it, and hasPendingBindings reports whether it is nonzero.
 * setVariable stores nothing and onFieldChange returns false, so a rebind does no view updates.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RelativeListBindingImpl extends RelativeListBinding {
  private static final SparseIntArray VIEWS_WITH_IDS;

  static {
    // Seventeen ids are mapped to slots 1 to 17, and slot 0 holds the root, which gives the 18
    // passed to mapBindings.
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(2131362433, 1);
    VIEWS_WITH_IDS.put(2131362358, 2);
    VIEWS_WITH_IDS.put(2131362359, 3);
    VIEWS_WITH_IDS.put(2131362448, 4);
    VIEWS_WITH_IDS.put(2131362410, 5);
    VIEWS_WITH_IDS.put(2131362447, 6);
    VIEWS_WITH_IDS.put(2131362446, 7);
    VIEWS_WITH_IDS.put(2131362029, 8);
    VIEWS_WITH_IDS.put(2131362436, 9);
    VIEWS_WITH_IDS.put(2131362441, 10);
    VIEWS_WITH_IDS.put(2131362438, 11);
    VIEWS_WITH_IDS.put(2131362455, 12);
    VIEWS_WITH_IDS.put(2131362456, 13);
    VIEWS_WITH_IDS.put(2131362435, 14);
    VIEWS_WITH_IDS.put(2131362432, 15);
    VIEWS_WITH_IDS.put(2131363716, 16);
    VIEWS_WITH_IDS.put(2131362357, 17);
  }

  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  /**
   * Starts at -1, so a new instance counts as pending even before invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayout mRootContainer;

  public RelativeListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, INCLUDES,
        VIEWS_WITH_IDS));
  }

  private RelativeListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor receives ImageView slots 8, 17, 2, 3 and 5, then RelativeLayout slots
    // 15, 1, 14, 9, 11, 10 and 7, TextView slot 6, RelativeLayout slots 4, 12 and 13, and last
    // TextView slot 16. Each cast must match the view that was found, or it throws
    // ClassCastException.
    super(bindingComponent, root, 0, bindings[8] != null ? (ImageView) bindings[8] : null, bindings[17] != null ? (ImageView) bindings[17] : null, bindings[2] != null ? (ImageView) bindings[2] : null, bindings[3] != null ? (ImageView) bindings[3] : null, bindings[5] != null ? (ImageView) bindings[5] : null, bindings[15] != null ? (RelativeLayout) bindings[15] : null, bindings[1] != null ? (RelativeLayout) bindings[1] : null, bindings[14] != null ? (RelativeLayout) bindings[14] : null, bindings[9] != null ? (RelativeLayout) bindings[9] : null, bindings[11] != null ? (RelativeLayout) bindings[11] : null, bindings[10] != null ? (RelativeLayout) bindings[10] : null, bindings[7] != null ? (RelativeLayout) bindings[7] : null, bindings[6] != null ? (TextView) bindings[6] : null, bindings[4] != null ? (RelativeLayout) bindings[4] : null, bindings[12] != null ? (RelativeLayout) bindings[12] : null, bindings[13] != null ? (RelativeLayout) bindings[13] : null, bindings[16] != null ? (TextView) bindings[16] : null);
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
      // The write happens under the lock so it cannot interleave with the clear in
      // executeBindings.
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
    // Returns true for any variable id and keeps nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
    }

  @Override
  protected void executeBindings() {
    // The flag is reset under the same lock that hasPendingBindings reads it with.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
