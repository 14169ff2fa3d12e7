/*
 * Concrete binding with no variables for the main fragment layout, rooted in a FrameLayout. A
 * static table assigns fifteen view ids to slots, and the public constructor has mapBindings fill
 * a sixteen-slot array. The private constructor casts each slot into the base fields, wraps the
 * banner stub and schedules a first rebind. Rebinding clears a single dirty flag and, once the
 * banner stub is inflated with its own binding, runs that child binding as well.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import com.landerex.widget.ConnectRotateView;

import com.calsatra.android.R;

public class FragmentMainBindingImpl extends FragmentMainBinding {
  /**
   * Id-to-slot table read by mapBindings. Slot numbers are positions in the bindings array, not
   * the order of the base constructor's parameters.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_free_trial, 1);
    sViewsWithIds.put(R.id.button_private_browser_gr, 2);
    sViewsWithIds.put(R.id.button_server_gr, 3);
    sViewsWithIds.put(R.id.connect_progress_bar, 4);
    sViewsWithIds.put(R.id.fl_bottom_container, 5);
    sViewsWithIds.put(R.id.iv_guide, 6);
    sViewsWithIds.put(R.id.ll_speed_gr, 7);
    sViewsWithIds.put(R.id.rotate_view_eo_bg, 8);
    sViewsWithIds.put(R.id.snackbar_anchor, 9);
    sViewsWithIds.put(R.id.stub_node_banner, 10);
    sViewsWithIds.put(R.id.toolbar, 11);
    sViewsWithIds.put(R.id.tv_status_eo, 12);
    sViewsWithIds.put(R.id.tv_status_gm, 13);
    sViewsWithIds.put(R.id.tv_time_gr, 14);
    // connect_button takes the last slot, 15, although the base constructor expects it fourth; the
    // private constructor reads it from bindings[15].
    sViewsWithIds.put(R.id.connect_button, 15);
  }

  @NonNull
  private final FrameLayout mboundView0;

  private long mDirtyFlags = -1L;

  public FragmentMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Sixteen slots: 0 for the root plus the fifteen ids in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
  }

  private FragmentMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument positions follow the base constructor, not slot numbers. For example, the fourth
    // argument is bindings[15], the connect button, and the fifth is bindings[4], the progress
    // bar. A changed slot would throw a ClassCastException here or pass the wrong view of the same
    // type.
    super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2], (LinearLayout) bindings[3], (ConnectRotateView) bindings[15], (ProgressBar) bindings[4], (FrameLayout) bindings[5], (ImageView) bindings[6], (LinearLayout) bindings[7], (ImageView) bindings[8], (FrameLayout) bindings[9], new ViewStubProxy((ViewStub) bindings[10]), (Toolbar) bindings[11], (TextView) bindings[12], (TextView) bindings[13], (TextView) bindings[14]);
    // Attaches the stub proxy to this binding, so a binding created when the banner stub inflates
    // is tied to this one.
    this.stubNodeBanner.setContainingBinding(this);
    // Slot 0 is the root FrameLayout, kept in a private field; its tag is cleared once mapping is
    // done.
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only one bit is used because nothing is observed; hasPendingBindings treats any non-zero
      // value as pending.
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
    // getBinding stays null until the banner stub is inflated with a bound layout, so its pending
    // work runs only after inflation.
    if (stubNodeBanner.getBinding() != null) {
      ViewDataBinding.executeBindingsOn(stubNodeBanner.getBinding());
    }
  }
}
