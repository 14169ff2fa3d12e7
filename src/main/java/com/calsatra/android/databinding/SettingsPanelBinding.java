/*
 * Binds a layout whose root is a LinearLayout and whose nine id-bearing views are handed to
 * FeedbackBinding. Two of those views are ViewStubs, wrapped in ViewStubProxy objects that are
 * linked back to this binding. The constructor then schedules a first binding pass.
 * executeBindings sets no values of its own; it forwards the pass to whichever stub layouts
 * already have a binding.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.calsatra.android.R;

public class SettingsPanelBinding extends FeedbackBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the array from mapBindings. Slot 0 is the root, so the ids
    // take slots 1 to 9, and these numbers must match the casts in the private constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_submit, 1);
    sViewsWithIds.put(R.id.checkbox_container1, 2);
    sViewsWithIds.put(R.id.checkbox_container2, 3);
    sViewsWithIds.put(R.id.ll_bad_reasons, 4);
    sViewsWithIds.put(R.id.ll_feedback_container, 5);
    sViewsWithIds.put(R.id.ll_good_reasons, 6);
    sViewsWithIds.put(R.id.radio_container, 7);
    sViewsWithIds.put(R.id.reasons_stub, 8);
    sViewsWithIds.put(R.id.summary_stub, 9);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1L;

  public SettingsPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private SettingsPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2], (LinearLayout) bindings[3], (LinearLayout) bindings[4], (LinearLayout) bindings[5], (LinearLayout) bindings[6], (LinearLayout) bindings[7], new ViewStubProxy((ViewStub) bindings[8]), new ViewStubProxy((ViewStub) bindings[9]));
    // Linking each proxy to this binding lets a layout inflated from the stub be tied to it later;
    // before inflation the proxy has no binding.
    this.reasonsStub.setContainingBinding(this);
    this.summaryStub.setContainingBinding(this);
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
    // A stub binding exists only once the stub has been inflated into a data-binding layout. A
    // null means there is nothing to run, and the check keeps null from being passed on.
    if (reasonsStub.getBinding() != null) {
      ViewDataBinding.executeBindingsOn(reasonsStub.getBinding());
    }
    if (summaryStub.getBinding() != null) {
      ViewDataBinding.executeBindingsOn(summaryStub.getBinding());
    }
  }
}
