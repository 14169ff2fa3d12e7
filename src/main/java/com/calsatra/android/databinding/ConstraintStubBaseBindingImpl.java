/*
 * Concrete binding with no variables for a layout whose root is a ConstraintLayout holding four
 * mapped views, one of them a ViewStub. The public constructor gathers the views into a five-slot
 * array, and the private one casts them into the base fields, wraps the stub and marks the binding
 * dirty. A rebind clears the dirty flag. Once the stub has been inflated and carries its own
 * binding, the rebind also runs that child binding's pending work.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewStubProxy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.R;

public class ConstraintStubBaseBindingImpl extends ConstraintStubBaseBinding {
  /**
   * Maps view ids to array slots 1 to 4 for mapBindings. Slot 0 is left for the root, which has no
   * entry here.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_text, 1);
    sViewsWithIds.put(R.id.content_layout, 2);
    sViewsWithIds.put(R.id.icon_image, 3);
    sViewsWithIds.put(R.id.stub_view, 4);
  }

  private long mDirtyFlags = -1L;

  public ConstraintStubBaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root at 0 plus the four ids in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ConstraintStubBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 4 is a ViewStub, wrapped in a ViewStubProxy so code can later inflate it and reach the
    // inflated view and its binding through the stubView field.
    super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (TextView) bindings[1], (LinearLayout) bindings[2], (ImageView) bindings[3], new ViewStubProxy((ViewStub) bindings[4]));
    // Links the proxy to this binding, so a binding created for the stub's layout on inflation is
    // tied to this parent.
    this.stubView.setContainingBinding(this);
    this.getRoot().setTag(null);
    setRootTag(root);
    // Called last, after the fields and the root tag are set, to schedule the first rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // One bit is enough because no variables or observed fields exist; any non-zero value counts
      // as pending.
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
    // This is null until the stub has been inflated with a layout that has a binding, so before
    // that only the flag is cleared.
    if (stubView.getBinding() != null) {
      executeBindingsOn(stubView.getBinding());
    }
  }
}
