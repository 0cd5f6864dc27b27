/*
 * Turns system broadcasts and the app's own action strings into app state changes. Most cases post
 * a named event through EventBusUtils, some persist settings through SPHelper, and others call
 * directly into the BOServer, BOServerService, FragmentHelper and BOActivity singletons. Each
 * intent is dispatched by its action in a single switch, and intents without an action or with an
 * action no case lists are ignored. Whether a case ends with return or break makes no difference,
 * since nothing follows the switch.
 */
package com.quatalio.astros_server.miraair.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.Util;
import com.blankj.utilcode.util.NetworkUtils;

public class BOBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a null string throws, so intents with no action stop here.
        if (intent == null || intent.getAction() == null)
            return;

        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:   //모바일, 와이파이 변경 시
                // Connectivity changes log the network type and post UpdateInfoEvent, the same
                // event the device-name and login-code actions below post.
                Log.i("BOBroadcastReceiver", "onReceive connectivity action:" + NetworkUtils.getNetworkType());
                EventBusUtils.post("UpdateInfoEvent");
                break;
            case Intent.ACTION_WALLPAPER_CHANGED: //배경화면 설정 시
                EventBusUtils.post("UpdateWallpaperEvent");
                break;
            case Intent.ACTION_LOCALE_CHANGED: //언어 변경 시
                EventBusUtils.post("UpdateLanguageEvent");
                break;
            case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                // USB handling runs only when the supportUVC resource flag is true and a
                // BOActivity exists; otherwise the broadcast ends after a log line.
                if (BOServerService.get().getResources().getBoolean(R.bool.supportUVC)) {
                    if (BOActivity.get() == null) {
                        Log.d("BOBroadcastReceiver", "BOActivity is null");
                        return;
                    }

                    // On detach the UAC check runs at once, while the USB device check waits one
                    // second. An interrupted sleep is only printed, and the check still runs.
                    BOActivity.get().checkUAC();
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BOActivity.get().checkUsbDevice();
                }
                return;
            case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                if (BOServerService.get().getResources().getBoolean(R.bool.supportUVC)) {
                    if (BOActivity.get() == null) {
                        Log.d("BOBroadcastReceiver", "BOActivity is null");
                        return;
                    }
                    // Attach skips the UAC check and only waits one second before checking USB
                    // devices.
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BOActivity.get().checkUsbDevice();
                }
                return;
            case "android.media.STREAM_DEVICES_CHANGED_ACTION":
                Log.i("BOBroadcastReceiver", "AudioManager.STREAM_DEVICES_CHANGED_ACTION");
                break;
            // The camera-server flag is updated before checkUsbDevice runs, and only when
            // BOActivity exists; with no activity the flag stays as it was.
            case "com.quatalio.ASTROS_UVC_CONNECTED":
                if (BOActivity.get() == null) {
                    Log.d("BOBroadcastReceiver", "BOActivity is null");
                    return;
                }

                Util.setCameraServerWork(true);
                BOActivity.get().checkUsbDevice();
                return;
            case "com.quatalio.ASTROS_UVC_DISCONNECTED":
                if (BOActivity.get() == null) {
                    Log.d("BOBroadcastReceiver", "BOActivity is null");
                    return;
                }

                Util.setCameraServerWork(false);
                BOActivity.get().checkUsbDevice();
                return;
            // This action has no effect in this receiver.
            case "com.quatalio.astros_server.miraair.FINISH_ACTIVITY":
                return;
            // Device-name and login-code changes all post the same UpdateInfoEvent.
            case "com.quatalio.astros_server.miraair.DEVICE_NAME_CHANGED":
            case "com.quatalio.astros_server.miraair.LOGIN_CODE_DISABLE":
            case "com.quatalio.astros_server.miraair.LOGIN_CODE_RANDOM":
            case "com.quatalio.astros_server.miraair.LOGIN_CODE_FIXED":
                EventBusUtils.post("UpdateInfoEvent");
                break;
            case "com.quatalio.astros_server.miraair.WALLPAPER_CHANGED":  //배경화면 설정
                // The path from the "path" extra is saved before listeners are notified. The
                // default-wallpaper action instead removes the saved wallpaper.
                SPHelper.get().setWallpaper(intent.getStringExtra("path"));
                EventBusUtils.post("UpdateWallpaperEvent");
                break;
            case "com.quatalio.astros_server.miraair.WALLPAPER_DEFAULT":  //배경화면 기본값으로 설정
                SPHelper.get().removeWallpaper();
                EventBusUtils.post("UpdateWallpaperEvent");
                break;
            case "com.quatalio.astros_server.miraair.MODERATOR_MODE_ON":
                // Turning moderator mode on sets the flag, sends the state to clients, and mutes
                // everyone in both the service and the fragments. Turning it off only clears the
                // flag and resends the state, leaving mute as it is.
                Util.setWebModeratorMode(true);
                BOServer.get().sendClientModeratorState(); //진행자 모드 상태 전송
                BOServerService.get().setMuteAll(true); //진행자 모드가 되면 전체 음소거
                FragmentHelper.get().muteAll(true);
                break;
            case "com.quatalio.astros_server.miraair.MODERATOR_MODE_OFF":
                Util.setWebModeratorMode(false);
                BOServer.get().sendClientModeratorState(); //진행자 모드 상태 전송
                break;
            case "com.quatalio.astros_server.miraair.REMOTE_VIEW_ON":
                EventBusUtils.post("EnableRemoteViewEvent", true);
                break;
            case "com.quatalio.astros_server.miraair.REMOTE_VIEW_OFF":
                EventBusUtils.post("EnableRemoteViewEvent", false);
                break;
            case "com.quatalio.astros_server.miraair.WEB_MOD_ALL_MUTE":
                // Mute and unmute apply to the service and to the fragments together.
                BOServerService.get().setMuteAll(true);
                FragmentHelper.get().muteAll(true);
                break;
            case "com.quatalio.astros_server.miraair.WEB_MOD_ALL_UNMUTE":
                BOServerService.get().setMuteAll(false);
                FragmentHelper.get().muteAll(false);
                break;
            case "com.quatalio.astros_server.miraair.CONNECTION_INFO_ON":
                EventBusUtils.post("ConnectionInfoEvent", true);
                break;
            case "com.quatalio.astros_server.miraair.CONNECTION_INFO_OFF":
                EventBusUtils.post("ConnectionInfoEvent", false);
                break;
            // Create, update and delete all post the same RefreshAliveMsgEvent.
            case "com.quatalio.astros_server.miraair.AMS_MESSAGE_CREATE":
            case "com.quatalio.astros_server.miraair.AMS_MESSAGE_UPDATE":
            case "com.quatalio.astros_server.miraair.AMS_MESSAGE_DELETE":
                EventBusUtils.post("RefreshAliveMsgEvent");
                break;
            case "com.quatalio.astros_server.miraair.TOAST_STATION_INFO":
                EventBusUtils.post("ToastStationInfoEvent");
                break;
            case "com.quatalio.astros_server.miraair.TOAST_RECEIVER_INFO":
                EventBusUtils.post("ToastReceiverInfoEvent");
                break;
            case "com.quatalio.astros_server.miraair.TOAST_MESSAGE":
                // The "message" extra is forwarded as the event payload.
                EventBusUtils.post("ToastMessageEvent", intent.getStringExtra("message"));
                break;
            case "com.quatalio.astros_server.miraair.SAVE_LOG_ON":
                // Listeners are notified first, then the setting is persisted.
                EventBusUtils.post("SaveLogEvent", true);
                SPHelper.get().setAllowSaveLog(true);
                break;
            case "com.quatalio.astros_server.miraair.SAVE_LOG_OFF":
                EventBusUtils.post("SaveLogEvent", false);
                SPHelper.get().setAllowSaveLog(false);
                break;
            case "com.quatalio.astros_server.miraair.POD_PAIRING":
                // Each POD pairing or update state posts ToastEvent with the matching string
                // resource id.
                EventBusUtils.post("ToastEvent", R.string.POD_PAIRING); break;
            case "com.quatalio.astros_server.miraair.POD_PAIRING_FINISH":
                EventBusUtils.post("ToastEvent", R.string.POD_PAIRING_FINISH); break;
            case "com.quatalio.astros_server.miraair.POD_PAIRING_FAIL":
                EventBusUtils.post("ToastEvent", R.string.POD_PAIRING_FAILED); break;
            case "com.quatalio.astros_server.miraair.POD_UPDATE":
                EventBusUtils.post("ToastEvent", R.string.POD_UPDATE); break;
            case "com.quatalio.astros_server.miraair.POD_UPDATE_FINISH":
                EventBusUtils.post("ToastEvent", R.string.POD_UPDATE_FINISH); break;
            case "com.quatalio.astros_server.miraair.POD_UPDATE_FAILED":
                EventBusUtils.post("ToastEvent", R.string.POD_UPDATE_FAILED); break;
            case "com.quatalio.astros_server.miraair.START_ASTROS_SERVICE":
                // Starting only records the status, while stopping also posts StopServiceEvent.
                SPHelper.get().setServiceStatus(true);
                break;
            case "com.quatalio.astros_server.miraair.STOP_ASTROS_SERVICE":
                SPHelper.get().setServiceStatus(false);
                EventBusUtils.post("StopServiceEvent");
                break;
            case "astros.debug":
                // A missing "enable" extra reads as false, so this action then turns debug off.
                // The value is saved and pushed to BOServer and FragmentHelper.
                boolean isDebug = intent.getBooleanExtra("enable", false);
                SPHelper.get().setASDebug(isDebug);
                BOServer.get().setASDebug(isDebug);
                FragmentHelper.get().setASDebug(isDebug);
                break;
            case "remote_view.debug":
                // Remote-view debug is only saved, with the same false default for a missing
                // extra.
                SPHelper.get().setRemoteViewDebug(intent.getBooleanExtra("enable", false));
                break;
        }
    }
}
