/*
 * Tests browser tab sharing through a WebSocket client that connects over TLS to the receiver at
 * localhost port 20616. A command is framed as ascmd, then a four-digit zero-padded length, then
 * the JSON text, and answers come back framed the same way. The client's onMessage strips the
 * frame and queues the JSON, while ask() sends a command and polls that queue between 10 ms runs
 * of the program. A started stream must get an APFragment tile and its binary video frames must
 * show up in the libWPS engine log. The moderator's stop, a malformed command and a full layout
 * are covered as well.
 */
package com.quatalio.astros_server.browsersharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.fragment.APFragment;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** A browser shares a tab over the WebSocket (TLS) on localhost. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowserSharingServerTest {
    /**
     * Filled on the socket's own thread and drained by the test thread, so a blocking-safe queue
     * is used.
     */
    private final LinkedBlockingQueue<JSONObject> answers = new LinkedBlockingQueue<>();
    private WebSocketClient browser;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.launch();
        Host.launch();
        browser = new WebSocketClient(new URI("wss://localhost:20616")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                try {
                    // Characters 5 to 9 are read as the length, and that many characters after
                    // them are taken as JSON, so "ascmd0002{}" yields {}. A reply that does not
                    // parse is not queued.
                    answers.add(new JSONObject(message.substring(9, 9 + Integer.parseInt(message.substring(5, 9)))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        SSLContext tls = SSLContext.getInstance("TLS");
        // The trust manager checks no chain and accepts no named issuers. The socket factory built
        // from it is set before connecting, so the handshake with the local server completes
        // whatever certificate the server presents.
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        browser.setSocketFactory(tls.getSocketFactory());
        // The connection must open within 5 seconds, or the test fails before it starts.
        assertTrue(browser.connectBlocking(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        // The socket is closed and waited for before the program ends.
        browser.closeBlocking();
        Host.end();
    }

    private static String command(String json) {
        // The length is the JSON's character count as four zero-padded digits, so a 23-character
        // command becomes ascmd0023 followed by the text.
        return "ascmd" + String.format("%04d", json.length()) + json;
    }

    /** Sends a command and waits for the answer, with the program running meanwhile. */
    private JSONObject ask(String method, String params) throws Exception {
        browser.send(command("{\"asws\":\"1.0\",\"method\":\"" + method + "\",\"params\":" + params + "}"));
        // Up to 500 polls with 10 ms of program time between them. The first queued answer is
        // returned whatever its method, so callers check the method themselves.
        for (int i = 0; i < 500; i++) {
            JSONObject answer = answers.poll();
            if (answer != null) {
                return answer;
            }
            Host.run(Duration.ofMillis(10));
        }
        throw new AssertionError("no answer to " + method);
    }

    private JSONObject connectAndStart() throws Exception {
        // The connect carries an empty code and must be answered with connectRes and result 0. Its
        // cid is then used for startStreamReq on stream 1, and that answer is returned unchecked.
        JSONObject connected = ask("connectReq", "{\"name\":\"Tab\",\"code\":\"\"}");
        assertEquals("connectRes", connected.getString("method"));
        assertEquals(0, connected.getInt("result"));
        String cid = connected.getJSONObject("params").getString("cid");
        return ask("startStreamReq", "{\"cid\":\"" + cid + "\",\"sid\":\"1\",\"name\":\"Tab\"}");
    }

    private static boolean engineGot(String call) {
        return ShadowLog.getLogsForTag("libWPS").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    @Test
    public void aSharedTabOpensATileItsFramesReachTheDecoderAndClosingRemovesIt() throws Exception {
        JSONObject started = connectAndStart();
        String cid = started.getJSONObject("params").getString("cid");
        Host.run(Duration.ofMillis(200));

        assertEquals("startStreamRes", started.getString("method"));
        assertTrue(started.getInt("result") >= 0);
        // A browser stream must get an APFragment tile whose share type is web mirroring.
        assertTrue(FragmentHelper.get().fragments.get(0) instanceof APFragment);
        assertEquals(Stream.ShareType.ST_WEB_MIRRORING.ordinal(), FragmentHelper.get().fragments.get(0).shareType());

        byte[] payload = {0, 0, 0, 1, 0x67};
        // A binary video frame is asvdt, a 20-digit zero-padded field (here 1), an 8-digit payload
        // length (here 5), then the payload. flip readies the buffer for send, and the log must
        // then show feedParser for cid-1 with 5 bytes.
        String header = "asvdt" + String.format("%020d", 1) + String.format("%08d", payload.length);
        ByteBuffer frame = ByteBuffer.allocate(header.length() + payload.length);
        frame.put(header.getBytes(StandardCharsets.US_ASCII)).put(payload).flip();
        browser.send(frame);
        Host.run(Duration.ofMillis(300));
        assertTrue(engineGot("feedParser(" + cid + "-1, byte[5])"));

        // Closing the socket must leave no browser client and no tile after 300 ms of program
        // time.
        browser.closeBlocking();
        Host.run(Duration.ofMillis(300));
        assertEquals(0, BrowserSharingServer.get().clientSize());
        assertEquals(0, FragmentHelper.get().size());
    }

    @Test
    public void theModeratorsStopIsSentToTheBrowser() throws Exception {
        String cid = connectAndStart().getJSONObject("params").getString("cid");

        // The moderator's stop must reach the browser as a notice, polled for in up to 200 steps
        // of 10 ms.
        BrowserSharingServer.get().modStopStream(new ContentId(cid, "1"));
        JSONObject notice = null;
        for (int i = 0; i < 200 && notice == null; i++) {
            notice = answers.poll();
            Host.run(Duration.ofMillis(10));
        }

        assertEquals("modStopStreamNtfy", notice.getString("method"));
    }

    @Test
    public void aMalformedCommandGetsNoAnswerAndAFullLayoutRefusesTheStart() throws Exception {
        // A command body that is not JSON must get no answer within 200 ms.
        browser.send(command("{not json"));
        Host.run(Duration.ofMillis(200));
        assertTrue(answers.isEmpty());

        int tiles = Host.app().getResources().getInteger(R.integer.multiSplitScreen);
        // The layout is filled with BeamOp mirror streams from clients 100 upward, each created,
        // delegated and started through the engine's callbacks. The browser's next connectReq must
        // then be answered with eErrorCodeIsFull, and no APFragment tile may appear.
        for (int i = 0; i < tiles; i++) {
            String c = String.valueOf(100 + i);
            Host.fromEngine(() -> {
                BOServer.get().onStreamCreated(c, "1", "C", 2, Stream.ShareType.ST_BEAMOP_MIRRORING.ordinal());
                BOServer.get().startStreamDelegate(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value(), Stream.StreamType.ST_OUTPUT.ordinal());
                return BOServer.get().onStreamStarted(c, "1", "C", 2, Stream.ShareType.ST_BEAMOP_MIRRORING.ordinal());
            });
        }

        JSONObject connected = ask("connectReq", "{\"name\":\"Tab\",\"code\":\"\"}");
        assertEquals(ErrorCode.eErrorCodeIsFull.value(), connected.getInt("result"));
        assertFalse(FragmentHelper.get().fragments.stream().anyMatch(f -> f instanceof APFragment));
    }
}
