/*
 * Holds the three views of the floating_control_panel layout: the root RelativeLayout, the button
 * that opens the control panel, and the no-disturb indicator. The inflate overloads pass
 * R.layout.floating_control_panel to ViewDataBinding.inflateInternal, and the non-deprecated ones
 * supply DataBindingUtil's default component. bind wraps an already inflated view for the same
 * layout in the same way.
 */
package com.quatalio.astros_server.miraair.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.miraair.R;

public abstract class FloatingControlPanelBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout mainLayout;

  /**
   * Typed as a plain View, so callers can change it as a View but get no subclass methods without
   * a cast.
   */
  @NonNull
  public final View noDisturbModeIcon;

  @NonNull
  public final ImageButton openControlPanel;

  /**
   * Fields are set only here and are final, so they name the same views for the binding's whole
   * life.
   */
  public FloatingControlPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout mainLayout, View noDisturbModeIcon, ImageButton openControlPanel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLayout = mainLayout;
    this.noDisturbModeIcon = noDisturbModeIcon;
    this.openControlPanel = openControlPanel;
  }

  @NonNull
  public static FloatingControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FloatingControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FloatingControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.floating_control_panel, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FloatingControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller adds the returned root view
    // itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.floating_control_panel, null, false, component);
  }

  public static FloatingControlPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FloatingControlPanelBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a ViewDataBinding, hence the cast to this layout's type.
    return (FloatingControlPanelBinding)bind(component, view, R.layout.floating_control_panel);
  }
}
