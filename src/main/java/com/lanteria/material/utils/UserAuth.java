package com.lanteria.material.utils;

/**
 * Holds the user of the current session; null when nobody is signed in.
 */
public class UserAuth {

	/** The current user. */
	private static User currentUser;

	public static void setCurrentUser(User user) {
		currentUser = user;
	}

	public static User getCurrentUser() {
		return currentUser;
	}

}
