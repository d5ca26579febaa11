/*
 * Keeps one observable list of typed records in step with several Firebase Realtime Database
 * locations, either plain references or filtered queries. query() detaches old listeners, then for
 * each location attaches a child listener and requests a one-time value read. The read loads the
 * existing children and marks that location's path as loaded, after which the child listener
 * applies adds, changes and removals by record key. A list listener passes each batch of added or
 * removed items to overridable hooks on the JavaFX thread, which by default mirror them into a
 * bound MaterialFlowList. Path-keyed loaded flags feed a loadedAll property that turns true once
 * every location has finished its first read.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Subclasses supply the locations through getQueryFilters() and getFirebaseReferences(). Every
 * record is cast to FirebaseObject for its key, so values of T must be FirebaseObject instances or
 * those casts fail at run time.
 */
public abstract class FirebaseMultipleQuery<T> {
	
	private MaterialProgressBar bar;
	
	/**
	 * Created and made visible on the first call; later calls return the same bar.
	 */
	public MaterialProgressBar getProgressBar() {
		if ( bar == null ) {
			bar = new MaterialProgressBar();
			bar.setVisible( true );
		}
		return bar;
	}
	
	/**
	 * The four binding helpers below all hand the live query list to ObservableMerge. This one
	 * differs only in that it creates the target list itself.
	 */
	public ObservableList getBindedConditionalObservableList( ItemComparator<T> comparator ) {
		ObservableList<T> list = FXCollections.observableArrayList();
		return ObservableMerge.bindConditional( list, getQueryList(), comparator );
	}
	
	public ObservableList reloadConditionalList( ObservableList<T> list, ItemComparator<T> comparator ) {
		return ObservableMerge.reloadConditional( list, getQueryList(), comparator );
	}
	
	public ObservableList bindConditionalObservableList( ObservableList<T> list, ItemComparator<T> comparator ) {
		return ObservableMerge.bindConditional( list, getQueryList(), comparator );
	}
	
	public ObservableList bindObservableList( ObservableList<T> list ) {
		return ObservableMerge.merge(list, getQueryList());
	}
	
	/**
	 * Maps a location's path string to whether its first one-time read has finished. A path with
	 * no entry counts as not loaded.
	 */
	public HashMap<String, Boolean> queryLoadedMap;
	
	public HashMap<String, Boolean> getQueryLoadedMap() {
		if ( queryLoadedMap == null ) {
			queryLoadedMap = new HashMap<>();
		}
		return queryLoadedMap;
	}
	
	/**
	 * loadedAll is cleared before the map empties, so anything bound to the property sees false.
	 * Each location must then report again before the property can turn true.
	 */
	public void resetQueryLoadedMap() {
		setLoadedAll( false );
		getQueryLoadedMap().clear();
	}
	
	/**
	 * loadedAll turns true when the number of distinct path keys equals the number of locations,
	 * with filters checked before references as query() does. Example: with three filters, the
	 * first two reads leave it false and the third sets it. Putting an existing key again does not
	 * raise the count. The property is set back to false only by resetQueryLoadedMap().
	 */
	public void putQueryLoaded( String key, boolean loaded ) {
		getQueryLoadedMap().put( key, loaded );
		if ( this.getQueryFilters() != null ) {
			if ( getQueryLoadedMap().keySet().size() == this.getQueryFilters().length ) {
				setLoadedAll( true );
			}
		} else if ( this.getFirebaseReferences() != null ) {
			if ( getQueryLoadedMap().keySet().size() == this.getFirebaseReferences().length ) {
				setLoadedAll(true);
			}
		}
	}
	
	private ObservableList<T> queryList;
	
	/**
	 * Created lazily, but both constructors call this, so the list exists from construction on.
	 */
	public ObservableList<T> getQueryList() {
		if ( this.queryList == null ) {
			this.queryList = FXCollections.observableArrayList();
		}
		return this.queryList;
	}
	
	private MaterialFlowList<T> bindedList;
	
	/**
	 * When an ArrayList is added through bindArrayList(), every record currently in the query list
	 * is copied into it. Nothing in this class copies later changes into such lists.
	 */
	private ListChangeListener<ArrayList<T>> bindedArrayListListener = new ListChangeListener<ArrayList<T>>() {
		@Override
		public void onChanged(Change<? extends ArrayList<T>> c) {
			if ( c.next() ) {
				if ( c.wasAdded() ) {
					for ( ArrayList<T> added : c.getAddedSubList() ) {
						for ( int i = 0; i < getQueryList().size(); i++ ) {
							added.add( getQueryList().get( i ) );
						}
					}
				}
				if ( c.wasRemoved() ) {
					
				}
			}
		}
	};
	
	private ObservableList<ArrayList<T>> bindedArrayList;
	
	/**
	 * Created lazily with bindedArrayListListener attached, so each list added here is filled at
	 * the moment it is added.
	 */
	public ObservableList<ArrayList<T>> getBindedArrayList() {
		if ( bindedArrayList == null ) {
			bindedArrayList = FXCollections.observableArrayList();
			bindedArrayList.addListener( bindedArrayListListener );
		}
		return bindedArrayList;
	}
	
	public void bindArrayList( ArrayList<T> list ) {
		getBindedArrayList().add( list );
	}
	
	/**
	 * Copies the records that are already loaded, because the hooks pass on only later inserts and
	 * removals. A second call replaces the bound list without clearing either list.
	 */
	public void bindMaterialFlowList( MaterialFlowList<T> lista ) {
		this.bindedList = lista;
		for ( int i = 0; i < getQueryList().size(); i++ ) {
			bindedList.addItem( getQueryList().get( i ) );
		}
	}
	
	public abstract Query[] getQueryFilters();
	
	/**
	 * mainListener is set by an instance field initializer, which runs before this constructor
	 * body, so it is already non-null when attached here.
	 */
	public FirebaseMultipleQuery( Class<T> type ) {
		this.type = type;
		this.getQueryList().addListener( mainListener );
	}
	
	/**
	 * Called on the JavaFX thread through mainListener. An override must call super to keep a
	 * bound MaterialFlowList in step.
	 */
	public void onItemsInserted( ArrayList<T> list ) {
		//aqui puedes hacer algo extra con la lista
		//de los elementos insertados... no necesariamente
		//indica que son todos los cambios como tal por consultas
		//al igual que los removidos
		if ( bindedList != null ) {
			for ( T u : list ) {
				bindedList.addItem( u );
			}
		}
	}
	
	public void onItemsRemoved( ArrayList<T> list ) {
		//aqui puedes hacer algo extra con la lista
		//de los elementos removidos... no necesariamente
		//indica que son todos los cambios como tal por consultas
		//al igual que los insertados
		if ( bindedList != null ) {
			for ( T u : list ) {
				// Matches by FirebaseObject key, not identity, and stops at the first match. If a
				// key appears twice in the flow list, each removed record takes out only one
				// entry. The break also ends the index loop right after the list it walks has
				// shrunk.
				for ( int i = 0; i < bindedList.getItemCount(); i++ ) {
					T bindedItem = bindedList.getItem(i);
					if ( ((FirebaseObject) bindedItem).getKey().equals( ((FirebaseObject) u).getKey() ) ) {
						bindedList.removeItem( bindedItem );
						break;
					}
				}
			}
		}
	}
	
	//Un constructor para usar un listener personalizado en lugar del listener principal...
	public FirebaseMultipleQuery( Class<T> type, ListChangeListener<T> listener ) {
		// The given listener is attached instead of mainListener. With this constructor,
		// onItemsInserted and onItemsRemoved are not called, and a bound MaterialFlowList is not
		// updated.
		this.type = type;
		this.getQueryList().addListener( listener );
	}
	
	/**
	 * Copies the removed or added items into new lists while the Change can still be read, then
	 * defers the hooks with Platform.runLater. The query list is filled from database callbacks,
	 * not from the JavaFX thread. Removals are queued before additions from the same change.
	 */
	private ListChangeListener<T> mainListener = new ListChangeListener<T>() {
		@Override
		public void onChanged(Change<? extends T> c) {
			if ( c.next() ) {
				if ( c.wasRemoved() ) {
					ArrayList<T> data = new ArrayList<>();
					for ( T d : c.getRemoved() ) {
						data.add( d );
					}
					Platform.runLater( new Runnable() {
						@Override
						public void run() {
							onItemsRemoved( data );
						}
					} );
				}
				if ( c.wasAdded() ) {
					ArrayList<T> data = new ArrayList<>();
					for ( T d : c.getAddedSubList() ) {
						data.add( d );
					}
					Platform.runLater( new Runnable() {
						@Override
						public void run() {
							onItemsInserted( data );
						}
					} );
				}
			}
		}
	};
	
	public void onItemChanged( T item ) {
		
	}
	
	/**
	 * Used only when getQueryFilters() returns null, both in query() and in the loaded-count
	 * check.
	 */
	public abstract DatabaseReference[] getFirebaseReferences();
	
	/**
	 * This empties the list, resets every loaded flag and detaches the child listeners. They are
	 * looked up in the maps that query() filled, because getQueryFilters() may make new Query
	 * objects on each call. The map entries are set to null rather than removed.
	 */
	public void kill() {
		// Clearing the list fires mainListener, so a bound MaterialFlowList gets the removals
		// later on the JavaFX thread.
		this.getQueryList().clear();
		resetQueryLoadedMap();
		// Only one of the two maps is walked, chosen the same way query() chooses.
		if  (getQueryFilters() != null) {
			for ( Query ref : getQueryMap().keySet() ) {
				ChildEventListener listener = getQueryMap().get(ref);
				if ( listener != null ) {
					ref.removeEventListener( listener );
					getQueryMap().put( ref, null );
				}
			}
		} else if ( getFirebaseReferences() != null ) {
			for ( DatabaseReference ref : getChildrenMap().keySet() ) {
				ChildEventListener listener = getChildrenMap().get(ref);
				if ( listener != null ) {
					ref.removeEventListener( listener );
					getChildrenMap().put(ref, null);
				}
			}
		}
	}
	
	private Class<T> type;
	
	private BooleanProperty loadedAll;
  
    /**
     * Created on first use with this object as bean and the name loadedAll, starting at false.
     */
    public BooleanProperty loadedAllProperty() {
        if ( loadedAll == null ) {
            loadedAll = new SimpleBooleanProperty( this, "loadedAll" );
            loadedAll.set( false );
        }
        return loadedAll;
    }
  
    public void setLoadedAll( boolean val ) {
        loadedAllProperty().set( val );
    }
  
    public boolean getLoadedAll() {
        return loadedAllProperty().get();
    }
    
    /**
     * A missing path reads as false, so a location counts as unloaded until its one-time read
     * calls putQueryLoaded().
     */
    public boolean getQueryLoaded( String val ) {
    	if ( getQueryLoadedMap().get( val ) != null )
		return getQueryLoadedMap().get( val );
    	else
    		return false;
    }
    
    /**
     * Builds the live listener for one plain reference. Every data handler does nothing until the
     * reference's path is marked loaded, so the initial children come only from the one-time read
     * and are not added twice.
     */
    private ChildEventListener newChildEventListener( DatabaseReference ref ) {
		return new ChildEventListener() {
	           @Override
	           public void onChildAdded(DataSnapshot ds, String previousChildName) {
	             if ( getQueryLoaded( ref.getPath().toString() ) ) {
	             	System.out.println("Added new children after onces");
	             	// A child that cannot be converted to type is logged and skipped, and the list
	             	// is left unchanged.
	             	try {
						T t = ds.getValue( type );
						((FirebaseObject) t).setKey( ds.getKey() );
						getQueryList().add( t );
					} catch ( IllegalArgumentException | DatabaseException ex ) {
	             		System.err.println("LANTERIA " + type.getName() );
	             		ex.printStackTrace();
					}
	             }
	           }
	           
	           @Override
	           public void onChildChanged(DataSnapshot ds, String previousChildName) {
	             if ( getQueryLoaded( ref.getPath().toString() ) ) {
	             	// The new value is decoded into a temporary object only to carry its key. The
	             	// matching record is updated in place, so the list itself fires no change
	             	// event and the hooks are not called. If no record has the key, nothing
	             	// happens.
	             	T t = ds.getValue( type );
					((FirebaseObject) t).setKey( ds.getKey() );
	             	for ( T i : getQueryList() ) {
	            		if ( ((FirebaseObject) i).getKey().equals( ((FirebaseObject) t).getKey() ) ) {
	            			((FirebaseObject) i).updateFromFirebase(t);
	            			break;
	            		}
	            	}
	             }
	           }
	           
	           @Override
	           public void onChildRemoved( DataSnapshot ds ) {
	             if ( getQueryLoaded( ref.getPath().toString() ) ) {
	             	T t = ds.getValue( type );
					((FirebaseObject) t).setKey( ds.getKey() );
	            	// The loop breaks right after remove(), because continuing a for-each over a
	            	// list that has just changed could throw ConcurrentModificationException. Only
	            	// the first record with the key is removed.
	            	for ( T i : getQueryList() ) {
	            		if ( ((FirebaseObject) i).getKey().equals( ((FirebaseObject) t).getKey() ) ) {
	            			getQueryList().remove( i );
	            			break;
	            		}
	            	}
	             }
	           }
	           
	           // Order changes are ignored, and the list keeps the order in which records arrived.
	           @Override
	           public void onChildMoved(DataSnapshot ds, String previousChildName) {
	           }
	           
	           @Override
	           public void onCancelled(DatabaseError de) {
	              System.out.println("The firebase read failed: "+de.getCode());
	           }
	         };
	}
    
    /**
     * Works like newChildEventListener, but for a filtered query. Its loaded flag uses the query's
     * path, which is the path of the location being filtered.
     */
    private ChildEventListener newQueryChildEventListener( Query ref ) {
		return new ChildEventListener() {
	           @Override
	           public void onChildAdded(DataSnapshot ds, String previousChildName) {
	             if ( getQueryLoaded( ref.getPath().toString() ) ) {
	             	try {
						T t = ds.getValue( type );
						((FirebaseObject) t).setKey( ds.getKey() );
						getQueryList().add( t );
					} catch ( IllegalArgumentException | DatabaseException ex ) {
	             		System.err.println("LANTERIA " + type.getName() );
	             		ex.printStackTrace();
					}
	             }
	           }
	           
	           @Override
	           public void onChildChanged(DataSnapshot ds, String previousChildName) {
	             if ( getQueryLoaded( ref.getPath().toString() ) ) {
	             	T t = ds.getValue( type );
					((FirebaseObject) t).setKey( ds.getKey() );
	             	for ( T i : getQueryList() ) {
	            		if ( ((FirebaseObject) i).getKey().equals( ((FirebaseObject) t).getKey() ) ) {
	            			((FirebaseObject) i).updateFromFirebase(t);
	            			break;
	            		}
	            	}
	             }
	           }
	           
	           @Override
	           public void onChildRemoved( DataSnapshot ds ) {
	             if ( getQueryLoaded( ref.getPath().toString() ) ) {
	             	T t = ds.getValue( type );
					((FirebaseObject) t).setKey( ds.getKey() );
	            	for ( T i : getQueryList() ) {
	            		if ( ((FirebaseObject) i).getKey().equals( ((FirebaseObject) t).getKey() ) ) {
	            			getQueryList().remove( i );
	            			break;
	            		}
	            	}
	             }
	           }
	           
	           @Override
	           public void onChildMoved(DataSnapshot ds, String previousChildName) {
	           }
	           
	           @Override
	           public void onCancelled(DatabaseError de) {
	              System.out.println("The firebase read failed: "+de.getCode());
	           }
	         };
	}
    
    /**
     * Maps each plain reference to its current child listener. It is filled by query() and read by
     * kill() and by the one-time read's identity check.
     */
    private HashMap<DatabaseReference, ChildEventListener> childrenMap;
    
    public HashMap<DatabaseReference, ChildEventListener> getChildrenMap() {
    	if (childrenMap == null) {
    		childrenMap = new HashMap<>();
    	}
    	return childrenMap;
    }
    
    /**
     * Has the same role for filtered queries and is read by newQueryOnceEvent.
     */
    private HashMap<Query, ChildEventListener> queryMap;
    
    public HashMap<Query, ChildEventListener> getQueryMap() {
    	if (queryMap == null) {
    		queryMap = new HashMap<>();
    	}
    	return queryMap;
    }
    
    /**
     * Holds the locations taken by the last query() call.
     */
    private DatabaseReference[] refs;
    
    private Query[] queryFilters;
    
    /**
     * Synchronized with the one-time reads, so kill() clears the list and detaches listeners
     * without a read adding children in between. Each child listener is put in its map before the
     * single-value read is requested, so the read's identity check can find it. Calling this again
     * reloads everything: the list is emptied, every loaded flag is cleared and new listeners are
     * attached.
     */
    public synchronized void query() {
    	kill();
    	refs = this.getFirebaseReferences();
    	this.queryFilters = this.getQueryFilters();
    	// query filters take precedence over plain references
    	if (queryFilters != null) {
    		refs = null;
    	}
    	if ( refs != null ) {
            for ( DatabaseReference ref : refs ) {
                ChildEventListener childEvent = newChildEventListener( ref );
                ValueEventListener onceEvent = newOnceEvent( ref, childEvent );
                ref.addChildEventListener( childEvent );
                getChildrenMap().put(ref,  childEvent);
                ref.addListenerForSingleValueEvent(  onceEvent );
            }
    	} else if ( queryFilters != null ) {
            for ( Query query : queryFilters ) {
                ChildEventListener childEvent = newQueryChildEventListener( query );
                ValueEventListener onceEvent = newQueryOnceEvent( query, childEvent );
                query.addChildEventListener( childEvent );
                getQueryMap().put(query,  childEvent);
                query.addListenerForSingleValueEvent(  onceEvent );
            }
    	}
    }
    
    private ValueEventListener newOnceEvent( DatabaseReference ref, ChildEventListener childEvent ) {
    	return new ValueEventListener() {
  	      public void onDataChange(DataSnapshot ds) {
  	      	synchronized ( FirebaseMultipleQuery.this ) {
	  	    	// The loaded flag makes this a one-time load per path. Once it is set, new children
	  	    	// reach the list only through the child listener. The read of an earlier query() call,
	  	    	// whose child listener has been replaced, is ignored, so no child is added twice. The
	  	    	// read runs on the database client's thread, locked on this query, so a query() call
	  	    	// never clears the list while a read fills it.
	  	    	if ( getChildrenMap().get( ref ) == childEvent && !getQueryLoaded( ref.getPath().toString() )) {
	  	  	        Iterable<DataSnapshot> children = ds.getChildren();
	  	        	children.forEach(
	  	        			new Consumer<DataSnapshot>() {
	  							@Override
								public void accept(DataSnapshot ds) {
	  								try {
										T t = ds.getValue( type );
										((FirebaseObject) t).setKey( ds.getKey() );
										getQueryList().add( t );
									} catch ( IllegalArgumentException | DatabaseException ex ) {
					             		System.err.println("LANTERIA " + type.getName() );
										// Prints the raw value so the child that failed conversion
										// can be found.
										System.out.println(ds.getValue());
					             		ex.printStackTrace();
									}
								}
	  	        	});
	  	        	// Marked only after every child has been added, so the child listener, which
	  	        	// checks this flag, starts only once the list holds the initial set.
	  	        	putQueryLoaded( ref.getPath().toString(), true );
	  	    	}
  	      	}
  	      }
  	      @Override
  	      public void onCancelled(DatabaseError databaseError) {
  	        // Only logged. The path is never marked loaded, so its child listener stays inactive
  	        // and loadedAll stays false.
  	        System.out.println("The firebase read failed: " + databaseError.getCode() );
  	      }
  	    };
    }
    
    /**
     * Works like newOnceEvent, with the same identity check and load-once rule, but matches
     * against queryMap keyed by the Query.
     */
    private ValueEventListener newQueryOnceEvent( Query ref, ChildEventListener childEvent ) {
    	return new ValueEventListener() {
  	      public void onDataChange(DataSnapshot ds) {
  	      	synchronized ( FirebaseMultipleQuery.this ) {
	  	    	if ( getQueryMap().get( ref ) == childEvent && !getQueryLoaded( ref.getPath().toString() )) {
	  	  	        Iterable<DataSnapshot> children = ds.getChildren();
	  	        	children.forEach(
	  	        			new Consumer<DataSnapshot>() {
	  							@Override
								public void accept(DataSnapshot ds) {
	  								try {
										T t = ds.getValue( type );
										((FirebaseObject) t).setKey( ds.getKey() );
										getQueryList().add( t );
									} catch ( IllegalArgumentException | DatabaseException ex ) {
					             		System.err.println("LANTERIA " + type.getName() );
										System.out.println(ds.getValue());
					             		ex.printStackTrace();
									}
								}
	  	        	});
	  	        	// This is the same flag that the query's child listener checks, so live
	  	        	// updates for this query start only after this point.
	  	        	putQueryLoaded( ref.getPath().toString(), true );
	  	    	}
  	      	}
  	      }
  	      @Override
  	      public void onCancelled(DatabaseError databaseError) {
  	        System.out.println("The firebase read failed: " + databaseError.getCode() );
  	      }
  	    };
    }
}
