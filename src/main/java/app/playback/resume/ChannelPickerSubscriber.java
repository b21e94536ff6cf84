/*
 * Rx action that, for every channel emitted, has the shell fragment report that its quick channel
 * change was shown.
 */
package app.playback.resume;

import app.channel.model.Channel;
import rx.functions.Action1;

/** Channel updates for the TV shell: a new channel dismisses the quick channel info it showed. */
public final class ChannelPickerSubscriber implements Action1<Channel> {
    public final TvControllerFragment fragment;

    public ChannelPickerSubscriber(TvControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Channel channel) {
        fragment.reportQuickChannelChangeShown();
    }
}
