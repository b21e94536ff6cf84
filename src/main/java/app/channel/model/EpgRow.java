/*
 * Pairs a channel with the blocks shown in its row. programAt scans the blocks in list order and
 * returns the first one whose half-open range contains the time.
 */
package app.channel.model;

import java.util.LinkedList;

/** One row of the guide: a channel and its blocks in time order. */
public class EpgRow {
    public final EpgChannel channel;
    /**
     * Not final, because EpgUtils.merge replaces the whole list instead of editing it in place.
     */
    public LinkedList<EpgProgram> programs;

    public EpgRow(EpgChannel channel, LinkedList<EpgProgram> programs) {
        this.channel = channel;
        this.programs = programs;
    }

    public String getChannelId() {
        return channel.channelId;
    }

    /** The block on air at the time (epoch seconds), or null. */
    public EpgProgram programAt(long time) {
        for (EpgProgram program : programs) {
            if (program.isOnAt(time)) {
                return program;
            }
        }
        return null;
    }
}
