/*
 * Copies the filters and catalog section from the logger's shared navigation info when the event
 * is built.
 */
package com.symerex.client.connect.core.log.event.browse;

import app.content.util.logging.Logger;

/** Analytics event: the user set a content filter; it carries the filters of the navigation info. */
public class ContentFilterSetEvent {
    public final String filters;
    public final String catalogSection;

    public ContentFilterSetEvent() {
        // Later changes to the navigation info do not alter this event.
        filters = Logger.getInstance().navigationInfo.Filters;
        catalogSection = Logger.getInstance().navigationInfo.CatalogSection;
    }
}
