/*
 * Runs as a started Android service that puts a draggable toggle button, a control panel and, in
 * cursor mode, a cursor on screen as overlay windows, and starts the BOServer, AirPlay, Google
 * Cast and browser-sharing servers. Events arrive on the main thread through onMessageEvent, which
 * switches on the event name and calls one handler per event; the handlers keep the stream list,
 * the connection and remote counters, the overlay messages and ScreenProjectionService in step.
 * Remote touch input comes in through onHIDRemoteTouchEvent and is replayed on this device with
 * Instrumentation, either at the reported point or through the cursor. onCreate must run before
 * any event, because it builds every view the handlers use, sets the static instance and registers
 * the receivers. handleActionStart stores the screen-capture bundle that the projection handlers
 * need.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.ClientLoggedInEvent;
import com.quatalio.astros_server.beamOp.event.StartStreamDelegateEvent;
import com.quatalio.astros_server.beamOp.event.StreamCreatedEvent;
import com.quatalio.astros_server.beamOp.event.StreamStartedEvent;
import com.quatalio.astros_server.beamOp.event.WaitReturnEvent;
import com.quatalio.astros_server.browsersharing.BrowserSharingServer;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.broadcastReceiver.BOBroadcastReceiver;
import com.quatalio.astros_server.moderator.StreamRecyclerView;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a DisplayListener so that a new mirror display can restart projection, and as a
 * RemoteTouchListener so that it receives remote touch batches.
 */
public class BOServerService extends Service implements DisplayManager.DisplayListener, BOServer.RemoteTouchListener {
    public static String TAG = BOServerService.class.getSimpleName();
    /**
     * Assigned in onCreate and set back to null in onDestroy, so get() returns null before the
     * service is created and after it is destroyed.
     */
    public static BOServerService instance = null;

    static {
        // Runs once, when the class is first initialised; if the native library cannot be loaded,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("WPS");
    }

    /**
     * Inflated only when directTouchMode is false during onCreate; every use below is guarded by
     * the same flag.
     */
    public View cursorView;
    public BOBroadcastReceiver broadcastReceiver = null;
    /**
     * Null until handleActionStart stores the bundle from a Start intent; while it is null, the
     * stream handlers do not start, stop or retune ScreenProjectionService.
     */
    public Bundle screenCaptureData = null;
    public WindowManager windowManager = null;
    /**
     * Filled from the default display in onCreate; used to scale normalised remote coordinates to
     * pixels and to clamp the cursor and the toggle button.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public StreamRecyclerView streamRecyclerView = null;
    public Switch moderatorSwitch = null;
    public RelativeLayout stopAllButton = null;
    public RelativeLayout muteAllButton = null;
    public ImageButton controlPanelToggle = null;
    public TextView connectionCountText = null;
    public TextView remoteCountText = null;
    public View closeControlPanelView = null;
    public RelativeLayout controlPanelLayout = null;
    public Vector itemList = new Vector();
    /**
     * Read by the moderator switch listener: the first time moderation is switched on, only this
     * flag is set; on later switches the list entries are muted as well.
     */
    public boolean muteAllEnabled = false;
    /**
     * The child logcat process that writes this app's log to a file; onSaveLogEvent destroys it
     * before starting a new one and when logging is turned off.
     */
    public Process logcatProcess = null;
    /**
     * Built while the service object is constructed, which Android does on the main thread, so
     * posted runnables such as the log retry and the Wi-Fi toggle run there.
     */
    public Handler handler = new Handler();
    /**
     * Used as the 3000 ms retry when the log directory is not writable; it posts SaveLogEvent,
     * which onMessageEvent routes back to onSaveLogEvent(true).
     */
    public Runnable saveLogRunnable = () -> EventBusUtils.post("SaveLogEvent", true);
    /**
     * Shared by remoteViewTouch; clickView creates its own instance instead.
     */
    public Instrumentation instrumentation = new Instrumentation();
    /**
     * Picks between injecting touches at the reported point (true) and steering an on-screen
     * cursor (false); onCreate reads it to decide whether the cursor overlay exists.
     */
    public boolean directTouchMode = true;
    public WindowManager.LayoutParams cursorParams;
    public View floatingPanelView;
    public View controlPanelView;
    public WindowManager.LayoutParams floatingPanelParams;
    public WindowManager.LayoutParams controlPanelParams;
    /**
     * Edge length in pixels of the square cursor window; clickView uses half of it to aim at the
     * cursor's position.
     */
    public int cursorSize = 30;
    /**
     * Cursor mode only: the last normalised touch position, the movement since the previous MOVE,
     * and the downTime recorded at DOWN for tap detection.
     */
    public float lastTouchX = 0;
    public float lastTouchY = 0;
    public float deltaX = 0;
    public float deltaY = 0;
    public long lastTouchTime = 0;
    /**
     * Id of the touch device that currently holds input; an empty string means no device holds it,
     * and batches from any other device are dropped while it is set.
     */
    public String touchOwner = "";
    public final Handler cursorHandler = new Handler();
    /**
     * Posted 5000 ms after a finger lifts; it releases touch ownership and, in cursor mode, hides
     * the cursor, so a second remote can take over after that idle time.
     */
    public final Runnable hideCursorRunnable = new Runnable() {
        @Override
        public void run() {
            touchOwner = "";
            if(!directTouchMode)
                cursorView.setVisibility(View.GONE);
        }
    };
    /**
     * One intent to OverlayWindowService, reused for every overlay message; each sender overwrites
     * its action and its "data" extra and recreates the intent if onStopServiceEvent has cleared
     * it.
     */
    public Intent overlayIntent = null;
    /**
     * Holds the Wi-Fi toggle most recently posted, so setWifiEnabled can cancel it if it has not
     * run yet.
     */
    public Runnable wifiToggleRunnable;
    /**
     * Stops and restarts screen projection with the stored capture bundle and the current
     * remote-view count; onDisplayAdded posts it after a delay and removes any pending copy first.
     */
    public Runnable restartProjectionRunnable  = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "RestartSPServer");
            ScreenProjectionService.startActionStop(instance);
            ScreenProjectionService.startActionStart(instance, getScreenCaptureResultData(), BOServer.get().remoteViewsCount());
        }
    };

    public static BOServerService get() {
        return instance;
    }

    /**
     * Sends a Start intent carrying the capture bundle under the PARAM1 key; onStartCommand
     * matches the same action string and key and hands the bundle to handleActionStart.
     */
    public static void startService(Context context, Bundle screenCaptureData) {
        Log.i(TAG, "startService");
        Intent intent = new Intent(context, BOServerService.class);
        intent.setAction("com.quatalio.astros_server.miraair.BOServerService.Start");
        intent.putExtra("com.quatalio.astros_server.miraair.extra.PARAM1", screenCaptureData);
        Util.startService(context, intent);
    }

    /**
     * context.stopService stops the service directly, so onDestroy runs and this intent's action
     * never reaches onStartCommand.
     */
    public static void stopService(Context context) {
        Log.i(TAG, "stopService");
        Intent intent = new Intent(context, BOServerService.class);
        intent.setAction("com.quatalio.astros_server.miraair.BOServerService.Stop");
        context.stopService(intent);
    }

    /**
     * Deletes every file in the directory that was last modified at least 14 days ago. The
     * directory must exist and be listable, because the listFiles result is used without a check;
     * onSaveLogEvent calls this only after canWrite succeeds.
     */
    public final void removeExpiredLogs(File dirFile) {
        //delete log 14 days ago
        File[] files = dirFile.listFiles();
        // 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms; the product fits in an int before it is
        // widened to long.
        long keepDay = 14*24*60*60*1000;
        long currentTime = new Date().getTime();
        for (int i = 0; i < files.length; i++) {
            // Example: a file last modified 15 days ago gives 1,296,000,000 ms, which is at least
            // keepDay, so it is deleted; a file 13 days old is kept.
            if((currentTime - files[i].lastModified()) >= keepDay){
                // The formatted date is used only in the log line below.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                String lastModified = dateFormatter.format(new Date(files[i].lastModified()));
                boolean removed = files[i].delete();
                Log.d(TAG, "removeExpiredLogs file:" + files[i].getName() + " lastModified:" + lastModified + " removed:" + removed);
            }
        }
    }

    /**
     * The code treats cursor x and y as offsets from the screen centre, as clickView's conversion
     * shows, and clamps each to plus or minus half the screen size. Example: with a width of 1920,
     * x = 900 and dx = 100 at multiple 1 give 1000, which is clamped to 960.
     */
    public final void moveCursor(int dx, int dy, int multiple) {
        cursorParams.x += dx * multiple;
        cursorParams.y += dy * multiple;
        if (cursorParams.x > screenWidth / 2)
            cursorParams.x = screenWidth / 2;
        else if (cursorParams.x < -screenWidth / 2)
            cursorParams.x = -screenWidth / 2;

        if (cursorParams.y > screenHeight / 2)
            cursorParams.y = screenHeight / 2;
        else if (cursorParams.y < -screenHeight / 2)
            cursorParams.y = -screenHeight / 2;

        // The new position takes effect only when the view layout is updated through the
        // WindowManager.
        windowManager.updateViewLayout(cursorView, cursorParams);
    }

    /**
     * The icon is chosen from the state before the toggle: a panel that was visible is hidden and
     * gets control_panel_down, and a hidden panel is shown and gets control_panel_up.
     */
    public void changeControlPanelLayout() {
        boolean showControlPanel = controlPanelView.getVisibility() == View.VISIBLE;
        controlPanelToggle.setBackgroundResource(showControlPanel ? R.drawable.control_panel_down : R.drawable.control_panel_up);
        if (showControlPanel)
            controlPanelView.setVisibility(View.GONE);
        else
            controlPanelView.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the cursor's centre offset to absolute pixels and injects a tap, with UP 10 ms
     * after DOWN. It runs on a new thread because Instrumentation's sync send methods refuse to
     * run on the main thread. Example: on 1920x1080 with the cursor at (0,0), x = 960 + 0 − 15 − 1
     * = 944 and y = 540 − 16 = 524.
     */
    public void clickView() {
        new Thread(() -> {
            int x = screenWidth / 2 + cursorParams.x - cursorSize / 2 - 1;
            int y = screenHeight / 2 + cursorParams.y - cursorSize / 2 - 1;
            Log.d(TAG, "clickPosition (" + x + "," + y + ")");
            Instrumentation instrumentation = new Instrumentation();
            long now = SystemClock.uptimeMillis();
            instrumentation.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            instrumentation.sendPointerSync(MotionEvent.obtain(now + 10, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        }).start();
    }

    public String generateGooglecastName() {
        return streamRecyclerView.generateGooglecastName();
    }

    public Bundle getScreenCaptureResultData() {
        return screenCaptureData;
    }

    /**
     * Reads the selected state, which the moderator switch listener copies from the checked state.
     */
    public boolean isModeratorMode() {
        return moderatorSwitch.isSelected();
    }

    /**
     * Answers 0 when remote view is allowed in settings and −1 otherwise; the result is set before
     * cv().open(), the same order the other WaitReturnEvent handlers here keep.
     */
    public void onAcceptRemoteView(WaitReturnEvent event) {
        Log.d(TAG, "onAcceptRemoteView size:" + streamRecyclerView.streamSize());
        event.setResult(SPHelper.get().allowRemoteView() ? 0 : -1);
        event.cv().open();
    }

    /**
     * Sends a message to OverlayWindowService that stays for 86,400,000 ms (24 hours), but only
     * when SPHelper reports serviceStatus; otherwise nothing is sent. A JSONException is printed
     * and the partly built object is sent anyway.
     */
    public void onAliveToastEvent(int aResId) {
        Log.d(TAG, "onAliveToastEvent, aResId:" + aResId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", "AliveToastId");
            jsonObject.putOpt("message", getResources().getString(aResId));
            jsonObject.putOpt("aliveTime", 86400000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SPHelper.get().serviceStatus()) {
            if (overlayIntent == null)
                overlayIntent = new Intent(this, OverlayWindowService.class);
            overlayIntent.setAction("AliveMsg");
            overlayIntent.putExtra("data", jsonObject.toString());
            Util.startService(this, overlayIntent);
        }
    }

    /**
     * Injects one single-pointer event with its down time and event time both set to now; each
     * call starts its own thread, because sendPointerSync refuses the main thread.
     */
    public final void remoteViewTouch(final int mode, final int x, final int y) {
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "remoteViewTouch: " + mode + "  (x,y):(" + x + "," + y + ")");
                long duration = SystemClock.uptimeMillis();
                MotionEvent motionEvent = MotionEvent.obtain(duration, duration, mode, x, y, 0);
                instrumentation.sendPointerSync(motionEvent);
            }
        }.start();
    }

    /**
     * Answers with a newly generated client id, or with the maximum-connections error code and a
     * toast once the stream list already holds BOServer.MAX_CLIENTS entries. generateClientID is
     * called in both cases, before the limit is checked.
     */
    public void onAllowClientConnectionEvent(WaitReturnEvent waitReturnEvent) {
        int ret = BOServer.get().generateClientID();
        if (streamRecyclerView.streamSize() >= BOServer.MAX_CLIENTS) {
            ret = Stream.AllowClientConnection.eErrorCodeReasonReachMaximumAllowClientConnection.value();
            EventBusUtils.post("ToastEvent", R.string.MAX_CONNECTION_REACH);
        }
        Log.i(TAG, "onAllowClientConnectionEvent ret:" + ret);
        waitReturnEvent.setResult(ret);
        waitReturnEvent.cv().open(); // Notify caller thread
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * The total across the four servers is only logged; the list entry is removed by the client's
     * cid, the rotation entry by its csid, and both panels are hidden once the list is empty.
     */
    public void onClientDisconnectedEvent(BaseEvent event) {
        int connectionSize = BOServer.get().clientSize() + BrowserSharingServer.get().clientSize() + AirplayServer.get().airplayClientSize() + AGGoogleCastServer.get().googleCastClientSize();
        Log.d(TAG, "onClientDisconnectedEvent #" + event.contentId().cid() + " connectionSize:" + connectionSize);
        streamRecyclerView.removeStream(event.contentId().cid());
        connectionCountText.setText(String.format("%s : %d", getResources().getString(R.string.CONNECTION), streamRecyclerView.streamSize()));
        Util.removeRotation(event.contentId().csid());

        if (streamRecyclerView.streamSize() <= 0) {
            floatingPanelView.setVisibility(View.GONE);
            controlPanelView.setVisibility(View.GONE);
        }
    }

    /**
     * An AirPlay video or audio login while mirroring is active first stops every running stream.
     * The client is then listed muted, the toggle button is shown, and checkTrialVersion may start
     * the 15-minute limit for this client.
     */
    public void onClientLoggedInEvent(ClientLoggedInEvent event) {
        Log.d(TAG, "onClientLoggedInEvent #" + event.contentId().cid());

        if ((event.shareType() == Stream.ShareType.ST_AIRPLAY_STREAMING.ordinal() ||
                event.shareType() == Stream.ShareType.ST_AIRPLAY_AUDIO.ordinal()) && FragmentHelper.get().isMirroring()) {
            FragmentHelper.get().stopAllStreams();
            EventBusUtils.post("ToastEvent", R.string.VIDEO_STREAMING_START);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("contentId", event.contentId());
            jsonObject.putOpt("name", event.name());
            jsonObject.putOpt("appType", event.appType());
            jsonObject.putOpt("shareType", event.shareType());
            jsonObject.putOpt("osType", event.osType());
            jsonObject.putOpt("mute", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        streamRecyclerView.addStream(jsonObject);
        connectionCountText.setText(String.format("%s : %d", getResources().getString(R.string.CONNECTION), streamRecyclerView.streamSize()));
        floatingPanelView.setVisibility(View.VISIBLE);
        checkTrialVersion(event);
    }

    /**
     * The order matters: the views and buttons must exist before the moderator listener runs
     * through setChecked and before this service registers on the event bus, because the handlers
     * use those fields.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        Util.startForeground(this, this.getClass().getSimpleName(), 32);
        // Published here so that get() works for the rest of onCreate and for anything started
        // from it.
        BOServerService.instance = this;
        DisplayManager displayService = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // With a null handler, display callbacks are delivered on the calling thread's looper,
        // which here is the main thread.
        displayService.registerDisplayListener(this, null);

        overlayIntent = new Intent(this, OverlayWindowService.class);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        floatingPanelView = View.inflate(getBaseContext(), R.layout.floating_control_panel, null);
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission, or addView throws;
        // FLAG_NOT_FOCUSABLE lets key input go to the windows behind the overlay.
        floatingPanelParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        floatingPanelParams.width = (int) getResources().getDimension(R.dimen.settings_panel_setting_logo);
        floatingPanelParams.height = (int) getResources().getDimension(R.dimen.settings_panel_setting_logo);
        // The button sits at the bottom centre and is lifted by one settings_panel_unit; its x
        // offset from the centre is what the drag below changes.
        floatingPanelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        floatingPanelParams.y = (int) getResources().getDimension(R.dimen.settings_panel_unit);
        windowManager.addView(floatingPanelView, floatingPanelParams);

        controlPanelToggle = floatingPanelView.findViewById(R.id.open_control_panel);
        // Dragging moves the button sideways; a release that ended close to where the press began
        // toggles the control panel instead.
        controlPanelToggle.setOnTouchListener(new View.OnTouchListener() {
            public int startX;
            public int lastX;
            public int deltaX;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    final int x = (int) motionEvent.getRawX();
                    startX = x;
                    lastX = x;
                    deltaX = 0;
                    return true;
                }else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    final int x = (int) motionEvent.getRawX();
                    // The delta is measured from the previous MOVE, not from the DOWN point, so
                    // each event moves the button only by the new movement.
                    deltaX = x - lastX;
                    lastX = (int) motionEvent.getRawX();
                    floatingPanelParams.x += deltaX;
                    // Keeps the button within a quarter of the screen width on either side of the
                    // centre; for example, on a 1920-pixel screen x stays between −480 and 480.
                    if (floatingPanelParams.x <= -screenWidth / 4)
                        floatingPanelParams.x = -screenWidth / 4;
                    else if (floatingPanelParams.x >= screenWidth / 4)
                        floatingPanelParams.x = screenWidth / 4;

                    windowManager.updateViewLayout(floatingPanelView, floatingPanelParams);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Measures the net travel from DOWN to the last MOVE position, so a drag that
                    // returns to its start also counts as a tap.
                    int move = Math.abs(startX - lastX);
                    // a short drag counts as a tap
                    if (move <= Util.px2dp(30, getBaseContext())) {
                        changeControlPanelLayout();
                    }
                    return true;
                }

                // Other actions, such as CANCEL, are not consumed.
                return false;
            }
        });

        controlPanelView = View.inflate(getBaseContext(), R.layout.control_panel, null);
        // The three-argument LayoutParams constructor sets width and height to MATCH_PARENT, so
        // the control panel window fills the screen.
        controlPanelParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        windowManager.addView(controlPanelView, controlPanelParams);

        controlPanelLayout = controlPanelView.findViewById(R.id.control_panel);
        // Both the panel background and the close view toggle the panel, so tapping outside the
        // panel's content closes it.
        controlPanelLayout.setOnClickListener(view -> {
            changeControlPanelLayout();
        });

        closeControlPanelView = controlPanelView.findViewById(R.id.close_control_panel);
        closeControlPanelView.setOnClickListener(view -> {
            changeControlPanelLayout();
        });

        TextView stationName = controlPanelView.findViewById(R.id.station_name);
        stationName.setText(SPHelper.get().deviceName());

        // Mute-all and stop-all start disabled and half transparent; the moderator listener
        // enables them while moderation is on.
        muteAllButton = controlPanelView.findViewById(R.id.mute_all_streams);
        muteAllButton.setEnabled(false);
        muteAllButton.setAlpha(0.5f);
        muteAllButton.setSelected(false);
        muteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state means "all muted"; each tap applies the opposite
                // state to the list and to the fragments, then flips the selection.
                streamRecyclerView.setMuteIconAll(!v.isSelected());
                FragmentHelper.get().muteAll(!v.isSelected());
                v.setSelected(!v.isSelected());
            }
        });

        stopAllButton = controlPanelView.findViewById(R.id.stop_all_streams);
        stopAllButton.setEnabled(false);
        stopAllButton.setAlpha(0.5f);
        stopAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop-all does nothing when FragmentHelper reports no fragments.
                if (FragmentHelper.get().size() > 0) {
                    FragmentHelper.get().stopAllStreams();
                }
            }
        });

        streamRecyclerView = controlPanelView.findViewById(R.id.stream_recyclerview);

        moderatorSwitch = controlPanelView.findViewById(R.id.moderator_onOff);
        // Saves the choice, tells the clients the new moderator state if BOServer is running,
        // mutes all streams when switching on or unmutes the fragments when switching off, then
        // enables or dims the buttons to match.
        moderatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                compoundButton.setSelected(isChecked);
                SPHelper.get().setAllowModerationMode(isChecked);
                if (BOServer.get().isRunning())
                    BOServer.get().sendClientModeratorState();
                // Trace: on the first switch-on muteAllEnabled is false, so only the flag is set;
                // on later switch-ons it is already true, so every list entry is muted too.
                // setMuteAll(true) then sets the flag in both cases.
                if (compoundButton.isSelected()) {
                    if (!muteAllEnabled)
                        muteAllEnabled = true;
                    else
                        streamRecyclerView.setMuteAll(true);
                    setMuteAll(true);
                }
                else
                    FragmentHelper.get().muteAll(false);

                stopAllButton.setEnabled(compoundButton.isSelected());
                stopAllButton.setAlpha(compoundButton.isSelected() ? 1.0f : 0.5f);

                muteAllButton.setEnabled(compoundButton.isSelected());
                muteAllButton.setAlpha(compoundButton.isSelected() ? 1.0f : 0.5f);

                streamRecyclerView.setModerationMode(compoundButton.isSelected());
            }
        });
        // setChecked fires the listener only if the value changes; when the saved setting is
        // false, the switch stays unchecked, the listener does not run, and the buttons stay
        // disabled as set above.
        moderatorSwitch.setChecked(SPHelper.get().allowModerationMode());

        connectionCountText = controlPanelView.findViewById(R.id.connection_count);
        connectionCountText.setText(String.format("%s : 0", getResources().getString(R.string.CONNECTION)));

        remoteCountText = controlPanelView.findViewById(R.id.remote_count);
        remoteCountText.setText(String.format("%s : 0", getResources().getString(R.string.REMOTE)));

        // Registered after every view exists, because onMessageEvent's handlers use them at once.
        EventBusUtils.register(this);

        // Listens for connectivity, wallpaper, locale, USB attach and detach, time changes and a
        // custom info action, plus any extra actions Util supplies; BOBroadcastReceiver handles
        // all of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("GOOGLE_CAT_LATEST_INFO");
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        for (String action : Util.get().actions()) {
            intentFilter.addAction(action);
        }
        broadcastReceiver = new BOBroadcastReceiver();
        registerReceiver(broadcastReceiver, intentFilter);

        // The BOServer part runs only when the BeamOp service is enabled in settings: the server
        // joins the event bus, starts, gets remote view enabled if allowed, and receives its
        // moderator state, debug flag and login code.
        if (SPHelper.get().hasBeamopService()) {
            EventBusUtils.register(BOServer.get());
            BOServer.get().start();
            if (SPHelper.get().allowRemoteView())
                EventBusUtils.post("EnableRemoteViewEvent", true);
            BOServer.get().sendClientModeratorState();

            BOServer.get().setASDebug(SPHelper.get().isASDebug());

            // With a FIXED code type the saved code is passed on; with RANDOM a new code is
            // generated and stored as both the login code and the random code before it is passed
            // on; any other type leaves the server's code unchanged.
            if (SPHelper.get().loginCodeType() == BOServer.LoginCodeType.FIXED.ordinal()) {
                BOServer.get().setLoginCode(SPHelper.get().loginCode());
            } else if (SPHelper.get().loginCodeType() == BOServer.LoginCodeType.RANDOM.ordinal()) {
                String loginCode = String.format("%s", Util.generateCode(4, false));
                SPHelper.get().setLoginCode(loginCode);
                SPHelper.get().setRandomCode(loginCode);
                BOServer.get().setLoginCode(SPHelper.get().loginCode());
            }
            Log.i(TAG, "BOP ver:" + BOServer.get().getSdkVersion());
        }

        // AirPlay depends only on a build resource, Google Cast on a resource and a setting, and
        // browser sharing always starts.
        if (getResources().getBoolean(R.bool.supportAirplay))
            AirplayServer.get().start();

        if (getResources().getBoolean(R.bool.supportGooglecast) && SPHelper.get().hasGooglecastService())
            AGGoogleCastServer.get().start();

        BrowserSharingServer.get().start();

        // Logging starts through the event bus, so onSaveLogEvent runs on the main thread once the
        // event is delivered.
        if (SPHelper.get().allowSaveLog()) {
            Log.i(TAG, "start save log");
            EventBusUtils.post("SaveLogEvent", true);
        }

        // Cursor mode only: a cursorSize-by-cursorSize window at offset (0,0), which moveCursor
        // and clickView treat as the screen centre.
        if (!directTouchMode) {
            cursorView = View.inflate(getBaseContext(), R.layout.floating_cursor, null);
            cursorParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
            cursorParams.width = cursorParams.height = cursorSize;
            cursorParams.x = 0;
            cursorParams.y = 0;
            windowManager.addView(cursorView, cursorParams);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Teardown follows onCreate.
        if (SPHelper.get().hasBeamopService()) {
            // The conditions are read from SPHelper again here, so the servers stopped follow the
            // current settings rather than those in effect during onCreate.
            EventBusUtils.unregister(BOServer.get());
            BOServer.get().stop();
        }
        if (getResources().getBoolean(R.bool.supportAirplay))
            AirplayServer.get().stop();
        if (getResources().getBoolean(R.bool.supportGooglecast) && SPHelper.get().hasGooglecastService())
            AGGoogleCastServer.get().stop();
        BrowserSharingServer.get().stop();
        EventBusUtils.unregister(this);
        unregisterReceiver(broadcastReceiver);
        DisplayManager displayService = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        displayService.unregisterDisplayListener(this);
        // Drops a projection restart that is still pending, so it cannot run after teardown.
        handler.removeCallbacks(restartProjectionRunnable);
        // Stops the logcat child process and cancels any pending log retry.
        onSaveLogEvent(false);
        windowManager.removeView(floatingPanelView);
        windowManager.removeView(controlPanelView);
        // Cleared before the overlay service is stopped; from here on get() returns null.
        BOServerService.instance = null;

        if (overlayIntent != null)
            stopService(overlayIntent);
        overlayIntent = null;
    }

    /**
     * Restarts projection only while remote views exist and the new display is named
     * "screen-mirror". The delay is 500 ms, or 3000 ms when both dimensions exceed 1920x1080:
     * 3840x2160 waits 3000 ms, while exactly 1920x1080 waits 500 ms.
     */
    @Override
    public void onDisplayAdded(int aDisplayId) {
        if (BOServer.get().remoteViewsCount() > 0) {
            DisplayManager displayService = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayService.getDisplay(aDisplayId);
            if (null != display && display.getName().equals("screen-mirror")) {
                long delayed = 500;
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                if(metrics.widthPixels > 1920 && metrics.heightPixels > 1080) {
                    delayed = 3000;
                }
                Log.d(TAG, "onDisplayAdded postDelayed:" + delayed);
                // Removing the pending restart first means a burst of display additions leads to a
                // single restart, timed from the last one.
                handler.removeCallbacks(restartProjectionRunnable);
                handler.postDelayed(restartProjectionRunnable, delayed);
            }
        }
    }

    @Override
    public void onDisplayRemoved(int aDisplayId) {
    }

    @Override
    public void onDisplayChanged(int aDisplayId) {
    }

    /**
     * Saves the choice first, then either offers an input stream named after the device with H.264
     * at 1920x1080 and 30 fps, or withdraws it.
     */
    public void onEnableRemoteViewEvent(boolean manualCheck) {
        Log.i(TAG, "onEnableRemoteViewEvent manualCheck:" + manualCheck);
        SPHelper.get().setAllowRemoteView(manualCheck);

        if (manualCheck) {
            Stream.Profile profile = new Stream.Profile();
            profile.name = SPHelper.get().deviceName();
            profile.streamType = Stream.StreamType.ST_INPUT;
            Stream.VideoProfile videoProfile = new Stream.VideoProfile();
            profile.videoProfile = videoProfile;
            videoProfile.codec = Stream.VideoCodec.VIDEO_H264;
            videoProfile.width = 1920;
            videoProfile.height = 1080;
            videoProfile.fps = 30f;
            BOServer.get().EnableRemoteView(profile);
        } else
            BOServer.get().DisableRemoteView();
    }

    /**
     * Runs on the main thread after a cursor-mode MOVE posts HIDRemoteTouchEvent; it applies the
     * latest delta, cast to int with truncation toward zero, at a multiple of 1.
     */
    public void onHIDRemoteTouch() {
        Log.d(TAG, "onHIDRemoteTouch");
        moveCursor((int) deltaX, (int) deltaY, 1);
    }

    /**
     * Ignores batches from a device other than the current owner. In direct mode each finger
     * pointer is replayed at its scaled point; in cursor mode, movements steer the cursor and a
     * short press clicks at the cursor's position.
     */
    @Override
    public void onHIDRemoteTouchEvent(String touchDeviceId, int numEvents, int[] toolTypes, int[] actions,
                                      int[] pointerIDs, float[] instXs, float[] instYs, long downTime) {
        if(!touchOwner.isEmpty() && !touchOwner.equals(touchDeviceId)){
            Log.d(TAG, "onHIDRemoteTouchEvent in use");
            return;
        }
        if(directTouchMode) {
            // Any pending hide is cancelled on each batch; only an UP posts it again, so ownership
            // is released 5000 ms after the last lift.
            cursorHandler.removeCallbacks(hideCursorRunnable);
            for (int i = 0; i < numEvents; i++) {
                touchOwner = touchDeviceId;
                if (toolTypes[i] == 0) {//finger
                    int mode = 0;
                    // Codes 0, 1 and 2 map to DOWN, UP and MOVE; any other code leaves mode at 0,
                    // which is the value of MotionEvent.ACTION_DOWN.
                    switch (actions[i]) {
                        case 0:
                            mode = MotionEvent.ACTION_DOWN;
                            break;
                        case 1:
                            mode = MotionEvent.ACTION_UP;
                            cursorHandler.postDelayed(hideCursorRunnable, 5000);
                            break;
                        case 2:
                            mode = MotionEvent.ACTION_MOVE;
                            break;
                    }
                    // The coordinates are multiplied by the screen size; for example, 0.5 and 0.25
                    // on a 1920x1080 screen inject at (960, 270).
                    remoteViewTouch(mode, (int)(instXs[i] * screenWidth), (int)(instYs[i] * screenHeight));
                }
            }
        }else
            for (int i = 0; i < numEvents; i ++) {
                touchOwner = touchDeviceId;
                // Any event shows the cursor; it is hidden again by hideCursorRunnable.
                cursorView.setVisibility(View.VISIBLE);
                if (toolTypes[i] == 0) {//finger
                    switch (actions[i]) {
                        case 0:
                            lastTouchX = instXs[i];
                            lastTouchY = instYs[i];
                            deltaX = 0;
                            deltaY = 0;
                            lastTouchTime = downTime;
                            cursorHandler.removeCallbacks(hideCursorRunnable);
                            break;
                        case 1:
                            // A tap is an UP whose downTime is less than 100 units after the one
                            // stored at DOWN; for example, a DOWN at 1000 and an UP at 1050 give
                            // 50, which produces a click.
                            if (downTime - lastTouchTime < 100) {
                                Log.d(TAG, "onHIDRemoteTouchEvent click");
                                clickView();
                            }
                            cursorHandler.postDelayed(hideCursorRunnable, 5000);
                            break;
                        case 2:
                            // The delta is in the same normalised units as instXs and instYs; the
                            // cursor moves later, when onHIDRemoteTouch handles the posted event.
                            deltaX = instXs[i] - lastTouchX;
                            deltaY = instYs[i] - lastTouchY;
                            lastTouchX = instXs[i];
                            lastTouchY = instYs[i];
                            EventBusUtils.post("HIDRemoteTouchEvent");
                            cursorHandler.removeCallbacks(hideCursorRunnable);
                            break;
                    }
                }
            }
    }

    /**
     * Delivered on the main thread. Unknown names are ignored, and each payload must have the type
     * its case casts to; a boolean or int case also needs a non-null value to unbox.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent aEvent) {
        switch (aEvent.getEvent()) {
            case "StartFragmentEvent": onStartFragmentEvent((BaseEvent) aEvent.getData()); break;
            case "ToastMessageEvent": onToastMessageEvent((String) aEvent.getData()); break;
            case "StopFragmentEvent": onStopFragmentEvent((BaseEvent) aEvent.getData()); break;
            case "StreamCreatedEvent": onStreamCreatedEvent((StreamCreatedEvent) aEvent.getData()); break;
            case "StreamClosedEvent": onStreamClosedEvent((BaseEvent) aEvent.getData()); break;
            case "ClientLoggedInEvent": onClientLoggedInEvent((ClientLoggedInEvent) aEvent.getData()); break;
            case "ClientDisconnectedEvent": onClientDisconnectedEvent((BaseEvent) aEvent.getData()); break;
            case "StreamPausedEvent": onStreamPausedEvent((BaseEvent) aEvent.getData()); break;
            case "StreamResumedEvent": onStreamResumedEvent((BaseEvent) aEvent.getData()); break;
            case "StreamMutedEvent": onStreamMutedEvent((BaseEvent) aEvent.getData()); break;
            case "StreamUnmutedEvent": onStreamUnmutedEvent((BaseEvent) aEvent.getData()); break;
            case "EnableRemoteViewEvent": onEnableRemoteViewEvent((boolean) aEvent.getData()); break;
            case "RequestKeyFrameEvent": onRequestKeyFrameEvent((WaitReturnEvent) aEvent.getData()); break;
            case "StreamStartedEvent": onStreamStartedEvent((StreamStartedEvent) aEvent.getData()); break;
            case "StreamStoppedEvent": onStreamStoppedEvent((BaseEvent) aEvent.getData()); break;
            case "HIDRemoteTouchEvent": onHIDRemoteTouch(); break;
            case "AcceptRemoteView": onAcceptRemoteView((WaitReturnEvent) aEvent.getData()); break;
            case "AllowClientConnectionEvent": onAllowClientConnectionEvent((WaitReturnEvent) aEvent.getData()); break;
            case "UpdateLanguageEvent": onUpdateLanguageEvent(); break;
            case "UpdateInfoEvent": onUpdateInfoEvent(); break;
            case "SaveLogEvent": onSaveLogEvent((boolean) aEvent.getData()); break;
            case "ToastReceiverInfoEvent": onToastReceiverInfoEvent(); break;
            case "AliveToast": onAliveToastEvent((int) aEvent.getData()); break;
            case "ToastEvent": onToastEvent((int) aEvent.getData()); break;
            case "RemoveAllMsgEvent": onRemoveAllMsgEvent(); break;
            case "StopServiceEvent": onStopServiceEvent(); break;
            case "StartStreamDelegateEvent": onStartStreamDelegateEvent((StartStreamDelegateEvent) aEvent.getData()); break;
        }
    }

    /**
     * Asks OverlayWindowService to clear its messages, but only while serviceStatus is set.
     */
    public void onRemoveAllMsgEvent() {
        if (SPHelper.get().serviceStatus()) {
            if (overlayIntent == null)
                overlayIntent = new Intent(this, OverlayWindowService.class);
            overlayIntent.setAction("RemoveAllMsg");
            Util.startService(this, overlayIntent);
        }
    }

    /**
     * A key frame is requested only when a capture bundle exists, but cv().open() is called either
     * way, so the caller is released in both cases.
     */
    public void onRequestKeyFrameEvent(WaitReturnEvent waitReturnEvent) {
        Log.i(TAG, "onRequestKeyFrameEvent");
        if (null != screenCaptureData)
            ScreenProjectionService.startActionKeyFrame(this);
        waitReturnEvent.cv().open();
    }

    /**
     * false stops logging: it cancels the retry and ends logcat. true prepares ASTROS/LOG under
     * external storage, prunes files older than 14 days, points the crash handler at the directory
     * and starts logcat for this process only, writing to a file named with the
     * yyyy-MM-dd-HH-mm-ss pattern and ending in .log.
     */
    public void onSaveLogEvent(boolean saveLog) {
        Log.i(TAG, "onSaveLogEvent enable:" + saveLog);
        if (!saveLog) {
            handler.removeCallbacks(saveLogRunnable);
            if (logcatProcess != null)
                logcatProcess.destroy();
            logcatProcess = null;
            return;
        }

        File dirFile = new File(Environment.getExternalStorageDirectory(), "ASTROS/LOG/");
        if (!dirFile.exists()) {
            // The result of mkdirs is not checked; the canWrite test below decides whether logging
            // starts.
            dirFile.mkdirs();
        }

        if (dirFile.canWrite()) {
            removeExpiredLogs(dirFile);
            BOServer.get().initBreakpad(dirFile.getAbsolutePath());
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            String fileName = dateFormatter.format(new Date());
            File logFile = new File(dirFile, fileName + ".log");
            Log.i(TAG, "createLog file:" + logFile.getName());
            try {
                String workCmd;
                workCmd = "logcat --pid=" + android.os.Process.myPid() + " --file=" + logFile;
                // Any previous logcat process is ended first, so only one writer stays active.
                if (logcatProcess != null)
                    logcatProcess.destroy();
                logcatProcess = Runtime.getRuntime().exec(workCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // retry later until /sdcard is writable
            handler.removeCallbacks(saveLogRunnable);
            handler.postDelayed(saveLogRunnable, 3000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; then no action matches and the capture
        // bundle is not set again.
        final String action = (null != intent ? intent.getAction() : null);
        if ("com.quatalio.astros_server.miraair.BOServerService.Start".equals(action)) {
            final Bundle screenCaptureData = intent.getBundleExtra("com.quatalio.astros_server.miraair.extra.PARAM1");
            handleActionStart(screenCaptureData);
        } else if ("com.quatalio.astros_server.miraair.BOServerService.Stop".equals(action)) {
            handleActionStop();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Marks the list entry with this csid as started; onStopFragmentEvent switches it back to the
     * stopped background.
     */
    public void onStartFragmentEvent(BaseEvent event) {
        Log.d(TAG, "onStartFragmentEvent #" + event.contentId().csid() + " size:" + FragmentHelper.get().size());
        streamRecyclerView.setItemViewBackgroundResource(event.contentId().csid(), R.drawable.stream_start_bg);
    }

    /**
     * Output streams open SPActivity and read FragmentHelper's status: an error from status keeps
     * the success code, while no-resources and is-full errors show a toast. Every stream type gets
     * a result and a cv().open(), so the caller is released in each case.
     */
    public void onStartStreamDelegateEvent(StartStreamDelegateEvent event) {
        Log.d(TAG, "onStartStreamDelegateEvent #" + event.contentId().csid() + " pos:" + event.position() + " size:" + FragmentHelper.get().size());
        int ret = ErrorCode.eErrorCodeSuccess.value();
        if(event.streamType() == Stream.StreamType.ST_OUTPUT.ordinal()) {
            Intent intent = new Intent(BOServerService.this, SPActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("hasClickedApp", false);
            startActivity(intent);
            Util.setIsClickedApp(false);
            try {
                ret = FragmentHelper.get().status();
            }catch(Exception e){
                Log.d(TAG, "error : " + e.getMessage());
            }
            if (ret == ErrorCode.eErrorCodeNoResources.value())
                EventBusUtils.post("ToastEvent", R.string.CANNOT_SHARE_SPLIT_SCREEN);
            else if (ret == ErrorCode.eErrorCodeIsFull.value())
                EventBusUtils.post("ToastEvent", R.string.MAX_PROJECTION_REACH);
        }
        event.setResult(ret);
        event.cv().open(); // Notify caller thread
    }

    public void onStopFragmentEvent(BaseEvent event) {
        Log.d(TAG, "onStopFragmentEvent #" + event.contentId().csid() + " size:" + FragmentHelper.get().size());
        streamRecyclerView.setItemViewBackgroundResource(event.contentId().csid(), R.drawable.stream_stop_bg);
    }

    /**
     * The next overlay message will create a new intent and start the overlay service again.
     */
    public void onStopServiceEvent() {
        if (overlayIntent != null)
            stopService(overlayIntent);
        overlayIntent = null;
    }

    /**
     * Remote-view (input) streams update the remote counter and stop projection once none remain,
     * or tune it to the remaining count. Other streams are removed from the list by csid and the
     * connection counter is updated.
     */
    public void onStreamClosedEvent(BaseEvent event) {
        Log.d(TAG, "onStreamClosedEvent #" + event.contentId().csid());
        if (event.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
            remoteCountText.setText(String.format("%s : %d", getResources().getString(R.string.REMOTE),
                    event.remoteViewStreamSize()));

            if(screenCaptureData != null) {
                if (event.remoteViewStreamSize() <= 0)
                    ScreenProjectionService.startActionStop(BOServerService.this);
                else if(event.remoteViewStreamSize() > 0)
                    ScreenProjectionService.startActionChangeFPS(BOServerService.this, event.remoteViewStreamSize());
            }
        }else{
            streamRecyclerView.removeStream(event.contentId().csid());
            connectionCountText.setText(String.format("%s : %d", getResources().getString(R.string.CONNECTION), streamRecyclerView.streamSize()));
        }
    }

    /**
     * Input streams are not listed. Button, Apple and Google clients start unmuted and all other
     * app types start muted; the JSON fields feed the list entry.
     */
    public void onStreamCreatedEvent(StreamCreatedEvent event) {
        Log.d(TAG, "onStreamCreatedEvent #" + event.contentId().csid() + " streamType:" + event.streamType());
        if(event.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
            return;
        }else{
            boolean mute = true;
            if (event.appType() == Stream.AppType.AT_BEAMOP_BUTTON_CLIENT.ordinal() ||
                    event.appType() == Stream.AppType.AT_APPLE_CLIENT.ordinal() ||
                    event.appType() == Stream.AppType.AT_GOOGLE_CLIENT.ordinal())
                mute = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("contentId", event.contentId());
                jsonObject.putOpt("name", event.name());
                jsonObject.putOpt("streamName", event.streamName());
                jsonObject.putOpt("appVersion", event.appVersion());
                jsonObject.putOpt("appType", event.appType());
                jsonObject.putOpt("shareType", event.shareType());
                jsonObject.putOpt("osType", event.osType());
                jsonObject.putOpt("isAudioSupported", event.isAudioSupported());
                jsonObject.putOpt("mute", mute);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            streamRecyclerView.addStream(jsonObject);
            connectionCountText.setText(String.format("%s : %d", getResources().getString(R.string.CONNECTION), streamRecyclerView.streamSize()));
        }
    }

    public void onStreamMutedEvent(BaseEvent event) {
        Log.d(TAG, "onStreamMutedEvent #" + event.contentId().csid());
        streamRecyclerView.setMute(event.contentId().csid(), true);
    }

    public void onStreamPausedEvent(BaseEvent event) {
        Log.d(TAG, "onStreamPausedEvent #" + event.contentId().csid());
    }

    public void onStreamResumedEvent(BaseEvent event) {
        Log.d(TAG, "onStreamResumedEvent #" + event.contentId().csid());
    }

    /**
     * For remote-view streams: the first viewer (count ≤ 1) starts projection and later viewers
     * change its frame rate; for example, a count of 2 calls startActionChangeFPS with 2.
     * AdjustToastUI is posted for every stream type, except that the early return for a missing
     * capture bundle skips it.
     */
    public void onStreamStartedEvent(StreamStartedEvent event) {
        Log.d(TAG, "onStreamStartedEvent #" + event.contentId().csid() + " appType:" + event.appType() + " shareType:" + event.shareType() + " streamType:" + event.streamType() + " RVStreamSize:" + event.remoteViewStreamSize());
        if (event.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
            remoteCountText.setText(String.format("%s : %d", getResources().getString(R.string.REMOTE),
                    event.remoteViewStreamSize()));
            event.setResult(0);
            EventBusUtils.post("NotifyOpenCVEvent", new BaseEvent(event.contentId()));
            if (null == screenCaptureData) return;
            if(event.remoteViewStreamSize() <= 1)
                ScreenProjectionService.startActionStart(this, screenCaptureData, event.remoteViewStreamSize());
            else if(event.remoteViewStreamSize() > 1)
                ScreenProjectionService.startActionChangeFPS(this, event.remoteViewStreamSize());
        }
        EventBusUtils.post("AdjustToastUI");
    }

    public void onStreamStoppedEvent(BaseEvent event) {
        Log.d(TAG, "onStreamStoppedEvent #" + event.contentId().csid() + " streamType:" + event.streamType() + " RVStreamSize:" + event.remoteViewStreamSize());
        if (event.streamType() == Stream.StreamType.ST_INPUT.ordinal()) {
            remoteCountText.setText(String.format("%s : %d", getResources().getString(R.string.REMOTE),
                    event.remoteViewStreamSize()));
            if(null == screenCaptureData) return;
            // A count of 0 stops projection; for example, when the last of two viewers leaves, the
            // count becomes 1 and projection keeps running with its frame rate changed.
            if(event.remoteViewStreamSize() <= 0)
                ScreenProjectionService.startActionStop(this);
            else if(event.remoteViewStreamSize() > 0)
                ScreenProjectionService.startActionChangeFPS(this, event.remoteViewStreamSize());
        }
        EventBusUtils.post("AdjustToastUI");
    }

    public void onStreamUnmutedEvent(BaseEvent event) {
        Log.d(TAG, "onStreamUnmutedEvent #" + event.contentId().csid());
        streamRecyclerView.setMute(event.contentId().csid(), false);
    }

    /**
     * Looks up the string resource and sends it under the "msg" key with action "Toast"; nothing
     * is sent when serviceStatus is false.
     */
    public void onToastEvent(int msgResId){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("msg", getResources().getString(msgResId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(SPHelper.get().serviceStatus()) {
            if (overlayIntent == null)
                overlayIntent = new Intent(this, OverlayWindowService.class);
            overlayIntent.setAction("Toast");
            overlayIntent.putExtra("data", jsonObject.toString());
            Util.startService(this, overlayIntent);
        }
    }

    /**
     * Same path as onToastEvent, but the text is passed in directly instead of being looked up.
     */
    public void onToastMessageEvent(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SPHelper.get().serviceStatus()) {
            if (overlayIntent == null)
                overlayIntent = new Intent(this, OverlayWindowService.class);
            overlayIntent.setAction("Toast");
            overlayIntent.putExtra("data", jsonObject.toString());
            Util.startService(this, overlayIntent);
        }
    }

    /**
     * Acts only while BOActivity.get() returns null; it sends the login code with an empty name
     * and IP and visibility set to false.
     */
    public void onToastReceiverInfoEvent() {
        Log.d(TAG, "onToastReceiverInfoEvent");
        if(BOActivity.get() == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("code", SPHelper.get().loginCode());
                jsonObject.putOpt("name", "");
                jsonObject.putOpt("ip", "");
                jsonObject.putOpt("visibility", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (SPHelper.get().serviceStatus()) {
                if (overlayIntent == null)
                    overlayIntent = new Intent(this, OverlayWindowService.class);
                overlayIntent.setAction("ToastReceiverInfo");
                overlayIntent.putExtra("data", jsonObject.toString());
                Util.startService(this, overlayIntent);
            }
        }
    }

    /**
     * Refreshes the station name from settings and asks BOServer to update its Ethernet MAC.
     */
    public void onUpdateInfoEvent() {
        Log.d(TAG, "onUpdateInfoEvent");
        TextView stationName = controlPanelView.findViewById(R.id.station_name);
        stationName.setText(SPHelper.get().deviceName());
        BOServer.get().updateEthernetMAC();
    }

    /**
     * Relabels the panel texts in the current locale. The remote counter keeps whatever follows
     * its first colon; for example, "Remote : 3" splits into "Remote " and " 3", and the new
     * format gives the translated label followed by " : 3".
     */
    public void onUpdateLanguageEvent() {
        Util.setCurrentLocal(this);
        Locale currentLocale = Util.getCurrentLocale();
        Log.d(TAG, "onUpdateLanguageEvent locale:" + currentLocale);

        TextView moderatorText = controlPanelView.findViewById(R.id.moderator);
        moderatorText.setText(R.string.MODERATOR_MODE);

        TextView userListText = controlPanelView.findViewById(R.id.user_list);
        userListText.setText(R.string.USER_LIST);

        TextView stopAllText = controlPanelView.findViewById(R.id.text_stop_all);
        stopAllText.setText(R.string.STOP_ALL);

        TextView muteAllText = controlPanelView.findViewById(R.id.text_mute_all);
        muteAllText.setText(R.string.MUTE_ALL);

        connectionCountText.setText(String.format("%s : %d", getResources().getString(R.string.CONNECTION), streamRecyclerView.streamSize()));
        String[] countString = remoteCountText.getText().toString().split(":");
        remoteCountText.setText(String.format("%s :%s", getResources().getString(R.string.REMOTE), countString[1]));
    }

    public void setFullScreenIcon(String view, int objectId, int icon) {
        streamRecyclerView.setFullScreenIcon(view, objectId, icon);
    }

    public void setMuteAll(boolean isMute) {
        muteAllEnabled = isMute;
    }

    /**
     * Each call cancels a toggle that has not run yet and posts a new one, so among calls queued
     * before the handler runs, only the last one takes effect.
     */
    public void setWifiEnabled(boolean enable) {
        Log.i(TAG, "setWifiEnabled:" + enable);
        handler.removeCallbacks(wifiToggleRunnable);
        wifiToggleRunnable = () -> {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiManager.setWifiEnabled(enable);
        };
        handler.post(wifiToggleRunnable);
    }

    /**
     * Only in the trial version: a background thread checks every 5 s and, once more than 15
     * minutes (900,000 ms) have passed, posts ModKickoutClientEvent for this client, up to about 5
     * s late. An interruption is printed and the loop keeps waiting.
     */
    public final void checkTrialVersion(BaseEvent baseEvent) {
        Log.i(TAG, "checkTrialVersion");
        if (Util.get().isTrialVersion()) {
            Log.i(TAG, "trial version, limit BOP 15min");
            final long startTimeMillis = System.currentTimeMillis();
            Log.i(TAG, "mStartTimeMillis:" + startTimeMillis);
            new Thread(() -> {
                Log.i(TAG, "start limit BOP thread");
                boolean isTimeUp = false;
                while (!isTimeUp) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() > startTimeMillis + 15 * 60 * 1000) {
                        Log.i(TAG, "BOP time up, kick out client");
                        isTimeUp = true;
                    }
                }
                EventBusUtils.post("ModKickoutClientEvent", baseEvent);
            }).start();
        }
    }

    /**
     * The stored bundle is what restartProjectionRunnable and the stream handlers pass to
     * ScreenProjectionService.
     */
    public final void handleActionStart(Bundle screenCaptureData) {
        Log.d(TAG, "handleActionStart");
        this.screenCaptureData = screenCaptureData;
    }

    /**
     * Only logs; it runs only for an intent with the Stop action delivered through onStartCommand.
     */
    public final void handleActionStop() {
        Log.d(TAG, "handleActionStop");
    }
}
