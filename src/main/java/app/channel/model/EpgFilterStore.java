/*
 * Holds, as one shared instance, the configured guide filters and the applied choice; the guide
 * registers onFilterChanged and calls accepts for each channel. Choosing a filter sets both the
 * selected and the active filter and runs the callback at once, on the calling thread.
 */
package app.channel.model;

import com.symerex.client.connect.core.epg.LiveFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.content.util.ConfigManager;

/**
 * The TV guide's filters (client config "epg_filters") and the one chosen: the guide keeps only
 * the chosen filter's channels and is told when the choice changes.
 */
public class EpgFilterStore {
    private static final EpgFilterStore INSTANCE = new EpgFilterStore();

    public List<LiveFilter> filters = new ArrayList<>();
    /** The filter picked in the filter list (cleared when the list is left). */
    public LiveFilter selectedFilter;
    /** The filter the guide applies. */
    public LiveFilter activeFilter;
    /** Told when the applied filter changed (the guide reloads its rows). */
    public Runnable onFilterChanged;

    public static EpgFilterStore getInstance() {
        return INSTANCE;
    }

    /** The filters, read from the config when none are held. */
    public List<LiveFilter> getFilters() {
        // An empty list is read from config again on each call, so a config with no filters is
        // asked every time.
        if (filters.isEmpty()) {
            LiveFilter[] configured = ConfigManager.getInstance().getObject("epg_filters", LiveFilter[].class);
            if (configured != null) {
                filters.addAll(Arrays.asList(configured));
            }
        }
        return filters;
    }

    /** Chooses and applies the filter of that name; an unknown name changes nothing. */
    public void selectFilter(String displayName) {
        for (LiveFilter filter : getFilters()) {
            // The first filter with exactly that display name wins; a null name never matches.
            if (filter.display_name != null && filter.display_name.equals(displayName)) {
                selectedFilter = filter;
                activeFilter = filter;
                if (onFilterChanged != null) {
                    onFilterChanged.run();
                }
                return;
            }
        }
    }

    /** Whether the guide shows the channel under the applied filter. */
    public boolean accepts(EpgChannel channel) {
        LiveFilter filter = activeFilter;
        // With no applied filter, or one with no channel list, every channel passes; otherwise the
        // channel's channelId must be listed.
        return filter == null || filter.channel_ids == null || filter.channel_ids.isEmpty()
                || filter.channel_ids.contains(channel.channelId);
    }
}
