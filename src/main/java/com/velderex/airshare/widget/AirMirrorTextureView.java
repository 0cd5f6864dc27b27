/*
 * Shows a mirrored video stream in a TextureView, fitting its aspect ratio and also honouring a
 * rotation. When the texture becomes available, a Surface is built from it and handed to the
 * AirMirrorSurfaceListener. On destruction the listener is told first and the Surface is released
 * afterwards. onMeasure sizes the view to the rotated shape and sets a transform that turns and
 * rescales the content.
 */
package com.velderex.airshare.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

@TargetApi(14)
public class AirMirrorTextureView extends TextureView implements OnAirPlayScreenVideoSizeChangedListener {

    private String logTag = "AirMirrorTextureView";
    
    private int videoWidth, videoHeight, videoRotation;
    
    /**
     * Holds a Surface only while the texture exists and is null otherwise. This view releases it.
     */
    private Surface surface;
    
    private AirMirrorSurfaceListener surfaceListener;

    /**
     * Reused on every measure pass. It is reset before being rebuilt so rotations don't
     * accumulate.
     */
    private Matrix transformMatrix;
    
    public AirMirrorTextureView(Context context) {
        super(context);
        
        initView();
    }
    
    public AirMirrorTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
        initView();
    }

    public AirMirrorTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView();
    }
    
    private void initView() {
        videoWidth = videoHeight = videoRotation = 0;
        
        this.transformMatrix = new Matrix();

        // Marks the content as not opaque, so whatever lies behind the view can show through where
        // no frame is drawn.
        this.setOpaque(false);
        
        setSurfaceTextureListener(surfaceTextureListener);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        requestFocus();
    }
    
    private SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(logTag, "onSurfaceTextureAvailable: (" + width + ", " + height + ")");
            surface = new Surface(surfaceTexture);
            if (surfaceListener != null) {
                surfaceListener.onSurfaceCreated(surface);
            }
        }
        
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(logTag, "onSurfaceTextureSizeChanged: (" + width + ", " + height + ")");
        }
        
        // The listener hears of the destruction before the Surface is released, so it can stop
        // rendering first. Returning true lets the view release the SurfaceTexture itself.
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceDestroyed();
            }
            
            if (surface != null) {
                surface.release();
                surface = null;
            }
            
            return true;
        }
        
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Rotation of 90/270 degress will swap the width and height of the video.
     */
    @Override
    public void onAirPlayScreenVideoSize(int width, int height, int rotation) {
        // Only a change in size or rotation acts. No buffer size is fixed here, because the
        // content is scaled through the transform set in onMeasure.
        if (width != videoWidth || height != videoHeight || rotation != videoRotation) {
            Log.d(logTag, "onAirPlayScreenVideoSize: " + width + "x" + height + "@" + rotation);
            videoWidth = width;
            videoHeight = height;
            videoRotation = rotation;
            if (width != 0 && height != 0) {
                requestLayout();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(logTag, "onMeasure: " + videoWidth + "x" + videoHeight + "@" + videoRotation);

        int viewWidth, viewHeight;
        // A quarter turn lays the view out in the video's swapped shape, so 1280x720 at 90 degrees
        // is fitted as 720x1280.
        if (videoRotation == 90 || videoRotation == 270) {
            viewWidth = videoHeight;
            viewHeight = videoWidth;
        } else {
            viewWidth = videoWidth;
            viewHeight = videoHeight;
        }

        int width = getDefaultSize(viewWidth, widthMeasureSpec);
        int height = getDefaultSize(viewHeight, heightMeasureSpec);
        Log.i(logTag, "default size: " + width + "x" + height);

        if (viewWidth > 0 && viewHeight > 0) {
            if (viewWidth == viewHeight) {
                // Overscanned
                Log.i(logTag, "overscanned, keeping width, correcting");
                height = width;
            } else if (viewWidth * height > width * viewHeight) {
                // too tall, decrease height
                Log.i(logTag, "image too tall, correcting");
                height = width * viewHeight / viewWidth;
            } else if (viewWidth * height < width * viewHeight) {
                // too wide, decrease width
                Log.i(logTag, "image too wide, correcting");
                width = height * viewWidth / viewHeight;
            } else {
                Log.i(logTag, "aspect ratio is correct: " +
                    width + "/" + height + "=" + viewWidth + "/" + viewHeight);
            }

            // The view stretches content to its bounds, and a quarter-turn rotation about the
            // centre swaps the axes. The post-scale undoes that stretch. Example: 1280x720 at 90
            // degrees in a 720x1280 view scales x by 720/1280 = 0.5625 and y by 1280/720 ≈ 1.78.
            transformMatrix.reset();
            transformMatrix.setRotate(videoRotation, width / 2.f, height / 2.f);
            if (videoRotation == 90 || videoRotation == 270) {
                transformMatrix.postScale((1.f * videoHeight) / videoWidth,
                        (1.f * videoWidth) / videoHeight, width / 2.f, height / 2.f);
            }
            setTransform(transformMatrix);
        }
        Log.i(logTag, "setting size: " + width + "x" + height);
        setMeasuredDimension(width, height);
    }

    public void setSurfaceListener(AirMirrorSurfaceListener listener) {
        this.surfaceListener = listener;
    }
}
