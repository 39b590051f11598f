/*
 * Checks whether Google Play services is usable on the device, and turns both the status code and
 * the installed package's version into short display strings.
 */
package com.jalmerio.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

public class GooglePlayServicesUtils {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, 12451000);
    }

    public static String getGooglePlayServicesAvailability(Context context) {
        return getGooglePlayServicesAvailability(isGooglePlayServicesAvailable(context));
    }

    /**
     * Only SUCCESS and SERVICE_VERSION_UPDATE_REQUIRED get their own text; every other status code
     * reads "Not Available".
     */
    public static String getGooglePlayServicesAvailability(int result) {
        String googlePlayServicesAvailability;

        switch (result) {
            case ConnectionResult.SUCCESS:
                googlePlayServicesAvailability = "Available";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googlePlayServicesAvailability = "Update required";
                break;
            default:
                googlePlayServicesAvailability = "Not Available";
        }

        return googlePlayServicesAvailability;
    }

    public static String getGooglePlayServicesVersion(Context context) {
        try {
            String[] versionNumberValues = context.getPackageManager()
                    .getPackageInfo(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0)
                    .versionName.split(" ");
            // Keeps the text before the first space of the version name, for example "1.2.3 (abc)"
            // gives "1.2.3". Any failure, including a package that is not installed, returns "-1".
            return versionNumberValues[0];
        } catch (Exception e) {
            return "-1";
        }
    }
}
