package com.lanteria.material.utils;

/**
 * Called once an object has been written to Firebase under its key.
 *
 * @param <T> the generic type
 */
public interface FirebaseInsertCallback<T> {

	void onObjectInserted(String key, Object object);

}
