package com.lanteria.material.utils;

/**
 * A sign-out, with whether it succeeded.
 */
public class SignOutEvent {

	/** The success. */
	private boolean success;

	public SignOutEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

}
