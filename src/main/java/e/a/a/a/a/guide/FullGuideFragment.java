/*
 * Hosts a TV program guide and a catch-up (replay) list as two child fragments in separate
 * containers. showEpg and showCatchup switch between them, and fragmentState records which one is
 * on screen under "fragment_key". Key-up events go through handleKeyUp and handleChannelChangeKey,
 * which let visible overlays and the visible child react first and then fall back to the base
 * fragment. Side overlays slide in over each screen: the guide overlay holds local channels,
 * replay and filter buttons, and the catch-up overlay holds a live button. Lifecycle callbacks
 * move the shared EpgDmaManager between Active, BackStack and Inactive, run the header clock
 * between onStart and onStop, and restore the last screen and filter overlay when the view is
 * rebuilt.
 */
package e.a.a.a.a.guide;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.VerticalGridView;

import rx.android.schedulers.AndroidSchedulers;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.live.TransitionOverlayLayout;

import app.content.util.ConfigManager;
import app.content.util.ContentUtils;
import app.channel.model.Channel;
import app.channel.model.EpgFilterStore;
import app.channel.model.EpgFragment;
import app.channel.model.EpgSelection;
import app.channel.model.EpgView;
import app.logo.ChannelLogoService;
import app.images.ImageSchedulers;
import app.config.overrides.ConfigOverrides;
import app.content.util.logging.Logger;
import app.logo.ChannelLogoLoader;
import app.logo.LogoErrorCallback;
import app.logo.LogoImageTarget;
import app.util.ChannelBlackoutUtils;
import app.util.dictionary.ClientDictionary;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.catchup.rows.CatchupFragment;
import app.catchup.rows.GuideRow;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;
import app.client.connect.platform.tv.keys.FragmentKeyListener;
import app.client.connect.platform.tv.keys.KeyHandlerImpl;
import app.loading.ChannelPicker;
import app.loading.dialog.ContentDialogHelper;
import app.recording.ui.RecordingRequestHandler;
import app.client.tv.platform.ui.util.Constants;
import tv.client.app.core.connect.Models;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The fragment is its own title source for FragmentKeyListener; getTitle reports which of the two
 * screens is current.
 */
public class FullGuideFragment extends BaseTvFragment implements FragmentKeyListener.TitleSource {
   /**
    * Set in onDestroyView and cleared at the end of onCreateView, so a rebuilt view reopens the
    * screen fragmentState last recorded instead of always opening the guide.
    */
   public boolean restoreNeeded = false;
   public TextView clockView;
   /**
    * Last guide cell chosen, stored by onProgramSelected; the record key reads its program.
    */
   public EpgSelection selectedItem;
   /**
    * Channel passed to onChannelSelected; the replay button opens catch-up on it.
    */
   public Channel selectedChannel;
   public EpgFragment epgFragment;
   public CatchupFragment catchupFragment;
   public TransitionOverlayLayout epgOverlay;
   public FrameLayout catchupOverlay;
   public Button replayButton;
   public Button liveButton;
   public Button dmaButton;
   /**
    * True when the "uitag" argument equals "catch_up" in any case; onChannelsUpdated then switches
    * to catch-up once channels arrive.
    */
   public boolean catchUpMode;
   public EpgDmaManager dmaManager;
   public TextView titleText;
   /**
    * Holds "fragment_key", the container id of the screen committed last. It lives on the fragment
    * rather than the view, so it survives view destruction.
    */
   public Bundle fragmentState = new Bundle();
   public Animation epgSlideLeft;
   public Animation epgSlideRight;
   public Animation catchupSlideLeft;
   public Animation catchupSlideRight;
   public View navInterceptor;
   public ImageView networkLogo;
   public View verticalSeparator;
   /**
    * Created once in onCreateView and handed to the guide fragment on each showEpg, so it outlives
    * view rebuilds.
    */
   public GuideNavigator inputListener;
   public Logger.ReferrerInfo referrerInfo = new Logger.ReferrerInfo();
   public GuideFilterState filterState;
   public ImageView replayArrow;
   /**
    * Captured in onDestroyView from the filter overlay and used in onStart to slide the filters
    * back in.
    */
   public boolean overlayWasVisible = false;
   /**
    * Ticking header clock; replaced on each onStart and cleared in onStop, so only one runs at a
    * time.
    */
   public Subscription clockSubscription;

   /**
    * Hides the guide overlay and the catch-up overlay together; callers use it when an overlay
    * animation starts or ends.
    */
   public final void hideOverlays() {
      this.epgOverlay.hideOverlay();
      this.catchupOverlay.setVisibility(View.GONE);

   }

   /**
    * Null-safe: a view that is missing, INVISIBLE or GONE counts as not visible.
    */
   public final boolean isViewVisible(View view) {
      boolean visible;
      if (view != null && view.getVisibility() == View.VISIBLE) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   /**
    * With accessibility enabled, D-pad left and right are swallowed by both key handlers so focus
    * stays put. On the device type excluded here nothing is swallowed, and other keys are never
    * intercepted.
    */
   public final boolean isLeftRightKeyIntercepted(int keyCode) {
      boolean intercepted = false;
      if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
         if (AppManager.getAppComponent().getAccessibilityHelper().isEnabled() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            intercepted = true;
         }

         return intercepted;
      } else {
         return false;
      }
   }

   /**
    * Null-safe wrapper on Fragment.isVisible, which is true only while the fragment is added, not
    * hidden and has an attached view.
    */
   public final boolean isFragmentVisible(Fragment fragment) {
      boolean visible;
      if (fragment != null && fragment.isVisible()) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   /**
    * The logo and its separator always change visibility together.
    */
   public final void setLogoVisible(Boolean visible) {
      this.networkLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
      this.verticalSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Does nothing before the header view exists; the title text comes from the dictionary by
    * resource id.
    */
   public final void setTitle(int resId) {
      if (this.titleText != null) {
         String title = AppManager.appComponent.getDictionary().getString(resId);
         this.titleText.setText(title);
         // Except on the excluded device type, the text view is taken out of accessibility
         // traversal and the title is announced once through the accessibility helper instead.
         if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            this.titleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            AppManager.getAppComponent().getAccessibilityHelper().announce(title);
         }
      }

   }

   /**
    * Before any screen has been committed the key is absent and getInt returns 0, which matches no
    * resource id, so the result is "Live/Catchup".
    */
   @Override
   public String getTitle() {
      return R.id.epg_fragment_container == this.fragmentState.getInt("fragment_key") ? "Guide" : "Live/Catchup";
   }

   /**
    * Builds the key handler around a FragmentKeyListener and marks the guide Active in the shared
    * EpgDmaManager; onResume repeats this after the BackStack state set in onDestroyView.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      KeyHandlerImpl handler = new KeyHandlerImpl();
      handler.setListener(new FragmentKeyListener(this, this.uiFragmentInterface, this.overlayController));
      this.keyHandler = handler;
      this.dmaManager = AppManager.appComponent.getEpgDmaManager();
      this.dmaManager.setEpgState(EpgDmaManager.EpgState.Active);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflates with a transparent theme layered over the inflater's own context.
      ViewGroup root = (ViewGroup) inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Transparent)).inflate(R.layout.tv_fragment_full_guide, container, false);
      if (this.inputListener == null) {
         this.inputListener = new GuideInputListener(this, this.uiFragmentInterface, this.overlayController);
      }

      this.clockView = (TextView) root.findViewById(R.id.fullview_header_clock);
      this.titleText = (TextView) root.findViewById(R.id.fullview_header_title);
      this.epgOverlay = (TransitionOverlayLayout) root.findViewById(R.id.epg_transition_overlay);
      this.catchupOverlay = (FrameLayout) root.findViewById(R.id.catchup_transition_overlay);
      this.replayButton = (Button) root.findViewById(R.id.button_replay);
      this.liveButton = (Button) root.findViewById(R.id.button_live);
      this.dmaButton = (Button) root.findViewById(R.id.button_dma);
      Button live = this.liveButton;
      ClientDictionary dictionary = ClientDictionary.getInstance();
      live.setContentDescription(dictionary.getString(R.string.accessibility_live_button));
      this.epgSlideLeft = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_epg_overlay_slide_left);
      this.catchupSlideRight = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_catchup_overlay_slide_right);
      this.epgSlideRight = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_epg_overlay_slide_right);
      this.catchupSlideLeft = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_catchup_overlay_slide_left);
      this.navInterceptor = root.findViewById(R.id.dummy_nav_right_side_interceptor);
      this.replayArrow = (ImageView) root.findViewById(R.id.replay_directional_arrow_right);
      TransitionOverlayLayout overlay = this.epgOverlay;
      NavigationHost host = this.uiFragmentInterface;
      overlay.uiFragmentInterface = host;
      this.networkLogo = (ImageView) root.findViewById(R.id.network_logo);
      this.verticalSeparator = root.findViewById(R.id.vertical_separator);
      // Without arguments catchUpMode keeps its previous value; with arguments, a missing "uitag"
      // defaults to "live", which means not catch-up.
      if (this.getArguments() != null) {
         this.catchUpMode = "catch_up".equalsIgnoreCase(this.getArguments().getString("uitag", "live"));
      }

      // Only a rebuilt view honours the saved screen, and a first creation always starts on the
      // guide. Neither path animates.
      if (this.restoreNeeded) {
         if (R.id.catchup_fragment_container == this.fragmentState.getInt("fragment_key")) {
            // Null channels and channel only matter when a new catch-up fragment is created; an
            // existing one keeps its list and selection.
            this.showCatchup((List<Channel>) null, false, (Channel) null);
         } else {
            this.showEpg(false);
         }
      } else {
         this.showEpg(false);
      }

      this.defaultLimit = 1800;
      this.restoreNeeded = false;
      // A flow action whose last target is "category" opens the filter overlay straight away.
      if (this.flowAction != null) {
         this.maybeShowCategoryOverlay();
      }

      this.replayButton.setOnClickListener(new ReplayClickListener(this));
      this.dmaButton.setOnClickListener(new DmaClickListener(this));
      // Back and right start this animation instead of hiding the overlay directly. When it ends,
      // both overlays are hidden and focus returns to the guide cell that held it.
      this.epgSlideLeft.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            FullGuideFragment.this.hideOverlays();
            ((EpgContentView) FullGuideFragment.this.epgFragment.contentView).restoreFocus();
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
      // A fresh filter state for each view; onProgramSelected reads it to decide whether a network
      // logo is shown.
      this.filterState = new GuideFilterState();
      return root;
   }

   /**
    * Detaches the guide listener and moves the manager to Inactive. It also empties the shared
    * EpgFilterStore singleton, so the next guide starts with no filters, selection or active
    * filter.
    */
   @Override
   public void onDestroy() {
      this.epgFragment.listener = null;
      this.dmaManager.setEpgState(EpgDmaManager.EpgState.Inactive);
      EpgFilterStore filterStore = EpgFilterStore.getInstance();
      List<LiveFilter> filters = filterStore.filters;
      if (filters != null) {
         filters.clear();
      }

      filterStore.selectedFilter = null;
      filterStore.activeFilter = null;
      super.onDestroy();
   }

   /**
    * Marks the view for restoration and parks the manager in BackStack; the filter overlay state
    * is read before super tears the view down.
    */
   @Override
   public void onDestroyView() {
      this.restoreNeeded = true;
      this.dmaManager.setEpgState(EpgDmaManager.EpgState.BackStack);
      this.overlayWasVisible = this.epgOverlay.isFilterOverlayShown();
      super.onDestroyView();
   }

   /**
    * Forwards the change only to a child that is currently visible, so a hidden child is not
    * notified.
    */
   @Override
   public void onHiddenChanged(boolean hidden) {
      if (this.epgFragment != null && this.epgFragment.isVisible()) {
         this.epgFragment.onHiddenChanged(hidden);
      }

      if (this.catchupFragment != null && this.catchupFragment.isVisible()) {
         this.catchupFragment.onHiddenChanged(hidden);
      }

      super.onHiddenChanged(hidden);
   }

   /**
    * Handling runs in order: accessibility left/right, left closing the catch-up overlay, guide
    * paging and details, catch-up keys, the back cascade, then record. Anything not consumed goes
    * to the base handler.
    */
   @Override
   public boolean handleKeyUp(KeyEvent event) {
      int keyCode = event.getKeyCode();
      if (this.isLeftRightKeyIntercepted(keyCode)) {
         return true;
      } else {
         boolean handled = false;
         // Closing the catch-up overlay with left does not consume the event; it still reaches
         // super.handleKeyUp at the end.
         if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && this.isViewVisible(this.catchupOverlay)) {
            this.catchupOverlay.startAnimation(this.catchupSlideRight);
            this.hideOverlays();
         } else {
            if (this.isFragmentVisible(this.epgFragment)) {
               EpgFragment epg = this.epgFragment;
               boolean epgHandled;
               // Back while the program details popup is open only closes the popup.
               if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ((EpgContentView) epg.contentView).detailsPopup.isShowing()) {
                  ((EpgContentView) epg.contentView).dismissDetails();
                  epgHandled = true;
               } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                  // page up: scroll back by one screen of rows and focus the top row
                  ((EpgContentView) epg.contentView).dismissDetails();
                  EpgContentView contentView = (EpgContentView) epg.contentView;
                  // Example: with 6 rows on screen the list moves back 5 rows, so the previous top
                  // row ends up at the bottom. With 1 row or none, nothing scrolls.
                  contentView.scrollByRows(-Math.max(contentView.getChildCount() - 1, 0));
                  // Setting focusPending with the chosen cell makes restoreFocus land on the top
                  // row after the scroll.
                  contentView.focusedCell = contentView.cellAt(0);
                  contentView.focusPending = true;
                  contentView.restoreFocus();
                  epgHandled = true;
               } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP) {
                  // page down: scroll forward unless the last row is already shown
                  ((EpgContentView) epg.contentView).dismissDetails();
                  EpgContentView contentView = (EpgContentView) epg.contentView;
                  int lastIndex = contentView.getChildCount() - 1;
                  // With one row or none on screen there is no page to move, and nothing moves
                  // when the last adapter row is already visible; the key is still consumed in
                  // both cases.
                  if (lastIndex > 0) {
                     int lastPosition = contentView.getChildViewHolder(contentView.getChildAt(lastIndex)).getAdapterPosition();
                     if (lastPosition != contentView.getAdapter().getItemCount() - 1) {
                        contentView.scrollByRows(Math.max(lastIndex, 0));
                        // childCount is read again after the scroll. Example: 6 rows shown, the
                        // last at position 40 of 44; the list scrolls 5, and 6 + 40 = 46 >= 44, so
                        // focus goes to the bottom cell. With 100 items it goes to the top cell.
                        if (contentView.getChildCount() + lastPosition >= contentView.getAdapter().getItemCount()) {
                           contentView.focusedCell = contentView.cellAt(contentView.getChildCount() - 1);
                        } else {
                           contentView.focusedCell = contentView.cellAt(0);
                        }

                        contentView.focusPending = true;
                        contentView.restoreFocus();
                     }
                  }

                  epgHandled = true;
               } else {
                  epgHandled = false;
               }

               if (epgHandled) {
                  return true;
               }
            }

            if (this.isFragmentVisible(this.catchupFragment)) {
               CatchupFragment catchup = this.catchupFragment;
               int catchupKey = event.getKeyCode();
               boolean catchupHandled = false;
               // Back or up while the item action handler is showing only calls stopPlayback and
               // is consumed.
               if ((catchupKey == KeyEvent.KEYCODE_BACK || catchupKey == KeyEvent.KEYCODE_DPAD_UP) && catchup.itemActionHandler != null && catchup.itemActionHandler.isShowing()) {
                  catchup.stopPlayback();
                  catchupHandled = true;
               } else if (catchupKey == KeyEvent.KEYCODE_MEDIA_PLAY || catchupKey == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                  // play / play-pause: open the selected content when the key is released
                  if (event.getAction() == KeyEvent.ACTION_UP) {
                     ContentData data = catchup.selectedContent;
                     if (data != null) {
                        ContentDialogHelper.playContent(data, catchup.navigationHost, catchup.flowRouter, false);
                     }
                  }

                  // These keys are consumed on every action, even when nothing is selected.
                  catchupHandled = true;
               } else if (catchupKey == KeyEvent.KEYCODE_PAGE_UP) {
                  catchup.stopPlayback();
                  VerticalGridView rows = catchup.getVerticalGridView();
                  // Moves by one screen less one row, at least 1. Example: selected 3 with 5 rows
                  // shown gives 3 - 4 = -1, clamped to 0.
                  rows.setSelectedPosition(Math.max(0, rows.getSelectedPosition() - Math.max(rows.getChildCount() - 1, 1)));
                  catchupHandled = true;
               } else if (catchupKey == KeyEvent.KEYCODE_PAGE_DOWN) {
                  catchup.stopPlayback();
                  VerticalGridView rows = catchup.getVerticalGridView();
                  // Example: 10 rows, selected 7, 5 shown gives min(9, 7 + 4) = 9, the last row.
                  rows.setSelectedPosition(Math.min(catchup.rowsAdapter.size() - 1, rows.getSelectedPosition() + Math.max(rows.getChildCount() - 1, 1)));
                  catchupHandled = true;
               }

               if (catchupHandled) {
                  return true;
               }
            }

            // Back unwinds one layer per press: the filter panel, then the guide overlay, then the
            // catch-up overlay, then the catch-up screen itself back to the guide.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
               if (this.isViewVisible(this.epgOverlay)) {
                  if (this.epgOverlay.isFilterOverlayShown()) {
                     TransitionOverlayLayout overlay = this.epgOverlay;
                     // With filters enabled, back only slides the filter panel out and clears the
                     // selected filter; the guide overlay stays open and the event is consumed
                     // here.
                     if (overlay.filtersEnabled) {
                        LinearLayout filtersOverlay = overlay.filtersOverlay;
                        Animation exitAnimation = overlay.filterSlideAnimation;
                        filtersOverlay.startAnimation(exitAnimation);
                        EpgFilterStore.getInstance().selectedFilter = null;
                        this.epgFragment.dismissPopups();
                        return true;
                     }

                     // With filters disabled the manager is released and the whole overlay closes
                     // below.
                     this.dmaManager.release();
                  }

                  // Skips a second slide-out while one is already running; the animation listener
                  // hides the overlays when it ends.
                  if (this.epgOverlay.getAnimation() == null) {
                     this.epgOverlay.startAnimation(this.epgSlideLeft);
                  }

                  this.epgFragment.dismissPopups();
                  handled = true;
               } else if (this.isViewVisible(this.catchupOverlay)) {
                  this.catchupOverlay.startAnimation(this.catchupSlideRight);
                  this.hideOverlays();
                  Fragment fragment = this.catchupFragment;
                  // Focus goes back to the catch-up list, when its view exists, because the
                  // overlay that held focus is gone.
                  if (fragment.getView() != null) {
                     fragment.getView().requestFocus();
                  }

                  handled = true;
               } else if (this.isFragmentVisible(this.catchupFragment)) {
                  this.showEpg(true);
                  handled = true;
               }
            } else if (KeyEvent.KEYCODE_MEDIA_RECORD == keyCode && this.isFragmentVisible(this.epgFragment) && !this.isViewVisible(this.epgOverlay)) {
               // record key on the guide
               if (this.selectedItem != null && this.selectedItem.program != null) {
                  ContentData data = ContentUtils.fromProgram(this.selectedItem.program);
                  // The handler is created lazily and kept for later presses.
                  if (this.recordingRequestHandler == null) {
                     this.recordingRequestHandler = new RecordingRequestHandler(this.getContext(), this.uiFragmentInterface, this.overlayController);
                  }

                  this.recordingRequestHandler.startRecordingCheck(data, new RecordingCheckCallback(this));
               }

               // The record key is consumed even when no program is selected, so it never reaches
               // the base handler.
               handled = true;
            }

            if (handled) {
               return true;
            }
         }

         return super.handleKeyUp(event);
      }
   }

   /**
    * Returns true when the key is consumed here and false to leave it to the caller; accessibility
    * left/right is always consumed first.
    */
   @Override
   public boolean handleChannelChangeKey(KeyEvent event) {
      int keyCode = event.getKeyCode();
      boolean intercepted = this.isLeftRightKeyIntercepted(keyCode);
      boolean topRow = true;
      boolean result;
      if (intercepted) {
         result = true;
      } else {
         // Left on the focused replay button opens catch-up for the channel chosen in
         // onChannelSelected. During a blackout the key is consumed and nothing happens.
         if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && this.isViewVisible(this.replayButton) && this.replayButton.isFocused()) {
            if (!ChannelBlackoutUtils.isBlackoutActive()) {
               // Opening catch-up also hides the overlays and the network logo, which belongs to
               // the guide.
               this.showCatchupWithChannel(true, this.selectedChannel);
               this.hideOverlays();
               this.setLogoVisible(false);
            }

            return true;
         }

         if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right on the focused live button returns from catch-up to the guide and closes the
            // overlay.
            if (this.isViewVisible(this.liveButton) && this.liveButton.isFocused()) {
               this.showEpg(true);
               this.hideOverlays();
               return true;
            }

            // Right while the guide overlay is open and not animating clears the selected filter
            // and slides the overlay out.
            if (this.isViewVisible(this.epgOverlay) && this.epgOverlay.getAnimation() == null) {
               EpgFilterStore.getInstance().selectedFilter = null;
               this.epgOverlay.startAnimation(this.epgSlideLeft);
               return true;
            }
         }

         // up key is consumed only while the first catch-up row is selected
         if (this.isFragmentVisible(this.catchupFragment) && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (this.catchupFragment.getSelectedPosition() != 0) {
               result = false;
            } else {
               result = topRow;
            }

            return result;
         }

         // Every other key or state falls through as not consumed.
         result = false;
      }

      return result;
   }

   @Override
   public void onOverlayVisibilityChanged(boolean visible) {
      // The in-home status can change before the guide's views exist (the guide opened by a link).
      if (this.epgOverlay == null) {
         return;
      }
      // Catch-up is left for the guide without animation; otherwise an open details popup on the
      // guide is refreshed in place.
      if (R.id.catchup_fragment_container == this.fragmentState.getInt("fragment_key")) {
         this.showEpg(false);
      } else if (this.epgFragment != null && this.epgFragment.isAdded()) {
         EpgView epgView = this.epgFragment.contentView;
         if (epgView != null) {
            EpgContentView contentView = (EpgContentView) epgView;
            if (contentView.detailsPopup.isShowing()) {
               contentView.detailsPopup.refresh();
            }
         }
      }

      // In every case the overlay's local channel flag is recomputed from config, its buttons are
      // rebuilt, and it is then hidden.
      TransitionOverlayLayout overlay = this.epgOverlay;
      overlay.localChannelsEnabled = ChannelBlackoutUtils.isLocalChannelsEnabled(ConfigManager.getInstance());
      overlay.setupButtons();
      overlay.hideOverlay();
   }

   /**
    * Requires flowAction to be non-null; onCreateView checks this before calling.
    */
   public void maybeShowCategoryOverlay() {
      String section = this.flowAction.getLastTarget();
      if (StringUtils.isNotEmpty(section) && "category".equalsIgnoreCase(section)) {
         this.epgOverlay.startAnimation(this.epgSlideRight);
         this.epgOverlay.setVisibility(View.VISIBLE);
         this.epgOverlay.showFilters();
      }
   }

   /**
    * Initial focus in the guide overlay goes to local channels first, then replay, then the filter
    * button (only with filters enabled during a blackout). Failing all three, the filter panel
    * opens directly.
    */
   public final void focusOverlayButton() {
      if (R.id.epg_fragment_container == this.fragmentState.getInt("fragment_key")) {
         this.epgOverlay.startAnimation(this.epgSlideRight);
         this.epgOverlay.setVisibility(View.VISIBLE);
         TransitionOverlayLayout overlay = this.epgOverlay;
         if (overlay.isLocalChannelsAvailable()) {
            View localButton = overlay.buttonLocalChannels;
            localButton.requestFocus();
            ContentUtils.requestAccessibilityFocus(localButton);
         } else {
            // Refreshed before isReplayAvailable is checked, since the replay button may depend on area
            // state.
            overlay.dmaManager.release();
            if (overlay.isReplayAvailable()) {
               View replay = overlay.buttonReplay;
               replay.requestFocus();
               ContentUtils.requestAccessibilityFocus(replay);
            } else if (overlay.filtersEnabled && ChannelBlackoutUtils.isBlackoutActive()) {
               View filter = overlay.buttonFilter;
               filter.requestFocus();
               ContentUtils.requestAccessibilityFocus(filter);
            } else {
               overlay.showFilters();
            }
         }
      } else {
         // On the catch-up screen the catch-up overlay slides in and focus goes to the live
         // button.
         this.catchupOverlay.startAnimation(this.catchupSlideLeft);
         this.catchupOverlay.setVisibility(View.VISIBLE);
         this.liveButton.requestFocus();
      }

   }

   /**
    * Logs the current media end as a user change with detail "content_changed" before switching.
    * The catch-up fragment is created on first use with the host, router and channel list; later
    * calls only show it and, when channel is non-null, replace its selected channel.
    */
   public final void showCatchup(List<Channel> channels, boolean animate, Channel channel) {
      Logger logger = Logger.getInstance();
      MediaStats.EndReason reason = MediaStats.EndReason.USER;
      MediaStats stats = logger.mediaStats;
      stats.VideoEndReason = reason.toString();
      stats.VideoEndReasonDetail = "content_changed";
      this.replayArrow.setVisibility(View.VISIBLE);
      FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
      if (animate) {
         transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
      }

      CatchupFragment existing = this.catchupFragment;
      CatchupFragment catchup = existing;
      if (existing == null) {
         catchup = new CatchupFragment();
         this.catchupFragment = catchup;
         if (channel != null) {
            catchup.selectedChannel = channel;
         }

         catchup.navigationHost = this.uiFragmentInterface;
         catchup.flowRouter = this.overlayController;
         catchup.channels = channels;
         transaction.add(R.id.catchup_fragment_container, catchup);
      } else {
         if (channel != null) {
            catchup.selectedChannel = channel;
         }

         transaction.show(catchup);
      }

      // The guide is hidden rather than removed, after its popups are dismissed, so its state
      // survives for showEpg.
      if (this.epgFragment != null && this.epgFragment.isVisible()) {
         this.epgFragment.dismissPopups();
         transaction.hide(this.epgFragment);
         this.epgFragment.onHideFragment();
      }

      // commitNow applies the transaction synchronously, so the child is in place before
      // fragment_key and the focus listeners are set.
      transaction.commitNow();
      this.fragmentState.putInt("fragment_key", R.id.catchup_fragment_container);
      NavFocusListener focusListener = new NavFocusListener(this);
      // On catch-up the right-side interceptor becomes focusable, and showEpg turns this off
      // again. The replay arrow takes focus only with accessibility enabled.
      this.navInterceptor.setFocusable(true);
      this.navInterceptor.setOnFocusChangeListener(focusListener);
      if (AppManager.getAppComponent().getAccessibilityHelper().isEnabled()) {
         this.replayArrow.setFocusable(true);
         this.replayArrow.setOnFocusChangeListener(focusListener);
      }

      this.setTitle(R.string.catchup_title);
      if (this.clockView != null) {
         // INVISIBLE rather than GONE keeps the header layout unchanged while the clock is hidden.
         this.clockView.setVisibility(View.INVISIBLE);
      }

      FlowRouter controller = this.overlayController;
      if (controller != null) {
         ((TvControllerFragment) controller).reportCurrentScreenName();
      }

   }

   /**
    * Does nothing when the "show_catchup" config is off; during a blackout it opens the guide
    * overlay instead of catch-up.
    */
   public final void showCatchupOrLive(boolean animate) {
      if (ConfigManager.getInstance().isEnabled("show_catchup")) {
         if (ChannelBlackoutUtils.isBlackoutActive()) {
            this.focusOverlayButton();
         } else {
            this.showCatchupWithChannel(animate, ChannelPicker.getCurrentChannel());
         }
      }

   }

   /**
    * A null channel falls back to the first catch-up channel, or stays null when there are none.
    * The list is cast to ArrayList, so the repository result must be one.
    */
   public final void showCatchupWithChannel(boolean animate, Channel channel) {
      List<Channel> channels = AppManager.getModels().channelRepository.getCatchupChannels();
      Channel selected = channel;
      if (channel == null) {
         if (((ArrayList) channels).isEmpty()) {
            selected = null;
         } else {
            selected = (Channel) ((ArrayList) channels).get(0);
         }
      }

      this.showCatchup(channels, animate, selected);
   }

   public final void showEpg(boolean animate) {
      this.replayArrow.setVisibility(View.GONE);
      this.setTitle(R.string.epg_title);
      if (this.clockView != null) {
         this.clockView.setVisibility(View.VISIBLE);
      }

      // Children are looked up by container id on each call, so fragments kept by the child
      // FragmentManager across view rebuilds are reused instead of added twice.
      this.epgFragment = (EpgFragment) this.getChildFragmentManager().findFragmentById(R.id.epg_fragment_container);
      this.catchupFragment = (CatchupFragment) this.getChildFragmentManager().findFragmentById(R.id.catchup_fragment_container);
      FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
      if (animate) {
         transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
      }

      EpgFragment existing = this.epgFragment;
      EpgFragment epg = existing;
      if (existing == null) {
         epg = new EpgFragment();
         this.epgFragment = epg;
         epg.setArguments(this.getArguments());
         // The listener is attached only to a newly created guide fragment; onDestroy clears it.
         epg.listener = new EpgFragment.EpgFragmentListener() {
            @Override
            public void onProgramSelected(EpgSelection selection) {
               FullGuideFragment.this.selectedItem = selection;
               Channel channel = AppManager.getModels().channelRepository.getChannel(selection.program.channel_id);
               boolean live = selection.isChannelPlayback;
               ContentData noContent = null;
               Channel liveChannel;
               // Only a selection marked as channel playback yields a live channel for the
               // referrer title and current content.
               if (live) {
                  liveChannel = channel;
               } else {
                  liveChannel = null;
               }

               FullGuideFragment fragment = FullGuideFragment.this;
               // A logo shows only for a known channel while the guide is visible and the
               // channel's network, lowercased, is in filterState.logoNetworks. Otherwise the logo
               // and separator are hidden.
               if (channel != null && fragment.isFragmentVisible(fragment.epgFragment)) {
                  GuideFilterState filters = fragment.filterState;
                  String network = channel.network;
                  boolean hasNetwork = false;
                  boolean showLogo = false;
                  if (StringUtils.isNotEmpty(network)) {
                     hasNetwork = true;
                  }

                  if (hasNetwork) {
                     Set<String> logoNetworks = filters.logoNetworks;
                     String lowerNetwork = network.toLowerCase();
                     showLogo = logoNetworks.contains(lowerNetwork);
                  }

                  if (showLogo) {
                     fragment.setLogoVisible(true);
                     String logoNetwork = channel.network;
                     ImageView logoView = fragment.networkLogo;
                     String logoTag = ChannelLogoLoader.TAG;
                     if (StringUtils.isEmpty(logoNetwork)) {
                        logoView.setVisibility(View.INVISIBLE);
                        logoView.setContentDescription("");
                     } else {
                        logoView.setVisibility(View.VISIBLE);
                        logoView.setContentDescription(logoNetwork);
                        Models models = AppManager.getModels();
                        ChannelLogoService logoService = models.channelLogoService;
                        ArrayList<String> networks = new ArrayList<>();
                        networks.add(logoNetwork);
                        // Logos load on the image IO scheduler and bind on the main thread into
                        // the view at the configured guide logo size.
                        logoService.fetchLogos(networks).subscribeOn(ImageSchedulers.IO).observeOn(AndroidSchedulers.mainThread()).subscribe(new LogoImageTarget(logoView, R.integer.guide_network_logo_height, R.integer.guide_network_logo_width, false), LogoErrorCallback.DEFAULT);
                     }
                  } else {
                     fragment.setLogoVisible(false);
                  }
               } else {
                  fragment.setLogoVisible(false);
               }

               Logger.ReferrerInfo info = FullGuideFragment.this.referrerInfo;
               // Referrer info is refilled on each selection with the IN_APP category and the live
               // channel name, or "NA" when not live, then copied into the logger's shared
               // referrerInfo.
               info.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
               String sourceTitle;
               if (liveChannel != null) {
                  sourceTitle = liveChannel.name;
               } else {
                  sourceTitle = "NA";
               }

               info.ReferrerSourceTitle = sourceTitle;
               Logger.getInstance().referrerInfo.fillWith(FullGuideFragment.this.referrerInfo);
               fragment = FullGuideFragment.this;
               ContentData content = noContent;
               if (liveChannel != null) {
                  content = ContentUtils.fromChannel(liveChannel);
               }

               // currentContent becomes null for selections that are not live.
               fragment.currentContent = content;
            }

            @Override
            public void onChannelSelected(Channel channel) {
               FullGuideFragment.this.selectedChannel = channel;
               // Choosing a channel opens the guide overlay with focus on its first available
               // button.
               FullGuideFragment.this.focusOverlayButton();
            }

            @Override
            public boolean isSelectionLocked() {
               // Selection is locked exactly while the guide overlay is visible.
               FullGuideFragment fragment = FullGuideFragment.this;
               boolean enabled;
               if (!fragment.isViewVisible(FullGuideFragment.this.epgOverlay)) {
                  enabled = true;
               } else {
                  enabled = false;
               }

               return !enabled;
            }

            @Override
            public void onChannelsUpdated(List<Channel> channels) {
               if (FullGuideFragment.this.isFragmentVisible(FullGuideFragment.this.epgFragment)) {
                  ((TvControllerFragment) FullGuideFragment.this.overlayController).hideSpinner();
               }

               FlowAction action = FullGuideFragment.this.flowAction;
               // Both checks can run. The flow-action path switches without animation and the
               // catchUpMode path with animation.
               if (action != null && "catchup".equalsIgnoreCase(action.getLastTarget())) {
                  FullGuideFragment.this.showCatchupOrLive(false);
               }

               if (FullGuideFragment.this.catchUpMode) {
                  FullGuideFragment.this.showCatchupOrLive(true);
               }

            }

            @Override
            public void onLoadingStarted() {
               ((TvControllerFragment) FullGuideFragment.this.overlayController).showSpinner();
            }
         };
         transaction.add(R.id.epg_fragment_container, epg);
      } else {
         transaction.show(existing);
      }

      // Set on every show, whether the guide fragment is new or existing.
      this.epgFragment.inputListener = this.inputListener;
      this.epgFragment.onShowFragment();
      // Throws NullPointerException when no location checker is available; otherwise the dynamic
      // location check runs.
      Objects.requireNonNull(AppManager.appComponent.getLocationChecker());
      ConfigOverrides.Location2.applyDynamicLocationCheck();
      if (this.catchupFragment != null && this.catchupFragment.isVisible()) {
         epg = this.epgFragment;
         CatchupFragment catchup = this.catchupFragment;
         Channel channel;
         // Uses the channel of the selected catch-up row when the position is valid, and falls
         // back to the fragment's selectedChannel for -1 or out of range. The guide then focuses
         // that channel and restoredRow is reset to -1.
         if (catchup.getSelectedPosition() < catchup.rowsAdapter.size() && catchup.getSelectedPosition() != -1) {
            channel = ((GuideRow) catchup.rowsAdapter.get(catchup.getSelectedPosition())).channel;
         } else {
            channel = catchup.selectedChannel;
         }

         epg.focusChannel(channel.id);
         this.catchupFragment.restoredRow = -1;
         transaction.hide(this.catchupFragment);
      }

      transaction.commitNow();
      this.fragmentState.putInt("fragment_key", R.id.epg_fragment_container);
      // Disables the interceptor that showCatchup enabled.
      this.navInterceptor.setFocusable(false);
      this.navInterceptor.setOnFocusChangeListener((View.OnFocusChangeListener) null);
      FlowRouter controller = this.overlayController;
      if (controller != null) {
         ((TvControllerFragment) controller).reportCurrentScreenName();
      }

   }

   /**
    * Returns the manager to Active after onDestroyView set BackStack.
    */
   @Override
   public void onResume() {
      super.onResume();
      this.dmaManager.setEpgState(EpgDmaManager.EpgState.Active);
   }

   @Override
   public void onStart() {
      super.onStart();
      ((FragmentNavigator) this.uiFragmentInterface).resume();
      // Any earlier clock is stopped first, so two subscriptions never update the same view.
      if (this.clockSubscription != null) {
         this.clockSubscription.unsubscribe();
         this.clockSubscription = null;
      }

      this.clockSubscription = Constants.startClock(this.clockView);
      // Reopens the filter panel that was open when the view was last destroyed.
      if (this.overlayWasVisible) {
         this.epgOverlay.startAnimation(this.epgSlideRight);
         this.epgOverlay.setVisibility(View.VISIBLE);
         this.epgOverlay.showFilters();
      }

   }

   /**
    * Stops the clock and hides the spinner so neither outlives the started fragment.
    */
   @Override
   public void onStop() {
      if (this.clockSubscription != null) {
         this.clockSubscription.unsubscribe();
         this.clockSubscription = null;
      }

      ((TvControllerFragment) this.overlayController).hideSpinner();
      super.onStop();
   }
}
