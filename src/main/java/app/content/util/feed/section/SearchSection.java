/*
 * Holds a section's title and its contents list by reference, without copying them; fromSearch
 * starts false and is set by whoever builds the section.
 */
package app.content.util.feed.section;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

/** A titled group of content shown as one section of a list (e.g. the channels a search found). */
public class SearchSection {
    public final String title;
    public final List<ContentData> contents;
    /** True when the section holds search results. */
    public boolean fromSearch;

    public SearchSection(String title, List<ContentData> contents) {
        this.title = title;
        this.contents = contents;
    }
}
