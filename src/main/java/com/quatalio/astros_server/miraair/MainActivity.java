/*
 * Acts as a launcher that waits until the device user is unlocked. It then either hands over to
 * BOActivity, when BOServerService.get() returns an instance, or asks for screen-capture and
 * overlay permissions so the service can be started. pollRunnable does this work on the activity's
 * Handler, reschedules itself every 500 ms while the user is locked, and also starts the OTA, web
 * and pod-pairing services. onActivityResult starts BOServerService with the capture grant if one
 * was given, then closes the activity.
 */
package com.quatalio.astros_server.miraair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.miraair.service.OTAService;
import com.quatalio.astros_server.miraair.service.PodPairAndUpdateService;
import com.quatalio.astros_server.miraair.service.WebService;
import com.quatalio.astros_server.util.SPHelper;
import com.rp.mdm.manager.MDMManager;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * The request codes tie each startActivityForResult call to its case in onActivityResult.
     */
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 1000;
    private static final int OVERLAY_REQUEST_CODE = 1001;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so pollRunnable runs there.
     */
    public final Handler handler = new Handler();
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
            if (um.isUserUnlocked()) {
                if (BOServerService.get() != null) {
                    Intent mainIntent = new Intent(getApplicationContext(), BOActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(mainIntent);
                    // Finishing right after the start removes this launcher, so back navigation
                    // does not return to it.
                    finish();
                } else {
                    MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    Intent captureIntent = mpm.createScreenCaptureIntent();

                    // The answer to the capture prompt arrives in onActivityResult, which starts
                    // BOServerService whether or not it was granted.
                    startActivityForResult(captureIntent, SCREEN_CAPTURE_REQUEST_CODE);

                    // The overlay request is raised only when the permission is missing; its
                    // request code has no case in onActivityResult, so nothing reacts to its
                    // result there.
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION ,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(overlayIntent, OVERLAY_REQUEST_CODE);
                    }
                }

                // These service starts run on both branches once the user is unlocked; OTA is
                // skipped when SPHelper reports that software updates are not allowed.
                if(SPHelper.get().allowSoftwareUpdate())
                    OTAService.startService(getApplicationContext(), null);
                startService(new Intent(getApplicationContext(), WebService.class));
                startService(new Intent(getApplicationContext(), PodPairAndUpdateService.class));
            } else {
                Log.d(TAG, "wait until user unlocked.");

                // Removing before reposting keeps at most one poll pending, so repeated runs still
                // leave only a single follow-up queued 500 ms later.
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 500);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the screen-capture request code is handled.
        switch (requestCode) {
            case SCREEN_CAPTURE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle params = new Bundle();
                    // The returned data intent travels under KEY_SCREEN_CAPTURE_INTENT; a denied
                    // prompt starts the service with null params instead.
                    params.putParcelable("KEY_SCREEN_CAPTURE_INTENT", data);
                    BOServerService.startService(getApplicationContext(), params);
                    Log.i(TAG, "ScreenCapture result:" + params);
                } else {
                    BOServerService.startService(getApplicationContext(), null);
                    Log.e(TAG, "ScreenCapture permission denied");
                }
                // finish runs on both outcomes, so the activity closes as soon as the capture
                // prompt is answered.
                finish();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // A delay of 0 still defers the first poll until onCreate returns, so MDMManager is
        // initialized before the poll runs.
        handler.postDelayed(pollRunnable, 0);

        MDMManager.getInstance(getApplicationContext()).initialize();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued poll so it cannot start activities or services after the activity is
        // gone.
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

}
