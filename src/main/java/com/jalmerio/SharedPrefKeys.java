/*
 * Holds the key strings under which settings are stored in the default SharedPreferences. Changing
 * a string here leaves any value saved under the old key unread. DISPLAY_MAIN_TAB_ORDER is read by
 * Utility.getTabs as a colon-separated list. DISPLAY_THEME is read by ThemeUtils, which defaults
 * to "LIGHT" and compares against "DARK".
 */
package com.jalmerio;

public class SharedPrefKeys {
    public static final String AUTO_CONNECT = "autoConnect";
    public static final String ADVANCED_TRACK_USAGE = "advancedTrackUsage";
    public static final String HIDE_UNKNOWN_DEVICES = "displayHideDeviceGenricPref";
    public static final String NOTIFICATION_VIBRATE = "notificationVibratePref";
    public static final String NOTIFICATION_SOUND = "notificationSoundPref";
    public static final String NOTIFICATION_LED = "notificationLEDPref";
    public static final String CHECK_SERVER_UPDATES = "checkServerUpdatesPref";
    public static final String CHECK_SERVER_UPDATES_LAST_VALUE = "lastServerUpdateVersionValue";
    public static final String MAXIMUM_KNOWN_SERVER_VERSION = "maxKnownServerVersionValue";
    public static final String DISPLAY_MAIN_TAB_ORDER = "displayMainTabOrder2";
    public static final String DISPLAY_THEME = "theme";
}
