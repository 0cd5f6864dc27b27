/*
 * Process-wide wrapper around the AirReceiverAPI_Impl cast receiver that maps small integer client
 * ids to the receiver's long session ids. init must supply a Context first. Until then start
 * returns -1, and stop, setServerName and the per-client controls skip the receiver call. The
 * callback object adds a map entry when a mirror session is accepted and removes it when the
 * mirror app stops. The per-client methods look up the session by client id before calling the
 * receiver.
 */
package com.quatalio.cast;

import android.content.Context;
import android.view.Surface;

import androidx.annotation.Keep;

import com.quatalio.receiver.api.AirReceiverAPI_Impl;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AGCastServer {
    private static final String TAG = "AGCastServer";

    /**
     * Created lazily by get without any locking.
     */
    private static AGCastServer mInstance = null;
    private EventBus mEventBus = EventBus.getDefault();
    private Context mContext = null;
    private String mServerName = "AndroidCastServer";
    /**
     * Static, so one callback instance is shared; init creates it on its first call.
     */
    private static AirReceiverAPI_Callback_Impl mCallback = null;

    /**
     * All three maps are guarded by locking mClientIds. mClientIds and mSessions are kept as
     * inverse maps of each other.
     */
    private HashMap<Integer, Boolean> mHwDecoders = new HashMap<>();
    private HashMap<Integer, Long> mClientIds = new HashMap<>();
    private HashMap<Long, Integer> mSessions = new HashMap<>();

    @Keep
    public static AGCastServer get() {
        if (mInstance == null) {
            mInstance = new AGCastServer();
        }

        return mInstance;
    }

    public void addSession(int cid, long sid, boolean hwDec) {
        // A single lock around all three puts keeps the forward and reverse maps in step for
        // readers.
        synchronized ( mClientIds ) {

            mHwDecoders.put(cid, hwDec);

            mClientIds.put(cid, sid);
            mSessions.put(sid, cid);
        }
    }

    public int getClientId(long sid) {
        synchronized ( mClientIds ) {
            // Unboxing throws NullPointerException when sid has no entry, for example after
            // removeSession has run.
            return mSessions.get(sid);
        }
    }

    @Keep
    public String getServerName() {
        return mServerName;
    }

    public long getSession(int clientId) {
        synchronized ( mClientIds ) {
            // Unboxing throws NullPointerException for a client id that has no session.
            return mClientIds.get(clientId);
        }
    }

    @Keep
    public void init(Context context) {
        // Only the first Context is kept; later calls cannot replace it.
        if (mContext == null) {
            mContext = context;
        }
        if (mCallback == null) {
            mCallback = new AirReceiverAPI_Callback_Impl();
        }
    }

    public boolean isHwDecoder(int cid) {
        synchronized ( mClientIds ) {
            return mHwDecoders.get(cid);
        }
    }

    @Keep
    public void kickoutClient(int clientId) {
        if (mContext != null) {
            // The client id is resolved to its session before the receiver call, so an unknown id
            // throws here.
            AirReceiverAPI_Impl.getInstance(mContext).closeCastScreenSession(getSession(clientId));
        }
    }

    @Keep
    public void mute(int clientId) {
        if (mContext != null) {
            // A volume of 0 silences this session; unmute restores it to 1.
            AirReceiverAPI_Impl.getInstance(mContext).setCastVolume(getSession(clientId), 0.f);
        }
    }

    public void removeSession(int cid, long sid) {
        synchronized ( mClientIds ) {

            mHwDecoders.remove(cid);

            mClientIds.remove(cid);
            mSessions.remove(sid);
        }

    }

    @Keep
    public void setServerName(String name) {
        mServerName = name;

        if (mContext != null) {
            AirReceiverAPI_Impl.getInstance(mContext).setCastDeviceName(mServerName);
        }
    }

    @Keep
    public void setSurface(int clientId, Surface surface) {
        if (mContext != null) {
            AirReceiverAPI_Impl.getInstance(mContext).setCastDisplay(getSession(clientId), surface);
        }
    }

    @Keep
    public int start() {
        if (mContext != null) {
            // The callback is registered before startCast, so session events from the receiver
            // reach it.
            AirReceiverAPI_Impl.getInstance(mContext).setCallback(mCallback);
            AirReceiverAPI_Impl.getInstance(mContext).setSupportMediaShell(false);
            AirReceiverAPI_Impl.getInstance(mContext).startCast();

            // Returns 0 once the receiver is started, or -1 when init has not run.
            return 0;
        } else {
            return -1;
        }

    }

    @Keep
    public void stop() {
        if (mContext != null) {
            AirReceiverAPI_Impl.getInstance(mContext).stopCast();
        }
    }

    @Keep
    public void unmute(int clientId) {
        if (mContext != null) {
            AirReceiverAPI_Impl.getInstance(mContext).setCastVolume(getSession(clientId), 1.f);
        }
    }
}
