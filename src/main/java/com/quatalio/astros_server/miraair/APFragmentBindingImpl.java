/*
 * Implements the ap_fragment binding: it finds the layout's views, stores them through the parent
 * constructor and keeps the streamName text in step with the model's userName LiveData. Changes
 * are tracked as bits in mDirtyFlags. Setting the model, a change in the observed LiveData or
 * invalidateAll each set a bit and request a rebind. executeBindings later takes and clears the
 * bits and writes the current name into the TextView. The flags are only read or written inside
 * synchronized blocks, so setters and the rebind see a consistent value.
 */
package com.quatalio.astros_server.miraair;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.viewModel.StreamModel;

public class APFragmentBindingImpl extends APFragmentBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views with these ids fill slots 3 to 10 of the bindings array. Slots 0 to 2 are not
        // listed because those views are found by their tags, which is why the constructor clears
        // those tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player_textureview, 3);
        sViewsWithIds.put(R.id.stream_info_layout, 4);
        sViewsWithIds.put(R.id.stream_floating_item_layout, 5);
        sViewsWithIds.put(R.id.floating_stream_name, 6);
        sViewsWithIds.put(R.id.floating_play_stream, 7);
        sViewsWithIds.put(R.id.floating_mute_stream, 8);
        sViewsWithIds.put(R.id.floating_fullscreen_stream, 9);
        sViewsWithIds.put(R.id.cursor, 10);
    }

    public APFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count, covering indices 0 to 10 used by the other constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public APFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed fields, the single slot 0 used by onFieldChange and
        // updateLiveDataRegistration.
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
        this.fragmentWindow.setTag(null);
        this.playerLayout.setTag(null);
        this.streamName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes the initial text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is not a per-property bit, but it falls inside the 0x7 mask in
                // executeBindings, so on its own it forces a full pass.
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // Only id 3 is accepted. Any other id returns false so the caller knows the variable was
        // not taken, and the same 3 is used in notifyPropertyChanged below.
        if (3 == variableId) {
            setStreamModel((StreamModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStreamModel(@Nullable StreamModel StreamModel) {
        // The model is stored before its flag is set, so a rebind triggered by that flag reads the
        // new model.
        this.mStreamModel = StreamModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the userName LiveData registered in executeBindings. Any other slot reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeStreamModelUserName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeStreamModelUserName(androidx.lifecycle.MutableLiveData<java.lang.String> StreamModelUserName, int fieldId) {
        // Only fieldId 0 marks userName dirty. Other ids leave the flags untouched and return
        // false.
        if (fieldId == 0) {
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
        // Copying and clearing under the lock means a change that arrives during the pass sets
        // fresh bits and triggers another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String streamModelUserNameGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> streamModelUserName1 = null;
        StreamModel streamModel = mStreamModel;

        // Any of the three bits re-reads the model. For example, 0x2 after setStreamModel fetches
        // the new model's LiveData and re-registers it.
        if ((dirtyFlags & 0x7L) != 0) {



                if (streamModel != null) {
                    // read streamModel.userName
                    streamModelUserName1 = streamModel.getUserName();
                }
                // Registering slot 0 replaces whatever LiveData was observed there before, so the
                // binding follows only the current model's userName.
                updateLiveDataRegistration(0, streamModelUserName1);


                if (streamModelUserName1 != null) {
                    // read streamModel.userName.getValue()
                    streamModelUserNameGetValue = streamModelUserName1.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null model, LiveData or value leaves the string null, which sets the TextView's
            // text to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.streamName, streamModelUserNameGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): streamModel.userName
        flag 1 (0x2L): streamModel
    flag mapping end*/
}
