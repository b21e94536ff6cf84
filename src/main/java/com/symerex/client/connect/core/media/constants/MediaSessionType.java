/*
 * isSecondary tests only against MAIN, so every other constant, present or added later, counts as
 * secondary.
 */
package com.symerex.client.connect.core.media.constants;

/** Which player a media session drives: the main one, picture-in-picture or a recents preview. */
public enum MediaSessionType {
    MAIN,
    PIP,
    RECENT;

    /** Whether the session drives a player beside the main one (picture-in-picture or a preview). */
    public boolean isSecondary() {
        return this != MAIN;
    }
}
