/*
 * Hosts the split-screen view of incoming shared streams: stream, client, surface and track events
 * arrive as named messages on the event bus, and onMessageEvent routes each one to a handler that
 * adds, lays out, updates or removes per-stream views through the FragmentHelper singleton.
 * onCreate must run first, since it hands FragmentHelper the container ids before registering for
 * events. A stop or disconnect that leaves no stream mirrored finishes the activity. The static
 * instance field exposes the live activity to other code, and the back key opens an overlay that
 * asks before leaving, after which onStop stops every stream.
 */
package com.quatalio.astros_server.miraair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.BOMediaPlayer;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.ASDebugEvent;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StreamPositionEvent;
import com.quatalio.astros_server.beamOp.event.StreamStartedEvent;
import com.quatalio.astros_server.browsersharing.BrowserSharingServer;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.fragment.event.APCoverArtEvent;
import com.quatalio.astros_server.fragment.event.APTrackInfoEvent;
import com.quatalio.astros_server.fragment.event.SurfaceEvent;
import com.quatalio.astros_server.fragment.event.SwapViewEvent;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SPActivity extends AppCompatActivity implements BOServer.Listener {

  private static final String TAG = "SPActivity";
  /**
   * Set false in onResume and true in onPause; read through isPaused.
   */
  public boolean paused = false;
  /**
   * Overlay view of the stop-all dialog while it is on screen, else null; it also guards against
   * opening a second dialog, and onDestroy removes it because the overlay is a separate window
   * from the activity's own.
   */
  private View stopAllDialogView = null;

  /**
   * Set in onCreate and cleared in onDestroy, so get returns null before creation and after
   * destruction.
   */
  public static SPActivity instance = null;
  /**
   * Handler that was installed before the first onCreate; kept in a static so every later wrapper
   * delegates to it.
   */
  private static Thread.UncaughtExceptionHandler previousHandler = null;

  public static SPActivity get() {
    return instance;
  }

  public boolean isPaused() {
    return paused;
  }

  /**
   * Adds the confirm dialog as its own application-overlay window, 560dp wide and centered,
   * flagged not focusable so it does not take key focus. Both buttons remove the window and clear
   * the field; only confirm then runs the superclass back handling, which skips the override below
   * that would reopen the dialog.
   */
  public final void showStopAllDialog() {
    // Returns early while a dialog is already shown, so repeated back presses add no extra
    // windows.
    if (stopAllDialogView != null) {
      return;
    }
    Context context = this;
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    params.format = PixelFormat.RGBA_8888;
    params.width = Util.dp2px(560.0F, getApplicationContext());
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;

    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.ota_dialog, null);
    wm.addView(view, params);
    stopAllDialogView = view;

    TextView textView = view.findViewById(R.id.dialog_title);
    textView.setVisibility(View.VISIBLE);
    textView.setText(context.getString(R.string.APP_NAME));
    textView = view.findViewById(R.id.dialog_text);
    textView.setVisibility(View.VISIBLE);
    textView.setText(context.getString(R.string.STOP_ALL_STREAMS));

    View.OnClickListener cancelListener = v -> {
      view.setVisibility(View.GONE);
      wm.removeView(view);
      stopAllDialogView = null;
    };
    view.findViewById(R.id.dialog_cancel).setOnClickListener(cancelListener);

    View.OnClickListener confirmListener = v -> {
      view.setVisibility(View.GONE);
      wm.removeView(view);
      stopAllDialogView = null;
      super.onBackPressed();
    };
    Button button = view.findViewById(R.id.dialog_confirm);
    button.setText(context.getString(R.string.CONFIRM));
    button.setOnClickListener(confirmListener);
  }

  /**
   * Decides whether a new stream gets a view and records the outcome on the event with setResult:
   * 0 for input streams, which get no view, -20 when the same csid is already mirrored, otherwise
   * the value returned by startFragment. A NotifyOpenCVEvent is posted for input streams and
   * whenever startFragment returns a negative code.
   */
  public void onStreamStartedEvent(StreamStartedEvent event) {
    Log.d(TAG, "onStreamStartedEvent #" + event.contentId().csid()
        + " appType:" + event.appType() + " shareType:" + event.shareType() + " layoutPos:" + event.layoutPosition() + " streamType:" + event.streamType() + " RVStreamSize:" + event.remoteViewStreamSize());

    if (event.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
      event.setResult(0);
      EventBusUtils.post("NotifyOpenCVEvent", new BaseEvent(event.contentId()));
      return;
    }

    if (FragmentHelper.get().isMirroring(event.contentId().csid())) {
      Log.w(TAG, "share screen by the same csid at the same time");
      event.setResult(-20);
      return;
    }

    // Stream details are packed into JSON for FragmentHelper.add; putOpt skips null values, so a
    // missing field is simply absent from the object.
    JSONObject data = new JSONObject();
    try {
      data.putOpt("contentId", event.contentId());
      data.putOpt("ip", event.ip());
      data.putOpt("name", event.name());
      data.putOpt("appType", event.appType());
      data.putOpt("shareType", event.shareType());
      data.putOpt("osType", event.osType());
      data.putOpt("layoutPosition", event.layoutPosition());
      data.putOpt("mute", Util.isMute(event.contentId().csid()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    int ret = startFragment(data);
    event.setResult(ret);
    if (ret < 0) {
      EventBusUtils.post("NotifyOpenCVEvent", new BaseEvent(event.contentId()));
    }
  }

  /**
   * Order matters: every view's position is reset, then this csid's position is assigned, and only
   * then is the layout applied once.
   */
  public void onStreamPositionEvent(StreamPositionEvent event) {
    Log.d(TAG, "onStreamPositionEvent #" + event.contentId().csid() + " pos:" + event.position());
    FragmentHelper.get().resetAllViewLayout();
    FragmentHelper.get().setViewLayout(event.contentId().csid(), event.position());
    FragmentHelper.get().updateViewsLayout();
  }

  /**
   * Input streams never got a view, so they are ignored; otherwise the view for cid and sid is
   * removed and the activity finishes once no stream remains mirrored.
   */
  public void onStreamStoppedEvent(BaseEvent event) {
    Log.d(TAG, "onStreamStoppedEvent #" + event.contentId().csid() + " streamType:" + event.streamType() + " RVStreamSize:" + event.remoteViewStreamSize());
    if (event.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
      return;
    }
    stopFragment(event.contentId().cid(), event.contentId().sid());

    if (!FragmentHelper.get().isMirroring()) {
      finish();
    }
  }

  public void onClientDisconnectedEvent(BaseEvent event) {
    // Client total across the four servers; it is used only in the log line.
    int connectedClient = BOServer.get().clientSize()
        + BrowserSharingServer.get().clientSize()
        + AirplayServer.get().airplayClientSize()
        + AGGoogleCastServer.get().googleCastClientSize();
    Log.d(TAG, "onClientDisconnectedEvent #" + event.contentId().cid() + " connectionSize:" + connectedClient);
    // Removes views by client id alone, without an sid, then finishes when nothing is mirrored.
    stopFragmentByCId(event.contentId().cid());

    if (!FragmentHelper.get().isMirroring()) {
       finish();
    }
  }

  public void onStreamUpdateViewsEvent() {
    Log.d(TAG, "onStreamUpdateViewsEvent");
    FragmentHelper.get().updateViewsLayout();
  }

  public void onSwapViewEvent(SwapViewEvent event) {
    Log.d(TAG, "onSwapViewEvent from#" + event.fromCSId() + " to#" + event.toCSId());
    FragmentHelper.get().swapViews(event.fromCSId(), event.toCSId());
  }

  public void onASDebugEvent(ASDebugEvent event) {
    FragmentHelper.get().setASDebugData(event.contentId().csid(), event.data());
  }

  /**
   * Cover art with a size of zero or less is ignored. BitmapFactory returns null for bytes it
   * cannot decode, and that null is passed on to setImage unchanged.
   */
  public void onAPCoverArtEvent(APCoverArtEvent event) {
    Log.d(TAG, "onAPCoverArtEvent #" + event.contentId().csid() + " size:" + event.dataSize());
    if (event.dataSize() <= 0) {
      return;
    }
    Bitmap bitmap = BitmapFactory.decodeByteArray(event.data(), 0, event.dataSize());
    FragmentHelper.get().setImage(event.contentId().csid(), bitmap);
  }

  public void onAPTrackInfoEvent(APTrackInfoEvent event) {
    Log.d(TAG, "onAPTrackInfoEvent #" + event.contentId().csid() + " title:" + event.title() + " album:" + event.album() + " artist:" + event.artist());

    JSONObject data = new JSONObject();
    try {
      data.putOpt("contentId", event.contentId());
      data.putOpt("title", event.title());
      data.putOpt("album", event.album());
      data.putOpt("artist", event.artist());
    } catch (Exception e) {
      e.printStackTrace();
    }
    FragmentHelper.get().setInfo(data);
  }

  /**
   * muteEvent and unmuteEvent both call FragmentHelper.mute and differ only in the flag.
   */
  public void muteEvent(BaseEvent event) {
    Log.d(TAG, "muteEvent #" + event.contentId().csid());
    FragmentHelper.get().mute(event.contentId().csid(), true);
  }

  public void unmuteEvent(BaseEvent event) {
    Log.d(TAG, "unmuteEvent #" + event.contentId().csid());
    FragmentHelper.get().mute(event.contentId().csid(), false);
  }

  /**
   * shareType is used as an ordinal of Stream.ShareType; only web mirroring hands its surface to
   * BrowserSharingServer, while every share type gets its layout position and a relayout.
   */
  public void onSurfaceAvailableEvent(SurfaceEvent event) {
    Log.d(TAG, "onSurfaceAvailableEvent #" + event.contentId().csid()
            + " appType:" + event.appType() + " shareType:" + event.shareType() + " layoutPos:" + event.layoutPosition());

    switch (Stream.ShareType.values()[event.shareType()]) {
      case ST_WEB_MIRRORING:
        BrowserSharingServer.get().setSurface(event.contentId(), event.surface());
        break;
      default:
        break;
    }

    FragmentHelper.get().setViewLayout(event.contentId().csid(), event.layoutPosition());
    FragmentHelper.get().updateViewsLayout();
  }

  /**
   * Counterpart of the available handler: a web mirroring surface is detached by passing null, and
   * no layout change happens here.
   */
  public void onSurfaceDestroyedEvent(SurfaceEvent event) {
    Log.d(TAG, "onSurfaceDestroyedEvent #" + event.contentId().csid()
            + " appType:" + event.appType() + " shareType:" + event.shareType());

    switch (Stream.ShareType.values()[event.shareType()]) {
      case ST_WEB_MIRRORING:
        BrowserSharingServer.get().setSurface(event.contentId(), null);
        break;
      default:
        break;
    }
  }

  /**
   * Resets the layout FragmentHelper keeps for this csid, then reapplies the layout of all views.
   */
  public void onDetachFragmentEvent(BaseEvent event) {
    Log.d(TAG, "onDetachFragmentEvent #" + event.contentId().csid());
    FragmentHelper.get().resetLastViewLayout(event.contentId().csid());
    FragmentHelper.get().updateViewsLayout();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sp_activity);

    instance = this;

    // Replaces the process-wide handler on every onCreate. Uncaught exceptions on any thread are
    // logged and then passed on to the previous handler.
    if (previousHandler == null) {
      // Captured only on the first onCreate; a later capture would pick up the wrapper installed
      // by the previous instance and chain wrappers.
      previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Log.d(TAG, "uncaughtException: " + e.getLocalizedMessage());
        if (previousHandler != null) {
          previousHandler.uncaughtException(t, e);
        }
      }
    });

    // Collect the fragment containers for the configured split-screen count (1..9).
    int multiSplitScreen = this.getResources().getInteger(R.integer.multiSplitScreen);
    // Out-of-range resource values are clamped, e.g. 12 becomes 9 and 0 becomes 1.
    if (multiSplitScreen > 9) {
      multiSplitScreen = 9;
    } else if (multiSplitScreen < 1) {
      multiSplitScreen = 1;
    }

    // Each id is inserted at index 0, from the highest down, so the list ends in ascending order:
    // with 3 it becomes fragment1, fragment2, fragment3.
    List<Integer> fragmentLayoutList = new ArrayList<>();
    if (multiSplitScreen >= 9) {
      fragmentLayoutList.add(0, R.id.fragment9);
    }

    if (multiSplitScreen >= 8) {
      fragmentLayoutList.add(0, R.id.fragment8);
    }

    if (multiSplitScreen >= 7) {
      fragmentLayoutList.add(0, R.id.fragment7);
    }

    if (multiSplitScreen >= 6) {
      fragmentLayoutList.add(0, R.id.fragment6);
    }

    if (multiSplitScreen >= 5) {
      fragmentLayoutList.add(0, R.id.fragment5);
    }

    if (multiSplitScreen >= 4) {
      fragmentLayoutList.add(0, R.id.fragment4);
    }

    if (multiSplitScreen >= 3) {
      fragmentLayoutList.add(0, R.id.fragment3);
    }

    if (multiSplitScreen >= 2) {
      fragmentLayoutList.add(0, R.id.fragment2);
    }

    if (multiSplitScreen >= 1) {
      fragmentLayoutList.add(0, R.id.fragment1);
    }

    // FragmentHelper gets its containers before the bus registration below, so no stream event
    // reaches a handler ahead of init.
    FragmentHelper.get().init(fragmentLayoutList, getSupportFragmentManager());

    EventBusUtils.register(this);
  }

  /**
   * Returns FragmentHelper's status code after posting a toast when it reports no resources or
   * full, and eErrorCodeNoMem when neither hardware nor software decoding is available; otherwise
   * it adds the view and returns 0.
   */
  public int startFragment(JSONObject data) {

    int errCode = FragmentHelper.get().status();
    if (errCode == ErrorCode.eErrorCodeNoResources.value()) {
      EventBusUtils.post("ToastEvent", R.string.CANNOT_SHARE_SPLIT_SCREEN);
      return errCode;
    } else if (errCode == ErrorCode.eErrorCodeIsFull.value()) {
      EventBusUtils.post("ToastEvent", R.string.MAX_PROJECTION_REACH);
      return errCode;
    }

    boolean videoHWDecodeAvailable = BOMediaPlayer.isHWDecoderAvailable();
    if (!videoHWDecodeAvailable && !BOMediaPlayer.isSWDecoderAvailable()) {
      return ErrorCode.eErrorCodeNoMem.value();
    }
    try {
      // videoDecodeType is 1 when a hardware decoder exists and 0 when only software decoding is
      // left.
      data.putOpt("videoDecodeType", videoHWDecodeAvailable ? 1 : 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

    Log.i(TAG, "startFragment #" + ((ContentId)data.opt("contentId")).csid());

    FragmentHelper.get().add(data);

    // The shared background container is shown once a view is added; nothing in this class hides
    // it again.
    findViewById(R.id.fragment_bg).setVisibility(View.VISIBLE);

    return 0;
  }

  public void stopFragment(String cid, String sid) {
    Log.i(TAG, "stopFragment #" + cid + "-" + sid);
    FragmentHelper.get().remove(cid, sid);
  }

  public void stopFragmentByCId(String cid) {
    Log.i(TAG, "stopFragmentByCId #" + cid);
    FragmentHelper.get().removeByCId(cid);
  }

  /**
   * Listener callback from BOServer; the cursor update is posted to the UI thread because
   * FragmentHelper changes views, and runOnUiThread runs it at once if already on that thread.
   */
  @Override
  public void onHIDMouseEvent(String csid, int action, byte[] image, int imageLen,
                              int w, int h, float x, float y, float width, float height, boolean set) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        FragmentHelper.get().setCursor(csid, action, image, imageLen, w, h, x, y, width, height, set);
      }
    });
  }

  @Override
  public void onStart() {
    // Posts SPActivityReady on every start. Because onStop sets the clicked-app flag, coming back
    // to this activity after it stopped with no streams sends the user on to BOActivity.
    Log.d(TAG, "onStart");
    super.onStart();
    EventBusUtils.post("SPActivityReady");
    // Back to BOActivity if there is no stream.
    if(!FragmentHelper.get().isMirroring() && Util.isClickedApp()) {
      Intent intent = new Intent(getApplicationContext(), BOActivity.class);
      // NEW_TASK is required because the intent is started from the application context; CLEAR_TOP
      // closes activities above an existing BOActivity in the task.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onStop() {
    Log.d(TAG, "onStop");
    super.onStop();
    // Leaving the foreground stops every stream instead of pausing it.
    FragmentHelper.get().stopAllStreams();
    Util.setIsClickedApp(true);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
    // Unregistered here rather than in onStop, so bus events still reach the handlers while the
    // activity is stopped.
    EventBusUtils.unregister(this);
    if (stopAllDialogView != null) {
      ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(stopAllDialogView);
      stopAllDialogView = null;
    }
    instance = null;
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();
    paused = false;
  }

  @Override
  public void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
    paused = true;
  }

  @Override
  public void onRestart() {
    Log.d(TAG, "onRestart");
    super.onRestart();
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed");
    showStopAllDialog();
  }

  /**
   * Runs on the main thread whichever thread posted. The event name picks the handler and the
   * payload is cast to that handler's type, so a mismatched payload throws ClassCastException;
   * names not listed are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    switch (event.getEvent()) {
      case "StreamStartedEvent":
        onStreamStartedEvent((StreamStartedEvent) event.getData());
        break;
      case "StreamPositionEvent":
        onStreamPositionEvent((StreamPositionEvent) event.getData());
        break;
      case "StreamStoppedEvent":
        onStreamStoppedEvent((BaseEvent) event.getData());
        break;
      case "ClientDisconnectedEvent":
        onClientDisconnectedEvent((BaseEvent) event.getData());
        break;
      case "StreamClosedEvent":
        onStreamClosedEvent((BaseEvent) event.getData());
        break;
      case "StreamUpdateViewsEvent":
        onStreamUpdateViewsEvent();
        break;
      case "SwapViewEvent":
        onSwapViewEvent((SwapViewEvent) event.getData());
        break;
      case "ASDebugEvent":
        onASDebugEvent((ASDebugEvent) event.getData());
        break;
      case "APCoverArtEvent":
        onAPCoverArtEvent((APCoverArtEvent) event.getData());
        break;
      case "APTrackInfoEvent":
        onAPTrackInfoEvent((APTrackInfoEvent) event.getData());
        break;
      case "MuteEvent":
        muteEvent((BaseEvent) event.getData());
        break;
      case "UnmuteEvent":
        unmuteEvent((BaseEvent) event.getData());
        break;
      case "SurfaceAvailableEvent":
        onSurfaceAvailableEvent((SurfaceEvent) event.getData());
        break;
      case "SurfaceDestroyedEvent":
        onSurfaceDestroyedEvent((SurfaceEvent) event.getData());
        break;
      case "DetachFragmentEvent":
        onDetachFragmentEvent((BaseEvent) event.getData());
        break;
    }
  }

  /**
   * Same as a stopped stream, but it does not finish the activity when the last view goes.
   */
  public void onStreamClosedEvent(BaseEvent data) {
    Log.d(TAG, "onStreamClosedEvent #" + data.contentId().csid());

    if (data.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
      return;
    }
    stopFragment(data.contentId().cid(), data.contentId().sid());
  }

}
