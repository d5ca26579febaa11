package com.lanteria.material.utils;

/**
 * A backup handle for a database, or for one path of it.
 */
public class FirebaseBackup {

	/** The database URL. */
	private String databaseURL;

	/** The path; null for the whole database. */
	private String path;

	public FirebaseBackup(String databaseURL) {
		this(databaseURL, null);
	}

	public FirebaseBackup(String databaseURL, String path) {
		this.databaseURL = databaseURL;
		this.path = path;
	}

	public String getDatabaseURL() {
		return databaseURL;
	}

	public String getPath() {
		return path;
	}

}
