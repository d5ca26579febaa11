/*
 * Turns sign-in, sign-out, success and error callbacks, which take strings, into event objects
 * stored in JavaFX properties that listeners can observe. Each property is created lazily by its
 * accessor, and lastSuccess is static, so every instance shares it. Sign-in and sign-out also
 * update the current user held by UserAuth.
 */
package com.lanteria.material.utils;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthBridge {
    
    
    public ObjectProperty<AuthSuccessEvent> authSuccess;
    private ObjectProperty<AuthErrorEvent> authError;
    private ObjectProperty<SignOutEvent> signOut;
    public static ObjectProperty<AuthSuccessEvent> lastSuccess;
    
    public ObjectProperty<AuthSuccessEvent> authSuccessProperty(){
        if(authSuccess == null){
            authSuccess = new SimpleObjectProperty(this, "authSuccess");
        }
        return authSuccess;
    }
    
    public ObjectProperty<AuthErrorEvent> authErrorProperty(){
        if(authError == null){
            authError = new SimpleObjectProperty(this, "authError");
        }
        return authError;
    }
    
    public ObjectProperty<SignOutEvent> signOutProperty(){
        if(signOut == null){
            signOut = new SimpleObjectProperty(this, "signOut");
        }
        return signOut;
    }
    
    /**
     * Only the exact string "true" counts as success, and the current user is cleared whether or
     * not sign-out succeeded.
     */
    public void onsignout(String success){
        SignOutEvent e = new SignOutEvent(success.equals("true"));
        this.signOutProperty().set(e);
        UserAuth.setCurrentUser(null);
    }
    
    public static ObjectProperty<AuthSuccessEvent> lastSuccessProperty(){
        if(lastSuccess == null){
            // Created on first use with no bean or name, unlike the instance properties.
            lastSuccess = new SimpleObjectProperty();
        }
        return lastSuccess;
    }
    
    /**
     * A string that is not valid JSON is dropped silently: no user is set and no event fires.
     */
    public void onsignin(String userJSON){
        JSONObject userObject = null;
        try{
            userObject = new JSONObject(userJSON);
        }catch(JSONException EX){
            return;
        }
        User usuario = new User();
        // opt returns null for absent keys, so missing fields stay unset on the User; an explicit
        // JSON null comes back as JSONObject.NULL and is stored as the text "null".
        Object email = userObject.opt("email");
        Object name = userObject.opt("displayName");
        Object id = userObject.opt("id");
        System.out.println("Auto logged in!");
        if(email != null)
            usuario.setEmail(email.toString());
        if(name != null)
            usuario.setDisplayName(name.toString());
        if(id != null)
            usuario.setUid(id.toString());
        UserAuth.setCurrentUser(usuario);
        // A new event on each call makes both properties fire even for repeated identical JSON,
        // since a property notifies only when the reference changes.
        AuthSuccessEvent e = new AuthSuccessEvent(userJSON);
        lastSuccessProperty().set(e);
        this.authSuccessProperty().set(e);
    }
    
    public void success(String message){
        AuthSuccessEvent e = new AuthSuccessEvent(message);
        this.authSuccessProperty().set(e);
    }
    
    public void error(String code, String message){
        AuthErrorEvent e = new AuthErrorEvent();
        e.setErrorCode(code);
        e.setErrorMessage(message);
        this.authErrorProperty().set(e);
    }
    
}
