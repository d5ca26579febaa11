package com.lanteria.material.utils;

/**
 * An error reported by the sign-in page.
 */
public class AuthErrorEvent {

	/** The error code. */
	private String errorCode;

	/** The error message. */
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
