/*
 * An unchecked error carrying the failure kind, the series name, and which channels did or did not
 * take the recording, so callers can build their message from them.
 */
package com.symerex.client.connect.core.recording;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording request that failed in whole or in part. Types: 0 to 2 a series recording that failed
 * on some or all of its channels (the channel id lists say which), 3 a device that is not the
 * account's primary device.
 */
public class RecordingException extends RuntimeException {
    public static final int SERIES_FAILED = 0;
    public static final int SERIES_PARTIAL = 1;
    public static final int SERIES_CHANNELS = 2;
    public static final int NOT_PRIMARY_DEVICE = 3;

    public final int mErrorType;
    public final String seriesName;
    public final List<String> successfulChannelIds = new ArrayList<>();
    public final List<String> failedChannelIds = new ArrayList<>();

    public RecordingException(int errorType, String seriesName, List<String> successfulChannelIds, List<String> failedChannelIds) {
        super("Recording failed (type " + errorType + ") for " + seriesName);
        this.mErrorType = errorType;
        this.seriesName = seriesName;
        // The lists are copied into the exception's own lists, so later changes to the caller's
        // lists do not show. A null list leaves its side empty.
        if (successfulChannelIds != null) {
            this.successfulChannelIds.addAll(successfulChannelIds);
        }
        if (failedChannelIds != null) {
            this.failedChannelIds.addAll(failedChannelIds);
        }
    }
}
