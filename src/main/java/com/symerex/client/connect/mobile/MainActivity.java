package com.symerex.client.connect.mobile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.epg.LiveFragment;
import com.symerex.client.connect.mobile.menu.MenuLayout;
import com.symerex.client.connect.mobile.movies.MoviesFragment;
import com.symerex.client.connect.mobile.shows.ShowsFragment;
import com.symerex.client.util.NetworkUtil;

import androidx.lifecycle.ViewModelProvider;
import app.ui.filter.PagerAdapter;
import rx.android.schedulers.AndroidSchedulers;
import e.a.a.a.b.avatars.AvatarLoader;
import app.content.util.logging.Logger;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.util.dictionary.ClientDictionary;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import shared.tv.client.app.core.viewmodel.MainViewModel;
import app.ui.screen.BaseFragment;
import shared.tv.client.app.mobile.DrawerToggle;
import shared.tv.client.app.mobile.ErrorListener;
import shared.tv.client.app.mobile.MainViewModelObserver;
import app.ui.screen.PagerActivity;
import shared.tv.client.app.mobile.ScreenLifecycleCallbacks;
import shared.tv.client.app.mobile.grid.GridAdapter;
import shared.tv.client.app.mobile.session.SessionCallback;
import shared.tv.client.app.mobile.session.SessionController;
import shared.tv.client.app.mobile.tabs.TabsComponent;

import java.util.ArrayList;

/**
 * Main screen hosting the landing pager with its tabs and the side menu drawer.
 */
public class MainActivity extends PagerActivity implements ViewPager.OnPageChangeListener {

    /**
     * Tag used for every debug log line written by this activity.
     */
    public static final String logTag = MainActivity.class.getSimpleName();
    //Set after the first back press; a second press before it is reset exits the app.
    //It is reset after 3 sec and on onResume.
    public boolean exitPending = false;
    /**
     * Wall-clock time of the last onPause. onStart compares it to decide whether to refresh the
     * tabs, then sets it back to 0.
     */
    public long lastPauseTime;
    /**
     * Set in onPause so that onStart can tell the activity was really paused before it measures
     * the pause length.
     */
    public int pauseToken;
    /**
     * Page index read back from the pager after each page change.
     */
    public int currentItem;
    public MainViewModel viewModel;
    public Toast backToast;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public SessionController sessionController;
    /**
     * Taken from the app component in the constructor. The same listener is registered in onCreate
     * and unregistered in onDestroy.
     */
    public final LoginController loginController;

    /**
     * Switched between Active and Inactive as the Live tab is entered or left.
     */
    public final EpgDmaManager epgDmaManager;
    /**
     * On logout this screen hands over to MainShellActivity and finishes itself, so no logged-in
     * screen stays on the back stack.
     */
    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            //Do nothing
        }

        @Override
        public void onLoggedOut() {
            // The application context is enough to build the intent. startActivity is still called
            // on this activity, so no new-task flag is needed.
            Intent logoutIntent = new Intent(getApplicationContext(), MainShellActivity.class);
            startActivity(logoutIntent);
            finish();
        }
    };

    /**
     * Both dependencies are read from the app component while the activity is being constructed,
     * so the component must already exist before the activity is created.
     */
    public MainActivity() {
        super();
        loginController = AppManager.getAppComponent().loginController();
        epgDmaManager = AppManager.getAppComponent().epgDmaManager();
    }

    /**
     * Listens for the page changes on the pager.
     * @param position the selected page
     */
    @Override
    public void onPageSelected(int position) {
        // Read before screenName changes, so that it names the tab being left.
        String previousTag = getScreenTag();
        // The position is taken modulo the tab count. A position past the last tab then wraps
        // around. For example, with 4 tabs, position 5 maps to paths[1].
        screenName = (String) pagerAdapter.paths.get(position % pagerAdapter.getCount());
        currentPage = position;
        // The landscape grid may not be attached. In that case this lookup gives null, and that
        // case is handled below.
        LiveFragment landscapeGridFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("LANDSCAPE_GRID_VIEW_TAG");
        String currentTag = getScreenTag();
        Logger.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "Tab selected: {} Previous tab: {}",
                new Object[]{currentTag, previousTag});

        // The EPG is only Active while the Live container is the selected tab. Every other tab
        // sets it to Inactive.
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(screenName)) {
            // Check if Auto date time dialog is shown or not
            checkAutoDateTimeDialog();
            epgDmaManager.setEpgState(EpgDmaManager.EpgState.Active);
        } else {
            epgDmaManager.setEpgState(EpgDmaManager.EpgState.Inactive);
        }

        // Only a grid the user can see is redrawn. An empty adapter is skipped so that no
        // zero-length range is notified.
        if (landscapeGridFragment != null && landscapeGridFragment.getUserVisibleHint()) {
            GridAdapter gridAdapter = landscapeGridFragment.adapter;
            if (gridAdapter != null && gridAdapter.getItemCount() > 0) {
                gridAdapter.notifyItemRangeChanged(0, gridAdapter.getItemCount());
            }
        }
        // Read from the pager rather than from position, so it holds the pager's own index.
        currentItem = viewPager.getCurrentItem();
        //Clear content tracker on every page view
        Logger.getInstance().contentTracker.updateContentData(null);
        //Update the referrer category and source
        Logger.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
        // Uses the same modulo mapping as screenName, so the referrer title matches the tab that
        // is being logged.
        Logger.getInstance().referrerInfo.ReferrerSourceTitle = pagerAdapter.getTab(position % pagerAdapter.getCount()).sourceTitle;
        // Logs after the referrer fields are set, so the screen view carries the new referrer.
        logScreenView(getScreenName());
        //Show the no network error if the network is not available.
        if (!initialized && !NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // Shown only when the network is down and this is not the first page event after
            // setup.
            new ErrorDialog.ErrorDialogBuilder(ErrorType.NETWORK_ERROR).showDefault();
        }
        //reset the flag.
        initialized = false;
    }

    /**
     * Scroll progress is not used. Only page selection matters.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // do nothing
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // do nothing
    }

    /**
     * Should swipe on tap event.
     *
     * @return false, swiping is disabled.
     */
    @Override
    public boolean isSwipeEnabled() {
        // Tapping never swipes between pages.
        return false;
    }

    @Override
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        // A new listener is created on each call.
        return new ErrorListener(this);
    }

    /**
     * Returns the screen name of the current tab, or the activity name if the tab has none.
     * @return the screen name, empty when there are no tabs
     */
    @Override
    public String getScreenName() {
        // Empty string when the pager is not set up yet, or has no fragments.
        if (pagerAdapter == null || pagerAdapter.getFragments().isEmpty()) {
            return "";
        }
        // screenName must be one of the adapter's paths. indexOf returns -1 for a path that is not
        // listed.
        BaseFragment fragment = (BaseFragment) pagerAdapter.fragments.get(pagerAdapter.paths.indexOf(screenName));
        if (fragment != null) {
            return fragment.getScreenName();
        }
        // Falls back to the activity's class name when the tab has no fragment.
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The action bar may be missing, so it is checked before it is configured.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        //If the drawer is open and back is pressed, just close
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // Pressing back with the drawer open only closes the drawer. It never counts toward
            // the exit double-press.
            drawerLayout.closeDrawer(Gravity.START);
            // If double press, exit
        } else if (exitPending) {
            // Cancels the toast that is currently shown, so it does not outlive the activity.
            Toast shownToast = ToastHelper.toast;
            if (shownToast != null) {
                shownToast.cancel();
            }
            super.onBackPressed();
        } else {
            // The first press only arms the exit and shows the hint. A second press within 3 s
            // leaves the app.
            exitPending = true;

            backToast = ToastHelper.show(getApplicationContext(), ClientDictionary.getInstance().getString(R.string.exit_with_back_key));

            // 3000 ms window. After it passes, a single press arms the exit again.
            new Handler().postDelayed(() -> exitPending = false, 3000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are initialised before the view model and before super.onCreate, which
        // builds the pager, because later steps may read them.
        SharedPrefsManager.getInstance().init();
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        // Status updates follow this activity's lifecycle, so they stop when the activity is
        // destroyed.
        viewModel.statusLiveData.observe(this, new MainViewModelObserver(this));

        // Registered before super.onCreate, so a logout during setup is already seen.
        loginController.registerListener(loginListener);

        // Called last, so the view model and the login listener exist before the layout and pager
        // are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "onDestroy", new Object[0]);
        if (sessionController != null) {
            // Resets the session controller from onStart, if one was created.
            sessionController.reset();
        }

        // Avoid memory leak
        pagerHelper = null;
        // The views are released so that the destroyed activity is not kept reachable through
        // them.
        viewPager = null;
        tabLayout = null;

        // The static caches would otherwise outlive this activity.
        MoviesFragment.cachedFilterState = null;
        ShowsFragment.sharedFilterState = null;

        // Balances the registration done in initPager.
        this.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Balances the registration done in onCreate.
        loginController.unregisterListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This is used if MainActivity is already on back stack the system will call
        // this method to notify the system and supply the intent.
        final Bundle extras = intent.getExtras();
        // The goto_featured extra always jumps to the first page instead of following a deep link.
        if (extras != null && extras.containsKey("goto_featured")) {
            viewPager.setCurrentItem(0);
            currentPage = 0;
        } else {
            // Any other intent is treated as a deep link.
            handleDeepLinkData(intent);
        }
        //Update the activity intent as we want to know what Pending Intent started
        //the application, and if the activity already exists it will not recall onCreate
        // so the Pending intent wont get reset.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records when the pause started, for the 5-minute refresh check in onStart.
        lastPauseTime = System.currentTimeMillis();
        pauseToken = 39325;
    }

    @Override
    public void onResume() {
        // Reset the content tracker
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(screenName)
                || "com.symerex.client.connect.mobile.tablet.FeaturedFragment".equals(screenName)
                || "com.symerex.client.connect.mobile.shows.ShowsFragment".equals(screenName)
                || "com.symerex.client.connect.mobile.movies.MoviesFragment".equals(screenName)
                || "com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsContainerFragment".equals(screenName)) {
            // Clears the tracked content when the app comes back to one of the top-level tabs.
            Logger.getInstance().contentTracker.updateContentData(null);
        }
        super.onResume();
        Logger.getInstance().log(logTag, EventConstants.LogLevel.DEBUG, "MainActivity: onResume(). {}",
                new Object[]{toString()});
        // A back press armed before the pause must not count as the first press of a new
        // double-press.
        exitPending = false; // reset flag on resume

        // The Live tab reloads only when the auto date-time check returns true.
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(screenName)
                && checkAutoDateTimeDialog()) {
            // The Live page holds the grid as a child; it is looked up by its tag and may be missing
            // (the guide is shown), so it is null-checked.
            LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("LANDSCAPE_GRID_VIEW_TAG");
            if (liveFragment != null) {
                liveFragment.refreshData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only reached with a pause recorded. For example, paused at t and started at t plus
        // 300000 ms or later makes every added tab refresh.
        long currentTime = System.currentTimeMillis();
        // Refresh the tabs when the app was paused for at least 5 minutes
        if (pauseToken == 39325 && currentTime - lastPauseTime >= 300000L) {
            if (pagerAdapter != null) {
                for (BaseFragment fragment : pagerAdapter.getFragments()) {
                    // Fragments that are not attached are skipped, because they cannot refresh.
                    if (fragment.isAdded()) {
                        fragment.refreshData();
                    }
                }
            }
        }

        // The session controller is created once and kept for the life of the activity.
        if (sessionController == null) {
            //Create the session controller on first start
            sessionController = new SessionController(this,
                    AppManager.getAppComponent().profileManager(),
                    AppManager.getAppComponent().loginController());
        } else {
            sessionController.reset();
        }
        sessionController.reset();
        // The session's login listener is registered on every start.
        sessionController.loginController.registerListener(sessionController.loginListener);
        Intent activityIntent = sessionController.activity.getIntent();
        // The extra is read with a default of false, and both the intent and its extras may be
        // null.
        boolean startForNewSession = (activityIntent != null && activityIntent.getExtras() != null)
                && activityIntent.getExtras().getBoolean("starting_for_new_session", false);
        // A new session, or a profile that must be chosen, clears the selected profile and replays
        // the current login state to the session listener.
        if (startForNewSession || sessionController.profileManager.isProfileSelectionNeeded()) {
            sessionController.profileManager.setProfileSelected(false);
            Intent sessionIntent = sessionController.activity.getIntent();
            if (sessionIntent != null) {
                // The extra is removed so that a later start does not begin a new session again.
                sessionIntent.removeExtra("starting_for_new_session");
            }
            if (sessionController.loginController.getLoginStatus() == LoginStatus.LoggedIn) {
                sessionController.loginListener.onLoggedIn();
            } else {
                sessionController.loginListener.onLoggedOut();
            }
        } else {
            // Only one dictionary load is kept in flight. Any earlier subscription is dropped
            // first.
            if (sessionController.subscription != null) {
                sessionController.subscription.unsubscribe();
            }
            // Wait for the dictionary before continuing the session
            sessionController.subscription = AppManager.getAppComponent().clientDictionary().loader.load()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SessionCallback(sessionController));
        }
        // Cleared so that a start without a new pause does not trigger the refresh again.
        lastPauseTime = 0;
    }

    @Override
    public String toString() {
        // Used in the onResume debug log.
        return new StringBuilder("Values=[mCurrentItem=").append(currentPage)
                .append(", mCurrentFragmentTag=").append(getScreenTag()).append("]").toString();
    }

    /**
     * Refresh the UI to get the latest Value from the dictionary. The code will iterate
     * over each tab and call its refreshUI, then update the DVR tab icon.
     *
     * @param action Action the action that is used to define the refresh UI.
     */
    @Override
    public void refreshUI(String action) {
        if (this.pagerAdapter != null) {
            for (BaseFragment fragment : this.pagerAdapter.getFragments()) {
                // Every tab gets the action, even when the tab layout is missing.
                fragment.refreshUI(action);
            }
            ClientDictionary dict = AppManager.getAppComponent().clientDictionary();
            ProfileManager profileManager = AppManager.getAppComponent().profileManager();
            if (pagerAdapter != null && viewPager != null) {
                TabLayout layout = tabLayout;
                if (layout != null) {
                    int tabCount = layout.getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        TabLayout.Tab tab = layout.getTabAt(i);
                        View tabView = tab != null ? tab.getCustomView() : null;
                        // Only the tab whose view id is dvr_tab gets the icon treatment.
                        if (tabView != null && R.id.dvr_tab == tabView.getId()) {
                            TabsComponent.TabData tabData = pagerAdapter.getTab(i);
                            TextView textView = (TextView) tabView.findViewById(android.R.id.text1);
                            // Tabs without an icon keep their text label.
                            if (tabData.showIcon && tabData.iconRes > 0) {
                                SimpleDraweeView iconView = (SimpleDraweeView) tabView.findViewById(R.id.tab_icon);
                                if (tabData.tabId == R.id.dvr_tab) {
                                    // The DVR tab shows the avatar of the active profile
                                    iconView.getHierarchy().setPlaceholderImage(R.drawable.default_avatar);
                                    AvatarLoader.loadAvatarImage(profileManager.getActiveProfile(), iconView, true, null);
                                } else {
                                    iconView.setImageResource(tabData.iconRes);
                                }
                                iconView.setVisibility(View.VISIBLE);
                                // The icon replaces the label and takes on the tab text colours.
                                textView.setVisibility(View.GONE);
                                iconView.setImageTintList(layout.getTabTextColors());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getDefaultPath() {
        return this.getString(R.string.path_home);
    }

    @Override
    public void initViews() {
        // Both views must be bound before initPager, which uses them.
        viewPager = (CustomSwipeViewPager) findViewById(R.id.landing_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    /**
     * @return the page change listener that the parent class sets on the view pager.
     */
    @Override
    public ViewPager.OnPageChangeListener getPageChangeListener() {
        // This activity serves as its own page listener, so it drives the tab changes.
        return this;
    }

    @Override
    public void initPager() {
        showSearchItem = true;
        hasDrawer = true;
        setupToolbar();
        setupDrawer();
        pagerAdapter = new PagerAdapter<>(this, getSupportFragmentManager(), TabsComponent.mainTabs(this));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View tabView = getLayoutInflater().inflate(R.layout.tab_item, tabLayout, false);
            tabView.setId(pagerAdapter.getTab(i).tabId);
            ((TextView) tabView.findViewById(android.R.id.text1)).setText(pagerAdapter.getPageTitle(i));
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
        lifecycleCallbacks = new ScreenLifecycleCallbacks(this);
        // Unregistered in onDestroy.
        this.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void setupDrawer() {
        if (hasDrawer) {
            drawerLayout = (DrawerLayout) findViewById(R.id.menu_drawer);
            // Drawer setup runs only when hasDrawer is set, and initPager sets it just before.
            drawerLayout.setScrimColor(getResources().getColor(R.color.side_menu_scrim_color));

            menuLayout = (MenuLayout) findViewById(R.id.menu);
            menuLayout.setDrawerLayout(drawerLayout);

            //Set drawer toggle on the parent activity
            DrawerToggle toggle = new DrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
            drawerToggle = toggle;
            // Register the toggle as a drawer listener
            drawerLayout.addDrawerListener(toggle);
        }
    }
}
