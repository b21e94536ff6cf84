/*
 * Base of the player params builders: it holds the context, configuration, environment and the
 * optional fields that a params constructor copies. Its setters return the concrete builder type
 * so calls can chain.
 */
package app.player.playback.params;

import android.content.Context;

import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

import playerkit.config.PlaybackEnvironment;

/**
 * Common part of the player params builders; {@code T} is the concrete builder, which the setters
 * return.
 */
public abstract class MediaPlayerParamsBuilder<T extends MediaPlayerParamsBuilder<T>> {
    /**
     * Class object of the concrete builder, used to cast this in the setters. The cast holds as
     * long as a subclass passes its own class, as the live, recording and VOD builders do.
     */
    public final Class<T> selfType;
    public final Context context;
    public final PlaybackConfiguration configuration;
    public final PlaybackEnvironment environment;
    /** Start position in seconds. */
    public long startPosition;
    /** Duration in seconds, when known. */
    public Long duration;
    public String sku;
    public String zoneId;

    protected MediaPlayerParamsBuilder(Class<T> selfType, Context context, PlaybackConfiguration configuration,
                                       PlaybackEnvironment environment) {
        this.selfType = selfType;
        this.context = context;
        this.configuration = configuration;
        this.environment = environment;
    }

    public T setSku(String sku) {
        this.sku = sku;
        return selfType.cast(this);
    }

    public T setZoneId(String zoneId) {
        this.zoneId = zoneId;
        return selfType.cast(this);
    }
}
