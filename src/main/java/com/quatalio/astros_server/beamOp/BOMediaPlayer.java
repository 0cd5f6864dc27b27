package com.quatalio.astros_server.beamOp;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * 미디어를 네이티브단에서 디코딩하기 위한 클래스
 */
public class BOMediaPlayer {
    /**
     * SW_DECODE and HW_DECODE are not read anywhere in this class. create() takes a boolean, not
     * one of these ints.
     */
    private static final String TAG = "BOMediaPlayer";
    public static final int SW_DECODE = 0;
    public static final int HW_DECODE = 1;

    public ContentId contentId;

    /**
     * 하드웨어 디코더 사용 가능 여부를 반환하는 함수
     * @return 하드웨어 디코더 사용 가능 여부
     */
    public static boolean isHWDecoderAvailable() {
        final String MIME_TYPE_H264 = "video/avc";
        boolean avail = false;

        try {
            // This asks for whichever H.264 decoder the platform offers first, which may itself be
            // a software one. So true means only that some decoder for the type could be built.
            MediaCodec mediaDecoder = MediaCodec.createDecoderByType(MIME_TYPE_H264);
            if (mediaDecoder != null) {
                avail = true;
                // The probe codec is released at once so it does not keep holding one of the
                // device's limited codec instances.
                mediaDecoder.release();
            }
        } catch (IOException e) {
            Log.e(TAG, "isHWDecoderAvailable error:" + e.getMessage());
        }

        return avail;
    }

    /**
     * 소프트웨어 디코더 사용 가능 여부를 반환하는 함수
     * @return 소프트웨어 디코더 사용 가능 여부
     */
    public static boolean isSWDecoderAvailable() {
        final String CODEC_NAME_SW_H264 = "OMX.google.h264.decoder";
        boolean avail = false;

        try {
            // This looks up one component by its exact name, so the result depends on the device
            // shipping that component.
            MediaCodec mediaDecoder = MediaCodec.createByCodecName(CODEC_NAME_SW_H264);
            if (mediaDecoder != null) {
                avail = true;
                mediaDecoder.release();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "isSWDecoderAvailable error:" + e.getMessage());
        }

        return avail;
    }

    /**
     * 생성자
     * @param contentId content id
     */
    public BOMediaPlayer(ContentId contentId) {
        this.contentId = contentId;
        // csid() dereferences contentId, so the constructor needs a non-null ContentId.
        Log.d(TAG, "ctor #" + this.csid());
    }

    /**
     * Every native call gets only this string. It is the only thing the native side can use to
     * tell players apart.
     */
    public String csid() {
        return contentId.csid();
    }

    /**
     * 미디어 플레이어 객체 생성
     * @param hwAcceleration 하드웨어 가속기 사용 여부
     * @return 성공 여부
     */
    public boolean create(boolean hwAcceleration) {
        return nativeCreate(csid(), hwAcceleration);
    }

    /**
     * 미디어 플레이어 객체가 생성되었는지 여부를 반환
     * @return 생성되었는지 여부
     */
    public boolean isCreated() {
        return nativeIsCreated(csid());
    }

    /**
     * 미디어 플레이어 객체 소멸
     */
    public void release() {
        nativeRelease(csid());
    }

    /**
     * 미디어 플레이어 시작
     * @return 성공 여부
     */
    public boolean start() {
        return nativeStart(csid());
    }

    /**
     * 미디어 플레이어 종료
     */
    public void stop() {
        nativeStop(csid());
    }

    /**
     * set decoded media surface
     * @param surface surface object view video
     */
    public void setSurface(Surface surface) {
        nativeSetSurface(csid(), surface);
    }

    /**
     * set thumbnail media surface
     * @param surface surface object for thumbnail
     */
    public void setThumbnailSurface(Surface surface) {
        nativeSetThumbnailSurface(csid(), surface);
    }

    /**
     * set looping to play
     * @param loop looping
     */
    public void setLoop(boolean loop) {
        nativeSetLoop(csid(), loop);
    }

    /**
     * set audio to play. true play audio, false mute audio.
     * @param playAudio audio
     */
    public void setAudio(boolean playAudio) {
        nativeSetAudio(csid(), playAudio);
    }

    /**
     * The results come back through the two arrays, which the caller allocates, and not through a
     * return value.
     */
    public void getVideoDimension(final int[] width, final int[] height) {
        nativeGetVideoDimension(csid(), width, height);
    }

    /**
     * rewind media to play the media at the beginning
     */
    public void rewindMediaPlayer() {
        nativeRewind(csid());
    }

    /**
     * get image from video
     * @param outBuffer a buffer to receive raw image
     * @param imageInfoLength integer array to receive image information
     * @return result code from the native player
     */
    public int getImage(byte[] outBuffer, int[] imageInfoLength) {
        // outBuffer and imageInfoLength are both filled by the native call. Only the int result is
        // returned directly.
        return nativeGetImage(csid(), outBuffer, imageInfoLength);
    }

    private native boolean nativeCreate(String csid, boolean useHwAcceleration);
    private native boolean nativeIsCreated(String csid);
    private native void nativeRelease(String csid);
    private native boolean nativeStart(String csid);
    private native void nativeStop(String csid);
    private native void nativeSetSurface(String csid, Surface surfaceView);
    private native void nativeSetThumbnailSurface(String csid, Surface surfaceView);
    private native void nativeSetLoop(String csid, boolean loop);
    private native void nativeSetAudio(String csid, boolean playAudio);
    private native void nativeGetVideoDimension(String csid, int[] width, int[] height);
    private native void nativeRewind(String csid);
    private native int nativeGetImage(String csid, byte[] outBuffer, int[] imageInfoLength);
}
