/*
 * Declares the typed view references and the StreamModel variable for the image_fragment binding,
 * and leaves setStreamModel to the concrete subclass. Every inflate and bind overload ends in a
 * call that passes R.layout.image_fragment; the overloads without a component supply
 * DataBindingUtil's default component. bind reaches DataBinderMapperImpl.getDataBinder, which
 * accepts only a root tagged "layout/image_fragment_0".
 */
package com.quatalio.astros_server.miraair;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.viewModel.StreamModel;

public abstract class ImageFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView artist;

  @NonNull
  public final ImageView cursor;

  @NonNull
  public final ImageView playerImageview;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final RelativeLayout streamInfoLayout;

  @NonNull
  public final TextView streamName;

  @NonNull
  public final TextView title;

  /**
   * Holds the current model; the subclass writes it in setStreamModel and getStreamModel just
   * reads it back, so it stays null until set.
   */
  @Bindable
  protected StreamModel mStreamModel;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observable fields the
   * subclass may register; the views must already have been found by the caller.
   */
  public ImageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView artist, ImageView cursor, ImageView playerImageview, FrameLayout playerLayout,
      RelativeLayout streamInfoLayout, TextView streamName, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.artist = artist;
    this.cursor = cursor;
    this.playerImageview = playerImageview;
    this.playerLayout = playerLayout;
    this.streamInfoLayout = streamInfoLayout;
    this.streamName = streamName;
    this.title = title;
  }

  public abstract void setStreamModel(@Nullable StreamModel streamModel);

  @Nullable
  public StreamModel getStreamModel() {
    return mStreamModel;
  }

  @NonNull
  public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ImageFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root lets the inflated layout take its layout params from that parent even when
    // attachToRoot is false.
    return ViewDataBinding.<ImageFragmentBinding>inflateInternal(inflater, R.layout.image_fragment, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ImageFragmentBinding>inflateInternal(inflater, R.layout.image_fragment, null, false, component);
  }

  @Deprecated
  public static ImageFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns ImageFragmentBindingImpl, a subclass of this type,
    // for the image_fragment layout.
    return (ImageFragmentBinding)bind(component, view, R.layout.image_fragment);
  }
}
