/*
 * Bridges a native casting engine and the Android app. open() registers the app with the native
 * side, takes a Wi-Fi multicast lock and starts forwarding Wi-Fi state changes. sendAudio and
 * sendVideo then push media into native code until close() tears it down. JSON text passed to
 * handleJsonMessage is routed by its METHOD field: most handlers copy PARAMS fields into broadcast
 * Intents through the stored context, while source-control handlers drive ScreenService or
 * EventBus subscribers and answer the native ticket with jniNotifySourcResult. A non-null context
 * marks the opened state, and the read-write lock keeps close() from overlapping a native send.
 */
package com.quatalio.astros_server.beamOp;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StartSourceEvent;
import com.quatalio.astros_server.beamOp.event.WaitReturnEvent;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.service.ScreenService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached as a process-wide instance through get(), though the public constructor also allows
 * separate instances, each with its own lock, context and lists.
 */
public class BOClient {

    public static final String TAG = BOClient.class.getSimpleName();
    /**
     * Set lazily by get() and null until its first call; nothing here clears it again.
     */
    public static BOClient instance;

    /**
     * The application context, set by open() and cleared by close() or by a failed open().
     * Non-null is the opened state: open() returns Busy and the send methods proceed only while it
     * is set. Every broadcasting handler, updateDeviceList and getPhoneUserName dereference it, so
     * they need open() to have run first.
     */
    public Context                          context = null;
    public int                             mResultCode = 0;
    public Intent                  mResultData   = null;
    /**
     * Held from open() until close() or a failed open(). It is null whenever no lock is held,
     * which is what lets releaseMulticastLock be called again without a second release.
     */
    public WifiManager.MulticastLock multicastLock = null;
    /**
     * The last Wi-Fi state forwarded to the native layer; the receiver compares each report
     * against it so that only changes reach native code.
     */
    public boolean networkIsAvailable = false;
    /**
     * Sends take the read side and close() takes the write side, so audio and video sends can run
     * at the same time.
     */
    public ReadWriteLock                    lock = null;
    /**
     * Last connectedList from an UpdateDeviceList message, or null when that message lacked a
     * usable array; updateDeviceList sends null as "[]".
     */
    public JSONArray  connectedList;
    /**
     * Last standbyList, with the same null rule as connectedList.
     */
    public JSONArray  standbyList;

    /**
     * Registered by open() and unregistered by close(). It ignores every action except
     * NETWORK_STATE_CHANGED_ACTION and turns connected and disconnected reports into at most one
     * native notification per change of networkIsAvailable.
     */
    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A report without NetworkInfo leaves the flag and the native side untouched
                // rather than being read as a disconnect.
                if (info == null) {
                    Log.w(TAG, "NETWORK: EXTRA_NETWORK_INFO is null, keep mNetworkIsAvailable=" + networkIsAvailable);
                    return;
                }

                Log.i(TAG, "NETWORK: " + info);
                // Repeated reports of the same state are dropped. For example, connected,
                // connected, disconnected gives one jniNotifyNetworkIsAvailable followed by one
                // jniNotifyNetworkIsNotAvailable.
                if (info.isConnected()) {
                    if (!networkIsAvailable) {
                        Log.d(TAG, "jniNotifyNetworkIsAvailable");
                        // The flag is set before the native call, so a report that arrives during
                        // the call already sees the new state.
                        networkIsAvailable = true;
                        jniNotifyNetworkIsAvailable();
                    }
                } else {
                    if (networkIsAvailable) {
                        Log.d(TAG, "jniNotifyNetworkIsNotAvailable");
                        networkIsAvailable = false;
                        jniNotifyNetworkIsNotAvailable();
                    }
                }
            }
        }
    };

    /**
     * Sends the operation id with null content, the same as logOp(opId, null).
     */
    public void logOp(int opId) {
        jniLogOp(opId, null);
    }

    public void logOp(int opId, String opContent) {
        jniLogOp(opId, opContent);
    }

    /**
     * Only the lock is built here; context, the multicast lock and the device lists wait for
     * open() or for incoming messages.
     */
    public BOClient() {
        lock = new ReentrantReadWriteLock();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BOClient get() {
        if (BOClient.instance == null)
            BOClient.instance = new BOClient();
        return BOClient.instance;
    }

    private native void jniClose();

    private native void jniConnect(String deviceId, boolean flag);

    private native void jniDisconnect(String deviceId);

    private native void jniLog(int level, String message);

    private native void jniLogApi(String api);

    private native void jniLogCallback(String callback);

    private native void jniLogIn(String user, String deviceName, String password);

    private native void jniLogOp(int opId, String opContent);

    private native void jniLogOut(String user);

    private native void jniMute(String deviceId);

    private native void jniNotifyNetworkIsAvailable();

    private native void jniNotifyNetworkIsNotAvailable();

    /**
     * Reports the outcome of a source request back to native code, keyed by the ticketId taken
     * from the request's PARAMS.
     */
    private native void jniNotifySourcResult(long ticketId, int result);

    /**
     * Returns an ErrorCode value; open() treats anything other than eErrorCodeSuccess as failure.
     */
    private native int jniOpen(String appName, String version, String vendor, String model, int width, int height);

    private native void jniPlay(String deviceId, int timeout);

    private native int jniSendAudio(int result, long timestamp, byte[] buffer, int size);

    /**
     * type comes first, as in jniSendAudio, then the time stamp, the key-frame flag and the size.
     */
    private native int jniSendVideo(int type, long pts, boolean isKeyFrame, int width, int height, byte[] buffer, int size);

    private native void jniSetLogLevel(int logLevel);

    private native void jniSetLogPath(String path);

    private native void jniStop(String deviceId);

    private native void jniUnmute(String deviceId);

    public void setLogLevel(int logLevel) {
        jniSetLogLevel(logLevel);
    }

    public void setLogPath(String path) {
        jniSetLogPath(path);
    }

    public void log(int level, String s) {
        jniLog(level, s);
    }

    public void logApi(String api) {
        jniLogApi(api);
    }

    public void logCallback(String callback) {
        jniLogCallback(callback);
    }

    /**
     * Starts a session and returns an ErrorCode value. It returns Busy while a session is open,
     * and otherwise passes on jniOpen's result unchanged. On success the multicast lock is held,
     * the network is reported down and the Wi-Fi receiver is registered; on failure none of that
     * state remains.
     */
    public int open(Context context) {
        Log.d(TAG, "open");

        // Only one open instance is allowed at a time
        if (this.context != null) {
            return ErrorCode.eErrorCodeBusy.value();
        }

        // The application context is kept instead of the caller's, so an Activity passed in is not
        // retained. Receiver registration and all later broadcasts go through this context.
        this.context = context.getApplicationContext();

        // Acquired before jniOpen; every failure path from here on must release it, as the branch
        // below does.
        acquireMulticastLock(this.context);

        // Passes the app's label, a fixed version string, the vendor and model strings, and a 1920
        // by 1080 width and height to native code.
        int result = jniOpen(this.context.getString(this.context.getApplicationInfo().labelRes), "1.3.0.65", "ExampleVendor", "AS-201", 1920, 1080);
        Log.i(TAG, "jniOpen, ExampleVendor, result: " + result);
        // On failure the lock is released and context reset to null, so the busy check above lets
        // a later open() try again.
        if (result != ErrorCode.eErrorCodeSuccess.value()) {
            releaseMulticastLock();
            this.context = null;
            return result;
        }

        Log.i(TAG, "MANUFACTURER: " + getPhoneManufacturer());
        Log.i(TAG, "MODEL: " + getPhoneModel());
        // getPhoneUserName may read and store the system device name here, which works only
        // because context was set above.
        Log.i(TAG, "NAME: " + getPhoneUserName());

        // The native side starts out told the network is down and the flag starts false. The first
        // connected report therefore counts as a change and triggers jniNotifyNetworkIsAvailable.
        networkIsAvailable = false;
        jniNotifyNetworkIsNotAvailable();

        IntentFilter wifi_state_filter = new IntentFilter();
        wifi_state_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering usually delivers the
        // current Wi-Fi state at once and can flip the flag straight back to available.
        this.context.registerReceiver(wifiStateReceiver, wifi_state_filter);

        return result;
    }

    /**
     * Ends a session. It releases the multicast lock and unregisters the receiver first, then
     * waits for in-flight sends before jniClose runs. It runs jniClose even when no session was
     * opened.
     */
    public void close() {
        Log.d(TAG, "close");
        releaseMulticastLock();

        // Skipped when nothing was opened. unregisterReceiver throws IllegalArgumentException for
        // a receiver that isn't registered; that exception is caught, so close() still reaches
        // jniClose.
        if (context != null) {
            try {
                context.unregisterReceiver(wifiStateReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unregisterReceiver: " + e.getMessage());
            }
        }

        // The write lock waits for any sendAudio or sendVideo still inside native code and blocks
        // new ones while jniClose runs. Clearing context inside the lock makes sends that start
        // afterwards return NotInitialized.
        lock.writeLock().lock();
        jniClose();
        context = null;
        lock.writeLock().unlock();
    }

    /**
     * Always passes true as the second native argument.
     */
    public void connect(String deviceId) {
        jniConnect(deviceId, true);
    }

    public void disconnect(String deviceId) {
        jniDisconnect(deviceId);
    }

    public void play(String deviceId, int timeout) {
        jniPlay(deviceId, timeout);
    }

    public void stop(String deviceId) {
        jniStop(deviceId);
    }

    public void mute(String deviceId) {
        jniMute(deviceId);
    }

    public void unmute(String deviceId) {
        jniUnmute(deviceId);
    }

    /**
     * The device name comes from getPhoneUserName, so open() must have set context before this is
     * called.
     */
    public void logIn(String user, String password) {
        jniLogIn(user, this.getPhoneUserName(), password);
    }

    public void logOut(String user) {
        jniLogOut(user);
    }

    /**
     * Forwards one audio buffer to native code and returns its result. It returns NotInitialized
     * when no session is open.
     */
    public int sendAudio(int result, long timestamp, byte[] buffer, int size) {
        // This check runs before the lock is taken and returns NotInitialized without entering
        // native code.
        if (context == null)
            return ErrorCode.eErrorCodeNotInitialized.value();

        // Only the read side is taken, so audio and video sends can be in native code at once
        // while close() waits for both.
        lock.readLock().lock();
        int r = jniSendAudio(result, timestamp, buffer, size);
        lock.readLock().unlock();
        return r;
    }

    /**
     * Parameter order matches jniSendVideo.
     */
    public int sendVideo(int type, long pts, boolean isKeyFrame, int width, int height, byte[] buffer, int size) {
        // Same guard as sendAudio: no native call happens before open() or after close() has
        // cleared context.
        if (context == null) {
            return ErrorCode.eErrorCodeNotInitialized.value();
        }

        // Same read-lock pattern as sendAudio, so close() cannot run jniClose while this frame is
        // in native code.
        lock.readLock().lock();
        int r = jniSendVideo(type, pts, isKeyFrame, width, height, buffer, size);
        lock.readLock().unlock();
        return r;
    }

    /**
     * Creates a fresh multicast lock from the WifiManager and acquires it, so the Wi-Fi interface
     * keeps receiving multicast packets while it is held. The lock object is stored in
     * multicastLock for releaseMulticastLock.
     */
    public final void acquireMulticastLock(Context context) {
        Log.d(TAG, ">>>>>> ACQUIRE MULTICAST LOCK <<<<<<");
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.multicastLock = wm.createMulticastLock("MULTICAST_LOCK");
        // The lock is reference counted, so each acquire() needs its own release().
        // releaseMulticastLock performs exactly one release and then drops the reference.
        this.multicastLock.setReferenceCounted(true);
        this.multicastLock.acquire();
    }

    /**
     * Does nothing when no lock is held, so both close() and a failed open() can call it without
     * releasing twice.
     */
    public final void releaseMulticastLock() {
        if (this.multicastLock != null) {
            this.multicastLock.release();
            this.multicastLock = null;
        }
    }

    public String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Returns the device name stored through SPHelper. When that name is the empty string it falls
     * back to the system DEVICE_NAME setting. Because it reads context, it needs open() to have
     * run first.
     */
    public String getPhoneUserName() {
        String deviceName = SPHelper.get().deviceName();
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        // Fall back to the system device name when none is stored
        if ("".equals(deviceName)) {
            // Settings.Global.getString returns null when the setting is absent, in which case
            // null is stored and returned.
            deviceName = Settings.Global.getString(cr, Settings.Global.DEVICE_NAME);
            // The fallback name is written under key USER in the private preferences file named
            // deviceName, then returned.
            context.getSharedPreferences("deviceName", Context.MODE_PRIVATE).edit().putString("USER", deviceName).apply();
        }
        Log.d(TAG, "getPhoneUserName => deviceName: " + deviceName);
        return deviceName;
    }

    /**
     * Parses the text, picks a handler by the exact value of METHOD and returns an ErrorCode
     * value. Only unparsable JSON and a missing METHOD produce Invalid. Every other case returns
     * Success, including an unknown METHOD and a handler that failed on its PARAMS. For example,
     * {"METHOD":"Lock","PARAMS":{"uid":"a"}} posts a LockEvent for "a" and returns Success.
     */
    public int handleJsonMessage(String jsonText) {
        String methodName;

        try {
            JSONObject objLocal = new JSONObject(jsonText);
            // A message without METHOD returns Invalid before any handler runs.
            if (objLocal.has("METHOD") == false)
                return ErrorCode.eErrorCodeInvalid.value();

            // optString yields "" for a null value; that matches no branch below and falls through
            // to Success.
            methodName = objLocal.optString("METHOD");

            // compareTo(...) == 0 is an exact, case-sensitive comparison, so "lock" in lower case
            // matches nothing and is silently accepted.
            if (methodName.compareTo("UpdateDeviceList") == 0) {
                handleUpdateDeviceList(objLocal);
            }
            else if (methodName.compareTo("Mute") == 0 || methodName.compareTo("Unmute") == 0) {
                // Mute and Unmute are accepted but not handled here
            }
            else if (methodName.compareTo("Lock") == 0) {
                handleLock(objLocal);
            }
            else if (methodName.compareTo("Unlock") == 0) {
                handleUnlock(objLocal);
            }
            else if (methodName.compareTo("SetState") == 0) {
                handleSetState(objLocal);
            }
            else if (methodName.compareTo("ChangeDeviceUID") == 0) {
                handleChangeDeviceUid(objLocal);
            }
            else if (methodName.compareTo("SetDeviceName") == 0) {
                handleSetDeviceName(objLocal);
            }
            else if (methodName.compareTo("SetDeviceVendorAndModel") == 0) {
                handleSetDeviceVendorAndModel(objLocal);
            }
            else if (methodName.compareTo("OpenSource") == 0) {
                handleOpenSource(objLocal);
            }
            else if (methodName.compareTo("CloseSource") == 0) {
                handleCloseSource(objLocal);
            }
            else if (methodName.compareTo("StartSource") == 0) {
                handleStartSource(objLocal);
            }
            else if (methodName.compareTo("StopSource") == 0) {
                handleStopSource(objLocal);
            }
            else if (methodName.compareTo("RequestKeyFrame") == 0) {
                handleRequestKeyFrame(objLocal);
            }
            else if (methodName.compareTo("MuteSource") == 0) {
                handleMuteSource(objLocal);
            }
            else if (methodName.compareTo("UnmuteSource") == 0) {
                handleUnmuteSource(objLocal);
            }
            else if (methodName.compareTo("SilentlyMuteSource") == 0) {
                handleSilentlyMuteSource(objLocal);

            }
            else if (methodName.compareTo("SilentlyUnmuteSource") == 0) {
                handleSilentlyUnmuteSource(objLocal);
            }
            else if (methodName.compareTo("NotifyClientConnectionFailed") == 0) {
                handleClientConnectionFailed(objLocal);
            }
            else if (methodName.compareTo("NotifyClientConnected") == 0) {
                handleClientConnected(objLocal);
            }
            else if (methodName.compareTo("NotifyClientDisconnected") == 0) {
                handleClientDisconnected(objLocal);
            }
            else if (methodName.compareTo("NotifyClientSetCapabilities") == 0) {
                handleClientSetCapabilities(objLocal);
            }
            else if (methodName.compareTo("NotifyClientSetPinCodeConfig") == 0) {
                handleClientSetPinCodeConfig(objLocal);
            }
            else if (methodName.compareTo("NotifyClientLoginFailed") == 0) {
                handleClientLoginFailed(objLocal);
            }
            else if (methodName.compareTo("NotifyClientLoggedIn") == 0) {
                handleClientLoggedIn(objLocal);
            }
            else if (methodName.compareTo("NotifyClientOpenStreamFailed") == 0) {
                handleClientOpenStreamFailed(objLocal);
            }
            else if (methodName.compareTo("NotifyClientStreamOpened") == 0) {
                handleClientStreamOpened(objLocal);
            }
            else if (methodName.compareTo("NotifyClientStreamWillBeClosed") == 0) {
                handleClientStreamWillBeClosed(objLocal);
            }
            else if (methodName.compareTo("NotifyClientStreamClosed") == 0) {
                handleClientStreamClosed(objLocal);
            }
            else if (methodName.compareTo("NotifyClientStartStreamFailed") == 0) {
                handleClientStartStreamFailed(objLocal);
            }
            else if (methodName.compareTo("NotifyClientStreamStarted") == 0) {
                handleClientStreamStarted(objLocal);
            }
            else if (methodName.compareTo("NotifyClientStreamStopped") == 0) {
                handleClientStreamStopped(objLocal);
            }
            else if (methodName.compareTo("NotifyClientKickOut") == 0) {
                handleClientKickOut(objLocal);
            }
            else if (methodName.compareTo("NotifyClientError") == 0) {
                handleClientError(objLocal);
            }
            else if (methodName.compareTo("NotifyOne2ManyMaximumError") == 0) {
                handleOneToManyMaximumError(objLocal);
            }

        } catch (JSONException e) {
            // Only parsing of the top-level text reaches this catch, because each handler catches
            // its own exceptions.
            e.printStackTrace();
            return ErrorCode.eErrorCodeInvalid.value();
        }

        return ErrorCode.eErrorCodeSuccess.value();
    }

    /**
     * Pulls connectedList and standbyList out of PARAMS and stores them, whether or not they were
     * present. It then broadcasts them as JSON strings, but only while a BOActivity exists. Any
     * value that isn't a JSONArray is treated as missing.
     */
    public final void handleUpdateDeviceList(JSONObject devices) {
        try {
            JSONArray connectedDeviceList = null;
            JSONArray standbyDeviceList = null;

            if (devices.has("PARAMS")) {
                Object paramsObj = devices.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("connectedList")) {
                        Object connectedListObj = params.get("connectedList");
                        if (connectedListObj instanceof JSONArray) {
                            connectedDeviceList = (JSONArray) connectedListObj;
                        }
                    }
                    if (params.has("standbyList")) {
                        Object standbyListObj = params.get("standbyList");
                        if (standbyListObj instanceof JSONArray) {
                            standbyDeviceList = (JSONArray) standbyListObj;
                        }
                    }
                }
            }
            // Both fields are overwritten even with null, so a message lacking a list clears the
            // stored one. For example, PARAMS holding only connectedList leaves standbyList null,
            // and STANDBY_LIST is broadcast as "[]".
            connectedList = connectedDeviceList;
            standbyList = standbyDeviceList;

            // With no BOActivity, only the stored lists change and nothing is broadcast;
            // updateDeviceList can send them later.
            if (BOActivity.get() == null) {
                return;
            }

            //Assign device list to BOActivity for updating UI
            Intent intent = new Intent();
            intent.setAction("BOCLIENT_UPDATE_DEVICE_LIST");
            // Each list travels as its JSON text, and a missing list is sent as "[]" rather than
            // left out, so the extras are always present.
            intent.putExtra("CONNECTED_LIST", connectedDeviceList != null ? connectedDeviceList.toString() : "[]");
            intent.putExtra("STANDBY_LIST", standbyDeviceList != null ? standbyDeviceList.toString() : "[]");
            context.sendBroadcast(intent);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebroadcasts the stored lists in the same form as handleUpdateDeviceList. Unlike that method
     * it has no try block and no BOActivity check, so context must be set.
     */
    public void updateDeviceList() {
        Intent intent = new Intent();
        intent.setAction("BOCLIENT_UPDATE_DEVICE_LIST");
        intent.putExtra("CONNECTED_LIST", this.connectedList != null ? this.connectedList.toString() : "[]");
        intent.putExtra("STANDBY_LIST", this.standbyList != null ? this.standbyList.toString() : "[]");
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts BOCLIENT_CONNECTION_FAILED only when PARAMS is an object holding both uid and
     * errorCode. getString and getInt coerce values they can convert, such as "7" to 7. A value
     * they cannot convert throws into the catch, and nothing is sent.
     */
    public final void handleClientConnectionFailed(JSONObject result) {
        try {
            if (result.has("PARAMS")) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("errorCode")) {
                        String uid = params.getString("uid");
                        int errorCode = params.getInt("errorCode");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_CONNECTION_FAILED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("ERROR_CODE", errorCode);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_CONNECTED with the uid when PARAMS is an object containing uid;
     * otherwise nothing happens.
     */
    public final void handleClientConnected(JSONObject result) {
        Log.d(TAG, "notifyClientConnected");

        try {
            if (result.has("PARAMS")) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid")) {
                        String uid = params.getString("uid");
                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_CONNECTED");
                        intent.putExtra("UID", uid);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors handleClientConnected but uses the BOCLIENT_DISCONNECTED action.
     */
    public final void handleClientDisconnected(JSONObject result) {
        try {
            if (result.has("PARAMS")) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid")) {
                        String uid = params.getString("uid");
                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_DISCONNECTED");
                        intent.putExtra("UID", uid);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the uid as a BaseEvent under the "LockEvent" tag through EventBusUtils, marked as not
     * a client request. No broadcast is sent, and failures are logged with Log.e instead of a
     * stack trace.
     */
    public final void handleLock(JSONObject objLocal) {
        String uid;

        try {
            if ((objLocal.has("PARAMS"))) {
                Object paramsObj = objLocal.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid")) {
                        uid = params.getString("uid");

                        BaseEvent baseEvent = new BaseEvent(uid);
                        baseEvent.setClientRequest(false);
                        EventBusUtils.post("LockEvent", baseEvent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            Log.e(TAG, "lock error:" + e.getMessage());
        }
    }

    /**
     * Same as handleLock but posts under the "UnlockEvent" tag.
     */
    public final void handleUnlock(JSONObject objLocal) {
        String uid;

        try {
            if ((objLocal.has("PARAMS"))) {
                Object paramsObj = objLocal.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid")) {
                        uid = params.getString("uid");
                        BaseEvent baseEvent = new BaseEvent(uid);
                        baseEvent.setClientRequest(false);
                        EventBusUtils.post("UnlockEvent", baseEvent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            Log.e(TAG, "unlock error:" + e.getMessage());
        }
    }

    /**
     * Logs the whole message, then broadcasts BOCLIENT_SET_STATE with the uid and both states. It
     * does so only when all three keys are present; the states are passed through as ints without
     * any check on their values.
     */
    public final void handleSetState(JSONObject objLocal) {
        Log.i(TAG, "AG_JSON=" + objLocal);

        try {
            String uid;
            int oldState;
            int newState;

            if ((objLocal.has("PARAMS"))) {
                Object paramsObj = objLocal.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("oldState") && params.has("newState")) {
                        uid = params.getString("uid");
                        oldState = params.getInt("oldState");
                        newState = params.getInt("newState");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_SET_STATE");
                        intent.putExtra("UID", uid);
                        intent.putExtra("OLD_STATE", oldState);
                        intent.putExtra("NEW_STATE", newState);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts under the same BOCLIENT_SET_DEVICE_NAME action as handleSetDeviceName. It carries
     * OLD_UID and NEW_UID extras instead of UID and NAME, and needs both uids to be present.
     */
    public final void handleChangeDeviceUid(JSONObject objLocal) {
        try {
            String oldUid;
            String newUid;

            if ((objLocal.has("PARAMS"))) {
                Object paramsObj = objLocal.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("oldUid") && params.has("newUid")) {
                        oldUid = params.getString("oldUid");
                        newUid = params.getString("newUid");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_SET_DEVICE_NAME");
                        intent.putExtra("OLD_UID", oldUid);
                        intent.putExtra("NEW_UID", newUid);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_SET_DEVICE_NAME with UID and NAME when both keys exist in PARAMS.
     */
    public final void handleSetDeviceName(JSONObject result) {
        try {
            String uid;
            String name;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("name")) {
                        uid = params.getString("uid");
                        name = params.getString("name");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_SET_DEVICE_NAME");
                        intent.putExtra("UID", uid);
                        intent.putExtra("NAME", name);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs uid, vendor and model. Its action string is SET_DEVICE_VENDOR_AND_MODEL, without the
     * BOCLIENT_ prefix the other broadcasts carry, so receivers must match it exactly.
     */
    public final void handleSetDeviceVendorAndModel(JSONObject result) {

        try {
            String uid;
            String vendor;
            String model;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("vendor") && params.has("model")) {
                        uid = params.getString("uid");
                        vendor = params.getString("vendor");
                        model = params.getString("model");

                        Intent intent = new Intent();
                        intent.setAction("SET_DEVICE_VENDOR_AND_MODEL");
                        intent.putExtra("UID", uid);
                        intent.putExtra("VENDOR", vendor);
                        intent.putExtra("MODEL", model);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_ERROR with uid, errorCode and state.
     */
    public final void handleClientError(JSONObject result) {
        try {
            String uid;
            int errorCode;
            int state;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("errorCode")) {
                        uid = params.getString("uid");
                        errorCode = params.getInt("errorCode");
                        // state is not among the has() checks. If it is missing, getInt throws,
                        // the catch prints the trace, and no broadcast is sent even though uid and
                        // errorCode were present.
                        state = params.getInt("state");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_ERROR");
                        intent.putExtra("UID", uid);
                        intent.putExtra("ERROR_CODE", errorCode);
                        intent.putExtra("STATE", state);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR carrying only the uid.
     */
    public final void handleOneToManyMaximumError(JSONObject result) {
        try {
            String uid;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {

                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid")) {
                        uid = params.getString("uid");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_ONE_TO_MANY_MAXIMUM_ERROR");
                        intent.putExtra("UID", uid);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Broadcasts BOCLIENT_KICK_OUT with the uid and the int reason; both keys must be present.
     */
    public final void handleClientKickOut(JSONObject result) {
        try {
            String uid;
            int reason;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("reason")) {
                        uid = params.getString("uid");
                        reason = params.getInt("reason");
                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_KICK_OUT");
                        intent.putExtra("UID", uid);
                        intent.putExtra("REASON", reason);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_SET_CAPABILITIES when supportRemoteView is present. getString coerces a
     * boolean or number to its text, so true arrives as "true".
     */
    public final void handleClientSetCapabilities(JSONObject result) {
        try {
            String supportRemoteView;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("supportRemoteView")) {
                        supportRemoteView = params.getString("supportRemoteView");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_SET_CAPABILITIES");
                        // The value is stored under the extra key "0", not a descriptive name;
                        // receivers must read that key.
                        intent.putExtra("0", supportRemoteView);

                        Log.d(TAG, "notifyClientSetCapabilities 001 =" + supportRemoteView);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_SET_PIN_CODE_CONFIG when uid, pinCodeType and pinCodeLen are all
     * present.
     */
    public final void handleClientSetPinCodeConfig(JSONObject result) {
        try {
            String uid;
            int pinCodeType;
            int pinCodeLen;
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("pinCodeType") && params.has("pinCodeLen")) {
                        uid = params.getString("uid");
                        pinCodeType = params.getInt("pinCodeType");
                        pinCodeLen = params.getInt("pinCodeLen");

                        Log.d(TAG, "Printf =" + uid + " " + pinCodeType + " " + pinCodeLen);

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_SET_PIN_CODE_CONFIG");
                        intent.putExtra("UID", uid);
                        intent.putExtra("PIN_CODE_TYPE", pinCodeType);
                        // The length travels under PIN_CODE_LENGTH, a different spelling from the
                        // JSON key pinCodeLen.
                        intent.putExtra("PIN_CODE_LENGTH", pinCodeLen);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_LOGIN_FAILED with uid and errorCode, following the same presence rules
     * as handleClientConnectionFailed.
     */
    public final void handleClientLoginFailed(JSONObject result) {
        try {
            String uid;
            int errorCode;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("errorCode")) {
                        uid = params.getString("uid");
                        errorCode = params.getInt("errorCode");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_LOGIN_FAILED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("ERROR_CODE", errorCode);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_LOGGED_IN with the uid alone.
     */
    public final void handleClientLoggedIn(JSONObject result) {
        try {
            String uid;
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid")) {
                        uid = params.getString("uid");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_LOGGED_IN");
                        intent.putExtra("UID", uid);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_OPEN_STREAM_FAILED. STREAM_ID is put as a long, so receivers must read
     * it with the long getter; the int errorCode goes under ERROR_CODE.
     */
    public final void handleClientOpenStreamFailed(JSONObject result) {
        try {
            String uid;
            long stream_id;
            int errorCode;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId") && params.has("errorCode")) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");
                        errorCode = params.getInt("errorCode");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_OPEN_STREAM_FAILED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);
                        intent.putExtra("ERROR_CODE", errorCode);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts BOCLIENT_STREAM_OPENED with the uid and the stream id as a long; both keys must
     * be present.
     */
    public final void handleClientStreamOpened(JSONObject result) {
        Log.i(TAG, "StreamOpened_Test_01");

        try {
            String uid;
            long stream_id;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId") ) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");


                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_STREAM_OPENED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as handleClientStreamOpened, with the BOCLIENT_STREAM_WILL_BE_CLOSED action.
     */
    public final void handleClientStreamWillBeClosed(JSONObject result) {
        try {
            String uid;
            long stream_id;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId")) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_STREAM_WILL_BE_CLOSED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as handleClientStreamOpened, with the BOCLIENT_STREAM_CLOSED action.
     */
    public final void handleClientStreamClosed(JSONObject result) {
        try {
            String uid;
            long stream_id;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId")) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");
                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_STREAM_CLOSED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same shape as handleClientOpenStreamFailed, with the BOCLIENT_START_STREAM_FAILED action.
     */
    public final void handleClientStartStreamFailed(JSONObject result) {
        try {
            String uid;
            long stream_id;
            int errorCode;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId") && params.has("errorCode")) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");
                        errorCode = params.getInt("errorCode");
                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_START_STREAM_FAILED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);
                        intent.putExtra("ERROR_CODE", errorCode);

                        context.sendBroadcast(intent);
                    }
                }
            }

        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as handleClientStreamOpened, with the BOCLIENT_STREAM_STARTED action.
     */
    public final void handleClientStreamStarted(JSONObject result) {
        try {
            String uid;
            long stream_id;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId")) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");
                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_STREAM_STARTED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as handleClientStreamOpened, with the BOCLIENT_STREAM_STOPPED action.
     */
    public final void handleClientStreamStopped(JSONObject result) {
        try {
            String uid;
            long stream_id;

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("uid") && params.has("streamId")) {
                        uid = params.getString("uid");
                        stream_id = params.getLong("streamId");

                        Intent intent = new Intent();
                        intent.setAction("BOCLIENT_STREAM_STOPPED");
                        intent.putExtra("UID", uid);
                        intent.putExtra("STREAM_ID", stream_id);

                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls openSource2 and reports its code to native code under the message's ticket. Only
     * streamId is checked with has().
     */
    public final void handleOpenSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        // If ticketId is missing, getLong throws after the presence check.
                        // openSource2 is never reached, no native reply is sent for this request,
                        // and the catch only prints the trace.
                        long ticket_id = params.getLong("ticketId");
                        int retCode = openSource2(stream_id);
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ScreenService to open its source and always returns Success; the stream id is only
     * logged.
     */
    public final int openSource2(long stream_id) {
        Log.d(TAG, "openSource(): SID=" + stream_id);

        ScreenService.get().openSource();

        return ErrorCode.eErrorCodeSuccess.value();
    }

    /**
     * Same pattern as handleOpenSource, with closeSource2 doing the work.
     */
    public final void handleCloseSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");
                        int retCode = closeSource2(stream_id);
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ScreenService to close its source and always returns Success; the stream id is only
     * logged.
     */
    public final int closeSource2(long stream_id) {
        Log.d(TAG, "closeSource(): SID=" + stream_id);

        ScreenService.get().closeSource();
        return ErrorCode.eErrorCodeSuccess.value();
    }

    /**
     * Posts a StartSourceEvent carrying the ticket and stream ids, waits for a subscriber to fill
     * in its result, and sends that result to native code. The calling thread is held for up to
     * 3000 ms.
     */
    public final void handleStartSource(JSONObject result) {
        try {

            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");

                        // Post the event and wait up to 3 s for its result
                        StartSourceEvent startSourceEvent = new StartSourceEvent(ticket_id, stream_id);
                        // The wait handle is closed before posting. If a subscriber ran on this
                        // thread and opened it during post(), a later close() would undo that
                        // signal and block() would sit out the full 3000 ms.
                        startSourceEvent.cv().close();
                        EventBusUtils.post(StartSourceEvent.class.getSimpleName(), startSourceEvent);
                        startSourceEvent.cv().block(3000);
                        // After a timeout, whatever result() holds at that moment is reported, so
                        // a subscriber that finishes late cannot change the reply.
                        int retCode = startSourceEvent.result();
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wait-and-reply pattern as handleStartSource, but it posts a WaitReturnEvent under the
     * "StopSourceEvent" tag. The event carries neither the stream id nor the ticket id; only the
     * reply uses the ticket.
     */
    public final void handleStopSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");

                        WaitReturnEvent waitReturnEvent = new WaitReturnEvent();
                        waitReturnEvent.cv().close();
                        EventBusUtils.post("StopSourceEvent", waitReturnEvent);
                        waitReturnEvent.cv().block(3000);
                        int retCode = waitReturnEvent.result();
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ScreenService for a new screen-sharing key frame through requestKeyFrame2 and replies
     * to the ticket with that method's code.
     */
    public final void handleRequestKeyFrame(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {

                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");
                        int retCode = requestKeyFrame2(stream_id);
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggers the key-frame request and always returns Success, whatever ScreenService does.
     */
    public final int requestKeyFrame2(long stream_id) {
        Log.d(TAG, "requestKeyFrame(): SID=" + stream_id);

        ScreenService.get().requestScreenSharingKeyFrame();
        return ErrorCode.eErrorCodeSuccess.value();
    }

    /**
     * Needs streamId and ticketId, and replies Success to the ticket without calling
     * ScreenService; the stream id is read but not passed on.
     */
    public final void handleMuteSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");
                        int retCode = ErrorCode.eErrorCodeSuccess.value();
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as handleMuteSource: it replies Success to the ticket and changes nothing else.
     */
    public final void handleUnmuteSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");
                        int retCode = ErrorCode.eErrorCodeSuccess.value();
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike handleMuteSource, this one calls ScreenService through silentlyMuteSource2 before
     * replying to the ticket.
     */
    public final void handleSilentlyMuteSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");
                        int retCode = silentlyMuteSource2(stream_id);
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutes the ScreenService source and always returns Success; the stream id is only logged.
     */
    public final int silentlyMuteSource2(long stream_id) {
        Log.d(TAG, "silentlyMuteSource(): SID=" + stream_id);

        ScreenService.get().muteSource();

        return ErrorCode.eErrorCodeSuccess.value();
    }

    /**
     * Counterpart of handleSilentlyMuteSource: it unmutes through silentlyUnmuteSource2 and
     * replies to the ticket with that method's code.
     */
    public final void handleSilentlyUnmuteSource(JSONObject result) {
        try {
            if ((result.has("PARAMS"))) {
                Object paramsObj = result.get("PARAMS");
                if (paramsObj instanceof JSONObject) {
                    JSONObject params = (JSONObject) paramsObj;
                    if (params.has("streamId")) {
                        long stream_id = params.getLong("streamId");
                        long ticket_id = params.getLong("ticketId");
                        int retCode = silentlyUnmuteSource2(stream_id);
                        jniNotifySourcResult(ticket_id, retCode);
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unmutes the ScreenService source and always returns Success; the stream id is only logged.
     */
    public final int silentlyUnmuteSource2(long stream_id) {
        Log.d(TAG, "silentlyUnmuteSource(): SID=" + stream_id);

        ScreenService.get().unmuteSource();

        return ErrorCode.eErrorCodeSuccess.value();
    }
}
