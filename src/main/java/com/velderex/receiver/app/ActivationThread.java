/*
 * Runs activation checks on its own looper thread, which it starts in the constructor. getHandler
 * creates the handler lazily under a lock, on that thread's looper. requestActivationCheck posts
 * MSG_CHECK_ACTIVATION to the handler. Handling that message calls onActivated and may end the
 * process.
 */
package com.velderex.receiver.app;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class ActivationThread extends HandlerThread {
  public static final String ACTIVATION_ACTION = "com.velderex.receiver.ACTIVATION";

  public static final int MSG_START = 100;
  public static final int MSG_CHECK_ACTIVATION = 101;
  public static final int MSG_STOP = 102;
  public Handler handler;
  public AppSettings listener;
  public Context appContext;
  public Handler.Callback messageCallback = new Handler.Callback() {
    @Override public boolean handleMessage(Message message) {
      try {
        // Only MSG_CHECK_ACTIVATION has a case; MSG_START, MSG_STOP and any other message do
        // nothing.
        switch (message.what) {
          // Runs onActivated first, then ends the whole process when
          // OemConfig.isSupportedDevice() is false. Every message is reported as handled.
          case MSG_CHECK_ACTIVATION:
            onActivated();
            if (!OemConfig.isSupportedDevice()) {
              Log.e("x", "!!!AirReceiver OEM Version For " + OemConfig.getDeviceIdentifier() + " Invalid!!!");
              System.exit(-1);
            }
        }

      } catch (Throwable t) {
      }
      return true;
    }
  };

  public ActivationThread(Context context, AppSettings listener) {
    // The thread is started inside the constructor, so getLooper in getHandler has a running
    // thread to wait on.
    super("");

    appContext = context.getApplicationContext();
    this.listener = listener;
    start();
  }

  /**
   * Synchronized so that concurrent first calls create only one Handler.
   */
  public final synchronized Handler getHandler() {
    if (handler == null) {
      handler = new Handler(getLooper(), messageCallback);
    }
    return handler;
  }

  public void requestActivationCheck() {
    getHandler().sendEmptyMessage(MSG_CHECK_ACTIVATION);
  }

  /**
   * Does nothing here. A subclass can override it to run work on the handler thread before the
   * device check.
   */
  public void onActivated() {
  }
}
