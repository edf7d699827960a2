/*
 * Reads the current theme id from a system property through reflection and checks ids against a
 * fixed list. getCurrentThemeId calls getStringSystemProperties and keeps the part before the
 * first semicolon; isStaticTheme compares an id with static_themes.
 */
package com.talletia.floatassist.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThemeUtil {
    public final static String TAG = "ZTE_FLOAT_" + ThemeUtil.class.getSimpleName();

    /**
     * Ids match by exact, case-sensitive equality; order does not matter.
     */
    private static String[] static_themes = {
            "ZT61dd4711e4b02b957161b037", "ZT61dd40d9e4b02b957161b018",
            "ZT61ca7e2de4b02b957161affc", "ZT61ca788be4b02b957161afe7",
            "ZT61ca79f2e4b02b957161afee", "ZT61c973f8e4b02b957161afaa", "ZT61c97951e4b02b957161afb1",
            "ZT61c97bf9e4b02b957161afbf", "ZT61c2e04ae4b02b957161af6f", "ZT61dd41f3e4b02b957161b020",
            "ZT6184f2fbe4b0dd4248db66d9", "ZT60e3fe8ce4b00cf019b244d4"
    };

    public static boolean isStaticTheme(String themeId) {
        // Null or empty ids never match.
        if (TextUtils.isEmpty(themeId)) {
            return false;
        }

        for (int i = 0; i < static_themes.length; i++) {
            if (static_themes[i].equals(themeId)) {
                return true;
            }
        }

        return false;
    }

    public static String getCurrentThemeId() {
        final String keyThemeName = "persist.sys.theme_name";
        String name = getStringSystemProperties(keyThemeName);
        String result = null;
        if (name != null) {
            // Only the text before the first ';' is kept, e.g. "abc;xyz" gives "abc"; a value
            // without ';' is returned whole, and null is returned when the property read failed.
            int pos = name.indexOf(";");
            if (pos != -1) {
                result = name.substring(0, pos);
            } else {
                result = name;
            }
        }
        return result;
    }

    public static String getStringSystemProperties(String key) {
        if (key == null) {
            Log.w(TAG, "getStringSystemProperties, input key is null!!!");
            return null;
        }
        Class systemProperties = null;
        Method get = null;
        try {
            // android.os.SystemProperties is not public SDK API, so it is reached by reflection;
            // if the class or its get(String, String) method is not found, the stack trace is
            // printed and null returned.
            systemProperties = Class.forName("android.os.SystemProperties");
            get = systemProperties.getMethod("get", new Class[]{String.class, String.class});
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            return null;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            // The receiver is null because get is static, and null is the default value; access or
            // invocation errors also give null.
            return (String) get.invoke(null, new Object[]{key, null});
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return null;
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
