/*
 * Holds the plug-in's shared keys and static values and reads and writes two private preference
 * files, one for app data and one for notification records. Each setter writes with commit, which
 * saves synchronously, so the value is on disk when the call returns. Each getter returns "" for a
 * key never stored. Keys are plain strings, so the caller picks the file a key belongs to.
 * Notification repeat counts are stored under NOTIFICATION_REPEAT followed by an id.
 */
package com.games.apps.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys and values shared across the plug-in, and its two preference files: the app data (device
 * profile, account, foreground flag) and the local notification records. A key never stored reads
 * as "".
 */
public class AppStatic {

    public static final String PARAM_CS = "param_cs";
    public static final String PARAM_ORIENT = "param_orient";
    public static final String PARAM_NETWORK = "param_network";
    public static final String PARAM_TAB = "param_tab";
    public static final String PARAM_MAKE = "param_make";
    public static final String PARAM_UA = "param_ua";
    public static final String PARAM_COUNTRY_CODE = "param_country_code";
    public static final String PARAM_LANGCODE = "param_langcode";
    public static final String PARAM_ISD = "param_isd";
    public static final String PARAM_ADID = "param_adid";
    public static final String PARAM_NAME = "param_name";
    public static final String PARAM_EMAIL = "param_email";
    public static final String _isAppInForground = "isAppInForground";
    public static final String NOTIF_IDS = "notif_ids";
    // Prefix of the per-id count of notifications shown.
    public static final String NOTIFICATION_REPEAT = "notification_repeat_";

    // Suffix of the notification actions. NotificationReciever accepts an action only when it
    // equals the "AppId" entry of "AdsDataPrefs", which reads "0" while nothing stored it.
    public static String _APP_ID = "0";
    public static String _USER_AGENT = "NA";
    public static String _ADID = "NA";
    public static boolean appForeground = false;

    /**
     * The file names are the only link to values already on the device, so renaming one leaves
     * earlier values behind in the old file.
     */
    private static final String APP_PREFS = "AppDataPrefs";
    private static final String NOTIFICATION_PREFS = "AppNotificationPrefs";

    public static void setAppDataToPrefs(Context context, String key, String value) {
        // commit returns whether the write succeeded, and that result is dropped here.
        context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getAppDataFromPrefs(Context context, String key) {
        return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setAppNotificationDataToPrefs(Context context, String key, String value) {
        context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getAppNotificationDataFromPrefs(Context context, String key) {
        return context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void deleteAppNotificationDataFromPrefs(Context context, String key) {
        // Removing a key that was never stored leaves the file as it was.
        SharedPreferences.Editor editor = context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The resource id of that name and type in the context's package, or 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        // The lookup happens at run time, so a renamed resource yields 0 here rather than a build
        // error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
