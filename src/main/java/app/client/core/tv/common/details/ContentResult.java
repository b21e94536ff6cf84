/*
 * Wraps one list as given, without copying it; DetailsLoader fills it with one Episode per season
 * rather than with episodes.
 */
package app.client.core.tv.common.details;

import java.util.List;

import app.client.core.tv.common.model.series.Episode;

/** The seasons of a series, as its details screen lists them. */
public class ContentResult {
    private final List<Episode> episodes;

    public ContentResult(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }
}
