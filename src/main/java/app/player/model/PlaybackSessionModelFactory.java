/*
 * Carries an item's media type and ref id, set through its Builder. It loads the item's
 * SessionModel by passing them to a SessionModelLoader, which does the backend work. The
 * startPlayback flag is copied from the builder alongside them.
 */
package app.player.model;

import com.symerex.client.connect.core.media.constants.MediaConstants;

import rx.Observable;

/**
 * Makes the session model of an item without a player, for screens that only show its metadata
 * (the loading screen); with {@code startPlayback} off a live model still gets its program.
 */
public class PlaybackSessionModelFactory {
    public final MediaConstants.MEDIA_TYPE mediaType;
    public final String refId;
    public final boolean startPlayback;

    /**
     * Copies the builder's values, so later changes to the builder do not reach this factory.
     */
    public PlaybackSessionModelFactory(Builder builder) {
        mediaType = builder.mediaType;
        refId = builder.refId;
        startPlayback = builder.startPlayback;
    }

    /** Loads the model from the backend (one item, or an error for an unknown one). */
    public Observable<SessionModel> create() {
        // The loader is built with its Builder's defaults, which mean no catch-up and programs
        // loaded. Each call builds a new loader and a new observable.
        return new SessionModelLoader.Builder(mediaType, refId).build().load();
    }

    /** Builder of a {@link PlaybackSessionModelFactory}. */
    public static class Builder {
        public final MediaConstants.MEDIA_TYPE mediaType;
        public final String refId;
        public boolean startPlayback = true;

        public Builder(MediaConstants.MEDIA_TYPE mediaType, String refId) {
            this.mediaType = mediaType;
            this.refId = refId;
        }

        /**
         * Each call makes a new factory from the builder's current values.
         */
        public PlaybackSessionModelFactory build() {
            return new PlaybackSessionModelFactory(this);
        }
    }
}
