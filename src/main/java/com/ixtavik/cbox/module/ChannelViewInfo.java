/*
 * Records a channel view's width, height and display state as plain fields with getters and
 * setters; the state is one of the three Cast_View constants.
 */
package com.ixtavik.cbox.module;

public class ChannelViewInfo {
    /**
     * viewState values for normal, small and hidden; neither the constructor nor setViewState
     * checks the value.
     */
    public static final int Cast_View_Show_Normal = 0;
    public static final int Cast_View_Show_Small = 1;
    public static final int Cast_View_Hide = 2;

    public int viewWidth;
    public int viewHeight;
    public int viewState;

    public ChannelViewInfo(int viewWidth, int viewHeight, int viewState) {
        super();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewState = viewState;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public void setViewHeight(int height) {
        this.viewHeight = height;
    }

    public void setViewState(int state) {
        this.viewState = state;
    }

    @Override
    public String toString() {
        // Formats as, e.g., "ChannelViewInfo{viewWidth=1280, viewHeight=720, viewState=0}".
        return "ChannelViewInfo{" +
                "viewWidth=" + viewWidth +
                ", viewHeight=" + viewHeight +
                ", viewState=" + viewState +
                '}';
    }
}
