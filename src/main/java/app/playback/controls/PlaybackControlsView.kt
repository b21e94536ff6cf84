/*
 * Declares the calls a presenter makes on transport controls: seek position and range, button
 * states and visibility, record setup and thumbnails. Three members have default bodies, so
 * controls without thumbnails, a blackout view or a redraw step need not implement them.
 */
package app.playback.controls

import com.symerex.client.connect.core.datasources.ContentData

/**
 * The transport controls a [MediaPlaybackPresenter] drives: the TV playback overlay and the phone
 * player's controls implement it.
 */
interface PlaybackControlsView {
  /** Whether the controls show live media (the live button and live seek range apply). */
  val isLive: Boolean

  /** Seek bar position in ms. */
  val seekBarProgress: Long

  /** Where the seek bar's range starts (recordings show their bar offset by it). */
  val seekBarStartRange: Int

  /** Whether the seek thumbnails are shown; false where the controls have none. */
  val isThumbnailListShown: Boolean
    get() = false

  /**
   * Takes ms as an Int, while setSeekRange takes Long bounds; PlaybackProgressRunnable converts
   * seconds to ms before it calls this.
   */
  fun setSeekProgress(progress: Int)

  fun setSeekBarMax(ms: Int)

  /**
   * Bounds are in ms; PlaybackProgressRunnable passes 0 and the item's duration.
   */
  fun setSeekRange(start: Long, end: Long)

  fun setLivePlaybackBtnVisibility(visible: Boolean)

  fun setNextEpisodeBtnVisibility(visible: Boolean)

  fun setPlayBtnState(playing: Boolean)

  fun setPlayBtnVisibility(isVisible: Boolean)

  fun setRestartBtnVisibility(isVisible: Boolean)

  fun setupRecordBtn(data: ContentData?)

  fun setSeekThumbVisibility(showThumb: Boolean)

  /** Shows the session's item again after its state changed. */
  fun refreshPlaybackState()

  /** Shows or hides the blackout state; controls without a blackout view ignore it. */
  fun setBlackoutState(blackout: Boolean) {}

  /** Redraws the seek bar after its range or position changed. */
  fun updateSeekBar() {}
}
