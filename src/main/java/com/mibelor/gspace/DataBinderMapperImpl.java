/*
 * Resolves data-binding classes for four layouts. A layout resource id is first mapped through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local code from 1 to 4. The view's tag must then match that
 * layout's expected tag before the matching binding is built. getLayoutId runs the other way, from
 * tag to resource id, through TAG_LAYOUT_ID_LOOKUP. Both tables are filled once in the static
 * block before any method can run. Layouts not found here give null or 0, and collectDependencies
 * names the other mappers that can cover them.
 */
package com.mibelor.gspace;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.R;
import com.calsatra.android.databinding.DownloadGroupFragmentBinding;
import com.calsatra.android.databinding.GameLibraryTopBinding;
import com.calsatra.android.databinding.ItemPermissionManagerBinding;
import com.calsatra.android.databinding.SearchFragmentBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DOWNLOADGROUPFRAGMENT = 1;

  private static final int LAYOUT_GAMELIBRARYTOP = 2;

  private static final int LAYOUT_ITEMPERMISSIONMANAGER = 3;

  private static final int LAYOUT_SEARCHFRAGMENT = 4;

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, and the lookups
   * treat 0 as unknown.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  /**
   * Keys are the tag strings a bound root view carries; lookup is by exact string equality, so the
   * _0 suffix must match.
   */
  private static final HashMap<String, Integer> TAG_LAYOUT_ID_LOOKUP = new HashMap<String, Integer>(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.download_group_fragment, LAYOUT_DOWNLOADGROUPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.game_library_top, LAYOUT_GAMELIBRARYTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_permission_manager, LAYOUT_ITEMPERMISSIONMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_fragment, LAYOUT_SEARCHFRAGMENT);
    TAG_LAYOUT_ID_LOOKUP.put("layout/download_group_fragment_0", R.layout.download_group_fragment);
    TAG_LAYOUT_ID_LOOKUP.put("layout/game_library_top_0", R.layout.game_library_top);
    TAG_LAYOUT_ID_LOOKUP.put("layout/item_permission_manager_0", R.layout.item_permission_manager);
    TAG_LAYOUT_ID_LOOKUP.put("layout/search_fragment_0", R.layout.search_fragment);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.galtenor.user.account.DataBinderMapperImpl());
    result.add(new com.zero.support.DataBinderMapperImpl());
    result.add(new com.zero.support.core.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.search_fragment maps to 4 and reaches the last case, while any id not
    // put in the static block gives 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view whose layout is one of these four must carry a tag, so a missing tag throws here
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DOWNLOADGROUPFRAGMENT: {
          if("layout/download_group_fragment_0".equals(tag)) {
            return new DownloadGroupFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for download_group_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_GAMELIBRARYTOP: {
          if("layout/game_library_top_0".equals(tag)) {
            return new GameLibraryTopBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for game_library_top is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPERMISSIONMANAGER: {
          if("layout/item_permission_manager_0".equals(tag)) {
            return new ItemPermissionManagerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_permission_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHFRAGMENT: {
          if("layout/search_fragment_0".equals(tag)) {
            return new SearchFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for search_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array has no first view to read a tag from, so this returns null before the
    // lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and none of the four layouts is built from a views
      // array, so a tagged array still ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unregistered one both give 0; for example "layout/search_fragment_1" is
    // not a key.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = TAG_LAYOUT_ID_LOOKUP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Binding ids are resolved by the dependency mappers; null means this mapper does not know it.
    return null;
  }
}
