package com.eldarex.humanapp.model;

/**
 * One chat message: heading is "send" or "received", date is the hour as HH:mm.
 */
public class MessagesData {

    private final String heading;
    private final String messages;
    private final String date;

    public MessagesData(String heading, String messages, String date) {
        this.heading = heading;
        this.messages = messages;
        this.date = date;
    }

    public String getHeading() {
        return heading;
    }

    public String getMessages() {
        return messages;
    }

    public String getDate() {
        return date;
    }
}
