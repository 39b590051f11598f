/*
 * A parse failure for JSON the client does not support. It can keep the offending JSON text for
 * callers through getJson, and it shows its own toast instead of the parent's.
 */
package com.jalmerio.serviio;

import android.content.Context;
import android.widget.Toast;

import com.jalmerio.R;

public class UnsupportedJsonResponseException extends FailedToParseResponseException {
	
	private static final long serialVersionUID = 3875947189076546096L;
	
	/**
	 * Stays null when the exception is built with only a cause or a message.
	 */
	private String mJson;

	public UnsupportedJsonResponseException(Throwable cause) {
		super(cause);
	}

	public UnsupportedJsonResponseException(String msg) {
		super(msg);
	}

	public UnsupportedJsonResponseException(Throwable cause, String json) {
		super(cause);
		mJson = json;
	}

	public UnsupportedJsonResponseException(String msg, String json) {
		super(msg);
		mJson = json;
	}
	
	public String getJson() {
		return mJson;
	}
	
	@Override
	public void showToast(Context ctx) {
		Toast.makeText(ctx, R.string.error_unsupported_json, Toast.LENGTH_SHORT).show();
	}

}
