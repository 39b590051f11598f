package com.jalmerio;

import android.app.Application;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashHelper {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CrashHelper"; 
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false; 
	
	private CrashHelper() { }
	
	/** Add an extra into a log that may be uploaded to crash reporting */
	public static void putExtra(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }


	public static void putExtra(String key, boolean value) {
        putExtra(key, Boolean.toString(value));
    }
    
    public static void removeExtra(String key) {
        // Clears the key by setting it to null, so later reports do not carry it.
        FirebaseCrashlytics.getInstance().setCustomKey(key, (String)null);
    }

	/** Report a non-fatal throwable to crash reporting */
	public static void handleSilentException(Throwable ex) {
	    FirebaseCrashlytics.getInstance().recordException(ex);
	}

	/** Report a non-fatal throwable to crash reporting, adding some additional data to be written with the throwable */
	public static void handleSilentException(Throwable ex, String extraKey, String extraValue) {
		// The extra is set only for the duration of this one report, then removed.
		putExtra(extraKey, extraValue);
	    handleSilentException(ex);
		removeExtra(extraKey);
	}
	
	/** Configure Crashlytics */
	public static void init(Application application) {
		Log.d(TAG, "[init] Initialising Crashlytics. Enabled true");

		// Collection is switched on at every init, regardless of build settings.
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		// Add a few details to be uploaded on all crashes
		putExtra("Build Type", "release");
		putExtra("Enable Logging", false);
	}
}
