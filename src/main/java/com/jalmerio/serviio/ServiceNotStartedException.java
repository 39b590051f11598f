/*
 * Reports that the server is not ready yet, always as a long toast with one fixed message and no
 * cause.
 */
package com.jalmerio.serviio;

import android.content.Context;
import android.widget.Toast;

import com.jalmerio.R;

public class ServiceNotStartedException extends ApiException {

	public ServiceNotStartedException() {
	}

	@Override
	public void showToast(Context ctx) {
		Toast.makeText(ctx, R.string.error_server_not_ready, Toast.LENGTH_LONG).show();
	}

}
