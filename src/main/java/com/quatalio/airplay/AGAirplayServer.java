/*
 * Bridges the native AGAirplay server library to the app's EventBus. get hands out one lazily
 * created instance, and start passes a JSON profile to the native start. Each private @Keep
 * callback parses a JSON string into an event object and posts it on the default bus.
 * onClientConnected differs: it posts a request event and waits for its result, so a subscriber
 * makes the connection decision.
 */
package com.quatalio.airplay;

import androidx.annotation.Keep;

import com.quatalio.airserver.event.allowClientConnectionApEvent;
import com.quatalio.airserver.event.onClientErrorApEvent;
import com.quatalio.airserver.event.onClientLoggedInApEvent;
import com.quatalio.airserver.event.onClientLoggedOutApEvent;
import com.quatalio.airserver.event.onStreamClosedApEvent;
import com.quatalio.airserver.event.onStreamOpenedApEvent;
import com.quatalio.airserver.event.onStreamStartedApEvent;
import com.quatalio.airserver.event.onStreamStoppedApEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AGAirplayServer {

    static {
        // Loaded at class initialization, before any native method can be called.
        System.loadLibrary("AGAirplay");
    }

    public static AGAirplayServer instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    @Keep
    public static AGAirplayServer get() {
        if (instance == null) {
            instance = new AGAirplayServer();
        }
        return instance;
    }

    /**
     * Sends a profile such as {"buildType":"release","port":7000}. Returns -1 if building the JSON
     * throws, otherwise the native start's result.
     */
    @Keep
    public int start(int port) {
        int ret = -1;
        JSONObject json = new JSONObject();
        try {
            json.putOpt("buildType", "release");
            json.putOpt("port", port);
            ret = start(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Private overload that takes the JSON profile; the public start(int) builds it.
     */
    private native int start(String profile);

    /**
     * The process-wide default bus; each event reaches only subscribers registered there for that
     * event type.
     */
    public EventBus eventBus = EventBus.getDefault();

    /**
     * Returns event.result() after the wait whether or not a subscriber answered, and returns 0 if
     * posting or waiting throws.
     */
    @Keep
    private int onClientConnected() {
        try {
            var event = new allowClientConnectionApEvent();
            eventBus.post(event);
            // Wait up to 3 s for a subscriber to supply the result
            event.cv().block(3000);
            return event.result();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * optInt yields 0 when "cid" is missing or not a number. Malformed JSON throws JSONException,
     * which is caught and printed, so no event is posted. The other callbacks below follow the
     * same rules.
     */
    @Keep
    private void onClientLoggedOut(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var event = new onClientLoggedOutApEvent();
            event.setClientId(clientId);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * errorCode is passed on as an int and is also 0 when absent.
     */
    @Keep
    private void onClientError(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var errorCode = json.optInt("errorCode");
            var event = new onClientErrorApEvent();
            event.setClientId(clientId);
            event.setErrorCode(errorCode);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns "" when "name" is absent.
     */
    @Keep
    private void onClientLoggedIn(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var name = json.optString("name");
            var event = new onClientLoggedInApEvent();
            event.setClientId(clientId);
            event.setName(name);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Keep
    private void onStreamStopped(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var event = new onStreamStoppedApEvent();
            event.setClientId(clientId);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void onStreamStarted(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var event = new onStreamStartedApEvent();
            event.setClientId(clientId);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void onStreamOpened(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var name = json.optString("name");
            var event = new onStreamOpenedApEvent();
            event.setClientId(clientId);
            event.setName(name);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void onStreamClosed(String strings) {
        try {
            JSONObject json = new JSONObject(strings);
            var clientId = json.optInt("cid");
            var event = new onStreamClosedApEvent();
            event.setClientId(clientId);
            eventBus.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public native void stop();

    @Keep
    public native String getServerName();

    @Keep
    public native void setServerName(String name);

    @Keep
    public native void setPassword(String password);

    @Keep
    public native void kickoutClient(int cid);
}
