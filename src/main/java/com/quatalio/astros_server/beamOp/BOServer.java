/*
 * Connects a native streaming server to the rest of the app. Outgoing calls pack their arguments
 * into JSON strings for the native methods, and the onX(String aJson) entry points parse JSON into
 * event objects and post them by topic through EventBusUtils. The class keeps lists of output and
 * input stream ids and a map of layout positions, and counts output streams against MAX_CLIENTS.
 * Several entry points block for up to 3 seconds on a ConditionVariable until a subscriber
 * answers; onStreamStarted, for example, waits for a NotifyOpenCVEvent that reaches it through
 * onMessageEvent. Moderator actions arrive in onMessageEvent as Mod* topics and are routed by app
 * type or share type to the AirPlay, Google Cast or browser-sharing servers, or to the native mod*
 * calls.
 */
package com.quatalio.astros_server.beamOp;

import android.os.ConditionVariable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.event.ASDebugEvent;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.ClientLoggedInEvent;
import com.quatalio.astros_server.beamOp.event.ModChangeResolutionEvent;
import com.quatalio.astros_server.beamOp.event.ServerToClientMouseEvent;
import com.quatalio.astros_server.beamOp.event.ServerToClientTouchEvent;
import com.quatalio.astros_server.beamOp.event.StartStreamDelegateEvent;
import com.quatalio.astros_server.beamOp.event.StreamCreatedEvent;
import com.quatalio.astros_server.beamOp.event.StreamPositionEvent;
import com.quatalio.astros_server.beamOp.event.StreamStartedEvent;
import com.quatalio.astros_server.beamOp.event.VideoFormatChangedEvent;
import com.quatalio.astros_server.beamOp.event.WaitReturnEvent;
import com.quatalio.astros_server.browsersharing.BrowserSharingServer;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.miraair.service.VCService;
import com.quatalio.astros_server.miraair.service.IDataHandler;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Of the IDataHandler callbacks, only video frames are acted on; they are serialised by
 * WriteVideoPacket and passed to the native writer.
 */
public class BOServer implements IDataHandler {
    /**
     * Maps a stream's csid to the ConditionVariable that onStreamStarted is blocked on.
     * onNotifyOpenCVEvent opens that variable, and the entry is removed once the wait ends,
     * whether the variable was opened or the wait timed out.
     */
    public final ArrayMap conditionsByStream;
    /**
     * Gate for the SPActivity. startStreamDelegate closes it and waits on it when no activity
     * exists, and onSPActivityReady opens it.
     */
    public final ConditionVariable activityReady;
    public static BOServer instance;
    /**
     * The default of 20 holds only until the first instance is built; the constructor overwrites
     * it with the maximumConnections resource integer.
     */
    public static int MAX_CLIENTS = 20;
    /**
     * Last client id handed out by generateClientID. It starts at 1, so the first generated id is
     * 2.
     */
    public static int clientIdSeq = 1;
    public final static int PORT = 42302;

    /**
     * Maps a stream csid to its layout position int. Entries are set when a stream starts or
     * reports a position, and dropped when the stream closes or its client disconnects.
     */
    public final ArrayMap layoutPositions;
    /**
     * Csids of output streams. Its size is the count checked against MAX_CLIENTS, and its monitor
     * is the lock taken when the two id lists and layoutPositions are added to or pruned.
     */
    public final ArrayList outputStreamIds;
    /**
     * Csids of input (remote view) streams, counted by remoteViewsCount. They are added and
     * removed under the outputStreamIds lock.
     */
    public final ArrayList inputStreamIds;

    /**
     * Lazily creates the shared instance on first call. Because the constructor reads resources
     * from BOServerService.get(), the service must already be available at that first call.
     */
    public static BOServer get() {
        if (instance == null) {
            instance = new BOServer();
        }
        return instance;
    }

    public BOServer() {
        conditionsByStream = new ArrayMap();
        activityReady = new ConditionVariable();

        layoutPositions = new ArrayMap();
        outputStreamIds = new ArrayList();
        inputStreamIds = new ArrayList();

        // Reading the limit here means every later capacity check (isMaximumConnectionsReached,
        // allowClientConnection, onClientConnected) and the maxClients value sent by start() use
        // the configured value rather than 20.
        MAX_CLIENTS = BOServerService.get().getResources().getInteger(R.integer.maximumConnections);
    }

    /**
     * Sends only the hostName key to updateNetworkStatus. Each network update in this class sends
     * just the keys it sets, not a full status object.
     */
    public void rename(String s) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("hostName", s);
            this.updateNetworkStatus(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "rename ex:" + e.getMessage());
        }
    }

    /**
     * Only output streams count here; input streams are counted separately by remoteViewsCount.
     */
    public int streamsCount() {
        return this.outputStreamIds.size();
    }

    public int remoteViewsCount() {
        return inputStreamIds.size();
    }

    public native int senderStreamSize();

    /**
     * Uses >= so that reaching the limit already counts as full. With MAX_CLIENTS of 20, the
     * twentieth output stream makes this true.
     */
    public boolean isMaximumConnectionsReached() {
        return this.streamsCount() >= MAX_CLIENTS;
    }

    public void setStreamDeviceVolume(int volume) {
        try {
            Log.d("BOServerJ", "setStreamVolume " + volume);
        } catch (Exception e) {
            Log.e("BOServerJ", "setStreamDeviceVolume ex:" + e.getMessage());
        }
    }

    public void setStreamDeviceMute() {
        try {
            Log.d("BOServerJ", "setStreamDeviceMute");
        } catch (Exception e) {
            Log.e("BOServerJ", "setStreamDeviceMute ex:" + e.getMessage());
        }
    }

    public void setStreamDeviceUnmute() {
        try {
            Log.d("BOServerJ", "setStreamDeviceUnmute");
        } catch (Exception e) {
            Log.e("BOServerJ", "setStreamDeviceUnmute ex:" + e.getMessage());
        }
    }

    public void setStreamMicMute() {
        try {
            Log.d("BOServerJ", "setStreamMicMute");
        } catch (Exception e) {
            Log.e("BOServerJ", "setStreamMicMute ex:" + e.getMessage());
        }
    }

    public void setStreamMicUnmute() {
        try {
            Log.d("BOServerJ", "setStreamMicUnmute");
        } catch (Exception e) {
            Log.e("BOServerJ", "setStreamMicUnmute ex:" + e.getMessage());
        }
    }

    /**
     * Reports the IP, the MAC found for that IP when one exists, and a Wi-Fi mode label to the
     * native network status. Any failure is only logged.
     */
    public void updateIP(String ip) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("ip", ip);

            // The mac key is added only when a MAC was found for the IP; otherwise the JSON
            // carries just ip and wifiNetworkMode.
            String mac = Util.getMacByName(ip);
            if (mac != null) {
                jObject.putOpt("mac", mac);
            }

            // Maps SPHelper.wifiMode() to a label. Mode 1 gives bridge or nat depending on
            // isBridgeMode(), 2 gives station and 0 gives off; any other mode leaves unknown.
            String wifiNetworkMode = "unknown";
            if (SPHelper.get().wifiMode() == 1) {
                if (SPHelper.get().isBridgeMode()) {
                    wifiNetworkMode = "bridge";
                } else {
                    wifiNetworkMode = "nat";
                }
            } else {
                if (SPHelper.get().wifiMode() == 2) {
                    wifiNetworkMode = "station";
                } else {
                    if (SPHelper.get().wifiMode() == 0) {
                        wifiNetworkMode = "off";
                    }
                }
            }

            jObject.putOpt("wifiNetworkMode", wifiNetworkMode);

            this.updateNetworkStatus(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "updateIP ex:" + e.getMessage());
        }
    }

    /**
     * Sends the wired MAC under the eht0mac key. Nothing is sent when the MAC is the all-zero
     * string or empty.
     */
    public void updateEthernetMAC() {
        try {
            String macWithName = Util.getMac();
            if (macWithName.equals("00:00:00:00:00:00")) {
                return;
            }
            if (!macWithName.isEmpty()) {
                JSONObject jObject = new JSONObject();
                jObject.putOpt("eht0mac", macWithName);
                this.updateNetworkStatus(jObject.toString());
            }
        } catch (Exception e) {
            Log.e("BOServerJ", "rename ex:" + e.getMessage());
        }
    }

    /**
     * Turns moderation on when either the web moderator mode or the stored setting allows it. The
     * native flag is set first, then clients are told through forwardMessage.
     */
    public void sendClientModeratorState() {
        boolean allowModerationMode = Util.isWebModeratorMode() || SPHelper.get().allowModerationMode();
        setModerationMode(allowModerationMode);
        JSONObject jObject = new JSONObject();
        try {
            jObject.putOpt("method", "moderationMode");
            jObject.putOpt("on", allowModerationMode);
        } catch (Exception e) {
            Log.e("BOServerJ", "sendClientModeratorState ex:" + e.getMessage());
        }
        // Sits outside the try, so the message is forwarded even if filling the JSON failed part
        // way, possibly with fewer keys.
        forwardMessage(jObject.toString());
    }

    /**
     * Builds the layout request for one stream and adds an fps cap derived from how many views are
     * on screen. The cap is then passed to the native modChangeResolutionAndPosition.
     */
    public void modChangeResolutionAndPosition(String cid, String sid, int x, int y, int width, int height, int position, int numOfViews) {
        int maxFps;
        // Cap by view count: 7 or more views give 3, 5 or 6 views give 10, and 4 or fewer give 6.
        // For example, numOfViews 5 sends fpsMaximum 10.
        if (numOfViews >= 7) {
            maxFps = 3;
        } else {
            if (numOfViews >= 5) {
                maxFps = 10;
            } else {
                maxFps = 6;
            }
        }
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("cid", cid);
            jObject.putOpt("sid", sid);
            jObject.putOpt("x", x);
            jObject.putOpt("y", y);
            jObject.putOpt("width", width);
            jObject.putOpt("height", height);
            jObject.putOpt("position", position);
            jObject.putOpt("numOfProjection", numOfViews);
            jObject.putOpt("fpsMaximum", maxFps);

            modChangeResolutionAndPosition(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "modChangeResolutionAndPosition ex:" + e.getMessage());
        }
    }

    /**
     * Tells native that the client logged out, passing the bare cid rather than JSON. It then runs
     * the JSON path, which posts ClientDisconnectedEvent and prunes that client's streams.
     */
    public void onClientDisconnected(String cid, int ptType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("ptType", ptType);

            onNativeClientLoggedOut(cid);

            this.onClientDisconnected(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onClientDisconnected ex:" + e.getMessage());
        }
    }

    /**
     * Always tags the stop as an output stream, so the posted StreamStoppedEvent carries
     * ST_OUTPUT's ordinal whatever the stream was.
     */
    public void onStreamStopped(String cid, String sid) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("sid", sid);
            jObject.put("streamType", Stream.StreamType.ST_OUTPUT.ordinal());

            onStreamStopped(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamStopped ex:" + e.getMessage());
        }
    }

    /**
     * Packs the arguments into JSON and passes them to onStreamCreated(String). No streamType key
     * is set, so optInt yields 0 there, and that value decides which id list the stream joins.
     */
    public void onStreamCreated(String cid, String sid, String name, int appType, int shareType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("sid", sid);
            jObject.put("name", name);
            jObject.put("appType", appType);
            jObject.put("shareType", shareType);

            onStreamCreated(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamCreated ex:" + e.getMessage());
        }
    }

    public void onStreamVideoConfigChanged(String cid, String sid, int appType, int shareType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("sid", sid);
            jObject.put("appType", appType);
            jObject.put("shareType", shareType);

            onStreamVideoConfigChanged(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamVideoConfigChanged ex:" + e.getMessage());
        }
    }

    /**
     * Packs the arguments into JSON and calls the blocking onStreamStarted(String), returning its
     * result. It returns -1 only if building the JSON throws.
     */
    public int onStreamStarted(String cid, String sid, String name, int appType, int shareType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("sid", sid);
            jObject.put("name", name);
            jObject.put("appType", appType);
            jObject.put("shareType", shareType);

            return onStreamStarted(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamStarted ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Same as the other overload, but also passes ip, which ends up on the StreamStartedEvent.
     */
    public int onStreamStarted(String cid, String sid, String ip, String name, int appType, int shareType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("sid", sid);
            jObject.put("ip", ip);
            jObject.put("name", name);
            jObject.put("appType", appType);
            jObject.put("shareType", shareType);

            return onStreamStarted(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamStarted ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Registers the login with native first, then posts ClientLoggedInEvent through the JSON path.
     * The result is that path's 0, or -1 if building the JSON fails.
     */
    public int onClientLoggedIn(String cid, String name, int appType, int shareType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cid", cid);
            jObject.put("name", name);
            jObject.put("appType", appType);
            jObject.put("shareType", shareType);

            onNativeClientLoggedIn(jObject.toString());
            return onClientLoggedIn(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "onClientLoggedIn ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Unlike the other wrappers, a failure here prints a stack trace instead of logging under
     * BOServerJ.
     */
    public void setServiceInfo(String deviceName, String serviceAttr) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("deviceName", deviceName);
            jObject.putOpt("serviceAttr", serviceAttr);

            setServiceInfo(jObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the pos and streamType JSON and runs the blocking startStreamDelegate(String), which
     * waits up to 3 seconds for a handler's reply.
     */
    public int startStreamDelegate(int position, int streamType) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("pos", position);
            jObject.put("streamType", streamType);
            return this.startStreamDelegate(jObject.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "startStreamDelegate ex:" + e.getMessage());
        }
        return -1;
    }

    @Override
    public void onDataReady(IDataHandler.AudioHeader header, byte[] data) {
    }

    @Override
    public void onDataReady(IDataHandler.ImageHeader header, byte[] data) {
    }

    /**
     * Video frames are forwarded synchronously, and the native write result is returned to the
     * data source.
     */
    @Override
    public int onDataReady(IDataHandler.VideoHeader header, byte[] data) {
        return WriteVideoPacket(header, data);
    }

    // -- ====== [-BEGIN-] MANAGEMENT SECTION ===========================================================--/

    public int generateClientID() {
        // Pre-increments and wraps: the value 16777214 is never returned, because reaching it
        // resets the counter to 2. The sequence after 16777213 is therefore 2.
        clientIdSeq++;
        if (clientIdSeq == 16777214) {
            clientIdSeq = 2;
        }
        return clientIdSeq;
    }

    /**
     * Set only when native start reports success, and cleared by stop(); isRunning reads it.
     */
    public boolean running = false;

    /**
     * Collects host, app, device and server settings into one JSON object for the native start. A
     * code at or above eErrorCodeSuccess's ordinal counts as running. Returns -1 if preparing the
     * settings throws.
     */
    public int start() {
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("hostName", SPHelper.get().deviceName());
            jObject.putOpt("appName", Util.getLocaleStringResource(new Locale("en"), R.string.APP_NAME));
            jObject.putOpt("version", "1.3.0.65");
            String mac = Util.getMac();
            // An empty MAC is replaced with the all-zero string, so the native side always
            // receives a mac key.
            if (mac.isEmpty()) {
                mac = "00:00:00:00:00:00";
            }

            jObject.putOpt("mac", mac);
            jObject.putOpt("model", SPHelper.get().modelName());
            jObject.putOpt("vendor", SPHelper.get().vendorName());

            jObject.putOpt("port", PORT);
            jObject.putOpt("maxClients", MAX_CLIENTS);
            // Sends LogLevel.INFO's ordinal, so the order of the LogLevel constants decides the
            // number native receives.
            jObject.putOpt("debuglevel", LogLevel.INFO.ordinal());
            jObject.putOpt("supportRemoteView", BOServerService.get().getResources().getBoolean(R.bool.supportRemoteView));
            jObject.putOpt("enableRemoteView", SPHelper.get().allowRemoteView());
            jObject.putOpt("supportDRS", BOServerService.get().getResources().getBoolean(R.bool.supportDRS));

            // The native start's code is returned as is, whether or not it counts as success.
            int code = this.start(jObject.toString());
            if (code >= ErrorCode.eErrorCodeSuccess.ordinal()) {
                running = true;
            }
            return code;

        } catch (Exception e) {
            Log.e("BOServerJ", "start ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Passes an empty JSON object to the native stop, then marks the server as not running.
     */
    public void stop() {
        stop("{}");
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Rejects a new client when output streams are at the limit, posting a toast and returning the
     * out-of-range error value. Otherwise it asks subscribers of AllowClientConnectionEvent and
     * returns whatever result the event holds after at most 3 seconds.
     */
    public int allowClientConnection() {
        if (this.streamsCount() >= MAX_CLIENTS) {
            int ret = ErrorCode.eErrorCodeOutOfRange.value();
            EventBusUtils.post("ToastEvent", Integer.valueOf(R.string.MAX_CONNECTION_REACH));
            return ret;
        }
        WaitReturnEvent msg = new WaitReturnEvent();
        // Closed before posting, so that a handler which opens it, even before post returns, still
        // releases the wait. Closing afterwards could undo that open and force the full 3-second
        // timeout.
        msg.cv().close();
        EventBusUtils.post("AllowClientConnectionEvent", msg);
        // The wait ends when a handler opens the variable or after 3000 ms. On timeout the result
        // is whatever the event holds at that moment.
        msg.cv().block(3000);
        return msg.result();
    }

    // -- ====== [-END-] MANAGEMENT SECTION ===========================================================--/

    // -- ====== [-BEGIN-] EVENT HANDLER SECTION ===========================================================--/

    public void onASDebug(String aJson) {
        try {
            // Posts the raw JSON on the ASDebugEvent topic, tagged with the cid and sid it
            // contains.
            JSONObject json = new JSONObject(aJson);

            final ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            ASDebugEvent msg = new ASDebugEvent(contentId);
            msg.setData(aJson);

            EventBusUtils.post("ASDebugEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onASDebug ex:" + e.getMessage());
        }
    }

    /**
     * Result is returned through result[0], which the caller must supply with at least one slot.
     * That slot is written only if parsing and the up-to-3-second wait complete without throwing.
     */
    public void onAcceptRemoteView(String aJson, int[] result) {
        try {
            JSONObject json = new JSONObject(aJson);

            // Keyed by cid alone, because accepting a remote view is a per-client decision.
            ContentId contentId = new ContentId(json.optString("cid"));
            WaitReturnEvent msg = new WaitReturnEvent(contentId);
            msg.cv().close();
            EventBusUtils.post("AcceptRemoteView", msg);
            msg.cv().block(3000);
            result[0] = msg.result();
        } catch (Exception e) {
            Log.e("BOServerJ", "onAcceptRemoteView ex:" + e.getMessage());
        }
    }

    /**
     * Gives the success value unless output streams are at the limit, in which case it posts a
     * toast and gives the out-of-range value. On an unexpected exception it returns -1.
     */
    public int onClientConnected() {
        try {
            int ret = ErrorCode.eErrorCodeSuccess.value();
            if (this.streamsCount() >= MAX_CLIENTS) {
                ret = ErrorCode.eErrorCodeOutOfRange.value();
                EventBusUtils.post("ToastEvent", Integer.valueOf(R.string.MAX_CONNECTION_REACH));
                return ret;
            }

            EventBusUtils.post("ToastReceiverInfoEvent");
            return ret;
        } catch (Exception e) {
            Log.e("BOServerJ", "onClientConnected ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Posts ClientDisconnectedEvent with ptType, then removes every output stream whose id begins
     * with the client's cid, along with their layout positions and matching input ids, and finally
     * hands the numeric cid back to the native id pool. A cid that does not parse as an integer
     * throws inside the try and is only logged.
     */
    public void onClientDisconnected(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            final ContentId contentId = new ContentId(json.optString("cid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setPtType(json.optInt("ptType"));
            EventBusUtils.post("ClientDisconnectedEvent", msg);

            // drop every stream that belongs to the disconnected client
            synchronized (outputStreamIds) {
                // Indexes are walked by hand because elements are removed during the loop; an
                // iterator would need its own remove.
                for (int i = 0; i < outputStreamIds.size(); i++) {
                    String streamId = (String) outputStreamIds.get(i);
                    // The text before the first dash is taken as the owning cid. For example,
                    // "5-2" gives "5"; an id with no dash, or starting with one, is compared
                    // whole.
                    int index = streamId.indexOf("-");
                    String streamCid = index > 0 ? streamId.substring(0, index) : streamId;

                    if (streamCid.equals(msg.contentId().cid())) {
                        outputStreamIds.remove(streamId);
                        layoutPositions.remove(streamId);
                        // Steps back after a removal because the next element has shifted into
                        // slot i; without this it would be skipped.
                        i--;
                    }
                }
                // Input ids are matched by prefix against this cid-only ContentId's csid.
                inputStreamIds.removeIf(id -> ((String) id).startsWith(contentId.csid()));
            }

            //recycle client id
            recycleClientId(Integer.valueOf(msg.contentId().cid()));
        } catch (Exception e) {
            Log.e("BOServerJ", "onClientDisconnected ex:" + e.getMessage());
        }
    }

    /**
     * Posts the new width and height of a stream. Missing keys become 0 via optInt.
     */
    public void onVideoFormatChanged(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            VideoFormatChangedEvent msg = new VideoFormatChangedEvent(contentId);
            msg.setResolution(json.optInt("width"), json.optInt("height"));

            EventBusUtils.post("VideoFormatChangedEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onVideoFormatChanged ex:" + e.getMessage());
        }
    }

    /**
     * Posts ClientLoggedInEvent with name, app, share and OS type. It returns 0 in every case,
     * including a parse failure, which is only logged.
     */
    public int onClientLoggedIn(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            final ContentId contentId = new ContentId(json.optString("cid"));
            Log.i("BOServerJ", "onClientLoggedIn #" + contentId.cid() + " aJson:" + aJson);

            ClientLoggedInEvent msg = new ClientLoggedInEvent(contentId);
            msg.setName(json.optString("name"));
            msg.setAppType(json.optInt("appType"));
            msg.setShareType(json.optInt("shareType"));
            msg.setOsType(json.optInt("osType"));

            EventBusUtils.post("ClientLoggedInEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onClientLoggedIn ex:" + e.getMessage());
        }
        return 0;
    }

    /**
     * Logs every forwarded client message and reacts only to moderatorControl, showing a toast
     * when moderation is allowed in settings.
     */
    public void onClientForwardMessage(String aJson) {
        try {
            Log.i("BOServerJ", "onClientForwardMessage aJson:" + aJson);

            JSONObject json = new JSONObject(aJson);
            // The message field holds JSON as a string, so it is parsed a second time. A missing
            // or malformed value throws and is only logged.
            final JSONObject message = new JSONObject(json.optString("message"));
            String method = message.optString("method");

            if ("moderatorControl".equals(method) &&
                    SPHelper.get().allowModerationMode()) {
                EventBusUtils.post("ToastEvent", Integer.valueOf(R.string.MODERATOR_CONTROL));
            }
        } catch (Exception e) {
            Log.e("BOServerJ", "onClientForwardMessage ex:" + e.getMessage());
        }
    }

    /**
     * Records the stream's csid in the input or output list, then posts StreamCreatedEvent. Adding
     * to outputStreamIds here is what makes the stream count against MAX_CLIENTS.
     */
    public synchronized void onStreamCreated(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            final ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            Log.i("BOServerJ", "onStreamCreated #" + contentId.csid() + " aJson:" + aJson);

            int streamType = json.optInt("streamType");
            // Both lists share the outputStreamIds lock, the same lock onClientDisconnected and
            // onStreamClosed take while pruning.
            synchronized (outputStreamIds) {
                if (streamType == Stream.StreamType.ST_INPUT.ordinal()) {//if input, add to input list
                    inputStreamIds.add(contentId.csid());
                } else {//if output, add to output list
                    outputStreamIds.add(contentId.csid());
                }
            }

            StreamCreatedEvent msg = new StreamCreatedEvent(contentId);
            msg.setName(json.optString("name"));
            msg.setStreamName(json.optString("streamName"));
            msg.setAppVersion(json.optString("appVersion"));
            msg.setAppType(json.optInt("appType"));
            msg.setShareType(json.optInt("shareType"));
            msg.setOsType(json.optInt("osType"));
            msg.setStreamType(json.optInt("streamType"));
            msg.setIsAudioSupported(json.optBoolean("isAudioSupported"));

            EventBusUtils.post("StreamCreatedEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamCreated ex:" + e.getMessage());
        }
    }

    /**
     * Posts StreamStartedEvent and blocks for up to 3 seconds until a NotifyOpenCVEvent for this
     * csid opens its condition. It then returns whatever result the event holds. Being
     * synchronized on the instance, it also serialises with onStreamCreated.
     */
    public synchronized int onStreamStarted(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            final ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            Log.i("BOServerJ", "onStreamStarted #" + contentId.csid() + " appType:" + json.optInt("appType") + " shareType:" + json.optInt("shareType") + " streamType:" + json.optInt("streamType"));

            // Registered in conditionsByStream before posting, so that onNotifyOpenCVEvent can
            // find it by csid even if the notification arrives quickly.
            ConditionVariable cv = new ConditionVariable();
            conditionsByStream.put(contentId.csid(), cv);

            StreamStartedEvent msg = new StreamStartedEvent(contentId);
            msg.setIp(json.optString("ip"));
            msg.setName(json.optString("name"));
            msg.setAppType(json.optInt("appType"));
            msg.setShareType(json.optInt("shareType"));
            msg.setOsType(json.optInt("osType"));
            msg.setStreamType(json.optInt("streamType"));
            msg.setRemoteViewStreamSize(json.optInt("remoteViewStreamSize"));
            // Without a layoutPosition key, the position defaults to eStreamLayoutPositionAuto's
            // value rather than 0.
            int layoutPosition = json.optInt("layoutPosition", Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value());
            msg.setLayoutPosition(layoutPosition);

            synchronized (outputStreamIds) {
                layoutPositions.put(msg.contentId().csid(), layoutPosition);
            }

            // Closed before the post, so that an early open from a handler is not cancelled.
            cv.close();
            EventBusUtils.post("StreamStartedEvent", msg);
            cv.block(3000);

            // Removed after the wait, so a notification that arrives later finds nothing in the
            // map and is ignored.
            conditionsByStream.remove(contentId.csid());

            Log.d("BOServerJ", "onStreamStarted end #" + contentId.csid() + " ret:" + msg.result());
            return msg.result();

        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamStarted ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Posts StreamStoppedEvent with stream type and remote-view stream size. Unlike
     * onStreamClosed, it leaves the id lists and layout positions untouched.
     */
    public void onStreamStopped(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            final ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            Log.i("BOServerJ", "onStreamStopped #" + contentId.csid());

            BaseEvent msg = new BaseEvent(contentId);
            msg.setStreamType(json.optInt("streamType"));
            msg.setRemoteViewStreamSize(json.optInt("remoteViewStreamSize"));

            EventBusUtils.post("StreamStoppedEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamStopped ex:" + e.getMessage());
        }
    }

    /**
     * Posts StreamClosedEvent first, then forgets the stream's csid and layout position under the
     * shared lock.
     */
    public void onStreamClosed(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            BaseEvent msg = new BaseEvent(contentId);
            msg.setStreamType(json.optInt("streamType"));
            msg.setRemoteViewStreamSize(json.optInt("remoteViewStreamSize"));

            EventBusUtils.post("StreamClosedEvent", msg);

            synchronized (outputStreamIds) {
                outputStreamIds.remove(msg.contentId().csid());
                // The output list is pruned in every case, since removing an absent id does
                // nothing, while the input list is pruned only for input streams.
                if (json.optInt("streamType") == Stream.StreamType.ST_INPUT.ordinal()) {
                    inputStreamIds.remove(contentId.csid());
                }
                layoutPositions.remove(msg.contentId().csid());
            }
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamClosed ex:" + e.getMessage());
        }
    }

    /**
     * Stores the stream's new rotation and refreshes views. If that stream has been mirrored for
     * at least 12 hours, it resets the tick counter and posts a stop, plus a restart for BeamOp
     * mirroring.
     */
    public void onStreamVideoConfigChanged(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            int appType = json.optInt("appType");
            int shareType = json.optInt("shareType");
            int rotation = json.optInt("rotation");
            Log.i("BOServerJ", "onStreamVideoConfigChanged #" + contentId.csid() + " appType:" + appType + " shareType:" + shareType + " rotation:" + rotation);

            Util.addRotation(contentId.csid(), rotation);
            FragmentHelper.get().setRotation(contentId.csid(), rotation);

            EventBusUtils.post("StreamUpdateViewsEvent");

            long tickMillis = FragmentHelper.get().tickMillis(contentId.csid());
            // Converts milliseconds to whole seconds, so it can be compared with ONE_HOUR (3600
            // seconds). For example, 43,200,000 ms gives 43200, which equals the 12-hour threshold
            // and triggers the restart.
            long duration = tickMillis / 1000;
            if (duration >= ONE_HOUR * 12) {
                Log.d("BOServerJ", "onStreamVideoConfigChanged #" + contentId.csid() + " mirroring is more than 12 hours");
                FragmentHelper.get().resetTickMillis(contentId.csid());

                BaseEvent msg = new BaseEvent(contentId);
                msg.setAppType(appType);
                msg.setShareType(shareType);
                EventBusUtils.post("ModStopStreamEvent", msg);
                // Only BeamOp mirroring is restarted; every other share type is just stopped.
                if (shareType == Stream.ShareType.ST_BEAMOP_MIRRORING.ordinal()) {
                    EventBusUtils.post("ModStartStreamEvent", msg);
                }
            }

        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamVideoConfigChanged ex:" + e.getMessage());
        }
    }

    /**
     * Uses getInt, so a message without pos throws and nothing is posted or stored. The stored
     * position is the one the event reports after setPosition.
     */
    public void onStreamPosition(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            StreamPositionEvent msg = new StreamPositionEvent(contentId);
            msg.setPosition(json.getInt("pos"));
            EventBusUtils.post("StreamPositionEvent", msg);
            layoutPositions.put(msg.contentId().csid(), msg.position());
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamPosition ex:" + e.getMessage());
        }
    }

    /**
     * Posts StreamPausedEvent with only the content id. The three methods below do the same for
     * resume, mute and unmute.
     */
    public void onStreamPaused(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            EventBusUtils.post("StreamPausedEvent", new BaseEvent(contentId));
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamPaused ex:" + e.getMessage());
        }
    }

    public void onStreamResumed(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            EventBusUtils.post("StreamResumedEvent", new BaseEvent(contentId));
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamResumed ex:" + e.getMessage());
        }
    }

    public void onStreamMuted(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            EventBusUtils.post("StreamMutedEvent", new BaseEvent(contentId));
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamMuted ex:" + e.getMessage());
        }
    }

    public void onStreamUnmuted(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            EventBusUtils.post("StreamUnmutedEvent", new BaseEvent(contentId));
        } catch (Exception e) {
            Log.e("BOServerJ", "onStreamUnmuted ex:" + e.getMessage());
        }
    }

    /**
     * Releases any startStreamDelegate call waiting for the activity. It is reached through the
     * SPActivityReady topic in onMessageEvent.
     */
    public void onSPActivityReady() {
        Log.d("BOServerJ", "onSPActivityReady");
        activityReady.open();
    }

    /**
     * Relays the native result of a resolution and position change on the
     * OnRequestChangeResolutionAndPosition topic, including the view position and view count.
     */
    public void onModChangeResolution(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            ModChangeResolutionEvent msg = new ModChangeResolutionEvent(contentId);

            msg.setResolution(json.optInt("width"), json.optInt("height"));
            msg.setPosition(json.optInt("position"), json.optInt("numOfViews"));
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestChangeResolutionAndPosition", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModChangeResolution ex:" + e.getMessage());
        }
    }

    /**
     * Relays the native result of a moderator start on OnRequestStartStream. The Mod* entry points
     * below follow the same pattern for their own topics.
     */
    public void onModStartStream(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestStartStream", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModStartStream ex:" + e.getMessage());
        }
    }

    public void onModStopStream(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestStopStream", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModStopStream ex:" + e.getMessage());
        }
    }

    public void onModPauseStream(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestPauseStream", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModPauseStream ex:" + e.getMessage());
        }
    }

    public void onModResumeStream(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            BaseEvent msg = new BaseEvent(contentId);
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestResumeStream", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModResumeStream ex:" + e.getMessage());
        }
    }

    public void onModMuteStream(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestMuteStream", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModMuteStream ex:" + e.getMessage());
        }
    }

    public void onModUnmuteStream(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setResult(json.optInt("result"));

            EventBusUtils.post("OnRequestUnmuteStream", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModUnmuteStream ex:" + e.getMessage());
        }
    }

    /**
     * Keyed by cid only, because a kick-out concerns the whole client.
     */
    public void onModKickoutClient(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"));
            BaseEvent msg = new BaseEvent(contentId);
            EventBusUtils.post("OnRequestKickoutClient", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onModKickoutClient ex:" + e.getMessage());
        }
    }

    public void onVCStreamCreated(String aJson) {

    }

    /**
     * Starts video recording through VCService; the JSON argument is not read.
     */
    public void onVCStreamStarted(String aJson) {
        try {
            startVideoRecording();
        } catch (Exception e) {
            Log.e("BOServerJ", "onVCStreamStarted ex:" + e.getMessage());
        }
    }

    public void onVCStreamStopped() {
        try {
            stopVideoRecording();
        } catch (Exception e) {
            Log.e("BOServerJ", "onVCStreamStopped ex:" + e.getMessage());
        }
    }

    public void onVCStreamClosed() {
    }

    /**
     * Asks StartStreamDelegateEvent subscribers to prepare a stream at the given position and
     * waits up to 3 seconds. For output streams it then also makes sure the SPActivity is ready.
     * Returns the event's result, or -1 if the message cannot be read.
     */
    public int startStreamDelegate(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            StartStreamDelegateEvent msg = new StartStreamDelegateEvent(contentId);
            // pos is required; when it is missing getInt throws and -1 is returned.
            msg.setPosition(json.getInt("pos"));
            msg.setStreamType(json.optInt("streamType"));
            // Closed before posting, so that a quick open from a handler is kept.
            msg.cv().close();
            EventBusUtils.post("StartStreamDelegateEvent", msg);
            msg.cv().block(3000);

            if (msg.streamType() == Stream.StreamType.ST_OUTPUT.ordinal()) {
                // When there is no activity yet, it waits up to 3 seconds for onSPActivityReady.
                // The result is returned whether or not the activity showed up in time.
                if (SPActivity.get() == null) {
                    activityReady.close();
                    activityReady.block(3000);
                } else {
                    // An existing activity with no fragments overrides the result with the busy
                    // error.
                    if (FragmentHelper.get().size() <= 0) {
                        msg.setResult(ErrorCode.eErrorCodeBusy.value());
                    }
                }
            }
            return msg.result();

        } catch (Exception e) {
            Log.e("BOServerJ", "startStreamDelegate ex:" + e.getMessage());
        }
        return -1;
    }

    public void onRequestUnmuteStream(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestUnmuteStream #" + msg.contentId().csid());
    }

    public void onRequestMuteStream(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestMuteStream #" + msg.contentId().csid());
    }

    public void onRequestKickoutClient(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestKickoutClient #" + msg.contentId().cid());
    }

    public void onRequestPauseStream(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestPauseStream #" + msg.contentId().csid());
    }

    public void onRequestResumeStream(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestResumeStream #" + msg.contentId().csid());
    }

    public void onRequestStartStream(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestStartStream #" + msg.contentId().csid());

    }

    public void onRequestStopStream(BaseEvent msg) {
        Log.d("BOServerJ", "onRequestStopStream #" + msg.contentId().csid());

    }

    public void onRequestChangeResolutionAndPosition(ModChangeResolutionEvent msg) {
        Log.d("BOServerJ", "onRequestChangeResolutionAndPosition #" + msg.contentId().csid());
    }

    /**
     * Asks RequestKeyFrameEvent subscribers for a key frame and waits up to 3 seconds. The result
     * is ignored.
     */
    public void onRequestKeyFrame() {
        WaitReturnEvent msg = new WaitReturnEvent();
        msg.cv().close();
        EventBusUtils.post("RequestKeyFrameEvent", msg);
        msg.cv().block(3000);
    }

    public native boolean isVCStreamOccupied();

    public native void setVCAvailable(boolean isMicUnmuted, boolean isVidUnmuted, boolean isVidCaptured);

    /**
     * Returns VCService's result for starting recording with the service as context.
     */
    public int startVideoRecording() {
        return VCService.actionStartVideoRecording(BOServerService.get());
    }

    public void stopVideoRecording() {
        VCService.actionStopVideoRecording(BOServerService.get());
    }

    /**
     * Routes a moderator stop by share type: the three AirPlay types go to AirplayServer, Google
     * Cast mirroring and web mirroring to their own servers, and everything else to the native
     * modStopStream.
     */
    public void modStopStreamEvent(BaseEvent event) {
        Log.d("BOServerJ", "modStopStreamEvent #" + event.contentId().csid() + " appType:" + event.appType() + " shareType:" + event.shareType());
        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_STREAMING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_AUDIO.ordinal()) {
            // The AirPlay and Cast branches need a numeric cid. Here Integer.valueOf and parseInt
            // throw on anything else, and nothing in this method catches it.
            AirplayServer.get().kickOut(Integer.valueOf(event.contentId().cid()));
        } else if (event.shareType() == Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal()) {
            AGGoogleCastServer.get().kickOut(Integer.parseInt(event.contentId().cid()));
        } else if (event.shareType() == Stream.ShareType.ST_WEB_MIRRORING.ordinal()) {
            BrowserSharingServer.get().modStopStream(event.contentId());
        } else {
            // Reached for every share type not listed above, including BeamOp streams.
            modStopStream(event.contentId().cid(), event.contentId().sid());
        }
    }

    /**
     * Routes a kick-out by app type rather than share type, because a kick-out targets the whole
     * client instead of one stream.
     */
    public void modKickoutClientEvent(BaseEvent event) {
        Log.d("BOServerJ", "modKickoutClientEvent #" + event.contentId().cid() + ", appType:" + event.appType());
        // if client is of apple devices kickout via Airplay
        if (event.appType() == Stream.AppType.AT_APPLE_CLIENT.ordinal()) {
            AirplayServer.get().kickOut(Integer.valueOf(event.contentId().cid()));
        } else if(event.appType() == Stream.AppType.AT_GOOGLE_CLIENT.ordinal()){
            AGGoogleCastServer.get().kickOut(Integer.valueOf(event.contentId().cid()));
        } else if(event.appType() == Stream.AppType.AT_WEB_CLIENT.ordinal()) {
            BrowserSharingServer.get().modStopStream(event.contentId());
        } else {
            modKickoutClient(event.contentId().cid());
        }
    }

    /**
     * Routes a mute by share type. AirPlay and web get the id as a string (cid and csid
     * respectively), Google Cast gets a numeric cid with true, and the rest go to the native
     * modMuteStream.
     */
    public void modMuteStreamEvent(BaseEvent event) {
        Log.d("BOServerJ", "modMuteStreamEvent #" + event.contentId().csid());

        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_STREAMING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_AUDIO.ordinal()) {
            AirplayServer.get().setMute(event.contentId().cid());
        } else if (event.shareType() == Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal()) {
            // Google Cast has a single setMute taking a flag: true here, false in the unmute path.
            AGGoogleCastServer.get().setMute(Integer.parseInt(event.contentId().cid()), true);
        } else if (event.shareType() == Stream.ShareType.ST_WEB_MIRRORING.ordinal()) {
            BrowserSharingServer.get().setMute(event.contentId().csid());
        } else {
            modMuteStream(event.contentId().cid(), event.contentId().sid());
        }
    }

    /**
     * Mirrors modMuteStreamEvent's routing, calling the unmute counterpart for each share type.
     */
    public void modUnmuteStreamEvent(BaseEvent event) {
        Log.d("BOServerJ", "modUnmuteStreamEvent #" + event.contentId().csid());

        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_STREAMING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_AUDIO.ordinal()) {
            AirplayServer.get().setUnmute(event.contentId().cid());
        } else if (event.shareType() == Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal()) {
            AGGoogleCastServer.get().setMute(Integer.parseInt(event.contentId().cid()), false);
        } else if (event.shareType() == Stream.ShareType.ST_WEB_MIRRORING.ordinal()) {
            BrowserSharingServer.get().setUnmute(event.contentId().csid());
        } else {
            modUnmuteStream(event.contentId().cid(), event.contentId().sid());
        }
    }

    /**
     * Only AirPlay streaming skips the pause. Every other share type, including the other AirPlay
     * types, goes to the native modPauseStream.
     */
    public void modPauseStreamEvent(BaseEvent event) {
        Log.d("BOServerJ", "modPauseStreamEvent #" + event.contentId().csid());
        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_STREAMING.ordinal()) {
            Log.i("BOServerJ", "ST_AIRPLAY_STREAMING does not have a pause function");
        } else {
            modPauseStream(event.contentId().cid(), event.contentId().sid());
        }
    }

    public void modResumeStreamEvent(BaseEvent event) {
        Log.d("BOServerJ", "modResumeStreamEvent #" + event.contentId().csid());
        if (event.shareType() == Stream.ShareType.ST_AIRPLAY_STREAMING.ordinal()) {
            Log.i("BOServerJ", "ST_AIRPLAY_STREAMING does not have a resume function");
        } else {
            modResumeStream(event.contentId().cid(), event.contentId().sid());
        }
    }

    /**
     * Always uses the native modStartStream, whatever the share type. onStreamVideoConfigChanged
     * reaches it only for BeamOp mirroring.
     */
    public void modStartStreamEvent(BaseEvent event) {
        Log.d("BOServerJ", "modStartStreamEvent #" + event.contentId().csid());
        modStartStream(event.contentId().cid(), event.contentId().sid());
    }

    public void modChangeResolutionEvent(ModChangeResolutionEvent event) {
        Log.d("BOServerJ", "modChangeResolutionEvent #" + event.contentId().csid());
    }

    /**
     * Turns a native close into a ModKickoutClientEvent, which onMessageEvent routes through
     * modKickoutClientEvent by appType.
     */
    public void onNativeClientClosed(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setAppType(json.optInt("appType"));
            EventBusUtils.post("ModKickoutClientEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onNativeClientClosed ex:" + e.getMessage());
        }
    }

    /**
     * Posts ModMuteStreamEvent, which onMessageEvent sends to modMuteStreamEvent, where shareType
     * selects the target server.
     */
    public void onNativeClientMuted(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setAppType(json.optInt("appType"));
            msg.setShareType(json.optInt("shareType"));
            EventBusUtils.post("ModMuteStreamEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onNativeClientMuted ex:" + e.getMessage());
        }
    }

    public void onNativeClientUnmuted(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));
            BaseEvent msg = new BaseEvent(contentId);
            msg.setAppType(json.optInt("appType"));
            msg.setShareType(json.optInt("shareType"));
            EventBusUtils.post("ModUnmuteStreamEvent", msg);
        } catch (Exception e) {
            Log.e("BOServerJ", "onNativeClientUnmuted ex:" + e.getMessage());
        }
    }

    /**
     * A layout change from a native client, published on the same topic as onStreamPosition and
     * also stored in layoutPositions.
     */
    public void onNativeClientSetLayoutPosition(String aJson) {
        try {
            JSONObject json = new JSONObject(aJson);

            ContentId contentId = new ContentId(json.optString("cid"), json.optString("sid"));

            StreamPositionEvent msg = new StreamPositionEvent(contentId);
            msg.setAppType(json.optInt("appType"));
            // Uses optInt, so a missing position becomes 0 instead of aborting, unlike
            // onStreamPosition's getInt.
            msg.setPosition(json.optInt("position"));
            // The simple class name is StreamPositionEvent, the same topic string that
            // onStreamPosition posts.
            EventBusUtils.post(StreamPositionEvent.class.getSimpleName(), msg);
            layoutPositions.put(msg.contentId().csid(), msg.position());
        } catch (Exception e) {
            Log.e("BOServerJ", "onNativeClientSetLayoutPosition ex:" + e.getMessage());
        }
    }

    /**
     * Hands the mouse report to the current SPActivity; when none exists the event is dropped.
     */
    public void onHIDMouseEvent(String cid, int toolType, byte[] reportBuf, int action, int senderAction, int buttonState, float x, float y, float pointX, float pointY, boolean relative) {
        if (SPActivity.get() != null) {
            SPActivity.get().onHIDMouseEvent(cid, toolType, reportBuf, action, senderAction, buttonState, x, y, pointX, pointY, relative);
        }
    }

    /**
     * Touch reports go to the service, without the activity check used for mouse events.
     */
    public void onHIDRemoteTouchEvent(String cid, int pointerCount, int[] toolTypes, int[] actions, int[] pointerIds, float[] pointerXs, float[] pointerYs, long time) {
        BOServerService.get().onHIDRemoteTouchEvent(cid, pointerCount, toolTypes, actions, pointerIds, pointerXs, pointerYs, time);
    }

    public interface Listener {
        void onHIDMouseEvent(String cid, int toolType, byte[] reportBuf, int action, int senderAction, int buttonState, float x, float y, float pointX, float pointY, boolean relative);
    }

    public interface RemoteTouchListener {
        void onHIDRemoteTouchEvent(String cid, int pointerCount, int[] toolTypes, int[] actions, int[] pointerIds, float[] pointerXs, float[] pointerYs, long time);
    }

    /**
     * Measured in seconds, matching the seconds computed from tickMillis in
     * onStreamVideoConfigChanged.
     */
    private static final long ONE_HOUR = 3600;

    //native methods
    public native void setServiceInfo(String lParams);

    public native void initBreakpad(String lPath); //receives storage path

    public native String getSdkVersion();

    /**
     * Receives the JSON built by start() and returns the code start() judges against
     * eErrorCodeSuccess.
     */
    public native int start(String lParams);

    /**
     * Called by stop() with an empty JSON object.
     */
    public native void stop(String lParams);

    public native void setASDebug(boolean aOnoff);

    public native int clientSize();

    public native void setModerationMode(boolean abFlag);

    public native long acquireClientId();

    /**
     * onClientDisconnected passes the parsed numeric cid here after pruning the client's streams.
     */
    public native long recycleClientId(long aID);

    public native void assignClientId(int aID);

    public native int createPlayer(String lCID, String lSID);

    public native void releasePlayerByCId(String lCID);

    public native void releasePlayer(String lCID, String lSID);

    public native int writeVCVideoData(String lParams, byte[] lBuf);

    public native int writeVideoPacket(String lParams, byte[] lBuf);

    public native void setLoginCode(String loginCode);

    public native void DisableRemoteView();

    public native int onNativeClientLoggedIn(String lParams);

    /**
     * Unlike most natives here, it is passed a bare cid string from onClientDisconnected, not
     * JSON.
     */
    public native int onNativeClientLoggedOut(String lParams);

    public native int onNativeClientForwardImage(int lWidth, int lHeight, int lImageW, int lImageH, int lImageFmt, byte[] lImageBuf, int aBufLen);

    /**
     * sendClientModeratorState passes its moderationMode JSON here.
     */
    public native void forwardMessage(String aMsg);

    public native int modUnlock();

    public native int modLock();

    public native int modKickoutClient(String aCID);

    public native int modStartStream(String aCID, String aSID);

    public native int modStopStream(String aCID, String aSID);

    public native int modPauseStream(String aCID, String aSID);

    public native int modResumeStream(String aCID, String aSID);

    public native int modMuteStream(String aCID, String aSID);

    public native int modUnmuteStream(String aCID, String aSID);

    /**
     * Receives the JSON built by the eight-argument overload, including fpsMaximum.
     */
    public native int modChangeResolutionAndPosition(String aJson);

    /**
     * Fed partial JSON objects by rename, updateIP and updateEthernetMAC, each carrying only its
     * own keys.
     */
    public native void updateNetworkStatus(String aJson);

    public native int setLicenseKey(String lParams, String ctx);

    public native boolean verifySignature(byte[] data, String signature);

    public native void mouseEvent(String aCID, float aX, float aY, int aButtonState, long aEventTime);

    /**
     * Forwards the mouse position and event time, using the event's flags() as the button state.
     */
    public void serverToClientMouseEvent(ServerToClientMouseEvent event) {
        mouseEvent(event.contentId().cid(), event.motionEvent().getX(), event.motionEvent().getY(), event.flags(), event.motionEvent().getEventTime());
    }

    public native void touchEvent(String aCID, int[] aPointerIds, int[] aToolTypes, float[] aPointerXs, float[] aPointerYs, int aAction, long aEventTime);

    /**
     * Converts an Android MotionEvent into the native touch format. Coordinates are normalised to
     * the stream view, and actions are reduced to down, up and move. A down or up carries only the
     * pointer at the action index; everything else carries all pointers as a move.
     */
    public void serverToClientTouchEvent(ServerToClientTouchEvent event) {
        int count = event.motionEvent().getPointerCount();
        int action = event.motionEvent().getActionMasked();
        // Pointer-down and pointer-up are sent as plain down and up, so the native side receives
        // only these two plus move.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // only the pointer that went down is sent
            count = 1;
            action = MotionEvent.ACTION_DOWN;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            // only the pointer that went up is sent
            count = 1;
            action = MotionEvent.ACTION_UP;
        } else {
            // every other action is sent as a move of all pointers
            action = MotionEvent.ACTION_MOVE;
        }

        // Sized by count: 1 for down or up, and every pointer for a move.
        int[] pointerIds = new int[count];
        int[] toolTypes = new int[count];
        float[] pointerXs = new float[count];
        float[] pointerYs = new float[count];

        // For down and up, the action index picks the pointer that changed, which may differ from
        // index 0 when several fingers are down.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            int actionIndex = event.motionEvent().getActionIndex();
            pointerIds[0] = event.motionEvent().getPointerId(actionIndex);
            // Normalises to the view: (x - offset.x) / width. For example, x 660, offset 60 and
            // width 1200 give 0.5. Points outside the view fall below 0 or above 1.
            pointerXs[0] = (event.motionEvent().getX(actionIndex) - event.offset().x) / (event.width());
            pointerYs[0] = (event.motionEvent().getY(actionIndex) - event.offset().y) / (event.height());
            toolTypes[0] = event.motionEvent().getToolType(actionIndex);
        } else {
            for (int i = 0; i < count; i++) {
                pointerIds[i] = event.motionEvent().getPointerId(i);
                pointerXs[i] = (event.motionEvent().getX(i) - event.offset().x) / (event.width());
                pointerYs[i] = (event.motionEvent().getY(i) - event.offset().y) / (event.height());
                toolTypes[i] = event.motionEvent().getToolType(i);
            }
        }

        touchEvent(event.contentId().cid(), pointerIds, toolTypes, pointerXs, pointerYs, action, event.motionEvent().getEventTime());
    }

    private native void enableRemoteView(String param);

    /**
     * Serialises the profile's name, stream type, codec and video size and rate to JSON, passing
     * the enums as ordinals, then calls the native enableRemoteView. Failures are only logged.
     */
    public void EnableRemoteView(Stream.Profile profile) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("name", profile.name);
            json.put("streamType", profile.streamType.ordinal());
            json.put("vcodec", profile.videoProfile.codec.ordinal());
            json.put("width", profile.videoProfile.width);
            json.put("height", profile.videoProfile.height);
            json.put("fps", profile.videoProfile.fps);
            enableRemoteView(json.toString());
        } catch (Exception e) {
            Log.e("BOServerJ", "EnableRemoteView ex:" + e.getMessage());
        }
    }

    /**
     * Sends the frame header as JSON beside the raw bytes, with the codec as its ordinal. Returns
     * the native write result, or -1 if building the header throws.
     */
    public int WriteVideoPacket(IDataHandler.VideoHeader header, byte[] data) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("vcodec", header.codec.ordinal());
            json.put("sn", header.sn);
            json.put("timestamp", header.timestamp);
            json.put("secure", header.secure);
            json.put("width", header.width);
            json.put("height", header.height);
            json.put("iFrame", header.iFrame);
            json.put("dataSize", header.dataSize);

            return this.writeVideoPacket(json.toString(), data);
        } catch (Exception e) {
            Log.e("BOServerJ", "WriteVideoPacket ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Only timestamp and dataSize are sent for this path; the rest of the header is dropped.
     */
    public int WriteVCVideoData(IDataHandler.VideoHeader header, byte[] data) {
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", header.timestamp);
            json.put("dataSize", header.dataSize);

            return this.writeVCVideoData(json.toString(), data);
        } catch (Exception e) {
            Log.e("BOServerJ", "writeVCVideoData ex:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Dispatches app messages by topic string, casting the payload to the type each handler
     * expects. A payload of the wrong type throws ClassCastException. Delivery is on the main
     * thread, as the subscription's ThreadMode.MAIN requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getEvent()) {
            case "SPActivityReady":
                onSPActivityReady();
                break;

            case "OnRequestStopStream":
                onRequestStopStream((BaseEvent) event.getData());
                break;
            case "OnRequestMuteStream":
                onRequestMuteStream((BaseEvent) event.getData());
                break;
            case "OnRequestResumeStream":
                onRequestResumeStream((BaseEvent) event.getData());
                break;
            case "OnRequestUnmuteStream":
                onRequestUnmuteStream((BaseEvent) event.getData());
                break;
            case "OnRequestStartStream":
                onRequestStartStream((BaseEvent) event.getData());
                break;
            case "OnRequestPauseStream":
                onRequestPauseStream((BaseEvent) event.getData());
                break;
            case "OnRequestKickoutClient":
                onRequestKickoutClient((BaseEvent) event.getData());
                break;
            case "OnRequestChangeResolutionAndPosition":
                onRequestChangeResolutionAndPosition((ModChangeResolutionEvent) event.getData());
                break;

            case "ModStartStreamEvent":
                modStartStreamEvent((BaseEvent) event.getData());
                break;
            case "ModStopStreamEvent":
                modStopStreamEvent((BaseEvent) event.getData());
                break;
            case "ModMuteStreamEvent":
                modMuteStreamEvent((BaseEvent) event.getData());
                break;
            case "ModUnmuteStreamEvent":
                modUnmuteStreamEvent((BaseEvent) event.getData());
                break;
            case "ModPauseStreamEvent":
                modPauseStreamEvent((BaseEvent) event.getData());
                break;
            case "ModResumeStreamEvent":
                modResumeStreamEvent((BaseEvent) event.getData());
                break;
            case "ModKickoutClientEvent":
                modKickoutClientEvent((BaseEvent) event.getData());
                break;

            case "ServerToClientMouseEvent":
                serverToClientMouseEvent((ServerToClientMouseEvent) event.getData());
                break;
            case "ServerToClientTouchEvent":
                serverToClientTouchEvent((ServerToClientTouchEvent) event.getData());
                break;


            case "NotifyOpenCVEvent":
                onNotifyOpenCVEvent((BaseEvent) event.getData());
                break;
            // Topics not listed here are ignored.
            default:
        }
    }

    /**
     * Releases the onStreamStarted call waiting on this stream's csid. If no wait is registered,
     * because it never started or already timed out and was removed, the notification does
     * nothing.
     */
    public void onNotifyOpenCVEvent(BaseEvent event) {
        ConditionVariable cv = (ConditionVariable) conditionsByStream.get(event.contentId().csid());
        if (cv == null) {
            return;
        }
        cv.open();
    }

    /**
     * Only INFO's ordinal is sent, as debuglevel in start(), so the position of each constant is
     * the number the native side receives.
     */
    public enum LogLevel {
        TRACE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        CRITICAL,
        OFF;

    }

    public enum LoginCodeType {
        RANDOM,
        DISABLE,
        FIXED;

    }
}
