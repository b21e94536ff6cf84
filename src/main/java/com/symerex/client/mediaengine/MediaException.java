/*
 * A checked exception for failures in preparing media, carrying a long service code.
 */
package com.symerex.client.mediaengine;

/** A failure to prepare media, e.g. no manifest URL can be built from the given parameters. */
public class MediaException extends Exception {
    /** The service's error code behind the failure (e.g. HTTP 412), 0 when none. */
    public final long code;

    public MediaException(String message) {
        // The one-argument form stores code 0.
        this(message, 0L);
    }

    public MediaException(String message, long code) {
        super(message);
        this.code = code;
    }
}
