/*
 * Measures per-pipeline frame rates and byte rates for one content stream and reports them on the
 * event bus. Each of the five pipelines has its own one-second window, held in parallel arrays
 * indexed by the constants below. getFrame(int, int) counts into that window; once more than 1000
 * ms have passed, it posts an ASDebugEvent with the rate for that pipeline and zeros for the rest,
 * then starts a new window. getFrame(String) posts the codec name at once.
 */
package com.quatalio.astros_server.util;

import android.os.SystemClock;
import android.util.Log;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.event.ASDebugEvent;

import org.json.JSONObject;

public class ASDebug {
    public static final int VD_INPUT_FPS = 0;
    public static final int VD_DECODING_FPS = 1;
    public static final int VD_RENDERING_FPS = 2;
    public static final int VD_BITRATE = 3;
    public static final int AD_BITRATE = 4;
    /**
     * Length of every per-pipeline array; a pipeline argument outside 0 to MAX-1 makes the array
     * access throw.
     */
    public static final int MAX = 5;

    public ContentId contentId;
    public long[] windowStartTimes;
    public long[] elapsedTimes;
    public int[] frameCounts;
    public int[] videoBytes;
    public int[] audioBytes;

    public void getFrame(int pipeline) {
        getFrame(pipeline, 0);
    }

    public void getFrame(int pipeline, int bytes) {
        long currentTimestamp = SystemClock.uptimeMillis();
        elapsedTimes[pipeline] = currentTimestamp - windowStartTimes[pipeline];
        frameCounts[pipeline]++;
        
        // Bytes are summed only for the two bitrate pipelines, each in its own slot of its array.
        if (pipeline == VD_BITRATE) {
        	videoBytes[pipeline] += bytes;
        }
        else if (pipeline == AD_BITRATE) {
        	audioBytes[pipeline] += bytes;
        }

        // Worked example: 45 frames over 1500 ms gives 45 / 1.5 = 30 fps, and 300000 video bytes
        // over the same window give 200000 bytes per second.
        if (elapsedTimes[pipeline] > 1000) {
            float seconds = elapsedTimes[pipeline] / 1000.0f;
            float fps = frameCounts[pipeline] / seconds;
            
            ASDebugEvent event = new ASDebugEvent(contentId);
            JSONObject data = new JSONObject();
            try {
            	data.putOpt("vd_input_fps",    (pipeline == VD_INPUT_FPS)    ? (double) fps : 0.0);
            	data.putOpt("vd_decoding_fps", (pipeline == VD_DECODING_FPS) ? (double) fps : 0.0);
            	data.putOpt("vd_rendering_fps",(pipeline == VD_RENDERING_FPS)? (double) fps : 0.0);
            	data.putOpt("vd_bitrate",      (pipeline == VD_BITRATE)      ? (double) (videoBytes[pipeline] / seconds) : 0.0);
            	data.putOpt("ad_bitrate",      (pipeline == AD_BITRATE)      ? (double) (audioBytes[pipeline] / seconds) : 0.0);
            }
            catch (Exception e) {
            	Log.d("ASDebug", "getFrame #" + contentId.csid() + " ex:" + e.getMessage());
            }
            // Posted even after a JSON error, carrying whatever keys were set before it.
            event.setData(data.toString());
            EventBusUtils.post("ASDebugEvent", event);
            
            // The window restarts at the current time, so each report covers only frames counted
            // since the previous one.
            windowStartTimes[pipeline] = currentTimestamp;
            frameCounts[pipeline] = 0;
            videoBytes[pipeline] = 0;
            audioBytes[pipeline] = 0;
        }
    }

    public void getFrame(String codecName) {
        ASDebugEvent event = new ASDebugEvent(contentId);
        JSONObject data = new JSONObject();
        try {
        	data.putOpt("vd_format", codecName);
        }
        catch (Exception e) {
        	Log.d("ASDebug", "getFrame #" + contentId.csid() + " ex:" + e.getMessage());
        }
        event.setData(data.toString());
        EventBusUtils.post("ASDebugEvent", event);
    }

    public ASDebug(ContentId contentId) {
        this.contentId = contentId;
        this.windowStartTimes = new long[MAX];
        this.elapsedTimes = new long[MAX];
        this.frameCounts = new int[MAX];
        this.videoBytes = new int[MAX];
        this.audioBytes = new int[MAX];

        for (int i = 0; i < MAX; i++) {
            this.windowStartTimes[i] = SystemClock.uptimeMillis();
            this.elapsedTimes[i] = 0;
            this.frameCounts[i] = 0;
            this.videoBytes[i] = 0;
            this.audioBytes[i] = 0;
        }
    }
}
