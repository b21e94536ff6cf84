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

    /** The program being played: the catch-up program, else the playing item's program. */
    public ProgramData getCurrentProgram() {
        if (isCatchup && catchupItem != null) {
            return catchupItem.program;
        }
        return currentPlayingItem != null ? currentPlayingItem.program : null;
    }

    /**
     * The item of the program being played: the catch-up item, else the playing item (a live
     * channel's item carries its current program).
     */
    public ContentData getCurrentPlayingProgram() {
        if (isCatchup && catchupItem != null) {
            return catchupItem;
        }
        return currentPlayingItem;
    }

    public Recording getRecording() {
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
