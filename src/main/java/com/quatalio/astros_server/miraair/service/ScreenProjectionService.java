package com.quatalio.astros_server.miraair.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.util.Util;

/**
 * Remote view: BeamOp clients watch the box's own screen. The capture, the pacing and the H.264
 * encoder are ScreenService's; the frames go to BOServer (writeVideoPacket) instead of to a box
 * that this one shares with. BOServerService starts it with the remote-view count, paces it as
 * the count changes, asks it for key frames and stops it when the last remote view ends.
 */
public class ScreenProjectionService extends ScreenService {
    private static final String TAG = "ScreenProjectionService";

    public static void startActionStart(Context context, Bundle screenCaptureData, int remoteViewCount) {
        Log.i(TAG, "startActionStart count:" + remoteViewCount);
        Util.startService(context, intent(context, ACTION_START, remoteViewCount).putExtra(EXTRA_PARAM1, screenCaptureData));
    }

    public static void startActionStop(Context context) {
        Log.i(TAG, "startActionStop");
        Util.startService(context, intent(context, ACTION_STOP, 0));
    }

    public static void startActionKeyFrame(Context context) {
        Util.startService(context, intent(context, ACTION_KEY_FRAME, 0));
    }

    public static void startActionChangeFPS(Context context, int remoteViewCount) {
        Util.startService(context, intent(context, ACTION_CHANGE_FPS, remoteViewCount));
    }

    private static Intent intent(Context context, String action, int remoteViewCount) {
        return new Intent(context, ScreenProjectionService.class).setAction(action)
                .putExtra(EXTRA_REMOTE_VIEW_COUNT, remoteViewCount);
    }

    @Override
    protected IDataHandler dataHandler() {
        return BOServer.get();
    }

    @Override
    protected void sendVideo(IDataHandler.VideoHeader header, byte[] data) {
        BOServer.get().onDataReady(header, data);
    }
}
