/*
 * Concrete binding for the floating panel: it collects the layout's views into a three-slot array
 * and passes them to the parent constructor. With no variables or observed fields, the dirty flag
 * only records that the initial, empty binding pass is still pending.
 */
package com.quatalio.astros_server.miraair.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.miraair.R;

public class FloatingControlPanelBindingImpl extends FloatingControlPanelBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * open_control_panel goes to slot 1 and no_disturb_mode_icon to slot 2. Slot 0 holds the root
   * layout, which is why it has no entry.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.open_control_panel, 1);
    sViewsWithIds.put(R.id.no_disturb_mode_icon, 2);
  }

  public long mDirtyFlags = -1L;

  public FloatingControlPanelBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public FloatingControlPanelBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The parent takes mainLayout, noDisturbModeIcon and openControlPanel in that order, so slots
    // 0, 2 and 1 are passed in that sequence.
    super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (View) bindings[2], (ImageButton) bindings[1]);
    this.mainLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings, which resets the flag to 0.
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
    // Any id is accepted and ignored, since no variable is read.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
