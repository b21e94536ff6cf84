/*
 * Asks the core REST services, reached through the app's models, for a channel's blackouts and
 * maps the response to its list.
 */
package app.player.blackout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.BlackoutRange;

import java.util.Collections;
import java.util.List;

import rx.Single;

/** The blackout service of the backend that a session's blackout controller asks about a channel's blackouts. */
public class BlackoutApiImpl implements BlackoutApi {
    @Override
    public Single<List<BlackoutRange>> getBlackouts(String channelId) {
        return AppManager.getModels().restConnector.getCoreServices().getBlackouts(channelId)
                .map(response -> response.blackouts != null ? response.blackouts : Collections.<BlackoutRange>emptyList());
    }
}
