/*
 * Each start command runs checkVersion on its own worker thread, posts the dialog to the main
 * looper and runs a confirmed install on another worker thread. ACTION_START and ACTION_UPDATE
 * lead to the same check, and the action is only logged. The Bundle that the static starters
 * attach is never read here.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatalio.astros_server.miraair.BuildConfig;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.util.Md5Utils;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SysPropUtil;
import com.quatalio.astros_server.util.Util;
import com.rp.mdm.manager.MDMManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Software update: asks the update server (persist.ota.url) for its newest version, answered like
 * the pod firmware list as {"version", "url", "checksum"}. It posts "NewAppVersionEvent" with true
 * when this build is up to date, false otherwise (newer version, or no answer). When a newer version
 * exists it asks the user with ota_dialog; on confirm it fetches the package, checks its md5 and
 * hands it to the device-management service's silent install.
 */
public class OTAService extends Service {
    public static final String TAG = "OTAService";
    public static final String ACTION_START = "com.quatalio.astros_server.miraair.OTAService.Start";
    public static final String ACTION_UPDATE = "com.quatalio.astros_server.miraair.OTAService.Update";

    /**
     * Bound to the main looper because checkVersion runs on a worker thread, but the overlay view
     * and its click listeners have to be set up on a thread with a Looper.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static void startService(Context context, Bundle data) {
        start(context, ACTION_START, data);
    }

    public static void updateService(Context context, Bundle data) {
        start(context, ACTION_UPDATE, data);
    }

    private static void start(Context context, String action, Bundle data) {
        Intent intent = new Intent(context, OTAService.class);
        intent.setAction(action);
        intent.putExtra("com.quatalio.astros_server.miraair.extra.PARAM1", data);
        Util.startService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Util.startForeground(this, getClass().getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand " + (intent == null ? null : intent.getAction()));
        // Network access is not allowed on the main thread, so every start command spawns its own
        // check thread; two quick starts run two checks and can queue two dialogs.
        new Thread(this::checkVersion, TAG).start();
        // Not sticky: if the process is killed, the system does not restart the service to rerun a
        // check.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void checkVersion() {
        // Starts false so that any failure below (empty property, no answer, bad JSON, unparsable
        // version) reports not up to date.
        boolean upToDate = false;
        try {
            JSONObject latest = new JSONObject(read(SysPropUtil.get("persist.ota.url", "")));
            String version = latest.getString("version");
            Log.i(TAG, "server version " + version + ", this build " + BuildConfig.VERSION_NAME);
            // For example, server 1.10 against build 1.9 is newer, so upToDate is false and the
            // dialog is queued.
            upToDate = !isNewer(version, BuildConfig.VERSION_NAME);
            if (!upToDate) {
                handler.post(() -> showUpdateDialog(latest));
            }
        } catch (Exception e) {
            Log.e(TAG, "version check failed: " + e);
        }
        EventBusUtils.post("NewAppVersionEvent", upToDate);
    }

    /**
     * Compares dot-separated numeric parts left to right, treating missing parts as 0: 1.2.1
     * against 1.2 compares 1 with 0 and returns true, while 1.2 against 1.2.0 finds no difference
     * and returns false. A non-numeric part throws NumberFormatException.
     */
    public static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    public void showUpdateDialog(JSONObject latest) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application overlay lets a Service show a window without an activity; Android shows
        // this type only with the draw-over-other-apps permission.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.width = Util.dp2px(560.0F, getApplicationContext());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        View view = LayoutInflater.from(this).inflate(R.layout.ota_dialog, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.SOFTWARE_UPDATE);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(latest.optString("version"));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> wm.removeView(view));
        // Confirm removes the dialog first, then downloads on a new thread, since the click
        // arrives on the main thread.
        view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            wm.removeView(view);
            new Thread(() -> install(latest), TAG).start();
        });
        wm.addView(view, params);
    }

    public void install(JSONObject latest) {
        // Fixed name in the app's external files directory; REPLACE_EXISTING overwrites any
        // earlier download.
        File apk = new File(getExternalFilesDir(null), "update.apk");
        try (InputStream in = new URL(latest.getString("url")).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Md5Utils yields lowercase hex, so the server's checksum must be lowercase hex to
            // match; a mismatched package is deleted and never installed.
            if (!Md5Utils.getMd5sum(apk.getPath()).equals(latest.getString("checksum"))) {
                Log.e(TAG, "update package md5 mismatch");
                apk.delete();
                return;
            }
            boolean installed = MDMManager.getInstance(getApplicationContext()).silentInstallApk(apk.getPath());
            Log.i(TAG, "silentInstallApk(" + apk.getPath() + "): " + installed);
        } catch (Exception e) {
            Log.e(TAG, "update download failed: " + e);
        }
    }

    public static String read(String url) throws Exception {
        // The \A delimiter makes the whole stream one token; an empty body gives "", which
        // JSONObject then rejects inside checkVersion's catch.
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
