/*
 * Wires a details page's views into an InlinePlayerLayout and drives a MobilePlaybackFragment
 * through it. The constructor must run after the activity's content view is set: it looks up the
 * player container and the details list by id, and adds a hidden full-screen overlay to the
 * content root. The fragment is created lazily by the first play and reused after that.
 */
package app.shared.client.lib.mobile.playback;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.content.util.controls.PlaybackOptions;
import app.platform.client.connect.core.media.PlaybackUtils;
import app.ui.playback2.InlinePlayerLayout;

/**
 * The phone player of a details page: {@link MobilePlaybackFragment} in the page's
 * inline_player_container, hosted by an {@link InlinePlayerLayout} that moves it to a full-screen
 * overlay over the page and back.
 */
public class InlinePlayer {
    public final FragmentActivity activity;
    public final InlinePlayerLayout layout;
    public MobilePlaybackFragment fragment;

    public InlinePlayer(FragmentActivity activity) {
        this.activity = activity;
        layout = new InlinePlayerLayout(activity, null, new PlaybackOptions());
        // This id must exist in the page's layout; otherwise the lines below throw on a null
        // container.
        FrameLayout container = activity.findViewById(R.id.inline_player_container);
        layout.inlinePlayerContainer = container;
        // One container serves both as the inline slot and as the player view.
        layout.playerView = container;
        // Its parent is recorded for the layout, which moves the player between this place and the
        // overlay.
        layout.parentContainer = (ViewGroup) container.getParent();
        layout.recyclerView = activity.findViewById(R.id.details_recycler);
        // The full-screen place: a layer over the whole page.
        FrameLayout overlay = new FrameLayout(activity);
        // Hidden until the layout switches to full screen.
        overlay.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.overlayContainer = overlay;
    }

    /**
     * Plays the item (its playback URI), creating the player on first use. Asked for again after
     * the player closed (paused, or after its error), it plays anew: the session no longer holds
     * the same request as in progress, and a pause the closed player left pending is dropped.
     */
    public void play(ContentData content) {
        Uri uri = PlaybackUtils.getPlaybackUri(content);
        // Made visible on every call, since the container may have been hidden after an earlier
        // playback.
        layout.inlinePlayerContainer.setVisibility(View.VISIBLE);
        if (fragment == null) {
            fragment = new MobilePlaybackFragment();
            fragment.setPlaybackHost(layout);
            layout.fragment = fragment;
            // commitNow attaches the fragment synchronously, so getPlaybackSession and playStream
            // below act on an added fragment.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.inline_player_container, fragment, MobilePlaybackFragment.TAG)
                    .commitNow();
        }
        app.player.timeshift.PlaybackSession session = fragment.getPlaybackSession() != null ? fragment.getPlaybackSession().getSession() : null;
        // Example: after a pause, state PAUSED becomes STOPPED before playStream. A PLAYING or
        // STOPPED session is left as it is.
        if (session != null && (session.playbackModel.state == State.PAUSED || session.playbackModel.state == State.ERROR)) {
            session.playbackModel.setState(State.STOPPED);
        }
        fragment.setPendingControlsHide(false);
        // Each call passes a new default configuration, with nothing carried over from the
        // previous stream.
        fragment.playStream(uri, new PlaybackConfiguration());
    }

    /** Back while playing: the player handles it (full screen closes). True when consumed. */
    public boolean onBackPressed() {
        return layout.stopPlayback();
    }
}
