/*
 * A Retrofit interface for the aggregator's tile endpoints; each call returns an rx Observable of
 * the parsed tile list. Retrofit leaves out any query parameter whose argument is null.
 */
package com.symerex.client.connect.core.aggregator.rest;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** The content aggregator's REST calls (tiles of the content screens), relative to the base URL. */
public interface AggregatorAPI {

    /** The tiles of a name, laid out by the Promotizr setting (null: the default layout), optionally for one channel. */
    @GET("aggregator/tiles")
    Observable<AggregatorTileListResponse> getTiles(@Query("tile_name") String tileName,
                                                    @Query("promotizr") String promotizrSetting,
                                                    @Query("channel_id") String channelId);

    /**
     * The id is placed in the path, and the answer has the same list shape as getTiles.
     */
    @GET("aggregator/tiles/{tile_id}")
    Observable<AggregatorTileListResponse> getTileById(@Path("tile_id") String tileId);
}
