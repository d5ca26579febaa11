package com.lanteria.material.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * The Class FirebaseDocument.
 *
 * @param <T> the generic type
 */
public abstract class FirebaseDocument<T> {

	/**
	 * On data changed.
	 *
	 * @param newData the new data
	 */
	public abstract void onDataChanged(T newData);
	
	/** The object. */
	private ObjectProperty<T> object;
	
	/**
	 * Object property.
	 *
	 * @return the object property
	 */
	public ObjectProperty<T> objectProperty() {
		if (object == null) {
			object = new SimpleObjectProperty<T>();
			// The listener is added once, when the property is first created. Setting the same
			// value again does not call onDataChanged.
			object.addListener(new ChangeListener<T>() {
				@Override
				public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
					onDataChanged(newValue);
				}
			});
		}
		return object;
	}
	
	/**
	 * Sets the object.
	 *
	 * @param obj the new object
	 */
	public void setObject(T obj) {
		objectProperty().set(obj);
	}
	
	/**
	 * Gets the object.
	 *
	 * @return the object
	 */
	public T getObject() {
		return objectProperty().get();
	}

	/**
	 * Instantiates a new firebase document.
	 *
	 * @param type the type
	 * @param path the path
	 */
	public FirebaseDocument(final Class<T> type, String path) {
		
		DatabaseReference ref = Firebase.getReference(path);
		
		// Reads the data once and does not follow later changes.
		ref.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot ds) {
				// T has to be a FirebaseObject. Missing data gives null, and since the object
				// starts as null, onDataChanged is not called then.
				T value = ds.getValue(type);
				if (value != null) {
					((FirebaseObject) value).setKey(ds.getKey());
				}
				setObject(value);
			}

			// If the read is cancelled, the object is left unset.
			@Override
			public void onCancelled(DatabaseError de) {
				
			}
		});
	}
}
