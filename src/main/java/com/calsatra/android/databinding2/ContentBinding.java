/*
 * Concrete binding that finds its four views by resource id and fills the BaseBinding fields. It
 * tracks one dirty flag, which invalidateAll sets and executeBindings clears. No expressions are
 * bound, so executing the bindings only clears the flag.
 */
package com.calsatra.android.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.base.common.R$id;

public class ContentBinding extends BaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  @Nullable
  private static final SparseIntArray VIEW_IDS;

  /**
   * Starts nonzero, so hasPendingBindings reports true until the first executeBindings runs.
   */
  private long dirtyFlags = -1;

  public ContentBinding(@Nullable DataBindingComponent _bindingComponent, @NonNull View _root) {
    // mapBindings fills an array of four views; the ids in VIEW_IDS fill indices 1 to 3.
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 4, INCLUDES, VIEW_IDS));
  }

  private ContentBinding(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Index 0 is not listed in VIEW_IDS and is cast to firstLayout; its tag is cleared below once
    // the mapping is done.
    super(_bindingComponent, _root, 0, (ImageView) bindings[2] , (LinearLayout) bindings[0] , (LinearLayout) bindings[1] , (TextView) bindings[3] );
    firstLayout.setTag(null);
    setRootTag(_root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      this.dirtyFlags = 1;
    }
    requestRebind();
  }

  /**
   * The binding observes zero local fields, so there is never an observed field change to react
   * to.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any variable id and stores nothing.
    return true;
  }

  static {
    // Maps each id to its slot in the array from mapBindings; for example, the view with id R$id.a
    // lands at index 2 and becomes imageView.
    VIEW_IDS = new android.util.SparseIntArray();
    VIEW_IDS.put(R$id.e, 1);
    VIEW_IDS.put(R$id.a, 2);
    VIEW_IDS.put(R$id.f, 3);
  }
}
