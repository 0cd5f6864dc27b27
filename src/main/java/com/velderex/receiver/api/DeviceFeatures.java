/*
 * Detects device capabilities once and holds them in static flags, then offers small helpers for
 * full-screen UI, screen and navigation bar size, and video decoder limits. Most flags are
 * evaluated when the class loads. They use reflection probes (hasField, hasMethod,
 * hasClassMethod), so a missing API gives false rather than a linkage error. setFullscreen and
 * setFitsSystemWindows check those flags before calling the View methods. queryMaxResolution scans
 * the MediaCodecList once and caches the result in a static array. isResolutionSupported builds on
 * that cached limit.
 */
package com.velderex.receiver.api;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

import app.log.Logger;

public class DeviceFeatures {
    public static final boolean DEBUG_MODE = false;

    public final static boolean SUPPORTS_FEATURE_B = true;

    public final static boolean SUPPORTS_FEATURE_C = true;

    /**
     * The reflection probes use getDeclared*, so a member counts only if it is declared directly
     * on that class and not inherited.
     */
    public final static boolean SUPPORTS_LAYOUT_STABLE_UI = hasField(View.class,
            "SYSTEM_UI_FLAG_LAYOUT_STABLE");

    public final static boolean SUPPORTS_HIDE_NAVIGATION = hasField(View.class,
            "SYSTEM_UI_FLAG_HIDE_NAVIGATION");

    public final static boolean SUPPORTS_MEDIA_WIDTH_COLUMN = hasField(MediaStore.MediaColumns.class,
            "WIDTH");

    public final static boolean SUPPORTS_FEATURE_G = true;

    public final static boolean SUPPORTS_FEATURE_H = true;

    public final static boolean SUPPORTS_FEATURE_I = true;

    // For SurfaceTexture
    public final static boolean SUPPORTS_SET_BUFFER_SIZE = hasClassMethod("android.graphics.SurfaceTexture",
            "setDefaultBufferSize", int.class, int.class);

    public final static boolean SUPPORTS_SURFACE_RELEASE = hasClassMethod("android.graphics.SurfaceTexture",
            "release");

    public final static boolean SUPPORTS_FEATURE_L = true;

    public final static boolean SUPPORTS_FEATURE_M = true;

    public final static boolean SUPPORTS_FEATURE_N = true;

    public final static boolean SUPPORTS_FEATURE_O = true;

    public final static boolean SUPPORTS_FEATURE_P = true;

    public final static boolean SUPPORTS_SYSTEM_UI_VISIBILITY = hasMethod(View.class, "setSystemUiVisibility",
            int.class);

    public final static boolean SUPPORTS_FITS_SYSTEM_WINDOWS = hasMethod(View.class, "setFitsSystemWindows",
            boolean.class);

    /**
     * Assigned in the static block below so that any Throwable thrown while probing the Camera
     * classes leaves the flag false instead of failing class initialisation.
     */
    public static final boolean SUPPORTS_FACE_DETECTION;

    static {
        boolean supportsFaceDetection = false;
        try {
            // All four Camera members must be present; the && chain stops at the first one that is
            // missing.
            supportsFaceDetection = (hasMethod(Camera.class, "setFaceDetectionListener",
                    Camera.FaceDetectionListener.class) && hasMethod(Camera.class, "startFaceDetection") &&
                    hasMethod(Camera.class, "stopFaceDetection") && hasMethod(Camera.Parameters.class,
                            "getMaxNumDetectedFaces"));

        } catch (Throwable t) {
        }
        SUPPORTS_FACE_DETECTION = supportsFaceDetection;
    }

    public final static boolean SUPPORTS_CAMERA_DISABLED_CHECK = hasMethod(DevicePolicyManager.class,
            "getCameraDisabled", ComponentName.class);

    public final static boolean SUPPORTS_FEATURE_U = true;

    public final static boolean SUPPORTS_FEATURE_V = true;

    public final static boolean SUPPORTS_FEATURE_W = true;

    public final static boolean SUPPORTS_FEATURE_X = true;

    public final static boolean SUPPORTS_FEATURE_Y = true;

    public final static boolean SUPPORTS_FEATURE_Z = true;

    public final static boolean SUPPORTS_FEATURE_A = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_B = true;

    public final static boolean SUPPORTS_FEATURE_D = true;

    public final static boolean SUPPORTS_FEATURE_E = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_F = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_G = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_H = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_I = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_J = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_K = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_L = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_M = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_N = true;

    public final static boolean SUPPORTS_FEATURE_UPPER_O = true;

    /**
     * True only when the manufacturer is "Amazon" (ignoring case) and the model starts with "AFT".
     */
    public final static boolean IS_AMAZON_FIRE_TV = isAmazonFireTv();

    /**
     * queryMaxResolution looks for decoders that support this MIME type.
     */
    public static String VIDEO_MIME_TYPE = "video/avc";
    /**
     * Fallback limit used when no matching decoder reports video capabilities.
     */
    public static int DEFAULT_RESOLUTION[] = new int[]{1920, 1080};
    /**
     * Null until queryMaxResolution runs the first time; after that, every later call returns this
     * value without scanning again.
     */
    public static int[] maxResolutionCache = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final static void getScreenSize(Context context, int[] ret) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        ret[0] = point.x;
        ret[1] = point.y;
    }

    /**
     * Sets the system UI flags for full-screen layout
     *
     * @param decorView view
     * @param showSystemUi if true keeps the system bars visible, otherwise hides them
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setFullscreen(View decorView, boolean showSystemUi) {
        try {
            // When setSystemUiVisibility is not present, the view is left unchanged. Any Throwable
            // from the call is swallowed.
            if (DeviceFeatures.SUPPORTS_SYSTEM_UI_VISIBILITY) {
                // With LAYOUT_STABLE available, both branches lay content out behind the bars, and
                // hiding also adds HIDE_NAVIGATION, FULLSCREEN and LOW_PROFILE. Without it, the
                // choice is only between VISIBLE and LOW_PROFILE.
                decorView.setSystemUiVisibility(DeviceFeatures.SUPPORTS_LAYOUT_STABLE_UI ?
                        (showSystemUi ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE)
                        : (showSystemUi ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE));
            }

        } catch (Throwable t) {
        }
    }

    public static int getStaticIntField(Class<?> classObject, String fieldName, Class<?> objectClass,
            int defaultValue) {
        int res = defaultValue;
        try {
            Field field = classObject.getDeclaredField(fieldName);
            // For a static field, Field.getInt ignores its object argument. Any exception, such as
            // a missing, inaccessible or non-int field, makes the method return defaultValue.
            res = field.getInt(objectClass);
        } catch (Exception e) {
        }
        return res;
    }

    public static boolean hasField(Class<?> clazz, String fieldName) {
        try {
            clazz.getDeclaredField(fieldName);
            // Only NoSuchFieldException maps to false; other reflection exceptions propagate to
            // the caller.
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
        try {
            clazz.getDeclaredMethod(methodName, paramTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean hasClassMethod(String className, String methodName,
            Class<?>... paramTypes) {
        try {
            // A missing class, or any other Throwable, yields false, so this can probe classes
            // that may not exist on the running platform.
            Class clazz = Class.forName(className);
            clazz.getDeclaredMethod(methodName, paramTypes);
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    public static boolean isAmazonFireTv() {
        String model = Build.MODEL;

        String manufacturer = Build.MANUFACTURER;

        return (manufacturer != null && manufacturer.equalsIgnoreCase(
                "Amazon") && model != null && model.startsWith("AFT"));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static final void queryMaxResolution(int[] ret) {
        // Cached result: the codec scan below runs at most once per process.
        if (maxResolutionCache != null) {
            ret[0] = maxResolutionCache[0];
            ret[1] = maxResolutionCache[1];
            return;
        }
        // init to default values
        maxResolutionCache = DEFAULT_RESOLUTION;
        try {
            codecLoop:
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                String name = codecInfo.getName();
                // Only decoders are considered, and names starting with OMX.google. or OMX.SEC.
                // are passed over.
                if (codecInfo.isEncoder() || name.startsWith("OMX.google.") ||
                        name.startsWith("OMX.SEC.")) {
                    // Skip encoders and OMX.google./OMX.SEC. codecs
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (!types[j].equals(VIDEO_MIME_TYPE)) {
                        continue;
                    }
                    MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(
                            VIDEO_MIME_TYPE);
                    // Types without video capabilities are skipped, and the scan moves on to the
                    // next type or codec.
                    MediaCodecInfo.VideoCapabilities videoCap = cap.getVideoCapabilities();
                    if (videoCap == null) {
                        continue;
                    }
                    maxResolutionCache = new int[2];
                    maxResolutionCache[0] = videoCap.getSupportedWidths().getUpper();
                    maxResolutionCache[1] = videoCap.getSupportedHeights().getUpper();
                    // The first decoder that qualifies supplies the limit, taken as the upper
                    // bounds of its supported widths and heights. The labelled break leaves both
                    // loops.
                    break codecLoop;
                }
            }
        } catch (Throwable ignored) {
        }
        ret[0] = maxResolutionCache[0];
        ret[1] = maxResolutionCache[1];
        Logger.debug("ApiHelper",
                "MaxResolution(" + ret[0] + "," + ret[1] + ")");
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension resource, and the method
        // then reports a height of 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Check if vide resolution is supported by codecs of this device
     *
     * @return true if current resolution is supported, otherwise false
     */
    public static boolean isResolutionSupported(int resolutionX, int resolutionY) {
        int[] maxResolution = new int[2];
        queryMaxResolution(maxResolution);
        // The longer side of the request is compared with the shorter side of the decoder limit,
        // so the check passes in either orientation. Example: a request of 1920x1080 against a
        // limit of 4096x2304 gives max 1920 and min 2304, so the result is true. Against the
        // 1920x1080 default, max 1920 is greater than min 1080, so the result is false.
        int max = Math.max(resolutionX, resolutionY);
        int min = Math.min(maxResolution[0], maxResolution[1]);
        boolean isOK = max <= min;
        Logger.info("ApiHelper",
                "(" + resolutionX + "," + resolutionY + "),(" + maxResolution[0] + "," +
                        maxResolution[1] + ")");
        return isOK;
    }

    /**
     * Sets the fits system windows.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setFitsSystemWindows(View viewGroup, boolean value) {
        try {
            // When the method is not present, the call is skipped, and any Throwable is swallowed.
            if (DeviceFeatures.SUPPORTS_FITS_SYSTEM_WINDOWS) {
                viewGroup.setFitsSystemWindows(value);
            }
        } catch (Throwable t) {
        }
    }
}
