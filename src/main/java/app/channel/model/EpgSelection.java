/*
 * Carries the channel and the program that a guide tap refers to, plus the flag that chooses
 * playback or details. getSeries builds a new SeriesData that holds only the program's series id
 * and name.
 */
package app.channel.model;

import com.symerex.client.rest.data.ProgramData;

/** A program of a channel's guide. */
public class EpgSelection {
    public final Channel channel;
    public final ProgramData program;
    /** Whether a tap plays the channel (the program is on air) rather than opening the program. */
    public boolean isChannelPlayback;

    public EpgSelection(Channel channel, ProgramData program) {
        this.channel = channel;
        this.program = program;
    }

    /** The series of the selected program, or null when it is not an episode. */
    public com.symerex.client.rest.data.SeriesData getSeries() {
        // A null program also gives null instead of throwing.
        if (program == null || program.series_id == null) {
            return null;
        }
        com.symerex.client.rest.data.SeriesData series = new com.symerex.client.rest.data.SeriesData();
        series.id = program.series_id;
        series.name = program.series_name;
        return series;
    }
}
