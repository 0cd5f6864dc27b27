/*
 * Decodes one content stream's Opus audio and AVC video with MediaCodec, sending the video to a
 * Surface and the audio to an AudioTrack. Encoded frames enter through onAudioFrame and
 * onVideoFrame and go into concurrent queues, where runnables on HandlerThreads pick them up: one
 * decodes video straight to the surface, one decodes audio into pcmQueue, and a third writes that
 * PCM to the track after pcmLock/pcmCondition signals it. Both paths keep latency bounded by
 * dropping. Video stops queuing past a backlog of 100 frames and skips rendering at random as the
 * queue grows, while audio discards queued PCM past byte thresholds. Call setSurface before
 * openVideoDecoder and open the decoders before frames arrive; all three runnables check the
 * playState that closeVideoDecoder sets to Exit.
 */
package com.quatalio.astros_server.mediaDecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.event.VideoFormatChangedEvent;
import com.quatalio.astros_server.util.ASDebug;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BOMediaDecoder {
    /**
     * Only stores the content id; codecs, threads and asDebug are created later by
     * openAudioDecoder and openVideoDecoder.
     */
    public BOMediaDecoder(ContentId contentId) {
        this.contentId = contentId;
    }

    /**
     * playState starts at Stop, becomes Playing in openVideoDecoder and Exit in closeVideoDecoder;
     * every runnable reads it to decide whether to go on.
     */
    public enum PlayState {
        Stop,
        Playing,
        Exit;
    }

    /**
     * All five entries are set to 9601 whenever the PCM runnable drops queued audio.
     */
    public int[] audioSkipCounts = new int[5];
    //audio decode
    public MediaCodec audioCodec = null;
    public MediaCodec.BufferInfo audioBufferInfo = null;
    public HandlerThread audioThread = null;
    public Handler audioHandler = null;
    public Runnable audioRunnable = null;
    /**
     * These guard the hand-off from drainAudioOutput to PcmOutputRunnable: each decoded PCM chunk
     * signals pcmCondition, and each PCM run blocks on it before writing.
     */
    public ReentrantLock pcmLock = new ReentrantLock();
    public Condition pcmCondition = pcmLock.newCondition();
    public MediaFormat audioFormat = null;
    public AudioTrack audioTrack = null;
    public AudioStats audioStats = new AudioStats();
    public HandlerThread pcmThread = null;
    public Handler pcmHandler = null;
    public Runnable pcmRunnable = null;
    /**
     * When true and more than 38400 bytes of PCM are queued, the PCM runnable trims about 9600
     * bytes and clears it; the larger drop also clears it.
     */
    public boolean audioResetPending = false;
    /**
     * Encoded Opus frames waiting for AudioDecoderThread.
     */
    public ConcurrentLinkedQueue<ComBuffer> audioInputQueue = new ConcurrentLinkedQueue<>();
    /**
     * Decoded PCM chunks waiting for AudioPcmThread; their total byte size is kept in
     * audioStats.audioSizeInBuffer.
     */
    public ConcurrentLinkedQueue<ComBuffer> pcmQueue = new ConcurrentLinkedQueue<>();

    //video decode
    public MediaCodec videoCodec = null;
    public MediaFormat videoFormat = null;
    /**
     * Must be set through setSurface before openVideoDecoder, because configure reads it only
     * once.
     */
    public Surface outputSurface = null;
    public MediaCodec.BufferInfo videoBufferInfo = null;
    public HandlerThread videoThread = null;
    public Handler videoHandler = null;
    public Runnable videoRunnable = null;
    /**
     * Encoded AVC frames waiting for VideoDecoderThread; its size also drives frame dropping in
     * videoQueueOffer and render skipping in drainVideoOutput.
     */
    public ConcurrentLinkedQueue<ComBuffer> videoQueue = new ConcurrentLinkedQueue<>();
    public VideoStats videoStats = new VideoStats();
    /**
     * These stay -1 until the decoder reports its first output format, then hold the cropped size.
     */
    public int videoWidth = -1;
    public int videoHeight = -1;

    //play state
    public PlayState playState = PlayState.Stop;
    public ContentId contentId = null;

    public ASDebug asDebug = null;
    /**
     * Latched on when videoQueue holds more than 100 frames, and cleared only when it is down to
     * 20 or fewer and a progressive frame arrives.
     */
    public boolean dropVideoFrames = false;
    public boolean muted = false;
    /**
     * Seeded from the clock and used by drainVideoOutput to pick which decoded frames to render.
     */
    public Random random = new Random(System.currentTimeMillis());

    /**
     * The parser's lifecycle follows the video decoder: openVideoDecoder calls initParser and
     * closeVideoDecoder calls uninitParser, both with contentId.csid().
     */
    public native int initParser(String csid);

    public native void feedParser(String csid, byte[] buffer);

    public native void uninitParser(String csid);

    /**
     * get video output height
     */
    public final int getFormatHeight(MediaFormat format) {
        // Crop bounds are inclusive, so height is bottom minus top plus one: top 0 and bottom 1079
        // give 1080. Without crop keys it falls back to KEY_HEIGHT, and returns 0 when that is
        // absent too.
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            return format.getInteger(MediaFormat.KEY_CROP_BOTTOM) - format.getInteger(MediaFormat.KEY_CROP_TOP) + 1;
        } else {
            return format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
        }
    }

    /**
     * get video ouput width
     */
    public final int getFormatWidth(MediaFormat format) {
        // Same inclusive rule as getFormatHeight: left 0 and right 1919 give 1920; otherwise
        // KEY_WIDTH, otherwise 0.
        if (format.containsKey(MediaFormat.KEY_CROP_RIGHT) && format.containsKey(MediaFormat.KEY_CROP_LEFT)) {
            return format.getInteger(MediaFormat.KEY_CROP_RIGHT) - format.getInteger(MediaFormat.KEY_CROP_LEFT) + 1;
        } else {
            return format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
        }
    }

    /**
     * add one encoded audio frame to audio decoder
     */
    public void audioQueueOffer(ComBuffer buf) {
        // The frame is queued even after Exit; only the wake-ups are skipped. Both handlers must
        // exist, so openAudioDecoder has to have run.
        audioInputQueue.offer(buf);
        if (playState == PlayState.Exit) return;
        // Both runnables are posted for every frame: the decode run feeds the codec, and the PCM
        // run waits on pcmCondition for its output.
        audioHandler.post(audioRunnable);
        pcmHandler.post(pcmRunnable);
    }

    /**
     * close audio decoder, free resource
     */
    public void closeAudioDecoder() {
        Log.i("BOMediaDecoder", "closeAudioDecoder");
        // Teardown goes in order: the decoder thread ends first so nothing touches audioCodec
        // while it is stopped and released, then the PCM thread ends, then the track is released.
        if (null != audioThread) {
            audioHandler.post(audioRunnable);
            audioThread.quit();
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            audioThread = null;
            audioHandler = null;
        }

        if (null != audioCodec) {
            try {
                // An IllegalStateException from stop is printed and release still runs.
                audioCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            audioCodec.release();
            audioCodec = null;
        }

        if (null != pcmHandler) {
            try {
                // Wakes a PCM run parked in pcmCondition.await; without this signal that run would
                // not return and the join below would keep waiting.
                pcmLock.lock();
                pcmCondition.signal();
            } finally {
                pcmLock.unlock();
            }

            if (null != pcmThread) {
                pcmHandler.post(pcmRunnable);
                pcmThread.quit();
                try {
                    pcmThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pcmThread = null;
                pcmHandler = null;
            }

            // The track is released only after its writing thread has been joined.
            if (null != audioTrack) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    public void closeVideoDecoder() {
        Log.i("BOMediaDecoder", "closeVideoDecoder");
        uninitParser(contentId.csid());
        // Exit is set before the thread stops. This ends the loop in VideoInputRunnable, makes
        // both audio runnables quit on their next run, and stops the offer methods from posting.
        playState = PlayState.Exit;

        if (null != videoThread) {
            videoHandler.post(videoRunnable);
            videoThread.quit();
            try {
                videoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoThread = null;
            videoHandler = null;
        }

        if (null != videoCodec) {
            try {
                // An IllegalStateException from stop is printed and release still runs.
                videoCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            videoCodec.release();
            videoCodec = null;
        }
    }

    public boolean isOpenVideoDecoder() {
        // True from a successful openVideoDecoder until closeVideoDecoder releases the codec.
        if (videoCodec != null) return true;
        return false;
    }

    public void onAudioFrame(long ts, byte[] data, int len) {
        // Muted frames are dropped before decoding, so nothing from that span reaches pcmQueue.
        if (muted == true) return;
        audioQueueOffer(new ComBuffer(data));
        // asDebug is created in openVideoDecoder, so that must run before audio frames arrive.
        asDebug.getFrame(4, data.length);
    }

    public void onVideoFrame(long ts, byte[] data, int len, boolean progressive) {
        // The frame is counted for debug stats even when videoQueueOffer discards it.
        videoQueueOffer(new ComBuffer(data), progressive);
        asDebug.getFrame(0);
        asDebug.getFrame(3, data.length);
    }

    /**
     * open audio decoder. Decode and render the received audio buffers.
     * <p>
     * We create two handler thread: One is AudioDecoderThread; the other is AudioPcmThread;
     * The first helper thread is AudioDecoderThread, which polls opus frame from audioInputQueue and decodes it
     * to given pcm buffer.
     * the second is AudioPcmThread, which plays the pcm buffer stored in pcmQueue.
     *
     */
    public boolean openAudioDecoder() {
        try {
            // createDecoderByType throws IOException when no decoder is available; in that case,
            // or on a null result, nothing else is set up and false is returned.
            audioCodec = MediaCodec.createDecoderByType("audio/opus");
        } catch (IOException ex) {
            Log.e("BOMediaDecoder", "openAudioDecoder ex:" + ex.getMessage());
            return false;
        }
        if (null == audioCodec) {
            Log.e("BOMediaDecoder", "Can't find audio decoder!");
            return false;
        }

        // Fixed at 48000 Hz stereo, the same rate and channel layout as the AudioTrack below, so
        // PCM bytes from the codec are written to the track unchanged.
        audioFormat = MediaFormat.createAudioFormat("audio/opus", 48000, 2);

        int preSkip = 0;
        int sampleRate = 48000;
        int gain = 0;
        int seekPreroll = 80000000;

        // The three csd buffers built here configure the decoder; each is rewound with clear so
        // the codec reads it from position 0.
        ByteBuffer meta_0 = ByteBuffer.allocate(19);
        meta_0.order(ByteOrder.nativeOrder());
        meta_0.put((byte) 0x4f); //O
        meta_0.put((byte) 0x70); //p
        meta_0.put((byte) 0x75); //u
        meta_0.put((byte) 0x73); //s
        meta_0.put((byte) 0x48); //H
        meta_0.put((byte) 0x65); //e
        meta_0.put((byte) 0x61); //a
        meta_0.put((byte) 0x64); //d
        meta_0.put((byte) 0x01); //version 1
        meta_0.put((byte) 0x02); //channel count 2
        meta_0.putShort((short) preSkip);
        meta_0.putInt(sampleRate);
        meta_0.putShort((short) gain);
        meta_0.put((byte) 0);
        ((Buffer) meta_0).clear();

        ByteBuffer meta_1 = ByteBuffer.allocate(8);
        meta_1.order(ByteOrder.nativeOrder());
        meta_1.putLong(11971L);
        ((Buffer) meta_1).clear();

        ByteBuffer meta_2 = ByteBuffer.allocate(8);
        meta_2.order(ByteOrder.nativeOrder());
        meta_2.putLong(seekPreroll);
        ((Buffer) meta_2).clear();

        audioFormat.setByteBuffer("csd-0", meta_0);
        audioFormat.setByteBuffer("csd-1", meta_1);
        audioFormat.setByteBuffer("csd-2", meta_2);

        audioCodec.configure(audioFormat, null, null, 0);
        audioCodec.start();

        // Input buffers are fetched here only for the log line; the decode run fetches them again
        // on each pass.
        ByteBuffer[] codecInputBuffers = audioCodec.getInputBuffers();
        // The track buffer uses the smallest size the platform allows for this rate, layout and
        // encoding.
        int bufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        Log.i("BOMediaDecoder", "AudioPlayer getInputBuffers size:" + codecInputBuffers.length +
                " minSize:" + bufferSize);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();

        audioBufferInfo = new MediaCodec.BufferInfo();

        // Each thread gets its own Looper. The decode run reposts itself after the first post,
        // while the PCM run is posted again on every audioQueueOffer.
        audioThread = new HandlerThread("AudioDecoderThread");
        audioThread.start();
        audioHandler = new Handler(audioThread.getLooper());
        audioRunnable = new AudioDecodeRunnable();
        audioHandler.post(audioRunnable);

        pcmThread = new HandlerThread("AudioPcmThread");
        pcmThread.start();
        pcmHandler = new Handler(pcmThread.getLooper());
        pcmRunnable = new PcmOutputRunnable();
        pcmHandler.post(pcmRunnable);
        return true;
    }

    /**
     * open video decoder
     * <p>
     * We create one handler thread: VideoDecoderThread;
     * which polls avc-format frame from videoQueue and decodes it
     * to given surface.
     */
    public boolean openVideoDecoder() {
        Log.i("BOMediaDecoder", "openVideoDecoder");

        //初始化解析器
        initParser(contentId.csid());
        try {
            videoCodec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException ex) {
            Log.e("BOMediaDecoder", "failed to create" + ex.getMessage());
            return false;
        }
        if (null == videoCodec) {
            Log.e("BOMediaDecoder", "Can't find video info!");
            return false;
        }
        // The 1920x1080 size and 30 fps are configuration hints; the real output size is read from
        // the format change in drainVideoOutput.
        videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        //最大输入缓冲区大小
        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 446859);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        Log.d("BOMediaDecoder", "configure surface:" + outputSurface);
        // The surface is bound to the codec here, so later setSurface calls only change the field.
        videoCodec.configure(videoFormat, outputSurface, null, 0);

        // asDebug is created before playback starts; onAudioFrame and onVideoFrame both call it.
        asDebug = new ASDebug(contentId);
        videoCodec.start();

        videoBufferInfo = new MediaCodec.BufferInfo();

        // Set before the thread starts; the video loop itself only checks for Exit.
        playState = PlayState.Playing;

        videoThread = new HandlerThread("VideoDecoderThread");
        videoThread.start();
        videoHandler = new VideoDecodeHandler(videoThread.getLooper());
        videoRunnable = new VideoInputRunnable();
        videoHandler.post(videoRunnable);

        return true;
    }

    public void setMute() {
        muted = true;
    }

    public void setUnmute() {
        muted = false;
    }

    public void setSurface(Surface surfaceView) {
        Log.i("BOMediaDecoder", "setSurface surface:" + surfaceView);
        outputSurface = surfaceView;
    }

    /**
     * add one AVC packet to given video decoder
     *
     * @param buf:A packet that needs to be decoded
     */
    public void videoQueueOffer(ComBuffer buf, boolean progressive) {
        // Hysteresis: dropping starts above 100 queued frames and stops only at 20 or fewer with a
        // progressive frame, so a queue of 60 stays in whichever mode it is already in.
        if (videoQueue.size() > 100) {
            if (!dropVideoFrames) {
                Log.i("BOMediaDecoder", "videoQueueOffer StartDropFrames");
            }
            dropVideoFrames = true;
        }

        // This check runs before the frame is handled, so the progressive frame that ends dropping
        // is itself queued.
        if (videoQueue.size() <= 20 && progressive && dropVideoFrames) {
            Log.i("BOMediaDecoder", "videoQueueOffer stopDropFrames Queue:" + videoQueue.size());
            dropVideoFrames = false;
        }

        // While dropping, buf is discarded, but the decode run is still posted so the backlog
        // keeps draining toward 20.
        if (dropVideoFrames) {
            if (playState == PlayState.Exit) return;
            videoHandler.post(videoRunnable);
        } else {
            videoQueue.offer(buf);
            if (playState == PlayState.Exit) return;
            videoHandler.post(videoRunnable);
        }
    }

    /**
     * Adds nothing to Handler; posted runnables run on VideoDecoderThread through the normal
     * dispatch.
     */
    public class VideoDecodeHandler extends Handler {
        public VideoDecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Counters updated by the video path; toString reports the bitrate in kbps by dividing
     * videoBitrate by 1000.
     */
    public class VideoStats {
        public float videoBitrate = 0;
        public int videoFramesInputThisRound = 0;
        public int totalVideoFramesInput = 0;
        public int videoFramesOutThisRound = 0;
        public int totalVideoFramesOut = 0;
        public int videoFramesInBuffer = 0;
        public int videoFramesQueneToDecodeThisRound = 0;
        public int videoFramesQueneToDecodeThisRoundFailed = 0;
        public int videoFramesDecodeOutThisRound = 0;
        public int videoLoopCountThisRound = 0;
        public int videoFramesRenderThisRound = 0;
        public int videoFramesRenderFailedThisRound = 0;
        public int videoFramesNoQueneToDecodeRounds = 0;

        public String toString() {
            final StringBuilder sb = new StringBuilder("VideoStatInfo{");
            sb.append("videobitBpsThisRound=").append(videoBitrate / 1000.0F).append("kbps");
            sb.append(",videoFramesInputThisRound=").append(videoFramesInputThisRound);
            sb.append(", totalVideoFramesInput=").append(totalVideoFramesInput);
            sb.append(", videoFramesOutThisRound=").append(videoFramesOutThisRound);
            sb.append(", totalVideoFramesOut=").append(totalVideoFramesOut);
            sb.append(", videoFramesInBuffer=").append(videoFramesInBuffer);
            sb.append(", videoFramesQueneToDecodeThisRound=").append(videoFramesQueneToDecodeThisRound);
            sb.append(", videoFramesQueneToDecodeThisRoundFailed=").append(videoFramesQueneToDecodeThisRoundFailed);
            sb.append(", videoFramesDecodeOutThisRound=").append(videoFramesDecodeOutThisRound);
            sb.append(", videoLoopCountThisRound=").append(videoLoopCountThisRound);
            sb.append(", videoFramesRenderThisRound=").append(videoFramesRenderThisRound);
            sb.append(", videoFramesRenderFailedThisRound=").append(videoFramesRenderFailedThisRound);
            sb.append(", videoFramesNoQueneToDecodeRounds=").append(videoFramesNoQueneToDecodeRounds);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Drain decoded Avc frames from the video decoder and render them to the surface,
     * randomly skipping some frames when videoQueue is backed up.
     *
     * @param usTimeOut : timeout for decoding buffer.
     */
    public final void drainVideoOutput(long usTimeOut) {
        // At most one output buffer is dequeued per call, so callers invoke it after each input
        // they queue.
        if (null == videoCodec) return;

        // The array is fetched before dequeueing so that a returned index maps into it.
        ByteBuffer[] videoOutputBuffers = videoCodec.getOutputBuffers();
        int decoderStatus = videoCodec.dequeueOutputBuffer(videoBufferInfo, usTimeOut);
        if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.d("BOMediaDecoder", "Info output buffers changed");
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Width and height come from the crop keys when present, and the new size is posted as
            // a VideoFormatChangedEvent.
            MediaFormat newFormat = videoCodec.getOutputFormat();
            Log.d("BOMediaDecoder", "New format:" + newFormat);
            videoWidth = getFormatWidth(newFormat);
            videoHeight = getFormatHeight(newFormat);
            Log.d("BOMediaDecoder", "New size: " + videoWidth + "x" + videoHeight);
            VideoFormatChangedEvent event = new VideoFormatChangedEvent(contentId);
            event.setResolution(videoWidth, videoHeight);
            EventBusUtils.post("VideoFormatChangedEvent", event);
        } else if (decoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (SPHelper.get().isASDebug()) asDebug.getFrame(1);
            ByteBuffer outputBuffer = videoOutputBuffers[decoderStatus];
            // The backlog still in videoQueue decides how many decoded frames reach the screen.
            // Every branch releases the buffer, with true to render and false to discard.
            int size = videoQueue.size();
            // Above 30 queued frames, a frame is rendered only when nextInt()%4 equals 1.
            if (size > 30) {
                if ((random.nextInt() % 4) == 1) {
                    videoStats.videoFramesRenderThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, true);
                    if (SPHelper.get().isASDebug()) asDebug.getFrame(2);
                } else {
                    videoStats.videoFramesRenderFailedThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, false);
                }
            } else if (size >= 25) {
                if ((random.nextInt() % 2) == 1) {
                    videoStats.videoFramesRenderFailedThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, false);
                } else {
                    videoStats.videoFramesRenderThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, true);
                    if (SPHelper.get().isASDebug()) asDebug.getFrame(2);
                }
            } else if (size >= 12) {
                if ((random.nextInt() % 3) == 1) {
                    videoStats.videoFramesRenderFailedThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, false);
                } else {
                    videoStats.videoFramesRenderThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, true);
                    if (SPHelper.get().isASDebug()) asDebug.getFrame(2);
                }
            } else if (size >= 6) {
                if ((random.nextInt() % 4) == 1) {
                    videoStats.videoFramesRenderFailedThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, false);
                } else {
                    videoStats.videoFramesRenderThisRound += 1;
                    videoCodec.releaseOutputBuffer(decoderStatus, true);
                    if (SPHelper.get().isASDebug()) asDebug.getFrame(2);
                }
            } else {
                videoStats.videoFramesRenderThisRound += 1;
                videoCodec.releaseOutputBuffer(decoderStatus, true);
                if (SPHelper.get().isASDebug()) asDebug.getFrame(2);
            }
            // Counted as output whether the frame was rendered or discarded.
            videoStats.videoFramesOutThisRound += 1;
            videoStats.totalVideoFramesOut += 1;
        }
    }

    /**
     * Feeds the codec until videoQueue is empty or no input buffer is free. It does not repost
     * itself, so it relies on videoQueueOffer posting it for each frame.
     */
    public class VideoInputRunnable implements Runnable {
        public boolean firstRun = true;
        public ComBuffer lastBuffer = null;

        @Override
        public void run() {
            // Counted on every run, including one after Exit.
            videoStats.videoLoopCountThisRound += 1;
            if (playState == PlayState.Exit) return;
            ByteBuffer codecInputBuffer;
            ByteBuffer[] codecInputBuffers;
            while (playState != PlayState.Exit) {
                if (!videoQueue.isEmpty()) {
                    codecInputBuffers = videoCodec.getInputBuffers();
                    // A timeout of 0 keeps the looper thread from blocking; when no buffer is free
                    // the run drains once and returns, and the next posted run retries.
                    int inputBufferIndex = videoCodec.dequeueInputBuffer(0);
                    if (inputBufferIndex >= 0) {
                        codecInputBuffer = codecInputBuffers[inputBufferIndex];
                        ((Buffer) codecInputBuffer).clear();
                        ComBuffer buf = videoQueue.poll();
                        // After the copy, flip sets the limit to the copied length, and that limit
                        // is the size passed to queueInputBuffer.
                        codecInputBuffer.put(buf.buffer, 0, buf.getLen());
                        long pts = buf.getTs();
                        ((Buffer) codecInputBuffer).flip();

                        videoStats.videoFramesQueneToDecodeThisRound += 1;
                        videoStats.videoFramesNoQueneToDecodeRounds = 0;
                        videoCodec.queueInputBuffer(inputBufferIndex, 0, codecInputBuffer.limit(), pts, 0);
                        // Draining after each input frees output buffers so the decoder can take
                        // more input in the same loop.
                        drainVideoOutput(0);
                        continue;
                    } else {
                        videoStats.videoFramesQueneToDecodeThisRoundFailed += 1;
                        drainVideoOutput(0);
                        return;
                    }
                } else if (null != lastBuffer) {
                    videoStats.videoFramesNoQueneToDecodeRounds = 0;
                    codecInputBuffers = videoCodec.getInputBuffers();
                    int inputBufferIndex = videoCodec.dequeueInputBuffer(0);
                    if (inputBufferIndex >= 0) {
                        codecInputBuffer = codecInputBuffers[inputBufferIndex];
                        ((Buffer) codecInputBuffer).clear();
                        codecInputBuffer.put(lastBuffer.buffer, 0, lastBuffer.getLen());
                        long pts = lastBuffer.getTs();
                        ((Buffer) codecInputBuffer).flip();

                        videoStats.videoFramesQueneToDecodeThisRound += 1;
                        videoCodec.queueInputBuffer(inputBufferIndex, 0, codecInputBuffer.limit(), pts, 0);
                        Log.d("BOMediaDecoder", "run: bufferedVideoQueue lastbuf again");
                        drainVideoOutput(0);
                        break;
                    } else {
                        videoStats.videoFramesQueneToDecodeThisRoundFailed += 1;
                        drainVideoOutput(0);
                        return;
                    }
                } else {
                    break;
                }
            }
            // A final drain picks up one more decoded frame when the loop ended without queuing
            // input.
            drainVideoOutput(0);
        }
    }

    /**
     * Discards the oldest PCM until 48000 bytes or less remain. The track plays 48000 Hz stereo
     * 16-bit, which is 192000 bytes a second, so about a quarter second stays queued.
     */
    public final void dropTooOldAudio() {
        int dropAudio = 0;
        while (!pcmQueue.isEmpty() && audioStats.audioSizeInBuffer.get() > 48000) {
            ComBuffer buf = pcmQueue.poll();
            // Dropped chunks also count toward totalAudioFramesOut, besides the drop counters.
            audioStats.totalAudioFramesOut += 1;
            audioStats.audioFramesDropThisRound += 1;
            audioStats.dropAudioSizeThisRound += buf.getLen();
            audioStats.audioSizeInBuffer.addAndGet(-1 * buf.getLen());
            dropAudio += 1;
        }
        Log.w("BOMediaDecoder", "dropTooOldAudio dropAudio:" + dropAudio + " #" + contentId.csid());
    }

    /**
     * Discards whole chunks from the head until at least 9600 bytes (about 50 ms at the track's
     * format) are gone or the queue empties; the last chunk can push the total past 9600.
     */
    public final void dropSomeOldAudio() {
        int dropTotal = 0;
        int dropAudio = 0;
        while (!pcmQueue.isEmpty() && dropTotal < 9600) {
            ComBuffer buf = pcmQueue.poll();
            audioStats.totalAudioFramesOut += 1;
            audioStats.audioFramesDropThisRound += 1;
            audioStats.dropAudioSizeThisRound += buf.getLen();
            audioStats.audioSizeInBuffer.addAndGet(-1 * buf.getLen());
            dropTotal += buf.getLen();
            dropAudio += 1;
        }
        Log.w("BOMediaDecoder", "dropSomeTooOldAudio dropAudio:" + dropAudio + " #" + contentId.csid());
    }


    /**
     * Drain decoded audio pcm buffers from the audio decoder into pcmQueue.
     *
     * @param usTimeOut : timeout for decoding buffer.
     */
    public final void drainAudioOutput(long usTimeOut) {
        // Takes at most one output buffer per call and copies it into a new ComBuffer, so the
        // codec buffer can be released at once. Any exception is logged and swallowed.
        try {
            MediaCodec decoder = audioCodec;
            ByteBuffer[] codecOutputBuffers = decoder.getOutputBuffers();
            int outIndex = decoder.dequeueOutputBuffer(audioBufferInfo, usTimeOut);
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = decoder.getOutputFormat();
                Log.d("BOMediaDecoder", "New format " + newFormat);
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d("BOMediaDecoder", "INFO_OUTPUT_BUFFERS_CHANGED");
                decoder.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            } else {
                if (null != codecOutputBuffers && audioBufferInfo.size > 0) {
                    ByteBuffer outBuf = codecOutputBuffers[outIndex];
                    ComBuffer buf = new ComBuffer(audioBufferInfo.size);
                    outBuf.get(buf.getBuffer(), 0, audioBufferInfo.size);
                    ((Buffer) outBuf).clear();
                    buf.setLen(audioBufferInfo.size);
                    buf.setTs(0);

                    audioStats.audioFramesInputThisRound += 1;
                    audioStats.audioSizeInThisRound += audioBufferInfo.size;
                    // Atomic because this thread adds to it while AudioPcmThread subtracts from
                    // it.
                    audioStats.audioSizeInBuffer.addAndGet(audioBufferInfo.size);
                    audioStats.totalAudioFramesInput += 1;

                    pcmQueue.offer(buf);
                    // The signal comes after the offer, so a woken PCM run finds the chunk already
                    // in pcmQueue.
                    try {
                        pcmLock.lock();
                        pcmCondition.signal();
                    } finally {
                        pcmLock.unlock();
                    }
                }
                // Released without rendering since this codec has no surface; a buffer with size 0
                // is still released.
                decoder.releaseOutputBuffer(outIndex, false);
            }
        } catch (Exception ex) {
            Log.e("BOMediaDecoder", "decodeAudioAndPlay ex:" + ex.getMessage());
        }
    }

    /**
     * Reposts itself on AudioDecoderThread: at once while input remains, and 10 ms later when the
     * queue is empty, so output keeps being drained between frames.
     */
    public class AudioDecodeRunnable implements Runnable {
        @Override
        public void run() {
            // On Exit the codec is stopped and released here, and the chain of reposts ends.
            if (PlayState.Exit == playState) {
                if (null != audioCodec) {
                    audioCodec.stop();
                    audioCodec.release();
                    audioCodec = null;
                }
                Log.d("BOMediaDecoder", "AudioDecoderAndRender exit #" + contentId.csid());
                return;
            }

            if (!audioInputQueue.isEmpty()) {
                try {
                    ByteBuffer[] codecInputBuffers;
                    ByteBuffer codecInputBuffer;
                    codecInputBuffers = audioCodec.getInputBuffers();
                    // Waits up to 10000 microseconds, or 10 ms, for a free input buffer; this
                    // blocks only the decoder thread.
                    int inIndex = audioCodec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        codecInputBuffer = codecInputBuffers[inIndex];
                        ((Buffer) codecInputBuffer).clear();
                        ComBuffer buf = audioInputQueue.poll();
                        codecInputBuffer.put(buf.buffer, 0, buf.getLen());
                        ((Buffer) codecInputBuffer).flip();
                        //submit to decode
                        int length = buf.getLen();
                        // The ComBuffer's ts is passed as the presentation time.
                        audioCodec.queueInputBuffer(inIndex, 0, length, buf.ts, 0);
                        drainAudioOutput(0);

                        if (audioInputQueue.isEmpty()) {
                            audioHandler.postDelayed(this, 10);
                            return;
                        }
                        audioHandler.post(this);
                    } else {
                        // 10ms
                        drainAudioOutput(10000);
                        audioHandler.post(this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                drainAudioOutput(0);
                audioHandler.postDelayed(this, 10);
            }
        }
    }

    public class PcmOutputRunnable implements Runnable {
        @Override
        public void run() {
            if (PlayState.Exit == playState) {
                if (null != audioTrack) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
                Log.d("BOMediaDecoder", "AudioPcmRunner exit #" + contentId.csid());
                return;
            }

            try {
                pcmLock.lock();
                // An interrupt is logged, and the queue is still written afterwards.
                pcmCondition.await();
            } catch (InterruptedException e) {
                Log.e("BOMediaDecoder", "AudioPcmRunner ex:" + e.getMessage());
            } finally {
                pcmLock.unlock();
            }

            while (!pcmQueue.isEmpty()) {
                // 960*100 is 96000 bytes, half a second at 192000 bytes a second; past it the
                // backlog is cut to about a quarter second.
                if (audioStats.audioSizeInBuffer.get() >= 960 * 100) {
                    dropTooOldAudio();
                    audioResetPending = false;
                    for (int i = 0; i < 5; i++) {
                        audioSkipCounts[i] = 9601;
                    }
                } else if (audioResetPending && audioStats.audioSizeInBuffer.get() > 960 * 40) {
                    dropSomeOldAudio();
                    audioResetPending = false;
                    for (int i = 0; i < 5; i++) {
                        audioSkipCounts[i] = 9601;
                    }
                } else {
                    ComBuffer cb = pcmQueue.poll();
                    // The byte-array write blocks until the track accepts the data, which paces
                    // this loop to playback speed.
                    audioTrack.write(cb.getBuffer(), 0, cb.getLen());
                    audioStats.totalAudioFramesOut += 1;
                    audioStats.audioFramesOutThisRound += 1;
                    audioStats.audioSizeOutThisRound += cb.getLen();
                    audioStats.audioSizeInBuffer.addAndGet(-1 * cb.getLen());
                }
            }
        }
    }

    /**
     * audioSizeInBuffer is atomic because both audio threads change it; it counts the PCM bytes
     * still in pcmQueue and drives every audio drop decision.
     */
    public class AudioStats {
        public int audioFramesInputThisRound = 0;
        public int totalAudioFramesInput = 0;
        public int audioFramesOutThisRound = 0;
        public int totalAudioFramesOut = 0;
        public int audioFramesDropThisRound = 0;
        public int audioSizeInThisRound = 0;
        public int audioSizeOutThisRound = 0;
        public int audioFramesInBuffer = 0;
        public AtomicInteger audioSizeInBuffer = new AtomicInteger(0);
        public int dropAudioSizeThisRound = 0;
        public int audioUnusedCount = 0;

        public String toString() {
            final StringBuilder sb = new StringBuilder("AudioPlayerStatInfo{");
            sb.append("totalAudioFramesInput=").append(totalAudioFramesInput);
            sb.append(", totalAudioFramesOut=").append(totalAudioFramesOut);
            sb.append(", audioFramesInputThisRound=").append(audioFramesInputThisRound);
            sb.append(", audioFramesOutThisRound=").append(audioFramesOutThisRound);
            sb.append(", audioFramesDropThisRound=").append(audioFramesDropThisRound);
            sb.append(", audioSizeInThisRound=").append(audioSizeInThisRound);
            sb.append(", audioSizeOutThisRound=").append(audioSizeOutThisRound);
            sb.append(", audioFramesInBuffer=").append(audioFramesInBuffer);
            sb.append(", audioSizeInBuffer=").append(audioSizeInBuffer.get());
            sb.append(", dropAudioSizeThisRound=").append(dropAudioSizeThisRound);
            // playerRate is included only while the track exists.
            if (null != audioTrack) {
                sb.append(", playerRate=").append(audioTrack.getPlaybackRate());
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
