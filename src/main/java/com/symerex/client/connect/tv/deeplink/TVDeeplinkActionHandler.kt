/*
 * Carries out deeplink commands on the TV client, both on playback and on which screen shows, and
 * reports each as a Boolean result. Playback commands go through the shared media session:
 * withMediaSession runs its action only when a controller with transport controls and current
 * content exist. Many of these commands also send simulated remote keys, built as Rx Completables
 * timed on the main thread, and route their errors to errorHandler. Screen commands rework the
 * navigation host's fragment stack, usually by unwinding or resetting it, pushing a new fragment
 * and running pending transactions at once. Recording links first pass checkRecordingQuotaAndOpen,
 * which places the recordings screen beneath any details screen. The only mutable state is the
 * channel-repeat subscription.
 */
package com.symerex.client.connect.tv.deeplink

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import app.content.util.ContentUtils as ContentDataUtils
import app.client.connect.platform.core.aggregator.model.ModuleRequest as AggregatorModule
import app.client.connect.shared.core.deeplink.DeeplinkActions
import app.client.connect.shared.core.deeplink.SearchResultMatcher
import app.channel.model.EpgFilterStore as EpgFilterSettings
import app.content.util.logging.Logger
import app.playback.policy.MediaSessionHolder
import app.client.connect.shared.core.media.PlaybackStateUtils
import app.player.timeshift.MediaControlsHelper
import e.a.a.a.b.dialog.alert.Alert
import e.a.a.a.b.dialog.alert.AlertDialogFragment
import app.client.connect.shared.core.util.QueryParams
import app.client.connect.shared.core.util.QueryParamsFormatter
import app.util.dictionary.ClientDictionary
import app.playback.resume.TvControllerFragment as UiActionHandler
import e.a.a.a.a.browse.SeeAllFragment
import app.browse.movies.MovieDetailsFragment
import e.a.a.a.a.guide.FullGuideFragment
import app.recordings.details.RecordedDetailsFragment
import app.recordings.details.RecordedDetailsFragment as RecordedSeriesDetailsFragment
import app.ui.pin.CreatePinFragment
import app.ui.pin.PinVerifyFragment as EnterPinFragment
import e.a.a.a.a.guide.FilterFragment
import app.playback.resume.home.HomeFragment as EpgFragment
import app.search.tv.TextSearchFragment
import app.loading.PlaybackOverlayFragment
import app.loading.ResumePlaybackTask
import app.loading.dialog.ContentDialogHelper
import app.search.tv.SearchFragment
import app.recording.ui.ProfileFragment as ProfileSwitchFragment
import app.recording.ui.ProfileFragment as RecordingsUiFragment
import app.tv.ui.fragment.BaseTvFragment
import app.tv.ui.fragment.MainMenuFragment
import app.tv.ui.fragment.NavigationHost
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import app.content.util.ConfigManager as ClientConfig
import com.symerex.client.connect.core.datasources.ContentDataSource
import androidx.fragment.app.FragmentManager
import rx.Completable
import rx.CompletableSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Handles deeplink actions on Android TV.
 *
 * The actions include both playback and user-interface operations.
 */
class TVDeeplinkActionHandler(
        private val activity: Activity,
        private val uiFragmentInterface: NavigationHost,
        private val uiActionHandler: UiActionHandler, private val loginController: LoginController, private val clientConfig: ClientConfig) : DeeplinkActions {

    private val logTag = TVDeeplinkActionHandler::class.java.simpleName
    // Runs the pending fragment transactions now (what the screen pushes below rely on).
    private fun FragmentManager.commitAllowingStateLoss() = executePendingTransactions()
    // A simulated remote key goes through the activity, as a key of the remote does.
    private fun UiActionHandler.sendKey(event: KeyEvent) = activity?.dispatchKeyEvent(event)
    /**
     * Toasts use the application context rather than the activity.
     */
    private val context = activity.applicationContext

    /**
     * Holds the repeating channel-up sequence from startChannelRepeat, so a new start or
     * cancelChannelRepeat can unsubscribe the running one. It stays null until the first start.
     */
    private var subscription: Subscription? = null

    /**
     * Builds a fresh subscriber for fire-and-forget sequences. Completion does nothing, and any
     * error goes to errorHandler, which logs it and shows the deeplink error toast.
     */
    private fun newResultSubscriber(): CompletableSubscriber = object : CompletableSubscriber {
        override fun onCompleted() {}

        override fun onError(e: Throwable) {
            errorHandler(e)
        }

        override fun onSubscribe(d: Subscription) {}
    }

        /**
         * Returns null when there is no session or the session carries no content.
         */
        private fun getCurrentContent(): ContentData? {
            val mediaSessionManager = MediaSessionHolder.getInstance()
            return mediaSessionManager.session?.contentData
        }

        /**
         * The action runs only when a controller with transport controls and current content both
         * exist, and its Boolean becomes the result. Otherwise the result is false and the action
         * isn't called, so every command built on this returns false without a session.
         */
        private fun withMediaSession(action: (controls: MediaControllerCompat.TransportControls) -> Boolean): Boolean {
            val mediaSessionManager = MediaSessionHolder.getInstance()
            return mediaSessionManager.mediaController?.transportControls?.let { controls ->
                getCurrentContent()?.let { action(controls) }
            } ?: false
        }

        /**
         * Skips an ad with simulated remote key presses when the current content is not live TV.
         */
        override fun skipAd(): Boolean = withMediaSession {

            val content = getCurrentContent()
            // For content that is not live, the chain runs as follows. A center press is sent, or
            // skipped if the overlay already shows, followed by an 800 ms wait. Then come fifteen
            // right-key downs, each followed by 300 ms, and a key up with a last 300 ms wait,
            // which is 16 × 300 = 4800 ms. Finally the overlay controls are hidden.
            if (content == null || !content.isLive) {
                sendKeyPress()
                        .andThen(switchChannelKeys(KeyEvent.KEYCODE_DPAD_RIGHT, switchCountNinetyRows, actionTimeoutMs.toLong()))
                        .andThen(createDelayedAction())
                        .subscribe(newResultSubscriber())
                // True is returned as soon as the chain is subscribed, before the keys go out.
                true
            } else {
                false
            }
        }

    /**
     * The controls are hidden as soon as this step is subscribed, if the overlay is the current
     * fragment. The 300 ms delay holds back only the completion, so it delays whatever is chained
     * after it.
     */
    private fun createDelayedAction(): Completable {
        return Completable.fromAction {
            (uiFragmentInterface.currentFragment as? PlaybackOverlayFragment)?.hideControls()
        }.delay(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * This unmutes the music stream and leaves its level unchanged. Android M and later use
     * ADJUST_UNMUTE with no flags, and older releases use setStreamMute. It returns true even when
     * no audio service is found.
     */
    override fun volumeUp() = true.also {
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
        } else {
            am?.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }
    }

    /**
     * Mutes the music stream the same way volumeUp unmutes it, and also always returns true.
     */
    override fun mute() = true.also {
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        } else {
            am?.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

    override fun openProfiles(): Boolean {
        // Being in the middle of logging in counts as logged in here, unlike
        // checkRecordingQuotaAndOpen, which requires LoggedIn.
        val isLoggedIn = loginController.loginStatus == LoginStatus.LoggedIn || loginController.loginStatus ==
                LoginStatus.LoggingIn
        // In lite UX mode, or with no login under way, nothing changes and the result is false.
        if (!AppManager.getAppComponent().settings().isLiteUXMode && isLoggedIn) {
            uiFragmentInterface.popToFirstFragment(true)
            val profileManager = ProfileManager.getInstance()
            val isInHome = profileManager.isUserInHome
            // The playback UI behind the menus is reset only when the profile manager reports the
            // user is not in home.
            if (!isInHome) {
                uiActionHandler.backgroundFragment.resetPlaybackUi()
            }

            val switchFragment = ProfileSwitchFragment()
            uiFragmentInterface.pushFragment(switchFragment, false)
            val fragmentManager = uiFragmentInterface.fragmentManager
            // Both calls run the pending transactions, so the profile screen is in place when this
            // returns.
            fragmentManager.executePendingTransactions()
            fragmentManager.commitAllowingStateLoss()
            return true
        }
        return false
    }

    /**
     * Switch to the previous channel in the channel line up if playing live TV.
     * @return True if we're playing live TV.
     */
    override fun previousChannel() = withMediaSession {
        // Channel down maps to the previous channel: a key down, 50 ms, a key up and 50 ms more.
        // When the content is not live, no key is sent and the result is false.
        val content = getCurrentContent()
        if (content != null && content.isLive) {
            switchChannelKeys(KeyEvent.KEYCODE_DPAD_DOWN, minRetries, channelDelayMs.toLong()).subscribe(newResultSubscriber())
            true
        } else {
            false
        }
    }

    /**
     * Switch to the next channel in the channel line up if playing live TV.
     * @return True if we're playing live TV.
     */
    override fun nextChannel() = withMediaSession {
        // Channel up maps to the next channel, with the same one-press timing as previousChannel.
        val content = getCurrentContent()
        if (content != null && content.isLive) {
            switchChannelKeys(KeyEvent.KEYCODE_DPAD_UP, minRetries, channelDelayMs.toLong()).subscribe(newResultSubscriber())
            true
        } else {
            false
        }
    }

        override fun seriesDetails(seriesId: String, flowAction: FlowAction): Boolean {
            // Nothing is opened unless the user is logged in and the
            // recording quota isn't ZERO. In that case no error toast is shown. On success the
            // recordings screen is pushed first, and the details screen goes on top of it.
            // The quota and the recordings are read once loaded (a link can come before anything loaded them).
            RecordingManager.instance.loadQuota().flatMap { RecordingManager.instance.loadRecordings() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // False here hides no UI; showUi runs only after the details screen is pushed.
            val flowFlow = checkRecordingQuotaAndOpen(flowAction, false)
            if (flowFlow) {
                val recordingsUtils = RecordingUtils
                val content = when {
                    // Recordings of the series take priority, and the first one found is used.
                    // Only when there are none does the series recording list supply its first
                    // entry. If both lists are empty, only the toast is shown, and the recordings
                    // screen is left in place.
                    !recordingsUtils.getRecordingsForSeries(seriesId).isNullOrEmpty() -> ContentDataUtils.toContentData(recordingsUtils.getRecordingsForSeries(seriesId)[0])
                    !recordingsUtils.getSeriesRecordings(seriesId).isNullOrEmpty() -> ContentDataUtils.toContentData(recordingsUtils.getSeriesRecordings(seriesId)[0])
                    else -> null
                }
                if (content != null) {
                    val detailsFragment = RecordedSeriesDetailsFragment()
                    detailsFragment.flowAction = flowAction
                    detailsFragment.loadEpisodeData(content)
                    uiFragmentInterface.pushFragment(detailsFragment, false)
                    val fragmentManager = uiFragmentInterface.fragmentManager
                    fragmentManager.executePendingTransactions()
                    fragmentManager.commitAllowingStateLoss()
                    uiFragmentInterface.showUi()
                } else {
                    showDeeplinkError()
                }
            }
            }, errorHandler)
            // The result is always true, because it is returned before the load finishes, and
            // later failures appear only through toasts.
            return true
        }

        override fun openLiveTv(targetChannel: FlowAction): Boolean {
            // In lite UX mode with the full guide on screen, the link only hides the UI and keeps
            // the current stack.
            if (AppManager.getAppComponent().settings().isLiteUXMode && uiFragmentInterface.currentFragment is FullGuideFragment) {
                Logger.getInstance().log(logTag, LogLevel.DEBUG, "Hospitality Mode! Program guide is already open, dismiss it.")
                // Hide the program guide
                uiFragmentInterface.hideUi()
                return true
            }
            val fragment = BaseTvFragment.createForCategory("live")
            fragment.setFlowAction(targetChannel)
            // The link's arguments are merged over any the category fragment already has, and
            // equal keys take the link's values.
            val bundle = fragment.arguments ?: Bundle()
            bundle.putAll(targetChannel.arguments)
            fragment.arguments = bundle

            // The stack is reset to its first screen before the live fragment is pushed.
            replaceFragment(fragment)
            return true
        }

        override fun openLiveGuide(flowAction: FlowAction): Boolean {
            // The guide link opens the same live fragment as openLiveTv, and any lite-mode early
            // return still counts as success.
            openLiveTv(flowAction)
            return true
        }

                /**
                 * These three entry points share openFlowAction, which opens a text search screen
                 * carrying the flow action.
                 */
                override fun openFlow(flowAction: FlowAction) = openFlowAction(flowAction)

        override fun openFlowAgain(flowAction: FlowAction) = openFlowAction(flowAction)

        override fun openFlowAgainAlt(action: FlowAction) = openFlowAction(action)

        /**
         * The home screen replaces everything above the first screen.
         */
        override fun openHome() = replaceFragment(EpgFragment())

        override fun pause() = withMediaSession {
        val controller = MediaSessionHolder.getInstance().mediaController
        // Nothing happens when the state is already paused, and the result is still true.
        if (controller?.playbackState?.state != PlaybackStateCompat.STATE_PAUSED) {
            // A playable stream is paused, then a center press is sent so the overlay shows. A
            // stream that can't be paused gets the not-allowed toast instead. Either way the
            // result is true.
            if (controller != null && PlaybackStateUtils.isPlayable(controller)) {
                it.pause()
                sendKeyPress().subscribe(newResultSubscriber())
            } else {
                ToastHelper.show(context,
                        ClientDictionary.getInstance().getString(R.string.playback_control_pause_not_allowed_msg))
            }
        }
        true
    }

    override fun play() = withMediaSession {
        // Only STATE_PLAYING counts as playing, so buffering or stopped states also receive play.
        // The controls are then hidden at once.
        if (!isPlaying()) {
            it.play()
            createDelayedAction().subscribe(newResultSubscriber())
        }
        true
    }

    override fun resume() = withMediaSession {
        // Resume behaves exactly like play.
        if (!isPlaying()) {
            it.play()
            createDelayedAction().subscribe(newResultSubscriber())
        }
        true
    }

    override fun startOver() = withMediaSession {
        // Seeks to the start, position 0, in milliseconds.
        it.seekTo(0L)
        true
    }

    override fun openFlowWithUi(action: FlowAction): Boolean {
        // The result is false when the user isn't fully logged in or the quota type is ZERO.
        // Otherwise the recordings screen is pushed and the UI shown.
        return checkRecordingQuotaAndOpen(action, true)
    }

    override fun loadByRef(refType: String, ref: String) = loadContentByRef(refType, ref)

    private fun loadContentByRef(refType: String, ref: String) : Boolean {
        // Fetches on the IO scheduler and handles the result on the main thread. A null result
        // changes nothing. An error shows the deeplink toast. The result is true before the fetch
        // ends.
        ContentDataUtils.fetchContent(ref, refType)
                .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                result?.let {
                    uiFragmentInterface.popToFirstFragment(true)
                    // The stack is unwound first, so if createFragment returns null, the user is
                    // left on the first screen.
                    uiFragmentInterface.createFragment(it, null)?.let { uiFragmentInterface.pushFragment(it, true) }
                }
            }, errorHandler)
        return true
    }


    private fun openFlowAction(action: FlowAction): Boolean {
        val searchFragment = TextSearchFragment()
        searchFragment.flowAction = action
        // Search screens already on the stack are removed first. If a SearchFragment is still
        // current afterwards, it is replaced in place, and otherwise the new text search screen is
        // pushed.
        uiFragmentInterface.removeFragmentsOfType(SearchFragment::class.java)
        if (uiFragmentInterface.currentFragment is SearchFragment) {
            uiFragmentInterface.replaceUiFragment(searchFragment)
        } else {
            uiFragmentInterface.pushFragment(searchFragment, true)
        }
        return true
    }


    override fun rewind(arguments: Bundle?) = withMediaSession {
        // The result is true whenever a session exists, even if the overlay later refuses the
        // seek.
        seekFromBundle(-1, arguments)
        true
    }

    override fun fastForward(arguments: Bundle?) = withMediaSession {
        seekFromBundle(1, arguments)
        true
    }

    private fun seekFromBundle(direction: Int, arguments: Bundle?) {
        // Any direction other than -1 uses the right key, and -1 uses the left key.
        val key = if (direction != -1) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT
        // With no duration argument, the chain runs as follows. The direction key is pressed
        // unless the overlay shows, followed by 800 ms. The overlay is refreshed, followed by 300
        // ms. Then the session's own fastForward or rewind is called, if the overlay allows it.
        if (arguments?.getString(durationKey).isNullOrBlank()) {
            sendKeyPress(key)
                    .andThen(createDelayedRefresh())
                    .andThen(Completable.fromAction {
                        val controls = if (seekAllowed(direction)) MediaSessionHolder.getInstance().mediaController?.transportControls else null
                        if (direction == 1) {
                            controls?.fastForward()
                        } else {
                            controls?.rewind()
                        }
                    })
                    .subscribe(newResultSubscriber())
        } else {
            val durationText = arguments?.getString(durationKey)
            // The duration is in seconds and is turned into a millisecond offset from the current
            // position. For example, "30" with direction -1 at position 120000 seeks to 120000 -
            // 30000 = 90000. Text that isn't a whole number aborts the seek before any key is
            // sent.
            val duration = if (!durationText.isNullOrBlank()) durationText.toIntOrNull() ?: return else 0
            // The seek runs when its step starts, which is about 1100 ms after the key. Its 300 ms
            // delay holds back the final overlay refresh so that the refresh shows the new
            // position.
            sendKeyPress(key)
                    .andThen(createDelayedRefresh())
                    .andThen(Completable.fromAction {
                        val controller = MediaSessionHolder.getInstance().mediaController
                        val position = controller?.playbackState?.position ?: 0L
                        if (seekAllowed(direction)) controller?.transportControls?.seekTo(position + direction * duration * 1000L)
                    }.delay(actionTimeoutMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                    .andThen(Completable.fromAction {
                        (uiFragmentInterface.currentFragment as? PlaybackOverlayFragment)?.refreshPlaybackState()
                    })
                    .subscribe(newResultSubscriber())
        }
    }

    /** The overlay's own rule for the seek, which shows its refusal: fast forward as the content allows, rewind on recordings. */
    private fun seekAllowed(direction: Int): Boolean =
            (uiFragmentInterface.currentFragment as? PlaybackOverlayFragment)?.canStartSeek(direction) ?: true

    override fun startChannelRepeat(): Boolean {
        // Any earlier repeat is stopped first, so only one runs at a time.
        subscription?.unsubscribe()
        // Each round is a channel-up key down, 50 ms, a key up, 50 ms, then 5 s before the next
        // round. That makes one channel up about every 5.1 s until the repeat is cancelled. An
        // error ends the repeat quietly instead of reaching errorHandler.
        subscription = switchChannelKeys(KeyEvent.KEYCODE_DPAD_UP, minRetries, channelDelayMs.toLong())
                .delay(timeoutSeconds.toLong(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .repeat(Long.MAX_VALUE)
                .onErrorComplete()
                .subscribe()
        return true
    }

    override fun cancelChannelRepeat(): Boolean {
        // The result is true even when no repeat was running.
        subscription?.unsubscribe()
        return true
    }

    override fun stopMedia(): Boolean {
        // Unlike withMediaSession, this only needs a controller, not current content.
        val controller = MediaSessionHolder.getInstance().mediaController
        if (controller != null) {
            controller.transportControls.stop()
            return true
        }
        return false
    }

    override fun startMedia(): Boolean {
        // Like stopMedia, this needs only a controller and starts playback without checking the
        // current state.
        val controller = MediaSessionHolder.getInstance().mediaController
        if (controller != null) {
            controller.transportControls.play()
            return true
        }
        return false
    }

    override fun goToLivePoint() = withMediaSession {
        val channelId = getCurrentContent()?.channelId
        // This returns true only when the current channel id resolves to a channel. A null
        // channelId is passed through to getChannel.
        AppManager.getModels().channels().getChannel(channelId)?.let {
            // Instead of seeking within the current stream, playback is started again with content
            // built from the channel.
            ResumePlaybackTask(uiFragmentInterface, uiActionHandler).play(ContentDataUtils.fromChannel(it))
        } != null
    }

    override fun networkWithCategory(networkId: String, target: FlowAction, category: String): Boolean {
        val args = Bundle()
        args.putString("network", networkId)
        // Each space-separated word of the id gets a capital first letter, so "city news" becomes
        // "City News".
        args.putString("network_title", networkId.split(" ").map { it.capitalize() }.joinToString(" "))
        val fragment =
                if (category.equals("moviesall", ignoreCase = true)) {
                    BaseTvFragment.createForCategory("movies_all")
                } else {
                    BaseTvFragment.createForCategory("tv_all")
                }

        // This bundle replaces any arguments the category fragment was created with.
        fragment.arguments = args

        uiFragmentInterface.pushFragment(fragment, true)
        return true
    }

    override fun networkList(networkId: String, target: FlowAction): Boolean {
        val args = Bundle()
        args.putString("network", networkId)
        args.putString("network_title", networkId.split(" ").map { it.capitalize() }.joinToString(" "))
        // Uses the same arguments as networkWithCategory, but with the network category.
        val fragment = BaseTvFragment.createForCategory("network")

        fragment.arguments = args

        uiFragmentInterface.pushFragment(fragment, true)
        return true
    }

    override fun networkMovies(): Boolean {
        val seeAllFragment = SeeAllFragment()
        val siModule =
                AggregatorModule().apply {
                        title = ClientDictionary.getInstance().getString(R.string.network)
                        id = "networks_movies"
                        key = "app:"
                        items = emptyList()
                        templateId = "logo_horizontal" }
        seeAllFragment.aggregatorModule = siModule
        replaceFragment(seeAllFragment)
        return true
    }

    override fun networkSeries(): Boolean {
        val seeAllFragment = SeeAllFragment()
        val siModule =
                AggregatorModule().apply {
                        title = ClientDictionary.getInstance().getString(R.string.network)
                        // Identical to networkMovies except for the id.
                        id = "networks_series"
                        key = "app:"
                        items = emptyList()
                        templateId = "logo_horizontal" }
        seeAllFragment.aggregatorModule = siModule
        replaceFragment(seeAllFragment)
        return true
    }

    override fun record(): Boolean {
        return withMediaSession { _ ->
            getCurrentContent()?.let { data ->
                RecordingManager.instance.record(data.program?.id ?: data.programId, false).subscribe({}, errorHandler)
                true
            } ?: false
        }
    }

    override fun resumePlaybackTask(): Boolean {
        val resumePlaybackTask = ResumePlaybackTask(uiFragmentInterface, uiActionHandler)
        // Always returns true, whatever the task later does.
        resumePlaybackTask.start(true)
        return true
    }

    override fun movieDetails(movieId: String, target: FlowAction): Boolean {

        // The recordings screen is pushed before the lookup. When no recording matches, it stays
        // on screen, the toast appears and the result is false.
        if (checkRecordingQuotaAndOpen(target, false)) {

            val recordingUtils = RecordingUtils
            // The recording is read without loading recordings first, unlike seriesDetails, which
            // loads the quota and recordings before its lookup.
            val recording = recordingUtils.getRecording(movieId)
            if (recording != null) {
                val content = ContentDataUtils.toContentData(recording)
                val detailsFragment = MovieDetailsFragment()
                detailsFragment.flowAction = target
                detailsFragment.content = content
                uiFragmentInterface.pushFragment(detailsFragment, true)
                return true
            }
            showDeeplinkError()
        }
        return false
    }

    override fun episodeDetails(episodeId: String, target: FlowAction): Boolean {
       // Episodes follow the same steps as movieDetails but open through openContentDetail, which
       // also shows the UI.
       if (checkRecordingQuotaAndOpen(target, false)) {
            val recordingsUtils = RecordingUtils
            val episodeRecording = recordingsUtils.getRecording(episodeId)
            if (episodeRecording != null) {
                val recording = ContentDataUtils.toContentData(episodeRecording)
                openContentDetail(recording, target)
                return true
            }
            showDeeplinkError()
        }
        return false

    }

            override fun seriesRecordingDetails(seriesId: String, target: FlowAction): Boolean {
                // A single series recording is looked up and opened the same way as an episode.
                if (checkRecordingQuotaAndOpen(target, false)) {
                    val recordingsUtils = RecordingUtils
                    val seriesRecording = recordingsUtils.getSeriesRecording(seriesId)
                    if (seriesRecording != null) {
                        val series = ContentDataUtils.toContentData(seriesRecording)
                        openContentDetail(series, target)
                        return true
                    }
                    showDeeplinkError()
                }
                return false
            }

    override fun recommendations(flowAction: FlowAction): Boolean {
        if (clientConfig.getBoolean("use_popular_voice_recommendations")) {
            // Every occurrence of "recommendations" in the whole URI string is replaced. For
            // example, a URI ending in "/recommendations" becomes "/popular" with the config flag
            // set, or "/profile_recommendations" without it.
            val newVUA = flowAction.uri.toString().replace("recommendations", "popular")
            openFlowAction(FlowAction(Uri.parse(newVUA)))
        } else {
            val newVUA = flowAction.uri.toString().replace("recommendations", "profile_recommendations")
            openFlowAction(FlowAction(Uri.parse(newVUA)))
        }

        return true
    }


    /**
     * Pushes the recorded details screen, runs the pending transactions and then shows the UI. It
     * is shared by episode and series-recording links.
     */
    private fun openContentDetail(content: ContentData, target: FlowAction) {
        val detailsFragment = RecordedDetailsFragment()
        detailsFragment.loadEpisodeData(content)
        detailsFragment.flowAction = target
        uiFragmentInterface.pushFragment(detailsFragment, false)
        val fragmentManager = uiFragmentInterface.fragmentManager
        fragmentManager.executePendingTransactions()
        fragmentManager.commitAllowingStateLoss()
        uiFragmentInterface.showUi()
    }

    /**
     * Does nothing unless the playback overlay is the current fragment.
     */
    override fun hidePlaybackControls() {
        (uiFragmentInterface.currentFragment as? PlaybackOverlayFragment)?.hideControls()
    }

    override fun loadByRefAlt(refType: String, refId: String) = loadContentByRef(refType, refId)

    override fun loadByRefSeries(seriesId: String) = loadContentByRef("series", seriesId)

    override fun openMainMenuFlow(target: FlowAction) = openMenuFlowInternal(target)

    override fun openMainMenuFlowFallback(target: FlowAction) = openMenuFlowInternal(target)

    override fun openMenuFlow(target: FlowAction) = openMenuFlowInternal(target)

    private fun openMenuFlowInternal(target: FlowAction): Boolean {
        // The UI is reset and shown before the check, so it changes even when the result is false.
        uiFragmentInterface.resetAndShowUi()

        uiFragmentInterface.currentFragment.let {
            // The flow action is handed over only if the main menu is the screen on top after the
            // reset.
            if (it is MainMenuFragment) {
                it.setFlowAction(target)
                return true
            }
        }
        return false
    }

    override fun movieFromRef(refType: String, refId: String): Boolean {
        // Unlike loadContentByRef, a null result or an error here opens the playback error alert.
        // Found content is played over the first screen, live or not as the content says.
        ContentDataUtils.fetchContent(refId, refType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null) {
                        uiFragmentInterface.popToFirstFragment(true)
                        ContentDialogHelper.playContent(data, uiFragmentInterface, uiActionHandler, data.isLive)
                    } else {
                        showPlaybackError(activity)
                    }
                }, {
                    showPlaybackError(activity)
                })
        return true
    }

    override fun watch(flowAction: FlowAction): Boolean {
        Logger.getInstance().log(logTag, LogLevel.INFO, "actual watch command uri:" + flowAction.uri)
        val formatter = QueryParamsFormatter()
        val queryParams = QueryParams()
        // The link's query is parsed into params, which the formatter receives before the search
        // request is built from them.
        queryParams.parse(flowAction.uri)
        formatter.format(queryParams.params)
        Logger.getInstance().log(logTag, LogLevel.INFO, "watch command query params after formatting: $queryParams")
        val request = SearchRequest(queryParams)
        // With no reference types requested, the search covers VOD, programs and series. Channels
        // are ignored unless CHANNEL is asked for.
        if (request.refTypes.isEmpty()) {
            request.addRefType(SearchRequest.RefType.VOD)
            request.addRefType(SearchRequest.RefType.PROGRAM)
            request.addRefType(SearchRequest.RefType.SERIES)
        }
        request.ignoreChannels = !request.refTypes.contains(SearchRequest.RefType.CHANNEL)
        val resultMatcher = SearchResultMatcher()
        // All responses are gathered into one list, and the matcher picks the best item from it.
        // An empty match or any error shows the no-result toast.
        ContentDataUtils.createDataSource(ContentDataSource.Type.SEARCH_RESULT).fetch(request).toList()
                .filter { response -> response != null }
                .map { response -> resultMatcher.findBestMatch(request, response) }
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data: ContentData? ->
                    if (data == null) {
                        ToastHelper.show(context, ClientDictionary.getInstance().getString(R.string.alexa_play_request_no_result))
                    } else {
                        ContentDialogHelper.playContent(data, uiFragmentInterface, uiActionHandler, data.isLive)
                    }
                }, {
                    ToastHelper.show(context, ClientDictionary.getInstance().getString(R.string.alexa_play_request_no_result))
                })
        return true
    }

    private fun checkRecordingQuotaAndOpen(target: FlowAction, ShowUi: Boolean): Boolean {
        // Only the LoggedIn state passes; LoggingIn fails here.
        if (loginController.loginStatus != LoginStatus.LoggedIn)
            return false

        if (QuotaType.fromName(RecordingManager.instance.quota?.quota_type) == QuotaType.ZERO) {
            return false
        }

        // The stack is unwound and the recordings screen pushed under the link's action, so any
        // details screen goes on top of it.
        uiFragmentInterface.popToFirstFragment(true)
        val recordingsUiFrag = RecordingsUiFragment()
        recordingsUiFrag.flowAction = target
        uiFragmentInterface.pushFragment(recordingsUiFrag, false)
        val fragmentManager = uiFragmentInterface.fragmentManager
        fragmentManager.executePendingTransactions()
        fragmentManager.commitAllowingStateLoss()
        if (ShowUi){
            uiFragmentInterface.showUi()
        }
        return true
    }

    /**
     * The movies home and movies-all links open the same category; the target is not read.
     */
    override fun openMoviesHome() = replaceFragment(BaseTvFragment.createForCategory("movies_all"))

    override fun openMoviesAll() = replaceFragment(BaseTvFragment.createForCategory("movies_all"))

    override fun moviesAll(target: FlowAction) = replaceFragment(BaseTvFragment.createForCategory("movies_all"))

    /**
     * The three TV links all open the same tv_all category.
     */
    override fun openSeriesHome() = replaceFragment(BaseTvFragment.createForCategory("tv_all"))

    override fun openTvAll(target: FlowAction) = replaceFragment(BaseTvFragment.createForCategory("tv_all"))

    override fun tvAll() = replaceFragment(BaseTvFragment.createForCategory("tv_all"))

    private fun replaceFragment(fragment: BaseTvFragment): Boolean {
        // The stack is reset to its first screen, and the new fragment is pushed and committed at
        // once. Every command built on this returns true.
        uiFragmentInterface.resetToFirstFragment()
        uiFragmentInterface.pushFragment(fragment, false)
        val fragmentManager = uiFragmentInterface.fragmentManager
        fragmentManager.executePendingTransactions()
        fragmentManager.commitAllowingStateLoss()
        return true
    }

    override fun openSettings() = replaceFragment(BaseTvFragment.createForCategory("settings"))

    override fun openSearchHome(): Boolean {
        // Opens a text search screen with no flow action.
        replaceFragment(TextSearchFragment())
        return true
    }

    override fun filter(target: FlowAction): Boolean {

        // The last target segment decides whether this is the category guide or a named filter.
        val category = target.lastTarget

        if (category.equals("category", true)) {
            // The guide on screen is the one reused (the first screen is the main menu), so the
            // stack is unwound only when no guide shows.
            if ((uiFragmentInterface.currentFragment as? FullGuideFragment)?.isVisible != true)
                uiFragmentInterface.popToFirstFragment(true)
            (uiFragmentInterface.currentFragment as? FullGuideFragment)
                    ?.takeIf { it.isVisible }
                    ?.apply {
                        flowAction = target
                        showCatchupOrLive(true)
                    }
                    ?: FullGuideFragment().apply {
                            flowAction = target
                        }.also { replaceFragment(it) }

            return true
        } else {
            // Filters are matched by display name, ignoring case, so a target "Sports" finds a
            // filter shown as "sports". The first match ends the scan.
            val filters =  EpgFilterSettings.getInstance().getFilters()
            var foundFilter = false
            for (filter in filters){
                if (filter.display_name.equals(category, true)){
                    foundFilter = true
                    break
                }
            }

            return if (foundFilter) {
                val filterFragment = FilterFragment()
                filterFragment.flowAction = target
                replaceFragment(filterFragment)
                true
            } else {
                val log_msg =  "cannot find the filter named : {}, aborting deeplink."
                Logger.getInstance().log(logTag, LogLevel.INFO, log_msg, category)
                // No matching filter means nothing opens and the result is false.
                false
            }
        }
    }

    override fun search(searchQuery: String, action: FlowAction?): Boolean {
        // The stack is unwound, then the host opens search with the action, which may be null.
        uiFragmentInterface.popToFirstFragment(true)
        uiFragmentInterface.showSearch(action)
        return true
    }

    /**
     * The wait in seconds between channel-repeat rounds.
     */
    private val timeoutSeconds = 5
    /**
     * The number of key downs per channel step.
     */
    private val minRetries = 1
    /**
     * The wait after overlay refresh or hide steps, and between ad-skip key downs.
     */
    private val actionTimeoutMs = 300
    /**
     * The wait after each channel key down and key up.
     */
    private val channelDelayMs = 50
    private val pollIntervalMs = 200
    /**
     * The argument key holding the seek length in seconds.
     */
    private val durationKey = "duration"

    /**
     * The number of right-key downs sent by skipAd.
     */
    private val switchCountNinetyRows = 15
    private fun isPlaying(): Boolean {
        val mediaSessionManager = MediaSessionHolder.getInstance()
        // Without a controller or playback state, this returns false, so play and resume send
        // play.
        mediaSessionManager.mediaController?.playbackState?.let {
            return it.state == PlaybackStateCompat.STATE_PLAYING
        }
        return false
    }

    private fun createDelayedRefresh(): Completable =
            Completable.fromAction {
                val uiFragment = uiFragmentInterface.currentFragment
                if (uiFragment is PlaybackOverlayFragment) {
                    uiFragment.refreshPlaybackState();
                }
            }.delay(actionTimeoutMs.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())


    /**
     * Each key down is followed by the interval, and the whole is repeated repeatCount times in
     * total. One key up and a last interval end the sequence. For example, a count of 1 at 50 ms
     * sends one down and one up over 100 ms.
     */
    private fun switchChannelKeys(keyCode: Int, repeatCount: Int, interval: Long): Completable {
        return Completable.fromAction {
            uiActionHandler.sendKey(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        }
                .delay(interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .repeat(repeatCount.toLong())
                .andThen(Completable.fromAction {
                    uiActionHandler.sendKey(KeyEvent(KeyEvent.ACTION_UP, keyCode))
                }.delay(interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
    }

    // Simulates a remote key press, unless the playback overlay is already showing.
    private fun sendKeyPress(keyCode:Int = KeyEvent.KEYCODE_DPAD_CENTER): Completable {
        // The overlay check happens when the Completable is built, not when it is subscribed.
        val uiFragment = uiFragmentInterface.currentFragment
        if (uiFragment is PlaybackOverlayFragment){
            return Completable.complete()
        }else {
            // The down and up go out together on the main thread, and the chain continues 800 ms
            // later.
            return Completable.fromAction {
                uiActionHandler.sendKey(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
                uiActionHandler.sendKey(KeyEvent(KeyEvent.ACTION_UP, keyCode))
            }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .delay(800L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        }

    }

    /**
     * Used as the error callback of most subscriptions in this class: it logs the throwable and
     * shows the generic deeplink toast.
     */
    private val errorHandler = { t: Throwable ->
        Logger.getInstance().log(logTag, LogLevel.ERROR, "Error showing deeplinking content: $t")

        showDeeplinkError()
    }

    private fun showPlaybackError(activity: Activity) = Logger.getInstance().run {
        log(logTag, LogLevel.ERROR, "Playback deeplink failed: ")
        // The alert can be dismissed, and its OK button runs openHome, which resets the stack to
        // the home screen.
        AlertDialogFragment.AlertDialogBuilder().apply {
            titleResId = R.string.deeplink_error_title
            messageResId = R.string.deeplink_error_message
            closeButtonTextResId = R.string.ok
            cancelable = true
            actionHandler = Alert.ButtonListener { _ -> openHome() }
        }.run {
            show(activity)
        }
    }

    private fun showDeeplinkError() {
        ToastHelper.show(context, ClientDictionary.getInstance().getString(R.string.deeplink_toast_error_message))
    }

    override fun settingsFlow(action: FlowAction): Boolean {

        // The quota check's result is ignored, so settings goes on top of the recordings screen
        // when the check passes, or on top of the current stack when it fails.
        checkRecordingQuotaAndOpen(action, false)

        val settingsFragment = BaseTvFragment.createForCategory("settings")
        uiFragmentInterface.pushFragment(settingsFragment, false)
        val fragmentManager = uiFragmentInterface.fragmentManager
        fragmentManager.executePendingTransactions()
        fragmentManager.commitAllowingStateLoss()
        uiFragmentInterface.showUi()
        return true
    }

    override fun profile(target: FlowAction): Boolean {
        // Settings opens first, so the PIN screen sits on top of it.
        settingsFlow(target)
        val activeProfile = ProfileManager.getInstance().activeProfile
        if (activeProfile != null) {
            // A profile with a PIN gets the enter-PIN screen, and one without gets the create-PIN
            // screen.
            if (activeProfile.account.pin_enabled) {
                val enterPinFragment = EnterPinFragment()
                uiFragmentInterface.pushFragment(enterPinFragment, false)
                val fragmentManager = uiFragmentInterface.fragmentManager
                fragmentManager.executePendingTransactions()
                fragmentManager.commitAllowingStateLoss()
            } else {
                val createPinFragment = CreatePinFragment()
                uiFragmentInterface.pushFragment(createPinFragment, false)
                val fragmentManager = uiFragmentInterface.fragmentManager
                fragmentManager.executePendingTransactions()
                fragmentManager.commitAllowingStateLoss()
            }
            return true

        }
        // With no active profile, the result is false even though settings already opened.
        return false
    }
}
