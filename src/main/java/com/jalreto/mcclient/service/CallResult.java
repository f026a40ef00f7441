/*
 * Integer result codes for callback requests: 0 means success, 1 means failure.
 */
package com.jalreto.mcclient.service;

public enum CallResult {
	;

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = 1;
}
