/*
 * Captures the device screen as H.264 video and, separately, records audio as 16-bit mono PCM. The
 * capture path runs from a media projection through a fixed 1920x1080 virtual display and a
 * SurfaceTexture, then through a GL loop in CaptureRenderer that redraws each frame onto the
 * encoder's input surface at a paced rate. The encoder's asynchronous callback copies each output
 * buffer, puts the cached SPS and PPS in front of key frames, and passes the result to sendVideo.
 * Intents built by the static helpers are dispatched in onStartCommand, while start, stop and the
 * source methods gate whether encoded buffers are forwarded. encoderLock serialises encoder access
 * across threads, and the encoderReleased condition holds back the final codec release until end
 * of stream is seen.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quatalio.astros_server.BOClientHelper;
import com.quatalio.astros_server.beamOp.BOClient;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.event.WaitReturnEvent;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.Util;
import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.EglTask;
import com.serenegiant.glutils.GLDrawer2D;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenService extends Service {

    /**
     * Extra key for the second login string; onStartCommand reads it as the pin code passed to
     * handleLogIn.
     */
    public final static String EXTRA_PARAM_STRING = ".extra.PARAM_STRING";

    /**
     * Assigned only in onCreate, and only when the runtime class is exactly ScreenService, so
     * subclasses never replace it.
     */
    private static ScreenService instance = null;

    private MediaProjectionManager projectionManager;

    /**
     * Returns null until a ScreenService has been created.
     */
    public static ScreenService get(){
        return instance;
    }

    private MediaProjection mediaProjection;

    /**
     * Sink for every encoded frame. It is resolved in onCreate and again in handleStart when null,
     * and stopScreenSharing clears it only when a capture was running.
     */
    private IDataHandler dataHandler = null;
    /**
     * SPS and PPS are copied from csd-0 and csd-1 the first time the encoder reports its format
     * and are kept afterwards. They are prepended to every key frame, so they are expected to be
     * set before the first key frame arrives.
     */
    private byte[] spsData;
    private byte[] ppsData;
    /**
     * One counter shared by video and audio headers, advanced only through the synchronized
     * nextSequence.
     */
    private long sequenceNumber = 0;

    /**
     * A single renderer instance. Each startScreenSharing runs it on a new thread, with GL client
     * version up to 3 and no shared context.
     */
    final CaptureRenderer captureTask = new CaptureRenderer(3, null, 0);
    /**
     * Volatile because the GL thread and the frame listener read it without taking captureLock.
     */
    private volatile boolean capturing = false;
    final private Object captureLock = new Object();
    /**
     * Guarded by captureLock. It is true when the virtual display has produced a frame that
     * drawTask has not yet latched into the texture.
     */
    private boolean frameReady;
    private final int width = 1920;
    private final int height = 1080;

    /**
     * Sleep time between draws in the GL loop, set only by changeFPS.
     */
    private int frameIntervalMs;
    private int fpsValue;
    /**
     * Created by the encoder and used as the EGL window target in CaptureRenderer.onStart.
     * closeVideoEncoder releases it.
     */
    private Surface encoderInputSurface;
    private VirtualDisplay virtualDisplay = null;
    private MediaCodec videoEncoder = null;
    /**
     * Open means no started encoder is waiting for end of stream. It closes when the encoder
     * starts and reopens on the EOS buffer, on setup or EOS-signal failure, on stopVideo, or when
     * a stop finds no encoder. The release thread in stopScreenSharing blocks on it.
     */
    private final ConditionVariable encoderReleased = new ConditionVariable(true);
    /**
     * While true, output buffers are released without being sent.
     */
    private boolean videoStopped = true;
    /**
     * Serialises encoder use among the codec callback, start and stop, key frame requests and the
     * GL thread's onStop.
     */
    private final Lock encoderLock = new ReentrantLock();
    /**
     * Set first thing in stopScreenSharing so that buffers arriving before end of stream are
     * dropped instead of sent.
     */
    private boolean closeRequested = false;
    /**
     * Asynchronous-mode callbacks. Input comes from the surface, so only the output and format
     * callbacks do work.
     */
    private final MediaCodec.Callback encoderCallback = new MediaCodec.Callback() {

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            Log.e(LOG_TAG, "MediaCodec " + codec.getName() + " onError:", e);
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            Log.d(LOG_TAG, "Input Buffer Avail");
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer;
            MediaFormat format;

            // The end-of-stream buffer returns before taking encoderLock, so opening
            // encoderReleased is never held up by a lock holder. That open step wakes the release
            // thread so it can call closeVideoEncoder.
            if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM){
                Log.w(LOG_TAG, "onOutputBufferAvailable end of stream");
                try {
                    videoEncoder.releaseOutputBuffer(index, false);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                encoderReleased.open();
                return;
            }

            // This runs without the lock; only buffers with data are released here.
            if(videoStopped){
                try {
                    if(info.size > 0) {
                        videoEncoder.releaseOutputBuffer(index, false);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                return;
            }

            // can access videoEncoder now
            encoderLock.lock();

            // Every return from here on must unlock, because the lock is taken without
            // try/finally.
            if(videoEncoder == null){
                Log.w(LOG_TAG, "onOutputBufferAvailable VideoEncoder is null");
                encoderLock.unlock();
                return;
            } else if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG){
                Log.w(LOG_TAG, "onOutputBufferAvailable(): aInfo.flags 不包含 BUFFER_FLAG_CODEC_CONFIG");
                videoEncoder.releaseOutputBuffer(index, false);
                encoderLock.unlock();
                return;
            }

            // 如果用户请求关闭屏幕共享，则停止追加要发送给客户端的编码缓冲区
            if(closeRequested){
                Log.w(LOG_TAG, "onOutputBufferAvailable ReqCloseScreenSharing");
                videoEncoder.releaseOutputBuffer(index, false);
                encoderLock.unlock();
                return;
            }

            // 获取编码数据
            outputBuffer = videoEncoder.getOutputBuffer(index);
            if(outputBuffer == null){
                throw new RuntimeException("couldn't fetch buffer at index " + index);
            }

            if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0){
                // 忽略编解码器的配置数据
                info.size = 0;
            }

            // Nothing is sent for empty buffers or when no handler is set, but the buffer is still
            // released below.
            if(info.size > 0 && dataHandler != null){
                format = videoEncoder.getOutputFormat(index);

                IDataHandler.VideoHeader header = new IDataHandler.VideoHeader();
                // Width and height are taken from the encoder's output format, not from the fixed
                // capture fields.
                header.width = format.getInteger("width");
                header.height = format.getInteger("height");
                final String mime = format.getString("mime");
                if(mime != null && mime.equals("video/avc")){
                    header.codec = IDataHandler.VideoCodec.eVideo_H264;
                } else {
                    Log.w(LOG_TAG, "unsupported mime type: " + mime);
                }
                header.secure = true;
                header.iFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                header.dataSize = info.size;
                header.sn = nextSequence();
                // Converts microseconds to milliseconds; for example, 2,500,000 µs becomes 2500.
                header.timestamp = info.presentationTimeUs / 1000;
                // Restricts the buffer to the valid range, so remaining() equals info.size for the
                // copies below.
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
                byte[] outData;
                // Key frames are laid out as SPS, then PPS, then frame data. For example, 20 + 8
                // bytes of headers and a 50,000-byte frame give a 50,028-byte array and a dataSize
                // of 50,028.
                if(header.iFrame) {
                    outData = new byte[outputBuffer.remaining() + spsData.length + ppsData.length];

                    // 在数据头部分添加 SPS 和 PPS
                    System.arraycopy(spsData, 0, outData, 0, spsData.length);
                    System.arraycopy(ppsData, 0, outData, spsData.length, ppsData.length);

                    // 将剩余数据复制到输出数组
                    outputBuffer.get(outData, spsData.length + ppsData.length, outputBuffer.remaining());

                    header.dataSize += spsData.length + ppsData.length;
                } else {
                    outData = new byte[outputBuffer.remaining()];
                    outputBuffer.get(outData);
                }

                // This runs while encoderLock is held, so a slow receiver delays the stop sequence.
                sendVideo(header, outData);
            }

            // Releases only after the bytes have been copied into outData, because the codec may
            // reuse the buffer once it is released.
            videoEncoder.releaseOutputBuffer(index, false);
            encoderLock.unlock();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {

            Log.d(LOG_TAG, "Output Format changed with format:" + format);

            ByteBuffer spsBuffer = format.getByteBuffer("csd-0");
            ByteBuffer ppsBuffer = format.getByteBuffer("csd-1");

            // Only the first SPS and PPS are kept, so later format changes do not replace them.
            if(spsData == null && spsBuffer != null) {
                spsData = new byte[spsBuffer.remaining()];
                spsBuffer.get(spsData);
            }

            if(ppsData == null && ppsBuffer != null) {
                ppsData = new byte[ppsBuffer.remaining()];
                ppsBuffer.get(ppsData);
            }

            Log.i(LOG_TAG, "VIDEO FORMAT CHANGED: " + format.getInteger("width") + "x" + format.getInteger("height"));
        }
    };
    private FileOutputStream outputStream = null;
    /**
     * Created while the service object is constructed, so it is bound to the main looper. It is
     * used as the media projection callback handler.
     */
    private Handler handler = new Handler();
    /**
     * Loop flag for AudioWorker.
     */
    private boolean audioRunning;
    private AudioManager audioManager;
    /**
     * The device, playback and recording callbacks below only log. openAudio registers them and
     * closeAudio unregisters them.
     */
    private final AudioDeviceCallback audioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            Log.i(LOG_TAG, "AUDIO DEVICES ADDED: " + addedDevices.toString());
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            Log.i(LOG_TAG, "AUDIO DEVICES REMOVED: " + removedDevices.toString());
        }
    };
    private final AudioManager.AudioPlaybackCallback playbackCallback = new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            Log.i(LOG_TAG, "AUDIO PLAYBACK CONFIG CHANGED: " + configs.toString());
        }
    };
    private final AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            Log.i(LOG_TAG, "AUDIO RECORDING CONFIG CHANGED: " + configs.toString());
        }
    };
    private AudioRecord audioRecord;
    /**
     * One timestamped chunk from a single read. dataSize is the value AudioRecord.read returned
     * for that chunk.
     */
    private class AudioData {
        AudioData(long aTimestamp, byte[] aData, int aDataSize) {
            mTimestamp = aTimestamp;
            mData = aData;
            mDataSize = aDataSize;
        }
        public long timestamp() { return mTimestamp; }
        public byte[] data() { return mData; }
        public int dataSize() { return mDataSize; }
        private long mTimestamp;
        private byte[] mData;
        private int mDataSize;
    }
    /**
     * Loop flag for audioReadTask.
     */
    private boolean audioRecording = false;
    /**
     * Lock-free hand-off between the read thread (producer) and AudioWorker (consumer).
     */
    private final ConcurrentLinkedQueue<AudioData> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Each read fills a reused 9600-byte buffer, which is 4800 16-bit mono samples, or 100 ms at
     * 48 kHz. Each chunk is cloned before queuing because the next read overwrites the buffer. The
     * loop ends when audioRecording clears or a read throws.
     */
    private final Runnable audioReadTask = new Runnable() {
        @Override
        public void run() {
            byte[] buffer = new byte[AUDIO_BUFFER_SIZE];
            while (audioRecording) {
                try {
                    int samplesRead = audioRecord.read(buffer, 0, buffer.length);
                    AudioData data = new AudioData(System.currentTimeMillis(), buffer.clone(), samplesRead);
                    audioQueue.add(data);
                } catch (Exception exception) {
                    Log.e(LOG_TAG, "Exception in AudioRecord read", exception);
                    break;
                }
            }
        }
    };
    private Thread audioReadThread = null;
    private Handler audioHandler = null;
    private HandlerThread audioThread = null;
    private AudioWorker audioWorkerTask;

    /**
     * Set by logScreenMetrics and read only by that method's logs.
     */
    private int densityDpi = 0;

    /**
     * Built with the no-argument Handler, so messages run on the looper of the thread that created
     * the service. Each message body holds the handler's monitor.
     */
    private Handler controlHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            synchronized (controlHandler) {

                switch (msg.what) {
                    case ACTION_WHAT_OPEN_SOURCE:
                        Log.d(LOG_TAG, "ACTION_WHAT_OPEN_SOURCE");
                        break;

                    case ACTION_WHAT_CLOSE_OR_PAUSE_SOURCE:
                        Log.d(LOG_TAG, "ACTION_WHAT_CLOSE_OR_PAUSE_SOURCE");

                        // 停止所有反馈源
                        WaitReturnEvent event = new WaitReturnEvent();
                        event.cv().close();
                        EventBusUtils.post("StopSourceEvent", event);
                        event.cv().block(3000);
                        break;

                    case ACTION_WHAT_REQUEST_SOURCE_KEY_FRAME:
                        Log.d(LOG_TAG, "ACTION_WHAT_REQUEST_SOURCE_KEY_FRAME");
                        requestScreenSharingKeyFrame();
                        break;

                    case ACTION_WHAT_MUTE_SOURCE:
                        Log.d(LOG_TAG, "ACTION_WHAT_MUTE_SOURCE");
                        break;

                    case ACTION_WHAT_UNMUTE_SOURCE:
                        Log.d(LOG_TAG, "ACTION_WHAT_UNMUTE_SOURCE");
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Callers hold encoderLock. Each step has its own try, so a failing flush or stop still
     * reaches release. Clearing the callback before release stops further callbacks into this
     * service. The input surface is released after the codec, and both fields are nulled so a
     * repeat call does nothing.
     */
    private void closeVideoEncoder(){
        Log.i(LOG_TAG, "closeVideoEncoder");

        if(videoEncoder != null) {

            try {
                videoEncoder.flush();
                videoEncoder.stop();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: ", e);
            }

            try {
                videoEncoder.setCallback(null);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: ", e);
            }

            try {
                videoEncoder.release();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: ", e);
            }
            videoEncoder = null;
        }

        if(encoderInputSurface != null){
            encoderInputSurface.release();
            encoderInputSurface = null;
        }
    }

    static private final String LOG_TAG = "ScreenService";
    /**
     * Intent actions dispatched in onStartCommand; the static helpers below build them.
     */
    static final String ACTION_CONNECT = "com.quatalio.astros_server.miraair.ScreenService.Connect";
    static final String ACTION_DISCONNECT = "com.quatalio.astros_server.miraair.ScreenService.Disconnect";
    static final String ACTION_KEY_FRAME = "com.quatalio.astros_server.miraair.ScreenService.KeyFrame";
    static final String ACTION_LOG_IN = "com.quatalio.astros_server.miraair.ScreenService.LogIn";
    static final String ACTION_START = "com.quatalio.astros_server.miraair.ScreenService.Start";
    static final String ACTION_STOP = "com.quatalio.astros_server.miraair.ScreenService.Stop";
    static final String ACTION_UPDATE_DEVICE_LIST = "com.quatalio.astros_server.miraair.ScreenService.UpdateDeviceList";
    static final String ACTION_CHANGE_FPS = "com.quatalio.astros_server.miraair.ScreenService.ChangeFPS";
    static final String EXTRA_PARAM1 = "com.quatalio.astros_server.miraair.extra.PARAM1";
    static final String EXTRA_REMOTE_VIEW_COUNT = "com.quatalio.astros_server.miraair.extra.RemoteViewCount";
    static final String EXTRA_PARAM_UID = ".extra.PARAM_UID";

    /**
     * Message codes handled by controlHandler.
     */
    static final int ACTION_WHAT_OPEN_SOURCE = 1000;
    static final int ACTION_WHAT_CLOSE_OR_PAUSE_SOURCE = 1001;
    static final int ACTION_WHAT_MUTE_SOURCE = 1006;
    static final int ACTION_WHAT_UNMUTE_SOURCE = 1007;
    static final int ACTION_WHAT_REQUEST_SOURCE_KEY_FRAME = 1008;

    /**
     * 48 kHz mono 16-bit PCM gives 2 bytes per sample, or 96,000 bytes per second.
     */
    private static final int SAMPLE_RATE_IN_HZ = 48000;
    private static final int CHANNEL_IN_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int AUDIO_BUFFER_SIZE = 9600;

    /**
     * Stores the configuration density and logs the fixed capture size next to the real size of
     * the default display.
     */
    private void logScreenMetrics()
    {
        Configuration config = getResources().getConfiguration();
        Log.i(LOG_TAG, "configuration = " + config);
        densityDpi = config.densityDpi;

        DisplayMetrics metrics = new DisplayMetrics();
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        int realWidth = metrics.widthPixels;
        int realHeight = metrics.heightPixels;

        // The first line logs the fixed capture size, and the second logs the real display size.
        String realSizeStr = width + "x" + height;
        Log.i(LOG_TAG, "findRealSize, DisplayMetrics = " + realSizeStr + ", densityDpi:" + densityDpi);

        realSizeStr = realWidth + "x" + realHeight;
        Log.i(LOG_TAG, "findRealSize, WindowMetrics = " + realSizeStr + ", densityDpi:" + densityDpi);
    }

    /**
     * Each helper sends an explicit intent to this service through Util.startService; the work
     * happens later in onStartCommand.
     */
    public static void setActionLogIn(Context aContext, String aIp, String aName) {
        Log.i(LOG_TAG, "setActionLogIn");
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ACTION_LOG_IN);
        intent.putExtra(EXTRA_PARAM_UID, aIp);
        intent.putExtra(EXTRA_PARAM_STRING, aName);
        Util.startService(aContext, intent);
    }

    /**
     * The view count chooses the capture pace in changeFPS.
     */
    public static void startActionChangeFPS(Context context, int aRemoteViewCount) {
        Intent intent = new Intent(context, ScreenService.class);
        intent.setAction(ACTION_CHANGE_FPS);
        intent.putExtra(EXTRA_REMOTE_VIEW_COUNT, aRemoteViewCount);
        Util.startService(context, intent);
    }

    public static void startActionConnect(Context aContext, String aIp) {
        Log.i(LOG_TAG, "startActionConnect");
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ACTION_CONNECT);
        intent.putExtra(EXTRA_PARAM_UID, aIp);
        Util.startService(aContext, intent);
    }

    public static void startActionDisconnect(Context aContext, String aIp) {
        Log.i(LOG_TAG, "startActionDisconnect");
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ACTION_DISCONNECT);
        intent.putExtra(ScreenService.EXTRA_PARAM_UID, aIp);
        Util.startService(aContext, intent);
    }

    public static void startActionKeyFrame(Context aContext) {
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ScreenService.ACTION_KEY_FRAME);
        Util.startService(aContext, intent);
    }

    /**
     * The bundle is expected to hold the screen-capture consent intent under
     * KEY_SCREEN_CAPTURE_INTENT. No remote view count is added here, so handleStart receives 0,
     * which selects 19 fps.
     */
    public static void startActionStart(Context aContext, Bundle aBundle) {
        Log.i(LOG_TAG, "startActionStart");
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ScreenService.ACTION_START);
        intent.putExtra(EXTRA_PARAM1, aBundle);
        Util.startService(aContext, intent);
    }

    public static void startActionStop(Context aContext) {
        Log.i(LOG_TAG, "startActionStop");
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ScreenService.ACTION_STOP);
        Util.startService(aContext, intent);
    }

    public static void startActionUpdateDeviceList(Context aContext) {
        Log.i(LOG_TAG, "startActionUpdateDeviceList");
        Intent intent = new Intent(aContext, ScreenService.class);
        intent.setAction(ScreenService.ACTION_UPDATE_DEVICE_LIST);
        Util.startService(aContext, intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent aArg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate");

        // The service is promoted to a foreground service of media projection type before any
        // projection is obtained in handleStart.
        Util.startForeground(this, getClass().getSimpleName(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        // ScreenProjectionService runs this same code for remote view; get() stays the
        // group-sharing service that BOClient drives.
        if (getClass() == ScreenService.class) {
            instance = this;
        }

        // get the projection manager
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // May be null; onOutputBufferAvailable checks for that before sending.
        dataHandler = dataHandler();

    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        stopScreenSharing();
    }

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        // Covers a sticky restart with a null intent and any intent without an action.
        if (aIntent == null || aIntent.getAction() == null) {
            return super.onStartCommand(aIntent, aFlags, aStartId);
        }

        Log.i(LOG_TAG, "onStartCommand action: " + aIntent.getAction());

        final String action = aIntent.getAction();
        if (ACTION_CONNECT.equals(action)) {
            Log.d(LOG_TAG, "ACTION_CONNECT");
            final String uid = aIntent.getStringExtra(EXTRA_PARAM_UID);
            handleConnect(uid);
        }
        else if (ACTION_LOG_IN.equals(action)) {
            Log.d(LOG_TAG, "ACTION_LOG_IN");
            final String uid = aIntent.getStringExtra(EXTRA_PARAM_UID);
            final String pinCode = aIntent.getStringExtra(EXTRA_PARAM_STRING);
            handleLogIn(uid, pinCode);
        }
        else if (ACTION_START.equals(action)) {
            Log.d(LOG_TAG, "ACTION_VIDEO_START");
            final Bundle bundle = aIntent.getBundleExtra(EXTRA_PARAM1);

            // A start with no bundle is ignored.
            if( bundle != null ){

                Iterator<String> iterator = bundle.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = bundle.get(key);
                    Log.d("BundleContent", String.format("Key: %s, Value: %s", key, value));
                }

                handleStart(bundle, aIntent.getIntExtra(EXTRA_REMOTE_VIEW_COUNT, 0));
            }
        }
        else if (ACTION_STOP.equals(action)) {
            handleStop();
        }
        else if (ACTION_DISCONNECT.equals(action)) {
            final String uid = aIntent.getStringExtra(EXTRA_PARAM_UID);
            handleDisconnect(uid);
        }
        else if (ACTION_KEY_FRAME.equals(action)) {
            handleKeyFrame();
        }
        else if (ACTION_CHANGE_FPS.equals(action)) {
            final int viewCount = aIntent.getIntExtra(EXTRA_REMOTE_VIEW_COUNT, 0);
            handleChangeFps(viewCount);
        }
        else if(ACTION_UPDATE_DEVICE_LIST.equals(action)) {
            handleUpdateDeviceList();
        }

        // Asks the system to recreate the service after it is killed, with a null intent that the
        // first check handles.
        return START_STICKY;
    }

    private void handleChangeFps(int aRemoteViewCount) {
        changeFPS(aRemoteViewCount);
    }

    private void handleConnect(String aIp) {
        Log.d(LOG_TAG, "handleActionConnect");

        BOClient.get().connect(aIp);
    }

    private void handleDisconnect(String uid) {

        BOClientHelper.SharedInstance().disconnect(uid);
    }

    private void handleStop() {
        stopScreenSharing();
    }

    private void handleKeyFrame() {
        requestKeyFrame();
    }

    private void handleLogIn(String aUuid, String aName) {
        Log.d(LOG_TAG, "handleActionLogIn");

        BOClient.get().logIn(aUuid, aName);
    }

    private void handleUpdateDeviceList() {
        Log.d(LOG_TAG, "handleActionUpdateDeviceList");

        BOClient.get().updateDeviceList();
    }

    /**
     * Obtains a projection only if none is active, so a new consent intent is ignored while
     * sharing continues. Capture starts only when a projection exists.
     */
    private void handleStart(Bundle aBundle, int aRemoteViewCount) {
        Log.d(LOG_TAG, "handleActionStart");

        Intent intent = (Intent) aBundle.getParcelable("KEY_SCREEN_CAPTURE_INTENT");

        if (mediaProjection == null && intent != null) {
            // Passes RESULT_OK for the supplied data intent, which is assumed to come from a
            // granted consent.
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intent);
        }

        if(dataHandler == null){
            dataHandler = dataHandler();
        }

        if (mediaProjection != null) {
            Log.i(LOG_TAG, "Media projection is beginning");
            // The capture loop starts at the pace for the remote-view count (19 fps, 52 ms, when
            // there is none, as for group sharing). The encoder stays configured for 15 fps, and
            // only the draw loop's pacing changes.
            changeFPS(aRemoteViewCount);
            startScreenSharing();
        } else {
            Log.w(LOG_TAG, "Media Projection is null");
        }
    }

    /**
     * Pre-increment, so the first number handed out is 1. Synchronized because the codec callback
     * and AudioWorker call it from different threads.
     */
    private synchronized long nextSequence(){
        return ++sequenceNumber;
    }

    private void prepareVideoEncoder() {
        Log.i(LOG_TAG, "prepareVideoEncoder w:" + width + " h:" + height);
        // Max and min force a landscape shape; with the fixed fields this is 1920x1080.
        int VIDEO_WIDTH = Math.max(width, height);
        int VIDEO_HEIGHT = Math.min(width, height);

        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // One key frame per second at 15 fps. The encoder repeats the last frame after 66,666 µs,
        // about one frame interval at 15 fps.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        videoFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, 15);
        videoFormat.setInteger("repeat-previous-frame-after", 66666);
        videoFormat.setInteger(MediaFormat.KEY_PRIORITY, 0); // 0: realtime priority, 1: non-realtime priority
        // 3072 * 1024 = 3,145,728 bits per second, as a variable-bitrate target.
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 3072 * 1024);
        videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        videoFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, VIDEO_WIDTH);
        videoFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, VIDEO_HEIGHT);
        // 1920 * 1080 = 2,073,600 bytes.
        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, VIDEO_WIDTH * VIDEO_HEIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoFormat.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, 15);
        }

        try {
            videoEncoder = MediaCodec.createEncoderByType("video/avc");

            // The codec's required order is configure, then createInputSurface, then setCallback,
            // then start. The surface must exist before CaptureRenderer.onStart wraps it.
            videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            encoderInputSurface = videoEncoder.createInputSurface();

            videoEncoder.setCallback(encoderCallback);
            videoEncoder.start();
            Log.i(LOG_TAG, "onCreateEncoder: " + videoEncoder);
            videoStopped = false;
            // From here until end of stream, the release thread in stopScreenSharing will wait.
            encoderReleased.close();
        } catch (IOException e) {
            // On a creation failure the partial encoder is torn down and the state is left as
            // stopped with encoderReleased open.
            preCloseVideoEncoder();
            closeVideoEncoder();
            videoStopped = true;
            encoderReleased.open();
        }

        Log.i(LOG_TAG, "video encoder config: " + VIDEO_WIDTH + "x" + VIDEO_HEIGHT + ", mVideoFormat=" + videoFormat);
    }

    /**
     * Marks video stopped first so that buffers before end of stream are dropped, then asks the
     * codec to emit an end-of-stream buffer. If signalling fails, no such buffer will come, so
     * encoderReleased is opened here to avoid waiting forever.
     */
    private void preCloseVideoEncoder(){
        Log.i(LOG_TAG, "preCloseVideoEncoder");

        videoStopped = true;
        if(videoEncoder != null) {
            try {
                videoEncoder.signalEndOfInputStream();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: ", e);
                encoderReleased.open();
            }
        }
    }

    /**
     * Runs under encoderLock; a second call while capturing changes nothing.
     */
    private void startScreenSharing() {
        Log.i(LOG_TAG, "startScreenSharing");

        encoderLock.lock();
        if(capturing){
            Log.w(LOG_TAG, "start screen sharing again");
            encoderLock.unlock();
            return;
        }

        logScreenMetrics();

        DisplayManager displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            throw new IllegalStateException("Cannot display manager?!?");
        }

        Display defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (defaultDisplay == null) {
            throw new RuntimeException("No display found.");
        }

        // The encoder and its input surface must exist before the capture thread starts, because
        // CaptureRenderer.onStart binds EGL to that surface.
        prepareVideoEncoder();

        // Set before the thread starts so the first drawTask pass keeps looping.
        capturing = true;
        closeRequested = false;

        new Thread(captureTask, "ScreenCaptureThread").start();
        encoderLock.unlock();
    }

    /**
     * Releasing the virtual display and stopping the projection first cuts off new frames. The
     * encoder is then sent to end of stream, and the GL loop is told to finish.
     */
    private void stopScreenSharing(){
        Log.i(LOG_TAG, "stopScreenSharing");

        encoderLock.lock();
        closeRequested = true;

        if (virtualDisplay != null) {
            try {
                virtualDisplay.release();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: ", e);
            }
            virtualDisplay = null;
        }

        if(mediaProjection != null){
            try {
                mediaProjection.stop();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: ", e);
            }
            mediaProjection = null;
        }

        if(videoEncoder != null) {
            preCloseVideoEncoder(); // stop may invoke EOS signal
        } else {
            videoStopped = true;
            encoderReleased.open();
        }

        // The final release runs on its own thread, so this method, which can run on the main
        // thread, does not wait for end of stream. That thread gets encoderLock only after this
        // method unlocks.
        new Thread(() -> {
            encoderReleased.block();
            encoderLock.lock();
            closeVideoEncoder();
            encoderLock.unlock();
        }).start();

        if(capturing){
            // Clearing capturing under captureLock means drawTask's next pass calls releaseSelf
            // instead of drawing.
            synchronized(captureLock){
                capturing = false;
                captureLock.notifyAll(); // Finish capturing
            }
            dataHandler = null;
        }

        encoderLock.unlock();
    }

    /**
     * The sink of the encoded frames. Group sharing sends each frame to the box it shares with,
     * and to dataHandler. ScreenProjectionService replaces both for remote view.
     */
    protected void sendVideo(IDataHandler.VideoHeader header, byte[] data) {
        // Runs on the codec callback thread while encoderLock is held. For key frames, data
        // already starts with SPS and PPS, and header.dataSize equals data.length.
        BOClient.get().sendVideo(0, header.timestamp, header.iFrame, header.width, header.height, data, header.dataSize);
        dataHandler.onDataReady(header, data);
    }

    /**
     * Hook for the frame sink; a null result makes onOutputBufferAvailable skip sending.
     */
    protected IDataHandler dataHandler() {
        return BOActivity.get();
    }

    /**
     * Asks the running encoder to produce a sync frame soon; the finally block unlocks even on the
     * early return.
     */
    private void requestKeyFrame(){
        encoderLock.lock();
        try {
            if(videoEncoder == null){
                return;
            }

            Log.i(LOG_TAG, "requestKeyFrame");
            Bundle parameter = new Bundle();
            parameter.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            videoEncoder.setParameters(parameter);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: ", e);
        } finally {
            encoderLock.unlock();
        }
    }
    /**
     * Reports NotInitialized when there is no encoder. Exceptions from setParameters are printed
     * and still reported as Success.
     */
    public int requestScreenSharingKeyFrame(){
        int result = 0;

        encoderLock.lock();
        if(videoEncoder != null){
            Bundle parameter = new Bundle();
            parameter.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                videoEncoder.setParameters(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = ErrorCode.eErrorCodeSuccess.value();
        } else {
            result = ErrorCode.eErrorCodeNotInitialized.value();
        }
        encoderLock.unlock();

        return result;
    }

    /**
     * Over 25 views gives 8 fps and 125 ms; 20 to 25 gives 12 fps and 83 ms by integer division;
     * anything lower, including 0, gives 19 fps and 52 ms. The GL loop reads frameIntervalMs on
     * every pass, so a change takes effect at the next sleep.
     */
    public void changeFPS(int aRemoteViewCount) {
        Log.i(LOG_TAG, "changeFPS, aRemoteViewCount:" + aRemoteViewCount);

        if(aRemoteViewCount > 25){
            fpsValue = 9 - 1;
        } else if(aRemoteViewCount >= 20){
            fpsValue = 12;
        } else {
            fpsValue = 9 * 2 + 1;
        }
        frameIntervalMs = 1000 / fpsValue;
    }

    /**
     * Runs the GL pipeline on its own EGL task thread, from the projection's SurfaceTexture to the
     * encoder's input surface.
     */
    private class CaptureRenderer extends EglTask {

        private GLDrawer2D drawer;
        private Surface surface;
        private int textureId;
        private SurfaceTexture surfaceTexture;
        private final float[] transformMatrix = new float[16];
        private EGLBase.IEglSurface eglSurface;

        CaptureRenderer(int maxClientVersion, EGLBase.IContext sharedContext, int flags) {
            super(maxClientVersion, sharedContext, flags);
        }

        @Override
        protected void onStart() {
            drawer = GLDrawer2D.create(true, true);
            textureId = drawer.initTex();
            surfaceTexture = new SurfaceTexture(textureId);
            // The buffer size matches the virtual display size, so frames arrive unscaled.
            surfaceTexture.setDefaultBufferSize(width, height);
            surface = new Surface(surfaceTexture);
            surfaceTexture.setOnFrameAvailableListener(frameListener, null);
            eglSurface = getEgl().createFromSurface(encoderInputSurface);
            // Uses the current display density, not the densityDpi stored by logScreenMetrics.
            int screenDensity = getResources().getDisplayMetrics().densityDpi;

            // The virtual display renders into the SurfaceTexture-backed surface. Each frame is
            // then redrawn by drawTask onto the encoder surface at the paced rate. It uses the
            // fixed 1920x1080 size, which matches the buffer size set above. Android 14 makes no
            // virtual display for a projection that has no callback registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() { }, handler);
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "QuatalioClientScreenCapture",
                    width,
                    height,
                    screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface, null, null);

            // Starts the self-requeuing draw loop.
            queueEvent(drawTask);
        }

        @Override
        protected void onStop() {
            // Holds encoderLock so teardown does not overlap with stopScreenSharing or the codec
            // callback.
            encoderLock.lock();

            if(drawer != null){
                drawer.release();
                drawer = null;
            }

            if(surface != null){
                try {
                    surface.release();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                surface = null;
            }

            if(surfaceTexture != null){
                try {
                    surfaceTexture.release();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                surfaceTexture = null;
            }

            if(eglSurface != null){
                try {
                    eglSurface.release();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                eglSurface = null;
            }

            // Rebinds the task's own EGL context once the encoder-backed surface is gone.
            makeCurrent();
            // Releases the display and projection here too when stopScreenSharing has not already
            // done so.
            if(virtualDisplay != null){
                try {
                    virtualDisplay.release();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                virtualDisplay = null;
            }

            if(mediaProjection != null){
                try {
                    mediaProjection.stop();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception: ", e);
                }
                mediaProjection = null;
            }

            encoderLock.unlock();
        }

        @Override
        protected boolean onError(Exception aE) {
            return false;
        }

        @Override
        protected Object processRequest(int aRequest, int aArg1, int aArg2, Object aObj) {
            return null;
        }

        /**
         * Each pass takes and clears frameReady under the lock, latches a new frame when there is
         * one, and redraws the current texture either way. This keeps a steady output even when
         * the screen is still. At a 52 ms interval the pace is at most about 19 frames per second,
         * since draw time adds to the sleep.
         */
        private final Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                boolean localUpdateTexImage = false;
                synchronized (captureLock){
                    localUpdateTexImage = frameReady;
                    if (frameReady) {
                        frameReady = false;
                    }
                }

                if (capturing) {
                    if(localUpdateTexImage){
                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(transformMatrix);
                    }
                    // Draws into the encoder's window surface; swap submits the frame to the
                    // encoder.
                    eglSurface.makeCurrent();
                    drawer.draw(textureId, transformMatrix, 0);
                    eglSurface.swap();
                    // Switches back to the task's own surface before clearing, so the clear does
                    // not touch the encoder surface.
                    makeCurrent();
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GLES20.glFlush();

                    // The sleep blocks the task thread, so other queued events wait behind it.
                    SystemClock.sleep(frameIntervalMs);

                    queueEvent(this);
                } else {
                    releaseSelf();
                }
            }
        };

        /**
         * Only flags a new frame while capturing; the latch itself happens on the GL thread in
         * drawTask.
         */
        private final SurfaceTexture.OnFrameAvailableListener frameListener = surfaceTexture -> {
            if (capturing) {
                synchronized (captureLock) {
                    frameReady = true;
                    captureLock.notifyAll(); // 将信息通知给绘图端
                }
            }
        };

    }

    /**
     * Drains audioQueue one chunk per pass and fills an AudioHeader with 16-bit mono PCM fields,
     * the shared sequence number and an elapsed-realtime timestamp. It sleeps 10 ms between passes
     * and occupies audioThread's looper until audioRunning clears.
     */
    public class AudioWorker implements Runnable {
        public void run() {
            while (audioRunning) {
                if (!audioQueue.isEmpty()) {
                    // There is a single consumer, so after the isEmpty check this poll returns a
                    // chunk.
                    AudioData data = audioQueue.poll();
                    int samplesRead = data.dataSize();
                    IDataHandler.AudioHeader header = new IDataHandler.AudioHeader();
                    header.bitsPerSample = BYTES_PER_SAMPLE * 8;
                    header.channels = 1;
                    header.codec = IDataHandler.AudioCodec.eAudio_PCM;
                    header.secure = false;
                    header.dataSize = samplesRead;
                    header.sn =  ScreenService.this.nextSequence();
                    header.framesPerSecond = 4800;
                    header.timestamp = SystemClock.elapsedRealtime();

                }
                try{
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.d(LOG_TAG, "AudioWorker has InterruptedException: " + e.getMessage());
                    // Restores the interrupt flag; the loop still ends only when audioRunning
                    // clears.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Stops the read loop before releasing the record, then stops the worker and joins its thread,
     * then unregisters the callbacks. Each step tolerates state left by a failed openAudio.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void closeAudio() {

        audioRecording = false;

        if (audioReadThread != null) {
            audioReadThread.interrupt();
        }

        if (audioRecord != null) {
            try{
                Log.i(LOG_TAG, "AUDIO RECORD STATE: " + audioStateName(audioRecord.getState()));
                audioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioRecord = null;
        }

        audioRunning = false;
        if(audioThread != null){
            audioHandler.post(audioWorkerTask);
            audioThread.quit();
            try{
                // Waits until the worker's loop sees audioRunning false and the looper exits.
                audioThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioThread = null;
            audioHandler = null;
        }

        if(audioManager != null){
            try {
                audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
                audioManager.unregisterAudioPlaybackCallback(playbackCallback);
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioManager = null;
        }
    }

    /**
     * Maps record or init state codes to names for logging only.
     */
    private String audioStateName(int aState) {
        switch (aState) {
            case AudioRecord.RECORDSTATE_STOPPED:
                return "STOPPED";
            case AudioRecord.RECORDSTATE_RECORDING:
                return "RECORDING";
            case AudioRecord.STATE_UNINITIALIZED:
                return "UNINITIALIZED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Returns 1 on failure and 0 otherwise, including when no record could be built without an
     * exception. Every failure path calls closeAudio, so the thread and callbacks do not stay
     * registered.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int openAudio() {
        Log.i(LOG_TAG, "openAudio");

        audioThread = new HandlerThread("SEAudioThread");
        audioThread.start();
        audioHandler = new Handler(audioThread.getLooper());
        audioWorkerTask = new AudioWorker();

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);

        audioManager.registerAudioPlaybackCallback(playbackCallback, null);

        audioManager.registerAudioRecordingCallback(recordingCallback,null);

        final int MIN_BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_IN_CONFIG, AUDIO_FORMAT);

        Log.i(LOG_TAG, "AUDIO BUFFER SIZE: " + AUDIO_BUFFER_SIZE + "(MIN=" + MIN_BUFFER_SIZE + ")");

        boolean error = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try{
                // Lets any app capture this app's own playback; it does not change other apps'
                // policies.
                audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
                // Captures other apps' media, game and unknown-usage playback through the active
                // projection, so it depends on handleStart having set mediaProjection.
                AudioPlaybackCaptureConfiguration configuration = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .build();
                AudioFormat audioFormat = new AudioFormat.Builder()
                        .setEncoding(AUDIO_FORMAT)
                        .setSampleRate(SAMPLE_RATE_IN_HZ)
                        .setChannelMask(CHANNEL_IN_CONFIG)
                        .build();
                // An existing record is reused instead of rebuilt.
                if(audioRecord == null) {
                    audioRecord = new AudioRecord.Builder()
                            .setAudioPlaybackCaptureConfig(configuration)
                            .setAudioFormat(audioFormat)
                            .setBufferSizeInBytes(MIN_BUFFER_SIZE)
                            .build();
                }
            } catch (Exception e) {
                e.printStackTrace();
                audioRecord = null;
                error = true;
            }
        } else {
            audioRecord = null;
            try {
                // This path records from the default source with the fixed 9600-byte buffer.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE_IN_HZ, CHANNEL_IN_CONFIG, AUDIO_FORMAT, AUDIO_BUFFER_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
                audioRecord = null;
                error = true;
            }
        }

        if (error) {
            closeAudio();
            return 1;
        }
        if (audioRecord == null) {
            closeAudio();
            return 0;
        }

        try {
            audioRecord.startRecording();
            // startRecording can return without throwing yet leave the record idle, so the state
            // is checked as well.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Log.e(LOG_TAG, "AudioRecord start recording failed");
                error = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Failed to start AudioRecord", e);
            error = true;
        }

        if (error) {
            closeAudio();
        }
        return error ? 1 : 0;
    }

    /**
     * The source methods post to controlHandler, so their work runs on its looper thread and not
     * on the caller's.
     */
    public void closeSource() {
        controlHandler.sendMessage(controlHandler.obtainMessage(ACTION_WHAT_CLOSE_OR_PAUSE_SOURCE));
    }

    public void initAudio() {
        Log.i(LOG_TAG, "initAudio");

        // The result of openAudio is discarded.
        openAudio();
    }

    public void muteSource() {
        controlHandler.sendMessage(controlHandler.obtainMessage(ACTION_WHAT_MUTE_SOURCE));
    }

    public void openSource() {
        controlHandler.sendMessage(controlHandler.obtainMessage(ACTION_WHAT_OPEN_SOURCE));
    }

    public void requestSourceKeyFrame() {
        controlHandler.sendMessage(controlHandler.obtainMessage(ACTION_WHAT_REQUEST_SOURCE_KEY_FRAME));
    }

    public int start() {

        startVideo();
        return ErrorCode.eErrorCodeSuccess.value();
    }

    /**
     * Needs openAudio first, because audioHandler is created there; otherwise the exception is
     * printed and 0 is still returned. A live read thread is reused, not duplicated.
     */
    public int startAudio() {
        Log.i(LOG_TAG, "startAudio");

        try {

            audioRunning = true;
            audioHandler.post(audioWorkerTask);

            audioRecording = true;

            if (audioReadThread != null && audioReadThread.isAlive()) {
                Log.w(LOG_TAG, "Audio record thread is already running.");
            } else {
                audioReadThread = new Thread(audioReadTask);
                audioReadThread.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Lets encoded buffers flow again, then asks for a key frame so receivers can start decoding
     * at once.
     */
    public int startVideo() {
        Log.i(LOG_TAG, "startVideo");

        videoStopped = false;

        requestScreenSharingKeyFrame();

        return ErrorCode.eErrorCodeSuccess.value();
    }

    public void stop() {
        stopVideo();
    }

    /**
     * Stops both audio loops and drops unsent chunks, but keeps the record open, so startAudio can
     * resume.
     */
    public void stopAudio() {
        Log.i(LOG_TAG, "stopAudio");

        audioRunning = false;
        audioRecording = false;
        if(audioReadThread != null){
            audioReadThread.interrupt();
            audioReadThread = null;
        }
        audioQueue.clear();
    }

    /**
     * Buffers are dropped from now on. Opening encoderReleased means a later stop releases the
     * encoder without waiting for end of stream.
     */
    public void stopVideo() {
        Log.i(LOG_TAG, "stopVideo");

        videoStopped = true;
        encoderReleased.open();
    }

    public void unmuteSource() {
        controlHandler.sendMessage(controlHandler.obtainMessage(ACTION_WHAT_UNMUTE_SOURCE));
    }
}
