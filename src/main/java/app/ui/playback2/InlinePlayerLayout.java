package app.ui.playback2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.content.util.ContentUtils;
import app.content.util.controls.PlaybackOptions;
import app.content.util.logging.Logger;

/**
 * Handles animations and unique layout to convert the playback from full
 * screen mode to inline mode.
 */
public class InlinePlayerLayout implements MobilePlaybackFragment.PlaybackHost {

    private static final int FADE_DURATION = 250;

    public Activity activity;
    public Listener listener;

    public MobilePlaybackFragment fragment;
    public PlaybackOptions playbackOptions;

    public FrameLayout inlinePlayerContainer;
    public ViewGroup parentContainer;

    public ViewGroup playerView;
    public FrameLayout overlayContainer;
    public RecyclerView recyclerView;

    public View mainLayout;

    public int statusBarHeight;
    public int navBarHeight;

    /** The page's header above the inline player (hidden in full screen), or null. */
    public View inlineHeader;
    /** The presenter of the page's own controls that show the item's progress, or null. */
    public app.playback.controls.MediaPlaybackPresenter presenter;

    public InlinePlayerLayout(Activity owner, Listener listener, PlaybackOptions options) {
        activity = owner;
        mainLayout = owner.findViewById(R.id.main_layout);
        this.listener = listener;
        // Status and nav bar heights are read once here; restoreLayout reuses these values, so a
        // later rotation is not reflected.
        statusBarHeight = getStatusBarHeight();

        Resources resources = activity.getResources();

        // The nav bar dimension name depends on orientation; a missing system resource gives id 0
        // and height 0.
        int navBarId = resources.getIdentifier(AppManager.isLandscape() ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");
        navBarHeight = navBarId > 0 ? resources.getDimensionPixelSize(navBarId) : 0;

        playbackOptions = options;
    }

    /**
     * Resize the player to the inline height and slide it to a quarter of the screen height.
     */
    public void expandPlayer() {
        // Fetch the screen's dimensions.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int screenHeightPx = metrics.heightPixels;

        // Adjust parent player view layout params.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.inline_player_height));
        playerView.setLayoutParams(layoutParams);

        // Wait for player view to re-draw and get final dimensions, before applying translations.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the slide runs only on the first layout after the
                // size change.
                playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Do expand animation.
                int expandedYPos = (int) (screenHeightPx * 0.25);
                playerView.animate().withLayer().y(expandedYPos).setDuration(FADE_DURATION);

                applyLayoutParams(true);
            }
        });
    }

    /**
     * Slide the player into view using translation animation.
     */
    public final void animateSlideIn() {
        // On phones, re-apply the status bar padding to the main layout.
        if (AppManager.isMobile() && mainLayout != null) {
            // Padding is recomputed here rather than using the cached statusBarHeight, and the
            // bottom padding is cleared.
            mainLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        ObjectAnimator translation = ObjectAnimator.ofFloat(playerView, "y", 0);

        AnimatorSet animatorSet = new AnimatorSet();

        // The list fade runs only when a list exists; otherwise just the slide to y = 0 plays.
        if (recyclerView != null) {
            animatorSet.playTogether(translation, createFadeInAnimator());
        } else {
            animatorSet.play(translation);
        }

        animatorSet.start();
    }

    public void lockOrientation(boolean locked) {
        if (locked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            ContentUtils.applyOrientation(activity);
        }
    }

    /**
     * Create fade-in animation.
     */
    public final ValueAnimator createFadeInAnimator() {
        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f,
                1f);
        fadeAnim.setDuration(FADE_DURATION);
        fadeAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The list becomes visible only after the fade ends, so it stays in its prior
                // visibility while alpha animates.
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        return fadeAnim;
    }

    /**
     * @return the status bar's height.
     */
    public final int getStatusBarHeight() {
        int result = 0;

        Resources resources = activity.getResources();

        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public boolean stopPlayback() {
        // mark the user closed the player to log stop event.
        Logger.getInstance().mediaStats.VideoEndReason = MediaStats.EndReason.USER.toString();
        Logger.getInstance().mediaStats.VideoEndReasonDetail = "player_closed";

        // True only when the fragment consumed the back press; scroll listeners are cleared only
        // in that case.
        if (fragment != null && fragment.onBackPressed()) {
            if (recyclerView != null) {
                recyclerView.clearOnScrollListeners();
            }
            return true;
        }

        return false;
    }

    public final void restoreLayout() {
        overlayContainer.removeView(inlinePlayerContainer);
        overlayContainer.setVisibility(View.GONE);

        // Re-adding is skipped if the container is already in its original parent, avoiding a
        // second-parent exception.
        if (inlinePlayerContainer.getParent() != parentContainer) {
            parentContainer.addView(inlinePlayerContainer);
        }

        mainLayout.setPadding(0, statusBarHeight, 0, navBarHeight);
    }

    /**
     * Position the playback controls for the expanded or the full layout.
     */
    public final void applyLayoutParams(boolean isExpanded) {
        MobilePlaybackFragment playbackFragment = fragment;
        MobilePlaybackControlsView controlsView = playbackFragment.activeControls;
        // Controls are repositioned only once the controls view, its holder and the presenter all
        // exist; otherwise nothing changes.
        if (controlsView != null && controlsView.getPlaybackControlsHolder() != null && playbackFragment.controlsPresenter != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            playbackFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeightPx = metrics.heightPixels;
            RelativeLayout.LayoutParams params;
            if (isExpanded) {
                // Controls top margin is a quarter of screen height plus player height, e.g. (1920
                // + 240) * 0.25 = 540 px.
                int topMargin = (int) ((screenHeightPx + (int) playbackFragment.getResources().getDimension(R.dimen.inline_player_height))
                        * 0.25);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = topMargin;
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ((RelativeLayout) playbackFragment.activeControls.getPlaybackControlsHolder()).setGravity(Gravity.CENTER_VERTICAL);
            }
            playbackFragment.activeControls.getPlaybackControlsHolder().setLayoutParams(params);
        }
    }

    /** Shows or hides the inline player's place on the page (a tablet hides it in full screen). */
    public void setInlineVisible(boolean visible) {
        parentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Turns the screen to landscape for full-screen playback. */
    public void requestLandscape() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public interface Listener {
    }
}
