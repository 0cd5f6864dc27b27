/*
 * Advertises the receiver over Bluetooth Low Energy using a manufacturer-data payload built from
 * its IPv4 address and port. The static adapter, the advertising flag and one shared
 * AdvertiseCallback hold the state between calls. startAdvertising resolves the adapter through
 * initAdapter, builds the payload and starts the advertisement. stopAdvertising stops it by
 * passing the same callback object, and the callback clears the flag when a start fails.
 */
package com.velderex.receiver.app;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

import java.net.InetAddress;

import app.log.Logger;
import com.velderex.receiver.airplay.AirPlayBridge;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleAdvertiserUtils {
  public static BluetoothAdapter adapter;
  public static boolean advertising;

  public static BluetoothLeAdvertiser getAdvertiser(BluetoothAdapter adapter) {
    BluetoothLeAdvertiser result = null;
    try {
      // Any exception while getting the advertiser is logged and turned into null, which callers
      // treat as "not available".
      result = adapter.getBluetoothLeAdvertiser();

    } catch (Exception e) {
      Logger.warning("BleAdvertiserUtils", "Cannot get bluetoothLeAdvertiser", e);
    }
    return result;
  }

  /**
   * Starts advertising of AirPlay device
   */
  public static void startAdvertising(Context context, InetAddress ipAddress, int port) {
    try {
      // Repeated calls while already advertising are no-ops, so the port and address cannot change
      // until stopAdvertising runs.
      if (advertising) {
        return;
      }

      initAdapter(context);

      if (adapter != null) {
        if (ipAddress == null) {
          return;
        }

        byte[] addr = ipAddress.getAddress();

        // Only 4-byte (IPv4) addresses are advertised. An IPv6 address returns without
        // advertising.
        if (addr == null || addr.length != 4) {
          return;
        }

        BluetoothLeAdvertiser advertiser = getAdvertiser(adapter);

        if (advertiser != null) {
          int companyID;
          byte[] manData;
          AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(true).build();
          manData = new byte[8];

          // The port and address go in, and the returned value and the 8-byte buffer become the
          // manufacturer ID and data of the advertisement.
          companyID = AirPlayBridge.processBuffer(port, addr, manData);

          AdvertiseData data = new AdvertiseData.Builder().addManufacturerData(companyID, manData)
              .setIncludeDeviceName(false)
              .setIncludeTxPowerLevel(false)
              .build();

          advertiser.startAdvertising(settings, data, advertiseCallback);
          // The flag is set once the request is issued; onStartFailure clears it again.
          advertising = true;
        }
      }
    } catch (Throwable t) {
      Logger.warning("BleAdvertiserUtils", "", t);
    }
  }

  /**
   * Stops advertising of AirPlay device
   */
  public static void stopAdvertising(Context context) {
    try {
      // The flag stays true if the adapter or advertiser cannot be obtained, so a later stop can
      // try again.
      if (advertising) {
        if (adapter != null) {
          BluetoothLeAdvertiser advertiser = getAdvertiser(adapter);

          if (advertiser != null) {
            // The platform identifies the advertisement to stop by this callback instance, so it
            // must be the same object used when starting.
            advertiser.stopAdvertising(advertiseCallback);
            advertising = false;
          }
        }
      }
    } catch (Throwable t) {
      Logger.warning("BleAdvertiserUtils", "", t);
    }
  }

  public static void initAdapter(Context context) {
    // A non-null adapter is kept for the life of the process. When the BluetoothManager is
    // missing, adapter stays null and each call tries again.
    if (adapter == null) {
      BluetoothManager bluetoothManager =
          (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

      if (bluetoothManager == null) {
        Logger.warning("BleAdvertiserUtils", "Cannot get BluetoothManager");
        return;
      }

      adapter = bluetoothManager.getAdapter();
    }
  }

  /**
   * A single shared instance, so that stopAdvertising can refer to the advertisement started
   * earlier.
   */
  public static AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

    @Override public void onStartFailure(int errorCode) {
      super.onStartFailure(errorCode);
      Logger.debug("BleAdvertiserUtils", "errorCode " + errorCode);
      // ALREADY_STARTED means an advertisement is still running, so the flag stays true. Every
      // other error code clears it so that a later start can retry.
      if (errorCode != ADVERTISE_FAILED_ALREADY_STARTED) {
        advertising = false;
      }
    }

    @Override public void onStartSuccess(AdvertiseSettings settingsInEffect) {
      super.onStartSuccess(settingsInEffect);
      Logger.info("BleAdvertiserUtils", "Transmitter succeeded");
    }
  };
}
