/*
 * Stand-in for the AMap location SDK's AMapLocException: the error of a location or weather
 * answer, with a code (0 = no error).
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	public static final int ERROR_CODE_NONE = 0;
	public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 1;

	private final int errorCode;

	public AMapLocException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
