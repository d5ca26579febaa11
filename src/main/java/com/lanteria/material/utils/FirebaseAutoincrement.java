package com.lanteria.material.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.lanteria.material.components.MaterialToast;

import javafx.application.Platform;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The Class FirebaseAutoincrement.
 *
 * @param <T> the generic type
 */
public abstract class FirebaseAutoincrement<T> {

	/** The ref. */
	private DatabaseReference ref;
	
	/** The child name. */
	private StringProperty childName;
	
	/**
	 * Child name property.
	 *
	 * @return the string property
	 */
	public StringProperty childNameProperty() {
		if (childName == null) {
			childName = new SimpleStringProperty(this, "childName");
		} 
		return childName;
	}
	
	/**
	 * Sets the child name.
	 *
	 * @param val the new child name
	 */
	public void setChildName(String val) {
		childNameProperty().set(val);
	}
	
	/**
	 * Gets the child name.
	 *
	 * @return the child name
	 */
	public String getChildName() {
		return childNameProperty().get();
	}
	
	/** The augment interval. */
	private LongProperty augmentInterval;
	
	
	/**
	 * Augment interval property.
	 *
	 * @return the long property
	 */
	public LongProperty augmentIntervalProperty() { 
		if (augmentInterval == null) {
			augmentInterval = new SimpleLongProperty(this, "augmentInterval"); 
			// The step between ids defaults to 1.
			augmentInterval.set(1);
		}
		return augmentInterval; 
	}
	
	/**
	 * Sets the augment interval.
	 *
	 * @param val the new augment interval
	 */
	public void setAugmentInterval(long val) {
		augmentIntervalProperty().set(val);
	}
	
	/**
	 * Gets the augment interval.
	 *
	 * @return the augment interval
	 */
	public long getAugmentInterval() {
		return augmentIntervalProperty().get();
	}
	
	/**
	 * Instantiates a new firebase autoincrement.
	 *
	 * @param reference the reference
	 */

	public FirebaseAutoincrement(DatabaseReference reference) {
		// Given the child itself, the parent and key are stored, and the counter lives beside it
		// as "<key>-counter".
		this.ref = reference.getParent();
		setChildName(reference.getKey());
		setFirstAutoincrement(1);
	}
	
	/**
	 * Instantiates a new firebase autoincrement.
	 *
	 * @param parentRef the parent ref
	 * @param childName the child name
	 */
	public FirebaseAutoincrement(DatabaseReference parentRef, String childName) {
		this.ref = parentRef;
		setChildName(childName);
		setFirstAutoincrement(1);
	}
	
	/**
	 * Instantiates a new firebase autoincrement.
	 *
	 * @param parentRef the parent ref
	 * @param childName the child name
	 * @param firstAutoincrement the first autoincrement
	 */
	public FirebaseAutoincrement(DatabaseReference parentRef, String childName, long firstAutoincrement) {
		this.ref = parentRef;
		setChildName(childName);
		setFirstAutoincrement(firstAutoincrement);
	}
	
	/**
	 * On next retrieved.
	 *
	 * @param value the value
	 * @param childRef the child ref
	 */
	public abstract void onNextRetrieved(long value, DatabaseReference childRef);
	

	/** The first autoincrement. */
	private LongProperty firstAutoincrement;
	
	/**
	 * First autoincrement property.
	 *
	 * @return the long property
	 */
	public LongProperty firstAutoincrementProperty() {
		if (firstAutoincrement == null) {
			firstAutoincrement = new SimpleLongProperty(this, "firstAutoincrement");
		}
		return firstAutoincrement;
	}
	
	/**
	 * Sets the first autoincrement.
	 *
	 * @param val the new first autoincrement
	 */
	public void setFirstAutoincrement(long val) {
		firstAutoincrementProperty().set(val);
	}
	
	/**
	 * Gets the first autoincrement.
	 *
	 * @return the first autoincrement
	 */
	public long getFirstAutoincrement() {
		return firstAutoincrementProperty().get();
	}

	/**
	 * Retrieve new id.
	 */
	public void retrieveNewId() {
		// A transaction keeps concurrent clients from getting the same id. Firebase may run
		// doTransaction more than once, first against a locally cached value.
		ref.child(getChildName() + "-counter").runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData currentData) {
				// An empty counter starts at firstAutoincrement and later calls add
				// augmentInterval, e.g. first 100 and step 10 give 100, 110, 120.
				if (currentData.getValue() == null) {
					currentData.setValue(getFirstAutoincrement());
				} else {
					currentData.setValue((Long) currentData.getValue() + getAugmentInterval());
				}
				return Transaction.success(currentData);
			}

			@Override
			 public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
				if (error != null) {
					System.out.println("Firebase counter increment failed.");
					// The error toast is shown through runLater, because this callback does not
					// run on the JavaFX thread.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							MaterialToast toast = new MaterialToast("Fallo de conexi\u00f3n, revise su conexi\u00f3n a internet y reintente", MaterialToast.LENGTH_LONG);
							toast.unhide();
						}
					});
					System.err.println(error.getMessage());		
				} 
				else {
					System.out.println("Firebase counter increment succeeded.");
					// The new value comes from the counter snapshot. The ref handed on is the
					// child node itself, not the counter node.
					onNextRetrieved(Long.parseLong(snapshot.getValue().toString()), ref.child(getChildName()));
				}
			}
		});
	}

}
