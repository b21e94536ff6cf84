/*
 * A mutable model of what a session plays, filled by SessionModelLoader. Its getters choose among
 * the playing, recording and catch-up items. A catch-up model prefers catchupItem, and the
 * recording comes from recordingItem before currentPlayingItem. A live channel's on-air program is
 * exposed as a derived item that is cached in programItem.
 */
package app.player.model;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

/**
 * What a playback session plays: the media type and the item, plus the recording behind a
 * recording session and the program of a catch-up session.
 */
public class SessionModel {
    public MediaConstants.MEDIA_TYPE mediaType;
    public ContentData currentPlayingItem;
    public ContentData recordingItem;
    public ContentData catchupItem;
    public boolean isCatchup;
    /** Id of the program loaded with the model; empty when none was loaded. */
    public String programId = "";
    /** Id of the item the player started with; empty until the player records it. */
    public String startedContentId = "";
    /** The item the user opened, when the session moved on to another (a recording after its live program). */
    public ContentData originalContent;

    /** The item the session was started for (the channel's item for live). */
    public ContentData getChannelContent() {
        return currentPlayingItem;
    }

    /** The item whose program is shown now (Info opens its details): see {@link #getCurrentPlayingProgram()}. */
    public ContentData getCurrentContent() {
        return getCurrentPlayingProgram();
    }

    /** The episode offered when this item ends (set by whoever knows the series), or null. */
    public ContentData nextEpisode;
    /** How the live program can be started over; null or empty when it cannot. */
    public com.symerex.client.connect.core.models.StartOverPlaybackOptionModel startOverOptions;

    /** A recording that is still being recorded. */
    public boolean isInProgress() {
        Recording recording = getRecording();
        // The status is compared ignoring case, so "ONGOING" counts and a null status does not.
        return recording != null && "ongoing".equalsIgnoreCase(recording.recording_status);
    }

    /** Live fast forward: the channel's playback restrictions are known and do not hold NO_FF. */
    public boolean canFastForwardLive() {
        app.channel.model.Channel channel = currentPlayingItem != null ? currentPlayingItem.channel : null;
        java.util.List<String> restrictions = channel != null ? channel.data.playback_restrictions : null;
        // Unknown restrictions (no item, channel or list) deny fast forward. A list ["NO_RW"]
        // allows it and ["NO_FF"] does not.
        return restrictions != null && !restrictions.contains("NO_FF");
    }

    /** The program being played: the catch-up program, else the playing item's program. */
    public ProgramData getCurrentProgram() {
        // Catch-up wins only when its item exists. A catch-up model without one falls back to the
        // playing item.
        if (isCatchup && catchupItem != null) {
            return catchupItem.program;
        }
        return currentPlayingItem != null ? currentPlayingItem.program : null;
    }

    /**
     * The item of the program being played: the catch-up item, a live channel's program on air,
     * else the playing item.
     */
    public ContentData getCurrentPlayingProgram() {
        if (isCatchup && catchupItem != null) {
            return catchupItem;
        }
        // Only a CHANNEL item that has a program gets a derived item. VOD and recording items are
        // returned as they are.
        if (currentPlayingItem != null && currentPlayingItem.type == ContentData.Type.CHANNEL && currentPlayingItem.program != null) {
            // A channel plays its program on air: that program, as an item of the channel.
            if (programItem == null || programItem.program != currentPlayingItem.program) {
                programItem = app.content.util.ContentUtils.fromProgram(currentPlayingItem.program);
                // The refId is taken from the program item's own id. The channel is copied over so
                // the item still belongs to the channel.
                programItem.refId = programItem.id;
                programItem.channel = currentPlayingItem.channel;
            }
            return programItem;
        }
        return currentPlayingItem;
    }

    /**
     * The cache for getCurrentPlayingProgram. It stays null until a channel with a program is
     * read.
     */
    private ContentData programItem;

    public Recording getRecording() {
        // The recording item wins over the playing item when both are set.
        if (recordingItem != null) {
            return recordingItem.recording;
        }
        return currentPlayingItem != null ? currentPlayingItem.recording : null;
    }

    @Override
    public String toString() {
        return "SessionModel " + mediaType + (isCatchup ? " catch-up" : "") + " "
                + (currentPlayingItem != null ? currentPlayingItem.refId : null);
    }
}
