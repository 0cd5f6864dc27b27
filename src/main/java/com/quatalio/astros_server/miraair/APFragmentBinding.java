/*
 * Gives typed access to the views of the ap_fragment layout and to the StreamModel that the layout
 * binds. The static inflate and bind methods hand the layout id to the data binding library, which
 * inflates the layout or attaches to an existing view and returns a binding for it. The concrete
 * subclass passes each view it finds into the constructor here, where the views are kept in final
 * fields. Subclasses implement setStreamModel, while getStreamModel returns whatever model was
 * last stored.
 */
package com.quatalio.astros_server.miraair;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.viewModel.StreamModel;

public abstract class APFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cursor;

  @NonNull
  public final ImageButton floatingFullscreenStream;

  @NonNull
  public final ImageButton floatingMuteStream;

  @NonNull
  public final ImageButton floatingPlayStream;

  @NonNull
  public final TextView floatingStreamName;

  @NonNull
  public final RelativeLayout fragmentWindow;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final TextureView playerTextureview;

  @NonNull
  public final LinearLayout streamFloatingItemLayout;

  @NonNull
  public final RelativeLayout streamInfoLayout;

  @NonNull
  public final TextView streamName;

  /**
   * Bindable lets change notifications refer to this property. Only the subclass's setStreamModel
   * writes it.
   */
  @Bindable
  protected StreamModel mStreamModel;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks. Each view argument
   * must be the matching view from the inflated layout, because the fields are final and cannot be
   * fixed later.
   */
  public APFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cursor, ImageButton floatingFullscreenStream, ImageButton floatingMuteStream,
      ImageButton floatingPlayStream, TextView floatingStreamName, RelativeLayout fragmentWindow,
      FrameLayout playerLayout, TextureView playerTextureview,
      LinearLayout streamFloatingItemLayout, RelativeLayout streamInfoLayout,
      TextView streamName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cursor = cursor;
    this.floatingFullscreenStream = floatingFullscreenStream;
    this.floatingMuteStream = floatingMuteStream;
    this.floatingPlayStream = floatingPlayStream;
    this.floatingStreamName = floatingStreamName;
    this.fragmentWindow = fragmentWindow;
    this.playerLayout = playerLayout;
    this.playerTextureview = playerTextureview;
    this.streamFloatingItemLayout = streamFloatingItemLayout;
    this.streamInfoLayout = streamInfoLayout;
    this.streamName = streamName;
  }

  public abstract void setStreamModel(@Nullable StreamModel streamModel);

  @Nullable
  public StreamModel getStreamModel() {
    return mStreamModel;
  }

  @NonNull
  public static APFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the component set as default in DataBindingUtil, so custom binding adapters supplied
    // there apply to this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static APFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id ties the result to ap_fragment. attachToRoot decides whether the inflated tree
    // is added to root or root only supplies layout parameters.
    return ViewDataBinding.<APFragmentBinding>inflateInternal(inflater, R.layout.ap_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static APFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static APFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the returned root belongs to no view group and gets no
    // parent-derived layout parameters.
    return ViewDataBinding.<APFragmentBinding>inflateInternal(inflater, R.layout.ap_fragment, null, false, component);
  }

  public static APFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static APFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The library looks up the binding for ap_fragment from the view, and the cast relies on that
    // lookup giving an APFragmentBinding.
    return (APFragmentBinding)bind(component, view, R.layout.ap_fragment);
  }
}
