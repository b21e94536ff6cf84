/*
 * Implemented once per Browse All page type. createSource gives the list request the grid loads,
 * and the other getters label the page and its analytics.
 */
package app.browse.model;

import com.symerex.client.connect.core.log.event.payload.ContentInfo;

import app.content.load.ContentLoadRequest;

/** What a Browse All page shows: its title, its list (with filters), its card type and its names for analytics. */
public interface PageModel {
    String getTitle();

    ContentInfo.ReferrerCategoryType getReferrerCategory();

    ContentLoadRequest createSource();

    int getPageType();

    String getPageName();
}
