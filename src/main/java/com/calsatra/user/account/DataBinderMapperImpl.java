/*
 * Maps the account module's single data-binding layout to its binding class and leaves every other
 * layout to the mappers of its dependencies. A layout id is first looked up in layoutIds to get a
 * local index. The view's tag is then checked against the expected tag string before the binding
 * is built. Layouts this mapper does not know give null or 0.
 */
package com.calsatra.user.account;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.databinding.TiktokTipsDialogBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values are local indexes starting at 1. SparseIntArray.get
   * returns 0 for a missing key, which is why callers test for > 0.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.account_dialog_tiktok_tips, 1);
    
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zero.support.DataBinderMapperImpl());
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly. A known layout with any other tag throws instead of
          // returning null.
          if ("layout/account_dialog_tiktok_tips_0".equals(tag)) {
            return new TiktokTipsDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_dialog_tiktok_tips is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // For multi-view roots only the first view's tag is checked. No binding is built here, so
    // every path returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 means the tag is not a layout of this module.
    return "layout/account_dialog_tiktok_tips_0".equals(tag) ? R.layout.account_dialog_tiktok_tips : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Binding ids are resolved by the dependency mappers; null means this mapper does not know it.
    return null;
  }
}
