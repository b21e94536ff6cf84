/*
 * Drives the on-screen playback controls of a TV player: a ranged seek bar with a thumbnail
 * bubble, a button row, a live clock, and an audio options panel that swaps places with the button
 * row. MediaPlaybackPresenter is built in onCreate with this fragment as its PlaybackControlsView
 * and pushes position, range and button state back through the setter methods. Remote keys move
 * the seek bar locally: handleSeekKey steps it through seekBy or a repeating Rx interval, and
 * handleKeyUp ends the repeat and asks the presenter for a delayed seek. Leaving the overlay while
 * paused goes through commitSeek, which resumes playback and seeks to the bar position. Session
 * data is read from the MediaSessionHolder singleton rather than kept here. Order matters: views
 * are bound in onCreateView, the presenter is attached and the opening key replayed in onStart,
 * and onStop detaches it and stores the bar position as a pending seek.
 */
package app.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.RangedSeekBar;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.visualseek.MobiVisualSeekProvider;

import com.symerex.visualseek.BubbleOverlay;
import app.channel.model.Channel;
import app.content.util.logging.Logger;
import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackClock;
import app.player.playback.StartOverController;
import app.playback.controls.MediaPlaybackPresenter;
import app.playback.controls.PlaybackControlsView;
import app.player.model.SessionModel;
import app.platform.client.connect.core.media.audio.AudioModel;
import app.client.tv.core.seek.BubblePresenter;
import app.client.tv.core.ui.ScaleOnFocusListener;
import app.util.ChannelBlackoutUtils;
import app.util.dictionary.ClientDictionary;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.recording.ui.ContentActionHandler;
import app.loading.dialog.ContentDialogHelper;
import app.loading.dialog.NextEpisodeRequest;
import app.player.info.tracks.AudioTrackSelector;
import app.client.tv.platform.ui.util.Constants;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Casts overlayController to TvControllerFragment and uiFragmentInterface to FragmentNavigator
 * throughout, so hosting it elsewhere fails with ClassCastException on the first click, key or
 * live check.
 */
public class PlaybackOverlayFragment extends BaseTvFragment
        implements PlaybackControlsView, BubblePresenter.Listener {

  public static final String TAG = PlaybackOverlayFragment.class.getSimpleName();
  public RangedSeekBar seekBar;
  public LinearLayout buttonRow;
  public TextView durationText;
  public View          audioOptionsView;
  public View          playOptionControls;
  public AnimatedButton livePlaybackButton;
  public AnimatedButton playPauseButton;
  public AnimatedButton restartButton;
  public AnimatedButton audioButton;
  public AnimatedButton infoButton;
  public AnimatedButton recordButton;
  public AnimatedButton nextEpisodeButton;
  /**
   * Holds the repeat-seek interval started by startRepeatSeek. While it is non-null a second
   * repeat cannot start, and stopSeeking cancels and clears it.
   */
  public Subscription   hideSubscription;
  public AudioTrackSelector audioTrackSelector;
  public BubblePresenter    bubblePresenter;
  /**
   * Ticks the clock in clockView in live mode. refreshPlaybackState replaces it, and onStop
   * unsubscribes and clears it.
   */
  public Subscription                       clockSubscription;
  public MediaPlaybackPresenter playbackController;
  public InfoPresenter headerPresenter;
  public LoadingInfoViews   headerViewHolder;
  public TextView                clockView;
  public ContentActionHandler recordPresenter;
  /**
   * Key event that opened the overlay, read from the arguments. onStart uses it to pick initial
   * focus and replays it, then clears it. While it is still set, handleSeekKey accepts a matching
   * left or right key even without seek bar focus.
   */
  public KeyEvent           triggerKeyEvent;
  /**
   * Last overlay built by createBubbleOverlay. notifyBubbleProgress does nothing while it is null.
   */
  public BubbleOverlay      bubbleOverlay;
  public ClientDictionary   stringResolver;
  /**
   * Released in onDestroy. audioTrackSelector is built on top of it.
   */
  public AudioModel         sessionController;
  /**
   * Captured in onCreateView so setSeekThumbVisibility can hide the thumb by alpha without
   * replacing the drawable.
   */
  public Drawable           seekBarThumb;
  /**
   * Registered only on the seek bar, so the else branch runs when the seek bar loses focus. On
   * gain, the buttons dim to 0.4 and the duration brightens. For logged-in users the drag listener
   * is attached and user seeking is allowed per canSeek. On loss, the listener is removed so stray
   * progress changes no longer pause playback.
   */
  public final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean focus) {
      if (focus && view == seekBar) {
        buttonRow.setAlpha(0.4f);
        durationText.setAlpha(1.0f);

        if (loginController.isLoggedIn()) {
          seekBar.setUserCanSetProgress(canSeek());
          seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

      } else {
        buttonRow.setAlpha(1.0f);
        durationText.setAlpha(0.4f);

        if (loginController.isLoggedIn()) {
          seekBar.setOnSeekBarChangeListener(null);
        }
      }
    }
  };
  /**
   * Shared by all wired buttons and dispatched by view identity. Buttons without a matching branch
   * do nothing.
   */
  public final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v == playPauseButton) {
        // Playing pauses. Paused commits the seek bar position, resuming at it, and closes the
        // overlay. In any other state the click is ignored.
        if (playbackController.isPlaying()) {
          playbackController.pausePlayback();
        } else if (isPaused()) {
          commitSeek();
          ((FragmentNavigator) uiFragmentInterface).popFragment(true);
        }

      // Handle info, restart btn click
      } else if (v == infoButton) {
        // Opens a detail screen for the current content, falling back to the session's
        // originalContent. Nothing happens when there is no session, both are null, or the
        // navigator builds no fragment.
        SessionModel sessionModel
            = MediaSessionHolder.getInstance().getSessionModel();
        if (sessionModel == null) {
          return;
        }

        ContentData currentContent = sessionModel.getCurrentContent();
        if (currentContent != null) {
          FragmentNavigator navigator = (FragmentNavigator) uiFragmentInterface;
          BaseTvFragment fragment = navigator.createFragment(currentContent, null);
          if (fragment != null) {
            navigator.pushFragment(fragment,true);
          }
        } else if (sessionModel.originalContent != null) {
          ContentData alt = sessionModel.originalContent;
          FragmentNavigator navigator = (FragmentNavigator) uiFragmentInterface;
          BaseTvFragment fragment = navigator.createFragment(alt, null);
          if (fragment != null) {
            navigator.pushFragment(fragment,true);
          }
        }
      } else if (v == restartButton) {
        // Restart is unavailable while disaster recovery is active.
        if (AppManager.getAppComponent().getDisasterRecovery().isEnabled()) {
          ToastHelper.show(getContext(),
                           stringResolver.getString(R.string.disaster_recovery_restart_message),
                           ToastHelper.Duration.SHORT);
          return;
        }

        // Content that can neither fast-forward nor go live restarts in place by seeking the
        // transport to 0 and closing the overlay. Otherwise the start-over options decide what
        // happens.
        if (!playbackController.canFastForwardOrLive()) {
           playbackController.getMediaController().getTransportControls().seekTo(0);
           hideControls();
        } else {
           ProgramData program = null;

           // show options or restart directly
           SessionModel sessionModel
                   = MediaSessionHolder.getInstance().getSessionModel();
           StartOverPlaybackOptionModel startOverModel =
                   sessionModel == null ? null : sessionModel.startOverOptions;
           if (startOverModel == null) {
              return;
           }

           // With exactly one option, that option is used directly. Any other count, zero
           // included, pushes the options overlay carrying the whole model.
           int optionCount = startOverModel.options.size();
           if (optionCount == 1) {
              program = startOverModel.options.get(0).program;
              // An expired start-over window stops playback, unwinds to the first fragment and
              // shows the expired dialog. A null program skips this check.
              if (program != null && !PlaybackClock
                  .isStartOverAvailable(program, MediaSessionHolder.getInstance().session)) {
                 pausePlayback();
                 playbackController.stopPlayback();
                 ((FragmentNavigator) uiFragmentInterface).popToFirstFragment(true);
                 // The callback is kept in StartOverController's static field and also passed to
                 // the dialog, so it outlives this fragment's back stack entry.
                 StartOverController.startOverCallback = new PlaybackStartOverCallback(
                         PlaybackOverlayFragment.this);
                 StartOverController.INSTANCE.showStartOverExpired(StartOverController.startOverCallback);
              } else if (sessionModel != null && sessionModel.getCurrentContent() != null
                      && !sessionModel.getCurrentContent().isPlayable()) {
                 // Unplayable current content only shows a toast. It does not open the option.
                 showAssetNotAvailable();
              } else {
                 ContentDialogHelper.showContent(startOverModel.options.get(0),
                         uiFragmentInterface, overlayController);
              }
           } else {
              FragmentNavigator navigator = (FragmentNavigator) uiFragmentInterface;
              PlaybackOptionsOverlayFragment playbackOptionsOverlayFragment
                      = new PlaybackOptionsOverlayFragment();
              playbackOptionsOverlayFragment.startOverOption = startOverModel;
              navigator.pushFragment(playbackOptionsOverlayFragment, true);
           }
        }
      } else if (v == livePlaybackButton) {

        // Seeks the content first, then retunes the channel of the item currently playing, if one
        // is known, before closing the overlay.
        playbackController.seekContent();
        Channel channel = null ;
        SessionModel session = playbackController.getCurrentPlaybackSession();
        if ( session != null ){
          // The inner null test repeats the outer one. data ends up as the session's
          // currentPlayingItem.
          ContentData data = (session != null ) ? session.currentPlayingItem : null ;
          if ( data != null ) {
            channel = data.channel;
          }
        }

        if ( channel != null ) {
          ChannelBlackoutUtils.tuneToChannel(channel);
        }

        ((FragmentNavigator) uiFragmentInterface).popFragment(true);
      } else if (v == audioButton) {
        // Swaps the button panel for the audio panel. BACK in handleKeyUp swaps it back through
        // showPlaybackInfo.
        playOptionControls.setVisibility(View.GONE);
        audioOptionsView.setVisibility(View.VISIBLE);
        ((TvControllerFragment) overlayController).trackScreenName("Subtitle/Audio Options");
        audioOptionsView.requestFocus();
      } else if (v == nextEpisodeButton) {
        SessionModel sessionModel
                = MediaSessionHolder.getInstance().getSessionModel();
        if (sessionModel == null ) return;
        // Without a next episode the click is ignored. Otherwise the request is flagged to start
        // playing on its own.
        ContentData nextContent  = sessionModel.nextEpisode;
        if(nextContent != null){
          Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                  "starting playback for next episode - " + nextContent);
          NextEpisodeRequest request = new NextEpisodeRequest(nextContent);
          request.autoPlay = true;
          ContentDialogHelper.showNextEpisode(request,
                  uiFragmentInterface, overlayController);
        }
      }
    }
  };
  // Creates the bubble overlay that shows thumbnails while scrubbing the seekbar. When it
  //  cannot be created, the previously created instance is returned.
  @Override
  public BubbleOverlay createBubbleOverlay(MediaSessionCompat.Token session, boolean showPreviewImages) {
    // All three conditions must hold. If any fails, bubbleOverlay keeps its previous value, which
    // may be null.
    if (MobiVisualSeekProvider.isAvailable(session)
        && getActivity() != null
        && getView() != null) {
      // map bubble view elements to view ids of this fragment's layout
      HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer> mapViews =
          new HashMap<BubbleOverlay.BUBBLE_RESID_KEYWORD, Integer>();
      mapViews.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_in_img,
          R.id.bubble_thumbnail_in);
      mapViews.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_fade_out_img,
          R.id.bubble_thumbnail_out);
      mapViews.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_time_text, R.id.bubble_textview);
      mapViews.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root, R.id.bubble_thumbnail_root);
      mapViews.put(BubbleOverlay.BUBBLE_RESID_KEYWORD.seekbar, R.id.tv_playback_control_seekbar);

      // Looks up the visual seek data stored for this session token in the provider.
      bubbleOverlay = new BubbleOverlay(getActivity(),
                                        MobiVisualSeekProvider.getInstance().sessionData.get(session),
                                        mapViews,
                                        showPreviewImages);
    }

    return bubbleOverlay;
  }

  /**
   * Reacts only to user drags. Programmatic setProgress calls arrive with fromUser false, so
   * setSeekProgress updates the bubble itself.
   */
  private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        // Pause and begin seeking when the user moves the thumb.
        pausePlaybackIfNeeded();
        // Moves the thumbnail bubble to the dragged position.
        notifyBubbleProgress(progress);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };

  /**
   * Non-live content is always seekable. Live content is seekable only when the session has a
   * currentPlayingItem.
   */
  public final boolean canSeek() {
    SessionModel session = MediaSessionHolder.getInstance().getSessionModel();
    return !isLive() || (session != null && session.currentPlayingItem != null);
  }

  /**
   * Returns whether the controller is in live mode.
   * @return true if the current content is playing live media.
   */
  @Override
  public boolean isLive() {
    // Delegates to the controller fragment, so live mode is decided there and not by the session.
    return ((TvControllerFragment)overlayController).isLiveMode();
  }

  @Override public long getSeekBarProgress() {
    return seekBar.getProgress();
  }

  @Override public int getSeekBarStartRange() {
    return seekBar.getStartRange();
  }

  /**
   * Besides moving the bar, updates the bubble, because seekBarListener ignores non-user progress
   * changes.
   */
  @Override public void setSeekProgress(int progress) {
    Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                             "set seek progress to {}",
                             progress);
    seekBar.setProgress(progress);
    notifyBubbleProgress(progress);
  }

  /**
   * The duration label is built from whole seconds, truncated. For example, 5,430,999 ms becomes
   * 5430 s before formatDuration.
   */
  @Override public void setSeekBarMax(int ms) {
    seekBar.setMax(ms);
    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "seek bar max {} ms", ms);
    durationText.setText(ChannelBlackoutUtils.formatDuration(ms / 1000));
  }

  @Override public void setSeekRange(long start, long end) {
    // Both bounds are narrowed to int, so the range must fit in int milliseconds.
    seekBar.setRange((int)start, (int)end);
  }

  @Override
  public void setLivePlaybackBtnVisibility(boolean visible) {
    livePlaybackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setNextEpisodeBtnVisibility(boolean visible) {
    nextEpisodeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override public void setPlayBtnState(boolean playing) {
    playPauseButton.setBackgroundResource(playing ? R.drawable.btn_mediaplayer_play
        : R.drawable.btn_mediaplayer_pause);
    playPauseButton.setContentDescription(stringResolver.getString(playing
        ? R.string.accessibility_play_btn
        : R.string.accessibility_pause_btn));
  }


  /**
   * requireNonNull throws if the fragment has no context yet. The presenters are built here,
   * before any view exists, so they survive view recreation.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ignoreFirstStart = true;
    stringResolver = AppManager.getAppComponent().getClientDictionary();
    playbackController = new MediaPlaybackPresenter(Objects.requireNonNull(getContext()), this,
                                                    MediaSessionHolder.getInstance().mediaController);
    sessionController = new AudioModel(MediaSessionHolder.getInstance().mediaController,
                                              MediaSessionHolder.getInstance().session);
    audioTrackSelector = new AudioTrackSelector(sessionController,
        new AudioTrackPresenter(AppManager.getAppComponent().getAudioPreferences(),
                                stringResolver), stringResolver);

    headerPresenter = new InfoPresenter();
    // Posts bubble work on mainHandler and reports back to this fragment as its Listener.
    bubblePresenter = new BubblePresenter(MobiVisualSeekProvider.getInstance(), mainHandler, this);

    // The trigger key is optional. Without arguments it stays null and onStart falls back to
    // focusing the button row.
    if (getArguments() != null) {
      triggerKeyEvent = getArguments().getParcelable("triggerKeyEvent");
    }
  }

  @Override
  public boolean isBubbleVisible() {
    // Returns false after onDestroy, which nulls the presenter.
    return bubblePresenter != null && bubblePresenter.isVisible();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View playbackOverlayFragment = inflater.inflate(R.layout.tv_playback_overlay_fragment,
            container, false);
    // Header views are bound here and published in onStart. onDestroyView drops them.
    headerViewHolder = new LoadingInfoViews(playbackOverlayFragment);
    buttonRow = (LinearLayout) playbackOverlayFragment.findViewById(R.id.playback_overlay_button_row);

    seekBar = (RangedSeekBar) playbackOverlayFragment.findViewById(R.id.tv_playback_control_seekbar);
    seekBarThumb = seekBar.getThumb();

    durationText = (TextView) playbackOverlayFragment.findViewById(R.id.txt_content_duration);

    infoButton = (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_playback_info);
    clockView = (TextView) playbackOverlayFragment.findViewById(R.id.live_playback_clock_view);
    audioButton =
            (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_playback_audio);
    livePlaybackButton =
            (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_live_playback);
    playPauseButton =
            (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_play_pause_playback);
    restartButton =
            (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_restart_playback);
    recordButton =
            (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_rec_playback);
    recordButton.setContentDescription(
            stringResolver.getString(R.string.accessibility_record_btn));
    nextEpisodeButton =
            (AnimatedButton) playbackOverlayFragment.findViewById(R.id.btn_next_episode);
    // playOptionControls and audioOptionsView must be found before showPlaybackInfo, which sets
    // the visibility of both.
    playOptionControls = playbackOverlayFragment.findViewById(R.id.play_option_controls);


    // On Fire TV the play option controls are made focusable.
    if(loginController.isLoggedIn() &&
       AppManager.getDeviceType() == DeviceType.FIRE_TV){
      playOptionControls.setFocusable(true);
    }
    audioOptionsView = playbackOverlayFragment.findViewById(R.id.audio_options);
    showPlaybackInfo();
    infoButton.setOnClickListener(clickListener);
    audioButton.setOnClickListener(clickListener);
    audioButton.setContentDescription(
            stringResolver.getString(R.string.accessibility_audio_options_btn));
    // The duration stays dimmed until the seek bar gains focus through focusListener.
    durationText.setAlpha(0.4f);

    // Binds the selector to the same audio_options view that the audio button reveals.
    audioTrackSelector.bind(playbackOverlayFragment.findViewById(R.id.audio_options),
        MediaSessionHolder.getInstance().mediaController);

    livePlaybackButton.setOnClickListener(clickListener);
    playPauseButton.setOnClickListener(clickListener);
    playPauseButton.setOnFocusChangeListener(new ScaleOnFocusListener(1.2f));
    restartButton.setOnClickListener(clickListener);
    nextEpisodeButton.setOnClickListener(clickListener);

    // The record button gets no click listener here. setupRecordBtn binds it through
    // recordPresenter once that exists.
    seekBar.setOnFocusChangeListener(focusListener);
    return playbackOverlayFragment;
  }

  @Override public void onDestroy() {
    if (sessionController != null) {
      // The AudioModel is released here, with the fragment, while the selector built on it is
      // released with the view.
      sessionController.release();
    }
    // Cleared so isBubbleVisible, refreshPlaybackState and notifyBubbleProgress skip the bubble
    // after destruction.
    bubblePresenter = null;
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (audioTrackSelector != null) {
      // Undoes the bind done in onCreateView.
      audioTrackSelector.release();
    }
    headerViewHolder = null;
  }

  @Override public void onDetach() {
    super.onDetach();
    // Tells the presenter it no longer has a host fragment.
    playbackController.setAttached(false);
  }

  @Override public void onStart() {
    super.onStart();

    // Rebuilt on every start. setupRecordBtn does nothing until this runs.
    recordPresenter = new ContentActionHandler(uiFragmentInterface, overlayController);

    playbackController.attach();
    // Initial focus follows the trigger key. Select or media keys focus play/pause if it is shown.
    // Seek keys focus the bar only if it is focusable, so a hidden thumb falls through to the
    // button row.
    if ((isSelectKey(triggerKeyEvent) || isMediaKey(triggerKeyEvent))
        && playPauseButton.getVisibility() == View.VISIBLE) {
      playPauseButton.requestFocus();
    } else if (isSeekKey(triggerKeyEvent) && seekBar.isFocusable()) {
      seekBar.requestFocus();
    } else if (buttonRow != null && !buttonRow.hasFocus()) {
      buttonRow.requestFocus();
    }

    // Content that can neither fast-forward nor go live, and is not in live mode, is paused as
    // soon as the overlay opens.
    if (!playbackController.canFastForwardOrLive() && !((TvControllerFragment)overlayController).isLiveMode()) {
      pausePlayback();
    }

    if (isSelectKey(triggerKeyEvent) && !playbackController.isPlaybackActive()) {
      showPauseNotAllowed();
    }

    if (isSeekKey(triggerKeyEvent) || isMediaKey(triggerKeyEvent)) {
      // Replay the triggering key event on this overlay.
      if (triggerKeyEvent.getAction() == KeyEvent.ACTION_UP) {
        // ACTION_UP takes the handleKeyUp path. For example, a PLAY_PAUSE up pauses, resumes or
        // shows the not-allowed toast.
        handleKeyUp(new KeyEvent((triggerKeyEvent)));
        // on key down, start seeking right away.
      } else if (triggerKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
        // A DPAD_RIGHT down passes handleSeekKey's focus test here because triggerKeyEvent still
        // matches it.
        handleSeekKey(new KeyEvent((triggerKeyEvent)));
      }
    }
    // Cleared after the replay, so later left and right keys need real seek bar focus.
    triggerKeyEvent = null;

    headerPresenter.publishAnnouncement(headerViewHolder);
  }

  @Override public void onStop() {
    super.onStop();

    if (clockSubscription != null) {
      clockSubscription.unsubscribe();
      clockSubscription = null;
    }

    // No null check here. onStop runs before onDestroy nulls the presenter.
    bubblePresenter.dismiss();
    playbackController.detach();
    headerPresenter.stop();

    // Hands the current bar position to the presenter as the pending seek position.
    playbackController.setPendingSeekPosition(seekBar.getProgress());
  }

  /**
   * Handles a key up {@link KeyEvent}.
   * @param event the KeyEvent that is to be handled.
   * @return true to indicate the event was handled by this method, false otherwise.
   */
  @Override
  public boolean handleKeyUp(KeyEvent event) {
    // Returns false while hidden, so the caller handles the key.
    if (!isVisible()) {
      return false;
    }

    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        // Resume when paused, otherwise pause if allowed.
        if (isPaused()) {
          hideControls();
        } else if (playbackController.isPlaybackActive()) {
          pausePlayback();
        } else {
          showPauseNotAllowed();
        }
        return true;

      // STOP is treated as pause and does not end playback.
      case KeyEvent.KEYCODE_MEDIA_STOP:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        if (playbackController.isPlaybackActive()) {
          pausePlayback();
        } else {
          showPauseNotAllowed();
        }
        return true;

      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        // Key up ends any repeat seek. The presenter then performs the real seek after a delay, so
        // the bar can move ahead of playback.
        stopSeeking();
        playbackController.startDelayedSeek();
        return true;

      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        hideControls();
        return true;

      case KeyEvent.KEYCODE_BACK:
        // BACK closes the audio panel first and keeps the overlay open.
        if (audioOptionsView.getVisibility() == View.VISIBLE) {
          showPlaybackInfo();
          audioButton.requestFocus();
          return true;
        }
        if (isPaused()) {
          // Logged-in non-Fire-TV devices only commit. Other devices first apply the session's
          // seek position and clear the seeking flag before committing.
          if (loginController.isLoggedIn() &&
              AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            commitSeek();
          } else {
            playbackController.applySeekPosition(MediaSessionHolder.getInstance().getSessionModel());
            playbackController.setSeeking(false);
            commitSeek();
          }
        }
        ((FragmentNavigator) uiFragmentInterface).popFragment(true);
        return true;

      case KeyEvent.KEYCODE_MEDIA_RECORD:
        // RECORD is handed to playContent with a PlayContentAction, and its result is returned.
        return playContent(new PlayContentAction(this));
    }

    return super.handleKeyUp(event);
  }

  @Override
  public boolean handleSeekKey(KeyEvent event) {
    if (!isVisible()) {
      return false;
    }

    // Handles key downs. Rewind and fast-forward always seek. Left, right, previous and next seek
    // only when the bar has focus or the key matches the trigger.
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        if (seekBar.isFocused() || (triggerKeyEvent != null
            && event.getKeyCode() == triggerKeyEvent.getKeyCode())) {
          seekBackward(event);
          return true;
        } else {
          return false;
        }

      case KeyEvent.KEYCODE_MEDIA_REWIND:
        seekBackward(event);
        return true;

      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
        if (seekBar.isFocused() || (triggerKeyEvent != null
            && event.getKeyCode() == triggerKeyEvent.getKeyCode())) {
          seekForward(event);
          return true;
        } else {
          return false;
        }

      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        seekForward(event);
        return true;

      // DOWN on the seek bar moves focus to the button row and is consumed. Elsewhere it is left
      // to the caller.
      case KeyEvent.KEYCODE_DPAD_DOWN:
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "KEYCODE_DPAD_DOWN");
        if (seekBar.isFocused()) {
          if (buttonRow != null && !buttonRow.hasFocus()) {
            buttonRow.requestFocus();
          }
          return true;
        } else {
          return false;
        }

      // STOP down is consumed without action. Its key up pauses in handleKeyUp.
      case KeyEvent.KEYCODE_MEDIA_STOP:
        return true;
    }
    return false;
  }

  public void hideControls() {
    // A paused overlay commits the bar position before closing. Otherwise the overlay just closes.
    if (isPaused()) {
      commitSeek();
    }

    ((FragmentNavigator) uiFragmentInterface).popFragment(false);
  }

  @Override
  public boolean isPlaybackControlsEnabled() {
    return true;
  }

  @Override
  public String getName() {

    return "Playback Info Overlay";
  }

  public void onOverlayHidden() {

  }

  @Override public void refreshPlaybackState() {
    SessionModel session = MediaSessionHolder.getInstance().getSessionModel();
    if (session != null) {
      // Rebinds the header to the session's current content. Without a session the header keeps
      // its old binding.
      headerPresenter.bind(headerViewHolder, session.getCurrentContent());
    }

    if (isLive()) {
      clockView.setVisibility(View.VISIBLE);
      // The old clock is stopped before a new one starts, so only one subscription ticks the view.
      if (clockSubscription != null) {
        clockSubscription.unsubscribe();
      }
      clockSubscription = Constants.startClock(clockView);
    } else {
      clockView.setVisibility(View.GONE);
      if (clockSubscription != null) {
        clockSubscription.unsubscribe();
        clockSubscription = null;
      }
    }

    if (bubblePresenter != null) {
      // Re-attaches the bubble to the current session token so thumbnails follow a changed
      // session.
      bubblePresenter.dismiss();
      bubblePresenter.attach(MediaSessionHolder.getInstance().getToken());
    }
  }

  @Override
  public void setPlayBtnVisibility(boolean isVisible) {
    playPauseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setRestartBtnVisibility(boolean isVisible) {
    restartButton.clearAnimation();
    restartButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);

  }

  @Override
  public void setupRecordBtn(ContentData data) {
    recordButton.clearAnimation();
    // Before onStart creates recordPresenter, or with null data, only the animation is cleared.
    if ((data != null) && (recordPresenter != null)) {
      recordPresenter.bindRecordButton(recordButton, data, 4, null);
    }
  }

  @Override
  public void setSeekThumbVisibility(boolean showThumb) {
    if (showThumb) {
      // mutate() keeps the alpha change from reaching other views sharing the drawable's state.
      // Focusability follows the thumb, so a hidden thumb also makes the bar unreachable by focus.
      seekBarThumb.mutate().setAlpha(255);
      seekBar.setFocusable(true);
    } else {
      seekBarThumb.mutate().setAlpha(0);
      seekBar.setFocusable(false);
    }
  }

  /**
   * Checks if the key is a seek key.
   * @param event the key event to check
   * @return true if the key seeks.
   */
  public final boolean isSeekKey(KeyEvent event) {
    // Null-safe because triggerKeyEvent is optional. MEDIA_PREVIOUS and MEDIA_NEXT are not
    // included, so onStart does not replay them.
    return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND ||
                             event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
                             event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT  ||
                             event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT);
  }

  public final boolean isSelectKey(KeyEvent event) {
    return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                             event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
  }

  public final boolean isMediaKey(KeyEvent event) {
    // PLAY is not included. As a trigger it still focuses play/pause through isSelectKey only if
    // it were ENTER or CENTER, so it falls to the button row.
    return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                             event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE ||
                             event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP);
  }

  public void pausePlaybackIfNeeded() {
    // Only the first step of a seek pauses and marks seeking. Later steps skip this until the
    // presenter's seeking flag is cleared.
    if (!playbackController.isSeeking()) {
      pausePlayback();
      playbackController.beginSeek();
    }
  }

  public final void pausePlayback() {
    // Pauses only active, playing content and sets the play icon directly, without waiting for
    // setPlayBtnState.
    if (playbackController.isPlaying() && playbackController.isPlaybackActive()) {
      playbackController.pausePlayback();
      playPauseButton.setBackgroundResource(R.drawable.btn_mediaplayer_play);
    }
  }

  public void stopSeeking() {
    // Nulling the field lets startRepeatSeek start a new repeat.
    if (hideSubscription != null) {
      hideSubscription.unsubscribe();
      hideSubscription = null;
    }
  }

  public void startRepeatSeek(final int direction, final int interval) {
    // Emits at once and then every interval ms on the main thread, with each tick handled by
    // RepeatSeekAction. At 25 ms that is about 40 ticks a second. A refused direction shows its
    // toast and starts nothing.
    if (hideSubscription == null && canStartSeek(direction)) {

      Observable<Long> interval1 = Observable.interval(0L, interval, TimeUnit.MILLISECONDS,
                                                       AndroidSchedulers.mainThread());
      hideSubscription = interval1.subscribe(new RepeatSeekAction(PlaybackOverlayFragment.this,
                                                          interval, direction));
    }
  }

  public final boolean canStartSeek(int direction) {
    // Direction 1 needs fast-forward permission. Direction -1 needs recording media and playable
    // content. Any other direction value passes.
    if (direction == 1 && !playbackController.canFastForward()) {
      showFastForwardNotAllowed();
      return false;
    }

    if (direction == -1 && !playbackController.isRecordingMedia()) {
      showRewindNotAllowed();
      return false;
    }

    if (direction == -1 && playbackController.isRecordingMedia()) {
      SessionModel sessionModel = MediaSessionHolder.getInstance().getSessionModel();
      ContentData content = sessionModel != null ? sessionModel.getCurrentContent() : null;
      if (content != null && !content.isPlayable()) {
        showAssetNotAvailable();
        return false;
      }
    }

    return true;
  }

  public void ensureSeekBarFocus() {
    // Seek keys move focus to the bar even when the seek itself is then refused.
    if (!seekBar.hasFocus()) {
      seekBar.requestFocus();
    }
  }

  public final void seekForward(KeyEvent event) {
    ensureSeekBarFocus();
    // Unseekable content returns silently, with no toast.
    if (!canSeek()) {
      return;
    }

    if (!playbackController.canFastForward()) {
      showFastForwardNotAllowed();
    } else {
      // The first press steps once through seekBy. Auto-repeat switches to the interval seek,
      // which startRepeatSeek starts at most once.
      if (event.getRepeatCount() == 0) {
        Logger.getInstance()
            .log(TAG, EventConstants.LogLevel.DEBUG, "seek right");
        seekBy(1, 0);
      } else {
        startRepeatSeek(1, 25);
      }
    }
  }

  public final void seekBackward(KeyEvent event) {
    ensureSeekBarFocus();
    if (!canSeek()) {
      return;
    }

    SessionModel sessionModel = MediaSessionHolder.getInstance().getSessionModel();
    ContentData contentData = sessionModel != null ? sessionModel.getCurrentContent() : null;

    // The rewind permission is checked before playability, so non-recording content shows the
    // rewind toast even when unplayable.
    if (!playbackController.isRecordingMedia()) {
      showRewindNotAllowed();
    } else if (contentData != null && !contentData.isPlayable()) {
      showAssetNotAvailable();
    } else {
      if (event.getRepeatCount() == 0) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "seek left");
        seekBy(-1, 0);
      } else {
        startRepeatSeek(-1, 25);
      }
    }
  }

  public final void showPlaybackInfo() {
    playOptionControls.setVisibility(View.VISIBLE);
    audioOptionsView.setVisibility(View.GONE);
    ((TvControllerFragment) overlayController).trackScreenName("Playback Info Overlay");
  }

  public final void commitSeek() {
    // Resumes before seeking. The seek runs only when the bar differs from the playback position,
    // so 60,000 against 60,000 skips it.
    playbackController.resumePlayback();
    if (playbackController.getPlaybackPositionMs() != seekBar.getProgress()) {
      playbackController.seekToProgress();
    }
  }

  public final void notifyBubbleProgress(int progress) {
    // Needs a created overlay, recording media and a position within the bar's max. The presenter
    // may be null after onDestroy.
    if (bubbleOverlay != null && playbackController.isRecordingMedia()
        && progress <= seekBar.getMax()) {
      if (bubblePresenter != null) {
        bubblePresenter.updateBubble(progress);
      }
    }
  }

  public final void seekBy(int dir, long repeatCount) {
    pausePlaybackIfNeeded();
    // The step grows with repeats: a count of 0 gives 12,000 ms, 25 gives 25/10+1=3 steps or
    // 36,000 ms, and 190 or more caps at 20 steps or 240,000 ms, all signed by dir.
    int increment = (12000 * dir)
        * Math.min(20, (int) repeatCount / 10 + 1);
    int newProgress = seekBar.getProgress() + increment;

    int startRange = seekBar.getStartRange();
    int endRange = seekBar.getEndRange();

    // Clamped to the ranged bar bounds, so a step past either end stops on it.
    newProgress = Math.max(startRange, Math.min(newProgress, endRange));

    boolean forwardAtEnd = newProgress == endRange &&
        dir == 1;
    boolean backwardAtEnd = newProgress == endRange - 12000
        && dir == -1;

    // backwardAtEnd requires dir -1, so forwardAtEnd is always false here. For example, end
    // 1,000,000 stepped back to 988,000 leaves remainder 4,000 and snaps to 996,000. An end of
    // 960,000 leaves remainder 0 and stays at 948,000.
    if (!forwardAtEnd && backwardAtEnd) {
      // Stepping back from the end snaps to a whole increment below the end of the range.
      int remainder = endRange % 12000;
      newProgress = remainder == 0 ? endRange - 12000 : endRange - remainder;
    }

    Logger.getInstance()
        .log(TAG, EventConstants.LogLevel.DEBUG, "set progress: seek to {} in seekContent",
            newProgress);
    // Goes through setSeekProgress so the bubble follows the new position.
    setSeekProgress(newProgress);
  }

  @SuppressLint("ShowToast")
  public final void showRewindNotAllowed() {
    final Context context = getContext();
    // Skipped when the fragment has no context, for example after detach. The same check guards
    // the other toasts below.
    if (context != null) {
      ToastHelper.show(context,
                       stringResolver.getString(R.string.playback_control_rw_not_allowed_msg),
                       ToastHelper.Duration.SHORT);
    }
  }

  @SuppressLint("ShowToast")
  public final void showFastForwardNotAllowed() {
    final Context context = getContext();
    if (context != null) {
      ToastHelper.show(context,
                       stringResolver.getString(R.string.playback_control_ff_not_allowed_msg),
                       ToastHelper.Duration.SHORT);
    }
  }

  public void showPauseNotAllowed() {
    final Context context = getContext();
    if (context != null) {
      ToastHelper.show(context,
                       stringResolver.getString(R.string.playback_control_pause_not_allowed_msg),
                       ToastHelper.Duration.SHORT);
    }
  }

  public final void showAssetNotAvailable() {
    Context context = getContext();
    if (context != null) {
      // Logged under its own tag, separate from TAG, before the toast.
      Logger.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE,
                               "Asset not available");
      ToastHelper.show(getContext(),
                       stringResolver.getString(R.string.asset_not_available),
                       ToastHelper.Duration.SHORT);
    }
  }
}
