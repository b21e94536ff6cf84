/*
 * Reads and writes one profile's settings under profiles/{profile_id}/settings; both calls send
 * the token in the Authorization header and return RxJava 1 Observables that make the request only
 * when subscribed.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.Settings;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** Retrofit service of the per-profile settings (values are Base64 text). */
public interface ProfileSettingsServiceV51Api {

    @GET("profiles/{profile_id}/settings")
    Observable<Settings> getProfileSettings(@Path("profile_id") String profileId,
                                            @Header("Authorization") String authToken,
                                            @Query("key") String key);

    @POST("profiles/{profile_id}/settings")
    Observable<Void> postProfileSettings(@Path("profile_id") String profileId,
                                         @Header("Authorization") String authToken,
                                         @Body Settings settings);
}
