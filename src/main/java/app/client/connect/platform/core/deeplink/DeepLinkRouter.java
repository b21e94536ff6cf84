/*
 * Maps each deep-link command to a single call. DeepLinkRouter owns a RouteHandler built from the
 * navigation host and DeeplinkActions. Each handler method either forwards to an action, pushes a
 * category fragment, or switches captions on the active media session, and returns whether the
 * command was handled. The handler also tracks whether channel scanning is running, which
 * isScanning exposes.
 */
package app.client.connect.platform.core.deeplink;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.connect.core.flow.FlowAction;

import app.client.connect.shared.core.deeplink.DeeplinkActions;
import app.playback.policy.MediaSessionHolder;
import app.player.timeshift.MediaControlsHelper;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;

/**
 * Routes TV deep-link commands ({@link FlowAction}) to the app's deep-link actions
 * ({@link DeeplinkActions}: screens and player controls); each route reports whether it handled
 * the link.
 */
public class DeepLinkRouter {
    public static final String TAG = "DeepLinkRouter";

    public final RouteHandler handler;
    /** The last action received, routed or not. */
    public FlowAction lastAction;

    public DeepLinkRouter(NavigationHost navigator, DeeplinkActions actions) {
        handler = new RouteHandler(navigator, actions);
    }

    /**
     * This reflects only scans started and stopped through the handler's startScan, stopScan and
     * cancelScan.
     */
    public boolean isScanning() {
        return handler.scanning;
    }

    /** The routes. */
    public static class RouteHandler {
        public final NavigationHost navigator;
        public final DeeplinkActions actions;
        /**
         * startScan sets this to true, and stopScan and cancelScan set it to false, whatever the
         * action returns.
         */
        public boolean scanning;

        public RouteHandler(NavigationHost navigator, DeeplinkActions actions) {
            this.navigator = navigator;
            this.actions = actions;
        }

        /**
         * Builds a new fragment for the category, hands it the command and pushes it. It always
         * returns true, so a failure shows only as an exception.
         */
        private boolean section(String category, FlowAction action) {
            BaseTvFragment fragment = BaseTvFragment.createForCategory(category);
            fragment.setFlowAction(action);
            navigator.pushFragment(fragment, true);
            return true;
        }

        private boolean captions(boolean enabled) {
            // The controller is read from the session holder on every call. When there is no
            // controller, nothing changes and the command is reported as unhandled.
            MediaControllerCompat controller = MediaSessionHolder.getInstance().mediaController;
            if (controller != null) {
                MediaControlsHelper.setCaptionsEnabled(controller, enabled);
            }
            return controller != null;
        }

        /**
         * Unlike stopScan, this drops the action's result.
         */
        public void cancelScan() {
            scanning = false;
            actions.cancelChannelRepeat();
        }

        public boolean search(String query, FlowAction action) {
            // A null query becomes "", the same query showSearch passes.
            return actions.search(query != null ? query : "", action);
        }

        public boolean showSearch(FlowAction action) {
            return actions.search("", action);
        }

        public boolean showHome(FlowAction action) {
            return actions.openMainMenuFlow(action);
        }

        public boolean showMenu(FlowAction action) {
            return actions.openMenuFlow(action);
        }

        public boolean showRecents(FlowAction action) {
            return actions.openMainMenuFlowFallback(action);
        }

        public boolean showAllMovies(FlowAction action) {
            return actions.moviesAll(action);
        }

        public boolean showMovies() {
            return actions.openMoviesAll();
        }

        public boolean showAllTv(FlowAction action) {
            return actions.openTvAll(action);
        }

        public boolean showTv() {
            return actions.tvAll();
        }

        public boolean showGuide(FlowAction action) {
            return actions.openLiveGuide(action);
        }

        public boolean showCatchup(FlowAction action) {
            // Catch-up has no action of its own and goes through section with the "catch_up"
            // category.
            return section("catch_up", action);
        }

        public boolean showSettings(FlowAction action) {
            return actions.openSettings();
        }

        public boolean showProfileSelector() {
            return actions.openProfiles();
        }

        public boolean showScheduledMovies() {
            // Always false, as are showRecordedMovies, showScheduledEpisodes, showRecordedShows
            // and showScheduledShows, so these commands are reported as not routed.
            return false;
        }

        public boolean showProfileRecommendations(FlowAction action) {
            return actions.openFlowAgain(action);
        }

        public boolean showRecommendations(FlowAction action) {
            return actions.recommendations(action);
        }

        public boolean showManageRecordings(FlowAction action) {
            return actions.openFlowWithUi(action);
        }

        public boolean showRecordedMovies() {
            return false;
        }

        public boolean showPopular(FlowAction action) {
            return actions.openFlow(action);
        }

        public boolean showCategory(FlowAction action) {
            return actions.filter(action);
        }

        public boolean showParentalControl(FlowAction action) {
            return actions.profile(action);
        }

        public boolean showScheduledEpisodes() {
            return false;
        }

        public boolean showRecordedShows() {
            return false;
        }

        public boolean showScheduledShows() {
            return false;
        }

        public boolean showSeriesRecording(String seriesId, FlowAction action) {
            return actions.seriesDetails(seriesId, action);
        }

        public boolean showScheduleRecording(String seriesId, FlowAction action) {
            return actions.seriesRecordingDetails(seriesId, action);
        }

        public boolean showTvNetworks() {
            return actions.networkSeries();
        }

        public boolean showMovieNetworks() {
            return actions.networkMovies();
        }

        public boolean showNetworkCategory(String channelName, FlowAction action, String callSign) {
            return actions.networkWithCategory(channelName, action, callSign);
        }

        public boolean showNetwork(String callSign, FlowAction action) {
            return actions.networkList(callSign, action);
        }

        public boolean playLive() {
            // Plays live by resuming the playback task, without choosing a channel.
            return actions.resumePlaybackTask();
        }

        public boolean playContent(String type, String refId) {
            return actions.movieFromRef(type, refId);
        }

        public boolean showEpisodeRecording(String refId, FlowAction action) {
            return actions.episodeDetails(refId, action);
        }

        public boolean showMovieRecording(String refId, FlowAction action) {
            return actions.movieDetails(refId, action);
        }

        public boolean showMovie(String refType, String refId) {
            return actions.loadByRef(refType, refId);
        }

        public boolean showEpisode(String refType, String refId) {
            return actions.loadByRefAlt(refType, refId);
        }

        public boolean showSeries(String seriesId) {
            return actions.loadByRefSeries(seriesId);
        }

        public boolean watch(FlowAction action) {
            return actions.watch(action);
        }

        public boolean stopScan() {
            // Clears the flag first, then reports whether the repeat was cancelled.
            scanning = false;
            return actions.cancelChannelRepeat();
        }

        public boolean startScan() {
            // The flag is set before the action runs and stays true even if the action returns
            // false.
            scanning = true;
            return actions.startChannelRepeat();
        }

        public boolean play() {
            return actions.play();
        }

        public boolean resume() {
            return actions.resume();
        }

        public boolean pause() {
            return actions.pause();
        }

        public boolean rewind(Bundle args) {
            return actions.rewind(args);
        }

        public boolean fastForward(Bundle args) {
            return actions.fastForward(args);
        }

        public boolean playNext() {
            // Next and previous change the channel.
            return actions.nextChannel();
        }

        public boolean playPrevious() {
            return actions.previousChannel();
        }

        public boolean startOver() {
            return actions.startOver();
        }

        public boolean record() {
            return actions.record();
        }

        public boolean skipAd() {
            return actions.skipAd();
        }

        public boolean mute() {
            return actions.mute();
        }

        public boolean unmute() {
            // Unmute is routed to the volume-up action.
            return actions.volumeUp();
        }

        public boolean goLive() {
            return actions.goToLivePoint();
        }

        public boolean enableCaptions() {
            // Both caption commands go through captions, which needs an active media controller.
            return captions(true);
        }

        public boolean disableCaptions() {
            return captions(false);
        }
    }
}
