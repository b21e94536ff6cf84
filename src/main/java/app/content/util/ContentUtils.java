/*
 * Static helpers that turn backend objects (tiles, programs, recordings, channels) into
 * ContentData, pick data sources and cell layouts by kind, and read ratings, images and metadata
 * off content items. Several depend on app-wide singletons: AppManager's channel lineup and device
 * kind, ProfileManager's parental setting and ConfigManager's settings. Their answers change as
 * those singletons do.
 */
package app.content.util;

import app.content.util.alerts.AlertConfig;

/**
 * Helpers on content and its errors.
 */
public final class ContentUtils {
    /**
     * Private, so the class is never instantiated.
     */
    private ContentUtils() {
    }

    /** The channel as a CHANNEL content item. */
    /** Moves the accessibility focus (what a screen reader reads) to the view. */
    public static void requestAccessibilityFocus(android.view.View view) {
        view.performAccessibilityAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    /** The channel's number as shown next to it ("" when it has none). */
    public static String formatChannelNumber(app.channel.model.Channel channel) {
        // A number of 0 or below means none: 0 gives "" and 7 gives "7".
        return channel.number > 0 ? String.valueOf(channel.number) : "";
    }

    public static com.symerex.client.connect.core.datasources.ContentData fromChannel(app.channel.model.Channel channel) {
        return app.ContentDataFactory.fromChannel(channel);
    }

    /** An aggregator tile item as a content item (id, name and the tile itself). */
    public static com.symerex.client.connect.core.datasources.ContentData fromTile(com.symerex.client.connect.core.aggregator.rest.Tile tile) {
        // The tile's id and title become the item's id and name. Without a matching ref_type, the
        // type is left as a new ContentData has it.
        com.symerex.client.connect.core.datasources.ContentData data = new com.symerex.client.connect.core.datasources.ContentData();
        data.id = tile.id;
        data.name = tile.title;
        data.tile = tile;
        // A tile's "ref_type" property makes it a network's or a service's tile, which opens its page.
        if ("network".equals(tile.getExtendedProperty("ref_type"))) {
            data.type = com.symerex.client.connect.core.datasources.ContentData.Type.NETWORK;
            // A network tile's own id and title double as its network id and title.
            data.networkId = tile.id;
            data.networkTitle = tile.title;
        } else if ("service".equals(tile.getExtendedProperty("ref_type"))) {
            data.type = com.symerex.client.connect.core.datasources.ContentData.Type.SERVICE;
            app.mobile.client.core.feature.service.ServiceInfo service = new app.mobile.client.core.feature.service.ServiceInfo();
            service.id = tile.id;
            service.displayName = tile.title;
            String offers = tile.getExtendedProperty("offer_ids");
            if (offers != null) {
                // Split on bare commas with no trimming: "a,b" gives a and b, while "a, b" keeps
                // the leading space in " b". A missing property leaves the list as the new
                // ServiceInfo made it.
                service.offerIds.addAll(java.util.Arrays.asList(offers.split(",")));
            }
            // May be null when the tile lacks this property.
            service.screenConfiguration = tile.getExtendedProperty("screen_configuration");
            data.setServiceInfo(service);
        }
        return data;
    }

    /** The content's image of the given type (e.g. "wallpaper"), or null. */
    public static com.symerex.client.rest.data.ImageData getImage(String type, com.symerex.client.connect.core.datasources.ContentData content) {
        // The type must be non-null, because findImage compares it with type.equals.
        return findImage(type, content.images);
    }

    /**
     * The content list of a kind: movies and series are their popular items (recommendation
     * request) with a catalogue search as the fallback.
     */
    public static com.symerex.client.connect.core.datasources.ContentDataSource<com.symerex.client.connect.core.datasources.ContentData> createDataSource(
            com.symerex.client.connect.core.datasources.ContentDataSource.Type type) {
        // One search request is built per call. Movies and series add their ref type to it; the
        // search kinds take it empty.
        com.symerex.client.connect.core.ondemand.SearchRequest search = new com.symerex.client.connect.core.ondemand.SearchRequest();
        switch (type) {
            case MOVIE:
                search.addRefType(com.symerex.client.connect.core.ondemand.SearchRequest.RefType.VOD);
                // The recommendation request comes first, and the search is its fallback.
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type,
                        new app.data.tile.FallbackCompositeRequest(new app.data.tile.RecommendationRequest("vod"), search));
            case SERIES:
                search.addRefType(com.symerex.client.connect.core.ondemand.SearchRequest.RefType.SERIES);
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type,
                        new app.data.tile.FallbackCompositeRequest(new app.data.tile.RecommendationRequest("series"), search));
            case RECENTLY_WATCHED:
                // Recently watched ignores the search request.
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type, new app.query.RecentlyWatchedRequest());
            case SEARCH_RESULT:
            case CHANNEL_SEARCH_RESULT:
            case NETWORK:
                // The caller's search request is handed to each fetch.
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type, search);
            default:
                // Any other kind throws at once.
                throw new IllegalArgumentException("No content request for " + type);
        }
    }

    /**
     * The cell layout of a module's layout type: "logo" logos, "button" buttons, "list" content
     * cards with their info line, anything else
     * (card, full_bleed) cards.
     */
    public static app.ui.module.BaseModuleDelegate<com.symerex.client.connect.core.datasources.ContentData, ?> createLayoutStrategy(String layoutType) {
        // Matching ignores case, so "LOGO" also gives logos. A null or unknown type falls through
        // to cards.
        if ("logo".equalsIgnoreCase(layoutType)) {
            return new app.ui.module.content.grid.delegate.LogoGridAdapter();
        }
        if ("list".equalsIgnoreCase(layoutType)) {
            return new app.ui.module.content.list.ContentListAdapter();
        }
        if ("button".equalsIgnoreCase(layoutType)) {
            return new app.ui.module.content.grid.delegate.ButtonModuleAdapter();
        }
        return new app.ui.module.content.grid.delegate.CardGridAdapter();
    }

    /** Shows the item's genre and rating ("Drama • TV-14") in the cell's metadata line, or hides it. */
    public static void bindMetadata(com.symerex.client.connect.core.datasources.ContentData content,
                                    app.ui.module.content.presenter.MetadataHolder holder) {
        android.widget.TextView view = holder.getMetadataView();
        // Cells without a metadata line are left untouched.
        if (view == null) {
            return;
        }
        // A null item gives "", so the line is hidden.
        String text = content == null ? "" : app.display.metadata.MetadataFormatter.format(content, "{genre} • {parental_guidance_rating}");
        view.setText(text);
        view.setVisibility(text.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /** The diagnostic code "<domain>-<operationId>" of a failed operation, e.g. "DLI-3". */
    public static String getDiagnosticCode(Throwable throwable, String domain, int operationId) {
        // The domain, code and cause are set on an AlertConfig, which composes the string in
        // build.
        AlertConfig config = new AlertConfig(domain);
        config.code = operationId;
        config.setCause(throwable);
        return config.build();
    }

    /** Phones show their screens in portrait; tablets follow the device. */
    public static void applyOrientation(android.app.Activity activity) {
        // Only the phone kind is locked here; other kinds keep whatever orientation the activity
        // already requested.
        if (com.symerex.client.connect.core.AppManager.isMobile()) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** A program of the guide as content. */
    public static com.symerex.client.connect.core.datasources.ContentData fromProgram(com.symerex.client.rest.data.ProgramData program) {
        com.symerex.client.connect.core.datasources.ContentData content = new com.symerex.client.connect.core.datasources.ContentData();
        content.type = com.symerex.client.connect.core.datasources.ContentData.Type.PROGRAM;
        content.program = program;
        // A null program still yields a PROGRAM item, with only the type and program set.
        if (program != null) {
            content.id = program.id;
            content.programId = program.id;
            content.name = program.name;
            content.title = program.name;
            // The program id serves as both id and programId, and its name as both name and title.
            content.setChannelId(program.channel_id);
            // The details link is built from the kind: a movie's page or an episode's (program) page.
            content.refType = "program";
            // Only a type of "MOVIE", in any case, is a movie; any other or null type is an
            // episode.
            content.contentType = "MOVIE".equalsIgnoreCase(program.type)
                    ? com.symerex.client.connect.core.datasources.ContentData.ContentType.MOVIE
                    : com.symerex.client.connect.core.datasources.ContentData.ContentType.EPISODE;
        }
        return content;
    }

    /** The first value of the named extended metadata field, or null when it is missing. */
    public static String findExtendedField(String name, java.util.List<com.symerex.client.rest.data.ExtendedMetaData> fields) {
        // A null list or a null name gives null.
        if (fields == null || name == null) {
            return null;
        }
        for (com.symerex.client.rest.data.ExtendedMetaData field : fields) {
            // Entries with a null or empty value list are skipped, so a later entry with the same
            // name can still answer.
            if (name.equals(field.fieldName) && field.fieldValue != null && !field.fieldValue.isEmpty()) {
                return field.fieldValue.get(0);
            }
        }
        return null;
    }

    /**
     * The item of the reference (refType "series", "vod", "program" ...) loaded from the backend,
     * when subscribed; a "channel" is the channel of the lineup (an unknown one is an error).
     */
    public static rx.Observable<com.symerex.client.connect.core.datasources.ContentData> fetchContent(String refId, String refType) {
        // fromCallable defers the lookup until subscription, and an exception thrown inside
        // reaches the subscriber as an error. A channel id missing from the lineup fails
        // requireNonNull, with the id as the message.
        return rx.Observable.fromCallable(() -> "channel".equalsIgnoreCase(refType)
                ? fromChannel(java.util.Objects.requireNonNull(com.symerex.client.connect.core.AppManager.getModels().channels().getChannel(refId), refId))
                : app.shared.client.lib.core.loaders.ContentItem.fetch(refId, refType));
    }

    /** A recording as a recording item of its channel. */
    public static com.symerex.client.connect.core.datasources.ContentData toContentData(com.symerex.client.rest.data.Recording recording) {
        // Every recording maps with refType "recording". Its id fills both id and refId, and its
        // name both name and title.
        com.symerex.client.connect.core.datasources.ContentData content = new com.symerex.client.connect.core.datasources.ContentData();
        content.type = com.symerex.client.connect.core.datasources.ContentData.Type.INDIVIDUAL_RECORDING;
        content.refType = "recording";
        content.id = recording.id;
        content.refId = recording.id;
        content.name = recording.name;
        content.title = recording.name;
        content.recording = recording;
        content.sharedId = recording.shared_id;
        content.programId = recording.program_id;
        content.setChannelId(recording.channel_id);
        return content;
    }

    /** The first image of the given type, or null. */
    public static com.symerex.client.rest.data.ImageData findImage(String type, java.util.List<com.symerex.client.rest.data.ImageData> images) {
        // A null list gives null; the type itself must not be null.
        if (images == null) {
            return null;
        }
        for (com.symerex.client.rest.data.ImageData image : images) {
            // The first match wins, and later images of the same type are ignored.
            if (type.equals(image.type)) {
                return image;
            }
        }
        return null;
    }

    /** The item's parental rating, or null. */
    public static String getRating(com.symerex.client.connect.core.datasources.ContentData content) {
        // Null content gives null without calling the formatter.
        return content == null ? null : app.display.metadata.MetadataFormatter.rating(content);
    }

    /**
     * Whether the item asks for the parental PIN: parental controls are on and its rating is one
     * the config's "pin_required_ratings" lists.
     */
    public static boolean requiresPin(com.symerex.client.connect.core.datasources.ContentData content) {
        String rating = getRating(content);
        // A missing or empty rating, or a profile with parental controls off, never needs a PIN.
        if (rating == null || rating.isEmpty()
                || !com.symerex.client.connect.core.login.ProfileManager.getInstance().isParentalControlsEnabled()) {
            return false;
        }
        com.google.gson.JsonElement ratings = app.content.util.ConfigManager.getInstance().getValue("pin_required_ratings");
        // With no array configured, nothing needs a PIN.
        if (ratings == null || !ratings.isJsonArray()) {
            return false;
        }
        for (com.google.gson.JsonElement value : ratings.getAsJsonArray()) {
            // Case-insensitive: a rating "tv-ma" matches a listed "TV-MA".
            if (rating.equalsIgnoreCase(value.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The channel as blackout log text: "number name (id)". */
    public static String toBlackoutString(app.channel.model.Channel channel) {
        // For example, number 5, name "News" and id "c1" give "5 News (c1)".
        return channel.number + " " + channel.name + " (" + channel.id + ")";
    }

    /** Whether the item is a live channel (or its program on air), not a VOD item or a recording. */
    public static boolean isLiveContent(com.symerex.client.connect.core.datasources.ContentData data) {
        // A channel object or just a channel id counts, but any vod or recording excludes the
        // item; null is not live.
        return data != null && data.vod == null && data.recording == null && (data.channel != null || data.getChannelId() != null);
    }

    /** The season number of the item's program as text, "" when it has none. */
    public static String getSeasonNumber(com.symerex.client.connect.core.datasources.ContentData data) {
        com.symerex.client.rest.data.ProgramData program = data.getProgramData();
        // A null season gives "", and season 3 gives "3".
        return program != null && program.season_number != null ? String.valueOf(program.season_number) : "";
    }

    /** The episode number of the item's program as text, "" when it has none. */
    public static String getEpisodeNumber(com.symerex.client.connect.core.datasources.ContentData data) {
        com.symerex.client.rest.data.ProgramData program = data.getProgramData();
        // Same rule as the season: a null episode number gives "", and 12 gives "12".
        return program != null && program.episode_number != null ? String.valueOf(program.episode_number) : "";
    }

    /** When the item aired: its program's start in epoch seconds, 0 without a program. */
    public static long getAirDate(com.symerex.client.connect.core.datasources.ContentData data) {
        // Taken from the item's start time as is.
        return data.getStartTime();
    }
}
