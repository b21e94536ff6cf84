/*
 * A mutable holder built with all three values. The fields stay public and may change after
 * construction, and nothing stops type from being null.
 */
package com.symerex.client.connect.core.media.data;

/**
 * Where an item can be played again from: whether it is available to resume, whether it has been
 * watched to its end, and how (its catch-up, or a start over of the program on air).
 */
public class ResumableContent {
    /** How the item plays again. */
    public enum Type {
        VOD,
        CATCHUP,
        STARTOVER
    }

    public boolean available;
    public boolean completed;
    public Type type;

    public ResumableContent(boolean available, boolean completed, Type type) {
        this.available = available;
        this.completed = completed;
        this.type = type;
    }
}
