/*
 * Abstract base activity that shows an optional toolbar, drawer and search item and drives the
 * shared MessageWarden. onCreate applies orientation, may finish at once for the device reveal,
 * reads deep-link flags and subscribes to dictionary language changes. onResume registers for
 * network events, may queue EULA message 0, and when the queue is not empty stores itself on the
 * blackboard and triggers "idleToShow". onPause undoes this by clearing the queue, returning to
 * "showToIdle" and dropping the recording subscription. Losing the network posts idleRunnable on
 * mHandler after getIdleDelay(); reconnecting removes it.
 */
package app.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import rx.android.schedulers.AndroidSchedulers;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.mobile.EulaActivity;
import com.symerex.client.connect.mobile.ForceUpgradeActivity;
import com.symerex.client.connect.mobile.MainShellActivity;
import com.symerex.client.connect.mobile.MessageWarden;
import com.symerex.client.connect.mobile.MobileAppManager;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.client.connect.mobile.menu.MenuLayout;
import com.symerex.client.connect.mobile.webview.WebViewActivity;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.NetworkUtil;

import app.content.util.BaseActivity;
import app.content.util.ContentUtils;
import app.analytics.AnalyticsTracker;
import app.channel.model.Channel;
import app.channel.model.EpgSelection;
import app.di.recording.AppComponent;
import app.logo.EulaDialogHolder;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import app.tv.client.core.common.location.LocationChecks;
import app.content.util.logging.Logger;
import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.playback.resume.StringUtils;

/**
 * Base activity with an optional toolbar, navigation drawer and search menu item.
 * It also reads deep-link data from received intents and shows pending messages when resumed.
 *
 * @see BaseActivity
 */
public abstract class NavigationActivity extends BaseActivity implements NetworkManager.NetworkListener {

    @SuppressWarnings("unused")
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Created in onResume and released in onPause; onResume also unsubscribes any earlier one
     * first, so no second subscription is left running.
     */
    public rx.Subscription recordingSubscription;

    /**
     * Set from the "isDeepLink" query parameter, which reads as true when absent; for example
     * "?isDeepLink=false" gives false and a URI with no such parameter gives true.
     */
    public boolean isDeepLink = false;
    /**
     * Only overwritten when the URI carries the parameter, so a later intent without it keeps the
     * earlier value.
     */
    public String preferredNetwork;

    // Custom ActionBar's - depending on activity
    public Toolbar toolbar;

    public DrawerLayout drawerLayout;
    public MenuLayout menuLayout;
    public String pendingTitle;
    /**
     * Both default to false; subclasses must set them before the menu is built, and hasDrawer also
     * requires drawerToggle to be set.
     */
    public boolean showSearchItem = false, hasDrawer = false;
    public ActionBarDrawerToggle drawerToggle;

    // Posted when the network is lost
    public final Runnable idleRunnable = OfflineRunnable.INSTANCE;

    /**
     * The framework action bar is never handed out; the appcompat one from getSupportActionBar is
     * used instead.
     */
    @Override
    @Deprecated
    public android.app.ActionBar getActionBar() {
        return null;
    }

    /**
     * PagerActivity.onStart assigns this from the path of the current page.
     */
    public String screenName = "";

    @Override
    public Intent getParentActivityIntent() {
        Intent intent = getIntent();
        // When the extra names a class, up navigation targets that class explicitly; an unknown
        // class name or no extra falls back to the manifest parent.
        if ((intent != null) && (intent.getExtras() != null) && (intent.getExtras().containsKey("activity_parent_class_extra"))) {
            try {
                Class actClass = Class.forName(intent.getExtras().getString("activity_parent_class_extra"));
                intent = new Intent(this, actClass);
            } catch (ClassNotFoundException e) {
                intent = super.getParentActivityIntent();
            }
        } else {
            intent = super.getParentActivityIntent();
        }
        return intent;
    }

    /**
     * Hides the action bar and returns null when no toolbar was set up.
     *
     * @return ActionBar (appcompat)
     */
    @Override
    public ActionBar getSupportActionBar() {
        ActionBar actionBar = super.getSupportActionBar();

        // Without a toolbar any existing action bar is hidden and null is returned, so callers
        // must check for null.
        if (toolbar == null) {
            if (actionBar != null) {
                actionBar.hide();
            }
            actionBar = null;
        }
        return actionBar;
    }

    /**
     * When the device is set time automatically is OFF, the dialog box will appear
     *
     * @return true if automatic date and time is off and the dialog was shown
     */
    public boolean checkAutoDateTimeDialog() {
        SharedPrefsManager sharedPrefsManager = SharedPrefsManager.getInstance();
        // Defaults to true, so the check runs until the stored preference becomes false; then the
        // method returns false without reading the system setting.
        boolean showAutoDateTimeDialog = sharedPrefsManager.preferences.getBoolean("show_auto_date_time_dialog", true);
        if (showAutoDateTimeDialog) {
            /**
             * If auto date time setting is ON return false
             */
            boolean autoDateTimeMode =
                    (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1);

            if (!autoDateTimeMode) {
                AlertDialogFragment.AlertDialogBuilder alertDialogBuilder = new AlertDialogFragment.AlertDialogBuilder();
                alertDialogBuilder.titleResId = R.string.device_error_title;
                alertDialogBuilder.messageResId = R.string.auto_date_time_off;
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.closeButtonTextResId = R.string.close;
                // The callback looks up R.id.dialog_checkbox, so the layout set next must contain
                // it.
                alertDialogBuilder.onDialogCreatedListener = DoNotShowAgainCallback.INSTANCE;
                alertDialogBuilder.layoutResId = R.layout.dialog_with_checkbox;

                AlertDialogFragment alertDialogFragment = new AlertDialogFragment(alertDialogBuilder);

                alertDialogFragment.show(this);
            }
            return !autoDateTimeMode;
        }
        return false;
    }

    @Override
    public void logScreenView(String title) {
        /**
         * Use the screen name of the activity when no title is given.
         */
        String screenName = StringUtils.isNullOrEmpty(title) ? getScreenName() : title;

        if (screenName != null) {
            // Pass the content shown on this screen, if any, to the logger.
            Object contentInfo = getContentInfo2();
            // The instanceof checks run in order and the first match decides which tracker update
            // is called; EpgSelection passes its series and ContentData an empty string.
            if (contentInfo != null) {
                if (contentInfo instanceof VideoOnDemandData) {
                    Logger.getInstance().contentTracker.update((VideoOnDemandData) contentInfo, null);
                } else if (contentInfo instanceof SeriesData) {
                    Logger.getInstance().contentTracker.update(null, ((SeriesData) contentInfo));
                } else if (contentInfo instanceof Channel) {
                    Logger.getInstance().contentTracker.update((Channel) contentInfo, null);
                } else if (contentInfo instanceof EpgSelection) {
                    Logger.getInstance().contentTracker.update(null, ((EpgSelection) contentInfo).getSeries());
                } else if (contentInfo instanceof ContentData) {
                    Logger.getInstance().contentTracker.update((ContentData) contentInfo, "");
                }
            } else {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "getContentInfo() was not implemented for class {}", this.getClass().getSimpleName());
            }
            // The screen is tracked even when no content info was found.
            AnalyticsTracker.trackScreen(screenName);
        } else {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "getScreenName() was not implemented for class {}", this.getClass().getSimpleName());
        }
    }

    /**
     * Sets the toolbar as support action bar and takes its title from the activity label.
     */
    public void setupToolbar() {
        // Needs the content view to be set already; without R.id.toolbar in the layout nothing is
        // set up and getSupportActionBar keeps returning null.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setLogoDescription(R.string.logo_description);

            this.setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();

            if (actionBar == null) {
                return;
            }

            // Shows the home icon without the up arrow.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);

            try {
                PackageManager manager = getPackageManager();
                ActivityInfo info = manager.getActivityInfo(getComponentName(), 0);
                if (info != null) {
                    // A labelRes of 0 means the activity has no label resource, so the toolbar
                    // title is left as it is; otherwise the label is looked up through the client
                    // dictionary.
                    if (info.labelRes != 0) {
                        actionBar.setTitle(AppManager.getAppComponent().clientDictionary().getString(info.labelRes));
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, " failed to set title, message {}", e.getMessage());
            }
        }
    }

    /**
     * Handle data for deep-link received as part of Intent.
     *
     * @param intent intent to be read
     */
    public final void handleDeepLink(@Nullable Intent intent) {
        // Called from onCreate and onNewIntent; intents without a data URI change neither field.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                boolean isDeepLink = uri.getBooleanQueryParameter("isDeepLink", true);
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, " received deeplink {} ", uri.toString());
                this.isDeepLink = isDeepLink;
                if (uri.getQueryParameterNames().contains("preferredNetwork")) {
                    preferredNetwork = uri.getQueryParameter("preferredNetwork");
                }
            }
        }
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {

        // When the framework cannot navigate up, the parent is started with CLEAR_TOP and
        // SINGLE_TOP so an existing instance is reused and the activities above it are removed;
        // the flags are added to upIntent itself and the method always reports success.
        if (!super.navigateUpTo(upIntent)) {
            startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Orientation is applied before super.onCreate.
        ContentUtils.applyOrientation(this);

        final boolean showDeviceReveal = AppManager.deviceReveal.shouldShow(this);

        // The saved state is not restored when the device reveal is shown.
        super.onCreate(showDeviceReveal ? null : savedInstanceState);

        // Finishing returns before the deep-link handling and the dictionary subscription.
        if (showDeviceReveal) {
            finish();
            return;
        }

        /**
         * Used for initialize deep-linking mechanism
         */
        handleDeepLink(getIntent());

        // Paired with the unsubscribe call at the end of onDestroy.
        subscribeToDictionaryLanguageChangedObservable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first keeps repeated calls, such as after invalidating the menu, from adding
        // duplicate items.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        if (showSearchItem) {
            // tint the search icon
            Drawable searchDrawable = DrawableCompat.wrap(searchItem.getIcon());
            // getSearchIconColor returns a color resource id, which is resolved here; R.menu.main
            // must contain the search item.
            searchDrawable.setTint(getResources().getColor(getSearchIconColor()));
            searchItem.setIcon(searchDrawable);
            // MenuItem.setContentDescription exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                searchItem.setContentDescription(AppManager.getAppComponent().clientDictionary().lookup("accessibility_search_menu"));
            }
        } else {
            searchItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public int getSearchIconColor() {
        return R.color.search_icon_color;
    }

    /**
     * Delay in milliseconds before idleRunnable runs after going offline; 0 posts it to run as
     * soon as the handler reaches it.
     */
    public int getIdleDelay() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, " onDestroy {} ", getClass().getSimpleName());

        // References are cleared so the destroyed activity no longer holds its drawer, menu and
        // toggle.
        if (menuLayout != null) {
            menuLayout.dismissProgress();
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(null);
            drawerLayout = null;
        }
        menuLayout = null;
        drawerToggle = null;

        unsubscribeToDictionaryLanguageChangedObservable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * Open/close drawer menu for any navigation activity when user press Menu button.
         */
        if (hasDrawer && (drawerLayout != null)) {
            // The menu key only toggles the drawer at the start edge; the event is still passed to
            // super, so it is not consumed here.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkConnected(NetworkUtil.NetworkType networkType) {
        // Removes a pending idleRunnable; if it has already run, this has no effect.
        mHandler.removeCallbacks(idleRunnable);
    }

    @Override
    public void onNetworkDisconnected() {

        boolean online = NetworkUtil.isNetworkAvailable(this);

        // Posts only if NetworkUtil still reports no available network when this callback arrives.
        if (!online) {
            mHandler.postDelayed(idleRunnable, getIdleDelay());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent(), so the flags are read from the new intent
        // directly.
        handleDeepLink(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without a drawer, only the search item goes past this point; every other item is left to
        // the superclass.
        if (!hasDrawer && item.getItemId() != R.id.action_search) {
            return super.onOptionsItemSelected(item);
        }

        // When the superclass handled the item, it goes no further.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle menu
        switch (item.getItemId()) {
            // Reached only with a drawer, because the early return above handles home otherwise;
            // drawerToggle must be set by then.
            case android.R.id.home:

                // Let the drawer toggle open or close the drawer.
                // The toggle only consumes home presses while its drawer indicator is enabled.
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                break;
            case R.id.action_search:

                /**
                 * Go to search screen
                 */
                Intent searchIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Clear old instance to avoid overlap search activities.

                // Opens the search screen through its deep-link URL; the method still returns
                // false afterwards.
                ActivityNavigator.navigateWithIntent(this, DeepLinks.getSearchUrl(), null, -1, searchIntent);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops network callbacks while paused; onResume registers again.
        NetworkManager.getInstance().listeners.remove(this);

        MessageWarden messageWarden = MobileAppManager.messageWarden;
        // Emptying the queue and forcing idle means messages are not carried over; the next
        // onResume queues them again if the conditions still hold.
        messageWarden.pendingMessages.clear();
        messageWarden.stateMachine.transition("showToIdle");

        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
            recordingSubscription = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With hasDrawer true, drawerToggle must exist here or this call fails.
        if (hasDrawer) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            // Draws the indicator open or closed to match the drawer state restored from the
            // saved bundle.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, " onResume {} ", getClass().getSimpleName());

        // Registered on every resume and removed in onPause.
        NetworkManager.getInstance().listeners.add(this);

        if (menuLayout != null) {
            menuLayout.refresh();
        }
        MessageWarden messageWarden = MobileAppManager.messageWarden;
        Activity activity = this;

        /**
         * Pending messages are not shown on launch, login, upgrade, EULA and web view screens.
         */
        if (!((activity instanceof MainShellActivity)
                || (activity instanceof LoginActivity)
                || (activity instanceof ForceUpgradeActivity)
                || (activity instanceof EulaActivity)
                || (activity instanceof WebViewActivity))) {

            /**
             * Queue the EULA message (0) when the first feature flag is enabled and the user is not signed in.
             */
            if (FeatureFlags.INSTANCE.isEnabled(FeatureFlags.FLAGS[0]) &&
                    (!SharedPrefsManager.getInstance().isSignedIn())) {
                // 0 is the value EulaShowState treats as the EULA message.
                messageWarden.pendingMessages.offer(0);
            }

            /**
             * Return to idle when the state machine is still showing but no dialog is visible.
             */
            if (messageWarden.stateMachine.currentState.name.equalsIgnoreCase("show")) {
                EulaDialogHolder eulaDialog = messageWarden.eulaDialog;
                // eulaDialog is the holder EulaShowState creates; a missing or hidden dialog means
                // the machine is stuck in "show" and is reset so the next transition can start
                // from idle.
                if (eulaDialog == null || !eulaDialog.shown) {
                    messageWarden.stateMachine.transition("showToIdle");
                }
            }

            /**
             * Show the pending messages on this activity.
             */
            if (!messageWarden.pendingMessages.isEmpty()) {
                // The key must match the one EulaShowState reads, and it is stored before the
                // transition so the show state finds this activity.
                messageWarden.stateMachine.putBlackboard("activity", this);
                messageWarden.stateMachine.transition("idleToShow");
            }
        }

        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
            recordingSubscription = null;
        }

        // Recording changes are delivered on the main thread to a listener that holds this
        // activity.
        recordingSubscription = RecordingManager.instance.observeRecordingChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(new RecordingUpdateListener(this));

        boolean online = NetworkUtil.isNetworkAvailable(this);

        // Going offline while paused sends no callback here, so the offline check is repeated on
        // resume.
        if (!online && !NetworkUtil.isNetworkAvailable(this)) {
            mHandler.postDelayed(idleRunnable, getIdleDelay());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Run the dynamic location check.
        AppManager.getAppComponent().clientConfig();
        // Applies the dynamic location check each time the activity becomes visible.
        LocationChecks.Dynamic.apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns null by default, which makes logScreenView only log; subclasses return one of the
     * types it checks for.
     */
    public Object getContentInfo2() {
        return null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true without calling super keeps the menu displayed.
        return true;
    }
}
