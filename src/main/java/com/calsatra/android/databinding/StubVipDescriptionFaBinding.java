/*
 * Binds a layout whose root LinearLayout holds three id-bearing LinearLayouts. They are handed to
 * ThreeColumnBinding in left, center, right order. There are no variables or observed fields, so
 * executeBindings only clears the dirty flag that invalidateAll set.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.R;

public class StubVipDescriptionFaBinding extends ThreeColumnBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root, so the three ids take slots 1 to 3 and mapBindings is asked for four
    // slots. The constructor casts by these slot numbers, so a renumbering here must be matched
    // there.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ll_description_left, 1);
    sViewsWithIds.put(R.id.ll_description_center, 2);
    sViewsWithIds.put(R.id.ll_description_right, 3);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1L;

  public StubVipDescriptionFaBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private StubVipDescriptionFaBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes the slots in 1, 2, 3 order, which is left, center, right by the table above.
    super(bindingComponent, root, 0, (LinearLayout) bindings[1], (LinearLayout) bindings[2], (LinearLayout) bindings[3]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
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
      mDirtyFlags = 0L;
    }
  }
}
