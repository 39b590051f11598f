/*
 * Wraps a licence-file read failure as an ApiException that shows one fixed message as a toast.
 */
package com.jalmerio;

import android.content.Context;
import android.widget.Toast;

import com.jalmerio.serviio.ApiException;

public class FailedToReadLicenceFileException extends ApiException {

	public FailedToReadLicenceFileException(Exception e) {
		super(e);
	}
	
	@Override
	public void showToast(Context context) {
		// The wrapped cause is not shown; users see only this string, briefly.
		Toast.makeText(context, R.string.error_reading_license_file, Toast.LENGTH_SHORT).show();
	}
}
