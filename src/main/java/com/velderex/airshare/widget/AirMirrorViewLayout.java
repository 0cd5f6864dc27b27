/*
 * Arranges its children in a grid of equal cells that divide the layout's own bounds. Both
 * onMeasure and onLayout recompute the column and row counts from the current number of children.
 * Each child is measured against its cell's size and then placed row by row, centred in its cell
 * when it is smaller.
 */
package com.velderex.airshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AirMirrorViewLayout extends ViewGroup {
    
    private String logTag = "AirMirrorViewLayout";
    
    /**
     * Column count at index 0, row count at index 1.
     */
    private int[] gridDimensions = new int[2];

    public AirMirrorViewLayout(Context context) {
        super(context);
    }
    
    public AirMirrorViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirMirrorViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Adds a column, then a row, in turn until there are enough cells for every child. Columns
     * therefore equal rows or exceed them by one. Example: 5 children step through 1x1, 2x1 and
     * 2x2, then stop at 3 columns and 2 rows. With no children the grid stays 1x1.
     */
    public final void updateGridDimensions() {
        int childCount = getChildCount();
        int rc = 1;
        int cc = 1;
        while (cc * rc < childCount) {
            cc += 1;
            if (cc * rc >= childCount) {
                break;
            }
            rc += 1;
        }
        gridDimensions[0] = cc;
        gridDimensions[1] = rc;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(logTag, "onLayout: " + (r - l) + "x" + (b - t));
        
        updateGridDimensions();
        
        int cc = gridDimensions[0];
        int rc = gridDimensions[1];
        int cellW = (r - l) / cc;
        int cellH = (b - t) / rc;
        
        for (int ri = 0; ri < rc; ri++) {
            for (int ci = 0; ci < cc; ci++) {
                // The index runs row by row. Cells past the last child get null and are skipped.
                int index = ri * cc + ci;
                View child = getChildAt(index);
                if (child != null) {
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    int left = ci * cellW;
                    int top = ri * cellH;
                    // Center the child within its cell
                    if (w < cellW) {
                        left += (cellW - w) / 2;
                    }
                    if (h < cellH) {
                        top += (cellH - h) / 2;
                    }
                    Log.i(logTag, "onLayout: " + index + "(" + left + "," + top + "," + w + "," + h + ")");
                    child.layout(left, top, left + w, top + h);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own size first, and each cell takes its share of that measured
        // width and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateGridDimensions();
        int w = getMeasuredWidth() / gridDimensions[0];
        int h = getMeasuredHeight() / gridDimensions[1];
        
        Log.i(logTag, "onMeasure: " + w + "x" + h);
        measureChildren(MeasureSpec.makeMeasureSpec(w, 0x40000000), MeasureSpec.makeMeasureSpec(h, 0x40000000));
    }
}
