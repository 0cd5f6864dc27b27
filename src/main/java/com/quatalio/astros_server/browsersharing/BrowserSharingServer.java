/*
 * Runs a WebSocket server, switched to TLS when the bundled PKCS12 keystore loads, through which
 * browser clients log in and stream video into the app's decoders. Text frames carry JSON commands
 * framed as "ascmd", a four-digit length and the JSON; binary frames carry video framed as
 * "asvdt", a 20-character id, an eight-character length and the payload. A client must send
 * connectReq first, which maps its connection to a new ContentId, then startStreamReq, which
 * creates a BOMediaDecoder for it and walks BOServer through login, stream creation, delegation
 * and start. Binary frames then go to that decoder, and onClose closes the decoder and reports the
 * client gone. Both maps are guarded by the contentIds monitor.
 */
package com.quatalio.astros_server.browsersharing;

import android.util.Log;
import android.view.Surface;

import androidx.collection.ArrayMap;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.mediaDecoder.BOMediaDecoder;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserSharingServer extends WebSocketServer {
    final static String TAG = "BrowserSharingServer";
    /**
     * Shared server created by get(); apart from get(), only stop() assigns it.
     */
    public static BrowserSharingServer instance;

    /**
     * Decoder per connection, added only by a successful startStreamReq; every read and write
     * happens inside synchronized (contentIds), not on this map's own monitor.
     */
    public final ArrayMap <WebSocket, BOMediaDecoder> decoders = new ArrayMap<>();
    /**
     * ContentId per connection, added only by a successful connectReq; its size is what
     * clientSize() reports, and its monitor guards both maps.
     */
    public final ArrayMap <WebSocket, ContentId> contentIds = new ArrayMap<>();
    public boolean started = false;

    /**
     * Text frames must start with "ascmd", then four ASCII digits giving the JSON length, then the
     * JSON; for example "ascmd0014{"method":"x"}" gives _sz 14 and the JSON is substring(9, 23),
     * with anything after it ignored.
     */
    @Override
    public void onMessage(WebSocket conn, String msg) {
        Log.i(TAG, "onMessage msg:" + msg);
        byte[] _cmdBytes = msg.getBytes();

        if (_cmdBytes[0] == 'a' && _cmdBytes[1] == 's' && _cmdBytes[2] == 'c' && _cmdBytes[3] == 'm' && _cmdBytes[4] == 'd') {
            int _sz = Integer.valueOf(msg.substring(5, 9));
            String _cmd = msg.substring(9, 9 + _sz);

            // Parse or handler exceptions are only logged; the client gets no error reply and the
            // connection stays open.
            try {
                dispatchCommand(conn, new JSONObject(_cmd));
            } catch (Exception e) {
                Log.e(TAG, "onMessage cmd ex:" + e.getMessage());
            }
        } else {
            // Unlike binary frames, a text frame without the command prefix ends the session;
            // onClose then drops any registration.
            Log.e(TAG, "onMessage cmd unknown");
            conn.close();
        }
    }

    /**
     * Binary frames with another prefix are ignored without closing. Layout: bytes 0-4 "asvdt",
     * bytes 5-24 a 20-character decimal id, bytes 25-32 an eight-character decimal length, payload
     * from byte 33.
     */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer msg) {
        byte[] _cmdBytes = msg.array();

        if (_cmdBytes[0] == 'a' && _cmdBytes[1] == 's' && _cmdBytes[2] == 'v' && _cmdBytes[3] == 'd' && _cmdBytes[4] == 't') {
            byte[] _idBytes = Arrays.copyOfRange(msg.array(), 5, 25); // 20
            Long _id = Long.valueOf(new String(_idBytes));
            byte[] _fsz = Arrays.copyOfRange(msg.array(), 25, 33);    // 8
            // An eight-character field "00004096" gives _sz 4096, so copyOfRange(33, 4129) copies
            // bytes 33 to 4128 as the payload.
            int _sz = Integer.valueOf(new String(_fsz));

            try {
                // feedVideoData drops the data unless the connection already has both a ContentId
                // and a decoder.
                feedVideoData(conn, Arrays.copyOfRange(msg.array(), 33, _sz + 33));
            } catch (Exception e) {
                Log.e(TAG, "onMessage vdt ex:" + e.getMessage());
            }
        }
    }

    /**
     * The pending-connection limit reuses BOServer.MAX_CLIENTS. If createSslContext returns null,
     * no SSL factory is installed and the server speaks plain WebSocket.
     */
    public BrowserSharingServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        setTcpNoDelay(true);

        setMaxPendingConnections(BOServer.MAX_CLIENTS);
        setConnectionLostTimeout(15);   // ping interval: sec

        try {
            SSLContext sslContext = createSslContext();

            if (sslContext != null) {
                setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the server on first call, bound to port 20616 on all local addresses; creating it
     * does not start it, start() does.
     */
    public static BrowserSharingServer get() {
        if (instance == null) {
            instance = new BrowserSharingServer(new InetSocketAddress(20616));
        }
        return instance;
    }

    /**
     * Each check can overwrite _result and later checks run even after an earlier failure: a
     * connection that never passed connectReq, or whose registered csid differs from the requested
     * one, gets eErrorCodeInvalid, but a full BOServer then replaces that with
     * eErrorCodeOutOfRange. FragmentHelper's status is consulted only while the result still
     * counts as success, meaning any value at or above eErrorCodeSuccess.
     */
    public final void handleStartStreamRequest(WebSocket conn, JSONObject cmd) throws JSONException {
        JSONObject _params = cmd.optJSONObject("params");
        ContentId _cid = new ContentId(_params.optString("cid"), _params.optString("sid"));
        String _n = _params.optString("name");
        Log.i(TAG, "onStartStreamRequest #" + _cid.csid() + " name:" + _n);
        int _result = ErrorCode.eErrorCodeSuccess.value();
        ContentId _registered;

        synchronized (contentIds) {
            _registered = contentIds.get(conn);
        }

        if (_registered == null || !_registered.csid().equals(_cid.csid())) {
            _result = ErrorCode.eErrorCodeInvalid.value();
        }

        if (BOServer.get().isMaximumConnectionsReached()) {
            _result = ErrorCode.eErrorCodeOutOfRange.value();
            EventBusUtils.post("ToastEvent", R.string.MAX_CONNECTION_REACH);
        }

        if (_result >= ErrorCode.eErrorCodeSuccess.value()) {
            _result = FragmentHelper.get().status();

            if (_result == ErrorCode.eErrorCodeNoResources.value()) {
                EventBusUtils.post("ToastEvent", R.string.CANNOT_SHARE_SPLIT_SCREEN);
            } else if (_result == ErrorCode.eErrorCodeIsFull.value()) {
                EventBusUtils.post("ToastEvent", R.string.MAX_PROJECTION_REACH);
            }
        }

        // The decoder is created once per connection, so a repeated request reuses it. BOServer
        // then hears of the login, then the stream creation, is asked to delegate a stream at the
        // automatic layout position, and only onStreamStarted's return value goes back to the
        // client.
        if (_result >= ErrorCode.eErrorCodeSuccess.value()) {
            synchronized (contentIds) {
                BOMediaDecoder _decoder = decoders.get(conn);

                if (_decoder == null) {
                    decoders.put(conn, new BOMediaDecoder(_cid));
                }
            }

            BOServer.get().onClientLoggedIn(_cid.cid(), _n, Stream.AppType.AT_WEB_CLIENT.ordinal(),  Stream.ShareType.ST_WEB_MIRRORING.ordinal());
            BOServer.get().onStreamCreated(_cid.cid(), _cid.sid(), _n, Stream.AppType.AT_WEB_CLIENT.ordinal(),  Stream.ShareType.ST_WEB_MIRRORING.ordinal());
            BOServer.get().startStreamDelegate(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value(), Stream.StreamType.ST_OUTPUT.ordinal());
            _result = BOServer.get().onStreamStarted(_cid.cid(), _cid.sid(), _n, Stream.AppType.AT_WEB_CLIENT.ordinal(),  Stream.ShareType.ST_WEB_MIRRORING.ordinal());
        }
        // The reply echoes the requested cid and sid even when the request was refused.
        JSONObject _resp = new JSONObject();

        _resp.putOpt("asws", "1.0");
        _resp.putOpt("method", "startStreamRes");

        JSONObject _respParams = new JSONObject();
        _respParams.putOpt("cid", _cid.cid());
        _respParams.putOpt("sid", _cid.sid());
        _resp.putOpt("params", _respParams);
        _resp.putOpt("result", _result);
        sendMessage(conn, _resp.toString());
    }

    /**
     * Frames the way the text onMessage parses: a 57-character JSON string goes out as "ascmd0057"
     * followed by the JSON. Above 9999 characters the length prints five digits, so the four-digit
     * field holds only up to 9999.
     */
    public final void sendMessage(WebSocket conn, String msg) {
        String _cmd = "ascmd" + String.format("%04d", msg.length()) + msg;
        conn.send(_cmd);
    }

    /**
     * Counts connections that passed connectReq, whether or not they have started a stream.
     */
    public int clientSize() {
        int _size = 0;

        synchronized (contentIds) {
            _size = contentIds.size();
        }
        return _size;
    }

    /**
     * Sends modStopStreamNtfy to the first connection whose csid matches and sends nothing when
     * none does; it neither closes that connection nor removes its entries, which only onClose
     * does.
     */
    public void modStopStream(ContentId contentId) {
        synchronized (contentIds) {
            Log.i(TAG, "modStopStream #" + contentId.csid());

            try {
                for (int _pos = 0; _pos < contentIds.size(); _pos++) {
                    ContentId _cid = contentIds.valueAt(_pos);

                    if (_cid.csid().equals(contentId.csid())) {
                        JSONObject _notice = new JSONObject();

                        _notice.putOpt("asws", "1.0");
                        _notice.putOpt("method", "modStopStreamNtfy");
                        WebSocket _conn = contentIds.keyAt(_pos);
                        sendMessage(_conn, _notice.toString());
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "modStopStream ex:" + e.getMessage());
            }
        }
    }

    /**
     * Runs for every closed connection, registered or not. Under the shared lock the decoder is
     * closed before the ContentId entry goes, so feedVideoData cannot feed it mid-close. BOServer
     * hears onStreamStopped and onClientDisconnected whenever the connection had passed
     * connectReq, even if it never started a stream.
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (contentIds) {
            Log.i(TAG, "onClose reason:" + reason + " code:" + code + " remote:" + remote);

            BOMediaDecoder _decoder = decoders.remove(conn);

            if (_decoder != null) {
                _decoder.closeVideoDecoder();
                _decoder.closeAudioDecoder();
            }
            ContentId _cid = contentIds.remove(conn);

            if (_cid != null) {
                Log.i(TAG, "onClose #" + _cid.csid());
                BOServer.get().onStreamStopped(_cid.cid(), _cid.sid());
                BOServer.get().onClientDisconnected(_cid.cid(), Stream.ShareType.ST_WEB_MIRRORING.ordinal());
            }
        }
    }

    /**
     * Errors are only logged here; no map entry is touched.
     */
    @Override
    public void onError(WebSocket conn, Exception e) {
        Log.e(TAG, "onError ex:" + e.getMessage());
    }

    /**
     * An opened connection is not registered until its connectReq succeeds.
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.i(TAG, "onOpen conn:" + conn);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
    }

    /**
     * Matches the argument against each entry's csid() and takes the first match. The decoder call
     * runs after the lock is released, and a connection without a decoder only logs an error.
     */
    public void setMute(String cid) {
        BOMediaDecoder _decoder = null;

        synchronized (contentIds) {
            for (int _pos = 0 ; _pos < contentIds.size(); _pos++) {
                WebSocket _c = contentIds.keyAt(_pos);

                if (cid.equals(contentIds.get(_c).csid())) {
                    _decoder = decoders.get(_c);
                    break;
                }
            }
        }

        if (_decoder == null) {
            Log.e(TAG, "decoder not found. #" + cid);
            return;
        }
        _decoder.setMute();
    }

    /**
     * Binds the surface to the matching connection's decoder and only then opens its video and
     * audio decoders; nothing happens if no connection matches or the match has no decoder yet
     * because startStreamReq has not succeeded.
     */
    public void setSurface(ContentId contentId, Surface surface) {
        synchronized (contentIds) {
            for (int _pos = 0; _pos < contentIds.size(); _pos++) {
                ContentId _cid = contentIds.valueAt(_pos);

                if (_cid.csid().equals(contentId.csid())) {
                    BOMediaDecoder _decoder = decoders.get(contentIds.keyAt(_pos));

                    if (_decoder != null) {
                        _decoder.setSurface(surface);
                        _decoder.openVideoDecoder();
                        _decoder.openAudioDecoder();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as setMute, calling setUnmute on the decoder instead.
     */
    public void setUnmute(String cid) {
        BOMediaDecoder _decoder = null;

        synchronized (contentIds) {
            for (int _pos = 0 ; _pos < contentIds.size(); _pos++) {
                WebSocket _c = contentIds.keyAt(_pos);

                if (cid.equals(contentIds.get(_c).csid())) {
                    _decoder = decoders.get(_c);
                    break;
                }
            }
        }

        if (_decoder == null) {
            Log.e(TAG, "decoder not found. #" + cid);
            return;
        }
        _decoder.setUnmute();
    }

    /**
     * The started flag turns a second call into a no-op instead of a second super.start().
     */
    @Override
    public void start() {
        if (started == false) {
            started = true;
            super.start();
        }
    }

    /**
     * started is reset even if super.stop() was never called; if super.stop() throws, the
     * exception is logged and started and instance keep their old values.
     */
    @Override
    public void stop() {
        try {
            if (started) {
                super.stop();
            }
            started = false;
            // A WebSocketServer starts only once, so the next get() builds a new one.
            instance = null;
        } catch (Exception e) {
            Log.e(TAG, "stop ex:" + e.getMessage());
        }
    }

    /**
     * Loads the raw resource R.raw.server as a PKCS12 store and uses that same store for the X509
     * key managers and trust managers of a TLS context. Any failure is logged and yields null,
     * which the constructor treats as no TLS.
     */
    public final SSLContext createSslContext() {
        SSLContext _sslContext = null;

        try {
            KeyStore _ks = KeyStore.getInstance("PKCS12");
            InputStream _is = BOServerService.get().getResources().openRawResource(R.raw.server);
            _ks.load(_is, "KEYSTORE_PASSWORD".toCharArray());
            _is.close();

            KeyManagerFactory _kmf = KeyManagerFactory.getInstance("X509");
            _kmf.init(_ks, "KEYSTORE_PASSWORD".toCharArray());
            TrustManagerFactory _tmf = TrustManagerFactory.getInstance("X509");
            _tmf.init(_ks);
            _sslContext = SSLContext.getInstance("TLS");
            _sslContext.init(_kmf.getKeyManagers(), _tmf.getTrustManagers(), null);
        } catch (Exception e) {
            Log.e(TAG, "load ks ex:" + e.getMessage());
        }
        return _sslContext;
    }

    /**
     * Only connectReq and startStreamReq are handled; any other method is ignored without a reply.
     */
    public final void dispatchCommand(WebSocket conn, JSONObject cmd) throws JSONException {
        String _method = cmd.optString("method");

        if (_method.equals("connectReq")) {
            handleConnectRequest(conn, cmd);
        } else if (_method.equals("startStreamReq")) {
            handleStartStreamRequest(conn, cmd);
        }
    }

    /**
     * Feeds while holding the lock; data that arrives before connectReq or before startStreamReq
     * has succeeded is dropped with a log line, and the csid is passed along to the parser.
     */
    public final void feedVideoData(WebSocket conn, byte[] data) {
        synchronized (contentIds) {
            ContentId _cid = contentIds.get(conn);

            if (_cid == null) {
                Log.e(TAG, "contentId not found. conn:" + conn);
                return;
            }
            BOMediaDecoder _decoder = decoders.get(conn);

            if (_decoder == null) {
                Log.e(TAG, "decoder not found. #" + _cid.csid());
                return;
            }
            _decoder.feedParser(_cid.csid(), data);
        }
    }

    /**
     * Rejects with eErrorCodeOutOfRange when BOServer is full, otherwise compares the given code
     * with BOActivity's login code. On success the client gets a new id from generateClientID with
     * sid "1"; after any failure the reply carries cid "0" and sid "0". FragmentHelper's status
     * can still replace a successful result.
     */
    public final void handleConnectRequest(WebSocket conn, JSONObject cmd) throws JSONException {
        JSONObject _params = cmd.optJSONObject("params");
        String _n = _params.optString("name");
        String _c = _params.optString("code");
        Log.i(TAG, "onConnectRequest name:" + _n + " code:" + _c);
        int _result = ErrorCode.eErrorCodeSuccess.value();

        if (BOServer.get().isMaximumConnectionsReached()) {
            _result = ErrorCode.eErrorCodeOutOfRange.value();
            EventBusUtils.post("ToastEvent", R.string.MAX_CONNECTION_REACH);
        }
        ContentId _cid = new ContentId("0", "0");

        if (_result >= ErrorCode.eErrorCodeSuccess.value()) {
            String _lc = BOActivity.get().loginCode();
            // Preset to invalid so that a code mismatch falls through as a rejection.
            _result = ErrorCode.eErrorCodeInvalid.value();

            // an empty login code accepts any client
            if (_lc == null || _lc.isEmpty() || _lc.equals(_c)) {
                _result = ErrorCode.eErrorCodeSuccess.value();
                _cid = new ContentId(String.valueOf(BOServer.get().generateClientID()), "1");
            }
        }

        if (_result >= ErrorCode.eErrorCodeSuccess.value()) {
            _result = FragmentHelper.get().status();

            if (_result == ErrorCode.eErrorCodeNoResources.value()) {
                EventBusUtils.post("ToastEvent", R.string.CANNOT_SHARE_SPLIT_SCREEN);
            } else if (_result == ErrorCode.eErrorCodeIsFull.value()) {
                EventBusUtils.post("ToastEvent", R.string.MAX_PROJECTION_REACH);
            }
        }

        // A repeated connectReq on an already registered connection keeps the first ContentId,
        // while the reply carries the newly generated one.
        if (_result >= ErrorCode.eErrorCodeSuccess.value()) {
            synchronized (contentIds) {
                ContentId _c2 = contentIds.get(conn);

                if (_c2 == null) {
                    contentIds.put(conn, _cid);
                }
            }
        }
        JSONObject _resp = new JSONObject();

        _resp.putOpt("asws", "1.0");
        _resp.putOpt("method", "connectRes");

        JSONObject _respParams = new JSONObject();
        _respParams.putOpt("cid", _cid.cid());
        _respParams.putOpt("sid", _cid.sid());
        _resp.putOpt("params", _respParams);
        _resp.putOpt("result", _result);
        sendMessage(conn, _resp.toString());
    }
}
