/*
 * Finds ivGuide by id once and hands it to the base class. After that the binding keeps only a
 * dirty flag, which the constructor sets and executeBindings clears, as the layout has no
 * variables.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.R;

/** Binding of layout item_guide_background (one guide page's picture): the root and ivGuide. */
public class ItemGuideBackgroundBindingImpl extends ItemGuideBackgroundBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_guide, 1);
  }

  private long mDirtyFlags = -1L;

  public ItemGuideBackgroundBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ItemGuideBackgroundBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Only ivGuide goes to the base. The root in slot 0 is used just to clear its plain tag on the
    // following line and is not kept in a field.
    super(bindingComponent, root, 0, (ImageView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Runs after the fields are set, so the rebind it schedules finds the binding complete. Until
    // executeBindings runs, hasPendingBindings returns true.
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
