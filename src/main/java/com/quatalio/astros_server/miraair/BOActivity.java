/*
 * Runs the receiver's main screen. It shows the device name, IP and login code held in an
 * AppInfoModel, and it hosts a settings panel whose switches save choices to SPHelper and notify
 * BOServer. It also lets the user connect to other receivers through BOClientHelper, log in to
 * them and share the screen with them. Most settings changes write SPHelper and then post
 * "UpdateInfoEvent"; onMessageEvent handles it on the main thread, updateInfoBox copies the stored
 * values into the model's LiveData, and the observers set up in onCreate pass them on to BOServer,
 * AirplayServer, AGGoogleCastServer and the views. Group-sharing progress arrives as broadcasts
 * handled by mBOClientBroadcast, which fills the standby and connected maps and drives the
 * four-digit login pad. The static mInstance is set in onCreate and cleared in onDestroy, and
 * other classes and HomeKeyReceiver reach the screen through get(); overlay toasts and messages go
 * to OverlayWindowService only while SPHelper.serviceStatus() is true.
 */
package com.quatalio.astros_server.miraair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.BOClientHelper;
import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.groupsharing.GroupSharingConnectedAdapter;
import com.quatalio.astros_server.groupsharing.GroupSharingData;
import com.quatalio.astros_server.groupsharing.GroupSharingLoginCodeAdapter;
import com.quatalio.astros_server.groupsharing.GroupSharingStandbyListAdapter;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.miraair.service.IDataHandler;
import com.quatalio.astros_server.miraair.service.OTAService;
import com.quatalio.astros_server.miraair.service.OverlayWindowService;
import com.quatalio.astros_server.miraair.service.ScreenService;
import com.quatalio.astros_server.util.BOClientCommon;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.Util;
import com.quatalio.astros_server.viewModel.AppInfoModel;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as an IDataHandler, but its three onDataReady callbacks ignore what they get. All
 * screen state lives in public fields, which other classes reach through get().
 */
public class BOActivity extends AppCompatActivity implements IDataHandler {

    /**
     * Set in onCreate and cleared in onDestroy, so get() returns null before the first onCreate
     * and after onDestroy.
     */
    public static BOActivity mInstance = null;
    /**
     * The default uncaught-exception handler found at the first onCreate. It is static and filled
     * only while still null, so when the activity is created again the new wrapper chains to that
     * first handler rather than to the wrapper installed by the earlier instance.
     */
    private static Thread.UncaughtExceptionHandler previousHandler = null;
    /**
     * Handler on the thread that creates the activity, the main thread; it runs the login-code
     * runnable and the 3-second retry scheduled by updateInfoBox.
     */
    public final Handler mHandler = new Handler();
    /**
     * Last LoginCodeRunnable posted by the login-code-type observer. It is removed before a new
     * one is posted, so after several quick type changes only the newest is still pending.
     */
    public Runnable mRunnable = null;
    /**
     * Data binding created in onCreate; its AppInfoModel holds the displayed device name, login
     * code, login-code type and IP.
     */
    public BOActivityBinding mBinding = null;
    /**
     * Non-null from registerNsdService until unregisterNsdService. It doubles as the "already
     * registered" flag, whether or not the registration callback later reports success.
     */
    public NsdManager mNsdManager = null;
    public PowerManager mPowerManager = null;
    /**
     * Created in onCreate with reference counting off. This class only creates it; with counting
     * off, one release() undoes any number of acquire() calls.
     */
    public PowerManager.WakeLock mWakeLock = null;
    public View mIconCameraView = null;
    public View mIconMicphoneView = null;
    public View mIconMusicView = null;
    public View mIconVcView = null;
    public View mIconNDView = null; // No Disturb icon.

    public View mOpenSettingsBtn = null;
    public Switch mLoginCodeSwitchBtn = null;
    public Switch mTouchBackBtn = null;
    public Switch mRemoteViewBtn = null;
    public Switch mForceFullScreenBtn = null;
    public Switch mNdSwitchBtn = null; // No Disturb mode switch.
    public Switch mAirplaySwitchBtn = null;
    public Switch mGoogleCastSwitchBtn = null;
    public Switch mMiracastSwitchBtn = null;
    public LinearLayout mCheckVersionBtn = null;

    public EditText mDeviceNameEdit = null;
    public EditText mLoginCodeEdit = null;
    public TextView mCurrentVer = null;
    public CheckBox mLoginCodeDisplayBox = null;

    /**
     * Recomputed on every checkUsbDevice call and set back to false once BOServer.setVCAvailable
     * has been called.
     */
    public boolean mSendVC = true; // send VC status(camera, microphone, speaker).
    /**
     * Address and product name of the USB audio sink that checkUsbDevice found. checkUAC searches
     * the attached devices by this name, and setAudioOutputDevice receives both values; the
     * address is read only from Build.VERSION_CODES.P on, so below that it keeps its earlier
     * value.
     */
    public String mUACAddress = null;
    public String mUACName = null;

    /**
     * Intent of the last overlay request. Every toast or message method replaces it, and onDestroy
     * and onStopServiceEvent pass it to stopService, so stopping acts on whichever request came
     * last.
     */
    public Intent mServiceIntent = null;
    /**
     * Static, so every instance shares it and it survives recreation. onCreate resets it to -1,
     * the click handlers set it and then call updateSettingPanel, and onNewAppVersionEvent reads
     * it.
     */
    public static int mSettingsPanelState = -1; // -1:close 0:main 1:group sharing 2:software update
    /**
     * True between onPause and onResume. It is also written to SPHelper through setWpsIsPaused,
     * and onToastReceiverInfoEvent reads it through isPaused().
     */
    public boolean mIsPaused = false;

    /**
     * Standby device whose login pad is open, looked up by UID in mBOClientBroadcast. While it is
     * non-null, the pad's close button and resetLoginCodeUi disconnect it by MAC;
     * mLoginCodeLoadingRunnable only forgets it.
     */
    public GroupSharingData mLoginTargetDevice;
    public Switch mGroupSharingSwitch;
    public Switch mSoftwareUpdateSwitch;
    /**
     * Four slots of the login pad. onLoginCodeKeyPressed fills them left to right and CLEAR
     * empties them right to left; a slot with no text counts as free.
     */
    public TextView mLoginCodeDigit1;
    public TextView mLoginCodeDigit2;
    public TextView mLoginCodeDigit3;
    public TextView mLoginCodeDigit4;
    public RecyclerView mGroupSharingStandbyRecycler;
    public RecyclerView mGroupSharingConnectedRecycler;

    /**
     * Posts mLoginCodeLoadingRunnable 500 ms after a CONNECTED state is reported.
     */
    public Handler mDelayHandler = new Handler();

    /**
     * Closes the login pad once a connection is reported: it empties the digits, forgets the
     * target without disconnecting it, and hides the pad, its error row and the progress bar. It
     * runs 500 ms after BOCLIENTHELPER_SET_STATE reports CONNECTED, so the spinner stays up for
     * that half second.
     */
    public Runnable mLoginCodeLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            clearLoginCodeDigits();
            mLoginTargetDevice = null;
            setLoginCodeInputVisible(false);

            mLoginCodeErrorLayout.setVisibility(View.INVISIBLE);
            BOActivity.this.findViewById(R.id.progressbar_login_code_loading).setVisibility(View.GONE);
        }
    };

    public GroupSharingStandbyListAdapter mGroupSharingStandbyListAdapter;
    public GroupSharingConnectedAdapter mGroupSharingConnectedAdapter;
    /**
     * Raw maps from MAC to GroupSharingData, rebuilt from BOClientHelper's lists by
     * rebuildGroupSharingLists; entries that share a MAC collapse to the last one. The standby map
     * also turns a pin-code request's UID into a device.
     */
    public Map mGroupSharingStandbyMap = new HashMap();
    public Map mGroupSharingConnectedMap = new HashMap();
    /**
     * Connected-device limit. connectGroupSharingItem refuses a new connection once the connected
     * map holds 4, the standby adapter gets its limit mask at 4 or more, and the limit notice
     * appears when the connected count is exactly 4.
     */
    public final int MAX_GROUP_SHARING_COUNT = 4;
    /**
     * Time, in System.currentTimeMillis milliseconds, of the USB event that opened the current
     * camera wait window in checkUsbDevice. It starts at 0, so the first call that reaches the
     * wait logic opens a new window.
     */
    public long mLastUsbEventTime;
    /**
     * Camera, microphone and speaker states last passed to BOServer.setVCAvailable, all false at
     * first. checkUsbDevice compares the new states with them to see whether anything changed.
     */
    public boolean mLastSendVC_Camera;
    public boolean mLastSendVC_Microphone;
    public boolean mLastSendVC_Speaker;
    public IntentFilter mFilter;
    /**
     * Created by registerHomeKeyReceiver with mFilter and unregistered in onDestroy.
     */
    public HomeKeyReceiver mHomeKeyReceiver;
    /**
     * Error row and whole overlay of the login pad. They are bound in initGroupSharing, so
     * anything that touches them, such as resetLoginCodeUi, needs initGroupSharing to have run
     * first.
     */
    public LinearLayout mLoginCodeErrorLayout;
    public RelativeLayout mLoginCodeInputLayout;

    public Handler mGroupSharingErrorMsgHandler = new Handler();
    /**
     * Hides the group-sharing error row. showGroupSharingErrorMsg posts it 2000 ms after showing a
     * message and removes any earlier post first.
     */
    public Runnable mHideErrorMsgRunnable = new Runnable() {
        @Override
        public void run() {
            setGroupSharingErrorMsgVisible(false);
        }
    };
    /**
     * Retry step for a missing IP. updateInfoBox posts it 3000 ms ahead whenever no usable address
     * was found, and the UpdateInfoEvent it posts runs updateInfoBox again, so the lookup repeats
     * every 3 seconds until an address turns up.
     */
    public Runnable mUpdateInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // reset bo login_code and name when network is not ready.
            EventBusUtils.post("UpdateInfoEvent");
        }
    };
    /**
     * Radio images and their clickable rows for the random (dice) and fixed login-code modes.
     * setLoginCodeMode stores in each image's tag the drawable id it shows, and the row click
     * handlers read that tag to ignore a click on the mode already selected.
     */
    public ImageView mLoginDiceRadio;
    public ImageView mLoginFixedRadio;
    public LinearLayout mLoginDiceRadioLayout;
    public LinearLayout mLoginFixedRadioLayout;
    /**
     * Hides the whole icon group held in mIconVcView.
     */
    public Runnable mVcHideRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Hide VC icon");
            mIconVcView.setVisibility(View.GONE);
        }
    };

    /**
     * Only logs each outcome. A failed registration still leaves mNsdManager set, so
     * registerNsdService does not try again until unregisterNsdService clears it.
     */
    public NsdManager.RegistrationListener mNsdRegistrationListener = new NsdManager.RegistrationListener() {
        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            Log.i(TAG, "onServiceRegistered name:" + serviceInfo.getServiceName() + " port:" + serviceInfo.getPort());
        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.e(TAG, "onRegistrationFailed error code:" + errorCode);
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            Log.i(TAG, "onServiceUnregistered");
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.e(TAG, "onUnregistrationFailed error code:" + errorCode);
        }
    };

    private static final String TAG = "BOActivity";
    public Process mRuntimeProcess = null;
    /**
     * Window within which USB events count as one plug-in. A checkUsbDevice call more than 10000
     * ms after mLastUsbEventTime starts a new window.
     */
    private static final long DELIVER_USB_EVENT_INTERVAL = 10000;
    /**
     * How long to wait for the camera within one window: VC states are sent only once at least
     * 2000 ms separate the call from mLastUsbEventTime.
     */
    private static final long WAIT_UVC_CAMERA_START_TIME = 2000;

    /**
     * Returns the static instance, which is null before the first onCreate and after onDestroy.
     */
    public static BOActivity get() {
        return mInstance;
    }

    /**
     * Created and acquired by acquireMulticastLock during onCreate, and released in onDestroy if
     * still held. It is reference counted, so each acquire needs its own release.
     */
    public WifiManager.MulticastLock mMulticastLock = null;

    /**
     * Video, audio and image frames are all ignored; the video callback returns 0 to its caller.
     */
    @Override
    public int onDataReady(IDataHandler.VideoHeader header, byte[] data) {
        return 0;
    }

    @Override
    public void onDataReady(IDataHandler.AudioHeader header, byte[] data) {
    }

    @Override
    public void onDataReady(IDataHandler.ImageHeader header, byte[] data) {
    }

    /**
     * Shows at most one of three panels for mSettingsPanelState: -1 hides all, 0 shows the main
     * settings, 1 group sharing, 2 software update; any other value leaves visibility as it is.
     * Every call then runs resetLoginCodeUi, which uses views bound in initGroupSharing, so this
     * must not run before initGroupSharing. Moving between panels therefore also closes the login
     * pad and disconnects a device waiting for its code.
     */
    public final void updateSettingPanel() {
        Log.i(TAG, "updateSettingPanel:" + mSettingsPanelState);
        switch (mSettingsPanelState) {
            case -1:
                findViewById(R.id.ll_group_sharing).setVisibility(View.GONE);
                findViewById(R.id.ll_software_update).setVisibility(View.GONE);
                findViewById(R.id.settings_panel).setVisibility(View.GONE);
                break;
            case 0:
                findViewById(R.id.ll_group_sharing).setVisibility(View.GONE);
                findViewById(R.id.ll_software_update).setVisibility(View.GONE);
                findViewById(R.id.settings_panel).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.ll_group_sharing).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_software_update).setVisibility(View.GONE);
                findViewById(R.id.settings_panel).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.ll_group_sharing).setVisibility(View.GONE);
                findViewById(R.id.ll_software_update).setVisibility(View.VISIBLE);
                findViewById(R.id.settings_panel).setVisibility(View.GONE);

                // Default value should be gone. If we click check button. this view should be visible.
                findViewById(R.id.software_update_to_date).setVisibility(View.GONE);
                break;
        }

        // Call reset when any settings panel changes visibility.
        resetLoginCodeUi();
    }

    /**
     * Advertises this receiver over DNS-SD as "_beamop._tcp" on BOServer.PORT, using the stored
     * device name and TXT attributes taken from SPHelper, BOServer and Util. It does nothing while
     * mNsdManager is set, so a second call before unregisterNsdService keeps the old name.
     */
    public void registerNsdService() {
        if (mNsdManager != null)
            return;
        Log.i(TAG, "registerNsdService name:" + SPHelper.get().deviceName());
        final NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(SPHelper.get().deviceName());
        serviceInfo.setServiceType("_beamop._tcp");
        serviceInfo.setAttribute("appVer", "1.3.0.65");
        serviceInfo.setAttribute("protVer", BOServer.get().getSdkVersion());
        serviceInfo.setAttribute("vendor", "ExampleVendor");
        serviceInfo.setAttribute("model", SPHelper.get().modelName());
        serviceInfo.setAttribute("customer", "ExampleVendor");
        serviceInfo.setAttribute("mac", Util.getMac());
        serviceInfo.setPort(BOServer.PORT);
        // Gives BOServer the service name and the tail of NsdServiceInfo.toString(), starting one
        // character before the first "appVer". This relies on toString() listing the attributes,
        // with "appVer" as the first key set above.
        BOServer.get().setServiceInfo(serviceInfo.getServiceName(), serviceInfo.toString().substring(serviceInfo.toString().indexOf("appVer") - 1));
        mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mNsdRegistrationListener);
    }

    /**
     * Stops the advertisement and clears mNsdManager so that registerNsdService can run again,
     * then blocks the calling thread for one second, which freezes the UI for that second when
     * called on the main thread. Does nothing when nothing is registered.
     */
    public void unregisterNsdService() {
        if (mNsdManager != null) {
            Log.i(TAG, "unregisterNsdService");
            mNsdManager.unregisterService(mNsdRegistrationListener);
            mNsdManager = null;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the remembered USB audio sink as disconnected when no attached USB device matches
     * it. A product name matches when either string contains the other, e.g. remembered "USB Audio
     * Device" and attached "USB Audio". With no remembered name it returns at once, and mUACName
     * is not cleared afterwards.
     */
    public void checkUAC() {
        Log.i(TAG, "checkUAC");
        if (mUACName == null)
            return;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            String productName = device.getProductName();
            if (productName != null && (mUACName.contains(productName) ||
                    productName.contains(mUACName))) {
                Log.i(TAG, "the UAC device still connected");
                return;
            }
        }
        setAudioOutputDevice(false, mUACAddress, mUACName);
    }

    /**
     * Works out whether a camera, a microphone and a speaker are available and shows or hides
     * their icons. When the result should be reported, it passes it to BOServer.setVCAvailable and
     * remembers it. The whole method is skipped while the R.bool.supportUVC resource is false.
     */
    public void checkUsbDevice() {
        Log.i(TAG, "checkUsbDevice");
        Boolean support = getResources().getBoolean(R.bool.supportUVC);
        if (!support) {
            Log.i(TAG, "feature do not support video conference");
            return;
        }

        boolean containsUVC = hasUVC();
        // The camera counts only when the camera server runs and hasUVC finds a device. For
        // example, a UVC device plugged in while the server is still starting gives false.
        boolean cameraStatus = Util.isCameraServerWork() && containsUVC;
        mIconCameraView.setVisibility(cameraStatus ? View.VISIBLE : View.GONE);

        boolean musicStatus = false;
        boolean micphoneStatus = false;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "audioManager.getMode:" + audioManager.getMode());
        // Audio devices are examined only in MODE_NORMAL. In any other mode both audio states stay
        // false and their icons keep whatever visibility they had, yet those false values are
        // still compared and possibly sent below.
        if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
            // speaker
            AudioDeviceInfo[] speakerDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // Stops at the first USB output that is a sink, remembering its product name and, from
            // Build.VERSION_CODES.P on, its address. An HDMI sink met before it re-announces the
            // previously remembered USB sink through setAudioOutputDevice(true, ...), which
            // returns at once while no name is remembered. Outputs after the USB sink are not
            // visited.
            for (AudioDeviceInfo info : speakerDeviceInfos) {
                if (info.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    Log.i(TAG, "AudioDeviceInfo.TYPE_USB_DEVICE");
                    if (info.isSink()) {
                        Log.i(TAG, "isSink = " + info.getProductName());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            mUACAddress = info.getAddress();
                        mUACName = info.getProductName().toString();
                        musicStatus = true;
                        break;
                    }
                } else if (info.getType() == AudioDeviceInfo.TYPE_HDMI) {
                    Log.i(TAG, "AudioDeviceInfo.TYPE_HDMI");
                    if (info.isSink()) {
                        setAudioOutputDevice(true, mUACAddress, mUACName);
                    }
                } else if (info.getType() == AudioDeviceInfo.TYPE_HDMI_ARC) {
                    Log.i(TAG, "AudioDeviceInfo.TYPE_HDMI_ARC");
                } else {
                    int type = info.getType();
                }
            }

            // Fallback when no USB sink appeared among the audio outputs: any attached USB device
            // that Util.isSpeakerphone accepts counts as a speaker. This path changes neither
            // mUACName nor mUACAddress.
            if (!musicStatus) { // double check
                Log.e(TAG, "double check UAC by UsbManager: isSpeakerphone");
                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> devices = usbManager.getDeviceList();

                for (UsbDevice device : devices.values()) {
                    if (Util.isSpeakerphone(device))
                        musicStatus = true;
                }
            }
            mIconMusicView.setVisibility(musicStatus ? View.VISIBLE : View.GONE);

            // microphone
            AudioDeviceInfo[] microphoneDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            // A microphone is the first USB audio input that is a source; unlike the speaker,
            // nothing about it is remembered.
            for (AudioDeviceInfo info : microphoneDeviceInfos) {
                if (info.getType() == AudioDeviceInfo.TYPE_USB_DEVICE && info.isSource()) {
                    Log.i(TAG, "isSource = " + info.getProductName());
                    micphoneStatus = true;
                    break;
                }
            }

            // Same UsbManager fallback as for the speaker, using Util.isMicrophone.
            if (!micphoneStatus) { // double check
                Log.e(TAG, "double check UAC by UsbManager: isMicrophone");
                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> devices = usbManager.getDeviceList();

                for (UsbDevice device : devices.values()) {
                    if (Util.isMicrophone(device))
                        micphoneStatus = true;
                }
            }
            mIconMicphoneView.setVisibility(micphoneStatus ? View.VISIBLE : View.GONE);
        }

        // Unchanged states suppress sending. With last-sent values (true, false, true) and the
        // same three values now, mSendVC becomes false, though the camera-wait logic below may
        // turn it back on.
        if ((mLastSendVC_Camera == cameraStatus) && (mLastSendVC_Microphone == micphoneStatus) && (mLastSendVC_Speaker == musicStatus)) {
            Log.i(TAG, "UsbDevice state not change");
            mSendVC = false;
        } else {
            Log.i(TAG, "UsbDevice state change");
            mSendVC = true;
        }
        // UVC camera is heavy usage and start slower than UAC. hart code to delay 2sec.
        // send vc state to client if it is same action or in wait UVC camera work.
        Log.i(TAG, "isCameraServerWork:" + Util.isCameraServerWork());
        if (!Util.isCameraServerWork()) { // containUVC but Drive not ready.
            // While the camera server is not running, timing decides instead of the change check.
            // A call at t=0, long after the last event, opens a window (mLastUsbEventTime = 0) and
            // waits, since 0 < 2000. A call at t=2500 is inside the 10000 ms window, and 2500 >=
            // 2000, so it sends and moves mLastUsbEventTime to 2500. This method schedules no
            // later call itself, so the wait ends only when something calls it again.
            long now = System.currentTimeMillis();
            if ((now - mLastUsbEventTime) > DELIVER_USB_EVENT_INTERVAL) {
                Log.i(TAG, "not in one USB plug-in event");
                mLastUsbEventTime = now;
            }
            if ((now - mLastUsbEventTime) >= WAIT_UVC_CAMERA_START_TIME) {
                Log.i(TAG, "already wait for UVCCamera");
                mLastUsbEventTime = now;
                mSendVC = true;
            } else {
                Log.i(TAG, "wait UVCCamera Work for 2sec:" + mLastUsbEventTime);
                mSendVC = false;
            }
            // With no UVC device there is no camera to wait for, so in this branch the states are
            // sent on every call, changed or not.
            if (!containsUVC) {
                Log.i(TAG, "Usb devices only have UAC");
                mSendVC = true;
            }
        }
        Log.i(TAG, "mSendVC:" + mSendVC);

        // Sends the three states, stores them as the last-sent values and clears the flag, so the
        // next call starts again from the change check.
        if (mSendVC) {
            if (micphoneStatus && musicStatus)
                BOServer.get().isVCStreamOccupied();
            Log.i(TAG, "setVCAvailable, hasCamera:" + cameraStatus + ", hasMicrophone:" + micphoneStatus + ", hasSpeakerphone:" + musicStatus);
            BOServer.get().setVCAvailable(cameraStatus, micphoneStatus, musicStatus);
            mLastSendVC_Camera = cameraStatus;
            mLastSendVC_Microphone = micphoneStatus;
            mLastSendVC_Speaker = musicStatus;
            mSendVC = false;
        }
    }

    /**
     * Returns true as soon as one attached USB device passes Util.isUVC, skipping the device whose
     * ids equal Util.RTK_DEVICE_VENDOR_ID and Util.RTK_DEVICE_PRODUCT_ID. An empty device list
     * gives false.
     */
    public boolean hasUVC() {
        boolean ret = false;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            if ((device.getVendorId() == Util.RTK_DEVICE_VENDOR_ID) && (device.getProductId() == Util.RTK_DEVICE_PRODUCT_ID)) // this device is not counted as UVC
                continue;
            if (Util.isUVC(device)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Asks OverlayWindowService to remove every message, but only while SPHelper.serviceStatus()
     * is true, which is not the case while no-disturb mode is on.
     */
    public void onRemoveAllMsgEvent() {
        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("RemoveAllMsg");
            Util.startService(this, mServiceIntent);
        }
    }

    /**
     * Lets the app receive multicast packets over Wi-Fi. Each call creates a new lock and replaces
     * the field, so onDestroy can release only the most recent one; onCreate calls it once per
     * instance.
     */
    public final void acquireMulticastLock() {
        Log.d(TAG, ">>>>>> ACQUIRE MULTICAST LOCK <<<<<<");

        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifi.createMulticastLock("MULTICAST_LOCK");
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }

    /**
     * Shows errorMsg in place of the group-sharing title for 2 seconds. Removing the pending hide
     * first restarts the timer, so when two errors arrive 1.5 s apart the second stays visible a
     * full 2 s rather than vanishing after 0.5 s.
     */
    public final void showGroupSharingErrorMsg(String errorMsg) {
        mGroupSharingErrorMsgHandler.removeCallbacks(mHideErrorMsgRunnable);
        setGroupSharingErrorMsgVisible(true);
        ((TextView) findViewById(R.id.gs_error_msg)).setText(errorMsg);
        mGroupSharingErrorMsgHandler.postDelayed(mHideErrorMsgRunnable, 2000);
    }

    /**
     * Swaps the group-sharing title row and the error row; hiding the error row also empties its
     * text.
     */
    public final void setGroupSharingErrorMsgVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.ll_group_sharing_title).setVisibility(View.GONE);
            findViewById(R.id.rl_group_sharing_error_msg).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.gs_error_msg)).setText("");
            findViewById(R.id.ll_group_sharing_title).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_group_sharing_error_msg).setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the login pad overlay. While it is open, the group-sharing content and title
     * are dimmed to 40 % and the title view is disabled; closing restores both.
     */
    public final void setLoginCodeInputVisible(boolean b) {
        if (b) {
            mLoginCodeInputLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.ll_group_sharing_main).setAlpha(0.4f);
            findViewById(R.id.ll_group_sharing_title).setAlpha(0.4f);
            findViewById(R.id.ll_group_sharing_title).setEnabled(false);
        } else {
            mLoginCodeInputLayout.setVisibility(View.GONE);

            findViewById(R.id.ll_group_sharing_main).setAlpha(1.0f);
            findViewById(R.id.ll_group_sharing_title).setAlpha(1.0f);
            findViewById(R.id.ll_group_sharing_title).setEnabled(true);
        }
    }

    /**
     * Pushes both maps into their adapters, in HashMap iteration order. The standby adapter's
     * limit mask, true once 4 or more devices are connected, is set before its items are replaced.
     */
    public final void refreshGroupSharingAdapters() {
        mGroupSharingStandbyListAdapter.setLimitMask(mGroupSharingConnectedMap.size() >= MAX_GROUP_SHARING_COUNT);
        ArrayList<GroupSharingData> standbyList = new ArrayList<>(mGroupSharingStandbyMap.size());
        standbyList.addAll(mGroupSharingStandbyMap.values());
        ArrayList<GroupSharingData> connectedList = new ArrayList<>(mGroupSharingConnectedMap.size());
        connectedList.addAll(mGroupSharingConnectedMap.values());
        mGroupSharingStandbyListAdapter.addAllItem(standbyList);
        mGroupSharingConnectedAdapter.addAllItem(connectedList);
    }

    /**
     * Handles a key of the login-pad grid: positions 0 to 8 enter digits 1 to 9, position 9 is
     * CLEAR and position 10 enters 0. A digit goes into the first free slot, and filling the
     * fourth sends the joined code; for example, positions 0, 4, 10, 2 enter 1, 5, 0, 3 and log in
     * with "1503". Once all four slots are full, digit keys change nothing, so a code must be
     * cleared, by CLEAR or by the login-failed handler, before a new try.
     */
    public final void onLoginCodeKeyPressed(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8://1~9
                String digit = String.valueOf(position + 1);
                if (mLoginCodeDigit1.getText().equals("")) {
                    mLoginCodeDigit1.setText(digit);
                    // Typing the first digit hides the error row, so a failed attempt's message
                    // stays up until a new code is begun.
                    mLoginCodeErrorLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                if (mLoginCodeDigit2.getText().equals("")) {
                    mLoginCodeDigit2.setText(digit);
                    break;
                }
                if (mLoginCodeDigit3.getText().equals("")) {
                    mLoginCodeDigit3.setText(digit);
                    break;
                }
                if (mLoginCodeDigit4.getText().equals("")) {
                    mLoginCodeDigit4.setText(digit);
                    String loginCode = mLoginCodeDigit1.getText().toString() +
                            mLoginCodeDigit2.getText().toString() +
                            mLoginCodeDigit3.getText().toString() +
                            mLoginCodeDigit4.getText().toString();
                    // Uses mLoginTargetDevice, which is set when the pin-code request arrives, or
                    // else the UID that asked for the code. Once all four slots are full, further digit keys change nothing until a slot
                    // is cleared.
                    BOClientHelper.SharedInstance().logIn(mLoginTargetDevice != null ? mLoginTargetDevice.getMac() : BOClientHelper.SharedInstance().mPinCodeDevUID, loginCode);
                }
                break;
            // Walks from slot four back to slot one and empties the first filled slot it finds; on
            // an empty pad it does nothing.
            case 9://CLEAR
                if (!mLoginCodeDigit4.getText().equals("")) {
                    mLoginCodeDigit4.setText("");
                    break;
                }
                if (!mLoginCodeDigit3.getText().equals("")) {
                    mLoginCodeDigit3.setText("");
                    break;
                }
                if (!mLoginCodeDigit2.getText().equals("")) {
                    mLoginCodeDigit2.setText("");
                    break;
                }
                if (!mLoginCodeDigit1.getText().equals("")) {
                    mLoginCodeDigit1.setText("");
                    break;
                }
                break;
            case 10:
            default:
                // position 10 is 0, any other position enters an empty digit
                String otherDigit = (position == 10) ? "0" : "";
                if (mLoginCodeDigit1.getText().equals("")) {
                    mLoginCodeDigit1.setText(otherDigit);
                    mLoginCodeErrorLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                if (mLoginCodeDigit2.getText().equals("")) {
                    mLoginCodeDigit2.setText(otherDigit);
                    break;
                }
                if (mLoginCodeDigit3.getText().equals("")) {
                    mLoginCodeDigit3.setText(otherDigit);
                    break;
                }
                if (mLoginCodeDigit4.getText().equals("")) {
                    mLoginCodeDigit4.setText(otherDigit);
                    String loginCode = mLoginCodeDigit1.getText().toString() +
                            mLoginCodeDigit2.getText().toString() +
                            mLoginCodeDigit3.getText().toString() +
                            mLoginCodeDigit4.getText().toString();
                    BOClientHelper.SharedInstance().logIn(mLoginTargetDevice != null ? mLoginTargetDevice.getMac() : BOClientHelper.SharedInstance().mPinCodeDevUID, loginCode);
                }
                break;
        }
    }

    /**
     * Selects the random radio (isDice true) or the fixed one, storing in each image's tag the
     * drawable id it now shows so the row click handlers can tell which mode is selected. Random
     * mode hides the code edit box with its hint and logo; fixed mode shows them.
     */
    public final void setLoginCodeMode(boolean isDice) {
        Integer codeR = R.drawable.radio_login_none;
        Integer selectR = R.drawable.radio_login_select;
        if (isDice) {
            mLoginDiceRadio.setImageResource(R.drawable.radio_login_select);
            mLoginFixedRadio.setImageResource(R.drawable.radio_login_none);
            mLoginDiceRadio.setTag(selectR);
            mLoginFixedRadio.setTag(codeR);

            mLoginCodeEdit.setVisibility(View.INVISIBLE);
            findViewById(R.id.login_code_input_hint).setVisibility(View.INVISIBLE);
            findViewById(R.id.login_code_input_logo).setVisibility(View.INVISIBLE);
        } else {
            mLoginDiceRadio.setImageResource(R.drawable.radio_login_none);
            mLoginFixedRadio.setImageResource(R.drawable.radio_login_select);
            mLoginDiceRadio.setTag(codeR);
            mLoginFixedRadio.setTag(selectR);

            mLoginCodeEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.login_code_input_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.login_code_input_logo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the stored device name and login code back into the two edit boxes when they differ, so
     * text typed but never confirmed with the editor action is dropped. onPause calls it.
     */
    public final void syncInputsToPrefs() {
        String deviceName = SPHelper.get().deviceName();
        String EditTextContent = mDeviceNameEdit.getText().toString();
        if (!EditTextContent.equals(deviceName))
            mDeviceNameEdit.setText(deviceName);
        String loginCode = SPHelper.get().loginCode();
        EditTextContent = mLoginCodeEdit.getText().toString();
        if (!EditTextContent.equals(loginCode))
            mLoginCodeEdit.setText(loginCode);
    }

    /**
     * Rebuilds both maps from BOClientHelper's standby and connected lists. Each entry is copied
     * into a new GroupSharingData keyed by MAC, and entries whose device name equals this
     * receiver's own name are left out; a null helper list leaves its map empty.
     * mBOClientBroadcast calls this while holding mStandbyListMutex.
     */
    public final void rebuildGroupSharingLists() {
        mGroupSharingConnectedMap.clear();
        mGroupSharingStandbyMap.clear();
        if (BOClientHelper.SharedInstance().mStandbyList != null) {
            for (GroupSharingData gsd : BOClientHelper.SharedInstance().mStandbyList) {
                GroupSharingData data = new GroupSharingData(
                        gsd.getGsid(),
                        gsd.getDeviceName(),
                        gsd.getMac(),
                        gsd.getIp(),
                        gsd.getState()
                );
                String deviceName = SPHelper.get().deviceName();
                if (!gsd.getDeviceName().equals(deviceName)) {
                    mGroupSharingStandbyMap.put(data.getMac(), data);
                }
            }
        }
        if (BOClientHelper.SharedInstance().mConnectedList != null) {
            for (GroupSharingData gsd : BOClientHelper.SharedInstance().mConnectedList) {
                GroupSharingData data = new GroupSharingData(
                        gsd.getGsid(),
                        gsd.getDeviceName(),
                        gsd.getMac(),
                        gsd.getIp(),
                        gsd.getState()
                );
                String deviceName = SPHelper.get().deviceName();
                if (!gsd.getDeviceName().equals(deviceName)) {
                    mGroupSharingConnectedMap.put(data.getMac(), data);
                }
            }
        }
        refreshGroupSharingAdapters();
    }

    /**
     * OnConnectedCount calls this, disabling the switch and dimming it to 40 % while at least one
     * device is connected, so group sharing can be turned off only when none is.
     */
    public final void setGroupSharingEnabled(boolean enabled) {
        if (enabled) {
            mGroupSharingSwitch.setAlpha(1f);
            mGroupSharingSwitch.setEnabled(true);
        } else {
            mGroupSharingSwitch.setAlpha(0.4f);
            mGroupSharingSwitch.setEnabled(false);
        }
    }

    public String loginCode() {
        return mBinding.getAppInfoModel().getLoginCode().getValue();
    }

    /**
     * Asks ScreenService, through the current instance, to refresh the device list.
     */
    public final void updateDeviceList() {
        ScreenService.startActionUpdateDeviceList(get());
    }

    /**
     * Starts a connection to the standby row at pos and at once asks ScreenService to log in to it
     * with an empty code. It is refused once 4 devices are connected. A later
     * BOCLIENTHELPER_SET_PIN_CODE_CONFIG broadcast with a type other than 1 opens the login pad
     * for the code.
     */
    public final void connectGroupSharingItem(int pos) {
        if (mGroupSharingConnectedMap.size() >= MAX_GROUP_SHARING_COUNT) {
            Log.i(TAG, "group sharing limit count : " + MAX_GROUP_SHARING_COUNT);
            return;
        }
        GroupSharingData item = mGroupSharingStandbyListAdapter.getItemData(pos);
        Log.d(TAG, "GroupSharingConnect mac: " + item.getMac());
        ScreenService.startActionConnect(get(), item.getGsid());
        ScreenService.setActionLogIn(get(), item.getGsid(), "");
    }

    /**
     * Asks ScreenService to disconnect the connected row at pos, identified by its gsid.
     */
    public final void disconnectConnectedItem(int pos) {
        GroupSharingData item = mGroupSharingConnectedAdapter.getItemData(pos);
        Log.d(TAG, "GroupSharingDisconnect mac: " + item.getMac());
        ScreenService.startActionDisconnect(get(), item.getGsid());
    }

    /**
     * Starts sharing to a connected device: the helper is told to play and unmute that gsid, then
     * ScreenService starts screen capture with the projection result data kept by BOServerService.
     */
    public final void playGroupSharing(GroupSharingData item) {
        Log.d(TAG, "GroupSharingPlay mac: " + item.getMac());
        Log.d(TAG, item.getMac() + " >>> Start Sharing..." + item.getState());

        BOClientHelper.SharedInstance().play(item.getGsid(), 1);
        BOClientHelper.SharedInstance().unmute(item.getGsid());
        ScreenService.startActionStart(get(), BOServerService.get().getScreenCaptureResultData());
    }

    /**
     * Stops sharing to one device and does nothing when its gsid is empty. ScreenService's capture
     * is stopped as a whole before the helper stops that gsid.
     */
    public final void stopSharingDevice(GroupSharingData item) {
        Log.d(TAG, "GroupSharingStop mac: " + item.getMac());
        Log.d(TAG, item.getMac() + " >>> Stop Sharing..." + item.getState());
        if (!item.getGsid().isEmpty()) {
            ScreenService.startActionStop(get());
            BOClientHelper.SharedInstance().stop(item.getGsid());
        }
    }

    /**
     * Tells the helper to stop every connected gsid. Unlike stopSharingDevice, it neither calls
     * ScreenService.startActionStop nor skips empty gsids.
     */
    public final void stopAllSharing() {
        Iterator<GroupSharingData> iterator = mGroupSharingConnectedMap.values().iterator();
        while (iterator.hasNext()) {
            BOClientHelper.SharedInstance().stop(iterator.next().getGsid());
        }
    }

    /**
     * Posted to the UI thread, so the background thread in setDefaultStationName can call it.
     */
    public void setWifiEnabled(boolean b) {
        Log.i(TAG, "setWifiEnabled:" + b);
        runOnUiThread(() -> {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(b);
        });
    }

    /**
     * Builds "Airplay error:<err>" on the UI thread, so it may be called from any thread.
     */
    public void showAirplayMsg(int err) {
        Log.d(TAG, "showAirplayMsg err:" + err);
        runOnUiThread(() -> {
            TextView ll = findViewById(R.id.airplay_msg);
            ll.setText(String.format("Airplay error:%d", err));
            ll.setVisibility(View.GONE);
        });
    }

    /**
     * Unlike showAirplayMsg, it touches the view directly, so it must run on the main thread, as
     * it does when reached through onMessageEvent.
     */
    public void showGooglecastMsg(int err) {
        Log.d(TAG, "showGooglecastMsg err:" + err);
        TextView ll = findViewById(R.id.googlecast_msg);
        ll.setText(String.format("Googlecast error:%d", err));
        ll.setVisibility(View.GONE);
    }

    public void showTrialVersionMsg() {
        Log.d(TAG, "showTrialVersionMsg");
        runOnUiThread(() -> {
            TextView ll = findViewById(R.id.trial_version_msg);
            ll.setText(getString(R.string.TRIAL_VERSION));
            ll.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Builds the screen in a fixed order. First come the broadcast receiver and multicast lock,
     * then the static instance and EventBus registration, the crash-logging handler, the data
     * binding with its observers and the settings controls. Last come the home-key receiver,
     * initGroupSharing and updateSettingPanel, and updateSettingPanel must stay after
     * initGroupSharing because resetLoginCodeUi uses the login-pad views bound there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo_activity);

        registerBroadcastReceivers();

        acquireMulticastLock();
        mInstance = this;
        // Initialises the utilcode library with the application; NetworkUtils in updateInfoBox
        // depends on it.
        Utils.init(getApplication());
        EventBusUtils.register(this);

        // Replaces the process-wide default handler. An uncaught exception on any thread is
        // logged and then passed on to the previous default handler.
        if (previousHandler == null)
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                Log.d(TAG, "uncaughtException: " + e.getLocalizedMessage());
                // Forwarding keeps the platform's usual crash handling after the log line; with no
                // earlier handler, the exception is only logged.
                if (previousHandler != null)
                    previousHandler.uncaughtException(t, e);
            }
        });

        // bind UI
        mBinding = DataBindingUtil.setContentView(this, R.layout.bo_activity);
        Log.d(TAG, "mBinding: " + mBinding);
        mIconCameraView = mBinding.vcIconCamera;
        mIconMicphoneView = mBinding.vcIconMicrophone;
        mIconMusicView = mBinding.vcIconSpeaker;
        mIconVcView = mBinding.vcIconLayout;
        // ViewModelProviders keeps one AppInfoModel per activity scope, and LiveData replays its
        // current value to new observers, so after recreation the observers below see the earlier
        // values again.
        final AppInfoModel model = ViewModelProviders.of(this).get(AppInfoModel.class);
        mBinding.setAppInfoModel(model);
        // Runs whenever the model's device name changes. BOServer is always renamed, AirplayServer
        // and AGGoogleCastServer only when they report being available, and then the on-screen
        // name is updated.
        mBinding.getAppInfoModel().getDeviceName().observe(this, aDeviceName -> {
            Log.i(TAG, "mBinding.AppInfoModel.aDeviceName:" + aDeviceName);
            BOServer.get().rename(aDeviceName);
            if (AirplayServer.get().isAvailable()) {
                AirplayServer.get().rename(aDeviceName);
            }
            if (AGGoogleCastServer.get().isAvailable()) {
                AGGoogleCastServer.get().rename(aDeviceName);
            }
            ((TextView) findViewById(R.id.device_name)).setText(aDeviceName);
        });

        // On each login-code-type change, cancels any LoginCodeRunnable that has not run yet and
        // posts a new one with no delay. It runs on a later pass of the main loop, so only the
        // last of several quick changes takes effect.
        mBinding.getAppInfoModel().getLoginCodeType().observe(this, aLoginCodeType -> {
            Log.i(TAG, "mBinding.AppInfoModel.aLoginCodeType:" + aLoginCodeType);

            mHandler.removeCallbacks(mRunnable);
            // Applies one login-code type. It picks the code to publish, updates AirplayServer's
            // password, the model and BOServer, and then shows or hides the code box.
            class LoginCodeRunnable implements Runnable {
                private Integer codeType;
                public LoginCodeRunnable(Integer codeType) {
                    this.codeType = codeType;
                }
                public void run() {
                    String loginCode = "";
                    String codeText = "";
                    RelativeLayout ll = findViewById(R.id.login_code_layout);
                    TextView codeView = findViewById(R.id.login_code);

                    // codeType is used as an index into LoginCodeType, so it must be one of its
                    // ordinals, which is what setLoginCodeType receives everywhere in this class.
                    BOServer.LoginCodeType type = BOServer.LoginCodeType.values()[codeType];
                    switch (type) {
                        // FIXED publishes the stored code and clears the random code. RANDOM
                        // publishes it and also stores it as the random code. Any other type
                        // publishes an empty code and clears the random code.
                        case FIXED:
                            loginCode = SPHelper.get().loginCode();
                            codeText = String.format("%s", loginCode);
                            SPHelper.get().setRandomCode("");
                            break;
                        case RANDOM:
                            loginCode = SPHelper.get().loginCode();
                            codeText = String.format("%s", loginCode);
                            SPHelper.get().setRandomCode(loginCode);
                            break;
                        default:
                            codeText = String.format("%s", "");
                            SPHelper.get().setRandomCode("");
                            break;
                    }
                    // Stops when the label already shows this code, leaving AirplayServer, the
                    // model and BOServer as they were. For example, with type DISABLE and an empty
                    // label, loginCode is empty and matches, so even the code box visibility stays
                    // untouched.
                    if(codeView.getText().toString().equals(loginCode)) {
                        return;
                    }
                    if (getResources().getBoolean(R.bool.supportAirplay)) {
                        AirplayServer.get().setPassword(loginCode);
                    }
                    Log.i(TAG, "airplayModule setPassword codeType:" + codeType);

                    // Setting the model's code fires the login-code observer, which writes it into
                    // the label and the edit box.
                    mBinding.getAppInfoModel().getLoginCode().setValue(codeText);
                    BOServer.get().setLoginCode(loginCode);

                    ll.setVisibility(View.GONE);
                    // The box stays hidden for DISABLE or an empty code; otherwise its visibility
                    // follows the stored display-login-code preference.
                    if (codeType == BOServer.LoginCodeType.DISABLE.ordinal() || loginCode.isEmpty())
                        return;
                    ll.setVisibility(View.VISIBLE);
                    ll.setVisibility(SPHelper.get().allowLoginCodeDisplay() ? View.VISIBLE : View.GONE);
                }
            }
            mRunnable = new LoginCodeRunnable(aLoginCodeType);
            mHandler.postDelayed(mRunnable, 0);
        });
        // Copies each new login code into the label and into the settings edit box, replacing
        // anything typed there.
        mBinding.getAppInfoModel().getLoginCode().observe(this, aLoginCode -> {
            Log.i(TAG, "mBinding.AppInfoModel.aLoginCode changed");
            TextView codeView = findViewById(R.id.login_code);
            codeView.setText(aLoginCode);
            mLoginCodeEdit.setText(aLoginCode);
        });
        mBinding.getAppInfoModel().getIp().observe(this, aIp -> {
            Log.i(TAG, "mBinding.AppInfoModel.aIp:" + aIp);
            TextView ipView = findViewById(R.id.device_ip);
            ipView.setText(aIp);
        });

        TextView verText = (TextView) BOActivity.this.findViewById(R.id.fw_ver);
        verText.setText("v.1.3.0.65");

        mPowerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired;
        // the lock is tagged with this class's canonical name.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                this.getClass().getCanonicalName());
        mWakeLock.setReferenceCounted(false);

        // update info box
        int width = getResources().getDisplayMetrics().widthPixels;
        // The info background takes 81 % of the screen width and 14 % of its height, in whole
        // pixels; for example, 1920 x 1080 gives 1555 x 151.
        int height = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) BOActivity.this.findViewById(R.id.info_bg).getLayoutParams();
        params.width = width * 81 / 100;
        params.height = height * 14 / 100;
        (BOActivity.this.findViewById(R.id.info_bg)).setLayoutParams(params);

        // The panel starts closed. The settings button toggles between closed (-1) and main (0),
        // so pressing it on a sub-panel (1 or 2) closes everything, and tapping the main layout
        // closes it too.
        mSettingsPanelState = -1;
        (mOpenSettingsBtn = findViewById(R.id.open_settings_panel)).setOnClickListener(view -> {
            mSettingsPanelState = (mSettingsPanelState == -1) ? 0 : -1;
            updateSettingPanel();
        });

        findViewById(R.id.main_layout).setOnClickListener(view -> {
            mSettingsPanelState = -1;
            updateSettingPanel();
        });

        (mTouchBackBtn = findViewById(R.id.touchBack_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Saves the touch-back choice. The setChecked below fires this listener only if the
            // stored value differs from the switch's current state.
            compoundButton.setChecked(isChecked);
            SPHelper.get().setAllowTouchBack(isChecked);
        });
        mTouchBackBtn.setChecked(SPHelper.get().allowTouchBack());

        (mDeviceNameEdit = findViewById(R.id.device_name_input)).setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Confirming the device name trims it and falls back to the stored name when it is
            // empty, so this path never saves a blank name. The result is stored, shown and
            // announced with UpdateInfoEvent, and the keyboard is hidden. Returning true consumes
            // these actions; other actions fall through.
            Log.i(TAG, "mDeviceNameEdit, onEditorAction, actionId:" + actionId);
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                String deviceName = mDeviceNameEdit.getText().toString().trim();
                if (deviceName.isEmpty()) {
                    Log.i(TAG, "mDeviceNameEdit, input is empty, so use before value");
                    deviceName = SPHelper.get().deviceName();
                }
                SPHelper.get().setDeviceName(deviceName);
                mDeviceNameEdit.setText(deviceName);

                EventBusUtils.post("UpdateInfoEvent");

                InputMethodManager imm = (InputMethodManager) BOActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                View viewCurFocus = get().getCurrentFocus();
                if (viewCurFocus != null)
                    imm.hideSoftInputFromWindow(viewCurFocus.getWindowToken(), 0);

                return true;
            }
            return false;
        });
        mDeviceNameEdit.setText(SPHelper.get().deviceName());
        // Appends a filter to the existing ones that drops inserted text only when it is exactly
        // ":", because matches compares the whole string. Typing ":" is blocked, but pasting "a:b"
        // keeps its colon.
        InputFilter[] filters = mDeviceNameEdit.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().matches(":"))
                    return "";
                else
                    return source;
            }
        };
        mDeviceNameEdit.setFilters(newFilters);

        (mLoginCodeEdit = findViewById(R.id.login_code_input)).setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Confirming the login code hides the keyboard. An empty box stores DISABLE and turns
            // the switch off, whose listener stores the same empty, disabled state if it was on.
            // Anything else stores FIXED and is parsed and padded to at least four digits: "42"
            // becomes "0042", "12345" stays "12345", and "abc" fails to parse and becomes "0000".
            // The result is stored, written back and announced.
            Log.i(TAG, "mLoginCodeEdit, onEditorAction, actionId:" + actionId);
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) BOActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                View viewCurFocus = get().getCurrentFocus();
                if (viewCurFocus != null)
                    imm.hideSoftInputFromWindow(viewCurFocus.getWindowToken(), 0);

                String loginCode = mLoginCodeEdit.getText().toString();
                // input null login code means disable.
                if (loginCode.isEmpty()) {
                    SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.DISABLE.ordinal());
                    mLoginCodeSwitchBtn.setChecked(false);
                } else {
                    SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.FIXED.ordinal());
                    int code = 0;
                    try {
                        code = Integer.parseInt(loginCode);
                    } catch (Exception e) {
                        Log.e(TAG, "loginCode parseInt failed");
                        e.printStackTrace();
                    }
                    loginCode = String.format(Locale.getDefault(), "%04d", code);
                }
                SPHelper.get().setLoginCode(loginCode);
                mLoginCodeEdit.setText(loginCode);

                EventBusUtils.post("UpdateInfoEvent");

                return true;
            }
            return false;
        });

        (mLoginCodeSwitchBtn = findViewById(R.id.login_code_input_switch)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Turning login codes on shows their rows. With no stored code it generates one with
            // Util.generateCode(4, false) in random mode; otherwise it keeps the stored code and
            // restores random mode, and every other stored type becomes FIXED. Turning them off
            // clears the code and stores DISABLE. Either way the edit box is updated and
            // UpdateInfoEvent refreshes the info box.
            Log.i(TAG, "mLoginCodeBtn, setOnCheckedChangeListener, isChecked:" + isChecked);
            SPHelper.get().setAllowLoginCode(isChecked);
            String loginCode = SPHelper.get().loginCode();
            if (isChecked) {
                findViewById(R.id.login_code_input_layout2).setVisibility(View.VISIBLE);
                findViewById(R.id.login_code_input_display).setVisibility(View.VISIBLE);
                if (loginCode.isEmpty()) {
                    setLoginCodeMode(true);
                    loginCode = Util.generateCode(4, false);
                    SPHelper.get().setLoginCode(String.format("%s", loginCode));
                    SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.RANDOM.ordinal());
                    SPHelper.get().setRandomCode(loginCode);
                } else {
                    SPHelper.get().setLoginCode(loginCode);
                    if (SPHelper.get().loginCodeType() == BOServer.LoginCodeType.RANDOM.ordinal()) {
                        setLoginCodeMode(true);
                        SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.RANDOM.ordinal());
                    } else {
                        setLoginCodeMode(false);
                        SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.FIXED.ordinal());
                    }
                }
            } else {
                findViewById(R.id.login_code_input_layout2).setVisibility(View.GONE);
                findViewById(R.id.login_code_input_display).setVisibility(View.GONE);
                loginCode = "";
                SPHelper.get().setLoginCode(loginCode);
                SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.DISABLE.ordinal());
            }
            Log.i(TAG, "mLoginCodeBtn, loginCode set:" + !loginCode.isEmpty());
            mLoginCodeEdit.setText(loginCode);

            EventBusUtils.post("UpdateInfoEvent");
        });

        (mRemoteViewBtn = findViewById(R.id.remoteView_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only posts EnableRemoteViewEvent; this listener does not save the choice itself.
            EventBusUtils.post("EnableRemoteViewEvent", isChecked);
        });
        mRemoteViewBtn.setChecked(SPHelper.get().allowRemoteView());

        (mForceFullScreenBtn = findViewById(R.id.force_full_screen_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Saves force-full-screen and asks FragmentHelper to lay out its views again.
            compoundButton.setSelected(isChecked);
            SPHelper.get().setAllowForceFullScreen(isChecked);
            FragmentHelper.get().updateViewsLayout();
        });
        mForceFullScreenBtn.setChecked(SPHelper.get().allowForceFullScreen());

        mIconNDView = findViewById(R.id.no_disturb_mode_icon);
        (mNdSwitchBtn = findViewById(R.id.no_disturb_mode_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // No-disturb on means SPHelper.serviceStatus() is false, which turns every overlay
            // request in this class into a no-op; switching it on also posts StopServiceEvent to
            // stop the current overlay. Hence the initial state is the inverse of serviceStatus().
            compoundButton.setSelected(isChecked);
            mIconNDView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            SPHelper.get().setServiceStatus(!isChecked);
            if (isChecked) {
                EventBusUtils.post("StopServiceEvent");
            }
        });
        mNdSwitchBtn.setChecked(!SPHelper.get().serviceStatus());

        (mAirplaySwitchBtn = findViewById(R.id.disable_airplay_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The airplay, google-cast and miracast disable switches behave alike. Checking one
            // saves the choice, posts a toast and calls BOServer.modLock; unchecking removes all
            // overlay messages and calls modUnlock. Their initial setChecked calls run these
            // listeners, and so modLock, only where the stored value differs from the switch's
            // current state.
            compoundButton.setSelected(isChecked);
            SPHelper.get().setAllowDisableAirPlay(isChecked);
            if (isChecked) {
                EventBusUtils.post("ToastEvent", R.string.DISABLE_AIRPLAY_MESSAGE);
                BOServer.get().modLock();
            } else {
                EventBusUtils.post("RemoveAllMsgEvent");
                BOServer.get().modUnlock();
            }
        });
        mAirplaySwitchBtn.setChecked(SPHelper.get().allowDisableAirPlay());

        (mGoogleCastSwitchBtn = findViewById(R.id.disable_google_cast_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            compoundButton.setSelected(isChecked);
            SPHelper.get().setAllowDisableGoogleCast(isChecked);
            if (isChecked) {
                EventBusUtils.post("ToastEvent", R.string.DISABLE_GOOGLE_CAST_MESSAGE);
                BOServer.get().modLock();
            } else {
                EventBusUtils.post("RemoveAllMsgEvent");
                BOServer.get().modUnlock();
            }
        });
        mGoogleCastSwitchBtn.setChecked(SPHelper.get().allowDisableGoogleCast());

        (mMiracastSwitchBtn = findViewById(R.id.disable_miracast_onOff)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            compoundButton.setSelected(isChecked);
            SPHelper.get().setAllowDisableMiracast(isChecked);
            if (isChecked) {
                EventBusUtils.post("ToastEvent", R.string.DISABLE_MIRACAST_MESSAGE);
                BOServer.get().modLock();
            } else {
                EventBusUtils.post("RemoveAllMsgEvent");
                BOServer.get().modUnlock();
            }
        });
        mMiracastSwitchBtn.setChecked(SPHelper.get().allowDisableMiracast());

        (mCurrentVer = findViewById(R.id.current_version)).setText("1.3.0.65");
        // Both this button and the software-update check button call OTAService.updateService with
        // the application context and null.
        mCheckVersionBtn = findViewById(R.id.check_version);
        mCheckVersionBtn.setOnClickListener(view -> {
            Context context = BOActivity.this.getApplicationContext();
            OTAService.updateService(context, null);
        });
        mLoginCodeDisplayBox = findViewById(R.id.check_box_login_code_display);
        // Saves whether the code box is shown; while no code is stored the box stays hidden
        // whatever the choice.
        mLoginCodeDisplayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged" + isChecked);
                SPHelper.get().setAllowLoginCodeDisplay(isChecked);

                RelativeLayout ll = findViewById(R.id.login_code_layout);
                if (SPHelper.get().loginCode().isEmpty()) {
                    ll.setVisibility(View.GONE);
                    return;
                }
                ll.setVisibility(SPHelper.get().allowLoginCodeDisplay() ? View.VISIBLE : View.GONE);
            }
        });
        mLoginCodeDisplayBox.setChecked(SPHelper.get().allowLoginCodeDisplay());

        mLoginDiceRadio = findViewById(R.id.img_login_random);
        mLoginFixedRadio = findViewById(R.id.img_login_fixed);
        mLoginDiceRadioLayout = findViewById(R.id.ll_radio_random);
        mLoginFixedRadioLayout = findViewById(R.id.ll_radio_fixed);

        mLoginDiceRadioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the mode already selected is ignored. Selecting random generates a
                // new code, stores it as both the code and the random code with type RANDOM, shows
                // it and refreshes the info box.
                if ((int) mLoginDiceRadio.getTag() == R.drawable.radio_login_select) {
                    return;
                }

                String loginCode = Util.generateCode(4, false);
                SPHelper.get().setLoginCode(String.format("%s", loginCode));
                SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.RANDOM.ordinal());
                SPHelper.get().setRandomCode(loginCode);
                mLoginCodeEdit.setText(loginCode);

                EventBusUtils.post("UpdateInfoEvent");
                setLoginCodeMode(true);
            }
        });

        mLoginFixedRadioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting fixed clears the code and stores DISABLE, so no code is in force until
                // one is confirmed in the edit box, whose editor action stores FIXED.
                if ((int) mLoginFixedRadio.getTag() == R.drawable.radio_login_select) {
                    return;
                }

                String loginCode = "";
                SPHelper.get().setLoginCode(loginCode);
                SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.DISABLE.ordinal());
                mLoginCodeEdit.setText(loginCode);

                EventBusUtils.post("UpdateInfoEvent");
                setLoginCodeMode(false);
            }
        });

        if (Util.get().isTrialVersion()) { // block airplay and google, limit BOP 15min.
            Log.i(TAG, "trial version, block Airplay, GoogleCast, limit BOP 15min");
            showTrialVersionMsg();
        }

        // Asks the EventBus handlers to load the wallpaper, fill the info box and refresh alive
        // messages.
        EventBusUtils.post("UpdateWallpaperEvent");
        EventBusUtils.post("UpdateInfoEvent");
        EventBusUtils.post("RefreshAliveMsgEvent");

        Log.i(TAG, "BOP ver:" + BOServer.get().getSdkVersion());
        Log.i(TAG, "App ver:1.3.0.65");
        Log.i(TAG, "model:" + SPHelper.get().modelName());
        Log.i(TAG, "vendor:" + SPHelper.get().vendorName());

        registerHomeKeyReceiver();
        initGroupSharing();
        updateSettingPanel();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: it unregisters from EventBus, stops the last overlay intent, clears the
        // static instance, releases the shared BOClientHelper and the multicast lock, and
        // unregisters both receivers. After this, get() returns null.
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        EventBusUtils.unregister(this);

        if (mServiceIntent != null)
            stopService(mServiceIntent);
        mServiceIntent = null;
        mInstance = null;

        BOClientHelper.ReleaseSharedInstance();

        if (mMulticastLock != null && mMulticastLock.isHeld())
            mMulticastLock.release();

        unregisterReceiver(mHomeKeyReceiver);
        unregisterReceiver(mBOClientBroadcast);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // The paused flag is mirrored to SPHelper. Pausing also closes the login pad,
        // disconnecting any device waiting for its code, and drops unconfirmed edits in the name
        // and code boxes.
        mIsPaused = true;
        SPHelper.get().setWpsIsPaused(mIsPaused);

        FragmentHelper.get().updateViewsLayout();
        EventBusUtils.post("AdjustToastUI");

        resetLoginCodeUi();
        syncInputsToPrefs();
    }

    @Override
    public void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Clears the paused flag before the relayout and AdjustToastUI so that both see the
        // resumed state.
        mIsPaused = false;
        SPHelper.get().setWpsIsPaused(mIsPaused);
        FragmentHelper.get().updateViewsLayout();
        EventBusUtils.post("AdjustToastUI");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Each start re-derives the station name and sets the login-code switch from SPHelper; the
        // switch listener runs only if that changes the switch.
        setDefaultStationName();
        mLoginCodeSwitchBtn.setChecked(SPHelper.get().allowLoginCode());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown, keyCode:" + keyCode);
        switch (keyCode) {
            // Home finishes the activity, and the key is still passed on to the default handling.
            case KeyEvent.KEYCODE_HOME:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to BOClientHelper, which initGroupSharing asked to request media-projection
        // permission.
        BOClientHelper.SharedInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Util.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Dispatches EventBus string events on the main thread. Each case casts event.getData() to
        // its own type: an int resource id for ToastEvent and AliveToast, an int error for the two
        // Show...Message cases, a String for ToastMessageEvent and AliveMsgEvent, and a boolean
        // for ConnectionInfoEvent and NewAppVersionEvent. Posters must attach exactly that type;
        // unknown names are ignored.
        switch (event.getEvent()) {
            case "UpdateWallpaperEvent":
                onUpdateWallpaperEvent();
                break;
            case "UpdateLanguageEvent":
                onUpdateLanguageEvent();
                break;
            case "UpdateInfoEvent":
                onUpdateInfoEvent();
                break;
            case "ToastEvent":
                onToastEvent((int) event.getData());
                break;
            case "ToastMessageEvent":
                onToastMessageEvent((String) event.getData());
                break;
            case "AliveMsgEvent":
                onAliveMsgEvent((String) event.getData());
                break;
            case "RefreshAliveMsgEvent":
                onRefreshAliveMsgEvent();
                break;
            case "RemoveAllMsgEvent":
                onRemoveAllMsgEvent();
                break;
            case "AliveToast":
                onAliveToastEvent((int) event.getData());
                break;
            case "AdjustToastUI":
                onAdjustToastUIEvent();
                break;
            case "ToastStationInfoEvent":
                onToastStationInfoEvent();
                break;
            case "ToastReceiverInfoEvent":
                onToastReceiverInfoEvent();
                break;
            case "StopServiceEvent":
                onStopServiceEvent();
                break;
            case "ShowAirplayMessage":
                showAirplayMsg((int) event.getData());
                break;
            case "ShowGooglecastMessage":
                showGooglecastMsg((int) event.getData());
                break;
            case "ConnectionInfoEvent":
                onConnectionInfoEvent((boolean) event.getData());
                break;
            case "NewAppVersionEvent":
                onNewAppVersionEvent((boolean) event.getData());
                break;
            case "SoftwareUpdateEvent":
                onSoftwareUpdateEvent();
                break;
            default:
                break;
        }
    }

    public void onSoftwareUpdateEvent() {
        // Syncs the switch and its ON/OFF text with the stored choice; setChecked reruns the
        // switch listener only when the state changes.
        mSoftwareUpdateSwitch.setChecked(SPHelper.get().allowSoftwareUpdate());
        ((TextView) findViewById(R.id.text_software_update_status)).setText(getResources().getString(SPHelper.get().allowSoftwareUpdate() ? R.string.ON : R.string.OFF));
    }

    public void onToastEvent(int res) {
        // Sends the resource text to the overlay as {"msg": text} with action "Toast"; while the
        // overlay is off, the message is dropped.
        JSONObject aJsonMessage = new JSONObject();
        try {
            aJsonMessage.putOpt("msg", getResources().getString(res));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("Toast");
            mServiceIntent.putExtra("data", aJsonMessage.toString());
            Util.startService(this, mServiceIntent);
        }
    }

    public void onToastMessageEvent(String msg) {
        // Same as onToastEvent, but with the text given directly.
        JSONObject aJsonMessage = new JSONObject();
        try {
            aJsonMessage.putOpt("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("Toast");
            mServiceIntent.putExtra("data", aJsonMessage.toString());
            Util.startService(this, mServiceIntent);
        }
    }

    public void onUpdateInfoEvent() {
        Log.d(TAG, "onUpdateInfoEvent");
        updateInfoBox();
    }

    public void onUpdateLanguageEvent() {
        // Switches the app locale through Util and reapplies every translatable text, since views
        // inflated earlier keep their old strings. The ON/OFF labels follow the two switches'
        // current states.
        Util.setCurrentLocal(this);
        Log.d(TAG, "onUpdateLanguageEvent locale:" + Util.getCurrentLocale());
        ((TextView) findViewById(R.id.device_name_title)).setText(R.string.DEVICE_NAME_TITLE);
        ((TextView) findViewById(R.id.login_code_title)).setText(R.string.LOGIN_CODE_TITLE);
        ((TextView) findViewById(R.id.device_ip_title)).setText(R.string.DEVICE_IP_TITLE);

        ((TextView) findViewById(R.id.device_name_input_title)).setText(R.string.DEVICE_NAME_TITLE);
        ((TextView) findViewById(R.id.login_code_input_title)).setText(R.string.LOGIN_CODE_TITLE);

        ((TextView) findViewById(R.id.touch_back)).setText(R.string.TOUCH_BACK);
        ((TextView) findViewById(R.id.remote_view)).setText(R.string.REMOTE_VIEW);
        ((TextView) findViewById(R.id.force_full_screen)).setText(R.string.FORCE_FULL_SCREEN);
        ((TextView) findViewById(R.id.no_disturb_mode_title)).setText(R.string.NO_DISTURB_MODE);
        ((TextView) findViewById(R.id.disable_airplay)).setText(R.string.DISABLE_AIRPLAY);
        ((TextView) findViewById(R.id.disable_google_cast)).setText(R.string.DISABLE_GOOGLE_CAST);
        ((TextView) findViewById(R.id.disable_miracast)).setText(R.string.DISABLE_MIRACAST);

        ((TextView) findViewById(R.id.settings_title)).setText(R.string.SETTINGS);

        ((TextView) findViewById(R.id.group_sharing)).setText(R.string.GROUP_SHARING);
        ((TextView) findViewById(R.id.text_group_sharing_status)).setText(mGroupSharingSwitch.isChecked() ? R.string.ON : R.string.OFF);

        ((TextView) findViewById(R.id.software_update)).setText(R.string.SOFTWARE_UPDATE);
        ((TextView) findViewById(R.id.text_software_update_status)).setText(mSoftwareUpdateSwitch.isChecked() ? R.string.ON : R.string.OFF);
        ((TextView) findViewById(R.id.text_software_update_title)).setText(R.string.SOFTWARE_UPDATE);
        ((TextView) findViewById(R.id.text_enable_software_update)).setText(R.string.SOFTWARE_SWITCH_TITLE);
        ((TextView) findViewById(R.id.text_software_update_check)).setText(R.string.SOFTWARE_CHECK_BUTTON);
        ((TextView) findViewById(R.id.text_software_update_to_date)).setText(R.string.SOFTWARE_TO_DATE);
        ((TextView) findViewById(R.id.text_software_update_checking)).setText(R.string.SOFTWARE_CHECKING);

        ((CheckBox) findViewById(R.id.check_box_login_code_display)).setText(R.string.LOGIN_CODE_DISPLAY);
    }

    public void onToastStationInfoEvent() {
        // Sends the code, name and IP from the model to the overlay with visibility true, whatever
        // the connection-info preference says.
        JSONObject aJsonMessage = new JSONObject();
        try {
            aJsonMessage.putOpt("code", mBinding.getAppInfoModel().getLoginCode().getValue());
            aJsonMessage.putOpt("name", mBinding.getAppInfoModel().getDeviceName().getValue());
            aJsonMessage.putOpt("ip", mBinding.getAppInfoModel().getIp().getValue());
            aJsonMessage.putOpt("visibility", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("ToastReceiverInfo");
            mServiceIntent.putExtra("data", aJsonMessage.toString());
            Util.startService(this, mServiceIntent);
        }
    }

    public void onToastReceiverInfoEvent() {
        // Sends the same data with visibility false, but only when the connection-info preference
        // is on, the screen is mirroring or this activity is paused, and a login code is in force.
        if (SPHelper.get().connectionInfo()) {
            if (FragmentHelper.get().isMirroring() || isPaused()) {
                // no login code or empty, do not display info
                if (mBinding.getAppInfoModel().getLoginCodeType().getValue() == BOServer.LoginCodeType.DISABLE.ordinal() ||
                        mBinding.getAppInfoModel().getLoginCode().getValue().isEmpty())
                    return;
                JSONObject aJsonMessage = new JSONObject();
                try {
                    aJsonMessage.putOpt("code", mBinding.getAppInfoModel().getLoginCode().getValue());
                    aJsonMessage.putOpt("name", mBinding.getAppInfoModel().getDeviceName().getValue());
                    aJsonMessage.putOpt("ip", mBinding.getAppInfoModel().getIp().getValue());
                    aJsonMessage.putOpt("visibility", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (SPHelper.get().serviceStatus()) {
                    mServiceIntent = new Intent(this, OverlayWindowService.class);
                    mServiceIntent.setAction("ToastReceiverInfo");
                    mServiceIntent.putExtra("data", aJsonMessage.toString());
                    Util.startService(this, mServiceIntent);
                }
            }
        }
    }

    public void onRefreshAliveMsgEvent() {
        return;
    }

    public void onAliveMsgEvent(String lData) {
        // Forwards an already-built JSON string to the overlay as an alive message.
        Log.d(TAG, "onAliveMsgEvent aJsonMessage:" + lData);
        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("AliveMsg");
            mServiceIntent.putExtra("data", lData);
            Util.startService(this, mServiceIntent);
        }
    }

    public void onAdjustToastUIEvent() {
        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("AdjustToastUI");
            Util.startService(this, mServiceIntent);
        }
    }

    public void onStopServiceEvent() {
        // Stops the overlay service through the last intent and forgets it; with no intent it does
        // nothing.
        if (mServiceIntent != null)
            stopService(mServiceIntent);
        mServiceIntent = null;
    }

    public void onConnectionInfoEvent(boolean lIsShowConnectioInfo) {
        SPHelper.get().setConnectionInfo(lIsShowConnectioInfo);
    }

    public void onAliveToastEvent(int lResId) {
        Log.d(TAG, "onAliveToastEvent, aResId:" + lResId);
        // Builds an alive message with the fixed id "AliveToastId" and a lifetime of 1000*60*60*24
        // = 86,400,000 ms, one day, which fits in an int.
        JSONObject aJsonMessage = new JSONObject();
        try {
            aJsonMessage.putOpt("id", "AliveToastId");
            aJsonMessage.putOpt("message", getResources().getString(lResId));
            aJsonMessage.putOpt("aliveTime", 1000 * 60 * 60 * 24);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (SPHelper.get().serviceStatus()) {
            mServiceIntent = new Intent(this, OverlayWindowService.class);
            mServiceIntent.setAction("AliveMsg");
            mServiceIntent.putExtra("data", aJsonMessage.toString());
            Util.startService(this, mServiceIntent);
        }
    }

    public void onUpdateWallpaperEvent() {
        Log.d(TAG, "onUpdateWallpaperEvent");

        // Loads the wallpaper without disk caching. A custom path also gets the current time as
        // its signature, so every load reads the file again instead of reusing a cached bitmap;
        // the default drawable uses its plain key.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
        String wallpaper = SPHelper.get().wallpaper();
        if (!"astros_wallpaper".equals(wallpaper)) {
            requestBuilder.load(wallpaper);
            requestBuilder.signature(new ObjectKey(System.currentTimeMillis()));
        } else
            requestBuilder.load(R.drawable.wallpaper);

        requestBuilder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The main layout's background takes the colour of the image's top-left pixel; a
                // cleared load leaves both views unchanged.
                BOActivity.this.findViewById(R.id.main_layout).setBackgroundColor(resource.getPixel(0, 0));
                ((ImageView) BOActivity.this.findViewById(R.id.wallpaper)).setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    public void onNewAppVersionEvent(boolean hasNewVer) {
        // The up-to-date row is updated only while the software-update panel is open. The check
        // button always comes back and its spinner always hides, ending the state the check click
        // started.
        if (mSettingsPanelState == 2)
            findViewById(R.id.software_update_to_date).setVisibility(hasNewVer ? View.VISIBLE : View.GONE);
        findViewById(R.id.software_update_check).setVisibility(View.VISIBLE);
        findViewById(R.id.software_update_check_loading).setVisibility(View.GONE);
    }


    /**
     * Handles BOClientHelper's broadcasts on the main thread: device-list updates, pin-code
     * requests, state changes and errors. Error actions show a message in place of the
     * group-sharing title for 2 seconds.
     */
    protected BroadcastReceiver mBOClientBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "BOCLIENTHELPER_UPDATE_DEVICE_LIST":
                    // The helper's lists are read only while holding mStandbyListMutex, so code
                    // that takes the same lock cannot change them in the middle of the copy.
                    synchronized (BOClientHelper.SharedInstance().mStandbyListMutex) {
                        rebuildGroupSharingLists();

                        // These adapter lists come straight from the helper lists and are filtered
                        // by this device's name only. Unlike the maps, they are not de-duplicated
                        // by MAC, and they are read under the same lock.
                        if (mGroupSharingStandbyListAdapter != null) {
                            String deviceName = SPHelper.get().deviceName();
                            ArrayList<GroupSharingData> list = new ArrayList<>();
                            if (BOClientHelper.SharedInstance().mStandbyList != null) {
                                for (GroupSharingData g: BOClientHelper.SharedInstance().mStandbyList) {
                                    if (!g.getDeviceName().equals(deviceName)) {
                                        list.add(g);
                                    }
                                }
                            }

                            mGroupSharingStandbyListAdapter.addAllItem(list);
                        } else {
                            Log.e(TAG, "mGroupSharingStandbyListAdapter is null!");
                        }

                        if (mGroupSharingConnectedAdapter != null) {
                            String deviceName = SPHelper.get().deviceName();
                            ArrayList<GroupSharingData> list = new ArrayList<>();
                            if (BOClientHelper.SharedInstance().mConnectedList != null) {
                                for (GroupSharingData g: BOClientHelper.SharedInstance().mConnectedList) {
                                    if (!g.getDeviceName().equals(deviceName)) {
                                        list.add(g);
                                    }
                                }
                            }

                            mGroupSharingConnectedAdapter.addAllItem(list);
                        } else {
                            Log.e(TAG, "mGroupSharingConnectedAdapter is null!");
                        }
                    }
                    break;
                case "BOCLIENTHELPER_CLIENT_STREAM_CLOSED":
                    Log.i(TAG, "BOActivity_ACTION_BOCLIENT_STREAM_CLOSED =" + intent.getStringExtra("UID") + " " + intent.getLongExtra("STREAM_ID", -1));
                    break;
                case "BOCLIENTHELPER_CLIENT_ERROR":
                    showGroupSharingErrorMsg(getResources().getString(R.string.DISCONNECT_UNEXPECTEDLY));
                    break;
                case "BOCLIENTHELPER_ONE_TO_MANY_MAXIMUM":
                    Log.e(TAG, "MANY_MAXIUM");
                    showGroupSharingErrorMsg(getResources().getString(R.string.ONE2MANY_MAXIMUM_ERROR));
                    break;
                case "BOCLIENTHELPER_CLIENT_CONNECTION_FAILED":
                    showGroupSharingErrorMsg(getResources().getString(R.string.CONNECT_TO_DEVICES_FAILED));
                    break;
                case "BOCLIENTHELPER_SET_PIN_CODE_CONFIG":
                    final String pinUid = intent.getStringExtra("UID");
                    final int pinCodeType = intent.getIntExtra("PIN_CODE_TYPE", -1);

                    // type 1 needs no pin code
                    if (pinCodeType == 1) {
                        BOClientHelper.SharedInstance().logIn(pinUid, "");
                        break;
                    }

                    Log.e(TAG, "Has pin code, need input...");

                    // Any other type, including a missing extra (-1), opens the login pad for this
                    // UID.
                    setLoginCodeInputVisible(true);

                    // The standby map is keyed by MAC, so the target is found only when this UID
                    // equals a stored MAC. Otherwise it stays null, the device-name label is not
                    // updated and the code is sent for the UID that asked for it.
                    mLoginTargetDevice = (GroupSharingData)mGroupSharingStandbyMap.get(pinUid);
                    if (mLoginTargetDevice != null) {
                        ((TextView) BOActivity.this.findViewById(R.id.text_login_code_device_name)).setText(mLoginTargetDevice.getDeviceName());
                    }
                    break;
                case "BOCLIENTHELPER_SET_STATE":
                    // Only the CONNECTED state is handled: the spinner appears and the pad closes
                    // 500 ms later through mLoginCodeLoadingRunnable. Other states, and a missing
                    // extra (-1), are ignored.
                    final int newState = intent.getIntExtra("NEW_STATE", -1);
                    if (newState == BOClientCommon.BOP_DEVICE_STATE_CONNECTED) {
                        mLoginCodeErrorLayout.setVisibility(View.INVISIBLE);
                        BOActivity.this.findViewById(R.id.progressbar_login_code_loading).setVisibility(View.VISIBLE);
                        mDelayHandler.postDelayed(mLoginCodeLoadingRunnable, 500);
                    }

                    break;
                case "BOCLIENTHELPER_CLIENT_LOGIN_FAILED":
                    // Stores the error code in the helper. A wrong code shows the error row and
                    // empties the pad for a new try. A timeout disconnects the UID under
                    // mCurrentDevMutex, if the helper has a current device, and shows a timeout
                    // message. Any other code is only stored.
                    final String loginUid = intent.getStringExtra("UID");
                    final int ret = intent.getIntExtra("ERROR_CODE", -1);

                    BOClientHelper.SharedInstance().mLoginErrorCode = ret;

                    if (ret == ErrorCode.eErrorCodeInvalid.value()) { // wrong login code
                        Log.e(TAG, "login code input error");
                        mLoginCodeErrorLayout.setVisibility(View.VISIBLE);
                        clearLoginCodeDigits();
                    } else if (ret == ErrorCode.eErrorCodeTimeout.value()) { // login timeout
                        synchronized (BOClientHelper.SharedInstance().mCurrentDevMutex) {
                            if (BOClientHelper.SharedInstance().mCurrentDev != null) {
                                Log.d(TAG, "BOCLIENT_LOGIN_FAILED... ret: -992 => " + loginUid);
                                BOClientHelper.SharedInstance().disconnect(loginUid);
                            }
                        }

                        showGroupSharingErrorMsg(getResources().getString(R.string.LOGIN_TIMEOUT));
                    }

                    break;
                case "BOCLIENTHELPER_CLIENT_KICK_OUT":
                    // Shows the kick-out message, formatted with the NAME extra, only for
                    // BOP_REASON_KICK_OUT; other reasons are ignored.
                    final String kickOutName = intent.getStringExtra("NAME");

                    int reason = intent.getIntExtra("REASON", -1);
                    if (reason == BOClientCommon.BOP_REASON_KICK_OUT) {
                        String errorMsg = String.format(getResources().getString(R.string.KICK_OUT), kickOutName);
                        showGroupSharingErrorMsg(errorMsg);

                    }
                    break;
                case "BOCLIENTHELPER_CLIENT_START_STREAM_FAILED":
                    final int errorCode = intent.getIntExtra("ERROR_CODE", -1);

                    if (errorCode != ErrorCode.eErrorCodeNoResources.value() && errorCode == ErrorCode.eErrorCodeIsFull.value()) {
                        getResources().getString(R.string.MAX_PROJECTION_REACH);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens for BOClientHelper's actions. From TIRAMISU on, the receiver is registered as not
     * exported, so only broadcasts from this app reach it.
     */
    public final void registerBroadcastReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BOCLIENTHELPER_UPDATE_DEVICE_LIST");
        filter.addAction("BOCLIENTHELPER_SET_STATE");
        filter.addAction("BOCLIENTHELPER_CLIENT_CONNECTION_FAILED");
        filter.addAction("BOCLIENTHELPER_SET_PIN_CODE_CONFIG");
        filter.addAction("BOCLIENTHELPER_CLIENT_LOGIN_FAILED");
        filter.addAction("BOCLIENTHELPER_CLIENT_STREAM_CLOSED");
        filter.addAction("BOCLIENTHELPER_CLIENT_START_STREAM_FAILED");
        filter.addAction("BOCLIENTHELPER_CLIENT_KICK_OUT");
        filter.addAction("BOCLIENTHELPER_CLIENT_ERROR");
        filter.addAction("BOCLIENTHELPER_ONE_TO_MANY_MAXIMUM");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBOClientBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBOClientBroadcast, filter);
        }
    }

    public final void initGroupSharing() {
        // Creates the shared BOClientHelper first, because everything below and mBOClientBroadcast
        // use SharedInstance(). It then asks for a device list and for media-projection
        // permission, and sets up both lists with their click handlers, the panel navigation, the
        // software-update and group-sharing switches and the login pad. onCreate calls it once,
        // before updateSettingPanel.
        BOClientHelper.CreateSharedInstance(this);

        updateDeviceList();

        BOClientHelper.SharedInstance().requestMediaProjectionPermission(this);

        mGroupSharingStandbyRecycler = findViewById(R.id.gs_standby_recycler);
        mGroupSharingConnectedRecycler = findViewById(R.id.gs_connected_recycler);

        // One divider decoration with the group-sharing drawable serves both lists; requireNonNull
        // throws right here if ContextCompat returns null.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.group_sharing_divider);
        Objects.requireNonNull(drawable);
        dividerItemDecoration.setDrawable(drawable);

        mGroupSharingStandbyRecycler.addItemDecoration(dividerItemDecoration);
        mGroupSharingConnectedRecycler.addItemDecoration(dividerItemDecoration);

        mGroupSharingStandbyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mGroupSharingConnectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mGroupSharingStandbyListAdapter = new GroupSharingStandbyListAdapter(this);
        mGroupSharingConnectedAdapter = new GroupSharingConnectedAdapter();

        mGroupSharingStandbyRecycler.setAdapter(mGroupSharingStandbyListAdapter);
        mGroupSharingConnectedRecycler.setAdapter(mGroupSharingConnectedAdapter);

        mGroupSharingStandbyListAdapter.setOnItemClickListener(new GroupSharingStandbyListAdapter.OnItemClickListener() {
            @Override
            public void onConnectClick(View view, int pos) {
                connectGroupSharingItem(pos);
            }
        });

        mGroupSharingConnectedAdapter.setOnPlayClickListener(new GroupSharingConnectedAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(View view, int pos) {
                Log.i(TAG, "onPlayClick: " + pos);
                GroupSharingData item = mGroupSharingConnectedAdapter.getItemData(pos);
                // state 5: already sharing, so the click stops it
                if (item.getState() == BOClientCommon.BOP_DEVICE_STATE_PROJECTING) {
                    stopSharingDevice(item);
                } else {
                    playGroupSharing(item);
                }
            }
        });

        mGroupSharingConnectedAdapter.setOnDisconnectClickListener(new GroupSharingConnectedAdapter.OnDisconnectClickListener() {
            @Override
            public void onDisconnectClick(View view, int pos) {
                Log.i(TAG, "onDisconnectClick: " + pos);
                disconnectConnectedItem(pos);
            }
        });

        mGroupSharingConnectedAdapter.setOnConnectedCountListener(new GroupSharingConnectedAdapter.OnConnectedCountListener() {
            @Override
            public void OnConnectedCount(int count) {
                Log.i(TAG, "OnConnectedCount: " + count);
                if (count > 0)
                    setGroupSharingEnabled(false);
                else
                    setGroupSharingEnabled(true);

                findViewById(R.id.ll_group_sharing_limit).setVisibility(count == MAX_GROUP_SHARING_COUNT ? View.VISIBLE : View.INVISIBLE);
            }
        });

        findViewById(R.id.gs_back).setOnClickListener(view -> {
            // Back from group sharing or software update returns to the main panel (0); the two
            // rows below open panels 1 and 2.
            mSettingsPanelState = 0;
            updateSettingPanel();
        });

        findViewById(R.id.group_sharing_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettingsPanelState = 1;
                updateSettingPanel();
            }
        });

        findViewById(R.id.software_update_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettingsPanelState = 2;
                updateSettingPanel();
            }
        });

        findViewById(R.id.software_update_back).setOnClickListener(view -> {
            mSettingsPanelState = 0;
            updateSettingPanel();
        });

        (mSoftwareUpdateSwitch = findViewById(R.id.switch_software_update)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            ((TextView) findViewById(R.id.text_software_update_status)).setText(getResources().getString(isChecked ? R.string.ON : R.string.OFF));
            // Saves the software-update choice and updates its ON/OFF text; onSoftwareUpdateEvent
            // below then syncs the switch with the stored value.
            SPHelper.get().setAllowSoftwareUpdate(isChecked);
        });
        onSoftwareUpdateEvent();

        findViewById(R.id.software_update_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the check button for a spinner until onNewAppVersionEvent brings them
                // back.
                findViewById(R.id.software_update_check).setVisibility(View.GONE);
                findViewById(R.id.software_update_check_loading).setVisibility(View.VISIBLE);

                Context context = BOActivity.this.getApplicationContext();
                OTAService.updateService(context, null);
            }
        });

        mGroupSharingSwitch = findViewById(R.id.switch_group_sharing);

        mGroupSharingSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The device lists are shown only while group sharing is on, and the choice is saved.
            // The setChecked below runs this listener only if it changes the switch, so the status
            // text is also set directly afterwards.
            if (isChecked) {
                findViewById(R.id.ll_group_sharing_list).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_group_sharing_list).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.text_group_sharing_status)).setText(getResources().getString(isChecked ? R.string.ON : R.string.OFF));
            SPHelper.get().setAllowGroupSharing(isChecked);
        });
        mGroupSharingSwitch.setChecked(SPHelper.get().allowGroupSharing());
        ((TextView) findViewById(R.id.text_group_sharing_status)).setText(getResources().getString(SPHelper.get().allowGroupSharing() ? R.string.ON : R.string.OFF));
        findViewById(R.id.btn_group_sharing_stop_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Group Sharing stop all");
                stopAllSharing();
            }
        });

        // Only logs data-state changes.
        BOClientHelper.SharedInstance().setOnStateChangeListener((gsid, format, state) -> Log.i(TAG, "DATA STATE: " + gsid + " " + format + " => " + state));

        mLoginCodeDigit1 = findViewById(R.id.text_login_code_1);
        mLoginCodeDigit2 = findViewById(R.id.text_login_code_2);
        mLoginCodeDigit3 = findViewById(R.id.text_login_code_3);
        mLoginCodeDigit4 = findViewById(R.id.text_login_code_4);
        mLoginCodeErrorLayout = findViewById(R.id.ll_login_code_input_error);
        mLoginCodeInputLayout = findViewById(R.id.rl_login_code_input);

        // Each key of the login-pad grid reaches onLoginCodeKeyPressed with its position.
        final GridView gridView = findViewById(R.id.gs_login_code_kb);
        GroupSharingLoginCodeAdapter gsLoginCodeAdapter = new GroupSharingLoginCodeAdapter(this);
        gridView.setAdapter(gsLoginCodeAdapter);

        gsLoginCodeAdapter.setOnLoginCodeClickListener(new GroupSharingLoginCodeAdapter.onLoginCodeClickListener() {
            @Override
            public void onLoginCodeClick(View view, int pos) {
                Log.d(TAG, "position: " + pos);
                // Handle the click.
                onLoginCodeKeyPressed(pos);
            }
        });

        findViewById(R.id.btn_login_code_input_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the pad disconnects the device waiting for its code, if any, then
                // empties and hides the pad and its error row.
                if (mLoginTargetDevice != null) {
                    BOClientHelper.SharedInstance().disconnect(mLoginTargetDevice.getMac());
                    mLoginTargetDevice = null;
                }
                clearLoginCodeDigits();
                mLoginTargetDevice = null;
                setLoginCodeInputVisible(false);
                mLoginCodeErrorLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateInfoBox() {
        // Brings the model in line with SPHelper. A different login-code type is set directly.
        // With the same FIXED or RANDOM type, and when the != test between the model's code and
        // the stored code passes, the same type is set again, which reruns LoginCodeRunnable; that
        // runnable itself stops early when the label already shows the stored code.
        int loginCodeType = SPHelper.get().loginCodeType();
        if (mBinding.getAppInfoModel().getLoginCodeType().getValue() != loginCodeType) {
            mBinding.getAppInfoModel().getLoginCodeType().setValue(loginCodeType);
        } else {
            if ((loginCodeType == BOServer.LoginCodeType.FIXED.ordinal()) ||
                    (loginCodeType == BOServer.LoginCodeType.RANDOM.ordinal())) {
                if (mBinding.getAppInfoModel().getLoginCode().getValue() != SPHelper.get().loginCode()) {
                    mBinding.getAppInfoModel().getLoginCodeType().setValue(loginCodeType);
                }
            }
        }

        // update IP
        String ip = Util.getEthIp();
        // Uses the Ethernet address when it is non-empty and Ethernet is connected. Otherwise
        // Util.getWifiStatus() picks the source: status 1 or 2 uses the bridge address in bridge
        // mode and a Wi-Fi address otherwise (for 2 through NetworkUtils while Wi-Fi is
        // connected), and any other status yields the CANNOT_GET_IP text.
        if (ip == null || ip.isEmpty() || !Util.isEthConnect()) {
            if (Util.getWifiStatus() == 1) {
                if (SPHelper.get().isBridgeMode()) {
                    ip = Util.getBridgeIp();
                } else {
                    ip = Util.getWiFiIp();
                }
            } else if (Util.getWifiStatus() == 2) {
                if (SPHelper.get().isBridgeMode()) {
                    ip = Util.getBridgeIp();
                } else {
                    if (NetworkUtils.isWifiConnected()) {
                        ip = NetworkUtils.getIpAddressByWifi();
                    } else {
                        ip = Util.getWiFiIp();
                        if (ip == null)
                            ip = getString(R.string.CANNOT_GET_IP);
                    }
                }
            } else {
                ip = getString(R.string.CANNOT_GET_IP);
            }
        }

        TextView titleView = findViewById(R.id.device_ip_title);
        titleView.setVisibility(View.GONE);
        TextView ipView = findViewById(R.id.device_ip);
        ipView.setVisibility(View.GONE);
        // No address, or the CANNOT_GET_IP text itself, shows CANNOT_GET_IP and schedules the
        // 3-second retry, replacing any pending one. A real address is passed to BOServer and
        // stored in SPHelper.
        if (ip == null || ip.isEmpty()) {
            mBinding.getAppInfoModel().getIp().setValue(getString(R.string.CANNOT_GET_IP));
            titleView.setVisibility(View.VISIBLE);
            ipView.setVisibility(View.VISIBLE);

            mHandler.removeCallbacks(mUpdateInfoRunnable);
            mHandler.postDelayed(mUpdateInfoRunnable, 3000);
        } else {
            mBinding.getAppInfoModel().getIp().setValue(String.format("%s", ip));
            titleView.setVisibility(View.VISIBLE);
            ipView.setVisibility(View.VISIBLE);

            if (!ip.equals(getString(R.string.CANNOT_GET_IP))) {
                BOServer.get().updateIP(ip);
                SPHelper.get().setIP(ip);
            } else {
                mHandler.removeCallbacks(mUpdateInfoRunnable);
                mHandler.postDelayed(mUpdateInfoRunnable, 3000);
            }
        }

        // update device name
        String name = SPHelper.get().deviceName();
        // Pushes the stored device name into the model, which fires the rename observer.
        if (mBinding.getAppInfoModel().getDeviceName().getValue() != name)
            mBinding.getAppInfoModel().getDeviceName().setValue(name);
    }

    public final void registerHomeKeyReceiver() {
        // Watches the system close-dialogs broadcast and the "com.xbh.action.RECENT_TASK" action.
        // From TIRAMISU on, the receiver is registered as exported so that broadcasts from outside
        // the app reach it.
        mFilter = new IntentFilter();
        mFilter.addAction("com.xbh.action.RECENT_TASK");
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mHomeKeyReceiver = new HomeKeyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHomeKeyReceiver, mFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mHomeKeyReceiver, mFilter);
        }
    }

    public final void clearLoginCodeDigits() {
        mLoginCodeDigit1.setText("");
        mLoginCodeDigit2.setText("");
        mLoginCodeDigit3.setText("");
        mLoginCodeDigit4.setText("");
    }

    /**
     * reset the login code input
     */
    public final void resetLoginCodeUi() {
        // Also disconnects and forgets a device waiting for its code and hides the error row and
        // spinner. When the code edit box is empty, it turns the login-code switch off, and if the
        // switch was on, its listener stores DISABLE and posts UpdateInfoEvent. updateSettingPanel
        // and onPause call this.
        setLoginCodeInputVisible(false);
        clearLoginCodeDigits();
        if (mLoginTargetDevice != null) {
            BOClientHelper.SharedInstance().disconnect(mLoginTargetDevice.getMac());
            mLoginTargetDevice = null;
        }
        mLoginCodeErrorLayout.setVisibility(View.INVISIBLE);
        BOActivity.this.findViewById(R.id.progressbar_login_code_loading).setVisibility(View.GONE);

        // if loginCode edit text is empty , reset login button;
        if (mLoginCodeEdit.getText().toString().isEmpty())
            mLoginCodeSwitchBtn.setChecked(false);
    }

    /**
     * Calls AudioManager's hidden setWiredDeviceConnectionState through reflection to report a USB
     * output as connected (state 1) or disconnected (state 0). It returns early without a product
     * name, and any reflection failure is printed and otherwise ignored.
     */
    public final void setAudioOutputDevice(boolean enable, String address, String productName) {
        Log.i(TAG, "setAudioOutputDevice, enable:" + enable + ", mUACAddress:" + address + ", mUACName:" + productName);
        if (productName == null || productName.isEmpty())
            return;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            Class<?> audioManagerClass = audioManager.getClass();
            Method method = audioManagerClass.getMethod("setWiredDeviceConnectionState", int.class, int.class,
                    String.class, String.class);
            int type = 0x00004000; //AudioSystem.DEVICE_OUT_USB_DEVICE;
            int state = enable ? 1 : 0;
            method.invoke(audioManager, type, state, address, productName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setDefaultStationName() {
        // Writes the stored device name back to SPHelper. When wlan0 has no MAC and Wi-Fi is off,
        // a background thread switches Wi-Fi on, waits 5 seconds, rewrites the name, switches
        // Wi-Fi off again and posts UpdateInfoEvent; otherwise the rewrite happens at once.
        // Util.getMacWlan0 must return a non-null string.
        String mac = Util.getMacWlan0();
        Log.i(TAG, "setDefaultStationName, getMacWlan0:" + mac);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() && mac.isEmpty()) {
            String deviceName = SPHelper.get().deviceName();
            SPHelper.get().setDeviceName(deviceName);
        } else {
            if (mac.isEmpty()) {
                new Thread(() -> {
                    Log.i(TAG, "setDefaultStationName, can not get wlan0 mac, open wifi quietly");
                    setWifiEnabled(true);
                    try {
                        Log.i(TAG, "setDefaultStationName, wait for wifi enabled success");
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String deviceName = SPHelper.get().deviceName();

                    Log.i(TAG, "setDefaultStationName, deviceName:" + deviceName);
                    SPHelper.get().setDeviceName(deviceName);
                    setWifiEnabled(false);

                    EventBusUtils.post("UpdateInfoEvent");
                }).start();
            } else {
                String deviceName = SPHelper.get().deviceName();
                Log.i(TAG, "setDefaultStationName, deviceName:" + deviceName);
                SPHelper.get().setDeviceName(deviceName);
            }
        }
    }

    /**
     * Static receiver that finishes the current activity through BOActivity.get() when the system
     * closes dialogs for the home key or for recent apps, or when the recent-task action arrives.
     * Other close-dialog reasons, and a missing reason, are ignored.
     */
    public static class HomeKeyReceiver extends BroadcastReceiver {
        public final String reasonExtraKey = "reason";
        public final String homeKeyReason = "homekey";
        public final String recentAppsReason = "recentapps";

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            final String action = aIntent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = aIntent.getStringExtra(reasonExtraKey);
                if (reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        Log.d(TAG, "Home Key");
                        BOActivity.get().finish();
                    } else if (reason.equals(recentAppsReason)) {
                        Log.d(TAG, "Recent Apps");
                        BOActivity.get().finish();
                    }
                }
            } else if (action.equals("com.xbh.action.RECENT_TASK")) {
                Log.d(TAG, "Recent Apps");
                BOActivity.get().finish();
            }
        }
    }
}
