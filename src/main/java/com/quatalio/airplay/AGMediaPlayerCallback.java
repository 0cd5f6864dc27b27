/*
 * Receives a stream's new video width and height from AGMediaPlayer on the main thread.
 */
package com.quatalio.airplay;

import androidx.annotation.Keep;

@Keep
public interface AGMediaPlayerCallback {

    void onStreamVideoFormatChanged(int width, int height);

}
