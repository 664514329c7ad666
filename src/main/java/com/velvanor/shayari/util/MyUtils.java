/*
 * Static helpers over one preferences file. saveUpdatedTS and isUpdateContent work as a pair on
 * the same key: save after a successful refresh, then ask before the next one.
 */
package com.velvanor.shayari.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the server URL and keeps the time of each cache's last refresh in the "MyPREFERENCES"
 * preferences.
 */
public class MyUtils {

    /**
     * Cached server data older than this is fetched again.
     */
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;

    /**
     * The same file name the rest of the app uses, so all of them share one set of keys.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until remote config has stored "server_url".
     */
    public static String getServerURL(Context context) {
        return getPreferences(context).getString("server_url", null);
    }

    public static void saveUpdatedTS(Context context, String key) {
        // commit writes synchronously, so an isUpdateContent call right after it on the same key
        // sees the new time.
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).commit();
    }

    /**
     * True when no time is stored under key or the stored one is older than the refresh interval.
     */
    public static boolean isUpdateContent(Context context, String key) {
        SharedPreferences sharedpreferences = getPreferences(context);
        // Example: with stored time t, a current time of t + 3,600,000 ms gives false and t +
        // 3,600,001 gives true; a clock set back makes the difference negative, which also gives
        // false.
        return !sharedpreferences.contains(key)
                || System.currentTimeMillis() - sharedpreferences.getLong(key, 0) > REFRESH_INTERVAL;
    }
}
