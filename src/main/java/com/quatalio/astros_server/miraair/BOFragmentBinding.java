/*
 * Holds typed references to the views of the bo_fragment layout and to the StreamModel variable,
 * and offers static inflate and bind entry points for that layout. The constructor only stores the
 * views it is handed; BOFragmentBindingImpl supplies them and implements setStreamModel. The
 * shorter inflate and bind overloads add DataBindingUtil's default component and forward to the
 * deprecated overloads, which do the work through ViewDataBinding with R.layout.bo_fragment.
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

public abstract class BOFragmentBinding extends ViewDataBinding {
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
    @Bindable
    protected StreamModel mStreamModel;

    /**
     * _localFieldCount is how many observable fields the subclass watches; the view arguments are
     * stored as given, without checks.
     */
    public BOFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView cursor, ImageButton floatingFullscreenStream, ImageButton floatingMuteStream,
        ImageButton floatingPlayStream, TextView floatingStreamName,
        RelativeLayout fragmentWindow, FrameLayout playerLayout, TextureView playerTextureview,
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
    /**
     * BOFragmentBindingImpl stores the model in mStreamModel, marks it dirty and requests a
     * rebind; getStreamModel just returns that field.
     */
    public abstract void setStreamModel(@Nullable StreamModel streamModel);
    @Nullable
    public StreamModel getStreamModel() {
        return mStreamModel;
    }

    @NonNull
    public static BOFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent, which stays null unless one was set through
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BOFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BOFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This API is not recommended. Use #inflate(LayoutInflater, ViewGroup, boolean) instead.
     */
    @Deprecated
    @NonNull
    public static BOFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<BOFragmentBinding>inflateInternal(inflater, R.layout.bo_fragment, root, attachToRoot, component);
    }

    /**
     * This API is not recommended. Use #inflate(LayoutInflater, ViewGroup, boolean) instead.
     */
    @Deprecated
    @NonNull
    public static BOFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the returned binding's root is detached and
        // has to be added to a view tree by the caller.
        return ViewDataBinding.<BOFragmentBinding>inflateInternal(inflater, R.layout.bo_fragment, null, false, component);
    }

    /**
     * This API is not recommended. Use #bind(android.view.View) instead.
     */
    @Deprecated
    public static BOFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from R.layout.bo_fragment; the layout id selects which
        // binding class DataBindingUtil creates for it.
        return (BOFragmentBinding)bind(component, view, R.layout.bo_fragment);
    }
}
