/*
 * A Button that swallows every generic motion event, so such input never reaches the button's own
 * handlers or listeners. Its four constructors only pass their arguments through to Button.
 */
package com.quatalio.astros_server.fragment.cmpt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CtrlStreamButton extends Button {
    public CtrlStreamButton(Context context) {
        super(context);
    }

    public CtrlStreamButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtrlStreamButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CtrlStreamButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true without calling super marks the event as handled, which stops its dispatch at
     * this button.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return true;
    }
}
