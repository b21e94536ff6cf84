package app.content.util;

import app.content.util.alerts.AlertConfig;

/**
 * Helpers on content and its errors.
 */
public final class ContentUtils {
    private ContentUtils() {
    }

    /** The channel as a CHANNEL content item. */
    public static com.symerex.client.connect.core.datasources.ContentData fromChannel(app.channel.model.Channel channel) {
        return app.ContentDataFactory.fromChannel(channel);
    }

    /** An aggregator tile item as a content item (id, name and the tile itself). */
    public static com.symerex.client.connect.core.datasources.ContentData fromTile(com.symerex.client.connect.core.aggregator.rest.Tile tile) {
        com.symerex.client.connect.core.datasources.ContentData data = new com.symerex.client.connect.core.datasources.ContentData();
        data.id = tile.id;
        data.name = tile.title;
        data.tile = tile;
        return data;
    }

    /**
     * The content list of a kind: movies and series are their popular items (recommendation
     * request) with a catalogue search as the fallback.
     */
    public static com.symerex.client.connect.core.datasources.ContentDataSource<com.symerex.client.connect.core.datasources.ContentData> createDataSource(
            com.symerex.client.connect.core.datasources.ContentDataSource.Type type) {
        com.symerex.client.connect.core.ondemand.SearchRequest search = new com.symerex.client.connect.core.ondemand.SearchRequest();
        switch (type) {
            case MOVIE:
                search.addRefType(com.symerex.client.connect.core.ondemand.SearchRequest.RefType.VOD);
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type,
                        new app.data.tile.FallbackCompositeRequest(new app.data.tile.RecommendationRequest("vod"), search));
            case SERIES:
                search.addRefType(com.symerex.client.connect.core.ondemand.SearchRequest.RefType.SERIES);
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type,
                        new app.data.tile.FallbackCompositeRequest(new app.data.tile.RecommendationRequest("series"), search));
            case SEARCH_RESULT:
            case CHANNEL_SEARCH_RESULT:
                // The caller's search request is handed to each fetch.
                return new com.symerex.client.connect.core.datasources.ContentDataSource<>(type, search);
            default:
                throw new IllegalArgumentException("No content request for " + type);
        }
    }

    /**
     * The cell layout of a module's layout type: "logo" logos, "button" buttons, "list" content
     * cards with their info line, anything else
     * (card, full_bleed) cards.
     */
    public static app.ui.module.BaseModuleDelegate<com.symerex.client.connect.core.datasources.ContentData, ?> createLayoutStrategy(String layoutType) {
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
        if (view == null) {
            return;
        }
        String text = content == null ? "" : app.display.metadata.MetadataFormatter.format(content, "{genre} • {parental_guidance_rating}");
        view.setText(text);
        view.setVisibility(text.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /** The diagnostic code "<domain>-<operationId>" of a failed operation, e.g. "DLI-3". */
    public static String getDiagnosticCode(Throwable throwable, String domain, int operationId) {
        AlertConfig config = new AlertConfig(domain);
        config.code = operationId;
        config.setCause(throwable);
        return config.build();
    }

    /** Phones show their screens in portrait; tablets follow the device. */
    public static void applyOrientation(android.app.Activity activity) {
        if (com.symerex.client.connect.core.AppManager.isMobile()) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** A program of the guide as content. */
    public static com.symerex.client.connect.core.datasources.ContentData fromProgram(com.symerex.client.rest.data.ProgramData program) {
        com.symerex.client.connect.core.datasources.ContentData content = new com.symerex.client.connect.core.datasources.ContentData();
        content.type = com.symerex.client.connect.core.datasources.ContentData.Type.PROGRAM;
        content.program = program;
        if (program != null) {
            content.id = program.id;
            content.programId = program.id;
            content.name = program.name;
            content.title = program.name;
            content.setChannelId(program.channel_id);
            // The details link is built from the kind: a movie's page or an episode's (program) page.
            content.refType = "program";
            content.contentType = "MOVIE".equalsIgnoreCase(program.type)
                    ? com.symerex.client.connect.core.datasources.ContentData.ContentType.MOVIE
                    : com.symerex.client.connect.core.datasources.ContentData.ContentType.EPISODE;
        }
        return content;
    }
}
