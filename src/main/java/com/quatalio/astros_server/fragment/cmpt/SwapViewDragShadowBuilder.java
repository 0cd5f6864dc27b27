/*
 * Drag shadow that draws a given bitmap at full size, with the touch point at the bitmap's centre.
 */
package com.quatalio.astros_server.fragment.cmpt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class SwapViewDragShadowBuilder extends View.DragShadowBuilder {
    /**
     * Must be non-null when the drag starts, because both callbacks read it.
     */
    public Bitmap bitmap = null;

    public SwapViewDragShadowBuilder(Bitmap bitmap) {
        super();

        this.bitmap = bitmap;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.x = bitmap.getWidth();
        outShadowSize.y = bitmap.getHeight();
        // The halving is integer division, so a 201x100 bitmap gives the touch point (100, 50).
        outShadowTouchPoint.x = outShadowSize.x / 2;
        outShadowTouchPoint.y = outShadowSize.y / 2;
    }
}
