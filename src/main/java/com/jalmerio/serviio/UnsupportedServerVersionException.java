/*
 * Reports a server version the client cannot work with, either too old for a feature or newer than
 * expected, and shows it as a long toast built from template strings.
 */
package com.jalmerio.serviio;

import android.content.Context;
import android.widget.Toast;

import com.jalmerio.R;

public class UnsupportedServerVersionException extends ApiException {

	private static final long serialVersionUID = -1449514562859700313L;
	private final String mVersion;
	private final boolean mServerTooNew;
	private final int mFeatureStringResId;

	public UnsupportedServerVersionException(String version) {
		// Without a feature, the app name fills the FEATURE slot.
		this(version, false, R.string.app_name);
	}

	public UnsupportedServerVersionException(String version, boolean serverTooNew) {
		this(version, serverTooNew, R.string.app_name);
	}

	public UnsupportedServerVersionException(String version, int featureStringResId) {
		this(version, false, featureStringResId);
	}

	public UnsupportedServerVersionException(String version, boolean serverTooNew, int featureId) {
		mVersion = version;
		mServerTooNew = serverTooNew;
		mFeatureStringResId = featureId;
	}

	public String getServerVersion() {
		return mVersion;
	}

	public boolean isServerTooNew() {
		return mServerTooNew;
	}

	@Override
	public void showToast(Context ctx) {
		String errMessage;
		
		// Too old: the FEATURE, REQUIRED_VERSION and CURRENT_VERSION placeholders are replaced,
		// and the required version is always SERVIIO_SERVER_MIN, even when a feature id was given.
		if (!mServerTooNew) {
			errMessage = ctx.getString(R.string.error_server_version_too_old_full)
							.replace("FEATURE", ctx.getString(mFeatureStringResId))
							.replace("REQUIRED_VERSION", ServerFeatures.SERVIIO_SERVER_MIN)
							.replace("CURRENT_VERSION", mVersion);
		} else {
			// Too new: only the current version is filled in.
			errMessage = ctx.getString(R.string.warning_server_version_too_new_full)
							.replace("CURRENT_VERSION", mVersion);
		}
		
		Toast.makeText(ctx, errMessage, Toast.LENGTH_LONG).show();
	}

}
