/*
 * Wraps the native bj_airplay library. Each init overload stores the Android Context, packs
 * settings into a Properties keyed by the PARA_NAME constants, and calls the native
 * init(Properties). getItemFromSharedPreferences later reads the stored context, so an init
 * overload must run first. enable, disable and setPassword forward to native calls.
 */
package com.ixtavik.cbox.module;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.util.Properties;

public class AirplayModule extends Module {

    public Context context;

    public static final String PARA_NAME_DEVICE_NAME = "name";
    public static final String PARA_NAME_PASSWORD = "password";
    public static final String PARA_NAME_ETHNAME = "ethname";
    public static final String PARA_NAME_KEY_PATH = "key_path";
    public static final String PARA_NAME_KEY_RESOLUTION = "resolution";
    public static final String PARA_NAME_CANT = "cant";
    public static final String PARA_NAME_SECRETE_KEY = "secretkey";
    public static final String PARA_NAME_KEY_ROTATION = "rotation";
    public static final String PARA_NAME_KEY_FRAMERATE = "framerate";


    /**
     * Result codes fall into three ranges: zero, small positive values, and a negative block from
     * -101 to -109.
     */
    public static final int BJ_AIRPLAY_ERROR_SUCCESS = 0;
    public static final int BJ_AIRPLAY_ERROR_PORT_BINDERROR = 1;
    public static final int BJ_AIRPLAY_ERROR_INIT_FAILED = 2;
    public static final int BJ_AIRPLAY_ERROR_INIT_RAOP_FAILED = 3;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_GET_MAC_ERROR  = -101;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_GET_HARDINFO_ERROR = -102;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_MAC_FAILED = -103;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_HARDINFO_FAILED = -104;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_SDKTYPE_FAILED = -105;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_TIME_EXPIRED = -106;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_DECODELICENSE_FAILED = -107;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_OTHER_ERROR  = -108;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_ERROR_EMPTY_CLICENSE  = -109;



    /**
     * Returns value when item is absent from the named private preferences file; throws
     * NullPointerException until an init overload has set context.
     */
    public String getItemFromSharedPreferences(String name,
            String item, String value) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        return mySharedPreference.getString(item, value);
    }

    @Override
    public int getModuleType() {
        return 1;
    }

    public void enable(){
        setEnableCast(true);
    }

    public void disable(){
        setEnableCast(false);
    }

    /**
     * Sends only five settings, with no resolution, frame rate or secret key.
     * Properties.setProperty throws NullPointerException on null, so each getter used here must
     * return non-null.
     */
    public int init(Context context, AirplayModulePara para) {

        this.context = context;
        Properties p = new Properties();
        p.setProperty(PARA_NAME_DEVICE_NAME,para.getName());
        p.setProperty(PARA_NAME_PASSWORD,para.getPassword());
        p.setProperty(PARA_NAME_ETHNAME,para.getEthname());
        p.setProperty(PARA_NAME_CANT,para.getCant());
        p.setProperty(PARA_NAME_KEY_PATH,para.getKeyPath());

        return  init(p);
    }

    public int setPassword(String passwd) {
        // A null password is sent as an empty string; the native call's outcome is not checked, so
        // BJ_AIRPLAY_ERROR_SUCCESS is returned every time.
        String pass = (passwd == null) ? "" : passwd;
        setPasswordMode(false,pass);
        return BJ_AIRPLAY_ERROR_SUCCESS;
    }


    public int initModule(Context context, AirplayModulePara para){
        this.context = context;
        Properties p = new Properties();
        p.setProperty(PARA_NAME_DEVICE_NAME,para.getName());
        p.setProperty(PARA_NAME_PASSWORD,para.getPassword());
        p.setProperty(PARA_NAME_ETHNAME,para.getEthname());
        p.setProperty(PARA_NAME_CANT,para.getCant());
        p.setProperty(PARA_NAME_KEY_PATH,para.getKeyPath());
        // Integers are stored as decimal strings, e.g. Resolution_720P becomes "1"; the frame rate
        // is always "60".
        p.setProperty(PARA_NAME_KEY_RESOLUTION,Integer.toString(para.getPreferResolution()));
        p.setProperty(PARA_NAME_KEY_FRAMERATE,Integer.toString(60));
        // No AirplayModulePara constructor sets secretkey, so setSecretkey must be called first or
        // setProperty throws NullPointerException.
        p.setProperty(PARA_NAME_SECRETE_KEY,para.getSecretkey());
       return init(p);
    }

    public int init(Context context, Properties p, Object userData) {
        // User data and context are stored before the native init call.
        setUserDataObj(userData);
        this.context = context;
        return init(p);
    }

    public int init(Context context, Properties p) {
        return init(context, p, null);
    }

    @Override
    public String getModuleTypeName() {
        return "AirplayModule";
    }


    public final native int init(Properties p);
    public native void fini();
    public native void rename(String name);

    public final native void setEnableCast(boolean enable);
    public native void enableDiscover();
    public native void disableDiscover();
    public native void kickOut(MediaChannel channel);
    
    public native void setPasswordMode(boolean isMode, String password);
    public native void setRenderBuffer(MediaChannel chan, ByteBuffer data, int length);
    public native boolean updateProp(String name, String value);


    static {
        // Runs once when the class is initialized; a load failure throws UnsatisfiedLinkError and
        // leaves the native methods unusable.
        System.loadLibrary("bj_airplay");
    }
}
