package app.client.connect.platform.core.deeplink;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.connect.core.flow.FlowAction;

import app.playback.policy.MediaSessionHolder;
import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;

/**
 * Routes TV deep-link commands ({@link FlowAction}) to screens and player controls; each route
 * reports whether it handled the link. Routes whose screens are not in this build report false.
 */
public class DeepLinkRouter {
    public static final String TAG = "DeepLinkRouter";

    public final RouteHandler handler;
    /** The last action received, routed or not. */
    public FlowAction lastAction;

    public DeepLinkRouter(NavigationHost navigator) {
        handler = new RouteHandler(navigator);
    }

    public boolean isScanning() {
        return handler.scanning;
    }

    /** The routes. */
    public static class RouteHandler {
        public final NavigationHost navigator;
        public boolean scanning;

        public RouteHandler(NavigationHost navigator) {
            this.navigator = navigator;
        }

        /** Back to the main menu, which then applies the action (home, menu or recents). */
        private boolean toMenu(FlowAction action) {
            navigator.resetAndShowUi();
            BaseTvFragment current = ((FragmentNavigator) navigator).mCurrentFragment;
            if (current != null) {
                current.setFlowAction(action);
            }
            return current != null;
        }

        private boolean section(String category, FlowAction action) {
            BaseTvFragment fragment = BaseTvFragment.createForCategory(category);
            fragment.setFlowAction(action);
            navigator.pushFragment(fragment, true);
            return true;
        }

        private MediaControllerCompat.TransportControls controls() {
            MediaControllerCompat controller = MediaSessionHolder.getInstance().mediaController;
            return controller != null ? controller.getTransportControls() : null;
        }

        public void cancelScan() {
            scanning = false;
        }

        public boolean search(String query, FlowAction action) {
            navigator.showSearch(action);
            return true;
        }

        public boolean showSearch(FlowAction action) {
            navigator.showSearch(action);
            return true;
        }

        public boolean showHome(FlowAction action) {
            return toMenu(action);
        }

        public boolean showMenu(FlowAction action) {
            return toMenu(action);
        }

        public boolean showRecents(FlowAction action) {
            return toMenu(action);
        }

        public boolean showAllMovies(FlowAction action) {
            return section("movies_all", action);
        }

        public boolean showMovies() {
            return section("movies_all", null);
        }

        public boolean showAllTv(FlowAction action) {
            return section("tv_all", action);
        }

        public boolean showTv() {
            return section("tv_all", null);
        }

        public boolean showGuide(FlowAction action) {
            return section("live", action);
        }

        public boolean showCatchup(FlowAction action) {
            return section("catch_up", action);
        }

        public boolean showSettings(FlowAction action) {
            return section("settings", action);
        }

        public boolean showProfileSelector() {
            return section("profile", null);
        }

        public boolean showScheduledMovies() {
            return false;
        }

        public boolean showProfileRecommendations(FlowAction action) {
            return false;
        }

        public boolean showRecommendations(FlowAction action) {
            return false;
        }

        public boolean showManageRecordings(FlowAction action) {
            return false;
        }

        public boolean showRecordedMovies() {
            return false;
        }

        public boolean showPopular(FlowAction action) {
            return false;
        }

        public boolean showCategory(FlowAction action) {
            return false;
        }

        public boolean showParentalControl(FlowAction action) {
            return false;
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
            return false;
        }

        public boolean showScheduleRecording(String seriesId, FlowAction action) {
            return false;
        }

        public boolean showTvNetworks() {
            return false;
        }

        public boolean showMovieNetworks() {
            return false;
        }

        public boolean showNetworkCategory(String channelName, FlowAction action, String callSign) {
            return false;
        }

        public boolean showNetwork(String callSign, FlowAction action) {
            return false;
        }

        public boolean playLive() {
            return false;
        }

        public boolean playContent(String type, String refId) {
            return false;
        }

        public boolean showEpisodeRecording(String refId, FlowAction action) {
            return false;
        }

        public boolean showMovieRecording(String refId, FlowAction action) {
            return false;
        }

        public boolean showMovie(String refType, String refId) {
            return false;
        }

        public boolean showEpisode(String refType, String refId) {
            return false;
        }

        public boolean showSeries(String seriesId) {
            return false;
        }

        public boolean watch(FlowAction action) {
            return false;
        }

        public boolean stopScan() {
            scanning = false;
            return true;
        }

        public boolean startScan() {
            scanning = true;
            return true;
        }

        public boolean play() {
            MediaControllerCompat.TransportControls controls = controls();
            if (controls != null) {
                controls.play();
            }
            return controls != null;
        }

        public boolean resume() {
            return play();
        }

        public boolean pause() {
            MediaControllerCompat.TransportControls controls = controls();
            if (controls != null) {
                controls.pause();
            }
            return controls != null;
        }

        public boolean rewind(Bundle args) {
            MediaControllerCompat.TransportControls controls = controls();
            if (controls != null) {
                controls.rewind();
            }
            return controls != null;
        }

        public boolean fastForward(Bundle args) {
            MediaControllerCompat.TransportControls controls = controls();
            if (controls != null) {
                controls.fastForward();
            }
            return controls != null;
        }

        public boolean playNext() {
            MediaControllerCompat.TransportControls controls = controls();
            if (controls != null) {
                controls.skipToNext();
            }
            return controls != null;
        }

        public boolean playPrevious() {
            MediaControllerCompat.TransportControls controls = controls();
            if (controls != null) {
                controls.skipToPrevious();
            }
            return controls != null;
        }

        public boolean startOver() {
            return false;
        }

        public boolean record() {
            return false;
        }

        public boolean skipAd() {
            return false;
        }

        public boolean mute() {
            return false;
        }

        public boolean unmute() {
            return false;
        }

        public boolean goLive() {
            return false;
        }

        public boolean enableCaptions() {
            return false;
        }

        public boolean disableCaptions() {
            return false;
        }
    }
}
