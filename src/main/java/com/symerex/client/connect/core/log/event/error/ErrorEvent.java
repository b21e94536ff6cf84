/*
 * An immutable carrier of three strings with a readable toString for logs.
 */
package com.symerex.client.connect.core.log.event.error;

/**
 * Analytics event of an error the user was shown: its type, message and category.
 */
public class ErrorEvent {
    public final String type;
    public final String message;
    public final String category;

    public ErrorEvent(String type, String message, String category) {
        this.type = type;
        this.message = message;
        this.category = category;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, e.g. ErrorEvent{type='null', message='x',
        // category='y'}.
        return "ErrorEvent{type='" + type + "', message='" + message + "', category='" + category + "'}";
    }
}
