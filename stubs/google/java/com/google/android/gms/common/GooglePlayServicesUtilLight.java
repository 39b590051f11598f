// Stand-in for Google Play services' availability check: answers from whether the package
// com.google.android.gms is installed; the minimum version is not checked.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtilLight {
	private GooglePlayServicesUtilLight() { }

	public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
		try {
			context.getPackageManager().getPackageInfo(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
