/*
 * Shows a mirrored video stream on a SurfaceView and keeps the view's shape matched to the video.
 * The Surface is passed to a registered AirMirrorSurfaceListener when the holder creates it, and
 * the listener is told when the Surface is destroyed. onAirPlayScreenVideoSize stores each new
 * video size, fixes the buffer to it and requests a layout. onMeasure then trims one side of the
 * space the parent offers so the view keeps the video's aspect ratio.
 */
package com.velderex.airshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AirMirrorSurfaceView extends SurfaceView implements OnAirPlayScreenVideoSizeChangedListener {
    
    private String logTag = "AirMirrorSurfaceView";
    
    /**
     * Last reported video size and rotation. They stay zero until a size arrives, and onMeasure
     * keeps the parent's size while they are zero. In this view the rotation is only logged.
     */
    private int videoWidth, videoHeight, videoRotation;
    
    private AirMirrorSurfaceListener surfaceListener;

    public AirMirrorSurfaceView(Context context) {
        super(context);
        
        initView();
    }
    
    public AirMirrorSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
        initView();
    }

    public AirMirrorSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView();
    }
    
    public final void initView() {
        videoWidth = videoHeight = videoRotation = 0;
        
        // Adding callback functions to surface holder
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        requestFocus();
    }
    
    /**
     * Forwards holder lifecycle events to surfaceListener when one is set. A listener set after
     * creation never receives the Surface that already exists.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(logTag, "surfaceChanged: (" + width + ", " + height + ", " + format + ")");
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(logTag, "surfaceCreated:");
            if (surfaceListener != null) {
                surfaceListener.onSurfaceCreated(holder.getSurface());
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(logTag, "surfaceDestroyed:");
            if (surfaceListener != null) {
                surfaceListener.onSurfaceDestroyed();
            }
        }
    };

    /**
     * Repeats of the stored size and rotation do nothing, so identical updates cause no layout
     * pass. A zero side is stored but triggers no resize, so onMeasure falls back to the parent's
     * size.
     */
    @Override
    public void onAirPlayScreenVideoSize(int width, int height, int rotation) {
        if (width != videoWidth || height != videoHeight || rotation != videoRotation) {
            Log.d(logTag, "onAirPlayScreenVideoSize: " + width + "x" + height + "@" + rotation);
            videoWidth = width;
            videoHeight = height;
            videoRotation = rotation;
            if (width != 0 && height != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    }

    /**
     * getDefaultSize gives the video size when the parent leaves the size unspecified, and the
     * parent's size otherwise. Cross-multiplying the two ratios shows which side is too long.
     * Example: a 1280x720 video in 1080x1920 gives 1280*1920 > 1080*720, so the view is too tall
     * and height becomes 1080*720/1280 = 607 after integer division.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(logTag, "onMeasure: " + videoWidth + "x" + videoHeight + "@" + videoRotation);
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth == videoHeight) {
                // Overscanned
                Log.i(logTag, "overscanned, keeping width, correcting");
                // A square video takes the offered width for both sides, whatever the offered
                // height.
                height = width;
            } else if (videoWidth * height > width * videoHeight) {
                // too tall, decrease height
                Log.i(logTag, "image too tall, correcting");
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                // too wide, decrease width
                Log.i(logTag, "image too wide, correcting");
                width = height * videoWidth / videoHeight;
            } else {
                Log.i(logTag, "aspect ratio is correct: " +
                    width + "/" + height + "=" + videoWidth + "/" + videoHeight);
            }
        }
        Log.i(logTag, "setting size: " + width + "x" + height);
        setMeasuredDimension(width, height);
    }
    
    /**
     * Returns the desired size when the parent sets no limit, the smaller of the two sizes under
     * an upper bound, and the spec size when the size is exact. Example: a desired 800 with an
     * upper bound of 600 returns 600.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
            switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Parent says we can be as big as we want.
                result = desiredSize;
                break;
    
            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                // Don't be larger than specSize.
                result = Math.min(desiredSize, specSize);
                break;
    
            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    public void setSurfaceListener(AirMirrorSurfaceListener listener) {
        this.surfaceListener = listener;
    }
}
