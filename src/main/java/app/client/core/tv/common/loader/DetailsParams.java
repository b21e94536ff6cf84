/*
 * Carries the ids a details screen is opened with. seasonId and the two episode fields stay
 * mutable so they can be filled or changed once loading is under way; the other ids are fixed at
 * construction.
 */
package app.client.core.tv.common.loader;

import app.tv.presenters.EpisodeItem;

/**
 * What a details screen shows: its content (an episode) or series, the season to start on, the
 * network and category it was reached from; once loaded, the episode the screen is about.
 */
public class DetailsParams {
    public final String contentId;
    public final String seriesId;
    public String seasonId;
    public final String networkId;
    public final String categoryId;
    public EpisodeItem episodeItem;
    public EpisodeItem episodeSelection;

    public DetailsParams(String contentId, String seriesId, String seasonId, String networkId, String categoryId) {
        this.contentId = contentId;
        this.seriesId = seriesId;
        this.seasonId = seasonId;
        this.networkId = networkId;
        this.categoryId = categoryId;
    }
}
