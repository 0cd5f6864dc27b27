/*
 * Exposes each named view of the control_panel layout as a final field, so callers reach the
 * panel's switch, counters, mute and stop controls and stream list without looking them up. The
 * static inflate and bind methods name the layout resource and hand creation to ViewDataBinding,
 * which returns a binding for that layout cast to this type. The non-deprecated overloads only
 * fill in DataBindingUtil's default component and forward to the deprecated ones. The constructor
 * is the only place the fields are set, so they refer to the same views for the binding's whole
 * life.
 */
package com.quatalio.astros_server.miraair.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.moderator.StreamRecyclerView;

public abstract class ControlPanelBinding extends ViewDataBinding {
  @NonNull
  public final View closeControlPanel;

  @NonNull
  public final TextView connectionCount;

  @NonNull
  public final LinearLayout connectionCountLayout;

  @NonNull
  public final RelativeLayout controlPanel;

  @NonNull
  public final ImageView imgMuteAll;

  @NonNull
  public final ImageView imgStopAll;

  @NonNull
  public final LinearLayout logoLayout;

  @NonNull
  public final LinearLayout modFun2Layout;

  @NonNull
  public final RelativeLayout modFunLayout;

  @NonNull
  public final TextView moderator;

  @NonNull
  public final Switch moderatorOnOff;

  @NonNull
  public final RelativeLayout muteAllStreams;

  @NonNull
  public final TextView remoteCount;

  @NonNull
  public final LinearLayout remoteCountLayout;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final LinearLayout stationNameLayout;

  @NonNull
  public final RelativeLayout stopAllStreams;

  /**
   * Typed as the project's StreamRecyclerView rather than a plain RecyclerView, so callers reach
   * its own methods without a cast.
   */
  @NonNull
  public final StreamRecyclerView streamRecyclerview;

  @NonNull
  public final TextView textMuteAll;

  @NonNull
  public final TextView textStopAll;

  @NonNull
  public final TextView userList;

  @NonNull
  public final RelativeLayout userListLayout;

  /**
   * _localFieldCount tells the base class how many observable fields to watch. Each view argument
   * is stored as given, so a subclass must cast its bindings array entries in exactly this
   * parameter order.
   */
  public ControlPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View closeControlPanel, TextView connectionCount, LinearLayout connectionCountLayout,
      RelativeLayout controlPanel, ImageView imgMuteAll, ImageView imgStopAll,
      LinearLayout logoLayout, LinearLayout modFun2Layout, RelativeLayout modFunLayout,
      TextView moderator, Switch moderatorOnOff, RelativeLayout muteAllStreams,
      TextView remoteCount, LinearLayout remoteCountLayout, TextView stationName,
      LinearLayout stationNameLayout, RelativeLayout stopAllStreams,
      StreamRecyclerView streamRecyclerview, TextView textMuteAll, TextView textStopAll,
      TextView userList, RelativeLayout userListLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeControlPanel = closeControlPanel;
    this.connectionCount = connectionCount;
    this.connectionCountLayout = connectionCountLayout;
    this.controlPanel = controlPanel;
    this.imgMuteAll = imgMuteAll;
    this.imgStopAll = imgStopAll;
    this.logoLayout = logoLayout;
    this.modFun2Layout = modFun2Layout;
    this.modFunLayout = modFunLayout;
    this.moderator = moderator;
    this.moderatorOnOff = moderatorOnOff;
    this.muteAllStreams = muteAllStreams;
    this.remoteCount = remoteCount;
    this.remoteCountLayout = remoteCountLayout;
    this.stationName = stationName;
    this.stationNameLayout = stationNameLayout;
    this.stopAllStreams = stopAllStreams;
    this.streamRecyclerview = streamRecyclerview;
    this.textMuteAll = textMuteAll;
    this.textStopAll = textStopAll;
    this.userList = userList;
    this.userListLayout = userListLayout;
  }

  /**
   * With attachToRoot true the inflated panel is added to root. With root null the panel is
   * inflated detached.
   */
  @NonNull
  public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.control_panel through DataBindingUtil and returns its
    // binding. Its generic return type lets the result be returned as ControlPanelBinding without
    // a cast.
    return ViewDataBinding.inflateInternal(inflater, R.layout.control_panel, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.control_panel, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from control_panel, using the default component.
   */
  public static ControlPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControlPanelBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind looks up the binding for this layout id and returns it as a
    // ViewDataBinding, so the cast narrows it to this type.
    return (ControlPanelBinding)bind(component, view, R.layout.control_panel);
  }
}
