package com.lanteria.material.utils;

/**
 * Called once an update has been written to Firebase.
 */
public interface FirebaseUpdateCallback {

	void onUpdatedToFirebase(String key, Object object);

}
