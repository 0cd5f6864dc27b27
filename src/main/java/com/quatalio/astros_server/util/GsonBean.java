package com.quatalio.astros_server.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatalio.astros_server.groupsharing.GroupSharingData;

import java.util.ArrayList;

/**
 * Reads the device lists that the BeamOp client engine sends for group sharing.
 */
public class GsonBean {
    /**
     * A JSON array of devices (gsid, deviceName, mac, ip, state) becomes a list. Callers iterate
     * the result as it is, so an empty text gives an empty list, never null.
     */
    public static ArrayList<GroupSharingData> GsonParsing(String json) {
        ArrayList<GroupSharingData> list = new Gson().fromJson(json, new TypeToken<ArrayList<GroupSharingData>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }
}
