/*
 * Runs as a background Android service that pairs a USB-attached pod over a serial link and pushes
 * firmware updates to it through the pod's mass-storage volume. One broadcast receiver handles USB
 * attach and detach, media mount and download-complete events. An attach starts a thread that
 * opens the serial port, probes which command protocol the pod speaks and sends pairing data. A
 * mount starts an AsyncTask that checks the volume, fetches or reuses a firmware image from the
 * OTA server, copies it onto the volume and asks the pod to update. Pod replies arrive in a serial
 * read callback that only writes shared status fields, which the pairing and update code polls
 * with sleeps and timeouts; results go to the UI as broadcast intents.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.Log;

import com.quatalio.astros_server.miraair.service.pod.serial.UsbSerialDevice;
import com.quatalio.astros_server.miraair.service.pod.serial.UsbSerialInterface;
import com.quatalio.astros_server.miraair.service.util.Md5Utils;
import com.quatalio.astros_server.miraair.service.util.NetworkUtils;
import com.quatalio.astros_server.util.SysPropUtil;
import com.quatalio.astros_server.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PodPairAndUpdateService extends Service {
    private final static String TAG = "PodPairAndUpdateService";
    /**
     * USB product names accepted on attach; a device whose getProductName() is not in this list is
     * logged and ignored.
     */
    public final static String SUPPORTED_PRODUCTS[] = {"AP2-11", "AP2-12", "AP4-11", "AP4-12"};  // Column: Product name
    /**
     * Storage volume descriptions that mark a mount as a pod update volume in checkUsbAndUpdate;
     * matched against StorageVolume.getDescription(), not the USB product name.
     */
    public final static String UPDATE_VOLUME_NAMES[] = {"AP2-11", "AP2-12", "AP4-11", "AP4-12"};
    /**
     * Update state written by the read callback from pod replies and by checkUsbAndUpdate when it
     * gives up; OTA_UPDATING means the pod acknowledged an update and no final result has arrived
     * yet.
     */
    public enum UPDATE_STAT {
        STAT_IDLE,
        OTA_SUCCESS,
        OTA_FAILED,
        OTA_UPDATING;
    }

    /**
     * Command protocol the current pod answered with; decided on every attach by
     * PodUpdateAndPairing and read by PodPair and checkUsbAndUpdate to choose between raw JSON
     * writes and framed request ids.
     */
    public enum POD_CMD_STAT {
        UNKNOWN_VERSION,  // Initial
        OLD_POD_CMD,      // AstrosPod old command (pairing/updating)
        NEW_POD_CMD;      // AstrosPod new command (pairing/updating)
    }

    /**
     * Returned from onStartCommand; 1 is the value of Service.START_STICKY, so the system
     * recreates the service after killing it.
     */
    public int mStartMode = 1;       // indicates how to behave if the service is killed
    public long mFwDownloadId = -2; // -2: initial status, -1: invalid, >= 0: valid Id
    /**
     * Download progress code shared with the receiver: 0 before any download, 1 while
     * downloadFirmware waits, 2 when the receiver saw a completed file, 4 on failure from the
     * receiver or the polling loop.
     */
    public int mFwDownloadFinish = 0;
    public int mPodPairResponse = 0;  // 0: default(no response), 1: successful, 2: failed
    /**
     * Serial number of the one pod being handled; empty means none. Set on attach, cleared on
     * detach, and compared in checkUsbAndUpdate to notice a pod swap during a long update.
     */
    public String mAstrosPodSN = "";
    public String mAstrosPodProduct = "";

    public boolean mPodForceUpdate = false;
    /**
     * Set by the read callback when a final update result (1202 or 1203) arrives, cleared before a
     * new update request is sent.
     */
    public boolean bPodUpdateFinish = false;
    public UPDATE_STAT mPodUpdateResponse = UPDATE_STAT.STAT_IDLE;
    public POD_CMD_STAT mPodCmdVersion = POD_CMD_STAT.UNKNOWN_VERSION;

    public UsbManager mUsbManager;
    public StorageManager mStorageManager;
    /**
     * Replaced each time PodUpdateAndPairing or checkUsbAndUpdate opens the device; both
     * sendReqCmd overloads write to whichever port is stored here.
     */
    public UsbSerialDevice mPodSerialPort;
    public UsbDeviceConnection mPodSerialPortConnection;

    public DownloadManager mDownloadManager;

    public PowerManager powerManager = null;
    /**
     * Created in onCreate with reference counting off, so one release frees it however many
     * acquires came before.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Runs the update check for one mounted volume path on a background thread, since that work
     * downloads files and sleeps while polling; the task's result is whatever checkUsbAndUpdate
     * returns.
     */
    public class MediaUpdateTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        public Boolean doInBackground(String... filePath) {
            try {
                return checkUsbAndUpdate(filePath[0]);
            } finally {
                // The pod's serial port, opened for this mount, is closed on every way out
                if (mPodSerialPort != null) {
                    mPodSerialPort.close();
                }
            }
        }
    }

    // Broadcast receiver for USB, media mount and download events
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All registered actions arrive here; the if blocks are independent, and an intent
            // carries one action, so at most one block runs.
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.i(TAG, "ACTION_USB_DEVICE_ATTACHED");
                // Get the device which is attached
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    Log.i(TAG, "device(" + device.getSerialNumber() + ") = " + device.toString());
                    // Only the product name decides support: a device reporting AP2-12 passes, any
                    // other name goes to the else branch.
                    if (Arrays.asList(SUPPORTED_PRODUCTS).contains(device.getProductName())) {
                        // wake up screen
                        Log.i(TAG, "wake up screen");
                        // Acquiring and at once releasing turns the screen on, because the lock
                        // uses ACQUIRE_CAUSES_WAKEUP, and leaves it held only for the screen-off
                        // timeout, as releaseWakeLock re-acquires it with that limit.
                        PodPairAndUpdateService.wakeUpScreen(PodPairAndUpdateService.this);
                        PodPairAndUpdateService.releaseScreenWakeLock(PodPairAndUpdateService.this);

                        // Only one pod is tracked at a time: a second supported device attached
                        // while a serial number is stored is ignored until the first one detaches.
                        if (!mAstrosPodSN.isEmpty()) {
                            Log.i(TAG, "More than one AstrosPod devices are attached. Skip!!!");
                            return;
                        }
                        mAstrosPodSN = device.getSerialNumber();
                        mAstrosPodProduct = device.getProductName();

                        // Permission must already be granted; none is requested here, so without
                        // it the serial number stays recorded but no pairing runs.
                        if (mUsbManager.hasPermission(device)) {
                            // Pairing waits for the pod's answers, so it runs off the main thread
                            new Thread(() -> PodUpdateAndPairing(device)).start();
                        } else {
                            Log.i(TAG, "Don't have USB permission!!");
                        }
                    } else {
                        Log.i(TAG, "Unsupported product name: " + device.getProductName());
                    }
                } else {
                    Log.i(TAG, "device is null");
                }
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Get the device which is detached
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String sn = dev.getSerialNumber();
                Log.i(TAG, "ACTION_USB_DEVICE_DETACHED(" + sn + ")");

                // Detaching an untracked device leaves state alone; detaching the tracked pod
                // frees the slot so the next attach is accepted, and lets checkUsbAndUpdate see
                // that the serial number changed.
                if (mAstrosPodSN.equals(sn)) {
                    mAstrosPodSN = "";
                    mAstrosPodProduct = "";
                    if (mPodForceUpdate) {
                        mPodForceUpdate = false;
                    }
                }
            }
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) { // handle media mount
                Uri path = intent.getData();
                Log.i(TAG, "ACTION_MEDIA_MOUNTED: " + path.getPath());
                // Whether the mounted volume belongs to the pod is decided in the background task
                // by the volume's description and UUID.
                new MediaUpdateTask().execute(path.getPath());
            }
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { // handle download complete
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.i(TAG, "ACTION_DOWNLOAD_COMPLETE: " + downloadId);
                // Completions of other downloads are ignored. Setting mFwDownloadFinish to 2 or 4
                // is what ends the polling loop in downloadFirmware, which runs on another thread.
                if (downloadId == mFwDownloadId) {
                    Uri downloadFileUri = mDownloadManager.getUriForDownloadedFile(downloadId);
                    if (downloadFileUri != null) {
                        mFwDownloadFinish = 2;
                        Log.i(TAG, "Download file finish");
                    } else {
                        mFwDownloadFinish = 4;
                        Log.i(TAG, "Download file fail");
                    }
                }
            }
        }
    };

    public UsbSerialInterface.UsbReadCallback readCallback = new UsbSerialInterface.UsbReadCallback() { ///to receive data
        @Override
        public void onReceivedData(byte[] arg0) {
            try {
                Log.d(TAG, "received data length:" + arg0.length);
                if(arg0.length > 0) {
                    // Each packet starts with a 16-bit little-endian response code: bytes 0xEA,
                    // 0x03 give (0x03 << 8) + 0xEA = 1002. The low byte is masked so it is not
                    // sign-extended, and the short cast keeps the result in 16 bits; bytes after
                    // the first two are ignored.
                    int response = (short) ((arg0[1] << 8) + (arg0[0] & 0xFF));
                    Log.d(TAG, String.format("received response:%d", (short) response));
                    // The callback only sets shared fields that PodPair, PodUpdateAndPairing and
                    // checkUsbAndUpdate poll: 1002 answers the 1001 probe, 1102 and 1103 answer
                    // pairing, 1204 acknowledges an update request, 1202 and 1203 report its end.
                    // Other codes change nothing.
                    if (response == 1002) {
                        Log.d(TAG, "received serial port ack");
                        mPodCmdVersion = POD_CMD_STAT.NEW_POD_CMD;
                    } else if (response == 1203) {
                        bPodUpdateFinish = true;
                        mPodUpdateResponse = UPDATE_STAT.OTA_FAILED;
                        Log.d(TAG, "received UPDATE failure.");
                    } else if (response == 1202) {
                        bPodUpdateFinish = true;
                        mPodUpdateResponse = UPDATE_STAT.OTA_SUCCESS;
                        Log.d(TAG, "received UPDATE success.");
                    } else if (response == 1204) {
                        mPodUpdateResponse = UPDATE_STAT.OTA_UPDATING;
                        Log.d(TAG, "received pod ack for update.");
                    } else if (response == 1102) {
                        mPodPairResponse = 1;
                        Log.d(TAG, "received pod pair success.");
                    } else if (response == 1103) {
                        mPodPairResponse = 2;
                        Log.d(TAG, "received pod pair fail.");
                    }
                }
            } catch (Exception ecx) {
                // Any exception, for instance an index error on a one-byte packet, is printed and
                // that packet dropped.
                ecx.printStackTrace();
            }
        }
    };

    /**
     * Binding is not offered; the service only runs as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "PodPairAndUpdateService is created");
        SysPropUtil.set("vendor.buffettctl.state", "3");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired,
        // which is how an attached pod wakes the display.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK|
                                            PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName());
        wakeLock.setReferenceCounted(false);

        mUsbManager = (UsbManager) getSystemService(this.USB_SERVICE);
        mStorageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Registering a new BroadCast receiver
        IntentFilter usbfilter = new IntentFilter();
        usbfilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbfilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // With a data scheme set, this filter only matches intents whose data is a file URI, as
        // MEDIA_MOUNTED carries; an IntentFilter with a scheme rejects intents without data, so
        // the USB and download actions need their own filters.
        mediaFilter.addDataScheme("file");

        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The same receiver is registered once per filter; the single unregisterReceiver in
        // onDestroy removes every registration of it.
        registerReceiver(usbReceiver, usbfilter);
        registerReceiver(usbReceiver, mediaFilter);
        registerReceiver(usbReceiver, downloadFilter);

        // permitAll lifts StrictMode limits for the calling thread, the main thread that runs
        // onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(usbReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return mStartMode;
    }

    // Send plain-text commands to AstrosPod.
    public boolean sendReqCmd(short id, String msg) { //id = request id, msg = request text message
        Log.i(TAG, "send Request Msg.");
        // Frames the request as the 2-byte id, low byte first, then the message bytes in the
        // default charset: id 1101 (0x044D) with "#{}" gives 0x4D, 0x04, '#', '{', '}'. Unlike the
        // id-only overload it writes without an isOpen check and returns true.
        byte[] msgBytes = msg.getBytes();
        byte[] byteArray = new byte[msgBytes.length + 2];
        byte[] cmd = new byte[2];
        cmd[0] = (byte) (id & 0xff);
        cmd[1] = (byte) ((id >> 8) & 0xff);
        System.arraycopy(cmd, 0, byteArray, 0, 2);
        System.arraycopy(msgBytes, 0, byteArray, 2, msgBytes.length);
        mPodSerialPort.write(byteArray);
        return true;
    }

    /**
     * Sends only the 2-byte little-endian id, so 1001 (0x03E9) becomes 0xE9, 0x03; returns false
     * without writing when the port is closed.
     */
    public boolean sendReqCmd(short id) { //id = request id
        Log.i(TAG, "send Request command.");
        byte[] cmd = new byte[2];
        cmd[0] = (byte) (id & 0xff);
        cmd[1] = (byte) ((id >> 8) & 0xff);
        if(mPodSerialPort.isOpen()){
            mPodSerialPort.write(cmd);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Blocks the calling thread until this download ends, so it must run off the main thread,
     * where the receiver's DOWNLOAD_COMPLETE handling lets it finish. Returns true only when the
     * receiver marked the file done (code 2); an empty URL, a download already in progress, a
     * failed download or lost connectivity give false.
     */
    public final Boolean downloadFirmware(String firmwareUrl) {
        Boolean bFirmwareUpdated = false;
        if ((firmwareUrl == null) || firmwareUrl.isEmpty()) {
            return bFirmwareUpdated;
        }

        // A value of 1 means another call is still polling, so a second download is not started.
        if (mFwDownloadFinish == 1) {
            return bFirmwareUpdated;
        }

        Log.d(TAG, "Download file: " + firmwareUrl);
        Uri Download_Uri = Uri.parse(firmwareUrl);

        //Create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        String subDir = "podOta";
        String fileName  = "update_ota.img";
        // The product name is appended to the file name, so each model keeps its own cached image,
        // such as podOta/update_ota.imgAP4-11 in the app's external Downloads directory;
        // checkUsbAndUpdate builds the same path to find it.
        String subPath = subDir + "/" + fileName + mAstrosPodProduct;
        Log.d(TAG, "subPath: " + subPath);

        //Set the local destination for the downloaded file to a path within the application's external files directory
        request.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, subPath);

        //Enqueue download and save into referenceId
        mFwDownloadId = mDownloadManager.enqueue(request);
        mFwDownloadFinish = 1;
        Log.d(TAG, "mFwDownloadId: " + mFwDownloadId);

        // Every 10 seconds the OTA server is asked for the version again; an empty answer is taken
        // as lost connectivity, so the download is removed, marked 4, and bFirmwareUpdated set so
        // the check below returns false.
        while (mFwDownloadFinish == 1) {
            Log.d(TAG, "Downloading...");
            if (getFirmwareVersion(mAstrosPodProduct).isEmpty()) {
                mDownloadManager.remove(mFwDownloadId);
                mFwDownloadFinish = 4;
                bFirmwareUpdated = true;
                Log.d(TAG, "Network Disconnect from OTA server!!!");
                break;
            }
            try {
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ((mFwDownloadFinish == 2) && !bFirmwareUpdated) {
            Uri target_file = mDownloadManager.getUriForDownloadedFile(mFwDownloadId);
            Log.d(TAG, "Download OK: " + target_file.toString());
            return true;
        } else {
            Log.d(TAG, "Download NG");
            return false;
        }
    }

    // Get Firmware version by polling the OTA server
    public final String getFirmwareVersion(String productName) {
        // Each of these three getters downloads and parses the whole firmware list again; nothing
        // is cached between calls.
        return fetchFirmwareInfo(productName, "version");
    }

    public final String getFirmwareUrl(String productName) {
        return fetchFirmwareInfo(productName, "url");
    }

    public final String getChecksum(String productName) {
        return fetchFirmwareInfo(productName, "checksum");
    }

    /**
     * Reads the first line of the kernel's operstate file for eth0; only the trimmed text up
     * counts, and a missing file or read error gives false.
     */
    public final boolean isEthernetUp() {
        try {
            File file = new File("/sys/class/net/eth0/operstate");
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String operstate = reader.readLine();
                reader.close();
                return "up".equals(operstate.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up one string field of one model in the OTA server's JSON array: for
     * [{"model":"AP2-11","version":"2.0",...}] with AP2-11 and version it returns 2.0. Empty
     * arguments, no network path, a read failure, an empty body, no matching model or a JSON error
     * all yield an empty string, which callers treat as no data.
     */
    public final String fetchFirmwareInfo(String productName, String key) {
        if ((productName == null) || productName.isEmpty() || (key == null) || key.isEmpty()) {
            return "";
        }

        String firmwareInfo = "";

        // When Util.getWifiStatus() returns 1 and eth0 is not up, the connection is treated as
        // intranet-only and the server is not contacted.
        if (Util.getWifiStatus() == 1 && !PodPairAndUpdateService.this.isEthernetUp()) {
            Log.i("NetworkCheck", "Now is intranet!");
            return "";
        }
        Log.i("NetworkCheck", "Now is internet!");

        String firmwareList = "";
        // The server address can be overridden through the persist.pod.ota_url system property.
        String otaServerUrl = SysPropUtil.get("persist.pod.ota_url", "https://pod-ota.example/released/pod_fw.json");  // OTA server
        try {
            URL url = new URL(otaServerUrl);

            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));

            String temp;
            // Lines are joined without separators, which JSON parsing tolerates.
            while ((temp = br.readLine()) != null)
                firmwareList += temp;
            br.close();
        } catch (IOException e) {
            Log.d(TAG, "Get AstrosPod FW json file fail!!!");
            e.printStackTrace();
            return "";
        }

        if (!firmwareList.isEmpty()) {
            try {
                JSONArray firmwareArray = new JSONArray(firmwareList);
                boolean bFound = false;
                for (int i = 0; i < firmwareArray.length(); i++) {
                    JSONObject object = firmwareArray.getJSONObject(i);
                    String model = object.getString("model");
                    if (model.equals(productName)) {
                        // Only the first object with a matching model is used; if it lacks the
                        // key, getString throws and the catch below leaves the result empty.
                        firmwareInfo = object.getString(key);
                        bFound = true;
                        break;
                    }
                }
                // No matching model: no info
                if (!bFound) {
                    firmwareInfo = "";
                }
            } catch (Exception ex) {
                Log.d(TAG, "Get AstrosPod FW " + key + " fail!!!");
                ex.printStackTrace();
            }
        }

        Log.d(TAG, "Get AstrosPod FW " + key + ": " + firmwareInfo);
        return (firmwareInfo);
    }

    public static void wakeUpScreen(PodPairAndUpdateService context) {
        context.acquireWakeLock();
    }

    public static void releaseScreenWakeLock(PodPairAndUpdateService context) {
        context.releaseWakeLock();
    }

    /**
     * Holds the lock with no timeout; releaseWakeLock is what bounds how long the screen stays on.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            return;
        }
        Log.d(TAG, "acquireWakeLock");
        wakeLock.acquire();
    }

    // Releases the wake lock, then holds it again for the screen-off timeout
    public final void releaseWakeLock() {
        if (wakeLock != null) {
            Log.d(TAG, "releaseWakeLock");
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            try {
                // After the release the lock is taken again for the user's screen-off timeout in
                // milliseconds, so 60000 keeps the screen on one more minute; Integer.MAX_VALUE
                // skips the re-acquire, and a failed settings read leaves the lock released.
                int screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                if (screenOffTimeout < Integer.MAX_VALUE) {
                    wakeLock.acquire(screenOffTimeout);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies only when dst is missing or its MD5 differs from src, so an identical image already
     * on the volume is not rewritten; a missing src does nothing. dst is deleted first and the
     * bytes moved with one transferTo call, with both channels closed by try-with-resources.
     */
    public static void copyFile(File src, File dst) throws IOException {

        if (src.exists()) {
            if (!dst.exists() || !Md5Utils.getMd5sum(src.getAbsolutePath()).equals(Md5Utils.getMd5sum(dst.getAbsolutePath()))) {
                Log.d(TAG, "copy file: " + src.getAbsolutePath() + ", " + dst.getAbsolutePath());
                if (dst.exists()) {
                    dst.delete();
                }
                try (FileChannel inChannel = new FileInputStream(src).getChannel();
                     FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                }
            }
        }
    }

    /**
     * Deletes a directory tree depth-first. Returns true when it is gone or never existed, false
     * for null, a plain file, or the first entry that cannot be deleted, which stops the walk and
     * leaves the rest in place.
     */
    public static boolean removeDirectory(File directory) {
        if (directory == null)
            return false;
        if (!directory.exists())
            return true;
        if (!directory.isDirectory())
            return false;

        String[] list = directory.list();

        if (list != null) {
            for (int i = 0, len = list.length; i < len; i++) {
                File entry = new File(directory, list[i]);

                if (entry.isDirectory()) {
                    if (!removeDirectory(entry))
                        return false;
                } else {
                    if (!entry.delete())
                        return false;
                }
            }
        }
        return directory.delete();
    }

    /**
     * Sends this host's network details to the pod as "#" plus a JSON object and reports the
     * outcome through POD_PAIRING, POD_PAIRING_FINISH or POD_PAIRING_FAIL broadcasts. Expects
     * mPodSerialPort open with readCallback attached and mPodCmdVersion already probed, as
     * PodUpdateAndPairing arranges.
     */
    public void PodPair(UsbDevice serialDevice) {
        Log.i(TAG, "Run pair process");
        // Send pairing Intent to inform UI update
        Intent pairingIntent = new Intent();
        pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING");

        JSONObject jsonObj = NetworkUtils.getPodPairingInfo(PodPairAndUpdateService.this, "0.0.0.0");

        try {
            String intraHotspotName = jsonObj.optString("essid");
            String targetIP = jsonObj.optString("target_addr");

            // The ADB and mass-storage enable flags are one-shot: each non-empty property is
            // cleared and its value passed in the pairing JSON, so it reaches only the next pod
            // paired.
            String usbAdbEnable = SysPropUtil.get("persist.pod.enable_adb", "");
            String usbMassStorageEnable = SysPropUtil.get("persist.pod.enable_ums", "");
            if (!usbAdbEnable.isEmpty()) {
                SysPropUtil.set("persist.pod.enable_adb", "");
                jsonObj.put("usb_adb_en", usbAdbEnable);
            }
            if (!usbMassStorageEnable.isEmpty()) {
                SysPropUtil.set("persist.pod.enable_ums", "");
                jsonObj.put("usb_ums_en", usbMassStorageEnable);
            }

            String strData = "#" + jsonObj.toString();
            Log.d(TAG, "strData = " + strData);

            int timeoutCount = 0;
            mPodPairResponse = 0;

            // The old protocol takes the raw JSON text and no reply is awaited, so its result
            // rests only on the network info; the new protocol wraps it in request 1101 and
            // expects 1102 or 1103 back.
            if (mPodCmdVersion == POD_CMD_STAT.OLD_POD_CMD) {
                // Old API flow
                mPodSerialPort.write(strData.getBytes());
            } else {
                // New API flow
                boolean bSend = this.sendReqCmd((short) 1101, strData);
                if (!bSend) {
                    Log.i(TAG, "pair request failed");
                    pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING_FAIL");
                    this.sendBroadcast(pairingIntent);
                    return;
                }
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.sendBroadcast(pairingIntent);
            Log.i(TAG, "AstrosPod is pairing");

            // mPodPairResponse was reset to 0 before sending, so only a reply to this request ends
            // the wait early; counts 0 through 8 at 500 ms allow about 4.5 s after the first 500
            // ms pause.
            while ((mPodPairResponse == 0) && (timeoutCount <= 8)) {
                timeoutCount++;
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING_FAIL");
                    this.sendBroadcast(pairingIntent);
                    e.printStackTrace();
                }
            }

            // A missing essid or target_addr fails on both protocols; on the new protocol anything
            // but a 1102 reply, including no reply in time, also fails.
            if (intraHotspotName.isEmpty() || targetIP.isEmpty()) {
                pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING_FAIL");
            } else if ((mPodCmdVersion != POD_CMD_STAT.OLD_POD_CMD) && (mPodPairResponse != 1)) {
                pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING_FAIL");
            } else {
                pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING_FINISH");
            }
            this.sendBroadcast(pairingIntent);
        } catch (Exception e) {
            // Any exception here, JSON errors included, ends in a fail broadcast.
            Log.d(TAG, "AstrosPod is failed");
            pairingIntent.setAction("com.quatalio.astros_server.miraair.POD_PAIRING_FAIL");
            this.sendBroadcast(pairingIntent);
        }

    }

    /**
     * Runs on its own thread per attach. Proceeds only for a device with a CDC data interface and
     * no mass-storage interface; otherwise it returns without pairing. It opens and configures the
     * serial port, starts readCallback, waits out any update still running, probes the protocol,
     * pairs, and closes the port.
     */
    public void PodUpdateAndPairing(UsbDevice USBDevice) {
        Log.d(TAG, "USB SN = " + USBDevice.getSerialNumber());
        boolean cdc_found = false;
        boolean mass_storage_found = false;

        for (int i = 0; i < USBDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = USBDevice.getInterface(i);

            if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                Log.d(TAG, "Found CDC interface");
                cdc_found = true;
            }

            if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                Log.d(TAG, "Found MASS STORAGE interface");
                mass_storage_found = true;
            }
        }
        
        if(cdc_found == false || mass_storage_found == true){
            return;
        }

        mPodSerialPortConnection = mUsbManager.openDevice(USBDevice);

        mPodSerialPort = UsbSerialDevice.createUsbSerialDevice(USBDevice, mPodSerialPortConnection);
        Log.d(TAG, "Open serial port....");

        boolean flag = false;
        flag = SetComPort(mPodSerialPort);
        if (flag == false) {
            Log.d(TAG, "Open serial port failed");
            return;
        }

        mPodSerialPort.read(readCallback);

        try {
            // While an earlier update is still running, waits up to 6 s in 1 s steps; once the
            // state leaves OTA_UPDATING it sleeps 4 s more before talking to the pod, and if the 6
            // s pass first it proceeds anyway.
            if (mPodUpdateResponse == UPDATE_STAT.OTA_UPDATING) {
                Log.d(TAG, "pod still under update process, pair process need to wait for updating finish");
                long timeout = (6 * 1000) + System.currentTimeMillis();
                while (System.currentTimeMillis() <= timeout) {
                    if (mPodUpdateResponse != UPDATE_STAT.OTA_UPDATING) {
                        Thread.sleep(4000);
                        break;
                    }
                    Thread.sleep(1000);
                }
            }

            // Firstly, distinguish pod SW version
            mPodCmdVersion = (POD_CMD_STAT.UNKNOWN_VERSION);
            // Probe: request 1001, then wait up to 3 s in 500 ms steps for readCallback to see
            // 1002 and set NEW_POD_CMD; without that reply the pod is marked OLD_POD_CMD before
            // PodPair runs.
            this.sendReqCmd((short) 1001); // send request serial port ack to AstrosPod
            long timeout = (3 * 1000) + System.currentTimeMillis();
            while (System.currentTimeMillis() <= timeout) {
                Log.d(TAG, "waiting for serial port response.........");

                if (mPodCmdVersion != POD_CMD_STAT.UNKNOWN_VERSION) {
                    break;
                }
                Thread.sleep(500);
            }
            if (mPodCmdVersion != POD_CMD_STAT.NEW_POD_CMD) {
                mPodCmdVersion = (POD_CMD_STAT.OLD_POD_CMD);
            }
            Log.d(TAG, "pod command ver: " + mPodCmdVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PodPair(USBDevice);

        mPodSerialPort.close();
    }

    /**
     * Reopens the port from scratch, closing it first if open, then sets 1,500,000 baud, 8 data
     * bits, no parity and no flow control; returns false when open fails, and callers then stop
     * before attaching readCallback.
     */
    public boolean SetComPort(UsbSerialDevice comPort) {
        if (comPort.isOpen()) {
            comPort.close();
        }

        if (comPort.open()) {
            comPort.setBaudRate(1500000);
            comPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
            comPort.setParity(UsbSerialInterface.PARITY_NONE);
            comPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles one mounted volume. Returns true when there is nothing to do or the update request
     * was sent, false when a step fails or a pending update ends in failure or timeout. Firmware
     * failures are sent to the pod as 1211 after the download step, 1221 after the checksum step
     * or 1231 after the copy, and to the UI as POD_UPDATE_FAILED.
     */
    public Boolean checkUsbAndUpdate(String filePath) {
        // Snapshot of the tracked serial number, compared before copying so that a pod detached or
        // swapped during the download makes the method return before the volume is written.
        String previousId = mAstrosPodSN;

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        UsbDevice device = null;
        for (UsbDevice usbDevice : deviceList.values()) {
            if (mAstrosPodSN.equals(usbDevice.getSerialNumber())) {
                device = usbDevice;
                break;
            }
        }
        // No tracked pod among the attached devices means the mount is unrelated, which counts as
        // success.
        if (device == null) {
            Log.i(TAG, "No matched AstrosPod to update");
            return true;
        } else {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);

                if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    Log.d(TAG, "Found CDC interface");

                    // Only a CDC data interface opens the serial port; from then on the pod's
                    // replies reach readCallback while this method runs.
                    mPodSerialPortConnection = mUsbManager.openDevice(device);

                    mPodSerialPort = UsbSerialDevice.createUsbSerialDevice(device, mPodSerialPortConnection);
                    boolean flag = false;
                    flag = SetComPort(mPodSerialPort);
                    if (flag == false) {
                        Log.d(TAG, "Open serial port failed");
                        return false;
                    }
                    mPodSerialPort.read(readCallback);
                }
                if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    Log.d(TAG, "Found MASS STORAGE interface");
                }
            }
        }

        int timeout = 0;
        // An update acknowledged earlier is still pending, so this mount only waits for its
        // result, checked every second: success or failure is broadcast and resets the state to
        // STAT_IDLE, and after 120 checks with no result failure is reported. Only success returns
        // true.
        if (mPodUpdateResponse == UPDATE_STAT.OTA_UPDATING) {
            Log.i(TAG, "AstrosPod is under updating process. !!!");
            Intent updateIntent = new Intent();
            while (true) {
                UPDATE_STAT response = mPodUpdateResponse;
                if (response == UPDATE_STAT.OTA_UPDATING) {
                    Log.i(TAG, "Waiting for update response !!!");
                    try {
                        Thread.sleep(1000); //pause the thread 1sec
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeout++;
                } else if (response == UPDATE_STAT.OTA_SUCCESS) {
                    Log.i(TAG, "success updating. !!!");
                    updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FINISH");
                    this.sendBroadcast(updateIntent);
                    mPodUpdateResponse = UPDATE_STAT.STAT_IDLE;
                    return true;
                } else if (response == UPDATE_STAT.OTA_FAILED) {
                    Log.d(TAG, "failed to update POD");
                    updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FAILED");
                    this.sendBroadcast(updateIntent);
                    mPodUpdateResponse = UPDATE_STAT.STAT_IDLE;
                    break;
                }
                if (timeout == 120) {
                    Log.d(TAG, "timeout: failed to get pod's update result");
                    updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FAILED");
                    this.sendBroadcast(updateIntent);
                    mPodUpdateResponse = UPDATE_STAT.STAT_IDLE;
                    break;
                }
            }

            return false;
        }

        List<StorageVolume> volumeList = mStorageManager.getStorageVolumes();
        Log.i(TAG, "filePath: (" + filePath + ")");
        boolean shouldIgnore = true;
        // A mount counts as a pod update volume when its description is one of UPDATE_VOLUME_NAMES
        // and its UUID appears in the mounted path; any other mount returns true untouched.
        for (StorageVolume volume : volumeList) {
            Log.i(TAG, volume.toString());
            String volumeName = volume.getDescription(getApplicationContext()).trim();
            String volumeId = volume.getUuid();
            Log.i(TAG, "VolName/UUID: (" + volumeName + ") / (" + volumeId + ")");

            if (volumeName != null && volumeId != null) {
                if (Arrays.asList(UPDATE_VOLUME_NAMES).contains(volumeName) && filePath.contains(volumeId)) {
                    Log.i(TAG, "Found a AstrosPod update volume: " + filePath);
                    shouldIgnore = false;
                    break;
                }
            }
        }

        if (shouldIgnore) {
            return true;
        }

        // Inform broadcast receiver of pod updating
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE");
        this.sendBroadcast(updateIntent);

        // Check if it should re-download firmware
        String firmwareUrl = getFirmwareUrl(mAstrosPodProduct);
        Uri downloadSrcUri = Uri.parse(firmwareUrl);
        String filename = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/"
                + "podOta" + "/" + "update_ota.img" + mAstrosPodProduct;
        File fwFile = new File(filename);
        boolean bReDownload = false;
        boolean bFwReady = true;

        // A cached image is reused only if its MD5 equals the checksum the server lists for this
        // product; otherwise it is deleted and downloaded again.
        if (fwFile.exists()) {
            String fileMd5sum = Md5Utils.getMd5sum(filename);
            Log.i(TAG, "Existed FW md5 checksum: " + fileMd5sum);
            if (!fileMd5sum.equals(getChecksum(mAstrosPodProduct))) {
                Log.i(TAG, "Existed FW md5 checksum is not correct, download again.");
                fwFile.delete();
                bReDownload = true;
            }
        } else {
            Log.i(TAG, "AstrosPod FW is not exist, download it.");
            bReDownload = true;
        }

        if (bReDownload) {
            // Download the firmware from download url
            bFwReady = downloadFirmware(firmwareUrl);
        }

        if (!bFwReady) {
            fwFile.delete();
            Log.e(TAG, "Download Pod OTA image file fail!!!");
            sendReqCmd((short)1211);
            // Inform progress UI for downloading fail.
            updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FAILED");
            this.sendBroadcast(updateIntent);
            return false;
        }

        String fileMd5sum = Md5Utils.getMd5sum(filename);
        Log.i(TAG, "Downloaded FW md5 checksum: " + fileMd5sum);
        // The checksum is checked again after a download, so an image that does not match the
        // server's checksum is deleted instead of copied.
        if (!fileMd5sum.equals(getChecksum(mAstrosPodProduct))) {
            fwFile.delete();
            Log.e(TAG, "Download Pod OTA image file fail!!!");
            sendReqCmd((short)1221);
            // Inform progress UI for downloading fail.
            updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FAILED");
            this.sendBroadcast(updateIntent);
            return false;
        }

        if (!previousId.equals(mAstrosPodSN)) {
            return true;
        }

        try {
            Log.i(TAG, "Copy the FW image to the filePath");
            // LOST.DIR is removed from the volume root, the image is written there as
            // update_ota.img, and an empty .update file is created beside it; the sync below
            // flushes these writes before the pod is told to update.
            removeDirectory(new File(filePath + "/LOST.DIR"));
            copyFile(fwFile, new File(filePath + "/" + "update_ota.img"));

            Log.i(TAG, "Create a .update file in the filePath");
            File dotUpdateFile = new File(filePath + "/" + ".update"); // Create ".update" file
            dotUpdateFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Copy Pod OTA image file fail!!!");
            sendReqCmd((short)1231);
            // Inform progress UI for copying fail.
            updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FAILED");
            this.sendBroadcast(updateIntent);
            return false;
        }

        syncFileSystem();

        Log.i(TAG, "Send update command to AstrosPod");
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Old protocol: the raw text #{"update":"true"} with no reply awaited. New protocol:
            // request 1201, then wait for the 1204 ack; without it the UI gets POD_UPDATE_FAILED
            // and the state becomes OTA_FAILED.
            if (mPodCmdVersion == POD_CMD_STAT.OLD_POD_CMD) {
                // Old API flow
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("update", "true");
                String strData = "#" + jsonObj.toString();
                Log.d(TAG, "strData = " + strData);
                mPodSerialPort.write(strData.getBytes());
            } else {
                // New API flow
                mPodUpdateResponse = UPDATE_STAT.STAT_IDLE;
                bPodUpdateFinish = false;
                this.sendReqCmd((short) 1201); // send update request to AstrosPod
                // timeout is still 0 here because the waiting branch above always returns, so this
                // allows up to 60 one-second checks.
                while (timeout <= 60) { //timeout = 60s
                    Log.d(TAG, "waiting for ");

                    if (mPodUpdateResponse == UPDATE_STAT.OTA_UPDATING) {
                        Log.d(TAG, "got pod's ack");
                        break;
                    }
                    if (timeout == 60) {
                        Log.d(TAG, "timeout: failed to get pod's ack");
                        updateIntent.setAction("com.quatalio.astros_server.miraair.POD_UPDATE_FAILED");
                        this.sendBroadcast(updateIntent);
                        mPodUpdateResponse = UPDATE_STAT.OTA_FAILED;
                        break;
                    }
                    Thread.sleep(1000); //pause the thread 1sec
                    timeout++;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "AstrosPod update failed");
        }

        // Returns true once the request is out, even when no ack came; a final result arrives
        // later through readCallback and is picked up by a later mount finding OTA_UPDATING.
        mPodSerialPort.close();

        return true;
    }

    // Flush file system buffers with the "sync" command
    public final void syncFileSystem() {
        // Blocks until the external sync command exits; destroy sits in its own try so a failed
        // exec, which leaves process null, still reaches the done log.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sync");
            process.waitFor();
        } catch (Exception e) {
            Log.d(TAG, "[syncFileSystem] sync command failed: " + e.getMessage());
        } finally {
            try {
                process.destroy();
            } catch (Exception e) {
                Log.d(TAG, "[syncFileSystem] destroy process failed: " + e.getMessage());
            }
            Log.d(TAG, "[syncFileSystem] done");
        }
    }
}
