/*
 * Reads a single value of type T from the path getFirebaseReference(), optionally narrowed by
 * getQueryFilters(), and keeps the latest result in an observable property whose changes call
 * onObjectChanged. queryOnce reads once, while query keeps listening and replaces the value on
 * later database events. A loaded flag starts false and is set true after the first full read, and
 * it drives the progress bar's visibility. onItemsInserted and onItemsRemoved mirror list changes
 * into the bound flow list, matching removals by key.
 */
package com.lanteria.material.utils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lanteria.material.components.MaterialFlowList;
import com.lanteria.material.components.MaterialProgressBar;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public abstract class FirebasePrimitiveQuery<T> {

    //Class Information
    private Class<T> type;

    /**
     * Created visible on first access and hidden once the query has loaded.
     */
    private MaterialProgressBar bar;
    private BooleanProperty queryLoaded;
    private ObjectProperty<T> queryObject;


    public MaterialProgressBar getProgressBar() {
        if(bar == null) {
            bar = new MaterialProgressBar();
            bar.setVisible(true);
        }
        return bar;
    }

    /**
     * Database callbacks run on the database client's thread. What they change reaches the bar,
     * listeners and bound properties, so it runs on the JavaFX thread, or at once where the
     * toolkit is not running.
     */
    private static void runOnFxThread(Runnable change) {
        if(Platform.isFxApplicationThread()) {
            change.run();
        } else {
            try {
                Platform.runLater(change);
            } catch (IllegalStateException ex) {
                change.run();
            }
        }
    }

    private BooleanProperty queryLoadedProperty() {
        if(queryLoaded == null) {
            queryLoaded = new SimpleBooleanProperty(this, "queryLoaded");
            queryLoaded.set(false);
            // The flag is set from database callbacks, so the bar change is moved to the JavaFX
            // thread. true hides the bar and false shows it.
            queryLoaded.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    runOnFxThread(() -> getProgressBar().setVisible(!newValue));
                }
            });
        }
        return queryLoaded;
    }

    private boolean getQueryLoaded() {
        return queryLoadedProperty().get();
    }

    private void setQueryLoaded(boolean loaded) {
        queryLoadedProperty().set(loaded);
    }

    private ObjectProperty<T> queryObjectProperty() {
        if(queryObject == null) {
            queryObject = new SimpleObjectProperty<T>(this, "queryObject");
            // Each change calls onObjectChanged with the new value. Setting a value equal to the
            // current one fires no change listener, so nothing is called.
            queryObject.addListener(new ChangeListener<T>() {
                @Override
                public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
                    onObjectChanged(newValue);
                }
            });
        }
        return queryObject;
    }

    public abstract void onObjectChanged(T object);

    public T getQueryObject() {
        return queryObjectProperty().get();
    }

    /**
     * Off the JavaFX thread the set is queued, so getQueryObject() called right after may still
     * return the old value.
     */
    public void setQueryObject(T object) {
        runOnFxThread(() -> queryObjectProperty().set(object));
    }

    public void bindBidirectional (ObjectProperty<T> property) {
        queryObjectProperty().bindBidirectional(property);
    }

    public FirebasePrimitiveQuery(Class<T> type) {
        this.type = type;
    }

    public void onItemsInserted(ArrayList<T> list) {
        if(bindedList != null) {
            for (T u : list) {
                bindedList.addItem(u);
            }
        }
    }

    /**
     * T is cast to FirebaseObject, so items must be FirebaseObject subclasses with keys set. For
     * each removed item, only the first list entry with the same key is removed.
     */
    public void onItemsRemoved(ArrayList<T> list) {
        if(bindedList != null) {
            for (T u : list) {
                for (int i = 0; i < bindedList.getItemCount(); i++) {
                    T obj = bindedList.getItem(i);
                    if (((FirebaseObject) obj).getKey().equals(((FirebaseObject) u).getKey())) {
                        bindedList.removeItem(obj);
                        break;
                    }
                }
            }
        }
    }

    //Para vincular con un flowlist y actualizarlo mas facilmente.
    private MaterialFlowList<T> bindedList;

    /**
     * The given listener is added alongside the one that calls onObjectChanged, so both see every
     * change.
     */
    public FirebasePrimitiveQuery(Class<T> type, ChangeListener<T> listener) {
        this.type = type;
        queryObjectProperty().addListener(listener);
    }

    /**
     * Hook run on the JavaFX thread when the read finds no data. The object is still set to null
     * afterwards.
     */
    public void dataIsNull() {

    }

    public abstract String getFirebaseReference();

    /**
     * Called twice by queryOnce and by query, once for the null check and once for use, so an
     * override should return an equivalent query each time.
     */
    public Query getQueryFilters() {
        return null;
    }

    public void queryOnce() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference ref = database.getReference(getFirebaseReference());

        if(getQueryFilters() != null) {
            Query filteredQuery = getQueryFilters();
            filteredQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(!dataSnapshot.exists()){
                        runOnFxThread(() -> dataIsNull());
                    }
                    // The snapshot holds the matching children, each a T. The last one is kept, as
                    // the child events in query() would leave it.
                    T value = null;
                    for(DataSnapshot child : dataSnapshot.getChildren()) {
                        value = child.getValue(type);
                    }
                    setQueryObject(value);
                    setQueryLoaded(true);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });
        } else {
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(!dataSnapshot.exists()){
                        runOnFxThread(() -> dataIsNull());
                    }
                    // A missing node gives null here, so the query object becomes null after
                    // dataIsNull has been queued.
                    T value = dataSnapshot.getValue(type);
                    setQueryObject(value);
                    setQueryLoaded(true);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });
        }
    }

    /**
     * In the filtered branch, the child listener ignores events until the single-value read has
     * set the loaded flag. The initial children therefore set the object only through that read,
     * and later adds, changes and removals replace it afterwards.
     */
    public void query() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference ref = database.getReference(getFirebaseReference());

        if(getQueryFilters() != null) {
            Query filteredQuery = getQueryFilters();
            filteredQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    if(getQueryLoaded()) {
                        T value = dataSnapshot.getValue(type);
                        setQueryObject(value);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    if(getQueryLoaded()) {
                        T value = dataSnapshot.getValue(type);
                        setQueryObject(value);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    // Any removed matching child clears the object, whichever child was current.
                    if(getQueryLoaded()) {
                        dataSnapshot.getValue(type);
                        setQueryObject(null);
                    }
                }

                // Reordering leaves the current object as it is.
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });

            filteredQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // As in queryOnce, the value is the last matching child.
                    T value = null;
                    for(DataSnapshot child : dataSnapshot.getChildren()) {
                        value = child.getValue(type);
                    }
                    setQueryObject(value);
                    setQueryLoaded(true);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });
        } else {
            // Without filters, a continuous value listener replaces the object on every change,
            // and the first event marks the query as loaded.
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    T value = dataSnapshot.getValue(type);
                    setQueryObject(value);
                    setQueryLoaded(true);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });
        }
    }
}
