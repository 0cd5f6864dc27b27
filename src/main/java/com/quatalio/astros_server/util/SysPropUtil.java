/*
 * Reaches the hidden android.os.SystemProperties get and set methods by reflection. Each Method is
 * looked up once under a class lock and cached in a volatile field, so later calls skip the
 * lookup. Any failure is printed and swallowed.
 */
package com.quatalio.astros_server.util;

import java.lang.reflect.Method;

public class SysPropUtil {
    static volatile public Method getMethod;
    static public String get(String key, String defVal) {
        String value = defVal;
        try {

            if (getMethod == null) {
                synchronized (SysPropUtil.class) {
                    if (getMethod == null) {
                        getMethod = Class.forName("android.os.SystemProperties")
                                .getDeclaredMethod("get", String.class, String.class);
                    }

                }
            }

            if (getMethod != null) {
                // The default is passed to SystemProperties too, and value still holds it if the
                // call throws.
                value = (String) getMethod.invoke(null, key, defVal);
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }

        return value;
    }

    static volatile public Method setMethod;
    static public void set(String key, String value)  {
        try {
            if (setMethod == null) {
                synchronized (SysPropUtil.class) {
                    if (setMethod == null) {
                        setMethod = Class.forName("android.os.SystemProperties")
                                .getDeclaredMethod("set", String.class, String.class);
                    }
                }
            }

            if (setMethod != null) {
                // A failed write is only printed, so callers cannot tell whether the property
                // changed.
                setMethod.invoke(null, key, value);
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

}
