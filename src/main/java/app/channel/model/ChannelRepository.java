/*
 * Keeps the line-up, fetched from the backend on first use, in an insertion-ordered map keyed by
 * reference id, plus a per-channel store of program lists that the guide fills through
 * setPrograms. Every channel read goes through Loader.load first, so callers need no setup call.
 * Program reads and writes lock on the repository. refreshCurrentProgram asks the backend what is
 * on air now, merges that into the stored list and then answers from the store.
 */
package app.channel.model;

import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ChannelListResponse;
import com.symerex.client.rest.data.ProgramData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel line-up from the backend, and the programs of each channel that the guide has
 * loaded.
 */
public class ChannelRepository {
    private final CoreAPI coreAPI;
    /**
     * Volatile so that a map swapped in by one thread's load is seen by readers on other threads;
     * it is replaced whole, never changed in place.
     */
    private volatile Map<String, EpgChannel> channels = Collections.emptyMap();
    /**
     * Keyed by the channel id callers pass in; guarded by the repository's own lock.
     */
    private final Map<String, List<ProgramData>> programs = new LinkedHashMap<>();
    public final Loader loader = new Loader();

    public ChannelRepository(CoreAPI coreAPI) {
        this.coreAPI = coreAPI;
    }

    /** Loads the line-up once; later calls keep what was loaded. */
    public class Loader {
        public synchronized void load() {
            // Only a non-empty map counts as loaded, so an empty response or a failed call leaves
            // the map empty and the next call asks the backend again.
            if (!channels.isEmpty()) {
                return;
            }
            try {
                ChannelListResponse response = coreAPI.getChannels(null).toBlocking().value();
                Map<String, EpgChannel> loaded = new LinkedHashMap<>();
                if (response != null && response.channels != null) {
                    for (ChannelData data : response.channels) {
                        EpgChannel channel = new EpgChannel(data);
                        // A later channel with the same refId replaces the earlier one but keeps
                        // the earlier one's position in the order.
                        loaded.put(channel.refId, channel);
                    }
                }
                channels = loaded;
            } catch (RuntimeException e) {
                channels = Collections.emptyMap();
            }
        }
    }

    public List<Channel> getChannels() {
        loader.load();
        // A copy, so callers may change the list without touching the repository's map.
        return new ArrayList<>(channels.values());
    }

    /** The channels whose past programs can be watched (catch-up), in line-up order. */
    public List<Channel> getCatchupChannels() {
        List<Channel> catchup = new ArrayList<>();
        for (Channel channel : getChannels()) {
            if (channel.isCatchupEnabled()) {
                catchup.add(channel);
            }
        }
        return catchup;
    }

    /** The channel with this id or reference id, or null. */
    public EpgChannel getChannel(String channelId) {
        if (channelId == null) {
            return null;
        }
        loader.load();
        EpgChannel channel = channels.get(channelId);
        // A miss on the reference-id key falls back to a linear scan by plain id.
        if (channel == null) {
            for (EpgChannel c : channels.values()) {
                if (channelId.equals(c.id)) {
                    return c;
                }
            }
        }
        return channel;
    }

    /** The channel in the given line-up; every line-up holds the same channels here. */
    public Channel getChannel(String channelId, EpgDmaManager.EpgDmaMode mode) {
        return getChannel(channelId);
    }

    /** The ids of the line-ups the guide shows now (the line-up switch's mode decides). */
    public List<String> getLineupIds() {
        return com.symerex.client.connect.core.AppManager.getAppComponent().epgDmaManager().getLineupIds();
    }

    /** Keeps the programs loaded for a channel. */
    public synchronized void setPrograms(String channelId, List<ProgramData> channelPrograms) {
        programs.put(channelId, new ArrayList<>(channelPrograms));
    }

    /** The loaded program of that id (null when none is loaded), when subscribed to. */
    public rx.Single<ProgramData> getProgram(String programId) {
        // The search runs at subscription time, over what is stored then, not when this method is
        // called.
        return rx.Single.fromCallable(() -> {
            synchronized (this) {
                for (List<ProgramData> list : programs.values()) {
                    for (ProgramData program : list) {
                        if (program.id != null && program.id.equals(programId)) {
                            return program;
                        }
                    }
                }
                return null;
            }
        });
    }

    /** The program on air now, the channel's programs asked of the backend again first (the guide's cache refreshed). */
    public ProgramData refreshCurrentProgram(String channelId) {
        EpgChannel channel = getChannel(channelId);
        // Server time in milliseconds, divided down to seconds, the unit of program start and end
        // times.
        long now = com.symerex.client.util.ServerClock.getInstance().getCurrentTime() / 1000;
        try {
            // Asks for the one-second window [now, now+1]. A null response makes value().programs
            // throw, and the catch below absorbs that like any backend failure.
            List<ProgramData> onAir = channel == null ? null : coreAPI.getSchedule(now, now + 1, channel.id).toBlocking().value().programs;
            if (onAir != null) {
                synchronized (this) {
                    List<ProgramData> merged = new ArrayList<>();
                    List<ProgramData> old = programs.get(channelId);
                    if (old != null) {
                        for (ProgramData p : old) {
                            boolean overlaps = false;
                            for (ProgramData n : onAir) {
                                // Half-open overlap test: an old program 100–200 against a new
                                // 150–250 overlaps and is dropped, while an old 200–300 against a
                                // new 100–200 gives 200 < 200, false, and is kept.
                                if (p.start_time < n.end_time && n.start_time < p.end_time) {
                                    overlaps = true;
                                }
                            }
                            if (!overlaps) {
                                merged.add(p);
                            }
                        }
                    }
                    merged.addAll(onAir);
                    // Sorted by start time so getCurrentProgram scans the list in time order.
                    Collections.sort(merged, (a, b) -> Long.compare(a.start_time, b.start_time));
                    setPrograms(channelId, merged);
                }
            }
        } catch (RuntimeException e) {
            // Unreachable backend: what the guide loaded before is kept.
        }
        // Answered from the store either way, so a backend failure still returns what was loaded
        // before, or null.
        return getCurrentProgram(channelId);
    }

    /** The program on air now (times in seconds), or null when none is loaded. */
    public synchronized ProgramData getCurrentProgram(String channelId) {
        List<ProgramData> list = programs.get(channelId);
        if (list == null) {
            return null;
        }
        long now = com.symerex.client.util.ServerClock.getInstance().getCurrentTime() / 1000;
        for (ProgramData program : list) {
            // Start inclusive, end exclusive: a program from 100 to 200 is current at 100 and at
            // 199, but not at 200.
            if (program.start_time <= now && now < program.end_time) {
                return program;
            }
        }
        return null;
    }
}
