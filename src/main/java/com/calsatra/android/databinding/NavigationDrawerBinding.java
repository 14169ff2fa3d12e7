/*
 * Binds a DrawerLayout root with a content FrameLayout and a NavigationView to
 * DrawerLayoutBinding. It then tracks only one dirty flag, because the layout declares no
 * variables or observed fields.
 */
package com.calsatra.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.R;
import com.google.android.material.navigation.NavigationView;

public class NavigationDrawerBinding extends DrawerLayoutBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The content frame is slot 1 and the navigation view slot 2. The root DrawerLayout is slot 0,
    // which the base constructor takes second, between the frame and the navigation view.
    sViewsWithIds.put(R.id.content_frame, 1);
    sViewsWithIds.put(R.id.navigation_view, 2);
  }

  private long mDirtyFlags = -1L;

  public NavigationDrawerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private NavigationDrawerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout) bindings[1], (DrawerLayout) bindings[0], (NavigationView) bindings[2]);
    // drawerLayout is the root from slot 0, so this clears the root's plain tag before setRootTag
    // stores the binding there.
    this.drawerLayout.setTag(null);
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
