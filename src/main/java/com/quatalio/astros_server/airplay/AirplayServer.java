/*
 * Runs the AirPlay receiver: it starts the AGAirServer listener after a license check and mirrors
 * AGAirServer client and stream events, delivered through EventBus on the main thread, into
 * BOServer's session bookkeeping. start loads the stored key on a worker thread, accepts it
 * through applyCastKey or prepareAirplayModule, and schedules a retry on handler when no key is
 * stored. onStreamStarted records the client id and reports the new stream. Logout, stream stop
 * and kickOut all end in onAirStreamStoppedEvent, which reports the stop and drops the id and
 * decoder. running, deviceName and clients are shared between handlers and worker threads.
 */
package com.quatalio.astros_server.airplay;

import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Surface;

import com.quatalio.airserver.AGAirServer;
import com.quatalio.airserver.event.allowClientConnectionApEvent;
import com.quatalio.airserver.event.onClientErrorApEvent;
import com.quatalio.airserver.event.onClientLoggedInApEvent;
import com.quatalio.airserver.event.onClientLoggedOutApEvent;
import com.quatalio.airserver.event.onStreamClosedApEvent;
import com.quatalio.airserver.event.onStreamOpenedApEvent;
import com.quatalio.airserver.event.onStreamStartedApEvent;
import com.quatalio.airserver.event.onStreamStoppedApEvent;
import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StreamStartedEvent;
import com.quatalio.astros_server.mediaDecoder.BOMediaDecoder;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.LicenseKey;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.T982SysApiStorage;
import com.quatalio.astros_server.util.Util;
import com.blankj.utilcode.util.Utils;
import com.rp.mdm.manager.MDMManager;

import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirplayServer {
    /**
     * Created lazily in get(); the constructor registers it with EventBus, so the instance
     * receives events from creation on.
     */
    public static AirplayServer instance = null;
    public static final String TAG = AirplayServer.class.getSimpleName();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the server, so a
     * retryTask posted from start's worker thread runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Ids of clients whose stream has started. As a copy-on-write set, it can be read by
     * airplayClientSize while handlers add or remove ids without a
     * ConcurrentModificationException.
     */
    public final Set<Integer> clients = new CopyOnWriteArraySet<>();
    /**
     * Mirroring decoders keyed by the content id's csid; onAirStreamStartedEvent fills the map and
     * onAirStreamStoppedEvent removes entries.
     */
    public final ArrayMap<String, BOMediaDecoder> decoders = new ArrayMap<>();

    public static AirplayServer get() {
        if (instance == null) instance = new AirplayServer();
        return instance;
    }

    public boolean running = false;
    public String serverName = "";
    public String deviceName = "";
    /**
     * Remaining runs of retryTask. Nothing in this class resets it, so at most 20 retries run over
     * the object's life, roughly a minute at the 3000 ms delay start uses.
     */
    public int retryCount = 20;

    public AirplayServer() {
        Log.i(TAG, "AirplayServer");
        EventBusUtils.register(this);
    }

    public int airplayClientSize() {
        Log.d(TAG, "airplayClientSize:" + clients.size());
        return clients.size();
    }

    /**
     * Calls start() and only then decrements the counter. start posts the next run only when no
     * license key is stored, so the chain ends once start stops posting it or the count reaches
     * zero.
     */
    public Runnable retryTask = () -> {
        Log.i(TAG, "retry start");
        if (retryCount == 0) {
            Log.i(TAG, "retry end");
            return;
        }

        start();
        retryCount--;
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void allowClientConnection(allowClientConnectionApEvent event) {
        int clientId = BOServer.get().generateClientID();
        Log.i(TAG, "onClientConnected #" + clientId);

        // If the status query throws, ret keeps this default and the connection is treated as
        // allowed.
        int ret = ErrorCode.eErrorCodeSuccess.ordinal();
        try {
            ret = FragmentHelper.get().status();
        } catch (Exception e) {
            Log.d(TAG, "error : " + e.getMessage());
        }

        // Status values below the success code reject the client, with 0 as the refusal result;
        // only the no-resources and is-full codes also show a toast.
        if (ret < ErrorCode.eErrorCodeSuccess.value()) {
            Log.d(TAG, "onClientConnected: ret=" + ret);
            if (ret == ErrorCode.eErrorCodeNoResources.value()) {
                EventBusUtils.post("ToastEvent", R.string.CANNOT_SHARE_SPLIT_SCREEN);
            } else if (ret == ErrorCode.eErrorCodeIsFull.value()) {
                EventBusUtils.post("ToastEvent", R.string.MAX_PROJECTION_REACH);
            }
            event.setResult(0);
        } else if (BOServer.get().onClientConnected() == ErrorCode.eErrorCodeOutOfRange.value()) {
            EventBusUtils.post("ToastEvent", R.string.MAX_CONNECTION_REACH);
            event.setResult(0);
        } else {
            event.setResult(clientId);
        }

        // Reached on every path, after setResult has been called.
        event.cv().open();
    }
    public final boolean applyCastKey(final String key) {
        // Decrypts the raw key bytes; a null result rejects the key before any format check.
        byte[] decryptData = Util.decrypt(key.getBytes());
        if (decryptData == null) return false;
        String jsonStr = new String(decryptData);

        // check json format
        int errorCode = -1;
        // Only these two prefixes of the decrypted text set errorCode to 0; any other text keeps
        // -1 and fails.
        if (jsonStr.startsWith("eyJ")) {
            errorCode = 0;
        } else if (jsonStr.startsWith("ewo")) {
            errorCode = 0;
        }
        Log.d(TAG, "prepareAirPlayModule, errorCode:" + errorCode);

        if (errorCode == 0) {
            Log.d(TAG, "BJ airplay cast key success");
            // Stores the original, undecrypted key in the MDM slot for the AirPlay license. Its
            // result is only logged and does not affect the return value.
            Log.d(TAG, "MDMManager, setActivationCode, result:" + MDMManager
                    .getInstance(null).setActivationCode(T982SysApiStorage.eAirplayLicenseKey.ordinal(), key));
        } else {
            Log.e(TAG, "BJ airplay cast key failed : " + errorCode);
            return false;
        }
        return true;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isAvailable() {
        return running;
    }

    public void kickOut(int clientId) {
        // Runs on a new thread, so the caller returns before the kick and the stop bookkeeping
        // finish.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "stop #" + clientId);

                AGAirServer.get().kickoutClient(clientId);
                // Builds the same stop event as onClientLoggedOut and onStreamStopped, with second
                // field "1" and the mirroring share type so that onAirStreamStoppedEvent acts on
                // it.
                ContentId contentId = new ContentId(String.valueOf(clientId), "1");
                BaseEvent be = new StreamStartedEvent(contentId);
                be.setShareType(Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
                onAirStreamStoppedEvent(be);
            }
        });
        thread.start();
    }

    // stream event
    public void onAirStreamStartedEvent(StreamStartedEvent event) {
        BOMediaDecoder decoder;

        Log.i(TAG, "onAirStreamStartedEvent csid:" + event.contentId().csid());
        // Only mirroring streams get a decoder, created once per csid; a repeated start for the
        // same csid reuses the existing one.
        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal()) {
            decoder = decoders.get(event.contentId().csid());
            if (decoder == null) {
                decoder = new BOMediaDecoder(event.contentId());
                decoders.put(event.contentId().csid(), decoder);
            }
        }
    }

    public void onAirStreamStoppedEvent(BaseEvent event) {
        Log.i(TAG, "onAirStreamStoppedEvent csid:" + event.contentId().csid() + ", st:" + event.shareType());
        // Events of any other share type are ignored, leaving clients and decoders unchanged.
        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal()) {
            ContentId userData = event.contentId();
            if (userData != null) {
                Log.i(TAG, "onClose #" + userData.csid());
                // BOServer is told the stream stopped before it is told the client disconnected,
                // using the fixed second id "1" this class uses throughout.
                BOServer.get().onStreamStopped(userData.cid(), "1");
                BOServer.get().onClientDisconnected(userData.cid(), Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
            }
            // cid is parsed as an int, so it must be the decimal client id the ContentId was built
            // from. Removing an id that is not in the set does nothing.
            clients.remove(Integer.parseInt(event.contentId().cid()));
            decoders.remove(event.contentId().csid());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClientError(onClientErrorApEvent event) {
        Log.i(TAG, "onClientError #" + event.clientId() + " error:" + event.errorCode());
        if (event.errorCode() == ErrorCode.eErrorCodeNotSupported.value()) {
            EventBusUtils.post("ToastEvent", R.string.NOT_SUPPORT_AIRPLAY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClientLoggedIn(onClientLoggedInApEvent event) {
        Log.i(TAG, "onClientLoggedIn #" + event.clientId() + " name:" + event.name());
        // Only the latest login name is kept, as one value for all clients; onStreamStarted reads
        // it when reporting to BOServer.
        deviceName = event.name();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClientLoggedOut(onClientLoggedOutApEvent event) {
        Log.i(TAG, "onClientLoggedOut #" + event.clientId());

        // The fragment is stopped only while the activity exists and is not paused; the BOServer
        // teardown below runs either way.
        if (SPActivity.get() != null && !SPActivity.get().isPaused())
            SPActivity.get().stopFragmentByCId(String.valueOf(event.clientId()));

        ContentId contentId = new ContentId(String.valueOf(event.clientId()), "1");
        BaseEvent be = new StreamStartedEvent(contentId);
        be.setShareType(Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
        onAirStreamStoppedEvent(be);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamClosed(onStreamClosedApEvent event) {
        Log.i(TAG, "onStreamClosed #" + event.clientId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamOpened(onStreamOpenedApEvent event) {
        Log.i(TAG, "onStreamOpened #" + event.clientId() + " name:" + event.name());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStarted(onStreamStartedApEvent event) {
        Log.i(TAG, "onStreamStarted #" + event.clientId());

        // Removing before adding moves an existing id to the end of the set's iteration order
        // instead of leaving it at its old position.
        clients.remove(event.clientId());
        clients.add(event.clientId());

        ContentId contentId = new ContentId(String.valueOf(event.clientId()), "1");

        // The BOServer calls run off the main thread in a fixed order: login, stream creation, the
        // output delegate with automatic layout, then stream start. deviceName is read when this
        // thread runs, not when the event arrived.
        new Thread(() -> {
            BOServer.get().onClientLoggedIn(String.valueOf(event.clientId()), deviceName, Stream.AppType.AT_APPLE_CLIENT.ordinal(), Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
            BOServer.get().onStreamCreated(contentId.cid(), contentId.sid(), deviceName, Stream.AppType.AT_APPLE_CLIENT.ordinal(), Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
            BOServer.get().startStreamDelegate(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value(), Stream.StreamType.ST_OUTPUT.ordinal());
            BOServer.get().onStreamStarted(contentId.cid(), contentId.sid(), deviceName, Stream.AppType.AT_APPLE_CLIENT.ordinal(), Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStopped(onStreamStoppedApEvent event) {
        Log.i(TAG, "onStreamStopped #" + event.clientId());
        if (SPActivity.get() != null && !SPActivity.get().isPaused())
            SPActivity.get().stopFragmentByCId(String.valueOf(event.clientId()));

        ContentId contentId = new ContentId(String.valueOf(event.clientId()), "1");
        BaseEvent be = new StreamStartedEvent(contentId);
        be.setShareType(Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
        onAirStreamStoppedEvent(be);
    }

    public int prepareAirplayModule(final String name, final String key) {
        int ret;

        Log.i(TAG, "prepareAirplayModule deviceName:" + name);

        // AIRPLAY_REGISTERED marks a key already accepted by applyCastKey and skips BOServer's
        // license check. Any other key is checked together with SPHelper's macWlan0 value.
        if ("AIRPLAY_REGISTERED".equals(key)) {
            ret = ErrorCode.eErrorCodeSuccess.value();
        } else {
            String mac = SPHelper.get().macWlan0();
            ret = BOServer.get().setLicenseKey(key, mac);
        }
        if (ret == ErrorCode.eErrorCodeSuccess.value()) {
            AGAirServer.get().setServerName(name);

            // Listens on port 7100. A nonzero result replaces ret, so the caller sees the start
            // error instead of the license result.
            int startRet = AGAirServer.get().start(7100);
            if (startRet == 0) {
                Log.d(TAG, "AGAirplayServer init success");
                // The key goes to the MDM slot only when it passed BOServer's check; a registered
                // key was already stored by applyCastKey.
                if (!key.equals("AIRPLAY_REGISTERED")) {
                    Log.d(TAG, "MDMManager, setActivationCode, result:" + MDMManager
                            .getInstance(null).setActivationCode(T982SysApiStorage.eAirplayLicenseKey.ordinal(), key));
                }
                Log.d(TAG, "airplayModule init success");
            } else {
                Log.e(TAG, "AGAirplayServer init failed : " + startRet);
                ret = startRet;
            }
        } else {
            Log.e(TAG, "airplayModule init failed : " + ret);
        }

        return ret;
    }

    public void rename(final String newName) {
        // serverName starts empty, so renaming to an empty name does nothing until start loads a
        // name. Any other new name is passed straight to AGAirServer.
        if (serverName.equals(newName)) return;
        serverName = newName;
        AGAirServer.get().setServerName(serverName);
    }

    public void setMute(final String clientId) {
        Log.d(TAG, "setMute");
        // clientId must be a decimal integer string here and in setSurface and setUnmute, since
        // Integer.parseInt throws NumberFormatException otherwise.
        AGAirServer.get().mute(Integer.parseInt(clientId));
    }

    public void setPassword(final String password) {
        AGAirServer.get().setPassword(password);
    }

    public void setSurface(String clientId, Surface surface, boolean config) {
        AGAirServer.get().setSurface(Integer.parseInt(clientId), surface, config);
    }

    public void setUnmute(final String clientId) {
        Log.d(TAG, "setUnmute");
        AGAirServer.get().unmute(Integer.parseInt(clientId));
    }

    public void start() {
        Log.i(TAG, "start success:" + running);
        // Returns early once an earlier start has succeeded; running is set by the worker thread
        // below.
        if (running) return;
        if (Util.get().isTrialVersion()) {
            Log.i(TAG, "trial version, block AirplayServer");
            // Trial builds clear license slot 2, the same slot LicenseKey.load reads below, and
            // never start the server.
            LicenseKey.clear(2);
            return;
        }

        try {
            InputStream inputStream = Utils.getApp().getAssets().open("logo.png");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new Thread(() -> {
            serverName = SPHelper.get().deviceName();

            // When applyCastKey accepts the stored key, it is swapped for the marker that
            // prepareAirplayModule treats as already registered.
            String licenseKey = LicenseKey.load(BOServerService.get(), 2);
            if (applyCastKey(licenseKey))
                licenseKey = "AIRPLAY_REGISTERED";

            if (licenseKey.isEmpty()) {
                // no key yet: report and retry later
                EventBusUtils.post("ShowAirplayMessage", -1);
                // Removing pending runs first keeps at most one retry queued on handler.
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, 3000);
            } else {
                int ret = prepareAirplayModule(serverName, licenseKey);
                // Success sets running and posts 0. Any other result clears running, posts the
                // error code and clears the key stored in slot 2.
                if (ret == ErrorCode.eErrorCodeSuccess.ordinal()) {
                    running = true;
                    EventBusUtils.post("ShowAirplayMessage", 0);
                } else {
                    running = false;
                    EventBusUtils.post("ShowAirplayMessage", ret);
                    LicenseKey.clear(2);
                }
            }
        }).start();
    }

    public void stop() {
        Log.i(TAG, "stop");
        // running is cleared before AGAirServer stops, so a later start() proceeds instead of
        // returning early.
        running = false;
        AGAirServer.get().stop();
    }
}
