package com.quatalio.astros_server.host;

import android.app.ActivityOptions;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's side of an allowed screen capture. On a device the capture prompt's result carries
 * the system's projection; here it carries this in-process one, so that
 * MediaProjectionManager.getMediaProjection gives the app a real MediaProjection whose virtual
 * displays Robolectric's DisplayManager makes. Nothing is drawn into them.
 */
public final class HostProjection implements IMediaProjection {
    private final Binder binder = new Binder();

    /** The capture prompt's result when the user taps Allow: it carries the projection. */
    static Intent allowed() {
        HostProjection projection = new HostProjection();
        projection.binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection.binder);
        return new Intent().putExtras(extras);
    }

    /** Waits (up to 2 s, Android's part running) until the app's screen capture has, or has no longer, its virtual display. */
    public static void awaitCapturing(boolean capturing) {
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        for (int i = 0; i < 100; i++) {
            boolean found = false;
            for (Display display : displays.getDisplays()) {
                found |= "QuatalioClientScreenCapture".equals(display.getName());
            }
            if (found == capturing) {
                return;
            }
            Host.run(Duration.ofMillis(20));
        }
        throw new AssertionError(capturing ? "no screen capture" : "screen capture still running");
    }

    @Override public IBinder asBinder() { return binder; }
    @Override public void start(IMediaProjectionCallback callback) { }
    @Override public void stop() { }
    @Override public boolean canProjectAudio() { return true; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    @Override public int getTaskId() { return -1; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
    @Override public void setTaskId(int taskId) { }
    @Override public boolean isValid() { return true; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}
