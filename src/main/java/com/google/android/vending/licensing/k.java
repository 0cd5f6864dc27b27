package com.google.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * AppSettings' PreferenceObfuscator with typed values: a(key, default) reads, b(key, value)
 * writes, a() commits the writes. Numbers are kept as text.
 */
public class k extends PreferenceObfuscator {
    public k(SharedPreferences sp, a_2 o) {
        super(sp, o);
    }

    public String a(String key, String defValue) {
        return getString(key, defValue);
    }

    public void b(String key, String value) {
        putString(key, value);
    }

    public long a(String key, long defValue) {
        return Long.parseLong(getString(key, String.valueOf(defValue)));
    }

    public void b(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public int a(String key, int defValue) {
        return Integer.parseInt(getString(key, String.valueOf(defValue)));
    }

    public void b(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void a() {
        commit();
    }
}
