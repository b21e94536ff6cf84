/*
 * A mutable holder for one displayable item: data sources fill its public fields, and screens read
 * them through derived checks. Several checks compare the program's start_time and end_time with
 * ApiEnvironment.now(), treating a program as airing from its start inclusive to its end
 * exclusive, so airing and ended never overlap. The channel id, category and series lookups fall
 * back in a fixed order through private overrides, attached objects and the program. Kind checks
 * such as isVod and isRecording accept either the type or the presence of the matching backend
 * object.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.rest.data.EventData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.Offer;

import java.util.ArrayList;
import java.util.List;

import app.channel.model.Channel;
import app.mobile.client.core.feature.service.ServiceInfo;

/**
 * One item of content (network, channel, program, VOD, series, recording, service ...) as the
 * screens show it, with the backend data it was made from.
 */
public class ContentData {

    /**
     * Kind of item. Callers switch on the ordinals (DeepLinks), so the order is fixed:
     * 0 NETWORK, 2 CHANNEL, 3 PROGRAM, 4 VOD, 5 SERIES, 6 recording, 7 SERIES_RECORDING,
     * 8/9 shared and linear (played by the shared path), 11 SERVICE.
     */
    public enum Type {
        NETWORK,
        /**
         * EXTERNAL holds ordinal 1, and a constant added anywhere but after AVATAR shifts the
         * ordinals callers switch on.
         */
        EXTERNAL,
        CHANNEL,
        PROGRAM,
        VOD,
        SERIES,
        INDIVIDUAL_RECORDING,
        SERIES_RECORDING,
        SHARED_REF,
        LINEAR,
        ACTION_BUTTON,
        SERVICE,
        EVENT,
        /** An avatar image (the avatar tile's items); its key, "avatar.<id>", names it on a profile. */
        AVATAR {
            @Override
            public String toString() {
                // Only this constant's toString differs from name(): toString gives avatar, while
                // name() stays AVATAR.
                return "avatar";
            }
        }
    }

    /** Kind of programme; ordinals are switched on (0 EPISODE, 1 MOVIE, 3 CLIP, 4 MUSIC). */
    public enum ContentType {
        EPISODE,
        MOVIE,
        /**
         * OTHER holds ordinal 2, and new kinds belong after MUSIC so the ordinals callers switch
         * on stay put.
         */
        OTHER,
        CLIP,
        MUSIC
    }

    /** A button shown as content (sub-navigation). */
    public static class ActionButton {
        public String title;
        public String uri;
    }

    public String id;
    public String name;
    /** The title a card or row shows. */
    public String title;
    /** The item's names (the first is read out for accessibility). */
    public List<String> names = new ArrayList<>();
    /** The item's image (logo) URL. */
    public String url;
    /**
     * The type may be null, and isValid rejects such an item.
     */
    public Type type;
    public ContentType contentType;
    public ContentDataSource.Type dataSourceType;
    /** Kind of backend item the id refers to ("program", "vod", "shared_ref", "recording"). */
    public String refType;
    public String refId;
    public String sharedId;
    public String programId;
    /** Length in seconds of a playable item, when known. */
    public Long duration;

    public Channel channel;
    public ProgramData program;
    public VideoOnDemandData vod;
    public Recording recording;
    public SeriesData series;
    public EventData event;
    public Tile tile;
    /** The network of a network tile (TV network pages): its id and title. */
    public String networkId;
    public String networkTitle;
    public List<String> networks = new ArrayList<>();
    /** Who made the content (studio or network) when the backend names it, else "". */
    public String originator = "";

    public List<OfferInfo> offerInfos = new ArrayList<>();
    public Offer offer;
    /**
     * This flag is the only input of requiresEntitlement and isEntitled, which always give
     * opposite answers.
     */
    public boolean requiresOffer;
    public List<ContentData> sharedRefAssets = new ArrayList<>();
    /** The synopsis a details page shows. */
    public String description;
    /** The year a movie came out, and the line under a recording's title (TV cards). */
    public String releaseYear;
    public String subtitle;
    /** The item plays from the live buffer (timeshift) rather than as tuned. */
    public boolean fromBuffer;

    private String sharedRefId;
    /**
     * Once set through setChannelId, this id takes precedence in getChannelId over the ids of the
     * channel and the program.
     */
    private String channelId;
    private ServiceInfo serviceInfo;
    private ActionButton actionButton;

    /** Whether the item's channel is blacked out here. */
    public boolean isBlocked() {
        String id = getChannelId();
        // An item with no channel id from any source is never reported as blocked.
        return id != null && app.util.ChannelBlackoutUtils.blackedOutChannels.contains(id);
    }

    /**
     * Whether the item can be played by itself: a program while on air, or after it when it has
     * catch-up; other kinds of items yes.
     */
    public boolean isPlayable() {
        // Without a program there is no airing window to check, so such an item always counts as
        // playable.
        if (program == null) {
            return true;
        }
        long now = app.env.ApiEnvironment.now();
        boolean onAir = program.start_time <= now && now < program.end_time;
        // With start 100 and end 200, now 150 is on air, now 250 plays only with catch-up, and now
        // 50 is false even with catch-up.
        return onAir || (program.is_catchup_enabled && program.end_time <= now);
    }

    public String getName() {
        return name;
    }

    /** Whether the item is only played, never shown as details of its own (a clip or extra, a channel). */
    public boolean isPlayOnly() {
        // Content type and type are checked separately, so this is true for a clip of any type or
        // a channel of any content type.
        return contentType == ContentType.CLIP || type == Type.CHANNEL;
    }

    public String getSharedRefId() {
        return sharedRefId;
    }

    public void setSharedRefId(String sharedRefId) {
        this.sharedRefId = sharedRefId;
    }

    /** The channel's id: the given one, else the channel's, else the program's channel. */
    public String getChannelId() {
        if (channelId != null) {
            return channelId;
        }
        if (channel != null) {
            return channel.id;
        }
        return program != null ? program.channel_id : null;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ActionButton getActionButton() {
        return actionButton;
    }

    public void setActionButton(ActionButton actionButton) {
        this.actionButton = actionButton;
    }

    /** Whether a PIN entered in this session unlocked the item. */
    public boolean unlocked;
    /** The playable asset behind the item, when the backend gives one. */
    public Object asset;
    /** A recording made by the device's own recorder rather than in the cloud. */
    public boolean nativeRecording;
    public List<com.symerex.client.rest.data.ImageData> images = new ArrayList<>();

    /** The item's program (the same as {@link #program}). */
    public ProgramData getProgramData() {
        return program;
    }

    /** Whether the item plays as a program of a channel: a linear or shared item with program data. */
    public boolean isProgramLike() {
        // Both the type and a program are needed, so a LINEAR item without program data is not
        // program-like.
        return (type == Type.LINEAR || type == Type.SHARED_REF) && program != null;
    }

    public boolean isVod() {
        // This is true for type VOD or for any item carrying vod data, whatever its type.
        return type == Type.VOD || vod != null;
    }

    public boolean isRecording() {
        // The same either-or rule as isVod applies, using the recording data.
        return type == Type.INDIVIDUAL_RECORDING || recording != null;
    }

    /** Whether the item is a program that can be watched from its start after it aired (catch-up). */
    public boolean isCatchup() {
        // A program is needed, and then its flag alone decides, with no check of whether the
        // program has aired.
        return program != null && program.is_catchup_enabled;
    }

    /** Whether the item is a program that can be started over while it airs. */
    public boolean isStartOver() {
        return program != null && program.is_startover_enabled;
    }

    /** The program's start, in epoch seconds (0 without a program). */
    public long getStartTime() {
        return program != null ? program.start_time : 0L;
    }

    /** Whether the item is a program on air now. */
    public boolean isAiring() {
        long now = app.env.ApiEnvironment.now();
        // This uses the same window as isPlayable, start inclusive and end exclusive; without a
        // program the item is not airing.
        return program != null && program.start_time <= now && now < program.end_time;
    }

    /** Whether the item is a program that has already ended. */
    public boolean hasEnded() {
        // A program whose end equals now counts as ended and, because isAiring's end is exclusive,
        // as not airing.
        return program != null && program.end_time <= app.env.ApiEnvironment.now();
    }

    /** Whether the item's recording has gaps (a partial recording). */
    public boolean hasDiscontinuity() {
        // Without recording data this is false; otherwise it is whatever
        // RecordingUtils.hasStatusTag gives for the recording.
        return recording != null && com.symerex.client.connect.core.recording.RecordingUtils.INSTANCE.hasStatusTag(recording);
    }

    /** Whether the item plays live: a channel, or a program on air now. */
    public boolean isLive() {
        // A channel is live with no program check, while other types need a program inside its
        // window.
        return type == Type.CHANNEL || isAiring();
    }

    /** Whether a program that has started can be played from its start (catch-up). */
    public boolean isReplayable() {
        // Unlike isPlayable's catch-up branch, a program still on air counts: start 100, end 200
        // and now 150 with catch-up gives true.
        return program != null && program.is_catchup_enabled && program.start_time <= app.env.ApiEnvironment.now();
    }

    /** The items a shared ref groups. */
    public List<ContentData> getChildren() {
        // This returns the field itself, so adding to or removing from the returned list changes
        // the item.
        return sharedRefAssets;
    }

    public boolean isValid() {
        // Only id and type are checked, so every other field may still be null.
        return id != null && type != null;
    }

    /** The name a card shows: the title, else the name. */
    public String getDisplayName() {
        // Unlike ClientDictionaryTitle, an empty title is returned as it is; only a null title
        // falls back to the name.
        return title != null ? title : name;
    }

    public List<com.symerex.client.rest.data.ImageData> getImages() {
        return images;
    }

    /** The item's categories: its program's type and subcategory, "movies" for a movie. */
    public List<String> getCategories() {
        // Each call builds a new list in the order movie marker, program type, subcategory, so a
        // movie with type T and subcategory S gives movies, T, S.
        List<String> categories = new ArrayList<>();
        if (contentType == ContentType.MOVIE) {
            categories.add("movies");
        }
        if (program != null) {
            if (program.type != null) {
                categories.add(program.type);
            }
            if (program.subcategory != null) {
                categories.add(program.subcategory);
            }
        }
        return categories;
    }

    /** The item's category as the option rows name it: "vod", "series", "recording", else "program". */
    public String getCategory() {
        // The order of checks decides mixed cases: a series item carrying vod data is vod, and a
        // SERIES_RECORDING is series, not recording.
        if (isVod()) {
            return "vod";
        }
        if (type == Type.SERIES || type == Type.SERIES_RECORDING) {
            return "series";
        }
        return isRecording() ? "recording" : "program";
    }

    /** The media type the details line checks for "tv": the program's type, "movie" for a movie. */
    public String getMediaType() {
        if (contentType == ContentType.MOVIE) {
            return "movie";
        }
        // Without a program or its type the result is empty text, never null.
        return program != null && program.type != null ? program.type : "";
    }

    /** The id of the series the item belongs to: its series', else its program's or recording's, else null. */
    public String getSeriesId() {
        if (series != null && series.id != null) {
            return series.id;
        }
        // The program's series id is tried before the recording's, and with neither the result is
        // null.
        return program != null && program.series_id != null ? program.series_id : recording != null ? recording.series_id : null;
    }

    /** The name of the series the item belongs to: the program's series name, else the name. */
    public String getSeriesName() {
        if (series != null && series.name != null) {
            return series.name;
        }
        // The last fallback is the item's own name, which may be null.
        return program != null && program.series_name != null ? program.series_name : name;
    }

    /** Whether the item needs an offer (entitlement) the account lacks to play. */
    public boolean requiresEntitlement() {
        return requiresOffer;
    }

    /** Whether the account may play the item (it needs no offer it lacks). */
    public boolean isEntitled() {
        return !requiresOffer;
    }

    /** Whether the item's rating asks for the parental PIN. */
    public boolean isLocked() {
        // ContentUtils.requiresPin decides this for the item; the unlocked field is not read here.
        return app.content.util.ContentUtils.requiresPin(this);
    }
}
