// Stand-in for Google Play services' GooglePlayServicesUtil: only the package name constant.
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() { }
}
