/*
 * Maps layout resource ids and view tags to binding classes for the data-binding framework. A
 * static table first turns each of five layout ids into a small local constant. getDataBinder
 * switches on that constant, checks the root view's tag, and builds the matching binding.
 * getLayoutId runs the reverse path, from tag string to layout id, and convertBrIdToString turns
 * variable ids into names. collectDependencies adds the base adapters mapper so that its layouts
 * resolve too.
 */
package com.cyvavia.voice;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvavia.voice.databinding.FragmentFinishBindingImpl;
import com.cyvavia.voice.databinding.FragmentFrwBindingImpl;
import com.cyvavia.voice.databinding.FragmentFrwPageBindingImpl;
import com.cyvavia.voice.databinding.FragmentSplashBindingImpl;
import com.cyvavia.voice.databinding.FragmentVoiceListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTFINISH = 1;

  private static final int LAYOUT_FRAGMENTFRW = 2;

  private static final int LAYOUT_FRAGMENTFRWPAGE = 3;

  private static final int LAYOUT_FRAGMENTSPLASH = 4;

  private static final int LAYOUT_FRAGMENTVOICELIST = 5;

  /**
   * Keys are R.layout ids and values are the local constants 1 to 5; a missing key reads back as
   * 0, which is what the > 0 tests rely on.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_finish, LAYOUT_FRAGMENTFINISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_frw, LAYOUT_FRAGMENTFRW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_frw_page, LAYOUT_FRAGMENTFRWPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_splash, LAYOUT_FRAGMENTSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_voice_list, LAYOUT_FRAGMENTVOICELIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_splash gives 4, so the view's tag must equal
    // layout/fragment_splash_0 to get a FragmentSplashBindingImpl; a layout not in the table gives
    // 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // An untagged root cannot be matched to a layout variant, so it fails at once instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTFINISH: {
          // A tagged view whose tag names a different variant throws rather than building a
          // binding for the wrong view tree.
          if("layout/fragment_finish_0".equals(tag)) {
            return new FragmentFinishBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_finish is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFRW: {
          if("layout/fragment_frw_0".equals(tag)) {
            return new FragmentFrwBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_frw is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFRWPAGE: {
          if("layout/fragment_frw_page_0".equals(tag)) {
            return new FragmentFrwPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_frw_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPLASH: {
          if("layout/fragment_splash_0".equals(tag)) {
            return new FragmentSplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVOICELIST: {
          if("layout/fragment_voice_list_0".equals(tag)) {
            return new FragmentVoiceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_voice_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup; otherwise only the first view's tag is
    // checked, and no case here builds a binding from several views.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same value the forward table uses for no
    // match.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, giving _all; any other id returns null from the sparse array.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/fragment_finish_0", R.layout.fragment_finish);
      sKeys.put("layout/fragment_frw_0", R.layout.fragment_frw);
      sKeys.put("layout/fragment_frw_page_0", R.layout.fragment_frw_page);
      sKeys.put("layout/fragment_splash_0", R.layout.fragment_splash);
      sKeys.put("layout/fragment_voice_list_0", R.layout.fragment_voice_list);
    }
  }
}
