// Stand-in for Firebase Crashlytics: no network, keeps custom keys in memory and logs recorded
// exceptions with android.util.Log. Only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private final Map<String, String> mKeys = new LinkedHashMap<>();
	private volatile boolean mCollectionEnabled;

	private FirebaseCrashlytics() { }

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		synchronized (mKeys) {
			Log.w(TAG, "recordException (collection " + (mCollectionEnabled ? "on" : "off") + ") keys=" + mKeys, throwable);
		}
	}

	/** A null value removes the key. */
	public void setCustomKey(String key, String value) {
		synchronized (mKeys) {
			if (value == null)
				mKeys.remove(key);
			else
				mKeys.put(key, value);
		}
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		mCollectionEnabled = enabled;
	}
}
