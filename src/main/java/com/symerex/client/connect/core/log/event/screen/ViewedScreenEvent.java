/*
 * Carries the screen name given at construction, unchanged.
 */
package com.symerex.client.connect.core.log.event.screen;

/** Analytics event: the user saw a screen. */
public class ViewedScreenEvent {
    public final String screenName;

    public ViewedScreenEvent(String screenName) {
        this.screenName = screenName;
    }
}
