/*
 * A mutable bag of options for one playback request. By default it is full screen with controls,
 * overlay, bookmark resume, program info, DVR and hardware decoding all on. Restart, silent
 * authorization, program following and guide keeping start false, and the reference-typed options
 * start null.
 */
package com.symerex.client.connect.core.media.params;

import android.util.TimingLogger;

/** Options of one playback request: how to show it, where it came from and how to authorize it. */
public class PlaybackConfiguration {
    /**
     * Both start null, and nothing here fills or checks them.
     */
    public String origin;
    public String analyticsSource;
    /**
     * These five flags start true, so a caller must switch off what it does not want.
     */
    public boolean fullScreen = true;
    public boolean showControls = true;
    public boolean showOverlay = true;
    public boolean resumeFromBookmark = true;
    public boolean showProgramInfo = true;
    /**
     * Both start false, unlike the display flags above.
     */
    public boolean isRestart;
    public boolean silentAuthorization;
    /** The video decoder the player should use (the inline preview falls back to software). */
    public PreferredDecoder preferredDecoder = PreferredDecoder.HARDWARE;

    /**
     * Only two choices; the field above defaults to HARDWARE.
     */
    public enum PreferredDecoder {
        HARDWARE,
        SOFTWARE
    }
    /** Follow the program changes of a live or catch-up stream until playback reaches live. */
    public boolean followProgramChanges;
    /** Optional timing splits of the request. */
    public TimingLogger timingLogger;
    /** How a TV start was asked for (resume, catch-up, start over, live), or null. */
    public Object startOptions;
    /** Whether the guide keeps the content it pointed at before this playback. */
    public boolean keepGuideSource;
    /** Whether the player may pause and seek within the live buffer. */
    public boolean enableDvr = true;
    /** Extra values of the request, passed on to the player, or null. */
    public android.os.Bundle playbackExtras;
}
