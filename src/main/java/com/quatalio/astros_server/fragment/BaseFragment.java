/*
 * Abstract base for fragments that each show one stream, identified by a ContentId built from the
 * CId and SId argument strings. It also keeps a wall-clock timer and posts Start, Stop and Detach
 * lifecycle events carrying that id through EventBusUtils. Subclasses supply the stream metadata,
 * layout, image and debug hooks. setASDebugData parses a JSON debug string and forwards each
 * positive field to its hook. A "VideoFormatChangedEvent" message is filtered by csid before
 * reaching the width/height hook, and it only arrives if the subclass registers with the bus, as
 * ImageFragment does in onCreate.
 */
package com.quatalio.astros_server.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.VideoFormatChangedEvent;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Set at construction; tickMillis measures from here until resetTickMillis moves it.
     */
    protected long mStartTimeMillis = System.currentTimeMillis();

    protected static final String ARG_CID = "CId";
    protected static final String ARG_SID = "SId";

    /**
     * Stays null until setArguments runs, so cid(), sid(), csid() and the lifecycle log lines
     * throw NullPointerException before arguments are set.
     */
    protected ContentId mContentId;

    public enum LayoutState {
        NORMAL,
        MAXIMIZE,
        MINIMIZE
    }

    public void resetTickMillis() {
        mStartTimeMillis = System.currentTimeMillis();
    }
    public long tickMillis() {
        // Wall-clock difference, e.g. reset at 1000 ms and called at 1250 ms gives 250; it can
        // jump if the system clock is changed.
        return System.currentTimeMillis() - mStartTimeMillis;
    }

    public ContentId contentId() { return mContentId; }
    public String cid() { return mContentId.cid(); }
    public String sid() { return mContentId.sid(); }
    public String csid() { return mContentId.csid(); }

    public abstract String ip();
    public abstract int appType();
    public abstract int shareType();
    public abstract int layoutPosition();

    /**
     * Results come back through one-element arrays: callers pass new int[1] for each and read
     * index 0.
     */
    public abstract void getVideoResolution(int[] width, int[] height);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_fragment, container, false);
        return rootView;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The id is rebuilt from the stored bundle every time arguments are set; a missing CId or
        // SId key gives a null string in the id.
        mContentId = new ContentId(getArguments().getString(ARG_CID), getArguments().getString(ARG_SID));
    }

    @Override
    public void onStart() {
        Log.d("BaseFragment", "onStart #" + csid());
        super.onStart();

        // The event name is a plain string key; receivers match on it the same way onMessageEvent
        // below matches its names.
        EventBusUtils.post("StartFragmentEvent", new BaseEvent(contentId()));
    }

    @Override
    public void onStop() {
        Log.d("BaseFragment", "onStop #" + csid());
        super.onStop();

        EventBusUtils.post("StopFragmentEvent", new BaseEvent(contentId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        Log.d("BaseFragment", "onDetach #" + csid());
        super.onDetach();

        EventBusUtils.post("DetachFragmentEvent", new BaseEvent(contentId()));
    }

    public abstract void setLayoutPosition(int position);

    public abstract void setInfo(JSONObject json);

    public abstract void mute(boolean mute);

    // Video
    public abstract void onVideoFormatDebug(String format);
    public abstract void onVideoInputFpsDebug(double fps);
    public abstract void onVideoQueueSizeDebug(double val);
    public abstract void onVideoDecodingFpsDebug(double fps);
    public abstract void onVideoRenderingFpsDebug(double fps);
    public abstract void onVideoBitrateDebug(double val);

    // Audio
    public abstract void onAudioSampleRateDebug(double val);
    public abstract void onAudioBitrateDebug(double val);
    public abstract void onAudioQueueSizeDebug(double val);

    /**
     * optDouble yields NaN for a missing or non-numeric key, and NaN > 0 is false, so absent, zero
     * and negative fields all skip their hook; optString yields "" for a missing key. Example:
     * {"vd_bitrate":2000,"ad_bitrate":0} calls only onVideoBitrateDebug(2000).
     */
    public void setASDebugData(String data) {
        try {
            JSONObject root = new JSONObject(data);

            String videoFormat = root.optString("vd_format");
            if (videoFormat != null && !videoFormat.isEmpty()) {
                onVideoFormatDebug(videoFormat);
            }

            double videoInputFps = root.optDouble("vd_input_fps");
            if (videoInputFps > 0) {
                onVideoInputFpsDebug(videoInputFps);
            }
            double videoQueueSize = root.optDouble("vd_queue_size");
            if (videoQueueSize > 0) {
                onVideoQueueSizeDebug(videoQueueSize);
            }
            double videoDecodingFps = root.optDouble("vd_decoding_fps");
            if (videoDecodingFps > 0) {
                onVideoDecodingFpsDebug(videoDecodingFps);
            }
            double videoRenderingFps = root.optDouble("vd_rendering_fps");
            if (videoRenderingFps > 0) {
                onVideoRenderingFpsDebug(videoRenderingFps);
            }
            double videoBitrate = root.optDouble("vd_bitrate");
            if (videoBitrate > 0) {
                onVideoBitrateDebug(videoBitrate);
            }

            double audioSampleRate = root.optDouble("ad_samplerate");
            if (audioSampleRate > 0) {
                onAudioSampleRateDebug(audioSampleRate);
            }
            double audioBitrate = root.optDouble("ad_bitrate");
            if (audioBitrate > 0) {
                onAudioBitrateDebug(audioBitrate);
            }
            double audioQueueSize = root.optDouble("ad_queue_size");
            if (audioQueueSize > 0) {
                onAudioQueueSizeDebug(audioQueueSize);
            }
        } catch (Exception ex) {
            // Also catches exceptions thrown by subclass hooks, so a failing hook stops the fields
            // after it; malformed JSON calls no hook at all.
            Log.e("BaseFragment", "setASDebugData ex:" + ex.getMessage());
        }
    }
    public abstract void setASDebug(boolean show);

    public abstract void setImage(Bitmap bm);

    public abstract void setFullScreenIcon(int textVal, int iconVal);

    public abstract void setVideoResolution(int width, int height);

    public abstract void onVideoFormatChangedEvent(int width, int height);
    public void onVideoFormatChangedEvent(VideoFormatChangedEvent e) {
        // Messages for other streams are ignored, so every registered fragment can receive all bus
        // messages and only the matching one reacts.
        if (e.contentId().csid().equals(csid())) {
            onVideoFormatChangedEvent(e.width(), e.height());
        }
    }
    /**
     * Delivered on the Android main thread; the cast assumes the data posted under this name is a
     * VideoFormatChangedEvent, and other names fall through unhandled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        switch (msg.getEvent()) {
            case "VideoFormatChangedEvent":
                onVideoFormatChangedEvent((VideoFormatChangedEvent) msg.getData());
                break;
            default:
                break;
        }
    }

    public abstract void adjustAspectRatio();
}
