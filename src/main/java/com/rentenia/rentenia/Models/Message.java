/*
 * Holds three strings, the message text, the sender's id and a name, which can be read but not
 * changed after construction.
 */
package com.rentenia.rentenia.Models;

public class Message {

    private String message;
    private String sender_id;
    private String name;

    /**
     * All three fields stay null when an object is built this way, since the class has no setters.
     */
    public Message() {
    }

    public Message(String message, String sender_id, String name) {
        this.message = message;
        this.sender_id = sender_id;
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getName() {
        return name;
    }
}
