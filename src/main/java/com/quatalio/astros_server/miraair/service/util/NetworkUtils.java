package com.quatalio.astros_server.miraair.service.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.quatalio.astros_server.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * What a pod needs to reach the box: "essid", the box's hotspot name ("" when it has none), and
     * "target_addr", the box's Wi-Fi address, or defaultIp when it has none.
     */
    public static JSONObject getPodPairingInfo(Context context, String defaultIp) {
        JSONObject info = new JSONObject();
        String essid = "";
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration config = (WifiConfiguration) wm.getClass().getMethod("getWifiApConfiguration").invoke(wm);
            if (config != null && config.SSID != null) {
                essid = config.SSID;
            }
        } catch (Exception e) {
            Log.e("NetworkUtils", "getPodPairingInfo: " + e);
        }
        String ip = Util.getWiFiIp();
        try {
            info.put("essid", essid);
            info.put("target_addr", ip == null ? defaultIp : ip);
        } catch (JSONException ignored) {
        }
        return info;
    }
}
