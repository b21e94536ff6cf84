/*
 * Turns a media item into a manifest URL. Templates are cached per media type in a concurrent map;
 * loadUrlTemplates only records the session and empties the cache once its Completable runs, and
 * template fetches a missing template from the backend on first use, blocking the caller. getUrl
 * reads urls.stream from the template, puts the content id in it and joins it to the base URL.
 */
package tv.client.app.core.connect.urls;

import android.content.Context;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.CoreAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.player.media.MediaParams;
import rx.Completable;
import tv.client.app.core.connect.common.Host;
import tv.client.app.core.connect.urls.session.SessionParams;

/**
 * The playback URL templates of each media type, fetched from the backend, and the manifest URL
 * of an item built from them.
 */
public class UrlManager {
    private final CoreAPI coreAPI;
    private final Map<SupportedMediaType, JsonObject> templates = new ConcurrentHashMap<>();
    /**
     * Read by template for the session id; null until a loadUrlTemplates Completable has run.
     */
    private SessionParams sessionParams;

    public UrlManager(CoreAPI coreAPI) {
        this.coreAPI = coreAPI;
    }

    /** Remembers the session and forgets the templates of the previous one. */
    public Completable loadUrlTemplates(SessionParams params) {
        // Nothing happens until the Completable is subscribed.
        return Completable.fromAction(() -> {
            sessionParams = params;
            templates.clear();
        });
    }

    public void setTemplate(SupportedMediaType type, JsonObject template) {
        templates.put(type, template);
    }

    private JsonObject template(SupportedMediaType type) {
        JsonObject template = templates.get(type);
        if (template == null) {
            String sessionId = sessionParams != null ? sessionParams.getSessionId() : null;
            // toBlocking waits on the calling thread for the backend's response; the fetched
            // template is then cached for later calls.
            template = coreAPI.getTemplate(type.name(), sessionId, null, null, null, null, "android", null, null,
                    "false", "launch_sequence").toBlocking().value();
            templates.put(type, template);
        }
        return template;
    }

    /** The manifest URL of the item the params name, from its media type's template. */
    public String getUrl(Context context, MediaParams params, MediaSessionType sessionType, Object extras, PlayerType playerType)
            throws MediaException {
        if (params == null || params.mediaType == null || params.contentId == null) {
            throw new MediaException("No media type or content id");
        }
        // valueOf throws IllegalArgumentException if SupportedMediaType has no constant with the
        // same name.
        SupportedMediaType type = SupportedMediaType.valueOf(params.mediaType.name());
        String stream;
        try {
            // A missing key or a failed fetch becomes a MediaException naming the type.
            stream = template(type).getAsJsonObject("urls").get("stream").getAsString();
        } catch (RuntimeException e) {
            throw new MediaException("No URL template for " + type + ": " + e);
        }
        // Every placeholder gets the content id, e.g. "/live/{channel_id}/m.mpd" with id 42 gives
        // "/live/42/m.mpd".
        String path = stream.replace("{channel_id}", params.contentId).replace("{asset_id}", params.contentId)
                .replace("{recording_id}", params.contentId);
        // The leading slash is dropped because the base URL already ends with one.
        return Host.getRestBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }
}
