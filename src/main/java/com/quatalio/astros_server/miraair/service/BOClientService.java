/*
 * Runs one client object inside an Android service, driven by static helpers that pack commands
 * into intents and by event-bus events. onStartCommand matches each intent's action
 * case-insensitively and calls a post method, which queues a Message on a background
 * HandlerThread; MessageHandler then makes the BOClient call, so those calls run one at a time in
 * arrival order off the main thread. The handler field is set in onCreate and cleared in onDestroy
 * under lock, and each post method checks it under that lock, dropping commands that arrive
 * outside that window. Bus events run on the main thread and call ScreenService directly.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quatalio.astros_server.beamOp.BOClient;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.beamOp.event.StartSourceEvent;
import com.quatalio.astros_server.beamOp.event.WaitReturnEvent;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BOClientService extends Service {
    public final static String TAG = BOClientService.class.getSimpleName();

    public static final String BROADCAST_ACTION_BOCLIENT_SERVICE_OPENED = "BROADCAST_ACTION_BOCLIENT_SERVICE_OPENED";
    public static final String BROADCAST_ACTION_BOCLIENT_SERVICE_CLOSED = "BROADCAST_ACTION_BOCLIENT_SERVICE_CLOSED";

    /**
     * Bundle handed over by the Start action in onStartCommand; handleActionStart stores it here.
     */
    public Bundle startBundle = null;
    /**
     * Assigned in onCreate, so get() returns null until the service has been created at least
     * once.
     */
    public static BOClientService instance = null;

    /**
     * Background thread whose looper backs handler; started in onCreate and quit in onDestroy.
     */
    public HandlerThread handlerThread = null;
    /**
     * Target of every post method; written in onCreate and onDestroy and read by the post methods,
     * always while holding lock.
     */
    public MessageHandler handler = null;

    /**
     * Guards handler so a post on another thread sees either null or a fully built handler, never
     * one being torn down.
     */
    public Object lock = new Object();

    /**
     * Returns the instance set by the latest onCreate, or null before any.
     */
    static public BOClientService get() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        // Puts the service in the foreground through Util, with a one-shot pending-intent flag,
        // before the rest of setup.
        Util.startForeground(this, getClass().getSimpleName(), PendingIntent.FLAG_ONE_SHOT);

        instance = this;

        // The thread must be started before getLooper is called, since getLooper returns null for
        // a thread that is not alive; once started, getLooper waits until the looper is ready.
        handlerThread = new HandlerThread("BOClientServiceHandlerThread", android.os.Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();

        // Built under lock so concurrent post methods never observe a half-assigned handler.
        synchronized (lock) {
            handler = new MessageHandler(handlerThread.getLooper());
        }

        // Subscribes onMessageEvent to the bus, then opens the shared client with the application
        // context, which outlives this service.
        EventBusUtils.register(this);
        BOClient.get().open(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        {
            // Asks the stop handler to halt the screen source and waits for it: the condition
            // variable is closed first so block waits until onStopSourceEvent opens it, or at most
            // 3000 ms.
            WaitReturnEvent event = new WaitReturnEvent();
            event.cv().close();

            EventBusUtils.post("StopSourceEvent", event);
            event.cv().block(3000);
        }

        // quitSafely lets messages already due run before the looper stops; messages scheduled for
        // later are not delivered.
        if(handlerThread != null){
            handlerThread.quitSafely();
            handlerThread = null;
        }
        // Cleared under lock so post methods arriving after this point drop their commands instead
        // of sending to a quit looper.
        synchronized (lock) {
            handler = null;
        }

        Log.d(TAG, "DESTROY: END");

        // Set only by onTaskRemoved; when true the whole process is killed here, after the handler
        // thread has been stopped.
        if(killOnDestroy) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Removes both this service and the shared client from the bus.
        EventBusUtils.unregister(this);
        EventBusUtils.unregister(BOClient.get());

        return;
    }

    /**
     * Delivered on the main thread; dispatches on the event name string and casts the payload to
     * the type that name carries, so a payload of another type throws ClassCastException. Names
     * not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch(messageEvent.getEvent()){
        case "GSUnmuteEvent":
            onGSUnmuteEvent((BaseEvent)messageEvent.getData());
            break;
        case "LockEvent":
            onLockEvent((BaseEvent)messageEvent.getData());
            break;
        case "UnlockEvent":
            onUnlockEvent((BaseEvent)messageEvent.getData());
            break;
        case "StartSourceEvent":
            onStartSourceEvent((StartSourceEvent)messageEvent.getData());
            break;
        case "StopSourceEvent":
            onStopSourceEvent((WaitReturnEvent)messageEvent.getData());
            break;
        }
    }

    /**
     * Runs on the main thread, not through the handler: audio is started for every unmute event,
     * but the unmute is forwarded to the client, by UID, only when the event is marked as a client
     * request.
     */
    public void onGSUnmuteEvent(BaseEvent event){
        Log.d(TAG, "onGSUnmuteEvent #" + event.UID());
        ScreenService.get().startAudio();
        if(event.isClientRequest()) {
            BOClient.get().unmute(event.UID());
        }
    }

    public void onLockEvent(BaseEvent event){
        Log.i(TAG, "onLockEvent");
    }

    public void onUnlockEvent(BaseEvent event){
        Log.i(TAG, "onUnlockEvent");
    }

    /**
     * Starts the screen source and hands its return code back through the event; opening the
     * condition variable releases whoever blocks on it waiting for that result.
     */
    public void onStartSourceEvent(StartSourceEvent event){
        Log.i(TAG, "onStartSourceEvent");
        int ret = ScreenService.get().start();
        Log.i(TAG, "onStartSourceEvent ret:" + ret);
        event.setResult(ret);
        event.cv().open();
    }

    /**
     * Stops the screen source, always reports 0, and opens the condition variable; onDestroy
     * relies on this to stop waiting before its 3000 ms timeout.
     */
    public void onStopSourceEvent(WaitReturnEvent event){
        Log.i(TAG, "onStopSourceEvent");
        ScreenService.get().stop();
        event.setResult(0);
        event.cv().open();
    }

    /***************************** IPC *********************************/
    public static final String ACTION_OPEN = "OPEN";
    /**
     * Action names written by the static helpers and matched, ignoring case, in onStartCommand.
     */
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_CONNECT = "CONNECT";
    public static final String ACTION_DISCONNECT = "DISCONNECT";
    public static final String ACTION_LOG_IN = "LOG_IN";
    public static final String ACTION_LOG_OUT = "LOG_OUT";
    public static final String ACTION_PLAY = "PLAY";
    /**
     * Unlike the short action names, Stop uses a fully qualified string; onStartCommand still
     * compares it case-insensitively like the others.
     */
    private static final String ACTION_STOP = "com.quatalio.astros_server.miraair.BOClientService.Stop";
    public static final String ACTION_MUTE = "MUTE";
    public static final String ACTION_UNMUTE = "UNMUTE";

    /**
     * Extra keys shared by the helpers and onStartCommand; one key carries different meanings per
     * action, e.g. PARAM_VALUE is a result code, a play parameter, a log level or a log priority.
     */
    public static final String ACTION_PARAM_UID = "PARAM_UID";
    public static final String ACTION_PARAM_STRING = "PARAM_STRING";
    public static final String ACTION_PARAM_VALUE = "PARAM_VALUE";
    public static final String ACTION_PARAM_INTENT = "PARAM_INTENT";

    public static final String ACTION_LOG = "LOG_LOG";
    public static final String ACTION_LOG_API = "LOG_API";
    public static final String ACTION_LOG_CALLBACK = "LOG_LOG_CALLBACK";
    public static final String ACTION_LOG_OP = "LOG_OP";
    public static final String ACTION_SET_LOG_PATH =  "SET_LOG_PATH";
    public static final String ACTION_SET_LOG_LEVEL = "SET_LOG_LEVEL";
    public static final String ACTION_SET_PERMISSION_DATA = "SET_PERMISSION_DATA";
    /**
     * Message what codes linking each post method to its MessageHandler case, e.g. PLAY maps to
     * 1010 and UNMUTE to 1015.
     */
    public static final int ACTION_WHAT_OPEN = 1000;
    public static final int ACTION_WHAT_CLOSE = 1001;
    public static final int ACTION_WHAT_SET_PERMISSION_DATA = 1002;
    public static final int ACTION_WHAT_CONNECT = 1006;
    public static final int ACTION_WHAT_DISCONNECT = 1007;
    public static final int ACTION_WHAT_LOG_IN = 1008;
    public static final int ACTION_WHAT_LOG_OUT = 1009;
    public static final int ACTION_WHAT_PLAY = 1010;
    public static final int ACTION_WHAT_STOP = 1011;
    public static final int ACTION_WHAT_MUTE = 1014;
    public static final int ACTION_WHAT_UNMUTE = 1015;
    public static final int ACTION_WHAT_SET_LOG_PATH = 1019;
    public static final int ACTION_WHAT_SET_LOG_LEVEL = 1020;
    public static final int ACTION_WHAT_LOG_OP = 1021;
    public static final int ACTION_WHAT_LOG_API = 1022;
    public static final int ACTION_WHAT_LOG_CALLBACK = 1023;
    public static final int ACTION_WHAT_LOG = 1024;

    /**
     * The optional intent travels as a parcelable extra and becomes the obj of the
     * ACTION_WHAT_OPEN message.
     */
    public static void Open(Context ctx, Intent pi){
        Log.d(TAG, "Open");
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_OPEN);
        if(pi != null){
            intent.putExtra(ACTION_PARAM_INTENT, pi);
        }
        Util.startService(ctx, intent);
    }

    /**
     * Stops the service directly; stopService ignores the action, so this leads to onDestroy
     * rather than through onStartCommand's CLOSE branch.
     */
    public static void Close(Context ctx){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_CLOSE);
        ctx.stopService(intent);
    }

    /**
     * Queues the result code in arg1 and the data intent in obj; MessageHandler stores both on the
     * client. Nothing is queued if the handler is gone.
     */
    public void setPermissionData(int resultCode, Intent resultData) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_SET_PERMISSION_DATA, resultCode, 0, resultData);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The data intent is attached only for a non-zero code with non-null data, so for code 0
     * onStartCommand reads a null intent and the client gets null result data.
     */
    public static void SetPermissionData(Context ctx, int resultCode, Intent resultData){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_SET_PERMISSION_DATA);
        intent.putExtra(ACTION_PARAM_VALUE, resultCode);
        if(resultCode != 0 && resultData != null) {
            intent.putExtra(ACTION_PARAM_INTENT, resultData);
        }
        ctx.startService(intent);
    }

    public static void Connect(Context ctx, String uid){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_CONNECT);
        intent.putExtra(ACTION_PARAM_UID, uid);
        ctx.startService(intent);
    }

    public static void Disconnect(Context ctx, String uid){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_DISCONNECT);
        intent.putExtra(ACTION_PARAM_UID, uid);
        ctx.startService(intent);
    }

    /**
     * The pin code travels as the string extra and is masked in both this log line and the
     * handler's.
     */
    public static void LogIn(Context ctx, String uid, String pinCode){
        Log.d(TAG, "LogIn => aUid: " + uid + ", aPinCode: <hidden>");
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_LOG_IN);
        intent.putExtra(ACTION_PARAM_UID, uid);
        intent.putExtra(ACTION_PARAM_STRING, pinCode);
        ctx.startService(intent);
    }

    public static void LogOut(Context ctx, String uid){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_LOG_OUT);
        intent.putExtra(ACTION_PARAM_UID, uid);
        ctx.startService(intent);
    }

    /**
     * encodecParam rides in the value extra; onStartCommand uses 1 if it is missing.
     */
    public static void Play(Context ctx, String uid, int encodecParam){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(ACTION_PARAM_UID, uid);
        intent.putExtra(ACTION_PARAM_VALUE, encodecParam);
        ctx.startService(intent);
    }

    public static void Stop(Context ctx, String uid){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(ACTION_PARAM_UID, uid);
        ctx.startService(intent);
    }

    public static void Mute(Context ctx, String uid){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_MUTE);
        intent.putExtra(ACTION_PARAM_UID, uid);
        ctx.startService(intent);
    }

    public static void Unmute(Context ctx, String uid){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_UNMUTE);
        intent.putExtra(ACTION_PARAM_UID, uid);
        ctx.startService(intent);
    }

    public static void SetLogLevel(Context ctx, int logLevel){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_SET_LOG_LEVEL);
        intent.putExtra(ACTION_PARAM_VALUE, logLevel);
        ctx.startService(intent);
    }

    public static void SetLogPath(Context ctx, String path){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_SET_LOG_PATH);
        intent.putExtra(ACTION_PARAM_STRING, path);
        ctx.startService(intent);
    }

    /**
     * A null message is replaced by an empty string here, so calls through this helper never reach
     * the handler's null branch for ACTION_WHAT_LOG_OP.
     */
    public static void LogOp(Context ctx, int resultCode, String msg){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_LOG_OP);
        intent.putExtra(ACTION_PARAM_VALUE, resultCode);
        intent.putExtra(ACTION_PARAM_STRING, msg != null ? msg : "");
        ctx.startService(intent);
    }

    public static void LogApi(Context ctx, String msg){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_LOG_API);
        intent.putExtra(ACTION_PARAM_STRING, msg);
        ctx.startService(intent);
    }

    public static void LogCallback(Context ctx, String msg){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_LOG_CALLBACK);
        intent.putExtra(ACTION_PARAM_STRING, msg);
        ctx.startService(intent);
    }

    /**
     * priority reaches BOClient.log unchanged through arg1; onStartCommand defaults it to
     * Log.ASSERT if the extra is absent.
     */
    public static void Log(Context ctx, int priority, String msg){
        Intent intent = new Intent(ctx, BOClientService.class);
        intent.setAction(ACTION_LOG);
        intent.putExtra(ACTION_PARAM_VALUE, priority);
        intent.putExtra(ACTION_PARAM_STRING, msg);
        ctx.startService(intent);
    }

    /**
     * Set by onTaskRemoved so onDestroy ends by killing the process.
     */
    public boolean killOnDestroy = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields an empty action, which matches no branch; an intent without an
        // action takes the final else and only logs.
        String action = intent != null ? intent.getAction() : "";

        if (action != null) {
            Log.d(TAG, "START COMMAND: " + action + " " + startId);
            // The Start action only stores its bundle extra and posts no message.
            if ("com.quatalio.astros_server.miraair.BOClientService.Start".equals(action)) {
                Bundle param1 = intent.getBundleExtra("com.quatalio.astros_server.miraair.extra.PARAM1");
                Log.d(TAG, "ACTION_START param1 >>> "+param1);
                handleActionStart(param1);
            } else if (action.equalsIgnoreCase(ACTION_OPEN)){
                // The parcelable extra is null when Open was called without an intent.
                postOpen((Intent)intent.getParcelableExtra(ACTION_PARAM_INTENT));
            } else if (action.equalsIgnoreCase(ACTION_CLOSE)){
                postClose();
            } else if (action.equalsIgnoreCase(ACTION_SET_PERMISSION_DATA)){
                setPermissionData(intent.getIntExtra(ACTION_PARAM_VALUE, 0),
                        (Intent)intent.getParcelableExtra(ACTION_PARAM_INTENT));
            } else if (action.equalsIgnoreCase(ACTION_CONNECT)){
                postConnect(intent.getStringExtra(ACTION_PARAM_UID));
            } else if (action.equalsIgnoreCase(ACTION_DISCONNECT)){
                postDisconnect(intent.getStringExtra(ACTION_PARAM_UID));
            } else if (action.equalsIgnoreCase(ACTION_LOG_IN)){
                postLogIn(intent.getStringExtra(ACTION_PARAM_UID),
                        intent.getStringExtra(ACTION_PARAM_STRING));
            } else if (action.equalsIgnoreCase(ACTION_LOG_OUT)){
                postLogOut(intent.getStringExtra(ACTION_PARAM_UID));
            } else if (action.equalsIgnoreCase(ACTION_PLAY)){
                postPlay(intent.getStringExtra(ACTION_PARAM_UID),
                        intent.getIntExtra(ACTION_PARAM_VALUE, 1));
            } else if (action.equalsIgnoreCase(ACTION_STOP)){
                postStop(intent.getStringExtra(ACTION_PARAM_UID));
            } else if (action.equalsIgnoreCase(ACTION_MUTE)){
                postMute(intent.getStringExtra(ACTION_PARAM_UID));
            } else if (action.equalsIgnoreCase(ACTION_UNMUTE)){
                postUnmute(intent.getStringExtra(ACTION_PARAM_UID));
            } else if (action.equalsIgnoreCase(ACTION_SET_LOG_PATH)){
                postLogPath(intent.getStringExtra(ACTION_PARAM_STRING));
            } else if (action.equalsIgnoreCase(ACTION_SET_LOG_LEVEL)){
                // A missing level extra defaults to 6.
                postLogLevel(intent.getIntExtra(ACTION_PARAM_VALUE, 6));
            } else if (action.equalsIgnoreCase(ACTION_LOG_OP)){
                // A missing result-code extra defaults to -1.
                postLogOp(intent.getIntExtra(ACTION_PARAM_VALUE, -1),
                        intent.getStringExtra(ACTION_PARAM_STRING));
            } else if (action.equalsIgnoreCase(ACTION_LOG_API)){
                postLogApi(intent.getStringExtra(ACTION_PARAM_STRING));
            } else if (action.equalsIgnoreCase(ACTION_LOG_CALLBACK)){
                postLogCallback(intent.getStringExtra(ACTION_PARAM_STRING));
            } else if (action.equalsIgnoreCase(ACTION_LOG)){
                postLog(intent.getIntExtra(ACTION_PARAM_VALUE, Log.ASSERT),
                        intent.getStringExtra(ACTION_PARAM_STRING));
            }
        } else {
            Log.d(TAG, "START COMMAND: " + startId);
        }
        // START_NOT_STICKY: after the system kills the process, the service is not recreated until
        // another intent starts it.
        return START_NOT_STICKY;
    }

    /**
     * Only records the bundle in startBundle; no message is posted.
     */
    public final void handleActionStart(Bundle param1) {
        Log.d(TAG, "handleActionStart");
        startBundle = param1;
    }

    /**
     * Runs on handlerThread's looper, so each case runs on that thread in queue order; msg.what
     * picks the client call, with arguments in arg1 and obj as packed by the post methods.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_WHAT_OPEN: {
                Log.d(TAG, "ACTION_WHAT_OPEN");
                // This case sends the opened broadcast and does not read msg.obj.
                sendBroadcast(new Intent(BROADCAST_ACTION_BOCLIENT_SERVICE_OPENED));
                }
                break;
            case ACTION_WHAT_CLOSE: {
                Log.d(TAG, "ACTION_WHAT_CLOSE");
                sendBroadcast(new Intent(BROADCAST_ACTION_BOCLIENT_SERVICE_CLOSED));
                }
                break;
            case ACTION_WHAT_SET_PERMISSION_DATA: {
                Log.d(TAG, "ACTION_WHAT_SET_PERMISSION_DATA: " + msg.arg1);
                // Writes the permission result straight into the client's public fields.
                BOClient.get().mResultCode = msg.arg1;
                BOClient.get().mResultData = (Intent)msg.obj;
                }
                break;
            case ACTION_WHAT_CONNECT: {
                Log.d(TAG, "ACTION_WHAT_CONNECT: " + (String)msg.obj);
                BOClient.get().connect((String)msg.obj);
                }
                break;
            case ACTION_WHAT_DISCONNECT: {
                Log.d(TAG, "ACTION_WHAT_DISCONNECT: " + (String)msg.obj);
                BOClient.get().disconnect((String)msg.obj);
                }
                break;
            case ACTION_WHAT_LOG_IN: {
                // obj is the two-element array from postLogIn: index 0 is the UID, index 1 the
                // pin, which is kept out of the log.
                Log.d(TAG, "ACTION_WHAT_LOG_IN: " + ((String[])msg.obj)[0] + " <hidden>");
                BOClient.get().logIn(((String[])msg.obj)[0], ((String[])msg.obj)[1]);
                }
                break;
            case ACTION_WHAT_LOG_OUT: {
                Log.d(TAG, "ACTION_WHAT_LOG_OUT: " + (String)msg.obj);
                BOClient.get().logOut((String)msg.obj);
                }
                break;
            case ACTION_WHAT_PLAY: {
                // arg1 carries encodecParam and obj the UID, as packed by postPlay.
                Log.d(TAG, "ACTION_WHAT_PLAY: " + (String)msg.obj + " " + msg.arg1);
                BOClient.get().play((String)msg.obj, msg.arg1);
                }
                break;
            case ACTION_WHAT_STOP: {
                Log.d(TAG, "ACTION_WHAT_STOP: " + (String)msg.obj);
                BOClient.get().stop((String)msg.obj);
                }
                break;
            case ACTION_WHAT_MUTE: {
                Log.d(TAG, "ACTION_WHAT_MUTE: " + (String)msg.obj);
                BOClient.get().mute((String)msg.obj);
                }
                break;
            case ACTION_WHAT_UNMUTE: {
                Log.d(TAG, "ACTION_WHAT_UNMUTE: " + (String)msg.obj);
                BOClient.get().unmute((String)msg.obj);
                }
                break;
            case ACTION_WHAT_SET_LOG_PATH: {
                Log.d(TAG, "ACTION_WHAT_SET_LOG_PATH: " + (String)msg.obj);
                BOClient.get().setLogPath((String)msg.obj);
                }
                break;
            case ACTION_WHAT_SET_LOG_LEVEL: {
                Log.d(TAG, "ACTION_WHAT_SET_LOG_LEVEL: " + msg.arg1);
                BOClient.get().setLogLevel(msg.arg1);
                }
                break;
            case ACTION_WHAT_LOG_OP: {
                Log.d(TAG, "ACTION_WHAT_LOG_OP: " + msg.arg1);
                // A null obj selects the one-argument logOp overload; LogOp never sends null, but
                // postLogOp can be called directly with null.
                if(msg.obj != null) {
                    BOClient.get().logOp(msg.arg1, (String)msg.obj);
                } else {
                    BOClient.get().logOp(msg.arg1);
                }
                }
                break;
            case ACTION_WHAT_LOG_API: {
                Log.d(TAG, "ACTION_WHAT_LOG_API: " + (String)msg.obj);
                BOClient.get().logApi((String)msg.obj);
                }
                break;
            case ACTION_WHAT_LOG_CALLBACK: {
                Log.d(TAG, "ACTION_WHAT_LOG_CALLBACK: " + (String)msg.obj);
                BOClient.get().logCallback((String)msg.obj);
                }
                break;
            case ACTION_WHAT_LOG: {
                Log.d(TAG, "ACTION_WHAT_LOG: " + msg.arg1 + " " + (String)msg.obj);
                BOClient.get().log(msg.arg1, (String)msg.obj);
                }
                break;
            }
        }
    }

    /**
     * Each post method holds lock only long enough to enqueue and returns without blocking; if
     * handler is null it does nothing.
     */
    public final void postOpen(Intent permissionIntent) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_OPEN, permissionIntent);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postClose() {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_CLOSE);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postConnect(String uid) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_CONNECT, uid);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postDisconnect(String uid) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_DISCONNECT, uid);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Message has a single obj slot, so UID and pin are packed into a String array read back by
     * index.
     */
    public final void postLogIn(String uid, String pinCode) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_LOG_IN, new String[]{uid, pinCode});
                handler.sendMessage(msg);
            }
        }
    }

    public final void postLogOut(String uid) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_LOG_OUT, uid);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Example: Play(ctx, "a1", 2) arrives here as uid "a1" and encodecParam 2, becomes what 1010
     * with arg1 2 and obj "a1", and ends in BOClient.get().play("a1", 2).
     */
    public final void postPlay(String uid, int encodecParam) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_PLAY, encodecParam, 0, uid);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postStop(String uid) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_STOP, uid);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postMute(String uid) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_MUTE, uid);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postUnmute(String uid) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_UNMUTE, uid);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postLogPath(String path) {
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(ACTION_WHAT_SET_LOG_PATH, path);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postLogLevel(int logLevel) {
        synchronized (lock) {
            if (handler != null) {
                // Only arg1 is set; obj stays null.
                Message msg = handler.obtainMessage(ACTION_WHAT_SET_LOG_LEVEL, logLevel, 0);
                handler.sendMessage(msg);
            }
        }
    }

    public final void postLogOp(int resultCode, String msg) {
        synchronized (lock) {
            if (handler != null) {
                // The code goes in arg1 and the text in obj, which may be null.
                Message handlerMsg = handler.obtainMessage(ACTION_WHAT_LOG_OP, resultCode, 0, msg);
                handler.sendMessage(handlerMsg);
            }
        }
    }

    public final void postLogApi(String msg) {
        synchronized (lock) {
            if (handler != null) {
                Message handlerMsg = handler.obtainMessage(ACTION_WHAT_LOG_API, msg);
                handler.sendMessage(handlerMsg);
            }
        }
    }

    public final void postLogCallback(String msg) {
        synchronized (lock) {
            if (handler != null) {
                Message handlerMsg = handler.obtainMessage(ACTION_WHAT_LOG_CALLBACK, msg);
                handler.sendMessage(handlerMsg);
            }
        }
    }

    public final void postLog(int priority, String msg) {
        synchronized (lock) {
            if (handler != null) {
                Message handlerMsg = handler.obtainMessage(ACTION_WHAT_LOG, priority, 0, msg);
                handler.sendMessage(handlerMsg);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Starts the service with an intent that has no action, so onStartCommand only logs the start
     * id.
     */
    public static void startService(Context context, Bundle bundle){
        Log.i(TAG, "startService");
        Intent serviceIntent = new Intent(context,
                BOClientService.class);
        Util.startService(context, serviceIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);

        // The flag is set before stopSelf so the onDestroy that follows sees it and kills the
        // process.
        killOnDestroy = true;
        stopSelf();

        Log.d(TAG, "onTaskRemoved: END");
    }
}
