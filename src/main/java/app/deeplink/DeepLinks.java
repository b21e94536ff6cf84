package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.SeriesData;

import app.playback.resume.StringUtils;
import app.util.ChannelBlackoutUtils;
import app.channel.model.ChannelLoader;
import app.content.util.logging.Logger;
import app.logo.ChannelLogoLoader;
import app.mobile.client.core.feature.service.ServiceInfo;

import rx.schedulers.Schedulers;

/**
 * Builds and opens the app's deep link urls
 */
public final class DeepLinks {

    public static final String TAG = "d";

    public static Context appContext;

    public static String getPlayUrl(ContentData contentData) {
        // Dispatches on the enum ordinal, so reordering ContentData.Type silently remaps every
        // case here; the cases must follow declaration order.
        switch (contentData.type.ordinal()) {
            case 2:
                return buildPlayUrl(contentData.id, appContext.getString(R.string.path_tv_play_channel));
            case 3:
                return buildPlayUrl(contentData.id, appContext.getString(R.string.path_tv_play_program));
            case 4:
                return buildPlayUrl(contentData.id, appContext.getString(R.string.path_tv_play_vod));
            case 5:
                // Ordinal 5 has no play path here and returns the details url instead, so callers
                // cannot assume the result is a playback link.
                return buildDetailsUrl(contentData, null, false);
            case 6:
                return buildPlayUrl(contentData.id, appContext.getString(R.string.path_tv_play_recording));
            case 8:
            case 9:
                return buildPlayUrl(contentData.id, appContext.getString(R.string.path_tv_play_shared));
            default:
                throw new IllegalArgumentException("Unknown contentData type: " + contentData.type);
        }
    }

    /**
     * Builds a play url for the given id and path
     *
     * @param id   the url id
     * @param path the path
     * @return the play url
     */
    public static String buildPlayUrl(String id, String path) {
        // The id is always encoded; the fixed isDeepLink=false marks links built inside the app.
        return getBaseUrl() + path + "/" +
                ChannelBlackoutUtils.encode(id) + "?isDeepLink=false";
    }

    /**
     * Gets the playback url
     *
     * @param type         the media type
     * @param id           the id
     * @param seekPosition the seek position
     * @return the playback url
     */
    public static String getPlaybackUrl(MediaConstants.MEDIA_TYPE type, String id, long seekPosition) {
        return buildPlaybackUrl(type, id, seekPosition, false /*isCatchup*/);
    }

    public static String buildPlaybackUrl(MediaConstants.MEDIA_TYPE type, String id, long seekPosition, boolean isCatchup) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(appContext.getString(R.string.path_tv_playback));
        builder.append('?');

        // With a null type the query starts with '&' right after '?', for example "?&id=...".
        if (type != null) {
            builder.append("mediaType");
            builder.append('=');
            builder.append(ChannelBlackoutUtils.encode(type.toString()));
        }

        if (isCatchup) {
            builder.append('&').append("isCatchup").append("=true");
        }

        builder.append('&').append("id").append('=').append(ChannelBlackoutUtils.encode(id));
        // The seek position is sent as the decimal text of the long, so 0 and negative values go
        // through unchanged.
        builder.append('&').append("seekPosition").append('=').append(ChannelBlackoutUtils.encode(Long.toString(seekPosition)));
        builder.append('&').append("isDeepLink=false");
        return builder.toString();
    }

    /**
     * @param type         the MEDIA_TYPE
     * @param id           the id of contents
     * @param seekPosition the seek position
     * @return the playback uri
     */
    public static Uri getPlaybackUri(MediaConstants.MEDIA_TYPE type, String id, long seekPosition) {
        return Uri.parse(getPlaybackUrl(type, id, seekPosition));
    }

    /**
     * Gets the details url
     *
     * @param contentData the content data
     * @return the details url
     */
    public static String getDetailsUrl(ContentData contentData) {
        return buildDetailsUrl(contentData, null, false);
    }

    /**
     * Build details url based on the {@link ContentData}
     *
     * @param contentData the url content data
     * @param network     the URL network
     * @return the details url
     */
    public static String buildDetailsUrl(ContentData contentData, String network, boolean isSeriesRecording) {
        String id = contentData.id;
        String sharedRefId = contentData.getSharedRefId();
        String refType = contentData.refType;
        // the shared reference is preferred unless a recording is requested
        boolean useSharedRef = StringUtils.isNotEmpty(contentData.getSharedRefId()) && !isSeriesRecording;

        // Same ordinal rule as getPlayUrl: ordinals 2 and 10 map to an empty string rather than a
        // url, and any unlisted ordinal falls back to the VOD details url.
        switch (contentData.type.ordinal()) {
            case 0: {
                String screenConfig = "";
                Tile tile = contentData.tile;
                if (tile != null) {
                    String extendedProperty = tile.getExtendedProperty("screen_configuration");
                    // strip the .json extension from the screen configuration name
                    if (extendedProperty != null) {
                        // Only a trailing ".json" is removed, for example "home.json" becomes
                        // "home", while "a.json.bak" is kept whole.
                        screenConfig = extendedProperty.replaceAll("\\.json$", "");
                    }
                }
                StringBuilder builder = new StringBuilder();
                builder.append(getBaseUrl());
                builder.append(appContext.getString(R.string.path_details_network));
                builder.append('/');
                builder.append(ChannelBlackoutUtils.encode(contentData.id));
                builder.append('?');
                builder.append("itemDisplayName").append('=').append(ChannelBlackoutUtils.encode(contentData.name));
                builder.append('&');
                builder.append("isDeepLink=false");
                // The screenConfiguration parameter is left out when the tile is absent, has no
                // such property, or the stripped name is empty.
                if (StringUtils.isNotEmpty(screenConfig)) {
                    builder.append('&');
                    builder.append("screenConfiguration").append('=').append(ChannelBlackoutUtils.encode(screenConfig));
                }
                return builder.toString();
            }
            case 2:
            case 10:
                // An empty string is returned on purpose, so callers must check for it before
                // navigating.
                return "";
            case 3:
            case 4:
            case 8:
            case 9:
                // The nested switch also uses ordinals, here of ContentData.ContentType, so its
                // order matters too; unknown content types default to the VOD details url.
                switch (contentData.contentType.ordinal()) {
                    case 0: {
                        String preferredNetwork = getNetworkRef(contentData, network);
                        String url;
                        if (useSharedRef) {
                            url = buildSharedEpisodeUrl(sharedRefId, preferredNetwork);
                        } else if ("program".equalsIgnoreCase(refType)) {
                            // build program url
                            StringBuilder builder = new StringBuilder();
                            builder.append(getBaseUrl());
                            builder.append(appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_episode_program
                                    : R.string.new_path_details_episode_program));
                            builder.append('/');
                            builder.append(ChannelBlackoutUtils.encode(id));
                            builder.append('?');
                            builder.append("isDeepLink=false");

                            if (StringUtils.isNotEmpty(preferredNetwork)) {
                                builder.append('&');
                                builder.append(preferredNetworkParam(preferredNetwork));
                            }
                            url = builder.toString();
                        } else if ("vod".equalsIgnoreCase(refType)) {
                            url = getVodDetailsUrl(id);
                        } else if ("shared_ref".equalsIgnoreCase(refType)) {
                            url = buildSharedEpisodeUrl(id, preferredNetwork);
                        } else if ("recording".equalsIgnoreCase(refType)) {
                            url = buildRecordingDetailsUrl(id);
                        } else {
                            // An episode with no shared reference and an unrecognised refType
                            // fails here instead of guessing a path.
                            throw new IllegalArgumentException("Unknown episode ref type: " + refType);
                        }
                        return url;
                    }
                    case 1: {
                        String movieNetwork = getNetworkRef(contentData, network);
                        return useSharedRef ? buildMovieDetailsUrl(sharedRefId, "shared_ref", movieNetwork)
                                : buildMovieDetailsUrl(id, refType, movieNetwork);
                    }
                    case 3:
                        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_clip
                                : R.string.path_details_clip) + '/' + ChannelBlackoutUtils.encode(id) + '?' + "isDeepLink=false";
                    case 4:
                        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_music
                                : R.string.path_details_music) + '/' + ChannelBlackoutUtils.encode(id) + '?' + "isDeepLink=false";
                    default:
                        return getVodDetailsUrl(id);
                }
            case 5: {
                String seriesNetwork = getNetworkRef(contentData, network);
                StringBuilder builder = new StringBuilder();
                builder.append(getBaseUrl());
                builder.append(appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_series
                        : R.string.new_path_details_series));
                builder.append('/');
                builder.append(ChannelBlackoutUtils.encode(id));
                builder.append('?');
                builder.append("isDeepLink=false");

                if (StringUtils.isNotEmpty(seriesNetwork)) {
                    builder.append('&');
                    builder.append(preferredNetworkParam(seriesNetwork));
                }
                return builder.toString();
            }
            case 6: {
                if (ContentData.ContentType.MOVIE == contentData.contentType) {
                    if (isSeriesRecording) {
                        // A movie recording requested as a series recording goes to the movie
                        // details page with the recording sub path and no preferred network.
                        return buildMovieDetailsUrl(id, "recording", null);
                    }
                    return buildPathUrl(getStringResource(R.string.path_movie_recording_details), id);
                }
                SeriesData series = contentData.series;
                if (series != null) {
                    // Series recordings link to the series id, not the episode id; both branches
                    // end with the isScheduledRecording parameter, which starts with '&'.
                    return buildSeriesRecordingUrl(series.id) + scheduledRecordingParam(contentData);
                }
                return buildRecordingDetailsUrl(contentData.id) + scheduledRecordingParam(contentData);
            }
            case 7: {
                SeriesData series = contentData.series;
                if (series != null) {
                    return buildSeriesRecordingUrl(series.id) + scheduledRecordingParam(contentData);
                }
                return buildRecordingDetailsUrl(contentData.id) + scheduledRecordingParam(contentData);
            }
            case 11: {
                // The service info is used without a null check, so content of this type must
                // carry one.
                ServiceInfo serviceInfo = contentData.getServiceInfo();
                StringBuilder builder = new StringBuilder();
                builder.append(getBaseUrl());
                builder.append(appContext.getString(R.string.path_details_service));
                builder.append('?');
                builder.append("itemDisplayName")
                        .append('=')
                        .append(ChannelBlackoutUtils.encode(serviceInfo.displayName));
                builder.append('&');
                builder.append("id")
                        .append('=')
                        .append(ChannelBlackoutUtils.encode(serviceInfo.id));
                builder.append('&');
                builder.append("offer_ids")
                        .append('=')
                        .append(ChannelBlackoutUtils.encode(StringUtils.join(serviceInfo.offerIds)));
                if (StringUtils.isNotEmpty(serviceInfo.screenConfiguration)) {
                    builder.append('&');
                    builder.append("screenConfiguration")
                            .append('=')
                            .append(ChannelBlackoutUtils.encode(serviceInfo.screenConfiguration));
                }
                return builder.toString();
            }
            default:
                return getVodDetailsUrl(id);
        }
    }

    /**
     * Build movie details url
     *
     * @param id        the url id
     * @param refType   the reference type
     * @param preferred the preferred network
     * @return the movie details url
     */
    public static String buildMovieDetailsUrl(String id, String refType, String preferred) {
        // Any refType other than vod, shared_ref or recording, including null, selects the program
        // path.
        int suburl;

        if ("vod".equals(refType)) {
            suburl = R.string.new_path_details_movie_vod;
        } else if ("shared_ref".equals(refType)) {
            suburl = R.string.new_path_details_movie_shared;
        } else if ("recording".equals(refType)) {
            suburl = R.string.new_path_details_movie_recording;
        } else {
            suburl = R.string.new_path_details_movie_program;
        }

        // In TV mode a single movie path is used for every refType, so the refType only matters on
        // mobile.
        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_movie : suburl) + '/' +
                ChannelBlackoutUtils.encode(id) + '?' + "isDeepLink=false" +
                (StringUtils.isNotEmpty(preferred)
                        ? '&' + preferredNetworkParam(preferred)
                        : "");
    }

    /**
     * Build shared episode url
     *
     * @param id        the id
     * @param preferred the preferred
     * @return the shared episode url
     */
    public static String buildSharedEpisodeUrl(String id, String preferred) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_episode_shared
                : R.string.new_path_details_episode_shared));
        builder.append('/');
        builder.append(ChannelBlackoutUtils.encode(id));
        builder.append('?');
        builder.append("isDeepLink=false");

        if (StringUtils.isNotEmpty(preferred)) {
            builder.append('&');
            builder.append(preferredNetworkParam(preferred));
        }
        return builder.toString();
    }

    /**
     * Build recording details url
     *
     * @param recordingsId The recordings ID for this url
     * @return the recording details url
     */
    public static String buildRecordingDetailsUrl(String recordingsId) {
        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_episode_recording
                : R.string.new_path_details_episode_recording) + '/' +
                ChannelBlackoutUtils.encode(recordingsId) + '?' + "isDeepLink=false";
    }

    /**
     * Build path url
     *
     * @param path  the path
     * @param recordingId The recordings ID for this url
     * @return the path url
     */
    public static String buildPathUrl(String path, String recordingId) {
        return getBaseUrl() + path +
                ((StringUtils.isNotEmpty(recordingId)) ? "/" + ChannelBlackoutUtils.encode(recordingId) : "") + '?' +
                "isDeepLink=false";
    }

    /**
     * Build path url with an optional preferred network parameter
     *
     * @param path    the path
     * @param network the preferred network
     * @return the path url
     */
    public static String buildPathUrlWithNetwork(String path, String network) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append(path);
        builder.append("?");
        builder.append("isDeepLink=false");
        if (StringUtils.isNotEmpty(network)) {
            builder.append('&');
            builder.append(preferredNetworkParam(network));
        }
        return builder.toString();
    }

    /**
     * An explicit network always wins; otherwise the logo name resolved for the content serves as
     * the preferred network.
     */
    public static String getNetworkRef(ContentData contentData, String network) {
        if (StringUtils.isNotEmpty(network))
            return network;
        else
            return ChannelLogoLoader.resolveLogoName(contentData, null);
    }

    /**
     * Build series recording url
     *
     * @param recordingsId The recordings ID for this url
     * @return the path string
     */
    public static String buildSeriesRecordingUrl(String recordingsId) {
        return buildPathUrl(getStringResource(R.string.path_series_recording_details), recordingsId);
    }

    /**
     * Builds the scheduled recording parameter for a recording
     *
     * @param contentData the content data
     * @return the parameter, starting with '&'
     */
    public static String scheduledRecordingParam(ContentData contentData) {
        boolean isScheduledRecording;
        // The data source type decides when it is known; for any other source the program's
        // scheduled recordings are looked up, and a non-empty result means scheduled.
        if (contentData.dataSourceType.equals(ContentDataSource.Type.SCHEDULED_RECORDINGS)) {
            isScheduledRecording = true;
        } else if (contentData.dataSourceType.equals(ContentDataSource.Type.RECENTLY_RECORDED)) {
            isScheduledRecording = false;
        } else {
            isScheduledRecording = !StringUtils.isEmpty(RecordingUtils.INSTANCE.findScheduledRecordings(contentData.programId));
        }
        // Always starts with '&', so it may only be appended to a url that already has a '?'
        // query.
        return "&" + "isScheduledRecording" + "=" + isScheduledRecording;
    }

    /**
     * Utility method to generate an external URI for a VOD content
     *
     * @param id the contents ref id
     * @return uri contextual uri for the id
     */
    public static String getVodDetailsUrl(String id) {
        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_details_vod
                : R.string.new_path_details_episode_vod) + '/' +
                ChannelBlackoutUtils.encode(id) + '?' + "isDeepLink=false";
    }

    /**
     * @param id ref id
     * @return the parameter for preferred network
     */
    public static String preferredNetworkParam(String id) {
        // The value is appended without encoding, unlike the ids in the other builders.
        return "preferredNetwork=" + id;
    }

    /**
     * Gets the parental control url
     * @return the parental control url
     */
    public static String getParentalControlUrl() {
        return getBaseUrl() + appContext.getString(R.string.path_parental_control) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the personalized advertisements url
     * @return the personalized advertisements url
     */
    public static String getPersonalizedAdsUrl() {
        return getBaseUrl() + appContext.getString(R.string.path_personalized_ads_agreement) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the stringResource
     * @param stringResource the string resource
     * @return the string resource
     */
    public static String getStringResource(int stringResource) {
        return appContext.getString(stringResource);
    }

    /**
     * Gets the search url
     * @return the search url
     */
    public static String getSearchUrl() {
        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_search
                : R.string.path_search_activity) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the home url
     * @return the home url
     */
    public static String getHomeUrl() {
        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_home
                : R.string.path_home) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the profile selection url
     * @return the profile selection url
     */
    public static String getProfileSelectionUrl() {
        return getBaseUrl() + appContext.getString(AppManager.isTvMode() ? R.string.path_tv_home
                : R.string.path_profile_selection_activity) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the terms of service url
     * @return the terms of service url
     */
    public static String getTermsOfServiceUrl() {
        return getBaseUrl() + appContext.getString(R.string.path_terms_of_service) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the web url
     * @return the web url
     */
    public static String getWebUrl() {
        return getBaseUrl() + appContext.getString(R.string.path_web) + "?" + "isDeepLink=false";
    }

    /**
     * Gets the viewership data agreement url
     * @return the viewership data agreement url
     */
    public static String getViewershipDataAgreementUrl(){
        return getBaseUrl() + appContext.getString(R.string.path_viewership_data_agreement) + "?" + "isDeepLink=false";
    }

    /**
     * Navigate to content
     *
     * @param currActivity the current activity
     * @param contentData  the content data
     * @param hintIntent   the hint intent
     * @param navIntent    the extras for custom navigation
     * @param networkRef   the preferred network
     */
    public static void navigateToContent(Activity currActivity, ContentData contentData, Intent hintIntent, Bundle navIntent, String networkRef) {
        EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
        boolean requiresNavigation = true;
        // External links are handled only when they carry an id; an external item with an empty id
        // falls through to the details url below.
        if (ContentData.Type.EXTERNAL == contentData.type && StringUtils.isNotEmpty(contentData.id)) {
            String uri = contentData.id;
            // when this flag is enabled the link opens outside the app
            if (FeatureFlags.isOpenExternalInBrowserEnabled()) {
                openExternalUrl(currActivity, uri);
                requiresNavigation = false;
            } else {
                // Any uri containing "http" anywhere, in any case, opens in the in-app web view;
                // this check runs before the deep link check, so an app link that contains "http"
                // also lands in the web view.
                if (uri.toLowerCase().contains("http")) {
                    Intent intent = new Intent();
                    intent.putExtra("webViewUrl", uri);
                    intent.putExtra("webViewButtonActionVisibility", false);
                    intent.putExtra("webViewControlVisibility", true);
                    ActivityNavigator.navigateWithIntent(currActivity, getWebUrl(), null, 0, intent);
                } else if (uri.toLowerCase().startsWith(getBaseUrl() /*supported deeplink*/)) {
                    // if external is a supported deeplink navigate to it
                    ActivityNavigator.openDeepLink(currActivity, uri);
                } else {
                    // over to native app
                    openExternalUrl(currActivity, uri);
                }
                requiresNavigation = false;
            }
        } else if (ContentData.Type.CHANNEL == contentData.type) {
            // request a channel from the channel loader
            ChannelLoader.loadChannel(contentData.getChannelId()).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ChannelResultHandler(currActivity, null, navIntent), ChannelErrorHandler.INSTANCE);
            requiresNavigation = false;
        } else if (ContentData.Type.ACTION_BUTTON == contentData.type && contentData.getActionButton() != null) {
            Logger.getInstance().log(TAG, level, "Sub-navigation Selected - " + contentData.getActionButton().title);
            requiresNavigation = false;
        }

        if (requiresNavigation) {
            // Details urls can be empty for some types, and such a path is still passed to
            // navigation.
            String path = buildDetailsUrl(contentData, networkRef, false);
            Logger.getInstance().log(TAG, level, "Go to details path: {}", path);
            ActivityNavigator.navigateWithExtras(currActivity, path, null, 0, null, navIntent);
        }
    }

    /**
     * Gets the base url
     * @return the base url
     */
    public static String getBaseUrl() {
        // Every url built in this class starts with this scheme and host; appContext must be set
        // before any builder is called or it throws.
        return appContext.getString(R.string.scheme) + "://" + appContext.getString(R.string.app_host);
    }

    public static void openExternalUrl(Activity currActivity, String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // if there's an action consumed by the intent launch it, otherwise ignore
        boolean actionable = currActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        if (actionable) {
            ActivityNavigator.startActivity(currActivity, intent, 0);
        }
    }

    public static void openWebView(Activity activity, String url, String title, String webfragmentType, boolean showUpNavigation) {
        // A null url does nothing; a null title is still put in the extras.
        if (url != null) {
            Intent intent = new Intent();
            intent.putExtra("webViewUrl", url);
            intent.putExtra("webViewButtonActionVisibility", false);
            intent.putExtra("webViewControlVisibility", true);
            intent.putExtra("webViewTitleText", title);
            intent.putExtra("webViewShowUpNavigation", showUpNavigation);

            // set the fragment type for the webview
            if (webfragmentType != null) {
                intent.putExtra("webviewWebfragmentType", webfragmentType);
            }
            ActivityNavigator.navigateWithIntent(activity, DeepLinks.getWebUrl(), null, 0, intent);
        }

    }
}
