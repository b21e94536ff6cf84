/*
 * Builds a SessionModel from a media type and ref id. Live reads the channel line-up and the
 * program on air. VOD fetches the asset and then its season to find the next episode. Recording,
 * which is also the default for any other type, fetches the recording and adds catch-up and on-air
 * program data. Params fix what to load, and the Builder defaults to no catch-up with programs
 * loaded. programOnAir may block its thread on a backend call when the guide's cache has no
 * program.
 */
package app.player.model;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;

import app.ContentDataFactory;
import app.channel.model.Channel;
import rx.Observable;

/**
 * Loads the session model of a playback request: a live channel (with its current program unless
 * told not to) from the channel line-up, a VOD asset or a recording from the backend.
 */
public class SessionModelLoader {
    public final Params params;

    public SessionModelLoader(Params params) {
        this.params = params;
    }

    /** The model emits once, or fails when the item is unknown. */
    public Observable<SessionModel> load() {
        switch (params.mediaType) {
            case LIVE:
                // fromCallable defers the line-up lookup until subscription and turns the
                // unknown-channel exception into the observable's error.
                return Observable.fromCallable(this::loadLive);
            case VOD:
                // An error from getVod reaches the subscriber. After that, withNextEpisode emits
                // the model exactly once, even when its season lookup fails.
                return AppManager.getModels().restConnector.getCoreServices().getVod(params.refId)
                        .map(this::fromVod).toObservable().flatMap(this::withNextEpisode);
            case RECORDING:
            default:
                // Any other media type is treated as a recording id.
                return RecordingUtils.INSTANCE.fetchRecording(params.refId).map(this::fromRecording).toObservable();
        }
    }

    public SessionModel loadLive() {
        Channel channel = AppManager.getModels().channels().getChannel(params.refId);
        // An unknown id fails the load instead of producing an empty model.
        if (channel == null) {
            throw new IllegalArgumentException("unknown channel " + params.refId);
        }
        SessionModel model = new SessionModel();
        model.mediaType = MediaConstants.MEDIA_TYPE.LIVE;
        ContentData item = ContentDataFactory.fromChannel(channel);
        // Programs are looked up only when requested and when the channel has a schedule.
        // Otherwise the item has no program and programId stays empty.
        if (params.loadPrograms && channel.hasSchedule()) {
            ProgramData program = programOnAir(channel);
            item.program = program;
            if (program != null && program.id != null) {
                model.programId = program.id;
            }
            // Start-over options are offered when the program allows start-over or catch-up. The
            // single option is the program itself, as an item.
            if (program != null && (program.is_startover_enabled || program.is_catchup_enabled)) {
                model.startOverOptions = new com.symerex.client.connect.core.models.StartOverPlaybackOptionModel();
                model.startOverOptions.options.add(ContentDataFactory.fromProgramData(program));
            }
        }
        model.currentPlayingItem = item;
        return model;
    }

    /** An episode's model gets the next episode of its season (Up next, post roll); others stay as they are. */
    private Observable<SessionModel> withNextEpisode(SessionModel model) {
        // Runs only after fromVod, so the playing item and its vod are set.
        VideoOnDemandData vod = model.currentPlayingItem.vod;
        // The season can be requested only with both a series id and a season number. A movie, or
        // an episode without a season, is emitted unchanged.
        if (vod.series_id == null || vod.season_number == null) {
            return Observable.just(model);
        }
        // The series is set before the episode lookup, so it stays on the model even when that
        // lookup fails.
        model.currentPlayingItem.series = new com.symerex.client.rest.data.SeriesData();
        model.currentPlayingItem.series.id = vod.series_id;
        return AppManager.getModels().restConnector.getCoreServices().getEpisodes(vod.series_id, String.valueOf(vod.season_number))
                .map(episodes -> {
                    // Checks every episode but the last and takes the one after a match. For items
                    // [a, b, c] and id b, nextEpisode is c. For id c nothing is set, because the
                    // last item has no successor. With duplicate ids the last match wins.
                    for (int i = 0; i + 1 < episodes.items.size(); i++) {
                        if (vod.id.equals(episodes.items.get(i).id)) {
                            model.nextEpisode = app.shared.client.lib.core.loaders.ContentItem.toContent(episodes.items.get(i + 1));
                        }
                    }
                    return model;
                }).onErrorReturn(error -> model).toObservable();
    }

    public SessionModel fromVod(VideoOnDemandData vod) {
        SessionModel model = new SessionModel();
        model.mediaType = MediaConstants.MEDIA_TYPE.VOD;
        model.currentPlayingItem = vodItem(vod);
        return model;
    }

    /** A recording model; for a catch-up request the catch-up item is the recording's program. */
    public SessionModel fromRecording(Recording recording) {
        SessionModel model = new SessionModel();
        model.mediaType = MediaConstants.MEDIA_TYPE.RECORDING;
        ContentData item = recordingItem(recording);
        model.currentPlayingItem = item;
        model.recordingItem = item;
        // The catch-up flag comes from the request, not from the recording.
        model.isCatchup = params.catchup;
        // Looked up once, for both the catch-up item and the on-air check. It is null when the
        // channel is not in the line-up.
        Channel channel = AppManager.getModels().channels().getChannel(recording.channel_id);
        if (params.catchup) {
            // The catch-up program itself (its window, its channel): what the options offer and play from its start.
            model.catchupItem = recording.program_id != null
                    ? app.shared.client.lib.core.loaders.ContentItem.fetch(recording.program_id, "program") : item;
            // The channel goes on whichever item was chosen. Without a program id that is the
            // recording item itself, and the channel may be null.
            model.catchupItem.channel = channel;
        }
        // A missing program id leaves programId empty.
        if (recording.program_id != null) {
            model.programId = recording.program_id;
        }
        if ("ongoing".equalsIgnoreCase(recording.recording_status)) {
            // An ongoing recording's program is on air: the controls' seek range ends at its live point.
            ProgramData program = channel != null ? programOnAir(channel) : null;
            // The on-air program is kept only when its id equals the recording's program id. If
            // the channel now airs something else, or is unknown, the program is cleared.
            item.program = program != null && program.id != null && program.id.equals(recording.program_id) ? program : null;
        }
        return model;
    }

    /** The channel's program on air, from the guide's cache, else asked of the backend. */
    private static ProgramData programOnAir(Channel channel) {
        // The guide's cache, keyed by the channel's refId, is tried first.
        ProgramData program = AppManager.getModels().channels().getCurrentProgram(channel.refId);
        if (program == null) {
            // Server time in whole seconds, so 12345 ms gives 12.
            long now = com.symerex.client.util.ServerClock.getInstance().getCurrentTime() / 1000L;
            // The window from now to now + 1 asks for what is on air at this moment. The call
            // blocks until the backend answers, and a backend error is thrown from here. An empty
            // or missing list gives null.
            java.util.List<ProgramData> onAir = AppManager.getModels().restConnector.getCoreServices()
                    .getSchedule(now, now + 1, channel.id).toBlocking().value().programs;
            program = onAir != null && !onAir.isEmpty() ? onAir.get(0) : null;
        }
        return program;
    }

    private static ContentData vodItem(VideoOnDemandData vod) {
        ContentData item = new ContentData();
        item.type = ContentData.Type.VOD;
        // Its details page is a movie's, or an episode's when it belongs to a series.
        item.contentType = vod.series_id != null ? ContentData.ContentType.EPISODE : ContentData.ContentType.MOVIE;
        item.refType = "vod";
        item.id = vod.id;
        item.refId = vod.id;
        item.name = vod.name;
        item.vod = vod;
        item.duration = vod.duration;
        return item;
    }

    private static ContentData recordingItem(Recording recording) {
        ContentData item = new ContentData();
        item.type = ContentData.Type.INDIVIDUAL_RECORDING;
        item.id = recording.id;
        item.refId = recording.id;
        item.name = recording.name;
        item.recording = recording;
        item.programId = recording.program_id;
        item.setChannelId(recording.channel_id);
        return item;
    }

    /** What to load. */
    public static class Params {
        public final MediaConstants.MEDIA_TYPE mediaType;
        public final String refId;
        public final boolean catchup;
        /**
         * Only live loading reads this flag.
         */
        public final boolean loadPrograms;

        public Params(MediaConstants.MEDIA_TYPE mediaType, String refId, boolean catchup, boolean loadPrograms) {
            this.mediaType = mediaType;
            this.refId = refId;
            this.catchup = catchup;
            this.loadPrograms = loadPrograms;
        }
    }

    /** Builder of a {@link SessionModelLoader}. */
    public static class Builder {
        public final MediaConstants.MEDIA_TYPE mediaType;
        public final String refId;
        public final boolean catchup;
        /** Whether a live model gets the channel's current program. */
        public boolean loadPrograms = true;

        public Builder(MediaConstants.MEDIA_TYPE mediaType, String refId) {
            // Without the flag, a request is not catch-up.
            this(mediaType, refId, false);
        }

        public Builder(MediaConstants.MEDIA_TYPE mediaType, String refId, boolean catchup) {
            this.mediaType = mediaType;
            this.refId = refId;
            this.catchup = catchup;
        }

        public SessionModelLoader build() {
            // Params are copied from the builder when build() runs, so later builder changes do
            // not reach the loader.
            return new SessionModelLoader(new Params(mediaType, refId, catchup, loadPrograms));
        }
    }
}
