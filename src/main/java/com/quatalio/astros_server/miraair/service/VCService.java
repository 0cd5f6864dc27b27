/*
 * Android service that connects an AIDL client's video to BOServer and passes recording commands
 * back to that client. Through the binder, a client registers IVCAidlCallback objects and pushes
 * frames with onVideoFrame. Each frame is wrapped in a VideoHeader and written to BOServer. The
 * static actionStart/actionStop helpers send intents that onStartCommand routes to methods, which
 * call the matching method on every registered callback.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.quatalio.astros_server.IVCAidlCallback;
import com.quatalio.astros_server.IVCAidlInterface;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.util.Util;

public class VCService extends Service {

    /**
     * RemoteCallbackList holds callbacks from other processes and drops one when its process dies.
     */
    public RemoteCallbackList<IVCAidlCallback> callbacks = new RemoteCallbackList<>();

    public VCService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
       return binder;
    }

    public IVCAidlInterface.Stub binder = new IVCAidlInterface.Stub(){

        @Override
        public void onVideoFrame(long timestamp_ms, byte[] data, int size) {
            IDataHandler.VideoHeader vh =  new IDataHandler.VideoHeader();
            // The timestamp is taken from the wall clock when the frame arrives. Only timestamp
            // and dataSize are set; codec, size and sequence fields keep their defaults.
            vh.timestamp = System.currentTimeMillis();
            vh.dataSize = size;
            BOServer.get().WriteVCVideoData(vh, data);

        }

        @Override
        public void registerCallback(IVCAidlCallback cb) {
            // RemoteCallbackList ignores a second registration of the same callback binder.
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IVCAidlCallback cb) {
            callbacks.unregister(cb);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if( intent!=null && intent.getAction()!=null ) {
            Log.i("VCService", "onStartCommand action:"+intent.getAction());
            // Any action other than these two is logged and otherwise ignored.
            switch (intent.getAction()){
                case "StartVideoRecording":
                    startVideoRecording();
                    break;
                case "StopVideoRecording":
                    stopVideoRecording();
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public int startVideoRecording(){
        // beginBroadcast must be matched by finishBroadcast before another broadcast can
        // begin, so a callback that fails is skipped inside the loop.
        final int N = callbacks.beginBroadcast();
        Log.i("VCService", "startVideoRecording num:"+N);
        for (int i = 0; i < N; i++) {
            try {
                callbacks.getBroadcastItem(i).onStartVideoRecording();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
        // Returns 0 whether or not any callback failed.
        return 0;
    }

    public void stopVideoRecording(){
        // Same broadcast pattern as startVideoRecording: each failing callback is logged and
        // skipped, and finishBroadcast closes the broadcast.
        final int N = callbacks.beginBroadcast();
        Log.i("VCService", "stopVideoRecording num:"+N);
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onStopVideoRecording();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Starts the service with the StartVideoRecording action through Util.startService and returns
     * 0 whatever happens.
     */
    public static int actionStartVideoRecording(Context context) {
        Intent i = new Intent(context, VCService.class);
        i.setAction("StartVideoRecording");

        Util.startService(context, i);
        return 0;
    }

    public static void actionStopVideoRecording(Context context) {
        Intent i = new Intent(context, VCService.class);
        i.setAction("StopVideoRecording");

        Util.startService(context, i);
    }

}
