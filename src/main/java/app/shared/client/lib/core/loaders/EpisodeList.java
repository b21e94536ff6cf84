/*
 * Sorts a season's episodes into two lists by comparing each episode's program start time with a
 * given current time; callers build an instance with split and read both public lists.
 */
package app.shared.client.lib.core.loaders;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** The episodes of one season: those aired (or airing) and those still to come. */
public class EpisodeList {
    public final List<ContentData> episodes = new ArrayList<>();
    public final List<ContentData> upcoming = new ArrayList<>();

    /** Splits the season's episodes by their air time against now (epoch seconds). */
    public static EpisodeList split(List<ContentData> season, long now) {
        EpisodeList list = new EpisodeList();
        for (ContentData episode : season) {
            // An episode with no program has no air time, so it counts as aired; one starting
            // exactly at now counts as aired too.
            if (episode.program != null && episode.program.start_time > now) {
                list.upcoming.add(episode);
            } else {
                list.episodes.add(episode);
            }
        }
        return list;
    }
}
