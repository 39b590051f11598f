// Stand-in for the Google Analytics Tracker: sends nothing, logs each hit at debug level unless
// the app has opted out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";

	private final GoogleAnalytics mAnalytics;
	private final Map<String, String> mParams = new HashMap<>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mParams.put("&tid", trackingId);
	}

	/** Sets a parameter sent with every later hit; a null value clears it. */
	public synchronized void set(String key, String value) {
		if (value == null)
			mParams.remove(key);
		else
			mParams.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		if (mAnalytics.getAppOptOut())
			return;
		Map<String, String> hit = new HashMap<>(mParams);
		hit.putAll(params);
		Log.d(TAG, "hit " + hit);
	}
}
