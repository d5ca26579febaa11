/*
 * Base for objects written to a database node named by retrieveFirebaseReference(), keeping key,
 * list position, date, hour and timestamp in lazily created JavaFX properties. Inserts go by an
 * existing key, by a new autoincrement id from FirebaseAutoincrement, by a push id or to an
 * explicit path, and most of them end in onObjetoInsertado, which runs the one-shot saveToFirebase
 * callbacks and then onObjectInserted. Field changes are either written at once per property or
 * queued with putUpdate and sent as one batch by the updateToFirebase overloads. The update,
 * delete and overwrite methods address retrieveFirebaseReference().child(getKey()), so they expect
 * a key to be set.
 */
package com.lanteria.material.utils;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;
import com.google.firebase.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.utilities.Dates;
import org.utilities.Fecha;
import org.utilities.Hora;

public abstract class FirebaseObject<T> {



    /**
     * Each property returned by getAutoUpdateProperties gets a listener that writes that one
     * property to reference/key/name on every change. An override is called from here, before any
     * subclass field initializer or constructor body has run.
     */
    public FirebaseObject() {
        Property[] properties = getAutoUpdateProperties();
        if(properties != null) {
            for(Property prop : properties) {
                prop.addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        updateToFirebase(prop);
                    }
                });
            }
        }
    }

    //Properties
    private StringProperty key;
    /**
     * Holds -1 until setListPosition is called, since the property is created with that value on
     * first access.
     */
    private LongProperty listPosition;
    private StringProperty fecha;
    private LongProperty timeStamp;
    private Map<String,String> timestampValue;
    private StringProperty hora;
    private ArrayList<FirebaseAutoincrementCallback> callbacks;
    private ArrayList<FirebaseInsertCallback> insertCallbacks;


    @Exclude
    public abstract DatabaseReference retrieveFirebaseReference();

    @Exclude
    public Object getObject(){
        return this;
    }

    @Exclude
    public Property[] getAutoUpdateProperties() {
        return null;
    }

    protected abstract void updateFromFirebase(T object);

    public LongProperty listPositionProperty() {
        if(listPosition == null){
            listPosition = new SimpleLongProperty(this, "listPosition");
            listPosition.set(-1);
        }
        return listPosition;
    }

    public void setListPosition(long val) {
        listPositionProperty().set(val);
    }

    @Exclude
    public long getListPosition(){
        return listPositionProperty().get();
    }

    public StringProperty keyProperty(){
        if(key == null)
            key= new SimpleStringProperty(this, "key");
        return key;
    }
    @Exclude
    public void setKey(String val){
        keyProperty().set(val);
    }

    /**
     * Moves the node to the given key: the object is written under the new key, the insert hooks
     * run, and the node under the previous key is then set to null.
     */
    public void updateKey(String llave){
        reassignToFirebase(llave);
    }

    @Exclude
    public String getKey(){
        return keyProperty().get();
    }

    private StringProperty fechaProperty(){
        if(fecha == null)
            fecha= new SimpleStringProperty(this, "fecha");
        return fecha;
    }
    public void setFecha(String fecha){
        fechaProperty().set(fecha);
    }

    /**
     * When shouldIncludeTimestamp() is true, the first read fills in today's date and later reads
     * return that stored value. Otherwise the value is whatever setFecha stored, or null.
     */
    public String getFecha() {
        if(shouldIncludeTimestamp()) {
            if(fechaProperty().get() == null)
                setFecha(Dates.getToday().getFirebaseDateString());
        }
        return fechaProperty().get();
    }

    public LongProperty timeStampProperty(){
        if(timeStamp == null)
            timeStamp = new SimpleLongProperty(this, "timeStamp");
        return timeStamp;
    }
    @Exclude
    public long getLongTimeStamp() {
        return timeStampProperty().get();
    }

    /**
     * On the first serialization with timestamps enabled and no stamp stored, the local clock is
     * stored and the server placeholder is sent, so the server writes its own time. A later write
     * sends the stored local millis, for example 0 becomes 1700 locally, the server gets the
     * placeholder, and the next write sends 1700.
     */
    public Object getTimeStamp() {
        if(shouldIncludeTimestamp()) {
            if(getLongTimeStamp() == 0) {
                setTimeStamp(System.currentTimeMillis());
                return ServerValue.TIMESTAMP;
            } else {
                return getLongTimeStamp();
            }
        } else {
            return getLongTimeStamp();
        }
    }
    public void setTimeStamp(long timeStamp) {
        timeStampProperty().set(timeStamp);
    }

    private StringProperty horaProperty(){
        if(hora == null)
            hora= new SimpleStringProperty(this, "hora");
        return hora;
    }
    @Exclude
    public Hora getHour() {
        return new Hora(getHora());
    }

    @Exclude
    public Fecha getDate() {
        return new Fecha(getFecha(), 1231);
    }
    public void setHora(String hora){
        horaProperty().set(hora);
    }
    /**
     * Same lazy fill as getFecha: the current time is stored once when shouldIncludeTimestamp() is
     * true and the hour is still null.
     */
    public String getHora() {
        if(shouldIncludeTimestamp()) {
            if(horaProperty().get() == null) {
                setHora(Dates.getNowTime().getFirebaseCompatibleMillisTime());
            }
        }
        return horaProperty().get();
    }

    /**
     * Hooks run as soon as the write is issued, not when the server confirms it. Callbacks added
     * by saveToFirebase run once, on the insert that follows, and are then removed.
     */
    private void onObjetoInsertado(String id, DatabaseReference ref) {
        for(FirebaseAutoincrementCallback call : getCallbacks()) {
            call.onInsertedToFirebase(id, getObject());
        }
        getCallbacks().clear();
        onObjectInserted(id, ref);
    }

    public abstract void onObjectInserted(String key, DatabaseReference ref);

    /**
     * Inserts with no reference override and no timestamp refresh, so the current key or a new
     * autoincrement id decides the node.
     */
    public void insertToFirebase() {
        insertToFirebase(false);
    }

    @Exclude
    private ArrayList<FirebaseAutoincrementCallback> getCallbacks() {
        if(callbacks == null) {
            callbacks = new ArrayList<>();
        }
        return callbacks;
    }

    @Exclude
    private ArrayList<FirebaseInsertCallback> getInsertCallbacks() {
        if(insertCallbacks == null) {
            insertCallbacks = new ArrayList<>();
        }
        return insertCallbacks;
    }

    public void saveToFirebase(FirebaseAutoincrementCallback callback) {
        saveToFirebase(false, callback);
    }

    public void push(FirebaseInsertCallback callback) {
        push(callback, null);
    }

    /**
     * The push id is stored as the key before the write is issued. The callback and
     * onObjectInserted run only after the server confirms the write, unlike in pushToFirebase.
     */
    public void push(FirebaseInsertCallback callback, DatabaseReference ref) {
        DatabaseReference r = retrieveFirebaseReference();
        if(ref != null) {
            r = ref;
        }
        DatabaseReference pushRef = r.push();
        this.setKey(pushRef.getKey());
        pushRef.setValue(getObject()).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                callback.onObjectInserted(pushRef.getKey(), getObject());
                onObjectInserted(getKey(), ref);
            }
        });
    }

    /**
     * Prepended to every autoincrement id, so prefix "A" with id 7 gives the key "A7".
     */
    private String prefix = "";

    @Exclude
    public void setKeyPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Exclude
    public String getKeyPrefix() {
        return this.prefix;
    }

    /**
     * The callback is queued before the insert. With a key already set, it runs inside this call.
     * Without one, it runs once FirebaseAutoincrement delivers the id.
     */
    public void saveToFirebase(boolean include, FirebaseAutoincrementCallback callback) {
        getCallbacks().add(callback);
        insertToFirebase(include);
    }

    public void insertToFirebase(boolean includeTimeStamp) {
        insertToFirebase(null, includeTimeStamp);
    }

    /**
     * Subclasses return true to have getFecha, getHora and getTimeStamp fill in the current values
     * on first read.
     */
    public boolean shouldIncludeTimestamp() {
        return false;
    }

    @Exclude
    private Object getakakmakamk() {
        return getObject();
    }

    /**
     * Always takes a new autoincrement id, even when a key is already set. The key and the insert
     * hooks are set right after the write is issued. callback runs only on success, with the key
     * and the object, as in push and insertToPath.
     */
    public void insertToFirebase(FirebaseInsertCallback callback) {
        DatabaseReference r = retrieveFirebaseReference();
        new FirebaseAutoincrement(r) {
            @Override
            public void onNextRetrieved(long id, DatabaseReference ref) {
                System.err.println("Genial before " + getKeyPrefix() + id);
                ref.child(getKeyPrefix() + id).setValue(getObject()).addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        System.out.println("Genial prepared");
                        if(callback != null) {
                            System.out.println("Genial done");
                            callback.onObjectInserted(getKeyPrefix() + id, getObject());
                        }
                    }
                });
                System.out.println("Genial middle");
                setKey(getKeyPrefix() + id);
                onObjetoInsertado(getKeyPrefix() + id, ref);
            }
        }.retrieveNewId();
    }

    /**
     * With includeTimeStamp set, date and hour are overwritten with the current ones even if they
     * were set before. An existing key writes in place under r without asking for an id. A missing
     * key takes the next id from FirebaseAutoincrement at r. The write is not awaited in either
     * branch.
     */
    public void insertToFirebase(DatabaseReference ref, boolean includeTimeStamp) {
        if(includeTimeStamp){
            setFecha(Dates.getToday().getFirebaseDateString());
            setHora(Dates.getNowTime().getFirebaseCompatibleMillisTime());
            timestampValue = ServerValue.TIMESTAMP;

        }
        DatabaseReference r = retrieveFirebaseReference();

        if(ref != null)
            r = ref;

        if(getKey()!=null){
            r.child(getKey()).setValue(getObject());
            onObjetoInsertado(getKey(), r);
        }else{
            new FirebaseAutoincrement(r) {
                @Override
                public void onNextRetrieved(long id, DatabaseReference ref) {
                    // The node, the key and the hooks all use the ref handed back by
                    // FirebaseAutoincrement, not r.
                    ref.child(getKeyPrefix() + id).setValue(getObject());
                    setKey(getKeyPrefix() + id);
                    onObjetoInsertado(getKeyPrefix() + id, ref);
                }
            }.retrieveNewId();
        }
    }

    private void reassignToFirebase(String llave) {
        String oldLlave = getKey();
        DatabaseReference pushRef = retrieveFirebaseReference().child(llave);
        this.setKey(llave);
        pushRef.setValue(getObject());
        onObjetoInsertado(pushRef.getKey(), retrieveFirebaseReference());

        retrieveFirebaseReference().child(oldLlave).setValue(null);
    }

    public void pushToFirebase(){
        pushToFirebase(null);
    }

    /**
     * Writes to target under the current key and then removes origin/key. The delete reads
     * getKey() at once, so a key must already be set.
     */
    public void moveToReference(DatabaseReference origin, DatabaseReference target) {
        insertToFirebase(target, false);
        deleteInFirebase(origin);
    }

    /**
     * The object is written under the reference returned by Firebase.getReference(path) and then
     * removed from retrieveFirebaseReference().child(getKey()).
     */
    public void moveToPath(String path) {
        insertToFirebase(Firebase.getReference(path), false);
        deleteInFirebase();
    }

    /**
     * Writes the object at the exact path, with no key child, and leaves this object's key
     * unchanged. The hooks get the path's last segment, which is what getKey() returns for a
     * reference.
     */
    public void insertToPath(String path) {
        DatabaseReference ref = Firebase.getReference(path);
        ref.setValue(getObject());
        onObjetoInsertado(ref.getKey(), ref);
    }

    /**
     * The callback waits for the server's confirmation, but the insert hooks run at once, before
     * it.
     */
    public void insertToPath(String path, FirebaseInsertCallback<T> call) {
        DatabaseReference ref = Firebase.getReference(path);
        ref.setValue(getObject()).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                call.onObjectInserted(ref.getKey(), getObject());
            }
        });
        onObjetoInsertado(ref.getKey(), ref);
    }

    /**
     * The key is taken from a new push id under ref, or under the default reference when ref is
     * null. The hooks run as soon as the write is issued, and no success is awaited.
     */
    public void pushToFirebase(DatabaseReference ref) {
        DatabaseReference r = retrieveFirebaseReference();

        if(ref != null)
            r = ref;

        DatabaseReference pushRef = r.push();
        this.setKey(pushRef.getKey());
        pushRef.setValue(getObject());
        onObjetoInsertado(pushRef.getKey(), r);
    }

    public void deleteInFirebase(){
        deleteInFirebase(null);
    }

    /**
     * Removes the key's child under ref, or under retrieveFirebaseReference() when ref is null.
     */
    public void deleteInFirebase(DatabaseReference ref) {
        if(ref == null) {
            retrieveFirebaseReference().child(getKey()).removeValue();
        } else {
            ref.child(getKey()).removeValue();
        }
    }

    /**
     * Writes one field directly and bypasses the putUpdate queue.
     */
    public void updateToFirebase(String field, Object value){
        retrieveFirebaseReference().child(getKey()).child(field).setValue(value);
    }

    /**
     * Pending field updates keyed by property name. A second putUpdate for the same property
     * replaces the earlier value. The map is synchronized, because the completion listeners clear
     * it on the database client's thread.
     */
    @Exclude
    private Map<String, Object> updatesList;

    @Exclude
    private Map<String, Object> getUpdatesList() {
        if(updatesList == null) {
            updatesList = Collections.synchronizedMap(new HashMap<>());
        }
        return updatesList;
    }

    /**
     * The batch to send: a copy, so that only the entries sent are cleared once the server
     * confirms them, and an update put while the batch is on its way stays for the next call.
     */
    @Exclude
    private Map<String, Object> copyUpdatesList() {
        synchronized (getUpdatesList()) {
            return new HashMap<>(getUpdatesList());
        }
    }

    /**
     * The entry is keyed by Property.getName(), the name given when the property was created, so
     * that name must match the database field.
     */
    @Exclude
    public void putUpdate(Property property, Object value) {
        getUpdatesList().put(property.getName(), value);
    }

    @Exclude
    public void putUpdate(Property property) {
        putUpdate(property, property.getValue());
    }

    /**
     * Sends the batch to ref/key in one updateChildren call. The entries sent are cleared only when
     * the write succeeds. On failure they stay and are sent again with the next call.
     */
    public void updateToFirebase(DatabaseReference ref, String key) {
        if(getUpdatesList().size() > 0) {
            Map<String, Object> sent = copyUpdatesList();
            ref.child(key).updateChildren(sent, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null)
                        System.err.println(error.getMessage());
                    else {
                        // Only entries whose name and value both match the sent copy are removed.
                        // Sent {a=1} followed by putUpdate a=2 leaves a=2 queued.
                        getUpdatesList().entrySet().removeAll(sent.entrySet());
                    }
                }
            });
        } else {
            System.err.println("There's nothing to update to firebase");
        }
    }

    /**
     * Same as the key overload but uses getKey() as the child under ref.
     */
    public void updateToFirebase(DatabaseReference ref) {
        if(getUpdatesList().size() > 0) {
            Map<String, Object> sent = copyUpdatesList();
            ref.child(getKey()).updateChildren(sent, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null)
                        System.err.println(error.getMessage());
                    else {
                        getUpdatesList().entrySet().removeAll(sent.entrySet());
                    }
                }
            });
        } else {
            System.err.println("There's nothing to update to firebase");
        }
    }

    /**
     * Flushes the queue with a callback that does nothing.
     */
    public void updateToFirebase() {
        updateToFirebase(new FirebaseUpdateCallback() {
            @Override
            public void onUpdatedToFirebase(String key, Object object) {

            }
        });
    }

    /**
     * Flushes the queue to the default reference under getKey(). The callback runs only after
     * success, once the sent entries have been removed.
     */
    public void updateToFirebase(FirebaseUpdateCallback call){
        if(getUpdatesList().size() > 0) {
            Map<String, Object> sent = copyUpdatesList();
            retrieveFirebaseReference().child(getKey()).updateChildren(sent, new
                    DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                            if (error != null)
                                System.err.println(error.getMessage());
                            else {
                                getUpdatesList().entrySet().removeAll(sent.entrySet());
                                if (call != null) {
                                    call.onUpdatedToFirebase(getKey(), getObject());
                                }
                            }
                        }
                    });
        } else {
            System.err.println("There's nothing to update to firebase");
        }
    }

    /**
     * Writes the given value, not the property's own, straight to reference/key/name.
     */
    public void updateToFirebase(Property property, Object value){
        retrieveFirebaseReference().child(getKey()).child(property.getName()).setValue(value);
    }

    public void updateToFirebase(Property property){
        retrieveFirebaseReference().child(getKey()).child(property.getName()).setValue(property.getValue());
    }

    /**
     * Writes to reference/name with no key child, for objects whose reference is the node itself.
     */
    public void updateDirectReferenceToFirebase(Property property){
        retrieveFirebaseReference().child(property.getName()).setValue(property.getValue());
    }

    /**
     * Replaces the whole node at reference/key with the current object, dropping children it does
     * not serialize.
     */
    public void overwriteToFirebase(){
        retrieveFirebaseReference().child(getKey()).setValue(getObject());
    }

}
