/*
 * Holds the TabLayout and ViewPager of one layout as public final fields, set once by the
 * protected constructor a subclass calls; any linking of tabs to pages happens outside this class.
 */
package com.calsatra.android.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

public abstract class BaseTabBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tabLayoutMain;

  @NonNull
  public final ViewPager viewPager;

  protected BaseTabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout tabLayoutMain, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabLayoutMain = tabLayoutMain;
    this.viewPager = viewPager;
  }
}
