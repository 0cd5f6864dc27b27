/*
 * Gives typed references to the views with ids in the R.layout.bo_activity layout, and holds one
 * bindable AppInfoModel variable, so callers can reach the settings, login-code, version and
 * sharing views without looking them up by id. Each path to an instance goes through
 * ViewDataBinding: the inflate methods build the view tree from the layout, and the bind methods
 * wrap a root that was already inflated. The short inflate and bind overloads pass
 * DataBindingUtil.getDefaultComponent() on to the deprecated overloads, which take an explicit
 * component. Subclasses must implement setAppInfoModel, and getAppInfoModel returns whatever
 * mAppInfoModel holds.
 */
package com.quatalio.astros_server.miraair;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatalio.astros_server.viewModel.AppInfoModel;

/**
 * Abstract because setAppInfoModel has no body here, so every instance from inflate or bind is a
 * subclass that supplies it.
 */
public abstract class BOActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView airplayMsg;

  @NonNull
  public final CheckBox checkBoxLoginCodeDisplay;

  @NonNull
  public final LinearLayout checkVersion;

  @NonNull
  public final TextView checkVersionError;

  @NonNull
  public final View closeControlPanel;

  @NonNull
  public final TextView currentVersion;

  @NonNull
  public final TextView currentVersionTitle;

  @NonNull
  public final TextView deviceIp;

  @NonNull
  public final RelativeLayout deviceIpLayout;

  @NonNull
  public final TextView deviceIpTitle;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final EditText deviceNameInput;

  @NonNull
  public final RelativeLayout deviceNameInputLayout;

  @NonNull
  public final TextView deviceNameInputTitle;

  @NonNull
  public final RelativeLayout deviceNameLayout;

  @NonNull
  public final TextView deviceNameTitle;

  /**
   * disableAirplay, disableGoogleCast, disableMiracast, forceFullScreen, remoteView and touchBack
   * each come as three fields: a TextView, a plain View and a Switch with the OnOff suffix.
   * noDisturbMode follows the same pattern but has a Title TextView.
   */
  @NonNull
  public final TextView disableAirplay;

  @NonNull
  public final View disableAirplayIcon;

  @NonNull
  public final Switch disableAirplayOnOff;

  @NonNull
  public final TextView disableGoogleCast;

  @NonNull
  public final View disableGoogleCastIcon;

  @NonNull
  public final Switch disableGoogleCastOnOff;

  @NonNull
  public final TextView disableMiracast;

  @NonNull
  public final View disableMiracastIcon;

  @NonNull
  public final Switch disableMiracastOnOff;

  @NonNull
  public final TextView forceFullScreen;

  @NonNull
  public final View forceFullScreenIcon;

  @NonNull
  public final Switch forceFullScreenOnOff;

  @NonNull
  public final TextView fwVer;

  @NonNull
  public final TextView googlecastMsg;

  @NonNull
  public final TextView groupSharing;

  @NonNull
  public final RelativeLayout groupSharingLayout;

  @NonNull
  public final ImageView icGroupSharing;

  @NonNull
  public final ImageView icGroupSharingArrow;

  @NonNull
  public final ImageView icSoftwareUpdate;

  @NonNull
  public final ImageView icSoftwareUpdateArrow;

  @NonNull
  public final ImageView imgLoginFixed;

  @NonNull
  public final ImageView imgLoginRandom;

  @NonNull
  public final RelativeLayout infoBg;

  @NonNull
  public final LinearLayout llRadioFixed;

  @NonNull
  public final LinearLayout llRadioRandom;

  /**
   * The login-code fields run from loginCode to loginCodeTitle. loginCodeInputRadioGroup holds the
   * two RadioButtons, fixed and random, and llRadioFixed/llRadioRandom and
   * imgLoginFixed/imgLoginRandom are separate LinearLayout and ImageView pairs whose names match
   * those two choices.
   */
  @NonNull
  public final TextView loginCode;

  @NonNull
  public final EditText loginCodeInput;

  @NonNull
  public final RelativeLayout loginCodeInputDisplay;

  @NonNull
  public final View loginCodeInputDisplayDivider;

  @NonNull
  public final TextView loginCodeInputHint;

  @NonNull
  public final RelativeLayout loginCodeInputLayout;

  @NonNull
  public final RelativeLayout loginCodeInputLayout2;

  @NonNull
  public final View loginCodeInputLogo;

  @NonNull
  public final RadioButton loginCodeInputRadioFixed;

  @NonNull
  public final RadioGroup loginCodeInputRadioGroup;

  @NonNull
  public final RadioButton loginCodeInputRadioRandom;

  @NonNull
  public final Switch loginCodeInputSwitch;

  @NonNull
  public final TextView loginCodeInputTitle;

  @NonNull
  public final RelativeLayout loginCodeLayout;

  @NonNull
  public final TextView loginCodeTitle;

  @NonNull
  public final LinearLayout logoLayout;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RelativeLayout modFunLayout;

  @NonNull
  public final TextView newVersion;

  @NonNull
  public final LinearLayout newVersionLayout;

  @NonNull
  public final View noDisturbIcon;

  @NonNull
  public final View noDisturbModeIcon;

  @NonNull
  public final Switch noDisturbModeOnOff;

  @NonNull
  public final TextView noDisturbModeTitle;

  @NonNull
  public final View openReleaseNote;

  @NonNull
  public final View openSettingsPanel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout projectionLayout;

  @NonNull
  public final TextView remoteView;

  @NonNull
  public final View remoteViewIcon;

  @NonNull
  public final Switch remoteViewOnOff;

  @NonNull
  public final RelativeLayout settingsLayout;

  @NonNull
  public final LinearLayout settingsLogoLayout;

  @NonNull
  public final LinearLayout settingsPanel;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final TextView softwareUpdate;

  @NonNull
  public final RelativeLayout softwareUpdateLayout;

  @NonNull
  public final TextView textGroupSharingStatus;

  @NonNull
  public final TextView textSoftwareUpdateStatus;

  @NonNull
  public final LinearLayout thirdPartyProtocolMsg;

  @NonNull
  public final TextView touchBack;

  @NonNull
  public final View touchBackIcon;

  @NonNull
  public final Switch touchBackOnOff;

  @NonNull
  public final TextView trialVersionMsg;

  @NonNull
  public final TextView upgradeVersion;

  @NonNull
  public final View vcIconCamera;

  @NonNull
  public final LinearLayout vcIconLayout;

  @NonNull
  public final View vcIconMicrophone;

  @NonNull
  public final View vcIconSpeaker;

  @NonNull
  public final ImageView wallpaper;

  @Bindable
  protected AppInfoModel mAppInfoModel;

  /**
   * All view arguments are positional and their order must match the field list. Many share a type
   * (TextView, View, RelativeLayout), so swapping two of them still compiles but would attach a
   * field to the wrong view.
   */
  public BOActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView airplayMsg, CheckBox checkBoxLoginCodeDisplay, LinearLayout checkVersion,
      TextView checkVersionError, View closeControlPanel, TextView currentVersion,
      TextView currentVersionTitle, TextView deviceIp, RelativeLayout deviceIpLayout,
      TextView deviceIpTitle, TextView deviceName, EditText deviceNameInput,
      RelativeLayout deviceNameInputLayout, TextView deviceNameInputTitle,
      RelativeLayout deviceNameLayout, TextView deviceNameTitle, TextView disableAirplay,
      View disableAirplayIcon, Switch disableAirplayOnOff, TextView disableGoogleCast,
      View disableGoogleCastIcon, Switch disableGoogleCastOnOff, TextView disableMiracast,
      View disableMiracastIcon, Switch disableMiracastOnOff, TextView forceFullScreen,
      View forceFullScreenIcon, Switch forceFullScreenOnOff, TextView fwVer, TextView googlecastMsg,
      TextView groupSharing, RelativeLayout groupSharingLayout, ImageView icGroupSharing,
      ImageView icGroupSharingArrow, ImageView icSoftwareUpdate, ImageView icSoftwareUpdateArrow,
      ImageView imgLoginFixed, ImageView imgLoginRandom, RelativeLayout infoBg,
      LinearLayout llRadioFixed, LinearLayout llRadioRandom, TextView loginCode,
      EditText loginCodeInput, RelativeLayout loginCodeInputDisplay,
      View loginCodeInputDisplayDivider, TextView loginCodeInputHint,
      RelativeLayout loginCodeInputLayout, RelativeLayout loginCodeInputLayout2,
      View loginCodeInputLogo, RadioButton loginCodeInputRadioFixed,
      RadioGroup loginCodeInputRadioGroup, RadioButton loginCodeInputRadioRandom,
      Switch loginCodeInputSwitch, TextView loginCodeInputTitle, RelativeLayout loginCodeLayout,
      TextView loginCodeTitle, LinearLayout logoLayout, RelativeLayout mainLayout,
      RelativeLayout modFunLayout, TextView newVersion, LinearLayout newVersionLayout,
      View noDisturbIcon, View noDisturbModeIcon, Switch noDisturbModeOnOff,
      TextView noDisturbModeTitle, View openReleaseNote, View openSettingsPanel,
      ProgressBar progressBar, RelativeLayout projectionLayout, TextView remoteView,
      View remoteViewIcon, Switch remoteViewOnOff, RelativeLayout settingsLayout,
      LinearLayout settingsLogoLayout, LinearLayout settingsPanel, TextView settingsTitle,
      TextView softwareUpdate, RelativeLayout softwareUpdateLayout,
      TextView textGroupSharingStatus, TextView textSoftwareUpdateStatus,
      LinearLayout thirdPartyProtocolMsg, TextView touchBack, View touchBackIcon,
      Switch touchBackOnOff, TextView trialVersionMsg, TextView upgradeVersion, View vcIconCamera,
      LinearLayout vcIconLayout, View vcIconMicrophone, View vcIconSpeaker, ImageView wallpaper) {
    // Java requires this call before any field assignment. It passes the binding component, the
    // root view and _localFieldCount to ViewDataBinding, which sizes its tracking of observable
    // variables with that count.
    super(_bindingComponent, _root, _localFieldCount);
    this.airplayMsg = airplayMsg;
    this.checkBoxLoginCodeDisplay = checkBoxLoginCodeDisplay;
    this.checkVersion = checkVersion;
    this.checkVersionError = checkVersionError;
    this.closeControlPanel = closeControlPanel;
    this.currentVersion = currentVersion;
    this.currentVersionTitle = currentVersionTitle;
    this.deviceIp = deviceIp;
    this.deviceIpLayout = deviceIpLayout;
    this.deviceIpTitle = deviceIpTitle;
    this.deviceName = deviceName;
    this.deviceNameInput = deviceNameInput;
    this.deviceNameInputLayout = deviceNameInputLayout;
    this.deviceNameInputTitle = deviceNameInputTitle;
    this.deviceNameLayout = deviceNameLayout;
    this.deviceNameTitle = deviceNameTitle;
    this.disableAirplay = disableAirplay;
    this.disableAirplayIcon = disableAirplayIcon;
    this.disableAirplayOnOff = disableAirplayOnOff;
    this.disableGoogleCast = disableGoogleCast;
    this.disableGoogleCastIcon = disableGoogleCastIcon;
    this.disableGoogleCastOnOff = disableGoogleCastOnOff;
    this.disableMiracast = disableMiracast;
    this.disableMiracastIcon = disableMiracastIcon;
    this.disableMiracastOnOff = disableMiracastOnOff;
    this.forceFullScreen = forceFullScreen;
    this.forceFullScreenIcon = forceFullScreenIcon;
    this.forceFullScreenOnOff = forceFullScreenOnOff;
    this.fwVer = fwVer;
    this.googlecastMsg = googlecastMsg;
    this.groupSharing = groupSharing;
    this.groupSharingLayout = groupSharingLayout;
    this.icGroupSharing = icGroupSharing;
    this.icGroupSharingArrow = icGroupSharingArrow;
    this.icSoftwareUpdate = icSoftwareUpdate;
    this.icSoftwareUpdateArrow = icSoftwareUpdateArrow;
    this.imgLoginFixed = imgLoginFixed;
    this.imgLoginRandom = imgLoginRandom;
    this.infoBg = infoBg;
    this.llRadioFixed = llRadioFixed;
    this.llRadioRandom = llRadioRandom;
    this.loginCode = loginCode;
    this.loginCodeInput = loginCodeInput;
    this.loginCodeInputDisplay = loginCodeInputDisplay;
    this.loginCodeInputDisplayDivider = loginCodeInputDisplayDivider;
    this.loginCodeInputHint = loginCodeInputHint;
    this.loginCodeInputLayout = loginCodeInputLayout;
    this.loginCodeInputLayout2 = loginCodeInputLayout2;
    this.loginCodeInputLogo = loginCodeInputLogo;
    this.loginCodeInputRadioFixed = loginCodeInputRadioFixed;
    this.loginCodeInputRadioGroup = loginCodeInputRadioGroup;
    this.loginCodeInputRadioRandom = loginCodeInputRadioRandom;
    this.loginCodeInputSwitch = loginCodeInputSwitch;
    this.loginCodeInputTitle = loginCodeInputTitle;
    this.loginCodeLayout = loginCodeLayout;
    this.loginCodeTitle = loginCodeTitle;
    this.logoLayout = logoLayout;
    this.mainLayout = mainLayout;
    this.modFunLayout = modFunLayout;
    this.newVersion = newVersion;
    this.newVersionLayout = newVersionLayout;
    this.noDisturbIcon = noDisturbIcon;
    this.noDisturbModeIcon = noDisturbModeIcon;
    this.noDisturbModeOnOff = noDisturbModeOnOff;
    this.noDisturbModeTitle = noDisturbModeTitle;
    this.openReleaseNote = openReleaseNote;
    this.openSettingsPanel = openSettingsPanel;
    this.progressBar = progressBar;
    this.projectionLayout = projectionLayout;
    this.remoteView = remoteView;
    this.remoteViewIcon = remoteViewIcon;
    this.remoteViewOnOff = remoteViewOnOff;
    this.settingsLayout = settingsLayout;
    this.settingsLogoLayout = settingsLogoLayout;
    this.settingsPanel = settingsPanel;
    this.settingsTitle = settingsTitle;
    this.softwareUpdate = softwareUpdate;
    this.softwareUpdateLayout = softwareUpdateLayout;
    this.textGroupSharingStatus = textGroupSharingStatus;
    this.textSoftwareUpdateStatus = textSoftwareUpdateStatus;
    this.thirdPartyProtocolMsg = thirdPartyProtocolMsg;
    this.touchBack = touchBack;
    this.touchBackIcon = touchBackIcon;
    this.touchBackOnOff = touchBackOnOff;
    this.trialVersionMsg = trialVersionMsg;
    this.upgradeVersion = upgradeVersion;
    this.vcIconCamera = vcIconCamera;
    this.vcIconLayout = vcIconLayout;
    this.vcIconMicrophone = vcIconMicrophone;
    this.vcIconSpeaker = vcIconSpeaker;
    this.wallpaper = wallpaper;
  }

  public abstract void setAppInfoModel(@Nullable AppInfoModel appInfoModel);

  @Nullable
  public AppInfoModel getAppInfoModel() {
    // Returns the stored reference directly; it does not copy it, so changes through it affect the
    // shared model object.
    return mAppInfoModel;
  }

  @NonNull
  public static BOActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil, which makes it the same as the
    // four-argument overload with that component. When attachToRoot is true, root must not be
    // null, as LayoutInflater requires.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BOActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent. Through the overload it calls, this becomes a null root and attachToRoot
    // false, so the new tree stays detached and the caller must add or set it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static BOActivityBinding bind(@NonNull View view) {
    // Not marked @NonNull, unlike the inflate methods. It forwards to the two-argument bind with
    // the default component, and the layout id used there is R.layout.bo_activity, so the view
    // passed in must be the root of a tree inflated from that layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept for callers that pass their own binding component. The non-deprecated overloads are
   * wrappers that fill in the default component.
   */
  @Deprecated
  @NonNull
  public static BOActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.bo_activity under root with the given attachToRoot flag
    // and returns the binding created for that tree. The explicit type argument lets the result
    // come back already typed as BOActivityBinding.
    return ViewDataBinding.<BOActivityBinding>inflateInternal(inflater, R.layout.bo_activity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static BOActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, LayoutInflater cannot resolve the layout_ attributes of the top view
    // against a parent, so they take effect only once the caller adds the view to a container.
    return ViewDataBinding.<BOActivityBinding>inflateInternal(inflater, R.layout.bo_activity, null, false, component);
  }

  @Deprecated
  public static BOActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind(component, view, layoutId) is declared to return ViewDataBinding, so the
    // cast narrows it. The layout id tells it which binding type to create for the view.
    return (BOActivityBinding)bind(component, view, R.layout.bo_activity);
  }
}
