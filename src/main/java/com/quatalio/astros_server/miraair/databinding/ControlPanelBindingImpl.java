/*
 * Concrete binding for the control panel layout: it collects the layout's views by id into 22
 * slots and passes each slot, cast to its view type, to the parent constructor. The layout
 * declares no binding variables and no observed fields. The dirty-flag bookkeeping therefore only
 * records whether the first binding pass has run: the constructor marks everything dirty and
 * requests a rebind, and executeBindings clears the flag without touching any view.
 */
package com.quatalio.astros_server.miraair.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.moderator.StreamRecyclerView;

public class ControlPanelBindingImpl extends ControlPanelBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the bindings array; R.id.connection_count maps to 17, which
   * the constructor casts to TextView for connectionCount. The root panel has no entry because it
   * occupies slot 0.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  /**
   * Bit set of binding work waiting for executeBindings: it starts at -1 (all bits), invalidateAll
   * sets it to 1, and executeBindings resets it to 0, with each of these writes made under the
   * instance lock.
   */
  public long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.logo_layout, 1);
    sViewsWithIds.put(R.id.close_control_panel, 2);
    sViewsWithIds.put(R.id.mod_fun_layout, 3);
    sViewsWithIds.put(R.id.moderator, 4);
    sViewsWithIds.put(R.id.moderator_onOff, 5);
    sViewsWithIds.put(R.id.mod_fun2_layout, 6);
    sViewsWithIds.put(R.id.user_list, 7);
    sViewsWithIds.put(R.id.stop_all_streams, 8);
    sViewsWithIds.put(R.id.img_stop_all, 9);
    sViewsWithIds.put(R.id.text_stop_all, 10);
    sViewsWithIds.put(R.id.mute_all_streams, 11);
    sViewsWithIds.put(R.id.img_mute_all, 12);
    sViewsWithIds.put(R.id.text_mute_all, 13);
    sViewsWithIds.put(R.id.station_name_layout, 14);
    sViewsWithIds.put(R.id.station_name, 15);
    sViewsWithIds.put(R.id.connection_count_layout, 16);
    sViewsWithIds.put(R.id.connection_count, 17);
    sViewsWithIds.put(R.id.remote_count_layout, 18);
    sViewsWithIds.put(R.id.remote_count, 19);
    sViewsWithIds.put(R.id.user_list_layout, 20);
    sViewsWithIds.put(R.id.stream_recyclerview, 21);
  }

  public ControlPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 22 is the 21 id slots plus the root slot, so every index from 0 to 21 used by the other
    // constructor exists.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }

  public ControlPanelBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Argument order follows the parent constructor, not slot order: slot 2 goes first as
    // closeControlPanel, and slot 0, the root, becomes controlPanel.
    super(bindingComponent, root, 0, (View) bindings[2], (TextView) bindings[17], (LinearLayout) bindings[16], (RelativeLayout) bindings[0], (ImageView) bindings[12], (ImageView) bindings[9], (LinearLayout) bindings[1], (LinearLayout) bindings[6], (RelativeLayout) bindings[3], (TextView) bindings[4], (Switch) bindings[5], (RelativeLayout) bindings[11], (TextView) bindings[19], (LinearLayout) bindings[18], (TextView) bindings[15], (LinearLayout) bindings[14], (RelativeLayout) bindings[8], (StreamRecyclerView) bindings[21], (TextView) bindings[13], (TextView) bindings[10], (TextView) bindings[7], (RelativeLayout) bindings[20]);
    // Clears the tag left on the root panel, then setRootTag records this binding on the root
    // view.
    this.controlPanel.setTag(null);
    setRootTag(root);
    // Schedules a first binding pass even though that pass has nothing to write.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id and stores nothing, since executeBindings reads no variable.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is observed, so a change notification never triggers a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // Clearing the flags is all this pass does. After it, hasPendingBindings reports false
        // until invalidateAll runs again.
        mDirtyFlags = 0;
    }
  }
}
