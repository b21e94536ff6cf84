/*
 * Drives channel zapping in two steps that share state on the helper. SearchForNextChannel picks
 * the neighbouring channel, stores it in pendingRequest and currentSearch, and shows its quick
 * info. TuneToCurrentChannel plays pendingRequest and clears both fields. Because nextChannel
 * starts from pendingRequest when one is set, several key downs before a key up walk several
 * channels, and the key up tunes only the last one found.
 */
package app.loading;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import java.util.List;

import app.channel.model.Channel;
import app.content.util.ContentUtils;
import app.loading.dialog.ContentDialogHelper;
import app.client.connect.platform.tv.channel.quick.QuickChannelHelper;
import app.playback.model.PlaybackInfo;
import app.playback.policy.MediaSessionHolder;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;
import rx.Observable;
import rx.functions.Action0;

/**
 * Channel up/down while live TV plays with the UI hidden: each key down searches the next channel
 * of the line-up in the key's direction (from the channel searched last, else the one playing);
 * the key up tunes to the channel found.
 */
public class ChannelChangeHelper {
    /** One search: its result, the channel found. */
    public static final class ChannelSearch {
        /**
         * Built with Observable.just, so it emits the found channel at once and then completes; a
         * null channel is emitted as null.
         */
        public final Observable<Channel> task;

        public ChannelSearch(Observable<Channel> task) {
            this.task = task;
        }
    }

    /** Searches the next channel in the helper's direction. */
    public static final class SearchForNextChannel implements Action0 {
        public final ChannelChangeHelper helper;

        public SearchForNextChannel(ChannelChangeHelper helper) {
            this.helper = helper;
        }

        @Override
        public void call() {
            // nextChannel reads pendingRequest before this line overwrites it, which is how
            // consecutive searches chain from one channel to the next.
            Channel next = helper.nextChannel();
            helper.pendingRequest = next;
            helper.currentSearch = new ChannelSearch(Observable.just(next));
            // The channel found shows in the quick channel info until it is tuned (or 5 s pass).
            if (next != null && helper.flowRouter instanceof androidx.fragment.app.Fragment) {
                QuickChannelHelper.showInfo(((androidx.fragment.app.Fragment) helper.flowRouter).getChildFragmentManager(), next);
            }
        }
    }

    /** Tunes to the channel the last search found. */
    public static final class TuneToCurrentChannel implements Action0 {
        public final ChannelChangeHelper helper;

        public TuneToCurrentChannel(ChannelChangeHelper helper) {
            this.helper = helper;
        }

        @Override
        public void call() {
            // Read first, so the search state is cleared even when nothing was found.
            Channel channel = helper.pendingRequest;
            helper.currentSearch = null;
            if (channel != null) {
                // Cleared before playing, so the next search starts again from the playing
                // channel.
                helper.pendingRequest = null;
                // The channel is turned into a content item and sent through the same play path as
                // any other content.
                ContentDialogHelper.playContent(ContentUtils.fromChannel(channel), helper.navigator, helper.flowRouter, false);
            }
        }
    }

    public final FlowRouter flowRouter;
    public final NavigationHost navigator;
    /**
     * Any value other than DIRECTION_DOWN, null included, steps up in nextChannel.
     */
    public TVParentalControlOverlay.ChannelChangeDirection direction;
    /**
     * Set by each search and cleared on tune; null while no search is pending.
     */
    public ChannelSearch currentSearch;
    /** The channel found by the last search and not yet tuned, or null. */
    public Channel pendingRequest;

    public ChannelChangeHelper(FlowRouter flowRouter, NavigationHost navigator) {
        this.flowRouter = flowRouter;
        this.navigator = navigator;
    }

    /** The channel after (up) or before (down) the reference one, wrapping around the line-up. */
    public Channel nextChannel() {
        List<Channel> channels = AppManager.getModels().channels().getChannels();
        // A missing or empty line-up yields null. The search stores that null as pendingRequest,
        // and the tune step then does nothing.
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        String currentId = pendingRequest != null ? pendingRequest.id : playingChannelId();
        // A reference channel that is not in the line-up, or no reference at all, leaves index at
        // -1, and the first channel is chosen.
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).id.equals(currentId)) {
                index = i;
                break;
            }
        }
        int step = direction == TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_DOWN ? -1 : 1;
        // floorMod wraps in both directions. With 10 channels, up from index 9 gives 0, and down
        // from index 0 gives floorMod(-1, 10) = 9 where a plain % would give -1.
        int next = index < 0 ? 0 : Math.floorMod(index + step, channels.size());
        return channels.get(next);
    }

    private static String playingChannelId() {
        // Any missing link among the current item, its content and the channel id gives null.
        PlaybackInfo item = MediaSessionHolder.getInstance().getCurrentItem();
        ContentData content = item != null ? item.content : null;
        return content != null ? content.getChannelId() : null;
    }
}
