/*
 * Binds a StreamModel to the bo_fragment views by showing the model's user name LiveData in
 * streamName. The constructor fills 11 view slots, passes them to BOFragmentBinding and
 * invalidates everything. setStreamModel and the user-name observer only set dirty bits and
 * request a rebind. executeBindings clears the bits under the instance lock, re-registers the
 * LiveData and writes the text.
 */
package com.quatalio.astros_server.miraair;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

public class BOFragmentBindingImpl extends BOFragmentBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 3 to 10 are found by view id, while slots 0, 1 and 2 (fragmentWindow, playerLayout and
     * streamName, going by the constructor's argument order) are found by their binding tags.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.player_textureview, 3);
        sViewsWithIds.put(R.id.stream_info_layout, 4);
        sViewsWithIds.put(R.id.stream_floating_item_layout, 5);
        sViewsWithIds.put(R.id.floating_stream_name, 6);
        sViewsWithIds.put(R.id.floating_play_stream, 7);
        sViewsWithIds.put(R.id.floating_mute_stream, 8);
        sViewsWithIds.put(R.id.floating_fullscreen_stream, 9);
        sViewsWithIds.put(R.id.cursor, 10);
    }
    // Bit 0: userName; bit 1: streamModel; bit 2: invalidate all
    public long mDirtyFlags = -1L;

    public BOFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots, indices 0 to 10, one for each view the constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public BOFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observed LiveData, the user name at local field id 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (android.view.TextureView) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // The three views located by tag no longer need their lookup tags once they sit in their
        // slots.
        this.fragmentWindow.setTag(null);
        this.playerLayout.setTag(null);
        this.streamName.setTag(null);
        // Stores this binding on the root so bind and getBinding can find it, then sets only the
        // invalidate-all bit 0x4 for the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.streamModel (3) is accepted; BR.appInfoModel or BR.moderator leave the binding
        // untouched and return false.
        if (BR.streamModel == variableId) {
            setStreamModel((com.quatalio.astros_server.viewModel.StreamModel) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setStreamModel(@Nullable com.quatalio.astros_server.viewModel.StreamModel StreamModel) {
         this.mStreamModel = StreamModel;
        synchronized(this) {
            // Bit 0x2 is inside the 0x7 mask, so a new model, or null, re-reads and re-registers
            // the user name on the next pass.
            mDirtyFlags |= 0x2L;
        }
                notifyPropertyChanged(BR.streamModel);
                super.requestRebind();
            }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the user name LiveData; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeStreamModelUserName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStreamModelUserName(androidx.lifecycle.MutableLiveData<java.lang.String> StreamModelUserName, int fieldId) {
        // Only BR._all, the id LiveData changes arrive with, marks bit 0x1 and returns true so the
        // base class schedules a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means a change during this pass sets a fresh
            // bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
                com.quatalio.astros_server.viewModel.StreamModel streamModel = mStreamModel;
                java.lang.String streamModelUserNameGetValue = null;

        // 0x7 covers every bit, so a new model, a user-name change or invalidateAll each re-read
        // and re-register the user name; with a null model, the registration is dropped and
        // streamName is set to null.
        if ((dirtyFlags & 0x7L) != 0) {
                        LiveData<java.lang.String> streamModelUserName = null;
                        if (streamModel != null) {
                            streamModelUserName = streamModel.getUserName();
                        }
                        updateLiveDataRegistration(0, streamModelUserName);
            if (streamModelUserName != null) {
                streamModelUserNameGetValue = streamModelUserName.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.streamName, streamModelUserNameGetValue);
        }
    }
}
