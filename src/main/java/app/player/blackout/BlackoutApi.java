/*
 * One call per channel, which answers once with that channel's blackout ranges.
 */
package app.player.blackout;

import com.symerex.client.rest.data.BlackoutRange;

import java.util.List;

import rx.Single;

/** The backend's blackout service: the blackouts of a channel. */
public interface BlackoutApi {
    Single<List<BlackoutRange>> getBlackouts(String channelId);
}
