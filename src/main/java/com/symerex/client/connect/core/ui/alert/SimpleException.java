/*
 * An unchecked exception that tags its message with an ErrorType, so a catch can tell the kind of
 * error apart without parsing the message.
 */
package com.symerex.client.connect.core.ui.alert;

/**
 * An error of a given {@link ErrorType} with a message, and optionally its cause.
 */
public class SimpleException extends RuntimeException {
    /**
     * Public and final, and also returned by getErrorType.
     */
    public final ErrorType errorType;

    public SimpleException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public SimpleException(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
