/*
 * Immutable result pair. getErrorCode returns the same value as getStatusCode, and isSuccess is
 * true only for 200, so other 2xx codes and all negative codes count as failures. message is null
 * when the one-argument constructor is used.
 */
package com.jalreto.mcclient.service;

import org.apache.http.HttpStatus;

/**
 * Outcome of an HTTPS request: the HTTP status, or a negative code when no answer came (-2 no
 * answer, -3 no data connection, -4 no URL, -5 old controller).
 */
public final class HttpResult {

	private final int statusCode;

	private final String message;

	public HttpResult(int statusCode) {
		this(statusCode, null);
	}

	public HttpResult(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getErrorCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return statusCode == HttpStatus.SC_OK;
	}
}
