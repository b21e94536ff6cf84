/*
 * Pairs a series' content with its seasons, which stay null until the loader fills them in.
 */
package app.shared.client.lib.core.loaders;

import com.symerex.client.connect.core.datasources.ContentData;

/** A series as its details header shows it. */
public class SeriesDetails {
    public final ContentData content;
    public SeasonData seasons;

    public SeriesDetails(ContentData content) {
        this.content = content;
    }
}
