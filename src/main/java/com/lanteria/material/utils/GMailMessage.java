/*
 * Holds the fields of one email message: sender address and name, recipient, subject, plain
 * message, HTML body with CSS, an authentication password, one attachment and a list of
 * attachments. Each field is a JavaFX property created on first use. The class sends nothing and
 * checks no value.
 */
package com.lanteria.material.utils;

import java.io.File;
import java.util.ArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GMailMessage {

    private StringProperty authPassword;

    /**
     * Each property is created on the first call to its accessor, setter or getter. A field never
     * set therefore reads null.
     */
    public StringProperty authPasswordProperty() {
        if (authPassword == null) {
            authPassword = new SimpleStringProperty(this, "authPassword");
        }

        return authPassword;
    }

    public void setAuthPassword(String val) {
        authPasswordProperty().set(val);
    }

    public String getAuthPassword() {
        return authPasswordProperty().get();
    }

    private StringProperty HTML;

    public StringProperty HTMLProperty() {
        if (HTML == null) {
            HTML = new SimpleStringProperty(this, "HTML");
        }

        return HTML;
    }

    /**
     * The HTML and the plain message are separate fields, and setting one leaves the other as it
     * was.
     */
    public void setHTML(String val) {
        HTMLProperty().set(val);
    }

    public String getHTML() {
        return HTMLProperty().get();
    }

    private StringProperty fromAddress;

    public StringProperty fromAddressProperty() {
        if (fromAddress == null) {
            fromAddress = new SimpleStringProperty(this, "fromAddress");
        }

        return fromAddress;
    }

    public void setFromAddress(String val) {
        fromAddressProperty().set(val);
    }

    public String getFromAddress() {
        return fromAddressProperty().get();
    }

    private StringProperty fromName;

    public StringProperty fromNameProperty() {
        if (fromName == null) {
            fromName = new SimpleStringProperty(this, "fromName");
        }

        return fromName;
    }

    public void setFromName(String val) {
        fromNameProperty().set(val);
    }

    public String getFromName() {
        return fromNameProperty().get();
    }

    /**
     * The single attachment and attachmentList are independent. setAttachment does not add to the
     * list, and addAttachment does not change this property.
     */
    private ObjectProperty<File> attachment;

    public ObjectProperty<File> attachmentProperty() {
        if (attachment == null) {
            attachment = new SimpleObjectProperty(this, "attachment");
        }

        return attachment;
    }

    private StringProperty css;

    public StringProperty cssProperty() {
        if (css == null) {
            css = new SimpleStringProperty(this, "css");
        }

        return css;
    }

    public void setCss(String val) {
        cssProperty().set(val);
    }

    public String getCss() {
        return cssProperty().get();
    }

    /**
     * Public and created only by getAttachmentList(), so reading the field directly gives null
     * until that method or addAttachment has run.
     */
    public ArrayList<File> attachmentList;

    public ArrayList<File> getAttachmentList() {
        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }
        return attachmentList;
    }

    /**
     * Appends without checking for null, duplicates or whether the file exists.
     */
    public void addAttachment(File file) {
        getAttachmentList().add(file);
    }

    public void setAttachment(File val) {
        attachmentProperty().set(val);
    }

    public File getAttachment() {
        return attachmentProperty().get();
    }

    private StringProperty toAddress;

    public StringProperty toAddressProperty() {
        if (toAddress == null) {
            toAddress = new SimpleStringProperty(this, "toAddress");
        }

        return toAddress;
    }

    public void setToAddress(String val) {
        toAddressProperty().set(val);
    }

    public String getToAddress() {
        return toAddressProperty().get();
    }

    private StringProperty subject;

    public StringProperty subjectProperty() {
        if (subject == null) {
            subject = new SimpleStringProperty(this, "subject");
        }

        return subject;
    }

    public void setSubject(String val) {
        subjectProperty().set(val);
    }

    public String getSubject() {
        return subjectProperty().get();
    }
    
    private StringProperty message;

    public StringProperty messageProperty() {
        if (message == null) {
            message = new SimpleStringProperty(this, "message");
        }

        return message;
    }

    public void setMessage(String val) {
        messageProperty().set(val);
    }

    public String getMessage() {
        return messageProperty().get();
    }

}
