package app.ui.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.amarillo.tv.platform.R;
import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsContainerFragment;

import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.content.util.logging.Logger;
import app.deeplink.ActivityNavigator;
import app.ui.filter.PagerAdapter;
import app.ui.filter.PagerLayoutHelper;
import app.playback.resume.StringUtils;

/**
 * Base activity for screens whose pages are shown in a ViewPager with tabs.
 *
 * @see NavigationActivity
 */
public abstract class PagerActivity extends NavigationActivity {

    // Different pagers (to support shell with drawer and device-agnostic layout that splits content to sub-category)
    public CustomSwipeViewPager viewPager;
    public TabLayout tabLayout;

    public PagerAdapter<BaseFragment> pagerAdapter;
    public PagerLayoutHelper pagerHelper;
    public PendingDeepLink pendingDeepLink;

    public int currentPage = 0;
    public boolean initialized = false;

    @SuppressWarnings("unchecked")
    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NavigationActivity may finish the activity here when the device reveal is shown; the
        // layout is still set afterwards.
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        initViews();

        if (viewPager == null || tabLayout == null) {
            // Subclasses must assign both fields in initViews; the rest of the setup depends on
            // them.
            throw new IllegalStateException("ViewPager or Tab Layout must be initialize in initViews()");
        }

        viewPager.addOnPageChangeListener(getPageChangeListener());
        viewPager.setSwipe(isSwipeEnabled());

        // Expected to set pagerAdapter; a null adapter leaves the tabs visible and skips the page
        // restore in onStart.
        initPager();

        // Hide Tab layout if app is set to have only one page.
        if (pagerAdapter != null) {
            // A single page hides the tabs; for example, a count of 1 gives GONE.
            tabLayout.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }

        // Must follow initPager, because the deep-link handling below reads pagerAdapter and
        // viewPager.
        handleDeepLinkData(getIntent());
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();


        if (pagerAdapter != null && pagerAdapter.getCount() != 0) {

            // The modulo keeps the index in range; for example, page 5 with 3 pages gives position
            // 2. It fails for a negative currentPage.
            int pos = currentPage % pagerAdapter.getCount();
            // The path of the visible page becomes the screen name used for analytics.
            screenName = pagerAdapter.paths.get(pos);
            viewPager.setCurrentItem(pos);

        }
    }

    /**
     * Return Pager page change callback so it can be different in child screens.
     */
    public abstract ViewPager.OnPageChangeListener getPageChangeListener();

    /**
     * Child might want to disable swipe at some point.
     */
    public boolean isSwipeEnabled() {
        return AppManager.isSwipeEnabled();
    }

    /**
     * Return activity layout.
     *
     * @return Layout for activity.
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Initialize views (Viewpager, tab layout...).
     */
    public abstract void initViews();

    /**
     * Initialize pager with adapter, helper and set current page (if needed).
     */
    public abstract void initPager();

    /**
     * Return the path of the first page.
     *
     * @return Default path used for this activity
     */
    public abstract String getDefaultPath();

    /**
     * Check data for deep-linking and display corresponding page. If such exists.
     *
     * @param intent intent to be read
     */
    public void handleDeepLinkData(@Nullable Intent intent) {

        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();

        if (uri != null) {
            if (uri.getPath() != null) {
                String path = uri.getPath();
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "checkDeepLinkData Path {} ", path);
                // The default path always selects the first page.
                if (path.equalsIgnoreCase(getDefaultPath())) {//Let initial screen handle it.
                    currentPage = 0;
                    viewPager.setCurrentItem(currentPage, true);
                } else if (!pagerAdapter.pagePaths.containsKey(path) && !pagerAdapter.extraPaths.containsKey(path)) {
                    // Path is not a page of the pager: look for the DVR page.
                    int fragIndex = -1;
                    for (int i = 0; i < pagerAdapter.paths.size(); i++) {
                        if (pagerAdapter.paths.get(i).contains(ManageRecordingsContainerFragment.class.getSimpleName())
                                && path.contains(pagerAdapter.context.getString(R.string.new_path_dvr))) {
                            fragIndex = i;
                            break;
                        }
                    }
                    if (fragIndex == -1) {
                        ErrorDialog.ErrorDialogBuilder errorBuilder = new ErrorDialog.ErrorDialogBuilder(ErrorType.DEEPLINK_ERROR);
                        errorBuilder.listener = new DeepLinkErrorListener(this);
                        errorBuilder.showDefault();
                    } else {
                        currentPage = fragIndex;
                        viewPager.setCurrentItem(currentPage, true);
                        // The fragment may not exist yet; keep the deep link pending.
                        BaseFragment fragment = (BaseFragment) pagerAdapter.fragments.get(currentPage);
                        if (fragment != null) {
                            fragment.handleDeepLink(path);
                        } else {
                            pendingDeepLink = new PendingDeepLink(path, currentPage);
                        }
                    }
                } else {

                    // The path is in pagePaths or extraPaths, so the adapter resolves it to a
                    // page.
                    currentPage = pagerAdapter.getPositionOf(path);
                    viewPager.setCurrentItem(currentPage, true);

                }
            }
        }

        // after handling the deep link, navigate to the path given in the extras, if any
        Bundle activityIntentExtras = intent.getExtras();
        if (activityIntentExtras != null) {
            if (activityIntentExtras.containsKey("goto_app_extra_uri")) {
                String navigationPath = activityIntentExtras.getString("goto_app_extra_uri");
                ActivityNavigator.openDeepLink(this, navigationPath);
            }
        }
    }

    public String getScreenTag() {

        // Drops everything up to the last dot; for example, "a.b.Home" gives "Home", and an empty
        // name gives "EMPTY_TAG".
        return StringUtils.isNullOrEmpty(screenName) ? "EMPTY_TAG" : (screenName.contains(".") ? screenName.substring(screenName.lastIndexOf(".") + 1) : screenName);
    }

    /**
     * Deep-link path and the position of the page that should handle it.
     */
    public class PendingDeepLink {
        public final String path;
        public final int position;

        public PendingDeepLink(String path, int position) {
            this.path = path;
            this.position = position;

        }
    }
}
