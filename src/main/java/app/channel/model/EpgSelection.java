package app.channel.model;

import com.symerex.client.rest.data.ProgramData;

/** A program of a channel's guide. */
public class EpgSelection {
    public final Channel channel;
    public final ProgramData program;

    public EpgSelection(Channel channel, ProgramData program) {
        this.channel = channel;
        this.program = program;
    }
}
