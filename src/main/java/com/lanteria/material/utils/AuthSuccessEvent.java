package com.lanteria.material.utils;

/**
 * A successful sign-in or success message, with the text that came with it.
 */
public class AuthSuccessEvent {

	/** The message. */
	private String message;

	public AuthSuccessEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
