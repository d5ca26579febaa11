package com.lanteria.material.utils;

/**
 * The signed-in user, as AuthBridge reads it from the page's JSON.
 */
public class User {

	/** The email. */
	private String email;

	/** The display name. */
	private String displayName;

	/** The uid. */
	private String uid;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
