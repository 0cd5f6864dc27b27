/*
 * A FrameLayout that stops handling pointer input while it holds focus itself. Hover, generic
 * motion and touch events are then reported as unhandled; otherwise they follow the normal
 * FrameLayout path.
 */
package com.quatalio.astros_server.fragment.cmpt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FocusFrameLayout extends FrameLayout {
    public FocusFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FocusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FocusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * isFocused is true only when this layout has focus, not one of its children. Returning false
     * skips super, so children get no hover dispatch either.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if(this.isFocused())
            return false;

        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if(this.isFocused())
            return false;

        return super.onGenericMotionEvent(event);
    }

    /**
     * Touches still reach children through dispatchTouchEvent, which is not overridden; only the
     * layout's own handling is declined.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.isFocused())
            return false;

        return super.onTouchEvent(event);
    }
}
