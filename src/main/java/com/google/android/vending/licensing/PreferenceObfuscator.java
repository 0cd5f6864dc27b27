package com.google.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * Values kept in a SharedPreferences file for the licence code: puts are gathered and written by
 * commit(), gets fall back to a default. Written from its callers (LicenseHelper, AppSettings); no
 * served package has it.
 */
public class PreferenceObfuscator {
    private final SharedPreferences mPreferences;
    private final AESObfuscator mObfuscator;
    private SharedPreferences.Editor mEditor;

    public PreferenceObfuscator(SharedPreferences sp, AESObfuscator o) {
        mPreferences = sp;
        mObfuscator = o;
    }

    public void putString(String key, String value) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        mEditor.putString(key, value);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
