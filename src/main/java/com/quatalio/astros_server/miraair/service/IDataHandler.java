/*
 * Sets the contract a media source uses to pass frames to a consumer. The source fills a header
 * describing one buffer of bytes: its codec, size, sequence number and timestamp. It then calls
 * the onDataReady overload that matches the header's type. MicrophoneRecorder is one such source:
 * it sends 16-bit mono PCM chunks with an AudioHeader. VCService builds a VideoHeader for frames
 * it receives, but passes it to BOServer rather than to this interface.
 */
package com.quatalio.astros_server.miraair.service;

public interface IDataHandler {

    enum VideoCodec {
        eVideo_None,
        eVideo_H264,
        eVideo_VP8,
        eVideo_VP9,
        eVideo_MJPEG,
        eVideo_IMAGE;

        /**
         * Each call builds a new array of the constants in declaration order, so callers may
         * change it without touching other callers' copies.
         */
        public static VideoCodec[] getAll() {
            return new VideoCodec[] { eVideo_None, eVideo_H264, eVideo_VP8, eVideo_VP9, eVideo_MJPEG,
                    eVideo_IMAGE };
        }
    }

    enum AudioCodec {
        eAudio_None,
        eAudio_PCM,
        eAudio_WAV,
        eAudio_AAC,
        eAudio_AC3,
        eAudio_MP3;

        public static AudioCodec[] getAll() {
            return new AudioCodec[]{
                    eAudio_None,eAudio_PCM,eAudio_WAV,eAudio_AAC,eAudio_AC3,eAudio_MP3
            };
        }
    }

    enum ImageCodec {
        eImage_None,
        eImage_RGBA,
        eImage_BGRA,
        eImage_BMP,
        eImage_JPEG,
        eImage_PNG,
        eImage_MONO;

        public static ImageCodec[] getAll() {
            return new ImageCodec[] { eImage_None, eImage_RGBA, eImage_BGRA, eImage_BMP, eImage_JPEG,
                    eImage_PNG, eImage_MONO };
        }
    }
    class AudioHeader{
        public long sn;
        /**
         * Number of bytes in the data array passed with this header; MicrophoneRecorder sets it to
         * samples read times 2.
         */
        public int dataSize;

        public int channels; //1:mono, 2:stereo
        public int bitsPerSample;
        public int framesPerSecond;
        public long timestamp;

        public AudioCodec codec;
        public boolean secure;
    }
    class ImageHeader{
        public int dataSize;
        public long sn;
        public int width;
        public int height;
        public long timetampe_ms;

        public ImageCodec codec;
        public boolean secure;
    }

    class VideoHeader{
        public int dataSize;
        public long sn;
        public int width;
        public int height;
        public long timestamp;
        public boolean iFrame;

        public VideoCodec codec;
        public boolean secure;
    }

    /**
     * Only the video overload returns a value, an int whose meaning is left to the implementer.
     */
    int onDataReady(VideoHeader vh, byte[] data);

    /**
     * MicrophoneRecorder calls this once per non-empty read, on its own recording thread.
     */
    void onDataReady(AudioHeader ah, byte[] data);

    void onDataReady(ImageHeader ih, byte[] data);

}
