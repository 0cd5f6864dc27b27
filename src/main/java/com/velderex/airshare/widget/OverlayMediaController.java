/*
 * Extends the platform media controller so that a listener hears when the overlay actually appears
 * or disappears. show and hide compare isShowing before and after the superclass call. They notify
 * the listener only on a real change, so repeated calls on an overlay already in that state stay
 * silent.
 */
package com.velderex.airshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class OverlayMediaController extends MediaController {

    public interface OverlayListener {
        void onOverlayShown();
        void onOverlayHidden();
    }
    
    private OverlayListener overlayListener;
    
    public OverlayMediaController(Context context) {
        super(context);
    }
    
    public OverlayMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public OverlayMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOverlayListener(OverlayListener listener) {
        this.overlayListener = listener;
    }
    
    @Override
    public void hide() {
        // Calling hide on an overlay that is already hidden leaves the listener unnotified.
        boolean lastVisible = this.isShowing();
        super.hide();
        boolean curVisible = this.isShowing();
        if (lastVisible && !curVisible && overlayListener != null) {
            overlayListener.onOverlayHidden();
        }
    }
    
    @Override
    public void show(int timeout) {
        boolean lastVisible = this.isShowing();
        super.show(timeout);
        boolean curVisible = this.isShowing();
        if (!lastVisible && curVisible && overlayListener != null) {
            overlayListener.onOverlayShown();
        }
    }
}
