/*
 * Adds to a channel its line-up id, read from the wrapped data, and a channelId equal to its plain
 * id, which the guide's filter matches against.
 */
package app.channel.model;

import com.symerex.client.rest.data.ChannelData;

/** A channel as the guide shows it: a channel of the line-up with the id of its line-up. */
public class EpgChannel extends Channel {
    public final String lineupId;
    /** The id the schedule names the channel by. */
    public final String channelId;

    public EpgChannel(ChannelData data) {
        super(data);
        lineupId = this.data.lineup_id;
        channelId = id;
    }
}
