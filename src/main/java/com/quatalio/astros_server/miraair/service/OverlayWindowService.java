/*
 * Foreground service that keeps a floating overlay on top of other apps. The overlay cannot take
 * focus or touches, and holds a MsgRecyclerView of toast-style messages. onCreate inflates the
 * layout, adds it to the WindowManager and stores the view and the list in static fields, which
 * the static checkViewDisplayLogic also reads. Each onStartCommand first works out visibility from
 * the BOActivity and FragmentHelper mirroring state, then applies the intent action: add a toast,
 * add receiver info, add an alive message, or clear everything. onDestroy removes the window, and
 * onLastViewExit hides the overlay when the list reports that its last view has gone.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.toast.MsgAdapter;
import com.quatalio.astros_server.miraair.service.toast.MsgRecyclerView;
import com.quatalio.astros_server.util.Util;

import org.json.JSONObject;

public class OverlayWindowService extends Service implements MsgAdapter.Listener {

    /**
     * Static so that checkViewDisplayLogic can reach the views without an instance; both stay null
     * until onCreate has run.
     */
    public static View overlayView;
    public static MsgRecyclerView msgRecyclerView;

    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;

    public OverlayWindowService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through startService intents; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.i("OverlayWindowService", "onCreate");

        super.onCreate();

        Util.startForeground(this, this.getClass().getSimpleName(), 1073741824);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display dp = windowManager.getDefaultDisplay();
        Point p = new Point();
        dp.getSize(p);

        Log.d("OverlayWindowService", "screenWidth w:"+p.x);

        overlayView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.display_toast, null);
        // Starts hidden; it becomes visible only when a message or state check calls for it.
        overlayView.setVisibility(View.GONE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable and not touchable, so key and touch input passes to the windows
        // underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.format = PixelFormat.RGBA_8888;
        // Width is 81% of screen width, using integer math with the multiplication first; for
        // example, 1920 px gives 1920*81/100 = 1555 px.
        layoutParams.width = p.x * 81/100;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP|Gravity.CENTER;

        windowManager.addView(overlayView, layoutParams);

        msgRecyclerView = overlayView.findViewById(R.id.msg_recyclerview);
    }

    @Override
    public void onDestroy() {
        Log.i("OverlayWindowService", "onDestroy");

        super.onDestroy();

        // Removes the overlay added to the WindowManager in onCreate.
        windowManager.removeView(overlayView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if( intent!=null && intent.getAction()!=null ) {
            // Padding is reset on every command; only the non-mirroring, non-paused branch below
            // sets a top padding again.
            msgRecyclerView.setPadding(0, 0, 0, 0);

            // With no BOActivity, the overlay is shown only if some message does not start with
            // "Alive". With an empty list the loop never runs, and visibility stays as it was.
            if(BOActivity.get()==null) {
                for (String msg : msgRecyclerView.msgs()) {
                    overlayView.setVisibility(View.GONE);
                    if (!msg.startsWith("Alive")) {
                        overlayView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }else if (!FragmentHelper.get().isMirroring() && !BOActivity.get().isPaused() ) {

                // Top padding scales 150 px per 1080 px of screen height; for example, a height of
                // 2160 gives 300 px.
                msgRecyclerView.setPadding(0, getResources().getDisplayMetrics().heightPixels * 150/1080, 0, 0);

                msgRecyclerView.removeReceiverInfo();
                overlayView.setVisibility(View.VISIBLE);
            } else if( FragmentHelper.get().isMirroring() || !BOActivity.get().isPaused() ){
                for (String msg : msgRecyclerView.msgs()) {
                    overlayView.setVisibility(View.GONE);
                    if (!msg.startsWith("Alive")) {
                        overlayView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }else{
                overlayView.setVisibility(View.GONE);
            }
            Log.i("OverlayWindowService", "onStartCommand action:"+intent.getAction());
            // Each action handler below sets the overlay VISIBLE or GONE after the check above; an
            // unknown action keeps the visibility the check chose.
            switch (intent.getAction()){
                case "Toast":
                    onToastEvent(intent.getStringExtra("data"));
                    break;
                case "ToastReceiverInfo":
                    onToastReceiverInfoEvent(intent.getStringExtra("data"));
                    break;
                case "AliveMsg":
                    onAliveMsgEvent(intent.getStringExtra("data"));
                    break;
                case "RemoveAllMsg":
                    onRemoveAllMsgEvent();
                    break;
                default:
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void onToastEvent(String data){
        JSONObject json=null;

        try{
            // Data that is not valid JSON is logged and dropped; valid JSON without "msg" adds an
            // empty string, because optString returns "".
            json = new JSONObject(data);
        }catch (Exception ex){
            ex.printStackTrace();
            return;
        }

        msgRecyclerView.addMsg(json.optString("msg"));
        overlayView.setVisibility(View.VISIBLE);
    }

    public void onToastReceiverInfoEvent(String data) {
        msgRecyclerView.addReceiverInfo(data);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * When not mirroring the overlay is always shown. When mirroring, it shows only for a message
     * that does not start with "Alive", and it is left unchanged if the list is empty.
     */
    public static void checkViewDisplayLogic(){
        if( !FragmentHelper.get().isMirroring() ){
            overlayView.setVisibility(View.VISIBLE);
        }else{
            for (String msg : msgRecyclerView.msgs()) {
                overlayView.setVisibility(View.GONE);
                if (!msg.startsWith("Alive")) {
                    overlayView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    public void onAliveMsgEvent(String data){
        msgRecyclerView.addAliveMsg(data);
        overlayView.setVisibility(View.VISIBLE);
    }

    public void onRemoveAllMsgEvent(){
        overlayView.setVisibility(View.GONE);

        // Iterates over an array copy, so removeMsg does not change the collection while it is
        // being walked.
        for (String msg : msgRecyclerView.msgs().toArray(new String[0])) {
            msgRecyclerView.removeMsg(msg);
        }
    }

    @Override
    public void onLastViewExit() {
        overlayView.setVisibility(View.GONE);
    }

}
