package com.lanteria.material.utils;

/**
 * Called when an object is inserted under a new autoincrement id.
 */
public interface FirebaseAutoincrementCallback {

	void onInsertedToFirebase(String id, Object object);

}
