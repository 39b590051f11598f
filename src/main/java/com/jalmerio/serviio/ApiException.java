/*
 * Base type for the client's checked errors. Each subclass supplies showToast to turn its failure
 * into an on-screen message, and the constructors only hand the message and cause on to Exception.
 */
package com.jalmerio.serviio;

import android.content.Context;

public abstract class ApiException extends Exception {

	private static final long serialVersionUID = -2168690938177926316L;

	/**
	 * Shows toast with error message.
	 * 
	 * @param ctx the application's context.
	 */
	public abstract void showToast(Context ctx);

	public ApiException(String msg) {
		super(msg);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}

	public ApiException() {
		super();
	}
	
}
