/*
 * Holds one details-page item and its reference. The content is either passed in or filled by
 * load, which runs the blocking fetch when its Completable is subscribed. fetch picks the backend
 * call from refType and converts the answer with fromVod, toContent or the shared recording
 * conversion. toContent maps a backend list item to a series, a program or a clip, filling only
 * the nested data object of that kind.
 */
package app.shared.client.lib.core.loaders;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ContentListResponse;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;

import rx.Completable;

/**
 * One content item of a details page (a series, an episode or a movie), either given or loaded
 * from the backend by its reference (refId, refType: "series", "vod", "recording", "program" ...).
 */
public class ContentItem {
    /**
     * Null after the builder constructor until load completes; each load overwrites it.
     */
    public ContentData content;
    public final String refId;
    public final String refType;
    public final String seasonId;
    public Profile profile;

    /**
     * The reference is taken from the content itself and no season is known; the content must not
     * be null.
     */
    public ContentItem(ContentData content) {
        this.content = content;
        this.refId = content.id;
        this.refType = content.refType;
        this.seasonId = null;
    }

    /**
     * Leaves content null, so load must complete before content is read.
     */
    public ContentItem(Builder builder) {
        this.refId = builder.refId;
        this.refType = builder.refType;
        this.seasonId = builder.seasonId;
        this.profile = builder.profile;
    }

    /** Loads the item by its reference into {@link #content}. */
    public Completable load() {
        // Nothing runs until subscription, and then it runs on the subscriber's thread. An
        // exception from fetch reaches the Completable's error callback instead of being thrown.
        return Completable.fromAction(() -> content = fetch(refId, refType));
    }

    /** Fetches one item by reference; blocking, for background threads. */
    public static ContentData fetch(String refId, String refType) {
        CoreAPI api = AppManager.getAppComponent().restClient().getCoreServices();
        // Matching ignores case. Any other type, including "program" and null, is fetched as an
        // episode, since equalsIgnoreCase returns false for null.
        if ("series".equalsIgnoreCase(refType)) {
            // toBlocking().value() waits on the calling thread for the single answer and throws if
            // the call fails.
            return toContent(api.getSeries(refId).toBlocking().value());
        } else if ("vod".equalsIgnoreCase(refType)) {
            return fromVod(api.getVod(refId).toBlocking().value());
        } else if ("recording".equalsIgnoreCase(refType)) {
            return app.content.util.ContentUtils.toContentData(api.getRecording(refId).toBlocking().value());
        }
        return toContent(api.getEpisode(refId).toBlocking().value());
    }

    /** A movie of the backend as a content item. */
    public static ContentData fromVod(VideoOnDemandData vod) {
        ContentData data = new ContentData();
        data.id = vod.id;
        // The movie id serves as both id and refId.
        data.refId = vod.id;
        data.refType = "vod";
        data.name = vod.name;
        data.title = vod.name;
        data.type = ContentData.Type.VOD;
        data.contentType = ContentData.ContentType.MOVIE;
        data.duration = vod.duration;
        data.description = vod.description;
        data.vod = vod;
        return data;
    }

    /** A series, episode, season or extra of the backend as a content item. */
    public static ContentData toContent(ContentListResponse.Item item) {
        ContentData data = new ContentData();
        data.id = item.id;
        data.refId = item.id;
        data.refType = item.ref_type;
        data.name = item.name;
        data.title = item.name;
        data.description = item.description;
        data.duration = item.duration;
        // ref_type decides the kind. Anything other than series or program, including null,
        // becomes a VOD clip.
        if ("series".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.SERIES;
            data.series = new SeriesData();
            data.series.id = item.id;
            data.series.name = item.name;
            data.series.genre_list = item.genre_list;
            data.series.rating = item.rating;
        } else if ("program".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.PROGRAM;
            data.contentType = ContentData.ContentType.EPISODE;
            ProgramData program = new ProgramData();
            program.id = item.id;
            program.name = item.name;
            program.channel_id = item.channel_id;
            program.start_time = item.start_time;
            program.end_time = item.end_time;
            // A missing duration becomes 0 for the program.
            program.duration = item.duration != null ? item.duration : 0;
            program.series_id = item.series_id;
            program.is_catchup_enabled = item.is_catchup_enabled;
            program.catchup_duration = item.catchup_duration;
            program.type = "episode";
            data.program = program;
            // The series link is added only when the item names its series, and the link's name
            // stays unset.
            if (item.series_id != null) {
                data.series = new SeriesData();
                data.series.id = item.series_id;
            }
        } else {
            data.type = ContentData.Type.VOD;
            data.contentType = ContentData.ContentType.CLIP;
            VideoOnDemandData vod = new VideoOnDemandData();
            vod.id = item.id;
            vod.name = item.name;
            vod.duration = item.duration;
            // The item's rating becomes the clip's child protection rating.
            vod.child_protection_rating = item.rating;
            vod.genre_list = item.genre_list;
            vod.description = item.description;
            data.vod = vod;
        }
        return data;
    }

    /** The reference of an item to load. */
    public static class Builder {
        public final String refId;
        public final String refType;
        public final String seasonId;
        public Profile profile;

        public Builder(String refId, String refType, String seasonId) {
            this.refId = refId;
            this.refType = refType;
            this.seasonId = seasonId;
        }
    }
}
