/*
 * Plain public fields with no logic; the end reason is held as a string, separate from the
 * EndReason enum.
 */
package com.symerex.client.connect.core.log.event.payload;

/** Statistics of the current playback reported with media events, e.g. why the video ended. */
public class MediaStats {
    /** Why a video ended. */
    public enum EndReason {
        USER,
        SYSTEM_INTERRUPT
    }

    public String VideoEndReason;
    public String VideoEndReasonDetail;
}
