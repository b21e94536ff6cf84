/*
 * A mutable holder with no logic. It starts in live mode with no guide content and nothing saved,
 * so readers must treat null and -1 as absent.
 */
package com.symerex.client.connect.core.media;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * How the user watches now, shared through the media session holder: live or not, the content the
 * guide points at, and the position (and absolute time) saved when the TV shell stops.
 */
public class UserExperienceModel {
    public enum Mode {
        LIVE_MODE, NON_LIVE_MODE
    }

    public Mode mode = Mode.LIVE_MODE;
    public ContentData guideContent;
    /** Position of the main session when last saved, in ms, or -1. */
    public long playbackPosition = -1L;
    /** Absolute time of that position, in ms since the epoch, or -1 when unknown. */
    public long playbackTimestamp = -1L;
}
