/*
 * Wraps a connection failure and reports it as a long toast whose text depends on the wrapped
 * cause.
 */
package com.jalmerio.serviio;

import android.content.Context;
import android.widget.Toast;

import com.jalmerio.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkException extends ApiException {

	private static final long serialVersionUID = 6477418652550862432L;

	public NetworkException() {
	}

	@Override
	public void showToast(Context ctx) {
		Throwable cause = getCause();

		// With no cause, only the generic connect error is shown.
		if (cause == null) {
			Toast.makeText(ctx, R.string.error_failed_to_connect, Toast.LENGTH_LONG).show();
		} else {
			int errorMsgId = R.string.error_failed_to_connect;
			
			// Socket, unknown-host and timeout causes mean the connection was never opened, so
			// they get the more specific text; any other cause keeps the generic one.
			if (cause instanceof SocketException 
					|| cause instanceof UnknownHostException
					|| cause instanceof ConnectTimeoutException
					|| cause instanceof SocketTimeoutException) 
			{
				errorMsgId = R.string.error_failed_to_open_connection;
			}
			
			// The cause's own message, when present, is appended after a blank line.
			if (cause.getMessage() != null) {
				Toast.makeText(ctx, ctx.getString(errorMsgId) + "\n\n" + cause.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ctx, ctx.getString(errorMsgId), Toast.LENGTH_LONG).show();
			}
		}
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
	
}
