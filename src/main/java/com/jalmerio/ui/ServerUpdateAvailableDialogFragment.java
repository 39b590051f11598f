/*
 * Shows a dialog telling the user that a newer server version exists. newInstance copies the
 * current and latest version strings into the fragment arguments, and onCreateDialog reads them
 * back, so the values survive the fragment being recreated. Choosing to ignore the version records
 * it in the default shared preferences under CHECK_SERVER_UPDATES_LAST_VALUE.
 */
package com.jalmerio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.jalmerio.R;
import com.jalmerio.SharedPrefKeys;
import com.jalmerio.serviio.configuration.model.ApplicationResource;

public class ServerUpdateAvailableDialogFragment extends DialogFragment {

	public static final String TAG = "ServerUpdateAvailableDialogFragment";

	public static ServerUpdateAvailableDialogFragment newInstance(ApplicationResource appConfig) {
		ServerUpdateAvailableDialogFragment dialog = new ServerUpdateAvailableDialogFragment();
		Bundle args = new Bundle();
		args.putString("currentVersion", appConfig.getVersion());
		args.putString("latestVersion", appConfig.updateVersionAvailable);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String currentVersion = getArguments().getString("currentVersion");
		final String latestVersion = getArguments().getString("latestVersion");
		Resources res = getResources();
		// For current 1.2 and latest 1.3 the message is the update text, a blank line, then
		// "<current label> 1.2" and "<latest label> 1.3" on separate lines.
		String message = res.getString(R.string.server_update_available)
				+ "\n\n" + res.getString(R.string.version_current) + " "
				+ currentVersion + "\n"
				+ res.getString(R.string.version_latest) + " " + latestVersion;
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.server_update_available_title)
				.setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							// OK only closes the dialog and records nothing.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						})
				.setNegativeButton(R.string.ignore_this_version,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The click can arrive after the fragment has been detached, and
								// without an activity there is no context for reaching the
								// preferences.
								if (getActivity() != null) {
									SharedPreferences sharedPreferences = PreferenceManager
											.getDefaultSharedPreferences(getActivity());
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putString(SharedPrefKeys.CHECK_SERVER_UPDATES_LAST_VALUE,
											latestVersion);
									// apply writes in the background, so the click handler does
									// not wait for the disk.
									editor.apply();
								}
							}
						})
				.setCancelable(false)
				.create();
		return dialog;
	}
}
