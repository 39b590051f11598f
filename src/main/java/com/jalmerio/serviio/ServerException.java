/*
 * Carries an HTTP status and a server error code, taken from a failed reply or from a parsed
 * ServerResult, and maps them to string resources. getErrorMessageResID picks the text from the
 * error code and getMessage builds a plain status line. showToast chooses by HTTP status first and
 * uses the error-code text only for status 400.
 */
package com.jalmerio.serviio;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.ServerResult;
import com.squareup.okhttp.Response;

public class ServerException extends ApiException {
	public static final int ERROR_IP_ADDRESS_INVALID 		= 500;
	public static final int ERROR_TRANSCODING_FOLDER_INVALID= 501;
	public static final int ERROR_IP_ADDRESS_NOT_UNIQUE 	= 502;
	public static final int ERROR_INVALID_ONLINE_RESOURCE_URL = 503;
	public static final int ERROR_REMOTE_USER_PASSWORD_EMPTY	= 504;
	public static final int ERROR_DUPLICATE_SHARED_FOLDERS	= 506;
	public static final int ERROR_INVALID_RBG_HEX_VALUE		= 507;
	public static final int ERROR_INVALID_CHAR_ENCODING		= 508;

	public static final int ERROR_USER_NAME_ALREADY_EXISTS	= 580;
	public static final int ERROR_USER_NAME_EMPTY			= 581;
	public static final int ERROR_PASSWORD_EMPTY			= 582;

	public static final int ERROR_ADVERTISING_SERVICE 		= 602;
	
	public static final int ERROR_INVALID_EDITION 			= 554;
	public static final int ERROR_INVALID_LICENSE_FILE		= 555;

	public static final int ERROR_INVALID_REQUEST			= 700;

	private static final long serialVersionUID = 9168965508284931441L;
	
	/**
	 * mErrorCode is 0 when the server sent no error code or its body could not be parsed;
	 * getMessage then leaves it out.
	 */
	private final int mHttpCode;
	private final int mErrorCode;
	
	public ServerException(Response response, String dataJson) {
		ServerResult serverResult;
		// A 500 reply is not parsed at all: the status is kept and the error code is fixed at 0.
		if (response.code() == 500) {
			mHttpCode = response.code();
			mErrorCode = 0;
		} else {
			int httpCode;
			int errorCode;
			try {
				serverResult = new ServerResult(response, dataJson);
				httpCode = serverResult.httpCode;
				errorCode = serverResult.errorCode;
			} catch (FailedToParseResponseException e) {
				Log.w("JalmeRio", "[ServerException]", e);
				httpCode = response.code();
				errorCode = 0;
			}
			mHttpCode = httpCode;
			mErrorCode = errorCode;
		}
	}
	
	public ServerException(ServerResult serverResult) {
		mHttpCode = serverResult.httpCode;
		mErrorCode = serverResult.errorCode;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public int getErrorMessageResID() {
		int errMsgResID = R.string.error_unknown;
		// A 200 status wins over any error code and maps to the OK text.
		if (mHttpCode == 200) {
			errMsgResID = R.string.ok;
		} else {
			switch (mErrorCode) {
			case ServerException.ERROR_IP_ADDRESS_INVALID:
				errMsgResID = R.string.error_ip_address_invalid;
				break;
			case ServerException.ERROR_TRANSCODING_FOLDER_INVALID:
				errMsgResID = R.string.error_transcoding_folder_invalid;
				break;
			case ServerException.ERROR_IP_ADDRESS_NOT_UNIQUE:
				errMsgResID = R.string.error_ip_address_not_unique;
				break;
			case ServerException.ERROR_INVALID_ONLINE_RESOURCE_URL:
				errMsgResID = R.string.error_online_resource_url_invalid;
				break;
			case ServerException.ERROR_REMOTE_USER_PASSWORD_EMPTY:
			// Both password-empty codes share one message.
			case ServerException.ERROR_PASSWORD_EMPTY:			
				errMsgResID = R.string.error_remote_user_password_empty;
				break;
			case ServerException.ERROR_DUPLICATE_SHARED_FOLDERS:
				errMsgResID = R.string.error_duplicate_shared_folder;
				break;
			case ServerException.ERROR_USER_NAME_ALREADY_EXISTS:
				errMsgResID = R.string.error_user_name_already_exists;
				break;
			case ServerException.ERROR_INVALID_CHAR_ENCODING:
				errMsgResID = R.string.error_invalid_character_encoding;
				break;
			case ServerException.ERROR_ADVERTISING_SERVICE:
				errMsgResID = R.string.error_advertising_service;
				break;
			case ServerException.ERROR_INVALID_EDITION:
				errMsgResID = R.string.error_invalid_edition;
				break;
			case ServerException.ERROR_INVALID_LICENSE_FILE:
				errMsgResID = R.string.error_invalid_license_file;
				break;
			// Codes not listed, including 0 and the user-name-empty, RGB-hex and invalid-request
			// constants, fall back to the unknown-error text.
			default:
				errMsgResID = R.string.error_unknown;
				break;
			}
		}
		return errMsgResID;
	}
	
	public int getHttpCode() {
		return mHttpCode;
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder("HTTP Code : ");
		sb.append(mHttpCode);
		// Example: status 400 with error code 502 gives "HTTP Code : 400 Error Code : 502", and
		// with code 0 just "HTTP Code : 400".
		sb.append((mErrorCode != 0) ? new StringBuilder(" Error Code : ").append(mErrorCode).toString() : "");
		return sb.toString();
	}
	
	/**
	 * Success needs both status 200 and no error code.
	 */
	public boolean isSuccessful() {
		return mHttpCode == 200 && mErrorCode == 0;
	}
	
	@Override
	public void showToast(Context ctx) {
		String errMsg = null;
		switch (mHttpCode) {
		case 200:
			Toast.makeText(ctx, R.string.ok,Toast.LENGTH_SHORT);
			break;
			
		case 400:
			int errResId = getErrorMessageResID();
			if (errResId == R.string.error_bad_request) {
				errMsg = ctx.getString(R.string.error_bad_request) + " (" + getMessage() + ")";
				Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, errResId, Toast.LENGTH_SHORT).show();
			}
			break;
			
		// A 500 always gets the internal-server-error text, whatever the error code.
		case 500:
			Toast.makeText(ctx, R.string.error_internal_server_error, Toast.LENGTH_SHORT).show();
			break;
			
		// Any other status, such as 404, shows the unknown-error text followed by getMessage in
		// brackets.
		default:
			errMsg = ctx.getString(R.string.error_unknown) + " (" + getMessage() + ")";
			Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
}
