/*
 * Wraps a backend ChannelData, copying its fields into final fields once at construction and
 * reading the schedule, catch-up and region flags live from the kept data. Identity rests on the
 * reference id alone, so two channels with the same refId are equal and hash alike even when their
 * other fields differ.
 */
package app.channel.model;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ExtendedMetaData;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A channel of the line-up, read from its backend data (which may be missing). */
public class Channel {
    public final ChannelData data;
    public final String id;
    public final String refId;
    public final String mediaId;
    public final int number;
    public final String name;
    public final String logo;
    public final List<String> offers;
    public final List<ExtendedMetaData> extendedMetadata;
    /** Whether the channel may be watched out of home. */
    public final boolean outOfHomeAvailable;
    /** The channel's aspect ratio ("16x9" for HD). */
    public final String mediaAspectRatio;
    /** The network the channel belongs to (its logo can head the TV guide). */
    public final String network;

    public Channel(ChannelData data) {
        // A null input is replaced by an empty ChannelData, so data is never null and the flag
        // getters below can read it without a check.
        this.data = data != null ? data : new ChannelData();
        ChannelData d = this.data;
        id = d.id;
        // Falls back to the plain id, so refId is null only when both are null; equals and
        // hashCode key on it.
        refId = d.ref_id != null ? d.ref_id : d.id;
        mediaId = d.media_id;
        number = d.number;
        name = d.name;
        logo = d.logo;
        // Missing lists become empty lists, so callers can iterate offers and metadata without
        // null checks.
        offers = d.offer_ids != null ? d.offer_ids : Collections.emptyList();
        extendedMetadata = d.extended_metadata != null ? d.extended_metadata : Collections.emptyList();
        outOfHomeAvailable = d.out_of_home_available;
        mediaAspectRatio = d.media_aspect_ratio;
        network = d.network;
    }

    /** Whether the channel has a program guide. */
    public boolean hasSchedule() {
        return data.has_schedule;
    }

    /** Whether past programs of the channel can be watched (catch-up). */
    public boolean isCatchupEnabled() {
        return data.is_catchup_enabled;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Channel && Objects.equals(refId, ((Channel) other).refId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(refId);
    }

    @Override
    public String toString() {
        return "Channel " + number + " " + name + " (" + refId + ")";
    }

    /** Region codes allowed to watch the channel; empty: everywhere. */
    public List<String> getAllowedRegions() {
        return data.allowed_regions != null ? data.allowed_regions : Collections.emptyList();
    }

    public boolean hasRegionRestriction() {
        return data.region_restricted;
    }
}
