/*
 * Reduces an HTTP response and its body to an HTTP code, a server error code and optional string
 * parameters. An httpCode in the JSON body overrides the transport code. isSuccessful requires
 * both 200 and error code 0, and getServerException wraps any other result.
 */
package com.jalmerio.serviio.configuration.model;

import android.util.Log;

import com.jalmerio.JsonParser;
import com.jalmerio.serviio.FailedToParseResponseException;
import com.jalmerio.serviio.ServerException;
import com.jalmerio.serviio.UnsupportedJsonResponseException;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResult {
	public int httpCode;
	public int errorCode;
	public List<String> parameter;

	public ServerResult(Response response, String responseData) throws FailedToParseResponseException {
		this.httpCode = response.code();
		// A 500 response is recorded with error code 0 and its body is not parsed; isSuccessful
		// still returns false because of the HTTP code.
		if (this.httpCode == 500) {
			this.errorCode = 0;
			return;
		}
		JSONObject serverResult;
		try {
			serverResult = JsonParser.createJSONObject(responseData);
		} catch (FailedToParseResponseException e) {
			// A body that is not JSON is accepted only when the code is 200 and the body contains
			// the literal "<errorCode>0</errorCode>"; otherwise the parse failure is rethrown.
			if ((this.httpCode == 200) && (responseData.contains("<errorCode>0</errorCode>"))) {
				this.errorCode = 0;
				return;
			}
			throw e;
		}
		try {
			if (serverResult.has("httpCode")) {
				this.httpCode = serverResult.getInt("httpCode");
			}
			// optInt yields 0 when errorCode is absent, so a 200 response without that key counts
			// as success.
			this.errorCode = serverResult.optInt("errorCode");
			JSONArray array = serverResult.optJSONArray("parameter");
			// parameter stays null, not empty, when the array is missing or has no elements.
			if ((array != null) && (array.length() > 0)) {
				this.parameter = new ArrayList(array.length());
				for (int i = 0; i < array.length(); i++) {
					this.parameter.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			Log.w("JalmeRio", "[parseServerResult]", e);
			throw new UnsupportedJsonResponseException(e, responseData);
		}
	}

	/**
	 * Returns null on success, so callers must check the result before throwing it.
	 */
	public ServerException getServerException() {
		return isSuccessful() ? null : new ServerException(this);
	}

	public boolean isSuccessful() {
		return (this.httpCode == 200) && (this.errorCode == 0);
	}
}
