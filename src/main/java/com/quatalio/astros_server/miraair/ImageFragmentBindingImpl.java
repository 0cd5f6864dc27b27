/*
 * Binds the StreamModel's userName LiveData to the streamName text view of the image_fragment
 * layout. Setters and LiveData callbacks only set bits in mDirtyFlags under a lock and then
 * request a rebind. executeBindings later takes and clears those bits, re-registers the LiveData
 * observer and writes the text. The view lookup fills an eight-slot array whose indices feed the
 * superclass constructor.
 */
package com.quatalio.astros_server.miraair;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.quatalio.astros_server.viewModel.StreamModel;

public class ImageFragmentBindingImpl extends ImageFragmentBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Values are slots in the bindings array. Slot 0 is the root and slot 1 is streamName, and
   * neither has an entry here, so ids 2 to 7 fill the rest of the eight slots.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.player_layout, 2);
    sViewsWithIds.put(R.id.player_imageview, 3);
    sViewsWithIds.put(R.id.title, 4);
    sViewsWithIds.put(R.id.artist, 5);
    sViewsWithIds.put(R.id.stream_info_layout, 6);
    sViewsWithIds.put(R.id.cursor, 7);
  }

  // views
  @NonNull
  public final android.widget.RelativeLayout mboundView0;

  // 0x1: streamModel.userName, 0x2: streamModel, 0x4: invalidate all
  public long mDirtyFlags = -1L;

  public ImageFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  public ImageFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observed local fields: only the userName LiveData, registered as
    // field 0 in executeBindings.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.FrameLayout) bindings[2]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[4]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // The tags on the root and streamName are cleared once the views are mapped, and setRootTag
    // then marks the root as belonging to this binding.
    this.mboundView0.setTag(null);
    this.streamName.setTag(null);
    setRootTag(root);
    // Starting fully dirty makes the first executeBindings write streamName even if no model is
    // ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning rather than OR-ing is enough, since 4 already makes every check against mask
        // 0x7 pass.
        mDirtyFlags = 4L;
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
    // Only BR.streamModel is accepted; any other id leaves state untouched and returns false.
    boolean variableSet = true;
    if (BR.streamModel == variableId) {
      setStreamModel((com.quatalio.astros_server.viewModel.StreamModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setStreamModel(@Nullable StreamModel StreamModel) {
    this.mStreamModel = StreamModel;
    synchronized(this) {
      // Marking 0x2 makes the next executeBindings reread userName from the new model, which also
      // moves the LiveData registration off the old one.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.streamModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onUserNameChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
    }
    return false;
  }
  /**
   * Local field 0 is the userName LiveData; a change reported with BR._all sets bit 0x1 and
   * returns true, and any other fieldId returns false.
   */
  private boolean onUserNameChanged(androidx.lifecycle.MutableLiveData<java.lang.String> UserName, int fieldId) {
    switch (fieldId) {
      case BR._all: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags in one locked step means a change arriving during binding
      // sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LiveData<String> streamModelUserName = null;
    StreamModel streamModel = mStreamModel;
    String streamModelUserNameGetValue = null;

    // Mask 0x7 covers all three bits, so any single dirty bit, e.g. just 0x1 from a userName
    // change, reruns the full read.
    if ((dirtyFlags & 0x7L) != 0) {
        if (streamModel != null) {
            // read streamModel.userName
            streamModelUserName = streamModel.getUserName();
        }
        // This is called even with null, so a null model or null userName drops the registration
        // on the previous LiveData.
        updateLiveDataRegistration(0, streamModelUserName);

        if (streamModelUserName != null) {
            streamModelUserNameGetValue = streamModelUserName.getValue();
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // With no model, or no value posted yet, the text is set to null.
        TextViewBindingAdapter.setText(this.streamName, streamModelUserNameGetValue);
    }
  }
}
