/*
 * A FirebaseObject subclass the tests use as their record. The name and the long value live in
 * JavaFX properties made on first use, and the object is stored at the reference built from the
 * constructor's path. updateFromFirebase copies both fields from a freshly read Item, so an
 * existing instance is refreshed in place. toString returns the key, which lets tests compare
 * lists by their text.
 */
package com.lanteria.material.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A record of the tests, stored under the path it is given: a name and a value.
 */
public class Item extends FirebaseObject<Item> {

	/**
	 * There is no getter for the path, so Firebase neither writes it nor fills it from a snapshot.
	 */
	private String path;

	private StringProperty name;

	private LongProperty value;

	/**
	 * Firebase builds instances through this public no-argument constructor, and path stays null
	 * on those instances.
	 */
	public Item() {
	}

	Item(String path, String name, long value) {
		this.path = path;
		setName(name);
		setValue(value);
	}

	public StringProperty nameProperty() {
		if (name == null) {
			// The property is named "name", and property updates use that name as the stored key.
			name = new SimpleStringProperty(this, "name");
		}
		return name;
	}

	public String getName() {
		return nameProperty().get();
	}

	public void setName(String val) {
		nameProperty().set(val);
	}

	public LongProperty valueProperty() {
		if (value == null) {
			value = new SimpleLongProperty(this, "value");
		}
		return value;
	}

	public long getValue() {
		return valueProperty().get();
	}

	public void setValue(long val) {
		valueProperty().set(val);
	}

	/**
	 * Excluded from the data mapped to Firebase, the reference is rebuilt from the path on each
	 * call.
	 */
	@Exclude
	@Override
	public DatabaseReference retrieveFirebaseReference() {
		return Firebase.getReference(path);
	}

	@Override
	protected void updateFromFirebase(Item item) {
		setName(item.getName());
		setValue(item.getValue());
	}

	@Override
	public void onObjectInserted(String key, DatabaseReference ref) {
	}

	@Override
	public String toString() {
		// Returns null until a key is set.
		return getKey();
	}

}
