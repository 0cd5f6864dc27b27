/*
 * Reads and writes a second settings store, the private SharedPreferences file bjnetwork, through
 * one shared instance. InstanceHolder builds that instance on the first getInstance() call. The
 * constructor takes its context from BOServerService.get(), so that service must be available
 * first. Every save goes through the one shared editor and commit(), which writes to disk before
 * returning.
 */
package com.quatalio.astros_server.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatalio.astros_server.miraair.service.BOServerService;

public class SharedPreferenceHelper {
    public Context context;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    public abstract static class InstanceHolder {
        public static final SharedPreferenceHelper INSTANCE = new SharedPreferenceHelper();

        public static SharedPreferenceHelper get() {
            return INSTANCE;
        }
    }

    public SharedPreferenceHelper() {
        context = BOServerService.get().getApplicationContext();
        preferences = context.getSharedPreferences("bjnetwork", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static SharedPreferenceHelper getInstance() {
        return InstanceHolder.get();
    }


    public String getSecrectKey(){
        // Reads null while unset, as do get32UUID() and getGoogleCastLatestInfo(); the other
        // string getters here fall back to empty text.
        return preferences.getString("SecrectKey", null);
    }

    public void saveSecrectKey(String key){
        editor.putString("SecrectKey", key);
        editor.commit();
    }

    public boolean isMediacodecAysnc() {
        return preferences.getBoolean("mediacodec_aysnc", false);
    }

    public int getAirplayFrame() {
        // Maps the airplay60fps flag to a frame rate: true gives 60, while false or unset gives
        // 30.
        return preferences.getBoolean("airplay60fps", false)?60: 30;
    }


    /**
     * Fixed text, not read from the preferences file.
     */
    public String getDeviceName(){
        return "AS";
    }

    /**
     * secrectKey
     */
    public void saveBJCastSecrectKey(String key){
        editor.putString("BJCastSecrectKey", key);
        editor.commit();
    }
    public String getBJCastSecrectKey(){
        return preferences.getString("BJCastSecrectKey", "");
    }



    /**
     * auth
     */
    public boolean getAuth() {
        return preferences.getBoolean("auth", false);
    }

    /**
     * ScreenCount
     */
    public void setScreenCount(int screenCount){
        editor.putInt("screen_count", screenCount);
        editor.commit();
    }

    public int getScreenCount(){
        // Reads 1 when no count has been saved.
        return preferences.getInt("screen_count", 1);
    }



    /**
     * Google Cast
     */
    public void setGoogleCastLatestInfo(String info){
        editor.putString("google_cast_latest_info", info);
        editor.commit();
    }
    public String getGoogleCastLatestInfo(){
        return preferences.getString("google_cast_latest_info", null);
    }

    /**
     * airplay
     */
    public void saveAirSecrectKey(String key) {
        editor.putString("AirSecrectKey", key);
        editor.commit();
    }
    public String getAirSecrectKey() {
        return preferences.getString("AirSecrectKey", "");
    }

    /**
     * UUID
     */
    public void save32UUID(String uuid) {
        editor.putString("UUID", uuid);
        editor.commit();
    }
    public String get32UUID() {

        return preferences.getString("UUID", null);
    }

}
