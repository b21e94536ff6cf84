package com.symerex.client.rest;

import com.google.gson.JsonObject;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.ChannelListResponse;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecordingListResponse;
import com.symerex.client.rest.data.RegisteredDevice;
import com.symerex.client.rest.data.ScheduleResponse;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.UpgradeCheck;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Completable;
import rx.Single;

/**
 * The backend's core REST calls (Retrofit 2 with RxJava 1 results), relative to the base URL of
 * {@link MobiRestConnector}. Tokens go in the Authorization header, the id of the profile acting
 * on another profile or device in the x-symerex-acting-profile-id header.
 */
public interface CoreAPI {

    /** Client configuration: settings and a "feature_flags" object. */
    @GET("config/client")
    Single<JsonObject> getClientConfig(@Query("product_group") String productGroup,
                                       @Query("app_version") String appVersion,
                                       @Query("device_type") String deviceType);

    /** Server-supplied UI strings, key to text. */
    @GET("dictionary")
    Single<JsonObject> getDictionary(@Query("language") String language);

    /** Upgrade check that also names the product group. */
    @GET("v2/upgrade/check")
    Single<UpgradeCheck> checkForAppVersionUpgrade(@Query("product_group") String productGroup,
                                                   @Query("app_version") String appVersion,
                                                   @Query("app_id") String appId,
                                                   @Query("model") String model,
                                                   @Query("os_version") String osVersion,
                                                   @Query("os_type") String osType,
                                                   @Query("device_type") String deviceType,
                                                   @Query("manufacturer") String manufacturer,
                                                   @Query("brand") String brand,
                                                   @Query("language") String language);

    @GET("upgrade/check")
    Single<UpgradeCheck> checkForAppUpgrade(@Query("app_version") String appVersion,
                                            @Query("app_id") String appId,
                                            @Query("model") String model,
                                            @Query("os_version") String osVersion,
                                            @Query("os_type") String osType,
                                            @Query("device_type") String deviceType,
                                            @Query("manufacturer") String manufacturer,
                                            @Query("brand") String brand,
                                            @Query("language") String language);

    /** The blackouts of a channel (times in epoch seconds). */
    @GET("blackouts")
    Single<com.symerex.client.rest.data.BlackoutListResponse> getBlackouts(@Query("channel_id") String channelId);

    /** Playback URL template of one media type. */
    @GET("templates")
    Single<JsonObject> getTemplate(@Query("template_type") String templateType,
                                   @Query("session_id") String sessionId,
                                   @Query("provider") String provider,
                                   @Query("user_subscription") String userSubscription,
                                   @Query("region") String region,
                                   @Query("account_subscription") String accountSubscription,
                                   @Query("os") String os,
                                   @Query("os_version") String osVersion,
                                   @Query("app_id") String appId,
                                   @Query("debug") String debug,
                                   @Query("context") String context);

    @GET("profiles")
    Single<ProfileListResponse> getListOfProfiles(@Header("Authorization") String authToken,
                                                  @Query("profile_id") String profileId);

    /** The profile the token is signed in with. */
    @GET("profiles/current")
    Single<Profile> getCurrentProfile(@Header("Authorization") String authToken);

    @POST("profiles")
    Single<Profile> addNewProfile(@Header("Authorization") String authToken,
                                  @Query("profile_id") String activeProfileId,
                                  @Body AddProfilePostData data);

    @PUT("profiles/{target_profile_id}")
    Single<Profile> updateProfile(@Header("Authorization") String authToken,
                                  @Header("x-symerex-acting-profile-id") String activeProfileId,
                                  @Path("target_profile_id") String targetProfileId,
                                  @Body Profile profile);

    @DELETE("profiles/{target_profile_id}")
    Completable deleteProfile(@Header("Authorization") String authToken,
                              @Header("x-symerex-acting-profile-id") String activeProfileId,
                              @Path("target_profile_id") String targetProfileId);

    @DELETE("devices/{native_device_id}")
    Completable deregisterDevice(@Header("Authorization") String authToken,
                                 @Header("x-symerex-acting-profile-id") String adminProfileId,
                                 @Path("native_device_id") String nativeDeviceId);

    @POST("devices")
    Single<RegisteredDevice> registerDevice(@Header("Authorization") String authToken,
                                            @Header("x-symerex-acting-profile-id") String adminProfileId,
                                            @Body RegisteredDevice device);

    @GET("channels")
    Single<ChannelListResponse> getChannels(@Query("region") String region);

    /** The programs that overlap start..end (epoch seconds), of the given channels or of all. */
    @GET("schedule")
    Single<ScheduleResponse> getSchedule(@Query("start") long start, @Query("end") long end,
                                         @Query("channel_ids") String channelIds);

    /** The past programs of the channels that can still be watched (catch-up), ended within start..end. */
    @GET("catchup")
    Single<ScheduleResponse> getCatchup(@Query("start") long start, @Query("end") long end,
                                        @Query("channel_ids") String channelIds);

    /** The providers (VIDs) the user can choose from for a product group. */
    @GET("providers")
    Single<com.symerex.client.rest.data.VidListResponse> getVidsForProductGroup(@Query("product_group") String productGroup);

    @GET("vod/{id}")
    Single<VideoOnDemandData> getVod(@Path("id") String id);

    /**
     * Popular content of one kind (ref_type "vod" or "series"), a page at a time (offset, limit),
     * optionally only of a genre and a parental_rating.
     */
    @GET("content/recommendation")
    Single<com.symerex.client.rest.data.ContentListResponse> getRecommendations(
            @Header("Cache-Control") String cacheControl, @retrofit2.http.QueryMap java.util.Map<String, String> params);

    /** The active profile's recently watched items of some types ("types", comma-separated; "hidden"), a page at a time. */
    @GET("recently_watched")
    Single<com.symerex.client.rest.data.ContentListResponse> getRecentlyWatched(@retrofit2.http.QueryMap java.util.Map<String, String> params);

    /**
     * Catalogue search over ref_types (comma-separated), a page at a time (offset, limit),
     * optionally only of a genre_list value and a child_protection_rating.
     */
    @GET("search")
    Single<com.symerex.client.rest.data.ContentListResponse> search(
            @Header("Cache-Control") String cacheControl, @retrofit2.http.QueryMap java.util.Map<String, String> params);

    /**
     * Names matching a query (the search parameters: query, ref_types, category ...), at most
     * limit of them.
     */
    @GET("search/suggestions")
    Single<com.symerex.client.rest.data.SuggestionListResponse> getSuggestions(@retrofit2.http.QueryMap java.util.Map<String, String> params);

    @GET("recordings/{id}")
    Single<Recording> getRecording(@Path("id") String id);

    @GET("recordings")
    Single<RecordingListResponse> getRecordings();

    /** The account's recording quota (plan type, hours available and used). */
    @GET("recordings/quota")
    Single<com.symerex.client.rest.data.RecordingQuota> getRecordingQuota();

    /** Records a program (body: program_id, series); a series recording also records the series' other airings. */
    @POST("recordings")
    Single<Recording> createRecording(@Body JsonObject request);

    @DELETE("recordings/{id}")
    Completable deleteRecording(@Path("id") String id);

    /** Ends an ongoing recording now; what it has recorded stays. */
    @POST("recordings/{id}/stop")
    Completable stopRecording(@Path("id") String id);

    /** Records minutes more after the recording's end. */
    @POST("recordings/{id}/extend")
    Single<Recording> extendRecording(@Path("id") String id, @Query("minutes") int minutes);

    /** Deletes a series' recordings of a status: "recorded" ones, or "scheduled" ones (which stops the series recording). */
    @DELETE("recordings/series/{id}")
    Completable deleteSeriesRecordings(@Path("id") String seriesId, @Query("status") String status);

    @GET("recordings/series/{id}/options")
    Single<com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions> getSeriesRecordingOptions(@Path("id") String seriesId);

    @PUT("recordings/series/{id}/options")
    Single<com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions> saveSeriesRecordingOptions(
            @Path("id") String seriesId, @Body com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions.Settings settings);

    /**
     * The modules (rows) of a featured screen: screen_configuration names it (home when absent),
     * network or offer_ids narrow it to a network page or a service (offer) page.
     */
    @GET("modules")
    Single<com.symerex.client.rest.data.ModuleListResponse> getModules(@retrofit2.http.QueryMap java.util.Map<String, String> params);

    /** Sets the profile's parental PIN (body: pin); answers the profile, its PIN now on. */
    @PUT("profiles/{profile_id}/pin")
    Single<Profile> setParentalPin(@Header("Authorization") String authToken, @Path("profile_id") String profileId,
                                   @Body JsonObject pin);

    /** Checks a parental PIN of the profile (body: pin): succeeds when it is right, fails with 403 when wrong. */
    @POST("profiles/{profile_id}/pin/verify")
    Completable verifyParentalPin(@Header("Authorization") String authToken, @Path("profile_id") String profileId,
                                  @Body JsonObject pin);

    /** The account's "Do Not Sell my personal information" choice. */
    @GET("privacy/dns")
    Single<com.symerex.client.rest.data.DnsStatus> getDnsStatus(@Header("Authorization") String authToken);

    /** Sets the account's "Do Not Sell my personal information" choice; answers the stored choice. */
    @POST("privacy/dns")
    Single<com.symerex.client.rest.data.DnsStatus> setDnsStatus(@Header("Authorization") String authToken,
                                                               @Body com.symerex.client.rest.data.DnsStatus status);

    /** One network: its name and logo. */
    @GET("networks/{id}")
    Single<com.symerex.client.rest.data.ModuleListResponse.Item> getNetwork(@Path("id") String id);

    /** A movie's extras (trailers, clips). */
    @GET("vod/{id}/extras")
    Single<com.symerex.client.rest.data.ContentListResponse> getVodExtras(@Path("id") String id);

    /** One series (ref_type "series"). */
    @GET("series/{id}")
    Single<com.symerex.client.rest.data.ContentListResponse.Item> getSeries(@Path("id") String id);

    /** A series' seasons (id: the season number). */
    @GET("series/{id}/seasons")
    Single<com.symerex.client.rest.data.ContentListResponse> getSeasons(@Path("id") String id);

    /** The episodes of one season, aired and upcoming (start_time tells them apart). */
    @GET("series/{id}/seasons/{season}/episodes")
    Single<com.symerex.client.rest.data.ContentListResponse> getEpisodes(@Path("id") String id, @Path("season") String season);

    /** Series like this one ("You might like"). */
    @GET("series/{id}/related")
    Single<com.symerex.client.rest.data.ContentListResponse> getRelatedSeries(@Path("id") String id);

    /** One episode. */
    @GET("episodes/{id}")
    Single<com.symerex.client.rest.data.ContentListResponse.Item> getEpisode(@Path("id") String id);

    /** Authorises playback of one item; answers its stream (manifest_url). */
    @retrofit2.http.POST("playback/authorize")
    Single<com.google.gson.JsonObject> authorizePlayback(@Header("Authorization") String authToken, @Query("media_type") String mediaType,
                                                         @Query("id") String id);
}
