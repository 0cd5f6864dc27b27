/*
 * Groups the enums and plain data holders that describe a stream: connection refusal, layout slot,
 * protocol, client app, share kind, OS, stream direction, image format and video codec, plus
 * Profile, which pairs a name and StreamType with a VideoProfile. Only AllowClientConnection and
 * StreamLayoutPosition carry explicit integer codes, read through value(). The other enums have no
 * code field, so their identity as numbers rests on ordinal(), and reordering their constants
 * changes those numbers. Each allValues() returns a fresh array in declaration order.
 */
package com.quatalio.astros_server.beamOp;

/**
 *  Stream 관련 클래스
 */
public class Stream {

    /**
     * Stream 연결 관련 enum
     */
    public enum AllowClientConnection {
        /**
         * The only constant, with code -2; it is a separate type from ErrorCode's
         * eErrorCodeReasonReachMaximumConnections, whose code is 2.
         */
        eErrorCodeReasonReachMaximumAllowClientConnection(-2),
        ;

        public int code;

        AllowClientConnection(int code) {
            this.code = code;
        }

        public int value() {
            return code;
        }

        /**
         * Returns a new one-element array on each call.
         */
        public static AllowClientConnection[] allValues() {
            return new AllowClientConnection[]{
                    eErrorCodeReasonReachMaximumAllowClientConnection,
            };
        }
    }

    /**
     * Stream 위치 관련 enum
     */
    public enum StreamLayoutPosition {
        /**
         * Codes are not the slot number plus a fixed offset, because Hide takes 0x07 between
         * Position4 and Position5.
         */
        eStreamLayoutPositionUnknown(0x00),
        eStreamLayoutPositionAuto(0x01),
        eStreamLayoutPositionFullScreen(0x02),
        eStreamLayoutPosition1(0x03),
        eStreamLayoutPosition2(0x04),
        eStreamLayoutPosition3(0x05),
        eStreamLayoutPosition4(0x06),
        eStreamLayoutPositionHide(0x07),
        /**
         * Position5 through Position9 run from 0x08 to 0x0c, so PositionN here is N + 3, while
         * Position1 through Position4 are N + 2.
         */
        eStreamLayoutPosition5(0x08),
        eStreamLayoutPosition6(0x09),
        eStreamLayoutPosition7(0x0a),
        eStreamLayoutPosition8(0x0b),
        eStreamLayoutPosition9(0x0c),
        /**
         * 0xff is a marker value, not a count of the positions above, which end at 0x0c.
         */
        eStreamLayoutPositionTotal(0xff),
        ;

        public int code;

        public int value() {
            return code;
        }

        StreamLayoutPosition(int code) {
            this.code = code;
        }

        /**
         * Order matches the declarations, so Hide comes between Position4 and Position5 here as
         * well.
         */
        public static StreamLayoutPosition[] allValues() {
            return new StreamLayoutPosition[]{
                    eStreamLayoutPositionUnknown,
                    eStreamLayoutPositionAuto,
                    eStreamLayoutPositionFullScreen,
                    eStreamLayoutPosition1,
                    eStreamLayoutPosition2,
                    eStreamLayoutPosition3,
                    eStreamLayoutPosition4,
                    eStreamLayoutPositionHide,
                    eStreamLayoutPosition5,
                    eStreamLayoutPosition6,
                    eStreamLayoutPosition7,
                    eStreamLayoutPosition8,
                    eStreamLayoutPosition9,
                    eStreamLayoutPositionTotal,
            };
        }
    }

    /**
     * Protocol type<br>
     */
    public enum ProtocolType {
        /**
         * Without a code field, the ordinal is the only number, from PT_UNKNOWN as 0 to
         * PT_GOOGLECAST as 3.
         */
        PT_UNKNOWN,
        PT_BEAMOP,
        PT_AIRPLAY,
        PT_GOOGLECAST,
        ;

        public static ProtocolType[] allValues() {
            return new ProtocolType[]{
                    PT_UNKNOWN,
                    PT_BEAMOP,
                    PT_AIRPLAY,
                    PT_GOOGLECAST,
            };
        }
    }

    /**
     * App type<br>
     */
    public enum AppType {
        AT_UNKNOWN,
        AT_BEAMOP_WPS,
        AT_BEAMOP_CLIENT,
        AT_BEAMOP_BUTTON_CLIENT,
        AT_BEAMOP_MODERATOR_CLIENT,
        AT_WEB_CLIENT,

        /**
         * The blank line does not affect ordinals, so AT_APPLE_CLIENT is still ordinal 6, directly
         * after AT_WEB_CLIENT.
         */
        AT_APPLE_CLIENT,
        AT_GOOGLE_CLIENT,
        AT_BEAMOP_IPADPRO_CLIENT,
        ;

        public static AppType[] allValues() {
            return new AppType[]{
                    AT_UNKNOWN,
                    AT_BEAMOP_WPS,
                    AT_BEAMOP_CLIENT,
                    AT_BEAMOP_BUTTON_CLIENT,
                    AT_BEAMOP_MODERATOR_CLIENT,
                    AT_WEB_CLIENT,

                    AT_APPLE_CLIENT,
                    AT_GOOGLE_CLIENT,
                    AT_BEAMOP_IPADPRO_CLIENT,

            };
        }
    }

    /**
     * Share type<br>
     */
    public enum ShareType {
        /**
         * ST_UNKNOWN is also a constant name in StreamType, so code using both must qualify which
         * enum it means.
         */
        ST_UNKNOWN,
        ST_BEAMOP_MIRRORING,
        ST_BEAMOP_IMAGE,        //< share image from clients.
        ST_AIRPLAY_MIRRORING,
        ST_AIRPLAY_STREAMING,
        ST_AIRPLAY_AUDIO,
        ST_GOOGLECAST_MIRRORING,
        ST_WEB_MIRRORING,
        ;

        public static ShareType[] allValues() {
            return new ShareType[]{
                    ST_UNKNOWN,
                    ST_BEAMOP_MIRRORING,
                    ST_BEAMOP_IMAGE,
                    ST_AIRPLAY_MIRRORING,
                    ST_AIRPLAY_STREAMING,
                    ST_AIRPLAY_AUDIO,
                    ST_GOOGLECAST_MIRRORING,
                    ST_WEB_MIRRORING,
            };
        }
    }

    /**
     * OS Type
     */
    public enum OSType {
        OT_UNKNOWN,
        OT_WINDOWS,
        OT_MAC,
        OT_LINUX,
        OT_IOS,
        OT_ANDROID,
        OT_CHROME,
        ;

        public static OSType[] allValues() {
            return new OSType[]{
                    OT_UNKNOWN,
                    OT_WINDOWS,
                    OT_MAC,
                    OT_LINUX,
                    OT_IOS,
                    OT_ANDROID,
                    OT_CHROME,
            };
        }
    }

    /**
     * stream type<br>
     */
    public enum StreamType {
        ST_UNKNOWN,
        ST_OUTPUT,
        ST_INPUT,
        ;

        public static StreamType[] allValues() {
            return new StreamType[]{
                    ST_UNKNOWN,
                    ST_OUTPUT,
                    ST_INPUT,
            };
        }
    }

    /**
     * image format<br>
     */
    public enum ImageFormat {
        /**
         * IF_TOTAL is declared last, so its ordinal 6 equals the number of formats before it.
         */
        IF_UNKNOWN,
        IF_RGBA,
        IF_BGRA,
        IF_BMP,         ///< bmp images.
        IF_JPEG,        ///< jpeg images.
        IF_PNG,         ///< png images.
        IF_TOTAL,
        ;

        public static ImageFormat[] allValues() {
            return new ImageFormat[]{
                    IF_UNKNOWN,
                    IF_RGBA,
                    IF_BGRA,
                    IF_BMP,
                    IF_JPEG,
                    IF_PNG,
                    IF_TOTAL,
            };
        }

    }

    /**
     * "video type" setting value<br>
     */
    public enum VideoCodec {
        /**
         * VIDEO_NONE is ordinal 0, so the first real codec, VIDEO_H264, is 1.
         */
        VIDEO_NONE,
        VIDEO_H264,
        VIDEO_VP8,
        VIDEO_VP9,
        VIDEO_MPJEG,
        ;

        public static VideoCodec[] allValues() {
            return new VideoCodec[]{
                    VIDEO_NONE,
                    VIDEO_H264,
                    VIDEO_VP8,
                    VIDEO_VP9,
                    VIDEO_MPJEG,
            };
        }
    }

    /**
     * video profile type<br>
     */
    public static class VideoProfile {
        /**resolution window height**/
        public short   height;
        /**resolution window width**/
        public short   width;
        /**Video fps setting to frame per second**/
        public float    fps;
        /**Video codec type to decoding**/
        public VideoCodec codec;
    }

    /**
     * profile configuration value<br>
     */
    public static class Profile {
        /**unique name**/
        public String  name;
        /**
         * With no constructor setting it, this stays null rather than ST_UNKNOWN until assigned.
         */
        public StreamType streamType;
        /**
         * Also null until assigned, so readers must create or check the VideoProfile before
         * reading its height, width, fps or codec.
         */
        public VideoProfile videoProfile;
    }

}
