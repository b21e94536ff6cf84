/*
 * Holds one block of a guide row and turns it into the backend's ProgramData. The constructor
 * fixes title, id, start and duration. Channel, type, series, recording flag and subcategory are
 * set afterwards by whoever builds the block, and toProgramData copies them as they stand. The end
 * time is never stored; it is always start plus duration.
 */
package app.channel.model;

import com.symerex.client.rest.data.ProgramData;

/**
 * One block of a guide row, times in epoch seconds. A block without a program id is a "TBA"
 * placeholder that fills time the schedule does not cover.
 */
public class EpgProgram {
    public final String title;
    public final String programId;
    public final long startTime;
    public final long duration;
    public String channelId;
    public String type;
    public String seriesId;
    public String seriesName;
    public boolean recordingEnabled;
    public String subcategory;

    public EpgProgram(String title, String programId, long startTime, long duration) {
        this.title = title;
        this.programId = programId;
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getEndTime() {
        return startTime + duration;
    }

    /**
     * An empty id counts the same as null, so the blocks that EpgUtils.merge builds with "" as
     * their id are placeholders.
     */
    public boolean isPlaceholder() {
        return programId == null || programId.isEmpty();
    }

    /** Whether the block is on air at the time (epoch seconds). */
    public boolean isOnAt(long time) {
        // The range is half-open. A block 100+60 is on at 100 and at 159 but not at 160, so two
        // adjacent blocks never both match one time.
        return startTime <= time && time < getEndTime();
    }

    /** The block as the backend's program data. */
    public ProgramData toProgramData() {
        ProgramData data = new ProgramData();
        data.id = programId;
        data.name = title;
        data.channel_id = channelId;
        data.start_time = startTime;
        data.end_time = getEndTime();
        data.duration = duration;
        data.type = type;
        data.series_id = seriesId;
        data.series_name = seriesName;
        data.is_recording_enabled = recordingEnabled;
        data.subcategory = subcategory;
        return data;
    }

    @Override
    public String toString() {
        return title + " " + startTime + "+" + duration;
    }
}
