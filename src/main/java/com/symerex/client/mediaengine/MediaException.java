package com.symerex.client.mediaengine;

/** A failure to prepare media, e.g. no manifest URL can be built from the given parameters. */
public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
