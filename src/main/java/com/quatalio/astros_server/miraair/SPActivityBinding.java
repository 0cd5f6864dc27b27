/*
 * Typed handle on the sp_activity layout: the constructor stores the nine fragment containers, the
 * background container and the root RelativeLayout as final fields, and the static inflate and
 * bind methods create or attach an instance for that layout through ViewDataBinding. The moderator
 * variable is held in mModerator, read through getModerator and written by subclasses through
 * setModerator.
 */
package com.quatalio.astros_server.miraair;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.viewModel.ModeratorModel;

public abstract class SPActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragment1;

  @NonNull
  public final FrameLayout fragment2;

  @NonNull
  public final FrameLayout fragment3;

  @NonNull
  public final FrameLayout fragment4;

  @NonNull
  public final FrameLayout fragment5;

  @NonNull
  public final FrameLayout fragment6;

  @NonNull
  public final FrameLayout fragment7;

  @NonNull
  public final FrameLayout fragment8;

  @NonNull
  public final FrameLayout fragment9;

  @NonNull
  public final FrameLayout fragmentBg;

  @NonNull
  public final RelativeLayout mainLayout;

  @Bindable
  protected ModeratorModel mModerator;

  /**
   * _localFieldCount goes to ViewDataBinding; the container arguments are stored unchanged, in the
   * same order.
   */
  public SPActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout fragment1, FrameLayout fragment2, FrameLayout fragment3, FrameLayout fragment4,
      FrameLayout fragment5, FrameLayout fragment6, FrameLayout fragment7, FrameLayout fragment8,
      FrameLayout fragment9, FrameLayout fragmentBg, RelativeLayout mainLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragment1 = fragment1;
    this.fragment2 = fragment2;
    this.fragment3 = fragment3;
    this.fragment4 = fragment4;
    this.fragment5 = fragment5;
    this.fragment6 = fragment6;
    this.fragment7 = fragment7;
    this.fragment8 = fragment8;
    this.fragment9 = fragment9;
    this.fragmentBg = fragmentBg;
    this.mainLayout = mainLayout;
  }

  public abstract void setModerator(@Nullable ModeratorModel moderator);

  @Nullable
  public ModeratorModel getModerator() {
    return mModerator;
  }

  /**
   * Uses the process default binding component; attachToRoot has the usual LayoutInflater meaning.
   */
  @NonNull
  public static SPActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SPActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SPActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SPActivityBinding>inflateInternal(inflater, R.layout.sp_activity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SPActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.<SPActivityBinding>inflateInternal(inflater, R.layout.sp_activity, null, false, component);
  }

  /**
   * Binds an already inflated sp_activity view instead of inflating a new one.
   */
  public static SPActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SPActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for sp_activity is an SPActivityBinding.
    return (SPActivityBinding)bind(component, view, R.layout.sp_activity);
  }
}
