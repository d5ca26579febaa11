package com.lanteria.material.utils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseCredentials;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.tasks.OnSuccessListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class Firebase.
 */
public class Firebase {

	/**
	 * Gets the reference.
	 *
	 * @param path the path
	 * @return the reference
	 */
	public static DatabaseReference getReference(String path) {
		// Uses the default FirebaseDatabase, so the default app (see initApp) has to be
		// initialized first.
		final FirebaseDatabase database = FirebaseDatabase.getInstance();
		DatabaseReference reference = database.getReference(path);
		return reference;
	}

	/**
	 * Inits the app.
	 *
	 * @return the firebase app
	 */
	public FirebaseApp initApp() {
		// options holds the credentials that the constructor loaded, or it threw.
		return FirebaseApp.initializeApp(options);
	}

	/**
	 * Single update.
	 *
	 * @param reference the reference
	 * @param value     the value
	 */
	public static void singleUpdate(String reference, Object value) {
		final FirebaseDatabase database = FirebaseDatabase.getInstance();
		DatabaseReference ref = database.getReference(reference);
		// Nothing reports whether this write succeeded.
		ref.setValue(value);
	}

	/**
	 * Single update.
	 *
	 * @param reference the reference
	 * @param value     the value
	 * @param back      the back
	 */
	public static void singleUpdate(String reference, Object value, FirebaseUpdateCallback back) {
		final FirebaseDatabase database = FirebaseDatabase.getInstance();
		DatabaseReference ref = database.getReference(reference);
		ref.setValue(value).addOnSuccessListener(new OnSuccessListener() {

			@Override
			public void onSuccess(Object result) {
				// The callback runs only on success, with null as its first argument. A failed
				// write calls nothing.
				if (back != null) {
					back.onUpdatedToFirebase(null, result);
				}
			}
		});
	}

	/** The options. */
	private FirebaseOptions options;

	/**
	 * Instantiates a new firebase.
	 *
	 * @param innerPath   the inner path
	 * @param databaseURL the database URL
	 */
	public Firebase(String innerPath, String databaseURL) {
		this(innerPath, databaseURL, null);
	}
	
	/**
	 * Gets the firebase backup.
	 *
	 * @return the firebase backup
	 */
	public FirebaseBackup getFirebaseBackup() {
		return new FirebaseBackup(databaseURL);
	}
	
	/**
	 * Gets the firebase backup.
	 *
	 * @param path the path
	 * @return the firebase backup
	 */
	public FirebaseBackup getFirebaseBackup(String path) {
		return new FirebaseBackup(databaseURL, path);
	}
	
	/** The database URL. */
	private String databaseURL;
	
	/**
	 * Instantiates a new firebase.
	 *
	 * @param innerPath the inner path
	 * @param databaseURL the database URL
	 * @param customUID the custom UID
	 */
	public Firebase(String innerPath, String databaseURL, String customUID) {
		this.databaseURL = databaseURL;
		// innerPath is a classpath resource, resolved against this class's package unless it
		// starts with "/".
		InputStream jsonFile = Firebase.class.getResourceAsStream(innerPath);
		Map<String, Object> auth = null;
		
		// A custom uid is set as the database auth override, so database rules see that uid.
		if (customUID != null) {
			auth = new HashMap<String, Object>();
			auth.put("uid", customUID);
		}
		
		if (auth == null) {
			try (jsonFile) {
				options = new FirebaseOptions.Builder().setCredential(FirebaseCredentials.fromCertificate(jsonFile))
						.setDatabaseUrl(databaseURL).build();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		} else {
			try (jsonFile) {
				options = new FirebaseOptions.Builder().setCredential(FirebaseCredentials.fromCertificate(jsonFile))
						.setDatabaseUrl(databaseURL).setDatabaseAuthVariableOverride(auth).build();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
	
	/**
	 * Gets the start end query.
	 *
	 * @param path the path
	 * @param child the child
	 * @param startAt the start at
	 * @param endAt the end at
	 * @return the start end query
	 */
	public static Query getStartEndQuery(String path, String child, long startAt, long endAt) {
		// The range is ordered by the child value and includes both startAt and endAt.
		return getReference(path).orderByChild(child).startAt(startAt).endAt(endAt);
	}

}
