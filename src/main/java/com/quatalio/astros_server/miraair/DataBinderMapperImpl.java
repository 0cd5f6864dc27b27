/*
 * Maps layout resource ids and view tags to binding classes for this module's seven layouts. A
 * layout id is first turned into a local index through layoutIndex. getDataBinder then checks the
 * root view's tag against the expected tag string before it builds the matching binding.
 * getLayoutId goes the other way, from tag to layout id, through InnerLayoutIdLookup.
 * convertBrIdToString names bindable variables by their BR id, and collectDependencies adds the
 * androidx base-adapters mapper. All tables are static and filled once in static initializers, so
 * lookups need no setup call.
 */
package com.quatalio.astros_server.miraair;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.miraair.databinding.ControlPanelBindingImpl;
import com.quatalio.astros_server.miraair.databinding.FloatingControlPanelBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder treats 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_APFRAGMENT = 1;

  private static final int LAYOUT_BOACTIVITY = 2;

  private static final int LAYOUT_BOFRAGMENT = 3;

  private static final int LAYOUT_CONTROLPANEL = 4;

  private static final int LAYOUT_FLOATINGCONTROLPANEL = 5;

  private static final int LAYOUT_IMAGEFRAGMENT = 6;

  private static final int LAYOUT_SPACTIVITY = 7;

  /**
   * Keyed by R.layout id and valued by the LAYOUT_ constants; its capacity of 7 matches the seven
   * entries put below.
   */
  public static final SparseIntArray layoutIndex = new SparseIntArray(7);

  static {
    layoutIndex.put(R.layout.ap_fragment, LAYOUT_APFRAGMENT);
    layoutIndex.put(R.layout.bo_activity, LAYOUT_BOACTIVITY);
    layoutIndex.put(R.layout.bo_fragment, LAYOUT_BOFRAGMENT);
    layoutIndex.put(R.layout.control_panel, LAYOUT_CONTROLPANEL);
    layoutIndex.put(R.layout.floating_control_panel, LAYOUT_FLOATINGCONTROLPANEL);
    layoutIndex.put(R.layout.image_fragment, LAYOUT_IMAGEFRAGMENT);
    layoutIndex.put(R.layout.sp_activity, LAYOUT_SPACTIVITY);
  }

  /**
   * Returns null for a layout id this mapper does not know. For a known one, the root view must
   * carry the tag that layout expects: for example, layout image_fragment needs tag
   * "layout/image_fragment_0" and yields an ImageFragmentBindingImpl. A missing tag throws
   * RuntimeException, and a mismatched tag throws IllegalArgumentException naming the received
   * value.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here, which skips straight to the null return.
    int localizedLayoutId = layoutIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_APFRAGMENT: {
          if ("layout/ap_fragment_0".equals(tag)) {
            return new APFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ap_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_BOACTIVITY: {
          if ("layout/bo_activity_0".equals(tag)) {
            return new BOActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bo_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_BOFRAGMENT: {
          if ("layout/bo_fragment_0".equals(tag)) {
            return new BOFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bo_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTROLPANEL: {
          if ("layout/control_panel_0".equals(tag)) {
            return new ControlPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for control_panel is invalid. Received: " + tag);
        }
        case  LAYOUT_FLOATINGCONTROLPANEL: {
          if ("layout/floating_control_panel_0".equals(tag)) {
            return new FloatingControlPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for floating_control_panel is invalid. Received: " + tag);
        }
        case  LAYOUT_IMAGEFRAGMENT: {
          if ("layout/image_fragment_0".equals(tag)) {
            return new ImageFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for image_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SPACTIVITY: {
          if ("layout/sp_activity_0".equals(tag)) {
            return new SPActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sp_activity is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-root form: a null or empty array returns null, and for a known layout only the first
   * view's tag is checked for presence; every path that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag to its layout id, e.g. "layout/bo_fragment_0" gives
   * R.layout.bo_fragment; a null or unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a BR id, e.g. 3 gives "streamModel"; an id not in the table yields null
   * from SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Each call builds a fresh list holding a single new base-adapters mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Id 0 is BR._all, the id that ImageFragmentBindingImpl.onUserNameChanged reacts to; the other
   * ids carry the variable names used by the bindings.
   */
  public abstract static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "appInfoModel");
      sKeys.put(2, "moderator");
      sKeys.put(3, "streamModel");
    }
  }

  /**
   * Tag strings follow the pattern layout/<name>_0 and must match the strings getDataBinder
   * compares against, or a view tagged this way would be rejected there.
   */
  public abstract static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/ap_fragment_0", R.layout.ap_fragment);
      sKeys.put("layout/bo_activity_0", R.layout.bo_activity);
      sKeys.put("layout/bo_fragment_0", R.layout.bo_fragment);
      sKeys.put("layout/control_panel_0", R.layout.control_panel);
      sKeys.put("layout/floating_control_panel_0", R.layout.floating_control_panel);
      sKeys.put("layout/image_fragment_0", R.layout.image_fragment);
      sKeys.put("layout/sp_activity_0", R.layout.sp_activity);
    }
  }
}
