/*
 * Collects, once at construction, the lower-cased network names of the repository's channels that
 * have both a network and a logo. Later repository changes are not seen.
 */
package e.a.a.a.a.guide;

import com.symerex.client.connect.core.AppManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.channel.model.Channel;

/** The networks (lower case) of the line-up whose logo the guide's header shows for the selected channel. */
public class GuideFilterState {
    public final Set<String> logoNetworks = new HashSet<>();

    public GuideFilterState() {
        for (Channel channel : AppManager.getModels().channelRepository.getChannels()) {
            // Channels missing either value are skipped. Locale.ROOT keeps lower-casing the same
            // under any device locale, and the set merges "Net" and "NET" into one entry.
            if (channel.network != null && channel.logo != null) {
                logoNetworks.add(channel.network.toLowerCase(Locale.ROOT));
            }
        }
    }
}
