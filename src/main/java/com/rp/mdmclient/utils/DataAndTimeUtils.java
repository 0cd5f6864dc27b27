/*
 * Small bit helpers for day-of-week masks, plus an empty placeholder map.
 */
package com.rp.mdmclient.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DataAndTimeUtils {
    public static int weeksToTimeUtilInt(String week) {
        int weekValue = 0;
        char[] weeks = week.toCharArray();
        for (char dayOfWeek : weeks) {
            // Each digit sets its own bit, e.g. "135" gives 2 + 8 + 32 = 42.
            weekValue |= 1 << Character.getNumericValue(dayOfWeek);
        }
        return weekValue;
    }
    public static boolean checkBitValue(byte data, int bitIndex) {
        return ((byte) (data >> bitIndex) & 1) == 1;
    }
    public static Map<String,Object> getDateAndTimeInfomation(Context context){
       return new HashMap<>();
    }
}
