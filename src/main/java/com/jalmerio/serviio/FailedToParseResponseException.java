/*
 * Signals that a server reply could not be parsed. It keeps a cause or a message, but its toast
 * always shows one fixed parse-error string.
 */
package com.jalmerio.serviio;

import android.content.Context;
import android.widget.Toast;

import com.jalmerio.R;

public class FailedToParseResponseException extends ApiException {
	
	private static final long serialVersionUID = -7142111123627074890L;

	public FailedToParseResponseException(Throwable cause) {
		super(cause);
	}

	@Override
	public void showToast(Context ctx) {
		Toast.makeText(ctx, R.string.error_failed_to_parse_response, Toast.LENGTH_SHORT).show();
	}

	public FailedToParseResponseException(String msg) {
		super(msg);
	}
	
}
