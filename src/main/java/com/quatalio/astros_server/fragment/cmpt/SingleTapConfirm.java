/*
 * Gesture listener whose onSingleTapUp returns true, so GestureDetector reports a completed single
 * tap as handled.
 */
package com.quatalio.astros_server.fragment.cmpt;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}
