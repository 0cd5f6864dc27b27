/*
 * Concrete binding for sp_activity: the static table tells mapBindings which slot of an 11-element
 * array receives each view with an id, and the constructor passes those slots to the parent
 * fields. Rebinding is driven by mDirtyFlags, which invalidateAll sets and executeBindings clears.
 * No view is updated from the moderator value, which setModerator only stores.
 */
package com.quatalio.astros_server.miraair;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SPActivityBindingImpl extends SPActivityBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is left for the root layout, slot 1 holds fragment_bg, and slots 2 to 10 hold
        // fragment1 to fragment9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_bg, 1);
        sViewsWithIds.put(R.id.fragment1, 2);
        sViewsWithIds.put(R.id.fragment2, 3);
        sViewsWithIds.put(R.id.fragment3, 4);
        sViewsWithIds.put(R.id.fragment4, 5);
        sViewsWithIds.put(R.id.fragment5, 6);
        sViewsWithIds.put(R.id.fragment6, 7);
        sViewsWithIds.put(R.id.fragment7, 8);
        sViewsWithIds.put(R.id.fragment8, 9);
        sViewsWithIds.put(R.id.fragment9, 10);
    }

    public SPActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the ten slots in the table plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public SPActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to the parent's parameter order: the nine containers first, then the
        // background from slot 1 and the root from slot 0.
        super(bindingComponent, root, 0
                , (android.widget.FrameLayout) bindings[2]
                , (android.widget.FrameLayout) bindings[3]
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.FrameLayout) bindings[5]
                , (android.widget.FrameLayout) bindings[6]
                , (android.widget.FrameLayout) bindings[7]
                , (android.widget.FrameLayout) bindings[8]
                , (android.widget.FrameLayout) bindings[9]
                , (android.widget.FrameLayout) bindings[10]
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[0]
        );
        // The root's tag is cleared before setRootTag marks the root as belonging to this binding.
        this.mainLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only one bit is set; hasPendingBindings and executeBindings treat any nonzero value
            // alike.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 2 is the binding id of the moderator variable
        if (2 == variableId) {
            setModerator((com.quatalio.astros_server.viewModel.ModeratorModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModerator(@Nullable com.quatalio.astros_server.viewModel.ModeratorModel Moderator) {
        this.mModerator = Moderator;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked, since the local field count is 0, so no field change ever
        // requests a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x2.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
