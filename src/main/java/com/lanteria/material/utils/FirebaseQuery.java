/*
 * Mirrors the children of one Firebase Realtime Database location into an observable list of T:
 * one initial read fills it, then child add, change and remove events keep it current. query()
 * first tears down the previous run. It then reads either getFirebaseReference() or, when
 * getQueryFilters() is non-null, that filtered query. Child events only touch the list after that
 * read sets queryLoaded. List changes reach a bound MaterialFlowList through mainListener, which
 * calls onItemsInserted and onItemsRemoved on the JavaFX thread, and reach other observable lists
 * through ObservableMerge. Items are cast to FirebaseObject and matched by key, so every T must be
 * a FirebaseObject or the casts throw ClassCastException.
 */
package com.lanteria.material.utils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lanteria.material.components.MaterialFlowList;
import com.lanteria.material.components.MaterialProgressBar;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Subclasses supply the location and the optional filter. Each query() call asks for
 * getFirebaseReference() once and for getQueryFilters() twice: once to test for null and once for
 * the query actually used.
 */
public abstract class FirebaseQuery<T> {

    /**
     * Returns a new list holding the queryList items the comparator accepts, kept in step by a
     * listener that ObservableMerge adds to queryList, so each call leaves one more listener on
     * it.
     */
    public ObservableList getBindedConditionalObservableList(ItemComparator<T> comparator) {
        ObservableList<T> list = FXCollections.observableArrayList();
        return ObservableMerge.bindConditional(list, getQueryList(), comparator);
    }

    /**
     * Created on first request and visible until queryLoaded turns true.
     */
    private MaterialProgressBar bar;

    public MaterialProgressBar getProgressBar() {
        if (bar == null) {
            bar = new MaterialProgressBar();
            bar.setVisible(true);
        }
        return bar;
    }

    private BooleanProperty queryLoaded;

    public BooleanProperty queryLoadedProperty() {
        if (queryLoaded == null) {
            queryLoaded = new SimpleBooleanProperty(this, "queryLoaded");
            queryLoaded.set(false);
            // A true value hides the bar and false shows it. A change listener fires only on a
            // real change, so the first set(false) on the fresh property does nothing, while a
            // false after a true shows the bar again.
            queryLoaded.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // The initial read sets the flag on the database client's thread, and the bar is
                    // a node, so it changes on the JavaFX thread. Without a running toolkit there is
                    // no bar to change, and the flag change itself still goes through.
                    try{
                        Platform.runLater(() -> getProgressBar().setVisible(!newValue));
                    }catch(IllegalStateException e){
                        
                    }
                    
                }
            });
        }
        return queryLoaded;
    }

    public boolean getQueryLoaded() {
        return queryLoadedProperty().get();
    }

    /**
     * Only query() and the initial reads change the flag.
     */
    private void setQueryLoaded(boolean loaded) {
        queryLoadedProperty().set(loaded);
    }

    /**
     * The list that every listener and binding reads. It is created on first access, so
     * getQueryList() never returns null.
     */
    private ObservableList<T> queryList;

    public ObservableList<T> getQueryList() {
        if (queryList == null) {
            queryList = FXCollections.observableArrayList();
        }
        return queryList;
    }

    /**
     * When an ArrayList is added to bindedArrayList, this copies the items queryList holds at that
     * moment into it, once; later queryList changes are not copied.
     */
    private ListChangeListener<ArrayList<T>> bindedArrayListListener = new ListChangeListener<ArrayList<T>>() {
        @Override
        public void onChanged(ListChangeListener.Change<? extends ArrayList<T>> c) {
            if (c.next()) {
                if (c.wasAdded()) {
                    for (ArrayList<T> added : c.getAddedSubList()) {
                        for (int i = 0; i < getQueryList().size(); i++) {
                            added.add(getQueryList().get(i));
                        }
                    }

                }
                if (c.wasRemoved()) {

                }
            }
        }
    };

    private ObservableList<ArrayList<T>> bindedArrayList;

    public ObservableList<ArrayList<T>> getBindedArrayList() {
        if (bindedArrayList == null) {
            bindedArrayList = FXCollections.observableArrayList();
            bindedArrayList.addListener(bindedArrayListListener);
        }
        return bindedArrayList;
    }

    /**
     * Example: with queryList holding three items, binding an empty list leaves it with those
     * three.
     */
    public void bindArrayList(ArrayList<T> list) {
        getBindedArrayList().add(list);
    }

    /**
     * Fills the given list with the accepted queryList items, keeps it updated through a listener
     * on queryList, and returns that same list.
     */
    public ObservableList bindConditionalObservableList(ObservableList<T> list, ItemComparator<T> comparator) {
        return ObservableMerge.bindConditional(list, getQueryList(), comparator);
    }

    /**
     * Appends every current queryList item to the given list, then follows additions and removals
     * on queryList.
     */
    public ObservableList bindObservableList(ObservableList<T> list) {
        return ObservableMerge.merge(list, getQueryList());
    }

    /**
     * Only one flow list is bound at a time; a later bindMaterialFlowList call replaces it.
     */
    private MaterialFlowList<T> bindedList;

    /**
     * Copies the items already loaded. Later additions and removals reach the flow list through
     * mainListener, so each item is added once.
     */
    public void bindMaterialFlowList(MaterialFlowList<T> lista) {
        bindedList = lista;
        for (int i = 0; i < getQueryList().size(); i++) {
            bindedList.addItem(getQueryList().get(i));
        }
    }

    /**
     * Copies the added and removed items into fresh ArrayLists before queuing them, because a
     * JavaFX Change may only be read during onChanged. Removals are handled before additions, so a
     * replacement reaches the flow list as a remove and then an insert.
     */
    private ListChangeListener<T> mainListener = new ListChangeListener<T>() {
        @Override
        public void onChanged(ListChangeListener.Change<? extends T> c) {
            // Each add, remove or clear on queryList arrives as one step, and only that first step
            // is read.
            if (c.next()) {
                if (c.wasRemoved()) {
                    final ArrayList<T> data = new ArrayList<>();
                    for (T d : c.getRemoved()) {
                        data.add(d);
                    }
                    try {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                onItemsRemoved(data);
                            }
                        });
                    } catch (IllegalStateException ex) {
                        // Platform.runLater throws IllegalStateException when the JavaFX toolkit
                        // is not running. The callback then runs at once on the current thread.
                        onItemsRemoved(data);
                    }
                }
                if (c.wasAdded()) {
                    final ArrayList<T> data = new ArrayList<>();
                    for (T d : c.getAddedSubList()) {
                        data.add(d);
                    }
                    try {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                onItemsInserted(data);
                            }
                        });
                    } catch (IllegalStateException ex) {
                        onItemsInserted(data);
                    }
                }
            }
        }
    };

    /**
     * The class each snapshot is mapped to with getValue.
     */
    private Class<T> type;

    public FirebaseQuery(Class<T> type) {
        this.type = type;
    }

    /**
     * Overridable hook. By default it appends the items to the bound flow list and does nothing
     * when none is bound.
     */
    public void onItemsInserted(ArrayList<T> list) {
        if (bindedList != null) {
            for (T u : list) {
                bindedList.addItem(u);
            }
        }
    }

    /**
     * For each removed item, removes the first flow list entry with an equal key. Example:
     * removing key k2 from [k1, k2, k3] checks indexes 0 and 1 and removes the entry at index 1.
     */
    public void onItemsRemoved(ArrayList<T> list) {
        if (bindedList != null) {
            for (T u : list) {
                for (int i = 0; i < bindedList.getItemCount(); i++) {
                    T a = bindedList.getItem(i);
                    if (((FirebaseObject) a).getKey().equals(((FirebaseObject) u).getKey())) {
                        bindedList.removeItem(a);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The given listener is added to queryList at once and is never removed by kill(). It
     * therefore sees the clear of each later query() as well as every load.
     */
    public FirebaseQuery(Class<T> type, ListChangeListener<T> listener) {
        this.type = type;
        getQueryList().addListener(listener);
    }

    /**
     * Hook called only by filtered-query change events, with the list's own instance after it has
     * been updated in place.
     */
    public void onItemChanged(T item) {

    }

    /**
     * Gets the child listener only when getQueryFilters() returns null.
     */
    public abstract DatabaseReference getFirebaseReference();

    /**
     * The clear runs before mainListener is removed, so a bound flow list is emptied too. kill()
     * leaves queryLoaded and the bar unchanged.
     */
    public void kill() {
        getQueryList().clear();
        getQueryList().removeListener(mainListener);
        getBindedArrayList().removeListener(bindedArrayListListener);

        // q stays null until the first filtered query(), and ref until the first query().
        if (q != null) {
            q.removeEventListener(queryChildEventListener);
        }
        if (ref != null) {
            ref.removeEventListener(childEventListener);
        }

    }

    /**
     * Returning null means the whole location is read unfiltered.
     */
    public abstract Query getQueryFilters();

    private Query q;

    /**
     * Child events are applied only once queryLoaded is true. Firebase also reports each existing
     * child as added when this listener is attached, but those children come from the initial read
     * instead, so the early calls are dropped.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {

        @Override
        public void onChildAdded(DataSnapshot ds, String previousChildName
        ) {
            if (getQueryLoaded()) {
                // A mapping failure, reported as DatabaseException or IllegalArgumentException, is
                // logged and skipped instead of ending the callback.
                try {
                    T t = ds.getValue(type);
                    ((FirebaseObject) t).setKey(ds.getKey());
                    getQueryList().add(t);
                } catch (IllegalArgumentException | DatabaseException ex) {
                    System.err.println("QUERYDEBUG " + type.getName());
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot ds, String previousChildName
        ) {
            // The snapshot is mapped to a new object only to get the key and the new values.
            // updateFromFirebase copies them into the item already in the list, so the list keeps
            // the same instance and fires no change event.
            if (getQueryLoaded()) {
                T t = ds.getValue(type);
                ((FirebaseObject) t).setKey(ds.getKey());
                for (T i : getQueryList()) {
                    if (((FirebaseObject) i).getKey().equals(((FirebaseObject) t).getKey())) {
                        ((FirebaseObject) i).updateFromFirebase(t);
                        break;
                    }

                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot ds
        ) {
            if (getQueryLoaded()) {
                T t = ds.getValue(type);
                ((FirebaseObject) t).setKey(ds.getKey());
                for (T i : getQueryList()) {
                    if (((FirebaseObject) i).getKey().equals(((FirebaseObject) t).getKey())) {
                        // Breaking right after the remove ends the for-each before its iterator is
                        // used again, which would throw ConcurrentModificationException.
                        getQueryList().remove(i);
                        break;
                    }
                }
            }
        }

        // Moves are ignored, so list order is arrival order, not the query's sort order.
        @Override
        public void onChildMoved(DataSnapshot ds, String previousChildName
        ) {

        }

        @Override
        public void onCancelled(DatabaseError de
        ) {
            // Only logs the failure; the list keeps what it had.
            System.out.println("The firebase read failed: " + de.getCode());
        }
    };

    /**
     * Same as childEventListener but for the filtered query. It does not catch mapping
     * failures, and it also calls onItemChanged.
     */
    private ChildEventListener queryChildEventListener = new ChildEventListener() {

        @Override
        public void onChildAdded(DataSnapshot ds, String previousChildName
        ) {
            if (getQueryLoaded()) {
                T t = ds.getValue(type);
                ((FirebaseObject) t).setKey(ds.getKey());
                getQueryList().add(t);
                System.out.println(t.getClass().toString());
            }
        }

        @Override
        public void onChildChanged(DataSnapshot ds, String previousChildName
        ) {
            if (getQueryLoaded()) {
                T t = ds.getValue(type);
                ((FirebaseObject) t).setKey(ds.getKey());
                for (T i : getQueryList()) {
                    if (((FirebaseObject) i).getKey().equals(((FirebaseObject) t).getKey())) {
                        ((FirebaseObject) i).updateFromFirebase(t);
                        // onItemChanged receives the updated list item, not the freshly mapped
                        // snapshot.
                        onItemChanged(i);
                        break;
                    }

                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot ds
        ) {
            if (getQueryLoaded()) {
                T t = ds.getValue(type);
                ((FirebaseObject) t).setKey(ds.getKey());
                for (T i : getQueryList()) {
                    if (((FirebaseObject) i).getKey().equals(((FirebaseObject) t).getKey())) {
                        getQueryList().remove(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void onChildMoved(DataSnapshot ds, String previousChildName
        ) {

        }

        @Override
        public void onCancelled(DatabaseError de
        ) {
            System.out.println("The firebase read failed: " + de.getCode());
        }
    };

    private DatabaseReference ref;

    /**
     * The initial read of the latest query() call. A read runs on the database client's thread,
     * locked on this query, so a query() call never clears the list while a read fills it.
     */
    private ValueEventListener initialRead;

    public synchronized void query() {
        // Removes the listeners from any previous run, so repeated calls do not stack them or add
        // items twice. A previous initial read still on its way is not removed: see onDataChange.
        kill();
        // Setting false after an earlier load shows the bar again while this load runs.
        setQueryLoaded(false);
        // kill() removed both listeners, so they are added back here for this run.
        getQueryList().addListener(mainListener);
        getBindedArrayList().addListener(bindedArrayListListener);

        ref = getFirebaseReference();
        // The second call's result is stored in q and listened to.
        if (getQueryFilters() != null) {

            q = getQueryFilters();
            q.addChildEventListener(queryChildEventListener);
            // The assignment runs before the listener is registered. onDataChange waits for the
            // lock query() holds, so its check sees this call's value.
            q.addListenerForSingleValueEvent(initialRead = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds
                ) {
                    synchronized (FirebaseQuery.this) {
                        // The read of an earlier query() call that had not loaded yet still
                        // arrives. Only the read of the latest call fills the list, so no child is
                        // added twice.
                        if (initialRead != this) {
                            return;
                        }
                        Iterable<DataSnapshot> children = ds.getChildren();
                        children.forEach(new Consumer<DataSnapshot>() {
                            @Override
                            public void accept(DataSnapshot ds) {
                                T t = ds.getValue(type);
                                ((FirebaseObject) t).setKey(ds.getKey());
                                getQueryList().add(t);
                            }
                        });

                        long numChildren = ds.getChildrenCount();
                        // Set only after every child is in the list. From here on, child events
                        // apply and the bar hides.
                        setQueryLoaded(true);
                        System.out.println(numChildren + " loaded rows, in list: " + getQueryList().size());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError
                ) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });

        } else {

            ref.addChildEventListener(childEventListener);
            ref.addListenerForSingleValueEvent(initialRead = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds
                ) {
                    synchronized (FirebaseQuery.this) {
                        // As with the filtered query, only the latest call's read fills the list.
                        if (initialRead != this) {
                            return;
                        }
                        Iterable<DataSnapshot> children = ds.getChildren();
                        children.forEach(new Consumer<DataSnapshot>() {
                            @Override
                            public void accept(DataSnapshot ds) {
                                try {
                                    T t = ds.getValue(type);
                                    ((FirebaseObject) t).setKey(ds.getKey());
                                    getQueryList().add(t);

                                } catch (IllegalArgumentException | DatabaseException ex) {
                                    System.err.println("QUERYDEBUG " + type.getName());
                                    // Prints the raw value that failed to map; the remaining
                                    // children are still read.
                                    System.out.println(ds.getValue());
                                    ex.printStackTrace();
                                }
                            }
                        });

                        setQueryLoaded(true);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError
                ) {
                    System.out.println("The firebase read failed: " + databaseError.getCode());
                }
            });
        }
    }

    /**
     * Clears the given list and refills it with the accepted queryList items, without adding a
     * listener. Example: with queryList [a, b, c] and only b accepted, the list becomes [b].
     */
    public ObservableList reloadConditionalList(ObservableList<T> list, ItemComparator<T> comparator) {
        return ObservableMerge.reloadConditional(list, getQueryList(), comparator);
    }

}
