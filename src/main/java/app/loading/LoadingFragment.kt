/*
 * Shows a loading screen while media playback starts, and hides it once playback reports a final
 * outcome. When the fragment is shown, it listens to the media session. It starts a 2000 ms timer
 * before revealing the spinner and records when loading began. A playback callback reacts only to
 * changes in playback state. On playing, error or stopped, it schedules the hide so that the
 * screen stays up at least 2000 ms after it was shown. Hiding the fragment unregisters the
 * callback, cancels both timers and unbinds the header presenter.
 */
package app.loading

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import app.tv.ui.fragment.BaseTvFragment
import app.playback.policy.MediaSessionHolder
import app.content.util.logging.Logger
import app.env.ApiEnvironment
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class LoadingFragment : BaseTvFragment() {
    var viewHolder: LoadingInfoViews? = null
    private lateinit var mMediaLoadingSpinner: ProgressBar
    lateinit var mPlaybackHeaderViewBinder: InfoPresenter
    private var mediaController: MediaControllerCompat? = null
    /**
     * Set each time the fragment is shown; stays 0 until the first showing, which makes any hide
     * scheduled before then fire at once.
     */
    private var loadStartTimeMs: Long = 0
    private var hideSubscription: Subscription? = null
    private var showSubscription: Subscription? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tv_loading_fragment, container, false)
        viewHolder = LoadingInfoViews(view)
        // Lateinit, so onHiddenChanged must not run before onCreateView has set it.
        mMediaLoadingSpinner = view.findViewById(R.id.media_progress_bar)
        mPlaybackHeaderViewBinder = InfoPresenter()
        ignoreFirstStart = true
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "hidden {}", hidden)

        if (!hidden) {
            // start listening for playback updates
            mediaCallback.resetState()
            mediaController?.registerCallback(mediaCallback, mainHandler)
            // The spinner appears only if the fragment is still shown after 2000 ms; hiding sooner
            // cancels this timer, so quick loads never show it.
            showSubscription = Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Long> {
                override fun call(aLong: Long?) {
                    mMediaLoadingSpinner.visibility = View.VISIBLE
                }
            })

            // Record the start load time
            loadStartTimeMs = ApiEnvironment.nowMillis()
            Logger.getInstance().log(TAG, LogLevel.DEBUG, "mLoadFragStartTimeMs == {}", loadStartTimeMs)

        } else {
            // Hidden at once, whether or not the show timer has already fired.
            mMediaLoadingSpinner.visibility = View.GONE

            // stop listening for playback updates
            mediaController?.unregisterCallback(mediaCallback)

            // cleanup subscriptions
            hideSubscription?.unsubscribe()
            hideSubscription = null

            // Without this cancel, a pending timer could make the spinner visible after the
            // fragment is hidden.
            showSubscription?.unsubscribe()
            showSubscription = null

            mPlaybackHeaderViewBinder.unbind()
        }
    }

    override fun onStart() {
        super.onStart()
        // Fetched anew on every start; when it is null, no callback is registered and the
        // unregister calls do nothing.
        mediaController = MediaSessionHolder.getInstance().mediaController
        mediaController?.registerCallback(mediaCallback, mainHandler)
    }

    override fun onStop() {
        super.onStop()
        mediaController?.unregisterCallback(mediaCallback)
    }

    override fun getName(): String {
        return "Loading"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * As a private property it keeps its anonymous type, which is what lets onHiddenChanged call
     * resetState.
     */
    private val mediaCallback = object : MediaControllerCompat.Callback() {
        private var lastState: PlaybackStateCompat? = null

        fun resetState() {
            lastState = null
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            Logger.getInstance().log(TAG, LogLevel.VERBOSE, "playback state changed {}", state.state)
            // Only changes of state code count; for example, PLAYING followed by another PLAYING
            // schedules the hide once.
            if (lastState == null || lastState?.state != state.state) {
                lastState = state
                // Hide the loading fragment once playback has started, failed or stopped.
                if (state.state == PlaybackStateCompat.STATE_PLAYING ||
                        state.state == PlaybackStateCompat.STATE_ERROR ||
                        state.state == PlaybackStateCompat.STATE_STOPPED) {
                    scheduleHideFragment()
                }
            }
        }
    }

    private fun scheduleHideFragment() {
        // Example: playback starts 500 ms after showing, so the hide waits max(0, 2000 - 500) =
        // 1500 ms; after 3000 ms the result is clamped to 0 and fires immediately.
        val timeSinceLoad = ApiEnvironment.nowMillis() - loadStartTimeMs

        val LOADING_SCREEN_TIMEOUT_MS: Long = 2000
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "scheduleHideFragment: timeSinceLoad == {}", timeSinceLoad)
        val timeoutMs = Math.max(0L, LOADING_SCREEN_TIMEOUT_MS - timeSinceLoad)
        Logger.getInstance().log(TAG, LogLevel.DEBUG, "Scheduling hide fragment in {} ms", timeoutMs)

        // Cancelling the previous timer means only the most recent schedule can fire.
        hideSubscription?.unsubscribe()
        // The timer emits on RxJava's default timer scheduler, not the main thread, and the empty
        // error handler discards any error.
        hideSubscription = Observable.timer(timeoutMs, TimeUnit.MILLISECONDS)
                .subscribe(HideFragmentAction(this), { })
    }

    companion object {
        private val TAG = LoadingFragment::class.java.simpleName
    }
}
