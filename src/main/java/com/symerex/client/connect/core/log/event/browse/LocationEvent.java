/*
 * Captures the location validity held in the logger's log context at the moment the event is
 * built.
 */
package com.symerex.client.connect.core.log.event.browse;

import app.content.util.logging.Logger;

/** Analytics event: the location check decided whether the location is valid; it carries that value. */
public class LocationEvent {
    public final String validLocation;

    public LocationEvent() {
        validLocation = Logger.getInstance().logContext.locationInfo.ValidLocation;
    }
}
