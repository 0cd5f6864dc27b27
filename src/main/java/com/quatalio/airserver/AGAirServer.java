/*
 * Java bridge to the native AirServer library, which is loaded when the class is first used and
 * reached through one lazily created instance. The private @Keep callbacks take a JSON string,
 * read fields such as "cid", and post a typed event onto the default EventBus for subscribers.
 * allowClientConnection is the one synchronous callback: it posts its event, waits for a
 * subscriber to answer, and returns that answer. Control runs the other way through start, which
 * builds a JSON config for the native start, and through the native control methods for surfaces,
 * audio, clients and server settings.
 */
package com.quatalio.airserver;

import android.view.Surface;

import androidx.annotation.Keep;

import com.quatalio.airserver.event.allowClientConnectionApEvent;
import com.quatalio.airserver.event.onClientErrorApEvent;
import com.quatalio.airserver.event.onClientLoggedInApEvent;
import com.quatalio.airserver.event.onClientLoggedOutApEvent;
import com.quatalio.airserver.event.onStreamClosedApEvent;
import com.quatalio.airserver.event.onStreamOpenedApEvent;
import com.quatalio.airserver.event.onStreamStartedApEvent;
import com.quatalio.airserver.event.onStreamStoppedApEvent;
import com.quatalio.airserver.event.onStreamVideoFormatChangedApEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AGAirServer{
    /**
     * Single shared instance; get creates it on first call and returns the same object afterwards.
     */
    public static AGAirServer instance;
    /**
     * Every event goes to the process-wide default bus, so subscribers register there to receive
     * them.
     */
    public EventBus eventBus;

    static{
        // The static block runs before the first use of the class, so the native methods are
        // linked before start or any callback can run.
        System.loadLibrary("AirServer");
    }

    public AGAirServer(){
        eventBus = EventBus.getDefault();
    }

    @Keep
    public static AGAirServer get(){
        if(instance == null){
            instance = new AGAirServer();
        }
        return instance;
    }


    @Keep
    private void onStreamStarted(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            onStreamStartedApEvent evt = new onStreamStartedApEvent();
            evt.setClientId(clientId);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Keep
    private void onStreamStopped(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            onStreamStoppedApEvent evt = new onStreamStoppedApEvent();
            evt.setClientId(clientId);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * optString gives an empty string when "name" is absent, so subscribers get "" rather than
     * null in that case.
     */
    @Keep
    private void onClientLoggedIn(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            String name = obj.optString("name");
            onClientLoggedInApEvent evt = new onClientLoggedInApEvent();
            evt.setClientId(clientId);
            evt.setName(name);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Keep
    private void onClientLoggedOut(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            onClientLoggedOutApEvent evt = new onClientLoggedOutApEvent();
            evt.setClientId(clientId);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Posts the request and waits up to 3 seconds for a subscriber to set the result.
    @Keep
    private int allowClientConnection(){
        allowClientConnectionApEvent evt = new allowClientConnectionApEvent();
        eventBus.post(evt);
        evt.cv().block(3000);
        // If the wait ends by timeout, this returns whatever result the event holds at that
        // moment.
        return evt.result();
    }

    @Keep
    private void onClientError(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            // A missing "errorCode" reads as 0, the same value the event holds by default.
            int errorCode = obj.optInt("errorCode");

            onClientErrorApEvent evt = new onClientErrorApEvent();
            evt.setClientId(clientId);
            evt.setErrorCode(errorCode);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Carries the name along with the client id, the same pair that onClientLoggedIn carries.
     */
    @Keep
    private void onStreamOpened(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            String name = obj.optString("name");
            onStreamOpenedApEvent evt = new onStreamOpenedApEvent();
            evt.setClientId(clientId);
            evt.setName(name);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Keep
    private void onStreamClosed(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            onStreamClosedApEvent evt = new onStreamClosedApEvent();
            evt.setClientId(clientId);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For example, {"cid":5,"width":1920,"height":1080} posts an event with client id 5, width
     * 1920 and height 1080; any missing field becomes 0.
     */
    @Keep
    private void onStreamVideoFormatChanged(String userData){
        try{
            JSONObject obj = new JSONObject(userData);
            int clientId = obj.optInt("cid");
            int width = obj.optInt("width");
            int height = obj.optInt("height");

            onStreamVideoFormatChangedApEvent evt = new onStreamVideoFormatChangedApEvent();
            evt.setClientId(clientId);
            evt.setWidth(width);
            evt.setHeight(height);
            eventBus.post(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a config such as {"buildType":"release","port":7000} for port 7000 and returns the
     * native start's result. -1 comes back only when building the JSON throws.
     */
    @Keep
    public int start(int port){


        try{
            JSONObject obj = new JSONObject();
            obj.putOpt("buildType", "release");
            obj.putOpt("port",port);
            return start(obj.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * This private overload takes the JSON config string, so callers outside the class go through
     * start(int).
     */
    private native int start(String userData);




    /**
     * stop and the methods below run entirely in the native library; the Java side adds no checks
     * on ids, surfaces or strings.
     */
    @Keep
    public native void stop();

    @Keep
    public native void setSurface(int clientId, Surface surface, boolean mirror);

    @Keep
    public native void mute(int clientId);

    @Keep
    public native void unmute(int clientId);


    @Keep
    public native void kickoutClient(int clientId);

    @Keep
    public native void setPassword(String password);

    @Keep
    public native void setServerName(String name);

    @Keep
    public native String getServerName();

}
