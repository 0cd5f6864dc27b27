/*
 * Binds an AppInfoModel to the activity layout: its ip, login code and device name LiveData values
 * go into three text views, and its visibility value goes into infoBg. The constructor maps 91
 * view slots, hands them to the base class and invalidates everything. After that, setAppInfoModel
 * and the onChange handlers only set bits in mDirtyFlags and request a rebind. executeBindings
 * takes and clears those bits under the instance lock, re-reads and re-registers only the LiveData
 * whose own bit, the model bit or the invalidate-all bit is set, and then writes the matching
 * views.
 */
package com.quatalio.astros_server.miraair;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

public class BOActivityBindingImpl extends BOActivityBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each layout view id to its slot in the 91-entry bindings array; slots 0 to 4 are not
     * listed, so those views are located by their binding tags rather than by id.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no included layouts, mapBindings has no nested bindings to create.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.wallpaper, 5);
        sViewsWithIds.put(R.id.vc_icon_layout, 6);
        sViewsWithIds.put(R.id.vc_icon_camera, 7);
        sViewsWithIds.put(R.id.vc_icon_microphone, 8);
        sViewsWithIds.put(R.id.vc_icon_speaker, 9);
        sViewsWithIds.put(R.id.device_name_layout, 10);
        sViewsWithIds.put(R.id.device_name_title, 11);
        sViewsWithIds.put(R.id.login_code_layout, 12);
        sViewsWithIds.put(R.id.login_code_title, 13);
        sViewsWithIds.put(R.id.device_ip_layout, 14);
        sViewsWithIds.put(R.id.device_ip_title, 15);
        sViewsWithIds.put(R.id.third_party_protocol_msg, 16);
        sViewsWithIds.put(R.id.trial_version_msg, 17);
        sViewsWithIds.put(R.id.airplay_msg, 18);
        sViewsWithIds.put(R.id.googlecast_msg, 19);
        sViewsWithIds.put(R.id.settings_panel, 20);
        sViewsWithIds.put(R.id.logo_layout, 21);
        sViewsWithIds.put(R.id.close_control_panel, 22);
        sViewsWithIds.put(R.id.settings_logo_layout, 23);
        sViewsWithIds.put(R.id.settings_title, 24);
        sViewsWithIds.put(R.id.mod_fun_layout, 25);
        sViewsWithIds.put(R.id.device_name_input_layout, 26);
        sViewsWithIds.put(R.id.device_name_input, 27);
        sViewsWithIds.put(R.id.device_name_input_title, 28);
        sViewsWithIds.put(R.id.settings_layout, 29);
        sViewsWithIds.put(R.id.touch_back_icon, 30);
        sViewsWithIds.put(R.id.touch_back, 31);
        sViewsWithIds.put(R.id.touchBack_onOff, 32);
        sViewsWithIds.put(R.id.remote_view_icon, 33);
        sViewsWithIds.put(R.id.remote_view, 34);
        sViewsWithIds.put(R.id.remoteView_onOff, 35);
        sViewsWithIds.put(R.id.force_full_screen_icon, 36);
        sViewsWithIds.put(R.id.force_full_screen, 37);
        sViewsWithIds.put(R.id.force_full_screen_onOff, 38);
        sViewsWithIds.put(R.id.no_disturb_icon, 39);
        sViewsWithIds.put(R.id.no_disturb_mode_title, 40);
        sViewsWithIds.put(R.id.no_disturb_mode_onOff, 41);
        sViewsWithIds.put(R.id.projection_layout, 42);
        sViewsWithIds.put(R.id.disable_airplay_icon, 43);
        sViewsWithIds.put(R.id.disable_airplay, 44);
        sViewsWithIds.put(R.id.disable_airplay_onOff, 45);
        sViewsWithIds.put(R.id.disable_google_cast_icon, 46);
        sViewsWithIds.put(R.id.disable_google_cast, 47);
        sViewsWithIds.put(R.id.disable_google_cast_onOff, 48);
        sViewsWithIds.put(R.id.disable_miracast_icon, 49);
        sViewsWithIds.put(R.id.disable_miracast, 50);
        sViewsWithIds.put(R.id.disable_miracast_onOff, 51);
        sViewsWithIds.put(R.id.group_sharing_layout, 52);
        sViewsWithIds.put(R.id.ic_group_sharing, 53);
        sViewsWithIds.put(R.id.group_sharing, 54);
        sViewsWithIds.put(R.id.ic_group_sharing_arrow, 55);
        sViewsWithIds.put(R.id.text_group_sharing_status, 56);
        sViewsWithIds.put(R.id.software_update_layout, 57);
        sViewsWithIds.put(R.id.ic_software_update, 58);
        sViewsWithIds.put(R.id.software_update, 59);
        sViewsWithIds.put(R.id.ic_software_update_arrow, 60);
        sViewsWithIds.put(R.id.text_software_update_status, 61);
        sViewsWithIds.put(R.id.login_code_input_layout, 62);
        sViewsWithIds.put(R.id.login_code_input_title, 63);
        sViewsWithIds.put(R.id.login_code_input_switch, 64);
        sViewsWithIds.put(R.id.login_code_input_radio_group, 65);
        sViewsWithIds.put(R.id.login_code_input_radio_random, 66);
        sViewsWithIds.put(R.id.login_code_input_radio_fixed, 67);
        sViewsWithIds.put(R.id.login_code_input_layout2, 68);
        sViewsWithIds.put(R.id.ll_radio_random, 69);
        sViewsWithIds.put(R.id.img_login_random, 70);
        sViewsWithIds.put(R.id.ll_radio_fixed, 71);
        sViewsWithIds.put(R.id.img_login_fixed, 72);
        sViewsWithIds.put(R.id.login_code_input, 73);
        sViewsWithIds.put(R.id.login_code_input_hint, 74);
        sViewsWithIds.put(R.id.login_code_input_logo, 75);
        sViewsWithIds.put(R.id.login_code_input_display, 76);
        sViewsWithIds.put(R.id.login_code_input_display_divider, 77);
        sViewsWithIds.put(R.id.check_box_login_code_display, 78);
        sViewsWithIds.put(R.id.current_version_title, 79);
        sViewsWithIds.put(R.id.current_version, 80);
        sViewsWithIds.put(R.id.check_version, 81);
        sViewsWithIds.put(R.id.upgrade_version, 82);
        sViewsWithIds.put(R.id.new_version_layout, 83);
        sViewsWithIds.put(R.id.new_version, 84);
        sViewsWithIds.put(R.id.progressBar, 85);
        sViewsWithIds.put(R.id.check_version_error, 86);
        sViewsWithIds.put(R.id.open_release_note, 87);
        sViewsWithIds.put(R.id.fw_ver, 88);
        sViewsWithIds.put(R.id.open_settings_panel, 89);
        sViewsWithIds.put(R.id.no_disturb_mode_icon, 90);
    }
    // Bits 0-3: ip, loginCode, visibility, deviceName; bit 4: appInfoModel; bit 5: invalidate all
    public long mDirtyFlags = -1L;

    /**
     * Builds the slot array from the inflated root with 91 entries, one per index 0 to 90 used
     * below, and delegates to the three-argument constructor.
     */
    public BOActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 91, sIncludes, sViewsWithIds));
    }

    public BOActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of LiveData fields this binding observes, matching ids 0 to 3 in
        // updateLiveDataRegistration and onFieldChange; each cast must agree with the view type at
        // that slot or construction throws ClassCastException.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[18]
            , (android.widget.CheckBox) bindings[78]
            , (android.widget.LinearLayout) bindings[81]
            , (android.widget.TextView) bindings[86]
            , (android.view.View) bindings[22]
            , (android.widget.TextView) bindings[80]
            , (android.widget.TextView) bindings[79]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[27]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[44]
            , (android.view.View) bindings[43]
            , (android.widget.Switch) bindings[45]
            , (android.widget.TextView) bindings[47]
            , (android.view.View) bindings[46]
            , (android.widget.Switch) bindings[48]
            , (android.widget.TextView) bindings[50]
            , (android.view.View) bindings[49]
            , (android.widget.Switch) bindings[51]
            , (android.widget.TextView) bindings[37]
            , (android.view.View) bindings[36]
            , (android.widget.Switch) bindings[38]
            , (android.widget.TextView) bindings[88]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[54]
            , (android.widget.RelativeLayout) bindings[52]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.ImageView) bindings[55]
            , (android.widget.ImageView) bindings[58]
            , (android.widget.ImageView) bindings[60]
            , (android.widget.ImageView) bindings[72]
            , (android.widget.ImageView) bindings[70]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[71]
            , (android.widget.LinearLayout) bindings[69]
            , (android.widget.TextView) bindings[3]
            , (android.widget.EditText) bindings[73]
            , (android.widget.RelativeLayout) bindings[76]
            , (android.view.View) bindings[77]
            , (android.widget.TextView) bindings[74]
            , (android.widget.RelativeLayout) bindings[62]
            , (android.widget.RelativeLayout) bindings[68]
            , (android.view.View) bindings[75]
            , (android.widget.RadioButton) bindings[67]
            , (android.widget.RadioGroup) bindings[65]
            , (android.widget.RadioButton) bindings[66]
            , (android.widget.Switch) bindings[64]
            , (android.widget.TextView) bindings[63]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[84]
            , (android.widget.LinearLayout) bindings[83]
            , (android.view.View) bindings[39]
            , (android.view.View) bindings[90]
            , (android.widget.Switch) bindings[41]
            , (android.widget.TextView) bindings[40]
            , (android.view.View) bindings[87]
            , (android.view.View) bindings[89]
            , (android.widget.ProgressBar) bindings[85]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.TextView) bindings[34]
            , (android.view.View) bindings[33]
            , (android.widget.Switch) bindings[35]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[59]
            , (android.widget.RelativeLayout) bindings[57]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[61]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[31]
            , (android.view.View) bindings[30]
            , (android.widget.Switch) bindings[32]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[82]
            , (android.view.View) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[5]
            );
        // Once the views sit in their slots, the lookup tags are no longer needed, so they are
        // cleared.
        this.deviceIp.setTag(null);
        this.deviceName.setTag(null);
        this.infoBg.setTag(null);
        this.loginCode.setTag(null);
        this.mainLayout.setTag(null);
        // Stores this binding on the root view, which is how DataBindingUtil's bind and getBinding
        // lookups find it again later.
        setRootTag(root);
        // Sets only the invalidate-all bit 0x20; every group mask in executeBindings includes it,
        // so the first pass reads and registers all four LiveData values.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has work to do, including the invalidate-all bit
        // left from construction; the read takes the same lock the setters use.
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
        // Only BR.appInfoModel is accepted; any other id, such as BR.moderator (2) or
        // BR.streamModel (3), leaves the binding untouched and returns false.
        if (BR.appInfoModel == variableId) {
            setAppInfoModel((com.quatalio.astros_server.viewModel.AppInfoModel) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setAppInfoModel(@Nullable com.quatalio.astros_server.viewModel.AppInfoModel AppInfoModel) {
         this.mAppInfoModel = AppInfoModel;
        synchronized(this) {
            // Bit 0x10 is part of all four group masks, so a new model, or null, re-reads and
            // re-registers every LiveData on the next pass; for null, every registration is
            // dropped, the text views get null and infoBg gets 0 from safeUnbox.
            mDirtyFlags |= 0x10L;
        }
                // requestRebind only schedules the binding pass, so the views change later and not
                // inside this call.
                notifyPropertyChanged(BR.appInfoModel);
                super.requestRebind();
            }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: the invalidate-all bit alone already selects every
                // group, so any narrower pending bits add nothing.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration: 0 ip, 1 loginCode, 2
        // visibility, 3 deviceName; any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeIp((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeLoginCode((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeDeviceName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * LiveData changes arrive with fieldId BR._all (0); that marks the ip bit and returns true so
     * the base class schedules a rebind, while any other fieldId is reported as not handled.
     */
    public final boolean onChangeIp(androidx.lifecycle.MutableLiveData<java.lang.String> AppInfoModelIp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern as onChangeIp, marking bit 0x2 so only the login code group and its view are
     * refreshed.
     */
    public final boolean onChangeLoginCode(androidx.lifecycle.MutableLiveData<java.lang.String> AppInfoModelLoginCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x4 so only the visibility group and infoBg are refreshed.
     */
    public final boolean onChangeVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> AppInfoModelVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x8 so only the device name group and its formatted text are
     * refreshed.
     */
    public final boolean onChangeDeviceName(androidx.lifecycle.MutableLiveData<java.lang.String> AppInfoModelDeviceName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Flags are copied and cleared in one locked step, so a change that arrives during this
        // pass sets a fresh bit and leads to another pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
                // The model is read once, so every group below works on the same instance even if
                // setAppInfoModel runs meanwhile.
                com.quatalio.astros_server.viewModel.AppInfoModel appInfoModel = mAppInfoModel;
                java.lang.String appInfoModelIpGetValue = null;
                java.lang.String appInfoModelLoginCodeGetValue = null;
                java.lang.String appInfoModelDeviceNameGetValue = null;
                java.lang.String appInfoModelDeviceNameGetValueDeviceNameResourcesGetStringRDEVICENAMEAppInfoModelDeviceNameGetValue = null;
                // A skipped group leaves its default here unused, because the matching view write
                // below is gated by the same mask.
                int androidxDatabindingViewDataBindingSafeUnboxAppInfoModelVisibilityGetValue = 0;

        // 0x3f covers all six bits. Example: flags 0x4 (visibility only) enters here, fails 0x31,
        // 0x32 and 0x38, and passes 0x34, so only infoBg is refreshed.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                LiveData<java.lang.String> appInfoModelIp = null;
                if (appInfoModel != null) {
                    appInfoModelIp = appInfoModel.getIp();
                }
                // Re-registering with the current LiveData moves the observer off any LiveData
                // from an earlier model; passing null leaves local field 0 unobserved.
                updateLiveDataRegistration(0, appInfoModelIp);
                if (appInfoModelIp != null) {
                    appInfoModelIpGetValue = appInfoModelIp.getValue();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                LiveData<java.lang.String> appInfoModelLoginCode = null;
                if (appInfoModel != null) {
                    appInfoModelLoginCode = appInfoModel.getLoginCode();
                }
                updateLiveDataRegistration(1, appInfoModelLoginCode);
                if (appInfoModelLoginCode != null) {
                    appInfoModelLoginCodeGetValue = appInfoModelLoginCode.getValue();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                LiveData<java.lang.Integer> appInfoModelVisibility = null;
                if (appInfoModel != null) {
                    appInfoModelVisibility = appInfoModel.getVisibility();
                }
                updateLiveDataRegistration(2, appInfoModelVisibility);
                // safeUnbox turns a null Integer, whether from a missing model, a missing LiveData
                // or an unset value, into 0, which is View.VISIBLE.
                androidxDatabindingViewDataBindingSafeUnboxAppInfoModelVisibilityGetValue = ViewDataBinding.safeUnbox(
                        appInfoModelVisibility != null ? appInfoModelVisibility.getValue() : null);
            }
            if ((dirtyFlags & 0x38L) != 0) {
                LiveData<java.lang.String> appInfoModelDeviceName = null;
                if (appInfoModel != null) {
                    appInfoModelDeviceName = appInfoModel.getDeviceName();
                }
                updateLiveDataRegistration(3, appInfoModelDeviceName);
                if (appInfoModelDeviceName != null) {
                    appInfoModelDeviceNameGetValue = appInfoModelDeviceName.getValue();
                }
                // The raw name is the format argument of R.string.DEVICE_NAME, so the view shows
                // the formatted resource string rather than the bare name; this also runs when the
                // value is null.
                appInfoModelDeviceNameGetValueDeviceNameResourcesGetStringRDEVICENAMEAppInfoModelDeviceNameGetValue = deviceName.getResources().getString(R.string.DEVICE_NAME, appInfoModelDeviceNameGetValue);
            }
        }
        // View writes come after all values are read and use the same masks, so each view is
        // touched only when its own bit, the model bit or the invalidate-all bit was set.
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.deviceIp, appInfoModelIpGetValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.deviceName, appInfoModelDeviceNameGetValueDeviceNameResourcesGetStringRDEVICENAMEAppInfoModelDeviceNameGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // The unboxed Integer goes straight to setVisibility, so the LiveData has to hold
            // View.VISIBLE, INVISIBLE or GONE.
            this.infoBg.setVisibility(androidxDatabindingViewDataBindingSafeUnboxAppInfoModelVisibilityGetValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.loginCode, appInfoModelLoginCodeGetValue);
        }
    }
}
