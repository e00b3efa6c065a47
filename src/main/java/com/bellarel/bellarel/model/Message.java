/*
 * Plain holder for one message string, read and written through its getter and setter.
 */
package com.bellarel.bellarel.model;

public class Message {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
