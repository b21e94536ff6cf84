/*
 * Turns the backend's module list into ModuleRequest objects for a featured screen. Callers set
 * query parameters with chained with calls. loadItems then sends them in one module call on the io
 * scheduler, emits each module in response order and converts every item through toContent, where
 * the ref_type check picks the content type. loadNetwork reuses the same item conversion for one
 * network answer. Converting an item can also register recording ids with RecordingUtils.
 */
package app.client.core.shared.content.featured.repository;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ModuleListResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.mobile.client.core.feature.service.ServiceInfo;
import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * The featured modules from the backend's module call: the Home screen's, a network page's
 * (network) or a service page's (offer_ids), optionally of a named screen configuration.
 */
public class FeaturedRepositoryImpl implements FeaturedRepository {
    public final CoreAPI api;
    public final Context context;
    /** The query of the module call (screen_configuration, network, offer_ids); empty for Home. */
    public final Map<String, String> query = new HashMap<>();

    public FeaturedRepositoryImpl(CoreAPI api, Context context) {
        this.api = api;
        this.context = context;
    }

    /** Adds a parameter of the module call; an empty value is left out. */
    public FeaturedRepositoryImpl with(String key, String value) {
        // A null or empty value leaves the map untouched, so an earlier value for the same key
        // stays: with("network", "") after with("network", "n1") still sends n1. Returning this
        // allows chaining.
        if (value != null && !value.isEmpty()) {
            query.put(key, value);
        }
        return this;
    }

    @Override
    public Observable<ModuleRequest> loadItems() {
        // toObservable turns the single answer into a stream, and concatMap emits its modules one
        // by one in list order; a null module list gives a stream that completes with no modules.
        return api.getModules(query)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .concatMap(response -> Observable.from(response.modules == null
                        ? Collections.<ModuleListResponse.Module>emptyList() : response.modules))
                .map(FeaturedRepositoryImpl::toModule);
    }

    /** The network's name and logo as content. */
    public Single<ContentData> loadNetwork(String networkId) {
        // The network answer goes through toContent, so its ref_type decides the content type just
        // as it does for a module item.
        return api.getNetwork(networkId).subscribeOn(Schedulers.io()).map(FeaturedRepositoryImpl::toContent);
    }

    static ModuleRequest toModule(ModuleListResponse.Module in) {
        ModuleRequest module = new ModuleRequest();
        // The backend id serves as both id and key.
        module.id = in.id;
        module.key = in.id;
        module.title = in.title;
        module.layoutType = in.layout_type;
        module.templateId = in.template_id;
        module.isAutoRotate = in.auto_rotate;
        List<ContentData> items = new ArrayList<>();
        // A null item list becomes an empty list, so items is never null.
        if (in.items != null) {
            for (ModuleListResponse.Item item : in.items) {
                items.add(toContent(item));
            }
        }
        module.items = items;
        // Marked loaded because the items arrive with the module itself.
        module.isLoaded = true;
        return module;
    }

    /** A module item as content of its kind (movie, series, network or service). */
    static ContentData toContent(ModuleListResponse.Item item) {
        ContentData data = new ContentData();
        data.id = item.id;
        data.refId = item.id;
        data.refType = item.ref_type;
        data.name = item.name;
        data.title = item.name;
        // Exactly one name is added per call; a missing name adds an empty string.
        data.names.add(item.name == null ? "" : item.name);
        data.url = item.logo_url;
        if (item.wallpaper_url != null) {
            data.images.add(new com.symerex.client.rest.data.ImageData(item.id, item.wallpaper_url, "wallpaper"));
        }
        // The single genre becomes a one-element list, or null when absent; only the series and
        // VOD branches use it.
        List<String> genres = item.genre == null ? null : Collections.singletonList(item.genre);
        // Runs for every item type, not just recordings, whenever both the id and its recording
        // ids are present.
        if (item.recording_ids != null && item.id != null) {
            RecordingUtils.INSTANCE.setRecordings(item.id, item.recording_ids, item.series_recording);
        }
        // ref_type is compared case-insensitively and checked in this order. A null or
        // unrecognized value falls to the final branch, so "Series" gives SERIES while null gives
        // a VOD movie.
        if ("network".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.NETWORK;
            data.networks.add(item.id);
            data.networkId = item.id;
            data.networkTitle = item.name;
        } else if ("service".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.SERVICE;
            ServiceInfo service = new ServiceInfo();
            service.id = item.id;
            service.displayName = item.name;
            if (item.offer_ids != null) {
                service.offerIds.addAll(item.offer_ids);
            }
            service.screenConfiguration = item.screen_configuration;
            data.setServiceInfo(service);
        } else if ("recording".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.INDIVIDUAL_RECORDING;
            data.recording = new com.symerex.client.rest.data.Recording();
            data.recording.id = item.id;
            data.recording.name = item.name;
        } else if ("action_button".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.ACTION_BUTTON;
            ContentData.ActionButton button = new ContentData.ActionButton();
            button.title = item.name;
            // The button's uri is taken from the item's screen_configuration.
            button.uri = item.screen_configuration;
            data.setActionButton(button);
        } else if ("series".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.SERIES;
            data.series = new SeriesData();
            data.series.id = item.id;
            data.series.name = item.name;
            data.series.genre_list = genres;
            // The same rating field goes to series.rating here, but to child_protection_rating for
            // VOD.
            data.series.rating = item.rating;
        } else {
            data.type = ContentData.Type.VOD;
            data.contentType = ContentData.ContentType.MOVIE;
            data.vod = new VideoOnDemandData();
            data.vod.id = item.id;
            data.vod.name = item.name;
            data.vod.genre_list = genres;
            data.vod.child_protection_rating = item.rating;
        }
        return data;
    }
}
