/*
 * Wraps the AGCastServer receiver as a shared object that checks a license key, starts the
 * receiver on a background thread and relays its client and stream callbacks to BOServer. start()
 * loads the stored key and tries activateLicenseKey, then prepareGoogleCastModule, which sets the
 * license unless the key is already registered, then initializes, names and starts AGCastServer;
 * the outcome is posted as "ShowGooglecastMessage". While no key is found, retryTask calls start
 * again every 3 seconds until retryCount reaches zero. Cast callbacks arrive on the main thread
 * through EventBus: onStreamStarted records the client in clientIds and reports it to BOServer,
 * while logout, stream stop and kickOut each post a "GoogleCastStreamStoppedEvent" that reports
 * the stop and drops the id.
 */
package com.quatalio.astros_server.chromecast;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StreamStartedEvent;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.LicenseKey;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.SharedPreferenceHelper;
import com.quatalio.astros_server.util.T982SysApiStorage;
import com.quatalio.astros_server.util.Util;
import com.quatalio.cast.AGCastServer;
import com.quatalio.cast.event.onClientConnectedGcEvent;
import com.quatalio.cast.event.onClientLoggedInGcEvent;
import com.quatalio.cast.event.onClientLoggedOutGcEvent;
import com.quatalio.cast.event.onStreamStartedGcEvent;
import com.quatalio.cast.event.onStreamStoppedGcEvent;
import com.blankj.utilcode.util.Utils;
import com.rp.mdm.manager.MDMManager;

import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AGGoogleCastServer {
    public static final String TAG = "AGGoogleCastServer";

    /**
     * Shared object, created on the first call to get() and reused after that.
     */
    public static AGGoogleCastServer instance = null;

    /**
     * Set true only when start's background thread gets a success code; start returns early while
     * it is true, and stop clears it.
     */
    public boolean available = false;
    public String serverName = "";

    /**
     * Refreshed on each client login and used as the display name when the stream is reported to
     * BOServer.
     */
    public String deviceName = "";
    /**
     * Each run of retryTask that calls start decrements this, so with the 3 second delay, 20
     * attempts span about 60 seconds.
     */
    public int retryCount = 20; // 3 * 20 = 60s

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * retries run on that thread.
     */
    public final Handler handler = new Handler();
    public final Runnable retryTask = new Runnable() {
        public void run() {
            Log.i(TAG, "retry start");
            // At zero the chain ends, because only start posts this task again.
            if (retryCount == 0) {
                Log.i(TAG, "retry end");
                return;
            }
            start();
            --retryCount;
        }
    };

    /**
     * Ids of clients whose stream has started; the copy-on-write set lets googleCastClientSize
     * read a snapshot while main-thread handlers add and remove ids.
     */
    public final Set clientIds = new CopyOnWriteArraySet();

    public static AGGoogleCastServer get() {
        if (null == instance)
            instance = new AGGoogleCastServer();

        return instance;
    }

    public AGGoogleCastServer() {
        Log.i(TAG, "GoogleCastServer");
        EventBusUtils.register(this);
    }

    /**
     * An unchanged name is a no-op; otherwise AGCastServer gets the new name and is restarted,
     * because stop clears available and so lets start run fully again.
     */
    public void rename(String newServerName) {
        if (serverName.equals(newServerName)) {
            return;
        }
        serverName = newServerName;
        AGCastServer.get().setServerName(serverName);
        stop();
        start();
    }

    public void setSurface(int clientId, Surface surface) {
        AGCastServer.get().setSurface(clientId, surface);
    }

    public void setMute(int clientId, boolean mute) {
        if (mute) {
            AGCastServer.get().mute(clientId);
        } else {
            AGCastServer.get().unmute(clientId);
        }
    }

    /**
     * On a new thread, kicks the client, then posts a stop event with content id (clientId, "1")
     * and the mirroring share type. onMessageEvent routes it to onGoogleCastStreamStoppedEvent, so
     * BOServer bookkeeping matches a normal stop.
     */
    public void kickOut(int clientId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "stop #" + clientId);
                AGCastServer.get().kickoutClient(clientId);
                ContentId cd = new ContentId(String.valueOf(clientId), "1");
                StreamStartedEvent se = new StreamStartedEvent(cd);
                se.setShareType(Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());

                EventBusUtils.post("GoogleCastStreamStoppedEvent", se);
            }
        }).start();
    }

    public boolean isAvailable() {
        return available;
    }
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns false if decryption yields null. The key is accepted only when the decrypted text
     * starts with one of the two prefixes; it is then stored with MDMManager under the
     * eGoogleCastLicenseKey ordinal. The store result is only logged, so true is returned even if
     * storing fails.
     */
    public final boolean activateLicenseKey(String licenseKey) {
        String result;
        byte[] keyBuffer = Util.decrypt(licenseKey.getBytes());
        if (null == keyBuffer) {
            return false;
        }
        result = new String(keyBuffer);
        int errorCode = -1;
        if (result.startsWith("eyJ") || result.startsWith("ewo")) {
            errorCode = 0;
        }
        Log.d(TAG, "prepareGoogleCastModule, errorCode:" + errorCode);
        if (0 == errorCode) {
            Log.d(TAG, "BJ google cast key success");
            MDMManager mm = MDMManager.getInstance(null);
            boolean activ = mm.setActivationCode(T982SysApiStorage.eGoogleCastLicenseKey.ordinal(), licenseKey);
            Log.d(TAG, "MDMManager, setActivationCode, result:" + activ);
            return true;
        } else {
            Log.e(TAG, "BJ google cast key failed : " + errorCode);
            return false;
        }
    }

    /**
     * The "GOOGLE_CAST_REGISTERED" sentinel skips the BOServer license check and counts as
     * success; any other key is checked by BOServer against the wlan0 MAC. Returns the license
     * error, a nonzero AGCastServer start result, or the success code.
     */
    public int prepareGoogleCastModule(String serverName, String licenseKey) {
        Log.i(TAG, "prepareGoogleCastModule deviceName:" + serverName);

        int errorCode;
        if ("GOOGLE_CAST_REGISTERED".equals(licenseKey)) {
            errorCode = ErrorCode.eErrorCodeSuccess.value();
        }
        else {
            String macWlan0 = SPHelper.get().macWlan0();
            errorCode = BOServer.get().setLicenseKey(licenseKey, macWlan0);
        }

        if (errorCode == ErrorCode.eErrorCodeSuccess.value()) {
            AGCastServer.get().init(BOServerService.get());
            AGCastServer.get().setServerName(serverName);
            int startResult = AGCastServer.get().start();

            if (0 == startResult) {
                Log.d(TAG, "AGGoogleCastServer init success");
                // Registered keys were already stored by activateLicenseKey, so only a key that
                // BOServer just accepted is written here.
                if (!"GOOGLE_CAST_REGISTERED".equals(licenseKey)) {
                    MDMManager mm = MDMManager.getInstance(null);
                    boolean activ = mm.setActivationCode(T982SysApiStorage.eGoogleCastLicenseKey.ordinal(), licenseKey);
                    Log.d(TAG, "MDMManager, setActivationCode, result:" + activ);
                }
                Log.d(TAG, "googleCastModule init success");
            } else {
                Log.e(TAG, "AGGoogleCastServer init failed : " + startResult);
                return startResult;
            }
        } else {
            Log.e(TAG, "googleCastModule init failed : " + errorCode);
            return errorCode;
        }
        // Only reached on success, so this is the success code.
        return errorCode;
    }

    /**
     * Does nothing if already available. In the trial version it clears key slot 3 and stops.
     * Otherwise the work runs on a new thread, so available has not changed yet when this method
     * returns.
     */
    public void start() {
        Log.i(TAG, "start success:" + available);
        if (available) {
            return;
        }
        if (Util.get().isTrialVersion()) {
            Log.i(TAG, "trial version, block GoogleCastServer");
            LicenseKey.clear(3);
            return;
        }
        // Reads the logo.png asset into a buffer; any failure is only printed and the start goes
        // on.
        try {
            Context ctx = Utils.getApp();
            AssetManager assetManager = ctx.getAssets();
            InputStream in = assetManager.open("logo.png");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread(() -> {
            // Overwrites serverName from the stored device name, so a name set by rename lasts
            // only until the next start.
            serverName = SPHelper.get().deviceName();
            String licenseKey = LicenseKey.load(BOServerService.get(), 3);
            // A key that activates is saved to shared preferences and replaced by the sentinel, so
            // prepareGoogleCastModule skips the BOServer license check.
            if (activateLicenseKey(licenseKey)) {
                SharedPreferenceHelper.getInstance().saveBJCastSecrectKey(licenseKey);
                licenseKey = "GOOGLE_CAST_REGISTERED";
            }

            // With no key, posts -1 and schedules a retry in 3 seconds; removing pending callbacks
            // first keeps at most one retry queued.
            if (licenseKey.isEmpty()) {
                EventBusUtils.post("ShowGooglecastMessage", -1);

                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, 3 * 1000);
                return;
            }
            int errorCode = prepareGoogleCastModule(serverName, licenseKey);
            // On success, posts 0. On failure, posts the error code and clears key slot 3.
            if(errorCode == ErrorCode.eErrorCodeSuccess.ordinal()){
                available = true;
                EventBusUtils.post("ShowGooglecastMessage", 0);
            }
            else{
                available = false;
                EventBusUtils.post("ShowGooglecastMessage", errorCode);
                LicenseKey.clear(3);
            }
        }).start();
    }

    /**
     * Clears available so that a following start does the full startup again.
     */
    public void stop() {
        Log.i(TAG, "stop");
        AGCastServer.get().stop();
        available = false;
    }

    public int googleCastClientSize() {

        Log.d(TAG, "googleClientSize:" + clientIds.size());
        return clientIds.size();
    }

    /**
     * Runs on the main thread and handles only "GoogleCastStreamStoppedEvent", whose data must be
     * a StreamStartedEvent or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent e) {
        switch (e.getEvent()) {
            case "GoogleCastStreamStoppedEvent":
                onGoogleCastStreamStoppedEvent((StreamStartedEvent) e.getData());
                break;
        }
    }

    /**
     * Acts only on the mirroring share type: it reports stream "1" stopped and the client
     * disconnected, then removes the id parsed from cid. Example: kickOut(7) posts cid "7", so
     * BOServer gets onStreamStopped("7", "1") and 7 leaves clientIds.
     */
    public void onGoogleCastStreamStoppedEvent(BaseEvent e) {
        Log.i(TAG, "onGoogleCastStreamStoppedEvent csid:" + e.contentId().csid() + ", st:" + e.shareType());
        if (e.shareType() == Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal()) {
            ContentId cd = e.contentId();
            if (cd != null) {
                Log.i(TAG, "onClose #" + cd.csid());
                String streamId = "1";
                BOServer.get().onStreamStopped(cd.cid(), streamId);
                BOServer.get().onClientDisconnected(cd.cid(), Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());
            }
            clientIds.remove(Integer.parseInt(e.contentId().cid()));
        }
    }

    /**
     * Sets the event result to 0 to refuse the client or to the new client id to accept it. Each
     * path sets the result before opening event.cv(), so the result is in place when the condition
     * opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClientConnected(onClientConnectedGcEvent event) {
        // An id is generated before any check, even for a client that is then refused.
        int clientId = BOServer.get().generateClientID();
        Log.i(TAG, "onClientConnected #" + clientId);
        if (SPHelper.get().allowDisableGoogleCast()) {
            Log.i(TAG, "SPHelper, allow Disable Google Cast");
            EventBusUtils.post("ToastEvent", R.string.DISABLE_GOOGLE_CAST_MESSAGE);
            event.setResult(0);
            event.cv().open();
            return;
        }

        // If FragmentHelper.status throws, canConnect keeps the success ordinal and the BOServer
        // check decides.
        int canConnect = ErrorCode.eErrorCodeSuccess.ordinal();
        try {
            canConnect = FragmentHelper.get().status();
        } catch (Exception e) {
            Log.d(TAG, "error : " + e.getMessage());
        }


        // Statuses below success refuse the client; only no-resources and is-full show a toast,
        // and other codes refuse it silently.
        if (canConnect < ErrorCode.eErrorCodeSuccess.value()) {
            Log.d(TAG, "onClientConnected: ret=" + canConnect);
            if (canConnect == ErrorCode.eErrorCodeNoResources.value()) {
                EventBusUtils.post("ToastEvent", R.string.CANNOT_SHARE_SPLIT_SCREEN);
            } else if (canConnect == ErrorCode.eErrorCodeIsFull.value()) {
                EventBusUtils.post("ToastEvent", R.string.MAX_PROJECTION_REACH);
            }
            event.setResult(0);
        } else {
            canConnect = BOServer.get().onClientConnected();
            if (canConnect == ErrorCode.eErrorCodeOutOfRange.value()) {
                EventBusUtils.post("ToastEvent", R.string.MAX_CONNECTION_REACH);
                event.setResult(0);
            } else {
                // Requests the hardware decoder only when FragmentHelper.size() is 4 or less; with
                // 5 it is false.
                event.setHwDecoder(FragmentHelper.get().size() <= 4);
                event.setResult(clientId);
            }
        }

        event.cv().open();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClientLoggedIn(onClientLoggedInGcEvent event) {
        Log.i(TAG, "onClientLoggedIn #" + event.clientId() + " name:" + event.name());
        // The name shown comes from BOServerService; the client's own name is only logged.
        deviceName =BOServerService.get().generateGooglecastName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClientLoggedOut(onClientLoggedOutGcEvent event) {
        Log.i(TAG, "onClientLoggedOut #" + event.clientId());

        // The fragment is stopped only while SPActivity exists and is not paused; the stop event
        // below is posted either way.
        if (SPActivity.get() != null && !SPActivity.get().isPaused()) {
            SPActivity.get().stopFragmentByCId(String.valueOf(event.clientId()));
        }

        ContentId contentId = new ContentId(String.valueOf(event.clientId()), "1");
        StreamStartedEvent se = new StreamStartedEvent(contentId);
        se.setShareType(Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());

        EventBusUtils.post("GoogleCastStreamStoppedEvent", se);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStarted(onStreamStartedGcEvent event) {
        Log.i(TAG, "onStreamStarted #" + event.clientId());
        // Removing before adding puts the id at the end of the set's iteration order.
        clientIds.remove(event.clientId());
        clientIds.add(event.clientId());

        ContentId contentId = new ContentId(String.valueOf(event.clientId()), "1");

        // BOServer is told in order: client login, stream created, layout delegate started, stream
        // started, all with stream id "1" and the current deviceName.
        new Thread(() -> {
            BOServer.get().onClientLoggedIn(String.valueOf(event.clientId()), deviceName, Stream.AppType.AT_GOOGLE_CLIENT.ordinal(), Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());
            BOServer.get().onStreamCreated(contentId.cid(), contentId.sid(), deviceName, Stream.AppType.AT_GOOGLE_CLIENT.ordinal(), Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());
            BOServer.get().startStreamDelegate(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value(), Stream.StreamType.ST_OUTPUT.ordinal());
            BOServer.get().onStreamStarted(contentId.cid(), contentId.sid(), deviceName, Stream.AppType.AT_GOOGLE_CLIENT.ordinal(), Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStopped(onStreamStoppedGcEvent event) {
        Log.i(TAG, "onStreamStopped #" + event.clientId());

        // Same steps as onClientLoggedOut: stop the fragment if visible, then post the shared stop
        // event for BOServer cleanup.
        if (SPActivity.get() != null && !SPActivity.get().isPaused()) {
            SPActivity.get().stopFragmentByCId(String.valueOf(event.clientId()));
        }

        ContentId contentId = new ContentId(String.valueOf(event.clientId()), "1");
        StreamStartedEvent se = new StreamStartedEvent(contentId);
        se.setShareType(Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());

        EventBusUtils.post("GoogleCastStreamStoppedEvent", se);
    }
}
