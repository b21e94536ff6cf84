/*
 * An abstract phone-player control bar: a subclass names the layout, inflateControls inflates it,
 * looks up the views and wires their taps to a MediaControls and a PlaybackControlsFragment. These
 * two are set through the setters before or after inflation. The presenter then drives the view
 * through the PlaybackControlsView overrides. Positions are kept as an offset: the SeekBar runs
 * from 0 to max, and seekStart (ms) is added on every read and subtracted on every write to map
 * bar progress to a program position. inflateControls must run before any method that touches the
 * lateinit views.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import app.platform.client.connect.core.media.audio.AudioModel
import app.platform.client.connect.core.media.controls.presenter.MediaControls
import app.platform.client.connect.core.visualseek.VisualSeekManager
import app.platform.client.connect.mobile.playback.PlaybackControlsPresenter
import com.symerex.client.connect.mobile.playback.SeekGestureListener
import app.platform.client.connect.mobile.record.RecordButtonPresenter
import app.playback.controls.PlaybackControlsView
import app.playback.policy.MediaSessionHolder

/**
 * The phone player's controls (header, seek bar, rewind/play-pause/forward, live, restart, record,
 * close), driven by the shared presenter through [PlaybackControlsView]. Inline and full-screen
 * variants differ in their layout.
 */
abstract class MobilePlaybackControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), PlaybackControlsView {

    /** The fragment side of the controls (close, back, interaction). */
    interface PlaybackControlsFragment {
        fun onBackPressed(): Boolean
        fun onControlsInteraction()
        fun onCloseRequested(): Boolean
        fun doneWithPlayback()
        fun cancelControlsHider()
    }

    /** What the controls ask of the player beyond transport: the next episode. */
    interface MobilePlaybackControlsInterface {
        fun onNextEpisodeClicked()
    }

    /**
     * The layout inflateControls inflates; playbackControlsHolder is the only view here held as
     * nullable.
     */
    abstract val layoutResId: Int

    lateinit var playBackHeaderView: View
    lateinit var titleView: TextView
    lateinit var playPauseBtn: View
    lateinit var forwardBtn: View
    lateinit var rewindBtn: View
    lateinit var liveBtn: View
    lateinit var restartBtn: View
    lateinit var recordBtn: View
    lateinit var closeBtn: View
    lateinit var seekBar: SeekBar
    lateinit var positionText: TextView
    var playbackControlsHolder: View? = null

    var listener: PlaybackControlsFragment? = null
    var nextEpisodeListener: MobilePlaybackControlsInterface? = null
    var bubbleProvider: VisualSeekManager.BubbleProvider? = null
    @JvmField var recordButtonPresenter: RecordButtonPresenter? = null
    var mediaControls: MediaControls? = null
    @JvmField var audioModel: AudioModel? = null
    @JvmField var audioTrackPresenter: AudioTrackPresenter? = null
    /**
     * Program position in ms that the bar's 0 stands for, set by setSeekRange.
     */
    var seekStart = 0L
    /**
     * When true, isLive reports live whatever the session's media type is.
     */
    var live = false

    fun inflateControls() {
        LayoutInflater.from(context).inflate(layoutResId, this, true)
        playBackHeaderView = findViewById(R.id.playback_header)
        titleView = findViewById(R.id.playback_title)
        playPauseBtn = findViewById(R.id.playback_play_pause)
        forwardBtn = findViewById(R.id.playback_forward)
        rewindBtn = findViewById(R.id.playback_rewind)
        liveBtn = findViewById(R.id.playback_live)
        restartBtn = findViewById(R.id.playback_restart)
        recordBtn = findViewById(R.id.playback_record)
        closeBtn = findViewById(R.id.playback_close)
        seekBar = findViewById(R.id.playback_seekbar)
        positionText = findViewById(R.id.playback_position)
        playbackControlsHolder = findViewById(R.id.playback_controls_holder)

        playPauseBtn.setOnClickListener {
            val controls = mediaControls ?: return@setOnClickListener
            // A paused player resumes; a playing one pauses only if the controls allow it, else
            // the tap just counts as interaction.
            if (controls.isPaused()) controls.resume() else if (controls.canPause()) controls.pause()
            listener?.onControlsInteraction()
        }
        rewindBtn.setOnClickListener { seekStep(true) }
        forwardBtn.setOnClickListener { seekStep(false) }
        closeBtn.setOnClickListener { listener?.onCloseRequested() }
        // Acts only when the controls are a PlaybackControlsPresenter; e.g. seekStart 3_600_000
        // and max 1_800_000 seek to 5_400_000, the end of the range.
        liveBtn.setOnClickListener {
            // The seek range of a live program ends at the live point; as the TV's Live, a pause
            // plays on from there.
            (mediaControls as? PlaybackControlsPresenter)?.let {
                it.presenter.seekContent()
                it.seekTo(seekStart + seekBar.max)
            }
            listener?.onControlsInteraction()
        }
        restartBtn.setOnClickListener {
            // A live program whose start is out of reach goes to the player's start-over rules.
            if ((listener as? MobilePlaybackFragment)?.startOver() != true) {
                (mediaControls as? PlaybackControlsPresenter)?.seekTo(seekStart)
            }
            // Reported whether start over was taken or the seek to seekStart was.
            listener?.onControlsInteraction()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for programmatic sets as well as drags (fromUser is ignored), so the text
            // follows setSeekProgress and setSeekRange too; it shows progress relative to
            // seekStart.
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                showPosition(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                // Keeps the controls up for the whole drag; release reports interaction again.
                listener?.cancelControlsHider()
            }

            // The player seeks only on release; moves during the drag only change the text.
            override fun onStopTrackingTouch(bar: SeekBar) {
                (mediaControls as? PlaybackControlsPresenter)?.seekTo(seekStart + bar.progress)
                listener?.onControlsInteraction()
            }
        })
    }

    /**
     * Same step as the tap gestures, but a seek that is not allowed is silently skipped (no toast)
     * while interaction is still reported.
     */
    private fun seekStep(isRewind: Boolean) {
        val controls = mediaControls ?: return
        if (if (isRewind) controls.canRewind() else controls.canFastForward()) {
            controls.seekBy(if (isRewind) -SeekGestureListener.SEEK_STEP_MS else SeekGestureListener.SEEK_STEP_MS)
        }
        listener?.onControlsInteraction()
    }

    /**
     * Minutes are not wrapped into hours: 3_725_000 ms is 3725 s, shown as "62:05".
     */
    fun showPosition(progressMs: Long) {
        val seconds = progressMs / 1000
        positionText.text = String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    fun setPlaybackControlsListener(listener: PlaybackControlsFragment?) {
        this.listener = listener
        // Null unless the same object also implements MobilePlaybackControlsInterface.
        nextEpisodeListener = listener as? MobilePlaybackControlsInterface
    }

    fun setVisualSeekControlListener(provider: VisualSeekManager.BubbleProvider?) {
        bubbleProvider = provider
    }

    fun setRecordButtonPresenter(presenter: RecordButtonPresenter?) {
        recordButtonPresenter = presenter
    }

    fun setMediaController(controls: MediaControls?) {
        mediaControls = controls
    }

    fun setAudioModel(model: AudioModel?) {
        audioModel = model
    }

    fun setAudioTrackPresenter(presenter: AudioTrackPresenter?) {
        audioTrackPresenter = presenter
    }

    fun setSeekBarVisibility(visible: Boolean) {
        // INVISIBLE keeps the bar's space in the layout, and the position text follows it.
        seekBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        positionText.visibility = seekBar.visibility
    }

    fun setRewindEnabled(enabled: Boolean) {
        rewindBtn.isEnabled = enabled
    }

    fun setForwardEnabled(enabled: Boolean) {
        forwardBtn.isEnabled = enabled
    }

    /**
     * True when this view or any descendant holds focus.
     */
    fun hasFocusedButton(): Boolean = findFocus() != null

    fun resetProgress() {
        seekBar.progress = 0
    }

    /** Shows the session's item again (title) and the buttons for it. */
    fun refreshControls() {
        refreshPlaybackState()
        forwardBtn.visibility = View.VISIBLE
        rewindBtn.visibility = View.VISIBLE
    }

    /**
     * A missing session model compares unequal, so only the live flag can make it true then.
     */
    override val isLive: Boolean
        get() = live || MediaSessionHolder.getInstance().getSessionModel()?.mediaType ==
                com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE

    /**
     * Absolute program position in ms, the inverse of setSeekProgress.
     */
    override val seekBarProgress: Long
        get() = seekStart + seekBar.progress

    /**
     * seekStart truncated to whole seconds, e.g. 90_500 gives 90.
     */
    override val seekBarStartRange: Int
        get() = (seekStart / 1000).toInt()

    override fun setSeekProgress(progress: Int) {
        // Takes an absolute position; one before the range start pins the thumb at 0, e.g.
        // seekStart 60_000 and progress 45_000 give 0.
        seekBar.progress = (progress - seekStart).toInt().coerceAtLeast(0)
    }

    /**
     * Length in ms relative to seekStart, not an absolute end.
     */
    override fun setSeekBarMax(ms: Int) {
        seekBar.max = ms
    }

    /** The thumb keeps its point in the program when the range's start moves (a timeshift window's start). */
    override fun setSeekRange(start: Long, end: Long) {
        // Read before seekStart changes. E.g. seekStart 0 and progress 300_000, then range
        // 120_000..1_920_000, gives max 1_800_000 and progress 180_000. max is set first, so
        // SeekBar clamps progress to the new max.
        val position = seekStart + seekBar.progress
        seekStart = start
        seekBar.max = (end - start).toInt().coerceAtLeast(0)
        seekBar.progress = (position - start).toInt().coerceAtLeast(0)
    }

    override fun setLivePlaybackBtnVisibility(visible: Boolean) {
        // GONE so the neighbouring buttons close up.
        liveBtn.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * No next-episode button exists in this view, so the call is ignored.
     */
    override fun setNextEpisodeBtnVisibility(visible: Boolean) {}

    override fun setPlayBtnState(playing: Boolean) {
        // isActivated is true while not playing.
        playPauseBtn.isActivated = !playing
        playPauseBtn.contentDescription = context.getString(if (playing) R.string.playback_play else R.string.playback_pause)
    }

    override fun setPlayBtnVisibility(isVisible: Boolean) {
        playPauseBtn.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setRestartBtnVisibility(isVisible: Boolean) {
        restartBtn.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setupRecordBtn(data: ContentData?) {
        val presenter = recordButtonPresenter
        // Without a presenter the record button is hidden; data may be null and is handed on as
        // is.
        if (presenter != null) presenter.bind(recordBtn, data) else recordBtn.visibility = View.GONE
    }

    override fun setSeekThumbVisibility(showThumb: Boolean) {
        // A disabled SeekBar ignores touches, so hiding the thumb also stops drag seeking.
        seekBar.isEnabled = showThumb
    }

    override fun refreshPlaybackState() {
        val item = MediaSessionHolder.getInstance().getSessionModel()?.getCurrentPlayingProgram()
        // Falls back from the program's name to the item's title, then its name, then empty, also
        // when there is no session.
        titleView.text = item?.program?.name ?: item?.title ?: item?.name ?: ""
    }

    /**
     * Redraws only the position text from the bar's current progress.
     */
    override fun updateSeekBar() {
        showPosition(seekBar.progress.toLong())
    }
}
